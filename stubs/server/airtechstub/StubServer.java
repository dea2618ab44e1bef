/*
 * Stand-in for the servers that the app talks to and that can't be had here: the web service
 * Webservice.asmx (OTP by SMS, handled grievance ids, area status, the two uploads) and the two
 * SOAP services ILineManAppCodeTreeUC and IMiniAirtechUC. It listens on 127.0.0.1, keeps its
 * state in memory, seeded from a plain data file (see stubs/sample-data.tsv), and prints the SMS
 * it would have sent instead of sending it.
 *
 * Run: StubServer PORT DATAFILE
 */
package airtechstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {
    static final String ASMX = "/airtech/Webservice.asmx/";
    static final String SERVICES = "/CTL/ERP/EIF/CommonService/IL/";
    static final String TEMPURI = "http://tempuri.org/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The fields of each kind of line in the data file, after the kind. */
    static final List<String> GRIEVANCE = Arrays.asList("GrievId", "TokenNo", "MobileNo", "Can", "Address",
            "RecvdDate", "GrievStatus", "SectionCode", "ReasonId", "Latitude", "Longitude", "ComplaintDesc");
    static final List<String> AREA = Arrays.asList("SectionCode", "Code", "Area", "Status");
    static final List<String> UPLOAD = Arrays.asList("MobileNo", "GrievId");
    /** The child elements of a grievance in a SOAP answer, in order. */
    static final List<String> ANSWERED = Arrays.asList("GrievId", "TokenNo", "MobileNo", "Can", "Address",
            "RecvdDate", "GrievStatus", "SectionCode", "Latitude", "Longitude", "ComplaintDesc");

    final List<Map<String, String>> grievances = new ArrayList<>();
    final List<Map<String, String>> areas = new ArrayList<>();
    /** Ids of the grievances whose work each mobile number uploaded. */
    final Map<String, Set<String>> uploaded = new LinkedHashMap<>();
    /** The JSON of each upload, in order. */
    public final List<JSONObject> sewerageUploads = new ArrayList<>();
    public final List<JSONObject> preventiveUploads = new ArrayList<>();
    final Map<String, String> sms = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    private StubServer(int port, String dataFile) throws IOException {
        String today = date().format(new Date());
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            String kind = fields[0];
            if (kind.equals("grievance")) {
                Map<String, String> grievance = record(GRIEVANCE, fields);
                // "today" stands for the day the server starts, so that today's list has rows.
                if (grievance.get("RecvdDate").equals("today")) {
                    grievance.put("RecvdDate", today);
                }
                grievances.add(grievance);
            } else if (kind.equals("area")) {
                areas.add(record(AREA, fields));
            } else if (kind.equals("upload")) {
                Map<String, String> upload = record(UPLOAD, fields);
                uploadedBy(upload.get("MobileNo")).add(upload.get("GrievId"));
            } else {
                throw new IOException("Unknown kind of line in " + dataFile + ": " + line);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The text of the last SMS sent to that number, or null. */
    public synchronized String lastSms(String mobileNo) {
        return sms.get(mobileNo);
    }

    private static Map<String, String> record(List<String> names, String[] fields) throws IOException {
        if (fields.length != names.size() + 1) {
            throw new IOException(fields[0] + " needs " + names.size() + " fields: " + names);
        }
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
            record.put(names.get(i), fields[i + 1]);
        }
        return record;
    }

    private Set<String> uploadedBy(String mobileNo) {
        Set<String> ids = uploaded.get(mobileNo);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            uploaded.put(mobileNo, ids);
        }
        return ids;
    }

    private static SimpleDateFormat date() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith(ASMX)) {
                    webService(exchange, path.substring(ASMX.length()), query, body);
                } else if (path.startsWith(SERVICES)) {
                    soap(exchange, path.substring(SERVICES.length()), body);
                } else {
                    answer(exchange, 404, "text/plain", "Not found: " + path);
                }
            }
        } catch (Exception e) {
            answer(exchange, 500, "text/plain", e.toString());
        }
    }

    private void webService(HttpExchange exchange, String method, Map<String, String> query, String body)
            throws Exception {
        if (method.equals("SendOTP")) {
            String mobileNo = required(query, "mobileNo");
            String otp = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
            sms.put(mobileNo, "Your Airtech OTP is: " + otp + " Do not share it.");
            System.out.println("SMS to " + mobileNo + ": " + sms.get(mobileNo));
            answer(exchange, 200, "text/plain", otp);
        } else if (method.equals("grievanceIDsforDB")) {
            JSONArray ids = new JSONArray();
            for (String id : uploadedBy(required(query, "MobileNo"))) {
                ids.put(new JSONObject().put("MCC_GRIEVANCE_ID", id));
            }
            answer(exchange, 200, "application/json", ids.length() == 0 ? "null" : ids.toString());
        } else if (method.equals("getAreaStatus")) {
            JSONArray list = new JSONArray();
            for (Map<String, String> area : areas) {
                if (area.get("SectionCode").equals(required(query, "SectionCode"))) {
                    list.put(new JSONObject().put("Code", area.get("Code")).put("Area", area.get("Area"))
                            .put("Status", area.get("Status")));
                }
            }
            answer(exchange, 200, "application/json", list.length() == 0 ? "null" : list.toString());
        } else if (method.equals("saveSewerageComplaintDetailsAirtech")) {
            JSONObject upload = new JSONObject(required(form(body), "Request"));
            Map<String, String> grievance = grievance(upload.getString("grievid"));
            if (grievance == null) {
                answer(exchange, 404, "text/plain", "No grievance " + upload.getString("grievid"));
                return;
            }
            grievance.put("GrievStatus", "3");
            uploadedBy(upload.getString("usermobileno")).add(upload.getString("grievid"));
            sewerageUploads.add(upload);
            answer(exchange, 200, "text/plain", "Details Saved Successfully");
        } else if (method.equals("savePreventiveMaintenance")) {
            JSONObject upload = new JSONObject(required(form(body), "Request"));
            for (Map<String, String> area : areas) {
                if (area.get("SectionCode").equals(upload.getString("sectioncode"))
                        && area.get("Code").equals(upload.getString("areacode"))) {
                    area.put("Status", "True");
                }
            }
            preventiveUploads.add(upload);
            answer(exchange, 200, "text/plain", "Preventive Maintenance Saved Successfully");
        } else {
            answer(exchange, 404, "text/plain", "Unknown method " + method);
        }
    }

    public synchronized Map<String, String> grievance(String grievId) {
        for (Map<String, String> grievance : grievances) {
            if (grievance.get("GrievId").equals(grievId)) {
                return grievance;
            }
        }
        return null;
    }

    private void soap(HttpExchange exchange, String service, String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body))).getDocumentElement();
        Element call = firstChild(firstChild(envelope));
        String method = call.getLocalName();
        Map<String, String> parameters = new LinkedHashMap<>();
        for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                parameters.put(node.getLocalName(), node.getTextContent());
            }
        }
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        if (!action.equals(TEMPURI + service + "/" + method)) {
            fault(exchange, "The SOAPAction " + action + " does not match " + service + "/" + method);
            return;
        }
        List<Map<String, String>> found = new ArrayList<>();
        String mobileTag = "MobileNo";
        try {
            if (service.equals("ILineManAppCodeTreeUC")
                    && method.equals("GetPendingGrievanceInformationByOrgUnitCodeAndReasonForLineManMobileApp")) {
                mobileTag = "MobileNumber";
                Date from = date().parse(required(parameters, "fromDate"));
                Date to = date().parse(required(parameters, "toDate"));
                for (Map<String, String> grievance : of(required(parameters, "orgUnitCode"), required(parameters, "reasonId"))) {
                    Date received = date().parse(grievance.get("RecvdDate"));
                    if (!received.before(from) && !received.after(to)) {
                        found.add(grievance);
                    }
                }
            } else if (service.equals("ILineManAppCodeTreeUC")
                    && method.equals("GetPendingGrievanceInfoBySectionAndReasonAndDatetimeForLineManMobileApp")) {
                Date day = date().parse(required(parameters, "dateTime"));
                for (Map<String, String> grievance : of(required(parameters, "sectionCode"), required(parameters, "reasonId"))) {
                    if (date().parse(grievance.get("RecvdDate")).equals(day)) {
                        found.add(grievance);
                    }
                }
            } else if (service.equals("IMiniAirtechUC") && method.equals("PendingGrievanceInfoBySectionCodeForMiniAirtech")) {
                found.addAll(of(required(parameters, "sectionCode"), required(parameters, "reasonId")));
            } else {
                fault(exchange, "Unknown method " + service + "/" + method);
                return;
            }
        } catch (ParseException | IllegalArgumentException e) {
            fault(exchange, e.getMessage());
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"")
                .append(ENV).append("\"><s:Body><").append(method).append("Response xmlns=\"").append(TEMPURI)
                .append("\"><").append(method).append("Result>");
        for (Map<String, String> grievance : found) {
            xml.append("<Grievance>");
            for (String field : ANSWERED) {
                String tag = field.equals("MobileNo") ? mobileTag : field;
                xml.append('<').append(tag).append('>').append(escape(grievance.get(field))).append("</").append(tag).append('>');
            }
            xml.append("</Grievance>");
        }
        xml.append("</").append(method).append("Result></").append(method).append("Response></s:Body></s:Envelope>");
        answer(exchange, 200, "text/xml; charset=utf-8", xml.toString());
    }

    private List<Map<String, String>> of(String sectionCode, String reasonId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> grievance : grievances) {
            if (grievance.get("SectionCode").equals(sectionCode) && grievance.get("ReasonId").equals(reasonId)) {
                list.add(grievance);
            }
        }
        return list;
    }

    private void fault(HttpExchange exchange, String message) throws IOException {
        answer(exchange, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\""
                + ENV + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></s:Fault></s:Body></s:Envelope>");
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("No element in " + parent.getLocalName());
    }

    private static String required(Map<String, String> values, String name) {
        String value = values.get(name);
        if (value == null) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return value;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
