/*
 * Connects the voice-room row holder to its single image view. The constructor looks up the
 * required room_img child as an ImageView and stores it; unbind nulls it and clears the target, so
 * a second unbind throws IllegalStateException.
 */
package com.dd.vactor.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class VoiceRoomListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private VoiceRoomListAdapter.ItemViewHolder target;

  @UiThread
  public VoiceRoomListAdapter$ItemViewHolder_ViewBinding(VoiceRoomListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceRoomListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
  }
}
