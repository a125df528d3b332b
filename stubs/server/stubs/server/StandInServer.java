/*
 * Stand-in for three services the app talks to and that can't be had here: the app's own server
 * (the JSON paths that the app asks for), its SMS gateway (each code is printed on
 * the console as "SMS to <phone>: <code>") and the weather service (/weather/now.json).
 * For local runs and tests only: it listens on 127.0.0.1 (port 8808 by default), reads its data
 * from data.json beside it, serves the placeholder files in images/, and keeps members, SMS
 * codes, collections and view counts in memory while it runs.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Every request goes through handle. It serves files from images/ and upload/, answers weather
 * lookups from the data file, and sends every other path to api, which runs under this object's
 * lock. Content comes from data.json once, when the server is built. Members, codes, collections,
 * views and uploads change only while the lock is held.
 */
public class StandInServer {
    private static final Gson GSON = new Gson();
    /**
     * Set by start on its first call; there is one server for each JVM.
     */
    private static StandInServer running;

    /**
     * A relative path here resolves against the process's working directory, so the default only
     * works when the server is started from the project root.
     */
    private final File dir = new File(System.getProperty("standin.data", "stubs/server"));
    private final JsonObject data;
    private final String base;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /**
     * Keys join typeId and id, for example "6:602". Insertion order follows data.json, which in
     * turn fixes the order of search results and of the lists built by of.
     */
    private final Map<String, JsonObject> all = new LinkedHashMap<>(); // "typeId:id" -> item or guide (7)
    /**
     * Seeded from each article's amount and raised by one on every article detail request.
     */
    private final Map<Integer, Integer> views = new HashMap<>();        // guide id -> views
    private final List<Member> members = new ArrayList<>();
    /**
     * Each phone keeps only its latest code, and the code is removed once it has been used.
     */
    private final Map<String, String> codes = new HashMap<>();          // phone -> code not yet spent
    /**
     * A LinkedHashSet per member, so the collected lists come out in the order the items were
     * collected.
     */
    private final Map<Integer, Set<String>> collections = new HashMap<>(); // member id -> "typeId:id"
    /**
     * Avatar bytes by file name, served back under /upload/.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();

    /**
     * Serialised by Gson to build every member reply. Gson skips transient fields, so the password
     * and upload counter never reach a client. Strings start as "" so that the comparisons below
     * never meet null.
     */
    static class Member {
        int id, gender, category;
        String nickName = "", province = "", city = "", headPortrait = "", mobileCountry = "",
                phone = "", openId = "";
        transient String password = "";
        transient int uploads;
    }

    /**
     * Thrown for refused requests. handle turns it into HTTP 200 with code 1 and this message.
     */
    static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("Stand-in server listening on " + s.base + " (data: " + s.dir + ")");
        // The server's threads are daemons, so joining the main thread is what keeps the JVM
        // alive.
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls answer the running one. */
    public static synchronized StandInServer start(int port) throws IOException {
        // Later calls return the server that is already running and ignore their port argument.
        if (running == null) running = new StandInServer(port);
        return running;
    }

