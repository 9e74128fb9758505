package ca.bc.gov.webade.user.security.enterprise;

import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfoUtils;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages all details and pieces from the Siteminder Header in order to ensure
 * authenticated and unauthenticated user credentials can be loaded into the
 * session. It imposes a set of restrictions on partial authentication
 * requirements where there will be some areas that are fully authenticated and
 * other areas which are not secured.
 * 
 */
final class PartialAuthSiteminderConfiguration extends AbstractSiteminderConfiguration
{
  /**
   * Specifies the path, relative to the root of the webApp, to be secured. All
   * paths and sub paths for this path will be secured.
   */
  public final static String SECURED_RELATIVE_PATH = "secured-relative-path";

  /**
   * Null until initialize runs, and always starts with "/" afterwards.
   */
  private String securePath;

  private boolean isInitialized = false;

  private Log log = LogFactory.getLog(this.getClass());

  /**
   * <p>
   * Initializes the partial authentication Siteminder configuration with the
   * path to be secured.
   * </p>
   * 
   * <p>
   * This method can only be invoked one time only and any further invocation
   * will generate an Exception.
   * </p>
   * 
   * @param properties
   *          the properties from the security configuration preferences
   *          that are pertaining to the Partial Siteminder
   *          security configuration.
   * @throws Exception
   *           if already initialized or the secured path is not defined.
   */
  public void initialize(Properties properties) throws Exception
  {
    // A second call throws, so the secured path is fixed for the life of this instance.
    if (isInitialized) throw new Exception("Security configuration is already initialized.");

    this.securePath = properties.getProperty(SECURED_RELATIVE_PATH);

    if (securePath == null) { throw new Exception("Partially secured WebADE applications require a 'secured-relative-path' preference defined for the 'partially-authenticated-siteminder' security configuration."); }

    // Non-empty servlet paths begin with "/". For example, "secure" becomes "/secure" so the
    // prefix test in isRequestSecure can match.
    if (!securePath.startsWith("/"))
    {
      securePath = "/" + securePath;
    }

    // Set only after the path is validated, so a call that threw can be retried.
    isInitialized = true;
  }

  /**
   * An unauthenticated session matches every request, even one that now has headers. An
   * authenticated session must compare equal to the request credentials.
   */
  protected boolean credentialsMatch(UserCredentials requestCreds, UserCredentials sessionCreds)
  {
    boolean credsMatch;
    if (UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS.compareCredentials(sessionCreds))
    {
      // an unauthenticated session matches any request.
      credsMatch = true;
    }
    else
    {
      credsMatch = (sessionCreds.compareCredentials(requestCreds));
    }

    return credsMatch;
  }

  protected UserCredentials loadCredentialsFromRequest(HttpServletRequest request) throws SecurityException
  {
    // Requires initialize to have run, because startsWith throws NullPointerException while
    // securePath is still null.
    boolean isSecureRequest = isRequestSecure(request);
    UserCredentials creds = null;
    String userName = null;

    String userTypeHeader = request.getHeader(SITEMINDER_USERTYPE);
    String userHeader = request.getHeader(SITEMINDER_USER);
    String userGUID = request.getHeader(SITEMINDER_USER_GUID);

    // Applies both the all-or-nothing header rule and the secured-path rule before any credentials
    // are built.
    validateNetegrityHeaders(userTypeHeader, userHeader, userGUID, isSecureRequest, request.getServletPath());

    // After validation the type and user headers are null together.
    if ((userTypeHeader != null) && (userHeader != null))
    {
      userName = userHeader;
      log.debug("Netegrity " + userTypeHeader + " user found: " + userHeader);
    }

    // see if we have a source directory and a username
    if (null != userName)
    {
      creds = new UserCredentials();
      String accountName = WebADEUserInfoUtils.extractAccountName(userName);
      String sourceDirectory = WebADEUserInfoUtils.extractSourceDirectory(userName);

      creds.setAccountName(accountName);
      if (sourceDirectory != null)
      {
        creds.setSourceDirectory(sourceDirectory);
      }

      // This is always true here. Matching is case-sensitive, and an unknown type value sets no
      // user type code.
      if (userTypeHeader != null)
      {
        if (SITEMINDER_INTERNAL.equals(userTypeHeader))
        {
          creds.setUserTypeCode(UserTypeCode.GOVERNMENT);
        }
        else if (SITEMINDER_BUSINESS.equals(userTypeHeader))
        {
          creds.setUserTypeCode(UserTypeCode.BUSINESS_PARTNER);
        }
        else if (SITEMINDER_INDIVIDUAL.equals(userTypeHeader))
        {
          creds.setUserTypeCode(UserTypeCode.INDIVIDUAL);
        }
      }

      if (userGUID != null)
      {
        GUID guid = new GUID(userGUID);
        creds.setUserGuid(guid);
      }
    }
    else
    {
      // if the user cannot be found, then return the public credentials.
      creds = UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS;
    }

    // Anonymous results are the shared unauthenticated constant itself. They occur only for
    // requests outside the secured path.
    return creds;
  }

