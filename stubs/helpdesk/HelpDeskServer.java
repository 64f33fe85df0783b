/*
 * A stand-in for the help-desk server the SDK talks to, written from the SDK's calls
 * (internet/SDKInterface.java and the screens that use it). It does the work in memory: users and
 * their tokens, uploads and tickets live in this process; the help-center content comes from
 * helpdesk.json beside this class.
 */
package helpdesk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class HelpDeskServer {

    /** An error answer: its HTTP status and message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Upload(String token, String name, byte[] data) {}

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONObject app;
    private final JSONArray categories, forums, posts;
    private final Map<String, JSONObject> usersByEmail = new HashMap<>(); // "appid email" -> user
    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<JSONObject> tickets = new ArrayList<>();
    private int lastId;

    private HelpDeskServer(int port) throws IOException {
        try (InputStream in = HelpDeskServer.class.getResourceAsStream("helpdesk.json")) {
            if (in == null) throw new IOException("helpdesk.json not found beside HelpDeskServer");
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
            app = data.getJSONObject("app");
            categories = data.getJSONArray("categories");
            forums = data.getJSONArray("forums");
            posts = data.getJSONArray("posts");
            JSONArray users = data.getJSONArray("users"); // registered at start, as a first login would
            for (int i = 0; users != null && i < users.size(); i++) {
                String appid = app.getString("appid"), email = users.getJSONObject(i).getString("email");
                usersByEmail.put(appid + " " + email.toLowerCase(Locale.ROOT),
                        newUser(appid, email, email.split("@")[0], users.getJSONObject(i).getString("password")));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1 and the given port (0 = any free one). */
    public static HelpDeskServer start(int port) throws IOException {
        HelpDeskServer server = new HelpDeskServer(port);
        server.http.start();
        return server;
    }

    /** The "host:port" that {@code KF5SDKConfig.init} takes as helpAddress. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        HelpDeskServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.address());
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                out = JSON.toJSONString(route(ex, body));
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage());
        } catch (RuntimeException e) { // bad JSON or url-encoding in the request
            status = 400;
            out = error("bad request: " + e.getMessage());
        }
        if (!String.valueOf(ex.getRequestHeaders().get("Cookie")).contains("PHPSESSID=")) {
            setCookie(ex.getResponseHeaders(), "PHPSESSID=" + random() + "; path=/");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = out.getBytes(UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * Sends "Set-Cookie" spelled as the PHP server does: the SDK looks the header up in that spelling,
     * while Headers would write it as "Set-cookie". Needs
     * --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED.
     */
    @SuppressWarnings("unchecked")
    private static void setCookie(Headers headers, String cookie) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put("Set-Cookie", List.of(cookie));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message) {
        return obj("err", 1, "msg", message, "message", message).toJSONString();
    }

    private Object route(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/api/mobileSdk/user")) return login(form(new String(body, UTF_8)));
        if (method.equals("POST") && path.equals("/api/mobileSdk/setting")) {
            checkApp(form(new String(body, UTF_8)).get("appid"));
            return obj("setting", obj("name", app.getString("name")));
        }
        if (!path.startsWith("/apiv2/")) throw new Fail(404, "not found");
        JSONObject user = authorize(ex.getRequestHeaders().getFirst("Authorization"));
        String r = method + " " + path.substring("/apiv2".length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String id;
        if (r.equals("GET /categories.json")) return obj("categories", select(categories, null, null, "id", "title"));
        if ((id = arg(r, "GET /categories/([^/]+)/forums\\.json")) != null) {
            find(categories, id, "category");
            return obj("forums", select(forums, "category_id", id, "id", "title", "category_id"));
        }
        if (r.equals("GET /forums.json")) return obj("forums", select(forums, null, null, "id", "title", "category_id"));
        if ((id = arg(r, "GET /forums/([^/]+)/posts\\.json")) != null) {
            find(forums, id, "forum");
            return obj("posts", select(posts, "forum_id", id, POST_KEYS));
        }
        if (r.equals("GET /posts.json")) return obj("posts", select(posts, null, null, POST_KEYS));
        if (r.equals("GET /posts/search.json")) {
            String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (Object o : posts) {
                JSONObject p = (JSONObject) o;
                String words = p.getString("title") + " " + p.getString("content").replaceAll("<[^>]*>", "");
                if (words.toLowerCase(Locale.ROOT).contains(text)) found.add(pick(p, POST_KEYS));
            }
            return obj("posts", found);
        }
        if ((id = arg(r, "GET /posts/([^/]+)\\.json")) != null) return obj("post", pick(find(posts, id, "post"), POST_KEYS));
        if (r.equals("POST /attachments.json")) {
            String name = query.get("filename");
            if (name == null || name.isEmpty()) throw new Fail(400, "filename missing");
            Upload u = new Upload(random(), name, body);
            uploads.put(u.token(), u);
            return obj("attachment", obj("token", u.token(), "name", name, "size", body.length));
        }
        if (r.equals("POST /requests.json")) {
            JSONObject request = member(JSON.parseObject(new String(body, UTF_8)), "request");
            String title = request.getString("title") == null ? "" : request.getString("title");
            JSONObject ticket = obj("id", ++lastId, "title", title, "created_at", now(),
                    "user_id", user.get("id"), "comments", new JSONArray());
            addComment(ticket, member(request, "comment"), user);
            tickets.add(ticket);
            return obj("request", pick(ticket, TICKET_KEYS));
        }
        if (r.equals("GET /requests.json")) {
            JSONArray mine = new JSONArray();
            for (JSONObject t : tickets) if (t.get("user_id").equals(user.get("id"))) mine.add(pick(t, TICKET_KEYS));
            return obj("requests", mine);
        }
        if ((id = arg(r, "GET /requests/([^/]+)/comments\\.json")) != null) return obj("comments", ticket(id, user).get("comments"));
        if ((id = arg(r, "PUT /requests/([^/]+)\\.json")) != null) {
            JSONObject ticket = ticket(id, user);
            addComment(ticket, member(member(JSON.parseObject(new String(body, UTF_8)), "request"), "comment"), user);
            return obj("request", pick(ticket, TICKET_KEYS));
        }
        throw new Fail(404, "not found");
    }

    private static final String[] POST_KEYS = {"id", "title", "content", "created_at", "forum_id"};
    private static final String[] TICKET_KEYS = {"id", "title", "created_at"};

    private JSONObject login(Map<String, String> form) {
        String appid = checkApp(form.get("appid")), email = form.get("email");
        String password = form.getOrDefault("password", "");
        JSONObject user;
        if (email == null || email.isEmpty()) {
            user = newUser(appid, "", "anonymous", null);
        } else {
            String key = appid + " " + email.toLowerCase(Locale.ROOT);
            user = usersByEmail.get(key);
            if (user == null) {
                usersByEmail.put(key, user = newUser(appid, email, email.split("@")[0], password));
            } else if (!user.getString("password").equals(password)) {
                throw new Fail(400, "wrong password");
            }
        }
        String token = random();
        usersByToken.put(token, user);
        JSONObject answer = pick(user, "id", "name", "email");
        answer.put("jwttoken", token);
        return obj("user", answer);
    }

    private JSONObject newUser(String appid, String email, String name, String password) {
        return obj("id", ++lastId, "appid", appid, "email", email, "name", name, "password", password);
    }

    private String checkApp(String appid) {
        if (appid == null || !appid.equals(app.getString("appid"))) throw new Fail(400, "unknown appid");
        return appid;
    }

    /** The user named by "Basic base64(appid/jwttoken:token)". */
    private JSONObject authorize(String header) {
        if (header == null || header.isBlank()) throw new Fail(401, "credential missing");
        String credential;
        try {
            if (!header.startsWith("Basic ")) throw new IllegalArgumentException();
            credential = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(401, "credential malformed");
        }
        int at = credential.indexOf("/jwttoken:");
        if (at < 0) throw new Fail(401, "credential malformed");
        JSONObject user = usersByToken.get(credential.substring(at + "/jwttoken:".length()));
        if (user == null || !user.getString("appid").equals(credential.substring(0, at))) throw new Fail(401, "credential unknown");
        return user;
    }

    private JSONObject ticket(String id, JSONObject user) {
        for (JSONObject t : tickets) {
            if (String.valueOf(t.get("id")).equals(id) && t.get("user_id").equals(user.get("id"))) return t;
        }
        throw new Fail(404, "no such request");
    }

    private void addComment(JSONObject ticket, JSONObject comment, JSONObject user) {
        String content = comment.getString("content");
        if (content == null) throw new Fail(400, "comment content missing");
        JSONArray attachments = new JSONArray();
        JSONArray tokens = comment.getJSONArray("uploads");
        for (int i = 0; tokens != null && i < tokens.size(); i++) {
            Upload u = uploads.get(tokens.getString(i));
            if (u == null) throw new Fail(400, "unknown upload " + tokens.getString(i));
            attachments.add(obj("token", u.token(), "name", u.name()));
        }
        ticket.getJSONArray("comments").add(obj("id", ++lastId, "content", content,
                "author_name", user.getString("name"), "created_at", now(), "attachments", attachments));
    }

    private static JSONObject member(JSONObject parent, String key) {
        JSONObject child = parent == null ? null : parent.getJSONObject(key);
        if (child == null) throw new Fail(400, key + " missing");
        return child;
    }

    private static JSONObject find(JSONArray items, String id, String what) {
        for (Object o : items) if (String.valueOf(((JSONObject) o).get("id")).equals(id)) return (JSONObject) o;
        throw new Fail(404, "no such " + what);
    }

    /** The items whose field equals value (all when field is null), each cut down to keys. */
    private static JSONArray select(JSONArray items, String field, String value, String... keys) {
        JSONArray out = new JSONArray();
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            if (field == null || String.valueOf(item.get(field)).equals(value)) out.add(pick(item, keys));
        }
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, from.get(k));
        return out;
    }

    /** An object of the given key, value pairs. */
    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }

    private static String arg(String request, String regex) {
        Matcher m = Pattern.compile(regex).matcher(request);
        return m.matches() ? m.group(1) : null;
    }

    /** a=b&c=d, url-encoded (also query strings). */
    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String random() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
