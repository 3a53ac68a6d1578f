/*
 * Connects IDAuthActivity's annotated fields and click handlers to its layout. The constructor
 * looks up each view by id, assigns the seven fields, and attaches debouncing click listeners that
 * call the four handler methods. It keeps references to the clicked views so that unbind can
 * detach their listeners and null every field, after which the binding cannot be unbound again.
 */
package com.dd.vactor.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class IDAuthActivity_ViewBinding implements Unbinder {
  private IDAuthActivity target;

  /**
   * The clickable views are held only so unbind can remove their listeners.
   */
  private View buttonView;

  private View photoFrontView;

  private View photoBackView;

  private View photoHandView;

  @UiThread
  public IDAuthActivity_ViewBinding(IDAuthActivity target) {
    // Searches the whole window decor view, so it works only after the activity's content view is
    // set, as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IDAuthActivity_ViewBinding(final IDAuthActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view has the wrong type, and the message
    // names the field.
    target.realNameText = Utils.findRequiredViewAsType(source, R.id.real_name, "field 'realNameText'", TextInputEditText.class);
    target.idCardText = Utils.findRequiredViewAsType(source, R.id.id_card, "field 'idCardText'", TextInputEditText.class);
    target.alipayAccountText = Utils.findRequiredViewAsType(source, R.id.alipay_account, "field 'alipayAccountText'", TextInputEditText.class);
    target.imgFront = Utils.findRequiredViewAsType(source, R.id.img_front, "field 'imgFront'", ImageView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.imgHand = Utils.findRequiredViewAsType(source, R.id.img_hand, "field 'imgHand'", ImageView.class);
    // One view serves as both the submitBtn field and the submit click target, so it is looked up
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.button, "field 'submitBtn' and method 'onSubmitBtnClick'");
    target.submitBtn = Utils.castView(view, R.id.button, "field 'submitBtn'", Button.class);
    buttonView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_front, "method 'onPhotoFrontClick'");
    photoFrontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoFrontClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_back, "method 'onPhotoBackClick'");
    photoBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_hand, "method 'onPhotoHandClick'");
    photoHandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoHandClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IDAuthActivity target = this.target;
    // Clearing target on the first call makes a second unbind throw rather than touch views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.realNameText = null;
    target.idCardText = null;
    target.alipayAccountText = null;
    target.imgFront = null;
    target.imgBack = null;
    target.imgHand = null;
    target.submitBtn = null;

    // Removing the listeners stops the views from holding the activity through the click closures.
    buttonView.setOnClickListener(null);
    buttonView = null;
    photoFrontView.setOnClickListener(null);
    photoFrontView = null;
    photoBackView.setOnClickListener(null);
    photoBackView = null;
    photoHandView.setOnClickListener(null);
    photoHandView = null;
  }
}
