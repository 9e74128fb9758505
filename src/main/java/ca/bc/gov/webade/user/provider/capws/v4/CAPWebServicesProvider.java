package ca.bc.gov.webade.user.provider.capws.v4;

import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.DefaultIndividualUserInfo;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.provider.WebADEUserProvider;
import ca.bc.gov.webade.user.provider.WebADEUserProviderException;
import ca.bc.gov.webade.user.search.BusinessPartnerUserSearchQuery;
import ca.bc.gov.webade.user.search.DefaultBusinessPartnerUserSearchQuery;
import ca.bc.gov.webade.user.search.DefaultGovernmentUserSearchQuery;
import ca.bc.gov.webade.user.search.GovernmentUserSearchQuery;
import ca.bc.gov.webade.user.search.UserSearchQuery;
import ca.bc.gov.webade.user.search.WildcardOptions;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A WebADE UserProvider implementation which resolves user information by
 * calling the CAP BCeID Partner Web Servers.
 * <p>This provider requires the following configuration:</p>
 * <ul>
 *  <li>
 *   <b>supported-user-types</b><br>
 *   Comma-separated list of supported user types.  Valid user type codes
 *   are "GOVERNMENT" (government employees) and "BUSINESS_PARTNER" (business
 *   user).
 *  </li>
 *  <li>
 *   <b>cap-web-services-provider-url</b><br>
 *   URL to the BCeID webservice endpoint(s).
 *  </li>
 *   <li>
 *   <b>cap-web-services-connect-username</b><br>
 *   (Optional) Username for Basic authentication, if required.
 *  </li>
 *   <li>
 *   <b>cap-web-services-connect-password</b><br>
 *   (Optional) Password for Basic authentication, if required
 *  </li>
 *  <li>
 *   <b>cap-web-services-seconds-timeout</b><br>
 *   (Optional) Maximum number of seconds to wait for a reply from the
 *   BCeID web service endpoint.
 *  </li>
 *  <li>
 *   <b>system-user-type-code</b><br>
 *   The type of service account being used to call the web service
 *   (internal operation when a user is not supplied).<br>
 *   <i>ex: INDIVIDUAL, GOVERNMENT, or BUSINESS_PARTNER</i></br>
 *  </li>
 *  <li>
 *   <b>system-user-account-name</b><br>
 *   The service account username to use for calling the BCeID web service
 *   (internal operation when a user is not supplied).
 *  </li>
 *  <li>
 *   <b>system-user-guid</b><br>
 *   The service account GUID to use for calling the BCeID web service
 *   (internal operation when a user is not supplied).
 *  </li>
 *  <li>
 *   <b>&lt;USER_TYPE_CODE&gt;-user-type-domain</b><br>
 *   The domain name for the user/data planes that BCeID web service calls
 *   for the user type will use.<br>
 *   You must add a domain name configuration property for each supported
 *   user type.<br>
 *   <i>ex: IDIR, BORSAHMHSCO, BBCEID</i></br>
 *  </li>
 * </ul>
 */
public final class CAPWebServicesProvider implements WebADEUserProvider, Serializable {
	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -4342304408683238523L;

	/**
     * Comma-separated list of supported user types.  Valid user type codes
     * are "GOVERNMENT" (government employees) and "BUSINESS_PARTNER" (business
     * user).
     */
    public static final String CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES =
        "supported-user-types";

    /**
     * The domain name for the user/data planes that BCeID web service calls
     * for the user type will use.
     */
    public static final String CAP_WEB_SERVICES_PROVIDER_USER_TYPE_DOMAIN_SUFFIX =
        "-user-type-domain";

    /**
     * URL to the BCeID webservice endpoint(s).
     */
    public static final String CAP_WEB_SERVICES_PROVIDER_URL =
        "cap-web-services-provider-url";

    /**
     * Number of seconds timeout for webservice calls.
     */
    public static final String CAP_WEB_SERVICES_SECONDS_TIMEOUT =
        "cap-web-services-seconds-timeout";

    /**
     * Username for access to the BCeID webservices.
     */
    public static final String CAP_WEB_SERVICES_CONNECT_USERNAME =
        "cap-web-services-connect-username";

    /**
     * Password for access to the BCeID webservices.
     */
    public static final String CAP_WEB_SERVICES_CONNECT_PASSWORD =
        "cap-web-services-connect-password";

    /**
     * The type of service account being used to call the web service
     * (internal operation when a user is not supplied).
     */
    public static final String CAP_WEB_SERVICES_SYSTEM_USER_TYPE_CODE =
        "system-user-type-code";

    /**
     * The service account GUID to use for calling the BCeID web service
     * (internal operation when a user is not supplied).
     */
    public static final String CAP_WEB_SERVICES_SYSTEM_USER_GUID =
        "system-user-guid";

    /**
     * The service account username to use for calling the BCeID web service
     * (internal operation when a user is not supplied).
     */
    public static final String CAP_WEB_SERVICES_SYSTEM_USER_ACCOUNT =
        "system-user-account-name";

    /**
     * Date format for the CAP Web Services SOAP endpoint.
     */
    static final String DATE_FORMAT_PATTERN = "yyyy/MM/dd";

    /**
     * Date/time format for the CAP Web Services SOAP endpoint.
     */
    static final String DATETIME_FORMAT_PATTERN = "yyyy/MM/dd HH:mm:ss";
    
    //Constant value members
    private static final String LOAD_IDIR_USER_EMAIL_ADDRESS_FOR_BCEID_USERS = "load-idir-email-address-for-bceid-users";
    /**
     * The limit is kept as a string because the search operations take it as a string parameter.
     */
    private static final String DEFAULT_RESULTS_SIZE = "500";
    /**
     * The service's visibility flag counts as true only when it equals this exact value.
     */
    static final String TRUE_FLAG = "1";
    private static final String INTERNAL_USER = "Internal";
    private static final String BUSINESS_USER = "Business";
    private static final String INDIVIDUAL_USER = "Individual";
    /**
     * This value is in milliseconds and is used when the configured seconds value is missing or
     * not an integer.
     */
    private static final int DEFAULT_TIMEOUT = 60000; //ms.
    //Instance Members
    private String webServiceUrl;
    private String webServiceUsername;
    private String webServicePassword;
    /**
     * The system credentials are set during init and used whenever there is no requester, or a
     * requester without a GUID looks itself up.
     */
    private UserCredentials systemCreds; 
    private int timeout;
    /**
     * When true, government lookups requested by business partner users run as the system user and
     * return only the e-mail address.
     */
    private boolean useSystemUserForIDIRUserRequest = false;
    //Map for domains associated to user types supported by this provider
    private LinkedHashMap supportedTypesAndDomains = new LinkedHashMap();
    private Log log = LogFactory.getLog(getClass());

    /**
     * Called automatically by the WebADEAuthenticationProvider in control
     * of this implementation.  Load properties to connect to CAP WebServices.
     * The properties will also indicate which source directories and user
     * types this provider can resolve users for.
     *
     * @param properties the properties to use to configure connecting to the
     *   CAP Web Services.
     * @throws WebADEUserProviderException if there is a configuration error
     *   or the BCeID webservices cannot be reached.
     *
     * @see WebADEUserProvider#init(Properties)
     */
	public final void init(Properties properties) throws WebADEUserProviderException {

        log.debug("Initializing CAPWebServicesProvider.");

        // The properties are required because every setting, including the system account, is read
        // from them.
        if(properties == null) {
            throw new WebADEUserProviderException(
                "Init method parameter 'properties' must not be null.");
        }

        //validate mandatory configurations
        validateProperty(properties, CAP_WEB_SERVICES_PROVIDER_URL, true);
        // An optional timeout is only logged at debug level when absent. The parse below then
        // applies the default.
        validateProperty(properties, CAP_WEB_SERVICES_SECONDS_TIMEOUT, false);
        validateProperty(properties, CAP_WEB_SERVICES_SYSTEM_USER_ACCOUNT, true);
        validateProperty(properties, CAP_WEB_SERVICES_SYSTEM_USER_GUID, true);
        validateProperty(properties, CAP_WEB_SERVICES_SYSTEM_USER_TYPE_CODE, true);

        validateSupportedTypesProperties(properties);

        // CAP Web Services EndPoint
        this.webServiceUrl = properties.getProperty(
                CAP_WEB_SERVICES_PROVIDER_URL);

        // Username and password for the CAP Web Services
        this.webServiceUsername = properties.getProperty(
                CAP_WEB_SERVICES_CONNECT_USERNAME);
        this.webServicePassword = properties.getProperty(
                CAP_WEB_SERVICES_CONNECT_PASSWORD);

        //validate the Timeout configuration
        String timeoutString = properties.getProperty(
                CAP_WEB_SERVICES_SECONDS_TIMEOUT);
        try {
            // A missing property reaches parseInt as null, which throws NumberFormatException. So
            // an absent timeout takes the same default path as a non-numeric one.
            timeout = Integer.parseInt(timeoutString);
            // Seconds are converted to milliseconds here: "30" becomes 30000. The multiplication
            // is int arithmetic and no range check is made, so a value above 2147483 seconds does
            // not fit. Zero and negative values pass through unchanged.
            timeout = timeout * 1000;  //timeout setting is expected in ms
        }
        catch(NumberFormatException e) {
            //just log.warn this and set the timeout to the default
            this.log.warn(new StringBuffer().append(
                "Web service preference '")
                .append(CAP_WEB_SERVICES_SECONDS_TIMEOUT)
                .append("' contains non-integer value '")
                .append(timeoutString).append("'").toString());
            // DEFAULT_TIMEOUT is already in milliseconds, so it is assigned without the factor of
            // 1000.
            timeout = DEFAULT_TIMEOUT;
        }

        //check if system should be used for IDIR user e-mail loading
        
        String flagString = 
        	properties.getProperty(LOAD_IDIR_USER_EMAIL_ADDRESS_FOR_BCEID_USERS);        
        if(flagString != null) {
        	// Boolean.valueOf is true only for "true" in any letter case. Any other text, such as
        	// "yes" or "1", leaves the flag false.
        	this.useSystemUserForIDIRUserRequest = Boolean.valueOf(flagString);
        }
        
        //initialize system-user properties
        UserCredentials systemCreds = new UserCredentials();
        String id = properties.getProperty(CAP_WEB_SERVICES_SYSTEM_USER_ACCOUNT);
        // Support both '/' and '\' separators in the account name
        // (DIRECTORY\account and DIRECTORY/account).
    	id = id.replace('\\', '/');
        // Backslashes are already turned into '/', so both separators give the same split.
        // "IDIR/abc" yields directory "IDIR" and account "abc". "abc" yields account "abc" with no
        // directory. "a/b/c" gives three parts and is rejected. A value made only of slashes, such
        // as "/", splits to an empty array, because trailing empty strings are dropped.
        String[] values = id.split("/");
        if(values.length == 0) {
        	throw new WebADEUserProviderException(new StringBuffer()
    			.append("CAP Web Services Provider system user account name value '")
    			.append(id).append("' is not valid.").toString());
        }
        String sourceDirectory = null;
        String accountName = null;
        if(values.length == 1) {
        	sourceDirectory = null;
        	accountName = values[0];
        }
        else if(values.length == 2) {
        	sourceDirectory = values[0];
        	accountName = values[1];
        }
        else {
        	throw new WebADEUserProviderException(new StringBuffer()
    			.append("CAP Web Services Provider system user account name value '")
    			.append(id).append("' is not valid.").toString());
        }
        
        systemCreds.setAccountName(accountName);
        systemCreds.setSourceDirectory(sourceDirectory);
        systemCreds.setUserGuid(
        		new GUID(properties.getProperty(CAP_WEB_SERVICES_SYSTEM_USER_GUID)));
        systemCreds.setUserTypeCode(UserTypeCode.getUserTypeCode(
        		properties.getProperty(CAP_WEB_SERVICES_SYSTEM_USER_TYPE_CODE)));
        // The system credentials are stored before the verification call below, so that any
        // fallback to the system user during that call finds them.
        setSystemCreds(systemCreds); 
        
        //verify system user good
        WebADEUserInfo info = getUser(systemCreds, systemCreds); 
        // The system user is looked up with itself as the requester. A null result aborts init, so
        // the provider only finishes initializing once the service has resolved the service
        // account. A RemoteException during this call also ends init, with a
        // WebADEUserProviderException.
        if(info == null) {
        	throw new WebADEUserProviderException(new StringBuffer()
        		.append("CAP Web Services Provider could not load system user '")
        		.append(systemCreds).append("'.").toString());
        }
        
        this.log.debug(new StringBuffer() 
          .append("Initialized CAPWebServicesProvider: ")
          .append(toString()).toString());
    }

