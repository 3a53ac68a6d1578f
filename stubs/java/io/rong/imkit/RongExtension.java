// Stand-in for the IM kit's input bar: a text box, an emoticon board and a send button.
package io.rong.imkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.fragment.ConversationFragment;

public class RongExtension extends LinearLayout {
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int EMOJI_COUNT = 8;

    private final EditText editText;
    private final ViewGroup board;
    private ConversationFragment fragment;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.rc_ext_extension, this);
        editText = findViewById(R.id.rc_edit_text);
        board = findViewById(R.id.rc_extension_board);
        findViewById(R.id.rc_send_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (fragment != null && !TextUtils.isEmpty(text.trim())) {
                    editText.setText("");
                    fragment.onSendToggleClick(v, text);
                }
            }
        });
        findViewById(R.id.rc_emoticon_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.onEmoticonToggleClick(v, board);
                }
            }
        });
        // The board holds just eight emoji, U+1F600 to U+1F607, built in code here; the real kit's
        // board has many pages of them.
        ViewGroup emojis = findViewById(R.id.rc_emoticon_list);
        for (int i = 0; i < EMOJI_COUNT; i++) {
            final TextView emoji = new TextView(context);
            emoji.setText(new String(Character.toChars(FIRST_EMOJI + i)));
            emoji.setTextSize(24);
            emoji.setPadding(12, 12, 12, 12);
            emoji.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.getText().insert(Math.max(0, editText.getSelectionStart()), emoji.getText());
                }
            });
            emojis.addView(emoji);
        }
    }

    /** The conversation that this bar sends to. */
    public void setFragment(ConversationFragment fragment) {
        this.fragment = fragment;
    }

    /** The stand-in's bar has the one style there is, so nothing changes. */
    public void setInputBarStyle(InputBar.Style style) {
    }
}
