// Part of the REST server stand-in: orders through their states, menu orders, quick appointments and grabs, balances, payments, rewards and withdrawals.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Money: blue diamonds (100 = 1 RMB) as charge and free balance, spent free first; white diamonds
 * for free gifts; a vactor's income in RMB. Order states: 0 unpaid, 1 paid, 2 accepted,
 * 3 in progress, 4 finished, 5 rejected (refunded), 6 evaluated. A paid order credits the vactor.
 */
final class TradeApi {

    /** Seconds an appointment stays open for grabs and the user's choice. */
    static final int APPOINT_WINDOW = 30;

    private TradeApi() {
    }

    static void register() {
        Backend.route("order/bookOrder", TradeApi::bookOrder);
        Backend.route("pingpp/payOrder", TradeApi::payOrder);
        Backend.route("order/genProductOrder", TradeApi::productOrder);
        Backend.route("vactorOrder/charge", TradeApi::orderCharge);
        Backend.route("order/bookOrderList", r -> list(r, r.me(), 0, -1, "page", 10));
        Backend.route("order/takeOrderList", r -> list(r, r.me(), 1, -1, "page", 10));
        Backend.route("order/getOrderList", r -> list(r, r.me(), 2, (int) r.num("status"), "orders", 20));
        Backend.route("order/processingOrderList", TradeApi::processing);
        Backend.route("order/takeOrder", TradeApi::takeOrder);
        Backend.route("order/startOrder", r -> move(r, 2, 3));
        Backend.route("order/finishOrder", TradeApi::finishOrder);
        Backend.route("order/getOrder", r -> Backend.obj("order", Backend.store.orderJson(order(r, r.me(), false))));
        Backend.route("evaluate/create", TradeApi::evaluate);
        Backend.route("evaluate/getEvaluate", TradeApi::getEvaluate);
        Backend.route("vactorOrder/getMenuOrder", r -> {
            r.str("hide");
            return Backend.obj("list", UserApi.menus(vactor(r.num("vactorId"))));
        });
        Backend.route("vactorOrder/genMenuOrder", TradeApi::genMenuOrder);
        Backend.route("vactorOrder/sendMenuOrder", TradeApi::sendMenuOrder);
        Backend.route("appoint/cate", TradeApi::categories);
        Backend.route("appoint/bookOrder", TradeApi::bookAppoint);
        Backend.route("appoint/grabOrder", TradeApi::grab);
        Backend.route("appoint/grabedVactors", TradeApi::grabbers);
        Backend.route("appoint/chooseVactor", TradeApi::choose);
        Backend.route("appoint/grabStateOrders", TradeApi::grabState);
        Backend.route("user/myMoney", r -> Backend.obj("balance", balance(r.me())));
        Backend.route("user/myFreeCoin", r -> Backend.obj("balance", Backend.obj("balance", r.me().white)));
        Backend.route("balance/income", r -> Backend.obj("income", Double.valueOf(Store.money(r.me().income))));
        Backend.route("balance/transfer", TradeApi::transfer);
        Backend.route("gift/send", TradeApi::reward);
    }

    static Store.User vactor(long uid) throws Backend.Api {
        Store.User v = Backend.store.find(uid);
        if (!Store.isVactor(v)) {
            throw new Backend.Api(400, "not a vactor: " + uid);
        }
        return v;
    }

    static JSONObject balance(Store.User u) {
        return Backend.obj("chargeBalance", u.chargeBalance, "freeBalance", u.freeBalance, "expireTimeStr", u.freeExpire);
    }

    /** Spends blue diamonds, free balance first; returns how many came from the free balance. */
    static long spend(Store.User u, long diamonds) throws Backend.Api {
        if (diamonds > u.chargeBalance + u.freeBalance) {
            throw new Backend.Api(402, "balance too low: " + diamonds + " needed");
        }
        long free = Math.min(u.freeBalance, diamonds);
        u.freeBalance -= free;
        u.chargeBalance -= diamonds - free;
        u.spent += diamonds;
        return free;
    }

    static long diamonds(String rmb) {
        return new BigDecimal(rmb).movePointRight(2).longValue();
    }