    /**
     * Returns true if this provider supports the given source directory.
     *
     * @param sourceDirectory the name of the source directory.
     * @return true if this provider supports the given source directory;
     *   otherwise returns false.
     *
     * @see WebADEUserProvider#handlesSourceDirectory(String)
     */
    public final boolean handlesSourceDirectory(String sourceDirectory) {

        // A directory is handled only when it equals a configured domain, ignoring case.
        return (getUserType(sourceDirectory) != null);
    }

    /**
     * Returns true if this provider supports the given user type.
     *
     * @param userType the WebADE user type.
     * @return true if this provider supports the given user type; otherwise
     *   returns false.
     *
     * @see WebADEUserProvider#handlesUserType(UserTypeCode)
     */
    public final boolean handlesUserType(UserTypeCode userType) {

        // The lookup key is the upper-cased type name stored by validateSupportedTypesProperties.
        return getSupportedTypesAndDomains().containsKey(userType.toString());
    }

    /**
     * Returns the source directory to use for the given user type.
     *
     * @param userType the WebADE user type.
     * @return the source directory to use for the given user type; null if
     *   this type is not supported.
     *
     * @see WebADEUserProvider#getSourceDirectoryForUserType(UserTypeCode)
     */
    public final String getSourceDirectoryForUserType(UserTypeCode userType) {

        // The key is the code value, which must equal the upper-cased name stored at init for the
        // lookup to succeed.
        return (String)getSupportedTypesAndDomains().get(userType.getCodeValue());
    }

    /**
     * Returns the user type associated with the given source directory.
     *
     * @param sourceDirectory the name of the source directory.
     * @return the user type associated with the source directory; null if the
     *   source directory is not supported.
     *
     * @see WebADEUserProvider#getUserTypeForSourceDirectory(String)
     */
    public final UserTypeCode getUserTypeForSourceDirectory(String sourceDirectory) {

        return UserTypeCode.getUserTypeCode(getUserType(sourceDirectory));
    }

    /**
     * Returns an array of ALL supported source directories.
     *
     * @return an array of ALL supported source directories.
     *
     * @see WebADEUserProvider#getSupportedSourceDirectories()
     */
    public final String[] getSupportedSourceDirectories() {

        // The entries follow the order of the supported-user-types property, as kept by the
        // LinkedHashMap.
        ArrayList dirsList = new ArrayList();
        Set types = getSupportedTypesAndDomains().keySet();
        //build a list of the domains associated to each supported type
        Iterator i = types.iterator();
        while(i.hasNext()) {
            String domain = (String)getSupportedTypesAndDomains().get(i.next());
            dirsList.add(domain);
        }
        return (String[])dirsList.toArray(new String[dirsList.size()]);
    }

    /**
     * Returns an array of ALL supported user types.
     *
     * @return an array of ALL supported user types.
     *
     * @see WebADEUserProvider#getSupportedUserTypes()
     */
    public final UserTypeCode[] getSupportedUserTypes() {

        // The codes come out in the same configuration order as getSupportedSourceDirectories().
        Set types = getSupportedTypesAndDomains().keySet();
        UserTypeCode[] codes = new UserTypeCode[types.size()];
        //build an array of the supported user types
        int x = 0;
        Iterator i = types.iterator();
        while(i.hasNext()) {
            codes[x] = UserTypeCode.getUserTypeCode((String)i.next());
            x++;
        }
        return codes;
    }

    /**
     * Retrieves a WebADEUserInfo for the given credentials.
     * <p>
     * <b>NOTE:</b>For best performance, the source directory and/or the
     * user type code of the targetUserCredentials should be set.  The GUID
     * or account name must always be set.
     * </p>
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to retrieve the user data indicated
     *   by the targetUserCredentials parameter.  If null, then the system
     *   user will be used.
     * @param targetUserCredentials the credentials for
     *   the WebADE account to resolve.
     * @return the fully populated WebADEUserInfo; null if a WebADEUserInfo
     *   matching the parameter credentials could not be found.
     * @throws WebADEUserProviderException if an error occurs in building the
     *   WebADEUserInfo, if the criteria provided match too many users to build
     *   a single WebADEUserInfo, or any other unexpected error.
     *
     * @see WebADEUserProvider#getUser(UserCredentials, UserCredentials)
     */
    public final WebADEUserInfo getUser(
            UserCredentials requestingUserCredentials,
            UserCredentials targetUserCredentials)
            throws WebADEUserProviderException {

        if(targetUserCredentials == null) {
            throw new WebADEUserProviderException(
                "Credentials parameter cannot be null.");
        }
        // At least one identifier is required, because the service lookups key on either the GUID
        // or the account name.
        if(targetUserCredentials.getUserGuid() == null &&
           targetUserCredentials.getAccountName() == null) {
            throw new WebADEUserProviderException(
                "Credentials parameter must have either a GUID or account name set.");
        }
        //check if there is no source directory AND no user type (not wanted)
        if(targetUserCredentials.getSourceDirectory() == null
            && targetUserCredentials.getUserTypeCode() == null) {
            //log.warn message
            this.log.warn(new StringBuffer()
                .append("The UserCredentials provided have resulted in an inefficient call to getUser(). To optimize, set the UserCredentials sourceDirectory and/or userTypeCode. UserCredentials=[")
                .append(targetUserCredentials).append("]").toString());
            //return an untyped-user
            return getUntypedUser(requestingUserCredentials, targetUserCredentials);
        }
        WebADEUserInfo targetUser = null;
        // An explicit type code on the credentials takes precedence. Otherwise the type is derived
        // from the source directory by a case-insensitive domain match.
        UserTypeCode targetUserType = getUserTypeCode(targetUserCredentials);
        
        this.log.debug(new StringBuffer()
        	.append("Loading user: ")
        	.append(targetUserCredentials).toString());

        // A type other than the three handled here gives null without any remote call. That
        // includes a source directory that matches no configured domain.
        if(UserTypeCode.GOVERNMENT.equals(targetUserType)) {
            targetUser = getGovernmentUser(requestingUserCredentials,
                    targetUserCredentials);
        }
        else if(UserTypeCode.BUSINESS_PARTNER.equals(targetUserType)) {
        	targetUser = getBusinessPartnerUser(requestingUserCredentials,
                    targetUserCredentials);
        }
        else if(UserTypeCode.INDIVIDUAL.equals(targetUserType)) {
            targetUser = getIndividualUser(requestingUserCredentials,
                    targetUserCredentials);
        }
        return targetUser;
    }

