/*
 * Fills the view fields of a SquareListAdapter item holder from an inflated item layout, and
 * clears them again later. The constructor looks up each field by resource id under the source
 * view and checks its type. It keeps the holder so that unbind can null every field. Because
 * unbind also drops the stored holder, a second call to unbind throws instead of doing nothing.
 */
package com.dd.vactor.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class SquareListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder being bound. Unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private SquareListAdapter.ItemViewHolder target;

  @UiThread
  public SquareListAdapter$ItemViewHolder_ViewBinding(SquareListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // The quoted string names the field in the exception that is thrown when the layout has no
    // view with this id, or has one of a different type.
    target.img = Utils.findRequiredViewAsType(source, R.id.square_avatar, "field 'img'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.square_name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.square_time, "field 'time'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.square_price, "field 'price'", TextView.class);
    target.chatBtn = Utils.findRequiredViewAsType(source, R.id.square_chat, "field 'chatBtn'", TextView.class);
    target.squareTag1 = Utils.findRequiredViewAsType(source, R.id.square_tag_1, "field 'squareTag1'", TextView.class);
    target.squareTag2 = Utils.findRequiredViewAsType(source, R.id.square_tag_2, "field 'squareTag2'", TextView.class);
    target.squareVoiceTag1 = Utils.findRequiredViewAsType(source, R.id.square_voicetag_1, "field 'squareVoiceTag1'", TextView.class);
    // Bound as a plain View, so any view type with this id is accepted.
    target.voiceView = Utils.findRequiredView(source, R.id.square_voice, "field 'voiceView'");
    target.voiceLen = Utils.findRequiredViewAsType(source, R.id.voice_len, "field 'voiceLen'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SquareListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.name = null;
    target.time = null;
    target.price = null;
    target.chatBtn = null;
    target.squareTag1 = null;
    target.squareTag2 = null;
    target.squareVoiceTag1 = null;
    target.voiceView = null;
    target.voiceLen = null;
  }
}
