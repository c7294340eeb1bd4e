// Stand-in for the app server and the certificate authority the app talks to: one small HTTP server on
// loopback, state in memory, seeded from stubs/data/seed.json. It also stands in for the SMS gateway:
// codes are made at random and printed to its log.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    /** One endpoint of the app server: takes the request, answers the JSON envelope. */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** A request as the endpoints see it. */
    public static class Request {
        public final String body;
        public final Map<String, String> headers = new HashMap<>();
        /** Text fields of a multipart or form body. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** File parts of a multipart body: name → bytes. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        private JSONObject json;

        Request(String body) {
            this.body = body;
        }

        /** The body as JSON (the app's hand-built bodies); keys are trimmed of spaces. */
        public JSONObject json() throws JSONException {
            if (json == null) {
                JSONObject raw = new JSONObject(body.isEmpty() ? "{}" : body);
                json = new JSONObject();
                for (java.util.Iterator<String> keys = raw.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.put(key.trim(), raw.get(key));
                }
            }
            return json;
        }
    }

    static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));
    static final SecureRandom RANDOM = new SecureRandom();

    final HttpServer http;
    final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Uploaded files by name, served under /files/. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Last SMS code sent to each phone number. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Answers a test puts in place of an app path's or CA act's JSON: an error page, a JSON error answer, or "" to drop the connection. */
    public final Map<String, String> broken = new ConcurrentHashMap<>();
    CaStandIn ca;
    /** The data: users, invitations, contracts, approvals, signatures, bank cards, messages, projects. */
    public JSONObject db;

    public StandInServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/app/", this::serveApp);
        http.createContext("/ca/", this::serveCa);
        http.createContext("/files/", this::serveFile);
        reset();
        LoginEndpoints.register(this);
        ContractEndpoints.register(this);
        ApprovalEndpoints.register(this);
        MineEndpoints.register(this);
        CertEndpoints.register(this);
    }

    /** Starts a server on the given port (0: a free one) of 127.0.0.1. */
    public static StandInServer start(int port) throws Exception {
        StandInServer server = new StandInServer(port);
        server.http.start();
        log("listening on " + server.appUrl() + " and " + server.caUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the seed data and forgets uploads and SMS codes. */
    public synchronized void reset() throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(new File(DATA, "seed.json").toPath()), StandardCharsets.UTF_8));
        uploads.clear();
        smsCodes.clear();
        broken.clear();
        ca = new CaStandIn(db.getJSONObject("ca").getString("application_code"), db.getJSONObject("ca").getString("password"));
    }

    public String appUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
    }

    public String caUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ca/";
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
    }

    /** The last SMS code sent to the phone (what the user reads on the phone). */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    // ---------------------------------------------------------------- the data

    /** The first row of the collection whose field equals the value, or null. */
    public JSONObject find(String collection, String field, String value) throws JSONException {
        JSONArray rows = db.getJSONArray(collection);
        for (int i = 0; i < rows.length(); i++) {
            if (value != null && value.equals(rows.getJSONObject(i).optString(field))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject user(String userId) throws JSONException {
        return find("users", "userId", userId);
    }

    /** The rows of the collection that belong to the user and whose other fields equal the given values (null: any). */
    public JSONArray select(String collection, String userId, String... fieldValues) throws JSONException {
        JSONArray rows = db.getJSONArray(collection);
        JSONArray selected = new JSONArray();
        next:
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!row.optString("userId").equals(userId)) {
                continue;
            }
            for (int f = 0; f < fieldValues.length; f += 2) {
                if (fieldValues[f + 1] != null && !fieldValues[f + 1].equals(row.optString(fieldValues[f]))) {
                    continue next;
                }
            }
            selected.put(row);
        }
        return selected;
    }

    /** Makes an SMS code for the phone, keeps it and prints it (the SMS gateway). */
    String sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": 验证码 " + code);
        return code;
    }

    /** True once for the code last sent to the phone. */
    boolean checkSms(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    /** Keeps an uploaded file and gives its URL. */
    String keepUpload(String name, byte[] data) {
        String stored = System.nanoTime() + "-" + name;
        uploads.put(stored, data);
        return fileUrl(stored);
    }

    // ---------------------------------------------------------------- envelopes

    static JSONObject ok() throws JSONException {
        return envelope(0, "操作成功");
    }

    static JSONObject ok(Object data) throws JSONException {
        return ok().put("data", data);
    }

    static JSONObject envelope(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** The page pageNum (from 1) of pageSize rows, as {code, msg, rows, total}. */
    static JSONObject page(JSONArray all, int pageNum, int pageSize) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.length(), pageNum * pageSize); i++) {
            rows.put(all.get(i));
        }
        return ok().put("rows", rows).put("total", all.length());
    }

    // ---------------------------------------------------------------- HTTP

    private void serveApp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length()).replaceAll("^/+", "");
        Request request = read(exchange);
        if (sendBroken(exchange, path)) {
            return;
        }
        Endpoint endpoint = endpoints.get(path);
        JSONObject reply;
        try {
            synchronized (this) {
                reply = endpoint == null ? envelope(404, "接口不存在: " + path) : endpoint.handle(request);
            }
        } catch (Exception e) {
            reply = new JSONObject(java.util.Collections.singletonMap("msg", "请求有误: " + e));
        }
        log("POST /app/" + path + " " + request.body.replaceAll("\\s+", " ") + " -> " + abbreviate(reply.toString()));
        send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveCa(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ca/".length());
        String query = exchange.getRequestURI().getRawQuery();
        String act = path.startsWith("qf/") ? path.substring(3)
                : query != null && query.startsWith("act=") ? query.substring(4) : path;
        Request request = read(exchange);
        if (sendBroken(exchange, act)) {
            return;
        }
        JSONObject reply;
        try {
            synchronized (this) {
                reply = ca.handle(act, request.fields);
            }
        } catch (Exception e) {
            reply = new JSONObject(java.util.Collections.singletonMap("info", "请求有误: " + e));
        }
        log("POST /ca/" + act + " " + request.fields.keySet() + " -> " + abbreviate(reply.toString()));
        send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the broken answer a test set for this path, if any. */
    private boolean sendBroken(HttpExchange exchange, String path) throws IOException {
        String page = broken.get(path);
        if (page == null) {
            return false;
        }
        log("POST " + path + " -> broken answer");
        if (page.isEmpty()) {
            exchange.close();
        } else {
            send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data = uploads.get(name);
        File seeded = new File(DATA, name);
        if (data == null && !name.contains("..") && seeded.isFile()) {
            data = Files.readAllBytes(seeded.toPath());
        }
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", data);
        }
    }

    private static String abbreviate(String text) {
        return text.length() > 300 ? text.substring(0, 300) + "…" : text;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Request request = new Request(type.startsWith("multipart/") ? "" : new String(raw, StandardCharsets.UTF_8));
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : request.body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else if (type.startsWith("multipart/")) {
            readMultipart(raw, type.substring(type.indexOf("boundary=") + 9), request);
        }
        return request;
    }

    /** Splits a multipart/form-data body into its text fields and file parts. */
    private static void readMultipart(byte[] raw, String boundary, Request request) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String header = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = header.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (header.contains("filename=\"")) {
                request.files.put(name, content);
                request.fileNames.put(name, header.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
