/*
 * Exercises the supplements screen starting from sign-in. open() signs in as "full", waits for the
 * data database to reach version 2, and enters SuppleMain from the MainMenu card; enter() is
 * reused to come back in after leaving. The helpers share one pattern: tap a row to get its item
 * menu dialog, answer the latest AlertDialog and idle the main looper (confirm), then let
 * AppFlow.runForResult return the download screen's result to SuppleMain. State is checked in two
 * places: the adapter's row maps (status), and T_DOWNLOAD_SUPPLE_DATA_INFO for lang_id 2
 * (downloadRow). In the rows, "2" appears before a download and after a delete, "1" after a
 * download, and "4" after a newer version appears.
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teltevik.wmcsermon.Activity.MainMenu;
import org.teltevik.wmcsermon.Activity.SuppleMain;
import org.teltevik.wmcsermon.Adapter.SuppleAdapter;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.NoCryPdfView1;
import org.teltevik.wmcsermon.sub.SubTruthView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;

/** Jobs 24-27: the supplements screen (SuppleMain, SuppleAdapter) from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SuppleTest {

    /** Signs in, waits for the start-up sync to bring the newer data DB and taps the Supplements card. */
    private static SuppleMain open() {
        Activity first = AppFlow.signIn("full", "full1234", "123456");
        // The rows and files the tests expect come from the version-2 data database, so nothing is
        // tapped before it arrives.
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(first) == 2);
        return enter(first);
    }

    private static SuppleMain enter(Activity menu) {
        assertTrue(menu instanceof MainMenu);
        // The card must be visible, because performClick on a hidden view would still fire and
        // hide a routing fault.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.linear_supple).getVisibility());
        // free space the device reports (Robolectric reports none)
        menu.findViewById(R.id.linear_supple).performClick();
        return (SuppleMain) AppFlow.follow(menu);
    }

    private static ListView list(SuppleMain s) {
        ListView list = s.findViewById(R.id.supple_topic_view);
        // Robolectric creates no list rows without populateItems; getChildAt would return null. It
        // is called on every access so that rows reflect the adapter after refreshes.
        shadowOf(list).populateItems();
        return list;
    }

    @SuppressWarnings("unchecked")
    private static String status(SuppleMain s, int pos, String key) {
        // Rows are HashMap<String, Object>. toString turns numeric and string codes alike into
        // text such as "2", and a missing key ends in a NullPointerException.
        return ((HashMap<String, Object>) list(s).getAdapter().getItem(pos)).get(key).toString();
    }

    /** Taps a supplement row and returns its item menu. */
    private static Dialog menu(SuppleMain s, int pos) {
        // Returns whatever dialog was shown last, so the caller relies on the row tap having
        // opened one.
        list(s).getChildAt(pos).findViewById(R.id.layout_row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Dialog buttons post their work to the main looper; idling runs it before the caller
        // checks files or rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String name) {
        // The English supplement folder under MY_STORAGE_PATH, where downloads land as
        // supple_eng01.pdf and so on.
        return new File(Common.MY_STORAGE_PATH + "/data/eng/supple/" + name);
    }

    private static String downloadRow(String cols, int no) {
        // try-with-resources closes the cursor first and then the database. SUPPLE_NO is bound as
        // an argument, while cols is spliced into the SQL text.
        try (SQLiteDatabase db = new DBmanager(RuntimeEnvironment.getApplication()).openDB();
                Cursor c = db.rawQuery("SELECT " + cols + " FROM T_DOWNLOAD_SUPPLE_DATA_INFO WHERE lang_id = 2 AND SUPPLE_NO = ?",
                        new String[] {Integer.toString(no)})) {
            // Only the first column of the first row is returned. Callers join several columns
            // with || to get one string such as "1|1|1|1", and a missing row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Downloads every file of supplement `pos` through the item menu's all-download. */
    private static void downloadAll(SuppleMain s, int pos) throws Exception {
        // The all-download button asks for confirmation and then starts the download screen, which
        // runForResult completes and reports back.
        menu(s, pos).findViewById(R.id.img_btn_all_download).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppFlow.runForResult(s);
    }

    // Job 24
    @Test
    public void browseShowsDownloadStateAndTooltipOnce() {
        SuppleMain s = open();

        ListView list = list(s);
        // Three supplements are listed. Position 2 is titled "Supplement 2", so position n holds
        // supplement n, matching the supple_eng0n file names.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Supplement 2", ((TextView) list.getChildAt(2).findViewById(R.id.txt_growing_title)).getText().toString());
        // "2" means not yet downloaded, and the status button is then shown on the row.
        assertEquals("2", status(s, 1, "pdf_status_cd"));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn_dataStatus).getVisibility());

        // The tooltip appears after a delay of at most 1.1 s, and showing it writes ToolTip1 =
        // "YES".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(((SuppleAdapter) list.getAdapter()).customTooltip.isShowing());
        assertEquals("YES", AppFlow.prefs().getString("ToolTip1", "NO"));

        s.findViewById(R.id.btn_back).performClick();
        SuppleMain again = enter(AppFlow.follow(s));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // On the second visit ToolTip1 is already "YES", so the adapter never creates the tooltip
        // and the field stays null.
        assertNull(((SuppleAdapter) list(again).getAdapter()).customTooltip);
    }

    // Job 25
    @Test
    public void downloadsOneFileAndAllFilesOfASupplement() throws Exception {
        SuppleMain s = open();

        // A single PDF download sets only script_yn and pdf_status_cd; the video of the same
        // supplement stays at "2".
        menu(s, 1).findViewById(R.id.img_btn_pdf).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppFlow.runForResult(s);
        assertTrue(file("supple_eng01.pdf").exists());
        assertEquals("1", downloadRow("script_yn", 1));
        assertEquals("1", status(s, 1, "pdf_status_cd"));
        assertEquals("2", status(s, 1, "mp4_status_cd"));

        // All-download on supplement 2 fetches all four file types and sets each flag and row
        // status to 1.
        downloadAll(s, 2);
        for (String ext : new String[] {".pdf", ".html", ".mp4", ".mp3"}) {
            assertTrue(ext, file("supple_eng02" + ext).exists());
        }
        assertEquals("1|1|1|1", downloadRow("script_yn || '|' || text_yn || '|' || audio_yn || '|' || mp3_version_cd", 2));
        for (String key : new String[] {"pdf_status_cd", "text_status_cd", "mp4_status_cd", "audio_status_cd"}) {
            assertEquals(key, "1", status(s, 2, key));
        }
    }

    // Job 26
    @Test
    public void viewsPdfInAppAndOutsideTextWithAudioAndVideo() throws Exception {
        SuppleMain s = open();
        downloadAll(s, 1);

        // With no outside PDF viewer installed, the PDF opens in the app's own viewer.
        menu(s, 1).findViewById(R.id.btn_pdf_open).performClick();
        Activity pdf = AppFlow.follow(s);
        assertTrue(pdf instanceof NoCryPdfView1);
        // The page label shows up only once the document has loaded, so the wait checks for the
        // view before reading it.
        AppFlow.waitFor(() -> pdf.findViewById(R.id.TextView_page) != null
                && "1 / 3".equals(((TextView) pdf.findViewById(R.id.TextView_page)).getText().toString()));

        // Registers an outside activity that handles application/pdf. With it present, the same
        // button sends an ACTION_VIEW intent out instead of opening the in-app viewer.
        ComponentName viewer = new ComponentName("com.jiwoosoft.pdfviewer", "Viewer");
        shadowOf(s.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(s.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        menu(s, 1).findViewById(R.id.btn_pdf_open).performClick();
        AppFlow.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent targets that package with a content URI whose authority is the app id, and
        // the file it points to is a copy kept in the cache directory.
        assertEquals(viewer.getPackageName(), out.getPackage());
        assertEquals("application/pdf", out.getType());
        assertEquals("org.teltevik.wmcsermon", out.getData().getAuthority());
        assertTrue(new File(s.getCacheDir(), out.getData().getLastPathSegment()).exists());

        // A duration of 65000 ms is 65 s, which the text screen shows as "1:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s, Uri.fromFile(file("supple_eng01.mp3"))),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        menu(s, 1).findViewById(R.id.btn_text_open).performClick();
        Activity text = AppFlow.follow(s);
        assertTrue(text instanceof SubTruthView);
        // The text screen loads a generated tmp/supple.html rather than the downloaded file.
        assertTrue(shadowOf((WebView) text.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("tmp/supple.html"));
        assertEquals("1:05", ((TextView) text.findViewById(R.id.txt_tot)).getText().toString());

        menu(s, 1).findViewById(R.id.btn_movie_open).performClick();
        Activity movie = AppFlow.follow(s);
        assertTrue(movie instanceof GrowingMovView);
        assertEquals(Uri.fromFile(file("supple_eng01.mp4")).toString(),
                shadowOf((VideoView) movie.findViewById(R.id.videoHolder)).getVideoURIString());
    }

    // Job 27
    @Test
    public void deleteRemovesFileResetsRowAndRefreshesList() throws Exception {
        SuppleMain s = open();
        downloadAll(s, 1);

        // On an item that is already downloaded, the same buttons ask to delete. Deleting happens
        // in place, so no runForResult follows.
        menu(s, 1).findViewById(R.id.img_btn_pdf).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        menu(s, 1).findViewById(R.id.txt_movie).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);

        assertFalse(file("supple_eng01.pdf").exists());
        assertFalse(file("supple_eng01.mp4").exists());
        // Only the PDF and the video are deleted. The audio file and audio_yn stay, while
        // mp3_version_cd, which these tests bump for the video, drops to 0.
        assertTrue(file("supple_eng01.mp3").exists());
        assertEquals("0|0|1", downloadRow("script_yn || '|' || mp3_version_cd || '|' || audio_yn", 1));
        assertEquals("2", status(s, 1, "pdf_status_cd"));
        assertEquals("2", status(s, 1, "mp4_status_cd"));
        assertEquals("1", status(s, 1, "audio_status_cd"));
    }

    // Job 25, update of a downloaded video that has a newer version on the server
    @Test
    public void updateRewritesTheDownloadRow() throws Exception {
        SuppleMain s = open();
        downloadAll(s, 1);
        // a newer video on the server (as a data sync brings it); the old download's date
        try (SQLiteDatabase data = new DBmanagerData(s).openDB(); SQLiteDatabase db = new DBmanager(s).openDB()) {
            // Raising the catalogue version and backdating the download row imitates a data sync
            // that brings a newer video.
            data.execSQL("UPDATE T_SUPPLE_DATA_INFO SET mp3_version_cd = 2 WHERE SUPPLE_NO = 1");
            db.execSQL("UPDATE T_DOWNLOAD_SUPPLE_DATA_INFO SET mod_date = '2000-01-01' WHERE SUPPLE_NO = 1");
        }
        // setRefresh(RESULT_OK) reloads the list in place, and the video's status becomes "4", the
        // update state.
        s.setRefresh(Activity.RESULT_OK);
        assertEquals("4", status(s, 1, "mp4_status_cd"));

        // Tapping the video entry in update state asks for confirmation and downloads again, which
        // returns the status to "1" and rewrites mod_date.
        menu(s, 1).findViewById(R.id.txt_movie).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppFlow.runForResult(s);
        assertEquals("1", status(s, 1, "mp4_status_cd"));
        assertNotEquals("2000-01-01", downloadRow("mod_date", 1));
    }
}