    // ---- orders ----

    private static Store.Order newOrder(Store.User u, Store.User v, int duration, String cost, String memo) {
        Store.Order o = new Store.Order();
        o.orderId = Backend.store.nextId++;
        o.uid = u.uid;
        o.vactorId = v.uid;
        o.duration = duration;
        o.cost = cost;
        o.memo = memo;
        o.createTime = System.currentTimeMillis();
        Backend.store.orders.put(o.orderId, o);
        return o;
    }

    /** A new order is paid at once when free, else it waits for payment: a charge and a reminder. */
    private static JSONObject open(Store.Order o, String channel) {
        Store.User v = Backend.store.user(o.vactorId);
        o.payChannel = channel;
        JSONObject data = Backend.obj("orderId", String.valueOf(o.orderId), "order", Backend.store.orderJson(o));
        if (diamonds(o.cost) == 0) {
            paid(o);
            data.put("free", 1);
            return data;
        }
        data.put("free", 0);
        data.put("charge", charge(o.orderId, diamonds(o.cost), channel));
        Im.toUser(o.uid, v.uid, Im.PAY_REMIND, Backend.obj("orderId", o.orderId, "cost", Double.valueOf(o.cost),
                "avatar", v.avatar, "msg", (o.duration > 0 ? o.duration + " min" : o.memo) + " with " + v.nick + ": " + o.cost + " RMB",
                "title", "Order " + o.orderId + " awaits payment"));
        status(o, o.vactorId, o.uid);
        return data;
    }

    /** Tells one side of an order its new state: the status for the app, a notice for the chat. */
    private static void status(Store.Order o, long to, long from) {
        Im.toUser(to, from, Im.ORDER_STATUS, Backend.obj("orderId", String.valueOf(o.orderId), "status", o.status));
        Im.toUser(to, from, Im.ORDER_TIPS, Backend.obj("msg", "Order " + o.orderId + " (" + o.cost + " RMB) is " + Store.STATUS[o.status]));
    }

    private static void paid(Store.Order o) {
        Store.User v = Backend.store.user(o.vactorId);
        o.status = 1;
        v.income += Double.parseDouble(o.cost);
        v.vactor.orderTimes++;
        status(o, o.vactorId, o.uid);
        status(o, o.uid, o.vactorId);
    }

    static Object bookOrder(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User v = vactor(r.num("vactorId"));
        long duration = r.num("duration");
        String channel = r.text("payChannel");
        String memo = r.str("memo");
        r.str("deviceType");
        if (v == me) {
            throw new Backend.Api(400, "cannot book yourself");
        }
        if (duration < 1 || duration > 600) {
            throw new Backend.Api(400, "duration out of range");
        }
        String cost = Store.money(new BigDecimal(v.vactor.priceInMinute).multiply(BigDecimal.valueOf(duration)).doubleValue());
        return open(newOrder(me, v, (int) duration, cost, memo), channel);
    }

    /** Pays an unpaid order of mine from my blue balance. */
    static Object payOrder(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Order o = order(r, me, false);
        if (o.uid != me.uid || o.status != 0) {
            throw new Backend.Api(409, "order is not waiting for your payment");
        }
        o.paidFree = spend(me, diamonds(o.cost));
        paid(o);
        return Backend.obj("order", Backend.store.orderJson(o), "balance", balance(me));
    }

    private static JSONObject charge(long orderId, long diamonds, String channel) {
        String id = "ch_" + (Backend.store.nextId++);
        return Backend.obj("id", id, "object", "charge", "orderNo", String.valueOf(orderId > 0 ? orderId : id),
                "amount", diamonds, "currency", "cny", "channel", channel, "paid", false);
    }

    static Object productOrder(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        long id = r.num("productId");
        String channel = r.text("payChannel");
        for (Object p : Backend.store.seed.getJSONArray("products")) {
            JSONObject product = (JSONObject) p;
            if (product.getLongValue("productId") == id) {
                JSONObject c = charge(0, product.getLongValue("diamonds"), channel);
                c.put("amount", diamonds(product.getString("price")));
                return Backend.obj("charge", c);
            }
        }
        throw new Backend.Api(404, "no such product: " + id);
    }

