/*
 * Government query: reports the GOVERNMENT user type, which decides its equality and text form,
 * and adds an initially empty city text filter.
 */
package ca.bc.gov.webade.user.search;

import ca.bc.gov.webade.user.UserTypeCode;

public class DefaultGovernmentUserSearchQuery extends AbstractUserSearchQuery implements GovernmentUserSearchQuery
{
  private static final long serialVersionUID = 5921244574185985118L;
  
  private TextSearchAttribute city = new DefaultTextSearchAttribute();
  
  public UserTypeCode getDirectoryUserType()
  {
    return UserTypeCode.GOVERNMENT;
  }

  public TextSearchAttribute getCity() { return city; }
}
