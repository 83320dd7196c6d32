package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's cloud server (a server that commands other machines, so not rebuilt):
 * the HTTP API under /api.php/ on 127.0.0.1, taking the app's POST forms, checking their vcode and
 * answering in the JSON its callers parse. Requests for the fixed region addresses arrive here as
 * absolute URIs through the http.proxyHost/http.proxyPort settings. State is kept in memory.
 * Each area of the API registers its paths with {@link #api}; plain files are served from
 * {@link #files}.
 */
public class CloudServer {

    /** One API path: the form fields in, the reply object (written as JSON) out. */
    public interface Api {
        Object handle(Map<String, String> form) throws Exception;
    }

    /** A member of the service: one per phone id, with its session and app lock. */
    public static class Member {
        public String phonemac;
        public String sid;
        public String lockpassword;
        public String lockpasswordstatus;
        public String email;
        public String devicetoken;
    }

    private static CloudServer instance;

    public final Gson gson = new Gson();
    /** Each request as "path body", oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, Member> members = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** The stand-in of this JVM, started on first use on a free port. */
    public static synchronized CloudServer get() {
        if (instance == null) {
            try {
                instance = new CloudServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(Hosts.ip()), 0), 50);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        registerMembers();
        CloudSettings.register(this);
        CloudMessages.register(this);
        CloudCameras.register(this);
        CloudGateways.register(this);
        CloudSystem.register(this);
        CloudSetup.register(this);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's PROJECT_URL takes. */
    public String url() {
        return "http://" + Hosts.ip() + ":" + port();
    }

    /** Forgets every member, request and file, as a fresh server. */
    public void reset() {
        requests.clear();
        members.clear();
        files.clear();
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    /** The last request made to the path, or null. */
    public String lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith(path + " ")) return requests.get(i);
        }
        return null;
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 1);
        if (data != null) reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> fail(String error) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", 0);
        reply.put("error", error);
        return reply;
    }

    /** The member whose session the form's sid names, or null. */
    public Member session(Map<String, String> form) {
        String sid = form.get("sid");
        for (Member m : members.values()) {
            if (m.sid != null && m.sid.equals(sid)) return m;
        }
        return null;
    }

    public Member member(String phonemac) {
        return members.computeIfAbsent(phonemac, k -> {
            Member m = new Member();
            m.phonemac = k;
            m.sid = md5("sid:" + k + ":" + System.nanoTime()).substring(0, 26);
            return m;
        });
    }

    private void registerMembers() {
        api("member/getUniquePhoneId", f -> {
            if (empty(f.get("androidID")) && empty(f.get("pseudoID"))) return fail("no device id");
            return ok(md5(f.get("androidID") + "|" + f.get("pseudoID") + "|" + f.get("OAID")).substring(0, 16));
        });
        api("member/login", f -> {
            if (empty(f.get("phonemac"))) return fail("phonemac");
            Member m = member(f.get("phonemac"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sid", m.sid);
            data.put("lockpassword", m.lockpassword == null ? "" : m.lockpassword);
            data.put("lockpasswordstatus", m.lockpasswordstatus == null ? "0" : m.lockpasswordstatus);
            data.put("email", m.email == null ? "" : m.email);
            return ok(data);
        });
        api("member/setgoogletoken", f -> {
            Member m = session(f);
            if (m == null) return fail("session");
            m.devicetoken = f.get("devicetoken");
            return ok(null);
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/form-data");
            byte[] raw = readAll(ex.getRequestBody());
            Map<String, String> parts = multipart ? parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9)) : null;
            String body = multipart ? parts.toString() : new String(raw, StandardCharsets.UTF_8);
            requests.add(path.replaceFirst("^/api\\.php/", "") + " " + body);
            byte[] file = files.get(path);
            if (file != null) {
                reply(ex, 200, file);
                return;
            }
            Api api = path.startsWith("/api.php/") ? apis.get(path.substring("/api.php/".length())) : null;
            if (api == null) {
                reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = multipart ? parts : parseForm(body);
            if (!multipart && !vcodeMatches(body, form)) {
                reply(ex, 403, gson.toJson(fail("vcode")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = api.handle(form);
            reply(ex, 200, (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The app signs a form with the MD5 of its body without the vcode pair. */
    static boolean vcodeMatches(String body, Map<String, String> form) {
        String vcode = form.get("vcode");
        if (vcode == null) return false;
        StringBuilder rest = new StringBuilder();
        for (String pair : body.split("&")) {
            if (pair.startsWith("vcode=")) continue;
            if (rest.length() > 0) rest.append('&');
            rest.append(pair);
        }
        return md5(rest.toString()).equals(vcode);
    }

    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return form;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * The fields of a multipart/form-data body (the app's uploads carry no vcode). A file part is
     * kept in {@link #files} under /upload/ and its field holds that path.
     */
    private Map<String, String> parseMultipart(byte[] raw, String boundary) {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) continue;
            String content = part.substring(end + 4, part.length() - 2);
            if (name.group(3) != null) {
                String file = "/upload/" + name.group(3);
                files.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name.group(1), file);
            } else {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
