package ca.bc.gov.webade.user.security.enterprise;

import ca.bc.gov.webade.user.UserCredentials;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Identifies the user of a request from its Siteminder headers and keeps the user's credentials
 * in the request's HTTP session. A session whose credentials do not match the request's is ended
 * and a new one started.
 */
abstract class AbstractSiteminderConfiguration implements SiteminderConfiguration
{
  /**
   * The session attribute that holds the credentials of the session's user.
   */
  private static final String USER_CREDENTIALS_ATTRIBUTE = "webade.user.credentials";

  private Log log = LogFactory.getLog(this.getClass());

  public UserCredentials identifyUser(HttpServletRequest request) throws SecurityException
  {
    UserCredentials requestCreds = loadCredentialsFromRequest(request);
    HttpSession session = request.getSession();
    UserCredentials sessionCreds = (UserCredentials) session.getAttribute(USER_CREDENTIALS_ATTRIBUTE);
    if ((sessionCreds != null) && !credentialsMatch(requestCreds, sessionCreds))
    {
      log.info(new StringBuffer().append("Request credentials ").append(requestCreds)
          .append(" do not match session credentials ").append(sessionCreds)
          .append(". Starting a new session.").toString());
      session.invalidate();
      session = request.getSession(true);
    }
    session.setAttribute(USER_CREDENTIALS_ATTRIBUTE, requestCreds);
    return requestCreds;
  }

  /**
   * Tells whether the credentials of a request may go on in the session that holds the given
   * credentials.
   * @param requestCreds the credentials loaded from the request.
   * @param sessionCreds the credentials kept in the session.
   * @return true if the session may go on.
   */
  protected abstract boolean credentialsMatch(UserCredentials requestCreds, UserCredentials sessionCreds);

  /**
   * Loads the credentials of the request's user from its headers.
   * @param request the request.
   * @return the user's credentials.
   * @throws SecurityException if the request's headers are not acceptable.
   */
  protected abstract UserCredentials loadCredentialsFromRequest(HttpServletRequest request) throws SecurityException;
}
