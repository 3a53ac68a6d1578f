/*
 * Builds the main screen by having addPages append fragments, titles and tab views in the same
 * order, so index i in pages, titles and the tab bar names one page. The pager adapter serves
 * pages from that list. Every page change, and the first page taken from the intent, goes through
 * showPage, which selects the matching tab, sets the title and rebuilds the options menu.
 * onCreateOptionsMenu adds the search box only while the square page is current. Subclasses
 * override addPages to supply their own pages.
 */
package com.dd.vactor.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;

import com.dd.vactor.R;
import com.dd.vactor.component.TabFactory;
import com.dd.vactor.event.Event;
import com.dd.vactor.fragment.AppointmentFragment;
import com.dd.vactor.fragment.MineFragment;
import com.dd.vactor.fragment.SquareFragment;
import com.dd.vactor.fragment.VactorListFragmentV2;
import com.dd.vactor.fragment.VoiceRoomListFragment;
import com.dd.vactor.util.ActivityUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's main screen: a ViewPager of pages switched by a bottom tab bar built with TabFactory.
 * The "page" extra picks the tab shown first.
 */
public class MainNavActivity extends UmengBaseActivity {

    /**
     * Hands every received IM message to the bus as Event.ReceiveRongImMsg (VoiceRoomActivity reads
     * its room's commands). ActivityUtil sets it on entering a voice room, which clears it on exit.
     */
    public static final RongIMClient.OnReceiveMessageListener IM_RECEIVER = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            EventBus.getDefault().post(new Event.ReceiveRongImMsg(message, left));
            return false;
        }
    };

    private Toolbar toolbar;
    private ViewPager viewPager;
    private ViewGroup tabBar;
    /**
     * Filled together with titles by addPage and read by pager position.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Stays -1 when addPages records no square page. Since getCurrentItem is never -1, the search
     * menu then never appears, as in VactorMainNavActivity.
     */
    private int squarePage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_nav);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.view_pager);
        tabBar = findViewById(R.id.tab_bar);

        // addPages must run before setOffscreenPageLimit and the adapter, both of which read
        // pages.size().
        addPages();
        // Every page stays alive, so switching tabs never rebuilds a page.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The page index comes from the intent and defaults to 0; in this class, 3 opens the
        // appointment tab.
        int page = getIntent().getIntExtra(ActivityUtil.BUNDLE_KEY_PAGE, 0);
        viewPager.setCurrentItem(page);
        // setCurrentItem does not report the page that is already current, for example 0 right
        // after the adapter is set. showPage is called directly so that the tab selection and
        // title match from the start.
        showPage(page);
    }

    protected void addPages() {
        addPage(VactorListFragmentV2.newInstance(), R.drawable.tab_home, R.string.tab_home, false);
        // Records the index the square page is about to take, which is pages.size() before adding
        // it, here 1.
        squarePage = pages.size();
        addPage(SquareFragment.newInstance(), R.drawable.tab_square, R.string.tab_square, false);
        addPage(VoiceRoomListFragment.newInstance(), R.drawable.tab_room, R.string.tab_room, false);
        addPage(AppointmentFragment.newInstance("0"), R.drawable.tab_appoint, R.string.tab_appoint, true);
        addPage(MineFragment.newInstance(false), R.drawable.tab_mine, R.string.tab_mine, true);
    }

    /**
     * Appends to pages, titles and the tab bar in one call, so the three stay aligned by index.
     */
    protected void addPage(Fragment page, int iconResId, int labelResId, boolean needLogin) {
        pages.add(page);
        titles.add(getString(labelResId));
        tabBar.addView(TabFactory.newInstance(this, tabBar, viewPager, iconResId, getString(labelResId), needLogin));
    }

    private void showPage(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Exactly one tab is selected, the one at the shown position; all others are cleared.
            tabBar.getChildAt(i).setSelected(i == position);
        }
        getSupportActionBar().setTitle(titles.get(position));
        // Invalidating makes onCreateOptionsMenu run again, so the search item appears or
        // disappears with the page.
        supportInvalidateOptionsMenu();
    }

    /**
     * The square page shows a search box; a submitted query opens SearchActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (viewPager.getCurrentItem() != squarePage) {
            // Returning false shows no options menu on any other page.
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_square, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainNavActivity.this, SearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default behaviour; only a
                // submitted query opens a search.
                return false;
            }
        });
        return true;
    }
}
