package ca.bc.gov.webade.user.provider.capws.v4;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPBodyElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Calls the user services operations. Each operation is sent as one
 * document/literal wrapped request: an element named as the operation whose
 * children are named as its arguments, holders sent with their current value.
 * The answer, an element named as the operation followed by "Response", holds
 * the int result in "&lt;operation&gt;Result" and the new value of each holder
 * in an element of the holder's name.
 */
public class UserServicesSoapStub extends Stub {

    /**
     * The namespace of the user services requests and responses.
     */
    public static final String NAMESPACE = "urn:webade:user-services";

    /**
     * @param endpointURL the URL of the user services endpoint.
     * @param service the service this stub belongs to.
     */
    public UserServicesSoapStub(URL endpointURL, javax.xml.rpc.Service service) {

        this.cachedEndpoint = endpointURL;
        this.service = service;
    }

    /**
     * Retrieves an internal (government) user.
     *
     * @return 0 if the user was found; otherwise errMsg tells why not.
     * @throws RemoteException if the service cannot be called or faults.
     */
    public int getInternalUserInfo(String requestingUserType, String requestingUserGUID,
            String targetUserType, StringHolder userId, StringHolder userVisible,
            StringHolder userGUID, StringHolder displayName, StringHolder surname,
            StringHolder givenName, StringHolder initials, StringHolder mail,
            StringHolder telephoneNumber, StringHolder city, StringHolder userAccountExpires,
            StringHolder userAccountDisabled, StringHolder userAccountType,
            StringHolder userEmployeeID, StringHolder errMsg) throws RemoteException {

        return invoke("getInternalUserInfo", new Object[] {
            "requestingUserType", requestingUserType, "requestingUserGUID", requestingUserGUID,
            "targetUserType", targetUserType, "userId", userId, "userVisible", userVisible,
            "userGUID", userGUID, "displayName", displayName, "surname", surname,
            "givenName", givenName, "initials", initials, "mail", mail,
            "telephoneNumber", telephoneNumber, "city", city,
            "userAccountExpires", userAccountExpires, "userAccountDisabled", userAccountDisabled,
            "userAccountType", userAccountType, "userEmployeeID", userEmployeeID,
            "errMsg", errMsg });
    }

    /**
     * Retrieves a business user and the business it belongs to.
     *
     * @return 0 if the user was found; otherwise errMsg tells why not.
     * @throws RemoteException if the service cannot be called or faults.
     */
    public int getBusinessUserInfo(String requestingUserType, String requestingUserGUID,
            String targetUserType, StringHolder userId, StringHolder userVisible,
            StringHolder userGUID, StringHolder displayName, StringHolder surname,
            StringHolder givenName, StringHolder initials, StringHolder mail,
            StringHolder telephoneNumber, StringHolder userAccountExpires,
            StringHolder userAccountDisabled, StringHolder bOUGUID, StringHolder bOULegalName,
            StringHolder bOUTradingName, StringHolder bOUActivationCode, StringHolder bOUBN,
            StringHolder bOUIncorporationNumber, StringHolder bOUExtraProRegistrationNumber,
            StringHolder errMsg) throws RemoteException {

        return invoke("getBusinessUserInfo", new Object[] {
            "requestingUserType", requestingUserType, "requestingUserGUID", requestingUserGUID,
            "targetUserType", targetUserType, "userId", userId, "userVisible", userVisible,
            "userGUID", userGUID, "displayName", displayName, "surname", surname,
            "givenName", givenName, "initials", initials, "mail", mail,
            "telephoneNumber", telephoneNumber, "userAccountExpires", userAccountExpires,
            "userAccountDisabled", userAccountDisabled, "bOUGUID", bOUGUID,
            "bOULegalName", bOULegalName, "bOUTradingName", bOUTradingName,
            "bOUActivationCode", bOUActivationCode, "bOUBN", bOUBN,
            "bOUIncorporationNumber", bOUIncorporationNumber,
            "bOUExtraProRegistrationNumber", bOUExtraProRegistrationNumber, "errMsg", errMsg });
    }

