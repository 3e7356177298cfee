// Stands in for the app's backend API (com.lanneto.user, RequestManager.ApiService): a JDK HttpServer
// answering every call with HTTP 200 and {"code", "msg", "data"}, computed from in-memory state seeded
// from backend-data.json on the class path. It also serves the images the data names and uploads add.
package com.lanneto.stubs.backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.*;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;

public final class BackendServer {
    /** Page size of api/get_hot_topic and api/get_topic_detail; api/myQuestion uses the client's size. */
    public static final int PAGE_SIZE = 5;
    /**
     * Every file name that the seed data places under {base}files/ maps to these same bytes, so
     * all seeded pictures come back identical whatever their name, where a real image host returns
     * each picture's own content.
     */
    private static final byte[] PNG_1X1 = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private interface Handler { JsonObject handle(Req r); }

    /** Thrown to refuse a call: the app gets {"code": code, "msg": msg, "data": null}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refusal(int code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>(); // name under /files/ -> bytes
    private final SecureRandom random = new SecureRandom();
    // The state below is used only while holding this object's lock.
    private final JsonObject db;
    private final Map<String, String> smsCodes = new HashMap<>(), lastCodes = new HashMap<>(); // "mobile|scene" -> code
    private final Map<String, JsonObject> tokens = new HashMap<>(), forgetTokens = new HashMap<>(); // token -> user
    private int uploads;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("backend-data.json is not on the class path");
            String text = new String(in.readAllBytes(), UTF_8);
            Matcher m = Pattern.compile("\\{base}files/([\\w.-]+)").matcher(text);
            while (m.find()) files.put(m.group(1), PNG_1X1);
            db = new JsonParser().parse(text.replace("{base}", url())).getAsJsonObject();
        }
        routes.put("POST api/sendSmsCode", this::sendSmsCode);
        routes.put("POST api/userSendSmsCode", this::userSendSmsCode);
        routes.put("POST api/login", this::login);
        routes.put("POST api/register", this::register);
        routes.put("POST api/forgetPassword", this::forgetPassword);
        routes.put("POST api/checkUserOldMobile", this::checkUserOldMobile);
        routes.put("POST api/replaceMobile", this::replaceMobile);
        routes.put("POST api/replcePassword", this::replacePassword);
        routes.put("GET api/userInfo", this::userInfo);
        routes.put("GET api/get_work_num", this::workNum);
        routes.put("GET api/myQuestion", this::myQuestion);
        routes.put("GET api/myQuestionDetail", this::myQuestionDetail);
        routes.put("POST api/commentStore", this::commentStore);
        routes.put("POST api/imgUpload", this::imgUpload);
        routes.put("POST api/check_version", this::checkVersion);
        routes.put("GET api/loginAdv", r -> ok(GSON.toJsonTree(all("login_ads").stream() // sorted by listorder
                .sorted(Comparator.comparingInt(a -> num(a, "listorder"))).collect(Collectors.toList()))));
        routes.put("GET api/get_sys_info", r -> ok(db.get("home").deepCopy()));
        routes.put("GET api/hot_doctor", r -> ok(db.get("doctors").deepCopy()));
        routes.put("GET api/get_hot_topic", this::hotTopic);
        routes.put("GET api/get_topic_list", this::topicList);
        routes.put("GET api/get_topic_detail", this::topicDetail);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    // ---- public API, for tests and main ----

    /** Starts a stand-in on localhost; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    public int port() { return http.getAddress().getPort(); }

    /** The base URL for the app, "http://localhost:<port>/". */
    public String url() { return "http://localhost:" + port() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last SMS code issued for mobile and scene ("reg", "login", "edit_pass", ...), used or not; null if none. */
    public synchronized String lastSmsCode(String mobile, String scene) { return lastCodes.get(mobile + "|" + scene); }

    /** The current mobile of the user holding this access token (" Bearer " prefix allowed); null if unknown. */
    public synchronized String mobileOfToken(String token) { return tokens.containsKey(bare(token)) ? s(tokens.get(bare(token)), "mobile") : null; }

    /** Whether a user with this mobile exists and has this password. */
    public synchronized boolean checkPassword(String mobile, String password) { return user(mobile) != null && s(user(mobile), "password").equals(password); }

    /** A copy of a question's comments as served (user_id, type, content, created_at, fujian); null if no such question. */
    public synchronized JsonArray comments(String questionId) {
        JsonObject q = find("questions", "id", questionId);
        return q == null ? null : q.getAsJsonArray("comment").deepCopy();
    }

    /** Sets the newest and the lowest supported app version, e.g. ("v1.1.0", "v0.9.0"), and the newest one's download url. */
    public synchronized void setVersions(String current, String lowest, String apkUrl) {
        JsonObject v = db.getAsJsonObject("versions");
        v.addProperty("current", current);
        v.addProperty("lowest", lowest);
        v.addProperty("apkUrl", apkUrl);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().substring(1);
            byte[] in = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("files/")) {
                byte[] f = files.get(path.substring(6));
                ex.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "image/jpeg"));
                ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
                if (f != null) ex.getResponseBody().write(f);
                return;
            }
            JsonObject out;
            try {
                Handler h = routes.get(method + " " + path);
                if (h == null) throw new Refusal(404, "接口不存在: " + method + " /" + path);
                Req r = new Req(ex, in);
                synchronized (this) { out = h.handle(r); }
            } catch (Refusal e) {
                out = envelope(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = envelope(500, "服务器内部错误: " + e, null);
            }
            byte[] json = GSON.toJson(out).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
        } finally {
            ex.close();
        }
    }

    /** One call: its query, its body (JSON, parsed on first use) and its Authorization header. */
    private final class Req {
        final Map<String, String> query = new HashMap<>();
        final byte[] raw;
        final String contentType, auth;
        JsonObject body;

        Req(HttpExchange ex, byte[] raw) {
            this.raw = raw;
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            auth = ex.getRequestHeaders().getFirst("Authorization");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        /** A body field as a string, "" when absent. */
        String opt(String key) {
            if (body == null) {
                try {
                    JsonElement e = new JsonParser().parse(new String(raw, UTF_8));
                    body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw new Refusal(400, "请求体不是有效的 JSON");
                }
            }
            return s(body, key);
        }

        String need(String key) {
            String v = opt(key);
            if (v.isEmpty()) throw new Refusal(400, "缺少参数: " + key);
            return v;
        }

        /** A positive integer query parameter, dflt when absent. */
        int query(String key, int dflt) {
            String v = query.getOrDefault(key, "").trim();
            if (v.isEmpty()) return dflt;
            if (!v.matches("0*[1-9]\\d{0,8}")) throw new Refusal(400, "参数 " + key + " 须为正整数");
            return Integer.parseInt(v);
        }

        /** The user the token belongs to; refuses a missing or unknown token. */
        JsonObject user() {
            if (bare(auth).isEmpty()) throw new Refusal(401, "请先登录");
            JsonObject u = tokens.get(bare(auth));
            if (u == null) throw new Refusal(401, "登录已失效，请重新登录");
            return u;
        }
    }

    // ---- SMS and accounts ----

    private JsonObject sendSmsCode(Req r) {
        String mobile = mobile(r.need("mobile")), scene = r.need("scene");
        boolean known = user(mobile) != null;
        switch (scene) {
            case "reg": if (known) throw new Refusal(400, "该手机号已注册，请直接登录"); break;
            case "edit_mobile": if (known) throw new Refusal(400, "该手机号已被使用"); break;
            case "login": break; // an unknown number is registered once its code is verified
            case "forget_pass": case "edit_pass": case "edit_old_mobile":
                if (!known) throw new Refusal(404, "该手机号未注册"); break;
            default: throw new Refusal(400, "不支持的短信场景: " + scene);
        }
        return issueCode(mobile, scene);
    }

    private JsonObject userSendSmsCode(Req r) {
        JsonObject u = r.user();
        String scene = r.need("scene");
        if (!scene.equals("edit_pass") && !scene.equals("edit_old_mobile")) throw new Refusal(400, "不支持的短信场景: " + scene);
        return issueCode(s(u, "mobile"), scene);
    }

    private JsonObject login(Req r) {
        String mobile = mobile(r.need("mobile"));
        JsonObject u = user(mobile);
        switch (r.opt("login_type")) {
            case "1":
                if (u == null) throw new Refusal(404, "该手机号未注册");
                if (!s(u, "password").equals(r.need("password"))) throw new Refusal(400, "密码错误"); break;
            case "2": useCode(mobile, "login", r.need("smscode")); if (u == null) u = newUser(mobile, ""); break;
            default: throw new Refusal(400, "login_type 须为 1（密码）或 2（验证码）");
        }
        return ok("登录成功", newToken(u));
    }

    private JsonObject register(Req r) {
        String mobile = mobile(r.need("mobile"));
        if (user(mobile) != null) throw new Refusal(400, "该手机号已注册，请直接登录");
        String password = password(r, false);
        useCode(mobile, "reg", r.need("smscode"));
        return ok("注册成功", newToken(newUser(mobile, password)));
    }

    private JsonObject newUser(String mobile, String password) {
        JsonObject u = json("id", all("users").stream().mapToInt(x -> num(x, "id")).max().orElse(0) + 1, "mobile", mobile,
                "password", password, "name", "用户" + mobile.substring(7), "avatar", "", "gender", 0, "identity", 0, "orders", new JsonArray());
        db.getAsJsonArray("users").add(u);
        return u;
    }

    private JsonObject forgetPassword(Req r) {
        String mobile = mobile(r.need("mobile"));
        JsonObject u = user(mobile);
        if (u == null) throw new Refusal(404, "该手机号未注册");
        String password = password(r, true);
        useCode(mobile, "forget_pass", r.need("smscode"));
        u.addProperty("password", password);
        return ok("密码已重置，请使用新密码登录", null);
    }

    private JsonObject checkUserOldMobile(Req r) {
        JsonObject u = r.user();
        useCode(s(u, "mobile"), "edit_old_mobile", r.need("smscode"));
        String forgetToken = randomHex();
        forgetTokens.put(forgetToken, u);
        return ok("验证成功", json("forget_token", forgetToken));
    }

    private JsonObject replaceMobile(Req r) {
        JsonObject u = r.user();
        String forgetToken = r.need("forget_token"), mobile = mobile(r.need("mobile"));
        if (forgetTokens.get(forgetToken) != u) throw new Refusal(400, "请先验证原手机号");
        if (user(mobile) != null) throw new Refusal(400, "该手机号已被使用");
        useCode(mobile, "edit_mobile", r.need("smscode"));
        forgetTokens.remove(forgetToken);
        u.addProperty("mobile", mobile);
        return ok("手机号修改成功", null);
    }

    private JsonObject replacePassword(Req r) {
        JsonObject u = r.user();
        String password = password(r, true);
        useCode(s(u, "mobile"), "edit_pass", r.need("smscode"));
        u.addProperty("password", password);
        return ok("密码修改成功", null);
    }

    private JsonObject userInfo(Req r) {
        JsonObject u = r.user();
        String mobile = s(u, "mobile");
        return ok(json("name", u.get("name"), "mobile", mobile, "send_mobile", mobile.substring(0, 3) + "****" + mobile.substring(7),
                "gender", u.get("gender"), "avatar", u.get("avatar"), "identity", u.get("identity")));
    }

    /** Counts from the user's orders: unpaid orders, and unread messages of ongoing and of ended chats. */
    private JsonObject workNum(Req r) {
        int unpay = 0, chat = 0, end = 0;
        for (JsonElement e : r.user().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            int unread = o.has("unread") ? num(o, "unread") : 0;
            switch (s(o, "status")) {
                case "unpay": unpay++; break;
                case "chating": chat += unread; break;
                case "end": end += unread; break;
                default: break;
            }
        }
        return ok(json("unpay_num", unpay, "chat_unread_num", chat, "end_unread_num", end, "total", unpay + chat + end));
    }

    // ---- questions ----

    private JsonObject myQuestion(Req r) {
        int uid = num(r.user(), "id"), page = r.query("page", 1), size = r.query("size", 15);
        List<JsonObject> own = all("questions").stream().filter(q -> num(q, "user_id") == uid)
                .sorted(Comparator.comparing((JsonObject q) -> s(q, "created_at")).reversed()).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (JsonObject q : page(own, page, size))
            list.add(json("id", q.get("id"), "category_id", q.get("category_id"), "title", q.get("title"), "status", q.get("status"),
                    "is_active", 1, "created_at", q.get("created_at"), "status_name", statusText(q, 0)));
        return ok(list);
    }

    private JsonObject myQuestionDetail(Req r) {
        JsonObject q = ownQuestion(r.user(), r.query.getOrDefault("question_id", "")), d = q.deepCopy();
        d.remove("doctor");
        json("id", s(q, "id"), "is_active", 1, "page_url", "https://h5.example/question/" + s(q, "id"),
                "is_reply", q.has("answer") && num(q, "status") == 2, "status_name", statusText(q, 0), "status_name_content", statusText(q, 1),
                "comment_count", q.getAsJsonArray("comment").size(), "ident_content", s(q, "ident_content"), "relate_question", new JsonArray())
                .entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
        if (q.has("answer")) {
            JsonObject doc = doctor(num(q, "doctor"));
            d.getAsJsonObject("answer").add("user_id", q.get("doctor"));
            if (doc != null) {
                doc.add("url", doc.remove("page_url"));
                doc.addProperty("img_text", s(doc, "skill"));
            }
            d.add("answer_doctor", doc);
        }
        return ok(d);
    }

    /** Appends the user's follow-up; fujian is the comma-joined list of picture urls. */
    private JsonObject commentStore(Req r) {
        JsonObject u = r.user(), q = ownQuestion(u, r.need("question_id"));
        String content = r.opt("content").trim();
        if (content.isEmpty()) throw new Refusal(400, "请输入追问内容");
        if (!q.has("answer")) throw new Refusal(400, "医生尚未回复，暂不能追问");
        JsonArray fujian = new JsonArray();
        for (String url : r.opt("fujian").split(",")) if (!url.trim().isEmpty()) fujian.add(url.trim());
        q.getAsJsonArray("comment").add(json("user_id", u.get("id"), "type", "user", "content", content,
                "created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "fujian", fujian));
        return ok("追问已提交", null);
    }

    /** Stores the multipart part "photo" and answers the url it is then served at. */
    private JsonObject imgUpload(Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!b.find()) throw new Refusal(400, "请以 multipart/form-data 上传图片");
        byte[] raw = r.raw, delim = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        // Every delimiter but the first follows a CRLF; count the first as if it did.
        int at = indexOf(raw, Arrays.copyOfRange(delim, 2, delim.length), 0) == 0 ? -2 : indexOf(raw, delim, 0);
        while (at != -1) {
            int start = at + delim.length, next = indexOf(raw, delim, start), headEnd = indexOf(raw, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, UTF_8);
            if (Pattern.compile("(?i)content-disposition:[^\r\n]*[;\\s]name=\"photo\"").matcher(head).find()) {
                Matcher ext = Pattern.compile("filename=\"[^\"]*\\.(\\w{1,5})\"").matcher(head);
                String name = "upload-" + (++uploads) + "." + (ext.find() ? ext.group(1).toLowerCase() : "jpg");
                files.put(name, Arrays.copyOfRange(raw, headEnd + 4, next));
                return ok("上传成功", json("url", url() + "files/" + name));
            }
            at = next;
        }
        throw new Refusal(400, "缺少图片（表单字段 photo）");
    }

    // ---- content ----

    private JsonObject checkVersion(Req r) {
        String version = r.need("app_version");
        JsonObject v = db.getAsJsonObject("versions");
        int update = compare(version, s(v, "lowest")) < 0 ? 3 : compare(version, s(v, "current")) < 0 ? 1 : 2;
        return ok(json("appUpdate", update, "updateVersion", v.get("current"), "apkUrl", v.get("apkUrl")));
    }

    private JsonObject hotTopic(Req r) {
        JsonObject hot = db.getAsJsonObject("hot");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : hot.getAsJsonArray("ids")) items.add(find("articles", "id", id.getAsString()));
        return ok(json("title", hot.get("title"), "list", articles(page(items, r.query("page", 1), PAGE_SIZE), false)));
    }

    private JsonObject topicList(Req r) {
        JsonArray topics = db.getAsJsonArray("topics");
        return ok(json("topic_list", topics.deepCopy(), "topic_first", topics.size() == 0 ? new JsonArray()
                : articles(page(topicArticles(s(topics.get(0).getAsJsonObject(), "topic_id")), 1, PAGE_SIZE), false)));
    }

    private JsonObject topicDetail(Req r) {
        String topic = String.valueOf(r.query("topic_id", 0));
        if (find("topics", "topic_id", topic) == null) throw new Refusal(404, "该分类不存在");
        return ok(articles(page(topicArticles(topic), r.query("page", 1), PAGE_SIZE), true));
    }

    private List<JsonObject> topicArticles(String topic) {
        return all("articles").stream().filter(a -> s(a, "topic_id").equals(topic)).collect(Collectors.toList());
    }

    /** Articles as served: the stored fields plus category, author, link, description and doctor (null if none). */
    private JsonArray articles(List<JsonObject> items, boolean doctorIdAsString) {
        JsonArray out = new JsonArray();
        for (JsonObject a : items) {
            JsonObject o = a.deepCopy(), doc = doctor(num(a, "yisheng_id"));
            o.add("category_id", a.get("topic_id"));
            o.add("user_id", a.get("yisheng_id"));
            o.addProperty("url", s(a, "page_url"));
            o.addProperty("description", a.has("summary") ? s(a, "summary") : s(a, "content"));
            if (doc != null && doctorIdAsString) doc.addProperty("user_id", s(doc, "user_id"));
            o.add("doctor", doc);
            out.add(o);
        }
        return out;
    }

    // ---- state helpers ----

    private List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String key, String field, String value) {
        return all(key).stream().filter(o -> s(o, field).equals(value.trim())).findFirst().orElse(null);
    }

    private JsonObject user(String mobile) { return find("users", "mobile", mobile); }

    /** A copy of the doctor with this user_id; null if none (articles with yisheng_id 0 have none). */
    private JsonObject doctor(int id) {
        for (JsonElement e : db.getAsJsonObject("doctors").getAsJsonArray("doctor_list"))
            if (num(e.getAsJsonObject(), "user_id") == id) return e.getAsJsonObject().deepCopy();
        return null;
    }

    private JsonObject ownQuestion(JsonObject user, String id) {
        JsonObject q = find("questions", "id", id);
        if (q == null) throw new Refusal(404, "提问不存在");
        if (num(q, "user_id") != num(user, "id")) throw new Refusal(403, "这不是您的提问");
        return q;
    }

    private String statusText(JsonObject q, int which) {
        JsonArray names = db.getAsJsonArray("question_status");
        int status = num(q, "status");
        return status >= 0 && status < names.size() ? names.get(status).getAsJsonArray().get(which).getAsString() : "";
    }

    private JsonObject issueCode(String mobile, String scene) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile + "|" + scene, code);
        lastCodes.put(mobile + "|" + scene, code);
        // No message reaches the phone: the code is only printed to standard output and kept in
        // lastCodes, where tests read it through lastSmsCode, unlike a real SMS service, which
        // delivers it to the mobile number.
        System.out.println("SMS to " + mobile + " [" + scene + "]: " + code);
        return ok("验证码已发送", null);
    }

    /** Accepts a code issued for this mobile and scene, once; refuses a wrong, used or never issued one. */
    private void useCode(String mobile, String scene, String code) {
        if (!code.equals(smsCodes.get(mobile + "|" + scene))) throw new Refusal(400, "验证码错误或已失效");
        smsCodes.remove(mobile + "|" + scene);
    }

    private JsonObject newToken(JsonObject user) {
        String token = randomHex();
        tokens.put(token, user);
        return json("token_type", "Bearer", "expires_in", 30 * 24 * 3600, "access_token", token);
    }

    private String randomHex() { return String.format("%032x", new java.math.BigInteger(128, random)); }

    // ---- plain helpers ----

    /** The password field (6–12 characters); with confirm, a confirm_password sent must repeat it. */
    private static String password(Req r, boolean confirm) {
        String p = r.need("password"), again = r.opt("confirm_password");
        if (p.length() < 6 || p.length() > 12) throw new Refusal(400, "密码长度须为6-12位");
        if (confirm && !again.isEmpty() && !again.equals(p)) throw new Refusal(400, "两次输入的密码不一致");
        return p;
    }

    private static String mobile(String m) {
        if (!m.matches("\\d{11}")) throw new Refusal(400, "请输入正确的手机号");
        return m;
    }

    /** Page (from 1) of the given size; empty past the end. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        long from = (long) (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    /** Compares versions such as "v1.0.0" and "1.2" numerically, part by part; a leading v is ignored. */
    static int compare(String a, String b) {
        String[] x = a.trim().replaceFirst("^[vV]", "").split("\\."), y = b.trim().replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? lead(x[i]) : 0, i < y.length ? lead(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int lead(String part) { return Integer.parseInt("0" + part.replaceAll("\\D.*", "")); }

    /** The token of an Authorization value such as " Bearer abc"; "" for none. */
    private static String bare(String authorization) {
        String t = authorization == null ? "" : authorization.trim();
        return t.regionMatches(true, 0, "Bearer ", 0, 7) ? t.substring(7).trim() : t;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) { return o.get(key).getAsInt(); }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static JsonObject ok(JsonElement data) { return envelope(200, "success", data); }

    private static JsonObject ok(String msg, JsonElement data) { return envelope(200, msg, data); }

    private static JsonObject envelope(int code, String msg, JsonElement data) { return json("code", code, "msg", msg, "data", data); }

    /** A JSON object from key, value pairs; values that are not JSON already go through Gson. */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
