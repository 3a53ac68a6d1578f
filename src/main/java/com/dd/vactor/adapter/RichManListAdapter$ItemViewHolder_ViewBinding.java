/*
 * Connects a RichManListAdapter.ItemViewHolder to its row views for ButterKnife. The constructor
 * fills the holder's four view fields and wires the goto_chat view to gotoChat, and unbind clears
 * them again. unbind may run only once per binding, and a second call throws
 * IllegalStateException.
 */
package com.dd.vactor.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class RichManListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private RichManListAdapter.ItemViewHolder target;

  private View gotoChatView;

  @UiThread
  public RichManListAdapter$ItemViewHolder_ViewBinding(RichManListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error message.
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.richValue = Utils.findRequiredViewAsType(source, R.id.rich_value, "field 'richValue'", TextView.class);
    target.timeValue = Utils.findRequiredViewAsType(source, R.id.time_value, "field 'timeValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.goto_chat, "method 'gotoChat'");
    gotoChatView = view;
    // DebouncingOnClickListener ignores repeat clicks until the current one has been handled, so
    // one quick double tap does not open the chat twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoChat(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RichManListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nick = null;
    target.avatar = null;
    target.richValue = null;
    target.timeValue = null;

    // The listener is cleared as well, because it holds target and would otherwise keep the holder
    // reachable.
    gotoChatView.setOnClickListener(null);
    gotoChatView = null;
  }
}
