package ca.bc.gov.webade.user;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a WebADE user: account name, source directory, GUID and user type.
 */
public class UserCredentials implements Serializable
{
  private static final long serialVersionUID = 6245307823617593419L;

  /**
   * The credentials of a user that has not signed on; none of the values are set.
   */
  public static final UserCredentials UNAUTHENTICATED_USER_CREDENTIALS = new UserCredentials();

  private String accountName;
  private String sourceDirectory;
  private GUID userGuid;
  private UserTypeCode userTypeCode;

  public UserCredentials() { }

  /**
   * Copies the values of the given credentials.
   * @param credentials the credentials to copy.
   */
  public UserCredentials(UserCredentials credentials)
  {
    this.accountName = credentials.accountName;
    this.sourceDirectory = credentials.sourceDirectory;
    this.userGuid = credentials.userGuid;
    this.userTypeCode = credentials.userTypeCode;
  }

  public String getAccountName() { return accountName; }
  public void setAccountName(String accountName) { this.accountName = accountName; }
  public String getSourceDirectory() { return sourceDirectory; }
  public void setSourceDirectory(String sourceDirectory) { this.sourceDirectory = sourceDirectory; }
  public GUID getUserGuid() { return userGuid; }
  public void setUserGuid(GUID userGuid) { this.userGuid = userGuid; }
  public UserTypeCode getUserTypeCode() { return userTypeCode; }
  public void setUserTypeCode(UserTypeCode userTypeCode) { this.userTypeCode = userTypeCode; }

  /**
   * Tells whether the given credentials name the same user: their GUIDs are equal where both have
   * one, else their account names and source directories are equal, ignoring case.
   * @param credentials the credentials to compare with.
   * @return true if both name the same user.
   */
  public boolean compareCredentials(UserCredentials credentials)
  {
    if (credentials == null)
    {
      return false;
    }
    if ((userGuid != null) && (credentials.userGuid != null))
    {
      return userGuid.equals(credentials.userGuid);
    }
    return equalsIgnoreCase(accountName, credentials.accountName)
        && equalsIgnoreCase(sourceDirectory, credentials.sourceDirectory);
  }

  private static boolean equalsIgnoreCase(String value1, String value2)
  {
    return (value1 == null) ? (value2 == null) : value1.equalsIgnoreCase(value2);
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof UserCredentials))
    {
      return false;
    }
    UserCredentials other = (UserCredentials) obj;
    return Objects.equals(accountName, other.accountName)
        && Objects.equals(sourceDirectory, other.sourceDirectory)
        && Objects.equals(userGuid, other.userGuid)
        && Objects.equals(userTypeCode, other.userTypeCode);
  }

  public int hashCode()
  {
    return Objects.hash(accountName, sourceDirectory, userGuid, userTypeCode);
  }

  public String toString()
  {
    return new StringBuffer().append("UserCredentials[accountName=").append(accountName)
        .append(", sourceDirectory=").append(sourceDirectory)
        .append(", userGuid=").append(userGuid)
        .append(", userTypeCode=").append(userTypeCode).append("]").toString();
  }
}
