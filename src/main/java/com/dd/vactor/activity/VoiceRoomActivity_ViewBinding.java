/*
 * Wires VoiceRoomActivity's views and click handlers from a root view in the constructor, and
 * releases them in unbind. Each required lookup throws, with the given description naming the
 * field or method, if the id is absent or the view has the wrong type. Clickable views are also
 * kept in private fields so that unbind can detach their listeners after clearing the activity's
 * fields. Call the constructor once and unbind once; a second unbind throws.
 */
package com.dd.vactor.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class VoiceRoomActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is set to null in unbind, and that null is the marker for "already
   * cleared".
   */
  private VoiceRoomActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners. The guest seats have no
   * single-view fields of their own on the activity.
   */
  private View vactorImageView;
  private View chatView;
  private View giftView;
  private View whiskView;
  private View micView;
  private View speakerView;
  private View voicePitchView;
  private View guest1View;
  private View guest2View;
  private View guest3View;
  private View guest4View;

  @UiThread
  public VoiceRoomActivity_ViewBinding(VoiceRoomActivity target) {
    // Using the window's decor view as the root means any id anywhere in the activity's window can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceRoomActivity_ViewBinding(final VoiceRoomActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The view is looked up once and then cast, because it serves both as the vactorImage field
    // and as the click target for giftDialog. The description names both uses for the error
    // message.
    view = Utils.findRequiredView(source, R.id.vactor_image, "field 'vactorImage' and method 'giftDialog'");
    target.vactorImage = Utils.castView(view, R.id.vactor_image, "field 'vactorImage'", ImageView.class);
    vactorImageView = view;
    // The debouncing listener keeps rapid repeated taps from running the handler several times in
    // a row. The anonymous listener captures target, which is why unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.giftDialog();
      }
    });
    target.vactorMicStatus = Utils.findRequiredViewAsType(source, R.id.vactor_mic_status, "field 'vactorMicStatus'", ImageView.class);
    target.vactorName = Utils.findRequiredViewAsType(source, R.id.vactor_name, "field 'vactorName'", TextView.class);
    target.roomNum = Utils.findRequiredViewAsType(source, R.id.room_num, "field 'roomNum'", TextView.class);
    target.roomName = Utils.findRequiredViewAsType(source, R.id.room_name, "field 'roomName'", TextView.class);
    target.roomDesc = Utils.findRequiredViewAsType(source, R.id.room_desc, "field 'roomDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chat, "field 'chatImageView' and method 'chatShow'");
    target.chatImageView = Utils.castView(view, R.id.chat, "field 'chatImageView'", ImageView.class);
    chatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatShow();
      }
    });
    view = Utils.findRequiredView(source, R.id.gift, "field 'giftImageView' and method 'showGiftDialog'");
    target.giftImageView = Utils.castView(view, R.id.gift, "field 'giftImageView'", ImageView.class);
    giftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGiftDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.whisk, "field 'whiskImageView' and method 'playDice'");
    target.whiskImageView = Utils.castView(view, R.id.whisk, "field 'whiskImageView'", ImageView.class);
    whiskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playDice();
      }
    });
    view = Utils.findRequiredView(source, R.id.mic, "field 'micImageView' and method 'changeMic'");
    target.micImageView = Utils.castView(view, R.id.mic, "field 'micImageView'", ImageView.class);
    micView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMic();
      }
    });
    view = Utils.findRequiredView(source, R.id.speaker, "field 'speakerImageView' and method 'changeSpeaker'");
    target.speakerImageView = Utils.castView(view, R.id.speaker, "field 'speakerImageView'", ImageView.class);
    speakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSpeaker();
      }
    });
    target.inputEditText = Utils.findRequiredViewAsType(source, R.id.rc_edit_text, "field 'inputEditText'", EditText.class);
    // These four are bound as plain View with no cast, so any view type at these ids is accepted.
    target.inputDivider = Utils.findRequiredView(source, R.id.rc_input_divider, "field 'inputDivider'");
    target.rcExtension = Utils.findRequiredView(source, R.id.rc_extension, "field 'rcExtension'");
    target.funcContainer = Utils.findRequiredView(source, R.id.func_container, "field 'funcContainer'");
    target.msgList = Utils.findRequiredView(source, R.id.rc_layout_msg_list, "field 'msgList'");
    view = Utils.findRequiredView(source, R.id.voice_pitch, "field 'voicePitch' and method 'showVoicePitch'");
    target.voicePitch = Utils.castView(view, R.id.voice_pitch, "field 'voicePitch'", ImageView.class);
    voicePitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showVoicePitch();
      }
    });
    // Each guest seat is bound here for its click only. The same ids are bound again as ImageView
    // in guestImages below.
    view = Utils.findRequiredView(source, R.id.guest1, "method 'seatClick'");
    guest1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four seats share seatClick and receive the tapped view, so the handler has to tell
        // the seats apart by the view it gets.
        target.seatClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.guest2, "method 'seatClick'");
    guest2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seatClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.guest3, "method 'seatClick'");
    guest3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seatClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.guest4, "method 'seatClick'");
    guest4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.seatClick(p0);
      }
    });
    // Index i in guestImages, guestMicStatusImages and guestNames refers to the same seat: index 0
    // is guest1 and index 3 is guest4.
    target.guestImages = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.guest1, "field 'guestImages'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.guest2, "field 'guestImages'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.guest3, "field 'guestImages'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.guest4, "field 'guestImages'", ImageView.class));
    target.guestMicStatusImages = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.guest1_mic_status, "field 'guestMicStatusImages'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.guest2_mic_status, "field 'guestMicStatusImages'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.guest3_mic_status, "field 'guestMicStatusImages'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.guest4_mic_status, "field 'guestMicStatusImages'", ImageView.class));
    target.guestNames = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.guest1_name, "field 'guestNames'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.guest2_name, "field 'guestNames'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.guest3_name, "field 'guestNames'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.guest4_name, "field 'guestNames'", TextView.class));
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    VoiceRoomActivity target = this.target;
    // A second unbind reaches this check with a null target and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is reset before its fields are cleared, so a repeat call fails at the check
    // above.
    this.target = null;

    // Every bound field is nulled, so the activity no longer holds references to views after
    // unbind.
    target.toolbar = null;
    target.vactorImage = null;
    target.vactorMicStatus = null;
    target.vactorName = null;
    target.roomNum = null;
    target.roomName = null;
    target.roomDesc = null;
    target.chatImageView = null;
    target.giftImageView = null;
    target.whiskImageView = null;
    target.micImageView = null;
    target.speakerImageView = null;
    target.inputEditText = null;
    target.inputDivider = null;
    target.rcExtension = null;
    target.funcContainer = null;
    target.msgList = null;
    target.voicePitch = null;
    target.guestImages = null;
    target.guestMicStatusImages = null;
    target.guestNames = null;

    // Removing each listener drops the view's reference to the captured target. Nulling the field
    // lets the view itself go.
    vactorImageView.setOnClickListener(null);
    vactorImageView = null;
    chatView.setOnClickListener(null);
    chatView = null;
    giftView.setOnClickListener(null);
    giftView = null;
    whiskView.setOnClickListener(null);
    whiskView = null;
    micView.setOnClickListener(null);
    micView = null;
    speakerView.setOnClickListener(null);
    speakerView = null;
    voicePitchView.setOnClickListener(null);
    voicePitchView = null;
    guest1View.setOnClickListener(null);
    guest1View = null;
    guest2View.setOnClickListener(null);
    guest2View = null;
    guest3View.setOnClickListener(null);
    guest3View = null;
    guest4View.setOnClickListener(null);
    guest4View = null;
  }
}
