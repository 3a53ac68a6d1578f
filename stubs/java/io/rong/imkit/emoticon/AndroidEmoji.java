// Stand-in for the IM kit's emoji helper: the platform fonts draw emoji, so the text needs no image spans.
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {

    /** Leaves the text as it is: emoji characters are drawn by the system font. */
    public static void ensure(Spannable text) {
    }
}
