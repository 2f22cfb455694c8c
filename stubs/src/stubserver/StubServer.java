// Stands in for the operator's server, which can't be had: the JSON paths under <base>index.php/app/, the
// pictures and the news pages, with content from stubs/data.txt and state in memory. Sign-in and billing are
// plain stand-ins: balances start at 0 and only a serial given to registerSerial credits; SMS go to System.out.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final Path DIR = Path.of("stubs");
    static final Set<String> ACCOUNT = Set.of("my_account", "my_info", "change_pass", "my_package", "package_prices",
            "charge_package", "my_charge", "my_movie", "my_cdr", "my_notification", "buy_movie");
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-+.\\w]+))");

    static class Acc {
        String[] r; String pass, session, code; int balance;
        List<Object> cdrs = new ArrayList<>(), movies = new ArrayList<>(), packs = new ArrayList<>();
    }

    final HttpServer http;
    final Map<String, List<String[]>> data = new HashMap<>();
    final List<Acc> accounts = new ArrayList<>();
    final Map<String, Integer> serials = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();
    /** What it kept: orders {name, phone}, purchases {card_no, product, amount}, SMS texts. */
    public final List<String[]> orders = new CopyOnWriteArrayList<>(), purchases = new CopyOnWriteArrayList<>();
    public final List<String> sms = new CopyOnWriteArrayList<>();

    StubServer(int port) throws IOException {
        for (String l : Files.readAllLines(DIR.resolve("data.txt"))) {
            if (l.isBlank() || l.startsWith("#")) continue;
            String[] f = l.split("\\|", -1);
            data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
        }
        for (String[] r : rows("account")) { Acc a = new Acc(); a.r = r; a.pass = r[3]; accounts.add(a); }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/app/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/"; }

    public void stop() { http.stop(0); }

    public synchronized void registerSerial(String serial, int amount) { serials.put(serial, amount); }

    public synchronized int balance(String cardNo) {
        for (Acc a : accounts) if (a.r[1].equals(cardNo)) return a.balance;
        return -1;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath().substring(5), type = "application/json; charset=utf-8";
        byte[] out = null;
        String[] seg = p.split("/");
        if (seg.length == 3 && seg[0].equals("images") && Set.of("poster", "header", "news", "movie").contains(seg[1])) {
            out = Files.readAllBytes(DIR.resolve("images/" + seg[1] + ".png")); type = "image/png";
        } else if (seg.length == 4 && p.startsWith("index.php/app/tvguide_image/")) {
            out = Files.readAllBytes(DIR.resolve("images/channel.png")); type = "image/png";
        } else if (seg.length == 4 && p.startsWith("index.php/app/news_read/")) {
            String[] n = find("news", 0, seg[3]);
            if (n != null) out = ("<html><head><meta charset=\"utf-8\"><title>" + n[1] + "</title></head><body><h1>" + n[1]
                    + "</h1><p>" + n[3] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (seg.length == 3 && p.startsWith("index.php/app/")) {
            Map<String, String> q = new HashMap<>();
            Matcher m = FIELD.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) q.put(m.group(1), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
            Object r = api(seg[2], q);
            if (r != null) out = json(r, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (out == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    Map<String, Object> api(String name, Map<String, String> q) {
        Map<String, Object> r = obj("success", "true");
        Acc a = null;
        for (Acc x : accounts)
            if (x.session != null && x.r[0].equals(q.get("p_my_id")) && x.session.equals(q.get("p_session_key"))) a = x;
        if (a == null && ACCOUNT.contains(name)) return fail("Please log in again");
        switch (name) {
            case "home_list": {
                List<Object> l = new ArrayList<>();
                for (String[] x : rows("list")) l.add(obj("id", Integer.valueOf(x[0]), "name", x[1]));
                r.put("list", l);
                break;
            }
            case "home_list_movies": {
                String t = q.get("p_type");
                List<Object> l = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (String[] s : rows("show"))
                    if (t.equals("0") ? s[3].equals("0")
                            : List.of(find("movie", 0, s[1])[11].split(",")).contains(t) && seen.add(s[1]))
                        l.add(show(s));
                r.put("movies", l);
                break;
            }
            case "movie": {
                String id = q.get("p_movie_id");
                List<Object> c = new ArrayList<>(), g = new ArrayList<>();
                for (String[] x : rows("content"))
                    if (x[0].equals(id)) c.add(obj("type", x[1], "filename", x[2], "datetime", x[3]));
                for (String[] s : rows("show"))
                    if (s[1].equals(id))
                        g.add(obj("id", s[0], "movie_id", s[1], "date", day(s[3]), "time", s[4], "price", find("movie", 0, id)[8]));
                r.put("contents", c);
                r.put("tvguide", g);
                break;
            }
            case "tvguide_list_all": {
                Map<Integer, List<Object>> days = new TreeMap<>();
                for (String[] s : rows("show"))
                    if (s[2].equals(q.get("p_channel_id"))) {
                        Map<String, Object> x = show(s);
                        x.keySet().removeAll(List.of("datetime", "channel_name"));
                        days.computeIfAbsent(Integer.valueOf(s[3]), k -> new ArrayList<>()).add(x);
                    }
                List<Object> l = new ArrayList<>();
                days.forEach((d, x) -> l.add(obj("date", day("" + d), "tvguides", x)));
                r.put("days", l);
                break;
            }
            case "news": {
                List<Object> l = new ArrayList<>();
                for (String[] x : rows("news")) l.add(obj("id", x[0], "title", x[1], "image", x[2]));
                r.put("news", l);
                break;
            }
            case "faq": {
                List<Object> l = new ArrayList<>();
                for (String[] x : rows("faq")) l.add(obj("name", x[0], "description", x[1]));
                r.put("faq", l);
                break;
            }
            case "order":
                orders.add(new String[] {q.get("p_name"), q.get("p_phone_no")});
                break;
            case "login":
                for (Acc x : accounts) if (x.r[1].equals(q.get("p_smart_card")) && x.pass.equals(q.get("p_pass_code"))) a = x;
                if (a == null) return fail("Wrong card number or pass code");
                a.session = UUID.randomUUID().toString().replace("-", "");
                r.put("user_id", a.r[0]);
                r.put("registration_id", a.session);
                r.put("datetime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                break;
            case "register":
                for (Acc x : accounts) if (x.r[1].equals(q.get("p_smart_card")) && x.r[2].equals(q.get("p_phone_no"))) a = x;
                if (a == null) return fail("Card number and phone number do not match");
                a.code = String.format("%04d", rnd.nextInt(10000));
                sms(a, "Verification code: " + a.code);
                break;
            case "verify":
                for (Acc x : accounts) if (x.r[2].equals(q.get("p_phone_no")) && x.code != null && x.code.equals(q.get("p_verify_code"))) a = x;
                if (a == null) return fail("Wrong verification code");
                a.code = null;
                a.pass = String.format("%04d", rnd.nextInt(10000));
                sms(a, "Your new pass code: " + a.pass);
                break;
            case "change_pass":
                if (!a.pass.equals(q.get("p_name"))) return fail("Wrong old pass code");
                a.pass = q.get("p_phone_no");
                break;
            case "my_info":
                r.putAll(obj("card_no", a.r[1], "phone_no", a.r[2], "first_name", a.r[4], "last_name", a.r[5], "address", a.r[6]));
                break;
            case "my_account":
                r.put("card_no", a.r[1]);
                r.put("packages", a.packs);
                r.put("balances", List.of(obj("type", "1001", "name", "Main balance", "balance", "" + a.balance, "unit", "MNT")));
                break;
            case "my_package": {
                List<Object> l = new ArrayList<>();
                for (String[] k : rows("package")) {
                    boolean on = false;
                    for (Object x : a.packs) on |= ((Map<?, ?>) x).get("name").equals(k[3]);
                    l.add(obj("id", Integer.valueOf(k[0]), "ddish_id", k[1], "package_name", k[2], "name", k[3], "channel_description", k[4],
                            "description", k[5], "price", k[7].split("[:,]")[1], "price_description", k[6], "is_active", on ? "1" : null));
                }
                r.put("packages", l);
                break;
            }
            case "package_prices": {
                String[] k = find("package", 0, q.get("p_package_id"));
                if (k == null) return fail("No such package");
                List<Object> l = new ArrayList<>();
                for (String mp : k[7].split(",")) {
                    String[] x = mp.split(":");
                    l.add(obj("id", l.size() + 1, "month", Integer.valueOf(x[0]), "price", x[1]));
                }
                r.put("prices", l);
                break;
            }
            case "charge_package": {
                String[] k = find("package", 1, q.get("p_package_id"));
                String price = null;
                for (String mp : k == null ? new String[0] : k[7].split(","))
                    if (mp.startsWith(q.get("p_month") + ":")) price = mp.split(":")[1];
                String e = pay(a, q, price);
                if (e != null) return fail(e);
                a.packs.add(obj("name", k[3], "expire", LocalDate.now().plusMonths(Integer.parseInt(q.get("p_month"))).toString()));
                bought(a, price, k[3] + " " + q.get("p_month") + " mo", k[1], k[2]);
                break;
            }
            case "buy_movie": {
                String[] s = find("show", 0, q.get("p_tvguide_id"));
                if (s == null || !s[1].equals(q.get("p_movie_id"))) return fail("No such show");
                String[] mv = find("movie", 0, s[1]), ch = find("channel", 0, s[2]);
                String price = mv["gg".equals(q.get("p_type")) ? 10 : 8];
                String e = pay(a, q, price);
                if (e != null) return fail(e);
                a.movies.add(obj("name", mv[1], "product_name", ch[1], "begin_date", day(s[3]) + " " + s[4],
                        "end_date", LocalDate.parse(day(s[3])).plusDays(1) + " " + s[4]));
                bought(a, price, mv[1], mv[2], ch[1]);
                break;
            }
            case "my_charge": {
                Integer amount = serials.remove(q.get("p_serial"));
                if (amount == null) return fail("Unknown serial");
                a.balance += amount;
                a.cdrs.add(cdr("" + amount, "CARD", "", "CARD"));
                break;
            }
            case "my_movie": r.put("movies", a.movies); break;
            case "my_cdr": r.put("cdrs", a.cdrs); break;
            case "my_notification": {
                List<Object> l = new ArrayList<>();
                for (String[] x : rows("note")) l.add(obj("title", x[0], "text", x[1], "datetime", x[2]));
                r.put("notifications", l);
                break;
            }
            default: return null;
        }
        return r;
    }

    String pay(Acc a, Map<String, String> q, String price) {
        if (!a.pass.equals(q.get("p_pass_code"))) return "Wrong pass code";
        if (price == null || !price.matches("\\d+")) return "No such price";
        if (a.balance < Integer.parseInt(price)) return "Not enough balance";
        a.balance -= Integer.parseInt(price);
        return null;
    }

    void bought(Acc a, String price, String product, String nameEng, String channel) {
        a.cdrs.add(cdr(price, product, nameEng, channel));
        purchases.add(new String[] {a.r[1], product, price});
    }

    Map<String, Object> cdr(String amount, String product, String nameEng, String channel) {
        return obj("regdate", LocalDate.now().toString(), "regtime", LocalTime.now().withNano(0).toString(), "amount", amount,
                "product_name", product, "name_eng", nameEng, "channel_name", channel);
    }

    void sms(Acc a, String text) {
        System.out.println("SMS to " + a.r[2] + ": " + text);
        sms.add(text);
    }

    Map<String, Object> show(String[] s) {
        String[] m = find("movie", 0, s[1]);
        String d = day(s[3]);
        return obj("id", s[0], "movie_id", m[0], "name", m[1], "name_eng", m[2], "poster", m[3], "header", m[4], "film", m[5],
                "description", m[6], "trailer", m[7], "price", m[8], "old_price", m[9], "gg_price", m[10],
                "is_today", s[3].equals("0") ? "1" : "0", "date", d, "time", s[4], "datetime", d + " " + s[4],
                "channel_name", find("channel", 0, s[2])[1]);
    }

    List<String[]> rows(String kind) { return data.getOrDefault(kind, List.of()); }

    String[] find(String kind, int col, String value) {
        for (String[] x : rows(kind)) if (x[col].equals(value)) return x;
        return null;
    }

    static String day(String offset) { return LocalDate.now().plusDays(Integer.parseInt(offset)).toString(); }

    static Map<String, Object> fail(String error) { return obj("success", "false", "error", error); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String unescape(String s) {
        StringBuilder o = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') { c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
            }
            o.append(c);
        }
        return o.toString();
    }

    static StringBuilder json(Object v, StringBuilder o) {
        if (v == null || v instanceof Number) return o.append(v);
        if (v instanceof Map || v instanceof List) {
            boolean map = v instanceof Map;
            o.append(map ? '{' : '[');
            for (Object x : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                if (o.charAt(o.length() - 1) != (map ? '{' : '[')) o.append(',');
                if (map) json(((Map.Entry<?, ?>) x).getKey(), o).append(':');
                json(map ? ((Map.Entry<?, ?>) x).getValue() : x, o);
            }
            return o.append(map ? '}' : ']');
        }
        o.append('"');
        for (char c : v.toString().toCharArray())
            o.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        return o.append('"');
    }
}
