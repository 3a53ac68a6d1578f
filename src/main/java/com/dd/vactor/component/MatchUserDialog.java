/*
 * Shows an appointment order in a bottom-aligned dialog with the user's nick, duration and
 * requirement. Its chat button opens a private conversation with that user and then closes the
 * dialog.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.vactor.R;
import com.dd.vactor.bean.AppointOrder;
import com.dd.vactor.util.ActivityUtil;

public class MatchUserDialog extends Dialog {

    @BindView(R.id.nick)
    TextView nick;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.requirement)
    TextView requirement;

    private AppointOrder item;

    public MatchUserDialog(Context context, AppointOrder item) {
        super(context);
        // The no-title feature is requested before setContentView, the order Android requires for
        // window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.item = item;
        this.setContentView(R.layout.dialog_match_user);
        ButterKnife.bind(this);
        this.getWindow().setGravity(Gravity.BOTTOM);
        nick.setText("用户昵称: " + this.item.getNick());
        // Type 0 shows the duration in minutes and type 1 in rounds; any other type leaves the
        // duration text as the layout defines it.
        if (item.getType() == 0) {
            duration.setText("时长: " + this.item.getDuration() + "分钟");
        } else if (item.getType() == 1) {
            duration.setText("时长: " + this.item.getDuration() + "局");
        }
        requirement.setText("要求: " + item.getRequirement());
    }

    @OnClick(R.id.chat_btn)
    public void chat() {
        // The uid is passed as text, and the dialog closes once the conversation is opened.
        ActivityUtil.gotoPrivateConversation(getContext(), item.getUid() + "", item.getNick(), null);
        dismiss();
    }
}
