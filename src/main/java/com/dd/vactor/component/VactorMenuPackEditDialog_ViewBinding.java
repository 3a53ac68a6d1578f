/*
 * Binds the views of a VactorMenuPackEditDialog layout to that dialog's fields, and sends price
 * edits and two button clicks to its methods. The constructor looks up every view by id under the
 * source view. It keeps the price, close and save views in its own fields so that unbind can
 * detach exactly the listeners it attached. unbind clears the target's view fields and those
 * listeners, and may run only once.
 */
package com.dd.vactor.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dd.vactor.R;

public class VactorMenuPackEditDialog_ViewBinding implements Unbinder {
  private VactorMenuPackEditDialog target;

  private View priceView;
  private TextWatcher priceTextWatcher;
  private View closeView;
  private View saveMenuView;

  @UiThread
  public VactorMenuPackEditDialog_ViewBinding(VactorMenuPackEditDialog target) {
    // Uses the dialog window's decor view as the search root, so the dialog's content must already
    // contain every id looked up below.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VactorMenuPackEditDialog_ViewBinding(final VactorMenuPackEditDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.price, "field 'price' and method 'priceChange'");
    target.price = Utils.castView(view, R.id.price, "field 'price'", EditText.class);
    priceView = view;
    // Only onTextChanged forwards, handing priceChange the field's whole current text on each
    // edit. The instance is kept so unbind can remove this same watcher.
    priceTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        target.priceChange(charSequence);
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(priceTextWatcher);
    target.rmb = Utils.findRequiredViewAsType(source, R.id.rmb, "field 'rmb'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    // The debouncing listener suppresses rapid repeat clicks before calling close.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'saveMenu'");
    saveMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveMenu();
      }
    });
    // Both arrays are filled in id order, so index 0 holds name1 and menu1, and index 2 holds
    // name3 and menu3.
    target.names = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.name1, "field 'names'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.name2, "field 'names'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.name3, "field 'names'", TextView.class));
    target.menus = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.menu1, "field 'menus'", CheckBox.class), 
        Utils.findRequiredViewAsType(source, R.id.menu2, "field 'menus'", CheckBox.class), 
        Utils.findRequiredViewAsType(source, R.id.menu3, "field 'menus'", CheckBox.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    VactorMenuPackEditDialog target = this.target;
    // A second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the cleanup, so any later call hits the check above.
    this.target = null;

    target.price = null;
    target.rmb = null;
    target.names = null;
    target.menus = null;

    ((TextView) priceView).removeTextChangedListener(priceTextWatcher);
    priceTextWatcher = null;
    priceView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    saveMenuView.setOnClickListener(null);
    saveMenuView = null;
  }
}
