/*
 * Shows the vactor's orders as a paged list with three load modes: first load, load-more when the
 * list is scrolled to its end, and pull to refresh. Every mode goes through loadData, which
 * requests one page from OrderService and merges it into dataList, the list shared with the
 * adapter. While more pages remain, a trailing null entry is kept at the end of dataList. The page
 * field holds the next page number to request, and the loading flag keeps scroll events from
 * starting a second load-more while one is in flight.
 */
package com.dd.vactor.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.AbstractListAdapter;
import com.dd.vactor.adapter.OrderListAdapter;
import com.dd.vactor.bean.Order;
import com.dd.vactor.component.OrderItemDecoration;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TakeOrdersActivity extends UmengBaseActivity {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    private View noDataView;
    /**
     * Shared with the adapter; when hasMoreData is true its last entry is a null placeholder, so
     * its size is one more than the number of orders.
     */
    private List<Order> dataList = new ArrayList<>();
    private boolean hasMoreData;
    /**
     * True from the moment a request is sent until its response or failure; only the scroll
     * listener checks it.
     */
    private boolean loading;
    /**
     * The next page to request for load-more; it is set to current + 1 only when the server
     * reports more pages, and is otherwise left unchanged.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_orders);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.take_orders));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noDataView = findViewById(R.id.no_data);
        initRecyclerView(getLayoutInflater());
        initSwipeRefreshLayout(getLayoutInflater());
        // for first time when the activity start, we should set refreshing to true.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadData(0);
            }
        });
    }

    private void initRecyclerView(LayoutInflater inflater) {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new OrderItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A threshold of 0 triggers a load only when the very last entry is visible. For
                // example, 10 orders plus the placeholder make 11 items; when position 10 is
                // visible, 11 <= 11 holds and page 2 is requested.
                int visibleThreshold = 0;
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                if (!loading && totalItemCount <= (lastVisiblePosition + 1 + visibleThreshold)) {
                    if (hasMoreData) {
                        loadData(1);
                    }
                }
            }
        });
        adapter = new OrderListAdapter(this, dataList);

        adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }
    private void initSwipeRefreshLayout(LayoutInflater inflater) {
        mSwipeLayout = findViewById(R.id.swipe_refresh);
        mSwipeLayout.setColorSchemeResources(R.color.blue);
        // Refresh calls loadData(2) without checking loading, so it can overlap a load-more that
        // is already running.
        mSwipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData(2);
                    }
                }
        );
    }
    // type: 0 first load, 1 load more on scroll, 2 pull to refresh
    private void loadData(final int type) {
        // Set before the request so that scroll events during the request don't send another
        // load-more.
        loading = true;
        // Load more asks for the page after the last one loaded; first load and refresh ask for
        // page 1.
        OrderService.getVactorOrders(type == 1 ? page : 1, new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                // Reset for any response, including one whose code is not SUCCESS.
                loading = false;
                mSwipeLayout.setRefreshing(false);
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
                    // Paging data comes from data.page: "pages" is the total, "current" is the
                    // page returned, and "records" holds the orders.
                    int totalPages = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("pages");
                    int currentPage = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("current");
                    JSONArray array = responseBody.getJSONObject("data").getJSONObject("page").getJSONArray("records");
                    List<Order> orderList = JSONObject.parseArray(array.toJSONString(), Order.class);
                    // For example, current 2 of 5 pages sets hasMoreData and page = 3, while
                    // current 5 of 5 clears hasMoreData and leaves page as it was.
                    if (currentPage >= totalPages) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                        page = currentPage + 1;
                    }
                    switch (type) {
                        case 0:
                            // On the first load an empty result shows the no-data view; pull to
                            // refresh shows the list, empty or not.
                            if (orderList.size() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                dataList.clear();
                                dataList.addAll(orderList);
                                if (hasMoreData) {
                                    // The null placeholder marks that more pages exist and is
                                    // removed again by the next load-more.
                                    dataList.add(null);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 2:
                            noDataView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Refresh replaces the whole list with page 1, dropping any pages
                            // loaded before.
                            dataList.clear();
                            dataList.addAll(orderList);
                            if (hasMoreData) {
                                dataList.add(null);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            // This relies on the last entry being the placeholder, which is
                            // present whenever load-more runs because that needs hasMoreData. For
                            // example, with 11 entries the position is 10; after removing it and
                            // adding 10 orders and a new placeholder the size is 21, so 11 items
                            // are reported as inserted at position 10.
                            int position = dataList.size() - 1;
                            dataList.remove(position);
                            adapter.notifyItemRemoved(position);
                            dataList.addAll(orderList);
                            if (hasMoreData) {
                                dataList.add(null);
                            }
                            // The rows and any new placeholder are inserted from the old
                            // placeholder position.
                            adapter.notifyItemRangeInserted(position, dataList.size() - position);
                            break;
                        default:
                            break;
                    }
                } else {
                    // The error code is appended to the failure message.
                    Toast.makeText(TakeOrdersActivity.this, getString(R.string.load_data_failed) + responseBody.getIntValue("code"), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(IOException e) {
                // On failure nothing is changed in dataList, so after a failed load-more the
                // placeholder stays and scrolling to the end again retries.
                mSwipeLayout.setRefreshing(false);
                loading = false;
                Toast.makeText(TakeOrdersActivity.this, getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
