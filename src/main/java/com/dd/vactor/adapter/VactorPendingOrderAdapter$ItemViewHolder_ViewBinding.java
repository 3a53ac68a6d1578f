/*
 * Connects a pending-order row holder to its views. The constructor looks up six required child
 * views of the given root by id and stores each one, cast to its type, in the holder's public
 * fields. unbind reverses this by nulling the same six fields.
 */
package com.dd.vactor.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class VactorPendingOrderAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private VactorPendingOrderAdapter.ItemViewHolder target;

  @UiThread
  public VactorPendingOrderAdapter$ItemViewHolder_ViewBinding(
      VactorPendingOrderAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field name in the message if the layout lacks the id
    // or the view has another class, so the row layout must contain all six.
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    target.takeOrder = Utils.findRequiredViewAsType(source, R.id.take_order, "field 'takeOrder'", LinearLayout.class);
    target.matchResult = Utils.findRequiredViewAsType(source, R.id.match_result, "field 'matchResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VactorPendingOrderAdapter.ItemViewHolder target = this.target;
    // Clearing target before nulling the fields means only the first unbind succeeds; any later
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nick = null;
    target.type = null;
    target.desc = null;
    target.action = null;
    target.takeOrder = null;
    target.matchResult = null;
  }
}
