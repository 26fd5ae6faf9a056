/*
 * Stand-in for the app's own server (the backend the "domainName" setting points at), on the JDK's
 * HTTP server with its state in memory. It also stands in for the OSS bucket the app uploads to:
 * the OSS SDK's PUTs reach it through the JVM's http proxy setting.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the API under /torvolor/ on 127.0.0.1 with a free port. Every reply is
 * {success, code, message, data}. Uploaded objects are served back under /torvolor/oss/, the
 * update APK under /torvolor/download/. The e-mailed codes are written to the log.
 */
public class AppServer {
    static final String ROOT = "/torvolor/", OSS = ROOT + "oss/", APK = "download/torvolor.apk";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Api api = new Api(this);
    private final List<String> log = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    int likeLimit = 50;
    int versionCode;
    boolean forceUpdate;
    private File apk;

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static AppServer start() {
        try {
            return new AppServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** What the app stores as its "domainName": http://127.0.0.1:port/torvolor/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    /** The log lines so far, e.g. "code for a@b.c: 123456". */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * The version rule/version/check answers with. forceUpdate applies when versionCode is above
     * the app's versionCode header; apk is served at the version's url (none: 404).
     */
    public void setVersion(int versionCode, boolean forceUpdate, File apk) {
        synchronized (api) {
            this.versionCode = versionCode;
            this.forceUpdate = forceUpdate;
            this.apk = apk;
        }
    }

    /** Likes a user may give per day (Los Angeles date) before code 6100; 50 by default. */
    public void setLikeLimit(int likesPerDay) {
        synchronized (api) {
            likeLimit = likesPerDay;
        }
    }

    void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[server] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String method = ex.getRequestMethod(), path = uri.getPath() == null ? "" : uri.getPath();
        // An absolute-form URI for another host is the OSS SDK's request coming through the proxy.
        String host = uri.getHost();
        boolean proxied = host != null && !host.equals("127.0.0.1") && !host.equals("localhost");
        if (method.equals("PUT")) {
            putObject(ex, path.startsWith(OSS) ? path.substring(OSS.length()) : path.substring(1));
        } else if (method.equals("GET") && (proxied || path.startsWith(OSS))) {
            String key = proxied ? path.substring(1) : path.substring(OSS.length());
            byte[] bytes;
            String type;
            synchronized (objects) {
                bytes = objects.get(key);
                type = objectTypes.get(key);
            }
            send(ex, bytes == null ? 404 : 200, type, bytes == null ? new byte[0] : bytes);
        } else if (method.equals("GET") && path.equals(ROOT + APK)) {
            File file;
            synchronized (api) {
                file = apk;
            }
            boolean found = file != null && file.isFile();
            send(ex, found ? 200 : 404, "application/vnd.android.package-archive",
                    found ? Files.readAllBytes(file.toPath()) : new byte[0]);
        } else if (method.equals("POST") && path.startsWith(ROOT)) {
            callApi(ex, path.substring(ROOT.length()).replaceAll("/+$", ""));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void callApi(HttpExchange ex, String path) throws IOException {
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        Api.Reply reply;
        try {
            JsonElement json = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
            reply = api.call(path, ex.getRequestHeaders().getFirst("token"),
                    ex.getRequestHeaders().getFirst("versionCode"), json);
        } catch (RuntimeException e) {
            log("POST " + path + " failed: " + e);
            reply = Api.fail(400, "Bad request.");
        }
        if (reply == null) {
            log("POST " + path + " -> unknown path");
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        log("POST " + path + " -> " + reply.code + (reply.code == 200 ? "" : " " + reply.message));
        JsonObject envelope = Store.obj("success", reply.code == 200, "code", reply.code, "message", reply.message,
                "data", reply.data == null || reply.data.isJsonNull() ? "" : reply.data);
        send(ex, 200, "application/json;charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Stores an uploaded object and answers like OSS (ETag = MD5 of the content). */
    private void putObject(HttpExchange ex, String key) throws IOException {
        byte[] bytes = read(ex.getRequestBody());
        synchronized (objects) {
            objects.put(key, bytes);
            objectTypes.put(key, ex.getRequestHeaders().getFirst("Content-Type"));
        }
        log("PUT object " + key + " (" + bytes.length + " bytes)");
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02X", b));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", md5.substring(0, 16));
        send(ex, 200, null, new byte[0]);
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
