/*
 * Fills the six view fields of a VactorListAdapterV2 item holder from its inflated layout, looking
 * each one up by resource id with a type check. On unbind it nulls those fields and the kept
 * holder, so a second unbind throws.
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

public class VactorListAdapterV2$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. The null check on it guards against unbinding twice.
   */
  private VactorListAdapterV2.ItemViewHolder target;

  @UiThread
  public VactorListAdapterV2$ItemViewHolder_ViewBinding(VactorListAdapterV2.ItemViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.userTag1 = Utils.findRequiredViewAsType(source, R.id.square_tag_1, "field 'userTag1'", TextView.class);
    target.userTag2 = Utils.findRequiredViewAsType(source, R.id.square_tag_2, "field 'userTag2'", TextView.class);
    target.voiceTag = Utils.findRequiredViewAsType(source, R.id.square_voicetag_1, "field 'voiceTag'", TextView.class);
    // Required like the other fields, so a layout without vactor_corner fails when the holder is
    // created rather than later.
    target.vactorCorner = Utils.findRequiredViewAsType(source, R.id.vactor_corner, "field 'vactorCorner'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VactorListAdapterV2.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.nick = null;
    target.userTag1 = null;
    target.userTag2 = null;
    target.voiceTag = null;
    target.vactorCorner = null;
  }
}
