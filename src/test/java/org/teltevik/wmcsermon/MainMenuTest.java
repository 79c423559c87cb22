/*
 * Robolectric tests of the main menu, run after a real sign-in through AppFlow, which resets the
 * app's static state and follows every screen up to MainMenu. signInSynced waits for the start-up
 * sync dialog to close before a test checks anything. query reads the data DB (sermon_data.db via
 * DBmanagerData). click builds a fresh MainMenu, presses one view and pops the intent it started
 * from the application's queue. The tests cover the sync result, the cards and entitlements, the
 * sister-app buttons and the two-press exit.
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.Activity.GrowingMain;
import org.teltevik.wmcsermon.Activity.MainMenu;
import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Activity.SuppleMain;
import org.teltevik.wmcsermon.Activity.TruthMain;
import org.teltevik.wmcsermon.sub.CustomDialog;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanagerData;

/** Main menu jobs 7-10: start-up sync, cards and navigation, sister apps, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * All started activities are queued on this one Application's shadow, so every click in a test
     * reads from the same queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in and waits until the start-up sync dialog has closed. */
    private MainMenu signInSynced(String id, String pwd, String pin) {
        MainMenu menu = (MainMenu) AppFlow.signIn(id, pwd, pin);
        // The sync dialog is the first CustomDialog shown; Optional.get throws
        // NoSuchElementException if sign-in never showed one.
        Dialog sync = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialog).findFirst().get();
        // waitFor idles the main looper for up to 20 seconds and fails with an AssertionError if
        // the dialog is still showing by then.
        AppFlow.waitFor(() -> !sync.isShowing());
        return menu;
    }

    /**
     * Unlike ElohimTest.query, this reads the data DB, not sermon.db; it returns the first column
     * of the first row, or null when the query yields no rows.
     */
    private String query(String sql) {
        DBmanagerData helper = new DBmanagerData(app);
        try (Cursor c = helper.openDB().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // The helper is closed after try-with-resources has closed the cursor, so its
            // connection is never left open between queries.
            helper.close();
        }
    }

    /** Clicks a view on a fresh main menu and returns the intent it started. */
    private Intent click(int viewId) {
        // A new MainMenu on each call keeps one click's state from leaking into the next; setup
        // runs it through create, start and resume.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent from the queue and returns null when the click
        // started nothing, which the refusal tests rely on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startUpSyncReplacesDataDbKeepsFlagsAndOffersAppUpdate() throws IOException {
        // The installed app is older than the stand-in's VERSION_NAME, and its data DB (the shipped
        // one, DB_VER 1, without the stand-in's Korean sermon 4) marks English growing item 1 as updated.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // The shipped asset is copied into the files dir before sign-in, so the sync starts from
        // version 1 and replaces it.
        File db = new File(app.getFilesDir(), "sermon_data.db");
        try (InputStream in = app.getAssets().open("sermon_data.db"); FileOutputStream out = new FileOutputStream(db)) {
            in.transferTo(out);
        }
        SQLiteDatabase old = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The bound values {2, 2, 1} set GROWING_VERSION 2 for lang_id 2, item 1, and item 2 keeps
        // 1 for comparison.
        old.execSQL("UPDATE T_GROWING_INFO SET GROWING_VERSION = ? WHERE lang_id = ? AND GROWING_NO = ?", new Object[]{2, 2, 1});
        old.close();

        signInSynced("full", "full1234", "123456");

        // Version 2 and seven sermon rows show the downloaded DB replaced the copy.
        assertEquals(2, AcademyDBComm.GetDataDbVersion(app));
        assertEquals("7", query("SELECT count(*) FROM t_sermon_info"));
        // Item 1 keeps the 2 written above while item 2 reads 1, so the sync carried the local
        // version over.
        assertEquals("2", query("SELECT GROWING_VERSION FROM T_GROWING_INFO WHERE lang_id = 2 AND GROWING_NO = 1"));
        assertEquals("1", query("SELECT GROWING_VERSION FROM T_GROWING_INFO WHERE lang_id = 2 AND GROWING_NO = 2"));
        // The downloaded zip is gone once it has been unpacked.
        assertFalse(new File(app.getFilesDir(), "download/sermon_data.zip").exists());

        // The update prompt appears after the sync dialog, so it is the latest dialog.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(app.getString(R.string.msg_update_app),
                ((android.widget.TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's work runs on the main looper; idling it lets the market intent reach the
        // queue.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.teltevik.wmcsermon", market.getDataString());
    }

    @Test
    public void fullAccountCardsOpenTheirScreensAndNoticeIconFollowsUnreadRows() {
        // The first sign-in counts Truth and Supplements from the shipped catalogue.
        MainMenu menu = signInSynced("full", "full1234", "123456");
        for (int id : new int[]{R.id.linear_elohim, R.id.linear_preaching, R.id.linear_truth, R.id.linear_supple}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }

        Intent elohim = click(R.id.linear_elohim);
        assertEquals(ElohimMain.class.getName(), elohim.getComponent().getClassName());
        // limitNo and OUT_MOSE_USE_YN come from the full account's sign-in answer; ElohimTest
        // hides the Moses tab when this flag is N.
        assertEquals(50, elohim.getIntExtra("limitNo", 0));
        assertEquals("Y", elohim.getStringExtra("OUT_MOSE_USE_YN"));
        Intent preaching = click(R.id.linear_preaching);
        assertEquals(GrowingMain.class.getName(), preaching.getComponent().getClassName());
        assertEquals("PREACHING", preaching.getStringExtra("dataset_type"));
        assertEquals(11, preaching.getIntExtra("preachLimitNo", 0));
        assertEquals(TruthMain.class.getName(), click(R.id.linear_truth).getComponent().getClassName());
        assertEquals(SuppleMain.class.getName(), click(R.id.linear_supple).getComponent().getClassName());
        assertEquals(SearchViewMain.class.getName(), click(R.id.btn_search).getComponent().getClassName());
        assertEquals(Setting.class.getName(), click(R.id.btn_setting_).getComponent().getClassName());

        // The stand-in's data DB has one unread English notice; once it is read the icon goes.
        MainMenu again = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.icon_set_new).getVisibility());
        // Setting ENC_YN to 'Y' on notice 2 marks it read, and a new MainMenu reads the table
        // again to decide on the icon.
        AcademyDBComm.DbTransactionFunc(app, "UPDATE T_NOTICE SET ENC_YN = 'Y' WHERE NOTICE_NO = '2'");
        again = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.icon_set_new).getVisibility());
    }

    @Test
    public void basicAccountIsRefusedPreachingTruthAndSupplements() {
        MainMenu menu = signInSynced("basic", "basic1234", "654321");
        assertEquals(View.GONE, menu.findViewById(R.id.linear_truth).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.linear_supple).getVisibility());
        for (int id : new int[]{R.id.linear_preaching, R.id.linear_truth, R.id.linear_supple}) {
            // A null intent means the card started no screen for the basic account.
            assertEquals(null, click(id));
        }
        // Only the latest toast is read, so this checks the message left by the last refused card.
        assertEquals(app.getString(R.string.no_connect_truth), ShadowToast.getTextOfLatestToast());
        assertEquals(ElohimMain.class.getName(), click(R.id.linear_elohim).getComponent().getClassName());
    }

    @Test
    public void aVersionCheckTheServerRefusesStillClosesTheSyncDialog() {
        // From here on, calls whose path ends in VersionInfo.jsp get HTTP 500 with an empty body;
        // the test passes once signInSynced returns, i.e. the dialog still closed.
        AppFlow.serverFails("VersionInfo.jsp");
        signInSynced("full", "full1234", "123456");
    }

    @Test
    public void sisterAppsLaunchWhenInstalledElseTheStorePage() {
        signInSynced("full", "full1234", "123456");
        // Registering the activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for that package.
        ComponentName memo = new ComponentName("org.teltevik.mymemo", "org.teltevik.mymemo.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(memo);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(memo, launcher);

        assertEquals(memo, click(R.id.btn_mymemo).getComponent());
        // No activity is registered for edulms, so its button opens the store page instead.
        Intent store = click(R.id.btn_edulms);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.teltevik.edulms", store.getDataString());

        // Offline, the installed app still opens; only the store page needs the network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(memo, click(R.id.btn_mymemo).getComponent());
        assertEquals(null, click(R.id.btn_edulms));
        assertEquals(app.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceClearsCacheAndTmpFilesAndCloses() throws IOException {
        MainMenu menu = signInSynced("full", "full1234", "123456");
        File page = new File(Common.CACHE_STORAGE_PATH + "tmp/sermon.html");
        // This is the file name SubView's decrypted audio gets in ElohimTest, so the exit must
        // clear it.
        File audio = new File(app.getCacheDir(), ".temp/1851426170");
        audio.getParentFile().mkdirs();
        assertTrue(page.createNewFile() && audio.createNewFile());

        // The first press only shows the exit notice and leaves the screen open.
        menu.onBackPressed();
        assertEquals(app.getString(R.string.notify_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();

        assertTrue(menu.isFinishing());
        assertFalse(page.exists());
        assertFalse(audio.exists());
        // Cleanup empties tmp but keeps its include folder.
        assertTrue(new File(Common.CACHE_STORAGE_PATH + "tmp/include").isDirectory());
    }
}
