// Part of the REST server stand-in: vactor lists and search, rich users, banners, square tabs, version check and the app-store audit switch.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class IndexApi {

    private IndexApi() {
    }

    static void register() {
        Backend.route("tabList", r -> Backend.obj("tabList", Backend.store.seed.get("squareTabs")));
        Backend.route("indexList", r -> vactors(r, false, (a, b) -> Long.compare(b.lastHb, a.lastHb)));
        Backend.route("recList", r -> vactors(r, false, (a, b) -> b.vactor.orderTimes - a.vactor.orderTimes));
        Backend.route("appRecList", r -> vactors(r, false, (a, b) -> Long.compare(a.uid, b.uid)));
        Backend.route("robotList", r -> vactors(r, true, (a, b) -> Long.compare(a.uid, b.uid)));
        Backend.route("squareItem", r -> {
            Store.User u = Backend.store.find(r.num("targetUid"));
            return Store.isVactor(u) ? Backend.obj("squareItem", Backend.store.squareItem(u)) : null;
        });
        Backend.route("search", IndexApi::search);
        Backend.route("userList", IndexApi::richUsers);
        Backend.route("ad/banner", IndexApi::banner);
        Backend.route("system/checkVersion", IndexApi::checkVersion);
        Backend.route("system/androidAuditConfig", r -> {
            String key = r.str("channel") + ":" + r.str("version");
            return Backend.obj("state", Backend.store.seed.getJSONArray("auditVersions").contains(key) ? 2 : 1);
        });
    }

    /** A page of approved vactors of a category ("0" for all: else a tag value in their labels). */
    static Object vactors(Backend.Req r, boolean robots, Comparator<Store.User> order) throws Backend.Api {
        String category = r.text("category");
        int size = 10;
        if (r.has("pageSize")) {
            size = (int) Math.max(1, r.num("pageSize"));
        }
        List<Store.User> list = Backend.store.vactors(robots);
        list.sort(order);
        List<JSONObject> all = new ArrayList<>();
        for (Store.User u : list) {
            if ("0".equals(category) || Arrays.asList(u.label.split(",")).contains(category)) {
                all.add(Backend.store.squareItem(u));
            }
        }
        return Backend.obj("page", Store.page(all, r.page(), size));
    }

    static Object search(Backend.Req r) throws Backend.Api {
        String key = r.text("key").toLowerCase();
        JSONArray records = new JSONArray();
        for (Store.User u : Backend.store.vactors(false)) {
            if (u.nick.toLowerCase().contains(key) || String.valueOf(u.uid).equals(key)) {
                records.add(Backend.store.squareItem(u));
            }
        }
        return Backend.obj("records", records);
    }

    /** Users by what they spent, with the level that reaches. */
    static Object richUsers(Backend.Req r) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : Backend.store.users.values()) {
            if (u.spent > 0) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(b.spent, a.spent));
        JSONArray levels = Backend.store.seed.getJSONArray("richLevels");
        List<JSONObject> all = new ArrayList<>();
        for (Store.User u : list) {
            int level = 0;
            for (int i = 0; i < levels.size(); i++) {
                if (u.spent >= levels.getJSONObject(i).getLongValue("min")) {
                    level = i;
                }
            }
            all.add(Backend.obj("uid", u.uid, "nick", u.nick, "avatar", u.avatar, "freshName", Store.ago(u.lastHb),
                    "levelName", levels.getJSONObject(level).getString("name"), "level", level, "spent", u.spent));
        }
        return Backend.obj("page", Store.page(all, r.page(), 10));
    }

    /** splash and login: the seeded banners; voiceRooms: one per voice room, then the seeded ones; appointVoiceBg: an image. */
    static Object banner(Backend.Req r) throws Backend.Api {
        String name = r.text("name");
        JSONObject seeded = Backend.store.seed.getJSONObject("banners");
        JSONArray banners = new JSONArray();
        if ("voiceRooms".equals(name)) {
            for (Store.Room room : Backend.store.rooms.values()) {
                if (!room.chat) {
                    banners.add(Backend.obj("url", room.image, "color", room.color, "title",
                            room.title + " opens " + room.startTime + "-" + room.endTime, "gotoUrl", "",
                            "gotoRoom", room.roomId, "startTime", room.startTime, "endTime", room.endTime));
                }
            }
        } else if ("appointVoiceBg".equals(name)) {
            return Backend.obj("bannerConfig", Backend.obj("url", Store.url(Backend.store.seed.getString("appointVoiceBg"))));
        }
        if (seeded.containsKey(name)) {
            for (Object o : seeded.getJSONArray(name)) {
                JSONObject b = ((JSONObject) o).clone();
                b.put("url", Store.url(b.getString("url")));
                banners.add(b);
            }
        }
        return banners.isEmpty() ? null : Backend.obj("bannerConfig", Backend.obj("banners", banners));
    }

    static Object checkVersion(Backend.Req r) throws Backend.Api {
        r.str("release");
        r.str("brand");
        r.str("model");
        String version = r.text("version");
        JSONObject latest = Backend.store.seed.getJSONObject("version");
        boolean update = compare(version, latest.getString("newVersion")) < 0;
        boolean force = compare(version, latest.getString("minVersion")) < 0;
        JSONObject data = Backend.obj("update", update, "showDialog", update);
        if (update) {
            data.put("forceUpdate", force);
            data.put("newVersion", latest.getString("newVersion"));
            data.put("url", Store.url(latest.getString("url")));
            data.put("newFeatures", latest.get("newFeatures"));
        }
        return data;
    }

    /** Compares dotted version numbers ("1.2.10" after "1.2.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
