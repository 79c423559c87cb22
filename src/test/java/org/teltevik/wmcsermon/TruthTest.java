/*
 * Covers the English truth list. openTruth signs in, waits for data database version 2, opens
 * TruthMain from its card, and waits for the first row. Topic headers take list positions, so
 * truth 1 and truth 2 sit at positions 1 and 2 under topic 1, and position 4 is numbered "1."
 * under topic 2 while its download state matches truth 3. The helpers tap rows for their menu
 * dialog, press a dialog button (YES is the positive button, NOT_YET_DOWNLOADED the neutral one),
 * and pass the download screen's result back with AppFlow.runForResult. downloadRow reads the
 * stored version flags as "script,mp3,mov", for example "1,1,1".
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.teltevik.wmcsermon.Activity.TruthMain;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.SubTruthView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;

/** Jobs 16-19: the truth list, its downloads, reading and watching, deleting (English, lang_id 2). */
@RunWith(RobolectricTestRunner.class)
public class TruthTest {

    private static final int YES = AlertDialog.BUTTON_POSITIVE;
    /**
     * In the all-downloads, the neutral button skips what is already present: after it, truth 2
     * has no video while truth 3 gets both files.
     */
    private static final int NOT_YET_DOWNLOADED = AlertDialog.BUTTON_NEUTRAL;

