package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;

/** Jobs 11-15: the Elohim screen (sermons and Moses lessons). */
@RunWith(RobolectricTestRunner.class)
public class ElohimTest {

    /** A fresh process: the app's static flags as a new start has them (the JVM keeps them between tests). */
    @Before
    public void freshProcess() {
        App.chk_update_flag = false;
        Common.bAppStarted = false;
    }

    /** Signs in, lets MainMenu's start-up sync update the data DB, opens the Elohim card. */
    static ElohimMain openElohim(String id, String pwd, String pin) {
        Activity main = AppFlow.signIn(id, pwd, pin);
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(main) == 2);
        // the device's free space is the host's part (Robolectric reports none unless told)
        ShadowStatFs.registerStats(Common.MY_STORAGE_PATH, 100000, 100000, 100000);
        main.findViewById(R.id.linear_elohim).performClick();
        return (ElohimMain) AppFlow.follow(main);
    }

    /** The row view the list shows at position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Runs the activity the host started for a result and hands the result back to the host. */
    static Activity runForResult(Activity host) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity child;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
            child = Robolectric.buildActivity(cls, started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        AppFlow.waitFor(child::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppFlow.waitFor(() -> true);
        return child;
    }

    /** Clicks a view of the latest dialog (the sub-menu) or one of its buttons (DialogInterface.BUTTON_*). */
    static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        (id < 0 ? ((AlertDialog) d).getButton(id) : d.findViewById(id)).performClick();
        AppFlow.waitFor(() -> true);
    }

    /** First column of the first row of a query on the app's sermon.db, or null. */
    static String query(String sql) {
        DBmanager mgr = new DBmanager(RuntimeEnvironment.getApplication());
        try (Cursor c = mgr.openDB().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            mgr.close();
        }
    }

    static File data(String name) {
        return new File(Common.MY_STORAGE_PATH + "/data/eng/" + name);
    }

    static String status(ListView list, int position) {
        return ((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get("data_status_cd").toString();
    }

    /** Job 12: the sub-menu's script download fetches the zip, unzips it and marks the rows. */
    @Test
    public void downloadAllScripts() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        row(sermons, 1).findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.txt_text_all_download);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        runForResult(elohim);
        AppFlow.waitFor(() -> "1".equals(query("select script_yn from t_download_info where lang_id = 2 and sermon_no = 3")));
        assertTrue(data("sermon_eng01.html").exists());
        assertTrue(data("sermon_eng01_sum.html").exists());
        assertEquals("1", query("select count(*) from t_download_info where script_yn = '1' and sermon_no = 1"));
    }

    /** Job 13: one audio (Mp3Download2), then all audio (AllMp3Download). */
    @Test
    public void downloadAudio() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        row(sermons, 1).findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.txt_audio_download);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        runForResult(elohim);
        assertTrue(data("sermon_eng01.mp3").exists());
        assertEquals("1", query("select mp3_version_cd from t_download_info where lang_id = 2 and sermon_no = 1"));
        assertEquals("2", status(sermons, 1));

        row(sermons, 2).findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.txt_audio_all_download);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        runForResult(elohim);
        assertTrue(data("sermon_eng03.mp3").exists());
        assertEquals("3", query("select count(*) from t_download_info where lang_id = 2 and mp3_version_cd = 1"));
    }

    @Test
    public void browse() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        assertEquals(4, sermons.getAdapter().getCount());
        ListView moses = elohim.findViewById(R.id.moseview);
        assertEquals(3, moses.getAdapter().getCount());
    }
}
