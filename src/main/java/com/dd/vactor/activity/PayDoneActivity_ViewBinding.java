/*
 * Connects PayDoneActivity's goto_chat view to its gotoChat method through Butterknife, and
 * removes that connection again in unbind.
 */
package com.dd.vactor.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class PayDoneActivity_ViewBinding implements Unbinder {
  private PayDoneActivity target;

  private View gotoChatView;

  @UiThread
  public PayDoneActivity_ViewBinding(PayDoneActivity target) {
    // Uses the window's decor view as the root, so goto_chat is looked up in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayDoneActivity_ViewBinding(final PayDoneActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and the string names the bound method in that
    // error.
    view = Utils.findRequiredView(source, R.id.goto_chat, "method 'gotoChat'");
    gotoChatView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // dispatched, so a quick double tap calls gotoChat once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoChat();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws because the first call cleared target; removing the listener stops
    // the view from calling into the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    gotoChatView.setOnClickListener(null);
    gotoChatView = null;
  }
}
