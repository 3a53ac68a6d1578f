/*
 * Shows a paged, pull-to-refresh list of square items fetched from IndexService, and handles taps
 * on an item, its chat button and its voice button. onCreateView inflates the layout once, wires
 * the refresh layout and RecyclerView, then posts the first load; later loads come from pulling
 * down and from scrolling to the list's end. loadData keeps loading, hasMoreData and loadPage in
 * step with the server's page count, and leaves a trailing null entry in dataList whenever another
 * page exists. One MediaPlayer, released in onDestroy, plays one item's voice at a time, tracked
 * through currentVoiceBtn.
 */
package com.dd.vactor.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.activity.VactorDetailActivity;
import com.dd.vactor.adapter.AbstractListAdapter;
import com.dd.vactor.adapter.VactorListAdapter;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.bean.User;
import com.dd.vactor.component.SquareItemDecoration;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.ActivityUtil;
import com.dd.vactor.util.DimensionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VactorListFragment extends UmengBaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;


    private VactorListAdapter adapter;
    /**
     * The adapter is given this same list, so each change here is followed by the matching notify
     * call; while hasMoreData is true the last entry is null.
     */
    private List<SquareItem> dataList = new ArrayList<>();
    /**
     * True from the start of a request until its callback runs; the scroll listener checks it so a
     * second page request is not started while one is pending.
     */
    private boolean loading;
    private boolean hasMoreData;
    /**
     * Page to request next, starting at 1; loadData resets it for types 0 and 2 and increments it
     * after each successful response.
     */
    private int loadPage = 1;
    private View contentView;
    private PopupWindow infoPopupWindow;
    /**
     * Button whose clip is preparing or playing, or null when none; its tag holds the ImageView
     * that shows its play or pause icon, as the casts below require.
     */
    private View currentVoiceBtn;
    private MediaPlayer mediaPlayer;

    public static VactorListFragment newInstance() {
        return new VactorListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is kept across onCreateView calls, so when the view is created again for the
        // same fragment the existing hierarchy, player and list are returned as they are, with no
        // new load.
        if (contentView == null) {
            mediaPlayer = new MediaPlayer();
            contentView = inflater.inflate(R.layout.fragment_vactor_list, container, false);
            ButterKnife.bind(this, contentView);


            initSwipeRefreshLayout();
            initRecyclerView();
            // Posted to run once the refresh layout is attached; loadData(0) then replaces the
            // list with page 1 while the spinner shows.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    loadData(0);
                }
            });
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    private void initSwipeRefreshLayout() {

        swipeRefreshLayout = contentView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts type 2, which resets to page 1 and replaces the whole list.
                loadData(2);
            }
        });
        // The spinner scales in and travels from 20 px above the top to 100 px down.
        swipeRefreshLayout.setProgressViewOffset(true, -20, 100);
    }


    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SquareItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A next page is requested once the last item, normally the null entry, is
                // visible. Example: 10 records plus the null give 11 items; when position 10
                // shows, 11 <= 11 holds and loadData(1) runs if no load is pending and more pages
                // exist.
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                if (loading == false && totalItemCount <= lastVisiblePosition + 1 && hasMoreData) {
                    loadData(1);
                }
            }
        });

        adapter = new VactorListAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {


                MobclickAgent.onEvent(getActivity(), "android_goto_detail", statMap);

                SquareItem item = dataList.get(position);
                Intent intent = new Intent(getContext(), VactorDetailActivity.class);
                intent.putExtra("data", item);
                startActivity(intent);

            }
        });
        adapter.setOnChatClickListener(new VactorListAdapter.OnChatClickListener() {
            @Override
            public void onChatClick(View v, int position) {
                SquareItem item = dataList.get(position);
                User u = UserInfoManager.getInstance().getUser();
                // Without a signed-in user, the chat target's uid, nick and item go to the login
                // screen in a referer bundle typed REFERER_TYPE_CHAT.
                if (u == null) {
                    Bundle referer = new Bundle();
                    referer.putInt("type", ActivityUtil.REFERER_TYPE_CHAT);
                    referer.putLong("uid", item.getUid());
                    referer.putString("nick", item.getNick());
                    referer.putSerializable("data", item);
                    ActivityUtil.gotoLoginActivity(getActivity(), referer);

                } else {
                    // Chatting with one's own item is refused with a toast; other items open a
                    // private conversation keyed by the uid as a string.
                    if (UserInfoManager.getInstance().getUser().getUid() == item.getUid()) {
                        Toast.makeText(getContext(), getString(R.string.can_not_interactive_with_yourself), Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityUtil.gotoPrivateConversation(getContext(), item.getUid() + "", item.getNick(),item);
                    }


                }
            }
        });
        adapter.setOnVoiceClickListener(new VactorListAdapter.OnVoiceClickListener() {
            @Override
            public void onVoiceClick(View v, int position) {

                // A second tap on the button that is playing stops playback and restores its play
                // icon; any other tap switches playback to the tapped item.
                if (v.equals(currentVoiceBtn) && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    currentVoiceBtn = null;
                    ImageView image = (ImageView) v.getTag();
                    image.setImageResource(R.drawable.play);
                } else {
                    // The previous button, if any, is enabled again and gets its play icon back
                    // before the new one takes over.
                    if (currentVoiceBtn != null) {
                        currentVoiceBtn.setEnabled(true);
                        ImageView image = (ImageView) currentVoiceBtn.getTag();
                        image.setImageResource(R.drawable.play);
                    }
                    currentVoiceBtn = v;
                    // Disabled until onPrepared, so it cannot be tapped again while the clip is
                    // still preparing.
                    currentVoiceBtn.setEnabled(false);
                    ImageView image = (ImageView) currentVoiceBtn.getTag();
                    image.setImageResource(R.drawable.pause);
                    // reset returns the player to its idle state from whatever it was doing, which
                    // setDataSource requires before a new source is set.
                    mediaPlayer.reset();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            currentVoiceBtn.setEnabled(true);
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // After a clip ends the player is reset and the button returns to its
                            // play icon, so the next tap on it starts over.
                            mediaPlayer.reset();
                            ImageView image = (ImageView) currentVoiceBtn.getTag();
                            image.setImageResource(R.drawable.play);
                            currentVoiceBtn = null;
                        }
                    });
                    SquareItem item = dataList.get(position);
                    // If setDataSource or prepareAsync throws, the button is enabled again with the
                    // play icon.
                    try {
                        mediaPlayer.setDataSource(item.getVoiceUrl());
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        currentVoiceBtn.setEnabled(true);
                        image.setImageResource(R.drawable.play);
                        currentVoiceBtn = null;
                    }

                    MobclickAgent.onEvent(getActivity(), "android_square_voice", statMap);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }


    /**
     * Shows the item in a centred popup 70% of the screen width and 320 dp tall, e.g. 756 px wide
     * on a 1080 px screen. The popup is built once and reused; each show dims the activity window
     * to alpha 0.6, and the dismiss listener set at creation restores it to 1.
     */
    void showVactorInfo(SquareItem item) {
        Rect size = DimensionUtil.getSreenSize(getContext());
        int popWidth = (int) (size.width() * 0.7);

        if (infoPopupWindow == null) {
            View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.vactor_info, null);

            infoPopupWindow = new PopupWindow(popupWindowView, popWidth, (int) DimensionUtil.dpToPx(getContext(), 320), true);
            infoPopupWindow.setFocusable(true);
            infoPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            infoPopupWindow.setOutsideTouchable(false);

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);

            infoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
        } else {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.6f;
            getActivity().getWindow().setAttributes(lp);
        }

        // Only the construction of this object runs; it is given the popup and the item, and no
        // reference to it is kept.
        new AppointmentFragment.VactorInfoPopup(infoPopupWindow, item, getContext());
        infoPopupWindow.showAtLocation(recyclerView.getRootView(), Gravity.CENTER, 0, 0);

    }


    // type: 0 = initial load, 1 = load next page, 2 = pull-to-refresh
    private void loadData(final int type) {

        // Set before the request so the scroll listener will not start another load until a
        // callback clears it.
        loading = true;
        if (type != 1) {
            loadPage = 1;
        }


        IndexService.getIndexList("0", "" + loadPage, new RestRequestCallback() {
            @Override
            public void onFailure(IOException exception) {
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                // The callback may run after the fragment has been detached, when getContext
                // returns null, so the toast is skipped then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                // Any other code leaves the list, loadPage and hasMoreData unchanged and shows the
                // code in a toast.
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    int pages = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("pages");
                    JSONArray array = responseBody.getJSONObject("data").getJSONObject("page").getJSONArray("records");
                    List<SquareItem> squareItemList = JSONObject.parseArray(array.toJSONString(), SquareItem.class);
                    if (loadPage == 1) {
                        responseBody.getJSONObject("data").getJSONObject("bannerConfig");
                    }
                    // hasMoreData stays true while loadPage is less than pages. With pages = 3,
                    // loading page 3 sets it false, so no request past the last page follows.
                    if (loadPage >= pages) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }


                    // Incremented only on success, so a failed next-page request leaves loadPage
                    // on that page and the next attempt asks for it again.
                    loadPage++;
                    switch (type) {
                        case 0:
                            // Types 0 and 2 replace the whole list with page 1, adding the
                            // trailing null when more pages exist.
                            dataList.clear();
                            dataList.addAll(squareItemList);
                            if (hasMoreData) {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 1: {
                            // Type 1 is only started while hasMoreData is true, so the last entry
                            // is the trailing null; it is removed, then the new page and, if more
                            // pages remain, a new null are appended. Example: 11 entries (10
                            // records plus null) become 10, then 20, then 21, and the insert
                            // covers positions 10 to 20.
                            int position = dataList.size() - 1;
                            dataList.remove(position);
                            adapter.notifyItemRemoved(position);

                            dataList.addAll(squareItemList);
                            if (hasMoreData) {
                                dataList.add(null);
                            } else if (getContext() != null) {
                                // On the last page no trailing null is added, and the user is told
                                // there is no more data.
                                Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_LONG).show();
                            }
                            adapter.notifyItemRangeInserted(position, dataList.size() - position);
                        }
                        break;
                        case 2:
                            dataList.clear();
                            dataList.addAll(squareItemList);
                            if (hasMoreData) {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                    }
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.load_data_failed) + responseBody.getIntValue("code"), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }
}
