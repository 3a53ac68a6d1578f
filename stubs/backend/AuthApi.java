// Part of the REST server stand-in: sign-up, sign-in by SMS code, password or third-party account, and the signed tokens (JWT, HMAC-SHA256) that RestJWTAuthInterceptor sends and refreshes.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A token names its session; the session holds its expiry, which a refresh extends. So the token
 * the app holds stays good after a refresh (the interceptor retries with it), and a refresh hands
 * back the same refresh token. Sign-out ends the session.
 */
final class AuthApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] SECRET = new byte[32];
    private static final long REFRESH_TTL = 30L * 24 * 60 * 60 * 1000;
    private static final long SMS_TTL = 5 * 60 * 1000;

    static {
        RANDOM.nextBytes(SECRET);
    }

    private AuthApi() {
    }

    static void register() {
        Backend.route("loginCode", AuthApi::sendCode);
        Backend.route("sms/validcode", AuthApi::sendCode);
        Backend.route("verifyCode", AuthApi::verifyCode);
        Backend.route("login", AuthApi::login);
        Backend.route("register", AuthApi::signUp);
        Backend.route("thirdLogin", AuthApi::thirdLogin);
        Backend.route("refreshLoginToken", AuthApi::refresh);
        Backend.route("logout", AuthApi::logout);
        Backend.route("updateDeviceId", AuthApi::updateDeviceId);
    }

    static Object sendCode(Backend.Req r) throws Backend.Api {
        String mobile = r.text("mobile");
        r.str("type");
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Api(400, "not a mobile number: " + mobile);
        }
        Store.Sms s = new Store.Sms();
        s.code = String.format("%06d", RANDOM.nextInt(1000000));
        s.expires = System.currentTimeMillis() + SMS_TTL;
        Backend.store.sms.put(mobile, s);
        Backend.log("SMS code for " + mobile + ": " + s.code);
        return null;
    }

    private static void checkCode(String mobile, String code) throws Backend.Api {
        Store.Sms s = Backend.store.sms.get(mobile);
        if (s == null || s.used || s.expires < System.currentTimeMillis() || !s.code.equals(code)) {
            throw new Backend.Api(403, "wrong or expired code");
        }
        s.used = true;
    }

    /** SMS sign-in; an unknown mobile gets a new account with an empty nick. */
    static Object verifyCode(Backend.Req r) throws Backend.Api {
        String mobile = r.text("mobile");
        checkCode(mobile, r.text("code"));
        Store.User u = byMobile(mobile);
        if (u == null) {
            u = newUser();
            u.mobile = mobile;
        }
        return signIn(u, r.opt("deviceId", ""));
    }

    static Object login(Backend.Req r) throws Backend.Api {
        Store.User u = byMobile(r.text("account"));
        if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(r.text("password"))) {
            throw new Backend.Api(403, "wrong account or password");
        }
        return signIn(u, r.opt("deviceId", ""));
    }

    /** Sign-up by mobile and SMS code, or by a third-party account (thirdType and thirdName). */
    static Object signUp(Backend.Req r) throws Backend.Api {
        String mobile = r.str("mobile").trim();
        String thirdType = r.str("thirdType").trim();
        String thirdName = r.str("thirdName").trim();
        String nick = r.str("nick").trim();
        String code = r.str("code");
        Store.User u;
        if (!thirdType.isEmpty()) {
            if (thirdName.isEmpty()) {
                throw new Backend.Api(400, "empty field: thirdName");
            }
            if (byThird(thirdType, thirdName) != null) {
                throw new Backend.Api(409, "account already registered");
            }
            u = newUser();
            u.thirdType = thirdType;
            u.thirdName = thirdName;
        } else {
            if (mobile.isEmpty()) {
                throw new Backend.Api(400, "empty field: mobile");
            }
            if (byMobile(mobile) != null) {
                throw new Backend.Api(409, "mobile already registered");
            }
            checkCode(mobile, code);
            u = newUser();
            u.mobile = mobile;
            u.password = r.str("password");
        }
        u.nick = nick;
        u.avatar = r.str("avatar");
        u.sex = "0".equals(r.str("gender")) ? 0 : 1;
        u.intro = r.str("intro");
        return signIn(u, r.opt("aliasName", ""));
    }

    /** Sign-in with a third-party account; an unknown one answers 404 (the app then signs up). */
    static Object thirdLogin(Backend.Req r) throws Backend.Api {
        Store.User u = byThird(r.text("thirdType"), r.text("aliasName"));
        r.str("openId");
        if (u == null) {
            throw new Backend.Api(404, "account not registered");
        }
        return signIn(u, "");
    }

    /** Extends the session of a well-signed token whose refresh token matches; never answers 401. */
    static Object refresh(Backend.Req r) throws Backend.Api {
        Store.Session s = session(r.str("token"), true);
        if (s == null || !s.refreshToken.equals(r.str("refreshToken")) || s.refreshUntil < System.currentTimeMillis()) {
            throw new Backend.Api(403, "cannot refresh: sign in again");
        }
        s.expireTime = System.currentTimeMillis() + Backend.tokenTtlMs;
        return loginData(s, Backend.store.user(s.uid));
    }

    static Object logout(Backend.Req r) throws Backend.Api {
        Store.User me = r.me();
        Store.Session s = session(r.token, false);
        s.valid = false;
        if (me.deviceId.equals(r.opt("deviceId", ""))) {
            me.deviceId = "";
        }
        return null;
    }

    static Object updateDeviceId(Backend.Req r) throws Backend.Api {
        r.me().deviceId = r.str("deviceId");
        return null;
    }

    private static Store.User byMobile(String mobile) {
        for (Store.User u : Backend.store.users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private static Store.User byThird(String type, String name) {
        for (Store.User u : Backend.store.users.values()) {
            if (type.equals(u.thirdType) && name.equals(u.thirdName)) {
                return u;
            }
        }
        return null;
    }

    private static Store.User newUser() {
        Store.User u = new Store.User();
        u.uid = Backend.store.nextUid++;
        u.avatar = Backend.FILES + "avatar-default.png";
        Backend.store.users.put(u.uid, u);
        return u;
    }

    /**
     * Opens a session. Signing in from another device ends the user's sessions there and drops
     * that device's IM connection.
     */
    private static JSONObject signIn(Store.User u, String deviceId) {
        long now = System.currentTimeMillis();
        if (!deviceId.isEmpty() && !u.deviceId.isEmpty() && !deviceId.equals(u.deviceId)) {
            for (Store.Session old : Backend.store.sessions.values()) {
                if (old.uid == u.uid) {
                    old.valid = false;
                }
            }
            Im.kick(u.uid);
        }
        if (!deviceId.isEmpty()) {
            u.deviceId = deviceId;
        }
        Store.Session s = new Store.Session();
        s.sid = random(12);
        s.uid = u.uid;
        s.refreshToken = random(24);
        s.rongToken = "im-" + u.uid + "-" + random(8);
        s.expireTime = now + Backend.tokenTtlMs;
        s.refreshUntil = now + REFRESH_TTL;
        Backend.store.sessions.put(s.sid, s);
        Im.registerToken(s.rongToken, u.uid);
        Backend.log("signed in " + u.uid + " (" + (u.nick.isEmpty() ? "no nick" : u.nick) + ")");
        return loginData(s, u);
    }

    private static JSONObject loginData(Store.Session s, Store.User u) {
        long now = System.currentTimeMillis();
        JSONObject claims = Backend.obj("sub", String.valueOf(u.uid), "sid", s.sid, "iat", now / 1000, "exp", s.expireTime / 1000);
        JSONObject data = Backend.obj("token", sign(claims), "refreshToken", s.refreshToken, "expireTime", s.expireTime,
                "rongToken", s.rongToken, "user", Store.userJson(u));
        if (u.vactor != null) {
            data.put("vactor", Store.vactorJson(u));
        }
        return data;
    }

    static String sign(JSONObject claims) {
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64(claims.toJSONString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64(hmac(head + "." + body));
    }

    /** The live session a token names (signature checked); expired ones only when asked for. */
    static Store.Session session(String token, boolean evenExpired) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        JSONObject claims;
        try {
            if (parts.length != 3 || !MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]),
                    Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            claims = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
        Store.Session s = Backend.store.sessions.get(claims.getString("sid"));
        if (s == null || !s.valid || !String.valueOf(s.uid).equals(claims.getString("sub"))) {
            return null;
        }
        return evenExpired || s.expireTime > System.currentTimeMillis() ? s : null;
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return b64(b);
    }
}
