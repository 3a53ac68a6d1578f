/*
 * Binds the pay-order fragment's views and listeners from a source view and undoes that binding on
 * unbind. The constructor looks up each required view by id and stores it in the fragment's
 * fields. It attaches a text watcher to the memo field and click listeners to the duration row and
 * the pay button, and keeps those three views here so unbind can detach them. unbind clears the
 * target first, so a second call throws, then nulls the fragment fields and removes every
 * listener.
 */
package com.dd.vactor.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class PayOrderDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null value to detect a repeated call.
   */
  private PayOrderDetailFragment target;

  /**
   * Kept so unbind removes the watcher from the same view it was added to.
   */
  private View persionalMemoView;

  private TextWatcher persionalMemoViewTextWatcher;

  private View durationRowView;

  private View gotoPayView;

  @UiThread
  public PayOrderDetailFragment_ViewBinding(final PayOrderDetailFragment target, View source) {
    this.target = target;

    View view;
    target.vactorName = Utils.findRequiredViewAsType(source, R.id.vactor_name, "field 'vactorName'", TextView.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.vactor_avatar, "field 'avatarImageView'", ImageView.class);
    // Looked up as a plain View first because it serves both as a field and as the host of the
    // text watcher, and the description names both uses for a missing-id error.
    view = Utils.findRequiredView(source, R.id.persional_memo, "field 'persionalMemo' and method 'textChange'");
    target.persionalMemo = Utils.castView(view, R.id.persional_memo, "field 'persionalMemo'", EditText.class);
    persionalMemoView = view;
    persionalMemoViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.textChange(p0);
      }
    };
    ((TextView) view).addTextChangedListener(persionalMemoViewTextWatcher);
    target.durationNum = Utils.findRequiredViewAsType(source, R.id.duration_num, "field 'durationNum'", TextView.class);
    target.totalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'totalPrice'", TextView.class);
    target.numTips = Utils.findRequiredViewAsType(source, R.id.num_tips, "field 'numTips'", TextView.class);
    target.payPrice = Utils.findRequiredViewAsType(source, R.id.pay_price, "field 'payPrice'", TextView.class);
    // This row has no fragment field, so the view is kept only for its click listener.
    view = Utils.findRequiredView(source, R.id.duration_row, "method 'durationRowClick'");
    durationRowView = view;
    // The debouncing listener keeps rapid repeated taps from reaching the fragment more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.durationRowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.goto_pay, "method 'gotoPay'");
    gotoPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoPay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayOrderDetailFragment target = this.target;
    // Fails fast on a second unbind instead of repeating cleanup on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vactorName = null;
    target.avatarImageView = null;
    target.persionalMemo = null;
    target.durationNum = null;
    target.totalPrice = null;
    target.numTips = null;
    target.payPrice = null;
    ((TextView) persionalMemoView).removeTextChangedListener(persionalMemoViewTextWatcher);
    persionalMemoViewTextWatcher = null;
    persionalMemoView = null;
    durationRowView.setOnClickListener(null);
    durationRowView = null;
    gotoPayView.setOnClickListener(null);
    gotoPayView = null;
  }
}
