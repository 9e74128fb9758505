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
 * authenticated user credentials can be loaded into the session.  Requests
 * without the Siteminder headers are rejected.
 *
 */
final class AuthenticatedSiteminderConfiguration extends AbstractSiteminderConfiguration
{
  private Log log = LogFactory.getLog(this.getClass());
  
  // nothing to configure for this security configuration.
  public void initialize(Properties properties) throws Exception { }
  
  protected boolean credentialsMatch(UserCredentials requestCreds, UserCredentials sessionCreds)
  {
    // There is no unauthenticated case, because requests without headers throw in
    // loadCredentialsFromRequest.
    return sessionCreds.compareCredentials(requestCreds);
  }

  protected UserCredentials loadCredentialsFromRequest(HttpServletRequest request) throws SecurityException
  {
    UserCredentials creds = null;
    
    String userTypeHeader = request.getHeader(SITEMINDER_USERTYPE);
    String userHeader = request.getHeader(SITEMINDER_USER);
    String userGUID = request.getHeader(SITEMINDER_USER_GUID);
    
    // Throws on a partial set. A request with none of the three headers passes this call and is
    // refused by the else branch below.
    validateNetegrityHeaders(userTypeHeader, userHeader, userGUID);
    
    // After validation, this branch runs exactly when all three headers are present.
    if ((userTypeHeader != null) && (userHeader != null))
    {
      String userName = userHeader;
      log.debug("Netegrity "+userTypeHeader+" user found: "+userHeader);
      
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
      // Reached only when no headers are present. This configuration never returns anonymous
      // credentials.
      throw new SecurityException("Netegrity headers missing from request.");
    }

    return creds;
  }
  
  /**
   * Validation method for ensuring that the Netegrity headers defined in the form are all valid
   * and are all defined with the constraint:
   * <ul>
   * <li>A set of Netegrity headers are all found = valid</li>
   * <li>A set of Netegrity headers was not found at all = logged only</li>
   * <li>A Partial set of Netegrity headers was found = SecurityException Exception</li>
   * </ul>
   * @param userTypeHeader
   * @param userHeader
   * @param userGUID
   * @throws SecurityException if Partial headers are found.
   */
  private void validateNetegrityHeaders(String userTypeHeader, String userHeader, String userGUID) throws SecurityException
  {
      // Only a debug line is logged here. The caller then throws its own exception for the missing
      // headers.
      if ((userTypeHeader == null) && (userHeader == null) && (userGUID == null))
      {
        log.debug("No Netegrity attributes found in request headers.");
      }
      else if ((userTypeHeader == null) || (userHeader == null) || (userGUID == null))
      {
        // Lists each missing header, comma-separated. For example, with only SMGOV_USERGUID
        // missing the message lists just that name.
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
        
        throw new SecurityException("Missing required Netegrity attributes "+missingHeaders+" from request headers.  User's session could not be initialized.");
      }
      else
      {
        log.debug("All required netegrity attributes found in request headers.");
      }
  }

}
