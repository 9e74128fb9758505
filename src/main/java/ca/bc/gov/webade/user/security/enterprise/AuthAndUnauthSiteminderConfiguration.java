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
 * session.  Requests without any Siteminder headers are treated as unauthenticated
 * users.
 *
 */
final class AuthAndUnauthSiteminderConfiguration extends AbstractSiteminderConfiguration
{
  private Log log = LogFactory.getLog(this.getClass());
  
  // nothing to configure for this security configuration.
  public void initialize(Properties properties) throws Exception { }
  
  /**
   * An unauthenticated session matches only a request that also has no headers, so the first
   * request with headers is reported as a mismatch. An authenticated session must compare equal to
   * the request credentials.
   */
  protected boolean credentialsMatch(UserCredentials requestCreds, UserCredentials sessionCreds)
  {
    boolean credsMatch;
    if (UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS.compareCredentials(sessionCreds))
    {
      // if unauthenticated, then only check the request unauthenticated.
      credsMatch=(UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS.compareCredentials(requestCreds));
    }
    else
    {
      credsMatch = (sessionCreds.compareCredentials(requestCreds));
    }
    
    return credsMatch;
  }

  /**
   * This method makes the assumption that a user can be unauthenticated but if they have any attributes defined
   * then it requires that all attributes are found.
   */
  protected UserCredentials loadCredentialsFromRequest(HttpServletRequest request) throws SecurityException
  {
    UserCredentials creds = null;
    String userName = null;
    
    String userTypeHeader = request.getHeader(SITEMINDER_USERTYPE);
    String userHeader = request.getHeader(SITEMINDER_USER);
    String userGUID = request.getHeader(SITEMINDER_USER_GUID);
    
    // Must run before the values are used. It throws on a partial set, so after this call either
    // all three headers are present or none are.
    validateNetegrityHeaders(userTypeHeader, userHeader, userGUID);
    
    // After validation the type and user headers are null together, so this test alone decides
    // between authenticated and anonymous.
    if ((userTypeHeader != null) && (userHeader != null))
    {
      userName = userHeader;
      log.debug("Netegrity "+userTypeHeader+" user found: "+userHeader);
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
      
      // This is always true here. Matching is case-sensitive, and a type other than Internal,
      // Business or Individual sets no user type code instead of failing.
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
      creds=UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS;
    }

    // On the no-header path this is the shared unauthenticated constant itself, not a new
    // instance.
    return creds;
  }

  /**
   * Validation method for ensuring that the Netegrity headers defined in the form are all valid
   * and are all defined with the constraint:
   * <ul>
   * <li>A set of Netegrity headers are all found = Authenticated User</li>
   * <li>A set of Netegrity headers was not found at all = Unauthenticated User</li>
   * <li>A Partial set of Netegrity headers was found = SecurityException Exception</li>
   * </ul>
   * @param userTypeHeader
   * @param userHeader
   * @param userGUID
   * @throws SecurityException if Partial headers are found.
   */
  private void validateNetegrityHeaders(String userTypeHeader, String userHeader, String userGUID) throws SecurityException
  {
      // All-or-nothing rule: a request with none of the three headers is anonymous and passes. A
      // request with one or two of them throws. An empty header value counts as present.
      if ((userTypeHeader == null) && (userHeader == null) && (userGUID == null))
      {
        // didn't find any attributes so the user is unauthenticated.
        log.debug("No Netegrity attributes found in request headers.");
      }
      else if ((userTypeHeader == null) || (userHeader == null) || (userGUID == null))
      {
        // Collects every missing header, comma-separated. For example, when only the type header
        // is present the message lists "SM_UNIVERSALID, SMGOV_USERGUID".
        String missingHeaders="";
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
            missingHeaders+=", ";
          }
          missingHeaders+=SITEMINDER_USER;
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
        
        // The request is refused outright instead of being treated as anonymous.
        throw new SecurityException("Missing required Netegrity attributes "+missingHeaders+" from request headers.  User's session could not be initialized.");
      }
      else
      {
        log.debug("All required netegrity attributes found in request headers.");
      }
  }
}
