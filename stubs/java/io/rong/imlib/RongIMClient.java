// Stand-in for the IM SDK's client types: connect callback, error codes, connection and receive listeners.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    /**
     * The SDK's ErrorCode has many more codes, each with a number; this stub has two.
     */
    public enum ErrorCode {
        NOT_CONNECTED("not connected to the IM cloud"),
        NOT_IN_CHATROOM("not in this chat room");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** A message from the cloud; left is how many more are queued behind it (always 0 here). */
        boolean onReceived(Message message, int left);
    }
}
