/*
 * Shows the results of a search query as a list of square items, and lets the user open an item,
 * start a chat with its owner or play its voice clip. The query arrives in an ACTION_SEARCH
 * intent, first in onCreate and later in onNewIntent. handleIntent stores it in queryString and
 * records it as a recent query. loadData then fetches matches from IndexService and refills
 * dataList, which the adapter reads directly. The toolbar search view is seeded with the current
 * query and offers saved queries as suggestions, while one MediaPlayer plays one clip at a time,
 * tracked through currentVoiceBtn, and is released when the activity pauses or stops.
 */
package com.dd.vactor.activity;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.AbstractListAdapter;
import com.dd.vactor.adapter.SearchSuggestionAdapter;
import com.dd.vactor.adapter.SquareListAdapter;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.User;
import com.dd.vactor.component.SquareItemDecoration;
import com.dd.vactor.provider.SimpleSearchSuggestionsProvider;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.ActivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends UmengBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh)
    public SwipeRefreshLayout mSwipeLayout;

    @BindView(R.id.no_data_tips)
    public TextView noDataTipsView;

    /**
     * Current search text, set only by handleIntent; loadData sends it to the server and the menu
     * puts it back into the search view.
     */
    private String queryString;

    private SearchSuggestionAdapter mSuggestionAdapter;

    /**
     * The adapter is built over this same list, so results are changed in place and then announced
     * with notifyDataSetChanged, never swapped for a new list.
     */
    private List<SquareItem> dataList = new ArrayList<>();

    private SquareListAdapter adapter;

    /**
     * Voice button of the clip that is playing or preparing, or null when there is none; a tap on
     * this same view stops playback instead of starting a clip.
     */
    private View currentVoiceBtn;

    /**
     * stopPlayer releases this and sets it to null on pause and on stop; onResume makes a new one.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.search_result));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        // Runs before loadData is posted below, so the first request already carries the query
        // from the launching intent.
        handleIntent(getIntent());
        mediaPlayer = new MediaPlayer();

        mSwipeLayout.setColorSchemeResources(R.color.blue);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SquareItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new SquareListAdapter(this, dataList);
        adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is an index into dataList because the adapter shows that very list.
                SquareItem dataItem = dataList.get(position);
                Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                intent.putExtra("data", dataItem);
                startActivity(intent);
            }
        });

        adapter.setOnChatClickListener(new SquareListAdapter.OnChatClickListener() {
            @Override
            public void onChatClick(View view, int position) {
                SquareItem dataItem = dataList.get(position);
                User u = UserInfoManager.getInstance().getUser();
                // With no logged-in user, the chat target's uid and nick and the item go to the
                // login screen in a bundle tagged with the chat referer type, instead of opening
                // the conversation.
                if (u == null) {
                    Bundle data = new Bundle();
                    data.putInt("type", ActivityUtil.REFERER_TYPE_CHAT);
                    data.putLong("uid", dataItem.getUid());
                    data.putString("nick", dataItem.getNick());
                    data.putSerializable("data", dataItem);
                    ActivityUtil.gotoLoginActivity(SearchActivity.this, data);
                } else {
                    // A chat with the owner of one's own item is refused with a toast.
                    if (UserInfoManager.getInstance().getUser().getUid() == dataItem.getUid()) {
                        Toast.makeText(SearchActivity.this, getString(R.string.can_not_interactive_with_yourself), Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityUtil.gotoPrivateConversation(SearchActivity.this, dataItem.getUid() + "", dataItem.getNick(), dataItem);
                    }
                }
            }
        });

        adapter.setOnVoiceClickListener(new SquareListAdapter.OnVoiceClickListener() {
            @Override
            public void onVoiceClick(View view, int position) {
                // A second tap on the button whose clip is playing stops it, and no button counts
                // as playing afterwards.
                if (view.equals(currentVoiceBtn)) {
                    mediaPlayer.stop();
                    currentVoiceBtn = null;
                } else {
                    // On a switch to another item, the old button becomes tappable again and the
                    // new one stays disabled until its clip is prepared, so it can't be tapped
                    // during preparation.
                    if (currentVoiceBtn != null) {
                        currentVoiceBtn.setEnabled(true);
                    }
                    currentVoiceBtn = view;
                    currentVoiceBtn.setEnabled(false);
                    // reset returns the player to the idle state that setDataSource needs, whether
                    // it was playing, stopped or finished.
                    mediaPlayer.reset();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Preparation is asynchronous; once it is ready the button is enabled
                            // again, so a later tap on it reaches the stop branch above.
                            currentVoiceBtn.setEnabled(true);
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // After a clip ends, the player is idle again and no button counts as
                            // playing, so the next tap on any button starts its clip.
                            mediaPlayer.reset();
                            currentVoiceBtn = null;
                        }
                    });
                    SquareItem dataItem = dataList.get(position);
                    try {
                        // The clip streams from the item's voice URL; prepareAsync returns at once
                        // and onPrepared starts playback.
                        mediaPlayer.setDataSource(dataItem.getVoiceUrl());
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Posting waits until the layout is attached, so the refresh spinner can show while the
        // first load runs.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadData();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new search delivered to this running activity replaces the query, then reloads with
        // the spinner shown, just as onCreate does.
        handleIntent(intent);

        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadData();
            }
        });
    }

    private void handleIntent(Intent intent) {
        // Any intent without ACTION_SEARCH leaves queryString as it was.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            this.queryString = query;
            // The authority and mode are the suggestions provider's own; with any others, saved queries
            // would not show up in getRecentSuggestions.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    SimpleSearchSuggestionsProvider.AUTHORITY, SimpleSearchSuggestionsProvider.MODE);
            suggestions.saveRecentQuery(query, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_square, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // This component's searchable info makes a submitted query start an ACTION_SEARCH intent
        // aimed at it.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Expanding before setQuery shows the current query in an open search box, and clearFocus
        // keeps the keyboard hidden.
        MenuItemCompat.expandActionView(searchItem);
        searchView.setQuery(queryString, false);
        searchView.clearFocus();

        // Starts with no cursor; onQueryTextChange supplies one on each change of text.
        mSuggestionAdapter = new SearchSuggestionAdapter(this, null, 0);
        searchView.setSuggestionsAdapter(mSuggestionAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets the search view run its default submit, which sends the
                // search intent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke queries the provider again and swaps in the new cursor, so the
                // suggestion list follows the typed text; the previous cursor is closed.
                Cursor cursor = getRecentSuggestions(newText);
                mSuggestionAdapter.changeCursor(cursor);
                return false;
            }
        });


        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Submitting the chosen suggestion's text runs it as a new search; returning true
                // keeps the search view from also handling the click.
                searchView.setQuery(mSuggestionAdapter.getSuggestionText(position), true);
                return true;
            }
        });
        return true;
    }

    public Cursor getRecentSuggestions(String input) {
        Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(SimpleSearchSuggestionsProvider.AUTHORITY);
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = " ?";
        String[] selArgs = {input};
        Uri uri = uriBuilder.build();
        return getContentResolver().query(uri, null, selection, selArgs, null);
    }

    private void loadData() {
        // Both callbacks stop the spinner first; onFailure covers IO errors, while in onSuccess
        // the response's code field decides between results and an error toast.
        IndexService.search(queryString, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                mSwipeLayout.setRefreshing(false);
                Toast.makeText(SearchActivity.this, getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                mSwipeLayout.setRefreshing(false);
                // Example: code equal to SUCCESS with data.records holding two objects yields two
                // SquareItems, which replace the list contents.
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    JSONArray array = responseBody.getJSONObject("data").getJSONArray("records");
                    List<SquareItem> squareItemList = JSONObject.parseArray(array.toJSONString(), SquareItem.class);
                    if (squareItemList.size() > 0) {
                        mSwipeLayout.setVisibility(View.VISIBLE);
                        noDataTipsView.setVisibility(View.GONE);
                        dataList.clear();
                        dataList.addAll(squareItemList);
                        adapter.notifyDataSetChanged();
                    } else {
                        mSwipeLayout.setVisibility(View.GONE);
                        noDataTipsView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The failing code is appended to the message.
                    Toast.makeText(SearchActivity.this, getString(R.string.load_data_failed) + responseBody.getIntValue("code"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the player that stopPlayer released during a pause.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and then stop both call stopPlayer; the second call finds mediaPlayer null and
        // skips the release.
        stopPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayer();
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
        // The next player starts idle: no button is playing, and one still waiting for its clip
        // takes taps again.
        if (currentVoiceBtn != null) {
            currentVoiceBtn.setEnabled(true);
            currentVoiceBtn = null;
        }
    }
}