    /**
     * Determines if the given user is a member of any of the given
     * group GUIDs.  Only government users are checked; for other user
     * types an empty array is returned.
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param targetUserCredentials the user credentials to check for
     *   group association.
     * @param groupGuids the array of group GUIDs to match.
     * @return an array of the matching GUIDs from the given groupGuids.
     * @throws WebADEUserProviderException if there is an unexpected error.
     *
     * @see WebADEUserProvider#isUserInGroups(UserCredentials, UserCredentials, GUID[])
     */
    public final GUID[] isUserInGroups(
            UserCredentials requestingUserCredentials,
            UserCredentials targetUserCredentials,
            GUID[] groupGuids) throws WebADEUserProviderException {

        // Non-government targets skip the service entirely and get an empty array.
        GUID[] results = new GUID[0];

        if(UserTypeCode.GOVERNMENT.equals(targetUserCredentials.getUserTypeCode())) {
            UserCredentials requestingCredentials = getRequestingUserCredentials(
                    requestingUserCredentials, targetUserCredentials);

            this.log.debug(new StringBuffer().append(
                "Testing user: ").append(targetUserCredentials)
                .append(" in groups: ").append(groupGuids).toString());

            UserServicesSoapStub binding = loadServicesStub();
            //give preference to GUID when searching
            GUID guid = targetUserCredentials.getUserGuid();
            // When a GUID is present, the account name is sent as an empty string, so the service
            // matches on the GUID.
            String username = guid == null ?
                    targetUserCredentials.getAccountName() : ""; //is mandatory
            UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
            String requestingUserType = getServicesType(requestingUserTypeCode);
            String requestingUserGUID =
                    requestingCredentials.getUserGuid().toMicrosoftGUIDString(); //is mandatory
            // The target type is always sent as INTERNAL_USER, which matches the government-only
            // guard above.
            String targetUserType = INTERNAL_USER; //this implies targetUserCredentials.userType is GOVERNMENT
            StringHolder userId = new StringHolder(username);
            StringHolder userGUID = new StringHolder(guid == null ?
                    "" : guid.toMicrosoftGUIDString());
            IntHolder resultsCount = new IntHolder();
            StringHolder xmlGroupList = new StringHolder();
            SearchResultsParser parser = new SearchResultsParser();
            // The requested group GUIDs are sent in the xmlGroupList holder. The same holder then
            // carries the service's answer, which is parsed below.
            xmlGroupList.value = parser.formatGroups(groupGuids);
            StringHolder errMsg = new StringHolder();

            int value = 0;
            try {
                value = binding.getInternalUserGroupInfo(requestingUserType,
                        requestingUserGUID, targetUserType, userId, userGUID,
                        resultsCount, xmlGroupList, errMsg);
            }
            catch(RemoteException e) {
                throw new WebADEUserProviderException(new StringBuffer()
                    .append("JAX-RPC RemoteException caught: ").append(e)
                    .toString());
            }
            if(value == 0) {
                //build an array of matching GUIDs and return it
                results = parser.parseGroups(xmlGroupList.value);
            }
            else {
                // A non-zero result is only logged. The empty array returned is the same as for a
                // user in none of the groups.
                this.log.warn(new StringBuffer().append(
                  "isUserInGroups() web service method called by user ")
                  .append(requestingCredentials).append(" returned value=")
                  .append(value).append(" with error: ")
                  .append(getStringValue(errMsg)).toString());
            }
        }
        return results;
    }

    /**
     * Creates a UserSearchQuery for the given user type.
     *
     * @param userType the user type for the query.
     * @return the query created for the given user type.
     * @throws WebADEUserProviderException if searching for the given user
     *   type is not supported.
     *
     * @see WebADEUserProvider#createUserSearchQuery(UserTypeCode)
     */
    public final UserSearchQuery createUserSearchQuery(UserTypeCode userType)
            throws WebADEUserProviderException {

        UserSearchQuery returnValue = null;

        if(UserTypeCode.GOVERNMENT.equals(userType)) {
            returnValue = getGovernmentUserSearchQuery();
        }
        else if(UserTypeCode.BUSINESS_PARTNER.equals(userType)) {
            returnValue = getBusinessPartnerUserSearchQuery();
        }
        else {
            throw new WebADEUserProviderException(new StringBuffer()
                .append("Searching for user type '").append(userType)
                .append("' is not supported").toString());
        }
        return returnValue;
    }

    /**
     * Searches for WebADE users matching the criteria of the given query.
     * <p>This method requests no more than 500 matches from the
     * CAP Partner Web Services.
     * Each WebADE user will have a UserTypeCode set which will match
     * the UserSearchQuery getDirectoryUserType() `directoryUserType`.
     * </p>
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param query the query to use for searching.
     * @return the list of WebADEUserInfo objects matching the query criteria;
     *   empty list if no matches found.
     * @throws WebADEUserProviderException if there is an unexpected error.
     *
     * @see WebADEUserProvider#findUsers(UserCredentials, UserSearchQuery)
     */
    public final List findUsers(
            UserCredentials requestingUserCredentials,
            UserSearchQuery query) throws WebADEUserProviderException {

        List results = new ArrayList();

        // A query whose class does not fit its directory type, and any INDIVIDUAL query, gives an
        // empty list without calling the service.
        if(UserTypeCode.GOVERNMENT.equals(query.getDirectoryUserType())) {
            if(query instanceof GovernmentUserSearchQuery) {
                results = findGovernmentUsers(requestingUserCredentials,
                        (GovernmentUserSearchQuery)query);
            }
        }
        else if(UserTypeCode.BUSINESS_PARTNER.equals(query.getDirectoryUserType())) {
            if(query instanceof BusinessPartnerUserSearchQuery) {
                results = findBusinessPartnerUsers(requestingUserCredentials,
                        (BusinessPartnerUserSearchQuery)query);
            }
        }
        return results;
    }

    /**
     * The LinkedHashMap of supported user types and corresponding domains.
     *
     * <p>This map contains the user types as keys and their associated
     * domain names as values.</p>
     *
     * @return Returns the supportedUserTypes.
     */
    public final LinkedHashMap getSupportedTypesAndDomains() {

        return supportedTypesAndDomains;
    }

    /**
     * The maximum timeout for web service calls in milliseconds.
     *
     * <p>Note: The timeout setting is specified in seconds but stored in
     * milliseconds.</p>
     *
     * @return Returns the timeout in milliseconds.
     */
    public final int getTimeout() {

        return this.timeout;
    }

    /**
     * The URL of the CAP WebServices to query.
     *
     * @return Returns the webServiceUrl.
     */
    public final String getWebServiceUrl() {

        return this.webServiceUrl;
    }

    /**
     * Returns the username used to access CAP WebServers, if set.
     *
     * @return the username used to access CAP WebServers, if set.
     */
    public final String getWebServiceUsername() {

        return this.webServiceUsername;
    }

    /**
     * Builds  a summary String for this implementation of WebADEUserProvider.
     *
     * @return summary of the config settings (the password excluded); never null.
     */
    public final String toString() {

        // The password is never included. The output looks like "CAPWebServicesProvider[
        // providerUrl=..., username=..., supportedTypes={ GOVERNMENT<IDIR>,
        // BUSINESS_PARTNER<BBCEID> }, timeout=60000ms ]".
        String value="CAPWebServicesProvider[ ";
        String supportedTypes = "{ ";
        Set types = getSupportedTypesAndDomains().keySet();
        int x = 0;
        Iterator i = types.iterator();
        while(i.hasNext()) {
            String currentType = (String)i.next();
            if(x>0) {
                supportedTypes = new StringBuffer()
                        .append(supportedTypes).append(", ").toString();
            }
            String typeDomain =
                    (String)getSupportedTypesAndDomains().get(currentType);
            supportedTypes = new StringBuffer().append(supportedTypes)
                    .append(currentType).append("<").append(typeDomain)
                    .append(">").toString();
            x++;
        }
        supportedTypes = new StringBuffer()
                .append(supportedTypes).append(" }").toString();
        value = new StringBuffer().append(value)
                .append("providerUrl=").append(getWebServiceUrl()).append(", ")
                .toString();
        value = new StringBuffer().append(value)
                .append("username=").append(getWebServiceUsername())
                .append(", ").toString();
        value = new StringBuffer().append(value)
                .append("supportedTypes=").append(supportedTypes)
                .append(", ").toString();
        value = new StringBuffer().append(value)
                .append("timeout=").append(getTimeout()).append("ms")
                .append(" ]").toString();
        return value;
    }

    /**
     * The password used to access CAP WebServers, if set.
     *
     * @return Returns the webServicePassword.
     */
    private String getWebServicePassword() {

        return webServicePassword;
    }

    /**
     * Because no UserTypeCode was provided in the given credentials, the
     * calling method wants to search the backing services for matches
     * across all supported user types.  The method will build a
     * WebADEUserInfo object from the single match it encounters.
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param targetUserCredentials the credentials of the user to
     *   retrieve.
     * @return the WebADEUserInfo matching the given credentials; null if not
     *   found in the backing services.
     * @throws WebADEUserProviderException if the method cannot build a single
     *   WebADEUserInfo for the given credentials.
     */
    private WebADEUserInfo getUntypedUser(
            UserCredentials requestingUserCredentials,
            UserCredentials targetUserCredentials)
                    throws WebADEUserProviderException {

        //try the government user type first
        UserCredentials newCredentials = new UserCredentials(targetUserCredentials);
        // No type or directory is known, so all three types are tried, each with its own copy of
        // the target credentials. This costs three remote calls no matter which types are
        // configured. A type that answers with a non-zero code counts as not found, not as an
        // error.
        newCredentials.setUserTypeCode(UserTypeCode.GOVERNMENT);
        WebADEUserInfo foundUser = getGovernmentUser(requestingUserCredentials,
                newCredentials);
        //try the business partner user type next
        newCredentials = new UserCredentials(targetUserCredentials);
        newCredentials.setUserTypeCode(UserTypeCode.BUSINESS_PARTNER);
        WebADEUserInfo newUser = getBusinessPartnerUser(requestingUserCredentials,
                newCredentials);
        if(foundUser == null) {
            foundUser = newUser;
        }
        else if(newUser != null) {
            // A match in more than one type is an error, not a choice. The search stops here,
            // before the individual lookup runs.
            throw new WebADEUserProviderException("Found multiple users with the " +
                "given credentials when only one is expected.");
        }
        //try the individual user type next
        newCredentials = new UserCredentials(targetUserCredentials);
        newCredentials.setUserTypeCode(UserTypeCode.INDIVIDUAL);
        newUser = getIndividualUser(requestingUserCredentials,
                newCredentials);
        if(foundUser == null) {
            foundUser = newUser;
        }
        else if(newUser != null) {
            throw new WebADEUserProviderException("Found multiple users with the " +
                "given credentials when only one is expected.");
        }
        return foundUser;
    }

