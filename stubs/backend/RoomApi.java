// Part of the REST server stand-in: voice rooms (open hours, presence, the owner's and the four guest seats, mute, dice, gifts) and the square's chat rooms, with what they announce in the room through the IM cloud.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class RoomApi {

    private static final Random RANDOM = new Random();

    private RoomApi() {
    }

    static void register() {
        Backend.route("room/info", r -> {
            Store.Room room = Backend.store.room(r.text("roomId"));
            return Backend.obj("room", Backend.obj("roomId", room.roomId, "title", room.title, "intro", room.intro,
                    "key", room.key, "image", room.image, "startTime", room.startTime, "endTime", room.endTime));
        });
        Backend.route("room/seatInfo", RoomApi::seatInfo);
        Backend.route("room/count", r -> Backend.obj("count", Backend.store.room(r.text("roomId")).present.size()));
        Backend.route("room/enterVoiceRoom", RoomApi::enter);
        Backend.route("room/leaveVoiceRoom", RoomApi::leave);
        Backend.route("room/takeSeat", RoomApi::takeSeat);
        Backend.route("room/leaveSeat", RoomApi::leaveSeat);
        Backend.route("room/userMute", RoomApi::mute);
        Backend.route("room/playDice", RoomApi::dice);
        Backend.route("room/isManager", r -> {
            Store.User me = r.me();
            return Backend.obj("isManager", Backend.store.room(r.text("roomId")).managers.contains(me.uid));
        });
        Backend.route("room/vactors", RoomApi::vactors);
        Backend.route("room/sendEntryNotify", RoomApi::entryNotify);
        Backend.route("room/list", RoomApi::list);
        Backend.route("gift/giftInfo", RoomApi::giftInfo);
        Backend.route("room/sendGift", RoomApi::sendGift);
    }

    /** Daily open hours, both ends exclusive; an end before the start crosses midnight. */
    static boolean isOpen(Store.Room room) {
        if (room.chat) {
            return true;
        }
        LocalTime now = LocalTime.now();
        LocalTime start = LocalTime.parse(room.startTime);
        LocalTime end = LocalTime.parse(room.endTime);
        return end.isBefore(start) ? now.isBefore(end) || now.isAfter(start) : now.isAfter(start) && now.isBefore(end);
    }

    private static Store.Room openRoom(Backend.Req r) throws Backend.Api {
        Store.Room room = Backend.store.room(r.text("roomId"));
        if (!isOpen(room)) {
            throw new Backend.Api(403, "room is closed, open " + room.startTime + "-" + room.endTime);
        }
        return room;
    }

    private static JSONObject seat(Store.Seat s) {
        Store.User u = Backend.store.user(s.uid);
        return Backend.obj("uid", u.uid, "nick", u.nick, "avatar", u.avatar, "isMute", s.mute);
    }

    static Object seatInfo(Backend.Req r) throws Backend.Api {
        Store.Room room = openRoom(r);
        JSONObject info = new JSONObject(true);
        if (room.ow != null) {
            info.put("seat_ow", seat(room.ow));
        }
        JSONArray guests = new JSONArray();
        for (int i = 0; i < room.guests.length; i++) {
            if (room.guests[i] != null) {
                JSONObject g = seat(room.guests[i]);
                g.put("index", i);
                guests.add(g);
            }
        }
        info.put("seat_guest", guests);
        return Backend.obj("info", info);
    }

    private static void count(Store.Room room, long sender) {
        Im.roomCmd(room.roomId, sender, Backend.obj("action", "countUser", "count", String.valueOf(room.present.size())));
    }

    private static void entry(Store.Room room, Store.User me, String nick) {
        room.present.add(me.uid);
        Im.toRoom(room.roomId, me.uid, Im.ENTRY, Backend.obj("content", (nick.isEmpty() ? me.nick : nick) + " entered the room"));
        if (!room.chat) {
            count(room, me.uid);
        }
    }

    /** Presence in a voice room; its owner takes the owner's seat. */
    static Object enter(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        String nick = r.str("nick").trim();
        Store.Room room = openRoom(r);
        if (room.owner == me.uid && room.ow == null) {
            room.ow = new Store.Seat(me.uid);
            room.owGone = false;
            JSONObject cmd = seat(room.ow);
            cmd.put("action", "owEntry");
            Im.roomCmd(room.roomId, me.uid, cmd);
        }
        entry(room, me, nick);
        return Backend.obj("count", room.present.size());
    }

    static Object leave(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Room room = Backend.store.room(r.text("roomId"));
        if (r.num("uid") != me.uid) {
            throw new Backend.Api(403, "cannot leave for another user");
        }
        room.present.remove(me.uid);
        for (int i = 0; i < room.guests.length; i++) {
            if (room.guests[i] != null && room.guests[i].uid == me.uid) {
                room.guests[i] = null;
                Im.roomCmd(room.roomId, me.uid, Backend.obj("action", "emptySeat", "index", i));
            }
        }
        if (room.ow != null && room.ow.uid == me.uid) {
            room.ow = null;
            room.owGone = true;
            Im.roomCmd(room.roomId, me.uid, Backend.obj("action", "owLeave", "uid", me.uid));
        }
        count(room, me.uid);
        return Backend.obj("count", room.present.size());
    }

    private static int index(Backend.Req r) throws Backend.Api {
        long i = r.num("index");
        if (i < 0 || i > 3) {
            throw new Backend.Api(400, "index must be 0 to 3");
        }
        return (int) i;
    }

    static Object takeSeat(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        if (r.num("uid") != me.uid) {
            throw new Backend.Api(403, "cannot take a seat for another user");
        }
        int index = index(r);
        Store.Room room = openRoom(r);
        if (room.chat) {
            throw new Backend.Api(400, "not a voice room");
        }
        if (room.guests[index] != null) {
            throw new Backend.Api(409, "seat is taken");
        }
        for (Store.Seat s : room.guests) {
            if (s != null && s.uid == me.uid) {
                throw new Backend.Api(409, "you already have a seat");
            }
        }
        if (room.ow != null && room.ow.uid == me.uid) {
            throw new Backend.Api(409, "you host this room");
        }
        room.guests[index] = new Store.Seat(me.uid);
        room.present.add(me.uid);
        JSONObject cmd = seat(room.guests[index]);
        cmd.put("action", "takeSeat");
        cmd.put("index", index);
        Im.roomCmd(room.roomId, me.uid, cmd);
        return Backend.obj("index", index);
    }

    /** Frees a guest seat: one's own, or anyone's for the room's owner or managers. */
    static Object leaveSeat(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        int index = index(r);
        Store.Room room = Backend.store.room(r.text("roomId"));
        Store.Seat s = room.guests[index];
        if (s == null) {
            throw new Backend.Api(404, "seat is empty");
        }
        if (s.uid != me.uid && room.owner != me.uid && !room.managers.contains(me.uid)) {
            throw new Backend.Api(403, "not your seat");
        }
        room.guests[index] = null;
        Im.roomCmd(room.roomId, me.uid, Backend.obj("action", "leaveSeat", "index", index, "uid", s.uid));
        return null;
    }

    /** Mutes or unmutes one's own seat (the owner's seat for the owner). */
    static Object mute(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        String flag = r.text("isMute");
        if (!flag.matches("true|false")) {
            throw new Backend.Api(400, "isMute must be true or false");
        }
        Store.Room room = Backend.store.room(r.text("roomId"));
        boolean ow = room.ow != null && room.ow.uid == me.uid;
        int index = ow ? 0 : index(r);
        Store.Seat s = ow ? room.ow : room.guests[index];
        if (s == null || s.uid != me.uid) {
            throw new Backend.Api(403, "not your seat");
        }
        s.mute = Boolean.parseBoolean(flag);
        Im.roomCmd(room.roomId, me.uid, Backend.obj("action", "mute", "index", index, "isMute", s.mute, "ow", ow));
        return Backend.obj("isMute", s.mute);
    }

    static Object dice(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Room room = openRoom(r);
        int n = 1 + RANDOM.nextInt(6);
        Im.toRoom(room.roomId, me.uid, Im.DICE, Backend.obj("nick", me.nick, "dice", Backend.FILES + "dice" + n + ".png",
                "template", "$A rolled a " + n));
        return Backend.obj("dice", n);
    }

    static Object vactors(Backend.Req r) throws Backend.Api {
        r.me();
        JSONArray list = new JSONArray();
        for (long uid : Backend.store.room(r.text("roomId")).vactors) {
            Store.User v = Backend.store.users.get(uid);
            if (v != null && Store.isVactor(v)) {
                list.add(Backend.store.squareItem(v));
            }
        }
        return Backend.obj("list", list);
    }

    static Object entryNotify(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        if (r.num("uid") != me.uid) {
            throw new Backend.Api(403, "cannot enter for another user");
        }
        Store.Room room = openRoom(r);
        entry(room, me, "");
        return Backend.obj("count", room.present.size());
    }

    static Object list(Backend.Req r) throws Backend.Api {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.text("page")));
        } catch (NumberFormatException e) {
            throw new Backend.Api(400, "not a number: page");
        }
        List<JSONObject> all = new ArrayList<>();
        for (Store.Room room : Backend.store.rooms.values()) {
            if (!room.chat) {
                all.add(Backend.obj("roomId", room.roomId, "title", room.title, "intro", room.intro, "image", room.image,
                        "startTime", room.startTime, "endTime", room.endTime, "open", isOpen(room), "count", room.present.size()));
            }
        }
        return Backend.obj("page", Store.page(all, page, 10));
    }

    static Object giftInfo(Backend.Req r) throws Backend.Api {
        Backend.store.room(r.text("roomId"));
        JSONArray gifts = new JSONArray();
        JSONArray free = new JSONArray();
        for (Store.Gift g : Backend.store.gifts.values()) {
            (g.free ? free : gifts).add(Backend.obj("giftId", g.giftId, "price", g.price, "image", g.image, "name", g.name, "unit", g.unit));
        }
        return Backend.obj("gifts", gifts, "freeGifts", free, "nums", Backend.store.seed.get("nums"),
                "numSelectIndex", Backend.store.seed.getIntValue("numSelectIndex"));
    }

    /** A gift in blue diamonds (credited to the recipient) or, for the free ones, white diamonds. */
    static Object sendGift(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User to = Backend.store.find(r.num("toUid"));
        Store.Gift g = Backend.store.gifts.get((int) r.num("giftId"));
        long num = r.num("num");
        r.str("vactorId");
        Store.Room room = openRoom(r);
        if (g == null) {
            throw new Backend.Api(404, "no such gift");
        }
        if (num < 1 || num > 9999) {
            throw new Backend.Api(400, "num out of range");
        }
        if (to == me) {
            throw new Backend.Api(400, "cannot send yourself a gift");
        }
        long cost = g.price * num;
        if (g.free) {
            if (cost > me.white) {
                throw new Backend.Api(402, "white balance too low: " + cost + " needed");
            }
            me.white -= cost;
        } else {
            TradeApi.spend(me, cost);
            to.income += cost / 100.0;
        }
        String combo = me.uid + ":" + to.uid + ":" + g.giftId;
        long now = System.currentTimeMillis();
        room.hit = combo.equals(room.lastGift) && now - room.lastGiftTime < 10000 ? room.hit + 1 : 1;
        room.lastGift = combo;
        room.lastGiftTime = now;
        Im.toRoom(room.roomId, me.uid, Im.GIFT, Backend.obj("nickFrom", me.nick, "nickTo", to.nick, "unit", g.unit,
                "num", num, "gift", g.name, "icon", g.image, "template", "$A gave $B $C $D $E", "hit", room.hit));
        return Backend.obj("balance", TradeApi.balance(me), "white", me.white);
    }

    /**
     * Run every few seconds: a voice room past its open hours is emptied (everyone is told), and a
     * room whose owner hosts it gets them back in the owner's seat when it opens.
     */
    static void closeRooms() {
        for (Store.Room room : Backend.store.rooms.values()) {
            boolean open = isOpen(room);
            boolean busy = room.ow != null || !room.present.isEmpty();
            for (Store.Seat s : room.guests) {
                busy |= s != null;
            }
            if (!open && busy) {
                room.ow = null;
                room.present.clear();
                java.util.Arrays.fill(room.guests, null);
                Im.roomCmd(room.roomId, 0, Backend.obj("action", "emptyRoom"));
            } else if (!open) {
                room.owGone = false;
            } else if (room.owLive && room.ow == null && !room.owGone && Backend.store.users.containsKey(room.owner)) {
                room.ow = new Store.Seat(room.owner);
                JSONObject cmd = seat(room.ow);
                cmd.put("action", "owEntry");
                Im.roomCmd(room.roomId, room.owner, cmd);
            }
        }
    }
}
