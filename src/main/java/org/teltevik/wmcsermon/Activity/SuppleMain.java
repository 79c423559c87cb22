/*
 * Shows the supplementary-item list for the current language and works out, for each item, a
 * status code for its PDF, text, video and audio icons. SetList drives the build: it creates the
 * SuppleAdapter over the shared suppleList. It then loads download records from DBmanager into
 * suppleDownloadList and reads the catalogue from DBmanagerData, joining each row to its record by
 * SUPPLE_NO. The list is rebuilt when launched activities return RESULT_OK, when setRefresh is
 * called, and on resume if the language or the download preference changed. The activity is
 * exposed through the application object's gSuppleActivity field while it lives.
 */
package org.teltevik.wmcsermon.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.teltevik.wmcsermon.Adapter.SuppleAdapter;
import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingDownloadInfo;
import org.teltevik.wmcsermon.sub.NoCryPdfView;
import org.teltevik.wmcsermon.sub.NoCryPdfView1;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;
import org.teltevik.wmcsermon.util.DLog;

public class SuppleMain extends BaseActivity {

	private final String		THIS_FILE		   = "SuppleMain";

	private SharedPreferences	prefs;
	
	/**
	 * Defaults only; onCreate overwrites both from the stored or derived language before any list
	 * is built.
	 */
	private int curr_lang_gb = 2;
	private String curr_lang_snm = "eng";
	private String device_locale;

	/**
	 * One map per catalogue row plus its computed status codes; the same list object is handed to
	 * SuppleAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private final ArrayList<HashMap<String, Object>>	suppleList				   = new ArrayList<HashMap<String, Object>>();
	/**
	 * Keyed by SUPPLE_NO and rebuilt before each list build, because the status logic looks rows
	 * up here.
	 */
	private final HashMap<String, GrowingDownloadInfo>	suppleDownloadList		   = new HashMap<String, GrowingDownloadInfo>();

	private ListView									supple_topic_view;
	private TextView								    txt_disp_no_data;

	private SuppleAdapter								mSuppleAdapter;
	/**
	 * Scroll position restored from the "ListIndex" preference in SetList.
	 */
	private int		 									g_req_position			   = 0;
	/**
	 * These three views come from an adapter row through setRefreshTrash, and onActivityResult
	 * switches them to the delete state.
	 */
	private Button										btn_open				   = null;
	private ImageButton									m_img_download			   = null;
	private TextView									m_txt_download			   = null;
	/**
	 * Supplied through setCloseDialog and cancelled only when a request 500 result comes back.
	 */
	private AlertDialog									m_alertDialog;
	private Toast mToast;

