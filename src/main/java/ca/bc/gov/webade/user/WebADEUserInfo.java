package ca.bc.gov.webade.user;

/**
 * The details of a WebADE user that every user type provides.
 */
public interface WebADEUserInfo
{
  /**
   * @return the credentials identifying this user; never null.
   */
  UserCredentials getUserCredentials();

  /**
   * @return true if this user's details may be shown to others.
   */
  boolean isVisible();

  String getDisplayName();

  String getFirstName();

  String getLastName();

  String getMiddleInitial();

  String getEmailAddress();

  String getPhoneNumber();
}
