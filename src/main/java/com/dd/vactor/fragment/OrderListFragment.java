/*
 * Shows a paged list of orders for one status, fetched 20 per page from OrderService.getOrderList
 * into a RecyclerView. onCreateView inflates and wires the views once, then posts an initial load.
 * loadData serves three triggers: the first load, pull-to-refresh and scrolling to the end. They
 * share the loading flag, loadPage, hasMoreData and dataList. When more pages exist, a null entry
 * at the end of dataList stands for a footer row, and a load-more removes it before appending the
 * new page.
 */
package com.dd.vactor.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.MyOrderListAdapter;
import com.dd.vactor.bean.Order;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link OrderListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderListFragment extends UmengBaseFragment {

    /**
     * Passed to OrderService.getOrderList as the status filter; newInstance keeps it in the
     * arguments too, so a fragment the system recreates on its own reads it back in onCreateView.
     */
    private int status = 0; // order status
    /**
     * Cached so that onCreateView inflates and binds only on its first call; later calls return
     * the same view tree.
     */
    private View contentView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    private MyOrderListAdapter adapter;
    /**
     * True from the start of a request until either callback runs; the scroll listener checks it
     * so no second load-more starts while one is pending.
     */
    private boolean loading;
    /**
     * Starts false, so scrolling cannot trigger a load-more until a successful response reports
     * more pages.
     */
    private boolean hasMoreData;
    /**
     * One-based number of the next page to request: reset to 1 for the first load and for refresh,
     * and incremented after each successful response.
     */
    private int loadPage = 1;
    /**
     * Shared by reference with the adapter; every change below is followed by a notify call, and
     * the list may end with a null footer entry.
     */
    private List<Order> dataList = new ArrayList<>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OrderListFragment.
     */
    public static OrderListFragment newInstance(int status) {
        OrderListFragment fragment = new OrderListFragment();
        fragment.status = status;
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        if (contentView == null) {
            if (getArguments() != null) {
                status = getArguments().getInt("status");
            }
            contentView = inflater.inflate(R.layout.fragment_vactor_list, container, false);
            ButterKnife.bind(this, contentView);

            initSwipeRefreshLayout();
            initRecyclerView();

            // Posted so the spinner is switched on after the layout is attached, and it stays
            // visible during the first load.
            swipeRefreshLayout.post(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    loadData(0);
                }
            });

        }

        return contentView;
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = contentView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            /**
             * Called when a swipe gesture triggers a refresh.
             */
            @Override
            public void onRefresh() {
                loadData(2);
            }
        });
        // The spinner scales in, starting at -20 px and resting at 100 px from the top.
        swipeRefreshLayout.setProgressViewOffset(true, -20, 100);

    }

    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 21 rows (20 orders plus the footer) and row 20 visible, 21 <= 21
                // holds, so the next page is requested.
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                if (!loading && totalItemCount <= (lastVisiblePosition + 1) && hasMoreData) {
                    loadData(1);
                }
            }
        });

        // The adapter receives dataList itself, not a copy taken here, so the later list edits
        // together with the notify calls are what update the rows.
        adapter = new MyOrderListAdapter(getContext(), dataList);
        recyclerView.setAdapter(adapter);
    }

    // type: 0 = initial load, 1 = scroll load more, 2 = pull to refresh
    private void loadData(final int type) {
        loading = true;

        // Initial load and refresh always start again from page 1; only a load-more keeps the
        // current page.
        if(type != 1) {
            loadPage = 1;
        }

        OrderService.getOrderList(status, loadPage, 20, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // On failure the list is left as it was and only the spinner and the loading flag
                // are reset.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;

                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.load_data_failed),
                            Toast.LENGTH_SHORT).show();
                }

                adapter.notifyDataSetChanged();
            }

            public void onSuccess(JSONObject responseBody) {
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    int pages = responseBody.getJSONObject("data")
                            .getJSONObject("orders")
                            .getIntValue("pages");
                    JSONArray array = responseBody.getJSONObject("data")
                            .getJSONObject("orders")
                            .getJSONArray("records");
                    // The records array is serialized again and parsed into Order beans.
                    List<Order> orderList = JSONObject.parseArray(array.toJSONString(), Order.class);

                    // loadPage is still the page just fetched, so with pages = 3, fetching page 3
                    // sets hasMoreData false and no request past the end is made.
                    if (loadPage >= pages) {
                        hasMoreData = false;
                    }
                    else {
                        hasMoreData = true;
                    }
                    loadPage++;

                    switch (type) {
                        // Refresh falls through to the initial-load case: both replace the whole
                        // list with the fetched page.
                        case 2:

                        case 0:
                            dataList.clear();
                            dataList.addAll(orderList);
                            if(hasMoreData) {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            // A load-more only runs while hasMoreData is true, so the last entry
                            // is the null footer added by the previous load. Example: 21 entries,
                            // remove index 20, add 20 orders plus a new footer, which gives 41
                            // entries and inserts 21 rows from index 20.
                            int position = dataList.size() - 1;
                            dataList.remove(position);
                            adapter.notifyItemRemoved(position);
                            dataList.addAll(orderList);
                            if(hasMoreData) {
                                dataList.add(null);
                            }
                            else if (getContext() != null) {
                                Toast.makeText(getContext(), R.string.no_more_data, Toast.LENGTH_LONG).show();
                            }
                            // Every row added from the old footer position on is notified.
                            adapter.notifyItemRangeInserted(position, dataList.size() - position);
                            break;
                    }
                }
                else if (getContext() != null) {
                    // A non-success code is shown to the user after the failure text.
                    Toast.makeText(getContext(), getString(R.string.load_data_failed) + responseBody.getIntValue("code"), Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

}
