/*
 * Exercises the user provider end to end over HTTP: a class setup launches a separate
 * user-services endpoint process on a free loopback port, builds one shared provider from fixed
 * settings, and the process is ended after all tests. Each test either uses that shared provider
 * or builds its own from a changed copy of the settings, so no test alters the state another sees.
 * The assertions fix the provider's contract: how it reads settings, maps user types to
 * directories, loads users of each type, checks groups and runs searches, and which cases give
 * null, empty results or exceptions.
 */
package ca.bc.gov.webade.user.provider.capws.v4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.DefaultIndividualUserInfo;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.provider.WebADEUserProviderException;
import ca.bc.gov.webade.user.search.BusinessPartnerUserSearchQuery;
import ca.bc.gov.webade.user.search.GovernmentUserSearchQuery;
import ca.bc.gov.webade.user.search.WildcardOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the provider as a caller does, against the stand-in user-services endpoint of stubs/,
 * started with the README's command on 127.0.0.1 and a free port.
 */
public class CAPWebServicesProviderTest
{
  /**
   * Some GUIDs are written as 32 bare hex digits and others in dashed form; the tests compare them
   * by equals with GUIDs the provider returns.
   */
  private static final GUID JSMITH_GUID = new GUID("3caeb97f1ab144dd80b41957f88fe6cd");
  private static final GUID BWONG_GUID = new GUID("04BCF091-6C13-4108-9FBB-5876B0947524");
  private static final GUID ACME_GUID = new GUID("A87E8B89-0629-4426-A28F-A8B5CFEBE6C6");
  private static final GUID GROUP_1 = new GUID("CCE1EAEA-AC73-4843-BAEB-B80C548CD897");
  private static final GUID GROUP_2 = new GUID("2EFE7E9B-B576-4545-A117-069D1E239A18");

