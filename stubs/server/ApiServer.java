// Stand-in for the app's backend (size catalogue, search, prices, orders, login, user info and
// credits, contact settings, policy pages) and for its photo service (make and check).
// JDK only. Run from the project root: java stubs/server/ApiServer.java [port]   (default 8731)
// Data files are read from stubs/server/ (override with -Ddata.dir=...). Users, orders and made
// photos live in memory only.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Local HTTP server answering every backend and photo-service call of the app. */
public class ApiServer {

    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8",
            HTML = "text/html; charset=utf-8", JPEG = "image/jpeg";
    static final String NO_USER = "用户不存在，请重新登录";
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Colour distance (RGB, Euclidean) under which a pixel counts as background. */
    static final int BG_DISTANCE = 60;
    static final Set<String> PAGES = Set.of("policy/user.html", "policy/privacy.html", "policy/vip.html", "service.html");
    static final Pattern FILE = Pattern.compile("files/(\\d+)\\.jpg");
    static final SecureRandom RANDOM = new SecureRandom();

    static Path dir;
    static int port;
    static List<Map<String, String>> categories, sizes, prices, settings;

    /** A user, created at first login. */
    static class User {
        String phone, token;
        int credits;
        long registered;
        boolean member;
    }

    /** An order; paid turns true when the payment provider notifies. */
    static class Order {
        User user;
        Map<String, String> pkg;
        boolean paid;
    }

    /** A reply: status, content type and body. */
    record Reply(int status, String type, byte[] body) {
        static Reply of(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Map<String, User> usersByToken = new HashMap<>(), usersByPhone = new HashMap<>();
    static final Map<String, Order> orders = new HashMap<>();
    static final Map<Integer, byte[]> files = new ConcurrentHashMap<>();
    static final AtomicInteger orderSeq = new AtomicInteger(), fileSeq = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8731;
        dir = Paths.get(System.getProperty("data.dir", "stubs/server"));
        categories = readTsv("categories.tsv");
        sizes = readTsv("sizes.tsv");
        prices = readTsv("prices.tsv");
        settings = readTsv("settings.tsv");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("ApiServer listening on " + port);
    }

