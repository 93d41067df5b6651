// Stands in for the app's config, transliteration, learned-word upload and sticker/GIF CDN servers (one HTTPS server).
// POST /JohnDoe/EasyKeyboard/GujaratiKeyboard.php  PName=<package> -> <data>/config/<PName>.txt as is, 404 if missing.
// POST /request  text, itc, num -> ["SUCCESS",[[text,[candidates],[],{}]]] by ICU4J Latin-Gujarati; 400 without text.
// POST /api/hindi/v1/add  data, id -> {"result":"success"}; GET /api/hindi/v1/list -> [{"id":..,"data":..}] so far.
// GET /files/<path> -> <data>/cdn/files/<path>.  Properties: stub.port (443); stub.keystore (PKCS12, password changeit,
// alias stub; default target/stub-server.p12); stub.data (read at each request; default stubs/server/data).
package stubserver;

import com.ibm.icu.text.Transliterator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs one HTTPS server whose single context hands every request to handle, which routes by path
 * and method and closes the exchange in every case. start loads a PKCS12 keystore, builds the TLS
 * context and binds on a daemon thread, and sets the static server field only when binding
 * succeeds. The shared state is the uploads list, guarded by its own lock, and the transliterator,
 * used under its own lock. Form bodies are parsed on each request, JSON is written by hand through
 * quote, and isJson decides whether an uploaded value is echoed raw or as a string.
 */
public class StubServer {

