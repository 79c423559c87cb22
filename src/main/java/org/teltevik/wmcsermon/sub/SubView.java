/*
 * Shows one stored item as a script page in a WebView, with audio playback when the item has an
 * mp3. onCreate reads the file names from the Intent and sorts the item into SERMON, MOSE or
 * GROWING by the string Common.spliteSpring returns, then builds cache paths. InitViews decrypts
 * the script, its summary page, its scheme image and matching .png files into the cache and loads
 * the page, then starts DecryptTask for the mp3. When that task succeeds, prepareMp3Play builds
 * the MediaPlayer, which every player control shares, and a Handler loop refreshes the time each
 * second while it plays. onDestroy releases the player, abandons audio focus and clears cache and
 * temp files.
 */
package org.teltevik.wmcsermon.sub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Formatter;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;
import org.teltevik.wmcsermon.util.FileEncrypter;

public class SubView extends FragmentActivity {
    private final String THIS_FILE = "SubView";

    private WebView mWebView;
    private ProgressBar progressBar;

    /**
     * Built by DecryptMp3 just before DecryptTask starts, and read on the task's background
     * thread, so it has to be set before execute is called.
     */
    private Mp3Decryptor mp3Crypter = null;
    private MediaPlayer mediaPlayer;
    private ImageButton buttonPlay;
    private SeekBar seekBar;
    private TextView txt_total, txt_curr;
    private TextView txt_loopcurr;

    /**
     * A Handler made without a Looper binds to the thread that constructs the activity, which is
     * the main thread, so the posted progress updates can touch views.
     */
    private final Handler handler = new Handler();

    /**
     * The builder, formatter and argument array are reused by every makeTimeString call. In this
     * class that method is called only from listeners, the Handler and onPostExecute, which all
     * run on the main thread.
     */
    private final StringBuilder sFormatBuilder = new StringBuilder();
    private final Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private final Object[] sTimeArgs = new Object[5];

    File script_file;
    File mp3_file;
    private String script_file_nm;
    private String script_file_sub_nm;
    private String img_sub_nm;
    private String mp3_file_nm;
    private String lang_snm;

    /**
     * Destinations in the cache for decrypted copies. WebView and MediaPlayer read these paths,
     * not the stored files.
     */
    private String tmpScriptFileNm;
    private String tmpScriptFileSubNm;
    private String tmpImgSubNm;
    private String tmpMp3FileNm;

    /**
     * Appended to getCacheDir(), whose File string has no trailing separator, so the leading slash
     * is needed. chkTmpDir creates this folder.
     */
    private final String _TMP_PATH = "/.temp/";

    /**
     * Set in onCreate to "SERMON", "MOSE" or "GROWING". It picks the /growing subfolder and the
     * title shown when there is no audio.
     */
    private String sermon_moses;
    private String dataset_type;

    /**
     * 0 plays once and 1 loops. The completion listener in prepareMp3Play reads it, and repeatProc
     * toggles it.
     */
    int repeat_flag = 0;
    /**
     * Current playback rate. buttonClick applies it when play starts on API above 23, and
     * speedProc applies it at once only if the player is already playing.
     */
    float speed_status = 1.00f;

    private CustomProgressDialog mProgressDialog;

