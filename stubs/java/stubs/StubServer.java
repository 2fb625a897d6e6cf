/*
 * STAND-IN for the charity's server, which is not here. It answers every URL in Master from its
 * own in-memory data, loaded from stubs/data.json ("YYYY" in a date stands for this Solar Hijri
 * year, "YYYZ" for the last), and changes that data as the app calls it. Its licence check always
 * refuses. It serves the placeholder images in stubs/files under /files.
 * Start: mvn -q -DskipTests test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StubServer [-Dstub.port=8080]
 */
package stubs;

import org.cyririo.ghollakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class StubServer {

    static final int PAGE_SIZE = 30;
    final JSONObject db;
    final Map<String, JSONObject> locations = new HashMap<>();
    /** Every SMS the app asked to send, for a run to look at. */
    public final List<JSONObject> sentSms = new ArrayList<>();
    /** A plain socket server: it takes a '"' in a URL as the charity's server does, where the JDK's HTTP server refuses it. */
    private final ServerSocket http;

    public StubServer(int port) throws IOException, JSONException {
        int year = ShamsiDateUtil.GetCurrentShamsiYear();
        String text = new String(Files.readAllBytes(dir().resolve("data.json")), StandardCharsets.UTF_8)
                .replace("YYYY", String.valueOf(year)).replace("YYYZ", String.valueOf(year - 1));
        db = new JSONObject(text);
        http = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::acceptAll, "stand-in server").start();
    }

    static Path dir() {
        Path p = Paths.get("stubs");
        return Files.isDirectory(p) ? p : Paths.get("..", "stubs");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getLocalPort();
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080));
        System.out.println("Stand-in server at " + server.baseUrl() + " (set the app's BASE_URL to it)");
    }

    // ---------------------------------------------------------------- plumbing

    private void acceptAll() {
        while (!http.isClosed()) {
            try {
                Socket connection = http.accept();
                Thread t = new Thread(() -> serve(connection));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the requests of one connection in turn. */
    private void serve(Socket connection) {
        try (Socket c = connection; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream out = c.getOutputStream()) {
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] request = line.split(" ");
                int length = 0;
                String header;
                while ((header = readLine(in)) != null && !header.isEmpty())
                    if (header.toLowerCase().startsWith("content-length:"))
                        length = Integer.parseInt(header.substring(15).trim());
                handle(request[0], request[1], in.readNBytes(length), out);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n')
            if (ch != '\r')
                line.write(ch);
        return ch == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private void handle(String method, String target, byte[] request, OutputStream os) throws IOException {
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                Path file = dir().resolve("files").resolve(path.substring(7).replace("/", ""));
                if (Files.isRegularFile(file)) {
                    out = Files.readAllBytes(file);
                    type = "image/png";
                } else {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
                String raw = new String(request, StandardCharsets.UTF_8).trim();
                JSONObject body = raw.startsWith("{") ? new JSONObject(raw) : new JSONObject();
                Object answer;
                synchronized (this) {
                    answer = route(path.replaceFirst("^/api/", ""), method, q, body);
                }
                if (answer == null) {
                    status = 404;
                    answer = "";
                }
                if (!(answer instanceof JSONObject) && !(answer instanceof JSONArray))
                    type = "text/plain; charset=utf-8";
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (status != 200)
            System.err.println("stand-in server: " + status + " for " + method + " " + target);
        os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + out.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        os.write(out);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                v = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
            } catch (Exception ignored) {
            }
            q.put(k.toLowerCase(), v.replace("\"", "").trim());
        }
        return q;
    }

    private static String s(Map<String, String> q, String key) {
        String v = q.get(key.toLowerCase());
        return v == null || v.equals("null") || v.equals("-1") ? "" : v;
    }

    private static boolean b(Map<String, String> q, String key) {
        return Boolean.parseBoolean(q.get(key.toLowerCase()));
    }

    private static String bs(JSONObject body, String key) {
        Object v = body.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    private JSONArray table(String name) {
        return db.optJSONArray(name);
    }

    private JSONObject find(String table, String key, Object value) {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++)
            if (String.valueOf(t.optJSONObject(i).opt(key)).equals(String.valueOf(value)))
                return t.optJSONObject(i);
        return null;
    }

    private long nextId(String table, String key) {
        long max = 0;
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++)
            max = Math.max(max, t.optJSONObject(i).optLong(key));
        return max + 1;
    }

    private String name(String dictionary, Object id) {
        return db.optJSONObject(dictionary).optString(String.valueOf(id), "");
    }

    private String thisYear() {
        return String.valueOf(ShamsiDateUtil.GetCurrentShamsiYear());
    }

    /** Dates are yyyy/MM/dd text, so they compare as text. */
    private static boolean inRange(String date, String from, String to) {
        return (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
    }

    private boolean yearMatches(String date, boolean lastYear) {
        String year = lastYear ? String.valueOf(ShamsiDateUtil.GetCurrentShamsiYear() - 1) : thisYear();
        return date.startsWith(year);
    }

    private static JSONObject page(List<JSONObject> rows, String currentPage) throws JSONException {
        int p = Math.max(1, currentPage.isEmpty() ? 1 : Integer.parseInt(currentPage));
        JSONArray data = new JSONArray();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(rows.size(), p * PAGE_SIZE); i++)
            data.put(rows.get(i));
        return new JSONObject().put("TotalRecord", rows.size()).put("Data", data);
    }

    private List<JSONObject> select(String table, Predicate<JSONObject> keep) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++)
            if (keep.test(t.optJSONObject(i)))
                rows.add(t.optJSONObject(i));
        return rows;
    }

    private static boolean anyTrue(boolean... flags) {
        for (boolean f : flags)
            if (f)
                return true;
        return false;
    }

    // ---------------------------------------------------------------- the API

    private Object route(String api, String method, Map<String, String> q, JSONObject body) throws JSONException {
        switch (api) {
            case "License/Check":
                return new JSONObject().put("IsSuccess", false).put("Message", "کد لایسنس معتبر نیست");
            case "Mamor/Login":
                return login(body);
            case "GholakType/List":
                return table("ghollakTypes");
            case "GholakRequest/List":
                return requests(q);
            case "GholakRequest/TahvilMamorBeNikokar":
                return changeRequest(q, 1, 3);
            case "GholakRequest/TahvilNikokarBeMamor":
                return changeRequest(q, 2, 4);
            case "GholakRequest/Report":
                return requestReport(q);
            case "Gholak/GetLocation": {
                JSONObject at = locations.get(s(q, "gholakId") + "/" + s(q, "personId"));
                return at != null ? at : new JSONObject().put("X", JSONObject.NULL).put("Y", JSONObject.NULL);
            }
            case "Gholak/SetLocation":
                if (s(q, "x").isEmpty() || s(q, "y").isEmpty())
                    return "false";
                locations.put(s(q, "gholakId") + "/" + s(q, "PersonId"), new JSONObject().put("X", s(q, "x")).put("Y", s(q, "y")));
                return "true";
            case "Gholak/List":
                return gholaks(q);
            case "Gholak/Find": {
                JSONObject g = find("gholaks", "GholakId", bs(body, "GholakId"));
                return g == null ? new JSONObject() : new JSONObject().put("Data", gholakRow(g));
            }
            case "Gholak/Receivers":
                return receivers("GholakId", bs(body, "gholakId"));
            case "Person/Gholaks":
                return receivers("PersonId", bs(body, "personId"));
            case "Gholak/CreateTahvili":
                return createTahvili(body);
            case "GholakGhabz/List":
                return method.equals("POST") ? ghabzOfGholak(body) : ghabz(q);
            case "GholakGhabz/Create":
                return createGhabz(body, 7);
            case "GholakGhabz/CreateIssued":
                return createGhabz(body, 1);
            case "GholakGhabz/Action":
                return ghabzAction(body);
            case "GholakGhabz/Report":
                return ghabzReport(q);
            case "Street/List":
                return new JSONArray(select("streets", st -> st.optString("MamorId").equals(s(q, "mamorId"))
                        && st.optString("StreetName").contains(s(q, "filterStreetName"))));
            case "Person/Tells":
            case "Person/Mobiles":
                return phones(api.endsWith("Tells"), method.equals("POST") ? bs(body, "personId") : s(q, "personId"));
            case "Person/ContactInfo": {
                JSONObject p = find("persons", "PersonId", bs(body, "id"));
                return p == null ? new JSONObject() : new JSONObject().put("Data", p);
            }
            case "Person/EditContactInfo":
                return editContactInfo(body);
            case "Person/Search":
                return searchPersons(bs(body, "text"));
            case "Person/Addresses":
                return addresses(bs(body, "personId"));
            case "Person/Add":
                return addPerson(body);
            case "Sms/Send":
                sentSms.add(body);
                return new JSONObject().put("IsSuccess", !bs(body, "Mobile").isEmpty()).put("Message", "").put("Data", "true");
        }
        return null;
    }

    private JSONObject login(JSONObject body) throws JSONException {
        for (JSONObject u : select("users", u -> u.optString("UserName").equals(bs(body, "UserName"))
                && u.optString("Password").equals(bs(body, "Password"))))
            return new JSONObject().put("IsSuccess", true).put("Message", "").put("Data", new JSONObject(u.toString()).put("Password", JSONObject.NULL));
        return new JSONObject().put("IsSuccess", false).put("Message", "نام کاربری یا رمز عبور اشتباه است");
    }

    private JSONObject person(Object id) {
        JSONObject p = find("persons", "PersonId", id);
        return p != null ? p : new JSONObject();
    }

    private String fullName(JSONObject p) {
        return (p.optString("Name") + " " + p.optString("Family")).trim();
    }

    private String streetName(Object id) {
        JSONObject st = find("streets", "StreetId", id);
        return st == null ? "" : st.optString("StreetName");
    }

    private String typeName(Object id) {
        JSONObject t = find("ghollakTypes", "GholakTypeId", id);
        return t == null ? "" : t.optString("GholakTypeName");
    }

    // ---- requests

    private JSONObject requests(Map<String, String> q) throws JSONException {
        boolean typeNew = b(q, "GholakRequstTypeNew"), typeTakhlie = b(q, "GholakRequstTypeTakhlieh");
        boolean[] states = {b(q, "GholakRequestStateSabtAvalieh"), b(q, "GholakRequestStateTahvilKheiriehBeMamor"),
                b(q, "GholakRequestStateTahvilMamorBeNikokar"), b(q, "GholakRequestStateTahvilNikokarBeMamor"),
                b(q, "GholakRequestStateTahvilMamorBeKheirieh"), b(q, "GholakRequestStateGholakBargashti")};
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : select("requests", r -> r.optString("MamorId").equals(s(q, "mamortakhliehid")))) {
            JSONObject p = person(r.opt("PersonId"));
            JSONObject g = r.isNull("GholakId") ? null : find("gholaks", "GholakId", r.opt("GholakId"));
            int type = r.optInt("GholakRequestTypeId"), state = r.optInt("GholakRequestStateId");
            if (!yearMatches(r.optString("SabtDate"), b(q, "LastYear"))
                    || (anyTrue(typeNew, typeTakhlie) && !(type == 1 ? typeNew : typeTakhlie))
                    || (anyTrue(states) && !states[state - 1])
                    || (!s(q, "gholakid").isEmpty() && !r.optString("GholakId").equals(s(q, "gholakid")))
                    || (!s(q, "gholakno").isEmpty() && (g == null || !g.optString("GholakNo").equals(s(q, "gholakno"))))
                    || !fullName(p).contains(s(q, "personname"))
                    || (!s(q, "streetid").isEmpty() && !p.optString("StreetId").equals(s(q, "streetid")))
                    || (!s(q, "gholaktypeid").isEmpty() && !r.optString("GholakTypeId").equals(s(q, "gholaktypeid")))
                    || !p.optString("Mobile").contains(s(q, "filterMobile"))
                    || !inRange(r.optString("SabtDate"), s(q, "filterdatefrom"), s(q, "filterdateto")))
                continue;
            rows.add(new JSONObject().put("GholakRequestId", r.opt("GholakRequestId")).put("GholakId", r.opt("GholakId"))
                    .put("GholakTypeName", typeName(r.opt("GholakTypeId")))
                    .put("GholakRequestStateId", state).put("GholakRequestStateName", name("requestStates", state))
                    .put("GholakRequestTypeId", type).put("GholakRequestTypeName", name("requestTypes", type))
                    .put("SabtDate", r.optString("SabtDate")).put("TahvilGirandeh", fullName(p))
                    .put("Mobile", p.optString("Mobile")).put("Phone", p.optString("Tell")).put("Address", p.optString("Address"))
                    .put("Comment", r.optString("Comment")).put("PersonId", p.optLong("PersonId")));
        }
        return page(rows, s(q, "currentpage"));
    }

    /** A hand-over applies to a request of the given type that is not yet in the target state. */
    private String changeRequest(Map<String, String> q, int type, int newState) throws JSONException {
        JSONObject r = find("requests", "GholakRequestId", s(q, "gholakRequestId"));
        if (r == null || r.optInt("GholakRequestTypeId") != type || r.optInt("GholakRequestStateId") == newState
                || s(q, "gholakid").isEmpty())
            return "false";
        if (type == 2 && !r.isNull("GholakId") && !r.optString("GholakId").equals(s(q, "gholakid")))
            return "false";
        r.put("GholakRequestStateId", newState).put("GholakId", Long.parseLong(s(q, "gholakid")));
        return "true";
    }

    private JSONObject requestReport(Map<String, String> q) throws JSONException {
        String[] states = {"SabtAvalieh", "TahvilKheiriehBeMamor", "TahvilMamorBeNikokar", "TahvilNikokarBeMamor", "TahvilMamorBeKheirieh", "Bargashti"};
        JSONObject out = new JSONObject().put("MamorId", Integer.parseInt(s(q, "mamorId").isEmpty() ? "-1" : s(q, "mamorId")));
        for (String st : states)
            out.put("SumGholakNew" + st, 0).put("SumGholakTakhlieh" + st, 0);
        int all = 0;
        for (JSONObject r : select("requests", r -> r.optString("MamorId").equals(s(q, "mamorId")))) {
            JSONObject p = person(r.opt("PersonId"));
            if (!yearMatches(r.optString("SabtDate"), b(q, "LastYear"))
                    || (!s(q, "streetid").isEmpty() && !p.optString("StreetId").equals(s(q, "streetid")))
                    || (!s(q, "ghabztypeid").isEmpty() && (r.isNull("GholakId")
                    || !find("gholaks", "GholakId", r.opt("GholakId")).optString("GholakTakhliehTypeId").equals(s(q, "ghabztypeid"))))
                    || !inRange(r.optString("SabtDate"), s(q, "filtersabtdatefrom"), s(q, "filtersabtdateto")))
                continue;
            String key = (r.optInt("GholakRequestTypeId") == 1 ? "SumGholakNew" : "SumGholakTakhlieh") + states[r.optInt("GholakRequestStateId") - 1];
            out.put(key, out.getInt(key) + 1);
            all++;
        }
        return out.put("SumGholakRequest", all);
    }

    // ---- boxes

    private JSONObject gholakRow(JSONObject g) throws JSONException {
        JSONObject p = person(g.opt("PersonId"));
        return new JSONObject().put("GholakId", g.optLong("GholakId")).put("GholakNo", g.optLong("GholakNo"))
                .put("GholakTypeName", typeName(g.opt("GholakTypeId")))
                .put("GholakStateName", g.optBoolean("Useless") ? "غیر قابل استفاده" : g.optBoolean("Delivered") ? "تحویل شده" : "تحویل نشده")
                .put("GholakTakhliehTypeName", name("takhliehTypes", g.opt("GholakTakhliehTypeId")))
                .put("Mobile", p.optString("Mobile")).put("SabtDate", g.optString("SabtDate"))
                .put("StreetName", streetName(g.opt("StreetId"))).put("TahvilGirandeh", fullName(p)).put("Address", p.optString("Address"));
    }

    private JSONObject gholaks(Map<String, String> q) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : select("gholaks", g -> g.optString("MamorId").equals(s(q, "mamortakhliehid")))) {
            JSONObject p = person(g.opt("PersonId"));
            boolean delivered = b(q, "filterdelivered"), useless = b(q, "filteruseless");
            if (!yearMatches(g.optString("SabtDate"), b(q, "LastYear"))
                    || (!s(q, "gholakid").isEmpty() && !g.optString("GholakId").equals(s(q, "gholakid")))
                    || (!s(q, "gholakno").isEmpty() && !g.optString("GholakNo").equals(s(q, "gholakno")))
                    || !fullName(p).contains(s(q, "personname"))
                    || (!s(q, "streetid").isEmpty() && !g.optString("StreetId").equals(s(q, "streetid")))
                    || !p.optString("Mobile").contains(s(q, "mobile"))
                    || (!s(q, "gholaktypeid").isEmpty() && !g.optString("GholakTypeId").equals(s(q, "gholaktypeid")))
                    || (anyTrue(delivered, useless) && !((delivered && g.optBoolean("Delivered")) || (useless && g.optBoolean("Useless"))))
                    || !inRange(g.optString("SabtDate"), s(q, "filterdatefrom"), s(q, "filterdateto")))
                continue;
            rows.add(gholakRow(g));
        }
        return page(rows, s(q, "currentpage"));
    }

    private JSONArray receivers(String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : select("receivers", r -> r.optString(key).equals(value))) {
            JSONObject p = person(r.opt("PersonId"));
            JSONObject g = find("gholaks", "GholakId", r.opt("GholakId"));
            out.put(new JSONObject(r.toString()).put("TahvilGirandeh", fullName(p)).put("Mobile", p.optString("Mobile"))
                    .put("Address", p.optString("Address")).put("StreetName", streetName(p.opt("StreetId")))
                    .put("GholakTakhliehTypeName", name("takhliehTypes", r.opt("GholakTakhliehTypeId")))
                    .put("GholakNo", g == null ? 0 : g.optLong("GholakNo")).put("GholakTypeName", g == null ? "" : typeName(g.opt("GholakTypeId"))));
        }
        return out;
    }

    /** Hands a box to a person: the box is made if new, and the person becomes its receiver. */
    private String createTahvili(JSONObject body) throws JSONException {
        long gholakId = body.optLong("GholakId");
        if (gholakId <= 0 || find("persons", "PersonId", body.opt("PersonId")) == null)
            return "0";
        JSONObject g = find("gholaks", "GholakId", gholakId);
        if (g == null) {
            g = new JSONObject().put("GholakId", gholakId).put("GholakNo", gholakId / 10);
            table("gholaks").put(g);
        }
        for (JSONObject r : select("receivers", r -> r.optLong("GholakId") == gholakId && !r.optBoolean("Hazf")))
            r.put("Hazf", true).put("HazfDate", bs(body, "SabtDate"));
        g.put("MamorId", body.optLong("MamorId")).put("PersonId", body.optLong("PersonId")).put("StreetId", body.optInt("StreetId"))
                .put("GholakTypeId", body.optInt("GholakTypeId")).put("GholakTakhliehTypeId", body.optInt("GholakTakhliehTypeId"))
                .put("SabtDate", bs(body, "SabtDate")).put("Delivered", true).put("Useless", false);
        table("receivers").put(new JSONObject().put("GholakPersonId", nextId("receivers", "GholakPersonId")).put("GholakId", gholakId)
                .put("PersonId", body.optLong("PersonId")).put("SabtDate", bs(body, "SabtDate")).put("HazfDate", "").put("Hazf", false)
                .put("GholakTakhliehTypeId", body.optInt("GholakTakhliehTypeId")));
        return String.valueOf(gholakId);
    }

    // ---- receipts

    private JSONObject ghabzRow(JSONObject h) throws JSONException {
        JSONObject g = find("gholaks", "GholakId", h.opt("GholakId"));
        if (g == null)
            g = new JSONObject();
        JSONObject p = person(h.opt("PersonId"));
        int state = h.optInt("GholakGhabzStateId");
        return new JSONObject(h.toString()).put("GholakNo", g.optLong("GholakNo")).put("PersonFullName", fullName(p))
                .put("Name", p.optString("Name")).put("Family", p.optString("Family")).put("Year", h.optInt("Year"))
                .put("MonthTypeName", name("monthTypes", h.opt("MonthTypeId"))).put("StreetId", p.optInt("StreetId"))
                .put("StreetName", streetName(p.opt("StreetId"))).put("GholakTakhliehTypeId", g.optInt("GholakTakhliehTypeId"))
                .put("GholakTakhliehTypeName", name("takhliehTypes", g.opt("GholakTakhliehTypeId")))
                .put("GholakTypeName", typeName(g.opt("GholakTypeId"))).put("Address", p.optString("Address"))
                .put("Mobile", p.optString("Mobile")).put("Tell", p.optString("Tell")).put("GholakGhabzStateName", name("ghabzStates", state))
                .put("MamorFullName", "");
    }

    private JSONObject ghabz(Map<String, String> q) throws JSONException {
        boolean[] states = {b(q, "filterSaderShodeh"), b(q, "filterChapShodeh"), b(q, "filterTakhliehShodeh"), b(q, "filterTakhliehDarAyandeh"),
                b(q, "filterBatelShodeh"), b(q, "filterEnseraf"), b(q, "filterShomareshShodeh")};
        String months = s(q, "monthTypeId").replaceAll("[\\[\\] ]", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : select("ghabz", h -> h.optString("MamorId").equals(s(q, "mamorid")))) {
            JSONObject row = ghabzRow(h);
            if (!String.valueOf(row.optInt("Year")).equals(b(q, "LastYear") ? String.valueOf(ShamsiDateUtil.GetCurrentShamsiYear() - 1) : thisYear())
                    || (anyTrue(states) && !states[h.optInt("GholakGhabzStateId") - 1])
                    || (!s(q, "gholakTakhliehTypeId").isEmpty() && !row.optString("GholakTakhliehTypeId").equals(s(q, "gholakTakhliehTypeId")))
                    || (!months.isEmpty() && !("," + months + ",").contains("," + h.optString("MonthTypeId") + ","))
                    || (!s(q, "streetId").isEmpty() && !row.optString("StreetId").equals(s(q, "streetId")))
                    || (!s(q, "radif").isEmpty() && !h.optString("Radif").equals(s(q, "radif")))
                    || !row.optString("Name").contains(s(q, "Name")) || !row.optString("Family").contains(s(q, "Family"))
                    || (!s(q, "gholakNo").isEmpty() && !row.optString("GholakNo").equals(s(q, "gholakNo")))
                    || (!s(q, "gholakId").isEmpty() && !h.optString("GholakId").equals(s(q, "gholakId")))
                    || ((!s(q, "filterShomareshDateFrom").isEmpty() || !s(q, "filterShomareshDateTo").isEmpty())
                    && (h.optString("ShomareshDate").isEmpty() || !inRange(h.optString("ShomareshDate"), s(q, "filterShomareshDateFrom"), s(q, "filterShomareshDateTo")))))
                continue;
            rows.add(row);
        }
        return page(rows, s(q, "currentPage"));
    }

    private JSONArray ghabzOfGholak(JSONObject body) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject h : select("ghabz", h -> h.optString("GholakId").equals(bs(body, "gholakId"))))
            out.put(ghabzRow(h));
        return out;
    }

    private String createGhabz(JSONObject body, int state) throws JSONException {
        JSONObject g = find("gholaks", "GholakId", body.opt("GholakId"));
        if (g == null || body.optLong("PersonId") <= 0)
            return "0";
        String today = ShamsiDateUtil.getCurrentShamsiDate();
        long id = nextId("ghabz", "GholakGhabzId");
        long radif = select("ghabz", h -> h.optString("GholakId").equals(g.optString("GholakId"))).size() + 1;
        table("ghabz").put(new JSONObject().put("GholakGhabzId", id).put("GholakId", g.optLong("GholakId")).put("PersonId", body.optLong("PersonId"))
                .put("MamorId", body.optLong("MamorId")).put("Year", ShamsiDateUtil.GetCurrentShamsiYear())
                .put("MonthTypeId", body.optInt("MonthTypeId")).put("Radif", radif).put("Amount", body.optLong("Amount"))
                .put("GholakGhabzStateId", state).put("Date", today).put("ShomareshDate", state == 7 ? today : "")
                .put("TakhliehDate", state == 7 ? today : "").put("PrintDate", ""));
        return String.valueOf(id);
    }

    /** print keeps the state; the others move the receipt on, as the folder's buttons allow. */
    private String ghabzAction(JSONObject body) throws JSONException {
        JSONObject h = find("ghabz", "GholakGhabzId", body.opt("GholakGhabzId"));
        if (h == null)
            return "false";
        int state = h.optInt("GholakGhabzStateId");
        String today = ShamsiDateUtil.getCurrentShamsiDate();
        switch (bs(body, "Action")) {
            case "print":
                if (state != 3 && state != 7)
                    return "false";
                h.put("PrintDate", today);
                return "true";
            case "count":
                if (state == 5 || state == 6 || state == 7 || body.optLong("Amount") <= 0)
                    return "false";
                h.put("GholakGhabzStateId", 7).put("Amount", body.optLong("Amount")).put("ShomareshDate", today);
                return "true";
            case "discharge":
                return move(h, 3, state, today);
            case "future":
                return state == 1 || state == 2 ? move(h, 4, state, today) : "false";
            case "cancel":
                return move(h, 5, state, today);
            case "withdraw":
                return move(h, 6, state, today);
        }
        return "false";
    }

    private static String move(JSONObject h, int to, int state, String today) throws JSONException {
        if (state == 3 || state == 5 || state == 6 || state == 7)
            return "false";
        h.put("GholakGhabzStateId", to);
        if (to == 3)
            h.put("TakhliehDate", today);
        return "true";
    }

    private JSONObject ghabzReport(Map<String, String> q) throws JSONException {
        String[] states = {"Sadershodeh", "Chapshodeh", "Takhliehshodeh", "TakhliehDarAyandeh", "Batelshodeh", "Enseraf", "Shomareshshodeh"};
        JSONObject out = new JSONObject().put("MamorId", Integer.parseInt(s(q, "mamorId").isEmpty() ? "-1" : s(q, "mamorId")));
        JSONObject user = find("users", "MamorId", s(q, "mamorId"));
        out.put("MAMOR_FULL_NAME", user == null ? "" : user.optString("FullName"));
        for (String st : states)
            out.put("SumGholakGhabz" + st, 0).put("SumAmountGholakGhabz" + st, 0L);
        int count = 0;
        long amount = 0;
        for (JSONObject h : select("ghabz", h -> h.optString("MamorId").equals(s(q, "mamorId")))) {
            JSONObject row = ghabzRow(h);
            String date = h.optString("ShomareshDate").isEmpty() ? h.optString("Date") : h.optString("ShomareshDate");
            if (!String.valueOf(row.optInt("Year")).equals(b(q, "LastYear") ? String.valueOf(ShamsiDateUtil.GetCurrentShamsiYear() - 1) : thisYear())
                    || (!s(q, "ghabztypeid").isEmpty() && !row.optString("GholakTakhliehTypeId").equals(s(q, "ghabztypeid")))
                    || (!s(q, "filtermonthtypeid").isEmpty() && !h.optString("MonthTypeId").equals(s(q, "filtermonthtypeid")))
                    || (!s(q, "filterstreetid").isEmpty() && !row.optString("StreetId").equals(s(q, "filterstreetid")))
                    || !inRange(date, s(q, "filtershomareshdatefrom"), s(q, "filtershomareshdateto")))
                continue;
            String st = states[h.optInt("GholakGhabzStateId") - 1];
            out.put("SumGholakGhabz" + st, out.getInt("SumGholakGhabz" + st) + 1)
                    .put("SumAmountGholakGhabz" + st, out.getLong("SumAmountGholakGhabz" + st) + h.optLong("Amount"));
            count++;
            amount += h.optLong("Amount");
        }
        return out.put("SumGholakGhabz", count).put("SumAmountGholakGhabz", amount);
    }

    // ---- persons

    private JSONArray phones(boolean tells, String personId) throws JSONException {
        JSONObject p = find("persons", "PersonId", personId);
        JSONArray out = new JSONArray();
        if (p == null)
            return out;
        String[][] fields = tells ? new String[][]{{"Tell", "تلفن"}, {"HomeTell", "منزل"}, {"OfficeTell", "محل کار"}}
                : new String[][]{{"Mobile", "همراه"}, {"Mobile2", "همراه دوم"}};
        for (String[] f : fields)
            if (!p.optString(f[0]).isEmpty())
                out.put(new JSONObject().put("PersonId", p.optLong("PersonId")).put(tells ? "TellName" : "MobileName", f[1])
                        .put(tells ? "Tell" : "Mobile", p.optString(f[0])));
        return out;
    }

    private JSONObject editContactInfo(JSONObject body) throws JSONException {
        JSONObject p = find("persons", "PersonId", bs(body, "PersonId"));
        if (p == null)
            return new JSONObject().put("IsSuccess", false).put("Message", "نیکوکار یافت نشد").put("Data", "false");
        for (String f : new String[]{"Tell", "Mobile", "Mobile2", "Address", "HomeTell", "HomeAddr", "OfficeTell", "Fax", "OfficeAddr"})
            p.put(f, bs(body, f));
        return new JSONObject().put("IsSuccess", true).put("Message", "").put("Data", "true");
    }

    private JSONArray searchPersons(String text) {
        return new JSONArray(select("persons", p -> !text.isEmpty() && (fullName(p).contains(text) || p.optString("Mobile").contains(text)
                || p.optString("NationalCode").contains(text) || p.optString("PersonId").equals(text))));
    }

    private JSONArray addresses(String personId) throws JSONException {
        JSONObject p = find("persons", "PersonId", personId);
        JSONArray out = new JSONArray();
        if (p == null)
            return out;
        for (String[] f : new String[][]{{"Address", "آدرس"}, {"HomeAddr", "منزل"}, {"OfficeAddr", "محل کار"}})
            if (!p.optString(f[0]).isEmpty())
                out.put(new JSONObject().put("AddressName", f[1]).put("Address", p.optString(f[0])));
        return out;
    }

    private String addPerson(JSONObject body) throws JSONException {
        if (bs(body, "Name").isEmpty() || bs(body, "Family").isEmpty())
            return "0";
        long id = nextId("persons", "PersonId");
        JSONObject p = new JSONObject().put("PersonId", id).put("StreetId", 0);
        for (String f : new String[]{"Name", "Family", "Mobile", "Address", "NationalCode", "FatherName", "Job", "Tell", "Mobile2",
                "HomeTell", "OfficeTell", "Fax", "HomeAddr", "OfficeAddr"})
            p.put(f, bs(body, f));
        table("persons").put(p);
        return String.valueOf(id);
    }
}
