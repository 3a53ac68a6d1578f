// Part of the REST server stand-in: user profiles and albums, blacklist and reports, uploads, real-name verification, vactor applications, menus and memos.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

final class UserApi {

    private UserApi() {
    }

    static void register() {
        Backend.route("user/userInfo", UserApi::userInfo);
        Backend.route("user/userCard", UserApi::userCard);
        Backend.route("user/tags", r -> Backend.obj("tags", Backend.store.seed.get("tags"), "voice", Backend.store.seed.get("voice")));
        Backend.route("user/userEdit", UserApi::edit);
        Backend.route("user/heartBeat", r -> {
            r.me().lastHb = System.currentTimeMillis();
            return null;
        });
        Backend.route("user/sayHello", UserApi::sayHello);
        Backend.route("user/sayToVactorRobot", UserApi::sayToRobot);
        Backend.route("user/sayToNormalUser", UserApi::relay);
        Backend.route("system/chat", UserApi::relay);
        Backend.route("user/addToBlacklist", UserApi::block);
        Backend.route("user/removeFromBlacklist", UserApi::unblock);
        Backend.route("user/checkBlacklist", UserApi::checkBlacklist);
        Backend.route("user/getBlacklist", UserApi::blacklist);
        Backend.route("user/report", UserApi::report);
        Backend.route("upload", r -> {
            r.me();
            return Backend.obj("url", Backend.store.keep(r.file("fileData")));
        });
        Backend.route("user/uploadAvatar", UserApi::uploadAvatar);
        Backend.route("user/uploadPicture", UserApi::uploadPicture);
        Backend.route("user/deletePicture", UserApi::deletePicture);
        Backend.route("auth/getAuthInfo", r -> {
            Store.RealAuth a = r.me().realAuth;
            return a == null ? null : Backend.obj("realAuth", a);
        });
        Backend.route("auth/submit", UserApi::submitRealAuth);
        Backend.route("vactor/submitVerifyInfo", UserApi::submitVerifyInfo);
        Backend.route("vactor/joinVactor", UserApi::joinVactor);
        Backend.route("vactor/getVerifyInfo", r -> {
            Store.User me = r.me();
            return me.vactor == null ? null : Backend.obj("vactor", Store.vactorJson(me));
        });
        Backend.route("vactor/update", UserApi::updateVoiceLabel);
        Backend.route("vactor/updateVoice", UserApi::updateVoice);
        Backend.route("vactor/getMenu", r -> Backend.obj("list", menus(r.me())));
        Backend.route("vactor/saveMenu", UserApi::saveMenu);
        Backend.route("vactor/summary", UserApi::summary);
        Backend.route("vactor/getMemo", r -> Backend.obj("memo",
                nz(Backend.store.memos.get(vactor(r).uid + ":" + Backend.store.find(r.num("uid")).uid))));
        Backend.route("vactor/saveMemo", r -> {
            Backend.store.memos.put(vactor(r).uid + ":" + Backend.store.find(r.num("uid")).uid, r.str("memo"));
            return null;
        });
        Backend.route("vactor/addVoiceChatRecord", UserApi::voiceChatRecord);
    }

    static Object userInfo(Backend.Req r) throws Backend.Api {
        Store.User u = Backend.store.find(r.num("targetUid"));
        JSONObject data = Backend.obj("user", Store.userJson(u), "vactor", Store.vactorJson(u));
        if ("true".equals(r.opt("withAlbum", "false"))) {
            data.put("album", u.album);
        }
        return data;
    }

    static Object userCard(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        return Backend.obj("user", Store.userJson(me), "vactor", Store.vactorJson(me), "album", me.album);
    }

