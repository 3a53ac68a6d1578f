/*
 * Shows the user's orders in a paged vertical list, with pull-to-refresh and more pages loaded
 * when the user scrolls to the end. Every load goes through loadData with a type code (0 for the
 * initial load, 1 for the next page, 2 for a refresh). loadData calls OrderService and posts the
 * result or failure as an OrderActivityUserOrdersEvent, which onMessageEvent handles on the main
 * thread to update dataList and the adapter. The fields loading, page and hasMoreData are shared
 * by the scroll listener, loadData and the handler. While more pages remain, a null entry stays at
 * the end of dataList as a placeholder row.
 */
package com.dd.vactor.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dd.vactor.event.Event;
import com.dd.vactor.remote.OrderService;
import com.dd.vactor.remote.RestRequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderActivity extends UmengBaseActivity {

    private SwipeRefreshLayout mSwipeLayout;
    private OrderListAdapter adapter;
    private View noDataView;
    private List<Order> dataList = new ArrayList<>();
    /**
     * True from loadData until the matching event is handled, so the scroll listener does not
     * start a second request meanwhile.
     */
    private boolean loading;
    private RecyclerView recyclerView;
    /**
     * Page sent with the next request; reset to 1 for types 0 and 2, and set to current + 1 after
     * each successful response.
     */
    private int page = 1;
    /**
     * Set by each successful response; the scroll listener loads more only while it is true, and
     * it decides whether a null placeholder is appended.
     */
    private boolean hasMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.my_orders));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noDataView = findViewById(R.id.no_data);

        LayoutInflater inflater = getLayoutInflater();
        initRecyclerView(inflater);
        initSwipeRefreshLayout(inflater);

        // Posted to the view's queue so the spinner and the first load start after onCreate has
        // returned.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                // 0: initial load
                loadData(0);
            }
        });
    }

    private void initRecyclerView(LayoutInflater inflater) {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new OrderItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Fires once the last item is visible: with 11 items (10 orders plus the
                // placeholder) and last visible position 10, 11 <= 11 holds.
                if (!loading && totalItemCount <= (lastVisiblePosition + 1) && hasMoreData) {
                    // 1: load next page
                    loadData(1);
                }
            }
        });
        adapter = new OrderListAdapter(this, dataList);
        adapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initSwipeRefreshLayout(LayoutInflater inflater) {
        mSwipeLayout = findViewById(R.id.swipe_refresh);
        mSwipeLayout.setColorSchemeResources(R.color.blue);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 2: pull-to-refresh
                loadData(2);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.OrderActivityUserOrdersEvent event) {
        // After a network failure the spinner and loading flag are reset so the user can retry,
        // and dataList is left unchanged.
        if (event.fail) {
            mSwipeLayout.setRefreshing(false);
            loading = false;
            Toast.makeText(this, getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            return;
        }
        JSONObject responseBody = event.responseBody;
        int type = event.type;
        loading = false;
        mSwipeLayout.setRefreshing(false);
        if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS) {
            int pages = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("pages");
            int current = responseBody.getJSONObject("data").getJSONObject("page").getIntValue("current");
            JSONArray array = responseBody.getJSONObject("data").getJSONObject("page").getJSONArray("records");
            List<Order> orderList = JSONObject.parseArray(array.toJSONString(), Order.class);
            // With current 2 and pages 3, page becomes 3 and hasMoreData is true; hasMoreData
            // becomes false only when current is greater than pages.
            if (current > pages) {
                hasMoreData = false;
            } else {
                hasMoreData = true;
                page = current + 1;
            }
            switch (type) {
                case 0:
                    // An empty first page shows the no-data view and returns before dataList is
                    // touched.
                    if (orderList.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    } else {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    dataList.clear();
                    dataList.addAll(orderList);
                    if (hasMoreData) {
                        dataList.add(null);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // replace the trailing loading placeholder with the new page
                    int position = dataList.size() - 1;
                    // Removes the null placeholder appended by the previous response; type 1 is
                    // only requested while hasMoreData is true, so that entry is present.
                    dataList.remove(position);
                    adapter.notifyItemRemoved(position);
                    // With 10 orders plus the placeholder, position is 10; after 10 more orders
                    // and a new placeholder the size is 21, so 11 items are reported inserted from
                    // 10.
                    dataList.addAll(orderList);
                    if (hasMoreData) {
                        dataList.add(null);
                    } else {
                        Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_LONG).show();
                    }
                    // The page and any new placeholder are inserted from the old placeholder position.
                    adapter.notifyItemRangeInserted(position, dataList.size() - position);
                    break;
                case 2:
                    // Unlike type 0, a refresh shows the list even when the returned page is
                    // empty.
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    dataList.clear();
                    dataList.addAll(orderList);
                    if (hasMoreData) {
                        dataList.add(null);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        } else {
            // A non-success code is appended to the failure message, and the list is left as it
            // is.
            Toast.makeText(this, getString(R.string.load_data_failed) + responseBody.getIntValue("code"), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadData(final int type) {
        loading = true;
        // Only a next-page load keeps the page advanced by the previous response; initial and
        // refresh loads start again from page 1, with 10 orders per page.
        if (type != 1) {
            page = 1;
        }
        OrderService.getUserOrders(page, 10, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // The callbacks post events instead of touching views, so the main-thread
                // subscriber applies the results; type travels with the event to pick the
                // handler's branch.
                EventBus.getDefault().post(new Event.OrderActivityUserOrdersEvent(null, type, true));
            }

            @Override
            public void onSuccess(JSONObject responseBody) {
                EventBus.getDefault().post(new Event.OrderActivityUserOrdersEvent(responseBody, type, false));
            }
        });
    }
}
