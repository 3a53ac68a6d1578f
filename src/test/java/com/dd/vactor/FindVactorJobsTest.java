/*
 * Robolectric tests of how a user finds a vactor: the home grid and its paging, the card popup,
 * the square's category tabs, search with recent-query suggestions, the detail screen, blocking
 * and reporting, private chat and the audited build. Each test logs in through the base class,
 * drives real screens by clicking views and checks what they show against the seeded backend and
 * IM data. The helpers build on each other: square() switches to the square tab, list() waits
 * until a recycler holds an expected row count, row() picks a row by nickname, and detail() chains
 * them to open a DetailActivity. Voice playback depends on the media info that voices() registers
 * before every test.
 */
package com.dd.vactor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.ChatActivity;
import com.dd.vactor.activity.DetailActivity;
import com.dd.vactor.activity.LoginActivity;
import com.dd.vactor.activity.MainNavActivity;
import com.dd.vactor.activity.PayOrderActivity;
import com.dd.vactor.activity.SearchActivity;
import com.dd.vactor.activity.SplashActivity;
import com.dd.vactor.activity.VactorDetailActivity;
import com.dd.vactor.activity.VactorMainNavActivity;
import com.dd.vactor.adapter.SearchSuggestionAdapter;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.bean.SquareItem;
import com.dd.vactor.fragment.RichManFragment;
import com.dd.vactor.fragment.SquareFragment;

import io.rong.cloud.ImCloud;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.senab.photoview.activity.MultiPhotoZoomViewActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a vactor (home grid, card popup, square, search, details, block and report, private chat). */
public class FindVactorJobsTest extends AppTestCase {

    /**
     * Base of every file URL the tests expect from the server. The album, avatar and voice
     * assertions compare against URLs built on it, and the media info below is keyed on the same
     * strings, so a player given any other URL finds no registered source.
     */
    private static final String FILES = "http://api.voiceroom.example/files/";

