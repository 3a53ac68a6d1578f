/*
 * Binds MatchUserDialog's three text fields and its chat handler to views in the dialog's window,
 * and unbind clears them again. Each lookup is required, so a missing id fails when binding
 * instead of leaving a null field.
 */
package com.dd.vactor.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class MatchUserDialog_ViewBinding implements Unbinder {
  private MatchUserDialog target;

  private View chatBtnView;

  @UiThread
  public MatchUserDialog_ViewBinding(MatchUserDialog target) {
    // Searches from the decor view, so the content view must be set before binding, as the dialog
    // does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MatchUserDialog_ViewBinding(final MatchUserDialog target, View source) {
    this.target = target;

    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.requirement = Utils.findRequiredViewAsType(source, R.id.requirement, "field 'requirement'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.chat_btn, "method 'chat'");
    chatBtnView = view;
    // The debouncing listener ignores rapid repeat taps and forwards a tap to chat, which also
    // dismisses the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chat();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchUserDialog target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nick = null;
    target.duration = null;
    target.requirement = null;

    chatBtnView.setOnClickListener(null);
    chatBtnView = null;
  }
}
