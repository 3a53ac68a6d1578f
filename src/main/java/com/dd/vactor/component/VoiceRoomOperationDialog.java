/*
 * Shows a bottom-anchored dialog with three actions for a voice-room seat: open a gift list, leave
 * the seat, or cancel. The constructor stores the ids and the user list and does not read them.
 * They are passed unchanged to the gift dialog or to the leave-seat request. Each of the three
 * actions dismisses this dialog.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.RoomService;
import com.dd.vactor.util.DialogUtil;

import java.io.IOException;
import java.util.List;

public class VoiceRoomOperationDialog extends Dialog {

    private String userId;
    private String vactorId;
    private String roomId;
    private String seatIndex;
    private List<GiftListDialog.NameValuePair> userList;

    public VoiceRoomOperationDialog(Context context, String userId, String vactorId, String roomId, String seatIndex, List<GiftListDialog.NameValuePair> userList) {
        super(context);
        // requestWindowFeature must come before setContentView, which is why the no-title flag is
        // set first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.setContentView(R.layout.dialog_voice_room_operation);
        // Binding must follow setContentView, because the annotated button ids only exist once the
        // layout is inflated.
        ButterKnife.bind(this);

        this.userId = userId;
        this.vactorId = vactorId;
        this.roomId = roomId;
        this.seatIndex = seatIndex;
        this.userList = userList;
    }

    @OnClick(R.id.gift_btn)
    void showGiftDialog(){
        GiftListDialog giftListDialog = new GiftListDialog(getContext(), userId, vactorId+"", roomId, userList);
        // The gift dialog is given this dialog's owner activity, and only after that is this
        // dialog dismissed, so the gift list takes its place on screen.
        giftListDialog.setOwnerActivity(this.getOwnerActivity());
        DialogUtil.Dialog_WidthCenterSetting(giftListDialog);
        giftListDialog.show();

        dismiss();
    }

    @OnClick(R.id.off_seat_btn)
    void offSeat(){
        // Dismisses before the request is sent, so the dialog closes whatever the outcome; the
        // callbacks still use getContext() to show toasts.
        dismiss();

        RoomService.leaveSeat(seatIndex, roomId, new RestRequestCallback() {
            @Override
            public void onFailure(IOException ex) {
                Toast.makeText(getContext(), "下座出错，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                int code = responseBody.getIntValue("code");

                // Only a code equal to SUCCESS shows a toast; any other code in a successful
                // response shows nothing.
                if (RestRequestCallback.SUCCESS == code) {
                    Toast.makeText(getContext(), "下座成功", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @OnClick(R.id.cancel_btn)
    void cancelDialog(){
        dismiss();
    }

}
