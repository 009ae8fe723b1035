/*
 * Stand-in for the app's back end: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that answers the paths the app posts to, from state kept in memory
 * and seeded from stubs/backend/data.json. Not part of the app.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Starts with {@code new Server(0).start()} in tests (a free port, read back with port()), or
 * with main() on the port of the system property backend.port (8080). HTTP only: parses the
 * query string, form-urlencoded and multipart bodies, then lets Api answer; GET files/... serves
 * an uploaded file.
 */
public class Server {

    private final HttpServer http;
    /** The state and the answers; tests read the stored records through it. */
    public final Api api;

    public Server(int port) throws IOException {
        api = new Api(new File(System.getProperty("backend.data", "stubs/backend/data.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(Integer.getInteger("backend.port", 8080)).start();
        System.out.println("Back end listening on " + server.url());
    }

    public Server start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to put into Config.CLIENT_URL; URL_IMG is this plus "files/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last verification code sent to a phone (null when none), as the SMS would show it. */
    public String lastCode(String phone) {
        return api.lastCode(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        try {
            Api.Req req = new Api.Req();
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null && cookie.contains("SID=")) {
                req.sid = cookie.replaceAll(".*SID=([^;]*).*", "$1");
            }
            if (path.startsWith("files/")) {
                body = api.file(path.substring(6));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                form(req, ex.getRequestURI().getRawQuery());
                byte[] in = read(ex.getRequestBody());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) {
                    multipart(req, in, ct.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1"));
                } else {
                    form(req, new String(in, StandardCharsets.ISO_8859_1));
                }
                JsonObject answer = api.answer(path, req);
                if (answer == null) {
                    status = 404;
                    answer = Api.fail("没有这个接口：" + path);
                }
                if (req.newSid != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "SID=" + req.newSid + "; Path=/");
                }
                body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new Gson().toJson(Api.fail("服务器错误：" + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** a=1&b=2, URL-encoded in UTF-8. */
    private static void form(Api.Req req, String query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Each part: headers, blank line, content, then CRLF and the next boundary. */
    private static void multipart(Api.Req req, byte[] in, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {13, 10, 13, 10};
        int at = indexOf(in, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(in, delim, start);
            int headEnd = indexOf(in, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(in, headEnd + 4, content, 0, content.length);
            if (head.contains("filename=\"")) {
                req.files.put(name, new Api.Upload(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content));
            } else {
                req.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
