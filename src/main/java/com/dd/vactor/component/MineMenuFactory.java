/*
 * Builds rows for a menu list from the item_mine_menu layout, each with a label and a click
 * behavior chosen by the overload called. The first overload shows an icon and launches a given
 * Activity class. The second hides the icon, fills an optional description and uses a
 * caller-supplied listener. The third hides the icon and shows a prebuilt AlertDialog, optionally
 * raising the keyboard. Every row is inflated without a parent, so the caller must add it to a
 * container.
 */
package com.dd.vactor.component;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.vactor.R;
import com.dd.vactor.util.InputUtil;

public class MineMenuFactory {

    public static View newInstance(final Context context, LayoutInflater inflater,
                                   int imgResId, String text, final Class activity) {

        // Inflating with a null root drops any layout params on the XML root until the view gets a
        // parent.
        View itemView = inflater.inflate(R.layout.item_mine_menu, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Intent is started from the captured context with no extra flags, so callers
                // should pass an Activity context.
                Intent intent = new Intent(context, activity);
                context.startActivity(intent);
            }
        });
        TextView txt = itemView.findViewById(R.id.mine_item_text);
        txt.setText(text);
        ImageView img = itemView.findViewById(R.id.mine_item_image);
        img.setImageResource(imgResId);
        return itemView;
    }

    public static View newInstance(Context context, LayoutInflater inflater,
                                   int imgResId, String text, String desc, View.OnClickListener listener) {

        View itemView = inflater.inflate(R.layout.item_mine_menu, null);
        itemView.setOnClickListener(listener);
        TextView txt = itemView.findViewById(R.id.mine_item_text);
        txt.setText(text);

        // With a null desc the description view keeps whatever text the layout gives it.
        if (desc != null) {
            TextView descTxt = itemView.findViewById(R.id.mine_item_desc);
            descTxt.setText(desc);
        }

        ImageView img = itemView.findViewById(R.id.mine_item_image);
        img.setVisibility(View.GONE);
        return itemView;
    }

    public static View newInstance(final Context context, LayoutInflater inflater,
                                   int imgResId, String text, final AlertDialog dialog, final boolean showInput) {

        View itemView = inflater.inflate(R.layout.item_mine_menu, null);
        itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same dialog instance is shown again on every tap of this row; when
                        // showInput is true, InputUtil is also asked to raise the keyboard.
                        dialog.show();
                        if (showInput) {
                            InputUtil.showInput(context);
                        }
                    }
                }
        );
        TextView txt = itemView.findViewById(R.id.mine_item_text);
        txt.setText(text);
        ImageView img = itemView.findViewById(R.id.mine_item_image);
        img.setVisibility(View.GONE);
        return itemView;
    }

}
