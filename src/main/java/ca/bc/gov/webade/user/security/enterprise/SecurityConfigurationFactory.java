/*
 * Maps a provider-type string to a new SecurityConfiguration, choosing among three Siteminder
 * variants by exact string match and falling back to the authenticated-only variant for anything
 * else. The class is final and holds only constants and static methods. The returned object is not
 * initialized here, so callers must invoke initialize with their properties themselves.
 */
package ca.bc.gov.webade.user.security.enterprise;

public final class SecurityConfigurationFactory {
	
	public static final String SECURITY_PROVIDER_SUB_TYPE = "webade-security-provider";
	public static final String SECURITY_PROVIDER_TYPE_PREFERENCE = "webade-security-provider-type";
	
	public static final String AUTHENTICATED_ONLY_SITEMINDER = "authenticated-only-siteminder";
	public static final String AUTHENTICATED_AND_UNAUTHENTICATED_SITEMINDER = "authenticated-and-unauthenticated-siteminder";
	public static final String PARTIALLY_AUTHENTICATED_SITEMINDER = "partially-authenticated-siteminder";
	
	public static final SecurityConfiguration getSecurityConfiguration(final String p_strProviderType) {
		final SecurityConfiguration objSecurityConfiguration;
		
		// The comparison is case-sensitive and null-safe because the constant is the receiver, so
		// a null or "Authenticated-Only-Siteminder" falls through to the default; each call builds
		// a new instance.
		if (AUTHENTICATED_ONLY_SITEMINDER.equals(p_strProviderType))
			objSecurityConfiguration = new AuthenticatedSiteminderConfiguration();
		else if (AUTHENTICATED_AND_UNAUTHENTICATED_SITEMINDER.equals(p_strProviderType))
			objSecurityConfiguration = new AuthAndUnauthSiteminderConfiguration();
		else if (PARTIALLY_AUTHENTICATED_SITEMINDER.equals(p_strProviderType))
			objSecurityConfiguration = new PartialAuthSiteminderConfiguration();
		else
			objSecurityConfiguration = getDefaultSecurityConfiguration();
		
		return objSecurityConfiguration;
	}
	
	
	/**
	 * The fallback is the same class chosen for AUTHENTICATED_ONLY_SITEMINDER.
	 */
	private static SecurityConfiguration getDefaultSecurityConfiguration() {
		return new AuthenticatedSiteminderConfiguration();
	}

}
