package ca.bc.gov.webade.user.provider.capws.v4;

import ca.bc.gov.webade.user.AbstractWebADEUserInfo;
import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.provider.WebADEUserProviderException;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Writes and reads the XML documents that the user services carry as text.
 * <p>Group lists, sent with the GUIDs to test and answered with those the user is in:</p>
 * <pre>
 * &lt;groups&gt;
 *   &lt;group&gt;3F2504E0-4F89-11D3-9A0C-0305E82C3301&lt;/group&gt;
 * &lt;/groups&gt;
 * </pre>
 * <p>Search results, one user element per match, each child named as the field of the single
 * user lookup that carries the same value:</p>
 * <pre>
 * &lt;users&gt;
 *   &lt;user&gt;
 *     &lt;userId/&gt; &lt;userVisible/&gt; &lt;userGUID/&gt; &lt;displayName/&gt; &lt;surname/&gt;
 *     &lt;givenName/&gt; &lt;initials/&gt; &lt;mail/&gt; &lt;telephoneNumber/&gt; &lt;userAccountExpires/&gt;
 *     internal users: &lt;city/&gt; &lt;userAccountType/&gt; &lt;userEmployeeID/&gt;
 *     business users: &lt;bOUGUID/&gt; &lt;bOULegalName/&gt; &lt;bOUTradingName/&gt;
 *       &lt;bOUActivationCode/&gt; &lt;bOUBN/&gt; &lt;bOUIncorporationNumber/&gt;
 *       &lt;bOUExtraProRegistrationNumber/&gt;
 *   &lt;/user&gt;
 * &lt;/users&gt;
 * </pre>
 * <p>userVisible is "1" for a visible user; userAccountExpires is in the
 * CAPWebServicesProvider.DATETIME_FORMAT_PATTERN form.</p>
 */
final class SearchResultsParser {

    /**
     * Writes the group list for the given group GUIDs.
     *
     * @param groupGuids the group GUIDs.
     * @return the group list XML.
     */
    String formatGroups(GUID[] groupGuids) {

        StringBuffer xml = new StringBuffer("<groups>");
        for(int i=0; i<groupGuids.length; i++) {
            xml.append("<group>").append(groupGuids[i].toMicrosoftGUIDString())
                .append("</group>");
        }
        return xml.append("</groups>").toString();
    }

    /**
     * Reads the GUIDs of a group list.
     *
     * @param xml the group list XML; null or empty for none.
     * @return the GUIDs in the list.
     * @throws WebADEUserProviderException if the XML cannot be read.
     */
    GUID[] parseGroups(String xml) throws WebADEUserProviderException {

        NodeList nodes = getElements(xml, "group");
        GUID[] groups = new GUID[nodes.getLength()];
        for(int i=0; i<groups.length; i++) {
            groups[i] = new GUID(nodes.item(i).getTextContent().trim());
        }
        return groups;
    }

    /**
     * Reads internal user search results.
     *
     * @param xml the search results XML; null or empty for none.
     * @param sourceDirectory the source directory of the found users.
     * @return a List of DefaultGovernmentUserInfo.
     * @throws WebADEUserProviderException if the XML cannot be read.
     */
    List parseInternalUserSearchResults(String xml, String sourceDirectory)
            throws WebADEUserProviderException {

        return parseUsers(xml, sourceDirectory, UserTypeCode.GOVERNMENT);
    }

    /**
     * Reads business user search results.
     *
     * @param xml the search results XML; null or empty for none.
     * @param sourceDirectory the source directory of the found users.
     * @return a List of DefaultBusinessPartnerUserInfo.
     * @throws WebADEUserProviderException if the XML cannot be read.
     */
    List parseBusinessPartnerUserSearchResults(String xml, String sourceDirectory)
            throws WebADEUserProviderException {

        return parseUsers(xml, sourceDirectory, UserTypeCode.BUSINESS_PARTNER);
    }

    private List parseUsers(String xml, String sourceDirectory, UserTypeCode userType)
            throws WebADEUserProviderException {

        List users = new ArrayList();
        NodeList nodes = getElements(xml, "user");
        for(int i=0; i<nodes.getLength(); i++) {
            Element node = (Element)nodes.item(i);
            AbstractWebADEUserInfo user;
            if(UserTypeCode.GOVERNMENT.equals(userType)) {
                DefaultGovernmentUserInfo govUser = new DefaultGovernmentUserInfo();
                govUser.setExpiryDate(getDate(node));
                govUser.setCity(getValue(node, "city"));
                govUser.setAccountType(getValue(node, "userAccountType"));
                govUser.setEmployeeId(getValue(node, "userEmployeeID"));
                user = govUser;
            }
            else {
                DefaultBusinessPartnerUserInfo bupUser = new DefaultBusinessPartnerUserInfo();
                bupUser.setExpiryDate(getDate(node));
                String businessGuid = getValue(node, "bOUGUID");
                bupUser.setBusinessGUID(businessGuid == null ? null : new GUID(businessGuid));
                bupUser.setBusinessLegalName(getValue(node, "bOULegalName"));
                bupUser.setBusinessTradingName(getValue(node, "bOUTradingName"));
                bupUser.setBusinessActivationCode(getValue(node, "bOUActivationCode"));
                bupUser.setBusinessNumber(getValue(node, "bOUBN"));
                bupUser.setIncorporationNumber(getValue(node, "bOUIncorporationNumber"));
                bupUser.setExtraProvincialRegistrationNumber(
                        getValue(node, "bOUExtraProRegistrationNumber"));
                user = bupUser;
            }
            UserCredentials credentials = user.getUserCredentials();
            credentials.setAccountName(getValue(node, "userId"));
            String guid = getValue(node, "userGUID");
            credentials.setUserGuid(guid == null ? null : new GUID(guid));
            credentials.setSourceDirectory(sourceDirectory);
            credentials.setUserTypeCode(userType);
            user.setVisible(CAPWebServicesProvider.TRUE_FLAG.equals(getValue(node, "userVisible")));
            user.setDisplayName(getValue(node, "displayName"));
            user.setLastName(getValue(node, "surname"));
            user.setFirstName(getValue(node, "givenName"));
            user.setMiddleInitial(getValue(node, "initials"));
            user.setEmailAddress(getValue(node, "mail"));
            user.setPhoneNumber(getValue(node, "telephoneNumber"));
            users.add(user);
        }
        return users;
    }

    private Date getDate(Element node) throws WebADEUserProviderException {

        String value = getValue(node, "userAccountExpires");
        try {
            return value == null ? null : new SimpleDateFormat(
                    CAPWebServicesProvider.DATETIME_FORMAT_PATTERN).parse(value);
        }
        catch(ParseException e) {
            throw new WebADEUserProviderException(new StringBuffer()
                .append("Search results hold an unreadable date: ").append(e).toString());
        }
    }

    /**
     * Returns the text of the first child element of the given name; null if
     * it is missing or empty.
     */
    private String getValue(Element node, String name) {

        NodeList values = node.getElementsByTagName(name);
        String value = values.getLength() == 0 ? null : values.item(0).getTextContent().trim();
        return value == null || value.length() == 0 ? null : value;
    }

    private NodeList getElements(String xml, String name) throws WebADEUserProviderException {

        try {
            String document = xml == null || xml.trim().length() == 0 ? "<none/>" : xml;
            Document parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(document)));
            return parsed.getElementsByTagName(name);
        }
        catch(Exception e) {
            throw new WebADEUserProviderException(new StringBuffer()
                .append("User services XML could not be read: ").append(e).toString());
        }
    }
}