	public NoCryPdfView1								pdfView1;
	public NoCryPdfView									pdfView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supple);

		((App) getApplicationContext()).gSuppleActivity = this;

		mToast = Toast.makeText(this,"", Toast.LENGTH_LONG);

		prefs = getSharedPreferences("wmc_sermon", Activity.MODE_PRIVATE);

		int nLang = prefs.getInt("set_language", 0);
		device_locale = Locale.getDefault().getLanguage();

		// A stored language of 0 means none chosen yet: a Korean device locale gives 1, any other
		// gives 2, and the choice is saved so later reads in onResume and getNewNoticeInfo see it.
		if (nLang == 0) {
			if(device_locale.equals("ko")) {
				nLang = 1;
			}
			else {
				nLang = 2;
			}
		}

		SharedPreferences.Editor editor_lang = prefs.edit();
		editor_lang.putInt("set_language", nLang);
		editor_lang.apply();

		curr_lang_gb = nLang;
		curr_lang_snm = AcademyDBComm.GetLangShortName(this, Integer.toString(curr_lang_gb));

		// InitViews must run first because SetList and RefreshPrepareInfo use supple_topic_view
		// and txt_disp_no_data.
		InitViews();
		SetList();

		String rt_path = prefs.getString("ext_staorage_path", "");
		// If the saved storage path fails the check, a non-cancelable dialog sends the user to
		// Setting.
		if (!Common.checkMicroSDCard(rt_path)) {
			CheckExternalMemoryValidation();
		}

		//tooltip 메세지를 자동으로 보여 주는 부분
		if (suppleList.size() > 0) {
			// Runs only for a non-empty list with the no-data text hidden; the tooltip appears
			// after 1000 ms and ToolTip1 is then set to "YES", so it shows at most once.
			if (txt_disp_no_data.getVisibility() == View.GONE) {
				if ("NO".equals(prefs.getString("ToolTip1", "NO"))) {
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mSuppleAdapter.showCustomTooltip();
							
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("ToolTip1", "YES");
							editor.apply();
						}
					}, 1000);
				}
			}
		}
		//tooltip 메세지를 자동으로 보여 주는 부분
	}

	private void InitViews() {
		findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());

		// Both the new-notice icon and the settings button open Setting with TARGET_FLAG "S" and
		// finish this activity.
		findViewById(R.id.icon_set_new).setOnClickListener(v -> {
			Intent setting = new Intent(SuppleMain.this, Setting.class);
			setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setting.putExtra("TARGET_FLAG", "S");
			startActivity(setting);
			finish();
		});
		findViewById(R.id.btn_setting_).setOnClickListener(v -> {
			Intent setting = new Intent(SuppleMain.this, Setting.class);
			setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setting.putExtra("TARGET_FLAG", "S");
			startActivity(setting);
			finish();
		});

		supple_topic_view = (ListView) findViewById(R.id.supple_topic_view);
		txt_disp_no_data = (TextView) findViewById(R.id.txt_disp_no_data);

	}

	/**
	 * Builds the language-specific catalogue query; row assembly and status computation happen in
	 * SuppleListAdapter.
	 */
	private void initSuppleListAdapter(int lang_cd) {
		String strQuery = AcademyDBComm.common_initSuppleListAdapter(lang_cd);
		SuppleListAdapter(strQuery, mSuppleAdapter, suppleList, suppleDownloadList);
	}

	private void getSuppleDownloadInfo(int lang_cd) {
		String strQuery = AcademyDBComm.common_getSuppleDownloadInfo(lang_cd);
		getSuppleDownloadInfo(strQuery, suppleDownloadList);
	}

	private void SuppleListAdapter(String strQuery, BaseAdapter mAdapter,
			ArrayList<HashMap<String, Object>> arrList,
			HashMap<String, GrowingDownloadInfo> arrDownList) {
		// Catalogue rows come from the DBmanagerData database, while download records come from
		// DBmanager in getSuppleDownloadInfo.
		DBmanagerData manager = new DBmanagerData(this);
		SQLiteDatabase database1 = manager.openDB();

		// Cleared first so a rebuild after a language change replaces the rows instead of
		// appending to them.
		arrList.clear();

		Cursor cursor = database1.rawQuery(strQuery, null);
		try {
			HashMap<String, Object> mData = new HashMap<String, Object>();
			int tempNo = 1;

			while (cursor.moveToNext()) {

				mData = new HashMap<String, Object>();
				mData.put("SUPPLE_NO", cursor.getString(cursor.getColumnIndex("SUPPLE_NO")));
				mData.put("SUPPLE_TITLE", cursor.getString(cursor.getColumnIndex("SUPPLE_TITLE")));

				mData.put("script_yn", cursor.getString(cursor.getColumnIndex("script_yn")));
				mData.put("script_version_cd", cursor.getString(cursor.getColumnIndex("script_version_cd")));
				mData.put("mp3_yn", cursor.getString(cursor.getColumnIndex("mp3_yn")));
				mData.put("mp3_version_cd", cursor.getString(cursor.getColumnIndex("mp3_version_cd")));
				mData.put("text_yn", cursor.getString(cursor.getColumnIndex("text_yn")));
				mData.put("text_version", cursor.getString(cursor.getColumnIndex("text_version")));
				mData.put("Audio_yn", cursor.getString(cursor.getColumnIndex("Audio_yn")));
				mData.put("audio_version_cd", cursor.getString(cursor.getColumnIndex("audio_version_cd")));

				// ////////////////////////////////////////////////////////////////
				// ///////////// 버전 및 다운로드 상태에 따른 icon status 조정 부분 start
				// ////////////////////////////////////////////////////////////////
				boolean isScriptDoneVersion = false;
				boolean isMp3DoneVersion = false;
				boolean isTextDoneVersion = false;
				boolean isAudioDoneVersion = false;
				boolean isScriptMp3Downloaded = false;
				boolean isScriptDownloaded = false;
				boolean isTextDownloaded = false;
				boolean isAudioDownloaded = false;
				String pdfIconStatus = "0"; //1: 파일완료, 2: 버전완료(파일미완료) 아래버튼 활성화, 3: 파일미완료(버전미완료), 0: 파일없음
				String textIconStatus = "0";
				String mp4IconStatus = "0";
				String audioIconStatus = "0";
				// ////////////////////////////////////////////////////////////////
				// ///////////// 스크립트 정보 판단 시작 ///////////////
				// ////////////////////////////////////////////////////////////////
				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("script_version_cd"))) == 1) {
					isScriptDoneVersion = true;
				}

				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("mp3_version_cd"))) == 1) {
					isMp3DoneVersion = true;
				}

				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("text_version"))) == 1) {
					isTextDoneVersion = true;
				}

				if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("audio_version_cd"))) == 1) {
					isAudioDoneVersion = true;
				}
				// ////////////////////////////////////////////////////////////////
				// ///////////// 각종 정보 판단
				// ////////////////////////////////////////////////////////////////
				GrowingDownloadInfo growingDownloadInfo = arrDownList.get(cursor.getString(cursor.getColumnIndex("SUPPLE_NO")));

				if (growingDownloadInfo != null) {
					isScriptMp3Downloaded = growingDownloadInfo.getScript_Mp3_version_cd() > 0;
					isScriptDownloaded = growingDownloadInfo.getScript_yn() != null
							&& growingDownloadInfo.getScript_yn().equals("1");
					isTextDownloaded = growingDownloadInfo.getText_yn() != null
							&& growingDownloadInfo.getText_yn().equals("1");
					isAudioDownloaded = growingDownloadInfo.getAudio_yn() != null
							&& growingDownloadInfo.getAudio_yn().equals("1");
				}

				// ////////////////////////////////////////////////////////////////
				// ///////////// pdf 실행 status 파악
				// ////////////////////////////////////////////////////////////////
				if ((isScriptDoneVersion && isScriptMp3Downloaded && isScriptDownloaded)
							|| (isScriptDoneVersion && !isScriptMp3Downloaded && isScriptDownloaded)) {
					pdfIconStatus = "1";
				} else if ((isScriptDoneVersion && isScriptMp3Downloaded && !isScriptDownloaded)
							|| (isScriptDoneVersion && !isScriptMp3Downloaded && !isScriptDownloaded)) {
					pdfIconStatus = "2";
				} else if (isScriptDoneVersion) {
					pdfIconStatus = "0";
				} else if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("script_version_cd"))) <= 1) {
					pdfIconStatus = "3";
				} else if (isScriptDownloaded) {
					pdfIconStatus = "4";
				} else {
					pdfIconStatus = "2";
				}
				// ////////////////////////////////////////////////////////////////
				// ///////////// text 실행 status 파악
				// ////////////////////////////////////////////////////////////////
				if (isTextDoneVersion && isTextDownloaded) {
					textIconStatus = "1";
				} else if (isTextDoneVersion && !isTextDownloaded) {
					textIconStatus = "2";
				} else if (isTextDoneVersion) {
					textIconStatus = "0";
				} else if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("text_version"))) <= 1) {
					textIconStatus = "3";
				} else if (isTextDownloaded) {
					textIconStatus = "4";
				} else {
					textIconStatus = "2";
				}
				// ////////////////////////////////////////////////////////////////
				// ///////////// mp4(동영상) 실행 status 파악
				// ////////////////////////////////////////////////////////////////
				if (isMp3DoneVersion && isScriptMp3Downloaded) {
					mp4IconStatus = "1";
				} else if (isMp3DoneVersion && !isScriptMp3Downloaded && growingDownloadInfo != null) {
					mp4IconStatus = "2";
				} else if (isMp3DoneVersion) {
					// 특수케이스 - 비디오 로컬파일 확인 여부
					String strFilename = cursor.getString(cursor.getColumnIndex("SUPPLE_NO"));
					// Single-digit numbers are zero-padded: SUPPLE_NO "7" in language "eng"
					// becomes supple_eng07.mp4 under MY_STORAGE_PATH/data/eng/supple/.
					if (strFilename.length() == 1) {
						strFilename = "0" + strFilename;
					}
					strFilename = "supple_" + curr_lang_snm
							+ strFilename + ".mp4";

					File file_supple_video = new File(Common.MY_STORAGE_PATH + "/data/"
								+ curr_lang_snm + "/supple/" + strFilename);

					if (file_supple_video.exists()) {
						mp4IconStatus = "1";
					} else {
						mp4IconStatus = "2";
					}
				} else if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("mp3_version_cd"))) <= 1) {
					mp4IconStatus = "3";
				} else if (isScriptMp3Downloaded) {
					mp4IconStatus = "4";
				} else {
					mp4IconStatus = "2";
				}
				// ////////////////////////////////////////////////////////////////
				// ///////////// Audio(mp3) 실행 status 파악
				// ////////////////////////////////////////////////////////////////
				if (isAudioDoneVersion && isAudioDownloaded) {
					audioIconStatus = "1";
				} else if (isAudioDoneVersion && !isAudioDownloaded) {
					audioIconStatus = "2";
				} else if (isAudioDoneVersion) {
					String strFilename = cursor.getString(cursor.getColumnIndex("GROWING_NO"));
					if (strFilename.length() == 1) {
						strFilename = "0" + strFilename;
					}
					strFilename = "supple_" + curr_lang_snm
							+ strFilename + ".mp3";

					File file_supple_audio = new File(Common.MY_STORAGE_PATH + "/data/"
								+ curr_lang_snm + "/supple/" + strFilename);

					if (file_supple_audio.exists()) {
						audioIconStatus = "1";
					} else {
						audioIconStatus = "2";
					}
				} else if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("audio_version_cd"))) <= 1) {
					audioIconStatus = "3";
				} else if (isAudioDownloaded) {
					audioIconStatus = "4";
				} else {
					audioIconStatus = "2";
				}
				// ////////////////////////////////////////////////////////////////
				// /////////// 버전 및 다운로드 상태에 따른 icon status 조정 부분 end
				// ////////////////////////////////////////////////////////////////

				mData.put("label_supple_no", tempNo); // 숫자를 붙이려면 여기
				mData.put("pdf_status_cd", pdfIconStatus);
				mData.put("text_status_cd", textIconStatus);
				mData.put("mp4_status_cd", mp4IconStatus);
				mData.put("audio_status_cd", audioIconStatus);

				// A single separator is added to mSuppleAdapter just before the first row of each
				// build.
				if (tempNo == 1) {
					mSuppleAdapter.addSeparatorItem("");
				}
				arrList.add(mData);
				tempNo++;
			}
		} catch (Exception ex) {
			DLog.v(THIS_FILE, ex.getMessage());
		} finally {
			cursor.close();
			manager.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the download map from scratch; if two rows share a SUPPLE_NO, the later one
	 * overwrites the earlier.
	 */
	private void getSuppleDownloadInfo(String strQuery, HashMap<String, GrowingDownloadInfo> arrDownList) {
		arrDownList.clear();

		DBmanager mManager = new DBmanager(this);
		SQLiteDatabase database = mManager.openDB();
		Cursor cursor = database.rawQuery(strQuery, null);
		try {
			while (cursor.moveToNext()) {

				String SUPPLE_NO = cursor.getString(cursor.getColumnIndex("SUPPLE_NO"));
				int script_mp3_version_cd = cursor.getInt(cursor.getColumnIndex("script_mp3_version_cd"));
				String script_yn = cursor.getString(cursor.getColumnIndex("script_yn"));
				String text_yn = cursor.getString(cursor.getColumnIndex("text_yn"));
				String audio_yn = cursor.getString(cursor.getColumnIndex("audio_yn"));

				arrDownList.put(SUPPLE_NO, new GrowingDownloadInfo(SUPPLE_NO, script_mp3_version_cd, script_yn, text_yn, audio_yn));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			DLog.v(THIS_FILE, ex.getMessage());
		} finally {
			cursor.close();
			mManager.close();
		}
	}

	/**
	 * Order matters here: download info is loaded before the catalogue because status computation
	 * reads suppleDownloadList. A new adapter is created on every call.
	 */
	private void SetList() {
		String langTitle = AcademyDBComm.GetLangTitle(this, Integer.toString(curr_lang_gb), device_locale);
		mSuppleAdapter = new SuppleAdapter(getLayoutInflater(), this, suppleList, curr_lang_snm, curr_lang_gb, langTitle);

		getSuppleDownloadInfo(curr_lang_gb);
		initSuppleListAdapter(curr_lang_gb);

		supple_topic_view.setAdapter(mSuppleAdapter);
		RefreshPrepareInfo();

		int tempIdx = prefs.getInt("ListIndex", 0);
		g_req_position = tempIdx;
		// Index 0 is already the top of the list, so only positive saved positions trigger a
		// scroll.
		if (g_req_position > 0) {
			goSuppleCategory(g_req_position);
		}
	}

	/**
	 * An empty list hides the ListView and shows the main_prepation text in txt_disp_no_data; a
	 * non-empty list hides that text and shows the ListView.
	 */
	public void RefreshPrepareInfo() {
		int item_list = -1;

		if (suppleList.size() > 0) {
			item_list = 1;
		}

		boolean isDispItemList = false;
		if (item_list < 1) {
			if (item_list == -1) {// 준비중...
				txt_disp_no_data.setVisibility(View.VISIBLE);
				isDispItemList = false;
			} else { // 결과없음
				txt_disp_no_data.setVisibility(View.GONE);
				isDispItemList = true;
			}
		} else {
			txt_disp_no_data.setVisibility(View.GONE);
			isDispItemList = true;
		}

		if (isDispItemList) {
			supple_topic_view.setVisibility(View.VISIBLE);
		} else {
			supple_topic_view.setVisibility(View.GONE);

			if (item_list == -1) {

				txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));
			} else {
				txt_disp_no_data.setText(getResources().getString(R.string.no_data));
			}
		}
	}

	/**
	 * Keeps references to one row's open button and download views so a later activity result can
	 * switch them to a trash icon.
	 */
	public void setRefreshTrash(Button open, ImageButton img_download, TextView txt_download) {
		this.btn_open = open;
		this.m_img_download = img_download;
		this.m_txt_download = txt_download;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For requests 100, 200, 400, 500 and 600, a RESULT_OK return rebuilds the list.
		if (requestCode == 200) { // class video activity
			if (resultCode == Activity.RESULT_OK) {
				SetList();
			}
		} else if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				SetList();
			}
		} else if (requestCode == 400) {
			if (resultCode == Activity.RESULT_OK) {
				SetList();
			}
		} else if (requestCode == 600) { // downloader
			if (resultCode == Activity.RESULT_OK) {
				SetList();
			}
		} else if (requestCode == 500) { // Video View
			if (resultCode == Activity.RESULT_OK) {
				SetList();
			}
			// A -100 result from the video view shows the not-downloaded message and returns
			// before the dialog handling below.
			if (resultCode == -100) {
				makeToast(getResources().getString(R.string.msg_not_exist_down), Toast.LENGTH_LONG);
				return;
			}
		}
		// For every request code except 500, including codes not listed above, any stored row
		// views are set to the delete state: the button is shown, the icon becomes a trash icon,
		// and the text and tags become "delete".
		if (requestCode != 500) {
			if (btn_open != null) {
				btn_open.setVisibility(View.VISIBLE);
			}

			if (m_img_download != null) {
				m_img_download.setImageResource(R.drawable.ico_trash);
				m_img_download.setTag("delete");
			}

			if (m_txt_download != null) {
				m_txt_download.setTextColor(Color.parseColor("#999999"));
				m_txt_download.setText(getResources().getString(R.string.delete));
				m_txt_download.setTag("delete");
			}
		}

		// Reached for request 500 with any result other than -100.
		if (m_alertDialog != null) {
			if (requestCode == 500) {
				m_alertDialog.cancel();
				m_alertDialog.dismiss();
			}
		}
	}

	private void CheckExternalMemoryValidation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SuppleMain.this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.err_cant_file_storage));
		// The dialog's only button opens Setting with roadNo 1 and leaves this activity running;
		// setCancelable(false) keeps the user from dismissing it any other way.
		builder.setNegativeButton(getResources().getString(R.string.btn_confirm), (dialog, id) -> {
			Intent setting = new Intent(SuppleMain.this, Setting.class);
			setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setting.putExtra("roadNo", 1);
			startActivity(setting);
		});

		builder.setCancelable(false);
		builder.show();
	}

	private void goSuppleCategory(int indexNo) {
		supple_topic_view.setSelection(indexNo);
	}

	@Override
	protected void onResume() {
		int nLang = prefs.getInt("set_language", 0);
		String strDownLoad = "";

		// set_file_download is read only when present, so an absent key keeps strDownLoad empty
		// and does not trigger a rebuild.
		if (prefs.contains("set_file_download")) {
			strDownLoad = prefs.getString("set_file_download", "0");
		}
		// A rebuild happens only once the static bAppStarted flag is set, because onCreate has
		// already built the list for the first resume. After that, a download flag of "1" or a
		// language that differs from the one last built triggers it.
		if ((Common.bAppStarted && "1".equals(strDownLoad))
				|| (Common.bAppStarted && curr_lang_gb != nLang)) {
			curr_lang_gb = nLang;
			curr_lang_snm = AcademyDBComm.GetLangShortName(this, Integer.toString(curr_lang_gb));

			// The current adapter is updated, but SetList then replaces it with a new one built
			// from the updated fields.
			mSuppleAdapter.curr_lang_gb = curr_lang_gb;
			mSuppleAdapter.curr_lang_snm = curr_lang_snm;
			SetList();
		}
		if (!(Common.bAppStarted)) {
			Common.bAppStarted = true;
		}

		if (Common.isShowSoftKeyboard(this)) {
			Common.hideSoftKeyboard(this);
		}
		//신규공지 아이콘 호출
		getNewNoticeInfo();

		super.onResume();
	}
	private void getNewNoticeInfo() {
		// Language codes map as 1 to KOR, 3 to SPA and 11 to POR; every other value, including the
		// default of 1 if none is stored, falls through to the matching case or ENG.
		int nLang = prefs.getInt("set_language", 1);
		String LANG = "KOR";

		switch (nLang) {
		case 1:
			LANG = "KOR";
			break;
		case 3:
			LANG = "SPA";
			break;
		case 11:
			LANG = "POR";
			break;
		default:
			LANG = "ENG";
			break;
		}

		ImageButton icon_set_new;
		icon_set_new = (ImageButton) findViewById(R.id.icon_set_new); // 아이콘

		// While SET_NEW_YN_<LANG> is "N", each resume queries the notice count: 0 stores "Y" and
		// hides the icon, anything else keeps "N" and shows it. Once the flag is "Y", the icon
		// stays hidden without querying again.
		if ("N".equals(prefs.getString("SET_NEW_YN_" + LANG, "N"))) {
			SharedPreferences.Editor editor = prefs.edit();

			if (AcademyDBComm.getNewNoticeInfo(LANG, this) == 0) {
				editor.putString("SET_NEW_YN_" + LANG, "Y");

				icon_set_new.setVisibility(View.GONE);
			} else {
				editor.putString("SET_NEW_YN_" + LANG, "N");

				icon_set_new.setVisibility(View.VISIBLE);
			}

			editor.apply();
		} else {

			icon_set_new.setVisibility(View.GONE);
		}

	}
	public void setCloseDialog(AlertDialog alertDialog) {
		this.m_alertDialog = alertDialog;
	}

	/**
	 * Lets other code trigger a full rebuild using the same RESULT_OK rule as onActivityResult.
	 */
	public void setRefresh(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			SetList();
		}
	}
	private void makeToast(String strMsg, int nDuration) {
		// One Toast instance is reused, so a new message replaces the text of the previous one
		// instead of queuing another toast.
		mToast.setText(strMsg);
		mToast.setDuration(nDuration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The global reference is cleared only if it still points to this instance, so a newer
		// SuppleMain already registered is left in place.
		if (((App) getApplicationContext()).gSuppleActivity == this) {
			((App) getApplicationContext()).gSuppleActivity = null;
		}
		
		// Which viewer is destroyed depends on whether that package is installed: pdfView1 when it
		// is not, pdfView when it is.
		if(!(Common.isAppInstalled(this, "com.jiwoosoft.pdfviewer"))) {
			if(pdfView1!=null) pdfView1.onDestroy();
		}
		else {
			if(pdfView!=null) pdfView.onDestroy();
		}
	}
	@Override
	public void onBackPressed() {
		// Back, and the btn_back button that calls this method, always returns to MainMenu with
		// CLEAR_TOP and SINGLE_TOP and finishes this activity.
		Intent intent1= new Intent(this, MainMenu.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent1);
		finish();
	}
	public String getCurrLangSnm() {
		return curr_lang_snm;
	}
}