    /**
     * Runs before each test. ShadowMediaPlayer can only open data sources registered with
     * addMediaInfo; MediaInfo(8000, 0) gives an 8000 ms duration and no preparation delay, which
     * is where the "8\"" and "8s" lengths asserted later come from.
     */
    @Before
    public void voices() {
        // the device's player knows the seed voices (silent WAVs of the voices' lengths)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "voice-luna.wav"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Echo's clip is 6000 ms. Tests that need a slow preparation register Luna again with
        // their own delay, and that later entry replaces this one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "voice-echo.wav"), new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /**
     * Returns the recycler only once it shows exactly the expected number of rows. Requiring the
     * attached child count and the adapter count to be equal rules out a half-laid-out list and a
     * trailing load-more row; for example, 3 visible children with an adapter count of 4 keeps
     * waiting.
     */
    private static RecyclerView list(View page, int rows) {
        waitUntil(() -> {
            RecyclerView list = page.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() == rows && list.getAdapter().getItemCount() == rows;
        }, 10000);
        // Looked up again because the lambda's local variable is not visible here.
        return page.findViewById(R.id.recycler_view);
    }

    /** The page of this type in a main screen. */
    private static <T extends Fragment> T page(AppCompatActivity main, Class<T> type) {
        // Only fragments of the activity's own fragment manager are searched, not child fragments;
        // isInstance also accepts subclasses, and the first match in the manager's order wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Reached when no fragment of the type is attached, for example before the tab holding it
        // has been created.
        throw new AssertionError("no page " + type);
    }

    /**
     * Clicks the second tab-bar entry (index 1), which the tests treat as the square. It returns
     * vp_content, which the square test casts to the ViewPager that holds the category pages.
     */
    private static View square(Activity main) {
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        return main.findViewById(R.id.vp_content);
    }

    /**
     * Only children currently laid out are searched, not every adapter position, so a row scrolled
     * out of sight is not found. texts() returns a list, so contains() needs one text view whose
     * text equals the nickname exactly.
     */
    private static View row(RecyclerView list, String nick) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(nick)) {
                return list.getChildAt(i);
            }
        }
        // The message names the missing nickname, so a failure shows which row never appeared.
        throw new AssertionError("no row " + nick);
    }

    /**
     * Opens the square, waits for its two seeded rows, clicks the named row and takes the started
     * screen as a DetailActivity.
     */
    private DetailActivity detail(Activity main, String nick) {
        row(list(square(main), 2), nick).performClick();
        DetailActivity detail = next();
        // The awaited introduction is the one the card popup shows for Luna, and every caller
        // passes Luna. The wait ensures the profile has loaded before the caller asserts on it.
        waitUntil(() -> texts(detail).contains("Soft voice for late talks."), 10000);
        return detail;
    }

    /** The screen's voice player. */
    private static MediaPlayer player(Activity a) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // screen must declare a field named mediaPlayer directly. Renaming it makes this throw
        // NoSuchFieldException.
        Field f = a.getClass().getDeclaredField("mediaPlayer");
        // Needed because the field is read from outside its class; without it get() throws
        // IllegalAccessException.
        f.setAccessible(true);
        return (MediaPlayer) f.get(a);
    }

    /**
     * Runs the toolbar menu item with this id as if the user had chosen it, with no flags.
     */
    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Idling lets the dialog or request posted by the menu handler appear before the caller
        // looks for it.
        idle();
    }

    /**
     * findItem returns null for an id the menu does not have, so this helper is only meant for ids
     * the toolbar menu defines.
     */
    private static boolean shown(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void homeGridListsVactorsWithBadgesAndPages() {
        // Approving uid 1003 adds Mia, so the grid holds three vactors instead of two.
        Backend.approveVactor(1003);
        MainNavActivity main = login(USER_MOBILE);
        // all on the one page: no load-more row
        RecyclerView grid = list(main.findViewById(R.id.view_pager), 3);
        assertEquals("Luna", texts(grid.getChildAt(0)).get(0));
        assertEquals("Echo", texts(grid.getChildAt(1)).get(0));
        // Luna is "most" ordered, Echo new; Mia, just approved, has no badge
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.vactor_corner).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.vactor_corner).getVisibility());
        // INVISIBLE rather than GONE, so the badge slot keeps its space in Mia's cell.
        assertEquals(View.INVISIBLE, row(grid, "Mia").findViewById(R.id.vactor_corner).getVisibility());
        screenshot(main, "home-grid");
    }

    /** 13 vactors: the home grid and the square's list show page 1 and its load-more row, then every row of page 2. */
    @Test
    public void homeGridAndSquareShowEveryRowOfTheNextPage() throws Exception {
        // The 11 new vactors and the two seeded ones (Luna and Echo) make 13. The first load
        // brings the adapter to at least 11 items, a page plus its load-more row, before the
        // scroll asks for more.
        for (int i = 1; i <= 11; i++) {
            // Builds distinct 11-digit mobiles by zero-padding i to four digits: i = 7 gives
            // "13700000007" and i = 11 gives "13700000011".
            newVactor("1370000" + String.format("%04d", i), "V" + i);
        }
        MainNavActivity main = login(USER_MOBILE);
        RecyclerView grid = main.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        RecyclerView square = square(main).findViewById(R.id.recycler_view);
        for (RecyclerView list : Arrays.asList(grid, square)) {
            // Both lists are checked the same way: the home grid inside view_pager and the
            // square's list.
            waitUntil(() -> list.getAdapter().getItemCount() >= 11, 10000);
            AtomicInteger told = toldCount(list);
            // Scrolling to position 10 brings the end of the first load into view, which is what
            // starts the next page's request.
            list.scrollToPosition(10);
            // Exactly 13 once the second page is in: every vactor has a row and no load-more row
            // remains.
            waitUntil(() -> list.getAdapter().getItemCount() == 13, 10000);
            assertEquals(13, told.get());
            // rows() collects each row's texts into a set, so repeated rows would collapse and
            // leave fewer than 13 entries.
            assertEquals(13, rows(list).size());
        }
        // Checked once for the whole test: one of the lists ends by telling the user there is no
        // more data.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.no_more_data)));
    }

    /** A user signed up by SMS code who applies as a vactor and is approved. */
    private static void newVactor(String mobile, String nick) throws Exception {
        // The sign-up has to follow this order. loginCode makes the backend issue a code,
        // lastSmsCode reads that code back for verifyCode, and the token from verifyCode
        // authorises the two calls after it. The calls made with null run without a token.
        post(null, "loginCode", "mobile", mobile, "type", "1");
        JSONObject signedIn = post(null, "verifyCode", "mobile", mobile, "code", Backend.lastSmsCode(mobile)).getJSONObject("data");
        String token = signedIn.getString("token");
        post(token, "user/userEdit", "nick", nick);
        // Every new vactor reuses Luna's voice URL, whose media info voices() registers, so
        // playing any of them works.
        post(token, "vactor/joinVactor", "voice", FILES + "voice-luna.wav", "voiceLength", "8",
                "introduction", "Hello", "label", "1", "voiceLabel", "2");
        // The uid comes from the verifyCode answer, so approval targets the user just created.
        Backend.approveVactor(signedIn.getJSONObject("user").getLongValue("uid"));
    }

    /** The texts of each row of the list, each row scrolled into sight. */
    private static Set<String> rows(RecyclerView list) {
        // A set, so rows with identical texts count once.
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            // Each position is scrolled in first, because a recycler binds view holders only for
            // rows near the viewport.
            list.scrollToPosition(position);
            RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
            // The one-element array lets the lambda hand the found holder out. Waiting up to 5 s
            // covers a page load that the scroll triggers.
            waitUntil(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null, 5000);
            // toString joins a row's texts into a single string, so whole rows are compared rather
            // than single labels.
            rows.add(texts(holder[0].itemView).toString());
        }
        return rows;
    }

    @Test
    public void cardPopupPlaysVoiceShowsAlbumAndOpensChat() {
        MainNavActivity main = login(USER_MOBILE);
        // Two rows here, Luna first, because Mia is not approved in this test.
        list(main.findViewById(R.id.view_pager), 2).getChildAt(0).performClick();
        Dialog card = dialog();
        // A click listener on the second album slot is used as the sign that the album has been
        // bound.
        waitUntil(() -> card.findViewById(R.id.image2).hasOnClickListeners(), 10000);
        // The length appears as 8 followed by a double quote, matching the 8000 ms media info.
        assertTrue(texts(card.getWindow().getDecorView()).containsAll(Arrays.asList("Luna", "Soft voice for late talks.", "8\"")));
        screenshot(main, "card-popup");

        card.findViewById(R.id.square_voice).performClick();
        // The voice button is disabled while the clip is being opened; once it is enabled again,
        // the play image must show the pause drawable.
        waitUntil(() -> card.findViewById(R.id.square_voice).isEnabled(), 5000);
        assertEquals(R.drawable.pause, shadowOf(((ImageView) card.findViewById(R.id.play_img)).getDrawable()).getCreatedFromResId());

        // two album photos: the other slots show the no-photo image
        assertEquals(R.mipmap.no_photo, shadowOf(((ImageView) card.findViewById(R.id.image3)).getDrawable()).getCreatedFromResId());
        // The second slot opens the zoom screen at index 1 of the two album URLs, so the slot
        // order matches the zero-based image order.
        card.findViewById(R.id.image2).performClick();
        Intent zoom = nextIntent();
        assertEquals(MultiPhotoZoomViewActivity.class.getName(), zoom.getComponent().getClassName());
        assertArrayEquals(new String[]{FILES + "album-luna-1.png", FILES + "album-luna-2.png"}, zoom.getStringArrayExtra("images"));
        assertEquals(1, zoom.getIntExtra("selectPosition", -1));

        // Starting the chat must dismiss the popup. The chat's info row shows Luna's price with
        // the price unit.
        card.findViewById(R.id.goto_chat).performClick();
        ChatActivity chat = next();
        assertFalse(card.isShowing());
        assertTrue(texts(chat.findViewById(R.id.info_row)).containsAll(Arrays.asList("Luna", "1.50" + chat.getString(R.string.price_unit))));
    }

    @Test
    public void squareShowsTabsListPlaysVoiceAndOpensChat() {
        // The square's list shows Luna and Echo. Its tab strip shows the server's categories in
        // the order All, Gaming, Music.
        MainNavActivity main = login(USER_MOBILE);
        View square = square(main);
        RecyclerView rows = list(square, 2);
        assertTrue(texts(main.findViewById(R.id.tl_tab)).containsAll(Arrays.asList("All", "Gaming", "Music")));
        screenshot(main, "square");

        // one voice at a time: a tap plays it, a second tap on the same button stops it
        SquareFragment page = page(main, SquareFragment.class);
        // voice belongs to the first tab page's row and is reused after the fragment's view is
        // rebuilt, so that page and its rows must outlive the detach.
        View voice = row(rows, "Echo").findViewById(R.id.square_voice);
        voice.performClick();
        waitUntil(() -> page.getMediaPlayer().isPlaying(), 5000);
        voice.performClick();
        assertFalse(page.getMediaPlayer().isPlaying());
        // its view made again (as on a return from the back stack): the kept tab pages still play
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        voice.performClick();
        waitUntil(() -> page.getMediaPlayer().isPlaying(), 5000);
        voice.performClick();

        // a tab lists its own category: Music holds Echo alone
        ViewPager pager = (ViewPager) square;
        // Index 2 is the third tab, Music, in the order asserted above. idle() lets its page load.
        pager.setCurrentItem(2);
        idle();
        // The Music page must hold exactly one row, and that row must be Echo.
        row(list(((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView(), 1), "Echo");

        // Uses the first tab's row again: its chat button opens a chat titled with the vactor's
        // nick.
        row(rows, "Echo").findViewById(R.id.square_chat).performClick();
        ChatActivity chat = next();
        assertEquals("Echo", chat.getSupportActionBar().getTitle());
    }

    /** The main screen recreated by the system (after a rotation, say): the square's voices still play. */
    @Test
    public void squareVoicePlaysAfterTheScreenIsRecreated() {
        login(USER_MOBILE);
        // A second MainNavActivity built through a controller, so the test can call recreate() on
        // it as the system would.
        ActivityController<MainNavActivity> screen = Robolectric.buildActivity(MainNavActivity.class).setup();
        try {
            // Settling first lets the first instance finish loading, so recreate() tears down a
            // fully built screen.
            settle();
            screen.recreate();
            settle();
            MainNavActivity main = screen.get();
            row(list(square(main), 2), "Echo").findViewById(R.id.square_voice).performClick();
            waitUntil(() -> page(main, SquareFragment.class).getMediaPlayer().isPlaying(), 5000);
        } finally {
            // Pausing, stopping and destroying the controller's screen in finally keeps it from
            // outliving the test even when an assertion fails.
            screen.pause().stop().destroy();
        }
    }

    /** The network is down when the square asks for its tabs: the user is told, and back on the screen they load. */
    @Test
    public void squareTabsLoadOnReturnAfterANetworkFailure() throws Exception {
        login(USER_MOBILE);
        // The network is cut before the main screen starts, so the square's first tab request
        // fails.
        networkDown();
        MainNavActivity main = start(MainNavActivity.class);
        settle();
        View tabs = main.findViewById(R.id.tl_tab);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.load_data_failed)));
        // No tabs were added from the failed request.
        assertEquals(0, ((TabLayout) tabs).getTabCount());

        networkUp();
        // Pausing and resuming through Instrumentation mimics leaving the screen and coming back,
        // which is when the test expects the tabs to be requested again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        square(main);
        // The tabs appear in the same TabLayout instance found before the failure.
        assertTrue(texts(tabs).containsAll(Arrays.asList("All", "Gaming", "Music")));
    }

    @Test
    public void searchFindsVactorsKeepsRecentQueriesAndShowsNoResult() {
        MainNavActivity main = login(USER_MOBILE);
        square(main);
        idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView box = (SearchView) item.getActionView();
        // A query of only spaces, submitted, must start no screen.
        box.setQuery("  ", true);
        idle();
        // getNextStartedActivity is null when nothing was started since the last read.
        assertNull("a blank query is not searched", shadowOf(app).getNextStartedActivity());
        // "lu" matches Luna only, so the results list must have exactly one row.
        box.setQuery("lu", true);
        SearchActivity search = next();
        RecyclerView results = list(search.getWindow().getDecorView(), 1);
        assertEquals("Luna", texts(results.getChildAt(0)).get(0));
        screenshot(search, "search");

        // a clip played, the screen left and come back to: the same button plays it again
        View voice = results.getChildAt(0).findViewById(R.id.square_voice);
        voice.performClick();
        waitUntil(() -> player(search).isPlaying(), 5000);
        // The full pause, stop, restart, start and resume cycle is driven through Instrumentation.
        // The same voice view is clicked afterwards, so the row must survive the cycle and the
        // player must accept a new start.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(search);
        in.callActivityOnStop(search);
        in.callActivityOnRestart(search);
        in.callActivityOnStart(search);
        in.callActivityOnResume(search);
        voice.performClick();
        waitUntil(() -> player(search).isPlaying(), 5000);

        // a search typed in the screen's own box: the host hands it to the singleTop screen
        SearchView own = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        own.setQuery("nobody", true);
        // assertSame expects the running SearchActivity back rather than a new one, which is how a
        // singleTop screen receives a search launched while it is on top.
        assertSame(search, start(new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class)
                .putExtra(SearchManager.QUERY, own.getQuery().toString())));
        // "nobody" matches no vactor: the no-data tip is shown and the list hidden.
        waitUntil(() -> search.findViewById(R.id.no_data_tips).isShown(), 10000);
        assertFalse(search.findViewById(R.id.recycler_view).isShown());
        screenshot(search, "search-none");

        // the recent queries come back as suggestions for what is typed
        own.setQuery("u", false);
        // Suggestions match by containment, not prefix: "u" gives "lu" but not "nobody", and "b"
        // gives only "nobody". Both submitted queries were stored.
        assertEquals(Arrays.asList("lu"), suggestions(own));
        own.setQuery("b", false);
        assertEquals(Arrays.asList("nobody"), suggestions(own));
    }

    /**
     * Reads every suggestion the box's adapter holds through
     * SearchSuggestionAdapter.getSuggestionText, so the box must use that adapter class or the
     * cast fails.
     */
    private static List<String> suggestions(SearchView box) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < box.getSuggestionsAdapter().getCount(); i++) {
            out.add(((SearchSuggestionAdapter) box.getSuggestionsAdapter()).getSuggestionText(i));
        }
        return out;
    }

    @Test
    public void detailShowsProfileAlbumVoiceAndOpensChatAndOrder() throws Exception {
        // Luna's voice takes 10 s to get ready
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "voice-luna.wav"), new ShadowMediaPlayer.MediaInfo(8000, 10000));
        // The 10000 ms preparation delay registered just above replaces the @Before entry for
        // Luna's voice.
        DetailActivity detail = detail(login(USER_MOBILE), "Luna");
        assertTrue(texts(detail).containsAll(Arrays.asList("Luna", "8s", "Gentle", "Gaming", "Movies", "1.50", "10")));
        ViewGroup gallery = detail.findViewById(R.id.id_gallery);
        // Luna has two album photos, so the gallery has two children.
        assertEquals(2, gallery.getChildCount());
        screenshot(detail, "detail");

        // a tap before the voice is ready neither plays nor shows pause
        View play = detail.findViewById(R.id.play_voice);
        hold(play, 50);
        assertFalse(player(detail).isPlaying());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.voice_len).getVisibility());
        // Moving the main looper ahead 10 s, the full preparation delay, leaves the player
        // prepared, so the next click starts playback at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Once playing, the length label is hidden, with INVISIBLE keeping its space.
        click(detail, R.id.play_voice);
        assertTrue(player(detail).isPlaying());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.voice_len).getVisibility());

        // The second photo opens the zoom screen, whose counter reads 2/2.
        gallery.getChildAt(1).findViewById(R.id.photo_view).performClick();
        Activity zoom = next();
        assertTrue(texts(zoom).contains("2/2"));
        pass(3000);
        screenshot(zoom, "album-zoom");
        // The order screen is only checked by its intent; the SquareItem it carries must be
        // Luna's, uid 1001.
        click(detail, R.id.goto_pay);
        Intent order = nextIntent();
        assertEquals(PayOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1001, ((SquareItem) order.getSerializableExtra("data")).getUid());
        click(detail, R.id.square_chat);
        assertEquals("Luna", ((ChatActivity) next()).getSupportActionBar().getTitle());

        // leaving the screen lets its player go
        MediaPlayer player = player(detail);
        detail.finish();
        destroyFinished();
        // END is the state MediaPlayer enters after release(), so destroying the screen must
        // release its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void guestIsSentToLoginFromDetail() {
        SquareItem luna = new SquareItem();
        luna.setUid(1001);
        luna.setNick("Luna");
        // no session (as after the process was restarted under the open screen): chat and order ask to log in
        DetailActivity detail = start(new Intent(app, DetailActivity.class).putExtra("data", luna));
        // The screen is started with a SquareItem carrying only uid and nick and without logging
        // in. Chat must send the user to login with type 2 and the vactor's uid.
        click(detail, R.id.square_chat);
        Intent login = nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("type", -1));
        assertEquals(1001, login.getLongExtra("uid", -1));
        // A new DetailActivity is started for the second check, so each button is tried on a fresh
        // screen.
        detail = start(new Intent(app, DetailActivity.class).putExtra("data", luna));
        click(detail, R.id.goto_pay);
        login = nextIntent();
        // Ordering asks for login with type 3 and passes PayOrderActivity as the screen to open
        // after login.
        assertEquals(3, login.getIntExtra("type", -1));
        assertEquals(PayOrderActivity.class, login.getSerializableExtra("class"));
    }

    @Test
    public void blockStopsChatUntilUnblockedAndReportSendsTheChosenReason() {
        MainNavActivity main = login(USER_MOBILE);
        DetailActivity detail = detail(main, "Luna");
        // Before blocking, only the block item is offered.
        assertTrue(shown(detail, R.id.action_refuse));
        // The block item asks for confirmation; the positive button on the next line sends it.
        menu(detail, R.id.action_refuse);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The block-success toast confirms that the server accepted the block.
        waitUntil(() -> "加入黑名单成功".equals(lastToast()), 10000);
        // After the block the menu swaps to the unblock item.
        assertTrue(shown(detail, R.id.action_cancel_refuse));
        assertFalse(shown(detail, R.id.action_refuse));
        click(detail, R.id.square_chat);
        // Chat on a blocked vactor shows a toast instead of opening a chat.
        waitUntil(() -> "对方在您的黑名单中，无法进行聊天等操作！".equals(lastToast()), 10000);

        // report: the wheel is dragged two rows down to the third reason
        menu(detail, R.id.action_report);
        Dialog report = dialog();
        screenshot(detail, "report");
        View wheel = report.findViewById(R.id.wheel);
        // One wheel row is taken as 40 dp, converted to pixels with the display density: at
        // density 2, a row is 80 px.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        // All three events share one downTime t and are 50 ms apart, so the wheel reads them as a
        // single drag.
        long t = SystemClock.uptimeMillis();
        // Pressing at 3 rows down and releasing at 1 row drags the wheel up by two rows, from the
        // first reason to the third. At density 2 that is 240 px to 80 px.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 3 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, row, 0));
        report.findViewById(R.id.confirm).performClick();
        // The report reaches the backend: one record whose content is the chosen reason and whose
        // vactorId is Luna's uid.
        waitUntil(() -> Backend.reports().size() == 1, 10000);
        assertEquals("侮辱", Backend.reports().getJSONObject(0).getString("content"));
        assertEquals(1001, Backend.reports().getJSONObject(0).getLongValue("vactorId"));

        // back and in again: the screen asks whether she is blocked and offers to unblock
        detail.finish();
        // The finished screen is destroyed, so the next detail() builds a new one. That screen can
        // only learn of the block by asking the server.
        destroyFinished();
        DetailActivity again = detail(main, "Luna");
        // The fresh screen must show unblock and hide block once its status request returns.
        waitUntil(() -> shown(again, R.id.action_cancel_refuse) && !shown(again, R.id.action_refuse), 10000);
        // Unblocking swaps the menu back, and chat then opens a ChatActivity.
        menu(again, R.id.action_cancel_refuse);
        waitUntil(() -> "取消黑名单成功".equals(lastToast()), 10000);
        assertTrue(shown(again, R.id.action_refuse));
        click(again, R.id.square_chat);
        assertEquals(ChatActivity.class, next().getClass());
    }

    @Test
    public void reportWithoutChoosingSendsTheFirstReasonAndTheBlockedSideCannotChat() {
        // Confirming the report without touching the wheel sends its first reason.
        DetailActivity detail = detail(login(USER_MOBILE), "Luna");
        menu(detail, R.id.action_report);
        dialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> Backend.reports().size() == 1, 10000);
        assertEquals("诈骗", Backend.reports().getJSONObject(0).getString("content"));
        // The user also blocks Luna, so that Luna's side can be tested from her own account below.
        menu(detail, R.id.action_refuse);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the menu swap shows the block was stored before logging in as the vactor.
        waitUntil(() -> shown(detail, R.id.action_cancel_refuse), 10000);

        // Luna, blocked by Tom, taps chat on Tom in her rich-users page
        VactorMainNavActivity vactorMain = login(VACTOR_MOBILE);
        ((ViewGroup) vactorMain.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // The second tab of the vactor's main screen holds RichManFragment, whose list shows two
        // users.
        RecyclerView rich = list(page(vactorMain, RichManFragment.class).getView(), 2);
        row(rich, "Tom").findViewById(R.id.goto_chat).performClick();
        // This toast differs from the one in the block test: it tells the vactor that she is on
        // the other side's blacklist.
        waitUntil(() -> "您在对方的黑名单中，无法进行聊天等操作！".equals(lastToast()), 10000);
    }

    @Test
    public void privateChatSendsAndReceivesTextsWithNamesAndPortraits() {
        // The chat opened from the square's row shows Echo's nick, voice label and category in its
        // info row.
        MainNavActivity main = login(USER_MOBILE);
        row(list(square(main), 2), "Echo").findViewById(R.id.square_chat).performClick();
        ChatActivity chat = next();
        assertTrue(texts(chat.findViewById(R.id.info_row)).containsAll(Arrays.asList("Echo", "Deep", "Music")));
        // The send toggle on the next line sends the typed text.
        type(chat, io.rong.imkit.R.id.rc_edit_text, "hi Echo");
        click(chat, io.rong.imkit.R.id.rc_send_toggle);
        // ImCloud.deliver injects a text message into the private conversation, as an incoming
        // message from the cloud.
        ImCloud.deliver(Conversation.ConversationType.PRIVATE, "2001", "1002", "IM:Text",
                "{\"content\":\"hello Tom\"}".getBytes(StandardCharsets.UTF_8));
        waitUntil(() -> texts(chat).containsAll(Arrays.asList("hi Echo", "hello Tom")), 10000);
        // History of conversation 1002: the first entry is the message the user sent, from uid
        // 2001 to 1002.
        List<Message> sent = ImCloud.history(Conversation.ConversationType.PRIVATE, "1002");
        assertEquals("2001", sent.get(0).getSenderUserId());
        assertEquals("1002", sent.get(0).getTargetId());
        // Echo's user info is provided on demand, so the test waits until RongIM has it before
        // reading name and portrait.
        waitUntil(() -> RongIM.getInstance().getUserInfo("1002") != null, 10000);
        UserInfo echo = RongIM.getInstance().getUserInfo("1002");
        assertEquals("Echo", echo.getName());
        assertEquals(FILES + "avatar-echo.png", String.valueOf(echo.getPortraitUri()));
        screenshot(chat, "private-chat");
    }

    @Test
    public void vactorCardInChatOpensVactorDetail() {
        // The chat is opened from Luna's square row, so the conversation target is 1001.
        MainNavActivity main = login(USER_MOBILE);
        row(list(square(main), 2), "Luna").findViewById(R.id.square_chat).performClick();
        ChatActivity chat = next();
        // the card the server sends when the user picks Luna for an appointment
        ImCloud.deliver(Conversation.ConversationType.PRIVATE, "2001", "1001", "VA:VactorCard",
                "{\"uid\":1001,\"nick\":\"Luna\",\"intro\":\"Pick me\",\"price\":\"1.50\"}".getBytes(StandardCharsets.UTF_8));
        // The custom VA:VactorCard message renders the intro from its JSON, so the card is found
        // by that text.
        waitUntil(() -> texts(chat).contains("Pick me"), 10000);
        View card = chat.findViewById(R.id.introduction);
        // Walks up from the intro text to the view that sits directly inside rc_content, the
        // message's own content view, which receives the click.
        while (((View) card.getParent()).getId() != io.rong.imkit.R.id.rc_content) {
            card = (View) card.getParent();
        }
        card.performClick();
        VactorDetailActivity detail = next();
        waitUntil(() -> texts(detail).contains("Soft voice for late talks."), 10000);
        // The word-wrap area holds the voice label, a gender tag starting with ♀, then the two
        // interest categories in order.
        List<String> shown = texts(detail.findViewById(R.id.view_wordwrap));
        assertEquals("Gentle", shown.get(0));
        assertTrue(shown.get(1).startsWith("♀"));
        assertEquals(Arrays.asList("Gaming", "Movies"), shown.subList(2, 4));
        ViewPager pages = null;
        // Descends through first children from image_cover until a ViewPager turns up, without
        // depending on how deep it sits.
        for (View v = detail.findViewById(R.id.image_cover); pages == null; v = ((ViewGroup) v).getChildAt(0)) {
            pages = v instanceof ViewPager ? (ViewPager) v : null;
        }
        // Three pages: the two album photos plus the avatar.
        assertEquals("album and avatar", 3, pages.getAdapter().getCount());
        screenshot(detail, "vactor-detail");
        // The vactor detail screen's chat button opens a chat titled Luna.
        click(detail, R.id.goto_chat);
        assertEquals("Luna", ((ChatActivity) next()).getSupportActionBar().getTitle());
    }

    @Test
    public void auditedAppListsFromTheAuditListAndStopsChatWithOneself() {
        // Adding "official:1.0" to the seed's audit versions makes the server treat this build as
        // under audit.
        Backend.seed().getJSONArray("auditVersions").add("official:1.0");
        start(SplashActivity.class);
        Activity login = next();
        // The splash stores audit mode as 2 under audit_version_key; 1 is the default read when
        // nothing was stored.
        assertEquals(2, VactorApplication.getInstance().getSharedPreferences().getInt("audit_version_key", 1));
        // in the audited app a vactor lands on the user's main screen, and finds herself in the grid
        MainNavActivity main = signIn(login, "13800000002");
        // 13800000002 is Echo, uid 1002, as the real-name test's backend read shows. Under audit
        // even a vactor lands on the user's main screen, and tapping her own row then chat is
        // refused with a toast.
        row(list(main.findViewById(R.id.view_pager), 2), "Echo").performClick();
        dialog().findViewById(R.id.goto_chat).performClick();
        assertEquals(main.getString(R.string.can_not_interactive_with_yourself), lastToast());

        // Echo is the one active now (the splash's heartbeat service): the audit list keeps its own order
        nextService();
        // The heartbeat service started from the splash must report, which marks Echo active on
        // the backend.
        waitUntil(() -> Backend.user(1002).getLongValue("lastHb") > 0, 10000);
        MainNavActivity tom = login(USER_MOBILE);
        RecyclerView grid = list(tom.findViewById(R.id.view_pager), 2);
        // Tom's grid still opens with Luna: Echo being active does not reorder the audit list.
        assertEquals("Luna", texts(grid.getChildAt(0)).get(0));
    }
}
