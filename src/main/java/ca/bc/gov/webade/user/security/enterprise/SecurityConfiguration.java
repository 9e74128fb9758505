/*
 * Contract for a pluggable security setup: it is initialized from a set of properties and then
 * maps an HTTP request to user credentials.
 */
package ca.bc.gov.webade.user.security.enterprise;

import ca.bc.gov.webade.user.UserCredentials;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public interface SecurityConfiguration {
	
	void initialize(Properties p_objSecurityProperties) throws Exception;
	
	UserCredentials identifyUser(HttpServletRequest p_objHttpServletRequest) throws SecurityException;

}
