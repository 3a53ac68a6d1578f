package com.dd.vactor.component;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dd.vactor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The duration popups report what was chosen: steps of 5 minutes in duration_choice, minutes in
 * duration_picker.
 */
@RunWith(RobolectricTestRunner.class)
public class DurationWindowsTest {

    private final List<Integer> confirmed = new ArrayList<>();

    private PopupWindow popup(Activity activity, int layout) {
        return new PopupWindow(activity.getLayoutInflater().inflate(layout, null), 480, 800, true);
    }

    @Test
    public void durationChoiceReportsTheTappedNumberOfSteps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow popupWindow = popup(activity, R.layout.duration_choice);
        DurationPopupWindow window = new DurationPopupWindow(popupWindow, activity, new DurationPopupWindow.PopupNumCallback() {
            @Override
            public void onNumConfirm(int num) {
                confirmed.add(num);
            }
        });
        ListView list = (ListView) popupWindow.getContentView().findViewById(R.id.duration_list);
        window.setSelectedNum(3);
        assertEquals(2, list.getCheckedItemPosition());
        assertEquals("15" + activity.getString(R.string.minute), list.getAdapter().getItem(2));

        list.performItemClick(null, 5, 5);
        assertEquals(6, (int) confirmed.get(0));
    }

    @Test
    public void durationPickerReportsMinutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow popupWindow = popup(activity, R.layout.duration_picker);
        DurationPickerWindow window = new DurationPickerWindow(popupWindow, activity, new DurationPickerWindow.PopupNumCallback() {
            @Override
            public void onNumConfirm(int num) {
                confirmed.add(num);
            }
        });
        View ok = popupWindow.getContentView().findViewById(R.id.ok);
        window.setSelectedNum(15);
        ok.performClick();
        window.setSelectedNum(40);
        ok.performClick();
        popupWindow.getContentView().findViewById(R.id.cancel).performClick();
        assertEquals(2, confirmed.size());
        assertEquals(15, (int) confirmed.get(0));
        assertEquals(45, (int) confirmed.get(1));
    }
}