    /**
     * Retrieves a user of the given target type with the details every type has.
     *
     * @return 0 if the user was found; otherwise errMsg tells why not.
     * @throws RemoteException if the service cannot be called or faults.
     */
    public int getUserInfo(String requestingUserType, String requestingUserGUID,
            String targetUserType, StringHolder userId, StringHolder userVisible,
            StringHolder userGUID, StringHolder displayName, StringHolder surname,
            StringHolder givenName, StringHolder initials, StringHolder mail,
            StringHolder telephoneNumber, StringHolder errMsg) throws RemoteException {

        return invoke("getUserInfo", new Object[] {
            "requestingUserType", requestingUserType, "requestingUserGUID", requestingUserGUID,
            "targetUserType", targetUserType, "userId", userId, "userVisible", userVisible,
            "userGUID", userGUID, "displayName", displayName, "surname", surname,
            "givenName", givenName, "initials", initials, "mail", mail,
            "telephoneNumber", telephoneNumber, "errMsg", errMsg });
    }

    /**
     * Tells which groups of the xmlGroupList an internal user is in; the
     * answer replaces the xmlGroupList.
     *
     * @return 0 if the user was found; otherwise errMsg tells why not.
     * @throws RemoteException if the service cannot be called or faults.
     */
    public int getInternalUserGroupInfo(String requestingUserType, String requestingUserGUID,
            String targetUserType, StringHolder userId, StringHolder userGUID,
            IntHolder resultsCount, StringHolder xmlGroupList, StringHolder errMsg)
            throws RemoteException {

        return invoke("getInternalUserGroupInfo", new Object[] {
            "requestingUserType", requestingUserType, "requestingUserGUID", requestingUserGUID,
            "targetUserType", targetUserType, "userId", userId, "userGUID", userGUID,
            "resultsCount", resultsCount, "xmlGroupList", xmlGroupList, "errMsg", errMsg });
    }

    /**
     * Searches the internal users; each criterion is matched as its match
     * word says ("is", "begins with", "ends with", "contains").
     *
     * @return 0 if the search ran; otherwise errMsg tells why not.
     * @throws RemoteException if the service cannot be called or faults.
     */
    public int searchForInternalUsers(String requestingUserType, String requestingUserGUID,
            String searchLimit, String targetUserType, String userAccountType, String userID,
            String userIDMatch, String userName, String userFN, String userFNMatch,
            String userSN, String userSNMatch, String userInit, String userInitMatch,
            String userEMail, String userEMailMatch, String userPhone, String userPhoneMatch,
            String userCity, String userCityMatch, StringHolder resultsCount,
            BooleanHolder moreData, StringHolder xmlResults, StringHolder errMsg)
            throws RemoteException {

        return invoke("searchForInternalUsers", new Object[] {
            "requestingUserType", requestingUserType, "requestingUserGUID", requestingUserGUID,
            "searchLimit", searchLimit, "targetUserType", targetUserType,
            "userAccountType", userAccountType, "userID", userID, "userIDMatch", userIDMatch,
            "userName", userName, "userFN", userFN, "userFNMatch", userFNMatch,
            "userSN", userSN, "userSNMatch", userSNMatch, "userInit", userInit,
            "userInitMatch", userInitMatch, "userEMail", userEMail,
            "userEMailMatch", userEMailMatch, "userPhone", userPhone,
            "userPhoneMatch", userPhoneMatch, "userCity", userCity,
            "userCityMatch", userCityMatch, "resultsCount", resultsCount,
            "moreData", moreData, "xmlResults", xmlResults, "errMsg", errMsg });
    }

