/*
 * Binds the two views for the manager's card strip into the chat-room fragment's fields and clears
 * them again in unbind. ButterKnife fails at once if either id is missing from the given root.
 */
package com.dd.vactor.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class ChatRoomFragment_ViewBinding implements Unbinder {
  private ChatRoomFragment target;

  @UiThread
  public ChatRoomFragment_ViewBinding(ChatRoomFragment target, View source) {
    this.target = target;

    target.galleryLayout = Utils.findRequiredViewAsType(source, R.id.id_vactor_list, "field 'galleryLayout'", LinearLayout.class);
    target.vactorContainer = Utils.findRequiredViewAsType(source, R.id.vactor_container, "field 'vactorContainer'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRoomFragment target = this.target;
    // A second unbind on the same binding throws here, because this.target is nulled on the first
    // one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.galleryLayout = null;
    target.vactorContainer = null;
  }
}
