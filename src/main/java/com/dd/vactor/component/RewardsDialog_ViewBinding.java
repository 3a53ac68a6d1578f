/*
 * Wires RewardsDialog's annotated fields and handlers to its views, and undoes that wiring in
 * unbind(). The constructor finds each required view in the source tree, assigns the dialog's
 * fields, attaches a TextWatcher that forwards onTextChanged to moneyChange, and adds debounced
 * click listeners that call gotoCharge and rewards. The views that got listeners are kept here so
 * unbind() can detach exactly those and null every field it set.
 */
package com.dd.vactor.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class RewardsDialog_ViewBinding implements Unbinder {
  private RewardsDialog target;

  private View moneyNumView;
  private TextWatcher moneyNumTextWatcher;
  private View chargeBtnView;
  private View rewardsBtnView;

  @UiThread
  public RewardsDialog_ViewBinding(RewardsDialog target) {
    // The one-argument form searches the dialog window's decor view, so the content layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RewardsDialog_ViewBinding(final RewardsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the message names the field and method
    // that needed the view.
    view = Utils.findRequiredView(source, R.id.money_num, "field 'moneyNum' and method 'moneyChange'");
    target.moneyNum = Utils.castView(view, R.id.money_num, "field 'moneyNum'", EditText.class);
    moneyNumView = view;
    // Only onTextChanged forwards to the dialog; the other two callbacks do nothing, so
    // moneyChange receives the full new text on each edit.
    moneyNumTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.moneyChange(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(moneyNumTextWatcher);
    target.balanceText = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balanceText'", TextView.class);
    target.tipsText = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tipsText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.charge_btn, "method 'gotoCharge'");
    chargeBtnView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap does not run gotoCharge twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoCharge();
      }
    });
    view = Utils.findRequiredView(source, R.id.rewards_btn, "method 'rewards'");
    rewardsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rewards();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardsDialog target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moneyNum = null;
    target.balanceText = null;
    target.tipsText = null;

    ((TextView) moneyNumView).removeTextChangedListener(moneyNumTextWatcher);
    // The watcher is removed from the stored view before both references are dropped.
    moneyNumTextWatcher = null;
    moneyNumView = null;

    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;
    rewardsBtnView.setOnClickListener(null);
    rewardsBtnView = null;
  }
}
