/*
 * Binds a VactorChatFragment's views and click handlers to the inflated layout passed as source,
 * and undoes both in unbind. The constructor looks up each required id, casts it where a typed
 * field needs it, stores it on the target, and keeps its own reference to every clickable view so
 * unbind can detach the listeners later. unbind may run once per binder; a second call finds
 * target cleared and throws.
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

public class VactorChatFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value here is what marks the bindings as
   * already cleared.
   */
  private VactorChatFragment target;

  /**
   * Kept only so unbind can remove the click listener set on this view; the other View fields
   * below serve the same purpose for their buttons.
   */
  private View menuShowBtnView;
  private View menuHideBtnView;
  private View imgBackView;
  private View menu1View;
  private View menu2View;
  private View menu3View;
  private View menu4View;
  private View menuConfigBtnView;

  @UiThread
  public VactorChatFragment_ViewBinding(final VactorChatFragment target, View source) {
    this.target = target;

    View view;
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.msgNum = Utils.findRequiredViewAsType(source, R.id.msg_num, "field 'msgNum'", TextView.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", TextView.class);
    target.menuControl = Utils.findRequiredView(source, R.id.menu_control, "field 'menuControl'");
    // menu_show_btn is both a field and a click target, so it is looked up once as a plain View,
    // cast to ImageView for the field, and the uncast view receives the listener; the description
    // names both uses for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.menu_show_btn, "field 'menuShowBtn' and method 'menuShow'");
    target.menuShowBtn = Utils.castView(view, R.id.menu_show_btn, "field 'menuShowBtn'", ImageView.class);
    menuShowBtnView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // quick double tap reaches menuShow once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menuShow();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_hide_btn, "field 'menuHideBtn' and method 'menuHide'");
    target.menuHideBtn = Utils.castView(view, R.id.menu_hide_btn, "field 'menuHideBtn'", ImageView.class);
    menuHideBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menuHide();
      }
    });
    target.menuConfigIcon = Utils.findRequiredViewAsType(source, R.id.menu_config_icon, "field 'menuConfigIcon'", ImageView.class);
    // img_back has no field on the target, only a handler, so the view is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'gotoBack'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoBack();
      }
    });
    // The four menu buttons share sendMenuOrder and pass the clicked view p0, so the target must
    // tell them apart from that view; the same ids are looked up again below to fill menuItems.
    view = Utils.findRequiredView(source, R.id.menu1, "method 'sendMenuOrder'");
    menu1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMenuOrder(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu2, "method 'sendMenuOrder'");
    menu2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMenuOrder(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu3, "method 'sendMenuOrder'");
    menu3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMenuOrder(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu4, "method 'sendMenuOrder'");
    menu4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMenuOrder(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_config_btn, "method 'gotoMenuConfig'");
    menuConfigBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoMenuConfig();
      }
    });
    // Index 0 is menu1 through index 3 is menu4, and menuIcons, menuPrices and menuNames follow
    // the same order, so one index addresses one menu slot across all four arrays.
    target.menuItems = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.menu1, "field 'menuItems'"), 
        Utils.findRequiredView(source, R.id.menu2, "field 'menuItems'"), 
        Utils.findRequiredView(source, R.id.menu3, "field 'menuItems'"), 
        Utils.findRequiredView(source, R.id.menu4, "field 'menuItems'"));
    target.menuIcons = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.menu_icon1, "field 'menuIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_icon2, "field 'menuIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_icon3, "field 'menuIcons'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_icon4, "field 'menuIcons'", ImageView.class));
    target.menuPrices = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.menu_price1, "field 'menuPrices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_price2, "field 'menuPrices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_price3, "field 'menuPrices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_price4, "field 'menuPrices'", TextView.class));
    target.menuNames = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.menu_name1, "field 'menuNames'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_name2, "field 'menuNames'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_name3, "field 'menuNames'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.menu_name4, "field 'menuNames'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    VactorChatFragment target = this.target;
    // Reading and clearing target first makes a repeated unbind fail here, before any field or
    // listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nick = null;
    target.msgNum = null;
    target.remark = null;
    target.menuControl = null;
    target.menuShowBtn = null;
    target.menuHideBtn = null;
    target.menuConfigIcon = null;
    target.menuItems = null;
    target.menuIcons = null;
    target.menuPrices = null;
    target.menuNames = null;

    // Removing the listeners drops the anonymous classes' captured reference to the target, so
    // these views no longer call into the fragment after unbind.
    menuShowBtnView.setOnClickListener(null);
    menuShowBtnView = null;
    menuHideBtnView.setOnClickListener(null);
    menuHideBtnView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    menu1View.setOnClickListener(null);
    menu1View = null;
    menu2View.setOnClickListener(null);
    menu2View = null;
    menu3View.setOnClickListener(null);
    menu3View = null;
    menu4View.setOnClickListener(null);
    menu4View = null;
    menuConfigBtnView.setOnClickListener(null);
    menuConfigBtnView = null;
  }
}
