// Stand-in for the IM cloud (a server that can't be had): tokens, message types, conversation histories and chat rooms, in memory in the app's JVM.
package io.rong.cloud;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A message is kept as it was sent: its target id is the receiving user (private) or the room (chat room).
 * Each client sees a private message under the other user's id.
 */
public final class ImCloud {

    /** A connected client of the cloud (the IM kit in this JVM). Calls come on the caller's thread. */
    public interface Client {
        void onReceived(Message message);

        void onKicked();
    }

    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static final List<Message> MESSAGES = new ArrayList<>();
    private static final Map<String, Set<String>> ROOMS = new HashMap<>();
    private static Client client;
    private static String clientUserId;
    private static long lastId;

    private ImCloud() {
    }

    /** The backend issued this token to this user. */
    public static synchronized void registerToken(String token, String userId) {
        TOKENS.put(token, userId);
    }

    /** Connects the client; the user of a non-blank token (the token itself when none was registered), null for a blank one. */
    public static synchronized String connect(String token, Client newClient) {
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        String userId = TOKENS.containsKey(token) ? TOKENS.get(token) : token;
        client = newClient;
        clientUserId = userId;
        return userId;
    }

    public static synchronized void disconnect(Client oldClient) {
        if (client == oldClient) {
            quitAllRooms(clientUserId);
            client = null;
            clientUserId = null;
        }
    }

    /** Another device signs in as this user: the client connected as them is dropped. */
    public static void kick(String userId) {
        Client kicked;
        synchronized (ImCloud.class) {
            if (client == null || !clientUserId.equals(userId)) {
                return;
            }
            kicked = client;
            quitAllRooms(userId);
            client = null;
            clientUserId = null;
        }
        kicked.onKicked();
    }

    public static synchronized void registerType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static synchronized void joinChatRoom(String userId, String roomId) {
        if (!ROOMS.containsKey(roomId)) {
            ROOMS.put(roomId, new HashSet<String>());
        }
        ROOMS.get(roomId).add(userId);
    }

    public static synchronized void quitChatRoom(String userId, String roomId) {
        if (ROOMS.containsKey(roomId)) {
            ROOMS.get(roomId).remove(userId);
        }
    }

    private static void quitAllRooms(String userId) {
        for (Set<String> members : ROOMS.values()) {
            members.remove(userId);
        }
    }

    /** The backend sends a message: content is what the objectName's registered class encodes. */
    public static void deliver(Conversation.ConversationType type, String targetId, String senderUserId,
                               String objectName, byte[] content) {
        Class<? extends MessageContent> cls;
        synchronized (ImCloud.class) {
            cls = TYPES.get(objectName);
        }
        if (cls == null) {
            throw new IllegalArgumentException("unregistered message type " + objectName);
        }
        MessageContent body;
        try {
            body = cls.getConstructor(byte[].class).newInstance((Object) content);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot decode " + objectName, e);
        }
        Message message = Message.obtain(targetId, type, body);
        message.setSenderUserId(senderUserId);
        message.setObjectName(objectName);
        Client receiver;
        String me;
        synchronized (ImCloud.class) {
            store(message);
            receiver = client;
            me = clientUserId;
            boolean reaches = type == Conversation.ConversationType.PRIVATE
                    ? targetId.equals(me) : ROOMS.containsKey(targetId) && ROOMS.get(targetId).contains(me);
            if (!reaches) {
                return;
            }
        }
        receiver.onReceived(view(message, me));
    }

    /** A client sends a message: stored, or the reason it can't be. */
    public static synchronized RongIMClient.ErrorCode send(Message message) {
        if (client == null || !clientUserId.equals(message.getSenderUserId())) {
            return RongIMClient.ErrorCode.NOT_CONNECTED;
        }
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                && !(ROOMS.containsKey(message.getTargetId()) && ROOMS.get(message.getTargetId()).contains(clientUserId))) {
            return RongIMClient.ErrorCode.NOT_IN_CHATROOM;
        }
        message.setObjectName(message.getContent().getClass().getAnnotation(MessageTag.class).value());
        store(message);
        return null;
    }

    private static void store(Message message) {
        message.setMessageId(++lastId);
        if (message.getSentTime() == 0) {
            message.setSentTime(System.currentTimeMillis());
        }
        MESSAGES.add(message);
    }

    /** Every message sent in a chat room, or sent or received by a user in private, as it was sent. */
    public static synchronized List<Message> history(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message m : MESSAGES) {
            if (m.getConversationType() == type && (targetId.equals(m.getTargetId())
                    || type == Conversation.ConversationType.PRIVATE && targetId.equals(m.getSenderUserId()))) {
                list.add(m);
            }
        }
        return list;
    }

    /** The messages between a user and a target, as that user sees them. */
    public static synchronized List<Message> conversation(String userId, Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message m : history(type, targetId)) {
            if (type == Conversation.ConversationType.CHATROOM
                    || userId.equals(m.getSenderUserId()) || userId.equals(m.getTargetId())) {
                list.add(view(m, userId));
            }
        }
        return list;
    }

    private static Message view(Message message, String userId) {
        boolean sent = userId.equals(message.getSenderUserId());
        String target = message.getConversationType() == Conversation.ConversationType.PRIVATE && !sent
                ? message.getSenderUserId() : message.getTargetId();
        return message.copy(target, sent ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
    }

    /** Forgets everything (tokens, messages, rooms, the connection), e.g. between tests. */
    public static synchronized void reset() {
        TOKENS.clear();
        MESSAGES.clear();
        ROOMS.clear();
        client = null;
        clientUserId = null;
    }
}
