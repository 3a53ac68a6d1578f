/*
 * Shows the details of one person from a SquareItem passed in the "data" extra. onCreate fills the
 * name, price, time and chat button text, builds coloured tag views, sets up a square auto-turning
 * image banner, and requests the user's info. The request callback reposts the response through
 * EventBus, and onMessageEvent, running on the main thread, fills the banner with the album images
 * plus the avatar and sets the introduction text. The chat button records an analytics event and
 * opens a private conversation.
 */
package com.dd.vactor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import anet.channel.util.StringUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.dd.vactor.R;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VactorDetailActivity extends UmengBaseActivity {
    /**
     * Read from the intent in onCreate and used without a null check, so the "data" extra must be
     * present.
     */
    private SquareItem squareItem;
    private ConvenientBanner headBanner;
    /**
     * Album image URLs in album order, followed by the avatar; each event appends to this list
     * without clearing it first.
     */
    private List<String> banners = new ArrayList<>();
    /**
     * Tags in display order: the voice label if it is not blank, then the sex and age tag, then
     * each comma-separated label.
     */
    private List<String> tagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vactor_detail);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        squareItem = (SquareItem) getIntent().getSerializableExtra("data");
        TextView title = findViewById(R.id.detail_title);
        title.setText(squareItem.getNick());
        TextView price = findViewById(R.id.price);
        price.setText(String.valueOf(squareItem.getPriceInMinute()) + "元/分钟");
        TextView time = findViewById(R.id.time);
        time.setText(squareItem.getLastRefreshTime());
        Button chatBtn = findViewById(R.id.goto_chat);
        // The button text depends on the item's sex; any value other than male gets the second
        // text.
        if (squareItem.getSex() == User.USER_SEX_MALE) {
            chatBtn.setText("\u64a9  \u4ed6");
        } else {
            chatBtn.setText("\u64a9  \u5979");
        }
        // The request is sent before the banner is set up; its result is applied in
        // onMessageEvent.
        loadData();

        headBanner = findViewById(R.id.image_cover);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height equals screen width, so the banner is square; for example, a 1080-pixel-wide
        // screen gives a 1080 × 1080 banner.
        int height = dm.widthPixels * 1;
        headBanner.setLayoutParams(new ConstraintLayout.LayoutParams(dm.widthPixels, height));
        headBanner.setPointViewVisible(true).setPageIndicator(new int[]{
                R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setManualPageable(true);
        // Each page change animates over 2000 ms, and pages turn automatically every 4000 ms.
        headBanner.setScrollDuration(2000);
        headBanner.startTurning(4000);

        if (StringUtils.isNotBlank(squareItem.getVoiceLabelStr())) {
            tagList.add(squareItem.getVoiceLabelStr());
        }
        // Any sex value other than female gets the male symbol.
        if (squareItem.getSex() == User.USER_SEX_FEMALE) {
            tagList.add("♀" + squareItem.getAge() + "岁");
        } else {
            tagList.add("♂" + squareItem.getAge() + "岁");
        }
        if (StringUtils.isNotBlank(squareItem.getLabel())) {
            // split(",") keeps empty pieces between consecutive commas, so "a,,b" adds an empty
            // tag, while trailing empty pieces are dropped.
            String[] labels = squareItem.getLabel().split(",");
            for (int i = 0; i < labels.length; i++) {
                tagList.add(labels[i]);
            }
        }
        ViewGroup tagContainer = findViewById(R.id.view_wordwrap);
        for (int i = 0; i < tagList.size(); i++) {
            String tag = tagList.get(i);
            TextView tv = new TextView(this);
            tv.setText(" " + tag + " ");
            tv.setTextSize(14);
            tv.setTextColor(ContextCompat.getColor(this, R.color.white));
            // The first tag is coloured lightblue: the voice label when there is one, otherwise
            // the sex and age tag. All other tags are pink.
            if (i == 0) {
                tv.setBackgroundColor(ContextCompat.getColor(this, R.color.lightblue));
            } else{
                tv.setBackgroundColor(ContextCompat.getColor(this, R.color.pink));
            }
            tagContainer.addView(tv);
        }
    }

    /**
     * Receives the user info response posted by loadData and runs on the main thread because of
     * ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.DetailActivityUserInfoEvent event) {
        JSONObject responseBody = event.responseBody;
        JSONArray album = responseBody.getJSONObject("data").getJSONArray("album");
        User user = responseBody.getJSONObject("data").getObject("user", User.class);
        Vactor vactor = responseBody.getJSONObject("data").getObject("vactor", Vactor.class);
        // With no album, or an empty one, the banner shows only the avatar.
        if (album != null && album.size() > 0) {
            for (int index = 0; index < album.size(); index++) {
                banners.add(album.getJSONObject(index).getString("url"));
            }
        }
        banners.add(user.getAvatar());
        headBanner.setPages(new CBViewHolderCreator<BannerHolder>() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        }, banners);
        headBanner.notifyDataSetChanged();
        TextView intro = findViewById(R.id.intro);
        // The vactor introduction is used when it is not blank; otherwise the user's own intro is
        // shown.
        if (StringUtils.isNotBlank(vactor.getIntroduction())) {
            intro.setText(vactor.getIntroduction());
        } else {
            intro.setText(user.getIntro());
        }
    }

    private void loadData() {
        // The uid is sent as a decimal string.
        UserService.getUserInfo(Long.toString(squareItem.getUid()), true, new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                // The response is not applied here; posting it hands the data to onMessageEvent.
                EventBus.getDefault().post(new Event.DetailActivityUserInfoEvent(responseBody));
            }
        });
    }

    /**
     * Each holder creates one center-cropped ImageView in createView, and UpdateUI loads the URL
     * for its position into that view, with a placeholder shown until it loads.
     */
    class BannerHolder implements Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context){
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String url){
            ImageUtil.loadImage(context, url, R.drawable.image_place_hoder, imageView);
        }
    }

    @OnClick(R.id.goto_chat)
    void gotoChat() {
        // Records an analytics event, then opens the private conversation using the item's uid as
        // a string id and its nick.
        MobclickAgent.onEvent(this, "android_vactor_detail_chat", statMap);
        ActivityUtil.gotoPrivateConversation(this, "" + squareItem.getUid(), squareItem.getNick(), squareItem);
    }
}
