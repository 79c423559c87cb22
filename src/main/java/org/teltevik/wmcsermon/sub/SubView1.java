/*
 * Opens one text item (sermon, Moses or growing) and optionally its audio. It decrypts the item's
 * HTML (for sermons also a summary page and a scheme image) into the cache and shows it in a
 * WebView. If an encrypted mp3 exists, DecryptTask decrypts it in the background to a fixed temp
 * file, and prepareMp3Play then creates the player. Every player handler checks mediaPlayer for
 * null because the player only exists after that task succeeds. The play button, the plus/minus
 * buttons and the completion listener share the repeat state in maxLoopCount and loop_count.
 * onDestroy releases the player and audio focus and asks Common to clear cached and temp files.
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

public class SubView1 extends FragmentActivity {

    /**
     * Log tag used by every Log and DLog call in this activity.
     */
    private  final String THIS_FILE = "SubView1";
    private WebView mWebView;
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Item file names and language code from the launching intent; onCreate derives the summary
     * and image names only for sermons, so they stay null for other categories.
     */
    private String script_file_nm;
    private String script_file_sub_nm;
    private String mp3_file_nm;
    private String lang_snm;
    private String sermon_moses;
    /**
     * Absolute cache paths that receive decrypted copies; every item of one category shares the
     * same main page name, so a new item overwrites the previous copy.
     */
    private String tmpScriptFileNm;
    private String tmpScriptFileSubNm;
    private String img_sub_nm;
    private String tmpImgSubNm;
    private String tmpMp3FileNm;
    /**
     * Only set for growing items; chooses the header title when there is no audio.
     */
    private String dataset_type;

    /**
     * Both assigned in InitViews; onCreate reads mp3_file afterwards, so InitViews must run first.
     */
    File script_file;
    File mp3_file;

    private CustomProgressDialog mProgressDialog;

    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    private SeekBar seekBar;

    private ImageButton buttonPlay;
    private TextView txt_curr;
    private TextView txt_total;
    private TextView txt_looptot;
    private TextView txt_loopcurr;

    /**
     * Rebuilt on each DecryptMp3 call and read by DecryptTask on its worker thread.
     */
    private Mp3Decryptor mp3Crypter = null;
    /**
     * Number of plays requested; 0 means not set yet, and the first play press turns it into 1.
     */
    private int maxLoopCount = 0;
    /**
     * Number of the play currently running, compared against maxLoopCount on completion and on
     * play presses.
     */
    private int loop_count = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted progress ticks run
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Buffers shared by every makeTimeString call; each call clears and refills them, so calls
     * must stay on one thread.
     */
    private final StringBuilder sFormatBuilder = new StringBuilder();
    private final Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private final Object[] sTimeArgs = new Object[5];

    /**
     * Cache subfolder for the decrypted mp3; chkTmpDir creates it before decryption writes there.
     */
    private final String _TMP_PATH = "/.temp/";

    /**
     * Swaps in the locale-adjusted context before onCreate, so every string resource below
     * resolves in the saved language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // locale 설정
        super.attachBaseContext(useCustomConfig(base));
    }

    /**
     * Reads "my_lang" from the "wmc_sermon" preferences, with "en" as the default. For example,
     * "ko" becomes Locale("ko").
     */
    private Context useCustomConfig(Context base) {
        SharedPreferences prefs = base.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        String language = prefs.getString("my_lang", new Locale("en").getLanguage());
        Locale locale = new Locale(language);

        // From API 17 a separate context carrying the locale is returned; older versions instead
        // change the base context's shared Resources in place.
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration config = new Configuration();
            config.setLocale(locale);
            return base.createConfigurationContext(config);
        } else {
            Resources res = base.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
            return base;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_view);

        Intent intent = getIntent();
        script_file_nm = intent.getStringExtra("script_file_nm");
        mp3_file_nm = intent.getStringExtra("mp3_file_nm");
        lang_snm = intent.getStringExtra("lang_snm");
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        // Stored in the shared Common field before InitViews runs, because FileEncrypter and
        // Mp3Decryptor both read this key.
        Common.MY_ENC_KEY = prefs.getString("MY_ENC_KEY", "");

        Common.InitializeDirs(getBaseContext());
        // Assigned after InitializeDirs runs, so the saved preference value is the base path that
        // InitViews uses for every data file.
        Common.MY_STORAGE_PATH   = prefs.getString("ext_staorage_path", "");

        // Strips every non-digit and parses what remains: "sermon_012.html" gives "012", which is
        // 12. Digits from different parts of the name are joined, and a name with no digits makes
        // parseInt throw NumberFormatException.
        int sermon_idx = Integer.parseInt(script_file_nm.replaceAll("[^0-9]", ""));

        // Sermon vs Moses
        if ( "SERMON".equals(Common.spliteSpring(script_file_nm)) ) {
            // for sermon
            tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/sermon.html";
            // replaceAll takes a regular expression, so the dot matches any character.
            // "sermon_012.html" becomes "sermon_012", and the summary name becomes
            // "sermon_012_sum.html".
            String strtmp = script_file_nm.replaceAll(".html", "");
            if (strtmp != null) {
                tmpScriptFileSubNm = Common.CACHE_STORAGE_PATH + "tmp/" + strtmp + "_sum.html";
                script_file_sub_nm = strtmp + "_sum.html";
            }

            // Common picks the scheme image name from the index and the language; its decrypted
            // copy goes into the same cache tmp folder as the pages, so the page can reference it.
            String str_img_sub = Common.getSchemeImage(sermon_idx, lang_snm);
            tmpImgSubNm = Common.CACHE_STORAGE_PATH + "tmp/" + str_img_sub;
            img_sub_nm = str_img_sub;
            sermon_moses = "SERMON";
            SharedPreferences.Editor editor = prefs.edit();
            // Saves the raw index for the sermon list, while the Moses branch below saves index
            // minus one, for example file number 3 gives position 2.
            editor.putInt("Truth_ListIndex", sermon_idx);
            editor.apply();

        } else if ( "MOSE".equals(Common.spliteSpring(script_file_nm)) ){
            // for moses
            tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/moses.html";
            sermon_moses = "MOSE";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("Moses_ListIndex", sermon_idx-1);
            editor.apply();

        } else if ( "GROWING".equals(Common.spliteSpring(script_file_nm)) ){
            // for growing
            tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/growing.html";
            sermon_moses = "GROWING";
            // dataset_type is only read for growing items and stays null otherwise.
            if(intent.hasExtra("dataset_type"))
                dataset_type = intent.getStringExtra("dataset_type");
        }

        // Fixed temp name for the decrypted audio; every opened item writes to this same file.
        tmpMp3FileNm = getCacheDir() + _TMP_PATH + "1851426170";

		// Builds the UI, decrypts and loads the page, and starts the mp3 decryption.
		InitViews();  // UI 컨트롤예 값을 세팅하며 sermon 컨텐츠 읽기

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // mp3 파일 재생 readly
        String m1 = "/";
        // Growing items keep their audio in a "growing" subfolder of the language folder.
        if(sermon_moses.equals("GROWING")) m1 = "/growing/";
        File new_file_mp3 = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + m1 + mp3_file_nm);

        // Audio focus is only requested when an mp3 exists. DecryptTask finishes through the main
        // thread only after onCreate returns, so the player is still null here and the request
        // cannot start playback yet.
        if (mp3_file.exists()) {
            audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            requestAudioFocus();
        }
    }

    /**
     * Looks up the views and wires their listeners, decrypts and loads the script page, then shows
     * either the player controls or a title header depending on whether the mp3 exists.
     */
    private void InitViews() {
        progressBar = findViewById(R.id.progressBar1);

        txt_total  = findViewById(R.id.txt_tot);
        txt_total.setText ("00:00");
        txt_curr   = findViewById(R.id.txt_curr);
        TextView txt_disp_no_data = findViewById(R.id.txt_disp_no_data);

        txt_looptot  = findViewById(R.id.txt_looptot);
        // Both counter labels start at "00" with the localized count suffix until the first play
        // press sets real values.
        txt_looptot.setText("00 " + getResources().getString(R.string.ms_cnt_per));
        txt_loopcurr = findViewById(R.id.txt_loopcurr);
        txt_loopcurr.setText("00 " + getResources().getString(R.string.ms_cnt_per));

        TextView TextView_Title = findViewById(R.id.TextView_Title);

        (buttonPlay = findViewById(R.id.btn_play)).setOnClickListener(view -> SubView1.this.buttonClick());
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(view -> SubView1.this.finish());
        ((ImageButton) findViewById(R.id.btn_back1)).setOnClickListener(view -> SubView1.this.finish());
        ((ImageButton) findViewById(R.id.listen_sub)).setOnClickListener(view -> SubView1.this.setSubListening());
        ((ImageButton) findViewById(R.id.listen_add)).setOnClickListener(view -> SubView1.this.setAddListening());

        (seekBar = findViewById(R.id.seekBar1)).setOnTouchListener((v, me) -> {
            // Runs on every touch event of the bar. Returning false leaves the drag to the SeekBar
            // itself, and seekChange then moves the player to the bar's progress.
            SubView1.this.seekChange(v);
            return false;
        });

        LinearLayout layout_play_linear = findViewById(R.id.layout_play_linear);
        RelativeLayout layout_header_title = findViewById(R.id.layout_header_title);
        RelativeLayout layout_play_time = findViewById(R.id.layout_play_time );
        View line_webview_line = findViewById(R.id.line_webview_line );

        String m1 = "";
        String m2 = "/";
        if(sermon_moses.equals("GROWING")) m1 = "/growing";

        script_file = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + m1 + m2 + script_file_nm);
        // For non-sermon items the summary and image names are null, and string concatenation
        // turns them into the text "null", so these exists() checks are false unless such a file
        // exists.
        File script_file_sub = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + m1 + m2 + script_file_sub_nm);
        File img_file_sub = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + m1 + m2 + img_sub_nm);

        // sermon_growing content view
        if (script_file.exists()) {
        	try {
                // The spinner stays visible until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);

                // 임시 파일 삭제
                File new_script_file = new File(tmpScriptFileNm);
                // Removes the copy left by an earlier item before decrypting the new one into the
                // same cache name.
                if(new_script_file.exists()){
                    Log.d(THIS_FILE, "new_script_file.delete() : " + new_script_file.delete() );
                }

                // Decrypted Data file to tmp folder
                FileEncrypter crypter = new FileEncrypter(Common.MY_ENC_KEY);
                // Only the decrypted cache copy is ever loaded, never the encrypted source file.
                crypter.decrypt(SubView1.this,script_file.toString(),tmpScriptFileNm);

                if(script_file_sub.exists())
                    crypter.decrypt(SubView1.this,script_file_sub.toString(),tmpScriptFileSubNm);
                if(img_file_sub.exists())
                    crypter.decrypt(SubView1.this,img_file_sub.toString(),tmpImgSubNm);

                mWebView = findViewById(R.id.webView1);
                // Routes link clicks inside the page back to the decrypted cache copies.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // App과 연동
                        if (url != null && url.toUpperCase().contains("NATIVEAPPCALL://")) {
                            SubView1.this.finish();
                        }
                        // A link to the encrypted page's own name is redirected to its decrypted
                        // copy, so in-page navigation stays inside the cache.
                        if (url != null && (url.contains(script_file_nm))) {
                            mWebView.loadUrl("file://" + tmpScriptFileNm);
                        }
                        // only sermons have a summary page
                        if (url != null && script_file_sub_nm != null && (url.contains(script_file_sub_nm))) {
                            mWebView.loadUrl("file://" + tmpScriptFileSubNm);
                        }
                        // Returning true means the WebView never loads the clicked URL itself, so
                        // a link matching none of the rules does nothing.
                        return true; // then it is not handled by default action
                    }
                });

                // Webview Load
                WebSettings w = mWebView.getSettings();
                //noinspection deprecation
                w.setJavaScriptEnabled(true);
                // File access, including from file URLs, lets the cached page load the summary
                // page and image that sit beside it in the cache folder.
                w.setAllowFileAccess(true);
                w.setAllowContentAccess(true);
                w.setCacheMode(WebSettings.LOAD_DEFAULT);
                w.setSupportMultipleWindows(false);
                w.setSupportZoom(true);
                w.setBuiltInZoomControls(true);
                w.setDisplayZoomControls(false);  // webview 좌/우 플러스/마이너스 zoom 버튼 숨김
                w.setUseWideViewPort(true); //double tab zoom

                w.setDomStorageEnabled(true);
                w.setDatabaseEnabled(true);
                // Below API 19 the DOM database needs an explicit folder, here "ls" under the app
                // files directory, created on first use.
                if(Build.VERSION.SDK_INT < 19 ) { // KITKAT = 19
                    File ls_dir = new File(getFilesDir().toString()+"/ls");
                    if(!ls_dir.exists())
                        Log.d(THIS_FILE, "ls_dir.mkdir() : " + ls_dir.mkdir() );
                    w.setDatabasePath(ls_dir.toString());
                }
                w.setAllowFileAccessFromFileURLs(true);
                w.setAllowUniversalAccessFromFileURLs(true);
                w.setTextZoom(100);

                mWebView.getSettings().setDisplayZoomControls(false);

                // Clearing cache and history keeps a previous item's content from being reused,
                // since decrypted pages share one path.
                mWebView.clearCache(true);
                mWebView.clearHistory();

                mWebView.loadUrl("file://" + tmpScriptFileNm);

                // Consumes long clicks so the WebView shows no selection or context menu.
                mWebView.setOnLongClickListener(view -> true); // WebView  Long Click 을 막아줌
        	} catch (Exception e) {
                // Decryption or WebView setup failures surface only as a toast with the exception
                // message.
                makeToast(e.getMessage());
        	}
        } else {
        	// A missing script file shows the no-data label instead of the WebView content.
        	txt_disp_no_data.setVisibility(View.VISIBLE);
        }

        // sermon_growing play layout & moses layout
        m1 = sermon_moses.equals("GROWING") ? "/growing/" : m2;

        mp3_file = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + m1 + mp3_file_nm);
        if (mp3_file.exists()) {
            try {
                // The temp folder must exist before DecryptTask opens its output file.
                chkTmpDir();
                // 임시 파일 삭제
                File new_mp3_file = new File(tmpMp3FileNm);
                if(new_mp3_file.exists()){
                    Log.d(THIS_FILE, "new_mp3_file.delete() : " + new_mp3_file.delete() );
                }

                // Returns at once because decryption runs asynchronously; the layout below is
                // switched before the player exists.
                DecryptMp3(mp3_file.getAbsolutePath());
            } catch(Exception e) {
                DLog.v(THIS_FILE, e.getMessage());
            }
            // With audio, the player controls are shown and the header title is hidden.
            layout_play_linear.setVisibility(View.VISIBLE);
            layout_play_time.setVisibility(View.VISIBLE);
            layout_header_title.setVisibility(View.GONE);
            line_webview_line.setVisibility(View.VISIBLE);
        } else {
        	// Without audio, the player rows are hidden and the header shows a title chosen by
        	// category.
        	layout_play_linear.setVisibility(View.GONE);
            layout_play_time.setVisibility(View.GONE);
        	layout_header_title.setVisibility(View.VISIBLE);
            line_webview_line.setVisibility(View.GONE);

            // layout_header_title title setting
            switch (sermon_moses) {
                case "SERMON":
                    TextView_Title.setText(getResources().getString(R.string.truth_sermon));
                    break;
                case "MOSE":
                    TextView_Title.setText(getResources().getString(R.string.moses_rods));
                    break;
                case "GROWING":
                    // A "GROWING" dataset shows the growing title followed by the preaching title
                    // in parentheses; any other value clears the title.
                    if("GROWING".equals(dataset_type)) {
                        TextView_Title.setText(getResources().getString(R.string.title_growing) +
                                "(" + getResources().getString(R.string.title_preaching) + ")");
                    }else if("PREACHING".equals(dataset_type)) {
                        TextView_Title.setText(getResources().getString(R.string.title_preaching));
                    }else {
                        TextView_Title.setText("");
                    }
                    break;
            }
        }
    }

    /**
     * Lowers the target only while it is above the current play. For example, max 3 with play 2
     * becomes 2, but max 2 with play 2 stays 2, so the target never drops below the running play.
     */
    private void setSubListening() {
        if(maxLoopCount>0 && loop_count<maxLoopCount) {

            --maxLoopCount;
            // txt-looptot setText
            txt_looptot.setText(maxLoopCount + getResources().getString(R.string.ms_cnt_per));
        }
    }

    /**
     * Raises the target by one with no upper limit; the label uses no leading zero here.
     */
    private void setAddListening() {
        ++maxLoopCount;
        // txt-looptot setText
        txt_looptot.setText(maxLoopCount + getResources().getString(R.string.ms_cnt_per));
    }

    /**
     * Holds an AES cipher in ECB mode with PKCS5 padding, plus a key built from the UTF-8 bytes of
     * the shared key. The constructor throws when the key is null or empty. Cipher.init later
     * rejects a key whose byte length is not 16, 24 or 32, and that failure lands in DecryptTask's
     * catch blocks.
     */
    public static class Mp3Decryptor {
        public SecretKeySpec     EncKey;
        public Cipher            rijndael;

        public Mp3Decryptor(String key) throws Exception {
            if (key == null || key.equals(""))
                throw new Exception("The key can not be null or an empty string.");
                this.rijndael = Cipher.getInstance("AES/ECB/PKCS5Padding");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.EncKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                     this.EncKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
                } else {
                    this.EncKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                }
        }
    }

    /**
     * If the decryptor cannot be built, the error is only logged and no task starts, so
     * mediaPlayer stays null and the play button does nothing.
     */
    public void DecryptMp3(String source_path) {
        try {
            mp3Crypter = new Mp3Decryptor(Common.MY_ENC_KEY);

            DecryptTask dtask = new DecryptTask();
            dtask.source_path = source_path;
            dtask.target_path = tmpMp3FileNm;
            // The 100 passed here is not read by doInBackground.
            dtask.execute(100);
        } catch(Exception e) {
            DLog.v(THIS_FILE, e.getMessage());
        }
    }

    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, and doInBackground
     * runs on a worker thread. Its result is 1 or 0 and decides whether playback gets prepared.
     */
    public class DecryptTask extends AsyncTask<Integer, Integer, Integer> {
        String source_path;
        String target_path;

        /**
         * Written on the worker thread and read by onProgressUpdate to turn bytes into a
         * percentage.
         */
        long filesize;

        @Override
        protected void onPreExecute() {
            // A non-cancelable spinner blocks interaction until onPostExecute dismisses it.
            mProgressDialog = new CustomProgressDialog(SubView1.this, CustomProgressDialog.MODE_SPINNER);
            mProgressDialog.setTitle(getString(R.string.title_audio_down));
            mProgressDialog.setMessage(getString(R.string.title_audio_down) + "...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Set to true only after every block and the final padded block have been written.
            boolean result = false;
            OutputStream out = null;
            InputStream in = null;
            try {
                /* what source file you want to decrypt */
                File source = new File(source_path);
                /* what destination file you want to save to */
                File destination = new File(target_path);
                /* the reader for source file */
                in = new BufferedInputStream(new FileInputStream(source));
                /* the writer for destination file */
                out = new BufferedOutputStream(new FileOutputStream(destination));
                /* content size */
                filesize = source.length();

                /* how many bytes our byte array should store at a time */
                int blockSize = 1024;
                /* our byte array to temporarily hold our content to write */
                byte[] block = new byte[blockSize];

                /* how many bytes read */
                int readBytes = -1;

                /* the current read bytes */
                int curReadBytes = 0;

                /* init the Cipher to DECRYPT_MODE and use our key */
                mp3Crypter.rijndael.init(Cipher.DECRYPT_MODE, mp3Crypter.EncKey);

                /* read till end of source file... */
                while ( (readBytes = in.read(block)) != -1 ) {
                    /* write the decrypted bytes to destination file */
                    out.write(mp3Crypter.rijndael.update(block, 0, readBytes));

                    // Decrypts in 1024-byte reads; update returns only whole 16-byte blocks, and
                    // the cipher holds back the last block so doFinal can strip its padding.
                    // Progress reports the running byte total, for example 1024, 2048 and so on.
                    curReadBytes += readBytes;
                    this.publishProgress(curReadBytes);
                }

                /* done reading and writing, finish it... */
                out.write(mp3Crypter.rijndael.doFinal());
                out.close();

                // Reached only when doFinal succeeded. A wrong key or a corrupted or truncated
                // file makes doFinal throw BadPaddingException or IllegalBlockSizeException,
                // leaving the result false.
                result = true;
            } catch (IllegalBlockSizeException e) {
                DLog.v(THIS_FILE, e.getMessage());
            } catch (BadPaddingException e) {
                DLog.v(THIS_FILE, e.getMessage());
            } catch (IOException e) {
                DLog.v(THIS_FILE, e.getMessage());
            } catch (Exception e) {
                DLog.v(THIS_FILE, e.getMessage());
            } finally {
                try {
                    // don't forget to close the writer and reader
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // don't forget to close the writer and reader
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 1 means a complete decrypted file, 0 means failure; onPostExecute branches on this
            // value.
            return result ? 1 : 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(mProgressDialog != null) {
                // Scales to a percentage using long math so large files cannot overflow int:
                // 512000 of 2048000 bytes gives 25. An empty source never publishes progress, so
                // there is no division by zero.
                int progress = (int) ((values[0] * 100L)/filesize);
                mProgressDialog.setProgress(progress);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            DLog.v(THIS_FILE, result.toString());
            // Success builds the player from the temp file. Failure deletes the partial output and
            // shows the data error toast.
            if(result ==1) {
                prepareMp3Play();
            } else {
                Log.d(THIS_FILE, "tmp mp3 delete() : " + new File(target_path).delete());
                makeToast(getString(R.string.err_data));
            }
        }
    }

    /**
     * Creates the player from the decrypted temp file. MediaPlayer.create returns null when the
     * file cannot be opened, and then the player controls stay inert.
     */
    public void prepareMp3Play() {
        try {
            mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(tmpMp3FileNm)));
            if(mediaPlayer != null) {
                int duration = mediaPlayer.getDuration();
                // Duration is in milliseconds, so the seek bar works in milliseconds too, and the
                // label gets whole seconds.
                seekBar.setMax(duration);

                String cur = makeTimeString(duration / 1000);
                txt_total.setText(cur);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Repeats until the target is reached. With max 3 starting at play 1, two
                        // completions restart at plays 2 and 3. The third completion finds
                        // loop_count equal to max, resets it to 1 and lets playback stop.
                        if(loop_count < maxLoopCount){
                            loop_count +=1;
                            mp.seekTo(0);
                            mp.start();
                            // txt-loopcurr setText
                            txt_loopcurr.setText(loop_count+getResources().getString(R.string.ms_cnt_per));
                        }else if(loop_count == maxLoopCount){
                            loop_count =1;
                        }
                    }
                });
            }

        } catch (Exception e) {
            DLog.v(THIS_FILE, e.getMessage());
        }
    }

    /**
     * While playing, the updater reposts itself every second to move the bar and the time label.
     * Once the player is no longer playing, the last tick pauses it and restores the play icon.
     */
    public void startPlayProgressUpdater() {
        if(mediaPlayer == null) {
            return;
        }
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        String cur = makeTimeString(mediaPlayer.getCurrentPosition() / 1000);
        txt_curr.setText(cur);

        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                @Override
                public void run() {
                    startPlayProgressUpdater();
                }
            };
            handler.postDelayed(notification, 1000);
        }else{
            mediaPlayer.pause();
            buttonPlay.setBackgroundResource(R.drawable.bn_stereo_play);
        }
    }

    // Use the seekBar to jump to a new position in the audio.
    private void seekChange(View v) {
        if(mediaPlayer == null) {
            return;
        }
        // Bar progress is already in milliseconds because its max was set to the duration.
        mediaPlayer.seekTo(((SeekBar) v).getProgress());
        int seek = mediaPlayer.getCurrentPosition();
        String cur = makeTimeString(seek/1000);
        txt_curr.setText(cur);
    }

    /**
     * The first press sets the target and the current play to 1. A press where the next play would
     * reach or pass the target resets the count to 1: max 3 at play 2 resets, while max 3 at play
     * 1 does not.
     */
    private void buttonClick() {
    	if(mediaPlayer == null) {
            return;
        }

            try {
                // for loop
                if (maxLoopCount==0) {
                    loop_count = 1;
                    maxLoopCount = 1;
                    txt_loopcurr.setText(loop_count + getResources().getString(R.string.ms_cnt_per));
                    txt_looptot.setText(maxLoopCount + getResources().getString(R.string.ms_cnt_per));
                }
                // Equivalent to maxLoopCount <= loop_count + 1.
                if (maxLoopCount == (loop_count+1) || maxLoopCount < (loop_count+1)) {
                    loop_count = 1;
                    txt_loopcurr.setText(loop_count + getResources().getString(R.string.ms_cnt_per));
                }

                if ( mediaPlayer.isPlaying() ) {
                    mediaPlayer.pause();
                    buttonPlay.setBackgroundResource(R.drawable.bn_stereo_play);
                }else{
                    mediaPlayer.start();
                    buttonPlay.setBackgroundResource(R.drawable.bn_stereo_pause);
                    startPlayProgressUpdater();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.pause();
            }
    }

    /**
     * Changes speed and pitch together, so the voice pitch follows the speed. PlaybackParams needs
     * API 23, and any failure is only printed.
     */
    private void setSoundSpeed(float newSpeed){
        try {
            if(mediaPlayer != null) {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(newSpeed);
                playbackParams.setPitch(newSpeed);
                playbackParams.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_DEFAULT);
                mediaPlayer.setPlaybackParams(playbackParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener remembers in resumeAfterFocus whether it paused the player itself, so regaining
     * focus restarts playback only in that case and never overrides a user pause.
     */
    private void requestAudioFocus() {
        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            int resumeAfterFocus = 0;
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resume playback
                        if (mediaPlayer != null && resumeAfterFocus > 0) {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                                resumeAfterFocus = 0;
                            }
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Lost focus for a long time (maybe), pause playback; play resumes it
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            resumeAfterFocus = 1;
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Lost focus for a short time, pause playback
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            resumeAfterFocus = 1;
                        }
                        break;
                }
            }
        };

        // Request audio focus for playback
        int audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        // From API 26 the request asks for full focus with media attributes; older versions
        // request transient focus on the music stream. onDestroy abandons focus through the same
        // version branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build()
                    )
                    .build();

            audioFocusResult = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioFocusResult = audioManager.requestAudioFocus(
                    focusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        // Starts playback only if a player already exists when focus is granted.
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Start playback
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Creates the cache temp folder for the decrypted mp3, and any missing parents, when it is
     * absent.
     */
    private void chkTmpDir(){
        File tmpMp3Dir = new File(getCacheDir() + _TMP_PATH);
        if(!tmpMp3Dir.exists()){
            Log.d(THIS_FILE, "tmpDir.mkdirs() : " + tmpMp3Dir.mkdirs());
        }
    }

    /**
     * Picks minutes:seconds below one hour and hours:minutes:seconds otherwise. For 75 seconds,
     * argument 2 is 1 and argument 5 is 15, giving "1:15". For 3725 seconds the result is
     * "1:02:05".
     */
    public String makeTimeString(long secs) {
        String durationformat = secs < 3600 ? "%2$d:%5$02d" : "%1$d:%3$02d:%5$02d";

        // Clears the shared buffer; without this the Formatter would append to the previous
        // result.
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        // toString copies the buffer into a new String, so the returned text survives the next
        // call's reset.
        return sFormatter.format(durationformat, timeArgs).toString();
    }

    public void makeToast(String strMsg) {
        Toast toast = Toast.makeText(SubView1.this, strMsg, Toast.LENGTH_LONG);
        // Centers the long toast on the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onBackPressed () {
        // Stops and releases the player before leaving; onDestroy then finds mediaPlayer null and
        // skips its own release.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * Adds nothing to the framework's resume handling.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing if the activity is destroyed while decryption is
        // running.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Close the mediaplayer
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Close the mWebview
        if (mWebView != null) {
            // Only drops the reference.
            mWebView = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Abandon audio focus
            if(audioFocusRequest!=null && audioManager!=null)
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            if (audioManager!=null)
                audioManager.abandonAudioFocus(focusChangeListener);
        }
        // Asks Common to clear the cache and temp files, where the decrypted page and audio copies
        // were written.
        Common.clearCacheFiles();

        Common.clearTmpFiles(SubView1.this);
    }

}
