// Part of the REST server stand-in: what the real server sends through the IM cloud, handed to the IM stand-in's cloud (io.rong.cloud.ImCloud) in the same JVM.
package backend;

import com.alibaba.fastjson.JSONObject;

import io.rong.cloud.ImCloud;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Messages are queued while a request holds the state lock and delivered when it is done, so the
 * app's listeners never run under that lock. Each message is the JSON its class's byte[]
 * constructor reads; its object name is the class's MessageTag.
 */
final class Im {

    static final String CMD = "io.rong.message.CommandMessage";
    static final String GIFT = "com.dd.vactor.message.RoomGiftMessage";
    static final String DICE = "com.dd.vactor.message.RoomDiceMessage";
    static final String ENTRY = "com.dd.vactor.message.VoiceRoomEntryMessage";
    static final String PAY_REMIND = "com.dd.vactor.message.PayRemindMessage";
    static final String EVALUATE_REMIND = "com.dd.vactor.message.EvaluateRemindMessage";
    static final String ORDER_STATUS = "com.dd.vactor.message.OrderStatusTipsMessage";
    static final String ORDER_TIPS = "com.dd.vactor.message.OrderTipsMessage";
    static final String TAKE_ORDER = "com.dd.vactor.message.TakeOrderInfoMessage";
    static final String VACTOR_CARD = "com.dd.vactor.message.VactorCardMessage";
    static final String TEXT = "io.rong.message.TextMessage";

    private static final ThreadLocal<List<Runnable>> PENDING = new ThreadLocal<>();

    private Im() {
    }

    static void begin() {
        PENDING.set(new ArrayList<Runnable>());
    }

    /** A failed request sends nothing. */
    static void drop() {
        PENDING.remove();
    }

    static void flush() {
        List<Runnable> list = PENDING.get();
        PENDING.remove();
        if (list != null) {
            for (Runnable r : list) {
                r.run();
            }
        }
    }

    static void registerToken(String token, long uid) {
        try {
            ImCloud.registerToken(token, String.valueOf(uid));
        } catch (LinkageError e) {
            Backend.log("no IM cloud in this JVM: " + e);
        }
    }

    /** Another device signed in as this user: the IM cloud drops the client connected as them. */
    static void kick(final long uid) {
        later(new Runnable() {
            @Override
            public void run() {
                ImCloud.kick(String.valueOf(uid));
            }
        }, "kick " + uid);
    }

    /** The voiceRoomCmd command VoiceRoomActivity reads: Base64 of the JSON with its "action". */
    static void roomCmd(String roomId, long sender, JSONObject cmd) {
        String data = Base64.getEncoder().encodeToString(cmd.toJSONString().getBytes(StandardCharsets.UTF_8));
        toRoom(roomId, sender, CMD, Backend.obj("name", "voiceRoomCmd", "data", data));
    }

    static void toRoom(String roomId, long sender, String cls, JSONObject content) {
        send(Conversation.ConversationType.CHATROOM, roomId, sender, cls, content);
    }

    /** A private message: its target is the receiving user. */
    static void toUser(long to, long sender, String cls, JSONObject content) {
        send(Conversation.ConversationType.PRIVATE, String.valueOf(to), sender, cls, content);
    }

    private static void send(final Conversation.ConversationType type, final String target, final long sender,
                             final String cls, final JSONObject content) {
        final String what = cls.substring(cls.lastIndexOf('.') + 1) + " to " + type + " " + target + ": " + content;
        later(new Runnable() {
            @Override
            public void run() {
                String tag;
                try {
                    tag = Class.forName(cls).getAnnotation(MessageTag.class).value();
                } catch (ClassNotFoundException e) {
                    Backend.log("IM skipped (no " + cls + "): " + what);
                    return;
                }
                ImCloud.deliver(type, target, String.valueOf(sender), tag, content.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        }, what);
    }

    private static void later(final Runnable r, final String what) {
        Runnable logged = new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                    Backend.log("IM " + what);
                } catch (RuntimeException | LinkageError e) {
                    Backend.log("IM failed (" + e + "): " + what);
                }
            }
        };
        List<Runnable> list = PENDING.get();
        if (list != null) {
            list.add(logged);
        } else {
            logged.run();
        }
    }
}
