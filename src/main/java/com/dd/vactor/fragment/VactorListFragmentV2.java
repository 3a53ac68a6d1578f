/*
 * Shows a two-column grid of SquareItem records fetched page by page from IndexService, with
 * pull-to-refresh and load-more on scroll. The auditStatus value, read from shared preferences,
 * picks the source for every request: loadData calls getIndexList when it is 1, and loadOldData
 * calls getAppAuditList otherwise. Both loaders share loadPage, loading, hasMoreData and dataList.
 * A load type selects the path: 0 for the first load, 1 for load-more and 2 for refresh. While
 * more pages remain, a null entry at the end of dataList serves as the footer row. Tapping an item
 * opens a VactorDetailDialog for it.
 */
package com.dd.vactor.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.AbstractListAdapter;
import com.dd.vactor.adapter.VactorListAdapterV2;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.component.VactorDetailDialog;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VactorListFragmentV2 extends UmengBaseFragment{

    /**
     * ButterKnife binds this field in onCreateView, and initSwipeRefreshLayout then looks up the
     * same id again.
     */
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private View contentView;

    private VactorListAdapterV2 adapter;

    private PopupWindow infoPopupWindow;

    /**
     * Each successful load rebuilds or extends this list and then notifies the adapter. A null is
     * appended at the end only when hasMoreData is true.
     */
    private List<SquareItem> dataList = new ArrayList();

    /**
     * The next page to request. It is reset to 1 for first loads and refreshes, and incremented
     * after each successful response.
     */
    private int loadPage = 1;

    private View currentVoiceBtn;

    private MediaPlayer mediaPlayer;

    /**
     * Set when a request starts and cleared in both callbacks. The scroll listener checks it so
     * one load-more request runs at a time.
     */
    private boolean loading;

    /**
     * Starts false, so load-more cannot fire until a successful response reports more pages than
     * the page just loaded.
     */
    private boolean hasMoreData;

    private int auditStatus = 1;

    public VactorListFragmentV2() {
    }

    public static VactorListFragmentV2 newInstance() {
        return new VactorListFragmentV2();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation, even when contentView is reused, so later scroll and
        // refresh loads follow the current preference.
        auditStatus = VactorApplication.getInstance().getSharedPreferences().getInt("audit_version_key", 1);
        // Only the first call inflates, binds views, creates the MediaPlayer and starts the
        // initial load. Later calls return the cached view unchanged.
        if(contentView == null) {
            mediaPlayer = new MediaPlayer();
            contentView = inflater.inflate(R.layout.fragment_vactor_list, container, false);
            ButterKnife.bind(this, contentView);
            initSwipeRefreshLayout();
            initRecyclerView();
            // Posting to the view's queue lets the spinner be shown once the layout is running.
            // Type 0 then replaces the whole list.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    if(auditStatus==1) {
                        loadData(0);
                    }else{
                        loadOldData(0);
                    }
                }
            });

        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player exists only after the first onCreateView, hence the null check.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = contentView.findViewById(R.id.swipe_layout);
        // A pull-down uses type 2, which resets loadPage to 1 and replaces the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(auditStatus==1) {
                    loadData(2);
                }else{
                    loadOldData(2);
                }
            }
        });
        // Scales the spinner while it moves between offsets -20 and 100.
        swipeRefreshLayout.setProgressViewOffset(true, -20, 100);
    }

    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        //配置recyclerview
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        //滑动监听加载更多数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断剩余item数目
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Fires once the last item is visible. For example, with 10 items plus the footer,
                // the count is 11, and when the last visible position is 10, 11 <= 11 triggers
                // load-more.
                if (!loading && totalItemCount <= (lastVisiblePosition + 1)) {
                    if(hasMoreData) {
                        if(auditStatus==1) {
                            loadData(1);
                        }else{
                            loadOldData(1);
                        }
                    }
                }
            }
        });
        // The load callbacks change dataList and then call the matching adapter notify method.
        adapter = new VactorListAdapterV2(getContext(), dataList);
        adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Logs the detail-popup event with the statMap parameters.
                MobclickAgent.onEvent(getActivity(),"android_popup_vactor_detail", statMap);
                // The click position indexes dataList directly.
                final SquareItem item = dataList.get(position);
                VactorDetailDialog dialog = new VactorDetailDialog(getContext(), item);
                dialog.setOwnerActivity(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                DialogUtil.Dialog_WidthCenterSetting(dialog, 0.9F);
                dialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载列表数据
     *
     * @param type 0:首次加载，1:加载更多,2下拉刷新
     */
    private void loadData(final int type) {
        // Blocks the scroll listener from starting another load until a callback runs.
        loading = true;
        // 非加载更多时页码置为1
        if (type != 1) {
            loadPage = 1;
        }
        // The page number goes out as a string, and the first argument is fixed at "0".
        IndexService.getIndexList("0", loadPage + "", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // On failure the list, loadPage and hasMoreData stay as they were. If the footer
                // is still shown, the next scroll at the bottom requests the same page again.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                // Cleared before the code check, so a response with an error code also ends
                // loading, without advancing loadPage.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    // Reads the page count and the records from data.page in the response.
                    int pages = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("pages");
                    JSONArray array = responseBody.getJSONObject("data").getJSONObject("page").getJSONArray("records");
                    List<SquareItem> squareItemList = JSONObject.parseArray(array.toJSONString(), SquareItem.class);
                    // loadPage is the page just requested; hasMoreData stays true while it is
                    // below the reported page count. For example, with pages = 3, a request for
                    // page 2 still sets hasMoreData, and page 3 clears it.
                    if (loadPage >= pages) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                    // The next load-more requests the following page.
                    loadPage++;
                    // Cases 0 and 2 both replace the list. Case 1 swaps the footer for the new
                    // rows.
                    switch (type) {
                        case 0://第一次加载
                            dataList.clear();
                            dataList.addAll(squareItemList);
                            if (hasMoreData) {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 1://加载更多
                            // The last entry is the null footer that was present when load-more
                            // fired. For example, with 10 items plus the footer, position is 10.
                            // Adding 10 rows and a new footer makes the size 21, so 11 rows are
                            // inserted starting at 10.
                            int position = dataList.size() - 1;
                            dataList.remove(position);
                            adapter.notifyItemRemoved(position);
                            dataList.addAll(squareItemList);
                            if (hasMoreData) {
                                dataList.add(null);
                            } else if (getContext() != null) {
                                Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_LONG).show();
                            }
                            // Notifies every row added from the old footer position on.
                            adapter.notifyItemRangeInserted(position, dataList.size() - position);
                            break;
                        case 2://下拉刷新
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

    /**
     * Mirrors loadData step for step, but requests getAppAuditList. It runs whenever auditStatus
     * is not 1.
     */
    private void loadOldData(final int type) {
        loading = true;
        // 非加载更多时页码置为1
        if (type != 1) {
            loadPage = 1;
        }
        IndexService.getAppAuditList("0", loadPage + "", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    int pages = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("pages");
                    JSONArray array = responseBody.getJSONObject("data").getJSONObject("page").getJSONArray("records");
                    List<SquareItem> squareItemList = JSONObject.parseArray(array.toJSONString(), SquareItem.class);
                    // Same rule as loadData: more pages remain only while the page just loaded is
                    // below pages.
                    if (loadPage >= pages) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                    loadPage++;
                    switch (type) {
                        case 0://第一次加载
                            dataList.clear();
                            dataList.addAll(squareItemList);
                            if (hasMoreData) {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 1://加载更多
                            // Index of the footer null, which is removed before the new rows are
                            // appended.
                            int position = dataList.size() - 1;
                            dataList.remove(position);
                            adapter.notifyItemRemoved(position);
                            dataList.addAll(squareItemList);
                            if (hasMoreData) {
                                dataList.add(null);
                            } else if (getContext() != null) {
                                Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_LONG).show();
                            }
                            adapter.notifyItemRangeInserted(position, dataList.size() - position);
                            break;
                        case 2://下拉刷新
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
