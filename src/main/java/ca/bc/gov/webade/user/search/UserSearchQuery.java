package ca.bc.gov.webade.user.search;

import ca.bc.gov.webade.user.UserTypeCode;

/**
 * UserSearchQuery is the base interface for obtaining a list of matching users based on the
 * specific properties defined in the concrete instances.  It provides the filters common to
 * the different directory user types.
 */
public interface UserSearchQuery 
{
  /**
   * Retrieves the directory user type for this UserSearchQuery as defined in the UserTypeCode class.
   * @return
   */
  UserTypeCode getDirectoryUserType();
  
  /**
   * Retrieves the userId query filter for this search.
   * @return
   */
  TextSearchAttribute getUserId();
  
  
  /**
   * Retrieves the first name query filter for this search.
   * @return
   */
  TextSearchAttribute getFirstName();
  
  /**
   * Retrieves the last name query filter for this search.
   * @return
   */
  TextSearchAttribute getLastName();
}
