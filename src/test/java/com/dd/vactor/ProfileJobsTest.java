/*
 * Robolectric tests that drive the app's profile, vactor-application, settings, blacklist and menu
 * screens through their real views and check each change in the Backend user records. The helpers
 * at the top find views by their visible text, tap them and confirm the latest dialog, and
 * pickPicture feeds a generated image back through the gallery choice. Each test signs in, opens a
 * row of the main screen's last tab, and edits through dialogs. It then waits until Backend shows
 * the change before it asserts on the screen. The dialog helpers read ShadowDialog's latest
 * dialog, so each one must run right after the tap that opened that dialog.
 */
package com.dd.vactor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.activity.VactorProfileActivity;
import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.remote.RestRequestCallback;
import com.dd.vactor.remote.UserService;
import com.dd.vactor.service.DownloadService;
import com.dd.vactor.util.DigestUtil;
import com.dd.vactor.util.FileUtil;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, becoming a vactor, settings, blacklist, vactor menus. */
public class ProfileJobsTest extends AppTestCase {

    /** Taps the view showing text (or its nearest clickable parent) under root. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        // The message lists every text under root, so a failed lookup shows what was actually on
        // screen.
        assertTrue("no " + text + " in " + texts(root), v != null);
        // Text is often a label inside a row, so the loop climbs to the first clickable ancestor,
        // which is the view whose listener handles the tap; it relies on such an ancestor
        // existing.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs the work the click posted, such as a dialog opening, before the caller looks for
        // its result.
        idle();
    }

    /** A tap; idle lets ButterKnife's debounce take the next one. */
    private static void tapIdle(View v) {
        v.performClick();
        idle();
    }

