package ca.bc.gov.webade.user.provider;

import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.search.UserSearchQuery;

import java.util.List;
import java.util.Properties;

/**
 * Resolves WebADE users for the source directories and user types it handles. The program that
 * loads a provider creates it and calls init once before any other method.
 */
public interface WebADEUserProvider
{
  /**
   * Configures this provider.
   * @param properties the provider's settings.
   * @throws WebADEUserProviderException if the settings are not valid or the users' source
   *   cannot be reached.
   */
  void init(Properties properties) throws WebADEUserProviderException;

  /**
   * @param sourceDirectory the name of the source directory.
   * @return true if this provider resolves users of the given source directory.
   */
  boolean handlesSourceDirectory(String sourceDirectory);

  /**
   * @param userType the user type.
   * @return true if this provider resolves users of the given type.
   */
  boolean handlesUserType(UserTypeCode userType);

  /**
   * @param userType the user type.
   * @return the source directory of the given user type; null if not supported.
   */
  String getSourceDirectoryForUserType(UserTypeCode userType);

  /**
   * @param sourceDirectory the name of the source directory.
   * @return the user type of the given source directory; null if not supported.
   */
  UserTypeCode getUserTypeForSourceDirectory(String sourceDirectory);

  /**
   * @return every source directory this provider supports.
   */
  String[] getSupportedSourceDirectories();

  /**
   * @return every user type this provider supports.
   */
  UserTypeCode[] getSupportedUserTypes();

  /**
   * Retrieves the user named by the target credentials.
   * @param requestingUserCredentials the user asking; null for the provider's own account.
   * @param targetUserCredentials the user to resolve.
   * @return the user; null if not found.
   * @throws WebADEUserProviderException if the user cannot be resolved.
   */
  WebADEUserInfo getUser(UserCredentials requestingUserCredentials,
      UserCredentials targetUserCredentials) throws WebADEUserProviderException;

  /**
   * Retrieves which of the given groups the target user is a member of.
   * @param requestingUserCredentials the user asking; null for the provider's own account.
   * @param targetUserCredentials the user to check.
   * @param groupGuids the groups to check.
   * @return the GUIDs of the given groups the user is in.
   * @throws WebADEUserProviderException if the check cannot be made.
   */
  GUID[] isUserInGroups(UserCredentials requestingUserCredentials,
      UserCredentials targetUserCredentials, GUID[] groupGuids) throws WebADEUserProviderException;

  /**
   * @param userType the user type to search.
   * @return a query, configured for this provider, for users of the given type.
   * @throws WebADEUserProviderException if searching the given type is not supported.
   */
  UserSearchQuery createUserSearchQuery(UserTypeCode userType) throws WebADEUserProviderException;

  /**
   * Searches for the users matching the given query.
   * @param requestingUserCredentials the user asking; null for the provider's own account.
   * @param query the search criteria.
   * @return the list of matching WebADEUserInfo objects; empty if none.
   * @throws WebADEUserProviderException if the search cannot be made.
   */
  List findUsers(UserCredentials requestingUserCredentials, UserSearchQuery query)
      throws WebADEUserProviderException;
}
