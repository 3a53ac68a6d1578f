/*
 * Butter Knife view binding for PayOrderChannelFragment. The constructor finds the required views
 * in the inflated source and fills the fragment's fields. It attaches debouncing click listeners
 * that pass the three channel rows to payChannelChange and the pay button to gotoPay. unbind
 * clears those fields, detaches the listeners and may be called only once.
 */
package com.dd.vactor.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class PayOrderChannelFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind finds null and throws.
   */
  private PayOrderChannelFragment target;

  /**
   * The clickable row views are kept only so that unbind can remove their listeners.
   */
  private View wxRowView;

  private View alipayRowView;

  private View qqRowView;

  private View gotoPayView;

  @UiThread
  public PayOrderChannelFragment_ViewBinding(final PayOrderChannelFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing from the layout or the view has another type.
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.vactor_avatar, "field 'avatarImageView'", ImageView.class);
    target.vactorName = Utils.findRequiredViewAsType(source, R.id.vactor_name, "field 'vactorName'", TextView.class);
    target.vactorMin = Utils.findRequiredViewAsType(source, R.id.vactor_min, "field 'vactorMin'", TextView.class);
    target.totalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'totalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wx_row, "method 'payChannelChange'");
    wxRowView = view;
    // A debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // reaches payChannelChange only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payChannelChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.alipay_row, "method 'payChannelChange'");
    alipayRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payChannelChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_row, "method 'payChannelChange'");
    qqRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payChannelChange(p0);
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
    // The array order is wx, alipay, qq, as in the @BindViews declaration that payChannelChange
    // iterates.
    target.selectedImages = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.wx_selected, "field 'selectedImages'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.alipay_selected, "field 'selectedImages'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.qq_selected, "field 'selectedImages'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    PayOrderChannelFragment target = this.target;
    // Guards against clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImageView = null;
    target.vactorName = null;
    target.vactorMin = null;
    target.totalPrice = null;
    target.selectedImages = null;

    // The listeners are removed so that the rows no longer reference the fragment.
    wxRowView.setOnClickListener(null);
    wxRowView = null;
    alipayRowView.setOnClickListener(null);
    alipayRowView = null;
    qqRowView.setOnClickListener(null);
    qqRowView = null;
    gotoPayView.setOnClickListener(null);
    gotoPayView = null;
  }
}
