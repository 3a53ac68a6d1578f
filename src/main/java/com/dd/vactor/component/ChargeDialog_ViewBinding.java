/*
 * ButterKnife binder for ChargeDialog: the constructor finds each required view in the given root,
 * attaches debounced click listeners that call selectProduct or doCharge, and fills the dialog's
 * products and prices arrays. unbind reverses this once, clearing the arrays and listeners and
 * dropping the target.
 */
package com.dd.vactor.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class ChargeDialog_ViewBinding implements Unbinder {
  private ChargeDialog target;

  private View product1View;

  private View product2View;

  private View product3View;

  private View product4View;

  private View payBtnView;

  @UiThread
  public ChargeDialog_ViewBinding(ChargeDialog target) {
    // Uses the dialog window's decor view as the root for every lookup, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChargeDialog_ViewBinding(final ChargeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text passed in names the member in that
    // error.
    view = Utils.findRequiredView(source, R.id.product_1, "method 'selectProduct'");
    product1View = view;
    // ButterKnife's debouncing listener ignores a click that comes in straight after another, so
    // one fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_2, "method 'selectProduct'");
    product2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_3, "method 'selectProduct'");
    product3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_4, "method 'selectProduct'");
    product4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    // The same debouncing guards the pay button, so a quick burst of taps starts a single
    // doCharge.
    view = Utils.findRequiredView(source, R.id.pay_btn, "method 'doCharge'");
    payBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doCharge();
      }
    });
    // Order must match product_1..product_4 and price_1..price_4: selectProduct turns array
    // position into productId and uses the same position in prices.
    target.products = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.product_1, "field 'products'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.product_2, "field 'products'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.product_3, "field 'products'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.product_4, "field 'products'", LinearLayout.class));
    target.prices = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.price_1, "field 'prices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_2, "field 'prices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_3, "field 'prices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_4, "field 'prices'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargeDialog target = this.target;
    // A second unbind fails here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.products = null;
    target.prices = null;

    // Removing the listeners stops these views from calling into the released dialog.
    product1View.setOnClickListener(null);
    product1View = null;
    product2View.setOnClickListener(null);
    product2View = null;
    product3View.setOnClickListener(null);
    product3View = null;
    product4View.setOnClickListener(null);
    product4View = null;
    payBtnView.setOnClickListener(null);
    payBtnView = null;
  }
}
