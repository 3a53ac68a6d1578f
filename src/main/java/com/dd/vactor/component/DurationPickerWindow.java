/*
 * Binds a wheel picker in an existing popup's content view to a list of Duration items and wires
 * the popup's OK and cancel buttons. The selection listener copies the minutes of the chosen item
 * into selectedNum, which OK hands to the callback. setSelectedNum moves the wheel and sets
 * selectedNum together, so both stay in step whether the user turns the wheel or code sets it.
 */
package com.dd.vactor.component;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dd.vactor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the duration_picker popup with a wheel of durations in minutes (15 to 120, in steps of 15).
 * OK reports the minutes on the wheel and closes the popup; cancel only closes it.
 */
public class DurationPickerWindow {

    public interface PopupNumCallback {
        void onNumConfirm(int num);
    }

    private static final int STEP_MINUTES = 15;
    private static final int MAX_MINUTES = 120;

    private WheelPicker numPicker;
    private List<Duration> durations = new ArrayList<>();
    /**
     * Starts at the first item, so OK reports 15 when the wheel was never turned or set.
     */
    private int selectedNum = STEP_MINUTES;

    public DurationPickerWindow(final PopupWindow popupWindow, Context context, final PopupNumCallback callback) {
        View contentView = popupWindow.getContentView();
        // Builds 8 entries: 15, 30, 45, up to 120. Changing either constant changes both the
        // number of entries and the largest value.
        for (int minutes = STEP_MINUTES; minutes <= MAX_MINUTES; minutes += STEP_MINUTES) {
            durations.add(new Duration(minutes, context.getString(R.string.minute)));
        }
        numPicker = contentView.findViewById(R.id.num_picker);
        // Each wheel label comes from Duration.toString, for example 45 followed by the minute
        // string.
        numPicker.setData(durations);
        numPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                selectedNum = ((Duration) data).minutes;
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNumConfirm(selectedNum);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Puts the wheel on the given minutes, or on the nearest longer duration it holds.
     */
    public void setSelectedNum(int num) {
        // The default is the last entry, so any value above 120 lands on 120. Example: 50 is not
        // on the wheel, and the first entry at or above it is 60 at index 3; 10 gives index 0,
        // which is 15.
        int position = durations.size() - 1;
        for (int i = 0; i < durations.size(); i++) {
            if (durations.get(i).minutes >= num) {
                position = i;
                break;
            }
        }
        // Sets selectedNum directly so it matches the wheel's item without depending on the
        // selection listener firing.
        selectedNum = durations.get(position).minutes;
        numPicker.setSelectedItemPosition(position);
    }

    /**
     * Wheel item that pairs a minutes value with the localized unit text; only minutes is read
     * back.
     */
    private static class Duration {
        int minutes;
        String unit;

        Duration(int minutes, String unit) {
            this.minutes = minutes;
            this.unit = unit;
        }

        @Override
        public String toString() {
            return minutes + unit;
        }
    }
}
