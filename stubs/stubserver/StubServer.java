/*
 * Stand-in for the company's server, written for this project: the real server cannot be had,
 * so this small one does its work in memory, well enough to run and test the app against it.
 *
 * What it serves, on 127.0.0.1 (JDK HttpServer, Gson):
 *   POST /mobileapi1/ks/<name>.do  the app's API, all the calls of com.pelbera.api.ApiClient, with
 *                                  JSON bodies parsed into and answered with the app's own COM*
 *                                  classes; result is "ok", or "error" with a reason in Chinese
 *                                  (LockerApi holds the rules);
 *   GET  /files/<name>             the pictures uploaded with updaterecord.do;
 *   GET  /card/locker/<licenceid>  what a locksmith's my2dcode (login) points at;
 *   GET  /card/record/<id>         what a customer's my2dcode (updaterecord) points at;
 *   /admin/...                     what the company's staff enter and can look at; the same is
 *                                  offered as public Java methods below:
 *       POST roster, notice, order, orderstate, coststandard   (JSON bodies with the fields of
 *                                  Locksmith, Notice, Order, Order{no, orderstate}, [Standard])
 *       GET  roster, notices, orders, coststandard, accounts, signs, feedbacks,
 *            codes, locations, warnings, transactions   (these four take an optional ?phone=)
 * The fee table starts from the classpath resource stubserver/coststandard.json.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.args=8081
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pelbera.model.COMSfbzResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class StubServer {

    public static final String API_PATH = "/mobileapi1/ks";

    // ---- what the server keeps; fields as the app names them, times in seconds ----

    /** A licensed locksmith in the roster, as the company's staff enter them. */
    public static class Locksmith {
        public String licenceid;      // licence number (证件编号)
        public String personalid;     // ID number, 18 characters
        public String phone;          // the phone the locksmith registers and logs in with
        public String name, corp;
        public String validitystart, validityend;  // as entered, e.g. "2024-01-01"; shown as is
        public String pic;            // avatar picture URL
    }

    /** An app account, made by register.do for a roster entry. */
    public static class Account {
        public String phone, password, licenceid;
        public String deviceid;       // from the last login, cleared by logout
        public boolean online;
        public String status = "free"; // "free" or "busy" (smithstatus.do)
    }

    /** A notice sent to every locksmith. */
    public static class Notice {
        public String no, sender, title, content;
        public int publishertime;     // seconds; set by the server when 0
        public int validdate;         // seconds; publishertime + 30 days when 0
        public List<String> picurls = new ArrayList<>();
    }

    /** A WeChat order for one locksmith. orderstate: "1" new (default), "3"/"4" cancelled, "5" completed. */
    public static class Order {
        public String no;             // set by the server when null
        public String lockerphone, name, phone, address, orderstate;
        public long date;             // seconds; set by the server when 0
        public List<Long> callbacks = new ArrayList<>();  // phonecallback.do times, seconds
        public String transactionid;  // the updaterecord.do that completed it
    }

    /** A transaction registered with updaterecord.do; date in seconds. */
    public static class Transaction {
        public String transactionid, lockerphone, phone, name, locktype, paytype, gps, address;
        public String requestno, my2dcode;
        public long date;
        public int cost;
        public Double latitude, longitude;
        public List<Picture> pics = new ArrayList<>();
    }

    /** An uploaded picture; picstring is its URL on this server, as the app is answered. */
    public static class Picture {
        public String picname, picstring;
    }

    /** A location.do or warn.do report: time as the app sent it, received by the server's clock. */
    public static class Report {
        public String phone, gps;
        public Double latitude, longitude;
        public long time, received;
    }

    /** A sign.do (txt null) or feedback.do on a notice. */
    public static class Reply {
        public String no, phone, txt;
        public long time;
    }

    // ---- running ----

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Type STANDARDS = TypeToken.getParameterized(List.class, COMSfbzResponse.Standard.class).getType();

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final LockerApi api;

    private StubServer(HttpServer http) {
        this.http = http;
        state = new State("http://127.0.0.1:" + http.getAddress().getPort(), loadFeeTable());
        api = new LockerApi(state);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(API_PATH + "/", guarded(this::serveApi));
        http.createContext("/admin/", guarded(this::serveAdmin));
        http.createContext("/files/", guarded(this::serveFile));
        http.createContext("/card/", guarded(this::serveCard));
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer server = new StubServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server cannot listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the app's "kshyapp.api" property should be set to. */
    public String apiUrl() {
        return state.base + API_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Stub server running; API at " + server.apiUrl()
                + " (run the app with -Dkshyapp.api=" + server.apiUrl() + "), admin at "
                + server.state.base + "/admin/");
    }

    private static List<COMSfbzResponse.Standard> loadFeeTable() {
        try (InputStream in = StubServer.class.getResourceAsStream("coststandard.json")) {
            if (in == null) {
                throw new IllegalStateException("classpath resource stubserver/coststandard.json is missing");
            }
            List<COMSfbzResponse.Standard> table = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), STANDARDS);
            checkFeeTable(table);
            return table;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- admin side, as Java methods (HTTP: see admin()); answers are copies ----

    /** Adds a roster entry, or replaces the one with the same licence number. */
    public void addLocksmith(Locksmith l) {
        require(l != null && filled(l.licenceid) && filled(l.personalid) && filled(l.phone) && filled(l.name),
                "a roster entry needs licenceid, personalid, phone and name");
        locked(() -> state.roster.put(l.licenceid, copy(l, Locksmith.class)));
    }

    public void addLocksmith(String licenceid, String personalid, String phone, String name, String corp,
            String validitystart, String validityend, String pic) {
        Locksmith l = new Locksmith();
        l.licenceid = licenceid;
        l.personalid = personalid;
        l.phone = phone;
        l.name = name;
        l.corp = corp;
        l.validitystart = validitystart;
        l.validityend = validityend;
        l.pic = pic;
        addLocksmith(l);
    }

    public List<Locksmith> roster() {
        return locked(() -> copies(state.roster.values(), Locksmith.class));
    }

    /** Publishes a notice to every locksmith; answers it with its no and publishertime. */
    public Notice publishNotice(Notice n) {
        require(n != null && filled(n.sender) && filled(n.title), "a notice needs sender and title");
        return locked(() -> {
            Notice kept = copy(n, Notice.class);
            kept.no = filled(n.no) ? n.no : state.next("TZ");
            require(state.notices.stream().noneMatch(x -> x.no.equals(kept.no)), "notice " + kept.no + " exists");
            kept.publishertime = n.publishertime != 0 ? n.publishertime : (int) state.stamp("notice");
            kept.validdate = n.validdate != 0 ? n.validdate : kept.publishertime + 30 * 24 * 3600;
            state.notices.add(kept);
            return copy(kept, Notice.class);
        });
    }

    /** validdate in seconds, 0 for 30 days. */
    public Notice publishNotice(String sender, String title, String content, long validdate, String... picurls) {
        Notice n = new Notice();
        n.sender = sender;
        n.title = title;
        n.content = content;
        n.validdate = (int) validdate;
        n.picurls = new ArrayList<>(List.of(picurls));
        return publishNotice(n);
    }

    public List<Notice> notices() {
        return locked(() -> copies(state.notices, Notice.class));
    }

    /** Adds a WeChat order for a registered locksmith; answers it with its no, date and state. */
    public Order addOrder(Order o) {
        require(o != null && filled(o.lockerphone) && filled(o.phone), "an order needs lockerphone and phone");
        return locked(() -> {
            require(state.accounts.containsKey(o.lockerphone), "no account has phone " + o.lockerphone);
            Order kept = copy(o, Order.class);
            kept.no = filled(o.no) ? o.no : state.next("DD");
            require(!state.orders.containsKey(kept.no), "order " + kept.no + " exists");
            kept.orderstate = filled(o.orderstate) ? o.orderstate : "1";
            requireOrderState(kept.orderstate);
            kept.date = o.date != 0 ? o.date : state.stamp("order:" + o.lockerphone);
            kept.callbacks = new ArrayList<>();
            kept.transactionid = null;
            state.orders.put(kept.no, kept);
            return copy(kept, Order.class);
        });
    }

    public Order addOrder(String lockerphone, String name, String phone, String address) {
        Order o = new Order();
        o.lockerphone = lockerphone;
        o.name = name;
        o.phone = phone;
        o.address = address;
        return addOrder(o);
    }

    public void setOrderState(String no, String orderstate) {
        requireOrderState(orderstate);
        locked(() -> {
            require(state.orders.containsKey(no), "no order " + no);
            return state.orders.get(no).orderstate = orderstate;
        });
    }

    public Order order(String no) {
        return locked(() -> state.orders.containsKey(no) ? copy(state.orders.get(no), Order.class) : null);
    }

    public List<Order> orders() {
        return locked(() -> copies(state.orders.values(), Order.class));
    }

    /** Replaces the fee table: locktype "1" to "4", each with its lockname, min, max. */
    public void setFeeTable(List<COMSfbzResponse.Standard> table) {
        checkFeeTable(table);
        locked(() -> state.feeTable = copies(table, COMSfbzResponse.Standard.class));
    }

    public List<COMSfbzResponse.Standard> feeTable() {
        return locked(() -> copies(state.feeTable, COMSfbzResponse.Standard.class));
    }

    /** The last code "texted" to a phone, or null. */
    public String lastCode(String phone) {
        return locked(() -> state.lastCodes.get(phone));
    }

    /** The last code "texted" to each phone. */
    public Map<String, String> codes() {
        return locked(() -> new LinkedHashMap<>(state.lastCodes));
    }

    public Account account(String phone) {
        return locked(() -> state.accounts.containsKey(phone) ? copy(state.accounts.get(phone), Account.class) : null);
    }

    public List<Account> accounts() {
        return locked(() -> copies(state.accounts.values(), Account.class));
    }

    /** "free" or "busy", or null if the phone has no account. */
    public String status(String phone) {
        Account a = account(phone);
        return a == null ? null : a.status;
    }

    /** location.do reports of a phone (null: everyone's), oldest first. */
    public List<Report> locations(String phone) {
        return locked(() -> copies(state.locations.stream().filter(r -> phone == null || phone.equals(r.phone)).toList(),
                Report.class));
    }

    /** warn.do reports of a phone (null: everyone's), oldest first. */
    public List<Report> warnings(String phone) {
        return locked(() -> copies(state.warnings.stream().filter(r -> phone == null || phone.equals(r.phone)).toList(),
                Report.class));
    }

    /** Transactions of a locksmith's phone (null: everyone's), oldest first. */
    public List<Transaction> transactions(String phone) {
        return locked(() -> copies(state.transactions.stream()
                .filter(x -> phone == null || phone.equals(x.lockerphone)).toList(), Transaction.class));
    }

    public List<Reply> signs() {
        return locked(() -> copies(state.signs, Reply.class));
    }

    public List<Reply> feedbacks() {
        return locked(() -> copies(state.feedbacks, Reply.class));
    }

    private <T> T locked(Supplier<T> work) {
        synchronized (state) {
            return work.get();
        }
    }

    private static void require(boolean ok, String message) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }

    private static boolean filled(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static void requireOrderState(String orderstate) {
        require(Set.of("1", "2", "3", "4", "5").contains(orderstate), "orderstate must be \"1\" to \"5\"");
    }

    private static void checkFeeTable(List<COMSfbzResponse.Standard> table) {
        require(table != null && !table.isEmpty(), "the fee table is empty");
        for (COMSfbzResponse.Standard s : table) {
            require(s != null && filled(s.locktype) && s.cost != null, "each fee table entry needs locktype and cost");
        }
    }

    /** A new T with the fields of from that T has by the same name (a deep copy when from is a T). */
    static <T> T convert(Object from, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(from), type);
    }

    static <T> T copy(T item, Class<T> type) {
        return convert(item, type);
    }

    static <T> ArrayList<T> copies(Collection<T> items, Class<T> type) {
        ArrayList<T> out = new ArrayList<>();
        for (T item : items) {
            out.add(copy(item, type));
        }
        return out;
    }

    // ---- HTTP ----

    private interface Handler {
        void serve(HttpExchange ex) throws Exception;
    }

    private static HttpHandler guarded(Handler h) {
        return ex -> {
            try {
                h.serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, error("服务器内部错误"));
                } catch (IOException | RuntimeException late) {
                    // the answer had started already
                }
            } finally {
                ex.close();
            }
        };
    }

    private static Map<String, Object> error(String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "error");
        m.put("reason", reason);
        return m;
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        sendBytes(ex, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The part of the path after a context's prefix, decoded. */
    private static String rest(HttpExchange ex, String prefix) {
        return URLDecoder.decode(ex.getRequestURI().getRawPath().substring(prefix.length()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private void serveApi(HttpExchange ex) throws Exception {
        String name = rest(ex, API_PATH + "/");
        name = name.endsWith(".do") ? name.substring(0, name.length() - 3) : "";
        if (!api.knows(name)) {
            send(ex, 404, error("接口不存在"));
        } else if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, error("请使用POST"));
        } else {
            String json = body(ex);
            Object answer;
            try {
                synchronized (state) {
                    answer = api.call(name, json, GSON);
                }
            } catch (State.Refusal r) {
                answer = error(r.getMessage());
            } catch (JsonParseException e) {
                send(ex, 400, error("请求格式错误"));
                return;
            }
            send(ex, 200, answer);
        }
    }

    private void serveAdmin(HttpExchange ex) throws Exception {
        Object answer;
        try {
            answer = admin(ex.getRequestMethod() + " " + rest(ex, "/admin/"), query(ex).get("phone"), body(ex));
        } catch (IllegalArgumentException | JsonParseException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
            return;
        }
        if (answer == null) {
            send(ex, 404, error("no such admin call"));
        } else {
            send(ex, 200, answer);
        }
    }

    private Object admin(String call, String phone, String body) {
        Map<String, Object> ok = new LinkedHashMap<>();
        ok.put("result", "ok");
        return switch (call) {
            case "POST roster" -> {
                addLocksmith(parse(body, Locksmith.class));
                yield ok;
            }
            case "GET roster" -> roster();
            case "POST notice" -> publishNotice(parse(body, Notice.class));
            case "GET notices" -> notices();
            case "POST order" -> addOrder(parse(body, Order.class));
            case "POST orderstate" -> {
                Order o = parse(body, Order.class);
                setOrderState(o.no, o.orderstate);
                yield order(o.no);
            }
            case "GET orders" -> orders();
            case "POST coststandard" -> {
                setFeeTable(GSON.fromJson(body, STANDARDS));
                yield ok;
            }
            case "GET coststandard" -> feeTable();
            case "GET codes" -> {
                if (phone == null) {
                    yield codes();
                }
                ok.put("phone", phone);
                ok.put("code", lastCode(phone));
                yield ok;
            }
            case "GET accounts" -> accounts();
            case "GET locations" -> locations(phone);
            case "GET warnings" -> warnings(phone);
            case "GET transactions" -> transactions(phone);
            case "GET signs" -> signs();
            case "GET feedbacks" -> feedbacks();
            default -> null;
        };
    }

    private static <T> T parse(String body, Class<T> type) {
        T value = GSON.fromJson(body, type);
        require(value != null, "a JSON body is required");
        return value;
    }

    private void serveFile(HttpExchange ex) throws Exception {
        String name = rest(ex, "/files/");
        byte[] bytes;
        synchronized (state) {
            bytes = state.files.get(name);
        }
        if (bytes == null) {
            send(ex, 404, error("文件不存在"));
        } else {
            String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            sendBytes(ex, 200, type, bytes);
        }
    }

    /** What the QR codes point at: a locksmith's public card, or a customer's receipt with it. */
    private void serveCard(HttpExchange ex) throws Exception {
        String path = rest(ex, "/card/");
        JsonObject card = null;
        synchronized (state) {
            if (path.startsWith("locker/")) {
                card = publicCard(state.roster.get(path.substring(7)));
            }
            for (Transaction t : state.transactions) {
                if (path.equals("record/" + t.transactionid)) {
                    card = GSON.toJsonTree(t).getAsJsonObject();
                    card.remove("lockerphone");
                    card.add("locksmith", publicCard(state.roster.get(state.accounts.get(t.lockerphone).licenceid)));
                }
            }
        }
        send(ex, card == null ? 404 : 200, card == null ? error("不存在") : card);
    }

    private static JsonObject publicCard(Locksmith l) {
        if (l == null) {
            return null;
        }
        JsonObject card = GSON.toJsonTree(l).getAsJsonObject();
        card.remove("personalid");
        card.remove("phone");
        return card;
    }
}
