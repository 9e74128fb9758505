/*
 * Example: the part of a web application that uses this library, served by embedded Jetty behind
 * a sign-on agent that sets SMGOV_USERTYPE, SM_UNIVERSALID and SMGOV_USERGUID on each request.
 * Each request is identified by the configured security configuration and its user is loaded by
 * CAPWebServicesProvider. Run it as the README says:
 *   java -cp "target/classes:$(cat target/classpath.txt)" example/SecurityExample.java example/example.properties 8080
 */
import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.provider.WebADEUserProvider;
import ca.bc.gov.webade.user.provider.WebADEUserProviderException;
import ca.bc.gov.webade.user.provider.capws.v4.CAPWebServicesProvider;
import ca.bc.gov.webade.user.security.enterprise.SecurityConfiguration;
import ca.bc.gov.webade.user.security.enterprise.SecurityConfigurationFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Served as one instance for every request, so its two fields are shared by all requests and are
 * set only once, in the constructor.
 */
public class SecurityExample extends HttpServlet
{
  private final SecurityConfiguration configuration;
  private final WebADEUserProvider provider;

  /**
   * Takes a configuration and provider that are already initialized; main makes both ready before
   * the server starts taking requests.
   */
  SecurityExample(SecurityConfiguration configuration, WebADEUserProvider provider)
  {
    this.configuration = configuration;
    this.provider = provider;
  }

  /**
   * @param args the properties file and the port to serve on.
   */
  public static void main(String[] args) throws Exception
  {
    // Reads the settings file named by args[0]; the same Properties set both the security
    // configuration and the provider.
    Properties properties = new Properties();
    // The try-with-resources closes the file even if load throws; a missing file ends main with
    // the exception before the server starts.
    try (InputStream in = new FileInputStream(args[0]))
    {
      properties.load(in);
    }
    // The configuration type is picked by the value of the SECURITY_PROVIDER_TYPE_PREFERENCE
    // property in the same file.
    SecurityConfiguration configuration = SecurityConfigurationFactory.getSecurityConfiguration(
        properties.getProperty(SecurityConfigurationFactory.SECURITY_PROVIDER_TYPE_PREFERENCE));
    configuration.initialize(properties);
    CAPWebServicesProvider provider = new CAPWebServicesProvider();
    // The provider contract requires init to be called once before any other method, and doGet
    // relies on that.
    provider.init(properties);

    // Binds to the loopback address only, on the port in args[1]; a non-numeric port throws
    // NumberFormatException before anything is served.
    Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])));
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    // mapped at "/" so that getServletPath() holds the whole path
    context.addServlet(new ServletHolder(new SecurityExample(configuration, provider)), "/");
    server.setHandler(context);
    server.start();
    System.out.println("Example serving http://127.0.0.1:" + args[1] + "/ with " + provider);
    // Blocks the main thread until the server stops, which keeps the program running.
    server.join();
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    // Set before getWriter so that the writer is created for this content type.
    response.setContentType("text/plain");
    PrintWriter out = response.getWriter();
    UserCredentials credentials;
    try
    {
      // Turns the sign-on values on the request into credentials; a SecurityException from the
      // configuration ends the request with 403 and its message.
      credentials = configuration.identifyUser(request);
    }
    catch (SecurityException e)
    {
      response.setStatus(HttpServletResponse.SC_FORBIDDEN);
      out.println(e.getMessage());
      return;
    }
    // The equals check compares all four fields, so any credentials with nothing set count as
    // unauthenticated; the status stays 200.
    if (UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS.equals(credentials))
    {
      out.println("Unauthenticated user.");
      return;
    }
    try
    {
      // The same credentials are passed as both the asking user and the target user, so each user
      // looks up their own record.
      WebADEUserInfo user = provider.getUser(credentials, credentials);
      // A null result means the provider found no such user, which is still answered with 200.
      if (user == null)
      {
        out.println("User not found: " + credentials);
        return;
      }
      out.println(user.getUserCredentials());
      out.println("visible=" + user.isVisible() + ", displayName=" + user.getDisplayName()
          + ", firstName=" + user.getFirstName() + ", middleInitial=" + user.getMiddleInitial()
          + ", lastName=" + user.getLastName());
      out.println("emailAddress=" + user.getEmailAddress() + ", phoneNumber=" + user.getPhoneNumber());
      // Only these two subclasses get an extra line; any other user type shows just the shared
      // details.
      if (user instanceof DefaultGovernmentUserInfo)
      {
        DefaultGovernmentUserInfo government = (DefaultGovernmentUserInfo) user;
        out.println("city=" + government.getCity() + ", accountType=" + government.getAccountType()
            + ", employeeId=" + government.getEmployeeId() + ", expiryDate=" + government.getExpiryDate());
      }
      else if (user instanceof DefaultBusinessPartnerUserInfo)
      {
        DefaultBusinessPartnerUserInfo business = (DefaultBusinessPartnerUserInfo) user;
        out.println("businessGUID=" + business.getBusinessGUID() + ", legalName=" + business.getBusinessLegalName()
            + ", tradingName=" + business.getBusinessTradingName() + ", activationCode=" + business.getBusinessActivationCode());
        out.println("businessNumber=" + business.getBusinessNumber() + ", incorporationNumber=" + business.getIncorporationNumber()
            + ", extraProvincialRegistrationNumber=" + business.getExtraProvincialRegistrationNumber()
            + ", expiryDate=" + business.getExpiryDate());
      }
    }
    catch (WebADEUserProviderException e)
    {
      // A failing provider is reported as 500 with its message, unlike a sign-on failure, which
      // gets 403.
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      out.println(e.getMessage());
    }
  }
}