    /**
     * Validates the the config property exists in the given Properties.
     *
     * @param properties the properties to use to configure the provider.
     * @param confPropertyName the name of the Property to validate.
     * @param mandatoryProperty if this is set to true, and the conf
     *   property is not found a WebADEUserProviderException will be thrown,
     *   otherwise, the properties are not validated for existence (just a
     *   log.debug message will be recorded).
     * @throws WebADEUserProviderException (if the configuration is
     *   mandatory).
     */
    private void validateProperty(Properties properties,
            String confPropertyName, boolean mandatoryProperty)
                    throws WebADEUserProviderException {

        //check the config for any unspecified configuration settings
        String mandatoryExceptionMessage =
                new StringBuffer().append("CAP Web Services Provider " +
                "is missing the required config property '")
                .append(confPropertyName).append("'.").toString();
        if(properties.getProperty(confPropertyName) == null) {
            if(mandatoryProperty) {
                throw new WebADEUserProviderException(mandatoryExceptionMessage);
            }
            else {
                this.log.debug(mandatoryExceptionMessage);
            }
        }
    }

    /**
     * Validates the the supported user types configuration property exists
     * and sets up all the internal variables for this configuration setting.
     *
     * @param properties the properties to use to configure the provider.
     * @throws WebADEUserProviderException if the properties are not
     *   properly set.
     */
    private void validateSupportedTypesProperties(Properties properties)
            throws WebADEUserProviderException {

        validateProperty(properties, CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES, true);

        //split the supported types and add them to a LinkedHashMap
        String[] types = properties.getProperty(
                CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES).split(",");
        // split never returns null. The array is empty only when the value holds nothing but
        // commas, such as ",". A trailing comma, as in "GOVERNMENT,", is dropped silently by
        // split.
        if(types==null || types.length==0) {
            String message = new StringBuffer().append("CAP Web " +
                "Services Provider config property '")
                .append(CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES)
                .append("' is not properly set.  Value must be a ")
                .append("comma-separated list of supported user types.")
                .append("  Value is set to '")
                .append(properties.getProperty(
                        CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES))
                .append("'").toString();
            throw new WebADEUserProviderException(message);
        }
        //for each supported type, we need to validate its config
        LinkedHashMap supportedTypes = getSupportedTypesAndDomains();
        for(int i=0; i<types.length; i++) {
            //get the type and validate it
            String currentType = types[i];
            // Catches an empty entry inside the list, such as the leading one in ",GOVERNMENT" or
            // the middle one in "GOVERNMENT,,INDIVIDUAL".
            if(currentType==null || currentType.trim().length()==0) {
                String message = new StringBuffer().append("CAP Web " +
                    "Services Provider config property '")
                    .append(CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES)
                    .append("' is not properly set.  Value must be a ")
                    .append("comma-separated list of supported user types.")
                    .append("  Value is set to '")
                    .append(properties.getProperty(
                            CAP_WEB_SERVICES_PROVIDER_SUPPORTED_TYPES))
                    .append("'").toString();
                throw new WebADEUserProviderException(message);
            }
            // Keys are stored trimmed and upper-cased, so " government" and "GOVERNMENT" are the
            // same type. The domain property is looked up with the upper-cased name, for example
            // "GOVERNMENT-user-type-domain". Properties keys are case-sensitive, so the domain
            // entry must be written in upper case.
            currentType = currentType.trim().toUpperCase();

            //validate that the mapping domain is configured
            validateProperty(properties, new StringBuffer()
                    .append(currentType).append(
                      CAP_WEB_SERVICES_PROVIDER_USER_TYPE_DOMAIN_SUFFIX)
                      .toString(), true);
            String currentDomain = properties.getProperty(new StringBuffer()
                    .append(currentType).append(
                      CAP_WEB_SERVICES_PROVIDER_USER_TYPE_DOMAIN_SUFFIX)
                      .toString());
            // A type listed twice overwrites its domain with the same value. LinkedHashMap keeps
            // the position of the first insertion, so the map order follows the first occurrence
            // in the configured list.
            supportedTypes.put(currentType, currentDomain);
        }
        return;
    }

    /**
     * Returns the user type associated with the given source directory.
     *
     * @param domainName the name of the source directory.
     * @return the user type associated with the domain  name; null if the
     *   domain name is not supported.
     */
    private String getUserType(String domainName) {

        String userType = null;

        Set types = getSupportedTypesAndDomains().keySet();
        Iterator i = types.iterator();
        while(i.hasNext()) {
            String currentType = (String)i.next();
            String domainValue =
                (String)getSupportedTypesAndDomains().get(currentType);
            // The first configured type whose domain matches wins, compared case-insensitively, so
            // list order decides when two types share a domain. A null directory never matches,
            // because equalsIgnoreCase(null) is false. Configured domains are never null, since
            // init requires each of them.
            if(domainValue.equalsIgnoreCase(domainName)) {
                userType = currentType;
                break;
            }
        }
        return userType;
    }

    /**
     * Returns the domain associated with the given user type.
     *
     * @param userType the user type of the desired domain.
     * @return the domain associated with the user type; null if the user
     *   type is not supported.
     */
    private String getDomainName(UserTypeCode userType) {

        String domainName = null;

        Set types = getSupportedTypesAndDomains().keySet();
        Iterator i = types.iterator();
        while(i.hasNext()) {
            String currentType = (String)i.next();
            // There is no break here, so if two configured keys resolved to the same type code,
            // the last one in configuration order would win.
            if(UserTypeCode.getUserTypeCode(currentType).equals(userType)) {
                domainName =
                    (String)getSupportedTypesAndDomains().get(currentType);
            }
        }
        return domainName;
    }
    
    /**
     * Returns the Web Services' representation of the given UserTypeCode.
     * 
     * <p>The following mapping is used (input = return) value:
     * <br>GOVERNMENT = Internal
     * <br>BUSINESS_PARTNER = Business
     * <br>INDIVIDUAL = Individual
     * <br>Any other value maps to null.
     * </p>
     * 
     * @param webADEUserType the WebADE UserTypeCode to map.
     * 
     * @return the Services value for the type code; null if unknown.
     */
    private String getServicesType(UserTypeCode webADEUserType) {
    	
        String servicesType = null;
        
        if(UserTypeCode.GOVERNMENT.equals(webADEUserType)) {
        	servicesType = INTERNAL_USER;
        }
        else if(UserTypeCode.BUSINESS_PARTNER.equals(webADEUserType)) {
        	servicesType = BUSINESS_USER;
        }
        else if(UserTypeCode.INDIVIDUAL.equals(webADEUserType)) {
        	servicesType = INDIVIDUAL_USER;
        }
        
        return servicesType;
    }
    
    /**
     * Returns the WebADE UserTypeCode for the given Services value.
     * 
     * <p>The inverse of
     * {@link CAPWebServicesProvider#getServicesType(UserTypeCode)}</p>
     * 
     * @param servicesType the Services value to map to a WebADE UserTypeCode
     *  (i.e. internal, business, individual).
     * 
     * @return the corresponding WebADE UserTypeCode for the Services value.
     */
    private UserTypeCode getWebADEType(String servicesType) {
    	
        UserTypeCode webADEUserType = null;
        
        if(INTERNAL_USER.equalsIgnoreCase(servicesType)) {
        	webADEUserType = UserTypeCode.GOVERNMENT;
        }
        else if(BUSINESS_USER.equalsIgnoreCase(servicesType)) {
        	webADEUserType = UserTypeCode.BUSINESS_PARTNER;
        }
        else if(INDIVIDUAL_USER.equalsIgnoreCase(servicesType)) {
        	webADEUserType = UserTypeCode.INDIVIDUAL;
        }
        
        return webADEUserType;
    }

