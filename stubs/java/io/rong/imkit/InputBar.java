// Stand-in for the IM kit's input bar styles.
package io.rong.imkit;

public class InputBar {

    public enum Style {
        /** The text box with its emoticon and send buttons, no plugin panel. */
        STYLE_CONTAINER
    }
}
