/*
 * Connects a chat fragment's layout to its fields and click handlers. The constructor looks up
 * each view under the given root by id, casts it where a type is needed, stores it on the target
 * fragment, and hooks clicks on six single views and four menu entries to fragment methods. It
 * keeps its own references to every clickable view so that unbind can later detach those
 * listeners. Unbind reverses the constructor: it clears every fragment field, then removes the
 * listeners.
 */
package com.dd.vactor.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class UserChatFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind, which sets it to null; that null is also how a second
   * unbind call is detected.
   */
  private UserChatFragment target;

  /**
   * Kept only so unbind can remove the click listener from each clickable view; the fragment
   * itself gets no field for the back button or the four menu entries.
   */
  private View moneyTipsView;
  private View menuShowBtnView;
  private View menuHideBtnView;
  private View imgBackView;
  private View menu1View;
  private View menu2View;
  private View menu3View;
  private View menu4View;

  /**
   * Must run on the UI thread, and the source must be the root view that contains every id below.
   * A missing id makes the lookup throw, and the message includes the quoted field or method
   * description.
   */
  @UiThread
  public UserChatFragment_ViewBinding(final UserChatFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.money_tips, "field 'moneyTips' and method 'moneyTips'");
    target.moneyTips = Utils.castView(view, R.id.money_tips, "field 'moneyTips'", ImageView.class);
    moneyTipsView = view;
    // The debouncing listener drops rapid repeated clicks before they reach the fragment method.
    // It also captures the target, which is why unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moneyTips();
      }
    });
    // Bound as a plain View with no cast, so any widget type can sit at this id.
    target.menuControl = Utils.findRequiredView(source, R.id.menu_control, "field 'menuControl'");
    view = Utils.findRequiredView(source, R.id.menu_show_btn, "field 'menuShowBtn' and method 'showPayControl'");
    target.menuShowBtn = Utils.castView(view, R.id.menu_show_btn, "field 'menuShowBtn'", ImageView.class);
    menuShowBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPayControl();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_hide_btn, "field 'menuHideBtn' and method 'hidePayControl'");
    target.menuHideBtn = Utils.castView(view, R.id.menu_hide_btn, "field 'menuHideBtn'", ImageView.class);
    menuHideBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hidePayControl();
      }
    });
    target.menuConfigIcon = Utils.findRequiredViewAsType(source, R.id.menu_config_icon, "field 'menuConfigIcon'", ImageView.class);
    target.menuConfigBtn = Utils.findRequiredViewAsType(source, R.id.menu_config_btn, "field 'menuConfigBtn'", LinearLayout.class);
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.msgNum = Utils.findRequiredViewAsType(source, R.id.msg_num, "field 'msgNum'", TextView.class);
    // The back view is looked up only to attach its click handler; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'gotoBack'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoBack();
      }
    });
    // Each of the four menu entries calls the same fragment method with the clicked view as the
    // argument, so the fragment can tell which entry fired.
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
    // These are the same four views that got click listeners above, looked up again. Every array
    // follows the order 1 to 4, so index 2 picks menu3 in menuItems, menu_icon3 in menuIcons,
    // menu_price3 in menuPrices and menu_name3 in menuNames.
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

  /**
   * Subclasses that override this must call it, because of the CallSuper annotation.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserChatFragment target = this.target;
    // A second call finds the target already null and throws instead of touching fields that are
    // gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a throw from any later step still leaves this
    // binding marked as used.
    this.target = null;

    target.moneyTips = null;
    target.menuControl = null;
    target.menuShowBtn = null;
    target.menuHideBtn = null;
    target.menuConfigIcon = null;
    target.menuConfigBtn = null;
    target.nick = null;
    target.msgNum = null;
    target.menuItems = null;
    target.menuIcons = null;
    target.menuPrices = null;
    target.menuNames = null;

    // Detaching each listener drops the views' references to the fragment held inside the
    // anonymous listeners.
    moneyTipsView.setOnClickListener(null);
    moneyTipsView = null;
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
  }
}
