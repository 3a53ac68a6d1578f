/*
 * Shows one category tab of the square as a paged, pull-to-refresh list and plays item voice clips
 * through a player shared with the other tabs. The view is built once and kept: onCreateView
 * inflates it, wires the list and the refresh layout, then posts a first load, and later calls
 * detach and return the same view. loadData fetches a page for the tab's category and, depending
 * on the load type, replaces or extends the list, keeping a trailing null entry while more pages
 * remain. Scrolling to that trailing entry requests the next page, and the loading flag prevents
 * overlapping requests.
 */
package com.dd.vactor.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.activity.DetailActivity;
import com.dd.vactor.adapter.AbstractListAdapter;
import com.dd.vactor.adapter.SquareListAdapter;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.SquareTab;
import com.dd.vactor.bean.User;
import com.dd.vactor.component.SquareItemDecoration;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.ActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页广场 item
 *
 */
public class SquareContentFragment extends UmengBaseFragment {

    private static final String EXTRA_TAB = "tab";

    private static final String EXTRA_INDEX = "index";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Handed to the adapter by reference, so each change here needs a matching notify call; it
     * ends with a null placeholder while hasMoreData is true.
     */
    private List<SquareItem> dataList = new ArrayList<>();
    
    private SquareListAdapter adapter;
    private boolean hasMoreData;
    /**
     * Next page to request: reset to 1 by any load other than type 1 and incremented after each
     * successful response.
     */
    private int loadPage  = 1;
    /**
     * True from the start of a request until its callback runs; the scroll listener checks it to
     * avoid duplicate page requests.
     */
    private boolean loading = false;

    private MediaPlayer mediaPlayer;
    /**
     * The voice button whose clip is loading or playing; it stays disabled while the clip
     * prepares.
     */
    private View currentVoiceBtn;
    private SquareTab tab;

