package ca.bc.gov.webade.user.search;

/**
 * Supports querying the government directory for users.  Searching is based on associated
 * work address personal details.
 */
public interface GovernmentUserSearchQuery extends UserSearchQuery
{
  /**
   * Retrieves the email address query filter for this search.
   * @return
   */
  TextSearchAttribute getEmailAddress();
  
  /**
   * Retrieves the phone number query filter for this search.
   * @return
   */
  TextSearchAttribute getPhoneNumber();
  
  /**
   * Retrieves the middle initial query filter for this search.
   * @return
   */
  TextSearchAttribute getMiddleInitial();
  
  /**
   * Retrieves the city query filter for this search.
   * @return
   */
  TextSearchAttribute getCity();
}
