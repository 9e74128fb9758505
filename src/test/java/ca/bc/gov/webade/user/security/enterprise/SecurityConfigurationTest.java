/*
 * Starts one embedded Jetty server before the tests, with a context for each configuration type,
 * and drives it over real HTTP with sets of identity headers. Every request goes through get,
 * which turns header pairs into request headers and an optional session id into a JSESSIONID
 * cookie, and returns status and body as one string. sessionOf cuts the session id off such an
 * answer, so later requests can resend it or compare it. The server and baseUrl are shared by all
 * tests, so startServer must have run before any request is sent.
 */
package ca.bc.gov.webade.user.security.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.user.UserCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the security configurations on real requests: one web application context for each
 * configuration type, its servlet mapped at "/" answering what identifyUser gives.
 */
public class SecurityConfigurationTest
{
  /**
   * Kept apart so tests can look for it in answers and resend it in lower case.
   */
  private static final String JSMITH_GUID = "3CAEB97F-1AB1-44DD-80B4-1957F88FE6CD";
  /**
   * Header pairs in alternating order, as get reads them: even index a header name, odd index its
   * value. JSMITH has user type Internal and a backslash account; BWONG has type Business and a
   * slash account.
   */
  private static final String[] JSMITH = { "SMGOV_USERTYPE", "Internal", "SM_UNIVERSALID", "IDIR\\jsmith", "SMGOV_USERGUID", JSMITH_GUID };
  private static final String[] BWONG = { "SMGOV_USERTYPE", "Business", "SM_UNIVERSALID", "BCEID/bwong", "SMGOV_USERGUID", "04BCF091-6C13-4108-9FBB-5876B0947524" };
  /**
   * An empty pair list, so get sends no identity headers at all.
   */
  private static final String[] NONE = {};

  /**
   * Set once in startServer and stopped in stopServer; baseUrl holds the port, which is known only
   * after the server has started.
   */
  private static Server server;
  private static String baseUrl;

  /** The servlet of the tests' web application: answers the credentials, or 403 and the message. */
  static class IdentifyServlet extends HttpServlet
  {
    private final SecurityConfiguration configuration;