    /** Signs in; the start-up sync fetches the newer catalogue; the Truth card opens. */
    private static TruthMain openTruth() {
        Activity first = AppFlow.signIn("full", "full1234", "123456");
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(first) == 2);
        return fromMenu(first);
    }

    private static TruthMain fromMenu(Activity menu) {
        View card = menu.findViewById(R.id.linear_truth);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        TruthMain truth = (TruthMain) AppFlow.follow(menu);
        // row() returns null until the list has laid out its rows, so the wait ends once the first
        // header exists.
        AppFlow.waitFor(() -> row(truth, 0) != null);
        return truth;
    }

    private static View row(TruthMain truth, int position) {
        // getChildAt returns only laid-out children, so positions past the visible rows would give
        // null.
        return ((ListView) truth.findViewById(R.id.truth_topic_view)).getChildAt(position);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(TruthMain truth, int position) {
        return (Map<String, Object>) ((ListView) truth.findViewById(R.id.truth_topic_view)).getAdapter().getItem(position);
    }

    /** Taps the row; returns the menu dialog it opens. */
    private static Dialog menu(TruthMain truth, int position) {
        row(truth, position).findViewById(R.id.layout_row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppFlow.waitFor(() -> true);
    }

    /** Taps, answers the dialog, runs the download screen started and hands its result back. */
    private static void download(TruthMain truth, View tap, int which) {
        tap.performClick();
        press(which);
        AppFlow.runForResult(truth);
    }

    /** Script zip, audio and video of truth 1, from truth 1's menu. */
    private static void downloadTruth1(TruthMain truth) {
        // One script download sets script_yn for more than truth 1 (truth 3 reaches "1,0,0" and
        // truth_eng02.html appears), so the wait watches truth 3's row.
        download(truth, menu(truth, 1).findViewById(R.id.txt_text_all_download), YES);
        AppFlow.waitFor(() -> "1,0,0".equals(downloadRow(truth, 3)));
        download(truth, menu(truth, 1).findViewById(R.id.txt_audio_download), YES);
        download(truth, menu(truth, 1).findViewById(R.id.txt_mov_download), YES);
    }

    private static File truthFile(String name) {
        return new File(Common.MY_STORAGE_PATH + "/data/eng/truth/" + name);
    }

    /** T_DOWNLOAD_TRUTH_INFO of English truth no: "script_yn,mp3_version_cd,mov_version_cd". */
    private static String downloadRow(Activity a, int no) {
        DBmanager dbm = new DBmanager(a);
        SQLiteDatabase db = dbm.openDB();
        // getInt reads a null version as 0, so an item that was never downloaded reads "1,0,0"
        // rather than failing.
        try (Cursor c = db.rawQuery("SELECT script_yn, mp3_version_cd, mov_version_cd FROM T_DOWNLOAD_TRUTH_INFO"
                + " WHERE lang_id = 2 AND truth_no = ?", new String[]{String.valueOf(no)})) {
            return c.moveToFirst() ? c.getString(0) + "," + c.getInt(1) + "," + c.getInt(2) : null;
        } finally {
            // The manager is closed in finally, so each call leaves no database open even when the
            // query throws.
            dbm.close();
        }
    }

    @Test
    public void job16_listGroupedByTopicWithDownloadState() {
        TruthMain truth = openTruth();

        // Topic headers use txt_step, and the numbering restarts at "1." under each topic.
        assertEquals("Truth Topic 1", ((TextView) row(truth, 0).findViewById(R.id.txt_step)).getText().toString());
        assertEquals("1.", ((TextView) row(truth, 1).findViewById(R.id.txt_num)).getText().toString());
        assertEquals("Truth 1: The Sabbath", ((TextView) row(truth, 1).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Truth 2: The Passover", ((TextView) row(truth, 2).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Truth Topic 2", ((TextView) row(truth, 3).findViewById(R.id.txt_step)).getText().toString());
        assertEquals("1.", ((TextView) row(truth, 4).findViewById(R.id.txt_num)).getText().toString());
        // nothing local yet: audio and (truths 1, 3) video offered for download
        assertEquals("down", row(truth, 1).findViewById(R.id.btn_download).getTag());
        // Before any download, truth 3 shows data status 7 and video status 9, while truth 2,
        // which has no video, shows 0.
        assertEquals("7", item(truth, 4).get("data_status_cd"));
        assertEquals("9", item(truth, 4).get("mov_data_status_cd"));
        assertEquals("0", item(truth, 2).get("mov_data_status_cd"));
    }

    @Test
    public void job17_downloadsScriptAudioVideoAllAndUpdates() {
        TruthMain truth = openTruth();
        downloadTruth1(truth);
        assertTrue(truthFile("truth_eng02.html").exists());
        assertTrue(truthFile("truth_eng01.mp3").exists() && truthFile("truth_eng01.mp4").exists());
        assertEquals("1,1,1", downloadRow(truth, 1));
        // Once downloaded, the row's data status becomes 1 and its video status 8.
        assertEquals("1", item(truth, 1).get("data_status_cd"));
        assertEquals("8", item(truth, 1).get("mov_data_status_cd"));

        download(truth, menu(truth, 1).findViewById(R.id.txt_audio_all_download), NOT_YET_DOWNLOADED);
        download(truth, menu(truth, 1).findViewById(R.id.txt_mov_all_download), NOT_YET_DOWNLOADED);
        assertEquals("1,1,0", downloadRow(truth, 2));
        assertEquals("1,1,1", downloadRow(truth, 3));
        assertTrue(truthFile("truth_eng03.mp3").exists() && truthFile("truth_eng03.mp4").exists());
        assertEquals("1", item(truth, 4).get("data_status_cd"));

        // the catalogue publishes new versions of truth 1's audio and video
        DBmanagerData data = new DBmanagerData(truth);
        data.openDB().execSQL("UPDATE T_TRUTH_INFO SET mp3_version_cd = 2, mov_version_cd = 2 WHERE TRUTH_NO = 1");
        data.close();
        truth.findViewById(R.id.btn_back).performClick();
        truth = fromMenu(AppFlow.follow(truth));
        assertEquals("10", item(truth, 1).get("mov_data_status_cd"));

        // The reset clears dialogs from earlier steps, so the search below finds the progress
        // dialog of this download only.
        ShadowDialog.reset();
        download(truth, row(truth, 1).findViewById(R.id.btn_download), YES);
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        // The progress dialog takes the truth's title, which shows the row button started a
        // download of truth 1.
        assertEquals("Truth 1: The Sabbath", shadowOf((ProgressDialog) progress).getTitle());
        download(truth, menu(truth, 1).findViewById(R.id.txt_mov_download), YES);
        // After both re-downloads the row stores versions 2 and 2, and the video status is back at
        // 8.
        assertEquals("1,2,2", downloadRow(truth, 1));
        assertEquals("8", item(truth, 1).get("mov_data_status_cd"));
    }

    @Test
    @Config(shadows = ElohimTest.ShadowPlayerWithParams.class)
    public void job18_opensTextWithAudioAndPlaysVideo() {
        TruthMain truth = openTruth();
        downloadTruth1(truth);
        // A duration of 61000 ms is 61 s, shown as "1:01".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(truth, Uri.fromFile(truthFile("truth_eng01.mp3"))),
                new ShadowMediaPlayer.MediaInfo(61000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Records the player the screen creates, because the activity holds no public reference to
        // it.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);

        menu(truth, 1).findViewById(R.id.btn_text_open).performClick();
        SubTruthView text = (SubTruthView) AppFlow.follow(truth);
        // Audio starts by itself when the text opens.
        assertTrue(player[0].isPlaying());
        // Sends a permanent focus loss to the listener the screen registered; pressing play
        // afterwards must start playback again.
        shadowOf(text.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS); // another app plays for good
        text.findViewById(R.id.btn_play).performClick();
        assertTrue(player[0].isPlaying());
        WebView page = text.findViewById(R.id.webView1);
        // The text screen loads a generated tmp/truth.html under CACHE_STORAGE_PATH, which must
        // not be empty.
        assertEquals("file://" + Common.CACHE_STORAGE_PATH + "tmp/truth.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new File(Common.CACHE_STORAGE_PATH + "tmp/truth.html").length() > 0);
        assertEquals(View.VISIBLE, text.findViewById(R.id.layout_play_linear).getVisibility());
        assertEquals("1:01", ((TextView) text.findViewById(R.id.txt_tot)).getText().toString());

        menu(truth, 1).findViewById(R.id.btn_movie_open).performClick();
        GrowingMovView movie = (GrowingMovView) AppFlow.follow(truth);
        VideoView video = movie.findViewById(R.id.videoHolder);
        assertEquals(Uri.fromFile(truthFile("truth_eng01.mp4")).toString(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void job19_deletesAudioAndVideo() {
        TruthMain truth = openTruth();
        downloadTruth1(truth);

        // Both deletes go through one menu dialog, so the button tag at the end is read from that
        // same dialog after it updates.
        Dialog menu = menu(truth, 1);
        menu.findViewById(R.id.txt_audio_download).performClick();
        press(YES);
        menu.findViewById(R.id.txt_mov_download).performClick();
        press(YES);

        assertFalse(truthFile("truth_eng01.mp3").exists());
        assertFalse(truthFile("truth_eng01.mp4").exists());
        // Deleting audio and video leaves the script: the html stays, the row reads "1,0,0", and
        // the statuses return to 7 and 9.
        assertTrue(truthFile("truth_eng01.html").exists());
        assertEquals("1,0,0", downloadRow(truth, 1));
        assertEquals("7", item(truth, 1).get("data_status_cd"));
        assertEquals("9", item(truth, 1).get("mov_data_status_cd"));
        assertEquals("down", menu.findViewById(R.id.txt_mov_download).getTag());
    }
}
