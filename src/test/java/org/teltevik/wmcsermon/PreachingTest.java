/*
 * Drives the Preaching screen end to end under Robolectric. Each test signs in through AppFlow,
 * waits for the start-up sync to bring the data database to version 2, and opens GrowingMain from
 * the menu card. The helpers tap list rows to open the item menu, press dialog buttons, and run
 * the download screen with AppFlow.runForResult so its result lands back in GrowingMain. The
 * assertions then check that three places agree: the files under the storage path, the device's
 * T_DOWNLOAD_GROWING_INFO row, and the list item's status fields and badge. The dialog helpers
 * idle the main looper after each click so that the latest dialog is the one just opened.
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.teltevik.wmcsermon.Activity.GrowingMain;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.PdfView1;
import org.teltevik.wmcsermon.sub.SubView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;

/** Jobs 20-23: the preaching lists (GrowingMain, dataset_type PREACHING), downloads, viewers, delete. */
@RunWith(RobolectricTestRunner.class)
public class PreachingTest {

    /**
     * Storage-relative prefix of every growing file. A two-digit item number and an extension
     * complete the name, e.g. storage() + DIR + "01" + ".pdf" ends in growing_eng01.pdf.
     */
    private static final String DIR = "/data/eng/growing/growing_eng";

    /** Signs in, lets MainMenu's start-up sync fetch the catalogue, opens the Preaching card. */
    static GrowingMain openPreaching() {
        Activity menu = AppFlow.signIn("full", "full1234", "123456");
        // Opening the card before the catalogue reaches version 2 would build the lists from an
        // empty or older catalogue.
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(menu) == 2);
        GrowingMain main = reopen(menu);
        // host's part: the device's free space as StatFs reports it
        return main;
    }

    /**
     * Opens GrowingMain from a menu activity. Tests also call it after onBackPressed, because the
     * lists are built when the screen opens and changed data only shows on a fresh instance.
     */
    static GrowingMain reopen(Activity menu) {
        menu.findViewById(R.id.linear_preaching).performClick();
        GrowingMain main = (GrowingMain) AppFlow.follow(menu);
        // Pops every intent the new screen started for result, so none of them linger in the queue
        // and skew later started-activity checks.
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        return main;
    }

    static String storage() {
        // Reads the storage root under the key as spelled in the prefs. When the key is unset it
        // falls back to "", and the paths built from it then begin at DIR.
        return AppFlow.prefs().getString("ext_staorage_path", "");
    }

    static void idle() {
        // Runs the tasks posted to the main looper, such as dialog shows and click handlers,
        // before the test reads their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity main, int id) {
        return main.findViewById(id);
    }

    static View row(GrowingMain main, int pos) {
        ListView list = list(main, R.id.group_view);
        // Asks the adapter for a new row view (convertView null), so the row reflects the
        // adapter's current item and carries its click listeners rather than a recycled view.
        return list.getAdapter().getView(pos, null, list);
    }

    /** Taps a row of the group list and returns the item menu it opens. */
    static Dialog menu(GrowingMain main, int pos) {
        // The click posts the menu; idling shows it, and only then does getLatestDialog return
        // this menu.
        row(main, pos).findViewById(R.id.layout_row).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button on the most recent dialog. That dialog must be an androidx AlertDialog,
     * otherwise the cast fails.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Taps a view of the item menu, answers the prompt, runs the download screen and hands back its result. */
    static void download(GrowingMain main, Dialog menu, int viewId) {
        // The order matters: the tap opens a confirmation prompt, idle() shows it, the positive
        // button confirms it, and runForResult runs the download screen and delivers its result to
        // GrowingMain.
        menu.findViewById(viewId).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        AppFlow.runForResult(main);
    }

    static Intent nextStarted(Activity main) {
        // Pops the next intent from the application-wide started queue, or returns null when
        // nothing was started.
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    static String status(GrowingMain main, int pos) {
        Map<?, ?> item = (Map<?, ?>) list(main, R.id.group_view).getAdapter().getItem(pos);
        // Joins the four status codes in the order pdf, mp4, text, audio. After a full download it
        // gives "1111"; a missing key shows as "null".
        return "" + item.get("pdf_status_cd") + item.get("mp4_status_cd") + item.get("text_status_cd") + item.get("audio_status_cd");
    }

    /** The device's download row of a growing item (sermon.db). */
    static String downloadRow(Activity a, int no) {
        DBmanager m = new DBmanager(a);
        SQLiteDatabase db = m.openDB();
        // Only rows with lang_id 2 are read. The returned string is the four columns run together,
        // a space, then mod_date, e.g. "1111 <date>".
        try (Cursor c = db.rawQuery("SELECT script_yn, mp3_version_cd, text_yn, audio_yn, mod_date FROM T_DOWNLOAD_GROWING_INFO"
                + " WHERE lang_id = 2 AND growing_no = ?", new String[]{"" + no})) {
            // Returns "" when the item has no download row, so startsWith checks fail rather than
            // throw.
            return c.moveToFirst() ? c.getString(0) + c.getString(1) + c.getString(2) + c.getString(3) + " " + c.getString(4) : "";
        } finally {
            // The manager is closed in finally, so a failing query does not leave sermon.db open
            // for the next helper.
            m.close();
        }
    }

    static int badge(GrowingMain main, int pos) {
        View icon = row(main, pos).findViewById(R.id.btn_dataStatus);
        // Returns the drawable resource the badge was created from, or 0 when the badge isn't
        // visible, so 0 means no badge is shown.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getBackground()).getCreatedFromResId() : 0;
    }

    @Test
    public void job20_listsGroupsAndTopicsWithinTheLimitAndJumps() {
        GrowingMain main = openPreaching();
        ListView group = list(main, R.id.group_view);
        // Five adapter rows: group headers plus items, with the header "Growing Group 2" at
        // position 3.
        assertEquals(5, group.getAdapter().getCount());
        assertEquals("Growing Group 2", ((Map<?, ?>) group.getAdapter().getItem(3)).get("header"));
        View item = row(main, 4);
        assertEquals("Growing 11: Preaching", ((TextView) item.findViewById(R.id.txt_growing_title)).getText().toString());
        assertEquals("2-1", ((TextView) item.findViewById(R.id.txt_difficulty_level)).getText().toString());
        // An item not yet downloaded carries the icon_new badge.
        assertEquals(R.drawable.icon_new, badge(main, 4));

        // The topic button shows the topic list and hides the group list; the group button
        // switches back.
        main.findViewById(R.id.btn_topic).performClick();
        ListView topic = list(main, R.id.topicview);
        assertEquals(View.VISIBLE, topic.getVisibility());
        assertEquals(View.GONE, group.getVisibility());
        assertEquals("11", ((Map<?, ?>) topic.getAdapter().getItem(2)).get("GROWING_NO"));

        main.findViewById(R.id.btn_group).performClick();
        main.findViewById(R.id.btn_more).performClick();
        idle();
        ListView jumps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Growing Group 2", ((TextView) jumps.getAdapter().getView(1, null, jumps)).getText().toString());
        // Choosing the second jump entry, "Growing Group 2", scrolls the group list to that header
        // at position 3.
        jumps.performItemClick(null, 1, 1);
        idle();
        assertEquals(3, group.getSelectedItemPosition());

        // an entitlement of level 1 only (preach pass "YNNNNNN") leaves out item 11 (level 2)
        AppFlow.prefs().edit().putInt("preachLimitNo", 1).commit();
        // The limit is read when the screen is built, so the test goes back and reopens it to see
        // the shorter lists.
        main.onBackPressed();
        main = reopen(AppFlow.follow(main));
        // The item at level 2 is left out, so the group list drops from 5 rows to 3 and the topic
        // list holds 4.
        assertEquals(3, list(main, R.id.group_view).getAdapter().getCount());
        assertEquals(4, list(main, R.id.topicview).getAdapter().getCount());
    }

    @Test
    public void job21_downloadsEachKindAndAllMediaOfAnItem() {
        GrowingMain main = openPreaching();
        // The same menu dialog stays open across the four downloads, so each kind is started from
        // one menu instance.
        Dialog menu = menu(main, 1);
        download(main, menu, R.id.img_btn_pdf);
        download(main, menu, R.id.img_btn_movie);
        download(main, menu, R.id.txt_text);
        download(main, menu, R.id.img_btn_audio);
        for (String ext : new String[]{".pdf", ".mp4", ".html", ".mp3"}) {
            // A length above zero proves the content was written, not only that an empty file was
            // created.
            assertTrue(ext, new File(storage() + DIR + "01" + ext).length() > 0);
        }
        // The four download flags are all 1 once every kind has been fetched.
        assertTrue(downloadRow(main, 1).startsWith("1111 "));
        assertEquals("1111", status(main, 1));
        // The badge disappears once every kind has been downloaded.
        assertEquals(0, badge(main, 1));

        // The all-download button fetches the four kinds in one pass for item 2.
        download(main, menu(main, 2), R.id.img_btn_all_download);
        for (String ext : new String[]{".pdf", ".mp4", ".html", ".mp3"}) {
            assertTrue(ext, new File(storage() + DIR + "02" + ext).exists());
        }
        assertTrue(downloadRow(main, 2).startsWith("1111 "));
        assertEquals("1111", status(main, 2));
    }

    /** GAPS slip: the update prompt sent int extras GrowingFileDownload reads as strings. */
    @Test
    public void job21_updatesAVideoTheCatalogueMarksNewer() {
        GrowingMain main = openPreaching();
        download(main, menu(main, 2), R.id.img_btn_all_download);
        // downloaded earlier; then a newer catalogue carries video version 2
        DBmanager m = new DBmanager(main);
        // Backdating mod_date lets the test check later that re-downloading the video refreshed
        // it.
        m.openDB().execSQL("UPDATE T_DOWNLOAD_GROWING_INFO SET mod_date = '2025-01-01 00:00:00'");
        m.close();
        DBmanagerData d = new DBmanagerData(main);
        // Raising the catalogue's video version above the downloaded one marks the video as out of
        // date.
        d.openDB().execSQL("UPDATE T_GROWING_INFO SET mp3_version_cd = 2 WHERE GROWING_NO = 2");
        d.close();
        main.onBackPressed();
        main = reopen(AppFlow.follow(main));
        // Only the mp4 code changes, to 4, and the badge switches to icon_up.
        assertEquals("1411", status(main, 2));
        assertEquals(R.drawable.icon_up, badge(main, 2));

        // Tapping the movie button on an out-of-date video goes through the same prompt and
        // download path as a first download.
        download(main, menu(main, 2), R.id.img_btn_movie);
        assertEquals("1111", status(main, 2));
        assertEquals(0, badge(main, 2));
        // The row's mod_date no longer holds the backdated value, so the update rewrote it.
        assertFalse(downloadRow(main, 2).endsWith("2025-01-01 00:00:00"));
    }

    @Test
    public void job22_viewsPdfTextAndVideo() throws Exception {
        GrowingMain main = openPreaching();
        download(main, menu(main, 2), R.id.img_btn_all_download);

        // With no outside viewer registered, the PDF button starts the in-app PdfView1.
        menu(main, 2).findViewById(R.id.btn_pdf_open).performClick();
        Activity pdf = AppFlow.start(nextStarted(main));
        assertTrue(pdf instanceof PdfView1);
        // The page counter appears only after the PDF has rendered, so the test waits for "1 / 3"
        // instead of asserting at once.
        AppFlow.waitFor(() -> pdf.findViewById(R.id.TextView_page) != null
                && "1 / 3".equals(((TextView) pdf.findViewById(R.id.TextView_page)).getText().toString()));

        menu(main, 2).findViewById(R.id.btn_text_open).performClick();
        Intent text = nextStarted(main);
        assertEquals(SubView.class.getName(), text.getComponent().getClassName());
        assertEquals("growing_eng02.html", text.getStringExtra("script_file_nm"));
        assertEquals("growing_eng02.mp3", text.getStringExtra("mp3_file_nm"));
        assertEquals("PREACHING", text.getStringExtra("dataset_type"));
        Activity sub = AppFlow.start(text);
        // SubView writes the script into tmp/growing.html and loads that file; the test reads it
        // back through the URI path to check the heading.
        String page = shadowOf((WebView) sub.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(page.endsWith("/tmp/growing.html"));
        assertTrue(new String(Files.readAllBytes(new File(Uri.parse(page).getPath()).toPath()), "UTF-8")
                .contains("<h1>Growing 2: The Word</h1>"));

        menu(main, 2).findViewById(R.id.btn_movie_open).performClick();
        Activity mov = AppFlow.start(nextStarted(main));
        assertTrue(mov instanceof GrowingMovView);
        VideoView video = mov.findViewById(R.id.videoHolder);
        assertEquals("file://" + storage() + DIR + "02.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // host's part: the outside PDF viewer installed
        ComponentName viewer = new ComponentName("com.jiwoosoft.pdfviewer", "com.jiwoosoft.pdfviewer.Viewer");
        // The matching activity and intent filter (VIEW, application/pdf, DEFAULT) are needed so
        // the PDF intent resolves to the outside viewer.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        menu(main, 2).findViewById(R.id.btn_pdf_open).performClick();
        AppFlow.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Intent view = nextStarted(main);
        assertEquals("com.jiwoosoft.pdfviewer", view.getPackage());
        // The outside viewer is handed a content URI for a copy in the cache directory, not the
        // file in app storage, together with a read grant.
        assertEquals("content://org.teltevik.wmcsermon/cache/1851426170.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(new File(main.getCacheDir(), "1851426170.pdf"))) {
            // The first four bytes of the cached copy are read to prove it holds a real PDF.
            assertEquals(4, in.read(head));
        }
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }

    @Test
    public void job23_deletesADownloadedFile() {
        GrowingMain main = openPreaching();
        download(main, menu(main, 2), R.id.img_btn_all_download);
        Dialog menu = menu(main, 2);
        // On a kind that is already downloaded, the same button asks to delete it; the positive
        // answer confirms the delete.
        menu.findViewById(R.id.img_btn_pdf).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);

        // Only the PDF is removed; the other kinds of the item stay in place.
        assertFalse(new File(storage() + DIR + "02.pdf").exists());
        assertTrue(new File(storage() + DIR + "02.mp4").exists());
        assertTrue(downloadRow(main, 2).startsWith("0111 "));
        // The PDF code becomes 2 after the delete while the other kinds keep 1, and the badge
        // returns to icon_new.
        assertEquals("2111", status(main, 2));
        assertEquals(R.drawable.icon_new, badge(main, 2));
        // The menu resets the PDF button to its "down" state and hides the open button without
        // being reopened.
        assertEquals("down", menu.findViewById(R.id.img_btn_pdf).getTag());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btn_pdf_open).getVisibility());
    }
}
