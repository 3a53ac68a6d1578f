/*
 * Builds one key/value row from the item_profile layout, with an optional click listener and an
 * optional detail icon. When hideDetailIcon is true, the icon is removed and the row is made
 * non-clickable after any listener was attached.
 */
package com.dd.vactor.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.vactor.R;

public class ProfileItemFactory {

    public static View newInstance(LayoutInflater inflater, String key, String value,
                                   boolean hideDetailIcon, View.OnClickListener listener) {


        View itemView = inflater.inflate(R.layout.item_profile, null);
        if( listener != null) {
            itemView.setOnClickListener(listener);
        }
        TextView keyText = itemView.findViewById(R.id.info_key);
        keyText.setText(key);
        TextView valueText = itemView.findViewById(R.id.info_value);
        valueText.setText(value);
        if (hideDetailIcon) {
            ImageView detail = itemView.findViewById(R.id.info_detail);
            detail.setVisibility(View.GONE);
            // setOnClickListener above makes the row clickable, so this must run after it to turn
            // that off. A null listener leaves clickability as the layout defines it.
            itemView.setClickable(false);
        }
        return itemView;
    }

}
