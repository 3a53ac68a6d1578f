/*
 * Connects LoginActivity's annotated fields and click methods to views in its layout, and undoes
 * this in unbind. The one-argument constructor uses the activity window's decor view as the root.
 * The other looks up each id, fails if it is absent, casts it to the field type and attaches click
 * listeners that call back into the activity. It keeps the clickable views in fields so unbind can
 * later remove their listeners.
 */
package com.dd.vactor.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View getCodeView;

  private View loginBtnView;

  private View wxLoginBtnView;

  private View qqLoginBtnView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.bgColor = Utils.findRequiredView(source, R.id.bg_color, "field 'bgColor'");
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'bgImg'", ImageView.class);
    target.accountText = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'accountText'", EditText.class);
    target.codeText = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'codeText'", EditText.class);
    // get_code serves both as the getCode field and as the doGetCode click target, so one lookup
    // supplies both.
    view = Utils.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'doGetCode'");
    target.getCode = Utils.castView(view, R.id.get_code, "field 'getCode'", TextView.class);
    getCodeView = view;
    // DebouncingOnClickListener wraps doClick so that rapid repeated taps are filtered before they
    // reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doGetCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'doLogin'");
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_login_btn, "method 'wxLogin'");
    wxLoginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wxLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_login_btn, "method 'qqLogin'");
    qqLoginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of repeating the teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgColor = null;
    target.bgImg = null;
    target.accountText = null;
    target.codeText = null;
    target.getCode = null;

    // Removing each listener drops the views' references to the activity through the anonymous
    // listeners.
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    wxLoginBtnView.setOnClickListener(null);
    wxLoginBtnView = null;
    qqLoginBtnView.setOnClickListener(null);
    qqLoginBtnView = null;
  }
}
