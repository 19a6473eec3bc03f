// Stand-in for the app's backend (its PHP API cannot be had): an HTTPS server on 127.0.0.1 that
// answers api/<name>.php, serves the terms and privacy documents, and the images and story videos
// it names. JDK only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes each request under a lock on the shared data. An api/<name>.php body is parsed as a
 * URL-encoded form and passed to the api handler, and a null reply becomes a 404. Docs, images and
 * story videos are answered only for names that are known; images are drawn as one-colour 96-pixel
 * PNGs. An exception while routing becomes a 500 carrying its text.
 */
public final class StandInServer {
    public final Data data = new Data();
    private final Api api = new Api(data);
    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private static final Map<String, String> DOCS = Map.of(
            "terms_en", "Terms of use\n\n1. The app is a chat with made-up companions; nothing they say is advice.\n"
                    + "2. You must be 18 or older to use it.\n3. Do not send anything unlawful or hurtful; accounts that do are blocked.\n"
                    + "4. VIP is a paid subscription that you can cancel at any time in the store.\n",
            "terms_ru", "Условия использования\n\n1. Приложение — это чат с вымышленными собеседницами; их ответы не являются советами.\n"
                    + "2. Пользоваться им можно с 18 лет.\n3. Не отправляйте незаконное или оскорбительное; такие аккаунты блокируются.\n"
                    + "4. VIP — платная подписка, её можно отменить в магазине в любое время.\n",
            "privacy_en", "Privacy policy\n\nWe keep your account id, name, email, your chats and the girlfriends you create, "
                    + "only to run the app. We do not sell them. Write to support to have them deleted.\n",
            "privacy_ru", "Политика конфиденциальности\n\nМы храним id аккаунта, имя, почту, ваши чаты и созданных вами девушек "
                    + "только для работы приложения. Мы их не продаём. Напишите в поддержку, чтобы их удалить.\n");

    private StandInServer(int port, File keystore, char[] password) throws Exception {
        server = https(port, keystore, password);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        data.site = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.start();
    }

    /** An HTTPS server on 127.0.0.1 with the certificate in the keystore, not started yet. */
    public static HttpsServer https(int port, File keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    /** HTTPS on 127.0.0.1 only; port 0 picks a free port (data.site names it). */
    public static StandInServer start(int port, File keystore, char[] password) throws Exception {
        return new StandInServer(port, keystore, password);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int code = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        try {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (data) {
                if (path.startsWith("api/") && path.endsWith(".php")) {
                    String reply = api.handle(path.substring(4, path.length() - 4), form(form));
                    if (reply == null) {
                        code = 404;
                        reply = "error_unknown_request";
                    } else if (reply.startsWith("[") || reply.startsWith("{")) {
                        type = "application/json; charset=utf-8";
                    }
                    body = reply.getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("docs/") && DOCS.containsKey(name(path, ".txt"))) {
                    body = DOCS.get(name(path, ".txt")).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("img/") && data.colour(name(path, ".png")) != null) {
                    type = "image/png";
                    body = png(data.colour(name(path, ".png")));
                } else if (path.startsWith("video/") && story(name(path, ".mp4"))) {
                    type = "video/mp4";
                    // The start of an MP4 file (an ftyp box) is all a story video is here.
                    body = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                } else {
                    code = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = ("error_server " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file name of a path without its folder and its ending, or "" for another ending. */
    private static String name(String path, String ending) {
        return path.endsWith(ending) ? path.substring(path.indexOf('/') + 1, path.length() - ending.length()) : "";
    }

    private boolean story(String name) {
        int id = Api.num(name.replaceFirst("^(s|demo)", ""), -1);
        for (Data.Story s : data.stories) if (s.id == id) return true;
        return false;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            f.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    /** A plain square PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /** args: port keystorePath password (defaults 8443 target/standin.p12 changeit). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File keystore = new File(args.length > 1 ? args[1] : "target/standin.p12");
        char[] password = (args.length > 2 ? args[2] : "changeit").toCharArray();
        StandInServer s = start(port, keystore, password);
        System.out.println("Stand-in server on " + s.data.site);
    }
}
