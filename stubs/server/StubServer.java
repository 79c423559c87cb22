// Stand-in for the app's servers, which cannot be reached from here. Sign-in is not rebuilt: it is
// a plain stand-in answering from stubs/data (accounts.tsv, version.properties). The content server
// is a small working replacement: HEAD and GET of the files under stubs/work/content by URL path,
// the same tree on every content host. Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https,
// key stubs/work/stub.jks). JDK only; started by stubs/start.
//   java stubs/server/StubServer.java <stubs dir>           serve
//   java stubs/server/StubServer.java --build <stubs dir>   build stubs/work/content from
//                                                           stubs/work/items.tsv and sermon_data.db
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Does one of two jobs, chosen by the first argument: it builds the content tree once through
 * Build.run, or it serves requests. main sets the static stubs path before anything else, and
 * every handler and builder resolves its files against that path. In serve mode the plain and TLS
 * listeners share one Handler. The Handler sends the four sign-in paths to login, verifyPin,
 * authority and version, and every other path to content, then logs the method, host, path and
 * status. login, verifyPin and authority read the request fields through form and find the account
 * row through account, rereading accounts.tsv each time; version rereads version.properties on
 * each request. Each of these four answers through json, which writes the keys in the sorted order
 * of the TreeMap its caller fills. content answers only GET and HEAD, from files under
 * work/content, and returns 404 for anything else.
 */
public class StubServer {

    static Path stubs;

    public static void main(String[] args) throws Exception {
        if (args[0].equals("--build")) {
            stubs = Paths.get(args[1]).toAbsolutePath();
            Build.run();
            return;
        }
        stubs = Paths.get(args[0]).toAbsolutePath();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        Handler handler = new Handler();

        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(stubs.resolve("work/stub.jks").toFile(), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());

        http.start();
        https.start();
        Files.write(stubs.resolve("work/server.pid"), (ProcessHandle.current().pid() + "\n").getBytes(StandardCharsets.US_ASCII));
        System.out.println("stub server on 127.0.0.1:80 and :443, content " + stubs.resolve("work/content"));
    }

    /** Routes by path only: the API paths differ from every content path. */
    static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            int code;
            try {
                if (path.equals("/login/watv")) {
                    code = login(ex);
                } else if (path.equals("/auth/verify-pin")) {
                    code = verifyPin(ex);
                } else if (path.endsWith("/wmcacademy/upCheckAuthority.jsp")) {
                    code = authority(ex);
                } else if (path.endsWith("/wmcacademy/VersionInfo.jsp")) {
                    code = version(ex);
                } else {
                    code = content(ex, path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
            } finally {
                ex.close();
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + code);
        }
    }

    /** ERROR_MSG "00" for a known id with its password, "2" for an unknown id, "3" for a wrong password. */
    static int login(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        Map<String, String> a = account("id", f.get("id"));
        Map<String, Object> r = new TreeMap<>();
        if (a == null) {
            r.put("ERROR_MSG", "2");
        } else if (!a.get("password").equals(f.get("pwd"))) {
            r.put("ERROR_MSG", "3");
        } else {
            r.put("ERROR_MSG", "00");
            r.put("SAINT_NM", a.get("SAINT_NM"));
            r.put("EN_LIFE_SEQ_NO", a.get("EN_LIFE_SEQ_NO"));
        }
        r.put("OUT_MSG_TXT", "");
        return json(ex, 200, r);
    }

    /** HTTP 200 with resultCode 200 for the account's PIN, HTTP 403 otherwise. */
    static int verifyPin(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        Map<String, String> a = account("EN_LIFE_SEQ_NO", f.get("enLifeSeqNo"));
        Map<String, Object> r = new TreeMap<>();
        if (a != null && a.get("PIN").equals(f.get("pin"))) {
            r.put("resultCode", 200);
            r.put("resultMessage", "OK");
            return json(ex, 200, r);
        }
        r.put("resultCode", 403);
        r.put("resultMessage", "The PIN does not match.");
        return json(ex, 403, r);
    }

