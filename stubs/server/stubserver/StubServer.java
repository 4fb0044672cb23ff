package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the app's back end: an HTTP server on port 80 of the loopback, started in-process
 * by tests and StartApp. It serves /api/market.php, /api/app_admin.php and /api/get_push.php
 * (answers computed by Api from an in-memory store seeded from seed.json next to this file), and
 * a placeholder for any .png/.jpg (a solid-colour PNG) or .svg path.
 */
public final class StubServer {
    private static final Object LOCK = new Object();
    // Asks a server started by another copy of this class (another Robolectric sandbox's class
    // loader) to let go of the port
    private static final String STOP = "/stubserver-stop";
    private static HttpServer server;
    private static JSONObject db;

    private StubServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        if (db == null) reset();
        try {
            for (int i = 0; server == null; i++) {
                try {
                    server = bind();
                } catch (BindException e) {
                    if (i == 30) throw e;
                    if (i == 0) askToStop();
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server on 127.0.0.1:80", e);
        }
    }

    /** Reloads the seed data, so every test starts from the same data. */
    public static void reset() {
        try (InputStream in = seed()) {
            JSONObject fresh = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (LOCK) {
                db = fresh;
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server seed data", e);
        }
    }

    /** The live store (seed.json's tables with every write applied), for tests that check writes. */
    public static JSONObject data() {
        synchronized (LOCK) {
            return db;
        }
    }

    private static InputStream seed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/stubserver/seed.json"));
    }

    private static HttpServer bind() throws Exception {
        HttpServer[] made = new HttpServer[1];
        Exception[] failed = new Exception[1];
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too
        Thread t = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
                s.createContext("/", StubServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread w = new Thread(r, "stubserver");
                    w.setDaemon(true);
                    return w;
                }));
                s.start();
                made[0] = s;
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        t.join();
        if (failed[0] != null) throw failed[0];
        return made[0];
    }

    private static void askToStop() {
        try (InputStream in = new URL("http://127.0.0.1" + STOP).openStream()) {
            in.readAllBytes();
        } catch (IOException ignored) {
            // not one of ours, or it closed before answering
        }
    }

    private static void stopLater() {
        HttpServer s;
        synchronized (StubServer.class) {
            s = server;
            server = null;
        }
        if (s == null) return;
        Thread t = new Thread(() -> s.stop(0));
        t.setDaemon(true);
        t.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) body(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                out = png(path);
                type = "image/png";
            } else if (lower.endsWith(".svg")) {
                out = svg(path);
                type = "image/svg+xml";
            } else if (path.equals(STOP)) {
                out = "ok".getBytes(StandardCharsets.UTF_8);
                stopLater();
            } else {
                String text;
                synchronized (LOCK) {
                    text = answer(path, p, ex.getRemoteAddress().getAddress().getHostAddress());
                }
                if (text == null) {
                    status = 404;
                    text = "unknown: " + path + " " + p.get("action");
                }
                out = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String answer(String path, Map<String, String> p, String ip) throws JSONException {
        Api api = new Api(db, p);
        String action = p.containsKey("action") ? p.get("action") : "";
        switch (path) {
            case "/api/market.php": return api.market(action, ip);
            case "/api/app_admin.php": return api.admin(action);
            case "/api/get_push.php": return api.push(action);
            default: return null;
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return p;
    }

    // apiClass posts "data=<raw JSON>"; appApi posts url-encoded form fields
    private static void body(String body, Map<String, String> p) {
        if (body.startsWith("data=[") || body.startsWith("data={")) {
            p.put("data", body.substring(5));
        } else {
            p.putAll(form(body));
        }
    }

    // apiClass sends its query values raw; a value that does not decode is kept as it is
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // A 64x64 PNG of one colour taken from the path
    private static byte[] png(String path) throws IOException {
        int size = 64, rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static byte[] svg(String path) {
        String colour = String.format("#%06X", 0x404040 | (path.hashCode() & 0xBFBFBF));
        return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\"><rect width=\"64\" height=\"64\" fill=\"%s\"/></svg>", colour)
                .getBytes(StandardCharsets.UTF_8);
    }
}
