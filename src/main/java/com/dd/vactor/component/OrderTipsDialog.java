/*
 * Shows a centered dialog with no title bar, telling the user how many orders are unfinished and
 * offering a jump to MessageActivity. The count is put into the tip once, in the constructor. The
 * close button and the order button both end by dismissing the dialog.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.vactor.R;
import com.dd.vactor.activity.MessageActivity;
import com.dd.vactor.bean.Order;

public class OrderTipsDialog extends Dialog {

    @BindView(R.id.tips)
    TextView tips;

    private Order order;

    public OrderTipsDialog(Context context, int unpayNum) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_tips);
        ButterKnife.bind(this);
        // %d takes the unpayNum int, e.g. 3 puts 3 into the message.
        tips.setText(String.format("你有%d个未完成订单，快去约", unpayNum));
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Because cancel() is overridden, the close button and back presses, which Dialog routes
     * through cancel(), only dismiss.
     */
    @OnClick(R.id.close)
    @Override
    public void cancel() {
        dismiss();
    }

    @OnClick(R.id.order)
    public void order() {
        Intent intent = new Intent(getContext(), MessageActivity.class);
        // The Activity is started from the owner activity, so setOwnerActivity must have been
        // called before this button is tapped.
        this.getOwnerActivity().startActivity(intent);
        dismiss();
    }
}
