package com.dd.vactor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTestCase {

    /** The first view under root showing exactly text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the row (the nearest clickable ancestor) that shows text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton)) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Opens the "mine" tab of a main screen and taps its row labelled label; returns the screen. */
    <T extends Activity> T openMine(Activity main, int labelRes) {
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        tap(main.findViewById(R.id.view_pager), main.getString(labelRes));
        return next();
    }

    /** A picture file as the gallery would hand it back. */
    File picture(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Chooses "gallery" in PhotoUtils' choice and answers the pick with the file. */
    void pickFromGallery(Activity a, File file) {
        Dialog choice = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) choice).getListView().performItemClick(null, 1, 1);
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    static void editText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.text_edit)).setText(text);
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses, holds for ms and releases a view, as a finger on a hold-to-record button. */
    static void hold(View v, long ms) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        pass(ms);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + ms, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        pass(300);
    }

    static void positive() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void explore40() throws Exception {
        Activity main = login(VACTOR_MOBILE);
        System.out.println("MAIN " + main.getClass());
        Activity profile = openMine(main, R.string.mine_vactor_profile);
        pass(1500);
        System.out.println("VPROFILE " + profile.getClass() + " " + texts(profile));
        View dv = profile.getWindow().getDecorView();
        idle();
        System.out.println("A " + dv.getWidth());
        dv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        dv.layout(0, 0, 1080, 1920);
        System.out.println("B " + dv.getWidth() + " base " + profile.findViewById(R.id.info_base).getWidth());
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        dv.draw(canvas);
        System.out.println("C " + dv.getWidth() + " base " + profile.findViewById(R.id.info_base).getWidth());
        if (true) return;
        tap(profile.getWindow().getDecorView(), "音质");
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("voice dialog " + texts(d.getWindow().getDecorView()));
        tap(d.getWindow().getDecorView(), "Deep");
        positive();
        pass(800);
        tap(profile.getWindow().getDecorView(), "录音");
        d = ShadowDialog.getLatestDialog();
        hold(d.findViewById(R.id.btn_record), 2600);
        System.out.println("record dialog " + texts(d.getWindow().getDecorView()));
        screenshot(profile, "j40-record");
        positive();
        pass(1500);
        System.out.println("after voice " + lastToast() + " backend " + Backend.user(1001));
        screenshot(profile, "j40-explore2");
    }

    @Test
    public void explore() throws Exception {
        Activity main = login(USER_MOBILE);
        Activity profile = openMine(main, R.string.mine_profile);
        pass(1500);
        System.out.println("PROFILE " + profile.getClass() + " " + texts(profile));
        screenshot(profile, "j39-explore");
        tap(profile.getWindow().getDecorView(), "昵称");
        editText("Tommy");
        pass(1000);
        System.out.println("after nick " + texts(profile) + " toast " + lastToast() + " backend " + Backend.user(2001));
        profile.findViewById(R.id.mine_avatar).performClick();
        idle();
        pickFromGallery(profile, picture("a.png", Color.RED));
        pass(1500);
        System.out.println("after avatar toast " + lastToast() + " backend " + Backend.user(2001));
        screenshot(profile, "j39-explore2");
    }
}
