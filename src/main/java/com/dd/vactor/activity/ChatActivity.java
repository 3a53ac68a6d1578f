/*
 * Opens a private conversation from a VIEW intent's URI, taking the peer id and toolbar title from
 * its query parameters, and fills a header card from an optional serialized vactor item. Tapping
 * the money icon opens a rewards dialog for that peer, and a pay event from the bus fetches the
 * order and shows a pay dialog. Both dialogs are given this activity as their ChargeContainer.
 * Whatever ChargeCallback was last set through setChargeCallback receives the successful Ping++
 * result in onActivityResult.
 */
package com.dd.vactor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import anet.channel.util.StringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.bean.Order;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.component.ChargeCallback;
import com.dd.vactor.component.ChargeContainer;
import com.dd.vactor.component.PayDialog;
import com.dd.vactor.component.RewardsDialog;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.util.DialogUtil;
import com.pingplusplus.android.Pingpp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Private chat, opened by the rong://<package>/conversation/private?targetId=&title= VIEW intent.
 * A vactor's card (the "uinfo" extra) heads the conversation, with a button to reward the vactor.
 */
public class ChatActivity extends UmengBaseActivity implements ChargeContainer {

    @BindView(R.id.info_row) View infoRow;
    @BindView(R.id.act_name) TextView actName;
    @BindView(R.id.square_tag_1) TextView squareTag1;
    @BindView(R.id.square_tag_2) TextView squareTag2;
    @BindView(R.id.square_voicetag_1) TextView squareVoiceTag1;
    @BindView(R.id.price) TextView price;
    @BindView(R.id.money_tips) ImageView moneyTips;

    /**
     * Read from the URI in onCreate and later passed to RewardsDialog as the peer to reward.
     */
    private String targetId;

    /**
     * Only the most recently set callback is kept; while it is null, payment results are dropped.
     */
    private ChargeCallback chargeCallback;

    @Override
    public void setChargeCallback(ChargeCallback cb) {
        this.chargeCallback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);

        Uri uri = getIntent().getData();
        targetId = uri.getQueryParameter("targetId");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(uri.getQueryParameter("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a vactor's card comes with the intent; a chat with a plain user has no header.
        SquareItem item = (SquareItem) getIntent().getSerializableExtra("uinfo");
        if (item == null) {
            infoRow.setVisibility(View.GONE);
            // Returning here skips all the header binding below, since the hidden row has nothing
            // to show.
            return;
        }
        actName.setText(item.getNick());
        // The per-minute price is followed by the unit text, e.g. a price of 5 gives "5" and then
        // the price_unit string.
        price.setText(item.getPriceInMinute() + getString(R.string.price_unit));
        // Both label tags start hidden and reappear only for labels that exist, so a card with one
        // label never shows an empty second tag.
        squareTag1.setVisibility(View.GONE);
        squareTag2.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(item.getLabel())) {
            // The label is comma-separated. For example, "a,b,c" shows a and b and ignores c,
            // while "a" shows only the first tag.
            String[] labels = item.getLabel().split(",");
            if (labels.length > 0) {
                squareTag1.setText(labels[0]);
                squareTag1.setVisibility(View.VISIBLE);
            }
            if (labels.length > 1) {
                squareTag2.setText(labels[1]);
                squareTag2.setVisibility(View.VISIBLE);
            }
        }
        // A blank voice label hides its tag instead of showing empty text.
        if (StringUtils.isNotBlank(item.getVoiceLabelStr())) {
            squareVoiceTag1.setText(item.getVoiceLabelStr());
        } else {
            squareVoiceTag1.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.money_tips)
    void moneyTips() {
        RewardsDialog dialog = new RewardsDialog(this, targetId, this);
        // The dialog's top-up step hands its owner activity to the payment SDK.
        dialog.setOwnerActivity(this);
        dialog.show();
        DialogUtil.Dialog_WidthSetting(dialog);
    }

    /**
     * A tapped payment reminder in the chat: the order is fetched and paid from the balance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(final Event.PayEvent event) {
        // The event carries only the order id and display texts, so the full Order must be fetched
        // before a dialog can be built.
        OrderService.getOrder(event.orderId, new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                Order order = responseBody.getJSONObject("data").getObject("order", Order.class);
                // needTips picks the constructor that also shows the event's title and
                // description.
                PayDialog dialog = event.needTips
                        ? new PayDialog(ChatActivity.this, order, event.title, event.desc, ChatActivity.this)
                        : new PayDialog(ChatActivity.this, order, ChatActivity.this);
                dialog.setOwnerActivity(ChatActivity.this);
                dialog.show();
                DialogUtil.Dialog_WidthSetting(dialog);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As in VoiceRoomActivity: a successful Ping++ result goes to the charge dialog.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK && chargeCallback != null) {
                chargeCallback.onChargeResult(data);
            }
        }
        // super runs for every request code, payment or not, after any forwarding to the callback.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
