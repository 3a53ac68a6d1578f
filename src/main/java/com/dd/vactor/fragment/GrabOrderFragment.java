/*
 * Keeps one list, orders, which the adapter shares by reference. It changes only inside the load
 * callback, where its contents are replaced and the adapter is then notified. A one-second tick
 * drives the adapter's countdown and reloads on every fifth tick; onStart and pull-to-refresh also
 * reload. The tick runs only between onStart and onStop.
 */
package com.dd.vactor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.VactorPendingOrderAdapter;
import com.dd.vactor.bean.AppointOrder;
import com.dd.vactor.component.MatchUserDialog;
import com.dd.vactor.remote.AppointService;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The vactor's grab-orders page: the open appointments and the ones held, whose wait counts down
 * each second. The list is reloaded every few seconds; a held order the user chose opens
 * MatchUserDialog once.
 */
public class GrabOrderFragment extends UmengBaseFragment {

    /**
     * With the one-second tick this means a reload every 5 seconds, while the countdown still
     * advances each second in between.
     */
    private static final int RELOAD_TICKS = 5;

    private final List<AppointOrder> orders = new ArrayList<>();
    /**
     * Appointment ids that have already opened a dialog. The set lives as long as the fragment
     * instance, so reloads that return the same matched order do not open it again.
     */
    private final Set<Long> shownMatches = new HashSet<>();
    private VactorPendingOrderAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    private final Handler tickHandler = new Handler();
    /**
     * Never reset, so after a stop and start the next reload comes when the count next reaches a
     * multiple of 5, not 5 ticks after the restart.
     */
    private int ticks = 0;
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            adapter.countDown();
            if (++ticks % RELOAD_TICKS == 0) {
                loadOrders();
            }
            // Re-posts itself; only onStop's removeCallbacks ends the loop.
            tickHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_vactor_list, container, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VactorPendingOrderAdapter(getContext(), orders);
        recyclerView.setAdapter(adapter);
        swipeLayout = contentView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads at once instead of waiting for the first reload tick, which could be up to 5
        // seconds away.
        loadOrders();
        tickHandler.postDelayed(tickTask, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown and the periodic reloads while the fragment is stopped; a request
        // already sent can still complete.
        tickHandler.removeCallbacks(tickTask);
    }

    private void loadOrders() {
        AppointService.grabStateOrders(new RestRequestCallbackWrapper(getContext()) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                // Cleared on both success and error, so the pull-to-refresh spinner stops
                // whichever way the request ends.
                swipeLayout.setRefreshing(false);
                JSONArray array = responseBody.getJSONObject("data").getJSONArray("list");
                // Replaces the list rather than merging into it, so orders missing from the
                // response disappear from the list.
                orders.clear();
                orders.addAll(JSONObject.parseArray(array.toJSONString(), AppointOrder.class));
                int hold = 0;
                for (AppointOrder order : orders) {
                    if (order.isHold()) {
                        hold++;
                        // add returns false for an id already shown, so each matched appointment
                        // opens at most one dialog. The id is recorded even when there is no
                        // activity, so in that case that order's dialog is not shown on later
                        // loads either.
                        if (order.isMatch() && shownMatches.add(order.getAppointId()) && getActivity() != null) {
                            MatchUserDialog dialog = new MatchUserDialog(getActivity(), order);
                            dialog.show();
                            DialogUtil.Dialog_WidthSetting(dialog);
                        }
                    }
                }
                // Gives the adapter the number of held orders, recounted from scratch on every
                // load.
                adapter.setCurrentHold(hold);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void errorProcess(JSONObject responseBody) {
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
