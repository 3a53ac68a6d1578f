/*
 * Connects GiftListDialog's bound fields and its two click handlers to views in the dialog's
 * window. The constructor looks up each required id and assigns it, and wires the send and close
 * buttons through debouncing listeners that call sendGift and close. unbind clears the fields and
 * listeners again and may run only once.
 */
package com.dd.vactor.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class GiftListDialog_ViewBinding implements Unbinder {
  private GiftListDialog target;

  private View giftBtnView;

  private View closeView;

  @UiThread
  public GiftListDialog_ViewBinding(GiftListDialog target) {
    // Searches from the window's decor view, so setContentView must already have run, as
    // GiftListDialog does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftListDialog_ViewBinding(final GiftListDialog target, View source) {
    this.target = target;

    target.balanceLabelText = Utils.findRequiredViewAsType(source, R.id.balance_label, "field 'balanceLabelText'", TextView.class);
    target.balanceText = Utils.findRequiredViewAsType(source, R.id.balance, "field 'balanceText'", TextView.class);
    target.numSpinner = Utils.findRequiredViewAsType(source, R.id.gift_num, "field 'numSpinner'", Spinner.class);
    target.giftContainer = Utils.findRequiredViewAsType(source, R.id.gift_container, "field 'giftContainer'", LinearLayout.class);
    target.freeGiftContainer = Utils.findRequiredViewAsType(source, R.id.free_gift_container, "field 'freeGiftContainer'", LinearLayout.class);
    target.userSpinner = Utils.findRequiredViewAsType(source, R.id.user_list, "field 'userSpinner'", Spinner.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.gift_btn, "method 'sendGift'");
    giftBtnView = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap on the send button
    // calls sendGift once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendGift();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftListDialog target = this.target;
    // The first unbind nulls target, so a second one throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.balanceLabelText = null;
    target.balanceText = null;
    target.numSpinner = null;
    target.giftContainer = null;
    target.freeGiftContainer = null;
    target.userSpinner = null;
    target.tabLayout = null;

    // Removing the listeners drops their references to the dialog held by the two buttons.
    giftBtnView.setOnClickListener(null);
    giftBtnView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
