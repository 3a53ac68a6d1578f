/*
 * Binds the fragment's views to its fields and sends taps on three of them to its handler methods,
 * then undoes all of it in unbind. The constructor looks up every view by id in the given root,
 * and ButterKnife fails at once if one is missing. The three clickable views are also kept in this
 * object's own fields. unbind can therefore still detach their listeners after it has nulled the
 * fragment's fields. unbind may run only once per binding.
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

public class AppointmentFragment_ViewBinding implements Unbinder {
  private AppointmentFragment target;

  /**
   * Same view as target.requirement, kept here because unbind nulls the fragment's field before it
   * detaches this view's listener.
   */
  private View requirementRowView;

  private View durationRowView;

  private View bookBtnView;

  @UiThread
  public AppointmentFragment_ViewBinding(final AppointmentFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.requirement_row, "field 'requirement' and method 'requirementRowClick'");
    target.requirement = Utils.castView(view, R.id.requirement_row, "field 'requirement'", TextView.class);
    requirementRowView = view;
    // ButterKnife's debouncing listener ignores further debounced clicks until its re-enable post
    // runs, so a fast double tap reaches requirementRowClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requirementRowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.duration_row, "field 'durationRow' and method 'durationRowClick'");
    target.durationRow = Utils.castView(view, R.id.duration_row, "field 'durationRow'", TextView.class);
    durationRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.durationRowClick();
      }
    });
    // Views with no click handler are found and cast to the field's type in one call.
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
    // Nulling this.target before clearing anything makes a second unbind fail with the exception
    // rather than touching fields again.
    AppointmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requirement = null;
    target.durationRow = null;
    target.step1 = null;
    target.step2 = null;
    target.countDown = null;
    target.vactorTips = null;
    target.recyclerView = null;
    target.countDownView = null;
    target.bookBtn = null;
    target.bgImage = null;

    // The anonymous listeners capture target, so detaching them drops the views' references to the
    // fragment.
    requirementRowView.setOnClickListener(null);
    requirementRowView = null;
    durationRowView.setOnClickListener(null);
    durationRowView = null;
    bookBtnView.setOnClickListener(null);
    bookBtnView = null;
  }
}
