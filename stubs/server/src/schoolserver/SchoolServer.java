package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the school's web API and FTP host (see design.md, "Stand-ins"; contract: shared ref/api.md). HTTP on
 * localhost:18080, FTP on localhost:21. State lives in memory and starts from
 * stubs/server/data/seed.json on every start; the FTP root of school SC is target/school-files/SC, a fresh copy of
 * stubs/server/data/files/SC, served over HTTP at /s/SC/files/.
 */
public class SchoolServer {
    static final int HTTP_PORT = 18080, FTP_PORT = 21;
    static final String BASE = "http://localhost:" + HTTP_PORT + "/";
    static final Map<String, Character> ROLES = new HashMap<>();
    static { ROLES.put("teacher", 't'); ROLES.put("parent", 'p'); ROLES.put("principal", 'r'); }
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Api { Object call(School s, Req q) throws Exception; }

    /** Query parameters and JSON body fields by lower-case name, values trimmed; role is t, p or r (the API base). */
    static final class Req {
        final Map<String, String> v = new HashMap<>();
        char role;
        String s(String name) { String x = v.get(name.toLowerCase()); return x == null ? "" : x; }
        Integer i(String name) {
            try { return Integer.valueOf(s(name)); } catch (NumberFormatException e) { return null; }
        }
        List<String> list(String name) {
            List<String> r = new ArrayList<>();
            for (String x : s(name).split(",")) if (!x.trim().isEmpty()) r.add(x.trim());
            return r;
        }
    }

    final Map<String, School> schools = new LinkedHashMap<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final Path home = Paths.get(System.getProperty("schoolserver.home", "stubs/server"));
    private final Path files = Paths.get(System.getProperty("schoolserver.files", "target/school-files"));
    private HttpServer http;
    private FtpServer ftp;
    private ExecutorService pool;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("School server on " + BASE + " (FTP on port " + FTP_PORT + "); Ctrl+C stops it.");
        Thread.currentThread().join();
    }

    private static SchoolServer current;

    /** Starts a fresh server from the seed (stopping one this JVM still runs). */
    public static synchronized SchoolServer start() throws Exception {
        if (current != null) current.stop();
        SchoolServer s = new SchoolServer();
        s.load();
        AccountApi.register(s);
        ClassApi.register(s);
        BoardApi.register(s);
        try {
            s.startFtp();
            s.startHttp();
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return current = s;
    }

    public synchronized void stop() {
        if (current == this) current = null;
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (ftp != null && !ftp.isStopped()) ftp.stop();
    }

    /** Registers an API action ("Controller/Action") on the bases named by roles: t teacher, p parent, r principal. */
    void on(String roles, String path, Api api) {
        for (char r : roles.toCharArray()) routes.put(r + ":" + path.toLowerCase(), api);
    }

    private void load() throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(home.resolve("data/seed.json")), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("schools")) {
                School s = GSON.fromJson(e, School.class);
                schools.put(s.code, s);
            }
        }
        for (School s : schools.values()) {
            Path dir = files.resolve(s.code), seed = home.resolve("data/files").resolve(s.code);
            delete(dir);
            for (String sub : new String[]{"ProfilePic", "Gallery", "Attachments"}) Files.createDirectories(dir.resolve(sub));
            if (Files.isDirectory(seed)) copy(seed, dir);
        }
    }

    private void startFtp() throws Exception {
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setPort(FTP_PORT);
        f.addListener("default", l.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (School s : schools.values()) {
            BaseUser u = new BaseUser();
            u.setName(s.ftpUser);
            u.setPassword(s.ftpPassword);
            u.setHomeDirectory(files.resolve(s.code).toAbsolutePath().toString());
            u.setAuthorities(Collections.singletonList(new WritePermission()));
            users.save(u);
        }
        f.setUserManager(users);
        ftp = f.createServer();
        ftp.start();
    }

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "school-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
            Character role = parts.length == 5 ? ROLES.get(parts[2].toLowerCase()) : null;
            if (path.startsWith("/directory/logos/")) file(ex, home.resolve("data/logos"), path.substring(17));
            else if (path.startsWith("/site/")) file(ex, home.resolve("data/site"), path.substring(6));
            else if (parts.length >= 4 && parts[0].equals("s") && parts[2].equals("files"))
                file(ex, files.resolve(parts[1]), path.substring(path.indexOf("/files/") + 7));
            else if (path.equalsIgnoreCase("/School/ValidateSchoolCode")) json(ex, 200, AccountApi.validateSchoolCode(this, request(ex, 'd')));
            else if (role != null && parts[0].equals("s") && schools.containsKey(parts[1])) {
                Api api = routes.get(role + ":" + (parts[3] + "/" + parts[4]).toLowerCase());
                if (api == null) json(ex, 404, map("Message", "No such action: " + path));
                else {
                    Req q = request(ex, role);
                    Object reply;
                    synchronized (this) { reply = api.call(schools.get(parts[1]), q); }
                    json(ex, 200, reply);
                }
            } else json(ex, 404, map("Message", "Not found: " + path));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, map("Message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static Req request(HttpExchange ex, char role) throws IOException {
        Req q = new Req();
        q.role = role;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.v.put(decode(kv.substring(0, eq)).trim().toLowerCase(), decode(kv.substring(eq + 1)).trim());
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            JsonElement e = JsonParser.parseString(text(body));
            if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                JsonElement x = f.getValue();
                String val = x.isJsonNull() ? null : x.isJsonArray() ? join(x.getAsJsonArray()) : x.isJsonPrimitive() ? x.getAsString() : x.toString();
                if (val != null) q.v.put(f.getKey().toLowerCase(), val.trim());
            }
        }
        return q;
    }

    private static String join(JsonArray a) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : a) b.append(b.length() > 0 ? "," : "").append(e.getAsString());
        return b.toString();
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (what the app's StringEntity sends). */
    private static String text(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void file(HttpExchange ex, Path root, String rawName) throws IOException {
        Path f = root.resolve(decode(rawName.replace("+", "%2B"))).normalize();
        if (!f.startsWith(root.normalize()) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + rawName).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getFileName().toString().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException { Files.delete(f); return FileVisitResult.CONTINUE; }
            @Override public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException { Files.delete(d); return FileVisitResult.CONTINUE; }
        });
    }

    private static void copy(Path from, Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes a) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(d).toString())); return FileVisitResult.CONTINUE;
            }
            @Override public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                Files.copy(f, to.resolve(from.relativize(f).toString())); return FileVisitResult.CONTINUE;
            }
        });
    }

    /** A JSON object with keys in the given order: map("A", 1, "B", "x"). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
