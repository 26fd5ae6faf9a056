/*
 * Stand-in for the face-check web service that MainModel calls at its fixed https host: the token
 * call (oauth/2.0/token) and face detection (rest/2.0/face/v3/detect). It can't detect faces: a
 * readable image counts as one face. The JVM's https proxy setting sends the app's requests here:
 * it answers CONNECT for that host alone and speaks TLS with a certificate for the host name, made
 * by keytool at build time (build/android.sh), which the host's JVM trusts.
 */
package server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static server.Store.obj;

/** A CONNECT proxy on 127.0.0.1 with a free port, tunnelling to the service's HTTPS server. */
public class FaceServer {
    public static final String HOST = "aip.baidubce.com";

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ServerSocket proxy;
    private final HttpsServer https;
    /** The access tokens the token call issued. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private FaceServer(File keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/oauth/2.0/token", this::token);
        https.createContext("/rest/2.0/face/v3/detect", this::detect);
        https.setExecutor(executor);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptTunnels);
    }

    /** Starts the service with the TLS key and certificate in the PKCS12 key store. */
    public static FaceServer start(File keyStore, char[] password) {
        try {
            return new FaceServer(keyStore, password);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The port for the JVM's https.proxyPort setting (https.proxyHost 127.0.0.1). */
    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** An access token for a call with client id and secret; none (401) without them. */
    private void token(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        if (isEmpty(query.get("client_id")) || isEmpty(query.get("client_secret"))) {
            answer(ex, 401, obj("error", "invalid_client", "error_description", "unknown client id"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(ex, 200, obj("access_token", token, "expires_in", 2592000));
    }

    /** One face for a readable BASE64 image; an error with a null result for an unknown token or no image. */
    private void detect(HttpExchange ex) throws IOException {
        if (!tokens.contains(String.valueOf(query(ex).get("access_token")))) {
            answer(ex, 200, obj("error_code", 110, "error_msg", "Access token invalid", "result", JsonNull.INSTANCE));
            return;
        }
        String body = new String(AppServer.read(ex.getRequestBody()), StandardCharsets.UTF_8);
        boolean readable;
        try {
            readable = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(
                    new JsonParser().parse(body).getAsJsonObject().get("image").getAsString()))) != null;
        } catch (IOException | RuntimeException e) {
            readable = false;
        }
        if (!readable) {
            answer(ex, 200, obj("error_code", 222203, "error_msg", "image check fail", "result", JsonNull.INSTANCE));
        } else {
            answer(ex, 200, obj("error_code", 0, "error_msg", "SUCCESS", "result", obj("face_num", 1)));
        }
    }

    private static void answer(HttpExchange ex, int status, JsonObject body) throws IOException {
        try {
            AppServer.send(ex, status, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request; for the service's host, joins the client to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString("ISO-8859-1").startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket service = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                executor.execute(() -> pipe(service, c));
                pipe(c, service);
            }
        } catch (IOException e) {
            // The client or the service closed the tunnel.
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // The other direction closed the sockets.
        }
    }
}
