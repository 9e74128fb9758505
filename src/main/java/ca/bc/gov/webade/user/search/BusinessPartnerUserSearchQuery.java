package ca.bc.gov.webade.user.search;

/**
 * Supports querying the business partner directory for registered internet users
 * that are non-government. Searching is based on associated business.
 */
public interface BusinessPartnerUserSearchQuery extends UserSearchQuery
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
   * Retrieves the business guid query filter for this search.
   * @return
   */
  TextSearchAttribute getBusinessGUID();
}
