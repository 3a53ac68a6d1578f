// Part of the REST server stand-in: its in-memory state, seeded from seed.json, the files it serves and the JSON views the app reads.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store {

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Appoint> appoints = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Blacklist pairs "blocker:blocked". */
    final Set<String> blacklist = new HashSet<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> records = new ArrayList<>();
    /** Vactor memos on users, keyed "vactor:user". */
    final Map<String, String> memos = new HashMap<>();
    /** Everything else of the seed as it is: tags, banners, categories, tabs, products, version. */
    JSONObject seed;
    long nextUid;
    long nextId = 10001;

    static final class User {
        public long uid;
        public String mobile = "", password = "", nick = "", avatar = "", intro = "", label = "", birthday = "";
        public int userType, sex;
        public String thirdType = "", thirdName = "", deviceId = "";
        public long chargeBalance, freeBalance, white, spent, lastHb;
        public String freeExpire = "";
        public double income;
        public boolean robot;
        public Vactor vactor;
        public RealAuth realAuth;
        public List<Pic> album = new ArrayList<>();
        public List<Menu> menus = new ArrayList<>();
    }

    static final class Vactor {
        public String cover = "", introduction = "", voiceUrl = "", priceInMinute = "";
        public int voiceLength, voiceLabel, verifyStatus, corner, orderTimes, starCount;
        public double starSum;
    }

    static final class Pic {
        public long picId;
        public String url;
    }

    static final class Menu {
        public int seq, price;
        public String title = "", intro = "";
    }

    static final class RealAuth {
        public int verifyStatus;
        public String realName, idCard, alipay, idCardFront, idCardBack, idCardHand;
    }

    static final class Session {
        String sid, refreshToken, rongToken;
        long uid, expireTime, refreshUntil;
        boolean valid = true;
    }

    static final class Sms {
        String code;
        long expires;
        boolean used;
    }

    static final class Order {
        long orderId, uid, vactorId, createTime;
        int duration, status;
        String cost, memo = "", payChannel = "", evaluation;
        int stars;
        long paidFree;
    }

    static final class Appoint {
        long appointId, uid, createTime, matched;
        int duration, type;
        String category, requirement;
        final List<Long> grabbers = new ArrayList<>();
    }

    static final class Room {
        public String roomId, title = "", intro = "", key = "", startTime = "00:00:00", endTime = "23:59:59", image = "", color = "#FFFFFF";
        public long owner;
        public boolean chat, owLive;
        public List<Long> managers = new ArrayList<>(), vactors = new ArrayList<>();
        final Set<Long> present = new HashSet<>();
        final Seat[] guests = new Seat[4];
        Seat ow;
        boolean owGone;
        String lastGift;
        long lastGiftTime;
        int hit;
    }

    static final class Seat {
        final long uid;
        boolean mute;

        Seat(long uid) {
            this.uid = uid;
        }
    }

    static final class Gift {
        public int giftId, price;
        public String name = "", unit = "", image = "";
        public boolean free;
    }

    static final String[] STATUS = {"unpaid", "paid", "accepted", "in progress", "finished", "rejected", "evaluated"};

    // ---- seed ----

    static Store load() throws IOException {
        Store s = new Store();
        s.seed = JSON.parseObject(readSeed());
        JSONObject images = s.seed.getJSONObject("images");
        for (String name : images.keySet()) {
            // "#RRGGBB", or "#RRGGBB WxH" for another size than 48x48 (the room banners)
            String[] spec = images.getString(name).split("[ x]");
            int w = spec.length == 3 ? Integer.parseInt(spec[1]) : 48;
            int h = spec.length == 3 ? Integer.parseInt(spec[2]) : 48;
            s.files.put(name, png(w, h, Integer.parseInt(spec[0].substring(1), 16)));
        }
        JSONObject sounds = s.seed.getJSONObject("sounds");
        for (String name : sounds.keySet()) {
            s.files.put(name, wav(sounds.getIntValue(name)));
        }
        // the release the version check offers: an empty zip archive stands for its APK
        byte[] apk = new byte[22];
        System.arraycopy(new byte[]{'P', 'K', 5, 6}, 0, apk, 0, 4);
        s.files.put(s.seed.getJSONObject("version").getString("url"), apk);
        for (User u : s.seed.getJSONArray("users").toJavaList(User.class)) {
            u.avatar = url(u.avatar);
            if (u.vactor != null) {
                u.vactor.cover = url(u.vactor.cover);
                u.vactor.voiceUrl = url(u.vactor.voiceUrl);
            }
            if (u.realAuth != null) {
                u.realAuth.idCardFront = url(u.realAuth.idCardFront);
                u.realAuth.idCardBack = url(u.realAuth.idCardBack);
                u.realAuth.idCardHand = url(u.realAuth.idCardHand);
            }
            for (Pic p : u.album) {
                p.url = url(p.url);
            }
            s.users.put(u.uid, u);
            s.nextUid = Math.max(s.nextUid, u.uid + 1);
        }
        for (Room r : s.seed.getJSONArray("rooms").toJavaList(Room.class)) {
            r.image = url(r.image);
            if (r.owLive && s.users.containsKey(r.owner) && RoomApi.isOpen(r)) {
                r.ow = new Seat(r.owner);
                r.present.add(r.owner);
            }
            s.rooms.put(r.roomId, r);
        }
        for (Gift g : s.seed.getJSONArray("gifts").toJavaList(Gift.class)) {
            g.image = url(g.image);
            s.gifts.put(g.giftId, g);
        }
        return s;
    }

    private static String readSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        if (prop != null) {
            return new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8);
        }
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in != null) {
            try {
                return new String(Backend.readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        return new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8);
    }

    /** A seed file name becomes the URL the stand-in serves it under. */
    static String url(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : Backend.FILES + name;
    }

    /** Keeps an uploaded file and returns its URL. */
    String keep(Backend.Upload up) {
        String clean = up.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "u" + (nextId++) + "-" + clean;
        files.put(name, up.bytes);
        return Backend.FILES + name;
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** Silence as an 8 kHz 8-bit mono WAV of the given seconds. */
    static byte[] wav(int seconds) {
        int n = 8000 * Math.max(1, seconds);
        byte[] b = new byte[44 + n];
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        bb.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        bb.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (bb.hasRemaining()) {
            bb.put((byte) 0x80);
        }
        return b;
    }

    // ---- look-ups ----

    User user(long uid) {
        User u = users.get(uid);
        if (u == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        return u;
    }

    User find(long uid) throws Backend.Api {
        User u = users.get(uid);
        if (u == null) {
            throw new Backend.Api(404, "no such user: " + uid);
        }
        return u;
    }

    static boolean isVactor(User u) {
        return u.userType == 1 && u.vactor != null && u.vactor.verifyStatus == 1;
    }

    /** Approved vactors; robots (the stand-ins shown as fake grabbers) only when asked for. */
    List<User> vactors(boolean robots) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (isVactor(u) && u.robot == robots) {
                list.add(u);
            }
        }
        return list;
    }

    Room room(String roomId) throws Backend.Api {
        Room r = rooms.get(roomId);
        if (r == null) {
            throw new Backend.Api(404, "no such room: " + roomId);
        }
        return r;
    }

    String tagText(String group, int value) {
        for (Object o : seed.getJSONArray(group)) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("value") == value) {
                return t.getString("text");
            }
        }
        return "";
    }

    // ---- views ----

    static JSONObject userJson(User u) {
        return Backend.obj("uid", u.uid, "nick", u.nick, "avatar", u.avatar, "userType", u.userType, "sex", u.sex,
                "intro", u.intro, "label", u.label, "birthday", u.birthday);
    }

    static JSONObject vactorJson(User u) {
        Vactor v = u.vactor;
        if (v == null) {
            return new JSONObject();
        }
        return Backend.obj("cover", v.cover, "introduction", v.introduction, "voiceUrl", v.voiceUrl,
                "voiceLength", v.voiceLength, "voiceLabel", v.voiceLabel, "verifyStatus", v.verifyStatus);
    }

    static double stars(Vactor v) {
        return v.starCount == 0 ? 0 : Math.round(v.starSum * 10 / v.starCount) / 10.0;
    }

    JSONObject squareItem(User u) {
        Vactor v = u.vactor;
        StringBuilder labels = new StringBuilder();
        for (String s : u.label.split(",")) {
            String text = s.trim().matches("\\d+") ? tagText("tags", Integer.parseInt(s.trim())) : "";
            if (!text.isEmpty()) {
                labels.append(labels.length() > 0 ? "," : "").append(text);
            }
        }
        JSONObject o = Backend.obj("uid", u.uid, "nick", u.nick, "avatar", u.avatar, "sex", u.sex, "age", age(u.birthday),
                "voiceUrl", v.voiceUrl, "voiceLen", v.voiceLength, "voiceLabel", v.voiceLabel,
                "voiceLabelStr", tagText("voice", v.voiceLabel), "priceInMinute", v.priceInMinute,
                "starLevel", stars(v), "orderTimes", v.orderTimes, "introduction", v.introduction,
                "label", labels.toString(), "corner", v.corner, "lastRefreshTime", ago(u.lastHb));
        if (u.lastHb > 0) {
            o.put("lastHbTime", u.lastHb);
        }
        return o;
    }

    JSONObject orderJson(Order o) {
        User u = user(o.uid);
        User v = user(o.vactorId);
        return Backend.obj("orderId", o.orderId, "uid", u.uid, "nick", u.nick, "avatar", u.avatar,
                "vactorId", v.uid, "vactorNick", v.nick, "vactorAvatar", v.avatar,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.createTime)),
                "status", o.status, "statusDesc", STATUS[o.status], "duration", o.duration, "memo", o.memo, "cost", o.cost);
    }

    /** A page of a list: {pages, current, total, records}; a page past the end has no records. */
    static JSONObject page(List<JSONObject> all, int pageNo, int pageSize) {
        int pages = (all.size() + pageSize - 1) / pageSize;
        JSONArray records = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            records.add(all.get(i));
        }
        return Backend.obj("pages", pages, "current", pageNo, "total", all.size(), "records", records);
    }

    static int age(String birthday) {
        if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        String md = new SimpleDateFormat("MM-dd").format(now.getTime());
        return md.compareTo(birthday.substring(5)) < 0 ? age - 1 : age;
    }

    static String ago(long time) {
        if (time <= 0) {
            return "";
        }
        long min = (System.currentTimeMillis() - time) / 60000;
        if (min < 1) {
            return "just now";
        } else if (min < 60) {
            return min + " min ago";
        } else if (min < 24 * 60) {
            return (min / 60) + " h ago";
        }
        return (min / (24 * 60)) + " d ago";
    }

    static String money(double rmb) {
        return String.format(java.util.Locale.ROOT, "%.2f", rmb);
    }
}
