/*
 * Server stand-in: a small working replacement for the app's server (http://203.0.113.10:80 and
 * http://203.0.113.1:80), which can't be had here. The app reaches it through the JVM proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=<its port>), so requests arrive in absolute form and
 * every host name is served the same. It answers the app's /api/... calls from the state in Store
 * and serves the files its answers point to (stubs/server/files under /static/).
 *
 * Run: java -cp <classes>:<gson jar> server.Server [port]   (port 8080 by default)
 * Settings (system properties): server.dir (folder of seed.json and files/, default stubs/server),
 * server.current and server.force (the version `update` offers), server.apk (the file served as the apk).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Server {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Path files;
    private final Path apk;

    private Server(int port, Path dir) throws IOException {
        store = new Store(dir.resolve("seed.json"));
        files = dir.resolve("files").toAbsolutePath().normalize();
        apk = Paths.get(System.getProperty("server.apk", files.resolve("apk/ScanningSchool.apk").toString()));
        if (System.getProperty("server.current") != null) store.update.current = System.getProperty("server.current");
        if (System.getProperty("server.force") != null) store.update.force = Integer.parseInt(System.getProperty("server.force"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts on the given port (0: a free one), with seed and files from server.dir or stubs/server. */
    public static Server start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("server.dir", "stubs/server")));
    }

    public static Server start(int port, Path dir) throws IOException {
        return new Server(port, dir);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent" by SMS to this number (identify / revalidate), or null. */
    public String lastCode(String phone) { synchronized (store) { return store.codes.get(phone); } }

    /** The version `update` offers, and whether the upgrade is forced (1) or not (0). */
    public void setUpdate(String current, int force) {
        synchronized (store) { store.update.current = current; store.update.force = force; }
    }

    /** The images kept by image_sample, oldest first. */
    public List<byte[]> samples() { synchronized (store) { return new ArrayList<>(store.samples); } }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server: listening on port " + s.port());
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Store.Req r = request(ex);
            if (path.startsWith("/api/")) {
                Map<String, Object> answer;
                synchronized (store) { answer = call(path.replaceAll("^/api/|/+$", ""), r); }
                if (answer == null) send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/static/wap/index.html")) {
                String page;
                synchronized (store) { page = store.wapPage(r); }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/static/")) {
                Path f = path.equals("/static/apk/ScanningSchool.apk") ? apk : files.resolve(path.substring(8)).normalize();
                if ((f == apk || f.startsWith(files)) && Files.isRegularFile(f)) send(ex, 200, type(f), Files.readAllBytes(f));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> call(String name, Store.Req r) {
        Store s = store;
        switch (name) {
            case "users/login": return s.login(r);
            case "users/identify": return s.identify(r);
            case "users/revalidate": return s.revalidate(r);
            case "users/access": return s.access(r);
            case "users/register": return s.register(r);
            case "users/reset_password": return s.resetPassword(r);
            case "users/logout": return s.logout(r);
            case "users/image_sample": return s.imageSample(r);
            case "system/update": return s.update();
            case "profile/info": return s.info(r);
            case "profile/info_edit": return s.infoEdit(r);
            case "profile/other_info": return s.otherInfo(r);
            case "profile/private": return s.privacy(r);
            case "profile/set_following_open": return s.setOpen(r, "following_open");
            case "profile/set_follower_open": return s.setOpen(r, "follower_open");
            case "profile/set_collection_open": return s.setOpen(r, "collection_open");
            case "profile/following_add": return s.followingAdd(r);
            case "profile/following_list": return s.followingList(r);
            case "profile/follower_list": return s.followerList(r);
            case "profile/other_following_list": return s.otherList(r, "followings");
            case "profile/other_follower_list": return s.otherList(r, "followers");
            case "profile/other_collection_list": return s.otherList(r, "collections");
            case "profile/collection_list": return s.marks(r, true);
            case "profile/collection_remove": return s.removeMarks(r, true);
            case "profile/visit_list": return s.marks(r, false);
            case "profile/visit_remove": return s.removeMarks(r, false);
            case "profile/upvote_list": return s.upvoteList(r);
            case "profile/reply_list": return s.myReplies(r);
            case "profile/notice_list": return s.noticeList(r);
            case "profile/feedback_list": return s.feedbackList(r);
            case "profile/feedback_add": return s.feedbackAdd(r);
            case "resource/section_list": return s.sectionList(r);
            case "resource/video_list": return s.videoList(r);
            case "resource/video_load": return s.videoLoad(r);
            case "resource/video_visit": return s.videoVisit(r);
            case "resource/comment_list": return s.commentList(r);
            case "resource/video_comment": return s.videoComment(r);
            case "resource/video_upvote": return s.videoVote(r, true);
            case "resource/video_downvote": return s.videoVote(r, false);
            case "resource/video_collect": return s.videoCollect(r);
            case "resource/reply_list": return s.replyList(r);
            case "resource/reply_add": return s.replyAdd(r);
            case "resource/comment_upvote": return s.commentUpvote(r);
            case "resource/reply_upvote": return s.replyUpvote(r);
            case "resource/ocr": return s.ocr(r);
            default: return null;
        }
    }

    /** Query parameters, then form or multipart fields of the body. */
    private static Store.Req request(HttpExchange ex) throws IOException {
        Store.Req r = new Store.Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && m.find()) multipart(body, m.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r);
        return r;
    }

    private static void form(String s, Store.Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static void multipart(byte[] body, String boundary, Store.Req r) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"");
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;                   // past the boundary and its CRLF (or "--")
            int head = indexOf(body, gap, start), next = head < 0 ? -1 : indexOf(body, mark, head + 4);
            if (next < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher n = name.matcher(headers);
            if (n.find()) {
                if (file.matcher(headers).find()) r.files.put(n.group(1), content);
                else r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String type(Path f) {
        String n = f.getFileName().toString();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // each test starts its own server: keep no pooled connection
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
