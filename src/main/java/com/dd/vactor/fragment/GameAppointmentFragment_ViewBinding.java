/*
 * Binds the game booking fragment's views to its fields and routes taps on the game row and the
 * book button to gameRowClick and bookClick. unbind clears the fields and then the listeners. The
 * tapped views are kept in this object's own fields so unbind can still detach their listeners
 * after the fragment's fields are gone. unbind may run only once per binding.
 */
package com.dd.vactor.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;
import com.dd.vactor.component.TimerCountdownView;

public class GameAppointmentFragment_ViewBinding implements Unbinder {
  private GameAppointmentFragment target;

  /**
   * Same view as target.gameRow, kept here because unbind nulls the fragment's field before
   * detaching this listener.
   */
  private View gameRowView;

  private View bookBtnView;

  @UiThread
  public GameAppointmentFragment_ViewBinding(final GameAppointmentFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.game_row, "field 'gameRow' and method 'gameRowClick'");
    target.gameRow = Utils.castView(view, R.id.game_row, "field 'gameRow'", TextView.class);
    gameRowView = view;
    // ButterKnife's debouncing listener ignores further debounced clicks until its re-enable post
    // runs, so a double tap reaches gameRowClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gameRowClick();
      }
    });
    target.step1 = Utils.findRequiredViewAsType(source, R.id.step_1, "field 'step1'", LinearLayout.class);
    target.step2 = Utils.findRequiredViewAsType(source, R.id.step_2, "field 'step2'", LinearLayout.class);
    target.countDown = Utils.findRequiredViewAsType(source, R.id.count_down, "field 'countDown'", TextView.class);
    target.vactorTips = Utils.findRequiredViewAsType(source, R.id.vactor_tips, "field 'vactorTips'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.countDownView = Utils.findRequiredViewAsType(source, R.id.count_down_view, "field 'countDownView'", TimerCountdownView.class);
    view = Utils.findRequiredView(source, R.id.book_btn, "field 'bookBtn' and method 'bookClick'");
    target.bookBtn = Utils.castView(view, R.id.book_btn, "field 'bookBtn'", Button.class);
    bookBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookClick();
      }
    });
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'bgImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameAppointmentFragment target = this.target;
    // Nulling this.target first makes a repeated unbind fail with the exception instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gameRow = null;
    target.step1 = null;
    target.step2 = null;
    target.countDown = null;
    target.vactorTips = null;
    target.recyclerView = null;
    target.countDownView = null;
    target.bookBtn = null;
    target.bgImage = null;

    // The listeners capture target, so detaching them drops the views' references to the fragment.
    gameRowView.setOnClickListener(null);
    gameRowView = null;
    bookBtnView.setOnClickListener(null);
    bookBtnView = null;
  }
}