  /**
   * Shared by every test; set once by startStandIn and read by stopStandIn and settings().
   */
  private static Process standIn;
  private static String endpointUrl;
  private static CAPWebServicesProvider provider;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    int port;
    // Binding port 0 lets the system choose a free port; try-with-resources closes the socket
    // before the child process needs to bind the same port.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
    {
      port = socket.getLocalPort();
    }
    // Runs the endpoint's single source file directly with the current JDK's java launcher,
    // passing the user data file and the port; stderr is merged so startup errors reach the line
    // read below.
    standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/UserServicesStandIn.java", "stubs/users.xml", String.valueOf(port)).redirectErrorStream(true).start();
    // Blocks until the child prints its first line; null means it ended with no output, and the
    // line is used as the assertion message so a failed start shows what it printed.
    String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
    assertTrue(line, (line != null) && line.contains("listening"));
    endpointUrl = "http://127.0.0.1:" + port + "/";
    // Created only after the endpoint is listening, because init loads the system user from the
    // service and fails otherwise.
    provider = createProvider(settings());
  }

  @AfterClass
  public static void stopStandIn()
  {
    standIn.destroy();
  }

  /**
   * Builds a new Properties on each call, so a test may change or remove entries without touching
   * the shared provider's settings.
   */
  private static Properties settings()
  {
    Properties properties = new Properties();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_PROVIDER_URL, endpointUrl);
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SECONDS_TIMEOUT, "10");
    // The Java literal yields one backslash, a directory prefix before the account name.
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_ACCOUNT, "IDIR\\SYSWEBADE");
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_GUID, "046F1938-7FF2-4863-9179-95B6D2041309");
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_TYPE_CODE, "GOVERNMENT");
    // Mixed case and a space are deliberate; directoriesAndTypesFollowTheConfiguredDomains expects
    // the three codes back in this order, so init trims and matches case-insensitively.
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES, "GOVERNMENT, business_partner,INDIVIDUAL");
    // Each supported type needs a "<TYPE>-user-type-domain" entry naming its source directory;
    // init fails when one is missing.
    properties.setProperty("GOVERNMENT-user-type-domain", "IDIR");
    properties.setProperty("BUSINESS_PARTNER-user-type-domain", "BCEID");
    properties.setProperty("INDIVIDUAL-user-type-domain", "INDBCEID");
    return properties;
  }

  private static CAPWebServicesProvider createProvider(Properties properties) throws WebADEUserProviderException
  {
    CAPWebServicesProvider created = new CAPWebServicesProvider();
    created.init(properties);
    return created;
  }

  /**
   * Any argument may be null; tests leave the type, directory or GUID null to make the provider
   * work out the missing part.
   */
  private static UserCredentials credentials(String accountName, String sourceDirectory, GUID guid, UserTypeCode type)
  {
    UserCredentials credentials = new UserCredentials();
    credentials.setAccountName(accountName);
    credentials.setSourceDirectory(sourceDirectory);
    credentials.setUserGuid(guid);
    credentials.setUserTypeCode(type);
    return credentials;
  }

  /**
   * Passes only when init throws WebADEUserProviderException with the given text in its message;
   * any other exception escapes and errors the test.
   */
  private static void assertInitFails(Properties properties, String message)
  {
    try
    {
      createProvider(properties);
      fail("init passed");
    }
    catch (WebADEUserProviderException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  @Test
  public void initReadsTheSettingsAndLoadsTheSystemUser() throws Exception
  {
    // Ten seconds in the settings gives 10000 ms.
    assertEquals(10000, provider.getTimeout());
    Properties properties = settings();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SECONDS_TIMEOUT, "soon");
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_ACCOUNT, "SYSWEBADE");
    // A value that is not a number falls back to 60000 ms, and an account name with no directory
    // prefix is still accepted.
    assertEquals(60000, createProvider(properties).getTimeout());
  }

  @Test
  public void initFailsOnBadSettingsAndAnUnknownOrUnreachableSystemUser()
  {
    Properties properties = settings();
    properties.remove(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_GUID);
    // Each case below starts from fresh settings except the last pair, which reuses the previous
    // properties and changes only the URL.
    assertInitFails(properties, "missing the required config property 'system-user-guid'");
    properties = settings();
    properties.remove("INDIVIDUAL-user-type-domain");
    assertInitFails(properties, "missing the required config property 'INDIVIDUAL-user-type-domain'");
    properties = settings();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES, "GOVERNMENT,,INDIVIDUAL");
    assertInitFails(properties, "'supported-user-types' is not properly set");
    properties = settings();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_ACCOUNT, "IDIR/SYS/WEBADE");
    // Two slashes in the account name are rejected while one backslash is accepted.
    assertInitFails(properties, "system user account name value 'IDIR/SYS/WEBADE' is not valid");
    properties = settings();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_GUID, "11111111-2222-3333-4444-555555555555");
    // A well-formed GUID the service does not know makes init fail because the system user cannot
    // be loaded.
    assertInitFails(properties, "could not load system user");
    properties = settings();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_SYSTEM_USER_GUID, "not-a-guid");
    assertInitFails(properties, "Cannot identify a WebADE user");
    properties = settings();
    // Port 1 on loopback gives a failed call and a RemoteException, whereas a string that is no
    // URL fails before any call with a ServiceException.
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_PROVIDER_URL, "http://127.0.0.1:1/");
    assertInitFails(properties, "JAX-RPC RemoteException caught");
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_PROVIDER_URL, "no url");
    assertInitFails(properties, "JAX-RPC ServiceException caught");
  }

  @Test
  public void directoriesAndTypesFollowTheConfiguredDomains() throws Exception
  {
    // Directory names match case-insensitively, as "bceid" and "idir" below show.
    assertTrue(provider.handlesSourceDirectory("bceid"));
    assertFalse(provider.handlesSourceDirectory("OTHER"));
    assertTrue(provider.handlesUserType(UserTypeCode.BUSINESS_PARTNER));
    assertEquals("INDBCEID", provider.getSourceDirectoryForUserType(UserTypeCode.INDIVIDUAL));
    assertEquals(UserTypeCode.GOVERNMENT, provider.getUserTypeForSourceDirectory("idir"));
    assertNull(provider.getUserTypeForSourceDirectory("OTHER"));
    assertArrayEquals(new String[] { "IDIR", "BCEID", "INDBCEID" }, provider.getSupportedSourceDirectories());
    assertArrayEquals(new UserTypeCode[] { UserTypeCode.GOVERNMENT, UserTypeCode.BUSINESS_PARTNER, UserTypeCode.INDIVIDUAL }, provider.getSupportedUserTypes());
    // The expected text has username=null because these settings set none, and shows each type
    // with its directory and the timeout in milliseconds.
    assertEquals("CAPWebServicesProvider[ providerUrl=" + endpointUrl + ", username=null, supportedTypes={ GOVERNMENT<IDIR>, BUSINESS_PARTNER<BCEID>, INDIVIDUAL<INDBCEID> }, timeout=10000ms ]", provider.toString());

    Properties properties = settings();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES, "GOVERNMENT");
    // With only GOVERNMENT configured, INDIVIDUAL is neither handled nor mapped to a directory.
    CAPWebServicesProvider governmentOnly = createProvider(properties);
    assertFalse(governmentOnly.handlesUserType(UserTypeCode.INDIVIDUAL));
    assertNull(governmentOnly.getSourceDirectoryForUserType(UserTypeCode.INDIVIDUAL));
  }

  @Test
  public void getUserLoadsAGovernmentUserByGuidOrAccountName() throws Exception
  {
    // A null requester is accepted; the user is looked up by GUID and type alone.
    DefaultGovernmentUserInfo user = (DefaultGovernmentUserInfo) provider.getUser(null, credentials(null, null, JSMITH_GUID, UserTypeCode.GOVERNMENT));
    assertTrue(user.isVisible());
    assertEquals("Smith, Jane", user.getDisplayName());
    assertEquals("Jane", user.getFirstName());
    assertEquals("Smith", user.getLastName());
    assertEquals("A", user.getMiddleInitial());
    assertEquals("jane.smith@example.org", user.getEmailAddress());
    assertEquals("250 555-0101", user.getPhoneNumber());
    assertEquals("Victoria", user.getCity());
    assertEquals("Employee", user.getAccountType());
    assertEquals("100234", user.getEmployeeId());
    // The expected instant is parsed in the JVM's default time zone.
    assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2029/06/30 05:00:00"), user.getExpiryDate());
    assertEquals(JSMITH_GUID, user.getUserCredentials().getUserGuid());

    // Lower-case account name and directory still find the user, and the returned credentials keep
    // the account name as given.
    user = (DefaultGovernmentUserInfo) provider.getUser(null, credentials("jsmith", "idir", null, null));
    assertEquals("Smith, Jane", user.getDisplayName());
    assertEquals("jsmith", user.getUserCredentials().getAccountName());
    // the literal employeeID placeholder of the service is no employee id
    assertNull(((DefaultGovernmentUserInfo) provider.getUser(null, credentials("SYSWEBADE", "IDIR", null, null))).getEmployeeId());
  }

  @Test
  public void getUserOfAGovernmentUserForABusinessPartnerGivesOnlyTheEmailAddressWhenConfigured() throws Exception
  {
    Properties properties = settings();
    properties.setProperty("load-idir-email-address-for-bceid-users", "true");
    CAPWebServicesProvider emailOnly = createProvider(properties);
    // The requester is a business partner with a GUID, which the email-only setting depends on.
    UserCredentials requester = credentials("BWONG", "BCEID", BWONG_GUID, UserTypeCode.BUSINESS_PARTNER);
    DefaultGovernmentUserInfo user = (DefaultGovernmentUserInfo) emailOnly.getUser(requester, credentials("JSMITH", "IDIR", null, null));
    assertEquals("jane.smith@example.org", user.getEmailAddress());
    // In email-only mode everything but the email address is left unset and the user is not
    // visible.
    assertFalse(user.isVisible());
    assertNull(user.getDisplayName());
    assertNull(user.getCity());
    // without the setting, the business partner requester gets the whole user
    assertEquals("Smith, Jane", provider.getUser(requester, credentials("JSMITH", "IDIR", null, null)).getDisplayName());
  }

  @Test
  public void getUserLoadsABusinessPartnerUserWithItsBusiness() throws Exception
  {
    // A BCEID directory with no type is enough to load a business partner user, business fields
    // included.
    DefaultBusinessPartnerUserInfo user = (DefaultBusinessPartnerUserInfo) provider.getUser(null, credentials("bwong", "BCEID", null, null));
    assertEquals("Wong, Betty", user.getDisplayName());
    assertEquals("betty@acme.example.com", user.getEmailAddress());
    assertEquals(ACME_GUID, user.getBusinessGUID());
    assertEquals("Acme Holdings Ltd.", user.getBusinessLegalName());
    assertEquals("Acme Supply", user.getBusinessTradingName());
    assertEquals("ACT-1001", user.getBusinessActivationCode());
    assertEquals("123456789", user.getBusinessNumber());
    assertEquals("BC0012345", user.getIncorporationNumber());
    assertEquals("A0098765", user.getExtraProvincialRegistrationNumber());
    assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2031/01/15 09:30:00"), user.getExpiryDate());
  }

  @Test
  public void getUserLoadsAnIndividualUser() throws Exception
  {
    // A type with no directory is enough to load the user.
    DefaultIndividualUserInfo user = (DefaultIndividualUserInfo) provider.getUser(null, credentials("IMARTIN", null, null, UserTypeCode.INDIVIDUAL));
    assertEquals("Ivy Martin", user.getDisplayName());
    assertEquals("ivy.martin@example.net", user.getEmailAddress());
    assertEquals("250 555-0301", user.getPhoneNumber());
  }

  @Test
  public void getUserWithoutTypeOrDirectoryTriesEveryType() throws Exception
  {
    // With neither type nor directory the provider tries each type; one match gives that user,
    // none gives null, and a name found under more than one type throws.
    assertTrue(provider.getUser(null, credentials("imartin", null, null, null)) instanceof DefaultIndividualUserInfo);
    assertTrue(provider.getUser(null, credentials(null, null, BWONG_GUID, null)) instanceof DefaultBusinessPartnerUserInfo);
    assertNull(provider.getUser(null, credentials("NOBODY", null, null, null)));
    try
    {
      provider.getUser(null, credentials("PCHAN", null, null, null));
      fail("a user of two types was taken");
    }
    catch (WebADEUserProviderException e)
    {
      assertEquals("Found multiple users with the given credentials when only one is expected.", e.getMessage());
    }
    Properties properties = settings();
    properties.setProperty(CAPWebServicesProvider.CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES, "GOVERNMENT");
    // The individual user is still found although only GOVERNMENT is configured, so this typeless
    // lookup is not limited to the supported types.
    assertTrue(createProvider(properties).getUser(null, credentials("imartin", null, null, null)) instanceof DefaultIndividualUserInfo);
  }

  @Test
  public void getUserGivesNullForAUserTheServiceDoesNotFindAndRefusesAnUnidentifiedRequester() throws Exception
  {
    // A user the service does not find gives null, including a known account name under the wrong
    // directory.
    assertNull(provider.getUser(null, credentials("NOBODY", "IDIR", null, null)));
    assertNull(provider.getUser(null, credentials("JSMITH", "BCEID", null, null)));
    try
    {
      // A requester without a GUID cannot be identified, so the lookup throws instead of returning
      // null.
      provider.getUser(credentials("KLEE", "BCEID", null, null), credentials("JSMITH", "IDIR", null, null));
      fail("a requester without a GUID looked up another user");
    }
    catch (WebADEUserProviderException e)
    {
      assertEquals("Cannot identify a WebADE user with the current user information request.", e.getMessage());
    }
  }

  @Test
  public void isUserInGroupsGivesTheGroupsOfAGovernmentUser() throws Exception
  {
    // A GUID the user is not a member of, placed between two that are.
    GUID other = new GUID("11111111-2222-3333-4444-555555555555");
    GUID[] groups = { GROUP_1, other, GROUP_2 };
    // The answer keeps the member groups in the order they were asked for and drops the rest.
    assertArrayEquals(new GUID[] { GROUP_1, GROUP_2 }, provider.isUserInGroups(null, credentials("JSMITH", "IDIR", null, UserTypeCode.GOVERNMENT), groups));
    assertArrayEquals(new GUID[] { GROUP_1 }, provider.isUserInGroups(null, credentials(null, null, new GUID("AB622691-5A03-4585-8897-00C6DE99BF22"), UserTypeCode.GOVERNMENT), groups));
    // An unknown user and a business partner user both get an empty array instead of an exception.
    assertEquals(0, provider.isUserInGroups(null, credentials("NOBODY", "IDIR", null, UserTypeCode.GOVERNMENT), groups).length);
    assertEquals(0, provider.isUserInGroups(null, credentials("BWONG", "BCEID", null, UserTypeCode.BUSINESS_PARTNER), groups).length);
  }

  @Test
  public void createUserSearchQueryConfiguresGovernmentAndBusinessPartnerQueries() throws Exception
  {
    // Defaults of a new government query: city supported, user id exact, last name wildcarded on
    // the right.
    GovernmentUserSearchQuery government = (GovernmentUserSearchQuery) provider.createUserSearchQuery(UserTypeCode.GOVERNMENT);
    assertTrue(government.getCity().isSupported());
    assertEquals(WildcardOptions.EXACT_MATCH, government.getUserId().getWildcardOption());
    assertEquals(WildcardOptions.WILDCARD_RIGHT, government.getLastName().getWildcardOption());
    BusinessPartnerUserSearchQuery business = (BusinessPartnerUserSearchQuery) provider.createUserSearchQuery(UserTypeCode.BUSINESS_PARTNER);
    assertTrue(business.getBusinessGUID().isSupported());
    assertEquals(WildcardOptions.EXACT_MATCH, business.getBusinessGUID().getWildcardOption());
    try
    {
      // Only government and business partner searches exist; an individual query throws with the
      // type's name in the message.
      provider.createUserSearchQuery(UserTypeCode.INDIVIDUAL);
      fail("an individual query was made");
    }
    catch (WebADEUserProviderException e)
    {
      assertEquals("Searching for user type 'INDIVIDUAL' is not supported", e.getMessage());
    }
  }

  @Test
  public void findUsersFindsTheMatchingGovernmentUsers() throws Exception
  {
    GovernmentUserSearchQuery query = (GovernmentUserSearchQuery) provider.createUserSearchQuery(UserTypeCode.GOVERNMENT);
    // "sm" with the default right wildcard matches both Smith and Smythe regardless of case,
    // giving two users with JSMITH first.
    query.getLastName().setSearchValue("sm");
    List users = provider.findUsers(null, query);
    assertEquals(2, users.size());
    DefaultGovernmentUserInfo user = (DefaultGovernmentUserInfo) users.get(0);
    assertEquals("Smith, Jane", user.getDisplayName());
    assertEquals("Victoria", user.getCity());
    assertEquals(JSMITH_GUID, user.getUserCredentials().getUserGuid());
    // Directory and type of each result come from the searched type.
    assertEquals("IDIR", user.getUserCredentials().getSourceDirectory());
    assertEquals(UserTypeCode.GOVERNMENT, user.getUserCredentials().getUserTypeCode());
    assertEquals("JSMYTHE", ((WebADEUserInfo) users.get(1)).getUserCredentials().getAccountName());

    // A second criterion narrows the results; a wildcard on both sides makes "van" match anywhere
    // in the city.
    query.getCity().setSearchValue("van");
    query.getCity().setWildcardOption(WildcardOptions.WILDCARD_BOTH);
    users = provider.findUsers(null, query);
    assertEquals(1, users.size());
    assertEquals("JSMYTHE", ((WebADEUserInfo) users.get(0)).getUserCredentials().getAccountName());
  }

  @Test
  public void findUsersFindsTheBusinessPartnerUsersOfABusiness() throws Exception
  {
    BusinessPartnerUserSearchQuery query = (BusinessPartnerUserSearchQuery) provider.createUserSearchQuery(UserTypeCode.BUSINESS_PARTNER);
    // The business GUID is passed in its dashed string form.
    query.getBusinessGUID().setSearchValue(ACME_GUID.toMicrosoftGUIDString());
    List users = provider.findUsers(null, query);
    assertEquals(2, users.size());
    DefaultBusinessPartnerUserInfo user = (DefaultBusinessPartnerUserInfo) users.get(1);
    assertEquals("KLEE", user.getUserCredentials().getAccountName());
    assertEquals("BCEID", user.getUserCredentials().getSourceDirectory());
    assertEquals(UserTypeCode.BUSINESS_PARTNER, user.getUserCredentials().getUserTypeCode());
    assertEquals(ACME_GUID, user.getBusinessGUID());
    assertEquals("Acme Supply", user.getBusinessTradingName());

    // Criteria combine, so no user of this business matches this first name.
    query.getFirstName().setSearchValue("pat");
    assertEquals(0, provider.findUsers(null, query).size());
  }

  @Test
  public void findUsersGivesAnEmptyListWhenTheServiceRefusesTheRequester() throws Exception
  {
    GovernmentUserSearchQuery query = (GovernmentUserSearchQuery) provider.createUserSearchQuery(UserTypeCode.GOVERNMENT);
    // A well-formed GUID the service does not know; the search gives an empty list instead of
    // throwing.
    UserCredentials unknown = credentials("GHOST", "IDIR", new GUID("11111111-2222-3333-4444-555555555555"), UserTypeCode.GOVERNMENT);
    assertEquals(0, provider.findUsers(unknown, query).size());
    // A query with no criteria set and a known requester returns all four government users.
    assertEquals(4, provider.findUsers(credentials("JSMITH", "IDIR", JSMITH_GUID, UserTypeCode.GOVERNMENT), query).size());
  }
}
