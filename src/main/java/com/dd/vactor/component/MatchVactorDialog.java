/*
 * Shows a bottom-anchored dialog with no title bar, holding one SquareItem's avatar and nickname,
 * with a chat button that opens a private conversation with that item's user. The constructor does
 * all setup in order: it sets the window feature, sets the layout, binds the views with
 * ButterKnife and then fills them. chat() reads the stored item, logs an analytics event and
 * closes the dialog.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.vactor.R;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

public class MatchVactorDialog extends Dialog {

    @BindView(R.id.avatar)
   ImageView avatar;

    @BindView(R.id.nick)
    TextView nick;

    private SquareItem item;

    public MatchVactorDialog(Context context, SquareItem item) {
        super(context);
        // requestWindowFeature must run before setContentView below, because a window feature
        // cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.item = item;
        setContentView(R.layout.dialog_match_vactor);
        // Binding has to follow setContentView, since avatar and nick are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
        ImageUtil.loadImageWithRoundedCorners(context, item.getAvatar(),
                R.drawable.image_place_hoder_round, avatar, false);
        nick.setText(item.getNick());
    }

    @OnClick(R.id.btn_chat)
    public void chat() {
        // The numeric uid becomes a String by concatenation with an empty string.
        ActivityUtil.gotoPrivateConversation(getContext(), item.getUid() + "",
                item.getNick(), item);
        MobclickAgent.onEvent(getContext(), "android_appoint_book_chat_vactor");
        dismiss();
    }
}
