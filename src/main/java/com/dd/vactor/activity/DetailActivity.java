/*
 * Shows one square listing's detail page from the SquareItem passed in, and offers chat, ordering,
 * voice playback, photo viewing, blacklisting and reporting. onCreate fills the header from the
 * SquareItem right away, then loadData starts server requests whose callbacks only post EventBus
 * events. The matching onMessageEvent handlers run on the main thread and fill in the cover, the
 * album, the introduction and the blacklist menu state. The chat and order buttons both go through
 * btnClick, which sends logged-out users to login with a referer bundle and logged-in users to the
 * conversation or payment screen.
 */
package com.dd.vactor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.component.ReportReasonDialog;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.DialogUtil;
import com.dd.vactor.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class DetailActivity extends UmengBaseActivity {

    /**
     * Passed to btnClick to choose the chat path; BUTTON_ORDER_CLICK chooses the payment path.
     */
    private static final int BUTTON_CHAT_CLICK = 1;
    private static final int BUTTON_ORDER_CLICK = 2;
    /**
     * Read once from the launching Intent in onCreate; every later request, label and navigation
     * extra uses its uid and fields.
     */
    private SquareItem squareItem;
    /**
     * Set only when the user-info event arrives, so it stays null until that request succeeds.
     */
    private User user;
    private Vactor vactor;

    private Toolbar toolbar;

    private ProgressDialog dialog;

    LinearLayout galleryLayout;

    TextView introduce;

    private ConvenientBanner banner;

    ImageView coverView;

    // playback
    View playButton;
    /**
     * Created only when the listing has a voice clip, so it stays null otherwise and onDestroy
     * checks for that.
     */
    MediaPlayer mediaPlayer;
    ImageView playContainer;
    boolean playing;

    private List<String> imgUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_detail);
        // The caller must put a SerializableExtra under "data"; the getters below assume it is
        // present and non-null.
        squareItem = (SquareItem)getIntent().getSerializableExtra("data");
        TextView title = findViewById(R.id.detail_title);
        title.setText(squareItem.getNick());
        // 设置高度
        coverView = findViewById(R.id.image_cover);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cover keeps a 4:3 shape at full screen width, e.g. a 1080-pixel-wide screen gives an
        // 810-pixel-high cover.
        int height = (int) (dm.widthPixels * 0.75);
        coverView.setLayoutParams(new ConstraintLayout.LayoutParams(dm.widthPixels, height));
        /**
         * 工具栏
         */
        toolbar = findViewById(R.id.toolbar);
        // Inflated with both blacklist items; the check-block event handler later decides which
        // one of the pair is visible.
        toolbar.inflateMenu(R.menu.menu_detail);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSupportNavigateUp();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_refuse: {
                        // Adding to the blacklist asks for confirmation first, while removing it
                        // below is sent at once.
                        new AlertDialog.Builder(DetailActivity.this)
                                .setMessage("注意：加入黑名单后将无法再和对方聊天，您确定要将对方加入黑名单么？")
                                .setTitle("加入黑名单")
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserService.addToBlacklist(String.valueOf(squareItem.getUid()), new RestRequestCallbackWrapper(DetailActivity.this) {
                                            @Override
                                            public void succeedProcess(JSONObject responseBody) {
                                                Toast.makeText(DetailActivity.this, "加入黑名单成功", Toast.LENGTH_SHORT).show();
                                                // On success the menu swaps to the opposite action,
                                                // so only the action that matches the new state is
                                                // offered.
                                                toolbar.getMenu().findItem(R.id.action_cancel_refuse).setVisible(true);
                                                toolbar.getMenu().findItem(R.id.action_refuse).setVisible(false);
                                            }
                                        });
                                    }
                                })
                                .show();
                        break;
                    }
                    case R.id.action_cancel_refuse: {
                        UserService.removeFromBlacklist(String.valueOf(squareItem.getUid()), new RestRequestCallbackWrapper(DetailActivity.this) {
                            @Override
                            public void succeedProcess(JSONObject responseBody) {
                                Toast.makeText(DetailActivity.this, "取消黑名单成功", Toast.LENGTH_SHORT).show();
                                toolbar.getMenu().findItem(R.id.action_refuse).setVisible(true);
                                toolbar.getMenu().findItem(R.id.action_cancel_refuse).setVisible(false);
                            }
                        });
                        break;
                    }
                    case R.id.action_report: {
                        // The reason chosen in this dialog comes back as an Event.ReportEvent,
                        // which the ReportEvent handler uploads.
                        ReportReasonDialog dialog = new ReportReasonDialog(DetailActivity.this);
                        dialog.show();
                        // Runs after show(), so the dialog's window already exists when its width
                        // is changed.
                        DialogUtil.Dialog_WidthSetting(dialog);
                        break;
                    }
                }
                // Every item click is reported as handled, including ids that match no case.
                return true;
            }
        });

        dialog = new ProgressDialog(this);

        /**
         * 相册
         */
        galleryLayout = findViewById(R.id.id_gallery);

        /**
         * 语音播放
         */
        playContainer = findViewById(R.id.play_voice);
        // 语音时长
        int voiceLen = squareItem.getVoiceLen();
        // Looks up the same view id as playContainer, so the button and the icon being swapped are
        // one view.
        final View playVoiceBtn = findViewById(R.id.play_voice);
        if (voiceLen > 0) {
            mediaPlayer = new MediaPlayer();
            // Preparation is asynchronous: the button takes taps only once the player is prepared.
            playVoiceBtn.setEnabled(false);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playVoiceBtn.setEnabled(true);
                }
            });
            try {
                // 设置资源路径，准备播放
                mediaPlayer.setDataSource(squareItem.getVoiceUrl());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // A bad voice URL is only logged; the button stays visible but takes no taps.
                e.printStackTrace();
            }
            final TextView voiceLenText = findViewById(R.id.voice_len);
            // Shown as whole seconds with an "s" suffix, e.g. a length of 12 reads "12s".
            voiceLenText.setText(voiceLen + "s");
            playVoiceBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap toggles playback; the duration label is hidden while playing and
                    // shown again when paused or finished.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playContainer.setImageResource(R.mipmap.play);
                        voiceLenText.setVisibility(View.VISIBLE);
                    } else {
                        // After a pause this resumes from where playback stopped; after completion
                        // it starts over.
                        mediaPlayer.start();
                        // 播放函数要在prepare()函数之后执行
                        playContainer.setImageResource(R.mipmap.pause);
                        voiceLenText.setVisibility(View.INVISIBLE);
                        // 播放结束执行回调
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playContainer.setImageResource(R.mipmap.play);
                                voiceLenText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        } else {
            // Without a clip length no player is created and the button is removed from the
            // layout.
            playVoiceBtn.setVisibility(View.GONE);
        }

        final TextView voiceTag = findViewById(R.id.square_voicetag_1);
        TextView squareTime = findViewById(R.id.square_time);
        TextView price = findViewById(R.id.price);
        TextView takeOrderTimes = findViewById(R.id.take_order_times);
        ImageView genderImage = findViewById(R.id.gender_image);
        TextView age = findViewById(R.id.age);
        TextView squareTag1 = findViewById(R.id.square_tag_1);
        TextView squareTag2 = findViewById(R.id.square_tag_2);
        introduce = findViewById(R.id.introduce);

        // A blank voice label leaves whatever text the layout already holds.
        if (StringUtils.isNotBlank(squareItem.getVoiceLabelStr())) {
            voiceTag.setText(squareItem.getVoiceLabelStr());
        }

        squareTime.setText(squareItem.getLastRefreshTime());
        price.setText(squareItem.getPriceInMinute());
        // The number is turned into a String because TextView.setText(int) would treat it as a
        // resource id.
        takeOrderTimes.setText("" + squareItem.getOrderTimes());
        // Only the value 2 changes the icon; any other value keeps the image set in the layout.
        if (squareItem.getSex() == 2) {
            genderImage.setImageResource(R.drawable.gender_boy);
        }
        age.setText("" + squareItem.getAge());

        // Both tags start hidden and are shown only when a label exists for them, so an empty
        // label string shows none.
        squareTag1.setVisibility(View.GONE);
        squareTag2.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(squareItem.getLabel())) {
            // Only the first two comma-separated labels are shown, e.g. "sweet,calm,deep" shows
            // "sweet" and "calm" and drops "deep".
            String labels[] = squareItem.getLabel().split(",");
            if (labels.length > 0) {
                squareTag1.setText(labels[0]);
                squareTag1.setVisibility(View.VISIBLE);
            }
            if (labels.length > 1) {
                squareTag2.setText(labels[1]);
                squareTag2.setVisibility(View.VISIBLE);
            }
        }
        // Starts the requests whose results arrive later through the onMessageEvent handlers.
        loadData();

        /**
         * 私聊
         */
        Button chatButton = findViewById(R.id.square_chat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               btnClick(BUTTON_CHAT_CLICK);
            }
        });

        /**
         * 订单支付
         */
        Button payButton = findViewById(R.id.goto_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClick(BUTTON_ORDER_CLICK);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Frees the native player before the activity goes away; the null check covers listings
        // with no voice clip.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Receives the user-info response posted by loadData and builds the cover, the album strip and
     * the introduction from its "data" object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.DetailActivityUserInfoEvent event) {
        JSONObject responseBody = event.responseBody;
        JSONArray album = responseBody.getJSONObject("data").getJSONArray("album");
        user = responseBody.getJSONObject("data").getObject("user", User.class);
        vactor = responseBody.getJSONObject("data").getObject("vactor", Vactor.class);
        ImageView coverView = findViewById(R.id.image_cover);
        ImageUtil.loadImage(this, vactor.getCover(), R.drawable.image_place_hoder, coverView);

        // A missing or empty album hides the whole gallery container instead of leaving an empty
        // strip.
        if (album != null && album.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Shared by every thumbnail's click listener; the loop fills it fully before any click
            // can happen, so each listener sees the whole album.
            final List<String> imageUrls = new ArrayList<String>();
            for (int i = 0; i < album.size(); i++) {
                String photoUrl = album.getJSONObject(i).getString("url");
                imageUrls.add(photoUrl);
                View view = inflater.inflate(R.layout.item_gallery,
                        galleryLayout, false);
                final ImageView imageView = view.findViewById(R.id.photo_view);
                galleryLayout.addView(view);
                ImageUtil.loadImage(this, photoUrl, R.drawable.image_place_hoder, imageView);
                // The tag stores the photo's index so the click listener knows where the zoom
                // viewer should open.
                imageView.setTag(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = (Integer) v.getTag();
                        Intent intent = new Intent(v.getContext(),
                                MultiPhotoZoomViewActivity.class);

                        // The viewer gets every album URL plus the tapped index, so it can page
                        // through the full album from that photo.
                        intent.putExtra("images",
                                imageUrls.toArray(new String[imageUrls
                                        .size()]));
                        intent.putExtra("selectPosition", position);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // Reached when the album is missing or empty.
            findViewById(R.id.gallery_container).setVisibility(View.GONE);
        }
        introduce.setText(vactor.getIntroduction());
    }

    /**
     * Receives the blacklist check posted by loadData, which runs only for logged-in users, so
     * logged-out users keep the menu as inflated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.DetailActivityCheckBlockEvent event) {
        JSONObject data = event.responseBody.getJSONObject("data");
        // 已经在黑名单中
        if (data != null && data.getBoolean("check") && data.getInteger("type") == 0) {
            toolbar.getMenu().findItem(R.id.action_refuse).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_cancel_refuse).setVisible(true);
        } else {
            toolbar.getMenu().findItem(R.id.action_refuse).setVisible(true);
            toolbar.getMenu().findItem(R.id.action_cancel_refuse).setVisible(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.ReportEvent event) {
        // The reason comes from the ReportEvent and is sent with the uid of the listing on
        // display.
        UserService.reportVactor(Long.toString(squareItem.getUid()), event.reason, new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                Toast.makeText(DetailActivity.this, "举报信息已成功上传审核！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadData() {
        // Callbacks only post events, so the UI work happens in the @Subscribe handlers on the
        // main thread.
        UserService.getUserInfo(Long.toString(squareItem.getUid()), true, new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                EventBus.getDefault().post(new Event.DetailActivityUserInfoEvent(responseBody));
            }
        });
        // The blacklist state is requested only when a user is logged in.
        if (UserInfoManager.getInstance().getUser() != null) {
            UserService.checkBlacklist(Long.toString(squareItem.getUid()), new RestRequestCallbackWrapper(this) {
                @Override
                public void succeedProcess(JSONObject responseBody) {
                    EventBus.getDefault().post(new Event.DetailActivityCheckBlockEvent(responseBody));
                }
            });
        }
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such
     * resource exists.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * type must be BUTTON_CHAT_CLICK or BUTTON_ORDER_CLICK; any other value sends a logged-out
     * user to login with an empty bundle and does nothing for a logged-in one.
     */
    private void btnClick(int type) {

        User u = UserInfoManager.getInstance().getUser();
        // With no logged-in user, the referer bundle records where to go after login: chat carries
        // uid, nick and the item, and order carries the target class, uid and the item.
        if (u == null) {
            Bundle referer = new Bundle();
            if (type == BUTTON_CHAT_CLICK) {
                referer.putInt("type", ActivityUtil.REFERER_TYPE_CHAT);
                referer.putLong("uid", squareItem.getUid());
                referer.putString("nick", squareItem.getNick());
                referer.putSerializable("data", squareItem);
                // Records the click with the analytics service under an event name before leaving
                // for login.
                MobclickAgent.onEvent(DetailActivity.this, "android_vactor_detail_chat", statMap);
            } else if (type == BUTTON_ORDER_CLICK) {
                referer.putInt("type", ActivityUtil.REFERER_TYPE_JUMP);
                // The activity class is stored so the login flow can open PayOrderActivity once
                // login is done.
                referer.putSerializable("class", PayOrderActivity.class);
                referer.putLong("uid", squareItem.getUid());
                referer.putSerializable("data", squareItem);
                MobclickAgent.onEvent(DetailActivity.this, "android_vactor_detail_doit", statMap);
            }

            ActivityUtil.gotoLoginActivity(DetailActivity.this, referer);
        } else {
            // A user cannot chat with or order from their own listing, so a matching uid only
            // shows a toast.
            if (u.getUid() == squareItem.getUid()) {
                Toast.makeText(DetailActivity.this, getString(R.string.can_not_interactive_with_yourself), Toast.LENGTH_SHORT).show();
            } else {
                if (type == BUTTON_CHAT_CLICK) {
                    ActivityUtil.gotoPrivateConversation(DetailActivity.this,
                            "" + squareItem.getUid(),
                            squareItem.getNick(),
                            squareItem);
                } else if (type == BUTTON_ORDER_CLICK) { // 跳转到支付页面
                    Intent intent = new Intent(DetailActivity.this, PayOrderActivity.class);
                    intent.putExtra("data", squareItem);
                    startActivity(intent);
                }
            }
        }
    }
}
