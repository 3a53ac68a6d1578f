/*
 * Builds the voice-room screen once and caches its view, so later onCreateView calls reuse it
 * instead of inflating again. On first creation it binds the views and sets the RecyclerView up as
 * a vertical list with dividers. It then requests the "voiceRooms" banner set through AdService.
 * When the response carries banners, they become the list's adapter, and a tapped row hands its
 * BannerConfig to BannerUtil. Before returning, the cached view is detached from any old parent,
 * because a view can belong to only one parent.
 */
package com.dd.vactor.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.adapter.AbstractListAdapter;
import com.dd.vactor.adapter.VoiceRoomListAdapter;
import com.dd.vactor.bean.BannerConfig;
import com.dd.vactor.component.OrderItemDecoration;
import com.dd.vactor.remote.AdService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.BannerUtil;

import java.io.IOException;
import java.util.List;

public class VoiceRoomListFragment extends UmengBaseFragment {

    /**
     * Inflated on the first onCreateView and kept for the fragment's lifetime. Null means the
     * layout, the bindings and the banner request have not been set up yet.
     */
    private View contentView;

    @BindView(R.id.room_img)
    ImageView roomImage;
    @BindView(R.id.room_no)
    TextView roomNo;
    @BindView(R.id.room_num)
    TextView roomNum;
    @BindView(R.id.single_room)
    View singleRoomView;
    @BindView(R.id.room_list_view)
    RecyclerView roomListView;

    public static VoiceRoomListFragment newInstance() {
        return new VoiceRoomListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, binds and starts the banner request. Later calls skip
        // straight to detaching and returning the cached view, so the banner request runs at most
        // once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_voice_room_list, container, false);
            ButterKnife.bind(this, contentView);
            roomListView.setHasFixedSize(true);
            roomListView.addItemDecoration(new OrderItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            roomListView.setLayoutManager(layoutManager);

            // A failed request is ignored, so the list keeps no adapter and shows nothing.
            AdService.getBanner("voiceRooms", new RestRequestCallback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onSuccess(JSONObject responseBody) {
                    // A missing bannerConfig object yields null here, and the list then stays
                    // empty.
                    JSONObject bannerConfig = responseBody.getJSONObject("data").getJSONObject("bannerConfig");
                    if (bannerConfig != null) {
                        JSONArray bannersJson = bannerConfig.getJSONArray("banners");

                        // Re-serialises the banners array so fastjson can parse it into typed
                        // BannerConfig objects.
                        List<BannerConfig> bannerList = JSONObject.parseArray(bannersJson.toJSONString(), BannerConfig.class);

                        // A null or empty list leaves the RecyclerView without an adapter, the
                        // same as a failed request.
                        if (bannerList != null && bannerList.size() > 0) {
                            VoiceRoomListAdapter voiceRoomListAdapter = new VoiceRoomListAdapter(getContext(), bannerList);
                            voiceRoomListAdapter.setOnItemClickListener(new AbstractListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // The banner is read from the clicked row's tag rather than
                                    // looked up by position.
                                    BannerConfig bannerConfig = (BannerConfig) v.getTag();
                                    BannerUtil.click(getContext(), bannerConfig);
                                }
                            });
                            roomListView.setAdapter(voiceRoomListAdapter);
                        }
                    }
                }
            });
        }
        // the cached view may still be attached to a previous container
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // Adding a view that still has a parent throws in the framework, so the cached view must
        // be removed from its old container first.
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }
}
