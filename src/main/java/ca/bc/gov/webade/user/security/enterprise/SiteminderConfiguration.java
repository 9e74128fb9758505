/*
 * Package-private interface that adds shared Siteminder string constants to the
 * SecurityConfiguration contract; every field is implicitly public, static and final.
 */
package ca.bc.gov.webade.user.security.enterprise;

interface SiteminderConfiguration extends SecurityConfiguration {
	
	static final String SITEMINDER_USER = "SM_UNIVERSALID";
	
	static final String SITEMINDER_USERTYPE = "SMGOV_USERTYPE";
	
	static final String SITEMINDER_USER_GUID = "SMGOV_USERGUID";
	
	static final String SITEMINDER_INTERNAL = "Internal";
	static final String SITEMINDER_BUSINESS = "Business";
	static final String SITEMINDER_INDIVIDUAL = "Individual";
	
}
