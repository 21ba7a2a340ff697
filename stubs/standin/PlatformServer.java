/*
 * Stand-in for the game platform's server (a game's server with sign-in and billing). That server
 * is not rebuilt: this is a small HTTPS server on the JDK's com.sun.net.httpserver that answers
 * the paths the SDK calls, each answer computed from what the request carries and from the
 * stand-in's own state (accounts, sessions, links, balances, orders). The app reaches it only
 * through its settings: the run maps the shipped domain's host name to this machine
 * (-Djdk.net.hosts.file) and trusts its self-signed certificate (-Djavax.net.ssl.trustStore).
 * Options are read from system properties named "standin.*" at each request, so a run or a test
 * can change them: see the routes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    /** Kept in the system properties so that every class loader of this JVM sees one server. */
    private static final String ACTIVITY_KEY = "standin.activity";
    private static final String SMS_KEY = "standin.smsSent";

    /** A request as a route sees it. */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<String, String>();
        public JSONObject body;
        public String rawBody;
        /** The bearer token the app sent, or null. */
        public String token;
        /** The host name the app asked for (its Host header). */
        public String host;

        public String option(String name, String fallback) {
            return System.getProperty("standin." + name, fallback);
        }
    }

    /**
     * Answers one path (and the paths below it). Returns the JSON body of a 200 answer, or a
     * file's bytes, of which a request with a Range header "bytes=n-" gets the rest from byte n.
     */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** Thrown by a route to answer with another HTTP status and a JSON body. */
    public static class Refusal extends RuntimeException {
        final int status;
        final JSONObject body;

        public Refusal(int status, String message) {
            this(status, new JSONObject());
            try {
                body.put("message", message);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public Refusal(int status, JSONObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private final TreeMap<String, Route> routes = new TreeMap<String, Route>();
    /** [0] requests in flight, [1] time of the last request's end. */
    private final AtomicLong[] activity;

    private PlatformServer(AtomicLong[] activity) {
        this.activity = activity;
    }

    /**
     * Starts the server once per JVM on port 443 of the loopback address named by the system
     * property server.address, with the key store named by server.keyStore (password changeit).
     * Later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(ACTIVITY_KEY) != null) {
            return;
        }
        AtomicLong[] activity = { new AtomicLong(), new AtomicLong(System.currentTimeMillis()) };
        System.getProperties().put(SMS_KEY, Collections.synchronizedList(new ArrayList<String[]>()));
        PlatformServer server = new PlatformServer(activity);
        State state = new State();
        AuthRoutes.register(server, state);
        BankRoutes.register(server, state);
        ContentRoutes.register(server, state);

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        System.getProperties().put(ACTIVITY_KEY, activity);
    }

    /**
     * True when no request is in flight and none ended in the last quietMillis.
     */
    public static boolean isQuiet(long quietMillis) {
        AtomicLong[] activity = (AtomicLong[]) System.getProperties().get(ACTIVITY_KEY);
        return activity == null || (activity[0].get() == 0
                && System.currentTimeMillis() - activity[1].get() >= quietMillis);
    }

    /** The SMS the server sent, oldest first: the phone number and the text. */
    @SuppressWarnings("unchecked")
    public static List<String[]> smsSent() {
        List<String[]> sent = (List<String[]>) System.getProperties().get(SMS_KEY);
        return sent == null ? new ArrayList<String[]>() : new ArrayList<String[]>(sent);
    }

    /** Sends an SMS to that phone number (the start example prints it, see smsSent). */
    @SuppressWarnings("unchecked")
    static void sendSms(String phoneNo, String text) {
        ((List<String[]>) System.getProperties().get(SMS_KEY)).add(new String[] { phoneNo, text });
        log("SMS to " + phoneNo + ": " + text);
    }

    /** Registers a route for a path and everything below it; the longest match wins. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void handle(HttpExchange exchange) {
        activity[0].incrementAndGet();
        int status = 200;
        byte[] out;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    call.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            call.rawBody = read(exchange.getRequestBody());
            call.body = call.rawBody.trim().startsWith("{") ? new JSONObject(call.rawBody) : new JSONObject();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                call.token = auth.substring("Bearer ".length());
            }
            call.host = exchange.getRequestHeaders().getFirst("Host");
            Route route = null;
            for (Map.Entry<String, Route> e : routes.descendingMap().entrySet()) {
                if (call.path.equals(e.getKey()) || call.path.startsWith(e.getKey().endsWith("/") ? e.getKey() : e.getKey() + "/")) {
                    route = e.getValue();
                    break;
                }
            }
            Object answer;
            if (route == null) {
                throw new Refusal(404, "no such path: " + call.path);
            }
            answer = route.answer(call);
            out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (answer instanceof byte[] && range != null && range.matches("bytes=\\d+-")) {
                // a download that resumes gets the rest of the file from the first byte it lacks
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                if (from >= out.length) {
                    throw new Refusal(416, "the file has " + out.length + " bytes");
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (out.length - 1) + "/" + out.length);
                out = Arrays.copyOfRange(out, from, out.length);
                status = 206;
            }
            log(call.method + " " + call.path + " " + call.rawBody + " -> " + status + " " + (answer instanceof byte[] ? out.length + " bytes" : answer));
        } catch (Refusal r) {
            status = r.status;
            out = r.body.toString().getBytes(StandardCharsets.UTF_8);
            log(exchange.getRequestURI().getPath() + " -> " + status + " " + r.body);
        } catch (Exception e) {
            status = 500;
            out = ("{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity[1].set(System.currentTimeMillis());
            activity[0].decrementAndGet();
        }
    }

    /** With -Dstandin.log=true, each request and its answer go to standard error. */
    private static void log(String line) {
        if (Boolean.getBoolean("standin.log")) {
            System.err.println("standin: " + line);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
