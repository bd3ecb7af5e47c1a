// STAND-IN (test only, stubs/): the app's backend server (ServerApi.postRequest); see the class comment below.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the app's backend (the server behind ServerApi.postRequest), which can't be had here.
 * A small HTTPS server (JDK com.sun.net.httpserver) on 127.0.0.1, ephemeral port, with a self-signed
 * key made at start by keytool. It does the work of each method the app posts to
 * {@code <base>/api/backend/<method>} as JSON {"key":..., "message":"<Tag>encoded-xml</Tag>"}, where
 * the XML is CardReader.encrypt's encoding (Base64 of UTF-8), and keeps its state in memory:
 * log lines, blacklisted uuids, install times, backups, mails and integrity checks.
 * Point the app at it with {@code ServerApi.baseUrl = server.baseUrl} and trust it with
 * {@code HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory())}.
 * Standalone: {@code java -cp target/test-classes stubs.BackendServer} prints the base URL and runs.
 */
public final class BackendServer {

    /** One stored backup of the app data (backupappdata). */
    public static final class Backup {
        public int id;
        public String account, uuid, date, type, dddNum, device, apiLevel, verNum;
        public String database = "", configuration = "";
        public String md5Database = "", md5Configuration = "";
    }

    /** One mail the server was asked to send (senddddinmail). */
    public static final class Mail {
        public String address, body, fileName;
        public byte[] attachment;
    }

    public final HttpsServer server;
    public final String baseUrl;
    private final KeyStore keyStore;

    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> blacklist = Collections.synchronizedSet(new HashSet<>());
    public final Map<String, Long> installTimes = Collections.synchronizedMap(new HashMap<>());
    public final List<Backup> backups = Collections.synchronizedList(new ArrayList<>());
    public final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> integrityChecks = Collections.synchronizedList(new ArrayList<>());
    /** the package a valid integrity token must come from */
    public String appPackage = "eu.selvebex.drivercardreader_common";
    /** integrity tokens that Google would not vouch for */
    public final Set<String> badTokens = Collections.synchronizedSet(new HashSet<>());
    /** methods in the order they were posted */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** the largest request body accepted; a bigger one is answered 413 (the app reads that as "") */
    public int maxRequestBytes = 64 * 1024 * 1024;
    private int nextBackupId = 1;

    /** made once per run: keytool takes a while */
    private static KeyStore madeKey;

    private static synchronized KeyStore selfSignedKey() throws Exception {
        if (madeKey != null) return madeKey;
        File dir = Files.createTempDirectory("backend").toFile();
        File ks = new File(dir, "backend.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "backend", "-keypass", "backend")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "backend".toCharArray());
        }
        ks.delete();
        dir.delete();
        madeKey = store;
        return store;
    }

    private BackendServer() throws Exception {
        keyStore = selfSignedKey();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "backend".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/backend/", this::handle);
        server.start();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/api/backend/";
    }

