package ca.bc.gov.webade.user;

/**
 * Helpers for reading user details from sign-on values.
 */
public final class WebADEUserInfoUtils
{
  private WebADEUserInfoUtils() { }

  /**
   * Retrieves the account name from a universal id such as "DIRECTORY\account" or
   * "DIRECTORY/account".
   * @param universalId the universal id.
   * @return the part after the first separator; the whole value if it has none.
   */
  public static String extractAccountName(String universalId)
  {
    int index = getSeparatorIndex(universalId);
    return (index < 0) ? universalId : universalId.substring(index + 1);
  }

  /**
   * Retrieves the source directory from a universal id such as "DIRECTORY\account" or
   * "DIRECTORY/account".
   * @param universalId the universal id.
   * @return the part before the first separator; null if it has none.
   */
  public static String extractSourceDirectory(String universalId)
  {
    int index = getSeparatorIndex(universalId);
    return (index < 0) ? null : universalId.substring(0, index);
  }

  private static int getSeparatorIndex(String universalId)
  {
    int index = universalId.indexOf('\\');
    return (index < 0) ? universalId.indexOf('/') : index;
  }
}
