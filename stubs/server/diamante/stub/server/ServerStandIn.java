// A plain stand-in for the app's server (the one DiamanteServerApi talks to), not the real server.
// It runs on this machine only, keeps everything in memory and never issues a licence.
package diamante.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

/**
 * HTTPS on 127.0.0.1 for the calls of DiamanteServerApi, at the root path: the app's server_url is
 * https://localhost:PORT/. Its certificate (CN=localhost) is signed by the stand-in CA that the app
 * ships as res/raw/actalis_ca; the same CA signs the application certificates that login hands out,
 * which the app checks against res/raw/ca_chain_cert. Keys and certificates: make-certs.sh.
 * Run by hand from the project folder:
 * java -cp ~/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar stubs/server/diamante/stub/server/ServerStandIn.java [port]
 */
public class ServerStandIn {
    public static final int DEFAULT_PORT = 8443;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{8,}$");
    private static final Pattern SERIAL = Pattern.compile("^[A-Z0-9]{16}$");
    // sha256WithRSAEncryption, 1.2.840.113549.1.1.11
    private static final byte[] SHA256_RSA = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B};

    static class User {
        String uuid, fullName, email, password;
        final Map<String, Object> machines = new LinkedHashMap<>();
    }

    static class Session {
        User user;
        String application;
    }

    private final int port;
    private final File dir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private HttpsServer server;
    private X509Certificate caCert, serverCert;
    private PrivateKey caKey;

    public ServerStandIn() {
        this(DEFAULT_PORT);
    }

    /** Port 0 takes a free port (see getPort). Keys are read from stubs/server under the working folder. */
    public ServerStandIn(int port) {
        this(port, new File("stubs/server"));
    }

    public ServerStandIn(int port, File dir) {
        this.port = port;
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        ServerStandIn s = new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.start();
        System.out.println("Server stand-in listening on https://localhost:" + s.getPort() + "/");
    }

    public void start() throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try (InputStream in = new FileInputStream(new File(dir, "ca.pem"))) {
            caCert = (X509Certificate) cf.generateCertificate(in);
        }
        try (InputStream in = new FileInputStream(new File(dir, "server.pem"))) {
            serverCert = (X509Certificate) cf.generateCertificate(in);
        }
        caKey = readKey(new File(dir, "ca.key"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        char[] pw = "stand-in".toCharArray();
        ks.setKeyEntry("server", readKey(new File(dir, "server.key")), pw, new Certificate[]{serverCert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The machines recorded for a user: serial to the UMID the app sent (null for the registration serial). */
    public synchronized Map<String, Object> getMachines(String email) {
        User u = users.get(email);
        return u == null ? null : new LinkedHashMap<>(u.machines);
    }

    /** Every call answered so far, in order, as "METHOD /path status" (e.g. "POST /user/premium 200"). */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    private static PrivateKey readKey(File f) throws Exception {
        String pem = new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Map<?, ?> body = "POST".equals(ex.getRequestMethod()) ? readBody(ex) : null;
            if (route.equals("GET /status")) {
                send(ex, 200, map("status", "OK"));
            } else if (route.equals("POST /user/registration")) {
                register(ex, body);
            } else if (route.equals("POST /user/session")) {
                login(ex, body);
            } else if (route.equals("POST /user/machine")) {
                Session s = session(ex);
                Object serial = body.get("serial");
                if (s == null) {
                    problem(ex, 401, "Unauthorized", "Not signed in");
                } else if (!(serial instanceof String) || ((String) serial).isEmpty()) {
                    problem(ex, 400, "Bad Request", "Missing serial");
                } else {
                    s.user.machines.put((String) serial, body.get("umid"));
                    send(ex, 200, map("serial", serial, "user", s.user.uuid));
                }
            } else if (route.equals("POST /user/license")) {
                if (session(ex) == null) {
                    problem(ex, 401, "Unauthorized", "Not signed in");
                } else {
                    problem(ex, 403, "Forbidden", "No licence is issued for this user");
                }
            } else if (route.equals("POST /user/premium")) {
                // Purchase verification: every purchase is answered unpaid.
                send(ex, 200, map("result", false));
            } else if (route.matches("GET /machine/[^/]+/password")) {
                problem(ex, 403, "Forbidden", "No machine password is given out");
            } else {
                problem(ex, 404, "Not Found", "Unknown call " + route);
            }
        } catch (Exception e) {
            problem(ex, 500, "Internal Server Error", String.valueOf(e));
        } finally {
            calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + ex.getResponseCode());
            ex.close();
        }
    }

    private void register(HttpExchange ex, Map<?, ?> body) throws Exception {
        String fullName = str(body, "fullName"), email = str(body, "email");
        String password = str(body, "password"), serial = str(body, "serial");
        Map<String, Object> messages = new LinkedHashMap<>();
        if (fullName.isEmpty()) {
            messages.put("fullName", map("isEmpty", "You must enter your full name"));
        }
        if (!EMAIL.matcher(email).matches()) {
            messages.put("email", map("emailAddressInvalid", "You must provide a valid e-mail address"));
        } else if (users.containsKey(email)) {
            messages.put("email", map("recordFound", "This e-mail address is already registered"));
        }
        if (!PASSWORD.matcher(password).matches()) {
            messages.put("password", map("passwordInvalid", "At least 8 letters and digits, with at least a number"));
        }
        if (!SERIAL.matcher(serial).matches()) {
            messages.put("serial", map("serialInvalid", "You must provide a valid machine serial"));
        }
        if (!messages.isEmpty()) {
            Map<String, Object> p = map("title", "Bad Request", "status", 400, "detail", "Failed Validation");
            p.put("validation_messages", messages);
            send(ex, 400, p);
            return;
        }
        User u = new User();
        u.uuid = java.util.UUID.randomUUID().toString();
        u.fullName = fullName;
        u.email = email;
        u.password = password;
        u.machines.put(serial, null);
        users.put(email, u);
        send(ex, 200, newSession(u, body));
    }

    private void login(HttpExchange ex, Map<?, ?> body) throws Exception {
        User u = users.get(str(body, "username"));
        if (u == null) {
            Map<String, Object> p = map("title", "Invalid", "status", 400, "detail", "Unknown user");
            p.put("fields", map("username", "No user is registered with this e-mail address"));
            send(ex, 400, p);
        } else if (!u.password.equals(str(body, "password"))) {
            Map<String, Object> p = map("title", "Invalid", "status", 400, "detail", "Bad password");
            p.put("fields", map("password", "Wrong password"));
            send(ex, 400, p);
        } else {
            send(ex, 200, newSession(u, body));
        }
    }

    /**
     * An app that already has an id sends it as "application" and keeps its certificate. A new one
     * sends its "fingerprint" and gets a new id with a certificate whose subject is "CN=id:fingerprint,...".
     */
    private Map<String, Object> newSession(User u, Map<?, ?> body) throws Exception {
        Session s = new Session();
        s.user = u;
        String certificate = null;
        if (body.get("application") instanceof String) {
            s.application = (String) body.get("application");
        } else if (body.get("fingerprint") instanceof String) {
            s.application = hex(16);
            certificate = issueCertificate(s.application, (String) body.get("fingerprint"));
        }
        String token = hex(32);
        sessions.put(token, s);
        Map<String, Object> m = map("user", u.fullName, "token", token, "uuid", u.uuid);
        m.put("certificate", certificate);
        return m;
    }

    /** The session named by "X-Diamante-Auth: applicationId:token", or null. */
    private Session session(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("X-Diamante-Auth");
        int i = auth == null ? -1 : auth.lastIndexOf(':');
        Session s = i < 0 ? null : sessions.get(auth.substring(i + 1));
        return s != null && auth.substring(0, i).equals(s.application) ? s : null;
    }

    /**
     * An application certificate signed by the stand-in CA. Its key is the server certificate's
     * public key (the stand-in signs no licence with it).
     */
    private String issueCertificate(String id, String fingerprint) throws Exception {
        byte[] algorithm = der(0x30, der(0x06, SHA256_RSA), der(0x05));
        long now = System.currentTimeMillis();
        byte[] tbs = der(0x30,
                der(0xA0, der(0x02, new byte[]{2})),
                der(0x02, new BigInteger(63, random).add(BigInteger.ONE).toByteArray()),
                algorithm,
                caCert.getSubjectX500Principal().getEncoded(),
                der(0x30, utcTime(now - 86400000L), utcTime(now + 10L * 365 * 86400000L)),
                new X500Principal("CN=" + id + ":" + fingerprint + ", O=Diamante server stand-in").getEncoded(),
                serverCert.getPublicKey().getEncoded());
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(caKey);
        sig.update(tbs);
        byte[] signature = sig.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] cert = der(0x30, tbs, algorithm, der(0x03, bits));
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert)
                + "\n-----END CERTIFICATE-----\n";
    }

    private static byte[] utcTime(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, f.format(new Date(time)).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            content.writeBytes(p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = content.size();
        if (n < 128) {
            out.write(n);
        } else {
            byte[] len = BigInteger.valueOf(n).toByteArray();
            int skip = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - skip));
            out.write(len, skip, len.length - skip);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private Map<?, ?> readBody(HttpExchange ex) throws IOException {
        Map<?, ?> m = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        return m == null ? new HashMap<>() : m;
    }

    private static String str(Map<?, ?> body, String key) {
        Object v = body.get(key);
        return v instanceof String ? (String) v : "";
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private void problem(HttpExchange ex, int code, String title, String detail) throws IOException {
        send(ex, code, map("title", title, "status", code, "detail", detail));
    }

    private void send(HttpExchange ex, int code, Map<String, Object> json) throws IOException {
        byte[] b = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code < 400 ? "application/json" : "application/problem+json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