    IdentifyServlet(SecurityConfiguration configuration) { this.configuration = configuration; }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
      try
      {
        // A SecurityException from identifyUser becomes a 403 whose body is its message; other
        // runtime exceptions are not caught here.
        UserCredentials creds = configuration.identifyUser(request);
        // The unauthenticated marker is compared by identity. The tests expect BCEID\bwong back
        // although the header held a slash, so splitting the id into directory and account is left
        // to identifyUser.
        String user = (creds == UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS) ? "unauthenticated"
            : creds.getSourceDirectory() + "\\" + creds.getAccountName() + " " + creds.getUserTypeCode() + " " + creds.getUserGuid();
        // getSession() creates a session when none exists, so every 200 answer ends with an id. It
        // runs after identifyUser, so the printed id is the one left once identifyUser has run.
        response.getWriter().print(user + " session=" + request.getSession().getId());
      }
      catch (SecurityException e)
      {
        // Error answers carry no session id.
        response.setStatus(403);
        response.getWriter().print(e.getMessage());
      }
    }
  }

  @BeforeClass
  public static void startServer() throws Exception
  {
    Properties properties = new Properties();
    // All three contexts share these properties; the partial configuration needs this key, as the
    // initialize test shows.
    properties.setProperty(PartialAuthSiteminderConfiguration.SECURED_RELATIVE_PATH, "secure");
    ContextHandlerCollection contexts = new ContextHandlerCollection();
    // A request path is the context path plus a page. For example, /partial/secure/page reaches
    // the partial configuration, which judges '/secure/page'.
    addContext(contexts, "/authenticated", SecurityConfigurationFactory.AUTHENTICATED_ONLY_SITEMINDER, properties);
    addContext(contexts, "/mixed", SecurityConfigurationFactory.AUTHENTICATED_AND_UNAUTHENTICATED_SITEMINDER, properties);
    addContext(contexts, "/partial", SecurityConfigurationFactory.PARTIALLY_AUTHENTICATED_SITEMINDER, properties);
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // Bound to loopback only; no port is set, so Jetty picks a free one, read back after start.
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    server.setHandler(contexts);
    server.start();
    baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
  }

  private static void addContext(ContextHandlerCollection contexts, String path, String type, Properties properties) throws Exception
  {
    // Each context needs its own instance fresh from the factory, because a second initialize on
    // the same configuration fails.
    SecurityConfiguration configuration = SecurityConfigurationFactory.getSecurityConfiguration(type);
    configuration.initialize(properties);
    // SESSIONS installs session handling, which request.getSession() in the servlet relies on.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath(path);
    // Mapped at '/' so every page under the context path reaches the same servlet.
    context.addServlet(new ServletHolder(new IdentifyServlet(configuration)), "/");
    contexts.addHandler(context);
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    server.stop();
  }

  /** Sends a GET with the given session id (or none) and header pairs; answers the status and body. */
  private static String get(String path, String sessionId, String[] headers) throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
    if (sessionId != null)
    {
      // Resending the id as the JSESSIONID cookie lets the context find that session; with null
      // the server starts a new one.
      connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
    }
    // Headers are read in name/value pairs, so an odd-length array would index past its end.
    for (int i = 0; i < headers.length; i += 2)
    {
      connection.setRequestProperty(headers[i], headers[i + 1]);
    }
    // The request is sent here; the status decides which stream holds the body.
    int status = connection.getResponseCode();
    // HttpURLConnection throws from getInputStream on error statuses, so any status other than 200
    // is read from the error stream.
    try (InputStream body = (status == 200) ? connection.getInputStream() : connection.getErrorStream())
    {
      // A refused request gives, for example, '403 ' followed by the exception message, which the
      // tests compare whole.
      return status + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static String sessionOf(String answer)
  {
    // Takes everything after the first 'session='. On an answer without it, indexOf gives -1 and
    // the cut starts at index 7, so it only fits 200 answers.
    return answer.substring(answer.indexOf("session=") + "session=".length());
  }

  @Test
  public void factoryGivesTheConfigurationOfEachTypeAndAuthenticatedOnlyOtherwise()
  {
    assertTrue(SecurityConfigurationFactory.getSecurityConfiguration(SecurityConfigurationFactory.AUTHENTICATED_ONLY_SITEMINDER) instanceof AuthenticatedSiteminderConfiguration);
    assertTrue(SecurityConfigurationFactory.getSecurityConfiguration(SecurityConfigurationFactory.AUTHENTICATED_AND_UNAUTHENTICATED_SITEMINDER) instanceof AuthAndUnauthSiteminderConfiguration);
    // A type name written out also selects the mixed configuration; null and unknown names fall
    // back to authenticated-only.
    assertTrue(SecurityConfigurationFactory.getSecurityConfiguration("authenticated-and-unauthenticated-siteminder") instanceof AuthAndUnauthSiteminderConfiguration);
    assertTrue(SecurityConfigurationFactory.getSecurityConfiguration(SecurityConfigurationFactory.PARTIALLY_AUTHENTICATED_SITEMINDER) instanceof PartialAuthSiteminderConfiguration);
    assertTrue(SecurityConfigurationFactory.getSecurityConfiguration(null) instanceof AuthenticatedSiteminderConfiguration);
    assertTrue(SecurityConfigurationFactory.getSecurityConfiguration("unknown") instanceof AuthenticatedSiteminderConfiguration);
  }

  @Test
  public void authenticatedOnlyIdentifiesTheHeadersUserAndRefusesOthers() throws Exception
  {
    // User type Internal is expected back as GOVERNMENT, and Business as BUSINESS_PARTNER.
    assertTrue(get("/authenticated/page", null, JSMITH).startsWith("200 IDIR\\jsmith GOVERNMENT " + JSMITH_GUID + " session="));
    assertTrue(get("/authenticated/page", null, BWONG).startsWith("200 BCEID\\bwong BUSINESS_PARTNER "));
    // No headers at all and a partial set give different messages. The missing names are listed in
    // the order user type, universal id, GUID.
    assertEquals("403 Netegrity headers missing from request.", get("/authenticated/page", null, NONE));
    assertEquals("403 Missing required Netegrity attributes SM_UNIVERSALID, SMGOV_USERGUID from request headers.  User's session could not be initialized.",
        get("/authenticated/page", null, new String[] { "SMGOV_USERTYPE", "Internal" }));
    assertTrue(get("/authenticated/page", null, new String[] { "SM_UNIVERSALID", "IDIR\\jsmith" })
        .startsWith("403 Missing required Netegrity attributes SMGOV_USERTYPE, SMGOV_USERGUID "));
  }

  @Test
  public void authenticatedAndUnauthenticatedTakesNoHeadersAsTheUnauthenticatedUser() throws Exception
  {
    // This context accepts a request with no headers, yet still refuses a partial set.
    assertTrue(get("/mixed/page", null, NONE).startsWith("200 unauthenticated session="));
    assertTrue(get("/mixed/page", null, JSMITH).startsWith("200 IDIR\\jsmith GOVERNMENT "));
    assertTrue(get("/mixed/page", null, new String[] { "SMGOV_USERTYPE", "Internal", "SM_UNIVERSALID", "IDIR\\jsmith" })
        .startsWith("403 Missing required Netegrity attributes SMGOV_USERGUID "));
  }

  @Test
  public void partiallyAuthenticatedNeedsHeadersOnTheSecuredPathAndNoneElsewhere() throws Exception
  {
    // The secured path requires the headers, and any other path refuses them.
    assertTrue(get("/partial/secure/page", null, JSMITH).startsWith("200 IDIR\\jsmith GOVERNMENT "));
    // The path in the message is relative to the context, without /partial.
    assertEquals("403 No Netegrity attributes found in request headers for secured request '/secure/page'.", get("/partial/secure/page", null, NONE));
    assertTrue(get("/partial/public/page", null, NONE).startsWith("200 unauthenticated session="));
    assertEquals("403 Netegrity attributes found in request headers for non-secured request '/public/page'.", get("/partial/public/page", null, JSMITH));
    assertTrue(get("/partial/secure/page", null, new String[] { "SMGOV_USERGUID", JSMITH_GUID }).startsWith("403 Missing required Netegrity attributes SMGOV_USERTYPE, SM_UNIVERSALID "));
  }

  @Test
  public void partiallyAuthenticatedInitializeNeedsTheSecuredPathAndRunsOnce() throws Exception
  {
    // A fresh instance that serves in no context, so initializing it here leaves the server
    // untouched.
    SecurityConfiguration configuration = SecurityConfigurationFactory.getSecurityConfiguration(SecurityConfigurationFactory.PARTIALLY_AUTHENTICATED_SITEMINDER);
    try
    {
      configuration.initialize(new Properties());
      fail("initialize took properties without the secured path");
    }
    catch (Exception e)
    {
      // The message names the missing property key in quotes.
      assertTrue(e.getMessage().contains("'secured-relative-path'"));
    }
    Properties properties = new Properties();
    properties.setProperty(PartialAuthSiteminderConfiguration.SECURED_RELATIVE_PATH, "/secure");
    configuration.initialize(properties);
    try
    {
      // The second call fails even though the properties are valid.
      configuration.initialize(properties);
      fail("initialize ran twice");
    }
    catch (Exception e)
    {
      assertEquals("Security configuration is already initialized.", e.getMessage());
    }
  }

  @Test
  public void sessionGoesOnForItsUserAndIsRenewedForAnother() throws Exception
  {
    // The session is kept while the same user's headers come with it.
    String session = sessionOf(get("/authenticated/page", null, JSMITH));
    assertEquals(session, sessionOf(get("/authenticated/page", session, JSMITH)));
    // the same user named by other headers' case is still the session's user
    assertEquals(session, sessionOf(get("/authenticated/page", session,
        new String[] { "SMGOV_USERTYPE", "Internal", "SM_UNIVERSALID", "idir\\JSMITH", "SMGOV_USERGUID", JSMITH_GUID.toLowerCase() })));
    // Another user on the same session gets a new id, which then carries on for that user.
    String renewed = sessionOf(get("/authenticated/page", session, BWONG));
    assertNotEquals(session, renewed);
    assertEquals(renewed, sessionOf(get("/authenticated/page", renewed, BWONG)));
  }

  @Test
  public void unauthenticatedSessionIsRenewedBySignOnExceptInPartialConfiguration() throws Exception
  {
    // In the mixed context an unauthenticated session is kept while no one signs on, and replaced
    // once headers name a user.
    String session = sessionOf(get("/mixed/page", null, NONE));
    assertEquals(session, sessionOf(get("/mixed/page", session, NONE)));
    assertNotEquals(session, sessionOf(get("/mixed/page", session, JSMITH)));

    // In the partial context the public-path session carries over when a user signs on at the
    // secured path, but a different user still replaces it.
    session = sessionOf(get("/partial/public/page", null, NONE));
    assertEquals(session, sessionOf(get("/partial/secure/page", session, JSMITH)));
    assertNotEquals(session, sessionOf(get("/partial/secure/page", session, BWONG)));
  }
}