    /**
     * The player is set on the instance rather than in the arguments because a MediaPlayer cannot
     * be placed in a Bundle.
     */
    public static SquareContentFragment newInstance(SquareTab tab, int index, MediaPlayer mediaPlayer){
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_TAB, tab);
        arguments.putInt(EXTRA_INDEX, index);
        SquareContentFragment tabContentFragment = new SquareContentFragment();
        tabContentFragment.setArguments(arguments);
        tabContentFragment.setMediaPlayer(mediaPlayer);
        return tabContentFragment;
    }

    private View contentView;
    public SquareContentFragment(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = (SquareTab) getArguments().getSerializable(EXTRA_TAB);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView outlives view destruction, so the list, adapter and loaded data are created
        // only the first time.
        if (contentView == null) {
            // A page the system recreates (after a rotation, say) is not given the player by
            // newInstance: it takes the one of the square holding it.
            if (mediaPlayer == null) {
                // The cast requires this page to be hosted as a child of SquareFragment.
                mediaPlayer = ((SquareFragment) getParentFragment()).getMediaPlayer();
            }
            contentView = inflater.inflate(R.layout.fragment_square_content, container, false);
            initRecyclerView();
            initSwipeRefreshLayout();

            // Posted so the spinner is shown once the layout is attached and measured, then the
            // initial load runs as type 0.
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                    loadData(0);
                }
            });
        }
        // On later calls the kept view may still belong to the old container, and adding a view
        // that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null)
        {
            parent.removeView(contentView);
        }
        return contentView;
    }

    private void initRecyclerView(){
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SquareItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 21 entries (20 records plus the placeholder) with last visible position
                // 20 gives 21 <= 21, so a type-1 load starts unless one is in flight or the last
                // page was reached.
                int visibleItemIndex = layoutManager.findLastVisibleItemPosition();
                int totalItemNum = layoutManager.getItemCount();
                if (!loading && totalItemNum <= (visibleItemIndex+1) && hasMoreData) {
                    loadData(1);
                }
            }
        });

        adapter = new SquareListAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                MobclickAgent.onEvent(getActivity(), "android_square_item", statMap);

                // position indexes dataList directly, the same list the adapter displays.
                SquareItem item = dataList.get(position);
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("data", item);
                startActivity(intent);
            }
        });

        adapter.setOnChatClickListener(new SquareListAdapter.OnChatClickListener() {
            @Override
            public void onChatClick(View v, int position) {
                SquareItem item = dataList.get(position);
                User u = UserInfoManager.getInstance().getUser();
                // Not logged in: the chat target is packed into a referer bundle handed to the
                // login screen.
                if (u == null) {

                    Bundle referer = new Bundle();
                    referer.putInt("type", ActivityUtil.REFERER_TYPE_CHAT);
                    referer.putLong("uid", item.getUid());
                    referer.putString("nick", item.getNick());
                    referer.putSerializable("data", item);

                    ActivityUtil.gotoLoginActivity(getActivity(), referer);
                } else {
                    // Refuses a chat whose target uid equals the logged-in user's uid.
                    if (UserInfoManager.getInstance().getUser().getUid() == item.getUid()) {
                        Toast.makeText(getContext(), getString(R.string.can_not_interactive_with_yourself), Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityUtil.gotoPrivateConversation(getContext(), item.getUid()+"", item.getNick(), item);
                    }
                }
            }
        });

        adapter.setOnVoiceClickListener(new SquareListAdapter.OnVoiceClickListener() {
            @Override
            public void onVoiceClick(View v, int position) {
                // Tapping the button whose clip is playing stops it; any other tap, including one
                // on a finished clip, starts that item's clip.
                if (v.equals(currentVoiceBtn) && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    currentVoiceBtn = null;
                } else {
                    // Re-enables the previous button in case it was still disabled while its clip
                    // prepared.
                    if (currentVoiceBtn != null)
                        currentVoiceBtn.setEnabled(true);
                    currentVoiceBtn = v;
                    currentVoiceBtn.setEnabled(false);
                    // reset puts the shared player back to idle so a new data source can be set
                    // whatever state it was in.
                    mediaPlayer.reset();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The button stays disabled from the tap until preparation finishes,
                            // blocking repeated taps while the clip buffers.
                            currentVoiceBtn.setEnabled(true);
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Resetting and clearing the current button makes the next tap on the
                            // same button start playback again.
                            mediaPlayer.reset();
                            currentVoiceBtn = null;
                        }
                    });
                    SquareItem item = dataList.get(position);
                    try {
                        mediaPlayer.setDataSource(item.getVoiceUrl());
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        currentVoiceBtn.setEnabled(true);
                        currentVoiceBtn = null;
                    }

                    // The event is logged whether or not the source was set.
                    MobclickAgent.onEvent(getActivity(), "android_square_voice", statMap);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initSwipeRefreshLayout(){
        mSwipeLayout = contentView.findViewById(R.id.swipe_refresh);
        mSwipeLayout.setColorSchemeResources(R.color.blue);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh reloads from the first page as type 2.
                loadData(2);
            }
        });
    }

    private void loadData(final int type) {
        //1上拉加载更多 2下拉刷新 0默认刷新
        loading = true;
        // Every load other than a "more" load restarts from page 1.
        if (type != 1){
            loadPage = 1;
        }
        IndexService.getSquareList(tab.getCategory(), loadPage + "", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // Clears the spinner and the loading flag so a pull or a scroll can retry.
                mSwipeLayout.setRefreshing(false);
                loading = false;
                if (getContext() != null) {
                    Toast.makeText(getContext(),getString(R.string.load_data_failed),
                            Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onSuccess(JSONObject responseBody) {
                loading = false;
                mSwipeLayout.setRefreshing(false);
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS){
                    int totalPages = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("pages");
                    JSONArray dataArray = responseBody.getJSONObject("data").getJSONObject("page").getJSONArray("records");

                    List<SquareItem> tabList =
                            JSONObject.parseArray(dataArray.toJSONString(), SquareItem.class);
                    // Example: with 3 total pages, page 2 still sets hasMoreData true and page 3
                    // sets it false, so no request is made past the end.
                    if (loadPage >= totalPages)
                    {
                        hasMoreData = false;
                    }
                    else
                    {
                        hasMoreData = true;
                    }
                    // Incremented after any load, so after refreshing page 1 the next scroll asks
                    // for page 2.
                    loadPage++;
                    switch (type){
                        case 1:
                            // Type 1 is requested only while hasMoreData is true, when the list
                            // ends with the placeholder, so that entry is swapped for the new
                            // records. Example: 21 entries give pos 20; removing leaves 20, adding
                            // 20 records and a new placeholder gives 41, and 21 items are reported
                            // inserted from 20.
                            int pos = dataList.size() - 1;
                            dataList.remove(pos);
                            adapter.notifyItemRemoved(pos);
                            dataList.addAll(tabList);
                            if (hasMoreData) {
                                dataList.add(null);
                            } else if (getContext() != null) {
                                Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_LONG).show();
                            }
                            adapter.notifyItemRangeInserted(pos, dataList.size() - pos);
                            break;
                        // Types 0 and 2 handle a response the same way: the list is replaced, with
                        // a placeholder appended if more pages remain.
                        case 0:
                            dataList.clear();
                            dataList.addAll(tabList);
                            if (hasMoreData) {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            dataList.clear();
                            dataList.addAll(tabList);
                            if (hasMoreData)
                            {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                    }
                } else if (getContext() != null) {
                    // A non-success code is shown after the failure text, and the list is left
                    // unchanged.
                    Toast.makeText(getContext(),getString(R.string.load_data_failed) +
                            responseBody.getIntValue("code"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The square stops the shared player in its own onPause; here only the reference is
        // dropped, so the next tap starts a fresh clip.
        currentVoiceBtn = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        currentVoiceBtn = null;
    }
}
