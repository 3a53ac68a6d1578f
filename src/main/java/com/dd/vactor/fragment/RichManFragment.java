/*
 * Shows the first page of rich users in a RecyclerView with pull-to-refresh. onCreateView wires
 * the adapter to the users list and starts loadUsers at once; each pull calls loadUsers again. On
 * success the list is refilled in place and the adapter is notified. On error only the spinner
 * stops, and the old rows stay.
 */
package com.dd.vactor.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.RichManListAdapter;
import com.dd.vactor.bean.RichUser;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallbackWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The vactor's rich-users page: the first page of userList; each row opens a private chat.
 */
public class RichManFragment extends UmengBaseFragment {

    /**
     * The same list instance the adapter holds, so it is cleared and refilled rather than
     * replaced.
     */
    private final List<RichUser> users = new ArrayList<>();
    private RichManListAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_vactor_list, container, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RichManListAdapter(getContext(), users);
        recyclerView.setAdapter(adapter);
        swipeLayout = contentView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUsers();
            }
        });
        loadUsers();
        return contentView;
    }

    private void loadUsers() {
        // Always asks for page "1", so a refresh reloads that page instead of appending more.
        IndexService.getRichUserList("1", new RestRequestCallbackWrapper(getContext()) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                // Stopped in both callbacks so the refresh spinner does not stay on.
                swipeLayout.setRefreshing(false);
                // Rows are read from data.page.records of the response body.
                JSONArray array = responseBody.getJSONObject("data").getJSONObject("page").getJSONArray("records");
                users.clear();
                // Parsed by turning the array back into JSON text and reading it as RichUser
                // objects.
                users.addAll(JSONObject.parseArray(array.toJSONString(), RichUser.class));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void errorProcess(JSONObject responseBody) {
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
