/*
 * Hosts the square's category tabs in a pager and owns the single MediaPlayer those tab pages
 * share. On first view creation it inflates and keeps the layout, creates the player and requests
 * the tab list. A successful response builds one SquareContentFragment per tab, sets the pager
 * adapter and links the tab strip. A failed request sets tabsFailed so the next onResume asks
 * again. The player is stopped on pause and stop and released only on destroy.
 */
package com.dd.vactor.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.SquareTab;
import com.dd.vactor.bean.User;
import com.dd.vactor.remote.IndexService;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.util.ActivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页广场
 *
 */
public class SquareFragment extends UmengBaseFragment {

    /**
     * Built in onSuccess in the same order as tabIndicators; both stay null until the first
     * successful tab response.
     */
    private List<Fragment> tabFragments;
    private List<SquareTab> tabIndicators;
    private ContentPagerAdapter contentAdapter;
    private ViewPager mContentVp;
    private TabLayout mTabTl;

    private TextView discussionBtn;

    private View contentView;

    private MediaPlayer mediaPlayer;

    // Set when the tab request failed, so the next resume asks for the tabs again.
    private boolean tabsFailed;


    public SquareFragment(){}

    public static SquareFragment newInstance(){
        SquareFragment fragment = new SquareFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout, the player and the tab request are set up once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_square, container, false);

            mTabTl = contentView.findViewById(R.id.tl_tab);
            mContentVp = contentView.findViewById(R.id.vp_content);
            discussionBtn = contentView.findViewById(R.id.discussion_btn);
            // Created before initContent so every tab page receives it through newInstance.
            mediaPlayer = new MediaPlayer();
            initContent();
        }

        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null)
        {
            parent.removeView(contentView);
        }
        return contentView;
    }

    private void initTab(){
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (getContext() != null) {
            mTabTl.setTabTextColors(ContextCompat.getColor(getContext(), R.color.topgray)
                    , ContextCompat.getColor(getContext(), R.color.black));
        }
        // setupWithViewPager takes tab titles from the adapter's page titles, so it runs after the
        // adapter is set.
        mTabTl.setupWithViewPager(mContentVp);
    }

    private void initContent(){
        IndexService.getSquareTab(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                tabsFailed = true;
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(JSONObject responseBody) {
                // A response arriving after the fragment has lost its context is ignored.
                if (responseBody.getIntValue("code") == RestRequestCallback.SUCCESS && getContext() != null){
                    JSONArray dataArray = responseBody.getJSONObject("data").getJSONArray("tabList");

                    tabIndicators = JSONObject.parseArray(dataArray.toJSONString(), SquareTab.class);
                    tabFragments = new ArrayList<>();
                    for (int i = 0; i < tabIndicators.size(); i++){
                        tabFragments.add(SquareContentFragment.newInstance(tabIndicators.get(i), i, mediaPlayer));
                    }
                    // The child fragment manager makes the tab pages children of this fragment,
                    // which is what lets them reach the player through getParentFragment.
                    contentAdapter = new ContentPagerAdapter(getChildFragmentManager());

                    mContentVp.setAdapter(contentAdapter);
                    contentAdapter.notifyDataSetChanged();
                    initTab();
                }
            }
        });
        // Set on every run of initContent, including retries; each call replaces the previous
        // listener.
        discussionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = UserInfoManager.getInstance().getUser();
                // Not logged in: the room id and title go into a referer bundle for the login
                // screen; a logged-in user goes straight to that room.
                if (user == null) {
                    // need login first
                    Bundle referer = new Bundle();
                    referer.putInt("type", 2);
                    referer.putString("roomId", "1");
                    referer.putString("title", "点点房");
                    ActivityUtil.gotoLoginActivity(getActivity(), referer);
                } else {
                    ActivityUtil.gotoChatRoomConversation(getContext(), "1", "点点房");
                }
            }
        });
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabsFailed) {
            // Cleared before the retry, so only a new failure schedules another one.
            tabsFailed = false;
            initContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a player that stopPlayer has already released.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    /**
     * Releases the shared player and nulls the field. It runs when the fragment is destroyed, not
     * when its view is, since a later onCreateView reuses the kept contentView and its tab pages,
     * which keep this player.
     */
    private void stopPlayer() {
        // The player is stopped only if it is playing, then reset and released; the field is
        // nulled in every case, so later pause or stop calls skip it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the page built for this position in onSuccess rather than creating a new
            // one.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            // The adapter is created only after both lists are filled, so tabIndicators is
            // non-null here.
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position).getCategoryName();
        }

    }
}