    static Object orderCharge(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Order o = order(r, me, false);
        if (o.uid != me.uid || o.status != 0 || o.vactorId != r.num("vactorId")) {
            throw new Backend.Api(409, "order is not waiting for your payment");
        }
        return Backend.obj("charge", charge(o.orderId, diamonds(o.cost), o.payChannel));
    }

    /** The order named by "orderId", which the user takes part in (as its vactor when asked). */
    static Store.Order order(Backend.Req r, Store.User me, boolean asVactor) throws Backend.Api {
        Store.Order o = Backend.store.orders.get(r.num("orderId"));
        if (o == null || (asVactor ? o.vactorId != me.uid : o.uid != me.uid && o.vactorId != me.uid)) {
            throw new Backend.Api(404, "no such order of yours");
        }
        return o;
    }

    /** My orders as the user (side 0), as the vactor (1) or either (2), newest first, in pages. */
    private static Object list(Backend.Req r, Store.User me, int side, int status, String key, int size) {
        int pageSize = size;
        try {
            pageSize = Math.max(1, Integer.parseInt(r.opt("pageSize", String.valueOf(size))));
        } catch (NumberFormatException e) {
            pageSize = size;
        }
        List<JSONObject> all = new ArrayList<>();
        for (Store.Order o : Backend.store.orders.values()) {
            boolean mine = side != 1 && o.uid == me.uid || side != 0 && o.vactorId == me.uid;
            if (mine && (status < 0 || o.status == status)) {
                all.add(0, Backend.store.orderJson(o));
            }
        }
        return Backend.obj(key, Store.page(all, r.page(), pageSize));
    }

    static Object processing(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        long uid = r.num("uid");
        long vactorId = r.num("vactorId");
        if (me.uid != uid && me.uid != vactorId) {
            throw new Backend.Api(403, "not your orders");
        }
        JSONArray list = new JSONArray();
        for (Store.Order o : Backend.store.orders.values()) {
            if (o.uid == uid && o.vactorId == vactorId && o.status >= 1 && o.status <= 3) {
                list.add(Backend.store.orderJson(o));
            }
        }
        return Backend.obj("list", list);
    }

    /** The vactor accepts a paid order, or rejects it: the user gets the money back. */
    static Object takeOrder(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Order o = order(r, me, true);
        String confirm = r.text("confirm");
        if (o.status != 1) {
            throw new Backend.Api(409, "order is " + Store.STATUS[o.status]);
        }
        if ("1".equals(confirm)) {
            o.status = 2;
        } else {
            Store.User u = Backend.store.user(o.uid);
            long paid = diamonds(o.cost);
            u.freeBalance += o.paidFree;
            u.chargeBalance += paid - o.paidFree;
            u.spent -= paid;
            me.income -= Double.parseDouble(o.cost);
            me.vactor.orderTimes--;
            o.status = 5;
        }
        status(o, o.uid, me.uid);
        return Backend.obj("order", Backend.store.orderJson(o));
    }

    private static Object move(Backend.Req r, int from, int to) throws Backend.Api {
        Store.User me = r.me();
        Store.Order o = order(r, me, true);
        if (o.status != from) {
            throw new Backend.Api(409, "order is " + Store.STATUS[o.status]);
        }
        o.status = to;
        status(o, o.uid, me.uid);
        return Backend.obj("order", Backend.store.orderJson(o));
    }

    static Object finishOrder(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Order o = order(r, me, false);
        if (o.status != 2 && o.status != 3) {
            throw new Backend.Api(409, "order is " + Store.STATUS[o.status]);
        }
        o.status = 4;
        Store.User v = Backend.store.user(o.vactorId);
        status(o, me.uid == o.uid ? v.uid : o.uid, me.uid);
        Im.toUser(o.uid, v.uid, Im.EVALUATE_REMIND, Backend.obj("orderId", o.orderId, "cost", Double.valueOf(o.cost),
                "avatar", v.avatar, "msg", "How was your order " + o.orderId + " with " + v.nick + "?"));
        return Backend.obj("order", Backend.store.orderJson(o));
    }