    /** The account's entitlement flags; an unknown id gets nothing allowed. */
    static int authority(HttpExchange ex) throws IOException {
        Map<String, String> a = account("id", form(ex).get("id"));
        Map<String, Object> r = new TreeMap<>();
        for (String k : new String[]{"OUT_PREACH_PASS_YN", "OUT_ELCA5_PASS_YN", "OUT_GROWING_YN",
                "OUT_SUPPLE_YN", "OUT_ENTER_YN", "OUT_APPR_YN"}) {
            r.put(k, a == null ? (k.equals("OUT_PREACH_PASS_YN") ? "NNNNNNN" : k.equals("OUT_ELCA5_PASS_YN") ? "NNNNN" : "N") : a.get(k));
        }
        r.put("OUT_AUTH_LEVEL", a == null ? 0 : Integer.parseInt(a.get("OUT_AUTH_LEVEL")));
        return json(ex, 200, r);
    }

    /** VERSION_NAME, APP_VERSION, DB_VERSION, NOTICE_VERSION from stubs/data/version.properties, read on each request. */
    static int version(HttpExchange ex) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(stubs.resolve("data/version.properties").toFile())) {
            p.load(in);
        }
        Map<String, Object> r = new TreeMap<>();
        for (String k : p.stringPropertyNames()) {
            r.put(k, p.getProperty(k));
        }
        return json(ex, 200, r);
    }

    static int content(HttpExchange ex, String path) throws IOException {
        String m = ex.getRequestMethod();
        Path root = stubs.resolve("work/content").normalize();
        Path file = root.resolve(path.substring(1)).normalize();
        if (!(m.equals("GET") || m.equals("HEAD")) || !file.startsWith(root) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return 404;
        }
        long len = Files.size(file);
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", fmt.format(new Date(Files.getLastModifiedTime(file).toMillis())));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (m.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(len));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, len);
            try (OutputStream os = ex.getResponseBody()) {
                Files.copy(file, os);
            }
        }
        return 200;
    }

    /** The row of stubs/data/accounts.tsv whose column key equals value, read on each request. */
    static Map<String, String> account(String key, String value) throws IOException {
        List<String> lines = Files.readAllLines(stubs.resolve("data/accounts.tsv"), StandardCharsets.UTF_8);
        String[] head = null;
        for (String line : lines) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cols = line.split("\t", -1);
            if (head == null) {
                head = cols;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i], i < cols.length ? cols[i] : "");
            }
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }

    static int json(HttpExchange ex, int code, Map<String, Object> r) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : r.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(e.getKey()).append("\":");
            Object v = e.getValue();
            if (v instanceof Number) {
                sb.append(v);
            } else {
                sb.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        byte[] b = sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        return code;
    }

    /**
     * Builds stubs/work/content from stubs/work/sermon_data.db and stubs/work/items.tsv (kind, lang
     * short name, item no, title per line, read out of that db by stubs/start), at the paths and
     * names the app's downloaders use. Sermon, Moses and growing files are encrypted as
     * util/FileEncrypter does (AES/ECB/PKCS5Padding, key = UTF-8 bytes of the content key); growing
     * videos stay plain, since GrowingMovView plays the stored file as it is. Truth and supplement
     * files are plain.
     */
    static class Build {
        static final String KEY = "WmcContentKey016";
        static Path out;
        static Map<String, ZipOutputStream> zips = new TreeMap<>();

        static void run() throws Exception {
            Path work = stubs.resolve("work");
            out = work.resolve("content");
            if (Files.exists(out)) {
                try (java.util.stream.Stream<Path> s = Files.walk(out)) {
                    s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            zip("academy/android/db/sermon_data.zip", "sermon_data.db", Files.readAllBytes(work.resolve("sermon_data.db")), false);
            for (String line : Files.readAllLines(work.resolve("items.tsv"), StandardCharsets.UTF_8)) {
                String[] c = line.split("\t", -1);
                if (c.length < 4) {
                    continue;
                }
                String kind = c[0], lang = c[1], title = c[3];
                String no = c[2].length() == 1 ? "0" + c[2] : c[2];
                String name = kind + "_" + lang + no;
                String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                        + "<body><h1>" + title + "</h1><p>Sample " + kind + " text " + no + " (" + lang + ") from the stand-in content server.</p>";
                switch (kind) {
                    case "sermon":
                        zip("academy/android/html/sermon_" + lang + ".zip", name + ".html",
                                (html + "<p><a href=\"" + name + "_sum.html\">Summary</a></p></body></html>\n").getBytes(StandardCharsets.UTF_8), true);
                        zip("academy/android/html/sermon_" + lang + ".zip", name + "_sum.html",
                                ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body><h2>" + title + "</h2><p>Summary.</p>"
                                        + "<p><a href=\"" + name + ".html\">Back</a></p></body></html>\n").getBytes(StandardCharsets.UTF_8), true);
                        put("academy/android/mp3/" + lang + "/" + name + ".mp3", mp3(), true);
                        break;
                    case "mose":
                        zip("academy/android/html/mose_" + lang + ".zip", name + ".html", (html + "</body></html>\n").getBytes(StandardCharsets.UTF_8), true);
                        put("academy/android/mp3/" + lang + "/" + name + ".mp3", mp3(), true);
                        break;
                    case "truth":
                        zip("academy/truth/" + lang + "/truth_" + lang + ".zip", name + ".html", (html + "</body></html>\n").getBytes(StandardCharsets.UTF_8), false);
                        put("academy/truth/" + lang + "/" + name + ".mp3", mp3(), false);
                        put("academy/truth/" + lang + "/" + name + ".mp4", mp4(), false);
                        break;
                    case "growing":
                    case "supple":
                        boolean enc = kind.equals("growing");
                        String[] dirs = enc ? new String[]{"academy/android/growing/", "wmcacademy/android/growing/"}
                                : new String[]{"academy/supple/", "wmcacademy/supple/"};
                        for (String d : dirs) {
                            put(d + lang + "/" + name + ".html", (html + "</body></html>\n").getBytes(StandardCharsets.UTF_8), enc);
                            put(d + lang + "/" + name + ".pdf", pdf(kind + " " + no + " " + lang, 3), enc);
                            put(d + lang + "/" + name + ".mp3", mp3(), enc);
                            put(d + lang + "/" + name + ".mp4", mp4(), false);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("unknown kind " + kind);
                }
            }
            for (ZipOutputStream z : zips.values()) {
                z.close();
            }
            System.out.println("built " + out);
        }

        static void put(String rel, byte[] data, boolean enc) throws Exception {
            Path p = out.resolve(rel);
            Files.createDirectories(p.getParent());
            Files.write(p, enc ? encrypt(data) : data);
        }

        static void zip(String rel, String entry, byte[] data, boolean enc) throws Exception {
            ZipOutputStream z = zips.get(rel);
            if (z == null) {
                Path p = out.resolve(rel);
                Files.createDirectories(p.getParent());
                z = new ZipOutputStream(Files.newOutputStream(p));
                zips.put(rel, z);
            }
            z.putNextEntry(new ZipEntry(entry));
            z.write(enc ? encrypt(data) : data);
            z.closeEntry();
        }

        static byte[] encrypt(byte[] data) throws Exception {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(data);
        }

        /** Half a second of silence: 20 MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono. */
        static byte[] mp3() {
            byte[] b = new byte[20 * 417];
            for (int i = 0; i < b.length; i += 417) {
                b[i] = (byte) 0xFF;
                b[i + 1] = (byte) 0xFB;
                b[i + 2] = (byte) 0x90;
                b[i + 3] = (byte) 0xC4;
            }
            return b;
        }

        /** An ftyp box and a 4 KB mdat box of zero bytes: a file to move about, not a playable video. */
        static byte[] mp4() {
            byte[] b = new byte[24 + 8 + 4096];
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                    0, 0, 0x10, 8, 'm', 'd', 'a', 't'};
            System.arraycopy(head, 0, b, 0, head.length);
            return b;
        }

        /** A small valid PDF with the given number of pages, each showing one line of text. */
        static byte[] pdf(String text, int pages) {
            List<String> objs = new java.util.ArrayList<>();
            objs.add("<< /Type /Catalog /Pages 2 0 R >>");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages; i++) {
                kids.append(4 + 2 * i).append(" 0 R ");
            }
            objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
            objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
            for (int i = 0; i < pages; i++) {
                String s = "BT /F1 24 Tf 72 720 Td (" + text + " page " + (i + 1) + ") Tj ET";
                objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                        + (5 + 2 * i) + " 0 R >>");
                objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
            }
            StringBuilder sb = new StringBuilder("%PDF-1.4\n");
            int[] off = new int[objs.size()];
            for (int i = 0; i < objs.size(); i++) {
                off[i] = sb.length();
                sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
            }
            int xref = sb.length();
            sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
            for (int o : off) {
                sb.append(String.format("%010d 00000 n \n", o));
            }
            sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
