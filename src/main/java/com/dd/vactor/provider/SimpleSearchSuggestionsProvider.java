/*
 * Stores recent search queries as suggestions by calling setupSuggestions with its authority and
 * mode in the constructor; DATABASE_MODE_QUERIES records only the query text.
 */
package com.dd.vactor.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SimpleSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.bobo.vactor.provider.SimpleSearchSuggestionsProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    private final static String LOG_TAG = SimpleSearchSuggestionsProvider.class.getSimpleName();

    public  SimpleSearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