    /**
     * Retrieves the following data about the government user specified
     * by the given target credentials.
     * <ul>
     * <li>userId</li>
     * <li>userVisible</li>
     * <li>userGUID</li>
     * <li>displayName</li>
     * <li>surname</li>
     * <li>givenName</li>
     * <li>initials</li>
     * <li>mail</li>
     * <li>telephoneNumber</li>
     * <li>userAccountExpires</li>
     * <li>userAccountType</li>
     * <li>userEmployeeID</li>
     * <li>city</li>
     * </ul>
     * <p>If the system user is used on behalf of a business partner user,
     * only the email address is populated.</p>
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param targetUserCredentials the user credentials to create the
     *   WebADEUserInfo for.
     * @return the WebADEUserInfo created for the given credentials; null
     *   if credentials not found.
     * @throws WebADEUserProviderException if there is an unexpected error.
     */
    private WebADEUserInfo getGovernmentUser(
            UserCredentials requestingUserCredentials,
            UserCredentials targetUserCredentials)
                throws WebADEUserProviderException {

        WebADEUserInfo user = null;
        boolean shouldUseSystemUser = false;
        
        //determine if system user should be used
        if(this.useSystemUserForIDIRUserRequest) {
        	//check if the ADE user is a BCeID user
        	//if so, we will use the system-user creds to process the request
        	if(requestingUserCredentials != null && 
        			UserTypeCode.BUSINESS_PARTNER.equals(
            				requestingUserCredentials.getUserTypeCode())) {
        		
        		// Only a business partner requester is swapped for the system user. Other
        		// requester types, and a null requester, still go through
        		// getRequestingUserCredentials.
        		shouldUseSystemUser = true;
        	}
        }
        
        UserCredentials requestingCredentials;
        if(shouldUseSystemUser) {
        	//Get the system user creds
        	requestingCredentials = getSystemCreds();
        }
        else {
        	//Get the user credentials based on the requesting user creds
        	requestingCredentials = 
        			getRequestingUserCredentials(requestingUserCredentials, 
        					targetUserCredentials);
        }
        //give preference to GUID when searching
        GUID guid = targetUserCredentials.getUserGuid();
        // When a GUID is present, the account name is sent as an empty string, so the service
        // matches on the GUID alone and any account name in the credentials is ignored.
        String username = guid == null ?
                targetUserCredentials.getAccountName() : ""; //is mandatory
        String directory = targetUserCredentials.getSourceDirectory();
        UserServicesSoapStub binding = loadServicesStub();
        // The requester type is sent in its service form: Internal, Business or Individual.
        UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
        String requestingUserType = getServicesType(requestingUserTypeCode);
        String requestingUserGUID =
                requestingCredentials.getUserGuid().toMicrosoftGUIDString(); //is mandatory
        String targetUserType = INTERNAL_USER; //this implies targetUserCredentials.userType is GOVERNMENT
        // With no GUID and no account name the user id would be null. getUser rejects that case
        // before any lookup, and this guard keeps the holder non-null for the service call.
        StringHolder userId = new StringHolder(username == null ? "" : username);
        StringHolder userVisible = new StringHolder("");
        StringHolder userGUID = new StringHolder(guid == null ?
                "" : guid.toMicrosoftGUIDString());
        StringHolder displayName = new StringHolder("");
        StringHolder surname = new StringHolder("");
        StringHolder givenName = new StringHolder("");
        StringHolder initials = new StringHolder("");
        StringHolder mail = new StringHolder("");
        StringHolder telephoneNumber = new StringHolder("");
        StringHolder city = new StringHolder("");
        StringHolder userAccountExpires = new StringHolder("");
        StringHolder userAccountDisabled = new StringHolder("");
        StringHolder userAccountType = new StringHolder("");
        StringHolder userEmployeeID = new StringHolder("");
        StringHolder errMsg = new StringHolder("");

        int value = 0;
        try {
            value = binding.getInternalUserInfo(requestingUserType,
                    requestingUserGUID, targetUserType, userId, userVisible, userGUID,
                    displayName, surname, givenName, initials, mail,
                    telephoneNumber, city, userAccountExpires,
                    userAccountDisabled, userAccountType,
                    userEmployeeID, errMsg);
        }
        catch(RemoteException e) {
            // A transport failure is raised as an exception. A non-zero service result is only
            // logged and gives null.
            throw new WebADEUserProviderException(new StringBuffer()
                .append("JAX-RPC RemoteException caught: ").append(e)
                .toString());
        }
        if(value == 0) {
        	// This branch is taken only when the IDIR e-mail flag is on and a business partner
        	// requester was swapped for the system user. The result is marked invisible, and every
        	// profile field except the e-mail address is left null.
        	if(shouldUseSystemUser) {
        		//only populate the email address field
        		DefaultGovernmentUserInfo govUser = new DefaultGovernmentUserInfo();
                govUser.setVisible(false);
                govUser.getUserCredentials().setAccountName(getStringValue(userId));
                String guidString = getStringValue(userGUID);
                govUser.getUserCredentials().setUserGuid(guidString == null ?
                        null : new GUID(guidString));
                govUser.setDisplayName(null);
                govUser.setLastName(null);
                govUser.setFirstName(null);
                govUser.setMiddleInitial(null);
                govUser.setEmailAddress(getStringValue(mail));
                govUser.setPhoneNumber(null);
                govUser.setExpiryDate(null);
                govUser.setAccountType(null);
                govUser.setEmployeeId(null);
                govUser.setCity(null);
                //set the directory if not supplied
                if(directory == null) {
                    // The directory falls back to the domain configured for the government type,
                    // because targetUserType is always INTERNAL_USER in this method.
                    directory = getDomainName(getWebADEType(targetUserType));
                }
                // The directory is stored upper-cased whether it came from the caller or from the
                // configuration, and stays null when the government type is not configured.
                govUser.getUserCredentials().setSourceDirectory(directory == null ?
                        null : directory.toUpperCase());
                //use the original target credentials entered 
                govUser.setUserCredentials(targetUserCredentials);
                user = govUser;
        	}
        	else {
        		DefaultGovernmentUserInfo govUser = new DefaultGovernmentUserInfo();
                // The user is visible only when the service returns exactly "1". Any other value,
                // including an empty one, gives false.
                govUser.setVisible(TRUE_FLAG.equals(userVisible.value));
                govUser.getUserCredentials().setAccountName(getStringValue(userId));
                String guidString = getStringValue(userGUID);
                govUser.getUserCredentials().setUserGuid(guidString == null ?
                        null : new GUID(guidString));
                govUser.setDisplayName(getStringValue(displayName));
                govUser.setLastName(getStringValue(surname));
                govUser.setFirstName(getStringValue(givenName));
                govUser.setMiddleInitial(getStringValue(initials));
                govUser.setEmailAddress(getStringValue(mail));
                govUser.setPhoneNumber(getStringValue(telephoneNumber));
                String expiryString = getStringValue(userAccountExpires);
                Date expiryDate = null;
                if(expiryString!=null) {
                    try {
                        // A new SimpleDateFormat is built for each parse because SimpleDateFormat
                        // is not thread-safe. The pattern has no time zone, so the value is read
                        // in the JVM default zone.
                        DateFormat formatter = new SimpleDateFormat(
                                DATETIME_FORMAT_PATTERN);
                        expiryDate = formatter.parse(expiryString);
                    }
                    catch(ParseException e) {
                        // An unparsable expiry value fails the whole lookup rather than leaving
                        // the expiry date null. An empty value never reaches the parser, because
                        // getStringValue turns it into null.
                        throw new WebADEUserProviderException(new StringBuffer()
                        .append("JAX-RPC ParseException caught: ").append(e)
                        .toString());
                    }
                }
                govUser.setExpiryDate(expiryDate);
                govUser.setAccountType(getStringValue(userAccountType));
                // A returned value equal to the literal "employeeID" is stored as null, the same
                // as an empty value.
                govUser.setEmployeeId("employeeID".equals(userEmployeeID.value) ?
                        null : getStringValue(userEmployeeID));
                govUser.setCity(getStringValue(city));
                //set the directory if not supplied
                if(directory == null) {
                    directory = getDomainName(getWebADEType(targetUserType));
                }
                govUser.getUserCredentials().setSourceDirectory(directory == null ?
                        null : directory.toUpperCase());
                //use the original target credentials entered 
                govUser.setUserCredentials(targetUserCredentials);
                user = govUser;
        	}
        }
        else {
            // A non-zero result means the user was not resolved. The method returns null, and the
            // log records the requester, the target and the service message.
            this.log.warn(new StringBuffer().append(
              "getGovernmentUser() web service method called by user ")
              .append(requestingCredentials).append(" returned value=")
              .append(value).append(" for user ")
              .append(targetUserCredentials).append(" with error: ")
              .append(getStringValue(errMsg)).toString());
        }
        return user;
    }

