/*
 * Attaches click listeners to the gift, leave-seat and cancel buttons of a
 * VoiceRoomOperationDialog, calling its showGiftDialog, offSeat and cancelDialog methods. Each
 * button view is kept so unbind can remove its listener. unbind may be called only once.
 */
package com.dd.vactor.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class VoiceRoomOperationDialog_ViewBinding implements Unbinder {
  private VoiceRoomOperationDialog target;

  private View giftBtnView;
  private View offSeatBtnView;
  private View cancelBtnView;

  @UiThread
  public VoiceRoomOperationDialog_ViewBinding(VoiceRoomOperationDialog target) {
    // Looks views up under the dialog window's decor view, so the dialog's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceRoomOperationDialog_ViewBinding(final VoiceRoomOperationDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing, naming the method in the error message.
    view = Utils.findRequiredView(source, R.id.gift_btn, "method 'showGiftDialog'");
    giftBtnView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap cannot open two gift
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGiftDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.off_seat_btn, "method 'offSeat'");
    offSeatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.offSeat();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'cancelDialog'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceRoomOperationDialog target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each listener stops a click that arrives after unbind from reaching the dialog.
    giftBtnView.setOnClickListener(null);
    giftBtnView = null;
    offSeatBtnView.setOnClickListener(null);
    offSeatBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