    public static BackendServer start() throws Exception {
        return new BackendServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** A socket factory that trusts this server's certificate (and only it). */
    public SSLSocketFactory clientSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl.getSocketFactory();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/api/backend/".length());
        byte[] raw = ex.getRequestBody().readAllBytes();
        calls.add(method);
        int status = 200;
        String answer;
        if (raw.length > maxRequestBytes) {
            status = 413;
            answer = "";
        } else {
            // {"key":"...","message":"<Tag>encoded</Tag>"}: the message is written into the JSON as is
            String json = new String(raw, StandardCharsets.UTF_8);
            int m = json.indexOf("\"message\":\"");
            String message = m < 0 ? "" : json.substring(m + 11, json.lastIndexOf('"'));
            answer = answer(method, message);
            if (answer == null) {
                status = 404;
                answer = "";
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The work of one method; null = not found (404). */
    private synchronized String answer(String method, String message) {
        String xml = decode(message);
        switch (method) {
            case "log": {
                // each <Log> element of the message is one encoded log line
                Matcher lines = Pattern.compile("<Log>(.*?)</Log>", Pattern.DOTALL).matcher(message);
                int n = 0;
                while (lines.find()) {
                    logs.add(fields(decode("<Log>" + lines.group(1) + "</Log>")));
                    n++;
                }
                return n > 0 ? "1" : "0";
            }
            case "getinstalltime": {
                String account = field(xml, "account");
                Long time = installTimes.get(account);
                if (time == null) {
                    time = System.currentTimeMillis();
                    installTimes.put(account, time);
                }
                return Long.toHexString(time);
            }
            case "isblacklisted":
                return blacklist.contains(field(xml, "uuid")) ? "1" : "0";
            case "backupappdata": {
                Backup b = new Backup();
                b.account = field(xml, "account");
                b.uuid = field(xml, "uuid");
                b.verNum = field(xml, "ver_num");
                b.apiLevel = field(xml, "ver_api");
                b.device = field(xml, "device");
                b.type = field(xml, "initiator");
                b.dddNum = field(xml, "dddnum");
                b.database = field(xml, "database").replaceAll("\\s", "");
                b.configuration = field(xml, "configuration").replaceAll("\\s", "");
                b.md5Database = md5(b.database);
                b.md5Configuration = md5(b.configuration);
                b.date = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                b.id = nextBackupId++;
                backups.add(b);
                return "1";
            }
            case "restoreappdatalist": {
                String account = field(xml, "account");
                String uuid = field(xml, "uuid");
                // miki names a backup of this account to delete before the list is answered
                String delete = field(xml, "miki");
                StringBuilder list = new StringBuilder("<backups>");
                for (Backup b : new ArrayList<>(backups)) {
                    if (!(account.isEmpty() ? b.uuid.equals(uuid) : b.account.equals(account))) continue;
                    if (String.valueOf(b.id).equals(delete)) {
                        backups.remove(b);
                        continue;
                    }
                    list.append("<backup><id>").append(b.id).append("</id><date>").append(b.date)
                            .append("</date><type>").append(b.type).append("</type><dddnum>").append(b.dddNum)
                            .append("</dddnum><device>").append(b.device).append("</device><ver_api>").append(b.apiLevel)
                            .append("</ver_api><md5_database>").append(b.md5Database)
                            .append("</md5_database><md5_configuration>").append(b.md5Configuration)
                            .append("</md5_configuration></backup>");
                }
                return list.append("</backups>").toString();
            }
            case "restoreappdata": {
                for (Backup b : backups) {
                    if (String.valueOf(b.id).equals(field(xml, "id")) && b.md5Database.equals(field(xml, "md5_database"))
                            && b.md5Configuration.equals(field(xml, "md5_configuration"))) {
                        return "<backup><database>" + b.database + "</database><configuration>" + b.configuration
                                + "</configuration></backup>";
                    }
                }
                return null;
            }
            case "senddddinmail": {
                Mail mail = new Mail();
                mail.address = field(xml, "address");
                mail.body = field(xml, "body");
                mail.fileName = field(xml, "dddname");
                mail.attachment = Base64.getMimeDecoder().decode(field(xml, "ddddata"));
                // no card file, no address: nothing to send
                if (mail.attachment.length == 0 || !mail.address.contains("@")) return "0";
                mails.add(mail);
                return "1";
            }
            case "checkintegrity": {
                Map<String, String> check = fields(xml);
                integrityChecks.add(check);
                // the verdict goes back Base64-encoded, as the app decodes it: "OK", or the reason
                String token = check.getOrDefault("token", "");
                String verdict = token.isEmpty() || badTokens.contains(token) ? "This device did not pass the integrity check."
                        : !appPackage.equals(check.get("packagename")) ? "This app is not the one from Google Play." : "OK";
                return Base64.getEncoder().encodeToString(verdict.getBytes(StandardCharsets.UTF_8));
            }
            default:
                return null;
        }
    }

    /** "<Tag>encoded</Tag>" to the XML the app encoded (CardReader.encrypt: Base64 of UTF-8). */
    static String decode(String message) {
        Matcher m = Pattern.compile("^<(\\w+)>(.*)</\\1>$", Pattern.DOTALL).matcher(message.trim());
        if (!m.matches()) return "";
        return new String(Base64.getMimeDecoder().decode(m.group(2).replace("\\n", "")), StandardCharsets.UTF_8);
    }

    static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    static Map<String, String> fields(String xml) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(xml);
        while (m.find()) map.put(m.group(1), m.group(2));
        return map;
    }

    static String md5(String base64) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Base64.getDecoder().decode(base64))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start();
        System.out.println("backend stand-in at " + s.baseUrl);
        Thread.currentThread().join();
    }
}
