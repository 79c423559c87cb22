/*
 * Exercises the search screen reached from the main menu. openSearch signs in, waits for the data
 * database to reach version 2, and follows the search button. search submits a query and reads the
 * adapter's HashMap items back as heading or title strings, while item and row find an entry by
 * title so tests can tap it and inspect its status fields. Downloads go through a menu dialog, a
 * confirmation and AppFlow.runForResult, after which the tests check the files under
 * Common.MY_STORAGE_PATH and the item's status fields.
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.Adapter.SearchAdapter;
import org.teltevik.wmcsermon.sub.SubView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;

/** Job 28: search from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchListsAllowedTitlesAndDownloadRefreshesRow() {
        SearchViewMain search = openSearch();
        // A query with no matches shows the no-data text, which quotes the query.
        search("zzz", search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.txt_disp_no_data).getVisibility());
        assertEquals("'zzz' returned no results.", ((TextView) search.findViewById(R.id.txt_disp_no_data)).getText().toString());

        List<String> rows = search("1", search);
        // Results come grouped: a heading with its item count, then that section's titles, e.g.
        // "Preaching 2 items" followed by two growing titles.
        assertEquals(List.of("Preaching 2 items", "Growing 1: Prayer", "Growing 11: Preaching", "Sermons 2 items",
                "Sermon 1: The Beginning", "Moses Lesson 1: Genesis", "Truth 1 items", "Truth 1: The Sabbath"), rows);

        row(search, "Sermon 1: The Beginning").findViewById(R.id.layout_row).performClick();
        // Tapping a sermon row opens SubView directly, with no menu, and passes the script file
        // name as an extra.
        Intent lesson = shadowOf(search).getNextStartedActivity();
        assertEquals(SubView.class.getName(), lesson.getComponent().getClassName());
        assertEquals("sermon_eng01.html", lesson.getStringExtra("script_file_nm"));

        row(search, "Growing 1: Prayer").findViewById(R.id.layout_row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.img_btn_pdf).performClick();
        // Tapping a growing row instead opens an item menu; its PDF button asks first, and
        // runForResult then runs the download screen and returns its result.
        clickYes();
        AppFlow.runForResult(search);

        assertTrue(new File(Common.MY_STORAGE_PATH + "/data/eng/growing/growing_eng01.pdf").exists());
        // The search list's own item is refreshed to status 1 without running the search again.
        assertEquals("1", item(search, "Growing 1: Prayer").get("pdf_status_cd"));
    }

    @Test
    public void sermonScriptZipFromSearchUnpacksWhereSubViewReads() {
        SearchViewMain search = openSearch();
        // The server has no audio for sermon 2, so its row offers the script download.
        DBmanagerData db = new DBmanagerData(search);
        db.openDB().execSQL("UPDATE t_sermon_info SET mp3_yn = '0' WHERE sermon_no = 2");
        db.close();
        search("Faith", search);
        // The download button on the row opens a dialog whose text option starts the script
        // package download.
        row(search, "Sermon 2: Faith").findViewById(R.id.btn_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.txt_text_all_download).performClick();
        clickYes();
        AppFlow.runForResult(search);

        File script = new File(Common.MY_STORAGE_PATH + "/data/eng/sermon_eng02.html");
        // Unpacking finishes after the download screen returns, so both the file and the status
        // are awaited instead of asserted at once.
        AppFlow.waitFor(script::exists);
        // The row's data_status_cd becomes "3" once the script has landed.
        AppFlow.waitFor(() -> "3".equals(item(search, "Sermon 2: Faith").get("data_status_cd")));
    }

    @Test
    public void videoUpdateFromSearchRefetchesAndRecordsIt() {
        SearchViewMain search = openSearch();
        // The server has video version 2 of growing 1; version 1 was downloaded long ago.
        DBmanagerData data = new DBmanagerData(search);
        data.openDB().execSQL("UPDATE T_GROWING_INFO SET mp3_version_cd = 2 WHERE GROWING_NO = 1");
        data.close();
        DBmanager local = new DBmanager(search);
        // A local row at video version 1 with an old mod_date, set against catalogue version 2,
        // makes the video look out of date.
        local.openDB().execSQL("INSERT INTO T_DOWNLOAD_GROWING_INFO (lang_id, growing_no, mp3_version_cd, mod_date)"
                + " VALUES (2, 1, 1, '2000-01-01 00:00:00')");
        local.close();
        search("Prayer", search);
        // The search row reports that state with mp4 status code 4.
        assertEquals("4", item(search, "Growing 1: Prayer").get("mp4_status_cd"));

        row(search, "Growing 1: Prayer").findViewById(R.id.layout_row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_movie_open).performClick();
        clickYes();
        AppFlow.runForResult(search);

        assertTrue(new File(Common.MY_STORAGE_PATH + "/data/eng/growing/growing_eng01.mp4").exists());
        assertEquals("1", item(search, "Growing 1: Prayer").get("mp4_status_cd"));
        Cursor c = local.openDB().rawQuery("SELECT mod_date FROM T_DOWNLOAD_GROWING_INFO WHERE growing_no = 1", null);
        assertTrue(c.moveToFirst());
        // mod_date moved away from the seeded value, so the download screen rewrote the local row.
        assertNotEquals("2000-01-01 00:00:00", c.getString(0));
        c.close();
        local.close();
    }

    static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.waitFor(() -> true);
    }

    /**
     * Waiting for data DB version 2 before tapping search ensures the synced catalogue is what
     * gets searched.
     */
    static SearchViewMain openSearch() {
        Activity menu = AppFlow.signIn("full", "full1234", "123456");
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(menu) == 2);
        menu.findViewById(R.id.btn_search).performClick();
        return (SearchViewMain) AppFlow.follow(menu);
    }

    /** Types the query and returns the rows shown: headings and titles. */
    static List<String> search(String query, SearchViewMain search) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(query, true);
        List<String> rows = new ArrayList<>();
        ListView list = search.findViewById(R.id.searchview);
        // The adapter is checked for null on every pass, so a screen with no adapter gives an
        // empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            HashMap<?, ?> m = (HashMap<?, ?>) list.getAdapter().getItem(i);
            // Heading rows carry "header" and every other row carries its title under
            // "GROWING_title", whatever its kind; a missing value comes out as "null".
            rows.add(String.valueOf(m.containsKey("header") ? m.get("header") : m.get("GROWING_title")));
        }
        return rows;
    }

    static HashMap<String, Object> item(SearchViewMain search, String title) {
        SearchAdapter a = (SearchAdapter) ((ListView) search.findViewById(R.id.searchview)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Returns the first item whose title matches, so with duplicate titles the earliest
            // wins; no match fails the test.
            if (title.equals(a.getItem(i).get("GROWING_title"))) return a.getItem(i);
        }
        throw new AssertionError(title);
    }

    static View row(SearchViewMain search, String title) {
        ListView list = search.findViewById(R.id.searchview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity with the map item() returns, so the position found is that of
            // the same adapter object, and a new row view is built there.
            if (list.getAdapter().getItem(i) == item(search, title)) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError(title);
    }

}
