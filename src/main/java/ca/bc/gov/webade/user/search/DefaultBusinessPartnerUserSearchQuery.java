/*
 * Business-partner query: reports the BUSINESS_PARTNER user type, which decides its equality, and
 * adds an initially empty business GUID text filter to the common ones.
 */
package ca.bc.gov.webade.user.search;

import ca.bc.gov.webade.user.UserTypeCode;

public class DefaultBusinessPartnerUserSearchQuery extends AbstractUserSearchQuery implements BusinessPartnerUserSearchQuery
{
  private static final long serialVersionUID = 5109850651985952530L;

  private TextSearchAttribute businessGUID = new DefaultTextSearchAttribute();
  
  public UserTypeCode getDirectoryUserType()
  {
    return UserTypeCode.BUSINESS_PARTNER;
  }

  public TextSearchAttribute getBusinessGUID() { return businessGUID; }

}
