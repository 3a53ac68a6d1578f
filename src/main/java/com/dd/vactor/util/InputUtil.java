/*
 * Shows or hides the soft keyboard for a view, and switches an EditText between masked and plain
 * text while keeping its selection.
 */
package com.dd.vactor.util;

import android.content.Context;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtil {

    public static void softInputShowWithEText(Context context, View editView){
        // 作用: 让 EditText 获取焦点
        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);
        editView.requestFocus();

        // 作用:自动弹出软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Asks to show the keyboard for this view, then also toggles it with SHOW_FORCED.
        imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void softInputHideWithEText(Context context, View editView){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);
        editView.clearFocus();
        // The view's window token ties the hide request to the window that shows the view.
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    public static void hideEditTextContent(EditText editText){
        // Swapping the transformation method moves the cursor, so the selection is saved first and
        // restored afterwards.
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setSelection(selectionStart,selectionEnd);
    }

    public static void showEditTextContent(EditText editText){
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        // HideReturnsTransformationMethod shows the text unmasked.
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        editText.setSelection(selectionStart,selectionEnd);
    }

    public static void showInput(final Context context) {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one; the toggle runs 200 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }
}