    /**
     * Searches the business users, of one business when businessGUID is set.
     *
     * @return 0 if the search ran; otherwise errMsg tells why not.
     * @throws RemoteException if the service cannot be called or faults.
     */
    public int searchForBusinessUsers(String requestingUserType, String requestingUserGUID,
            String searchLimit, String targetUserType, String businessGUID, String userID,
            String userIDMatch, String userName, String userFN, String userFNMatch,
            String userSN, String userSNMatch, String userInit, String userInitMatch,
            String userEMail, String userEMailMatch, String userPhone, String userPhoneMatch,
            StringHolder resultsCount, BooleanHolder moreData, StringHolder xmlResults,
            StringHolder errMsg) throws RemoteException {

        return invoke("searchForBusinessUsers", new Object[] {
            "requestingUserType", requestingUserType, "requestingUserGUID", requestingUserGUID,
            "searchLimit", searchLimit, "targetUserType", targetUserType,
            "businessGUID", businessGUID, "userID", userID, "userIDMatch", userIDMatch,
            "userName", userName, "userFN", userFN, "userFNMatch", userFNMatch,
            "userSN", userSN, "userSNMatch", userSNMatch, "userInit", userInit,
            "userInitMatch", userInitMatch, "userEMail", userEMail,
            "userEMailMatch", userEMailMatch, "userPhone", userPhone,
            "userPhoneMatch", userPhoneMatch, "resultsCount", resultsCount,
            "moreData", moreData, "xmlResults", xmlResults, "errMsg", errMsg });
    }

    /**
     * Sends one operation and fills its holders from the answer.
     *
     * @param operation the operation name.
     * @param parameters pairs of argument name and value, a String or a holder.
     * @return the operation's int result.
     * @throws RemoteException if the service cannot be called or faults.
     */
    private int invoke(String operation, Object[] parameters) throws RemoteException {

        try {
            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            Element request = document.createElementNS(NAMESPACE, operation);
            for(int i=0; i<parameters.length; i+=2) {
                Element argument = document.createElementNS(NAMESPACE, (String)parameters[i]);
                argument.setTextContent(getValue(parameters[i+1]));
                request.appendChild(argument);
            }
            Call call = _createCall();
            call.setTargetEndpointAddress(this.cachedEndpoint);
            call.setUsername(this.cachedUsername);
            call.setPassword(this.cachedPassword);
            call.setTimeout(this.cachedTimeout);
            call.setUseSOAPAction(true);
            call.setSOAPActionURI(NAMESPACE + "/" + operation);
            Vector answer = (Vector)call.invoke(
                    new Object[] { new SOAPBodyElement(request) });
            Element response = ((SOAPBodyElement)answer.get(0)).getAsDOM();
            for(int i=0; i<parameters.length; i+=2) {
                NodeList values = response.getElementsByTagNameNS("*", (String)parameters[i]);
                if(values.getLength() > 0) {
                    setValue(parameters[i+1], values.item(0).getTextContent());
                }
            }
            return Integer.parseInt(response.getElementsByTagNameNS("*",
                    operation + "Result").item(0).getTextContent().trim());
        }
        catch(RemoteException e) {
            throw e;
        }
        catch(Exception e) {
            throw AxisFault.makeFault(e);
        }
    }

    private String getValue(Object parameter) {

        Object value = parameter;
        if(parameter instanceof StringHolder) {
            value = ((StringHolder)parameter).value;
        }
        else if(parameter instanceof IntHolder) {
            value = String.valueOf(((IntHolder)parameter).value);
        }
        else if(parameter instanceof BooleanHolder) {
            value = String.valueOf(((BooleanHolder)parameter).value);
        }
        return value == null ? "" : (String)value;
    }

    private void setValue(Object parameter, String value) {

        if(parameter instanceof StringHolder) {
            ((StringHolder)parameter).value = value;
        }
        else if(parameter instanceof IntHolder) {
            ((IntHolder)parameter).value = Integer.parseInt(value.trim());
        }
        else if(parameter instanceof BooleanHolder) {
            ((BooleanHolder)parameter).value = Boolean.valueOf(value.trim()).booleanValue();
        }
    }
}