    static Object evaluate(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Order o = order(r, me, false);
        long stars = r.num("starLevel");
        String content = r.str("content");
        if (o.uid != me.uid || o.status != 4) {
            throw new Backend.Api(409, "order cannot be evaluated");
        }
        if (stars < 1 || stars > 5) {
            throw new Backend.Api(400, "starLevel must be 1 to 5");
        }
        o.status = 6;
        o.stars = (int) stars;
        o.evaluation = content;
        Store.Vactor v = Backend.store.user(o.vactorId).vactor;
        v.starSum += stars;
        v.starCount++;
        return null;
    }

    static Object getEvaluate(Backend.Req r) throws Backend.Api {
        Store.Order o = order(r, r.me(), false);
        if (o.status != 6) {
            throw new Backend.Api(404, "not evaluated yet");
        }
        return Backend.obj("evaluate", Backend.obj("orderId", o.orderId, "content", o.evaluation, "starLevel", o.stars));
    }

    private static Store.Menu menu(Store.User v, long seq) throws Backend.Api {
        for (Store.Menu m : v.menus) {
            if (m.seq == seq) {
                return m;
            }
        }
        throw new Backend.Api(404, "no such menu item: " + seq);
    }

    /** The user orders an item of a vactor's menu. */
    static Object genMenuOrder(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.User v = vactor(r.num("vactorId"));
        r.str("configVactor");
        Store.Menu m = menu(v, r.num("seq"));
        Store.Order o = newOrder(me, v, 0, Store.money(m.price / 100.0), m.title);
        return open(o, "alipay");
    }

    /** The vactor offers an item of their menu to a user, who gets it to pay. */
    static Object sendMenuOrder(Backend.Req r) throws Backend.Api {
        Store.User me = UserApi.vactor(r);
        Store.User u = Backend.store.find(r.num("uid"));
        Store.Menu m = menu(me, r.num("seq"));
        Store.Order o = newOrder(u, me, 0, Store.money(m.price / 100.0), m.title);
        return open(o, "alipay");
    }

    // ---- appointments ----

    static Object categories(Backend.Req r) throws Backend.Api {
        String type = r.text("type");
        JSONArray list = new JSONArray();
        for (Object o : Backend.store.seed.getJSONArray("appointCategories")) {
            JSONObject c = (JSONObject) o;
            if (type.equals(c.getString("type"))) {
                list.add(Backend.obj("name", c.getString("name")));
            }
        }
        return Backend.obj("list", list);
    }

    private static int left(Store.Appoint a) {
        return (int) (APPOINT_WINDOW - (System.currentTimeMillis() - a.createTime) / 1000);
    }

    private static JSONObject appointJson(Store.Appoint a, Store.User viewer) {
        return Backend.obj("appointId", a.appointId, "uid", a.uid, "nick", Backend.store.user(a.uid).nick,
                "requirement", a.requirement, "type", a.type, "duration", a.duration, "category", a.category,
                "hold", viewer != null && a.grabbers.contains(viewer.uid), "seconds", Math.max(0, left(a)),
                "match", viewer != null && a.matched == viewer.uid);
    }

    /** A quick appointment: every vactor hears of it and may grab it within the window. */
    static Object bookAppoint(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        long duration = r.num("duration");
        String type = r.text("type");
        String category = r.text("category");
        String requirement = r.str("requirement");
        if (duration < 1 || !type.matches("[01]")) {
            throw new Backend.Api(400, "bad duration or type");
        }
        Store.Appoint a = new Store.Appoint();
        a.appointId = Backend.store.nextId++;
        a.uid = me.uid;
        a.duration = (int) duration;
        a.type = Integer.parseInt(type);
        a.category = category;
        a.requirement = requirement;
        a.createTime = System.currentTimeMillis();
        Backend.store.appoints.put(a.appointId, a);
        JSONObject notice = appointJson(a, null);
        notice.put("msg", a.duration + (a.type == 0 ? " min " : " rounds ") + a.category + ": " + a.requirement);
        for (Store.User v : Backend.store.vactors(false)) {
            if (v != me) {
                Im.toUser(v.uid, me.uid, Im.TAKE_ORDER, notice);
            }
        }
        return Backend.obj("order", appointJson(a, me));
    }