    private StandInServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Each item is filed under its own typeId. An item with the same type and id as an earlier
        // one replaces it.
        for (JsonElement e : data.getAsJsonArray("items")) {
            all.put(key(num(e.getAsJsonObject(), "typeId"), num(e.getAsJsonObject(), "id")), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            // Articles always become type 7, whatever their JSON says, so both the rows and the
            // keys show them as guides.
            o.addProperty("typeId", 7);
            all.put(key(7, num(o, "id")), o);
            views.put(num(o, "id"), num(o, "amount"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The real bound port is read back, so passing port 0 still gives a working base URL for
        // images and links.
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        // Up to four requests run at once, which is why api and the upload lookup take the lock.
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        Thread starter = new Thread(http::start); // started from a daemon, the dispatcher is one too
        starter.setDaemon(true);
        starter.start();
        try {
            // Waiting for the starter means that the constructor returns only after the server has
            // been started.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // Strips every leading slash, so "//images/a.png" and "/images/a.png" are served the same
        // way.
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        try {
            // File paths are matched case-sensitively and before any query or body is read,
            // whereas API paths are lower-cased below.
            if (path.startsWith("images/") || path.startsWith("upload/")) {
                file(ex, path);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("weather/now.json")) {
                // The location is lower-cased before the lookup. An unknown location gets a 404 in
                // the weather service's own shape, not in the code/data envelope.
                JsonObject w = data.getAsJsonObject("weather").getAsJsonObject(q.getOrDefault("location", "").toLowerCase());
                if (w == null) send(ex, 404, obj("status", "The location can not be found.", "status_code", "AP010010"));
                else send(ex, 200, obj("results", List.of(obj("location", obj("name", str(w, "name")),
                        "now", obj("text", str(w, "text"), "temperature", str(w, "temperature"))))));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A body that is not a JSON object throws a RuntimeException here, which ends as the
            // 400 reply below.
            JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonObject out;
            synchronized (this) {
                out = api(path.toLowerCase(), q, in);
            }
            // null from api means that no route matched the path.
            if (out == null) send(ex, 404, obj("code", 1, "message", "没有找到"));
            else send(ex, 200, obj("code", 0, "message", "", "data", out));
        } catch (Fail f) {
            send(ex, 200, obj("code", 1, "message", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any other runtime error, such as a bad number format deep in a handler, prints its
            // stack trace and gives HTTP 400.
            send(ex, 400, obj("code", 1, "message", "请求格式错误"));
        }
    }

    private JsonObject api(String path, Map<String, String> q, JsonObject in) {
        // Paths arrive lower-cased, but query and body keys stay case-sensitive, so "memberid" and
        // "memberId" are separate keys.
        switch (path) {
            case "home/index": return home();
            case "eatandlive/banner": return banner(data.getAsJsonObject("eatBanner"), "url");
            case "plus/banner": return banner(data.getAsJsonObject("plusBanner"), "url");
            // Item types: 6 is tourism, 3 is field tickets and 4 is performances.
            case "tourism/tourismpageresult": return page(q, rows(of(6)));
            case "fieldticket/fieldticketpageresult": return page(q, rows(of(3)));
            case "perform/performpageresult": return page(q, rows(of(4)));
            case "eatandlive/pageresult": {
                // Type 1, 2 or 3 selects item type 1, 2 or 5. Any other value, including a missing
                // one (0), lists all three in data order.
                int t = num(q.get("Type"));
                return page(q, rows(t == 1 ? of(1) : t == 2 ? of(2) : t == 3 ? of(5) : of(1, 2, 5)));
            }
            case "detail/index": return detail(num(q.get("memberid")), num(q.get("typeid")), num(q.get("detailid")));
            case "article/articletypelist": return obj("result", data.getAsJsonArray("categories"));
            case "article/pageresult": {
                // TypeId 0, or no TypeId at all, lists every article; any other value keeps only
                // the articles in that category.
                int t = num(q.get("TypeId"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : of(7)) {
                    if (t == 0 || num(a, "categoryId") == t) {
                        JsonObject r = row(a);
                        r.addProperty("author", str(a, "author"));
                        // Uses the live view count rather than the amount in the file.
                        r.addProperty("amount", views.get(num(a, "id")));
                        r.addProperty("publicDate", str(a, "publicDate"));
                        list.add(r);
                    }
                }
                return page(q, list);
            }
            case "article/detail": return article(num(q.get("memberId")), num(q.get("detailid")));
            case "search/popup": {
                List<JsonObject> keywords = new ArrayList<>(), places = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("keywords")) keywords.add(obj("name", e.getAsString()));
                for (JsonElement e : data.getAsJsonArray("places")) places.add(row(all.get(key(6, e.getAsInt()))));
                return obj("keywords", keywords, "tourism", places);
            }
            case "search/list": {
                String word = q.getOrDefault("Keyword", "").trim();
                List<JsonObject> list = new ArrayList<>();
                // The keyword is trimmed, and an empty one matches nothing, which gives totalPage
                // 0. Otherwise the keyword is a substring match on titles across every item type,
                // guides included.
                for (JsonObject o : all.values()) if (!word.isEmpty() && str(o, "title").contains(word)) list.add(row(o));
                return page(q, list);
            }
            // Each collected list covers a fixed group of types and is never paged.
            case "preservation/tourismfieldtickpageresult": return collected(num(q.get("memberid")), 3, 4, 6);
            case "preservation/eatlivepageresult": return collected(num(q.get("memberid")), 1, 2, 5);
            case "preservation/articlepageresult": return collected(num(q.get("memberid")), 7);
            case "preservation/push": return push(in);
            case "verification/registration": {
                // A registration code is sent only for a phone that no member has yet.
                if (byPhone(phone(in)) != null) throw new Fail("该手机号已注册");
                return sms(phone(in));
            }
            case "account/forgetpassword": {
                if (byPhone(phone(in)) == null) throw new Fail("该手机号未注册");
                return sms(phone(in));
            }
            case "member/binddingmobilesendsms": {
                Member other = byPhone(phone(in));
                // Binding is allowed when the phone is free or already belongs to the same member.
                if (other != null && other.id != num(in, "memberid")) throw new Fail("该手机号已被绑定");
                return sms(phone(in));
            }
            // Any body with an openId key takes the third-party path, even when the value is
            // empty.
            case "member/register": return in.has("openId") ? thirdParty(in) : register(in);
            case "account/signin": {
                Member m = byPhone(str(in, "phone"));
                // Members created through a third party have an empty password, and the empty
                // check keeps them from signing in with one.
                if (m == null || m.password.isEmpty() || !m.password.equals(str(in, "password"))) {
                    throw new Fail("账号或密码错误");
                }
                return user(m);
            }
            case "member/resetpassword": {
                Member m = byPhone(str(in, "phone"));
                if (m == null) throw new Fail("该手机号未注册");
                // The new password is checked before the code is used, so an empty password fails
                // without using up the code.
                String password = password(in, "password");
                spend(m.phone, str(in, "code"));
                m.password = password;
                return user(m);
            }
            case "member/changepassword": {
                Member m = member(num(in, "memberId"));
                // Only a member who already exists can change a password: member throws "请先登录" for
                // an unknown id.
                if (!m.password.equals(str(in, "oldPassword"))) throw new Fail("原密码错误");
                m.password = password(in, "newPassword");
                return user(m);
            }
            case "member/bindingmobile": {
                Member m = member(num(in, "memberId")), other = byPhone(phone(in));
                // The phone check comes before spend, so a phone that is bound elsewhere does not
                // use up its code.
                if (other != null && other != m) throw new Fail("该手机号已被绑定");
                spend(phone(in), str(in, "code"));
                m.phone = phone(in);
                return user(m);
            }
            case "member/resetbasicdata": return resetBasicData(in);
            case "member/loadbasicdata": {
                Member m = member(num(in, "memberId"));
                return obj("gender", m.gender, "nickName", m.nickName, "headPortrait", m.headPortrait);
            }
            default: return null;
        }
    }

    // ---- content ----

    private JsonObject home() {
        JsonObject h = data.getAsJsonObject("home");
        List<JsonObject> banners = new ArrayList<>(), tourism = new ArrayList<>();
        // Home banners use the "link" key, while the eat and plus banners use "url".
        for (JsonElement e : data.getAsJsonArray("banners")) banners.add(banner(e.getAsJsonObject(), "link"));
        // The ids in tourismList refer to tourism items, which are type 6.
        for (JsonElement e : h.getAsJsonArray("tourismList")) tourism.add(all.get(key(6, e.getAsInt())));
        return obj("logo", image(str(data, "logo")), "banner", banners, "tourismList", rows(tourism),
                "hotel", rows(pairs(h.getAsJsonArray("hotel"))), "fieldTicket", rows(pairs(h.getAsJsonArray("fieldTicket"))),
                "kindlyReminder", str(data, "kindlyReminder"));
    }

    private JsonObject banner(JsonObject b, String linkKey) {
        // Works on a copy, so the stored data keeps its relative names.
        JsonObject o = b.deepCopy();
        o.addProperty("imagePath", image(str(b, "imagePath")));
        String link = str(b, linkKey);
        o.addProperty(linkKey, link.startsWith("/") ? base + link : link);
        return o;
    }

    private JsonObject detail(int memberId, int type, int id) {
        // Guides (type 7) are refused here and are served by article/detail instead.
        JsonObject item = type == 7 ? null : all.get(key(type, id));
        if (item == null) throw new Fail("没有找到");
        JsonObject o = item.deepCopy();
        o.remove("images");
        o.addProperty("imagePath", image(str(item, "imagePath")));
        // Fills these keys with "" when they are missing, so every detail reply carries them.
        for (String k : new String[]{"tel", "phone", "cooperationH5", "merchantHints"}) {
            if (!o.has(k)) o.addProperty(k, "");
        }
        List<JsonObject> list = new ArrayList<>();
        JsonArray names = item.has("images") ? item.getAsJsonArray("images") : new JsonArray();
        // An item without images shows its main image as the only entry in the list.
        if (names.size() == 0) names.add(str(item, "imagePath"));
        for (JsonElement e : names) list.add(obj("iamgePath", image(e.getAsString())));
        o.add("imageList", GSON.toJsonTree(list));
        // A member id of 0 has no collections, so isCollection is false for a visitor who has not
        // signed in.
        o.addProperty("isCollection", isCollected(memberId, type, id));
        return obj("result", o);
    }

    private JsonObject article(int memberId, int id) {
        JsonObject a = all.get(key(7, id));
        if (a == null) throw new Fail("没有找到");
        // The count rises before the reply is built, so a guide stored with amount 120 shows 121
        // on its first view.
        views.put(id, views.get(id) + 1);
        String head = str(a, "headPortrait");
        // An empty head portrait stays "" instead of becoming an image URL.
        return obj("id", id, "image", image(str(a, "imagePath")), "title", str(a, "title"),
                "headPortrait", head.isEmpty() ? "" : image(head), "author", str(a, "author"),
                "amount", views.get(id), "collectionCount", collectionCount(id), "publicDate", str(a, "publicDate"),
                "content", str(a, "content"), "isCollection", isCollected(memberId, 7, id));
    }

    private int collectionCount(int articleId) {
        // The stored count plus one for each member who has collected the guide now.
        int n = num(all.get(key(7, articleId)), "collectionCount");
        for (Set<String> s : collections.values()) if (s.contains(key(7, articleId))) n++;
        return n;
    }

    private JsonObject collected(int memberId, int... types) {
        List<JsonObject> list = new ArrayList<>();
        for (String k : collections.getOrDefault(memberId, Set.of())) {
            // Prefixes end in ":", so type 1 matches "1:5" but not "10:5".
            for (int t : types) if (k.startsWith(t + ":")) list.add(row(all.get(k)));
        }
        return obj("totalPage", 1, "list", list);
    }

    private JsonObject push(JsonObject in) {
        int memberId = num(in, "memberId"), op = num(in, "Operation");
        String k = key(num(in, "TypeId"), num(in, "DetailId"));
        // An unknown member fails with "请先登录" before the item is checked.
        member(memberId);
        if (!all.containsKey(k)) throw new Fail("没有找到");
        Set<String> set = collections.computeIfAbsent(memberId, x -> new LinkedHashSet<>());
        // Operation 1 adds and 2 removes. Adding twice or removing an item that is not there
        // leaves the set unchanged.
        if (op == 1) set.add(k);
        else if (op == 2) set.remove(k);
        else throw new Fail("操作无效");
        JsonObject o = obj("isCollection", set.contains(k));
        // Only guides report a collection count back.
        if (k.startsWith("7:")) o.addProperty("collectionCount", collectionCount(num(in, "DetailId")));
        return o;
    }

    private boolean isCollected(int memberId, int type, int id) {
        return collections.getOrDefault(memberId, Set.of()).contains(key(type, id));
    }

    // ---- members and codes ----

    private JsonObject sms(String phone) {
        // Six digits padded with zeros, so 42 becomes "000042". A new code replaces any earlier
        // one for the same phone.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return new JsonObject();
    }

    private void spend(String phone, String code) {
        // An empty code is always refused. A correct code works only once, because it is removed
        // here.
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
        codes.remove(phone);
    }

    private JsonObject register(JsonObject in) {
        String phone = phone(in), password = password(in, "password");
        // The code is used up before the duplicate check, so a registered phone also loses its
        // code.
        spend(phone, str(in, "code"));
        if (byPhone(phone) != null) throw new Fail("该手机号已注册");
        Member m = newMember(1);
        m.phone = phone;
        m.password = password;
        // phone has already checked for 11 digits, so substring(7) gives the last four:
        // 13800001234 becomes "用户1234".
        m.nickName = "用户" + phone.substring(7);
        return user(m);
    }

    private JsonObject thirdParty(JsonObject in) {
        String openId = str(in, "openId");
        if (openId.isEmpty()) throw new Fail("登录失败");
        // A known openId signs in the existing member unchanged, and the other fields sent are
        // ignored.
        for (Member m : members) if (m.openId.equals(openId)) return user(m);
        Member m = newMember(num(in, "category"));
        m.openId = openId;
        m.gender = num(in, "gender");
        m.nickName = str(in, "nickName").isEmpty() ? "用户" + m.id : str(in, "nickName");
        m.headPortrait = str(in, "image");
        return user(m);
    }

    private Member newMember(int category) {
        Member m = new Member();
        // Members are never removed, so ids run 1, 2, 3 and so on without reuse, and 0 is never
        // assigned.
        m.id = members.size() + 1;
        m.category = category;
        members.add(m);
        return m;
    }

    private JsonObject resetBasicData(JsonObject in) {
        Member m = member(num(in, "memberId"));
        byte[] bytes = null;
        if (!str(in, "image").isEmpty()) {
            try {
                // The MIME decoder tolerates line breaks in the Base64 text. Text that does not
                // decode, or that decodes to nothing, fails as an image format error.
                bytes = Base64.getMimeDecoder().decode(str(in, "image"));
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) throw new Fail("图片格式错误");
        }
        // gender is applied whenever its key is present, 0 included. The text fields change only
        // when they are non-empty, so none of them can be cleared. Note the capital P in
        // "Province".
        if (in.has("gender")) m.gender = num(in, "gender");
        if (!str(in, "nickName").isEmpty()) m.nickName = str(in, "nickName");
        if (!str(in, "Province").isEmpty()) m.province = str(in, "Province");
        if (!str(in, "city").isEmpty()) m.city = str(in, "city");
        if (bytes != null) {
            // Each upload gets a new name, for example avatar_3_1.jpg and then avatar_3_2.jpg, so
            // the avatar URL changes while the older files are still served.
            String name = "avatar_" + m.id + "_" + (++m.uploads) + ".jpg";
            uploads.put(name, bytes);
            // Stored as a path relative to the server, unlike the absolute URLs that image builds.
            m.headPortrait = "/upload/" + name;
        }
        return user(m);
    }

    private Member member(int id) {
        // An id of 0 never matches, so requests without a member id fail with "请先登录".
        for (Member m : members) if (id != 0 && m.id == id) return m;
        throw new Fail("请先登录");
    }

    private Member byPhone(String phone) {
        // An empty phone never matches, so members without a phone are never found by phone.
        for (Member m : members) if (!phone.isEmpty() && m.phone.equals(phone)) return m;
        return null;
    }

    private static String phone(JsonObject in) {
        // Accepts exactly 11 digits starting with 1.
        if (!str(in, "phone").matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return str(in, "phone");
    }

    private static String password(JsonObject in, String k) {
        if (str(in, k).isEmpty()) throw new Fail("密码不能为空");
        return str(in, k);
    }

    private static JsonObject user(Member m) { return GSON.toJsonTree(m).getAsJsonObject(); }

    // ---- rows and paging ----

    private List<JsonObject> of(int... types) {
        List<JsonObject> list = new ArrayList<>();
        // The order follows all, not the types argument, so of(1, 2, 5) interleaves the three
        // types as they appear in data.json.
        for (JsonObject o : all.values()) for (int t : types) if (num(o, "typeId") == t) list.add(o);
        return list;
    }

    private List<JsonObject> pairs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        // Each entry is a [typeId, id] pair.
        for (JsonElement e : a) list.add(all.get(key(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt())));
        return list;
    }

    private List<JsonObject> rows(List<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) list.add(row(o));
        return list;
    }

    /** The list row of an item or guide: id, typeId, title, imagePath, price, address. */
    private JsonObject row(JsonObject o) {
        // Missing fields become "", and price and address are always sent as strings.
        return obj("id", num(o, "id"), "typeId", num(o, "typeId"), "title", str(o, "title"),
                "imagePath", image(str(o, "imagePath")), "price", str(o, "price"), "address", str(o, "address"));
    }

    private static JsonObject page(Map<String, String> q, List<JsonObject> list) {
        // PageIndex and MaxResultCount default to 1 and 10 and are raised to at least 1. For 16
        // items, page 2 gives items 10 to 15, page 3 gives an empty list, and totalPage is 2.
        int index = Math.max(1, num(q.getOrDefault("PageIndex", "1")));
        int size = Math.max(1, num(q.getOrDefault("MaxResultCount", "10")));
        int from = Math.min(list.size(), (index - 1) * size);
        return obj("totalPage", (list.size() + size - 1) / size,
                "list", list.subList(from, Math.min(list.size(), from + size)));
    }

    // ---- files and the wire ----

    private void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        byte[] bytes = null;
        // The name may not contain "/" or start with ".", so only plain file names in the one
        // folder can be served. Percent signs also fail, because the raw path is never decoded.
        if (name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) {
            if (path.startsWith("upload/")) {
                // Takes the lock because api writes uploads under the same lock.
                synchronized (this) { bytes = uploads.get(name); }
            } else {
                File f = new File(new File(dir, "images"), name);
                if (f.isFile()) bytes = Files.readAllBytes(f.toPath());
            }
        }
        if (bytes == null) {
            send(ex, 404, obj("code", 1, "message", "没有找到"));
            return;
        }
        // The content type comes from the extension alone.
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is sent up front; with the com.sun HttpServer, a length of 0 means a chunked
        // body.
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the body stream is what ends the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- small helpers ----

    /** A JSON object of key, value, key, value... (values: strings, numbers, booleans, JSON, lists). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Keys and values alternate. A value that is already a JsonElement stays as JSON, and a
        // null value becomes JSON null.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private String image(String name) { return base + "/images/" + name; }

    private static String key(int type, int id) { return type + ":" + id; }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            // A part without "=" maps to "". When a key repeats, the last value wins, and
            // URLDecoder turns "+" into a space.
            q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // A missing key or a JSON null gives "", so the callers compare strings without null
        // checks.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String k) { return num(str(o, k)); }

    private static int num(String s) {
        try {
            // Parses as a double and truncates, so "2.0" and "2.9" both give 2. A blank or
            // unparsable value gives 0, and values too large for an int become Integer.MAX_VALUE
            // through the cast.
            return s == null || s.isBlank() ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
