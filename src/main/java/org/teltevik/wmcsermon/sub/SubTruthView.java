/*
 * Shows a sermon's script page in a WebView and, when its audio file exists on storage, plays it
 * with a seek bar, 15-second skips, repeat and speed controls. onCreate reads the file names and
 * language from the Intent and builds the paths under the storage directory. InitViews then copies
 * the script and matching images into the cache tmp folder, loads the copy and prepares the
 * MediaPlayer. Only after that does onCreate ask for audio focus, and a granted request starts
 * playback through buttonClick. Every control checks mediaPlayer for null because it stays null
 * when the audio is absent or creation fails, and onBackPressed or onDestroy releases it.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import java.util.Formatter;
import java.util.Locale;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;

public class SubTruthView extends FragmentActivity {

	private CustomProgressDialog mProgressDialog;
	private WebView mWebView;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	private TextView txt_curr;
	private TextView txt_total;
	private TextView txt_loopcurr;
	private ImageButton buttonPlay;

	/**
	 * Name of the script file from the Intent. Its "supple_" or "truth_" substring picks the
	 * folder, the tmp copy name and the title, and its digits give the sequence number.
	 */
	private String script_file_nm;
	private String mp3_file_nm;
	private String lang_snm;
	/**
	 * Absolute path of the cache copy the WebView loads; InitViews deletes and rewrites it each
	 * time it runs.
	 */
	private String tmpScriptFileNm;
	private String img_sub_nm;

	private MediaPlayer mediaPlayer;

	private AudioManager audioManager;
	private AudioFocusRequest audioFocusRequest;
	private AudioManager.OnAudioFocusChangeListener afChangeListener;

	private final String THIS_FILE = "SubTruthView";

	/**
	 * Drives the once-a-second progress refresh; it is created on the thread that builds the
	 * activity, so the posted updates run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * sFormatBuilder, sFormatter and sTimeArgs are reused by makeTimeString on every tick.
	 * sTimeArgs has five slots to match the %1$ to %5$ indices in its format strings.
	 */
	private final StringBuilder sFormatBuilder = new StringBuilder();
	private final Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
	private final Object[] sTimeArgs = new Object[5];

	File script_file;
	File mp3_file;
	/**
	 * When 1, the completion listener restarts the track from the start; when 0, playback just
	 * stops. repeatProc toggles it.
	 */
	int repeat_flag = 0;
	/**
	 * Speed chosen in speedProc, applied when playback starts on Android N and later.
	 */
	float speed_status = 1.0f;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context here makes every resource lookup in this activity, including
		// the layout inflated in onCreate, use the saved language.
		super.attachBaseContext(useCustomConfig(newBase));
	}

	/**
	 * Builds a context whose locale is the "my_lang" preference, or English when unset. From API
	 * 17 it returns a new configuration context holding only the locale. Before that it changes
	 * the shared Resources configuration in place and returns the original context.
	 */
	private Context useCustomConfig(Context baseContext) {
		// 1. Get the prefs
		SharedPreferences prefs = baseContext.getSharedPreferences("wmc_sermon",
				Context.MODE_PRIVATE);
		// 2. Get your localized code
		String localeCode = prefs.getString("my_lang", new Locale("en").getLanguage());
		// 3. create the Locale
		Locale locale = new Locale(localeCode);

		// 4. Configuration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Configuration config = new Configuration();
			config.setLocale(locale);
			return baseContext.createConfigurationContext(config);

		} else {
			Resources res = baseContext.getResources();
			Configuration config = new Configuration(res.getConfiguration());
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
			return baseContext;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sub_view);

		Intent intent = getIntent(); // gets the previously created intent
		script_file_nm = intent.getStringExtra("script_file_nm");
		mp3_file_nm = intent.getStringExtra("mp3_file_nm");
		lang_snm = intent.getStringExtra("lang_snm");

		SharedPreferences my_prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);
		Common.InitializeDirs(getBaseContext());
		Common.MY_STORAGE_PATH = my_prefs.getString("ext_staorage_path", "");

		// Keeps only the digits of the name, so "truth_012.html" gives 12. A name with no digit
		// makes parseInt throw and onCreate fails.
		int seq = Integer.parseInt(script_file_nm.replaceAll("[^0-9]", ""));
		if (script_file_nm.contains("supple_")) {
			// Supple and truth pages each get one fixed tmp name, so opening a page overwrites the
			// previous copy of the same kind.
			tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/" + "supple.html";
		} else {
			tmpScriptFileNm = Common.CACHE_STORAGE_PATH + "tmp/" + "truth.html";
		}
		img_sub_nm = Common.CACHE_STORAGE_PATH + "tmp/";

		int tmp_seq = 0;
		// Only truth scripts store their sequence under "TruthMis_ListIndex"; supple scripts leave
		// the saved value as it was.
		if (script_file_nm.contains("truth_")) {
			tmp_seq = seq;
			// seq 값 저장
			SharedPreferences.Editor editor = my_prefs.edit();
			editor.putInt("TruthMis_ListIndex", tmp_seq);
			editor.apply();
		}

		// InitViews must run before the audio focus request below, because it creates mediaPlayer
		// and a granted request starts it.
		InitViews();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		String dir_nm = "/supple/";
		if (!script_file_nm.contains("supple_")) {
			dir_nm = "/truth/";
		}
		// This is the same path InitViews uses for mp3_file, so audioManager stays null when there
		// is no audio and onDestroy then skips abandoning focus.
		File existence_file = new File(
				Common.MY_STORAGE_PATH + "/data/" + lang_snm + dir_nm + mp3_file_nm);
		if (existence_file.exists()) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			requestAudioFocus();
		}
	}

	/**
	 * Wires every control and copies the script and its images into the cache tmp folder. It then
	 * loads the copy into the WebView and, if the audio file exists, prepares the player and shows
	 * the playback bar instead of the plain title header. Errors while copying or setting up the
	 * WebView are shown as a toast and leave the rest of the screen in place.
	 */
	private void InitViews() {
		progressBar = findViewById(R.id.progressBar1);
		txt_total = findViewById(R.id.txt_tot);
		txt_total.setText("00:00");
		txt_curr = findViewById(R.id.txt_curr);

		TextView txt_disp_no_data = findViewById(R.id.txt_disp_no_data);
		TextView TextView_Title = findViewById(R.id.TextView_Title);

		buttonPlay = findViewById(R.id.btn_play);
		buttonPlay.setOnClickListener(v -> buttonClick());

		ImageButton btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(v -> finish());

		ImageButton btn_back1 = findViewById(R.id.btn_back1);
		btn_back1.setOnClickListener(v -> finish());

		ImageButton repeat = findViewById(R.id.listen_repeat);
		repeat.setOnClickListener(this::repeatProc);

		txt_loopcurr = findViewById(R.id.txt_loopcurr);
		// Tapping the label runs the same toggle as the repeat button and passes that button, so
		// its icon changes too.
		txt_loopcurr.setOnClickListener(v -> {
			repeatProc(repeat);
		});

		Button speed = findViewById(R.id.listen_speed);
		speed.setOnClickListener(this::speedProc);

		TextView txt_speed = findViewById(R.id.txt_speed);
		txt_speed.setOnClickListener(v -> speedProc(speed));

		ImageButton prev_go = findViewById(R.id.prev_go);
		prev_go.setOnClickListener(this::doRewind);

		ImageButton next_go = findViewById(R.id.next_go);
		next_go.setOnClickListener(this::doForward);

		seekBar = findViewById(R.id.seekBar1);
		// Seeks on every touch event of the bar, including moves, and returns false so the SeekBar
		// still handles the drag itself.
		seekBar.setOnTouchListener((v, event) -> {
			seekChange(v);
			return false;
		});

		LinearLayout layout_play_linear = findViewById(R.id.layout_play_linear);
		RelativeLayout layout_header_title = findViewById(R.id.layout_header_title);
		RelativeLayout layout_play_time = findViewById(R.id.layout_play_time);

		String dir_nm = "/supple/";
		if (!script_file_nm.contains("supple_")) {
			dir_nm = "/truth/";
		}
		script_file = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + dir_nm + script_file_nm);

		if (script_file.exists()) {

			try {
				progressBar.setVisibility(View.VISIBLE);

				File new_script_file = new File(tmpScriptFileNm);

				if (new_script_file.exists()) {
					boolean ret = new_script_file.delete();
					Log.d("SubTruthView", "new_script_file.delete() : " + ret);
				}

				// Strips the extension and keeps the digits, so "truth_012.html" gives "012" as
				// the search substring. A name whose first dot is not after its first character
				// leaves the substring empty.
				int last_loc = script_file_nm.indexOf(".");
				String onlyNumbers = "";
				if (last_loc > 0) {
					String file_Name = script_file_nm.substring(0, script_file_nm.lastIndexOf("."));
					onlyNumbers = file_Name.replaceAll("[^0-9]", "");

					Log.i("file_Name :", file_Name);
					Log.i("onlyNumber:", onlyNumbers);
				}

				String file_path = Common.MY_STORAGE_PATH + "/data/" + lang_snm + dir_nm;
				// For each name found, PNG images are copied under the same name into the tmp
				// folder that also holds the page copy. Any other match copies the script file
				// itself to the tmp page path, so that copy can happen more than once.
				for (String value : Common.searchForFileNameContainingSubstring(file_path, onlyNumbers)) {
					Log.i("Value of element ", value);

					if (value.contains(".png")) {
						notDecrypt(this, new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + dir_nm + value).toString(),
								img_sub_nm + value);
					} else {
						notDecrypt(this, script_file.toString(), tmpScriptFileNm);
					}
				}

				mWebView = findViewById(R.id.webView1);
				mWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) { // WebView 의
																			// 로딩이 끝나면
																			// 페이지가 끝나면
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url != null && url.toUpperCase()
								.contains("NATIVEAPPCALL://")) {
							finish();
						}
						if (url != null && (url.contains(script_file_nm))) {
							mWebView.loadUrl("file://" + tmpScriptFileNm);
						}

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

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

					File ls_dir = new File(this.getFilesDir().toString() + "/ls");
					if (!ls_dir.exists()) {
						boolean ret = ls_dir.mkdir();
						Log.d(THIS_FILE, "ls_dir.mkdir() : " + ret);
					}
					webSettings.setDatabasePath(ls_dir.toString());
				}

				webSettings.setAllowFileAccessFromFileURLs(false);
				webSettings.setAllowUniversalAccessFromFileURLs(false);

				webSettings.setTextZoom(100);
				mWebView.getSettings().setDisplayZoomControls(false);

				// Dropping the cache and history keeps a page from an earlier visit at the same
				// path from being shown instead of the freshly written copy.
				mWebView.clearCache(true);
				mWebView.clearHistory();

				mWebView.loadUrl("file://" + tmpScriptFileNm);

				// Consuming long clicks suppresses the WebView's default long-press handling.
				mWebView.setOnLongClickListener(v -> {
					// Return true to indicate you have consumed the long click
					// and
					// take no further action
					return true;
				});

			} catch (Exception e) {
				makeToast(e.getMessage());
			}

		} else {
			txt_disp_no_data.setVisibility(View.VISIBLE);
		}

		View line_webview_line = findViewById(R.id.line_webview_line);

		// Same folder choice as above, written the other way round: "supple_" names use /supple/,
		// all others /truth/.
		dir_nm = "/truth/";
		if (script_file_nm.contains("supple_")) {
			dir_nm = "/supple/";
		}
		mp3_file = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + dir_nm + mp3_file_nm);

		if (mp3_file.exists()) {
			try {
				// prepareMp3Play catches its own exceptions, so this outer catch only logs
				// anything left over. The playback bar is shown even if the player could not be
				// created.
				prepareMp3Play();
			} catch (Exception e) {
				DLog.v("SubTruthView", e.getMessage());
			}

			layout_play_linear.setVisibility(View.VISIBLE);
			layout_play_time.setVisibility(View.VISIBLE);
			layout_header_title.setVisibility(View.GONE);
			line_webview_line.setVisibility(View.VISIBLE);
		} else {
			layout_play_linear.setVisibility(View.GONE);
			layout_play_time.setVisibility(View.GONE);
			layout_header_title.setVisibility(View.VISIBLE);
			line_webview_line.setVisibility(View.GONE);

			if (script_file_nm.contains("supple_")) {
				TextView_Title.setText(getResources().getString(R.string.title_supple));
			} else {
				TextView_Title.setText(getResources().getString(R.string.title_truth));
			}
		}
	}

	/**
	 * Copies sourceFile byte for byte to destFile in 1024-byte chunks, overwriting destFile. A
	 * missing source throws before anything is opened. Read or write errors propagate after both
	 * streams are closed, and errors while closing are ignored.
	 */
	public void notDecrypt(Context context, String sourceFile, String destFile) throws Exception {
		File sFile = new File(sourceFile);
		File dFile = new File(destFile);

		if (!sFile.exists()) {
			throw new Exception("Source file not found.");
		}

		byte[] buffer = new byte[1024];

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(sFile));
			out = new BufferedOutputStream(new FileOutputStream(dFile));

			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Flushing here lets a write failure surface as an exception, whereas a failure during
			// close in the finally block is swallowed.
			out.flush();

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Creates the player for mp3_file, which MediaPlayer.create also prepares, sets the seek bar
	 * range to the duration in milliseconds and shows the total time. mediaPlayer stays null when
	 * creation returns null, and exceptions are only logged.
	 */
	public void prepareMp3Play() {

		try {
			Uri myUri = Uri.fromFile(new File(mp3_file.getPath()));
			mediaPlayer = MediaPlayer.create(this, myUri);

			if (mediaPlayer != null) {
				int duration = mediaPlayer.getDuration();
				seekBar.setMax(duration);

				// Durations are in milliseconds: 754000 ms becomes 754 s and is shown as "12:34".
				String display_time = makeTimeString(duration / 1000);
				txt_total.setText(display_time);

				// Only repeat mode restarts the track; otherwise playback stops and the next
				// progress tick switches the button back to the play icon.
				mediaPlayer.setOnCompletionListener(mp -> {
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
	 * Copies the player position to the seek bar and current-time label, then reposts itself one
	 * second later for as long as the player is playing. The first non-playing tick pauses the
	 * player and shows the play icon, which ends the loop until buttonClick starts it again.
	 */
	public void startPlayProgressUpdater() {
		if (mediaPlayer == null) {
			return;
		}

		seekBar.setProgress(mediaPlayer.getCurrentPosition());

		String display_time = makeTimeString(mediaPlayer.getCurrentPosition() / 1000);
		txt_curr.setText(display_time);

		if (mediaPlayer.isPlaying()) {
			buttonPlay.setBackgroundResource(R.drawable.ico_pause);
			Runnable notification = this::startPlayProgressUpdater;
			handler.postDelayed(notification, 1000);
		} else {
			mediaPlayer.pause();
			buttonPlay.setBackgroundResource(R.drawable.ico_play);
		}
	}

	/**
	 * Moves playback to the bar's current progress, which is in milliseconds because the bar's max
	 * is the duration.
	 */
	public void seekChange(View v) {
		if (mediaPlayer == null)
			return;

		SeekBar sb = (SeekBar) v;
		mediaPlayer.seekTo(sb.getProgress());

		int cur_play = mediaPlayer.getCurrentPosition();
		String display_time = makeTimeString(cur_play / 1000);
		txt_curr.setText(display_time);
	}

	public void doRewind(View view) {
		if (mediaPlayer != null) {
			int currentDuration = mediaPlayer.getCurrentPosition();
			int seekTime = -15000;

			// Skips 15 seconds back only when the result stays above zero. At 40000 ms it jumps to
			// 25000 and shows "0:25", but at 10000 ms nothing happens.
			if (currentDuration + seekTime > 0) {
				mediaPlayer.seekTo(currentDuration + seekTime);

				int cur_play = currentDuration + seekTime;
				String display_time = makeTimeString(cur_play / 1000);
				txt_curr.setText(display_time);
			}
		}
	}

	public void doForward(View view) {
		if (mediaPlayer != null) {
			int currentDuration = mediaPlayer.getCurrentPosition();
			int seekTime = 15000;

			// Skips 15 seconds ahead only if the target does not pass the end. With 200000 ms
			// total, 180000 goes to 195000, while 190000 stays put.
			if (currentDuration + seekTime <= mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(currentDuration + seekTime);

				int cur_play = currentDuration + seekTime;
				String display_time = makeTimeString(cur_play / 1000);
				txt_curr.setText(display_time);
			}
		}
	}

	/**
	 * Cycles the speed stored in the button tag through 1.0, 1.15, 1.25, 1.5, 0.7, 0.8 and back to
	 * 1.0, with matching labels. The tag comparisons work because every value written is one of
	 * these same float literals. A new speed is applied at once only while playing; otherwise
	 * buttonClick applies it when playback starts. Before Android N only a message is shown.
	 */
	public void speedProc(View v) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			if (v.getTag() == null) {
				v.setTag(1.0f);
			}

			Button b = (Button) v;
			b.setText("");

			if ((Float) v.getTag() == 1.0f) {
				b.setText(getResources().getString(R.string.speed_x115x));
				v.setTag(1.15f);
				speed_status = 1.15f;
			} else if ((Float) v.getTag() == 1.15f) {
				b.setText(getResources().getString(R.string.speed_x125x));
				v.setTag(1.25f);
				speed_status = 1.25f;
			} else if ((Float) v.getTag() == 1.25f) {
				b.setText(getResources().getString(R.string.speed_x15x));
				v.setTag(1.5f);
				speed_status = 1.5f;
			} else if ((Float) v.getTag() == 1.5f) {
				b.setText(getResources().getString(R.string.speed_x07x));
				v.setTag(0.7f);
				speed_status = 0.7f;
			} else if ((Float) v.getTag() == 0.7f) {
				b.setText(getResources().getString(R.string.speed_x08x));
				v.setTag(0.8f);
				speed_status = 0.8f;
			} else if ((Float) v.getTag() == 0.8f) {
				b.setText(getResources().getString(R.string.speed_x10x));
				v.setTag(1.0f);
				speed_status = 1.0f;
			}

			if (mediaPlayer != null && mediaPlayer.isPlaying())
				setSoundSpeed(speed_status);

		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.player_speed_msg), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Toggles repeat_flag between 0 and 1 and swaps the icon and label to match; the completion
	 * listener reads the flag.
	 */
	public void repeatProc(View v) {
		v.setBackgroundResource(0);

		if (repeat_flag == 0) {
			v.setBackgroundResource(R.drawable.ico_repeat);
			txt_loopcurr.setText(getResources().getString(R.string.player_repeat));
			repeat_flag = 1;
		} else if (repeat_flag == 1) {
			v.setBackgroundResource(R.drawable.ico_one);
			txt_loopcurr.setText(getResources().getString(R.string.ms_cnt_per1));
			repeat_flag = 0;
		}
	}

	/**
	 * Pauses when playing; otherwise starts playback and begins the one-second progress loop. From
	 * Android N it starts through setSoundSpeed, so the chosen speed is applied on every resume.
	 * An IllegalStateException from the player is caught and the player is paused.
	 */
	public void buttonClick() {
		if (mediaPlayer == null) {
			
		} else {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					buttonPlay.setBackgroundResource(R.drawable.ico_play);
				} else {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
						setSoundSpeed(speed_status);
					} else
						mediaPlayer.start();
	
					buttonPlay.setBackgroundResource(R.drawable.ico_pause);
	
					startPlayProgressUpdater();
				}
			} catch (java.lang.IllegalStateException e) {
				e.printStackTrace();
				/*
				 * Invalid state exception would be thrown in case if you are
				 * trying to get the current position of media player instance
				 * when it is not prepared or released
				 */
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Sets the speed on the player's current playback parameters and then starts playback, so
	 * calling it on a paused player also resumes it; failures are only printed.
	 */
	public void setSoundSpeed(float sound_speed) {
		try {
			PlaybackParams param = mediaPlayer.getPlaybackParams();
			param.setSpeed(sound_speed);
			param.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_DEFAULT);
			mediaPlayer.setPlaybackParams(param);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers a focus listener and requests focus: full media focus from Android O, transient
	 * focus on the music stream before that. When the request is granted and the player exists but
	 * is idle, buttonClick starts playback. A refused request leaves the player stopped.
	 */
	private void requestAudioFocus() {
		// 포커스 변경시 핸들러
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			// 1 only when focus loss stopped our playback, so gaining focus resumes only what was
			// playing.
			int resumeOnFocus = 0;

			// Transient and permanent losses are handled the same way, and a later gain restarts
			// the player only if one of them paused it.
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					if (mediaPlayer != null) {
						if (resumeOnFocus > 0 && !mediaPlayer.isPlaying()) {
							mediaPlayer.start();
							resumeOnFocus = 0;
						}
					}
					break;
				// On permanent loss the player is paused, so the play button can resume it.
				case AudioManager.AUDIOFOCUS_LOSS:
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							resumeOnFocus = 1;
						}
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							resumeOnFocus = 1;
						}
					}
					break;
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setOnAudioFocusChangeListener(afChangeListener)
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
					.build();

			int res = audioManager.requestAudioFocus(audioFocusRequest);

			switch (res) {

			// 정상적으로 포커스 얻음
			case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
				// 음악을 플레이 한다
				if (mediaPlayer != null) {
					if (!mediaPlayer.isPlaying())
						buttonClick();
				}
				break;

			// 포커스 얻기 실패
			case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
				break;

			}
		} else {

			int result = audioManager.requestAudioFocus(afChangeListener,
					// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request transient focus.
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			switch (result) {

			// 정상적으로 포커스 얻음
			case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
				// 음악을 플레이 한다
				if (mediaPlayer != null) {
					if (!mediaPlayer.isPlaying())
						buttonClick();
				}
				break;

			case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
				// 포커스 얻기 실패
				break;

			}
		}
	}

	/**
	 * Converts time (in seconds) to "m:ss", or "h:mm:ss" from one hour on
	 */
	public String makeTimeString(long duration) {

		// The short form uses the total minutes from slot 2; the long form uses hours, minutes
		// within the hour and seconds. For example, 125 gives "2:05" and 3725 gives "1:02:05".
		String FORMAT_SHORTER = "%2$d:%5$02d";
		String FORMAT_LONGER = "%1$d:%3$02d:%5$02d";

		String format = duration < 3600 ? FORMAT_SHORTER : FORMAT_LONGER;
		// The Formatter appends to this shared builder, so clearing it keeps earlier results out
		// of this one.
		sFormatBuilder.setLength(0);
		sTimeArgs[0] = duration / 3600;
		sTimeArgs[1] = duration / 60;
		sTimeArgs[2] = duration / 60 % 60;
		sTimeArgs[3] = duration;
		sTimeArgs[4] = duration % 60;
		return sFormatter.format(format, sTimeArgs).toString();
	}

	public void makeToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {

		// Releasing here stops the audio before the activity goes away; setting the field to null
		// lets onDestroy skip a second release.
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
		// Releases the player and abandons audio focus through the API matching the one used to
		// request it, then asks Common to clear the cache and tmp files.
		super.onDestroy();

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (mWebView != null) {
			mWebView = null;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (audioManager != null) {
				if (audioFocusRequest != null) {
					audioManager.abandonAudioFocusRequest(audioFocusRequest);
				}
			}
		} else {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(afChangeListener);
			}
		}

		Common.clearCacheFiles();
		Common.clearTmpFiles(this);
	}

}
