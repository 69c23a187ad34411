// Stand-in for the app's backend API (host and log host): plain HTTP on 127.0.0.1, data in memory from /backend/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {
    private static final long MIN = 60000L;
    public final long startTime = System.currentTimeMillis();
    public final ZoneId zone;
    public final String agoraAppId;
    public final JsonObject student, teacher, config;
    /** access token → student */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    public final Map<Integer, JsonObject> instruments = new LinkedHashMap<>(), scores = new LinkedHashMap<>(),
            courses = new LinkedHashMap<>(), appoints = new LinkedHashMap<>();
    /** courseId → agora answer of the student's current stay in that room */
    public final Map<Integer, JsonObject> rooms = new HashMap<>();
    /** courseId → X-Device-Number of that stay (the same device may join again, as on reconnect) */
    public final Map<Integer, String> roomDevices = new HashMap<>();
    /** path (/files/...) → content */
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<JsonElement> events = new ArrayList<>();
    /** every request: {method, uri, X-Access-Token, body} */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    private HttpServer server;

    private static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer() throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        zone = ZoneId.of(seed.get("zone").getAsString());
        agoraAppId = seed.get("agoraAppId").getAsString();
        student = seed.getAsJsonObject("student");
        teacher = seed.getAsJsonObject("teacher");
        config = seed.getAsJsonObject("config");
        tokens.put(seed.get("token").getAsString(), student);
        for (JsonElement e : seed.getAsJsonArray("instruments")) instruments.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("musicScores")) scores.put(id(e), e.getAsJsonObject());
        for (JsonElement e : student.getAsJsonArray("instruments")) link(e.getAsJsonObject(), "instruments", "instruments");
        for (JsonElement e : seed.getAsJsonArray("lessons")) {
            JsonObject c = e.getAsJsonObject();
            link(c, "instrument", "instrument");
            c.add("teacher", teacher);
            c.add("student", student);
            JsonArray ms = new JsonArray();
            for (JsonElement m : c.getAsJsonArray("musicScores")) ms.add(scores.get(m.getAsInt()).deepCopy());
            c.add("musicScores", ms);
            courses.put(id(c), c);
        }
        for (JsonElement e : seed.getAsJsonArray("appoints")) {
            JsonObject a = e.getAsJsonObject();
            link(a, "instrument", "instruments");
            a.add("teacher", teacher);
            appoints.put(id(a), a);
        }
        makeFiles(seed, 64, 64);
    }

    private static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    private void link(JsonObject o, String from, String to) {
        o.add(to, instruments.get(o.remove(from).getAsInt()));
    }

    // 种子里引用的 /files/ 文件在启动时生成（乐谱页按其宽高）
    private void makeFiles(JsonElement e, int w, int h) throws IOException {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            boolean sized = o.has("width") && o.has("height");
            for (Map.Entry<String, JsonElement> x : o.entrySet()) {
                makeFiles(x.getValue(), sized ? o.get("width").getAsInt() : w, sized ? o.get("height").getAsInt() : h);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) makeFiles(x, w, h);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/") && !files.containsKey(e.getAsString())) {
            String p = e.getAsString();
            files.put(p, p.endsWith(".png") ? png(w, h) : p.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static BackendServer start(int port) throws IOException {
        final BackendServer s = new BackendServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", ex -> {
            synchronized (s) {
                s.handle(ex);
            }
        });
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        byte[] body = buf.toByteArray();
        requests.add(new String[]{ex.getRequestMethod(), ex.getRequestURI().toString(),
                ex.getRequestHeaders().getFirst("X-Access-Token"), new String(body, StandardCharsets.UTF_8)});
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith("/files/")) {
            out = files.get(path);
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html" : "application/octet-stream";
            if (out == null) {
                out = new byte[0];
                code = 404;
            }
        } else {
            JsonObject r = new JsonObject();
            try {
                JsonElement data = route(path, query(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders());
                r.addProperty("status", 0);
                r.addProperty("code", "0");
                r.addProperty("message", "success");
                r.add("data", abs(data));
            } catch (RuntimeException f) {
                r.addProperty("status", 1);
                r.addProperty("code", f instanceof Fail ? ((Fail) f).code : "0x1010010001");
                r.addProperty("message", f.getMessage());
            }
            out = new Gson().toJson(r).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                m.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    // 以 /files/ 开头的字符串按本服务地址补全；同时复制，避免外部改到内存数据
    private JsonElement abs(JsonElement e) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), abs(x.getValue()));
            return o;
        }
        return e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/") ? new JsonPrimitive(url() + e.getAsString()) : e;
    }

    private long start(JsonObject c) {
        return startTime + c.get("startOffsetMinutes").getAsLong() * MIN;
    }

    private long end(JsonObject c) {
        return start(c) + c.get("minutes").getAsLong() * MIN;
    }

    private String time(long t) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(t).atZone(zone));
    }

    private JsonObject course(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("startTime", time(start(c)));
        o.addProperty("endTime", time(end(c)));
        return o;
    }

    private JsonArray courses(Predicate<JsonObject> p, int max) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : courses.values()) if (p.test(c)) l.add(c);
        l.sort((x, y) -> Long.compare(start(x), start(y)));
        JsonArray a = new JsonArray();
        for (JsonObject c : l.subList(0, Math.min(max, l.size()))) a.add(course(c));
        return a;
    }

    private JsonObject course(int id) {
        JsonObject c = courses.get(id);
        if (c == null) throw new Fail("0x1010011004", "课程不存在");
        return c;
    }

    // 学生某乐器最近一节已结束的课
    private JsonObject lastCourse(int instrumentId) {
        JsonObject last = null;
        for (JsonObject c : courses.values()) {
            if (end(c) <= System.currentTimeMillis() && c.getAsJsonObject("instrument").get("id").getAsInt() == instrumentId
                    && (last == null || start(c) > start(last))) last = c;
        }
        return last;
    }

    private static JsonObject body(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static boolean same(JsonElement score, JsonObject ref) {
        JsonObject s = score.getAsJsonObject();
        return s.get("id").getAsInt() == ref.get("musicScoreId").getAsInt()
                && s.get("musicScoreType").getAsInt() == ref.get("musicScoreType").getAsInt();
    }

    private void bind(JsonObject c, JsonObject ref) {
        JsonArray ms = c.getAsJsonArray("musicScores");
        for (JsonElement s : ms) if (same(s, ref)) return;
        JsonObject s = scores.get(ref.get("musicScoreId").getAsInt());
        if (s == null || !same(s, ref)) throw new Fail("0x1010011005", "乐谱不存在");
        ms.add(s.deepCopy());
    }

    private JsonElement route(String p, Map<String, String> q, byte[] body, Headers h) throws IOException {
        long now = System.currentTimeMillis();
        if (p.equals("/logan-web/app/config")) return config;
        if (p.equals("/logan-web/statistic/upload")) {
            JsonArray a = body(body).getAsJsonArray("datas");
            a.forEach(events::add);
            return new JsonPrimitive(a.size());
        }
        if (p.equals("/logan-web/logan/upload.json")) {
            String f = "/files/logan/" + h.getFirst("fileDate") + "-" + files.size() + ".log";
            files.put(f, body);
            return new JsonPrimitive(f);
        }
        JsonObject me = tokens.get(h.getFirst("X-Access-Token"));
        if (me == null) throw new Fail("0x1010012004", "登录已过期，请重新登录");
        int meId = me.get("id").getAsInt();
        String[] seg = p.split("/");
        int n = seg.length > 0 && seg[seg.length - 1].matches("\\d+") ? Integer.parseInt(seg[seg.length - 1]) : 0;
        if (p.equals("/student")) return me;
        if (p.equals("/account/token/change")) {
            tokens.values().remove(me);
            String token = UUID.randomUUID().toString();
            tokens.put(token, me);
            JsonObject a = new JsonObject();
            a.addProperty("accessToken", token);
            for (String k : new String[]{"avatar", "name", "nickname"}) a.add(k, me.get(k));
            return a;
        }
        if (p.equals("/account/setting")) {
            JsonObject s = body(body);
            if (s.get("userId").getAsInt() != meId || !instruments.containsKey(s.get("instrumentId").getAsInt())) {
                throw new Fail("0x1010010002", "设置无效");
            }
            me.add("setting", s);
            return new JsonPrimitive("保存成功");
        }
        if (p.equals("/data/getui")) {
            me.addProperty("clientId", q.get("clientId"));
            return null;
        }
        if (p.equals("/data/upload")) return upload(body, h.getFirst("Content-Type"));
        // 首页：接下来一天里最近的两节课
        if (p.equals("/course/index/student")) return courses(c -> end(c) > now && start(c) < now + 24 * 60 * MIN, 2);
        if (p.equals("/course/student")) return courses(c -> end(c) > now, Integer.MAX_VALUE);
        if (p.equals("/course/student/appoint")) {
            JsonArray a = new JsonArray();
            appoints.values().forEach(a::add);
            return a;
        }
        if (p.equals("/course/student/schedule")) {
            String z = h.getFirst("x-zone-id");
            return schedule(z == null ? zone : ZoneId.of(z));
        }
        if (p.startsWith("/appoint/")) {
            boolean byTeacher = p.startsWith("/appoint/teacher/");
            int removed = 0;
            for (Iterator<JsonObject> it = appoints.values().iterator(); it.hasNext(); ) {
                JsonObject a = it.next();
                if ((byTeacher ? a.getAsJsonObject("teacher").get("id").getAsInt() : a.get("id").getAsInt()) == n) {
                    it.remove();
                    removed++;
                }
            }
            if (removed == 0) throw new Fail("0x1010011006", "约课不存在");
            return new JsonPrimitive(removed);
        }
        if (p.startsWith("/course/last/music/score/")) {
            JsonObject last = lastCourse(n);
            return last == null ? new JsonArray() : last.get("musicScores");
        }
        if (p.startsWith("/course/last/requirements/")) {
            JsonObject last = lastCourse(n);
            if (last != null && last.get("requirement").isJsonObject()) return last.get("requirement");
            JsonObject r = new JsonObject();
            r.addProperty("content", "");
            r.add("requirements", new JsonArray());
            return r;
        }
        if (p.equals("/course/ready/require")) {
            JsonObject r = body(body);
            course(r.get("courseId").getAsInt()).add("requirement", r);
            return null;
        }
        if (p.equals("/course/ready/music")) {
            JsonObject r = body(body);
            JsonObject c = course(r.get("courseId").getAsInt());
            for (JsonElement ref : r.getAsJsonArray("musicScores")) bind(c, ref.getAsJsonObject());
            return null;
        }
        if (p.equals("/course/music/sort")) {
            JsonObject r = body(body);
            JsonObject c = course(r.get("courseId").getAsInt());
            JsonArray old = c.getAsJsonArray("musicScores"), sorted = new JsonArray();
            for (JsonElement ref : r.getAsJsonArray("musicScoreList")) {
                for (JsonElement s : old) if (same(s, ref.getAsJsonObject())) sorted.add(s);
            }
            for (JsonElement s : old) if (!sorted.contains(s)) sorted.add(s);
            c.add("musicScores", sorted);
            return null;
        }
        if (p.startsWith("/course/ready/music/")) {
            JsonObject ref = new JsonObject();
            ref.addProperty("musicScoreId", Integer.parseInt(q.get("musicScoreId")));
            ref.addProperty("musicScoreType", Integer.parseInt(q.get("musicScoreType")));
            for (Iterator<JsonElement> it = course(n).getAsJsonArray("musicScores").iterator(); it.hasNext(); ) {
                if (same(it.next(), ref)) {
                    it.remove();
                    return null;
                }
            }
            throw new Fail("0x1010011005", "乐谱未绑定");
        }
        if (!p.matches("/course/(join/|logout/room/|cancel/)?\\d+")) throw new Fail("0x1010010004", "接口不存在: " + p);
        JsonObject c = course(n);
        if (p.startsWith("/course/cancel/")) {
            if (start(c) <= now) throw new Fail("0x1010011007", "课程已开始，不能取消");
            courses.remove(n);
            return null;
        }
        if (p.startsWith("/course/logout/room/")) {
            if (rooms.remove(n) == null) throw new Fail("0x1010011008", "不在教室中");
            roomDevices.remove(n);
            return null;
        }
        if (p.startsWith("/course/join/")) {
            if (end(c) <= now) throw new Fail("0x1010011009", "课程已结束");
            String device = h.getFirst("X-Device-Number");
            if (rooms.containsKey(n) && !device.equals(roomDevices.get(n)) && !"true".equals(q.get("forceEnter"))) {
                throw new Fail("0x1010011056", "设备已在教室中");
            }
            String channel = "course_" + n, uuid = UUID.nameUUIDFromBytes(channel.getBytes()).toString().replace("-", "");
            JsonObject ag = new JsonObject(), wb = new JsonObject(), room = new JsonObject();
            ag.addProperty("appId", agoraAppId);
            ag.addProperty("channel", channel);
            ag.addProperty("rtcToken", "rtc:" + channel + ":" + meId + ":" + UUID.randomUUID());
            ag.addProperty("rtmToken", "rtm:" + meId + ":" + UUID.randomUUID());
            ag.addProperty("userId", meId);
            ag.addProperty("role", "student");
            wb.addProperty("uuid", uuid);
            wb.addProperty("token", "wb:" + uuid + ":" + UUID.randomUUID());
            ag.add("wbConfig", wb);
            room.addProperty("isJoin", rooms.put(n, ag) != null);
            roomDevices.put(n, device);
            room.add("agora", ag);
            return room;
        }
        return course(c);
    }

    // 固定课表：约课按老师+乐器分组，时间换算到请求的时区
    private JsonObject schedule(ZoneId z) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject a : appoints.values()) {
            ZonedDateTime t = LocalDate.now(zone).with(TemporalAdjusters.nextOrSame(DayOfWeek.of(a.get("dayOfWeek").getAsInt())))
                    .atTime(LocalTime.parse(a.get("time").getAsString())).atZone(zone).withZoneSameInstant(z);
            JsonObject tm = new JsonObject();
            tm.addProperty("dayOfWeek", t.getDayOfWeek().getValue());
            tm.addProperty("time", t.toLocalTime().toString());
            tm.add("minutes", a.get("minutes"));
            tm.add("courseType", a.get("courseType"));
            tm.add("appointId", a.get("id"));
            JsonObject teacher = a.getAsJsonObject("teacher"), inst = a.getAsJsonObject("instruments");
            String key = teacher.get("id") + "/" + inst.get("id");
            JsonObject g = groups.get(key);
            if (g == null) {
                groups.put(key, g = new JsonObject());
                g.add("teacher", teacher);
                g.add("instruments", inst);
                g.add("times", new JsonArray());
            }
            g.getAsJsonArray("times").add(tm);
        }
        JsonObject s = new JsonObject();
        s.addProperty("startDate", time(startTime));
        JsonArray a = new JsonArray();
        groups.values().forEach(a::add);
        s.add("schedules", a);
        return s;
    }

    // multipart/form-data：每个 files 部分存为 /files/upload/{type}/...，返回 [{url}]
    private JsonArray upload(byte[] body, String contentType) {
        String all = new String(body, StandardCharsets.ISO_8859_1), type = "other";
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        List<String[]> parts = new ArrayList<>();
        for (String part : all.split(Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i), content = part.substring(i + 4, part.length() - 2);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) parts.add(new String[]{fn.group(1).replaceAll("[^A-Za-z0-9._-]", "_"), content});
            else if (head.contains("name=\"type\"")) type = content.replaceAll("[^A-Za-z0-9_-]", "_");
        }
        JsonArray out = new JsonArray();
        for (String[] f : parts) {
            String path = "/files/upload/" + type + "/" + (files.size() + 1) + "-" + f[0];
            files.put(path, f[1].getBytes(StandardCharsets.ISO_8859_1));
            JsonObject u = new JsonObject();
            u.addProperty("url", path);
            out.add(u);
        }
        if (out.size() == 0) throw new Fail("0x1010010003", "没有上传文件");
        return out;
    }
}
