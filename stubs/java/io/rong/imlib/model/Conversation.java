// Stand-in for the IM SDK's conversation model: only its conversation types.
package io.rong.imlib.model;

public class Conversation {

    /**
     * The SDK's enum also has group, discussion, system and other types; this stub has two.
     */
    public enum ConversationType {
        PRIVATE("private"), CHATROOM("chatroom");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
