/*
 * Holds the user details that every user type shares, as plain get/set properties; the business
 * partner and government subclasses add their own fields. SearchResultsParser builds an instance,
 * fills the shared fields through these setters and fills the credentials in place through
 * getUserCredentials().
 */
package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * The details that all user types share. A new instance holds empty, non-null credentials.
 */
public abstract class AbstractWebADEUserInfo implements WebADEUserInfo, Serializable
{
  /**
   * Fixed so the serialized form stays readable across builds; changing it makes instances
   * serialized earlier fail to deserialize.
   */
  private static final long serialVersionUID = -3046398219342780316L;

  /**
   * Starts as a new empty object, so a fresh instance already returns non-null credentials that
   * callers can fill in place; a caller of setUserCredentials must pass non-null to keep the
   * interface's never-null rule.
   */
  private UserCredentials userCredentials = new UserCredentials();
  /**
   * Defaults to false; SearchResultsParser sets it true only when userVisible equals
   * CAPWebServicesProvider.TRUE_FLAG.
   */
  private boolean visible;
  private String displayName;
  private String firstName;
  private String lastName;
  private String middleInitial;
  private String emailAddress;
  private String phoneNumber;

  public UserCredentials getUserCredentials() { return userCredentials; }
  public void setUserCredentials(UserCredentials userCredentials) { this.userCredentials = userCredentials; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public String getDisplayName() { return displayName; }
  public void setDisplayName(String displayName) { this.displayName = displayName; }
  public String getFirstName() { return firstName; }
  public void setFirstName(String firstName) { this.firstName = firstName; }
  public String getLastName() { return lastName; }
  public void setLastName(String lastName) { this.lastName = lastName; }
  public String getMiddleInitial() { return middleInitial; }
  public void setMiddleInitial(String middleInitial) { this.middleInitial = middleInitial; }
  public String getEmailAddress() { return emailAddress; }
  public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
  public String getPhoneNumber() { return phoneNumber; }
  public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
