/*
 * Binds a ChatActivity to its views: the constructor finds each required view by id under a root
 * view and stores it in the activity's fields, then hooks a debounced click on the money tips icon
 * to the activity's moneyTips method. unbind undoes this once, clearing the fields and the
 * listener.
 */
package com.dd.vactor.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View moneyTipsView;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    // With no explicit root, views are searched from the window's decor view, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.infoRow = Utils.findRequiredView(source, R.id.info_row, "field 'infoRow'");
    target.actName = Utils.findRequiredViewAsType(source, R.id.act_name, "field 'actName'", TextView.class);
    target.squareTag1 = Utils.findRequiredViewAsType(source, R.id.square_tag_1, "field 'squareTag1'", TextView.class);
    target.squareTag2 = Utils.findRequiredViewAsType(source, R.id.square_tag_2, "field 'squareTag2'", TextView.class);
    target.squareVoiceTag1 = Utils.findRequiredViewAsType(source, R.id.square_voicetag_1, "field 'squareVoiceTag1'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // The view is kept in moneyTipsView so that unbind can still detach its listener after the
    // activity field is cleared.
    view = Utils.findRequiredView(source, R.id.money_tips, "field 'moneyTips' and method 'moneyTips'");
    target.moneyTips = Utils.castView(view, R.id.money_tips, "field 'moneyTips'", ImageView.class);
    moneyTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moneyTips();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoRow = null;
    target.actName = null;
    target.squareTag1 = null;
    target.squareTag2 = null;
    target.squareVoiceTag1 = null;
    target.price = null;
    target.moneyTips = null;

    moneyTipsView.setOnClickListener(null);
    moneyTipsView = null;
  }
}
