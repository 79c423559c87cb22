/*
 * Shows two lists for the language chosen in shared preferences: a sermon list, and a "mose" list
 * that is shown only when the intent allows it and the language supports it. Each row gets a
 * status code built from the server's availability flags and the local download record. SetList
 * drives every refresh: it loads download records into maps keyed by item number, builds the row
 * lists from them, then RefreshPrepareInfo decides what is visible, and goElohimCategory restores
 * the saved scroll position. The static target ("SERMON" or "MOSE") is shared by all instances and
 * selects the highlighted tab and which zip is unpacked after a download result.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.teltevik.wmcsermon.Adapter.MoseAdapter;
import org.teltevik.wmcsermon.Adapter.SermonAdapter;
import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.MoseDownloadInfo;
import org.teltevik.wmcsermon.sub.TruthDownloadInfo;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;
import org.teltevik.wmcsermon.util.DLog;

public class ElohimMain extends BaseActivity {

	/**
	 * Tag passed to every DLog call in this activity.
	 */
	private final String THIS_FILE = "ElohimMain";

	/**
	 * Both adapters are created once in SetList and reused; later refreshes refill their row lists
	 * in place and change their language fields directly.
	 */
	private SermonAdapter mTruthAdapter;
	private MoseAdapter mMoseAdapter;

	private ListView truthView = null;
	private ListView moseView = null;
	private TextView txt_disp_no_data = null;

	private SharedPreferences prefs = null;
	/**
	 * Default of 2 matches the "set_language" default read in onCreate and onResume.
	 */
	private int curr_lang_gb = 2;
	private String curr_lang_snm = "eng";
	private String device_locale = "";

	private Button btn_truth = null;
	private Button btn_moses = null;
	private ImageButton icon_set_new;

	/**
	 * One map per sermon row with keys sermon_no, sermon_title, mp3_version_cd, label_sermon_no
	 * and data_status_cd; local_mp3_version_cd is added only when a download record exists.
	 */
	private final ArrayList<HashMap<String, Object>> sermonList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Keyed by sermon_no as a string; getTruthDownloadInfo must fill it before initTrueListAdapter
	 * reads it.
	 */
	private final HashMap<String, TruthDownloadInfo> truthDownloadList = new HashMap<String, TruthDownloadInfo>();

	private final ArrayList<HashMap<String, Object>> moseList = new ArrayList<HashMap<String, Object>>();
	private final HashMap<String, MoseDownloadInfo> moseDownloadList = new HashMap<String, MoseDownloadInfo>();

	/**
	 * Status codes "0" to "7", stored as strings under data_status_cd. Each row starts at "0" (the
	 * same as DATA_STATUS_1), but the branch chains below always overwrite it.
	 */
	private final String DATA_STATUS_1 = "0";
	private final String DATA_STATUS_2 = "1";
	private final String DATA_STATUS_3 = "2";
	private final String DATA_STATUS_4 = "3";
	private final String DATA_STATUS_5 = "4";
	private final String DATA_STATUS_6 = "5";
	private final String DATA_STATUS_7 = "6";
	private final String DATA_STATUS_8 = "7";

	/**
	 * Static, so a value set through setTarget survives into other instances; onCreate and
	 * onBackPressed reset it to "SERMON".
	 */
	private static String target = "SERMON";

	/**
	 * With curr_lang_snm "eng", the sermon download name becomes "sermon_eng.zip" and the mose one
	 * "mose_eng.zip".
	 */
	public final String _SERMON_FILE_NM = "sermon_";
	public final String _MOSE_FILE_NM = "mose_";
	public final String _APP_DATA_PATH = "/data/";

	/**
	 * MOSE_USE_YN is recomputed by SetMoseUseYn from OUT_MOSE_USE_YN, which comes from the intent
	 * and is passed back to MainMenu unchanged.
	 */
	private String MOSE_USE_YN = null;
	private String OUT_MOSE_USE_YN = null;

	/**
	 * Upper bound on sermon_no in the sermon queries; it also chooses the grouping rule in
	 * initTrueListAdapter. At 0, no sermon rows are selected.
	 */
	private int limitNo = 0;

	private Toast mToast;

	/**
	 * Registered via setCloseDialog and closed after any activity result except request code 200.
	 */
	private AlertDialog m_alertDialog = null;

	/**
	 * Registered via setRefreshTrash; switched to the delete state when request 200 returns OK.
	 */
	private ImageButton mm_img_audio_download = null;
	private TextView mm_txt_audio_download = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.elohim);

		((App) getApplicationContext()).gElohimActivity = this;

		// A single Toast reused by makeToast instead of creating one per message.
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);

		prefs = this.getSharedPreferences("wmc_sermon", MODE_PRIVATE);
		int default_lang_gb = prefs.getInt("set_language", 2);
		device_locale = Locale.getDefault().getLanguage();

		curr_lang_gb = default_lang_gb;
		// The short name is used in zip file names and the unzip path, and is handed to the
		// adapters.
		curr_lang_snm = AcademyDBComm.GetLangShortName(this, Integer.toString(curr_lang_gb));

		// Must run before SetMoseUseYn, which changes btn_moses, moseView and the layout params of
		// btn_truth.
		InitViews();

		OUT_MOSE_USE_YN = getIntent().getStringExtra("OUT_MOSE_USE_YN");
		SetMoseUseYn();

		limitNo = getIntent().getIntExtra("limitNo", 0);

		// A new instance always starts on the sermon tab, whatever an earlier instance left in the
		// static field.
		target = "SERMON";

		SetList();

		// If the stored external storage path fails the check, a non-cancelable dialog sends the
		// user to Setting.
		if (!Common.checkMicroSDCard(prefs.getString("ext_staorage_path", ""))) {
			CheckExternalMemoryValidation();
		}
		
	}

	private void InitViews() {

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(view -> onBackPressed());

		ImageButton btn_query = (ImageButton) findViewById(R.id.btn_query);
		// The search screen gets the limits from preferences, not from this activity's intent
		// values.
		btn_query.setOnClickListener(view -> {
			Intent mainIntent = new Intent(ElohimMain.this,
					SearchViewMain.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.putExtra("OUT_MOSE_USE_YN",
					prefs.getString("OUT_MOSE_USE_YN", "N"));
			mainIntent.putExtra("limitNo", prefs.getInt("limitNo", 0));
			mainIntent.putExtra("OUT_PREACH_PASS_YN",
					prefs.getString("OUT_PREACH_PASS_YN", "N"));
			mainIntent.putExtra("preachLimitNo", prefs.getInt("preachLimitNo", 0));
			startActivity(mainIntent);
		});

		icon_set_new = (ImageButton) findViewById(R.id.icon_set_new);
		// Both this icon and the settings button open Setting with TARGET_FLAG "E" and finish this
		// activity.
		icon_set_new.setOnClickListener(view -> {
			final Intent mainIntent = new Intent(ElohimMain.this, Setting.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.putExtra("TARGET_FLAG", "E");
			startActivity(mainIntent);
			finish();
		});

		ImageButton btn_setting = (ImageButton) findViewById(R.id.btn_setting_);
		btn_setting.setOnClickListener(view -> {
			Intent mainIntent = new Intent(ElohimMain.this, Setting.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mainIntent.putExtra("TARGET_FLAG", "E");
			startActivity(mainIntent);
			finish();
		});
		truthView = (ListView) findViewById(R.id.sermonview);
		moseView = (ListView) findViewById(R.id.moseview);
		txt_disp_no_data = (TextView) findViewById(R.id.txt_disp_no_data);

		btn_truth = (Button) findViewById(R.id.btn_truth);
		// Switches only the visible list and scrolls it to the top; the static target is left
		// unchanged.
		btn_truth.setOnClickListener(view -> {
			setButtonSetting("SERMON");
			truthView.setSelection(0);
		});

		btn_moses = (Button) findViewById(R.id.btn_moses);
		btn_moses.setOnClickListener(view -> {
			setButtonSetting("MOSE");
			moseView.setSelection(0);
		});

	}

	/**
	 * 설교 Adapter
	 * 
	 * @param i_lang_gb
	 */
	private void initTrueListAdapter(int i_lang_gb) {

		// Item rows come from the database opened by DBmanagerData, while download records come
		// from the one opened by DBmanager in getTruthDownloadInfo.
		DBmanagerData dbMgr = new DBmanagerData(this);
		SQLiteDatabase db = dbMgr.openDB();

		sermonList.clear();

		// Columns are read by index below: 0 number, 1 title, 2 script flag, 3 mp3 flag, 4 server
		// mp3 version with null turned into 0.
		String selStm = "select sermon_no, sermon_title, script_yn, mp3_yn, ifnull(mp3_version_cd,0) from t_sermon_info where lang_id = "
				+ i_lang_gb + " and sermon_no" + " <=" + limitNo;

		Cursor cursor = db.rawQuery(selStm, null);

		try {

			// The total row count lets the grouping step avoid opening a group after the last row.
			int size = cursor.getCount();
			int grp_no = 1;
			// label_sermon_no numbers rows inside a group and restarts at 1 when a group opens;
			// max_cnt is the 1-based position across all rows.
			int label_sermon_no = 1;
			int max_cnt = 1;
			int local_mp3_cd = 0;
			int local_script_cd = 0;

			while (cursor.moveToNext()) {

				boolean is_avail_script = false;
				boolean is_avail_mp3 = false;
				String data_status_cd = "0";

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("sermon_no", cursor.getString(0));
				map.put("sermon_title", cursor.getString(1));
				map.put("mp3_version_cd", cursor.getInt(4));
				map.put("label_sermon_no", label_sermon_no);
				label_sermon_no++;

				// The server flags count as available only when the column is the string "1".
				is_avail_script = cursor.getString(2).equals("1") ? true : false;
				is_avail_mp3 = cursor.getString(3).equals("1") ? true : false;

				TruthDownloadInfo truthDownloadInfo = truthDownloadList
						.get(cursor.getString(0));

				if (truthDownloadInfo != null) {
					// A local mp3 counts as downloaded only when its version is above 0; the join
					// maps a missing download row to version 0.
					if (truthDownloadInfo.getMp3_version_cd() > 0) {
						local_mp3_cd = 1;
					} else {
						local_mp3_cd = 0;
					}
					if (truthDownloadInfo.getScript_yn() != null
							&& truthDownloadInfo.getScript_yn().equals("1")) {
						local_script_cd = 1;
					} else {
						local_script_cd = 0;
					}
					map.put("local_mp3_version_cd", truthDownloadInfo.getMp3_version_cd());

				} else {
					local_mp3_cd = 0;
					local_script_cd = 0;
				}

				// Examples: server mp3 "1" with no local mp3 gives "7"; local version 3 with
				// script "1" gives "1"; no local files, server mp3 "0" and script "1" gives "5".
				if (is_avail_mp3 && (local_mp3_cd == 0)) { // 서버정보 (mp3 o) -> 다운 可
					data_status_cd = DATA_STATUS_8;
				} else if ((local_mp3_cd == 1) && (local_script_cd == 1)) { // (mp3 o. s. o)
					data_status_cd = DATA_STATUS_2;
				} else if ((local_mp3_cd == 1) && (local_script_cd == 0)) { // (mp3 o. s. x)
					data_status_cd = DATA_STATUS_3;
				} else if ((local_mp3_cd == 0) && (local_script_cd == 1)) { // (mp3 x. s. o)
					data_status_cd = DATA_STATUS_4;
				} else if (is_avail_mp3) { // (mp3 x. s. x)
					data_status_cd = DATA_STATUS_5;
				} else if (!is_avail_mp3 && is_avail_script) { // (mp3 x <- 서버정보, s. o)
					data_status_cd = DATA_STATUS_6;
				} else if (!is_avail_mp3 && !is_avail_script) { // (mp3 x. s. x)
					data_status_cd = DATA_STATUS_7;
				}
				map.put("data_status_cd", data_status_cd);

				// Only the first row opens group "1", before the row is added.
				if (max_cnt == 1 && grp_no == 1) {
					mTruthAdapter.addSeparatorItem(String.valueOf(grp_no));
				}
				sermonList.add(map);

				// every 10 items a new group starts, up to the group limit of the current limitNo
				if (max_cnt % 10 == 0 && ((limitNo == 50) ? (grp_no <= 4) : (grp_no < 3))) {
					if (max_cnt % 10 == 0 && limitNo == 10) {
						DLog.v(THIS_FILE, "limitNo=>" + limitNo);
					} else if (max_cnt < size) {
						grp_no++;
						mTruthAdapter.addSeparatorItem(String.valueOf(grp_no));
						label_sermon_no = 1;
					}
				}

				max_cnt++;
			}
		} catch (Exception ex) {
			// An exception ends the loop and is logged; rows already added stay, and
			// notifyDataSetChanged still runs.
			DLog.v(THIS_FILE, ex.getMessage());
		} finally {
			cursor.close();
			dbMgr.close();
		}
		mTruthAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds truthDownloadList from scratch, with one entry per row of t_sermon.
	 */
	private void getTruthDownloadInfo(int lang_id) {
		truthDownloadList.clear();
		DBmanager dbMgr = new DBmanager(this);
		SQLiteDatabase db = dbMgr.openDB();

		// Because of the left join, every t_sermon row appears, with version 0 and a null script
		// flag when there is no match. The limitNo test sits in the join condition, so it limits
		// matches, not t_sermon rows.
		String selStr = " select a.sermon_no, ifnull(b.mp3_version_cd,0), b.script_yn "
				+ " from t_sermon a left outer join t_download_info b "
				+ " on (a.sermon_no = b.sermon_no and b.lang_id = "
				+ lang_id
				+ " and a.sermon_no <= " + limitNo + ")";

		Cursor rs = db.rawQuery(selStr, null);

		try {
			if (rs.getCount() > 0) {
				try {
					while (rs.moveToNext()) {
						String sermon_no = rs.getString(0);
						int mp3_version_cd = rs.getInt(1);
						String script_yn = rs.getString(2);

						truthDownloadList.put(sermon_no, new TruthDownloadInfo(
								sermon_no, mp3_version_cd, script_yn));

					}
				} catch (Exception e) {
					// A failure mid-read keeps the entries already put and is only logged.
					DLog.v(THIS_FILE, e.getMessage());
				}
			}
		} finally {
			rs.close();
			dbMgr.close();
		}
	}

	/**
	 * Same approach as getTruthDownloadInfo but without the limitNo condition; a missing script
	 * flag becomes 0, so getString returns "0" instead of null.
	 */
	private void getMoseDownloadInfo(int lang_id) {
		moseDownloadList.clear();
		DBmanager dbMgr = new DBmanager(this);
		SQLiteDatabase db = dbMgr.openDB();

		String selStr = " select a.mose_no, ifnull(b.mp3_version_cd,0), ifnull(b.script_yn,0) "
				+ " from t_mose a left outer join t_download_mose_info b "
				+ " on (a.mose_no = b.mose_no and b.lang_id = " + lang_id + ")";

		Cursor rs = db.rawQuery(selStr, null);

		try {
			if (rs.getCount() > 0) {
				try {
					while (rs.moveToNext()) {

						String mose_no = rs.getString(0);
						int mp3_version_cd = rs.getInt(1);
						String script_yn = rs.getString(2);

						moseDownloadList.put(mose_no, new MoseDownloadInfo(mose_no,
								mp3_version_cd, script_yn));

					}
				} catch (Exception e) {
					DLog.v(THIS_FILE, e.getMessage());
				}
			}
		} finally {
			rs.close();
			dbMgr.close();
		}
	}

	/**
	 * Builds moseList the same way as the sermon rows, with no limitNo filter and fixed group
	 * numbers starting at "6".
	 */
	private void initMoseListAdapter(int i_lang_gb) {

		DBmanagerData dbMgr = new DBmanagerData(this);
		SQLiteDatabase db = dbMgr.openDB();

		moseList.clear();

		String selStm = "select mose_no, mose_title, script_yn, mp3_yn,  ifnull(mp3_version_cd,0) from t_mose_info where lang_id = "
				+ i_lang_gb;

		Cursor cursor = db.rawQuery(selStm, null);

		// Group numbering starts at 6, so separators are labeled "6" and "7".
		int grp_no = 6;
		int label_mose_no = 1;
		int max_cnt = 1;
		// These locals persist across rows but are reassigned on both branches for every row.
		int local_mp3_cd = 0;
		int local_script_cd = 0;

		try {

			while (cursor.moveToNext()) {

				boolean is_avail_script = false;
				boolean is_avail_mp3 = false;
				String data_status_cd = "0";

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("mose_no", cursor.getString(0));
				map.put("mose_title", cursor.getString(1));
				map.put("mp3_version_cd", cursor.getInt(4));
				map.put("label_mose_no", label_mose_no);
				label_mose_no++;

				// TODO mp3_yn 에 따라 image 처리
				is_avail_script = cursor.getString(2).equals("1") ? true : false;
				is_avail_mp3 = cursor.getString(3).equals("1") ? true : false;

				MoseDownloadInfo moseDownloadInfo = moseDownloadList.get(cursor
						.getString(0));

				if (moseDownloadInfo != null) {
					if (moseDownloadInfo.getMp3_version_cd() > 0) {
						local_mp3_cd = 1;
					} else {
						local_mp3_cd = 0;
					}
					if (moseDownloadInfo.getScript_yn() != null
							&& moseDownloadInfo.getScript_yn().equals("1")) {
						local_script_cd = 1;
					} else {
						local_script_cd = 0;
					}
					map.put("local_mp3_version_cd", moseDownloadInfo.getMp3_version_cd());

				} else {
					local_mp3_cd = 0;
					local_script_cd = 0;
				}

				// Same decision order as the sermon list, with nonzero tests in place of equality
				// with 1.
				if (is_avail_mp3 && (local_mp3_cd == 0)) { // 서버정보 (mp3 o) -> 다운 可
					data_status_cd = DATA_STATUS_8;
				} else if ((local_mp3_cd != 0) && (local_script_cd != 0)) { // (mp3 o. s. o)
					data_status_cd = DATA_STATUS_2;
				} else if ((local_mp3_cd != 0) && (local_script_cd == 0)) { // (mp3 o. s. x)
					data_status_cd = DATA_STATUS_3;
				} else if ((local_mp3_cd == 0) && (local_script_cd != 0)) { // (mp3 x. s. o)
					data_status_cd = DATA_STATUS_4;
				} else if (is_avail_mp3) { // (mp3 x. s. x)
					data_status_cd = DATA_STATUS_5;
				} else if (!is_avail_mp3 && is_avail_script) { // (mp3 x <- 서버정보, s. o)
					data_status_cd = DATA_STATUS_6;
				} else if (!is_avail_mp3 && !is_avail_script) { // (mp3 x. s. x)
					data_status_cd = DATA_STATUS_7;
				}

				map.put("data_status_cd", data_status_cd);

				if (max_cnt == 1 && grp_no == 6) {
					mMoseAdapter.addSeparatorItem(String.valueOf(grp_no));
				}
				moseList.add(map);

				// Only one further group opens, at row 10; all later rows stay in group 7, labeled
				// from 1 onward.
				if (max_cnt % 10 == 0 && (grp_no < 7)) {
					grp_no++;
					mMoseAdapter.addSeparatorItem(String.valueOf(grp_no));
					label_mose_no = 1;
				}

				max_cnt++;
			}
		} catch (Exception ex) {
			DLog.v(THIS_FILE, ex.getMessage());
		} finally {
			cursor.close();
			dbMgr.close();
		}
		mMoseAdapter.notifyDataSetChanged();
	}

	private void SetList() {

		// The title is looked up for the current language and the device locale, and passed to the
		// adapters when they are created.
		String mLangTitle = AcademyDBComm.GetLangTitle(this,
				Integer.toString(curr_lang_gb), device_locale);

		if (mTruthAdapter == null) {
			mTruthAdapter = new SermonAdapter(getLayoutInflater(), this,
					sermonList, curr_lang_snm, curr_lang_gb, mLangTitle);
		}
		// Download records are loaded first because building each row looks them up.
		getTruthDownloadInfo(curr_lang_gb);
		initTrueListAdapter(curr_lang_gb);

		if (truthView == null)
			truthView = (ListView) findViewById(R.id.sermonview);

		truthView.setAdapter(mTruthAdapter);

		// The mose list is rebuilt only when SetMoseUseYn has enabled it; otherwise its previous
		// rows are left as they are.
		if ("Y".equals(MOSE_USE_YN)) {
			if (mMoseAdapter == null) {
				mMoseAdapter = new MoseAdapter(getLayoutInflater(), this,
						moseList, curr_lang_snm, curr_lang_gb, mLangTitle);
			}
			if (moseView == null)
				moseView = (ListView) findViewById(R.id.moseview);

			getMoseDownloadInfo(curr_lang_gb);
			initMoseListAdapter(curr_lang_gb);

			moseView.setAdapter(mMoseAdapter);
		}

		// Visibility must be settled before goElohimCategory, which picks the list to scroll by
		// checking which one is visible.
		RefreshPrepareInfo();

		goElohimCategory();
	}

	public void RefreshPrepareInfo() {

		// NeedUpdScript gets the language id and target. Only a result of -1 leaves sermon_status
		// at 0; any other value hides the message view and lets setButtonSetting show the list.
		int prepare_status = AcademyDBComm.NeedUpdScript(this, Integer.toString(curr_lang_gb), target);

		int sermon_status = 0;
		if (prepare_status < 1) {
			// 언어 준비중인 경우 비활성화 표시 변경
			if (prepare_status == -1) {
				txt_disp_no_data.setVisibility(View.VISIBLE);
			} else {
				txt_disp_no_data.setVisibility(View.GONE);
				sermon_status = 1;
			}
		} else {
			txt_disp_no_data.setVisibility(View.GONE);
			sermon_status = 1;
		}

		if (target.equals("SERMON")) {
			if (sermon_status == 1) {
				setButtonSetting(target);
			} else {
				// Both lists are hidden, and the message view shows the text picked by
				// prepare_status.
				truthView.setVisibility(View.GONE);
				moseView.setVisibility(View.GONE);
				if (prepare_status == -1) {
					txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));
				} else {
					txt_disp_no_data.setText(getResources().getString(R.string.no_data));
				}
			}

		} else if (target.equals("MOSE")) {
			if (sermon_status == 1) {
				setButtonSetting(target);
			} else {
				truthView.setVisibility(View.GONE);
				moseView.setVisibility(View.GONE);
				if (prepare_status == -1) {
					txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));
				} else {
					txt_disp_no_data.setText(getResources().getString(R.string.no_data));
				}
			}
		}

	}

	private void goElohimCategory() {
		// Restores the saved position of whichever list is visible; if neither is visible, nothing
		// is scrolled.
		if (truthView.getVisibility() == View.VISIBLE) {
			int idx = prefs.getInt("Truth_ListIndex", 0);
			truthView.setSelection(idx);
		}

		else if (moseView.getVisibility() == View.VISIBLE) {
			int idx = prefs.getInt("Moses_ListIndex", 0);
			moseView.setSelection(idx);
		}

	}

	/**
	 * Public entry point for a full rebuild of both lists and their visibility.
	 */
	public void UpdateListAdapter() {
		SetList();
	}

	public void setButtonSetting(String type) {

		// Both lists are made visible first and one is then hidden, so a type other than "SERMON"
		// or "MOSE" leaves both visible.
		truthView.setVisibility(View.VISIBLE);
		moseView.setVisibility(View.VISIBLE);

		if (type.equals("SERMON")) {
			btn_truth.setBackgroundResource(R.drawable.mainbutton_shape);
			btn_truth.setTextColor(ContextCompat.getColor(this, R.color.white));
			btn_moses.setBackgroundResource(R.drawable.mainbutton1_shape);
			btn_moses.setTextColor(ContextCompat.getColor(this, R.color.btn_main_color));
			truthView.setVisibility(View.VISIBLE);
			moseView.setVisibility(View.GONE);
		} else if (type.equals("MOSE")) {

			btn_moses.setBackgroundResource(R.drawable.mainbutton1_shape_);
			btn_moses.setTextColor(ContextCompat.getColor(this, R.color.white));
			btn_truth.setBackgroundResource(R.drawable.mainbutton_shape_);
			btn_truth.setTextColor(ContextCompat.getColor(this, R.color.btn_main_color));
			truthView.setVisibility(View.GONE);
			moseView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Stores a dialog that onActivityResult closes later.
	 */
	public void setCloseDialog(AlertDialog alertDialog) {
		m_alertDialog = alertDialog;
	}

	/**
	 * Stores the download button views of a row so onActivityResult can switch them to the delete
	 * state.
	 */
	public void setRefreshTrash(ImageButton mm_img_audio_download, TextView mm_txt_audio_download) {

		this.mm_img_audio_download = mm_img_audio_download;
		this.mm_txt_audio_download = mm_txt_audio_download;

	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent i) {

	
		super.onActivityResult(requestCode, responseCode, i);
		
		// Request 200 with OK: the stored row views become a delete control with tag "delete",
		// then the lists are rebuilt.
		if (requestCode == 200) {
			if (responseCode == RESULT_OK) {

				if (mm_img_audio_download != null) {
					mm_img_audio_download.setImageResource(R.drawable.ico_trash);
					mm_img_audio_download.setTag("delete");
				}
				if (mm_txt_audio_download != null) {
					mm_txt_audio_download
							.setTextColor(Color.parseColor("#999999"));
					mm_txt_audio_download.setText(getResources().getString(R.string.delete));
					mm_txt_audio_download.setTag("delete");
				}

				SetList(); 	
			}
		} else if (requestCode == 400) {

			DLog.v(THIS_FILE, "result = " + responseCode);
			if (responseCode == RESULT_OK) {
				SetList();
			} else {
				// A result code of -100 for request 400 is reported as a data error; other
				// failures are ignored.
				if (responseCode == -100) {
					makeToast(getString(R.string.err_data));
				}
			}

		} else if (requestCode == 100) {
			// Request 100 with OK: for target "MOSE" and short name "eng", this unzips
			// getFilesDir()/download/mose_eng.zip into the language folder under
			// Common.MY_STORAGE_PATH.
			if (responseCode == RESULT_OK) {

				String _FILE_NM = "";

				if (target.equals("SERMON")) {
					_FILE_NM = _SERMON_FILE_NM + curr_lang_snm + ".zip";

				} else if (target.equals("MOSE")) {
					_FILE_NM = _MOSE_FILE_NM + curr_lang_snm + ".zip";
				}

				File f = new File(getFilesDir() + "/download/", _FILE_NM);

				String sdPath = Common.MY_STORAGE_PATH + _APP_DATA_PATH + "/" + curr_lang_snm;

				Common.ScriptUnzipFile(this, curr_lang_snm, f.getAbsolutePath(), sdPath, target);
			}
		}
		// Runs after every result, including unhandled codes, to show the tab that matches target
		// again.
		setButtonSetting(target);
		
		
		if (requestCode != 200) {
			// The dialog reference is kept after closing, so a later non-200 result calls cancel
			// and dismiss on it again.
			if ( m_alertDialog != null) {
				m_alertDialog.cancel();
				m_alertDialog.dismiss();
				
			}
		}
	}

	private void CheckExternalMemoryValidation() {

		// The only button opens Setting with roadNo 1; this activity is not finished.
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(getResources().getString(R.string.app_name));
		alertDlg.setMessage(getResources().getString(
				R.string.err_cant_file_storage));
		alertDlg.setNegativeButton(getResources()
				.getString(R.string.btn_confirm),
				(dialog, button) -> {
					Intent mainIntent = new Intent(ElohimMain.this,
							Setting.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mainIntent.putExtra("roadNo", 1);
					startActivity(mainIntent);
				});
		alertDlg.setCancelable(false);
		alertDlg.show();
	}

	@Override
	protected void onResume() {

		
		int default_lang_gb = prefs.getInt("set_language", 2);

		String file_dn_yn = "0";
		if (prefs.contains("set_file_download")) {
			file_dn_yn = prefs.getString("set_file_download", "0");
		}

		// On the first resume in the process, bAppStarted is false and onCreate has already built
		// the lists, so only the flag is set. Later resumes rebuild when the download flag is "1"
		// or the saved language differs.
		if ((Common.bAppStarted && "1".equals(file_dn_yn))
				|| (Common.bAppStarted && curr_lang_gb != default_lang_gb)) {

			curr_lang_gb = default_lang_gb;
			curr_lang_snm = AcademyDBComm.GetLangShortName(this,
					Integer.toString(curr_lang_gb));

			// The reused adapters get the new language before SetList refills their rows.
			mTruthAdapter.curr_lang_gb = curr_lang_gb;
			mTruthAdapter.curr_lang_snm = curr_lang_snm;

			// TODO mose_yn 에 대해 문의
			SetMoseUseYn();
			if ("Y".equals(MOSE_USE_YN)) {
				if (mMoseAdapter != null) {
					mMoseAdapter.curr_lang_gb = curr_lang_gb;
					mMoseAdapter.curr_lang_snm = curr_lang_snm;
				}
			}
			SetList();
		}

		if (!Common.bAppStarted) {

			Common.bAppStarted = true;

			
		}
		// The step label is pushed to both adapters on every resume.
		String disp_Step = getResources().getString(R.string.step);

		if (mTruthAdapter != null)
			mTruthAdapter.disp_Step = disp_Step;

		if (mMoseAdapter != null)
			mMoseAdapter.disp_Step = disp_Step;

		if (Common.isShowSoftKeyboard(this))
			Common.hideSoftKeyboard(this);

		getNewNoticeInfo();

		super.onResume();

	}

	/**
	 * Three outcomes: disabled by the intent (tab and list hidden), allowed but unsupported for
	 * the language (tab hidden), or enabled (tab and list shown).
	 */
	private void SetMoseUseYn() {

		MOSE_USE_YN = "N";

		if (OUT_MOSE_USE_YN.equals("Y")) {

			boolean is_support_mose = AcademyDBComm.IsSupportMoseScript(this, Integer.toString(curr_lang_gb));

			if (is_support_mose) {
				MOSE_USE_YN = "Y";
				// false removes the right margin of the sermon button so it sits next to the mose
				// button; true mirrors the left margin.
				setOnlyButton(false);
				btn_moses.setVisibility(View.VISIBLE);
				moseView.setVisibility(View.VISIBLE);
			} else {
				btn_moses.setVisibility(View.GONE);
				setOnlyButton(true);
			}

		} else {

			btn_moses.setVisibility(View.GONE);
			moseView.setVisibility(View.GONE);
			setOnlyButton(true);
		}
	}
	
	private void getNewNoticeInfo() {
		String langSNM;
		// Reads the language into a local with its own default of 1, separate from the
		// curr_lang_gb field.
		int curr_lang_gb = prefs.getInt("set_language", 1);
		switch (curr_lang_gb) {
		case 3:
			langSNM = "SPA";
			break;
		case 1:
			langSNM = "KOR";
			break;
		case 2:
			langSNM = "ENG";
			break;
		case 11:
			langSNM = "POR";
			break;
		default:
			langSNM = "ENG";

		}

		// Once SET_NEW_YN_ for the language is "Y", no more counts are made and the new icon stays
		// hidden. While it is "N", a zero count switches it to "Y".
		if ("N".equals(prefs.getString("SET_NEW_YN_" + langSNM, "N"))) {
			SharedPreferences.Editor editor = prefs.edit();
			int newObjCount = AcademyDBComm.getNewNoticeInfo(langSNM, this);
			if (newObjCount == 0) {
				editor.putString("SET_NEW_YN_" + langSNM, "Y");
				icon_set_new.setVisibility(View.GONE);
			} else {
				editor.putString("SET_NEW_YN_" + langSNM, "N");
				icon_set_new.setVisibility(View.VISIBLE);
			}

			editor.apply();
		} else {
			icon_set_new.setVisibility(View.GONE);
		}

	}
	
	

	private void setOnlyButton(boolean work) {

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_truth
				.getLayoutParams();
		// Example: a left margin of 8 gives a right margin of 8 when the sermon button stands
		// alone, and 0 when the mose button follows.
		layoutParams.rightMargin = work ? layoutParams.leftMargin : 0;

		btn_truth.setLayoutParams(layoutParams);

	}

	/**
	 * Writes the static field, so the change reaches every instance.
	 */
	public void setTarget(String target) {
		ElohimMain.target = target;
	}

	private void makeToast(String text) {
		// Reusing one Toast means a new message replaces the text of the previous one.
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Reset before leaving so a later instance starts on the sermon tab; MainMenu gets back
		// the original extras.
		target = "SERMON";
		Intent mainIntent = new Intent(ElohimMain.this, MainMenu.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainIntent.putExtra("OUT_MOSE_USE_YN", OUT_MOSE_USE_YN);
		mainIntent.putExtra("limitNo", limitNo);
		startActivity(mainIntent);
		finish();
	}

}