    /**
     * Retrieves the following data about the business partner user specified
     * by the given target credentials.
     * <ul>
     * <li>userId</li>
     * <li>userVisible</li>
     * <li>userGUID</li>
     * <li>displayName</li>
     * <li>surname</li>
     * <li>givenName</li>
     * <li>initials</li>
     * <li>mail</li>
     * <li>telephoneNumber</li>
     * <li>userAccountExpires</li>
     * <li>bceidGUID</li>
     * <li>bceidLegalName</li>
     * <li>bceidTradingName</li>
     * <li>bceidActivationCode</li>
     * <li>bceidBusinessNumber</li>
     * <li>bceidIncorporationNumber</li>
     * <li>bceidExtraProRegNumber</li>
     * </ul>
     * 
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param targetUserCredentials the user credentials to create the
     *   WebADEUserInfo for.
     * @return the WebADEUserInfo created for the given credentials; null
     *   if credentials not found.
     * @throws WebADEUserProviderException if there is an unexpected error.
     */
    private WebADEUserInfo getBusinessPartnerUser(
            UserCredentials requestingUserCredentials,
            UserCredentials targetUserCredentials)
                throws WebADEUserProviderException {

        WebADEUserInfo user = null;
        // The requester is resolved here so that a null or GUID-less self-lookup runs as the
        // system user.
        UserCredentials requestingCredentials =
                getRequestingUserCredentials(requestingUserCredentials,
                        targetUserCredentials);
        //give preference to GUID when searching
        GUID guid = targetUserCredentials.getUserGuid();
        String username = guid == null ?
                targetUserCredentials.getAccountName() : ""; //is mandatory
        String directory = targetUserCredentials.getSourceDirectory();
        UserServicesSoapStub binding = loadServicesStub();
        UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
        String requestingUserType = getServicesType(requestingUserTypeCode);
        String requestingUserGUID = requestingCredentials.getUserGuid().toMicrosoftGUIDString(); //is mandatory
        String targetUserType = BUSINESS_USER; //this implies targetUserCredentials.userType is BUSINESS_PARTNER
        StringHolder userId = new StringHolder(username == null ? "" : username);
        StringHolder userVisible = new StringHolder("");
        StringHolder userGUID = new StringHolder(guid == null ?
                "" : guid.toMicrosoftGUIDString());
        StringHolder displayName = new StringHolder("");
        StringHolder surname = new StringHolder("");
        StringHolder givenName = new StringHolder("");
        StringHolder initials = new StringHolder("");
        StringHolder mail = new StringHolder("");
        StringHolder telephoneNumber = new StringHolder("");
        StringHolder userAccountExpires = new StringHolder("");
        StringHolder userAccountDisabled = new StringHolder("");
        StringHolder bOUGUID = new StringHolder("");
        StringHolder bOULegalName = new StringHolder("");
        StringHolder bOUTradingName = new StringHolder("");
        StringHolder bOUActivationCode = new StringHolder("");
        StringHolder bOUBN = new StringHolder("");
        StringHolder bOUIncorporationNumber = new StringHolder("");
        StringHolder bOUExtraProRegistrationNumber = new StringHolder("");
        StringHolder errMsg = new StringHolder("");

        int value = 0;
        try {
            value = binding.getBusinessUserInfo(requestingUserType,
                    requestingUserGUID, targetUserType, userId, userVisible, userGUID,
                    displayName, surname, givenName, initials, mail, telephoneNumber, userAccountExpires,
                    userAccountDisabled, bOUGUID, bOULegalName, bOUTradingName,
                    bOUActivationCode, bOUBN, bOUIncorporationNumber,
                    bOUExtraProRegistrationNumber, errMsg);
        }
        catch(RemoteException e) {
            throw new WebADEUserProviderException(new StringBuffer()
                .append("JAX-RPC RemoteException caught: ").append(e)
                .toString());
        }
        if(value == 0) {
            DefaultBusinessPartnerUserInfo bupUser = new DefaultBusinessPartnerUserInfo();
            // The user is visible only when the service returns exactly "1".
            bupUser.setVisible(TRUE_FLAG.equals(userVisible.value));
            bupUser.getUserCredentials().setAccountName(getStringValue(userId));
            String guidString = getStringValue(userGUID);
            bupUser.getUserCredentials().setUserGuid(guidString == null ?
                    null : new GUID(guidString));
            bupUser.setDisplayName(getStringValue(displayName));
            bupUser.setLastName(getStringValue(surname));
            bupUser.setFirstName(getStringValue(givenName));
            bupUser.setMiddleInitial(getStringValue(initials));
            bupUser.setEmailAddress(getStringValue(mail));
            bupUser.setPhoneNumber(getStringValue(telephoneNumber));
            String expiryString = getStringValue(userAccountExpires);
            Date expiryDate = null;
            if(expiryString!=null) {
                try {
                    DateFormat formatter = new SimpleDateFormat(
                            DATETIME_FORMAT_PATTERN);
                    expiryDate = formatter.parse(expiryString);
                }
                catch(ParseException e) {
                    throw new WebADEUserProviderException(new StringBuffer()
                    .append("JAX-RPC ParseException caught: ").append(e)
                    .toString());
                }
            }
            bupUser.setExpiryDate(expiryDate);
            guidString = getStringValue(bOUGUID);
            // No business GUID is built from an empty value, because getStringValue has already
            // turned it into null.
            bupUser.setBusinessGUID(guidString == null ? null : new GUID(guidString));
            bupUser.setBusinessLegalName(getStringValue(bOULegalName));
            bupUser.setBusinessTradingName(getStringValue(bOUTradingName));
            bupUser.setBusinessActivationCode(getStringValue(bOUActivationCode));
            bupUser.setBusinessNumber(getStringValue(bOUBN));
            bupUser.setIncorporationNumber(getStringValue(bOUIncorporationNumber));
            bupUser.setExtraProvincialRegistrationNumber(getStringValue(bOUExtraProRegistrationNumber));
            //set the directory if not supplied
            if(directory == null) {
                directory = getDomainName(getWebADEType(targetUserType));
            }
            // The directory is stored upper-cased. When the caller gave none, it falls back to the
            // domain configured for BUSINESS_PARTNER, or stays null when that type is not configured.
            bupUser.getUserCredentials().setSourceDirectory(directory == null ?
                    null : directory.toUpperCase());
            //use the original target credentials entered 
            bupUser.setUserCredentials(targetUserCredentials);
            user = bupUser;
        }
        else {
        	// A non-zero result gives null, which getUntypedUser treats as not found in this type.
        	this.log.warn(new StringBuffer().append(
        			"getBusinessPartnerUser() web service method called by user ")
        			.append(requestingCredentials).append(" returned value=")
        			.append(value).append(" for user ")
        			.append(targetUserCredentials).append(" with error: ")
        			.append(getStringValue(errMsg)).toString());
        }
        return user;
    }

    /**
     * Retrieves the following data about the individual user specified
     * by the given target credentials.
     * <ul>
     * <li>userId</li>
     * <li>userVisible</li>
     * <li>userGUID</li>
     * <li>displayName</li>
     * <li>surname</li>
     * <li>givenName</li>
     * <li>initials</li>
     * <li>mail</li>
     * <li>telephoneNumber</li>
     * </ul>
     * 
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param targetUserCredentials the user credentials to create the
     *   WebADEUserInfo for.
     * @return the WebADEUserInfo created for the given credentials; null
     *   if credentials not found.
     * @throws WebADEUserProviderException if there is an unexpected error.
     */
    private WebADEUserInfo getIndividualUser(
            UserCredentials requestingUserCredentials,
            UserCredentials targetUserCredentials)
                throws WebADEUserProviderException {

        WebADEUserInfo user = null;
        UserCredentials requestingCredentials =
                getRequestingUserCredentials(requestingUserCredentials,
                        targetUserCredentials);
        //give preference to GUID when searching
        GUID guid = targetUserCredentials.getUserGuid();
        String username = guid == null ?
                targetUserCredentials.getAccountName() : ""; //is mandatory
        String directory = targetUserCredentials.getSourceDirectory();
        UserServicesSoapStub binding = loadServicesStub();
        UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
        String requestingUserType = getServicesType(requestingUserTypeCode);
        String requestingUserGUID =
                requestingCredentials.getUserGuid().toMicrosoftGUIDString(); //is mandatory
        String targetUserType = INDIVIDUAL_USER; //this implies targetUserCredentials.userType is INDIVIDUAL
        StringHolder userId = new StringHolder(username == null ? "" : username);
        StringHolder userVisible = new StringHolder("");
        StringHolder userGUID = new StringHolder(guid == null ?
                "" : guid.toMicrosoftGUIDString());
        StringHolder displayName = new StringHolder("");
        StringHolder surname = new StringHolder("");
        StringHolder givenName = new StringHolder("");
        StringHolder initials = new StringHolder("");
        StringHolder mail = new StringHolder("");
        StringHolder telephoneNumber = new StringHolder("");
        StringHolder errMsg = new StringHolder("");

        int value = 0;
        try {
            value = binding.getUserInfo(requestingUserType,
                    requestingUserGUID, targetUserType, userId,
                    userVisible, userGUID, displayName, surname, givenName,
                    initials, mail, telephoneNumber, errMsg);
        }
        catch(RemoteException e) {
            throw new WebADEUserProviderException(new StringBuffer()
                .append("JAX-RPC RemoteException caught: ").append(e)
                .toString());
        }
        if(value == 0) {
            DefaultIndividualUserInfo indUser = new DefaultIndividualUserInfo();
            indUser.setVisible(TRUE_FLAG.equals(userVisible.value));
            indUser.getUserCredentials().setAccountName(getStringValue(userId));
            String guidString = getStringValue(userGUID);
            indUser.getUserCredentials().setUserGuid(guidString == null ?
                    null : new GUID(guidString));
            indUser.setDisplayName(getStringValue(displayName));
            indUser.setLastName(getStringValue(surname));
            indUser.setFirstName(getStringValue(givenName));
            indUser.setMiddleInitial(getStringValue(initials));
            indUser.setEmailAddress(getStringValue(mail));
            indUser.setPhoneNumber(getStringValue(telephoneNumber));
            //set the directory if not supplied
            if(directory == null) {
                // The directory falls back to the domain configured for the INDIVIDUAL type, or
                // stays null when that type is not configured.
                directory = getDomainName(getWebADEType(targetUserType));
            }
            indUser.getUserCredentials().setSourceDirectory(directory == null ?
                    null : directory.toUpperCase());
            //use the original target credentials entered 
            indUser.setUserCredentials(targetUserCredentials);
            user = indUser;
        }
        else {
            this.log.warn(new StringBuffer().append(
              "getIndividualUser() web service method called by user ")
              .append(requestingCredentials).append(" returned value=")
              .append(value).append(" for user ")
              .append(targetUserCredentials).append(" with error: ")
              .append(getStringValue(errMsg)).toString());
        }
        return user;
    }

    /**
     * Returns the user type code of the given credentials.
     *
     * @param credentials the credentials to get the user type code from.
     * @return the user type code for the given credentials; null if no user
     *   type can be found.
     */
    private UserTypeCode getUserTypeCode(UserCredentials credentials) {

        UserTypeCode requestingUserTypeCode;
        //the userType takes precedent
        requestingUserTypeCode = credentials.getUserTypeCode();
        // When the credentials carry no type code, the type is derived from the source directory
        // through the configured domains.
        if(requestingUserTypeCode == null) {
            //otherwise derive it from the source directory
            requestingUserTypeCode =
                    UserTypeCode.getUserTypeCode(getUserType(
                            credentials.getSourceDirectory()));
        }
        return requestingUserTypeCode;
    }

