// Stand-in for the IM kit's entry point: connection, message types and item providers, user infos, sending, and the open conversation screens.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.rong.cloud.ImCloud;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RongIM {

    public interface UserInfoProvider {
        /** Asked off the main thread; null when the user is unknown. */
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        /** May change the message before it goes out; null cancels the send. */
        Message onSend(Message message);

        /** errorCode is null when the message went out. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationBehaviorListener {
        /** A portrait in a conversation was clicked; user is null while the user's info is unknown. */
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String userId);
    }

    /**
     * Just the two codes this in-memory cloud can give; the real kit's enum has more, and
     * valueOf(error.name()) in sendMessage needs each ErrorCode that ImCloud.send returns to have
     * a same-named constant here.
     */
    public enum SentMessageErrorCode {
        NOT_CONNECTED, NOT_IN_CHATROOM
    }

    private static final RongIM INSTANCE = new RongIM();
    private static final ExecutorService USER_INFO_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "im-user-info");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> PROVIDERS =
            new HashMap<>();
    private static final Map<String, UserInfo> USER_INFOS = new HashMap<>();
    private static final Set<String> ASKED = new HashSet<>();
    private static final List<ConversationFragment> OPEN = new ArrayList<>();

    private static Context context;
    private static String currentUserId;
    private static ImCloud.Client client;
    private static RongIMClient.ConnectionStatusListener statusListener;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static ConversationBehaviorListener behaviorListener;
    private static volatile UserInfoProvider userInfoProvider;
    private static OnSendMessageListener sendListener;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Rather than reading an app key and setting up a link to a server as the real kit does, init
     * here drops any connection, clears every listener, cache, open screen and provider, then
     * registers text and command messages again.
     */
    public static void init(Context appContext) {
        if (client != null) {
            ImCloud.disconnect(client);
        }
        context = appContext.getApplicationContext();
        currentUserId = null;
        client = null;
        statusListener = null;
        receiveListener = null;
        behaviorListener = null;
        userInfoProvider = null;
        INSTANCE.setSendMessageListener(null);
        synchronized (USER_INFOS) {
            USER_INFOS.clear();
            ASKED.clear();
        }
        OPEN.clear();
        PROVIDERS.clear();
        registerMessageType(TextMessage.class);
        registerMessageType(CommandMessage.class);
        registerMessageTemplate(new TextMessageItemProvider());
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        ImCloud.registerType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        PROVIDERS.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** The provider that draws this kind of message, or null when none is registered. */
    public static IContainerItemProvider.MessageProvider<?> getProvider(MessageContent content) {
        return content == null ? null : PROVIDERS.get(content.getClass());
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    ImCloud.disconnect(client);
                }
                client = new CloudClient();
                // Checked against the in-memory cloud only: a blank token fails, but any other
                // token it has not been given is taken as the user id itself, where the real
                // service would call onTokenIncorrect.
                currentUserId = ImCloud.connect(token, client);
                if (currentUserId == null) {
                    client = null;
                    callback.onTokenIncorrect();
                    return;
                }
                callback.onSuccess(currentUserId);
                notifyStatus(ConnectionStatus.CONNECTED);
            }
        });
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Only the link to the in-memory cloud is dropped; no server is told, as the real kit's logout
     * would.
     */
    public void logout() {
        if (client != null) {
            ImCloud.disconnect(client);
            client = null;
            currentUserId = null;
            notifyStatus(ConnectionStatus.DISCONNECTED);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // user infos are kept in memory either way: there is no store to persist them to
        userInfoProvider = provider;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static void onPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String userId) {
        if (behaviorListener != null) {
            behaviorListener.onUserPortraitClick(context, type, user, userId);
        }
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (USER_INFOS) {
            USER_INFOS.put(userInfo.getUserId(), userInfo);
        }
        refreshOpenConversations();
    }

    /** The cached info of a user; when there is none, the provider is asked off the main thread and the lists redraw on its answer. */
    public UserInfo getUserInfo(final String userId) {
        synchronized (USER_INFOS) {
            UserInfo info = USER_INFOS.get(userId);
            if (info != null || userId == null || userInfoProvider == null || !ASKED.add(userId)) {
                return info;
            }
        }
        USER_INFO_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                if (askProvider(userId) != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshOpenConversations();
                        }
                    });
                }
            }
        });
        return null;
    }

    /** On the user-info thread: the provider's answer, cached. */
    private static UserInfo askProvider(String userId) {
        UserInfoProvider provider = userInfoProvider;
        UserInfo info = provider == null ? null : provider.getUserInfo(userId);
        synchronized (USER_INFOS) {
            ASKED.remove(userId);
            if (info != null) {
                USER_INFOS.put(userId, info);
            }
        }
        return info;
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                OnSendMessageListener listener = sendListener;
                Message m = listener == null ? message : listener.onSend(message);
                if (m == null) {
                    return;
                }
                m.setSenderUserId(currentUserId);
                m.setMessageDirection(Message.MessageDirection.SEND);
                m.setSentTime(System.currentTimeMillis());
                if (callback != null) {
                    callback.onAttached(m);
                }
                RongIMClient.ErrorCode error = currentUserId == null
                        ? RongIMClient.ErrorCode.NOT_CONNECTED : ImCloud.send(m);
                if (error == null) {
                    showInOpenConversations(m);
                    if (callback != null) {
                        callback.onSuccess(m);
                    }
                } else if (callback != null) {
                    callback.onError(m, error);
                }
                if (listener != null) {
                    listener.onSent(m, error == null ? null : SentMessageErrorCode.valueOf(error.name()));
                }
            }
        });
    }

    public static void openConversation(ConversationFragment fragment) {
        OPEN.add(fragment);
    }

    public static void closeConversation(ConversationFragment fragment) {
        OPEN.remove(fragment);
    }

    private static boolean showInOpenConversations(Message message) {
        boolean shown = false;
        for (ConversationFragment fragment : new ArrayList<>(OPEN)) {
            if (fragment.getConversationType() == message.getConversationType()
                    && message.getTargetId().equals(fragment.getTargetId())) {
                fragment.onMessage(message);
                shown = true;
            }
        }
        return shown;
    }

    private static void refreshOpenConversations() {
        for (ConversationFragment fragment : OPEN) {
            fragment.refresh();
        }
    }

    private static void notifyStatus(ConnectionStatus status) {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** A private message that no open screen shows goes to the app's push receiver. */
    @SuppressWarnings("unchecked")
    private static void notifyPush(final Message message) {
        IContainerItemProvider.MessageProvider provider = getProvider(message.getContent());
        if (provider == null || message.getConversationType() != Conversation.ConversationType.PRIVATE) {
            return;
        }
        final String text = provider.getContentSummary(message.getContent()).toString();
        final Context app = context;
        USER_INFO_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo sender = message.getContent().getUserInfo();
                if (sender == null) {
                    synchronized (USER_INFOS) {
                        sender = USER_INFOS.get(message.getSenderUserId());
                    }
                }
                if (sender == null) {
                    sender = askProvider(message.getSenderUserId());
                }
                final PushNotificationMessage push = new PushNotificationMessage(RongPushClient.ConversationType.PRIVATE,
                        message.getSenderUserId(), sender == null ? null : sender.getName(),
                        sender == null ? null : sender.getPortraitUri(), text);
                post(new Runnable() {
                    @Override
                    public void run() {
                        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                                .setPackage(app.getPackageName())
                                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, push));
                    }
                });
            }
        });
    }

    /** This JVM's client of the cloud: what the cloud hands it reaches the app on the main Looper. */
    private static class CloudClient implements ImCloud.Client {
        @Override
        public void onReceived(final Message message) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (client != CloudClient.this) {
                        return;
                    }
                    if (receiveListener != null) {
                        receiveListener.onReceived(message, 0);
                    }
                    if (!showInOpenConversations(message)) {
                        notifyPush(message);
                    }
                }
            });
        }

        @Override
        public void onKicked() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (client == CloudClient.this) {
                        client = null;
                        currentUserId = null;
                        notifyStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                    }
                }
            });
        }
    }
}
