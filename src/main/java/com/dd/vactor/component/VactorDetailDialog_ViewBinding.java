/*
 * Wires VactorDetailDialog's annotated fields and its three click handlers to views found under a
 * root view, and clears them again in unbind. Each required lookup fails with the quoted field
 * description if the id is missing or has the wrong type. Clicks reach the dialog through
 * DebouncingOnClickListener, which debounces rapid repeat clicks.
 */
package com.dd.vactor.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class VactorDetailDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. That null is the guard against a second unbind.
   */
  private VactorDetailDialog target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View squareVoiceView;

  private View gotoChatView;

  private View closeView;

  @UiThread
  public VactorDetailDialog_ViewBinding(VactorDetailDialog target) {
    // Uses the dialog window's decor view as the root, so the dialog's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VactorDetailDialog_ViewBinding(final VactorDetailDialog target, View source) {
    this.target = target;

    View view;
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.sign = Utils.findRequiredViewAsType(source, R.id.sign, "field 'sign'", TextView.class);
    target.userTag1 = Utils.findRequiredViewAsType(source, R.id.square_tag_1, "field 'userTag1'", TextView.class);
    target.userTag2 = Utils.findRequiredViewAsType(source, R.id.square_tag_2, "field 'userTag2'", TextView.class);
    target.voiceTag = Utils.findRequiredViewAsType(source, R.id.square_voicetag_1, "field 'voiceTag'", TextView.class);
    target.voiceLen = Utils.findRequiredViewAsType(source, R.id.voice_len, "field 'voiceLen'", TextView.class);
    target.playImg = Utils.findRequiredViewAsType(source, R.id.play_img, "field 'playImg'", ImageView.class);
    // square_voice is both the playView field and the target for playVoice clicks.
    view = Utils.findRequiredView(source, R.id.square_voice, "field 'playView' and method 'playVoice'");
    target.playView = view;
    squareVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playVoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.goto_chat, "field 'gotoChat' and method 'gotoChat'");
    // castView checks that the goto_chat view is a TextView before storing it.
    target.gotoChat = Utils.castView(view, R.id.goto_chat, "field 'gotoChat'", TextView.class);
    gotoChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // The order image1 to image5 fixes which album index each thumbnail shows.
    target.imageViews = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.image1, "field 'imageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.image2, "field 'imageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.image3, "field 'imageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.image4, "field 'imageViews'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.image5, "field 'imageViews'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    VactorDetailDialog target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nick = null;
    target.sign = null;
    target.userTag1 = null;
    target.userTag2 = null;
    target.voiceTag = null;
    target.voiceLen = null;
    target.playImg = null;
    target.playView = null;
    target.gotoChat = null;
    target.imageViews = null;

    // Detaching the listeners stops the views from calling back into the dialog after unbind.
    squareVoiceView.setOnClickListener(null);
    squareVoiceView = null;
    gotoChatView.setOnClickListener(null);
    gotoChatView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