    /**
     * Attempts to find government users based on the given query.
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param query the user search query to use in searching for users.
     * @return the list of matching WebADEUserInfo objects for the
     *   government users; empty List if none found.
     * @throws WebADEUserProviderException if there is an unexpected error.
     */
    private List findGovernmentUsers(
            UserCredentials requestingUserCredentials,
            GovernmentUserSearchQuery query)
                throws WebADEUserProviderException {

        List results = new ArrayList();

        // Searches pass a null target, so only a null requester falls back to the system user. A
        // requester without a GUID fails in getRequestingUserCredentials.
        UserCredentials requestingCredentials =
                getRequestingUserCredentials(requestingUserCredentials, null);

        UserServicesSoapStub binding = loadServicesStub();
        UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
        String requestingUserType = getServicesType(requestingUserTypeCode);
        String requestingUserGUID = requestingCredentials.getUserGuid().toMicrosoftGUIDString(); //is mandatory
        // At most 500 matches are requested. moreData is not examined, so callers cannot tell
        // whether more users matched.
        String searchLimit = DEFAULT_RESULTS_SIZE;
        String targetUserType = INTERNAL_USER; //this implies targetUserCredentials.userType is GOVERNMENT
        String userAccountType = "";
        // The service takes plain string parameters, so unset criteria are sent as empty strings,
        // never null.
        String userID = query.getUserId().getSearchValue()==null?
                "" : query.getUserId().getSearchValue();
        String userIDMatch = getMatchFlag(query.getUserId().getWildcardOption());
        // No user name criterion is offered by the query, so a fixed empty value is sent.
        String userName = "";
        String userFN = query.getFirstName().getSearchValue()==null?
                "" : query.getFirstName().getSearchValue();
        String userFNMatch = getMatchFlag(query.getFirstName().getWildcardOption());
        String userSN = query.getLastName().getSearchValue()==null?
                "" : query.getLastName().getSearchValue();
        String userSNMatch = getMatchFlag(query.getLastName().getWildcardOption());
        String userInit = query.getMiddleInitial().getSearchValue()==null?
                "" : query.getMiddleInitial().getSearchValue();
        String userInitMatch = getMatchFlag(query.getMiddleInitial().getWildcardOption());
        String userEMail = query.getEmailAddress().getSearchValue()==null?
                "" : query.getEmailAddress().getSearchValue();
        String userEMailMatch = getMatchFlag(query.getEmailAddress().getWildcardOption());
        String userPhone = query.getPhoneNumber().getSearchValue()==null?
                "" : query.getPhoneNumber().getSearchValue();
        String userPhoneMatch = getMatchFlag(query.getPhoneNumber().getWildcardOption());
        String userCity = query.getCity().getSearchValue()==null?
                "" : query.getCity().getSearchValue();
        String userCityMatch = getMatchFlag(query.getCity().getWildcardOption());
        StringHolder resultsCount = new StringHolder("");
        BooleanHolder moreData = new BooleanHolder();
        StringHolder xmlResults = new StringHolder("");
        StringHolder errMsg = new StringHolder("");

        //build a return value
        int value = 0;
        try {
            value = binding.searchForInternalUsers(requestingUserType,
                    requestingUserGUID, searchLimit, targetUserType, userAccountType,
                    userID, userIDMatch, userName, userFN, userFNMatch, userSN, userSNMatch,
                    userInit, userInitMatch, userEMail, userEMailMatch, userPhone,
                    userPhoneMatch, userCity, userCityMatch, resultsCount, moreData, xmlResults, errMsg);
        }
        catch(RemoteException e) {
            throw new WebADEUserProviderException(new StringBuffer()
                .append("JAX-RPC RemoteException caught: ").append(e).toString());
        }
        if(value == 0) {
            // Every parsed result is tagged with the domain configured for GOVERNMENT, whatever
            // directory the service reports.
            String sourceDirectory = getDomainName(UserTypeCode.GOVERNMENT);
            results = new SearchResultsParser().parseInternalUserSearchResults(
            		xmlResults.value, sourceDirectory);
        }
        else {
            // A non-zero service result is logged, and an empty list is returned instead of an
            // exception, so callers see the same result as for no matches.
            this.log.warn(new StringBuffer().append(
              "findGovernmentUsers() web service method called by user ")
              .append(requestingCredentials).append(" returned value=")
              .append(value).append(" with error: ")
              .append(getStringValue(errMsg)).toString());
        }
        return results;
    }

    /**
     * Attempts to find business partner users based on the given query.
     *
     * @param requestingUserCredentials if not null, then the WebADE
     *   account attached to these credentials must have the appropriate
     *   configuration in WebADE Admin to process this request.  If null,
     *   then the system user will be used.
     * @param query the user search query to use in searching for users.
     * @return the list of matching WebADEUserInfo objects for the
     *   business partner users; empty List if none found.
     * @throws WebADEUserProviderException if there is an unexpected error.
     */
    private List findBusinessPartnerUsers(
    		UserCredentials requestingUserCredentials,
    		BusinessPartnerUserSearchQuery query)
    		throws WebADEUserProviderException {

        List results = new ArrayList();

        UserCredentials requestingCredentials = getRequestingUserCredentials(
        		requestingUserCredentials, null);

        UserServicesSoapStub binding = loadServicesStub();
        UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
        String requestingUserType = getServicesType(requestingUserTypeCode);
        String requestingUserGUID = requestingCredentials.getUserGuid().toMicrosoftGUIDString(); //is mandatory
        String searchLimit = DEFAULT_RESULTS_SIZE;
        String targetUserType = BUSINESS_USER; //this implies targetUserCredentials.userType is BUSINESS_PARTNER
        String businessGUID = query.getBusinessGUID().getSearchValue()==null?
                "" : query.getBusinessGUID().getSearchValue();
        String userID = query.getUserId().getSearchValue()==null?
                "" : query.getUserId().getSearchValue();
        String userIDMatch = getMatchFlag(query.getUserId().getWildcardOption());
        String userName = "";
        String userFN = query.getFirstName().getSearchValue()==null?
                "" : query.getFirstName().getSearchValue();
        String userFNMatch = getMatchFlag(query.getFirstName().getWildcardOption());
        String userSN = query.getLastName().getSearchValue()==null?
                "" : query.getLastName().getSearchValue();
        String userSNMatch = getMatchFlag(query.getLastName().getWildcardOption());
        String userInit = query.getMiddleInitial().getSearchValue()==null?
                "" : query.getMiddleInitial().getSearchValue();
        String userInitMatch = getMatchFlag(query.getMiddleInitial().getWildcardOption());
        String userEMail = query.getEmailAddress().getSearchValue()==null?
                "" : query.getEmailAddress().getSearchValue();
        String userEMailMatch = getMatchFlag(query.getEmailAddress().getWildcardOption());
        String userPhone = query.getPhoneNumber().getSearchValue()==null?
                "" : query.getPhoneNumber().getSearchValue();
        String userPhoneMatch = getMatchFlag(query.getPhoneNumber().getWildcardOption());
        StringHolder resultsCount = new StringHolder("");
        BooleanHolder moreData = new BooleanHolder();
        StringHolder xmlResults = new StringHolder("");
        StringHolder errMsg = new StringHolder("");

        //build a return value
        int value = 0;
        try {
            value = binding.searchForBusinessUsers(requestingUserType,
                    requestingUserGUID, searchLimit, targetUserType, businessGUID, userID, userIDMatch,
                    userName, userFN, userFNMatch, userSN, userSNMatch, userInit, userInitMatch, userEMail,
                    userEMailMatch, userPhone, userPhoneMatch, resultsCount, moreData, xmlResults, errMsg);
        }
        catch(RemoteException e) {
            throw new WebADEUserProviderException(new StringBuffer()
                .append("JAX-RPC RemoteException caught: ").append(e).toString());
        }
        if(value == 0) {
            // Every parsed result is tagged with the domain configured for BUSINESS_PARTNER.
            String sourceDirectory = getDomainName(UserTypeCode.BUSINESS_PARTNER);
            results = new SearchResultsParser().parseBusinessPartnerUserSearchResults(
                    xmlResults.value,
                    sourceDirectory);
        }
        else {
            this.log.warn(new StringBuffer().append(
              "findBusinessPartnerUsers() web service method called by user ")
              .append(requestingCredentials).append(" returned value=")
              .append(value).append(" with error: ")
              .append(getStringValue(errMsg)).toString());
        }
        return results;
    }

    /**
     * Determines the UserCredentials to use for a web service call
     * based on the given user credentails and target user credentials.
     *
     * @param requestingCredentials the credentials to check (or null for
     *   system credentials).
     * @param targetCredentials the credentials of the target.
     * @return the UserCredentials to use for the web service call.
     * @throws WebADEUserProviderException if the requesting credentials
     *   have no valid GUID.
     */
    private UserCredentials getRequestingUserCredentials(
    		UserCredentials requestingCredentials,
    		UserCredentials targetCredentials)
    		throws WebADEUserProviderException {

        //use the system user when there is no requesting user, or when a
        //requesting user without a GUID is looking up itself
        if(requestingCredentials == null ||
           (requestingCredentials.getUserGuid() == null &&
            areSameCredentials(targetCredentials, requestingCredentials))) {
            // The system user replaces the requester in two cases: when there is no requester at
            // all, or when a requester without a GUID is looking itself up. Search calls pass a
            // null target, so for them only the first case applies.
            requestingCredentials = getSystemCreds();
        }

        // getSystemCreds() is null until init() has set it, so this check guards calls made before
        // init.
        if(requestingCredentials != null) {
            //validate GUID of user doing the lookup
            if(requestingCredentials.getUserGuid() == null ||
               !requestingCredentials.getUserGuid().isValid()) {
                // Every web service call sends the requester GUID, so a requester without a valid
                // GUID that is looking up someone else fails here. A system user configured with
                // an invalid GUID makes every call that falls back to it fail here as well.
                throw new WebADEUserProviderException(
                    "Cannot identify a WebADE user with the " +
                    "current user information request.");
            }
        }
        return requestingCredentials;
    }

