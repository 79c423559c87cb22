package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.Activity.MainMenu;
import org.teltevik.wmcsermon.sub.SubView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;

/** Jobs 11-15: the Elohim screen (sermons and Moses lessons), from sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class ElohimTest {

    /** Signs in, lets MainMenu's start-up sync update the data DB, opens the Elohim card. */
    static ElohimMain openElohim(String id, String pwd, String pin) {
        Activity main = AppFlow.signIn(id, pwd, pin);
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(main) == 2);
        main.findViewById(R.id.linear_elohim).performClick();
        return (ElohimMain) AppFlow.follow(main);
    }

    /** The row view the list shows at position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String status(ListView list, int position) {
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get("data_status_cd").toString();
    }

    /** Clicks a view of the latest dialog (the sub-menu) or one of its buttons (DialogInterface.BUTTON_*). */
    static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        (id < 0 ? ((AlertDialog) d).getButton(id) : d.findViewById(id)).performClick();
        AppFlow.waitFor(() -> true);
    }

    /** Sub-menu of the row, "all scripts", confirm; waits for the unzip to mark the last row. */
    static void downloadScripts(ElohimMain elohim, ListView list, int position, String table, String noCol, int lastNo) {
        row(list, position).findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.txt_text_all_download);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        AppFlow.runForResult(elohim);
        AppFlow.waitFor(() -> "1".equals(query("select script_yn from " + table + " where lang_id = 2 and " + noCol + " = " + lastNo)));
    }

    /** Sub-menu of the row, its audio, confirm: Mp3Download2. */
    static Activity downloadAudio(ElohimMain elohim, ListView list, int position) {
        row(list, position).findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.txt_audio_download);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        return AppFlow.runForResult(elohim);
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

    /** Job 11: both tabs list the stand-in's items with their download state; basic has no Moses tab. */
    @Test
    public void browseBothTabsWithEntitlements() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        ListView moses = elohim.findViewById(R.id.moseview);
        assertEquals(4, sermons.getAdapter().getCount()); // header + sermons 1-3
        assertEquals("Sermon 2: Faith", ((TextView) row(sermons, 2).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("down", row(sermons, 2).findViewById(R.id.btn_download).getTag());
        assertEquals("7", status(sermons, 2)); // on the server, not on the device
        elohim.findViewById(R.id.btn_moses).performClick();
        assertEquals(View.VISIBLE, moses.getVisibility());
        assertEquals(View.GONE, sermons.getVisibility());
        assertEquals(3, moses.getAdapter().getCount());
        assertEquals("Moses Lesson 1: Genesis", ((TextView) row(moses, 1).findViewById(R.id.txt_title)).getText().toString());
    }

    /** Job 11's rule: an account without the Moses entitlement (OUT_MOSE_USE_YN N) gets no Moses tab. */
    @Test
    public void basicAccountHasNoMosesTab() {
        ElohimMain basic = openElohim("basic", "basic1234", "654321");
        assertEquals(View.GONE, basic.findViewById(R.id.btn_moses).getVisibility());
        assertEquals(View.GONE, basic.findViewById(R.id.moseview).getVisibility());
        assertEquals(4, ((ListView) basic.findViewById(R.id.sermonview)).getAdapter().getCount());
    }

    /** Job 12: ScriptDownload fetches the zip, ScriptUnZipper unpacks it into data/eng and marks the rows. */
    @Test
    public void downloadAllScripts() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        downloadScripts(elohim, sermons, 1, "t_download_info", "sermon_no", 3);
        assertTrue(data("sermon_eng01.html").exists());
        assertTrue(data("sermon_eng01_sum.html").exists());
        assertEquals("3", query("select count(*) from t_download_info where lang_id = 2 and script_yn = '1'"));
        assertEquals("1", query("select script_version from t_lang where lang_id = 2"));
    }

    /** Job 13: one audio (Mp3Download2), its update to a newer server version, then all audio (AllMp3Download). */
    @Test
    public void downloadOneUpdateAndAllAudio() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        downloadAudio(elohim, sermons, 1);
        assertTrue(data("sermon_eng01.mp3").exists());
        assertEquals("1", query("select mp3_version_cd from t_download_info where lang_id = 2 and sermon_no = 1"));
        assertEquals("2", status(sermons, 1)); // audio on the device, no script

        // the server's catalogue (data DB) now has version 2 of sermon 1's audio; leave and come back
        DBmanagerData dataDb = new DBmanagerData(elohim);
        dataDb.openDB().execSQL("update t_sermon_info set mp3_version_cd = 2 where lang_id = 2 and sermon_no = 1");
        dataDb.close();
        elohim.onBackPressed();
        MainMenu main = (MainMenu) AppFlow.follow(elohim);
        main.findViewById(R.id.linear_elohim).performClick();
        elohim = (ElohimMain) AppFlow.follow(main);
        sermons = elohim.findViewById(R.id.sermonview);
        row(sermons, 1).findViewById(R.id.btn_download).performClick();
        assertEquals("Sermon 1: The Beginning", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        Activity update = AppFlow.runForResult(elohim);
        assertEquals("Sermon 1: The Beginning", update.getIntent().getStringExtra("elohim_title"));
        assertEquals("2", query("select mp3_version_cd from t_download_info where lang_id = 2 and sermon_no = 1"));

        row(sermons, 2).findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.txt_audio_all_download);
        clickInDialog(DialogInterface.BUTTON_NEUTRAL); // only those not on the device
        AppFlow.runForResult(elohim);
        assertTrue(data("sermon_eng02.mp3").exists());
        assertTrue(data("sermon_eng03.mp3").exists());
        assertEquals("2", query("select count(*) from t_download_info where lang_id = 2 and mp3_version_cd = 1"));
        assertEquals("2", status(sermons, 3));
    }

    /** Robolectric's player has no playback parameters; the host keeps them here. */
    @Implements(MediaPlayer.class)
    public static class ShadowPlayerWithParams extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
        }
    }

    /** Job 14: SubView decrypts page and audio, shows the page, and its controls act on the player. */
    @Test
    @Config(shadows = ShadowPlayerWithParams.class)
    public void openLessonShowsPageAndPlays() throws Exception {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        downloadScripts(elohim, sermons, 1, "t_download_info", "sermon_no", 3);
        downloadAudio(elohim, sermons, 1);
        assertEquals("1", status(sermons, 1));

        File decrypted = new File(elohim.getCacheDir(), ".temp/1851426170");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(elohim, Uri.fromFile(decrypted)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        row(sermons, 1).findViewById(R.id.layout_row).performClick();
        SubView view = (SubView) AppFlow.follow(elohim);
        AppFlow.waitFor(() -> player[0] != null);

        WebView web = view.findViewById(R.id.webView1);
        String page = Common.CACHE_STORAGE_PATH + "tmp/sermon.html";
        assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8).contains("Sermon 1: The Beginning"));
        assertEquals("1:00", ((TextView) view.findViewById(R.id.txt_tot)).getText().toString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///x/sermon_eng01_sum.html");
        assertEquals("file://" + Common.CACHE_STORAGE_PATH + "tmp/sermon_eng01_sum.html", shadowOf(web).getLastLoadedUrl());

        MediaPlayer mp = player[0];
        view.findViewById(R.id.btn_play).performClick();
        assertTrue(mp.isPlaying());
        shadowOf(view.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS); // another app plays for good
        assertFalse(mp.isPlaying());
        view.findViewById(R.id.btn_play).performClick();
        assertTrue(mp.isPlaying());
        view.findViewById(R.id.listen_speed).performClick();
        assertEquals(1.15f, mp.getPlaybackParams().getSpeed(), 0.001f);
        SeekBar seek = view.findViewById(R.id.seekBar1);
        seek.setProgress(30000);
        seek.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        AppFlow.waitFor(() -> true); // the player completes a seek on its looper
        assertEquals(30000, mp.getCurrentPosition());
        view.findViewById(R.id.next_go).performClick();
        AppFlow.waitFor(() -> true);
        assertEquals(45000, mp.getCurrentPosition());
        view.findViewById(R.id.prev_go).performClick();
        AppFlow.waitFor(() -> true);
        assertEquals(30000, mp.getCurrentPosition());
        view.findViewById(R.id.btn_play).performClick();
        assertFalse(mp.isPlaying());

        view.findViewById(R.id.listen_repeat).performClick();
        assertEquals("Repeat", ((TextView) view.findViewById(R.id.txt_loopcurr)).getText().toString());
        view.findViewById(R.id.btn_play).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(mp.isPlaying()); // came to the end and started over
        assertTrue(mp.getCurrentPosition() < 30000);
    }

    /** Jobs 12 and 14 on the Moses tab: its script zip, then its page, which has no summary page: a link tap must not crash. */
    @Test
    public void mosesLessonLinkTap() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        elohim.findViewById(R.id.btn_moses).performClick();
        ListView moses = elohim.findViewById(R.id.moseview);
        downloadScripts(elohim, moses, 1, "t_download_mose_info", "mose_no", 2);
        assertTrue(data("mose_eng02.html").exists());
        row(moses, 1).findViewById(R.id.layout_row).performClick();
        SubView view = (SubView) AppFlow.follow(elohim);
        WebView web = view.findViewById(R.id.webView1);
        assertEquals("file://" + Common.CACHE_STORAGE_PATH + "tmp/moses.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///x/other.html"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_header_title).getVisibility()); // no audio: no player
    }

    /** Job 15: deleting one audio removes the file, resets the DB row and the list shows it as not downloaded. */
    @Test
    public void deleteOneAudio() {
        ElohimMain elohim = openElohim("full", "full1234", "123456");
        ListView sermons = elohim.findViewById(R.id.sermonview);
        downloadAudio(elohim, sermons, 2);
        assertEquals("2", status(sermons, 2));
        row(sermons, 2).findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.txt_audio_download); // tagged "delete" now
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(data("sermon_eng02.mp3").exists());
        assertEquals("0", query("select mp3_version_cd from t_download_info where lang_id = 2 and sermon_no = 2"));
        assertEquals("7", status(sermons, 2));
        assertEquals("down", row(sermons, 2).findViewById(R.id.btn_download).getTag());
    }
}
