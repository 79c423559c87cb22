/*
 * Covers the settings screen and its four tabs. Each test signs in with the full account, waits
 * for data DB version 2 and opens Setting from the main menu. next peeks at the application's
 * started queue without removing the intent, so checks on where navigation went don't consume it.
 * The files-tab helper opens a section, taps a row, answers the dialog and returns the intent
 * started, which started checks for the target screen and its extras. WithCard shadows ContextImpl
 * so that a second external folder shows up and the storage switch has a card to move data onto.
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.teltevik.wmcsermon.Activity.Login;
import org.teltevik.wmcsermon.Activity.MainMenu;
import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Activity.TruthMain;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllGrowingDownload;
import org.teltevik.wmcsermon.util.AllMp3Download;
import org.teltevik.wmcsermon.util.AllMp4Download;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.ScriptDownload;

/** Jobs 29-33: the settings screen and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Signs in with the full account and waits for the main menu's data DB update. */
    private static Activity menu() {
        Activity menu = AppFlow.signIn("full", "full1234", "123456");
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(menu) == 2);
        return menu;
    }

    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // AppFlow.follow turns the activity just started from this screen into a running instance,
        // which becomes the next screen under test.
        return AppFlow.follow(screen);
    }

    private static String next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Peeking leaves the intent queued, so a later follow can still start it; returns null
        // when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void navigation() {
        Setting setting = (Setting) click(menu(), R.id.btn_setting_);
        TabLayout tabs = setting.findViewById(R.id.tab_setting);
        assertEquals(4, tabs.getTabCount());
        // The pager starts on the first tab, and selecting a tab moves the pager to the same
        // index.
        assertEquals(0, setting.getVpSetting().getCurrentItem());
        tabs.getTabAt(2).select();
        assertEquals(2, setting.getVpSetting().getCurrentItem());
        setting.findViewById(R.id.btn_home).performClick();
        assertEquals(MainMenu.class.getName(), next());

        // Following from the settings screen starts the MainMenu its home button launched, and its
        // Truth card opens TruthMain.
        Activity truth = click(AppFlow.follow(setting), R.id.linear_truth);
        assertTrue(truth instanceof TruthMain);
        setting = (Setting) click(truth, R.id.btn_setting_);
        // Back from settings returns to the screen that opened it, here TruthMain.
        setting.onBackPressed();
        assertEquals(TruthMain.class.getName(), next());

        // Pointing the storage path at a folder that doesn't exist makes the restarted screen show
        // a prompt; its negative answer opens Setting on tab 3, the files tab.
        AppFlow.prefs().edit().putString("ext_staorage_path", "/nonexistent/card").commit();
        truth = AppFlow.follow(setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setting = (Setting) AppFlow.follow(truth);
        assertEquals(3, setting.getVpSetting().getCurrentItem());
    }

    @Test
    public void accountPageAndLogout() {
        Setting setting = (Setting) click(menu(), R.id.btn_setting_);
        // Only the first two characters of the id are shown; the rest are masked.
        assertEquals("fu**", text(setting, R.id.tv_setting_id));
        assertEquals("D-30", text(setting, R.id.tv_d_day));
        assertEquals("1.202510290", text(setting, R.id.tv_setting_version));
        setting.findViewById(R.id.rl_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default "x" tells a removed key from one set to ""; logout leaves each of these
        // three keys holding "".
        assertEquals("", AppFlow.prefs().getString("last_id", "x"));
        assertEquals("", AppFlow.prefs().getString("last_login_dt", "x"));
        assertEquals("", AppFlow.prefs().getString("sermon_pwd", "x"));
        assertEquals(Login.class.getName(), next());
        // Logout starts Login and finishes the settings screen.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void openingANoticeMarksItRead() {
        Activity menu = menu();
        // The new-notice mark on the menu is visible before any notice is opened.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.icon_set_new).getVisibility());
        Setting setting = (Setting) click(menu, R.id.btn_setting_);
        ((TabLayout) setting.findViewById(R.id.tab_setting)).getTabAt(1).select();
        RecyclerView list = setting.findViewById(R.id.rv_notice_fragment);
        // The notices load asynchronously, so the test waits for both rows to be laid out.
        AppFlow.waitFor(() -> list.getChildCount() == 2);
        assertEquals("New content", text(list.getChildAt(0), R.id.tv_closed_row_title));
        // Tapping the closed row expands it to show its contents.
        list.getChildAt(0).findViewById(R.id.ll_closed_row).performClick();
        AppFlow.waitFor(() -> list.getChildAt(0).findViewById(R.id.tv_opended_row_contents) != null);
        assertTrue(text(list.getChildAt(0), R.id.tv_opended_row_contents).startsWith("Sermons, Moses"));
        // Opening the notice marks it read, so the new-notice count drops to 0 and the menu mark
        // is gone on return.
        assertEquals(0, AcademyDBComm.getNewNoticeInfo("ENG", setting));
        menu = click(setting, R.id.btn_home);
        assertEquals(View.GONE, menu.findViewById(R.id.icon_set_new).getVisibility());
    }

    @Test
    public void choosingALanguageSavesItAndContentFollows() {
        Setting setting = (Setting) click(menu(), R.id.btn_setting_);
        // The language row on the account tab jumps the pager to tab 2.
        setting.findViewById(R.id.rl_select_lang).performClick();
        assertEquals(2, setting.getVpSetting().getCurrentItem());
        RecyclerView list = setting.findViewById(R.id.rv_language_select);
        assertEquals(6, list.getAdapter().getItemCount());
        SearchView filter = setting.findViewById(R.id.search_view);
        assertEquals("Language [English]", filter.getQueryHint().toString());
        AppFlow.waitFor(() -> list.getChildCount() > 2);
        // Tapping the third row saves Spanish: set_language 3, code "es", its display name, and
        // upd_need cleared to 0.
        list.getChildAt(2).performClick();
        assertEquals(3, AppFlow.prefs().getInt("set_language", 0));
        assertEquals("es", AppFlow.prefs().getString("my_lang", ""));
        assertEquals("Español", AppFlow.prefs().getString("selected_lang", ""));
        assertEquals(0, AppFlow.prefs().getInt("upd_need", 1));
        // Filtering with "kor" leaves a single row. With no further tap, the prefs already hold
        // Korean and both update flags are set to 1, as the following asserts expect.
        filter.setQuery("kor", false);
        AppFlow.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Korean", text(list.getChildAt(0), R.id.tv_language_select_list_top_language_name));
        assertEquals(1, AppFlow.prefs().getInt("set_language", 0));
        assertEquals("ko", AppFlow.prefs().getString("my_lang", ""));
        assertEquals("한국어", AppFlow.prefs().getString("selected_lang", ""));
        assertEquals(1, AppFlow.prefs().getInt("upd_need", 0));
        assertEquals(1, AppFlow.prefs().getInt("upd_supple_need", 0));
        ((TabLayout) setting.findViewById(R.id.tab_setting)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The account tab shows the new language once the looper has run.
        assertEquals("한국어", text(setting, R.id.tv_lang_current));

        Activity truth = click(click(setting, R.id.btn_home), R.id.linear_truth);
        // Truth content follows the saved language, so its title text now appears in Korean
        // somewhere in the view tree.
        assertTrue(shows(truth.getWindow().getDecorView(), "진리 1: 안식일"));
    }

    /** A device with a memory card: Robolectric's own context lists only the built-in external folder. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithCard extends ShadowContextImpl {
        /**
         * Set by the test before any context asks for its external folders; until then the second
         * entry returned is null.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Returns the built-in external folder followed by the card, so the app sees two
            // storage locations.
            return new File[] {getExternalFilesDir(type), card};
        }
    }

    @Test
    @Config(shadows = WithCard.class)
    public void storageSwitchMovesTheDataFolder() throws Exception {
        Activity menu = menu();
        // The card folder is registered and marked mounted, so the app treats it as usable
        // storage.
        WithCard.card = ShadowEnvironment.addExternalDir("card");
        ShadowEnvironment.setExternalStorageState(WithCard.card, Environment.MEDIA_MOUNTED);
        String internal = Common.MY_STORAGE_PATH;
        // A script file is placed in internal storage so the test can check that the move carries
        // it over.
        File script = new File(internal + "/data/eng/sermon_eng01.html");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "<p>1</p>".getBytes());

        Setting setting = (Setting) click(menu, R.id.btn_setting_);
        ((TabLayout) setting.findViewById(R.id.tab_setting)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing external storage starts a move screen whose source is the internal data folder.
        Activity move = click(setting, R.id.tv_fileSetting_external_storage);
        assertEquals(internal + "/data/", move.getIntent().getStringExtra("srcLocation"));
        // The storage pref points at the card as soon as the move screen starts, before the move
        // has finished.
        assertEquals(WithCard.card.getPath(), AppFlow.prefs().getString("ext_staorage_path", ""));
        // The move runs in the background; its screen finishing marks the end of the move, and
        // only then are the files checked.
        AppFlow.waitFor(move::isFinishing);
        assertTrue(new File(WithCard.card, "data/eng/sermon_eng01.html").exists());
        assertFalse(script.exists());
    }

    @Test
    public void downloadSectionsStartTheirDownloads() {
        Setting setting = filesTab();
        int elohim = R.id.rv_fileSetting_elohim_download, truth = R.id.rv_fileSetting_truth_download;
        // Each section's header is clicked only on its first use and later calls pass 0, so a
        // second header click never runs.
        started(download(setting, R.id.tv_fileSetting_elohim_download, elohim, 0, -1), ScriptDownload.class, "down_script", "SERMON");
        started(download(setting, 0, elohim, 1, -1), AllMp3Download.class, "target", "SERMON");
        started(download(setting, R.id.tv_fileSetting_truth_download, truth, 0, -1), ScriptDownload.class, "down_script", "TRUTH");
        started(download(setting, 0, truth, 1, -1), AllMp4Download.class, "lang_snm", "eng");
        started(download(setting, 0, truth, 2, -1), AllMp3Download.class, "target", "TRUTH");
        // Row 3 of the Preaching section opens a dialog; picking its second list entry starts
        // AllGrowingDownload with target "3" and preachLimitNo 2.
        Intent volume = download(setting, R.id.tv_fileSetting_growing_download, R.id.rv_fileSetting_growing_download, 3, 1);
        started(volume, AllGrowingDownload.class, "target", "3");
        assertEquals(2, volume.getIntExtra("preachLimitNo", 0));
        started(download(setting, R.id.tv_fileSetting_supple_download, R.id.rv_fileSetting_supple_download, 1, -1),
                AllGrowingDownload.class, "selmenu", "SUPPLE");
    }

    @Test
    public void supplementAudioDownloadLandsAndClearsItsUpdateMark() {
        Setting setting = filesTab();
        Intent started = download(setting, R.id.tv_fileSetting_supple_download, R.id.rv_fileSetting_supple_download, 3, -1);
        RecyclerView rows = setting.findViewById(R.id.rv_fileSetting_supple_download);
        // A red row text marks a section item that has an update pending.
        assertEquals(Color.RED, ((TextView) rows.getChildAt(3).findViewById(R.id.tv_fileSetting_growing_download_item)).getCurrentTextColor());
        // The download screen is built straight from the started intent and run until it finishes
        // on its own.
        Activity down = Robolectric.buildActivity(AllGrowingDownload.class, started).setup().get();
        AppFlow.waitFor(down::isFinishing);
        assertTrue(new File(Common.MY_STORAGE_PATH + "/data/eng/supple/supple_eng01.mp3").exists());
        assertTrue(new File(Common.MY_STORAGE_PATH + "/data/eng/supple/supple_eng02.mp3").exists());
        // Handing the screen's result back to Setting triggers the refresh that turns the row text
        // black.
        shadowOf(setting).receiveResult(started, shadowOf(down).getResultCode(), shadowOf(down).getResultIntent());
        AppFlow.waitFor(() -> ((TextView) rows.getChildAt(3).findViewById(R.id.tv_fileSetting_growing_download_item))
                .getCurrentTextColor() == Color.BLACK);
    }

    /** Measured as on a device (native graphics): the Preaching section opened alone lays out all five rows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadSectionOpenedAloneShowsAllItsRows() {
        Setting setting = filesTab();
        setting.findViewById(R.id.tv_fileSetting_growing_download).performClick();
        RecyclerView rows = setting.findViewById(R.id.rv_fileSetting_growing_download);
        // With native graphics the rows are measured as on a device, so all five must lay out when
        // this section is the only one open.
        AppFlow.waitFor(() -> rows.getChildCount() == 5);
    }

    @Test
    public void pdfViewerChoiceAndDataReset() {
        Setting setting = filesTab();
        // The PDF viewer choice is stored as the string "0" (internal) or "1" (open with another
        // app); each option writes its value at once.
        assertEquals("0", AppFlow.prefs().getString("pdfviewer", ""));
        setting.findViewById(R.id.tv_fileSetting_pdf_open).performClick();
        assertEquals("1", AppFlow.prefs().getString("pdfviewer", ""));
        setting.findViewById(R.id.tv_fileSetting_pdf_internal).performClick();
        assertEquals("0", AppFlow.prefs().getString("pdfviewer", ""));

        // Confirming the data reset brings the data DB back to version 1 and starts Login with
        // open_mode 2.
        setting.findViewById(R.id.tv_fileSetting_data_reset_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AcademyDBComm.GetDataDbVersion(setting));
        assertEquals(Login.class.getName(), next());
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getIntExtra("open_mode", 0));
    }

    private static Setting filesTab() {
        Setting setting = (Setting) click(menu(), R.id.btn_setting_);
        ((TabLayout) setting.findViewById(R.id.tab_setting)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    /**
     * Opens the section (its header; 0 when open), taps the row, picks the dialog's list item
     * (-1: none) and its first button; returns the intent started.
     */
    private static Intent download(Setting setting, int header, int list, int row, int pick) {
        // A header of 0 skips the click for a section that is already open.
        if (header != 0) setting.findViewById(header).performClick();
        RecyclerView rows = setting.findViewById(list);
        // RecyclerView lays out its children asynchronously, so the test waits until index row
        // exists before tapping it.
        AppFlow.waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks a list entry only when pick is 0 or more; then the positive button confirms.
        if (pick >= 0) dialog.getListView().performItemClick(dialog.getListView().getChildAt(pick), pick, pick);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the started intent, so the next call to this helper sees only its own start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void started(Intent intent, Class<?> screen, String extra, String value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        // Every download screen tested here must receive the English code in lang_snm.
        assertEquals("eng", intent.getStringExtra("lang_snm"));
    }

    /**
     * Searches the view tree depth first and returns true at the first TextView whose text
     * contains the given string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so views inside the pager's current page are found as well.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
