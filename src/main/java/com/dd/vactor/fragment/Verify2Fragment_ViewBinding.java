/*
 * Connects Verify2Fragment's annotated fields and handlers to the inflated layout. The constructor
 * looks up each required view, assigns the fragment's fields and routes clicks and touches to its
 * handler methods. The record button gets both a click listener and a touch listener, so
 * onRecordBtnClick and onRecordBtnTouch both see its events. unbind undoes this once, clearing the
 * fragment's fields and the listeners.
 */
package com.dd.vactor.fragment;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

/**
 * Keeps the views that received listeners, so unbind can detach them later.
 */
public class Verify2Fragment_ViewBinding implements Unbinder {
  private Verify2Fragment target;

  private View btnRecordView;
  private View btnDeleteView;
  private View submitBtnView;
  private View photoCoverView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public Verify2Fragment_ViewBinding(final Verify2Fragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has the wrong type; the description
    // string names the field in that error.
    target.coverView = Utils.findRequiredViewAsType(source, R.id.auth_cover, "field 'coverView'", ImageView.class);
    target.timer = Utils.findRequiredViewAsType(source, R.id.voice_timer, "field 'timer'", Chronometer.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.auth_desc, "field 'descText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'recordBtn', method 'onRecordBtnClick', and method 'onRecordBtnTouch'");
    target.recordBtn = Utils.castView(view, R.id.btn_record, "field 'recordBtn'", TextView.class);
    btnRecordView = view;
    // DebouncingOnClickListener drops clicks that come before the previous click's posted reset
    // has run, so a rapid double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordBtnClick(p0);
      }
    });
    // The handler's result is returned unchanged; onRecordBtnTouch returns false, so the click
    // listener above still fires.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onRecordBtnTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'deleteBtn' and method 'onDeleteBtnClick'");
    target.deleteBtn = Utils.castView(view, R.id.btn_delete, "field 'deleteBtn'", TextView.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'onSubmitBtnClick'");
    target.submitBtn = Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", Button.class);
    submitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitBtnClick(p0);
      }
    });
    // photo_cover has no field, only a click that calls coverBtnClick.
    view = Utils.findRequiredView(source, R.id.photo_cover, "method 'coverBtnClick'");
    photoCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.coverBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Verify2Fragment target = this.target;
    // A second call throws, because the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverView = null;
    target.timer = null;
    target.descText = null;
    target.recordBtn = null;
    target.deleteBtn = null;
    target.submitBtn = null;

    // Removing the listeners stops these views from calling into the fragment after unbinding.
    btnRecordView.setOnClickListener(null);
    btnRecordView.setOnTouchListener(null);
    btnRecordView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
    photoCoverView.setOnClickListener(null);
    photoCoverView = null;
  }
}
