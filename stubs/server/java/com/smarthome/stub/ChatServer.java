package com.smarthome.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the vendor's chat server that the app talks to over HTTP (loopj in net/ and
 * XIm99Service, NoHttp in network/ and the mvpi models), which can't be had. It runs in-process on
 * 127.0.0.1 (test class path only), keeps its state in memory and is seeded from
 * chatserver-data.json beside it (accounts with MD5 passwords, departments, promoters, visitors,
 * CRM contacts, orders, mall orders, moments, mini pages, the offered version).
 * <p>
 * Use: {@code ChatServer server = ChatServer.start();} gives a fresh server on a free port;
 * {@link #url()} is the base address to put in the preference lastLinkedServer; {@link #stop()}
 * ends it. A second listener ({@link #secondUrl()}) on the same state is where the redirected
 * account (error 1) is sent. Test hooks: {@link #visitorSays}, {@link #colleagueSays},
 * {@link #dropToken}, {@link #kick}. Read-back: {@link #sent(String)},
 * {@link #user(String)}, {@link #list(String)}, {@link #upload(String)}, {@link #token(String)}.
 */
public final class ChatServer {

    private static final String OFFLINE = "err.offline";
    private static final String ELSEWHERE = "elsewhere-device";
    private static final String[] USER_KEYS = {"userId", "userName", "nickName", "deptId", "sign", "phone", "mobile", "photo", "thumb"};

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer main;
    private final HttpServer second;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "chat-server");
        thread.setDaemon(true);
        return thread;
    });
    /** Live sessions by token, oldest first. */
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    /** Messages for users with no live session, handed over at their next login. */
    private final Map<String, List<JsonObject>> offline = new HashMap<String, List<JsonObject>>();
    private final Map<String, JsonObject> chats = new LinkedHashMap<String, JsonObject>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final Map<String, List<Map<String, Object>>> sent = new HashMap<String, List<Map<String, Object>>>();
    private int seq = 100;
    /** The user and device of the last login, when it was answered 4 (logged in elsewhere). */
    private String refused;
    private long usersChanged = System.currentTimeMillis();

    private static final class Session {
        String token, user, device;
        boolean kicked;
        final List<JsonObject> inbox = new ArrayList<JsonObject>();
    }

    private static final class Reply {
        final String type;
        final byte[] bytes;

        Reply(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: its parameters (query, form or multipart, in that order), base address and session. */
    private final class Req {
        final String[] seg;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final String base, method;
        final int port;
        Session session;
        String fileName;
        byte[] file;

        Req(HttpExchange ex, byte[] body) {
            String path = ex.getRequestURI().getRawPath();
            List<String> parts = new ArrayList<String>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) parts.add(dec(s));
            }
            seg = parts.toArray(new String[0]);
            port = ex.getLocalAddress().getPort();
            base = "http://127.0.0.1:" + port;
            method = ex.getRequestMethod();
            form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                multipart(body, type);
            } else if (body.length > 0 && body[0] == '{') {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    add(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        String path() {
            return "/" + String.join("/", seg);
        }

        boolean is(String... path) {
            if (path.length != seg.length) return false;
            for (int i = 0; i < path.length; i++) {
                if (!path[i].equals("*") && !path[i].equals(seg[i])) return false;
            }
            return true;
        }

        /** The first value sent for a key; null when absent, and so is NoHttp's "null" for a null value. */
        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() || "null".equals(v.get(0)) ? null : v.get(0);
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** Every value of a repeated key, each also split on commas (NoHttp joins the ids). */
        List<String> all(String key) {
            List<String> out = new ArrayList<String>();
            List<String> v = params.get(key);
            if (v != null) {
                for (String s : v) {
                    for (String one : s.split(",")) {
                        if (!one.trim().isEmpty()) out.add(one.trim());
                    }
                }
            }
            return out;
        }

        String me() {
            return session.user;
        }

        private void add(String k, String v) {
            List<String> list = params.get(k);
            if (list == null) params.put(k, list = new ArrayList<String>());
            list.add(v);
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) add(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
                else if (!pair.isEmpty()) add(dec(pair), "");
            }
        }

        private void multipart(byte[] body, String type) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, mark, 0);
            while (at >= 0) {
                int start = at + mark.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int next = indexOf(body, mark, start);
                if (next < 0) break;
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (head < 0 || head > next) break;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                int end = next - 2 >= head + 4 ? next - 2 : head + 4;
                byte[] content = java.util.Arrays.copyOfRange(body, head + 4, end);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                if (filename != null) {
                    if ("file".equals(name)) {
                        file = content;
                        fileName = filename;
                    }
                } else if (name != null) {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }
    }

    private ChatServer() throws IOException {
        try (InputStream in = ChatServer.class.getResourceAsStream("/chatserver-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        main = listen();
        second = listen();
    }

    private HttpServer listen() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- public API

    /** Starts a fresh server seeded from chatserver-data.json on 127.0.0.1, port 0. */
    public static ChatServer start() {
        try {
            return new ChatServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base address, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + main.getAddress().getPort();
    }

    /** The second address the redirected account (carol) is sent to; the same state answers there. */
    public String secondUrl() {
        return "http://127.0.0.1:" + second.getAddress().getPort();
    }

    public void stop() {
        main.stop(0);
        second.stop(0);
        executor.shutdownNow();
    }

    /**
     * The visitor writes to the app. With no open chat for this visitor, one is opened (a chat
     * message with msgType 0) for the user who logged in last. Returns the chat id.
     */
    public synchronized String visitorSays(String viewerId, String text) {
        JsonObject chat = openChat(viewerId);
        if (chat == null) chat = newChat(viewerId, lastLoggedIn(null));
        chat.getAsJsonArray("messages").add(obj("from", viewerId, "msg", text, "category", 0));
        deliver(str(chat, "agent"), chatMessage(chat, 2, text));
        return str(chat, "id");
    }

    /** The colleague (user id = login name) writes to the user who logged in last. */
    public synchronized void colleagueSays(String userId, String text) {
        colleagueSays(userId, lastLoggedIn(userId), text);
    }

    /** The colleague writes to the given user. */
    public synchronized void colleagueSays(String userId, String toUserId, String text) {
        deliver(toUserId, obj("type", 2, "from", userId, "to", toUserId, "msg", text, "font", "", "category", 0,
                "nickName", str(account(userId), "nickName"), "time", System.currentTimeMillis()));
    }

    /** The user's tokens become stale: every call with them gets err.offline. */
    public synchronized void dropToken(String userName) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().user.equals(userName)) it.remove();
        }
    }

    /**
     * Another device takes the account over: the app's sessions get the kick (a status message
     * from the user with status 0 by 0) on their next poll of /chat/message, and their token is
     * stale after that.
     */
    public synchronized void kick(String userName) {
        for (Session s : sessions.values()) {
            if (s.user.equals(userName) && !s.device.equals(ELSEWHERE)) kickOut(s);
        }
        session(userName, ELSEWHERE);
    }

    /** The session's next poll gets the kick (a status message from the user with status 0 by 0); its token is stale after that. */
    private void kickOut(Session s) {
        s.kicked = true;
        s.inbox.add(obj("type", 4, "from", s.user, "to", s.user, "status", 0, "statusBy", 0, "time", System.currentTimeMillis()));
    }

    /**
     * What the app sent, oldest first; each entry holds the request's parameters as sent (strings),
     * plus "user" (who sent it, when a token was given) and "path". Kinds: login, logout,
     * heartbeat, status, info, update, users, online, promoters, viewer, invite, force, poll,
     * message, userChat, close, file, summary, opinion, upload, miniPageQuery, miniPageBuild,
     * miniPraise, miniComment, contactQuery, contactCreate, orderQuery, mallOrderQuery, momentQuery,
     * momentCreate, momentOpt, momentCancel, momentDelete, page.
     */
    public synchronized List<Map<String, Object>> sent(String kind) {
        List<Map<String, Object>> list = sent.get(kind);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list);
    }

    /** A user's state as the server holds it (User fields, status, online, autoResp), or null. */
    public synchronized Map<String, Object> user(String userId) {
        JsonObject a = account(userId);
        if (a == null) return null;
        JsonObject u = userJson(a, url());
        u.addProperty("online", live(userId));
        u.add("autoResp", a.has("autoResp") ? a.get("autoResp") : obj("option", 0, "msgAtConnect", ""));
        return toMap(u);
    }

    /** The server's current list of a kind: visitors, chats, contacts, orders, mallOrders, moments, miniPages. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String kind) {
        if (kind.equals("chats")) return (List<Map<String, Object>>) plain(gson.toJsonTree(chats.values()));
        return (List<Map<String, Object>>) plain(data.getAsJsonArray(kind));
    }

    /** The bytes of an uploaded file by the id its upload returned, or null. */
    public synchronized byte[] upload(String id) {
        return uploads.get(id);
    }

    /** The user's newest live token, or null. */
    public synchronized String token(String userName) {
        String token = null;
        for (Session s : sessions.values()) {
            if (s.user.equals(userName)) token = s.token;
        }
        return token;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(new Req(ex, body));
            }
            int code = reply == null ? 404 : 200;
            if (reply == null) reply = html("Not found", "<p>" + esc(ex.getRequestURI().getPath()) + "</p>");
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) throws IOException {
        String[] s = r.seg;
        if (s.length == 0) return html("Talk99 server", "<p>Replacement chat server.</p>");
        if (r.is("login")) return login(r);
        if (r.is("download", "version.json")) {
            JsonObject v = data.getAsJsonObject("version").deepCopy();
            v.addProperty("url", r.base + "/download/" + str(v, "file"));
            v.remove("file");
            return json(v);
        }
        if (r.is("download", "*") && s[1].equals(str(data.getAsJsonObject("version"), "file"))) {
            return new Reply("application/vnd.android.package-archive", resource("/" + s[1]));
        }
        if (r.is("photo", "*")) return new Reply("image/jpeg", photo(s[1]));
        if (s[0].equals("upload") && r.method.equals("POST")) return upload(r);
        if (uploads.containsKey(s[s.length - 1]) && r.method.equals("GET")) {
            return new Reply(mime(s[s.length - 1]), uploads.get(s[s.length - 1]));
        }
        if (r.is("miniPage", "*") && r.method.equals("GET") && find("miniPages", "id", s[1]) != null) return miniPageHtml(r, s[1]);

        r.session = r.p("token") == null ? null : sessions.get(r.p("token"));
        boolean page = r.is("user", "module", "*") || r.is("order", "detail", "*") || r.is("mallOrder", "detail", "*")
                || r.is("contact", "create") || r.is("contact", "detail", "*");
        if (r.session == null) {
            if (page) return html("Offline", "<p>" + OFFLINE + "</p>");
            return json(obj("error", OFFLINE));
        }
        if (page) return page(r);
        if (r.is("logout")) return logout(r);
        if (r.is("user", "heartbeat")) return ok(r, "heartbeat");
        if (r.is("user")) {
            record("users", r);
            return json(obj("dept", company(data.getAsJsonArray("departments"), comp(r.me())), "user", users(r)));
        }
        if (r.is("user", "online")) return online(r);
        if (r.is("user", "status", "*")) return status(r);
        if (r.is("user", "info")) {
            record("info", r);
            JsonObject a = account(r.p("userId"));
            if (a == null) a = find("promoters", "userId", r.p("userId"));
            return json(a == null ? obj("error", "err.notfound") : userJson(a, r.base));
        }
        if (r.is("user", "update", "*")) return update(r);
        if (r.is("wzb", "focusing")) {
            record("promoters", r);
            JsonArray list = new JsonArray();
            for (JsonElement p : data.getAsJsonArray("promoters")) {
                if (r.me().equals(str(p.getAsJsonObject(), "owner"))) list.add(userJson(p.getAsJsonObject(), r.base));
            }
            return json(obj("user", list, "dept", new JsonArray()));
        }
        if (s[0].equals("viewer")) return viewer(r);
        if (s[0].equals("chat")) return chat(r);
        if (s[0].equals("miniPage")) return miniPage(r);
        if (r.is("contact", "query")) {
            record("contactQuery", r);
            JsonArray hits = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("contacts")) {
                if (matches(e.getAsJsonObject(), r)) hits.add(e);
            }
            return json(pageOf(hits, r));
        }
        if (r.is("order", "query")) return orders(r, "orders", "orderQuery", "supply", "supply_status");
        if (r.is("mallOrder", "query")) return orders(r, "mallOrders", "mallOrderQuery", "export", "export_status");
        if (s[0].equals("moments")) return moments(r);
        return null;
    }

    // ---------------------------------------------------------------- login and users

    private Reply login(Req r) {
        record("login", r);
        String name = r.p("username");
        String device = r.p("device") == null ? "" : r.p("device");
        // the same user and device again right after an answer 4 is the forced login: it takes the account over
        boolean force = (name + "\n" + device).equals(refused);
        refused = null;
        JsonObject a = account(name);
        if (a == null) return json(obj("error", 2, "errorMsg", "Wrong user name or password"));
        if (a.has("server") && a.get("server").getAsInt() == 2 && r.port != second.getAddress().getPort()) {
            return json(obj("error", 1, "url", "127.0.0.1:" + second.getAddress().getPort(), "errorMsg", "Log in at the other server"));
        }
        if (!str(a, "password").equalsIgnoreCase(String.valueOf(r.p("password")))) {
            return json(obj("error", 2, "errorMsg", "Wrong user name or password"));
        }
        if (a.has("loginHours")) {
            LocalTime from = LocalTime.parse(a.getAsJsonArray("loginHours").get(0).getAsString());
            LocalTime to = LocalTime.parse(a.getAsJsonArray("loginHours").get(1).getAsString());
            LocalTime now = LocalTime.now();
            boolean inside = from.isBefore(to) ? !now.isBefore(from) && now.isBefore(to) : !now.isBefore(from) || now.isBefore(to);
            if (from.equals(to) || !inside) return json(obj("error", 5, "errorMsg", "Login is not allowed at this time"));
        }
        for (Session s : sessions.values()) {
            if (s.user.equals(name) && !s.kicked && !s.device.equals(device)) {
                if (force) {
                    kickOut(s);
                    continue;
                }
                refused = name + "\n" + device;
                return json(obj("error", 4, "errorMsg", "The account is logged in elsewhere"));
            }
        }
        JsonObject company = find("companies", "id", str(a, "comp"));
        int others = 0;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            String u = str(e.getAsJsonObject(), "userId");
            if (!u.equals(name) && str(e.getAsJsonObject(), "comp").equals(str(a, "comp")) && live(u)) others++;
        }
        if (others >= company.get("maxOnline").getAsInt()) return json(obj("error", 3, "errorMsg", "Too many users are logged in"));

        // the user's sessions end, but for those kicked, which last until their poll gets the kick
        sessions.values().removeIf(s -> s.user.equals(name) && !s.kicked);
        Session session = session(name, device);
        setStatus(name, 1, 1);
        return json(obj("error", 0, "token", session.token, "upload", r.base + "/upload/" + str(a, "comp"),
                "user", userJson(a, r.base),
                "comp", obj("id", str(company, "id"), "name", str(company, "name"), "summarizeOpt", str(company, "summarizeOpt")),
                "autoResp", a.has("autoResp") ? a.get("autoResp") : obj("option", 0, "msgAtConnect", ""),
                "lastUpdate", obj("user", String.valueOf(usersChanged), "favMsg", 0),
                "chatCategories", data.get("chatCategories")));
    }

    private Session session(String user, String device) {
        Session s = new Session();
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        s.token = token.toString();
        s.user = user;
        s.device = device;
        List<JsonObject> waiting = offline.remove(user);
        if (waiting != null && !device.equals(ELSEWHERE)) s.inbox.addAll(waiting);
        sessions.put(s.token, s);
        return s;
    }

    private Reply logout(Req r) {
        record("logout", r);
        sessions.remove(r.session.token);
        if (!live(r.me())) setStatus(r.me(), 0, 1);
        return json(obj("error", ""));
    }

    private Reply online(Req r) {
        record("online", r);
        JsonArray list = new JsonArray();
        for (JsonElement e : company(data.getAsJsonArray("accounts"), comp(r.me()))) {
            JsonObject a = e.getAsJsonObject();
            list.add(obj("userId", str(a, "userId"), "status", live(str(a, "userId")) ? status(a) : 0));
        }
        return json(obj("onlineList", list));
    }

    private Reply status(Req r) {
        record("status", r);
        int status;
        try {
            status = Integer.parseInt(r.seg[2]);
        } catch (NumberFormatException e) {
            return json(obj("error", "err.status"));
        }
        if (status < 0 || status > 3) return json(obj("error", "err.status"));
        setStatus(r.me(), status, 1);
        return json(obj("error", ""));
    }

    /** Sets a user's status and tells the colleagues who are logged in (a type 4 message). */
    private void setStatus(String user, int status, int by) {
        JsonObject a = account(user);
        a.addProperty("status", status);
        for (JsonElement e : company(data.getAsJsonArray("accounts"), str(a, "comp"))) {
            String other = str(e.getAsJsonObject(), "userId");
            if (!other.equals(user) && live(other)) {
                deliver(other, obj("type", 4, "from", user, "to", other, "status", status, "statusBy", by, "time", System.currentTimeMillis()));
            }
        }
    }

    private Reply update(Req r) {
        record("update", r);
        JsonObject a = account(r.me());
        String field = r.seg[2];
        if (field.equals("autoResponse")) {
            a.add("autoResp", obj("option", r.i("option", 0), "msgAtConnect", r.p("msgAtConnect") == null ? "" : r.p("msgAtConnect")));
        } else if (field.equals("nickName") || field.equals("sign") || field.equals("photo") || field.equals("thumb")) {
            a.addProperty(field, r.p("value") == null ? "" : r.p("value"));
            usersChanged = System.currentTimeMillis();
        } else {
            return json(obj("error", "err.field"));
        }
        return json(obj("error", ""));
    }

    private JsonArray users(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : company(data.getAsJsonArray("accounts"), comp(r.me()))) {
            JsonObject u = userJson(e.getAsJsonObject(), r.base);
            if (!live(str(u, "userId"))) u.addProperty("status", 0);
            list.add(u);
        }
        return list;
    }

    /** The User JSON the app reads: every key present (the app reads some with getString), URLs absolute. */
    private JsonObject userJson(JsonObject a, String base) {
        JsonObject u = new JsonObject();
        for (String k : USER_KEYS) {
            String v = k.equals("userName") && !a.has(k) ? str(a, "userId") : str(a, k);
            u.addProperty(k, k.equals("photo") || k.equals("thumb") ? abs(base, v) : v);
        }
        u.addProperty("status", status(a));
        return u;
    }

    // ---------------------------------------------------------------- visitors and chats

    private Reply viewer(Req r) {
        if (r.is("viewer")) {
            record("viewer", r);
            JsonArray all = data.getAsJsonArray("visitors");
            if (r.p("page") == null) return json(obj("list", all));
            int size = r.i("pageSize", 20), from = (r.i("page", 1) - 1) * size;
            JsonArray list = new JsonArray();
            for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) list.add(all.get(i));
            return json(obj("list", list));
        }
        JsonObject v = r.seg.length == 3 ? find("visitors", "viewerId", r.seg[2]) : null;
        if (v == null) return json(obj("error", "err.notfound"));
        if (r.is("viewer", "invite", "*")) {
            record("invite", r);
            v.addProperty("status", 1);
        } else if (r.is("viewer", "force", "*")) {
            record("force", r);
            if (openChat(r.seg[2]) == null) newChat(r.seg[2], r.me());
        } else {
            return null;
        }
        return json(obj("error", ""));
    }

    private Reply chat(Req r) {
        if (r.is("chat", "message")) {
            record("poll", r);
            JsonArray list = new JsonArray();
            for (JsonObject m : r.session.inbox) list.add(m);
            r.session.inbox.clear();
            if (r.session.kicked) sessions.remove(r.session.token);
            return json(obj("messages", list));
        }
        if (r.is("chat", "user")) {
            record("userChat", r);
            if (r.i("type", 0) == 0 && account(r.p("to")) != null) {
                deliver(r.p("to"), obj("type", 2, "from", r.me(), "to", r.p("to"), "msg", r.p("msg"), "font", "",
                        "category", r.i("category", 0), "nickName", str(account(r.me()), "nickName"), "time", System.currentTimeMillis()));
            }
            return json(obj("error", ""));
        }
        JsonObject chat = r.seg.length == 3 ? chats.get(r.seg[1]) : null;
        String kind = r.seg.length == 3 ? r.seg[2] : "";
        if (!kind.matches("message|close|file|summary|opinion")) return null;
        record(kind, r);
        if (chat == null) return json(obj("error", "err.chat"));
        if (!chat.get("open").getAsBoolean() && !kind.equals("summary")) return json(obj("error", "err.chat.closed"));
        if (kind.equals("message")) {
            chat.getAsJsonArray("messages").add(obj("from", r.me(), "to", r.p("to"), "msg", r.p("msg"), "category", r.i("category", 0)));
        } else if (kind.equals("file")) {
            chat.getAsJsonArray("messages").add(obj("from", r.me(), "to", r.p("to"), "msg", r.p("file"), "category", 4));
        } else if (kind.equals("close")) {
            chat.addProperty("open", false);
            find("visitors", "viewerId", str(chat, "viewerId")).addProperty("status", 0);
        } else if (kind.equals("summary")) {
            chat.add("summary", obj("typeId", r.p("typeId"), "note", r.p("note")));
        } else {
            chat.addProperty("opinionAsked", true);
        }
        return json(obj("error", ""));
    }

    private JsonObject openChat(String viewerId) {
        for (JsonObject c : chats.values()) {
            if (str(c, "viewerId").equals(viewerId) && c.get("open").getAsBoolean()) return c;
        }
        return null;
    }

    /** Opens a chat between the visitor and the user and tells the user (chat message with msgType 0). */
    private JsonObject newChat(String viewerId, String agent) {
        JsonObject v = find("visitors", "viewerId", viewerId);
        if (v == null) throw new IllegalArgumentException("no visitor " + viewerId);
        JsonObject chat = obj("id", "c" + (++seq), "viewerId", viewerId, "agent", agent, "open", true, "messages", new JsonArray());
        chats.put(str(chat, "id"), chat);
        v.addProperty("status", 2);
        deliver(agent, chatMessage(chat, 0, ""));
        return chat;
    }

    private JsonObject chatMessage(JsonObject chat, int msgType, String text) {
        JsonObject viewer = find("visitors", "viewerId", str(chat, "viewerId"));
        return obj("type", 3, "from", str(chat, "viewerId"), "to", str(chat, "agent"), "msg", text, "font", "", "category", 0,
                "nickName", "", "time", System.currentTimeMillis(),
                "chat", obj("id", str(chat, "id"), "msgType", msgType, "status", 1, "viewer", viewer));
    }

    /** Queues a message for each live session of the user, or for the user's next login. */
    private void deliver(String user, JsonObject message) {
        boolean given = false;
        for (Session s : sessions.values()) {
            if (s.user.equals(user) && !s.kicked && !s.device.equals(ELSEWHERE)) {
                s.inbox.add(message.deepCopy());
                given = true;
            }
        }
        if (!given) {
            List<JsonObject> list = offline.get(user);
            if (list == null) offline.put(user, list = new ArrayList<JsonObject>());
            list.add(message);
        }
    }

    private String lastLoggedIn(String except) {
        String user = null;
        for (Session s : sessions.values()) {
            if (!s.kicked && !s.device.equals(ELSEWHERE) && !s.user.equals(except)) user = s.user;
        }
        if (user == null) throw new IllegalStateException("nobody is logged in");
        return user;
    }

    // ---------------------------------------------------------------- mini pages, moments, lists

    private Reply miniPage(Req r) {
        if (r.is("miniPage", "query")) {
            record("miniPageQuery", r);
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("miniPages")) {
                JsonObject p = e.getAsJsonObject();
                if (r.p("userId") == null || r.p("userId").isEmpty() || r.p("userId").equals(str(p, "userId"))) list.add(dynamicJson(p, r));
            }
            return json(pageOf(list, r));
        }
        if (r.is("miniPage", "build")) {
            record("miniPageBuild", r);
            List<String> ids = r.all("ids");
            String desc = r.p("desc") == null ? "" : r.p("desc").trim();
            if (desc.isEmpty() && ids.isEmpty()) return json(obj("err", "err.empty"));
            String id = "p" + (++seq);
            JsonArray pictures = new JsonArray();
            for (String one : ids) pictures.add(r.base + "/" + one);
            data.getAsJsonArray("miniPages").asList().add(0, obj("id", id, "title", desc.length() > 20 ? desc.substring(0, 20) : desc, "desc", desc,
                    "url", "/miniPage/" + id, "thumb", ids.isEmpty() ? "" : r.base + "/" + ids.get(0), "pictures", pictures,
                    "userId", r.me(), "compId", Integer.parseInt(comp(r.me())), "createTime", System.currentTimeMillis(), "comment", new JsonArray()));
            return json(obj("err", "success"));
        }
        JsonObject page = r.seg.length == 3 ? find("miniPages", "id", r.seg[1]) : null;
        boolean praise = r.is("miniPage", "*", "praise");
        if (!praise && !r.is("miniPage", "*", "comment")) return null;
        record(praise ? "miniPraise" : "miniComment", r);
        if (page == null) return json(obj("error", "err.notfound"));
        if (praise && praised(page, r.me())) return json(obj("error", ""));
        if (!praise && (r.p("comment") == null || r.p("comment").trim().isEmpty())) return json(obj("error", "err.empty"));
        JsonArray comments = page.getAsJsonArray("comment");
        String nick = str(account(r.me()), "nickName");
        JsonObject first = praises(page);
        if (praise && first != null) {
            // the praises are one leading entry, names and ids joined by "," (as the app draws and merges them)
            first.addProperty("userId", str(first, "userId") + "," + r.me());
            first.addProperty("userName", str(first, "userName") + "," + nick);
            return json(obj("error", ""));
        }
        JsonObject c = obj("id", str(page, "id"), "type", praise ? 0 : 1, "userId", r.me(),
                "userName", nick, "note", praise ? "" : r.p("comment"), "createTime", System.currentTimeMillis());
        if (praise) comments.asList().add(0, c);
        else comments.add(c);
        return json(obj("error", ""));
    }

    /** The page's praise entry: a type-0 entry at index 0 of its comments, or null. */
    private JsonObject praises(JsonObject page) {
        JsonArray comments = page.getAsJsonArray("comment");
        return comments.size() > 0 && comments.get(0).getAsJsonObject().get("type").getAsInt() == 0 ? comments.get(0).getAsJsonObject() : null;
    }

    private boolean praised(JsonObject page, String user) {
        JsonObject first = praises(page);
        return first != null && java.util.Arrays.asList(str(first, "userId").split(",")).contains(user);
    }

    /** A mini page as the app reads it (Dynamic): the author's name, phone and photo, and whether this user praised it. */
    private JsonObject dynamicJson(JsonObject p, Req r) {
        JsonObject d = p.deepCopy();
        JsonObject a = account(str(p, "userId"));
        d.addProperty("userName", str(a, "nickName"));
        d.addProperty("userTel", str(a, "mobile"));
        d.addProperty("userPhoto", abs(r.base, str(a, "photo")));
        d.addProperty("url", abs(r.base, str(p, "url")));
        d.addProperty("thumb", abs(r.base, str(p, "thumb")));
        d.addProperty("praise", praised(p, r.me()));
        return d;
    }

    private Reply moments(Req r) {
        JsonArray all = data.getAsJsonArray("moments");
        if (r.is("moments", "query")) {
            record("momentQuery", r);
            JsonArray list = new JsonArray();
            for (JsonElement e : all) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                if (r.p("userId") != null && !r.p("userId").equals(str(m, "userid"))) continue;
                for (String k : new String[]{"portrait", "background", "thumb"}) {
                    if (m.has(k)) m.addProperty(k, abs(r.base, str(m, k)));
                }
                JsonArray pictures = new JsonArray();
                for (JsonElement p : m.getAsJsonArray("photocollections")) pictures.add(abs(r.base, p.getAsString()));
                m.add("photocollections", pictures);
                list.add(m);
            }
            return json(pageOf(list, r));
        }
        if (r.is("moments", "create")) {
            record("momentCreate", r);
            List<String> ids = r.all("ids");
            String desc = r.p("desc") == null ? "" : r.p("desc").trim();
            if (desc.isEmpty() && ids.isEmpty()) return json(obj("error", "err.empty"));
            JsonObject a = account(r.me());
            JsonArray pictures = new JsonArray();
            for (String one : ids) pictures.add(r.base + "/" + one);
            String pid = "m" + (++seq);
            all.asList().add(0, obj("pid", pid, "dsp", desc, "exttime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                    "userid", r.me(), "nick", str(a, "nickName"), "portrait", str(a, "photo"), "background", str(a, "thumb"),
                    "remark", str(a, "sign"), "optthumb", new JsonArray(), "optcomment", new JsonArray(), "version", 1, "photocollections", pictures));
            return json(obj("error", "success", "pid", pid));
        }
        if (r.is("moments", "opt")) {
            record("momentOpt", r);
            JsonObject m = find("moments", "pid", r.p("pid"));
            if (m == null) return json(obj("error", "err.notfound"));
            String nick = str(account(r.me()), "nickName");
            if (r.i("type", 0) == 0) {
                for (JsonElement p : m.getAsJsonArray("optthumb")) {
                    if (str(p.getAsJsonObject(), "userid").equals(r.me())) return json(obj("error", "success", "optid", str(p.getAsJsonObject(), "optid")));
                }
                String optid = "o" + (++seq);
                m.getAsJsonArray("optthumb").add(obj("optid", optid, "userid", r.me(), "nick", nick));
                return json(obj("error", "success", "optid", optid));
            }
            if (r.p("msg") == null || r.p("msg").trim().isEmpty()) return json(obj("error", "err.empty"));
            String optid = "o" + (++seq);
            JsonObject c = obj("optid", optid, "userid", r.me(), "nick", nick, "message", r.p("msg"));
            String to = r.p("toUser");
            if (to != null && !to.isEmpty()) {
                JsonObject target = find("accounts", "nickName", to);
                c.addProperty("touser", target != null ? str(target, "userId") : to);
                c.addProperty("tonick", to);
            }
            m.getAsJsonArray("optcomment").add(c);
            return json(obj("error", "success", "optid", optid));
        }
        if (r.is("moments", "opt", "cancel")) {
            record("momentCancel", r);
            for (JsonElement e : all) {
                for (String k : new String[]{"optthumb", "optcomment"}) {
                    JsonArray opts = e.getAsJsonObject().getAsJsonArray(k);
                    for (int i = 0; i < opts.size(); i++) {
                        JsonObject o = opts.get(i).getAsJsonObject();
                        if (!str(o, "optid").equals(r.p("optId"))) continue;
                        if (!str(o, "userid").equals(r.me())) return json(obj("error", "err.denied"));
                        opts.remove(i);
                        return json(obj("error", "success"));
                    }
                }
            }
            return json(obj("error", "err.notfound"));
        }
        if (r.is("moments", "delete")) {
            record("momentDelete", r);
            JsonObject m = find("moments", "pid", r.p("pid"));
            if (m == null) return json(obj("error", "err.notfound"));
            if (!str(m, "userid").equals(r.me())) return json(obj("error", "err.denied"));
            all.remove(m);
            return json(obj("error", "success"));
        }
        return null;
    }

    /** Orders or mall orders filtered by pay and by the second filter (supply or export), as sent. */
    private Reply orders(Req r, String kind, String record, String filter, String field) {
        record(record, r);
        JsonArray hits = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (r.p("pay") != null && o.get("payment_status").getAsInt() != r.i("pay", -9)) continue;
            if (r.p(filter) != null && o.get(field).getAsInt() != r.i(filter, -9)) continue;
            if (o.has("product_img")) o.addProperty("product_img", abs(r.base, str(o, "product_img")));
            hits.add(o);
        }
        return json(pageOf(hits, r));
    }

    /** A contact matches when each sent filter (a contact field) is contained in that field. */
    private boolean matches(JsonObject contact, Req r) {
        for (String k : r.params.keySet()) {
            if (k.equals("token") || k.equals("size") || k.equals("current") || !contact.has(k)) continue;
            String want = r.p(k);
            if (want != null && !want.trim().isEmpty() && !str(contact, k).toLowerCase().contains(want.trim().toLowerCase())) return false;
        }
        return true;
    }

    private JsonObject pageOf(JsonArray all, Req r) {
        int size = r.i("size", 20), current = r.i("current", 1);
        JsonArray page = new JsonArray();
        for (int i = Math.max((current - 1) * size, 0); i < all.size() && i < current * size; i++) page.add(all.get(i));
        return obj("total", all.size(), "size", size, "current", current, "data", page);
    }

    // ---------------------------------------------------------------- web pages and files

    private Reply page(Req r) {
        record("page", r);
        String[] s = r.seg;
        String self = r.base + r.path() + "?token=" + r.p("token");
        if (s[0].equals("user")) {
            JsonObject modules = data.getAsJsonObject("modules");
            String title = modules.has(s[2]) ? modules.get(s[2]).getAsString() : s[2];
            return html(title, "<p>Module " + esc(s[2]) + " of " + esc(str(account(r.me()), "nickName")) + ".</p>",
                    "[{\"text\":\"Reload\",\"link\":" + gson.toJson(self) + "}]");
        }
        if (s[0].equals("contact") && s[1].equals("create")) {
            if (r.p("name") == null) {
                return html("New customer", "<form method='post'><input name='name'><input name='mobile'><input type='submit' value='Save'></form>");
            }
            record("contactCreate", r);
            JsonArray contacts = data.getAsJsonArray("contacts");
            JsonObject c = obj("id", ++seq, "comp_id", Integer.parseInt(comp(r.me())), "create_time", System.currentTimeMillis(), "user_id", r.me(),
                    "creator", r.me(), "owner", r.me(), "last_time", System.currentTimeMillis(), "name", r.p("name"),
                    "mobile", r.p("mobile") == null ? "" : r.p("mobile"), "phone", "", "qq", "", "email", "", "note", "", "comp_name", "",
                    "crm_company_id", 0, "gender", 0, "source_type", 0);
            contacts.asList().add(0, c);
            return html("Customer saved", "<p>" + esc(r.p("name")) + "</p>");
        }
        String kind = s[0].equals("order") ? "orders" : s[0].equals("mallOrder") ? "mallOrders" : "contacts";
        JsonObject item = find(kind, "id", s[2]);
        if (item == null) return null;
        StringBuilder rows = new StringBuilder("<table>");
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            rows.append("<tr><th>").append(esc(e.getKey())).append("</th><td>").append(esc(e.getValue().getAsString())).append("</td></tr>");
        }
        String title = kind.equals("contacts") ? str(item, "name") : kind.equals("orders") ? str(item, "serial_number") : str(item, "title");
        return html(title, rows.append("</table>").toString());
    }

    private Reply miniPageHtml(Req r, String id) {
        JsonObject p = find("miniPages", "id", id);
        StringBuilder body = new StringBuilder("<p>").append(esc(str(p, "desc"))).append("</p>");
        if (p.has("pictures")) {
            for (JsonElement e : p.getAsJsonArray("pictures")) body.append("<img src='").append(esc(e.getAsString())).append("'>");
        } else if (!str(p, "thumb").isEmpty()) {
            body.append("<img src='").append(esc(abs(r.base, str(p, "thumb")))).append("'>");
        }
        return html(str(p, "title"), body.toString());
    }

    private Reply upload(Req r) {
        if (r.file == null) {
            record("upload", r);
            return json(obj("error", "err.nofile"));
        }
        String name = r.fileName == null ? "" : r.fileName;
        String id = "f" + (++seq) + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "");
        uploads.put(id, r.file);
        r.params.put("id", java.util.Collections.singletonList(id));
        r.params.put("fileName", java.util.Collections.singletonList(name));
        r.params.put("size", java.util.Collections.singletonList(String.valueOf(r.file.length)));
        record("upload", r);
        return json(obj("id", id));
    }

    /** Portraits, covers and pictures of the seed data: a plain JPEG, one colour per name. */
    private byte[] photo(String name) throws IOException {
        byte[] b = photos.get(name);
        if (b == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            photos.put(name, b = out.toByteArray());
        }
        return b;
    }

    private Reply html(String title, String body) {
        return html(title, body, null);
    }

    /** A small page; its script tells the app's bridge (mobileClient) the title and, if given, the menu. */
    private Reply html(String title, String body, String menu) {
        String script = "if(window.mobileClient){mobileClient.setTitle(" + gson.toJson(title) + ");"
                + (menu == null ? "" : "mobileClient.setMenu(" + gson.toJson(menu) + ");") + "}";
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "<script>" + script + "</script></body></html>";
        return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private Reply ok(Req r, String kind) {
        record(kind, r);
        return json(obj("error", ""));
    }

    private Reply json(JsonElement e) {
        return new Reply("application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private void record(String kind, Req r) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            entry.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : new ArrayList<String>(e.getValue()));
        }
        entry.put("user", r.session == null ? null : r.session.user);
        entry.put("path", r.path());
        List<Map<String, Object>> list = sent.get(kind);
        if (list == null) sent.put(kind, list = new ArrayList<Map<String, Object>>());
        list.add(entry);
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private JsonObject account(String userId) {
        return userId == null ? null : find("accounts", "userId", userId);
    }

    private JsonObject find(String kind, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray company(JsonArray all, String comp) {
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            if (str(e.getAsJsonObject(), "comp").equals(comp)) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.remove("comp");
                list.add(o);
            }
        }
        return list;
    }

    private String comp(String user) {
        return str(account(user), "comp");
    }

    private boolean live(String user) {
        for (Session s : sessions.values()) {
            if (s.user.equals(user) && !s.kicked) return true;
        }
        return false;
    }

    private static int status(JsonObject a) {
        return a.has("status") ? a.get("status").getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String abs(String base, String v) {
        return v.startsWith("/") ? base + v : v;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ChatServer.class.getResourceAsStream(name)) {
            return readAll(in);
        }
    }

    /** JSON to plain Java values: objects to maps, arrays to lists, whole numbers to Integer or Long. */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) map.put(x.getKey(), plain(x.getValue()));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement x : e.getAsJsonArray()) list.add(plain(x));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        if (d == Math.rint(d) && Math.abs(d) < 9e15) return d == (int) d ? Integer.valueOf((int) d) : Long.valueOf((long) d);
        return d;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(JsonObject o) {
        return (Map<String, Object>) plain(o);
    }
}
