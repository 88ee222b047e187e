// Stand-in for two servers the app reaches that can't be had here: Azure Blob Storage
// (https://<account>.blob.core.windows.net/<container>/<blob>) and the error-report service
// (https://mobile-rest.example/JobService/MobileRestService.svc/SendError). It listens on
// 127.0.0.1:443 only; the tests' JVM resolves those host names to 127.0.0.1 through its own
// hosts file and trusts this server's certificate through its trust store (both set in the pom).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServiceStandIn {
    /**
     * Blob storage: each stored blob by "<account>/<container>/<blob>", its Authorization header
     * beside it under the same key plus "#authorization".
     */
    public static final Map<String, String> blobs = new ConcurrentHashMap<>();
    /**
     * Blob storage: the containers that exist, as "<account>/<container>". A PUT into any other
     * is answered 404 ContainerNotFound, as the service does.
     */
    public static final Set<String> containers = ConcurrentHashMap.newKeySet();
    /**
     * Error reports: each SendError JSON body, in the order received.
     */
    public static final List<String> errorReports = new CopyOnWriteArrayList<>();

    private static boolean started;

    private ServiceStandIn() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // Inside Robolectric, Conscrypt is the first provider and the app's OkHttp speaks through
        // it; the JDK's own TLS fails against it, so this server speaks Conscrypt too.
        SSLContext tls = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt"));
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestHeaders().getFirst("Host").startsWith("mobile-rest.example")) {
                    handleErrorReport(exchange);
                } else {
                    handleBlob(exchange);
                }
            }
        });
        https.start();
        started = true;
    }

    /**
     * Forgets every blob, container and report.
     */
    public static void clear() {
        blobs.clear();
        containers.clear();
        errorReports.clear();
    }

    private static void handleErrorReport(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        if (!exchange.getRequestMethod().equals("POST")
                || !exchange.getRequestURI().getPath().equals("/JobService/MobileRestService.svc/SendError")) {
            answer(exchange, 404);
            return;
        }
        errorReports.add(body);
        answer(exchange, 200);
    }

    private static void handleBlob(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String account = host.substring(0, host.indexOf('.'));
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!exchange.getRequestMethod().equals("PUT") || slash < 0) {
            answer(exchange, 405);
        } else if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            answer(exchange, 401);
        } else if (!containers.contains(account + path.substring(0, slash))) {
            answer(exchange, 404);
        } else {
            blobs.put(account + path, body);
            blobs.put(account + path + "#authorization", authorization);
            answer(exchange, 201);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