  /**
   * Requests with paths that start with or are equivalent to the secure path value will be secured;
   * Requests with all other paths are unsecured.
   * @param request
   * @return
   */
  private boolean isRequestSecure(HttpServletRequest request)
  {
    String servletPath = request.getServletPath();
    // This is a plain prefix test. With "/secure", both "/secure/page" and "/secureArea" count as
    // secured. The servlet path excludes the context path and the path info.
    boolean isSecureRequest = servletPath.startsWith(securePath);
    return isSecureRequest;
  }

  /**
   * Validation method for ensuring that the Netegrity headers defined in the
   * form are all valid and are all defined with the constraint:
   * <ul>
   * <li>A set of Netegrity headers are all found = Authenticated User</li>
   * <li>A set of Netegrity headers was not found at all = Unauthenticated User</li>
   * <li>A Partial set of Netegrity headers was found = SecurityException
   * Exception</li>
   * </ul>
   * 
   * @param userTypeHeader
   * @param userHeader
   * @param userGUID
   * @throws SecurityException
   *           if Partial headers are found, if no headers are found for a
   *           secured request or if headers are found for a non-secured request.
   */
  private void validateNetegrityHeaders(String userTypeHeader, String userHeader, String userGUID, boolean isSecureRequest, String servletPath) throws SecurityException
  {
    // There are four outcomes. No headers on a secured path throws, and no headers elsewhere is
    // anonymous. A partial set always throws. A full set outside the secured path throws.
    if ((userTypeHeader == null) && (userHeader == null) && (userGUID == null))
    {
      // a secured path requires the headers to be present.
      if (isSecureRequest)
      { throw new SecurityException("No Netegrity attributes found in request headers for secured request '" + servletPath + "'."); }
      log.debug("No Netegrity attributes found in request headers.");
    }
    else if ((userTypeHeader == null) || (userHeader == null) || (userGUID == null))
    {
      // Lists each missing header, comma-separated. For example, a missing type and GUID gives
      // "SMGOV_USERTYPE, SMGOV_USERGUID".
      String missingHeaders = "";
      // partial info found so throw exception
      if (userTypeHeader == null)
      {
        log.fatal("Missing Netegrity header from request: SMGOV_USERTYPE");
        missingHeaders += SITEMINDER_USERTYPE;
      }
      if (userHeader == null)
      {
        log.fatal("Missing Netegrity header from request: SM_UNIVERSALID");
        if (missingHeaders.length() > 0)
        {
          missingHeaders += ", ";
        }
        missingHeaders += SITEMINDER_USER;
      }
      if (userGUID == null)
      {
        log.fatal("Missing Netegrity header from request: SMGOV_USERGUID");
        if (missingHeaders.length() > 0)
        {
          missingHeaders += ", ";
        }
        missingHeaders += SITEMINDER_USER_GUID;
      }

      throw new SecurityException("Missing required Netegrity attributes " + missingHeaders + " from request headers.  User's session could not be initialized.");
    }
    else
    {
      // Headers are only expected in areas with security constraints defined.
      if (!isSecureRequest)
      {
        // Because of this check, authenticated credentials are only ever built for requests on the
        // secured path.
        throw new SecurityException("Netegrity attributes found in request headers for non-secured request '" + servletPath + "'.");
      }

      log.debug("All required netegrity attributes found in request headers.");
    }
  }
}
