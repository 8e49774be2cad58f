/*
 * Serves JSON calls and web pages from an in-memory data map on a loopback HTTP server: handle
 * sends /Interconnect_ paths to api and other known prefixes to web, and turns a thrown Fail into
 * a JSON error with its status and any other exception into a 500. Sign-in stores a Session in
 * sessions under a random 32-hex-digit token, and later calls find it through the Authorization
 * header; a Session still awaiting its second step passes only routes added with pendingCall. Web
 * tokens from webLogin or newWebToken map to a sign-in and a patient in webSessions, and sign-out
 * drops both. The register calls in the constructor add the extra routes before the server starts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the patient-portal server, used by the tests and the example runner.
 *
 * <p>A small working replacement built on the JDK's HTTP server. Every answer is computed from
 * the data file ({@code standin-data.json}) and the request; sign-ins and web sessions are kept
 * in memory. Dates in the data are relative to today ({@code DaysAgo}, {@code StartInDays}), so
 * answers never go stale.
 *
 * <p>Routes: {@code /Interconnect_YYYY/[patientIndex/]Controller/Method} for the JSON calls and
 * {@code /MyChart/...} for the web pages ({@link Pages}) and the letter PDFs ({@link Pdf}).
 */
public final class StandInServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";
    private static final Pattern LETTER_PDF = Pattern.compile("files/(?:([^/]+)/)?letter-([^/]+)\\.pdf", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOCUMENT_PDF = Pattern.compile("files/([^/]+)\\.pdf", Pattern.CASE_INSENSITIVE);
    private static final List<String> ROUTES = Arrays.asList("authentication/signin", "authentication/signout",
            "getmychartlogintokenfornpp", "getmycharturl");
    private static final List<String> PATIENT_ROUTES = Arrays.asList("appointments/getmonitoredappointment", "getmychartlogintoken");

    /** An error answer: the status code and a message sent as {"Error": message}. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A sign-in: its token, the user, and whether the two-step check is done. */
    static final class Session {
        final String token;
        final Map<String, Object> user;
        volatile boolean verified;

        Session(String token, Map<String, Object> user, boolean verified) {
            this.token = token;
            this.user = user;
            this.verified = verified;
        }
    }

    /** A web token handed out for the web pages, bound to a sign-in and one patient. */
    private static final class WebSession {
        final String signInToken;
        final Map<String, Object> patient;

        WebSession(String signInToken, Map<String, Object> patient) {
            this.signInToken = signInToken;
            this.patient = patient;
        }
    }

    /**
     * A JSON call of a signed-in user's patient (the index in the path, else the first patient):
     * the answer from the sign-in, the patient and the request's JSON body (empty for a GET).
     */
    interface PatientCall {
        Object answer(Session session, Map<String, Object> patient, Map<String, Object> body, HttpExchange ex) throws IOException;
    }

    private final Map<String, PatientCall> patientCalls = new ConcurrentHashMap<>();
    private final Set<String> pendingCalls = ConcurrentHashMap.newKeySet();
    private final Map<String, Object> data;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, WebSession> webSessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpServer server;

    private StandInServer(int port, Map<String, Object> data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        MyChartNow.register(this);
        HappeningSoon.register(this);
        Education.register(this);
        ToDo.register(this);
        CareTeam.register(this);
        new TwoFactor(this);
        TestResults.register(this);
        Appointments.register(this);
        server.start();
    }

    /** A new web token for the web pages of a sign-in's patient. */
    String newWebToken(Session session, Map<String, Object> patient) {
        String webToken = newToken();
        webSessions.put(webToken, new WebSession(session.token, patient));
        return webToken;
    }

    /** Starts on the given port (0 = any free port) with the data of /standin-data.json. */
    public static StandInServer start(int port) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json");
        if (in == null) {
            throw new FileNotFoundException("standin-data.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return start(port, reader);
        }
    }

    /** Starts on the given port (0 = any free port) with the given data. */
    public static StandInServer start(int port, Reader data) throws IOException {
        Object parsed;
        try {
            parsed = Json.parse(data);
        } catch (IllegalArgumentException e) {
            throw new IOException("Cannot read the stand-in data: " + e.getMessage(), e);
        }
        if (!(parsed instanceof Map)) {
            throw new IOException("The stand-in data must be a JSON object");
        }
        return new StandInServer(port, map(parsed));
    }

    /** Answers Controller/Method (any case) with the given call. */
    void patientCall(String route, PatientCall call) {
        patientCalls.put(route.toLowerCase(Locale.ROOT), call);
    }

    /** Like patientCall, for a call made before the sign-in's two-step verification is done too. */
    void pendingCall(String route, PatientCall call) {
        patientCall(route, call);
        pendingCalls.add(route.toLowerCase(Locale.ROOT));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/Interconnect";
    }

    /** The live, mutable data; every request reads it afresh. */
    public Map<String, Object> data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server;
        if (args.length > 1) {
            try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                server = start(port, reader);
            }
        } else {
            server = start(port);
        }
        System.out.println("Stand-in server listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.matches("/Interconnect_\\d{4}/.*")) {
                api(ex, path.substring(path.indexOf('/', 1) + 1));
            } else if (path.startsWith("/MyChart/")) {
                web(ex, path.substring("/MyChart/".length()));
            } else {
                throw new Fail(404, "Unknown path");
            }
        } catch (Fail f) {
            send(ex, f.status, JSON_TYPE, Collections.singletonMap("Error", f.getMessage()));
        } catch (Exception e) {
            System.err.println("Stand-in server: " + ex.getRequestURI() + " failed: " + e);
            send(ex, 500, JSON_TYPE, Collections.singletonMap("Error", "Internal error"));
        } finally {
            ex.close();
        }
    }

    /** The JSON calls; rest is the path after /Interconnect_YYYY/. */
    private void api(HttpExchange ex, String rest) throws IOException {
        Matcher m = Pattern.compile("(?:(\\d{1,9})/)?(.*)").matcher(rest);
        m.matches();
        Integer index = m.group(1) == null ? null : Integer.valueOf(m.group(1));
        String route = m.group(2).toLowerCase(Locale.ROOT);
        PatientCall call = patientCalls.get(route);
        if (call != null) {
            requireMethod(ex, "POST", "GET");
            Session session = session(ex, pendingCalls.contains(route));
            send(ex, 200, JSON_TYPE, call.answer(session, patient(session, index == null ? 0 : index),
                    ex.getRequestMethod().equals("GET") ? new LinkedHashMap<>() : body(ex), ex));
            return;
        }
        if (!(index == null ? ROUTES : PATIENT_ROUTES).contains(route)) {
            throw new Fail(404, "Unknown path");
        }
        requireMethod(ex, "POST");
        if (route.equals("authentication/signin")) {
            send(ex, 200, JSON_TYPE, signIn(body(ex), ex.getRequestHeaders().getFirst("X-Epic-DeviceID")));
            return;
        }
        Session session = session(ex, route.equals("authentication/signout"));
        if (route.equals("authentication/signout")) {
            sessions.remove(session.token);
            webSessions.values().removeIf(w -> w.signInToken.equals(session.token));
            send(ex, 200, JSON_TYPE, Collections.emptyMap());
            return;
        }
        Map<String, Object> patient = patient(session, index == null ? 0 : index);
        Map<String, Object> body = body(ex);
        Map<String, Object> answer = route.equals("appointments/getmonitoredappointment") ? monitoredAppointment(patient)
                : webLogin(session, patient, body, !route.equals("getmycharturl"));
        send(ex, 200, JSON_TYPE, answer);
    }

    /** The web pages and files; rest is the path after /MyChart/. */
    private void web(HttpExchange ex, String rest) throws IOException {
        String page = rest.toLowerCase(Locale.ROOT);
        Matcher letter = LETTER_PDF.matcher(rest);
        Matcher document = DOCUMENT_PDF.matcher(rest);
        if (page.equals("inside.asp")) {
            requireMethod(ex, "GET", "POST", "HEAD");
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) {
                form(new String(readAll(ex), StandardCharsets.UTF_8)).forEach(params::putIfAbsent);
            }
            WebSession web = webSessions.get(params.getOrDefault("token", ""));
            if (web == null) {
                redirect(ex, "/MyChart/bye.asp");
                return;
            }
            String mode = params.getOrDefault("mode", "");
            Map<String, Object> entry = webPage(mode);
            String title = entry != null ? str(entry, "Title") : mode.equalsIgnoreCase("labdetail") ? "Result Details" : "Page Not Found";
            send(ex, 200, HTML_TYPE, Pages.inside(data, mode, title, web.patient, params.get("token"), params));
        } else if (page.equals("home/logout")) {
            requireMethod(ex, "GET", "POST", "HEAD");
            redirect(ex, "/MyChart/bye.asp");
        } else if (page.equals("bye.asp")) {
            requireMethod(ex, "GET", "HEAD");
            send(ex, 200, HTML_TYPE, Pages.signedOut(data));
        } else if (letter.matches()) {
            requireMethod(ex, "GET", "HEAD");
            letterPdf(ex, letter.group(1), letter.group(2));
        } else if (document.matches()) {
            requireMethod(ex, "GET", "HEAD");
            documentPdf(ex, document.group(1));
        } else {
            throw new Fail(404, "Unknown path");
        }
    }

    // ---------------------------------------------------------------- JSON calls

    private Map<String, Object> signIn(Map<String, Object> body, String deviceId) {
        String username = required(body, "Username").trim();
        String password = required(body, "Password");
        Map<String, Object> user = null;
        for (Map<String, Object> candidate : maps(data.get("Users"))) {
            if (username.equalsIgnoreCase(str(candidate, "Username"))) {
                user = candidate;
            }
        }
        if (user == null || !password.equals(str(user, "Password"))) {
            throw new Fail(401, "Wrong username or password");
        }
        boolean twoFactor = user.get("TwoFactor") instanceof Map && !TwoFactor.trusts(user, deviceId);
        String token = newToken();
        sessions.put(token, new Session(token, user, !twoFactor));

        Map<String, Object> organization = map(data.get("Organization"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Token", token);
        out.put("TwoFactorRequired", twoFactor);
        if (twoFactor) {
            out.put("DeliveryMethods", list(map(user.get("TwoFactor")).get("DeliveryMethods")));
        }
        out.put("Features", list(organization.get("Features")));
        out.put("Organization", pick(organization, "ID", "Name", "Code", "SupportedFeatures", "CustomStrings", "Theme", "ScheduleType"));
        out.put("User", pick(user, "ID", "Username", "DisplayName", "Email", "SecurityPoints"));
        List<Object> patients = new ArrayList<>();
        List<Object> ids = list(user.get("Patients"));
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> patient = patientById(String.valueOf(ids.get(i)));
            Map<String, Object> entry = pick(patient, "ID");
            entry.put("Index", i);
            entry.put("Name", str(patient, "Name"));
            entry.put("Nickname", str(patient, "Nickname"));
            entry.put("BirthDate", str(patient, "BirthDate"));
            entry.put("IsProxy", i > 0);
            entry.put("IsDeceased", Boolean.TRUE.equals(patient.get("IsDeceased")));
            entry.put("URL", baseUrl());
            entry.put("SecurityPoints", list(patient.get("SecurityPoints")));
            patients.add(entry);
        }
        out.put("Patients", patients);
        return out;
    }

    /** The patient's earliest appointment that starts after now and has a location. */
    private Map<String, Object> monitoredAppointment(Map<String, Object> patient) {
        Map<String, Object> best = null;
        long bestStart = Long.MAX_VALUE;
        for (Map<String, Object> appointment : maps(patient.get("Appointments"))) {
            long start = LocalDate.now().plusDays(number(appointment, "StartInDays"))
                    .atTime(appointment.get("Time") == null ? LocalTime.of(9, 0) : LocalTime.parse(str(appointment, "Time")))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (appointment.get("Latitude") instanceof Number && appointment.get("Longitude") instanceof Number
                    && start > System.currentTimeMillis() && start < bestStart) {
                best = appointment;
                bestStart = start;
            }
        }
        if (best == null) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> appointment = pick(best, "Csn");
        appointment.put("StartTime", jsonDate(bestStart));
        appointment.putAll(pick(best, "Provider", "DepartmentName", "Latitude", "Longitude", "Radius"));
        appointment.put("PatientID", str(patient, "ID"));
        appointment.put("PatientName", str(patient, "Name"));
        return Collections.<String, Object>singletonMap("Appointment", appointment);
    }

    /** GetMyChartLoginToken and GetMyChartLoginTokenForNpp when loginToken is true, GetMyChartUrl otherwise. */
    private Map<String, Object> webLogin(Session session, Map<String, Object> patient, Map<String, Object> body, boolean loginToken) {
        String mode = required(body, "Mode").trim();
        String webToken = newToken();
        webSessions.put(webToken, new WebSession(session.token, patient));
        List<Object> params = new ArrayList<>(Arrays.asList(nameValue("mode", mode), nameValue("token", webToken)));
        for (Map<String, Object> parameter : maps(body.get("Parameters"))) {
            if (!str(parameter, "Name").trim().isEmpty()) {
                params.add(nameValue(str(parameter, "Name"), str(parameter, "Value")));
            }
        }
        Map<String, Object> page = webPage(mode);
        String inside = "http://localhost:" + port() + "/MyChart/inside.asp";
        Map<String, Object> out = new LinkedHashMap<>();
        if (loginToken && page != null && Boolean.TRUE.equals(page.get("SsoPost"))) {
            out.put("RedirectURL", inside);
            out.put("IsSSOPost", true);
            out.put("SSOParams", params);
        } else {
            StringBuilder url = new StringBuilder(inside);
            for (Object param : params) {
                url.append(url.length() == inside.length() ? '?' : '&').append(encode(str(map(param), "Name")))
                        .append('=').append(encode(str(map(param), "Value")));
            }
            out.put("RedirectURL", url.toString());
            if (loginToken) {
                out.put("IsSSOPost", false);
                out.put("SSOParams", Collections.emptyList());
            }
        }
        out.put("AllowedHosts", list(map(data.get("Organization")).get("AllowedHosts")));
        return out;
    }

    /** A letter as PDF, for the web token in its path or else the sign-in of the Authorization header. */
    private void letterPdf(HttpExchange ex, String webToken, String letterId) throws IOException {
        WebSession web = webToken == null ? null : webSessions.get(webToken);
        List<Map<String, Object>> patients = new ArrayList<>();
        if (web != null) {
            patients.add(web.patient);
        } else {
            for (Object id : list(session(ex, false).user.get("Patients"))) {
                patients.add(patientById(String.valueOf(id)));
            }
        }
        for (Map<String, Object> patient : patients) {
            for (Map<String, Object> letter : maps(patient.get("Letters"))) {
                if (letterId.equals(str(letter, "ID"))) {
                    String date = Pages.formatDate(LocalDate.now().minusDays(number(letter, "DaysAgo")));
                    ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"letter-" + letterId + ".pdf\"");
                    send(ex, 200, "application/pdf", Pdf.letter(str(letter, "Title"), str(letter, "From"), date, str(letter, "Body")));
                    return;
                }
            }
        }
        throw new Fail(404, "No such letter");
    }

    /** One of the organization's public documents as PDF; no sign-in is needed. */
    private void documentPdf(HttpExchange ex, String documentId) throws IOException {
        for (Map<String, Object> document : maps(map(data.get("Organization")).get("Documents"))) {
            if (documentId.equalsIgnoreCase(str(document, "ID"))) {
                String date = Pages.formatDate(LocalDate.now().minusDays(number(document, "DaysAgo")));
                send(ex, 200, "application/pdf", Pdf.letter(str(document, "Title"), str(map(data.get("Organization")), "Name"), date, str(document, "Body")));
                return;
            }
        }
        throw new Fail(404, "No such document");
    }

    // ---------------------------------------------------------------- requests and answers

    private static void requireMethod(HttpExchange ex, String... allowed) {
        if (!Arrays.asList(allowed).contains(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Allow", String.join(", ", allowed));
            throw new Fail(405, "Method not allowed");
        }
    }

    /** The verified sign-in of the Authorization header; a pending one too when allowPending. */
    private Session session(HttpExchange ex, boolean allowPending) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.regionMatches(true, 0, "MyChart ", 0, 8) ? header.substring(8).trim() : "";
        Session session = sessions.get(token);
        if (session == null || !(session.verified || allowPending)) {
            throw new Fail(401, "Not signed in");
        }
        return session;
    }

    private Map<String, Object> patient(Session session, int index) {
        List<Object> ids = list(session.user.get("Patients"));
        if (index >= ids.size()) {
            throw new Fail(403, "Not one of your patients");
        }
        return patientById(String.valueOf(ids.get(index)));
    }

    private Map<String, Object> patientById(String id) {
        for (Map<String, Object> patient : maps(data.get("Patients"))) {
            if (id.equals(str(patient, "ID"))) {
                return patient;
            }
        }
        throw new IllegalStateException("Patient " + id + " is missing from the data");
    }

    private Map<String, Object> webPage(String mode) {
        for (Map.Entry<String, Object> entry : map(data.get("WebPages")).entrySet()) {
            if (entry.getKey().equalsIgnoreCase(mode)) {
                return map(entry.getValue());
            }
        }
        return null;
    }

    /** The JSON object of the request body; an empty body counts as {}. */
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex), StandardCharsets.UTF_8);
        try {
            Object parsed = text.trim().isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(text);
            if (parsed instanceof Map) {
                return map(parsed);
            }
        } catch (IllegalArgumentException e) {
            throw new Fail(400, e.getMessage());
        }
        throw new Fail(400, "The body must be a JSON object");
    }

    static String required(Map<String, Object> body, String key) {
        Object value = body.get(key);
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            throw new Fail(400, key + " is required");
        }
        return (String) value;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses a=b&amp;c=d (a query or a form body); the first value of a name wins. */
    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (String pair : text == null ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new Fail(400, "Malformed parameters");
        }
        return params;
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, null, new byte[0]);
    }

    /** Sends a body (bytes, HTML text or a JSON map); HEAD answers get the headers only. */
    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : (body instanceof String ? (String) body : Json.write(body)).getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (ex.getRequestMethod().equals("HEAD") || bytes.length == 0) {
            if (bytes.length > 0) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            }
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    // ---------------------------------------------------------------- small helpers

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    static String jsonDate(long epochMillis) {
        return "/Date(" + epochMillis + ")/";
    }

    private static Map<String, Object> nameValue(String name, String value) {
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("Name", name);
        pair.put("Value", value);
        return pair;
    }

    static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            if (from.containsKey(key)) {
                out.put(key, from.get(key));
            }
        }
        return out;
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(Map<String, Object> map, String key) {
        return map.get(key) == null ? "" : map.get(key).toString();
    }

    static long number(Map<String, Object> map, String key) {
        return map.get(key) instanceof Number ? ((Number) map.get(key)).longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    /** The objects of a JSON array (anything else in it is skipped). */
    static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object item : list(value)) {
            if (item instanceof Map) {
                out.add(map(item));
            }
        }
        return out;
    }
}