    /** Reads a tab-separated file: '#' lines are comments, the first other line names the columns. */
    static List<Map<String, String>> readTsv(String name) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8));
        lines.removeIf(line -> line.isBlank() || line.startsWith("#"));
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isBlank()) host = "127.0.0.1:" + port;
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceFirst("^/+", ""),
                    ex.getRequestURI().getRawQuery(), body, host);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, TEXT, "server error");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    static Reply route(String method, String path, String query, byte[] body, String host) throws IOException {
        Map<String, String> q = form(query);
        if (method.equals("POST") && !path.startsWith("photo/")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
        switch (method + " " + path) {
            case "GET api/types": return ok("data", page(categories, q));
            case "GET api/typelist": return ok("data", page(filter(sizes, "category", q.get("id"), false), q));
            case "GET api/search": return ok("data", page(filter(sizes, "title", q.get("keyword"), true), q));
            case "GET api/prices": return ok("info", prices);
            case "POST api/alipay": return order(q, false);
            case "POST api/wxpay": return order(q, true);
            case "POST api/login": return login(q.get("phone"));
            case "GET api/userinfo": return userInfo(q.get("userToken"));
            case "POST api/reduce": return reduce(q.get("userToken"));
            case "GET api/settings": return settings(host);
            case "POST api/notify": return notifyPaid(q.get("out_trade_no"));
            case "POST photo/make": return make(body, host);
            case "POST photo/check": return Reply.of(200, TEXT, check(body));
            default: break;
        }
        if (method.equals("GET") && PAGES.contains(path)) {
            return new Reply(200, HTML, Files.readAllBytes(dir.resolve("pages").resolve(path)));
        }
        Matcher m = FILE.matcher(path);
        byte[] jpg = method.equals("GET") && m.matches() ? files.get(toInt(m.group(1), -1)) : null;
        return jpg != null ? new Reply(200, JPEG, jpg) : Reply.of(404, TEXT, "not found");
    }

    // ---------------------------------------------------------------- catalogue

    /** Rows whose column equals (or, when partial, contains) value; none when value is null. */
    static List<Map<String, String>> filter(List<Map<String, String>> rows, String column, String value, boolean partial) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            String cell = row.get(column);
            if (value != null && (partial ? cell.contains(value) : cell.equals(value))) out.add(row);
        }
        return out;
    }

    /** One page of rows: limit per page, page 1-based; no limit means every row. */
    static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> q) {
        int limit = toInt(q.get("limit"), 0), page = Math.max(1, toInt(q.get("page"), 1));
        if (limit <= 0) return rows;
        int from = (int) Math.min(rows.size(), (long) (page - 1) * limit);
        return rows.subList(from, (int) Math.min(rows.size(), (long) from + limit));
    }

    static Reply ok(String key, Object list) {
        return json(obj("code", 1, "msg", "ok", key, list));
    }

    static Reply settings(String host) {
        List<Object> info = new ArrayList<>();
        for (Map<String, String> row : settings) {
            info.add(obj("id", row.get("id"), "hide", Boolean.parseBoolean(row.get("hide")),
                    "value", row.get("value").replace("{host}", host)));
        }
        return json(obj("code", 1, "info", info));
    }

    // ---------------------------------------------------------------- users and orders

    static synchronized Reply login(String phone) {
        phone = phone == null ? "" : phone.trim();
        if (phone.isEmpty()) return fail("手机号不能为空");
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.phone = phone;
            user.token = randomHex(16);
            user.registered = System.currentTimeMillis();
            usersByPhone.put(phone, user);
            usersByToken.put(user.token, user);
        }
        return json(obj("code", 1, "msg", "登录成功", "token", user.token));
    }

    static User user(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    static synchronized Reply userInfo(String token) {
        User u = user(token);
        if (u == null) return fail(NO_USER);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(u.registered));
        return json(obj("code", 1, "info", obj("phone", u.phone, "vpnnumber", u.credits, "ismember", u.member,
                "Discount", System.currentTimeMillis() - u.registered < DAY_MS, "registertime", time)));
    }

    static synchronized Reply reduce(String token) {
        User u = user(token);
        if (u == null) return fail(NO_USER);
        u.credits = Math.max(0, u.credits - 1);
        return json(obj("code", 1, "vpnnumber", u.credits));
    }

    /** The price row of a package for one channel ("wx" or "zfb"), or null. */
    static Map<String, String> pkg(String id, String payType) {
        for (Map<String, String> row : prices) {
            if (row.get("id").equals(id) && row.get("payType").equals(payType)) return row;
        }
        return null;
    }

    /** Creates an Alipay (Z…) or WeChat (W…) order after checking user, package and amount. */
    static synchronized Reply order(Map<String, String> f, boolean wx) {
        User user = user(f.get("userToken"));
        Map<String, String> pkg = pkg(f.get("goodsId"), wx ? "wx" : "zfb");
        String reason = user == null ? NO_USER : pkg == null ? "商品不存在"
                : !sameAmount(f.get("total_amount"), pkg.get("price")) ? "支付金额不正确" : null;
        if (reason != null) {
            return wx ? json(obj("code", 0, "msg", reason, "info", obj("errorMsg", reason))) : fail(reason);
        }
        Order order = new Order();
        order.user = user;
        order.pkg = pkg;
        String id = (wx ? "W" : "Z") + orderSeq.incrementAndGet();
        orders.put(id, order);
        if (!wx) {
            String orderString = "out_trade_no=" + id + "&total_amount=" + pkg.get("price")
                    + "&subject=" + URLEncoder.encode(pkg.get("goodsName"), StandardCharsets.UTF_8);
            return json(obj("code", 1, "msg", "ok", "orderString", orderString));
        }
        String appid = "wx5f2d8c1e9b7a4036", partnerid = "1612873405", nonce = randomHex(16);
        long timestamp = System.currentTimeMillis() / 1000;
        // Signed over the fields in key order, as the payment provider expects.
        String sign = sha256("appid=" + appid + "&noncestr=" + nonce + "&partnerid=" + partnerid
                + "&prepayid=" + id + "&timestamp=" + timestamp);
        // This app_response has no package field, and its sign is a bare SHA-256 hex digest of
        // five fields with no merchant key. WeChat Pay's app payment request carries
        // package=Sign=WXPay and is signed with the merchant's API key, by MD5 or HMAC-SHA256 in
        // its v2 API.
        Map<String, Object> app = obj("appid", appid, "partnerid", partnerid, "prepayid", id,
                "noncestr", nonce, "timestamp", timestamp, "sign", sign);
        return json(obj("code", 1, "msg", "ok",
                "info", obj("errorMsg", "success", "responseData", obj("app_response", app))));
    }

    /** The payment provider's paid notice: credits the order's user once. */
    static synchronized Reply notifyPaid(String id) {
        Order order = id == null ? null : orders.get(id);
        if (order == null) return fail("订单不存在");
        boolean credit = !order.paid;
        if (credit) {
            order.paid = true;
            order.user.credits += Integer.parseInt(order.pkg.get("cishu"));
            order.user.member = true;
        }
        return json(obj("code", 1, "credited", credit, "vpnnumber", order.user.credits));
    }

    static boolean sameAmount(String a, String b) {
        try {
            return a != null && new BigDecimal(a.trim()).compareTo(new BigDecimal(b)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- photo service

    /** Re-colours the background, fits the picture into width×height and keeps the JPEG. */
    static Reply make(byte[] body, String host) throws IOException {
        Object parsed = parseJson(body);
        Map<?, ?> req = parsed instanceof Map ? (Map<?, ?>) parsed : Map.of();
        if (!(req.get("file_base64") instanceof String)) return fail("缺少图片");
        BufferedImage src = decode(req.get("file_base64"));
        if (src == null) return fail("无法识别的图片");
        Object colour = req.get("background");
        if (!(colour instanceof String) || !((String) colour).matches("#[0-9A-Fa-f]{6}")) return fail("背景颜色无效");
        int bg = Integer.parseInt(((String) colour).substring(1), 16);
        int w = toInt(String.valueOf(req.get("width")), 0), h = toInt(String.valueOf(req.get("height")), 0);
        if (w < 1 || h < 1 || w > 5000 || h > 5000) return fail("尺寸无效");

        int iw = src.getWidth(), ih = src.getHeight();
        BufferedImage img = canvas(iw, ih, bg, src, 0, 0, iw, ih);
        int[] px = img.getRGB(0, 0, iw, ih, null, 0, iw);
        replaceBackground(px, iw, ih, borderColour(px, iw), bg);
        img.setRGB(0, 0, iw, ih, px, 0, iw);

        double scale = Math.min((double) w / iw, (double) h / ih);
        int sw = Math.max(1, (int) Math.round(iw * scale)), sh = Math.max(1, (int) Math.round(ih * scale));
        int n = fileSeq.incrementAndGet();
        files.put(n, jpeg(canvas(w, h, bg, img, (w - sw) / 2, (h - sh) / 2, sw, sh)));
        return json(obj("result", "http://" + host + "/files/" + n + ".jpg", "code", 1));
    }

    /** Plain-text verdict on whether the picture can be made into an ID photo. */
    static String check(byte[] body) {
        Object parsed = parseJson(body);
        BufferedImage src = parsed instanceof Map ? decode(((Map<?, ?>) parsed).get("file_base64")) : null;
        if (src == null) return "无法识别的图片";
        int w = src.getWidth(), h = src.getHeight();
        if (Math.min(w, h) < 100) return "图片尺寸过小";
        if (w > h) return "请上传竖版人像照片";
        int[] px = canvas(w, h, 0xFFFFFF, src, 0, 0, w, h).getRGB(0, 0, w, h, null, 0, w);
        int own = borderColour(px, w), differing = 0;
        for (int p : px) if (distance(p, own) >= BG_DISTANCE) differing++;
        return differing < px.length / 50 ? "未检测到人像" : "图片正常";
    }

    /** Decodes base64 (line breaks allowed) into a picture, or null. */
    static BufferedImage decode(Object base64) {
        if (!(base64 instanceof String)) return null;
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String) base64)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A w×h RGB picture filled with bg and src drawn (scaled) into the given box over it. */
    static BufferedImage canvas(int w, int h, int bg, BufferedImage src, int x, int y, int dw, int dh) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(bg));
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(src, x, y, dw, dh, null);
        g.dispose();
        return img;
    }

    /** The picture's own background: per-channel median of its border pixels. */
    static int borderColour(int[] px, int w) {
        int[] border = new int[px.length];
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if (i < w || i >= px.length - w || i % w == 0 || i % w == w - 1) border[n++] = px[i];
        }
        int colour = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int[] channel = new int[n];
            for (int i = 0; i < n; i++) channel[i] = (border[i] >> shift) & 0xFF;
            Arrays.sort(channel);
            colour |= channel[channel.length / 2] << shift;
        }
        return colour;
    }

    /** Paints bg over the background region: pixels near own reachable from the border. */
    static void replaceBackground(int[] px, int w, int h, int own, int bg) {
        boolean[] seen = new boolean[px.length];
        int[] stack = new int[px.length];
        int top = 0;
        for (int i = 0; i < px.length; i++) {
            if ((i < w || i >= px.length - w || i % w == 0 || i % w == w - 1) && distance(px[i], own) < BG_DISTANCE) {
                seen[i] = true;
                stack[top++] = i;
            }
        }
        while (top > 0) {
            int i = stack[--top], x = i % w, y = i / w;
            px[i] = bg;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int j : next) {
                if (j >= 0 && !seen[j] && distance(px[j], own) < BG_DISTANCE) {
                    seen[j] = true;
                    stack[top++] = j;
                }
            }
        }
    }

    static double distance(int a, int b) {
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF), dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF), db = (a & 0xFF) - (b & 0xFF);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    static byte[] jpeg(BufferedImage img) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(0.92f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** Parses an x-www-form-urlencoded string (UTF-8). */
    static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    static int toInt(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Reply fail(String msg) {
        return json(obj("code", 0, "msg", msg));
    }

    static Reply json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return Reply.of(200, JSON, sb.toString());
    }

    /** Compact JSON for maps, lists, strings, numbers and booleans. */
    static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    /** Parses a JSON document; null when it is not valid JSON. */
    static Object parseJson(byte[] body) {
        try {
            JsonReader r = new JsonReader(new String(body, StandardCharsets.UTF_8));
            Object v = r.value();
            r.skipSpace();
            return r.i == r.s.length() ? v : null;
        } catch (RuntimeException | StackOverflowError e) {
            return null;
        }
    }

    /** Minimal recursive JSON reader (objects, arrays, strings, numbers, literals). */
    static class JsonReader {
        final String s;
        int i;

        JsonReader(String s) {
            this.s = s;
        }

        void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    skipSpace();
                    String key = (String) value();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("bad object");
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skipSpace();
                if (s.charAt(i) == ']') { i++; return list; }
                do {
                    list.add(value());
                    skipSpace();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("bad array");
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return Double.valueOf(s.substring(start, i));
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "bfnrt".indexOf(e);
                    sb.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
                }
            }
            return sb.toString();
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c);
        }
    }
}