    private AudioFocusRequest audioFocusRequest;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private AudioManager audioManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources are loaded, so the layout and strings
        // resolve in the language saved in preferences.
        super.attachBaseContext(useCustomConfig(newBase));
    }

    /**
     * Reads "my_lang" from the "wmc_sermon" preferences and defaults to "en". On API 17 and above
     * it returns a new context carrying that locale. Below 17 it changes the shared Resources in
     * place and returns the same context.
     */
    private Context useCustomConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wmc_sermon", MODE_PRIVATE);

        String def_lang = new Locale("en").getLanguage();
        String lang = prefs.getString("my_lang", def_lang);

        Locale myLocale = new Locale(lang);

        if (Build.VERSION.SDK_INT >= 17) {
            // A blank Configuration with only the locale set acts as an override on top of the
            // context's own configuration when passed to createConfigurationContext.
            Configuration configuration = new Configuration();
            configuration.setLocale(myLocale);
            return context.createConfigurationContext(configuration);
        } else {
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = myLocale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sub_view);

        Intent intent = getIntent();

        // All three extras feed the path building below. script_file_nm is parsed for digits
        // immediately, so it has to be present.
        this.script_file_nm = intent.getStringExtra("script_file_nm");
        this.mp3_file_nm = intent.getStringExtra("mp3_file_nm");
        this.lang_snm = intent.getStringExtra("lang_snm");

        SharedPreferences list_sp = getSharedPreferences("wmc_sermon", MODE_PRIVATE);

        // A static key shared with FileEncrypter and Mp3Decryptor. It has to be set before
        // InitViews, which decrypts right away.
        Common.MY_ENC_KEY = list_sp.getString("MY_ENC_KEY", "");

        Common.InitializeDirs(getBaseContext());
        // Storage root used to build every /data/<lang>/... source path in this class.
        Common.MY_STORAGE_PATH = list_sp.getString("ext_staorage_path", "");

        // Strips every non-digit and parses what is left. For example, "sermon12.html" gives 12,
        // and "a1_b2.html" gives 12, because all digits are joined together.
        int list_idx = Integer.parseInt(this.script_file_nm.replaceAll("[^0-9]", ""));

        if ("SERMON".equals(Common.spliteSpring(this.script_file_nm))) {
            // Every SERMON page is decrypted to the same fixed cache name, so the previous item's
            // copy is overwritten.
            this.tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/" + "sermon.html";

            // replaceAll treats ".html" as a regex, so the dot matches any character.
            // "sermon12.html" gives "sermon12".
            String FileNm = this.script_file_nm.replaceAll(".html", "");

            if ((FileNm != null)) {
                // The summary page is named <base>_sum.html in both storage and cache. It is set
                // only for SERMON items, so script_file_sub_nm stays null for the others, and the
                // WebViewClient checks for that.
                this.tmpScriptFileSubNm = Common.CACHE_STORAGE_PATH + "tmp/" + FileNm + "_sum.html";
                this.script_file_sub_nm = FileNm + "_sum.html";
            }

            String scheme_image_nm = Common.getSchemeImage(list_idx, this.lang_snm);

            this.tmpImgSubNm = Common.CACHE_STORAGE_PATH + "tmp/" + scheme_image_nm;
            this.img_sub_nm = scheme_image_nm;

            this.sermon_moses = "SERMON";

            SharedPreferences.Editor truth_sp = list_sp.edit();

            // Stores list_idx for SERMON. The MOSE branch stores list_idx - 1, so "moses3.html"
            // saves 2.
            truth_sp.putInt("Truth_ListIndex", list_idx);
            truth_sp.apply();

        } else if ("MOSE".equals(Common.spliteSpring(this.script_file_nm))) {
            this.tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/" + "moses.html";
            this.sermon_moses = "MOSE";

            SharedPreferences.Editor moses_sp = list_sp.edit();

            moses_sp.putInt("Moses_ListIndex", list_idx - 1);
            moses_sp.apply();

        } else if ("GROWING".equals(Common.spliteSpring(this.script_file_nm))) {
            this.tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/" + "growing.html";
            this.sermon_moses = "GROWING";

            // dataset_type is read only for GROWING items and only selects the title shown when
            // there is no audio.
            if (intent.hasExtra("dataset_type")) {
                this.dataset_type = intent.getStringExtra("dataset_type");
            }
        }

        // The decrypted mp3 always goes to this one path inside the cache temp folder. Any old
        // copy is deleted before each decryption.
        this.tmpMp3FileNm = this.getCacheDir() + this._TMP_PATH + "1851426170";

        // InitViews depends on sermon_moses and the tmp paths set above, so it must run after the
        // category branches.
        InitViews();

        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        String dirPath = "/";

        // GROWING items are stored in a /growing/ subfolder of the language folder.
        if (this.sermon_moses.equals("GROWING")) {
            dirPath = "/growing/";
        }

        File mFileInput = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + dirPath + this.mp3_file_nm);

        // Focus is requested only when the mp3 exists. The player is created later, in
        // DecryptTask.onPostExecute on the main thread, so the start-on-grant branch finds
        // mediaPlayer null at this point. The listener still handles later focus changes.
        if (mFileInput.exists()) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            requestAudioFocus();
        }
    }

    /**
     * Wires every control, decrypts and loads the script page if its file exists, and starts mp3
     * decryption if the audio exists. It also switches the layout between the player controls and
     * a plain header title.
     */
    private void InitViews() {
        progressBar = findViewById(R.id.progressBar1);

        this.txt_total = findViewById(R.id.txt_tot);
        this.txt_total.setText("00:00");

        this.txt_curr = findViewById(R.id.txt_curr);

        TextView txt_disp_no_data = findViewById(R.id.txt_disp_no_data);
        TextView textViewTitle = findViewById(R.id.TextView_Title);

        buttonPlay = findViewById(R.id.btn_play);
        buttonPlay.setOnClickListener(v -> buttonClick());

        ImageButton goFinish = findViewById(R.id.btn_back);
        // Both back buttons simply finish the activity. Player release happens in onDestroy.
        goFinish.setOnClickListener(v -> SubView.this.finish());

        ImageButton goFinish1 = findViewById(R.id.btn_back1);
        goFinish1.setOnClickListener(v -> SubView.this.finish());

        ImageButton btnRepeat = findViewById(R.id.listen_repeat);
        btnRepeat.setOnClickListener(this::repeatProc);

        this.txt_loopcurr = findViewById(R.id.txt_loopcurr);
        // Tapping the label passes the repeat button itself, so the icon change lands on the
        // button and not on the label.
        this.txt_loopcurr.setOnClickListener(v -> SubView.this.repeatProc(btnRepeat));

        Button btnSpeed = findViewById(R.id.listen_speed);
        btnSpeed.setOnClickListener(this::speedProc);

        TextView txtSpeed = findViewById(R.id.txt_speed);
        txtSpeed.setOnClickListener(v -> SubView.this.speedProc(btnSpeed));

        ImageButton btnGoPrev = findViewById(R.id.prev_go);
        btnGoPrev.setOnClickListener(this::doRewind);

        ImageButton btnGoNext = findViewById(R.id.next_go);
        btnGoNext.setOnClickListener(this::doForward);

        seekBar = findViewById(R.id.seekBar1);

        // Seeks on every touch event (down, move and up) to the bar's current progress, which is
        // in milliseconds. Returning false lets the SeekBar still handle the drag and move its
        // thumb.
        seekBar.setOnTouchListener((v, event) -> {
            SubView.this.seekChange(v);
            return false;
        });

        LinearLayout play_linear_layout = findViewById(R.id.layout_play_linear);
        RelativeLayout header_title_layout = findViewById(R.id.layout_header_title);
        RelativeLayout play_time_layout = findViewById(R.id.layout_play_time);

        // g_path is first used as the folder segment "/growing". In the no-audio branch it is
        // reused for title strings, and s_path is the one that is displayed.
        String s_path = "";
        String m_path = "";
        String g_path = "";

        if (this.sermon_moses.equals("GROWING")) {
            g_path = "/growing";
        }

        this.script_file = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + g_path + "/" + this.script_file_nm);
        // The summary and image names are set only for SERMON items, so the exists checks below
        // skip these files for other categories.
        File new_script_file_sub = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + g_path + "/" + this.script_file_sub_nm);
        File new_img_file_sub = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + g_path + "/" + this.img_sub_nm);

        if (this.script_file.exists()) {

            try {
                progressBar.setVisibility(View.VISIBLE);
                File new_script_file = new File(this.tmpScriptFileNm);

                // Removes the previous decrypted copy before writing a new one to the same fixed
                // cache name.
                if (new_script_file.exists()) {
                    Log.d(THIS_FILE, "new_script_file.delete() : " + new_script_file.delete());
                }

                // One FileEncrypter, keyed with the shared key, decrypts the page, the summary,
                // the scheme image and the .png files below into the cache tmp folder.
                FileEncrypter mFileEnc = new FileEncrypter(Common.MY_ENC_KEY);
                mFileEnc.decrypt(this, this.script_file.toString(), this.tmpScriptFileNm);

                if (new_script_file_sub.exists()) {
                    mFileEnc.decrypt(this, new_script_file_sub.toString(), this.tmpScriptFileSubNm);
                }

                if (new_img_file_sub.exists()) {
                    mFileEnc.decrypt(this, new_img_file_sub.toString(), this.tmpImgSubNm);
                }

                String file_Name = "";
                String onlyNumber = "";

                // For example, "sermon12.html" gives file_Name "sermon12" and onlyNumber "12".
                // That number picks which .png files are decrypted below.
                if (this.script_file_nm.indexOf(".") > 0) {
                    file_Name = this.script_file_nm.substring(0, this.script_file_nm.lastIndexOf("."));

                    onlyNumber = file_Name.replaceAll("[^0-9]", "");

                    Log.i("file_Name :", file_Name);
                    Log.i("onlyNumber:", onlyNumber);

                }

                String dirPath = Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + g_path + "/";

                for (String name : Common.searchForFileNameContainingSubstring(dirPath, onlyNumber)) {
                    Log.i("Value of element ", name);

                    // Only names containing ".png" are decrypted. They keep their stored names, so
                    // they sit next to the decrypted pages in the cache tmp folder.
                    if (name.contains(".png")) {

                        File new_css_file_sub = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + g_path + "/" + name);
                        String cssnm = Common.CACHE_STORAGE_PATH + "tmp/";

                        mFileEnc.decrypt(this, new_css_file_sub.toString(), cssnm + name);

                    }

                }

                mWebView = findViewById(R.id.webView1);

                mWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Hides the spinner made visible when decryption began.
                        progressBar.setVisibility(View.GONE);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // The check ignores case because the URL is upper-cased. The checks below
                        // still run after finish is called.
                        if (url != null && url.toUpperCase()
                                .contains("NATIVEAPPCALL://")) {
                            finish();
                        }

                        // Links that name the stored main or summary page are sent to the
                        // decrypted cache copies instead.
                        if (url != null && url.contains(SubView.this.script_file_nm)) {
                            mWebView.loadUrl("file://" + SubView.this.tmpScriptFileNm);
                        }

                        if (url != null && SubView.this.script_file_sub_nm != null && url.contains(SubView.this.script_file_sub_nm)) {
                            mWebView.loadUrl("file://" + SubView.this.tmpScriptFileSubNm);
                        }

                        // Returning true for every URL stops WebView from navigating on its own.
                        // Only the loadUrl calls above change the page.
                        return true;
                    }

                });

                WebSettings webSettings = mWebView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setSupportMultipleWindows(false);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setUseWideViewPort(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);

                // Below API 19, a database folder named "ls" is created under the app's files
                // folder if missing and given to WebView.
                if (Build.VERSION.SDK_INT < 19) {
                    File ls_dir = new File(getFilesDir().toString() + "/ls");

                    if (!ls_dir.exists()) {
                        Log.d(THIS_FILE, "ls_dir.mkdir() : " + ls_dir.mkdir());
                    }

                    webSettings.setDatabasePath(ls_dir.toString());
                }

                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setTextZoom(100);

                mWebView.getSettings().setDisplayZoomControls(false);
                // The cache file names are fixed and reused across items, so clearing the cache
                // and history before loading keeps another item's page from being shown.
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.loadUrl("file://" + tmpScriptFileNm);
                // Consuming the long click suppresses WebView's default text selection.
                mWebView.setOnLongClickListener(v -> true);

            } catch (Exception e) {
                // Any failure while decrypting or loading is shown as a toast with the exception
                // message.
                makeToast(e.getMessage());
            }

        } else {
            // No script file, so the no-data text is shown instead of a page.
            txt_disp_no_data.setVisibility(View.VISIBLE);
        }

        /************************************************************************
         * 전송 MP3 파일 읽어 오기.Start
         ************************************************************************
         */
        View lineDivider = findViewById(R.id.line_webview_line);
        // Same folder rule as in onCreate: GROWING audio lives under /growing/.
        String DirPath = "/";

        if (this.sermon_moses.equals("GROWING")) {
            DirPath = "/growing/";
        }

        mp3_file = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + DirPath + this.mp3_file_nm);

        // The player controls are shown only when the mp3 exists. Otherwise the header title
        // replaces them.
        if (mp3_file.exists()) {

            try {
                // FileOutputStream in DecryptTask fails if the folder is missing, so it is created
                // first.
                chkTmpDir();

                File new_mp3_file = new File(this.tmpMp3FileNm);

                if (new_mp3_file.exists()) {
                    Log.d(THIS_FILE, "new_mp3_file.delete() : " + new_mp3_file.delete());
                }

                // Returns at once. Decryption runs on the AsyncTask, and the player exists only
                // after it finishes.
                DecryptMp3(mp3_file.getAbsolutePath());

            } catch (Exception e) {
                DLog.v(THIS_FILE, e.getMessage());
            }

            play_linear_layout.setVisibility(View.VISIBLE);
            play_time_layout.setVisibility(View.VISIBLE);
            header_title_layout.setVisibility(View.GONE);
            lineDivider.setVisibility(View.VISIBLE);

        } else {
            play_linear_layout.setVisibility(View.GONE);
            play_time_layout.setVisibility(View.GONE);
            header_title_layout.setVisibility(View.VISIBLE);
            lineDivider.setVisibility(View.GONE);

            // The title depends on the category. For GROWING only s_path is displayed, so the
            // "GROWING" and "PREACHING" dataset types both show title_preaching.
            switch (this.sermon_moses) {
                case "SERMON":
                    textViewTitle.setText(getResources().getString(R.string.truth_sermon));
                    break;
                case "MOSE":
                    textViewTitle.setText(getResources().getString(R.string.moses_rods));
                    break;
                case "GROWING":
                    if ("GROWING".equals(this.dataset_type)) {
                        m_path = getResources().getString(R.string.title_growing);
                        g_path = getResources().getString(R.string.title_preaching);
                        s_path = getResources().getString(R.string.title_preaching);
                    } else if ("PREACHING".equals(this.dataset_type)) {
                        s_path = getResources().getString(R.string.title_preaching);
                    }

                    textViewTitle.setText(s_path);
                    break;
            }
        }
        /************************************************************************
         * MP3파일 읽어 오기.end
         ************************************************************************
         */
    }

    /**
     * If Mp3Decryptor rejects the key, the exception is logged, no task starts, and mediaPlayer
     * stays null, so every player control does nothing. target_path is always tmpMp3FileNm.
     */
    public void DecryptMp3(String fileSource) {
        try {
            mp3Crypter = new SubView.Mp3Decryptor(Common.MY_ENC_KEY);

            SubView.DecryptTask task = new SubView.DecryptTask();

            task.source_path = fileSource;
            task.target_path = this.tmpMp3FileNm;
            task.execute(100);

        } catch (Exception e) {
            DLog.v(THIS_FILE, e.getMessage());
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, or null on failure, and playback does
     * not start here. The seek bar max is the duration in milliseconds, so progress and seeks
     * share that unit. For example, 245000 ms becomes 245 s and shows "4:05".
     */
    public void prepareMp3Play() {

        try {

            mediaPlayer = MediaPlayer.create(SubView.this, Uri.fromFile(new File(this.tmpMp3FileNm)));

            if (mediaPlayer != null) {
                int duration = mediaPlayer.getDuration();

                seekBar.setMax(duration);

                String sDuration = this.makeTimeString(duration / 1000);

                txt_total.setText(sDuration);

                mediaPlayer.setOnCompletionListener(mp -> {

                    // With repeat on, playback restarts from the beginning. With repeat off, the
                    // player stays at the end.
                    if (repeat_flag == 1) {
                        mp.seekTo(0);
                        mp.start();
                    }

                });

            }

        } catch (Exception e) {
            DLog.v(THIS_FILE, e.getMessage());
        }
    }

    /**
     * Updates the bar and time, then reschedules itself every 1000 ms while playing. Once playback
     * has stopped it calls pause, sets the play icon and stops the loop. buttonClick starts this
     * loop.
     */
    public void startPlayProgressUpdater() {

        if (mediaPlayer == null) return;

        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        txt_curr.setText(this.makeTimeString(mediaPlayer.getCurrentPosition() / 1000));

        if (mediaPlayer.isPlaying()) {
            Runnable notification = SubView.this::startPlayProgressUpdater;
            buttonPlay.setBackgroundResource(R.drawable.ico_pause);

            handler.postDelayed(notification, 1000);
        } else {
            mediaPlayer.pause();
            buttonPlay.setBackgroundResource(R.drawable.ico_play);
        }
    }

    /**
     * Seeks to the bar's progress and shows the position the player reports after the seek.
     */
    public void seekChange(View v) {
        if (mediaPlayer == null) return;

        mediaPlayer.seekTo(((SeekBar) v).getProgress());

        int progress = mediaPlayer.getCurrentPosition();

        txt_curr.setText(this.makeTimeString(progress / 1000));
    }

    /**
     * Jumps back 15 s. From 40000 ms it seeks to 25000 and shows "0:25". In the first 15 s the
     * result is not above zero, so nothing happens.
     */
    public void doRewind(View v) {
        if (mediaPlayer != null) {
            int progress = mediaPlayer.getCurrentPosition();
            progress = progress - 15 * 1000; // 15 * 1000 = 15 seconds

            if (progress > 0) {
                mediaPlayer.seekTo(progress);
                txt_curr.setText(this.makeTimeString(progress / 1000));

            }
        }
    }

    /**
     * Jumps ahead 15 s. From 40000 ms it seeks to 55000 if that is within the duration. In the
     * last 15 s nothing happens.
     */
    public void doForward(View v) {
        if (mediaPlayer != null) {
            int progress = mediaPlayer.getCurrentPosition();
            progress = progress + 15 * 1000; // 15 * 1000 = 15 seconds

            if (progress <= mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(progress);
                txt_curr.setText(this.makeTimeString(progress / 1000));
            }
        }
    }

    /**
     * PlaybackParams needs API 23, and below 24 only a toast is shown. The current speed is kept
     * in the button's tag and cycles 1.0, 1.15, 1.25, 1.5, 0.7, 0.8, back to 1.0.
     */
    public void speedProc(View v) {
        if (Build.VERSION.SDK_INT < 24) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.player_speed_msg), Toast.LENGTH_LONG).show();
        } else {

            if (v.getTag() == null) {
                v.setTag(1.0f);
            }

            ((Button) v).setText("");

            // Exact float equality works because the tag only ever holds the same float literals
            // assigned in this method.
            if (((Float) v.getTag()) == 1.00f) {
                ((Button) v).setText(getResources().getString(R.string.speed_x115x));
                v.setTag(1.15f);
                this.speed_status = 1.15f;
            } else if (((Float) v.getTag()) == 1.15f) {
                ((Button) v).setText(getResources().getString(R.string.speed_x125x));
                v.setTag(1.25f);
                this.speed_status = 1.25f;
            } else if (((Float) v.getTag()) == 1.25f) {
                ((Button) v).setText(getResources().getString(R.string.speed_x15x));
                v.setTag(1.5f);
                this.speed_status = 1.50f;
            } else if (((Float) v.getTag()) == 1.5f) {
                ((Button) v).setText(getResources().getString(R.string.speed_x07x));
                v.setTag(0.7f);
                this.speed_status = 0.70f;
            } else if (((Float) v.getTag()) == 0.7f) {
                ((Button) v).setText(getResources().getString(R.string.speed_x08x));
                v.setTag(0.8f);
                this.speed_status = 0.80f;
            } else if (((Float) v.getTag()) == 0.8f) {
                ((Button) v).setText(getResources().getString(R.string.speed_x10x));
                v.setTag(1.0f);
                this.speed_status = 1.00f;
            }

            // While paused, the new speed is only stored and takes effect on the next play.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                setSoundSpeed(this.speed_status);
            }
        }

    }

    /**
     * Toggles repeat_flag between 0 and 1 and sets the matching icon and label. The background is
     * cleared first so only the new icon shows.
     */
    public void repeatProc(View v) {
        v.setBackgroundResource(0);

        if (repeat_flag == 0) {
            v.setBackgroundResource(R.drawable.ico_repeat);
            this.txt_loopcurr.setText(getResources().getString(R.string.player_repeat));
            repeat_flag = 1;
        } else if (repeat_flag == 1) {
            v.setBackgroundResource(R.drawable.ico_one);
            this.txt_loopcurr.setText(getResources().getString(R.string.ms_cnt_per1));
            repeat_flag = 0;
        }
    }

    /**
     * Toggles play and pause. Above API 23, starting goes through setSoundSpeed so the chosen
     * speed is applied as the player starts. An IllegalStateException from the player falls back
     * to a pause.
     */
    public void buttonClick() {
        if (mediaPlayer == null) return;

        try {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                buttonPlay.setBackgroundResource(R.drawable.ico_pause);

            } else {

                if (Build.VERSION.SDK_INT > 23) {
                    setSoundSpeed(speed_status);
                } else {
                    mediaPlayer.start();
                }

                buttonPlay.setBackgroundResource(R.drawable.ico_play);
                this.startPlayProgressUpdater();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.pause();
        }

    }

    /**
     * Copies the player's current params, changes only the speed and applies them, then starts
     * playback. Callers call it only on API above 23. Any exception is printed and playback is
     * left as it was.
     */
    public void setSoundSpeed(float speed) {
        try {
            PlaybackParams myPlaybackParams = mediaPlayer.getPlaybackParams();
            myPlaybackParams.setSpeed(speed);
            myPlaybackParams.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_DEFAULT);

            mediaPlayer.setPlaybackParams(myPlaybackParams);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds an AES/ECB/PKCS5Padding cipher and a key made from the UTF-8 bytes of the key string.
     * All three SDK branches produce the same bytes. AES accepts only 16, 24 or 32 key bytes, and
     * a wrong length fails at Cipher.init inside DecryptTask.
     */
    public static class Mp3Decryptor {
        public Cipher rijndael;
        public SecretKeySpec EncKey;

        public Mp3Decryptor(String my_encryptKey) throws Exception {

            if (my_encryptKey != null && !my_encryptKey.equals("")) {
                this.rijndael = Cipher.getInstance("AES/ECB/PKCS5Padding");

                if (Build.VERSION.SDK_INT >= 19) {
                    this.EncKey = new SecretKeySpec(my_encryptKey.getBytes(StandardCharsets.UTF_8), "AES");
                } else if (Build.VERSION.SDK_INT <= 16) {
                    this.EncKey = new SecretKeySpec(my_encryptKey.getBytes("UTF-8"), "AES");
                } else {
                    this.EncKey = new SecretKeySpec(my_encryptKey.getBytes(StandardCharsets.UTF_8), "AES");
                }
            } else {
                throw new Exception("The key can not be null or an empty string.");
            }
        }
    }

    /**
     * An inner class, so it can read mp3Crypter and mProgressDialog and call prepareMp3Play on the
     * activity.
     */
    public class DecryptTask extends AsyncTask<Integer, Integer, Integer> {
        String source_path;
        String target_path;
        long sourceFileLength;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts. The dialog cannot be cancelled, so
            // the user waits until onPostExecute dismisses it.
            mProgressDialog = new CustomProgressDialog(SubView.this, CustomProgressDialog.MODE_SPINNER);
            mProgressDialog.setTitle(getString(R.string.title_audio_down));
            mProgressDialog.setMessage(getString(R.string.title_audio_down) + "...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {
            // 1 means the whole file was decrypted. Every caught failure leaves it at 0.
            int result = 0;

            File sourceFile = new File(this.source_path);
            File targetFile = new File(this.target_path);

            InputStream is = null;
            OutputStream os = null;

            try {
                is = new BufferedInputStream(new FileInputStream(sourceFile));
                os = new BufferedOutputStream(new FileOutputStream(targetFile));

                // Kept for the percentage worked out in onProgressUpdate.
                sourceFileLength = sourceFile.length();

                byte[] buf = new byte[1024];
                int read, sum = 0;

                // init resets the cipher, so each run starts a fresh decryption.
                mp3Crypter.rijndael.init(Cipher.DECRYPT_MODE, mp3Crypter.EncKey);

                while ((read = is.read(buf)) != -1) {
                    // update can return fewer bytes than it was given, because a block is held
                    // back for padding. doFinal writes the rest and strips the padding. A wrong
                    // key or a corrupt file then throws BadPaddingException.
                    os.write(mp3Crypter.rijndael.update(buf, 0, read));
                    sum += read;

                    // Reports the total bytes read so far after each chunk of up to 1024 bytes.
                    publishProgress(sum);
                }

                os.write(mp3Crypter.rijndael.doFinal());
                os.close();

                result = 1;
            } catch (IllegalBlockSizeException bEx) {
                DLog.v(THIS_FILE, bEx.getMessage());
            } catch (BadPaddingException pEx) {
                DLog.v(THIS_FILE, pEx.getMessage());
            } catch (IOException iEx) {
                DLog.v(THIS_FILE, iEx.getMessage());
            } catch (Exception ex) {
                DLog.v(THIS_FILE, ex.getMessage());
            } finally {
                // Closes both streams on every path, including the failures caught above.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mProgressDialog == null) return;

            // The 100L forces long arithmetic, so bytes × 100 cannot overflow int. For example,
            // 512000 of 1024000 bytes gives 50. An empty file never publishes, so this never
            // divides by zero.
            int np = (int) (values[0] * 100L / sourceFileLength);

            mProgressDialog.setProgress(np);
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            DLog.v(THIS_FILE, result.toString());

            // On success the player is built from the decrypted file. On failure the partial
            // output is deleted and an error toast is shown.
            if (result == 1) {
                prepareMp3Play();
            } else {
                Log.d(THIS_FILE, "tmp mp3 delete() : " + new File(target_path).delete());
                makeToast(getString(R.string.err_data));
            }

        }

    }

    /*******************************************************************
     * Sub Methods
     *******************************************************************
     */

    private void requestAudioFocus() {
        // Pauses on full or transient focus loss and records that in resumeOnFocus. When focus
        // returns, it resumes only if this listener was the one that paused, then clears the mark.
        // Other focus changes are ignored.
        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            int resumeOnFocus = 0;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        if (mediaPlayer != null && resumeOnFocus > 0 && !mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            resumeOnFocus = 0;
                        }

                    }
                    break;

                    case AudioManager.AUDIOFOCUS_LOSS: {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            resumeOnFocus = 1;
                        }
                    }
                    break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            resumeOnFocus = 1;
                        }
                    }
                    break;
                }
            }
        };

        // From Android O a focus request with media and music attributes is built and kept, so
        // onDestroy can abandon that same request. Older versions use the stream-based call with
        // AUDIOFOCUS_GAIN_TRANSIENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(focusChangeListener).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();

            int re = audioManager.requestAudioFocus(audioFocusRequest);

            if (re == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        } else {
            int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }

            }
        }
    }

    /**
     * Creates the cache temp folder, including parents, if it is missing.
     */
    private void chkTmpDir() {
        File tmpDir = new File(this.getCacheDir() + this._TMP_PATH);

        if (!tmpDir.exists()) {
            Log.d(THIS_FILE, "tmpDir.mkdirs() : " + tmpDir.mkdirs());
        }
    }

    /**
     * Turns seconds into "m:ss" under an hour, otherwise "h:mm:ss". For 245: args[1]=4 and
     * args[4]=5 give "4:05". For 3725: args[0]=1, args[2]=2 and args[4]=5 give "1:02:05".
     */
    public String makeTimeString(long duration) {
        String formatString = (duration < 3600) ? "%2$d:%5$02d" : "%1$d:%3$02d:%5$02d";

        // The shared Formatter appends to this builder, so it is emptied before each format.
        sFormatBuilder.setLength(0);

        sTimeArgs[0] = duration / 3600;
        sTimeArgs[1] = duration / 60;
        sTimeArgs[2] = (duration / 60) % 60;
        sTimeArgs[3] = duration;
        sTimeArgs[4] = duration % 60;

        return sFormatter.format(formatString, sTimeArgs).toString();
    }

    public void makeToast(String message) {
        // Shows a long toast centred on the screen.
        Toast toast = Toast.makeText(SubView.this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onBackPressed() {

        // Stops and releases the player before the activity finishes. Nulling it lets onDestroy
        // skip a second release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // ProgressDialog Delete
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }

        // Once mediaPlayer is null, any pending progress callback returns at its null check, so
        // the update loop ends.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (mWebView != null) {
            mWebView = null;
        }

        // Abandons focus through the API that matches how requestAudioFocus asked for it on this
        // SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioManager != null && audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusChangeListener);
            }
        }

        // Runs after the player and WebView are released.
        Common.clearCacheFiles();
        Common.clearTmpFiles(this);
    }

}
