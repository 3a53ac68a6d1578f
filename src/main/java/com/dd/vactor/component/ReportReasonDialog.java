/*
 * Shows a bottom wheel picker with a fixed list of report reasons and, on confirm, posts the
 * chosen one as an Event.ReportEvent. The wheel's selection callback keeps the reason field
 * current. Confirm falls back to the first list entry when nothing was chosen, so the posted event
 * always carries a reason. Cancel and confirm both dismiss the dialog.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dd.vactor.R;
import com.dd.vactor.event.Event;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReportReasonDialog extends Dialog implements WheelPicker.OnItemSelectedListener,View.OnClickListener {

    private WheelPicker wheel;
    private TextView cancel,confirm;
    private View contentview ;
    private List<String> list = new ArrayList<>();
    private String reason;

    public ReportReasonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentview =View.inflate(context, R.layout.dialog_reportreason_wheel,null);
        // The findViewById lookups below search the content set here, so they must follow this
        // call.
        setContentView(R.layout.dialog_reportreason_wheel);
        cancel = findViewById(R.id.cancel);
        getWindow().setGravity(Gravity.BOTTOM);
        confirm = findViewById(R.id.confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        wheel = findViewById(R.id.wheel);
        wheel.setOnItemSelectedListener(this);


        // The wheel shows these in this order, and index 0 is the fallback when no selection was
        // made.
        list.add("诈骗");
        list.add("侵权");
        list.add("侮辱");
        list.add("色情");
        list.add("政治");
        list.add("广告");
        list.add("其他");

    wheel.setData(list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.confirm:

                // String.valueOf on a null reason gives the text null, so this test covers the
                // never-selected case as well as a blank reason; either way the first entry is
                // sent.
                if(String.valueOf(reason).equals("null")||reason.trim().length()==0){
                    reason=list.get(0);
                }
                EventBus.getDefault().post(new Event.ReportEvent(reason));
                this.dismiss();

                break;

        }
    }



    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if(String.valueOf(position).equals("null")){
            reason=list.get(0);
        }
        switch (picker.getId()) {
            case R.id.wheel:
                // Only the wheel with id R.id.wheel updates the reason, and position indexes the
                // same list passed to setData.
                reason=list.get(position);
                break;
        }
    }
}