    private static View top() {
        // A dialog's views sit under its own window, not the activity's, so searches inside a
        // dialog must start from this decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a row of the main screen's "mine" tab. */
    private static void mineRow(Activity main, String label) {
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        // The "mine" tab is the tab bar's last child; switching to it first puts its rows into the
        // pager before the search.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        idle();
        tap(main.findViewById(R.id.view_pager), label);
    }

    private <T extends Activity> T openMine(Activity main, int label) {
        mineRow(main, main.getString(label));
        // T is inferred at the call site, so assigning the result to the wrong activity type fails
        // there with ClassCastException.
        return next();
    }

    private static int seconds(TextView timer) {
        // Reads "mm:ss", for example "01:05" gives 1 * 60 + 5 = 65; text without a colon throws.
        String[] mmss = timer.getText().toString().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    /** In PhotoUtils' choice takes "gallery" and hands back a picture of that colour. */
    private void pickPicture(Activity a, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The colour is part of the file name, so pictures of different colours never overwrite
        // each other.
        File f = new File(app.getCacheDir(), "pick" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The chooser must start ACTION_PICK for a result; the answer below carries RESULT_OK and
        // the file's Uri as a gallery would.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static JSONObject menu(long uid, int seq) {
        // Scans the user's "menus" array for the entry whose "seq" matches and returns null when
        // none does; the tests read seq 1 for the first single menu and seq 0 for the pack.
        for (Object m : Backend.user(uid).getJSONArray("menus")) {
            if (((JSONObject) m).getIntValue("seq") == seq) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    @Test
    public void editMyProfile() throws Exception {
        // USER_MOBILE signs in as the user that Backend keeps under id 2001.
        Activity main = login(USER_MOBILE);
        Activity profile = openMine(main, R.string.mine_profile);
        View screen = profile.getWindow().getDecorView();
        // Waits until the profile has loaded, shown by its tag text, before tapping any row.
        waitUntil(() -> texts(profile).contains("Music Travel"), 10000);
        // the expanded title (the nick) starts right of the avatar
        assertTrue(((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getExpandedTitleMarginStart()
                > ((View) profile.findViewById(R.id.mine_avatar).getParent()).getRight());

        tap(screen, "昵称");
        ((EditText) top().findViewById(R.id.text_edit)).setText(" ");
        confirm();
        waitUntil(() -> "empty field: nick".equals(lastToast()), 10000);
        tap(screen, "昵称");
        ((EditText) top().findViewById(R.id.text_edit)).setText("Tommy");
        confirm();
        tap(screen, "签名");
        ((EditText) top().findViewById(R.id.text_edit)).setText("Jazz at night.");
        confirm();
        tap(screen, "性别");
        top().findViewById(R.id.rb_female).performClick();
        confirm();
        tap(screen, "生日");
        ((DatePicker) top().findViewById(R.id.date_picker)).updateDate(2000, 1, 1);
        confirm();
        tap(screen, "标签");
        // The profile starts with Music and Travel, so these taps untick them and tick Movies,
        // leaving one tag, which Backend stores as "3".
        tap(top(), "Music");
        tap(top(), "Travel");
        tap(top(), "Movies");
        confirm();
        waitUntil(() -> "3".equals(Backend.user(2001).getString("label")), 10000);
        tap(screen, "标签");
        // Unticking the only tag leaves the label empty.
        tap(top(), "Movies");
        confirm();
        waitUntil(() -> Backend.user(2001).getString("label").isEmpty(), 10000);
        settle(); // the stand-in stores each edit before its answer reaches the app
        JSONObject tom = Backend.user(2001);
        assertEquals("Tommy", tom.getString("nick"));
        assertEquals("Jazz at night.", tom.getString("intro"));
        // The female button is stored as sex 1.
        assertEquals(1, tom.getIntValue("sex"));
        assertEquals("2000-02-01", tom.getString("birthday"));
        // The star sign shown is derived from the new birthday.
        assertTrue(texts(profile).containsAll(java.util.Arrays.asList("Tommy", "女", "2000-02-01", "水瓶座")));
        // The main screen's nick follows the edit as well, not only the profile screen.
        assertEquals("Tommy", ((TextView) main.findViewById(R.id.mine_nick)).getText().toString());

        profile.findViewById(R.id.mine_avatar).performClick();
        pickPicture(profile, Color.RED);
        // The avatar URL stops ending with the seeded file name once the upload is stored.
        waitUntil(() -> !Backend.user(2001).getString("avatar").endsWith("avatar-tom.png"), 10000);
        // the stand-in stores the avatar before its answer reaches the app: wait for the app's success toast
        String uploaded = app.getString(R.string.upload_photo) + app.getString(R.string.success);
        waitUntil(() -> uploaded.equals(lastToast()), 10000);
        // The chat user info now points at the new avatar URL stored in Backend.
        assertEquals(Backend.user(2001).getString("avatar"), RongIM.getInstance().getUserInfo("2001").getPortraitUri().toString());

        GridView album = profile.findViewById(R.id.profile_grid);
        // With an empty album the grid holds only the add cell at position 0; tapping it opens the
        // picture choice.
        album.getAdapter().getView(0, null, album).performClick();
        pickPicture(profile, Color.GREEN);
        // The grid shows one cell more than the album has pictures: one picture plus the add cell
        // gives 2.
        waitUntil(() -> album.getAdapter().getCount() == 2, 10000);
        assertEquals(1, Backend.user(2001).getJSONArray("album").size());
        screenshot(profile, "profile");
        // The new picture now takes position 0, so a long press there offers to delete it.
        album.getAdapter().getView(0, null, album).performLongClick();
        confirm();
        waitUntil(() -> Backend.user(2001).getJSONArray("album").isEmpty(), 10000);
        // Back to the add cell alone.
        assertEquals(1, album.getAdapter().getCount());
    }

    @Test
    public void vactorProfile() throws Exception {
        // VACTOR_MOBILE signs in as the user that Backend keeps under id 1001.
        Activity main = login(VACTOR_MOBILE);
        Activity profile = openMine(main, R.string.mine_vactor_profile);
        View screen = profile.getWindow().getDecorView();
        waitUntil(() -> texts(profile).contains("Gentle"), 10000);
        GridView album = profile.findViewById(R.id.profile_grid);
        // Two album pictures plus the add cell make 3 cells.
        waitUntil(() -> album.getAdapter().getCount() == 3, 10000);
        screenshot(profile, "vactor-profile");

        tap(screen, "音质");
        tap(top(), "Deep");
        confirm();
        // The "Deep" voice type is stored as voiceLabel 3.
        waitUntil(() -> Backend.user(1001).getJSONObject("vactor").getIntValue("voiceLabel") == 3, 10000);
        settle();
        assertTrue(texts(profile).contains("Deep"));
        // reopened, the dialog ticks the new choice
        tap(screen, "音质");
        assertTrue(((CheckBox) find(top(), "Deep")).isChecked());
        // Dismissed, not confirmed, so nothing is sent.
        ShadowDialog.getLatestDialog().dismiss();

        String oldVoice = Backend.user(1001).getJSONObject("vactor").getString("voiceUrl");
        tap(screen, "录音");
        TextView timer = top().findViewById(R.id.voice_timer);
        // A 2600 ms press records a clip; on release the button turns into the play button.
        hold(top().findViewById(R.id.btn_record), 2600);
        assertEquals(profile.getString(R.string.play_voice), ((TextView) top().findViewById(R.id.btn_record)).getText());
        screenshot(profile, "record");
        confirm();
        waitUntil(() -> !oldVoice.equals(Backend.user(1001).getJSONObject("vactor").getString("voiceUrl")), 10000);
        // The timer keeps the recorded length, and Backend stores that same number of seconds.
        assertTrue(seconds(timer) > 0);
        assertEquals(seconds(timer), Backend.user(1001).getJSONObject("vactor").getIntValue("voiceLength"));
        // play takes the new voice from now on
        assertEquals(Backend.user(1001).getJSONObject("vactor").getString("voiceUrl"), UserInfoManager.getInstance().getVactor().getVoiceUrl());

        // Deleting the first cell leaves the other picture, whose picId is 102.
        album.getAdapter().getView(0, null, album).performLongClick();
        confirm();
        waitUntil(() -> Backend.user(1001).getJSONArray("album").size() == 1, 10000);
        assertEquals(102, Backend.user(1001).getJSONArray("album").getJSONObject(0).getIntValue("picId"));
    }

    /** The screen of a signed-in user who has no vactor record: its tags load and the voice type can be chosen. */
    @Test
    public void vactorProfileWithoutVactorRecord() {
        login(USER_MOBILE);
        Activity profile = start(VactorProfileActivity.class);
        settle();
        tap(profile.getWindow().getDecorView(), "音质");
        // With no vactor record, no voice type starts ticked.
        assertFalse(((CheckBox) find(top(), "Deep")).isChecked());
        tap(top(), "Deep");
        confirm();
        assertTrue(texts(profile).contains("Deep"));
    }

    @Test
    public void applyToBecomeVactor() throws Exception {
        Activity main = login(USER_MOBILE);
        // the first step comes while the screen is in the background, its state saved
        Activity[] opened = new Activity[1];
        answersHeld(() -> {
            opened[0] = openMine(main, R.string.join_auth);
            controller(opened[0]).pause().stop().saveInstanceState(new Bundle());
        });
        settle();
        // Brings the screen back after the held answers were delivered, so the first step must
        // have survived the saved state.
        controller(opened[0]).start().resume();
        Activity verify = opened[0];
        waitUntil(() -> verify.findViewById(R.id.verify_start) != null, 10000);
        click(verify, R.id.verify_start);
        click(verify, R.id.submit_btn);
        // Submitting without a cover picture opens an error dialog instead of sending.
        assertTrue(texts(top()).contains(verify.getString(R.string.set_cover_error)));
        ShadowDialog.getLatestDialog().dismiss();

        click(verify, R.id.photo_cover);
        pickPicture(verify, Color.BLUE);
        waitUntil(() -> verify.getString(R.string.upload_photo).concat(verify.getString(R.string.success)).equals(lastToast()), 10000);
        click(verify, R.id.submit_btn);
        // With a cover but no voice, the next check refuses.
        assertTrue(texts(top()).contains(verify.getString(R.string.set_voice_error)));
        ShadowDialog.getLatestDialog().dismiss();
        // the recorder cannot start (its file cannot be written): the user is told, nothing counts as recorded
        File clip = new File(FileUtil.getDiskCacheDir(app), "voice.mp3");
        // A directory at the clip's path makes the file unwritable; it must be deleted (below)
        // before the real recording.
        assertTrue(clip.mkdirs());
        hold(verify.findViewById(R.id.btn_record), 1200);
        assertEquals(verify.getString(R.string.start_record) + verify.getString(R.string.failure), lastToast());
        assertEquals(verify.getString(R.string.start_record), ((TextView) verify.findViewById(R.id.btn_record)).getText());
        assertTrue(clip.delete());
        // With the path free again, a 2600 ms press records normally.
        hold(verify.findViewById(R.id.btn_record), 2600);
        type(verify, R.id.auth_desc, "I sing folk songs.");
        screenshot(verify, "apply");
        click(verify, R.id.submit_btn);
        waitUntil(() -> texts(top()).contains("数据提交成功！"), 10000);
        confirm();
        assertTrue(verify.isFinishing());
        JSONObject application = Backend.user(2001).getJSONObject("vactor");
        // A fresh application is stored with verifyStatus 0.
        assertEquals(0, application.getIntValue("verifyStatus"));
        assertEquals("I sing folk songs.", application.getString("introduction"));
        // The stored length equals the seconds on the form's timer.
        assertEquals(seconds(verify.findViewById(R.id.voice_timer)), application.getIntValue("voiceLength"));

        // under review: the form shows the application and its button does not answer a tap
        mineRow(main, main.getString(R.string.join_auth));
        Activity again = next();
        waitUntil(() -> texts(again).contains(again.getString(R.string.verify_info_commit)), 10000);
        assertTrue(texts(again).contains("I sing folk songs."));
        Dialog last = ShadowDialog.getLatestDialog();
        // A 50 ms press on submit opens no dialog, so the latest dialog stays the one seen before.
        hold(again.findViewById(R.id.submit_btn), 50);
        assertSame(last, ShadowDialog.getLatestDialog());
        screenshot(again, "application-under-review");
        // turned: the screen comes back with one form
        Activity turned = controller(again).recreate().get();
        settle();
        // After recreation join_content holds a single child, so the form is not added a second
        // time.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.join_content)).getChildCount());
    }

    @Test
    public void settingsPasswordCacheSizeAndClear() throws Exception {
        // External storage must read as mounted for the external cache directory to be measured
        // and cleared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File junk = new File(app.getExternalCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 3072 bytes is 3 × 1024, which the settings screen shows as "3.00K".
            out.write(new byte[3072]);
        }
        // This number signs in as the user that Backend keeps under id 2002.
        Activity main = login("13900000002");
        Activity settings = openMine(main, R.string.system_setting);
        settle();
        View screen = settings.getWindow().getDecorView();
        tap(screen, settings.getString(R.string.change_password));
        ((EditText) top().findViewById(R.id.old_password)).setText("old");
        ((EditText) top().findViewById(R.id.new_password)).setText("s3cret");
        confirm();
        waitUntil(() -> "password changed".equals(lastToast()), 10000);
        // Backend stores the MD5 digest of the new password, not the text.
        assertEquals(DigestUtil.getMD5("s3cret"), Backend.user(2002).getString("password"));
        assertTrue(texts(settings).contains("3.00K"));
        screenshot(settings, "settings");
        tap(screen, settings.getString(R.string.clear_cache));
        // Clearing removes the file and the size text, and confirms with a toast.
        assertFalse(junk.exists());
        assertFalse(texts(settings).contains("3.00K"));
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.cache_cleared)));
    }

    /** Blocks users as the signed-in user (the detail screen's "block" calls this). */
    private static void block(String... uids) {
        // The anonymous callback can only change an array element; failures are not counted, so
        // one failed call leaves the wait to run out.
        final int[] done = {0};
        for (String uid : uids) {
            UserService.addToBlacklist(uid, new RestRequestCallback() {
                public void onFailure(IOException e) {
                }

                public void onSuccess(JSONObject body) {
                    done[0]++;
                }
            });
        }
        waitUntil(() -> done[0] == uids.length, 10000);
    }

    @Test
    public void blacklistListAndRemove() throws Exception {
        Activity main = login(USER_MOBILE);
        // Three blocked users give the three rows waited for below.
        block("1001", "1002", "1003");
        Activity settings = openMine(main, R.string.system_setting);
        tap(settings.getWindow().getDecorView(), settings.getString(R.string.blacklist));
        Activity list = next();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.getChildCount() == 3, 10000);
        screenshot(list, "blacklist");
        // two rows removed one right after the other; both answers come before the list is laid out again
        for (String nick : new String[] {"Luna", "Echo"}) {
            View row = find(list.getWindow().getDecorView(), nick);
            ((View) row.getParent()).findViewById(R.id.black_cancel).performClick();
        }
        // Waits up to 10 s, checking every 20 ms, while calls() is above zero, and only then
        // idles, so both answers are handled in one pass.
        for (long end = System.currentTimeMillis() + 10000; calls() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        idle();
        assertEquals("取消黑名单成功", lastToast());
        // The adapter already holds one row while the views still show three, which is why the
        // child count is awaited separately.
        assertEquals(1, rows.getAdapter().getItemCount());
        waitUntil(() -> rows.getChildCount() == 1, 10000);
        assertTrue(texts(list).contains("Mia"));
        list.finish();

        tap(settings.getWindow().getDecorView(), settings.getString(R.string.blacklist));
        Activity reopened = next();
        // Reopened, the list is built again from Backend, which holds only the remaining user.
        waitUntil(() -> texts(reopened).contains("Mia"), 10000);
        assertFalse(texts(reopened).contains("Luna"));
        assertFalse(texts(reopened).contains("Echo"));
    }

    @Test
    public void vactorMenus() {
        Activity main = login(VACTOR_MOBILE);
        // The menu rows need the menus loaded first.
        waitUntil(() -> UserInfoManager.getInstance().getVactorMenus() != null, 10000);
        // The row label is the mine_menu text followed by the menu number, here 1.
        mineRow(main, main.getString(R.string.mine_menu) + 1);
        assertTrue(texts(top()).contains("Chat 10 min"));
        ((EditText) top().findViewById(R.id.name)).setText("Chat 15 min");
        ((EditText) top().findViewById(R.id.price)).setText("650");
        // The label follows the typed price: 650 is shown as 6.5.
        assertTrue(texts(top()).contains("\u84dd\u94bb\u4ef7\u683c(6.5\u5143)"));
        screenshot(main, "menu");
        tapIdle(top().findViewById(R.id.btn_save));
        // The single menu edited is stored under seq 1.
        waitUntil(() -> menu(1001, 1).getIntValue("price") == 650, 10000);
        settle();
        assertEquals("Chat 15 min", menu(1001, 1).getString("title"));

        mineRow(main, main.getString(R.string.mine_menu_pack));
        assertTrue(texts(top()).contains("Chat 15 min"));
        ((CheckBox) top().findViewById(R.id.menu3)).setChecked(true);
        ((EditText) top().findViewById(R.id.price)).setText("1200");
        screenshot(main, "pack");
        tapIdle(top().findViewById(R.id.btn_save));
        // The pack is stored under seq 0, with its menu numbers joined by commas.
        waitUntil(() -> "1,2,3".equals(menu(1001, 0).getString("intro")), 10000);
        assertEquals(1200, menu(1001, 0).getIntValue("price"));

        // read back: the editors show what was saved
        mineRow(main, main.getString(R.string.mine_menu) + 1);
        assertEquals("650", ((EditText) top().findViewById(R.id.price)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        mineRow(main, main.getString(R.string.mine_menu_pack));
        assertTrue(((CheckBox) top().findViewById(R.id.menu3)).isChecked());
    }

    /** The editors refuse a blank title, a price of 0 or none and an empty pack; an unchanged menu just closes. */
    @Test
    public void menuEditorsCheckTheirInput() {
        Activity main = login(VACTOR_MOBILE);
        waitUntil(() -> UserInfoManager.getInstance().getVactorMenus() != null, 10000);
        // Snapshot of the stored menus; the end of the test compares against it to show that no
        // editor wrote.
        String before = Backend.user(1001).getJSONArray("menus").toJSONString();
        // The second single menu.
        mineRow(main, main.getString(R.string.mine_menu) + 2);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.name);
        EditText price = d.findViewById(R.id.price);
        View save = d.findViewById(R.id.btn_save);
        name.setText("  ");
        tapIdle(save);
        // A title of only spaces is refused.
        assertEquals("\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a", lastToast());
        name.setText("Sing a song");
        price.setText("0");
        tapIdle(save);
        // A price of 0 is refused.
        assertEquals("\u4ef7\u683c\u5fc5\u987b\u5927\u4e8e0", lastToast());
        price.setText("");
        // With no price typed, the label shows without the computed amount.
        assertTrue(texts(d.getWindow().getDecorView()).contains("\u84dd\u94bb\u4ef7\u683c"));
        tapIdle(save);
        assertEquals("\u4ef7\u683c\u4e0d\u80fd\u4e3a\u7a7a", lastToast());
        // Each refusal leaves the dialog open.
        assertTrue(d.isShowing());
        price.setText("300");
        tapIdle(save);
        // These values match the stored menu, so saving only closes the dialog; the final
        // comparison shows nothing was written.
        assertFalse(d.isShowing());

        mineRow(main, main.getString(R.string.mine_menu_pack));
        Dialog pack = ShadowDialog.getLatestDialog();
        // Unticks every item so the pack is empty.
        for (int id : new int[] {R.id.menu1, R.id.menu2, R.id.menu3}) {
            ((CheckBox) pack.findViewById(id)).setChecked(false);
        }
        tapIdle(pack.findViewById(R.id.btn_save));
        assertEquals("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u9879\u76ee", lastToast());
        // Leaves 500 ms for any request to land before the menus are compared with the snapshot.
        pass(500);
        assertEquals(before, Backend.user(1001).getJSONArray("menus").toJSONString());
    }

    /**
     * The update check from settings: up to date; a newer, forced version: a dialog offers the
     * backend's file, downloaded, or exit; the settings row then downloads it.
     */
    @Test
    public void updateCheckOffersNewVersion() {
        Activity main = login(USER_MOBILE);
        Activity settings = openMine(main, R.string.system_setting);
        View screen = settings.getWindow().getDecorView();
        tap(screen, settings.getString(R.string.check_update));
        // With the seeded version data, the check reports the app as up to date.
        waitUntil(() -> settings.getString(R.string.already_new_version).equals(lastToast()), 10000);

        JSONObject version = Backend.seed().getJSONObject("version");
        // Raising newVersion and minVersion in Backend's seed makes the next check offer an
        // update.
        version.put("newVersion", "1.2");
        version.put("minVersion", "1.1");
        tap(screen, settings.getString(R.string.check_update));
        // The offer dialog shows the release notes.
        waitUntil(() -> dialog() != null && texts(top()).contains("Voice rooms"), 10000);
        screenshot(settings, "update");
        confirm();
        // Confirming starts DownloadService with the APK type; the file is written to the
        // downloads directory, 22 bytes long.
        assertTrue(nextService() instanceof DownloadService);
        assertEquals("application/vnd.android.package-archive", nextIntent().getType());
        assertEquals(22, new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vactor-1.0.0.apk").length());

        tap(screen, settings.getString(R.string.check_update));
        // With minVersion raised, the dialog cannot be cancelled.
        waitUntil(() -> dialog() != null && !shadowOf(dialog()).isCancelable(), 10000);
        Button exit = ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(settings.getString(R.string.exit), exit.getText());
        exit.performClick();
        idle();
        // Its negative button reads "exit" and finishes the settings screen.
        assertTrue(settings.isFinishing());

        Activity again = openMine(main, R.string.system_setting);
        String row = again.getString(R.string.new_version) + " : 1.2";
        // Reopened, settings shows a row with the new version number, built from new_version plus
        // " : 1.2".
        tap(again.getWindow().getDecorView(), row);
        // Tapping that row starts the download service with the APK's URL.
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("url").endsWith("vactor-1.0.0.apk"));
        // The row is hidden once the download starts.
        assertFalse(texts(again).contains(row));
    }
}
