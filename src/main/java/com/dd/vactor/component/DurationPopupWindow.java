/*
 * Fills a ListView in an existing popup with twelve single-choice duration rows and wires the tap
 * and cancel handlers. A tap reports the row's position plus one, so no selection needs to be
 * stored. setSelectedNum works the other way: it checks the row for a given number and scrolls to
 * it.
 */
package com.dd.vactor.component;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dd.vactor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the duration_choice popup with a list of durations in 5-minute steps. Tapping one reports
 * its number of steps (1 for 5 minutes) and closes the popup; cancel only closes it.
 */
public class DurationPopupWindow {

    public interface PopupNumCallback {
        void onNumConfirm(int num);
    }

    private static final int STEP_MINUTES = 5;
    private static final int MAX_NUM = 12;

    private ListView durationList;

    public DurationPopupWindow(final PopupWindow popupWindow, Context context, final PopupNumCallback callback) {
        View contentView = popupWindow.getContentView();
        List<String> items = new ArrayList<>();
        // Row n (counting from 1) reads n*5 followed by the minute string, so the rows run from 5
        // to 60 minutes.
        for (int num = 1; num <= MAX_NUM; num++) {
            items.add(num * STEP_MINUTES + context.getString(R.string.minute));
        }
        durationList = contentView.findViewById(R.id.duration_list);
        durationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        durationList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        durationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 becomes 1. The callback gets a count of steps, not minutes, so 3
                // means 15 minutes.
                callback.onNumConfirm(position + 1);
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void setSelectedNum(int num) {
        // Clamps the number to 1..12 before turning it into an index: 0 or a negative number
        // checks the first row, 20 checks the last, and 4 checks index 3 (20 minutes).
        int position = Math.max(1, Math.min(MAX_NUM, num)) - 1;
        durationList.setItemChecked(position, true);
        durationList.setSelection(position);
    }
}
