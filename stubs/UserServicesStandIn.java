/*
 * Stand-in for the remote user-services SOAP endpoint that CAPWebServicesProvider calls, which
 * can't be had here. It serves the users of a data file (stubs/users.xml) over HTTP on
 * 127.0.0.1, reading the requests that UserServicesSoapStub sends and answering in the form it
 * reads back, for the six operations the provider calls. JDK only; start it with
 *   java stubs/UserServicesStandIn.java stubs/users.xml <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UserServicesStandIn {

    private static final String NAMESPACE = "urn:webade:user-services";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Search criteria: argument, its match word argument (none: "is"), the user field. */
    private static final String[][] CRITERIA = {
        { "userID", "userIDMatch", "userId" }, { "userName", null, "displayName" },
        { "userFN", "userFNMatch", "givenName" }, { "userSN", "userSNMatch", "surname" },
        { "userInit", "userInitMatch", "initials" }, { "userEMail", "userEMailMatch", "mail" },
        { "userPhone", "userPhoneMatch", "telephoneNumber" },
        { "userCity", "userCityMatch", "city" }, { "userAccountType", null, "userAccountType" } };

    private final List<Element> users = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        UserServicesStandIn standIn = new UserServicesStandIn();
        NodeList nodes = parse(new InputSource(new File(args[0]).toURI().toString()))
                .getElementsByTagName("user");
        for (int i = 0; i < nodes.getLength(); i++) {
            standIn.users.add((Element) nodes.item(i));
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("User services stand-in with " + standIn.users.size()
                + " users listening on http://127.0.0.1:" + args[1] + "/");
    }

    private void handle(HttpExchange exchange) {
        int status = 200;
        Document answer;
        try {
            Element body = (Element) parse(new InputSource(exchange.getRequestBody()))
                    .getElementsByTagNameNS(SOAP, "Body").item(0);
            Element request = children(body).get(0);
            Map<String, String> in = new LinkedHashMap<>();
            for (Element argument : children(request)) {
                in.put(argument.getLocalName(), argument.getTextContent());
            }
            Map<String, String> out = new LinkedHashMap<>();
            String operation = request.getLocalName();
            int result = answer(operation, in, out);
            answer = envelope();
            Element response = add(answer.getDocumentElement().getFirstChild(), NAMESPACE,
                    operation + "Response", null);
            add(response, NAMESPACE, operation + "Result", String.valueOf(result));
            for (Map.Entry<String, String> value : out.entrySet()) {
                add(response, NAMESPACE, value.getKey(), value.getValue());
            }
        }
        catch (Exception e) {
            status = 500;
            answer = envelope();
            Element fault = add(answer.getDocumentElement().getFirstChild(), SOAP, "Fault", null);
            add(fault, null, "faultcode", "soapenv:Server");
            add(fault, null, "faultstring", String.valueOf(e));
        }
        try (OutputStream stream = exchange.getResponseBody()) {
            byte[] bytes = write(answer).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            stream.write(bytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Performs one operation; returns its result, 0 for success, and puts the answered fields in out. */
    private int answer(String operation, Map<String, String> in, Map<String, String> out)
            throws Exception {
        if (find(in.get("requestingUserType"), in.get("requestingUserGUID"), "") == null) {
            out.put("errMsg", "Unknown requesting user " + in.get("requestingUserType") + " "
                    + in.get("requestingUserGUID") + ".");
            return 1;
        }
        if (operation.startsWith("search")) {
            return search(in, out);
        }
        Element user = find(in.get("targetUserType"), in.get("userGUID"), in.get("userId"));
        if (user == null) {
            out.put("errMsg", "Unknown " + in.get("targetUserType") + " user '" + in.get("userId")
                    + "' " + in.get("userGUID") + ".");
            return 2;
        }
        if (operation.equals("getInternalUserGroupInfo")) {
            StringBuilder groups = new StringBuilder("<groups>");
            int count = 0;
            NodeList sent = parse(new InputSource(new StringReader(in.get("xmlGroupList"))))
                    .getElementsByTagName("group");
            for (int i = 0; i < sent.getLength(); i++) {
                String group = sent.item(i).getTextContent().trim();
                for (Element member : children(user)) {
                    if (member.getTagName().equals("group")
                            && sameGuid(member.getTextContent(), group)) {
                        groups.append("<group>").append(group).append("</group>");
                        count++;
                    }
                }
            }
            out.put("resultsCount", String.valueOf(count));
            out.put("xmlGroupList", groups.append("</groups>").toString());
            return 0;
        }
        for (Element field : children(user)) {
            if (in.containsKey(field.getTagName())) {
                out.put(field.getTagName(), field.getTextContent());
            }
        }
        return 0;
    }

    private int search(Map<String, String> in, Map<String, String> out) throws Exception {
        int limit = Integer.parseInt(in.get("searchLimit").trim());
        Document results = parse(new InputSource(new StringReader("<users/>")));
        int count = 0;
        for (Element user : users) {
            if (user.getAttribute("type").equals(in.get("targetUserType")) && matches(user, in)) {
                if (++count <= limit) {
                    Element result = add(results.getDocumentElement(), null, "user", null);
                    for (Element field : children(user)) {
                        if (!field.getTagName().equals("group")) {
                            add(result, null, field.getTagName(), field.getTextContent());
                        }
                    }
                }
            }
        }
        out.put("resultsCount", String.valueOf(Math.min(count, limit)));
        out.put("moreData", String.valueOf(count > limit));
        out.put("xmlResults", write(results));
        return 0;
    }

    private boolean matches(Element user, Map<String, String> in) {
        String business = in.getOrDefault("businessGUID", "");
        if (!business.isEmpty() && !sameGuid(business, field(user, "bOUGUID"))) {
            return false;
        }
        for (String[] criterion : CRITERIA) {
            String wanted = in.getOrDefault(criterion[0], "").toLowerCase();
            String match = criterion[1] == null ? "is" : in.getOrDefault(criterion[1], "is");
            String value = field(user, criterion[2]).toLowerCase();
            if (!wanted.isEmpty() && !(match.equals("begins with") ? value.startsWith(wanted)
                    : match.equals("ends with") ? value.endsWith(wanted)
                    : match.equals("contains") ? value.contains(wanted) : value.equals(wanted))) {
                return false;
            }
        }
        return true;
    }

    /** Finds the user of the type by GUID when one is given, else by user id ignoring case. */
    private Element find(String type, String guid, String userId) {
        for (Element user : users) {
            if (user.getAttribute("type").equals(type) && (guid != null && !guid.isEmpty()
                    ? sameGuid(guid, field(user, "userGUID"))
                    : userId != null && !userId.isEmpty() && userId.equalsIgnoreCase(field(user, "userId")))) {
                return user;
            }
        }
        return null;
    }

    private static boolean sameGuid(String guid1, String guid2) {
        return guid1.replaceAll("[-{}\\s]", "").equalsIgnoreCase(guid2.replaceAll("[-{}\\s]", ""));
    }

    private static String field(Element user, String name) {
        NodeList values = user.getElementsByTagName(name);
        return values.getLength() == 0 ? "" : values.item(0).getTextContent().trim();
    }

    private static List<Element> children(Node parent) {
        List<Element> elements = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    private static Element add(Node parent, String namespace, String name, String text) {
        Document document = parent.getOwnerDocument();
        Element element = document.createElementNS(namespace, name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    private static Document envelope() {
        try {
            return parse(new InputSource(new StringReader("<soapenv:Envelope xmlns:soapenv=\""
                    + SOAP + "\"><soapenv:Body/></soapenv:Envelope>")));
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document parse(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(source);
    }

    private static String write(Document document) throws Exception {
        StringWriter text = new StringWriter();
        TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(document), new StreamResult(text));
        return text.toString();
    }
}