    /** One field (nick, intro, sex, birthday or label) per call, or a password change. */
    static Object edit(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        if (r.has("oldPassword") || r.has("newPassword")) {
            String old = r.str("oldPassword");
            String pw = r.text("newPassword");
            if (!me.password.isEmpty() && !me.password.equalsIgnoreCase(old)) {
                throw new Backend.Api(403, "old password is wrong");
            }
            me.password = pw;
            return new Backend.Reply("password changed", null);
        }
        boolean any = false;
        if (r.has("nick")) {
            String nick = r.text("nick");
            if (nick.length() > 20) {
                throw new Backend.Api(400, "nick is too long");
            }
            me.nick = nick;
            any = true;
        }
        if (r.has("sex")) {
            String sex = r.text("sex");
            if (!sex.matches("[01]")) {
                throw new Backend.Api(400, "sex must be 0 or 1");
            }
            me.sex = Integer.parseInt(sex);
            any = true;
        }
        if (r.has("birthday")) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            try {
                f.parse(r.text("birthday"));
            } catch (ParseException e) {
                throw new Backend.Api(400, "birthday must be yyyy-MM-dd");
            }
            me.birthday = r.text("birthday");
            any = true;
        }
        if (r.has("label")) {
            String label = r.str("label").trim();
            for (String v : label.isEmpty() ? new String[0] : label.split(",")) {
                if (!v.trim().matches("\\d+") || Backend.store.tagText("tags", Integer.parseInt(v.trim())).isEmpty()) {
                    throw new Backend.Api(400, "unknown tag: " + v);
                }
            }
            me.label = label;
            any = true;
        }
        if (r.has("intro")) {
            me.intro = r.str("intro");
            any = true;
        }
        if (!any) {
            throw new Backend.Api(400, "missing field: nick");
        }
        return Backend.obj("user", Store.userJson(me));
    }

    /** A vactor greets the signed-in user in private chat with their introduction. */
    static Object sayHello(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User from = Backend.store.find(r.num("fromUid"));
        if (!Store.isVactor(from)) {
            throw new Backend.Api(400, "not a vactor: " + from.uid);
        }
        String text = from.vactor.introduction.isEmpty() ? from.nick : from.vactor.introduction;
        Im.toUser(me.uid, from.uid, Im.TEXT, Backend.obj("content", text));
        return null;
    }

    /** A robot vactor answers the user in private chat with its introduction. */
    static Object sayToRobot(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User robot = Backend.store.find(r.num("toUid"));
        r.text("content");
        r.str("messageType");
        if (!robot.robot || robot.vactor == null) {
            throw new Backend.Api(400, "not a robot: " + robot.uid);
        }
        Im.toUser(me.uid, robot.uid, Im.TEXT, Backend.obj("content", robot.vactor.introduction));
        return null;
    }

    /** Relays a text from a user to another one (the sender is the caller or a robot). */
    static Object relay(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User from = Backend.store.find(r.num("fromUid"));
        Store.User to = Backend.store.find(r.num("toUid"));
        if (from != me && !from.robot) {
            throw new Backend.Api(403, "cannot speak for " + from.uid);
        }
        Im.toUser(to.uid, from.uid, Im.TEXT, Backend.obj("content", r.text("content")));
        return null;
    }

    static Object block(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User target = Backend.store.find(r.num("blockId"));
        if (target == me) {
            throw new Backend.Api(400, "cannot block yourself");
        }
        Backend.store.blacklist.add(me.uid + ":" + target.uid);
        return null;
    }

    static Object unblock(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        if (!Backend.store.blacklist.remove(me.uid + ":" + r.num("blockId"))) {
            throw new Backend.Api(404, "not in your blacklist");
        }
        return null;
    }

    /** check: either side blocked the other; type 0: I blocked them, 1: they blocked me. */
    static Object checkBlacklist(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        long target = Backend.store.find(r.num("targetId")).uid;
        boolean mine = Backend.store.blacklist.contains(me.uid + ":" + target);
        boolean theirs = Backend.store.blacklist.contains(target + ":" + me.uid);
        return mine || theirs ? Backend.obj("check", true, "type", mine ? 0 : 1) : Backend.obj("check", false);
    }

    static Object blacklist(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        JSONArray list = new JSONArray();
        for (String pair : Backend.store.blacklist) {
            if (pair.startsWith(me.uid + ":")) {
                list.add(Store.userJson(Backend.store.user(Long.parseLong(pair.substring(pair.indexOf(':') + 1)))));
            }
        }
        return Backend.obj("list", list);
    }

    static Object report(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User target = Backend.store.find(r.num("vactorId"));
        Backend.store.reports.add(Backend.obj("uid", me.uid, "vactorId", target.uid, "content", r.text("content"),
                "time", System.currentTimeMillis()));
        return null;
    }

    static Object uploadAvatar(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        me.avatar = Backend.store.keep(r.file("fileData"));
        return Backend.obj("url", me.avatar);
    }

    static Object uploadPicture(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Pic p = new Store.Pic();
        p.url = Backend.store.keep(r.file("fileData"));
        p.picId = Backend.store.nextId++;
        me.album.add(p);
        return Backend.obj("url", p.url, "picId", p.picId);
    }

    static Object deletePicture(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        long id = r.num("picId");
        for (Iterator<Store.Pic> it = me.album.iterator(); it.hasNext(); ) {
            if (it.next().picId == id) {
                it.remove();
                return null;
            }
        }
        throw new Backend.Api(404, "no such picture: " + id);
    }

    static Object submitRealAuth(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.RealAuth a = new Store.RealAuth();
        a.realName = r.text("realName");
        a.idCard = r.text("idCard");
        if (!a.idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw new Backend.Api(400, "ID card number must have 15 or 18 characters");
        }
        a.idCardFront = r.text("idCardFront");
        a.idCardBack = r.text("idCardBack");
        a.idCardHand = r.text("idCardHand");
        a.alipay = r.text("alipay");
        if (me.realAuth != null && me.realAuth.verifyStatus == 1) {
            throw new Backend.Api(409, "already verified");
        }
        me.realAuth = a;
        return null;
    }

    private static Store.Vactor application(Store.User me) throws Backend.Api {
        if (me.vactor != null && me.vactor.verifyStatus == 1) {
            throw new Backend.Api(409, "already a vactor");
        }
        Store.Vactor v = me.vactor == null ? new Store.Vactor() : me.vactor;
        v.verifyStatus = 0;
        return v;
    }

    private static int seconds(Backend.Req r) throws Backend.Api {
        long n = r.num("voiceLength");
        if (n <= 0 || n > 600) {
            throw new Backend.Api(400, "voiceLength out of range");
        }
        return (int) n;
    }

    static Object submitVerifyInfo(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        String cover = r.text("cover");
        String voice = r.text("voice");
        int length = seconds(r);
        String intro = r.text("introduction");
        Store.Vactor v = application(me);
        v.cover = cover;
        v.voiceUrl = voice;
        v.voiceLength = length;
        v.introduction = intro;
        me.vactor = v;
        return Backend.obj("vactor", Store.vactorJson(me));
    }

    static Object joinVactor(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        String voice = r.text("voice");
        int length = seconds(r);
        String intro = r.text("introduction");
        String label = r.str("label");
        int voiceLabel = voiceTag(r);
        Store.Vactor v = application(me);
        v.voiceUrl = voice;
        v.voiceLength = length;
        v.introduction = intro;
        v.voiceLabel = voiceLabel;
        me.label = label;
        me.vactor = v;
        return Backend.obj("vactor", Store.vactorJson(me));
    }

    /** The back office approves an application: the user becomes a vactor with a price and menus. */
    static void approveVactor(Store.User u) {
        if (u.vactor == null) {
            throw new IllegalStateException("no application from " + u.uid);
        }
        u.vactor.verifyStatus = 1;
        u.userType = 1;
        if (u.vactor.priceInMinute.isEmpty()) {
            u.vactor.priceInMinute = Backend.store.seed.getString("defaultPrice");
        }
        if (u.menus.isEmpty()) {
            u.menus.addAll(Backend.store.seed.getJSONArray("defaultMenus").toJavaList(Store.Menu.class));
        }
        Backend.log("vactor approved: " + u.uid);
    }

    private static int voiceTag(Backend.Req r) throws Backend.Api {
        int v = (int) r.num("voiceLabel");
        if (Backend.store.tagText("voice", v).isEmpty()) {
            throw new Backend.Api(400, "unknown voice tag: " + v);
        }
        return v;
    }

    private static Store.Vactor own(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        if (me.vactor == null) {
            throw new Backend.Api(403, "not a vactor");
        }
        return me.vactor;
    }

    static Object updateVoiceLabel(Backend.Req r) throws Backend.Api {
        own(r).voiceLabel = voiceTag(r);
        return null;
    }

    static Object updateVoice(Backend.Req r) throws Backend.Api {
        Store.Vactor v = own(r);
        String voice = r.text("voice");
        v.voiceLength = seconds(r);
        v.voiceUrl = voice;
        return null;
    }

    /** The signed-in approved vactor. */
    static Store.User vactor(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        if (!Store.isVactor(me)) {
            throw new Backend.Api(403, "not a vactor");
        }
        return me;
    }

    static JSONArray menus(Store.User u) {
        JSONArray list = new JSONArray();
        u.menus.sort((a, b) -> a.seq - b.seq);
        list.addAll(u.menus);
        return list;
    }

    static Object saveMenu(Backend.Req r) throws Backend.Api {
        Store.User me = vactor(r);
        int seq = (int) r.num("seq");
        long price = r.num("price");
        if (seq < 0 || price < 0) {
            throw new Backend.Api(400, "seq and price must not be negative");
        }
        Store.Menu m = null;
        for (Store.Menu x : me.menus) {
            if (x.seq == seq) {
                m = x;
            }
        }
        if (m == null) {
            m = new Store.Menu();
            m.seq = seq;
            me.menus.add(m);
        }
        m.title = r.text("title");
        m.intro = r.str("intro");
        m.price = (int) price;
        return Backend.obj("menu", m);
    }

    static Object summary(Backend.Req r) throws Backend.Api {
        Store.User me = vactor(r);
        int open = 0;
        for (Store.Order o : Backend.store.orders.values()) {
            if (o.vactorId == me.uid && o.status >= 1 && o.status <= 3) {
                open++;
            }
        }
        return Backend.obj("income", Double.valueOf(Store.money(me.income)), "orderTimes", me.vactor.orderTimes,
                "starLevel", Store.stars(me.vactor), "openOrders", open);
    }

    static Object voiceChatRecord(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User u = Backend.store.find(r.num("uid"));
        Store.User v = Backend.store.find(r.num("vactorId"));
        if (me != u && me != v) {
            throw new Backend.Api(403, "not your chat");
        }
        Backend.store.records.add(Backend.obj("uid", u.uid, "vactorId", v.uid, "seconds", r.num("seconds"),
                "orderId", r.num("orderId"), "time", System.currentTimeMillis()));
        return null;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
