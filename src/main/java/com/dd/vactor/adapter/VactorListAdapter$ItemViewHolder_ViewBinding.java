/*
 * Fills the view fields of a VactorListAdapter item holder from its inflated layout, and clears
 * them on unbind. Each field is looked up by resource id under the source view, with a type check.
 * The holder is kept so unbind can null all fields. Because unbind also clears the stored holder,
 * a second call throws.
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

public class VactorListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind. A non-null value means the fields are still bound.
   */
  private VactorListAdapter.ItemViewHolder target;

  @UiThread
  public VactorListAdapter$ItemViewHolder_ViewBinding(VactorListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    // The tag fields reuse the square_* ids, so the item_vactor layout must contain views with
    // those ids.
    target.userTag1 = Utils.findRequiredViewAsType(source, R.id.square_tag_1, "field 'userTag1'", TextView.class);
    target.userTag2 = Utils.findRequiredViewAsType(source, R.id.square_tag_2, "field 'userTag2'", TextView.class);
    target.voiceTag = Utils.findRequiredViewAsType(source, R.id.square_voicetag_1, "field 'voiceTag'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // Taken as a plain View with no type check, unlike the other fields.
    target.voiceView = Utils.findRequiredView(source, R.id.square_voice, "field 'voiceView'");
    target.voiceLen = Utils.findRequiredViewAsType(source, R.id.voice_len, "field 'voiceLen'", TextView.class);
    target.playImg = Utils.findRequiredViewAsType(source, R.id.play_img, "field 'playImg'", ImageView.class);
    target.chatBtn = Utils.findRequiredViewAsType(source, R.id.goto_chat, "field 'chatBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VactorListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.nick = null;
    target.userTag1 = null;
    target.userTag2 = null;
    target.voiceTag = null;
    target.price = null;
    target.voiceView = null;
    target.voiceLen = null;
    target.playImg = null;
    target.chatBtn = null;
  }
}