    private static Store.Appoint appoint(Backend.Req r) throws Backend.Api {
        Store.Appoint a = Backend.store.appoints.get(r.num("appointId"));
        if (a == null) {
            throw new Backend.Api(404, "no such appointment");
        }
        return a;
    }

    static Object grab(Backend.Req r) throws Backend.Api {
        Store.User me = UserApi.vactor(r);
        Store.Appoint a = appoint(r);
        if (a.uid == me.uid) {
            throw new Backend.Api(400, "cannot grab your own appointment");
        }
        if (a.matched != 0 || left(a) <= 0) {
            throw new Backend.Api(410, "appointment is closed");
        }
        if (a.grabbers.contains(me.uid)) {
            throw new Backend.Api(409, "already grabbed");
        }
        a.grabbers.add(me.uid);
        return Backend.obj("seconds", left(a));
    }

    static Object grabbers(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Appoint a = appoint(r);
        if (a.uid != me.uid) {
            throw new Backend.Api(404, "no such appointment of yours");
        }
        JSONArray list = new JSONArray();
        for (long uid : a.grabbers) {
            list.add(Backend.store.squareItem(Backend.store.user(uid)));
        }
        return Backend.obj("vactors", list);
    }

    /** The user picks a grabber: the match is made and the vactor's card comes in private chat. */
    static Object choose(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Appoint a = appoint(r);
        long vactorId = r.num("vactorId");
        if (a.uid != me.uid || r.num("uid") != me.uid) {
            throw new Backend.Api(404, "no such appointment of yours");
        }
        if (a.matched != 0) {
            throw new Backend.Api(409, "already matched");
        }
        if (!a.grabbers.contains(vactorId)) {
            throw new Backend.Api(404, "that vactor did not grab it");
        }
        a.matched = vactorId;
        Store.User v = Backend.store.user(vactorId);
        Im.toUser(me.uid, v.uid, Im.VACTOR_CARD, Backend.obj("nick", v.nick, "price", v.vactor.priceInMinute,
                "logo", v.avatar, "intro", v.vactor.introduction, "uid", v.uid));
        return Backend.obj("appointId", a.appointId, "vactorId", vactorId);
    }

    /** For a vactor: open appointments and those they hold, with the time left and the match. */
    static Object grabState(Backend.Req r) throws Backend.Api {
        Store.User me = UserApi.vactor(r);
        JSONArray list = new JSONArray();
        for (Store.Appoint a : Backend.store.appoints.values()) {
            boolean open = a.matched == 0 && left(a) > 0;
            boolean mine = a.matched == me.uid && left(a) > -600;
            if (a.uid != me.uid && (open || mine)) {
                list.add(appointJson(a, me));
            }
        }
        return Backend.obj("list", list);
    }

    // ---- money ----

    /** A withdrawal of income (RMB) by a user whose real name is verified. */
    static Object transfer(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.text("amount"));
        } catch (NumberFormatException e) {
            throw new Backend.Api(400, "not an amount");
        }
        if (me.realAuth == null || me.realAuth.verifyStatus != 1) {
            throw new Backend.Api(403, "real name not verified");
        }
        if (amount.compareTo(new BigDecimal("0.1")) < 0 || amount.doubleValue() > me.income + 1e-9) {
            throw new Backend.Api(400, "amount must be between 0.1 and " + Store.money(me.income));
        }
        me.income -= amount.doubleValue();
        Backend.store.records.add(Backend.obj("uid", me.uid, "withdrawal", amount.toPlainString(), "alipay",
                me.realAuth.alipay, "time", System.currentTimeMillis()));
        return Backend.obj("income", Double.valueOf(Store.money(me.income)));
    }

    /** A reward of blue diamonds to a vactor, credited to their income. */
    static Object reward(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        r.text("giftId");
        long amount = r.num("amount");
        Store.User v = vactor(r.num("vactorId"));
        if (amount <= 0) {
            throw new Backend.Api(400, "amount must be positive");
        }
        spend(me, amount);
        v.income += amount / 100.0;
        return Backend.obj("balance", balance(me));
    }
}