    /**
     * Opens both the keystore and the key inside it, so the two must share this password.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * Matches one JSON string, number or literal. Possessive quantifiers stop backtracking on long
     * strings. "01" matches as "0" and then "1", which isJson later rejects.
     */
    private static final Pattern ATOM = Pattern.compile(
            "\"(?:[^\"\\\\\\x00-\\x1f]++|\\\\[\"\\\\/bfnrt]|\\\\u[0-9a-fA-F]{4})*+\""
            + "|-?(?:0|[1-9]\\d*)(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|true|false|null");
    private static final Map<String, String> TYPES = Map.of(
            "json", "application/json; charset=utf-8", "png", "image/png", "gif", "image/gif",
            "zip", "application/zip");
    /**
     * Each entry is {id, data} in arrival order and is kept for the life of the JVM; every access
     * locks the list.
     */
    private static final List<String[]> uploads = new ArrayList<>();
    /**
     * Shared by all handler threads, so candidates calls it only while holding its lock.
     */
    private static final Transliterator GUJARATI = Transliterator.getInstance("Latin-Gujarati");
    /**
     * Stays null when start finds the port already bound.
     */
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        // start returns normally on a taken port and leaves server null, so null is the only sign
        // of that case.
        if (server == null) {
            System.err.println("port " + port() + " is already in use");
            System.exit(1);
        }
        System.out.println("stub server on port " + port() + ", data " + dataDir().toAbsolutePath());
        // Joining itself blocks forever; this keeps the JVM alive, since every server thread is a
        // daemon.
        Thread.currentThread().join();
    }

    // Starts the server once per JVM; a port already bound means it runs elsewhere. Its threads are daemons.
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        // The lambda cannot assign a local, so this one-slot array carries a failure out to the
        // calling thread.
        Exception[] failure = new Exception[1];
        // Threads inherit the daemon flag, so the server's dispatcher is made from a daemon thread.
        Thread starter = new Thread(() -> {
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                String keyStore = System.getProperty("stub.keystore", "target/stub-server.p12");
                try (InputStream in = new FileInputStream(keyStore)) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keys, PASSWORD);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(factory.getKeyManagers(), null, null);
                // A backlog of 0 asks for the system default.
                HttpsServer https = HttpsServer.create(new InetSocketAddress(port()), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                // A cached pool runs concurrent requests on separate daemon threads.
                https.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                https.createContext("/", StubServer::handle);
                https.start();
                server = https;
            } catch (BindException e) {
                // already running (another test class or the README's start command)
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            // Waits until the server is listening or has failed, so a caller may send requests as
            // soon as start returns.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            // Other failures, such as a missing keystore file or a wrong password, surface here.
            throw new IllegalStateException("stub server did not start", failure[0]);
        }
    }

    private static int port() {
        // Gives 443 when the property is unset or not a number.
        return Integer.getInteger("stub.port", 443);
    }

    private static Path dataDir() {
        // Read on each call, so a changed stub.data applies from the next request.
        return Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.equals("/JohnDoe/EasyKeyboard/GujaratiKeyboard.php") && post) {
                // inside gives null for a name that leaves the config folder, such as "../x", and
                // sendFile turns that into a 404.
                Path file = inside(dataDir().resolve("config"), form(ex).get("PName") + ".txt");
                sendFile(ex, file, "text/plain; charset=utf-8");
            } else if (path.equals("/request") && post) {
                Map<String, String> f = form(ex);
                // Only an absent field gives 400; an empty text goes on to transliteration.
                if (f.get("text") == null) {
                    send(ex, 400, "text/plain", "no text");
                } else {
                    send(ex, 200, "application/json", "[\"SUCCESS\",[[" + quote(f.get("text")) + ","
                            + candidates(f.get("text"), f.get("num")) + ",[],{}]]]");
                }
            } else if (path.equals("/api/hindi/v1/add") && post) {
                Map<String, String> f = form(ex);
                synchronized (uploads) {
                    // A missing field is stored as null, which quote later writes as JSON null.
                    uploads.add(new String[] {f.get("id"), f.get("data")});
                }
                send(ex, 200, "application/json", "{\"result\":\"success\"}");
            } else if (path.equals("/api/hindi/v1/list")) {
                StringBuilder out = new StringBuilder("[");
                synchronized (uploads) {
                    for (String[] u : uploads) {
                        // A comma goes before each entry except the first, because out holds only
                        // "[" until then.
                        out.append(out.length() > 1 ? "," : "").append("{\"id\":").append(quote(u[0]))
                                .append(",\"data\":").append(isJson(u[1]) ? u[1].trim() : quote(u[1])).append('}');
                    }
                }
                send(ex, 200, "application/json", out.append(']').toString());
            } else if (path.startsWith("/files/")) {
                // "/files/a/b.png" gives "png". With no dot at all, the whole path becomes the key
                // and the type falls back to octet-stream.
                String type = TYPES.getOrDefault(path.substring(path.lastIndexOf('.') + 1), "application/octet-stream");
                sendFile(ex, inside(dataDir().resolve("cdn/files"), path.substring("/files/".length())), type);
            } else {
                send(ex, 404, "text/plain", "no such endpoint");
            }
        } catch (RuntimeException e) {
            // Malformed percent escapes and other runtime errors come back as a 500 carrying the
            // exception's text.
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // The regular file at base/rest, or null when it is missing or outside base.
    private static Path inside(Path base, String rest) {
        Path root = base.toAbsolutePath().normalize();
        Path file = root.resolve(rest).normalize();
        // Both paths are normalized, so ".." cannot climb out. Path.startsWith compares whole name
        // elements, so "config2" does not count as inside "config". An absolute rest replaces root
        // and fails the check.
        return file.startsWith(root) && Files.isRegularFile(file) ? file : null;
    }

    // The transliteration of the text lower-cased, then of a few spellings near it, without repeats, at most num.
    private static String candidates(String text, String num) {
        // num must be one to six digits after trimming, which keeps parseInt from overflowing;
        // anything else gives 5. A num of "0" gives an empty list.
        int max = num != null && num.trim().matches("\\d{1,6}") ? Integer.parseInt(num.trim()) : 5;
        String lower = text.toLowerCase();
        List<String> spellings = new ArrayList<>(List.of(lower));
        // A trailing consonant adds the inherent vowel, so "kem" is also tried as "kema".
        if (lower.matches(".*[b-df-hj-np-tv-z]")) {
            spellings.add(lower + "a");
        }
        if (lower.matches(".*[aiu]")) { // the long vowel (ISO 15919 macron) at the end
            int end = lower.length() - 1;
            // "ami" becomes "amī".
            spellings.add(lower.substring(0, end) + "\u0101\u012b\u016b".charAt("aiu".indexOf(lower.charAt(end))));
        }
        // The original casing is tried last, so "Kem" is tried as well as "kem".
        spellings.add(text);
        // Keeps first-found order and drops spellings that transliterate alike. The limit is
        // applied only after duplicates are removed.
        Set<String> found = new LinkedHashSet<>();
        synchronized (GUJARATI) {
            for (String s : spellings) {
                found.add(GUJARATI.transliterate(s));
            }
        }
        return found.stream().limit(max).map(StubServer::quote).collect(Collectors.joining(",", "[", "]"));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        // A pair with no '=' gets an empty value. Empty pairs are skipped, and for a repeated key
        // the last one wins.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                // URLDecoder turns '+' into a space and throws IllegalArgumentException on a bad
                // escape.
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            // Only quote, backslash and control characters are escaped. Non-ASCII text passes
            // through raw, which the UTF-8 body carries.
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    // Whether s is one JSON value: strings become \1, other atoms \2, then the innermost arrays and objects
    // become \2 until no more change.
    private static boolean isJson(String s) {
        // Input that already holds a marker character would be mistaken for a token, so it is
        // rejected.
        if (s == null || s.indexOf('\1') >= 0 || s.indexOf('\2') >= 0) {
            return false;
        }
        // Whitespace is removed only after strings are replaced, so spaces inside strings survive.
        // For example, {"a":[1,"x"]} becomes {\1:[\2,\1]}.
        String t = ATOM.matcher(s).replaceAll(m -> m.group().startsWith("\"") ? "\1" : "\2");
        t = t.replaceAll("[ \t\r\n]", "");
        for (String last = ""; !t.equals(last); ) {
            last = t;
            // Each pass collapses the innermost containers, so {\1:[\2,\1]} becomes {\1:\2} and
            // then \2.
            t = t.replaceAll("\\[([\1\2](,[\1\2])*)?]|\\{(\1:[\1\2](,\1:[\1\2])*)?}", "\2");
        }
        // "1 2" leaves \2\2 and fails, because exactly one marker must remain.
        return t.matches("[\1\2]");
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (file == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, type, Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        // Text bodies always declare UTF-8, the encoding used for the bytes.
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the server there is no body, because 0 would mean a chunked body.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
