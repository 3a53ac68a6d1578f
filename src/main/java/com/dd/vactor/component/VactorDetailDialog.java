/*
 * Shows a bottom-anchored dialog for one square item: nick, introduction, voice length, up to two
 * labels and an optional voice tag, followed by up to five album thumbnails. The constructor fills
 * the simple fields and starts a user-info request. The reply is not applied in the callback. It
 * is posted on EventBus as DetailActivityUserInfoEvent, and this dialog, registered in the
 * constructor, receives it on the main thread in onMessageEvent. One MediaPlayer per dialog is
 * toggled by playVoice. dismiss unregisters from the bus and releases that player.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.User;
import com.dd.vactor.bean.Vactor;
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

public class VactorDetailDialog extends Dialog {
    /**
     * Source of every displayed field, the voice URL and the uid used for the info request and for
     * the chat check.
     */
    private SquareItem item;

    @BindView(R.id.nick)
    TextView nick;
    @BindView(R.id.sign)
    TextView sign;
    @BindView(R.id.square_tag_1)
    TextView userTag1;
    @BindView(R.id.square_tag_2)
    TextView userTag2;
    @BindView(R.id.square_voicetag_1)
    TextView voiceTag;
    @BindView(R.id.voice_len)
    TextView voiceLen;
    @BindView(R.id.play_img)
    ImageView playImg;
    @BindView(R.id.square_voice)
    View playView;
    @BindView(R.id.goto_chat)
    TextView gotoChat;
    /**
     * Order matters: array index i shows album photo i, and the click handler maps a tapped view
     * back to that index.
     */
    @BindViews({R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5})
    ImageView[] imageViews;

    /**
     * Passed with the chat event to MobclickAgent.onEvent in gotoChat.
     */
    private Map<String, String> statMap
            = VactorApplication.getInstance().createBaseStatMap();

    /**
     * Created in the constructor, released and set to null in dismiss, so playVoice relies on the
     * dialog still being shown.
     */
    private MediaPlayer mediaPlayer;

    public VactorDetailDialog(@NonNull Context context, SquareItem item) {
        // Delegates with the chat button visible.
        this(context, item, true);
    }

    public VactorDetailDialog(@NonNull Context context, SquareItem item, boolean showChatBtn) {
        super(context);
        this.item = item;

        mediaPlayer = new MediaPlayer();

        // Android requires the window feature before setContentView, and ButterKnife.bind needs
        // the content view in place to find the bound ids.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vactor_detail);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // Registered before the request starts so that the subscriber is present when the
        // asynchronous reply is posted.
        EventBus.getDefault().register(this);

        String uid = Long.toString(item.getUid());
        UserService.getUserInfo(uid, true, new RestRequestCallbackWrapper(getContext()) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                EventBus.getDefault().post(new Event.DetailActivityUserInfoEvent(responseBody));
            }
        });

        nick.setText(item.getNick());
        sign.setText(item.getIntroduction());
        // Appends a double-quote mark to the length, so 15 shows as 15".
        voiceLen.setText(item.getVoiceLen() + "\"");

        // Labels are comma-separated and only the first two are shown. For "a,b,c", tag 1 shows a
        // and tag 2 shows b. Tags with no label keep their layout visibility.
        if (StringUtils.isNotBlank(item.getLabel())) {
            String[] labels = item.getLabel().split(",");
            if (labels.length > 0) {
                userTag1.setText(labels[0]);
                userTag1.setVisibility(View.VISIBLE);
            }
            if (labels.length > 1) {
                userTag2.setText(labels[1]);
                userTag2.setVisibility(View.VISIBLE);
            }
        }

        if (StringUtils.isNotBlank(item.getVoiceLabelStr())) {
            voiceTag.setText(item.getVoiceLabelStr());
            voiceTag.setVisibility(View.VISIBLE);
        }

        // The single-argument constructor passes true, so only callers that pass false hide the
        // chat button.
        if (!showChatBtn) {
            gotoChat.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.square_voice)
    void playVoice() {
        // A tap during playback stops it. The player then sits in the stopped state until the next
        // tap resets it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playImg.setImageResource(R.drawable.play);
        } else {
            // Disabled until onPrepared so repeated taps cannot start a second prepare on the same
            // player.
            playView.setEnabled(false);
            // reset returns the player to idle, which setDataSource requires after an earlier
            // play, stop or completion.
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playView.setEnabled(true);
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.reset();
                    playImg.setImageResource(R.drawable.play);
                    // A failed prepare ends here too, so the voice can be tried again.
                    playView.setEnabled(true);
                }
            });
            // If setDataSource or prepareAsync throws, onPrepared never fires: the button is
            // enabled again and the icon stays on play.
            try {
                mediaPlayer.setDataSource(item.getVoiceUrl());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                playView.setEnabled(true);
                return;
            }

            // The pause icon is set as soon as preparation starts, before any sound plays.
            playImg.setImageResource(R.drawable.pause);
        }
    }

    @OnClick(R.id.goto_chat)
    void gotoChat() {
        // Uids are compared as numbers. Tapping chat on your own item only shows a toast and
        // leaves the dialog open.
        if (UserInfoManager.getInstance().getUser().getUid() == item.getUid()) {
            Toast.makeText(getContext(), getContext().getString(R.string.can_not_interactive_with_yourself)
                    , Toast.LENGTH_SHORT).show();
        } else {
            MobclickAgent.onEvent(getContext(), "android_vactor_popup_chat", statMap);
            ActivityUtil.gotoPrivateConversation(getContext(), "" + item.getUid(), item.getNick(), item);
            dismiss();
        }
    }

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The order is: close the window, stop receiving user-info events, then stop and release
        // the player. After this, the player field is null.
        super.dismiss();
        EventBus.getDefault().unregister(this);

        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.DetailActivityUserInfoEvent event) {
        final JSONObject responseBody = event.responseBody;
        // Expects the reply as data.album, an array of objects that each carry a url.
        JSONArray album = responseBody.getJSONObject("data").getJSONArray("album");
        User user=responseBody.getJSONObject("data").getObject("user", User.class);
        Vactor vactor=responseBody.getJSONObject("data").getObject("vactor", Vactor.class);

        if (album != null && album.size() > 0) {
            // Holds every album URL, even beyond five, so the zoom viewer gets the whole album
            // while only the first five get thumbnails.
            final String[] urls = new String[album.size()];

            int index = 0;
            for (index = 0; index < album.size(); ++index) {
                String photoUrl = album.getJSONObject(index).getString("url");
                urls[index] = photoUrl;
                if (index < imageViews.length) {
                    final ImageView imageView = imageViews[index];

                    int width = imageView.getWidth();
                    // Caps the height at the view's current width so a thumbnail is no taller than
                    // it is wide.
                    imageView.setMaxHeight(width);
                    ImageUtil.loadImageOriginalSize(getContext(), photoUrl, R.drawable.image_place_hoder,
                            imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finds the tapped view by identity in imageViews. Listeners are only
                            // set on slots that have a photo, so the index found equals the album
                            // position.
                            int position = 0;

                            int index = 0;
                            for (ImageView iv : imageViews) {
                                if (iv == v) {
                                    position = index;
                                    break;
                                }
                                ++index;
                            }

                            Intent intent = new Intent();
                            intent.setClass(getContext(), MultiPhotoZoomViewActivity.class);
                            intent.putExtra("images", urls);
                            intent.putExtra("selectPosition", position);

                            // Starts the viewer through the owner activity, passing the full URL
                            // array and the tapped position.
                            getOwnerActivity().startActivity(intent);
                        }
                    });
                }
            }

            // Unused slots get the no_photo image. With two album photos, image3 to image5 are
            // set. A null or empty album changes no slot.
            if (urls.length < imageViews.length) {
                for (index = urls.length; index < imageViews.length; ++index) {
                    imageViews[index].setImageResource(R.mipmap.no_photo);
                }
            }
        }
    }
}
