/*
 * Binds each cursor row to a one-line list item showing its SUGGEST_COLUMN_TEXT_1 value.
 * getSuggestionText reads the same column at a given position, so the text a row shows matches the
 * text returned when it is picked.
 */
package com.dd.vactor.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Recent queries from the suggestions provider, one line each, for the search box.
 */
public class SearchSuggestionAdapter extends CursorAdapter {

    public SearchSuggestionAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getText(cursor));
    }

    public String getSuggestionText(int position) {
        // getItem returns the adapter's cursor moved to that position, so the row can be read
        // directly.
        return getText((Cursor) getItem(position));
    }

    private static String getText(Cursor cursor) {
        // The cursor must include SUGGEST_COLUMN_TEXT_1, since both binding and getSuggestionText
        // read it through this method.
        return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
    }
}
