/*
 * Shows the blocked users in a RecyclerView whose adapter reads the same list this activity fills.
 * onCreate sets up the toolbar and an empty list, then requests the blacklist. On a successful
 * response, the data.list array is parsed into User objects, appended to the shared list, and the
 * adapter is told to redraw.
 */
package com.dd.vactor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.BlackListAdapter;
import com.dd.vactor.bean.User;
import com.dd.vactor.remote.RestRequestCallbackWrapper;
import com.dd.vactor.remote.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * The users I blocked; each row's button takes one off the blacklist.
 */
public class BlacklistActivity extends UmengBaseActivity {

    /**
     * This is the very list handed to BlackListAdapter, so appending to it and then notifying is
     * all it takes to show rows. It is final so that sharing can never be broken by reassignment.
     */
    private final List<User> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.blacklist));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final BlackListAdapter adapter = new BlackListAdapter(this, users);
        recyclerView.setAdapter(adapter);

        UserService.getBlacklist(new RestRequestCallbackWrapper(this) {
            @Override
            public void succeedProcess(JSONObject responseBody) {
                JSONArray array = responseBody.getJSONObject("data").getJSONArray("list");
                // The array is written back to a JSON string and parsed as a User list. addAll
                // appends the parsed users after any rows already in the list.
                users.addAll(JSONObject.parseArray(array.toJSONString(), User.class));
                adapter.notifyDataSetChanged();
            }
        });
    }
}