    /**
     * Returns true if the given credentials are determined to be the same
     * set of credentials.
     *
     * @param targetCredentials the credentials to check.
     * @param requestingCredentials the other credentials to check.
     * @return true if the given credentials are determined to be the same
     *   set of credentials; false if either credential object is null and
     *   in all other cases.
     */
    private boolean areSameCredentials(UserCredentials targetCredentials,
            UserCredentials requestingCredentials) {

        boolean areSame = false;

        //both credentials must have something to compare
        //don't allow null credentials
        if(targetCredentials != null && requestingCredentials != null) {
        	// A requester with neither a valid GUID nor both account name and source directory is
        	// never treated as the target, even when equals() would hold.
        	if(this.containsMinimumDetails(requestingCredentials)) {
            	if(targetCredentials.equals(requestingCredentials)) {
        			areSame = true;
        		}
        		else {
        			//attributes must match, but only if one of them is not null
        			boolean accountNamePass =
        					compareAttributes(requestingCredentials.getAccountName(),
        							targetCredentials.getAccountName());
        			boolean sourceDirPass =
        					compareAttributes(requestingCredentials.getSourceDirectory(),
        							targetCredentials.getSourceDirectory());
        			boolean guidPass =
        					compareAttributes(requestingCredentials.getUserGuid(),
        							targetCredentials.getUserGuid());
        			boolean userTypePass =
        					compareAttributes(requestingCredentials.getUserTypeCode(),
        							targetCredentials.getUserTypeCode());

        			// Every one of the four attributes must pass, so a single conflicting non-null
        			// value makes the credentials different. Example: requester {account "abc",
        			// directory "IDIR", no GUID, no type} and target {account "abc", GUID set,
        			// type GOVERNMENT} are the same: account matches, directory and type are null
        			// on one side only, and only the target has a GUID. If neither side carries a
        			// type code, the type test fails on the two nulls.
        			areSame = accountNamePass && sourceDirPass &&
        				guidPass && userTypePass;
        		}
        	}
        }
        return areSame;
    }
    
    /**
     * Returns true if the given credentials contain the minimum
     * required details of a valid WebADE user; WebADE username
     * and source directory or WebADE GUID.  False otherwise.
     * 
     * @param requestingCredentials the credentials to check.
     * @return true if min details exist, false otherwise.
     */
    private boolean containsMinimumDetails(UserCredentials requestingCredentials) {
    	
    	boolean hasMinimumDetails = false;
    	
    	// A valid GUID is enough on its own. Without one, both the account name and the source
    	// directory are needed.
    	if(requestingCredentials.getUserGuid() != null && 
    			requestingCredentials.getUserGuid().isValid()) {
    		hasMinimumDetails = true;
    	}
    	else if (requestingCredentials.getAccountName() != null && 
    			requestingCredentials.getSourceDirectory() != null) {
    		hasMinimumDetails = true;
    	}
    	return hasMinimumDetails;
    }

    /**Returns true if the given attributes are a match; false otherwise.
     * Matches are simply when the two attributes are the same or one
     * attribute is null.
     *
     * @param attribute1 one of the attributes to test.
     * @param attribute2 the other attribute to test.
     * @return true if the given attributes are a match; false otherwise.
     */
    private boolean compareAttributes(Object attribute1, Object attribute2) {

        // Two values match when they are equal or exactly one of them is null. Two nulls count as
        // a mismatch, not a match. For example, (null, null) gives false, (null, "IDIR") gives
        // true, and ("IDIR", "idir") gives false because equals() is case-sensitive here. So a
        // requester without a GUID can pass the GUID test only against a target that has one.
        return ((attribute1 != null) &&
                (attribute1.equals(attribute2) || (attribute2==null))) ||
               ((attribute2 != null) &&
                (attribute2.equals(attribute1) || (attribute1==null)));
    }

    /**
     * Returns the web service matching string for the given wildcard option.
     *
     * @param wildcardOption the wildard option to use
     *   (1 exact, 2 ending with, 3 starting with, 4 contains).
     * @return the web service matching string for the given wildcard option;
     *   always non-null and never empty.
     */
    private String getMatchFlag(int wildcardOption) {

        String returnValue = "is";
        // Wildcard options map to the service match words as follows: 1 gives "is", 2 "ends with",
        // 3 "begins with", 4 "contains". Any other number falls back to "is", an exact match.
        if(wildcardOption==WildcardOptions.EXACT_MATCH) {
            returnValue = "is";
        }
        else if(wildcardOption==WildcardOptions.WILDCARD_BOTH) {
            returnValue = "contains";
        }
        else if(wildcardOption==WildcardOptions.WILDCARD_RIGHT) {
            returnValue = "begins with";
        }
        else if(wildcardOption==WildcardOptions.WILDCARD_LEFT) {
            returnValue = "ends with";
        }
        return returnValue;
    }

    /**
     * Creates a configured UserSearchQuery for government users.
     *
     * @return the query for government WebADEUserInfo objects.
     */
    private GovernmentUserSearchQuery getGovernmentUserSearchQuery() {

        GovernmentUserSearchQuery query = new DefaultGovernmentUserSearchQuery();
        //all supported fields; exact (1) or starting-with (3) match types
        query.getUserId().setSupported(true);
        // User id and middle initial are exact matches (option 1). The other fields match on a
        // leading prefix (option 3).
        query.getUserId().setWildcardOption(WildcardOptions.EXACT_MATCH);
        query.getFirstName().setSupported(true);
        query.getFirstName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getLastName().setSupported(true);
        query.getLastName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getMiddleInitial().setSupported(true);
        query.getMiddleInitial().setWildcardOption(WildcardOptions.EXACT_MATCH);
        query.getEmailAddress().setSupported(true);
        query.getEmailAddress().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getPhoneNumber().setSupported(true);
        query.getPhoneNumber().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getCity().setSupported(true);
        query.getCity().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        return query;
    }

    /**
     * Creates a configured UserSearchQuery for business partner users.
     *
     * @return the query for business partner WebADEUserInfo objects.
     */
    private BusinessPartnerUserSearchQuery getBusinessPartnerUserSearchQuery() {

        BusinessPartnerUserSearchQuery query = new DefaultBusinessPartnerUserSearchQuery();
        //all supported fields; exact (1) or starting-with (3) match types
        query.getUserId().setSupported(true);
        query.getUserId().setWildcardOption(WildcardOptions.EXACT_MATCH);
        query.getFirstName().setSupported(true);
        query.getFirstName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getLastName().setSupported(true);
        query.getLastName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getMiddleInitial().setSupported(true);
        query.getMiddleInitial().setWildcardOption(WildcardOptions.EXACT_MATCH);
        query.getEmailAddress().setSupported(true);
        query.getEmailAddress().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getPhoneNumber().setSupported(true);
        query.getPhoneNumber().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        query.getBusinessGUID().setSupported(true);
        // The business GUID is matched exactly, like the user id.
        query.getBusinessGUID().setWildcardOption(WildcardOptions.EXACT_MATCH);
        return query;
    }

    /**
     * Loads the UserServicesSoapStub for CAP BCeID Web Service access.
     *
     * @return the loaded stub.
     * @throws WebADEUserProviderException if there is a configuration error.
     */
    private UserServicesSoapStub loadServicesStub() throws WebADEUserProviderException {

        UserServicesSoapStub binding;

        try {
            // A new locator and stub are built for every call, so changes to the URL, credentials
            // or timeout apply to the next call. The timeout, in milliseconds, is applied after
            // the try block, so it is set on every stub that was created.
            UserServicesLocator locator =
            	new UserServicesLocator(getWebServiceUrl());

            // Create the stub
            binding = locator.getUserServicesSoap();

            // Set http authentication (if necessary)
            String username = getWebServiceUsername();
            String password = getWebServicePassword();
            // Basic authentication is set only when both username and password are configured. If
            // only one is present, a warning is logged and the call goes out without
            // authentication.
            if(username != null && password != null) {
                log.debug("Connecting to BCeID web services with username: " +
                        username);
                binding.setUsername(username);
                binding.setPassword(password);
            }
            else if(username != null && password == null) {
                log.warn("BCeID web services configuration has a username " +
                        "preference set but no matching password.");
            }
            else if(username == null && password != null) {
                log.warn("BCeID web services configuration has a password " +
                        "preference set but no matching username.");
            }
        }
        catch(ServiceException e) {
            // When a linked cause exists, it is logged instead of the wrapper, so the log shows
            // the underlying failure. Either way the caller only receives a
            // WebADEUserProviderException carrying the text of the exception.
            if(e.getLinkedCause()!= null) {
                log.error(new StringBuffer()
                    .append("JAX-RPC ServiceException '")
                    .append(e.getMessage())
                    .append("' raised with linked cause:").toString(),
                    e.getLinkedCause());
            }
            else {
                // Log the error message
                log.error(new StringBuffer()
                    .append("JAX-RPC ServiceException '")
                    .append(e.getMessage())
                    .append("' raised:").toString(), e);
            }
            throw new WebADEUserProviderException(new StringBuffer()
                .append("JAX-RPC ServiceException caught: ").append(e)
                .toString());
        }

        // Set the stub timeout property ...
        binding.setTimeout(getTimeout());

        return binding;
    }

    /**
     * Returns the String value held in the parameter StringHolder.
     *
     * @param holder the StringHolder whose String value is retrieved.
     * @return the String value held in the parameter StringHolder; null if
     *   the String value is null or a zero-length String.
     */
    private String getStringValue(StringHolder holder) {

        // Empty strings become null so that absent service fields are stored as null. This also
        // keeps GUID construction from ever receiving an empty string.
        return holder.value==null || "".equals(holder.value) ? null : holder.value;
    }
    
    
    /**
     * Returns the credentials to use for when the ADE user
     * is not set.
     * 
     * @return the credentials to use for when the ADE user
     * is not set.
     */
    private UserCredentials getSystemCreds() {
    	return systemCreds;
    }
    
    /**
     * Sets the credentials to use for when the ADE user
     * is not set.
     * 
     * @param systemCreds the credentials to use.
     */
    private void setSystemCreds(UserCredentials systemCreds) {
    	this.systemCreds = systemCreds;
    }
}
