/*
 * Shows a two-tab screen of numbered lessons for the growing or preaching dataset: one tab lists
 * them by group and one by topic, each with its own ListView and GrowingAdapter. SetList drives
 * the load. For each tab it first reads per-lesson download info through DBmanager into a map
 * keyed by lesson number. It then reads the lesson rows through DBmanagerData, joins each row to
 * that map, derives PDF, text, video and audio status codes, and inserts group separators. The
 * static target picks the tab that RefreshPrepareInfo shows, and the visible list decides what the
 * jump menu scrolls. Results from other screens, a language change or a download flag seen in
 * onResume rebuild both lists through SetList.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.teltevik.wmcsermon.Adapter.ArrayAdapterSubGrowing;
import org.teltevik.wmcsermon.Adapter.GrowingAdapter;
import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingDownloadInfo;
import org.teltevik.wmcsermon.sub.PdfView;
import org.teltevik.wmcsermon.sub.PdfView1;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;
import org.teltevik.wmcsermon.util.DLog;

public class GrowingMain extends BaseActivity {
	
	/**
	 * Tag passed to DLog when a database read fails.
	 */
	private final String THIS_FILE = "GrowingMain";
	
	//GROWING or PREACHING
	private String dataset_type;
	
	/**
	 * Language code and short name; these defaults are replaced in onCreate by the saved
	 * set_language preference before any list is built.
	 */
	private int curr_lang_gb = 2;
	private String curr_lang_snm = "eng";

	// ----- Class var
	private final ArrayList<HashMap<String,Object>> groupList = new ArrayList<>();
	/**
	 * Download info for the group tab, keyed by lesson number as a string; getDownloadInfo fills
	 * it and GroupListAdapter reads it row by row, so it must be loaded before the lesson rows.
	 */
	private final HashMap< String, GrowingDownloadInfo> groupDownloadList = new HashMap<>();
	/**
	 * Rows for the topic tab, one map per lesson, shared with mGrowingTopicAdapter and refilled in
	 * place by GroupListAdapter.
	 */
	private final ArrayList<HashMap<String,Object>> topicList = new ArrayList<>();
	private final HashMap< String, GrowingDownloadInfo> topicDownloadList = new HashMap<>();

	/**
	 * One entry per group header (row count and group name) in the order headers were added;
	 * common_more_selected builds the jump menu from it.
	 */
	private final List<GrowingDownloadInfo> group_Download = new ArrayList<>();
	private final List<GrowingDownloadInfo> topic_Download = new ArrayList<>();

	/**
	 * Static, so its value outlives one activity instance; onCreate resets it to the group tab and
	 * setTarget changes it from outside.
	 */
	private static String target = "GROWING_GROUP";

	private GrowingAdapter mGrowingGroupAdapter;
	private GrowingAdapter mGrowingTopicAdapter;

	// ----- Global Var
	private int g_req_position = 0;	//Menu Clicked Place Number
	/**
	 * One Toast is reused by makeToast, so a new message replaces the text of the shown one.
	 */
	private Toast mToast;
	/**
	 * Preaching access values taken from the launching intent; they feed the SQL builders and are
	 * handed back to MainMenu in onBackPressed.
	 */
	private int preachLimitNo = 0;
	private String OUT_PREACH_PASS_YN = "N";

	// -----
	private ListView groupView, topicView;
	
	private SharedPreferences prefs;

	private String device_locale;
	private Button btn_group, btn_topic;
	
	//Refresh Trash Button
	private Button btn_open = null;
	/**
	 * Views registered through setRefreshTrash; onActivityResult switches them to the delete state
	 * after a result.
	 */
	private ImageButton m_img_download = null;
	private TextView m_txt_download = null;

	//Notification Dialog for download from the menu search
	private AlertDialog m_alertDialog;

	/**
	 * Message shown in place of both lists while data is missing.
	 */
	private TextView txt_disp_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this instance in the App object so other code can reach it; onDestroy clears
		// that reference.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.growing);
		((App)getApplicationContext()).gGrowingMainActivity = this;
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		
		// ----- ----- Lang
		prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);
		// A stored 0 means no language has been chosen yet. The code then picks 2 (English), or 1
		// when the device language is Korean, and saves the choice so later reads and onResume see
		// the same code.
		int set_lang = prefs.getInt("set_language", 0);
		device_locale = Locale.getDefault().getLanguage();
		if(set_lang == 0){
			set_lang = 2; //English
			if(device_locale.equals("ko")){
				set_lang = 1; //KOR:1
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("set_language", set_lang);
		editor.apply();
		curr_lang_gb = set_lang;
		// The short name goes into the media file paths checked in GroupListAdapter, so it must be
		// set before SetList runs.
		curr_lang_snm = AcademyDBComm.GetLangShortName(this,Integer.toString(set_lang)); //eng, por, kor

		// Because target is static, this reset keeps a tab chosen in an earlier instance from
		// carrying over.
		target = "GROWING_GROUP";	//by default

		Intent intent = getIntent();
		//GROWING or PREACHING
		dataset_type = intent.getStringExtra("dataset_type");

		// ----- ----- seg::common use ui
		InitViews();
		
		// ----- ----- Preaching
		OUT_PREACH_PASS_YN = getIntent().getStringExtra("OUT_PREACH_PASS_YN");
		// The preaching values must be read before SetList, because the SQL builders use
		// preachLimitNo.
		preachLimitNo = getIntent().getIntExtra("preachLimitNo", 0);

		// ----- ----- SetList
		SetList();

	    //---------- Set_downloadfolder
	    String ext_storage_path=prefs.getString("ext_staorage_path", "");
	    // If the saved storage path fails the check, a dialog sends the user to Setting; the lists
	    // are already built by then.
	    if(!Common.checkMicroSDCard(ext_storage_path)){
	    	CheckExternalMemoryValidation();
	    }
	    
	}
	
	/**
	 * Wires the header buttons and the two tab buttons, and sets the title. It reads dataset_type,
	 * so it must run after the intent extras are read. The title is empty for any value other than
	 * GROWING or PREACHING.
	 */
	private void InitViews(){
		// ----- ----- back
		ImageButton back_btn = (ImageButton) this.findViewById(R.id.btn_back);
		back_btn.setOnClickListener(v -> onBackPressed());
		
		// ----- ----- common more
		ImageButton btn_more = (ImageButton) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(arg0 -> common_more_selected());
		
		// ----- ----- search
		ImageButton btn_query = (ImageButton) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(v -> {
			final Intent intent = new Intent(getApplicationContext(), SearchViewMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The search screen gets its access-control values from the preferences, not from this
			// activity's fields.
			intent.putExtra("OUT_MOSE_USE_YN", prefs.getString("OUT_MOSE_USE_YN", "N")); //Video Menu Access Control Role
			intent.putExtra("limitNo", prefs.getInt("limitNo", 0)); //Video Access Control Variables :: Number of channels
			
			//Preaching
			intent.putExtra("OUT_PREACH_PASS_YN", prefs.getString("OUT_PREACH_PASS_YN", "N"));
			intent.putExtra("preachLimitNo", prefs.getInt("preachLimitNo", 0));

			startActivity(intent);
			
		});

		//setting :: new notice
		ImageButton btn_set_new = (ImageButton) findViewById(R.id.icon_set_new);
		btn_set_new.setOnClickListener(v -> {
			final Intent intent = new Intent(getApplicationContext(), Setting.class);
			// Both settings buttons close this screen after opening Setting; they differ only in
			// whether dataset_type is passed along.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("TARGET_FLAG", "G");
			startActivity(intent);
			finish();
		});
		
		//setting
		ImageButton btn_setting = (ImageButton) this.findViewById(R.id.btn_setting_);
		btn_setting.setOnClickListener(v -> {
			final Intent intent = new Intent(getApplicationContext(), Setting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("TARGET_FLAG", "G");
			intent.putExtra("dataset_type", dataset_type);
			startActivity(intent);
			finish();
		});
		
		// ----- ----- list view
		groupView = this.findViewById(R.id.group_view);
		topicView = this.findViewById(R.id.topicview);
		
		txt_disp_no_data = this.findViewById(R.id.txt_disp_no_data);
		
		btn_group = this.findViewById(R.id.btn_group);
		// Each tab button restyles the buttons, scrolls its list to the top, tags the adapter with
		// the tab name and resets the saved jump position to 0.
		btn_group.setOnClickListener(v -> {
			setButtonSetting("GROWING_GROUP");
			groupView.setSelection(0);
			mGrowingGroupAdapter.mTarget = "GROWING_GROUP";
			g_req_position = 0;
		});
		btn_topic = this.findViewById(R.id.btn_topic);
		btn_topic.setOnClickListener(v -> {
			setButtonSetting("GROWING_TOPIC");
			topicView.setSelection(0);
			mGrowingTopicAdapter.mTarget = "GROWING_TOPIC";
			g_req_position = 0;
		});

		TextView txt_title = this.findViewById(R.id.growing_view);
		String title;

		if(dataset_type.equals("GROWING"))
			title = getResources().getString(R.string.title_growing);
		else if(dataset_type.equals("PREACHING"))
			title = getResources().getString(R.string.title_preaching);
		else
			title = "";
		txt_title.setText(title);
	}

	// ----- seg::list
	private void initGroupListAdapter(int _set_lang){

		// The SQL text is built by AcademyDBComm from language, dataset and preaching limit; the
		// group and topic loads differ only in which builder is called and which fields they fill.
		String _sql = AcademyDBComm.common_initGroupListAdapter(_set_lang, dataset_type, preachLimitNo);
		
		GroupListAdapter(_sql, mGrowingGroupAdapter, groupList, groupDownloadList, group_Download);

	}
	
	private void getGroupDownloadInfo(int _set_lang){
		
		String _sql = AcademyDBComm.common_getGroupDownloadInfo(_set_lang, dataset_type, preachLimitNo);
		
		getDownloadInfo(_sql, groupDownloadList);
		
	}
	
	private void initTopicListAdapter(int _set_lang){

		String _sql = AcademyDBComm.common_initTopicListAdapter(_set_lang, dataset_type, preachLimitNo);
		
		GroupListAdapter(_sql, mGrowingTopicAdapter, topicList, topicDownloadList, topic_Download);

	}

	private void getTopicDownloadInfo(int _set_lang){
		
		String _sql = AcademyDBComm.common_getTopicDownloadInfo(_set_lang, dataset_type, preachLimitNo);

		getDownloadInfo(_sql, topicDownloadList);
		
	}
	
	/**
	 * Rebuilds one tab. It clears the row list and the header list, then walks the query cursor.
	 * For each row it copies the columns into a map, derives the four status codes and the display
	 * labels, and appends the row. A group separator is inserted when GROUP_CD changes. The
	 * matching download-info map must already be filled. Any exception stops the walk, keeps the
	 * rows built so far and is only logged; the adapter is still notified.
	 */
	private void GroupListAdapter(final String sql, final BaseAdapter mAdapter, final ArrayList<HashMap<String, Object>> groupList1, final HashMap<String, GrowingDownloadInfo> groupDownloadList1, final List<GrowingDownloadInfo> group_Download1) {

		DBmanagerData manager = new DBmanagerData(this);
		SQLiteDatabase db = manager.openDB();
		
		groupList1.clear();
		group_Download1.clear();
		
		Cursor cursor = db.rawQuery(sql, null);
		
		try {
			// Running number shown for each row; it restarts at 1 at every new group, so it counts
			// rows within a group.
			int arrayCnt = 1;
			// Sentinel code, so that the first row with download info starts a new group unless
			// its GROUP_CD is itself "99".
			String prevGroupCd = "99";
			HashMap<String, Object> addItem = new HashMap<>();
			int l_mp3_version_cd = 1; //1:not update yet,  2 : update cd
			int l_growing_version = 1;
			int l_text_version = 1;
			int l_audio_version = 1;
			int l_down_mp3 = 0; //1 : Downloaded
			int l_down_pdf = 0; //1 : Downloaded
			int l_down_text = 0; //1: Downloaded
			int l_down_audio = 0; //1: Downloaded
			//1: Download, 2: UnReadable Download, 3: Checking Update Info, 4: Check Update Info
			String l_pdf_status_cd = "1";
			String l_text_status_cd = "1";
			String l_mp4_status_cd = "1";
			String l_audio_status_cd = "1";
			
			while (cursor.moveToNext()) {
				//PROCESS-MAKE LIST
				addItem = new HashMap<>();
				addItem.put("GROWING_NO", cursor.getString(cursor.getColumnIndex("GROWING_NO")));
				addItem.put("GROWING_title", cursor.getString(cursor.getColumnIndex("GROWING_title")));
				addItem.put("mp3_version_cd", cursor.getString(cursor.getColumnIndex("mp3_version_cd")));
				addItem.put("GROWING_VERSION", cursor.getString(cursor.getColumnIndex("GROWING_VERSION")));
				addItem.put("script_yn", cursor.getString(cursor.getColumnIndex("script_yn")));
				addItem.put("mp3_yn", cursor.getString(cursor.getColumnIndex("mp3_yn")));
				addItem.put("text_yn", cursor.getString(cursor.getColumnIndex("text_yn")));
				addItem.put("text_version", cursor.getString(cursor.getColumnIndex("text_version")));
				addItem.put("Audio_yn", cursor.getString(cursor.getColumnIndex("Audio_yn")));
				addItem.put("audio_version_cd", cursor.getString(cursor.getColumnIndex("audio_version_cd")));
				addItem.put("sub_title", cursor.getString(cursor.getColumnIndex("sub_title")));
				
				//setting version
				l_growing_version = Integer.parseInt(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")));
				if(l_growing_version == 1){
					l_down_pdf = 1;
				}else{
					l_down_pdf = 0;
				}
				l_mp3_version_cd = Integer.parseInt(cursor.getString(cursor.getColumnIndex("mp3_version_cd")));
				if(l_mp3_version_cd == 1){
					l_down_mp3 = 1;
				}else{
					l_down_mp3 = 0;
				}
				l_text_version  = Integer.parseInt(cursor.getString(cursor.getColumnIndex("text_version")));
				if(l_text_version == 1){
					l_down_text = 1;
				}else{
					l_down_text = 0;
				}
				l_audio_version =  Integer.parseInt(cursor.getString(cursor.getColumnIndex("audio_version_cd")));
				if(l_audio_version == 1){
					l_down_audio = 1;
				}else{
					l_down_audio = 0;
				}
				//PROCESS-DOWNLOAD INFO
				GrowingDownloadInfo option = groupDownloadList1.get(cursor.getString(cursor.getColumnIndex("GROWING_NO")));
				int l_script_down = 0;
				int l_script_yn = 0;
				int l_text_yn =  0;
				int l_audio_yn = 0;
				if(option!=null) {
					if(option.getScript_Mp3_version_cd()>0){
						l_script_down = 1;
					}
					if (option.getScript_yn() != null && option.getScript_yn().equals("1")) {
						l_script_yn = 1;
					}
					if (option.getText_yn() != null && option.getText_yn().equals("1")) {
						l_text_yn = 1;
					}
					if (option.getAudio_yn() != null && option.getAudio_yn().equals("1")) {
						l_audio_yn = 1;
					}
					// Starting a new group adds a separator to the adapter and an entry to the
					// header list, so header order follows the query's row order.
					if (!cursor.getString(cursor.getColumnIndex("GROUP_CD")).equals(prevGroupCd)) {
						((GrowingAdapter) mAdapter).addSeparatorItem(cursor.getString(cursor.getColumnIndex("GROUP_NM")));
						group_Download1.add(new GrowingDownloadInfo(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CNT"))), cursor.getString(cursor.getColumnIndex("GROUP_NM"))));
						prevGroupCd = cursor.getString(cursor.getColumnIndex("GROUP_CD"));
						arrayCnt = 1;
					}
				}
				//1: Download, 2: UnReadable Download, 3: Checking Update Info, 4: Check Update Info
				if(((l_down_pdf==1) &&(l_down_mp3==1)&&(l_script_yn==1)) ||
						((l_down_pdf==1) &&(l_down_mp3==0) &&(l_script_yn==1))){
					l_pdf_status_cd = "1";
				}else if (((l_down_pdf==1) &&(l_down_mp3==1)&&(l_script_yn==0))||
						((l_down_pdf==1) &&(l_down_mp3==0)&&(l_script_yn==0))  ){
					l_pdf_status_cd = "2";
				}else{
					if(l_down_pdf==1) {
						l_pdf_status_cd = "0";
					} else{
						if(l_growing_version<=1){
							l_pdf_status_cd = "3";
						}else{
							if(l_script_yn==1){
								l_pdf_status_cd = "4"; //UPDATE READY
							}else{
								l_pdf_status_cd = "2";
							}
						}
					}
				}
				// Text status follows the same pattern, driven by text_version and the text_yn
				// flag from the download info.
				if(((l_down_text==1) &&(l_text_yn==1))){
					l_text_status_cd = "1";
				}else if (((l_down_text==1) &&(l_text_yn==0))){
					l_text_status_cd = "2";
				}else{
					if(l_down_text==1) {
						l_text_status_cd = "0";
					} else{
						if(l_text_version<=1){
							l_text_status_cd = "3";
						}else{
							if(l_text_yn==1){
								l_text_status_cd = "4"; //UPDATE READY
							}else{
								l_text_status_cd = "2";
							}
						}
					}
				}
				///set mp4 status
				if((l_down_mp3==1) &&(l_script_down==1)){
					//Downloaded
					l_mp4_status_cd = "1"; //
				} else if ((l_down_mp3==1) &&(l_script_down==0)){
					//Unreadable Download
					l_mp4_status_cd = "2";
				} else {
					if(l_down_mp3==1) {
						// Builds the expected video file name, zero-padding one-digit numbers.
						// Example: lesson "5" in "eng" gives "growing_eng05.mp4" under
						// MY_STORAGE_PATH/data/eng/growing/.
						String mp3_filenm = cursor.getString(cursor.getColumnIndex("GROWING_NO"));
						if(mp3_filenm.length()==1) mp3_filenm = "0" + mp3_filenm;
						mp3_filenm = "growing_" + curr_lang_snm + mp3_filenm +".mp4";
						File mp4_file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + mp3_filenm );
						if(mp4_file.exists()){
							l_mp4_status_cd = "1";
						}else{
							//has not version control
							l_mp4_status_cd = "2";
						}
					} else{
						// When the video is not downloaded, mp3_version_cd of 1 or below gives
						// "3". Above that, a positive script version in the download info gives
						// "4" (update ready), and its absence gives "2".
						if(l_mp3_version_cd<=1){
							l_mp4_status_cd = "3";
						}else{
							if(l_script_down==1){
								l_mp4_status_cd = "4"; //UPDATE READY
							}else{
								l_mp4_status_cd = "2";
							}
						}
					}
				}
				//set mp3 staus
				if((l_down_audio==1) &&(l_audio_yn==1)){
					//Downloaded
					l_audio_status_cd = "1"; //
				} else if ((l_down_audio==1) &&(l_audio_yn==0)){
					//Unreadable Download
					l_audio_status_cd = "2";
				} else {
					if(l_down_audio==1) {
						// Same naming as the video file but with an .mp3 extension; example:
						// lesson "12" in "eng" gives "growing_eng12.mp3".
						String audio_filenm = cursor.getString(cursor.getColumnIndex("GROWING_NO"));
						if(audio_filenm.length()==1) audio_filenm = "0" + audio_filenm;
						audio_filenm = "growing_" + curr_lang_snm + audio_filenm +".mp3";
						File mp3_file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + audio_filenm );
						if(mp3_file.exists()){
							l_audio_status_cd = "1";
						}else{
							//has not version control
							l_audio_status_cd = "2";
						}
					} else{
						// When audio is not downloaded, the status comes from audio_version_cd and
						// the audio_yn flag, in the same way as for PDF and text.
						if(l_audio_version<=1){
							l_audio_status_cd = "3";
						}else{
							if(l_audio_yn==1){
								l_audio_status_cd = "4"; //UPDATE READY
							}else{
								l_audio_status_cd = "2";
							}
						}
					}
				}

				//DRAW
				addItem.put("label_growing_no", arrayCnt);
				// The tab adapter reads these status codes to decide what each row offers.
				addItem.put("pdf_status_cd", l_pdf_status_cd);
				addItem.put("text_status_cd", l_text_status_cd);
				addItem.put("mp4_status_cd", l_mp4_status_cd);
				addItem.put("audio_status_cd", l_audio_status_cd);
				// Lessons numbered 70 or below get PREACH_YN "Y", all others "N".
				int selected_growing_No = Integer.parseInt(cursor.getString(cursor.getColumnIndex("GROWING_NO")));
				if (selected_growing_No <= 70) { //PREACHING_INIT_LIMIT
					addItem.put("PREACH_YN", "Y");
				} else {
					addItem.put("PREACH_YN", "N");
				}
				String difficultLevel = cursor.getString(cursor.getColumnIndex("difficulty_level"));
				// Replaces the raw level with a "level-position" label; see getDiffcultLevel.
				difficultLevel = getDiffcultLevel(Integer.parseInt(addItem.get("GROWING_NO").toString()), difficultLevel);
				addItem.put("difficulty_level", difficultLevel);
				
				groupList1.add(addItem);
				arrayCnt++;
			}
			
		} catch (Exception e) {
			// Only the message is logged, so a bad row silently cuts the list short at that point.
			DLog.v(THIS_FILE,e.getMessage());
		}  finally {
			cursor.close();
			manager.close();
		}
		// Runs after the cursor and database are closed, whether or not the loop failed.
		mAdapter.notifyDataSetChanged();
		
	}

	/**
	 * get difficulty level
	 */
	private String getDiffcultLevel (int growingNo, String levelNo) {
		// Turns a lesson number into "level-position within its block of ten". Example: lesson 57
		// at level "3" gives "3-7" (57 - 50). Lessons 124 to 131 count from 123, so 126 gives
		// "-3". Any number outside the listed ranges, and not in the level-8 table, gives an empty
		// string.
		String result = "";
		if (growingNo >= 1 && growingNo <= 10) {
			result = levelNo + "-" + growingNo;
		} else if (growingNo >= 11 && growingNo <= 20) {
			result = levelNo + "-" + (growingNo - 10);
		} else if (growingNo >= 21 && growingNo <= 30) {
			result = levelNo + "-"  + (growingNo - 20);
		} else if (growingNo >= 31 && growingNo <= 40) {
			result = levelNo + "-"  + (growingNo - 30);
		} else if (growingNo >= 41 && growingNo <= 50) {
			result = levelNo + "-"  + (growingNo - 40);
		} else if (growingNo >= 51 && growingNo <= 60) {
			result = levelNo + "-"  + (growingNo - 50);
		} else if (growingNo >= 61 && growingNo <= 70) {
			result = levelNo + "-"  + (growingNo - 60);
		} else if (growingNo >= 81 && growingNo <= 90) {
			result = levelNo + "-"  + (growingNo - 80);
		} else if (growingNo >= 91 && growingNo <= 100) {
			result = levelNo + "-"  + (growingNo - 90);
		} else if (growingNo >= 124 && growingNo <= 131) {
			result = levelNo + "-"  + (growingNo - 123);
		}
		// For level "8" only, fixed positions override the range result. Example: lesson 121 gives
		// "8-4" and lesson 122 gives "8-9". Level-8 lessons not listed keep whatever the ranges
		// gave.
		if ("8".equals(levelNo)) {
			switch (growingNo) {
				case 72:
					result = levelNo + "-" + 1;
					break;
				case 73:
					result = levelNo + "-" + 2;
					break;
				case 75:
					result = levelNo + "-" + 3;
					break;
				case 76:
					result = levelNo + "-" + 5;
					break;
				case 77:
					result = levelNo + "-" + 6;
					break;
				case 78:
					result = levelNo + "-" + 7;
					break;
				case 79:
					result = levelNo + "-" + 8;
					break;
				case 121:
					result = levelNo + "-" + 4;
					break;
				case 122:
					result = levelNo + "-" + 9;
					break;
				case 123:
					result = levelNo + "-" + 10;
					break;
				default:
					break;
			}
		}
		return result;
	}
	
	/**
	 * Replaces the map with one GrowingDownloadInfo per row, keyed by growing_no. A repeated
	 * number keeps the last row. On an exception the rows read so far stay in the map.
	 */
	private void getDownloadInfo(final String sql, final HashMap<String, GrowingDownloadInfo> groupDownloadList1) {

		groupDownloadList1.clear();
		
		DBmanager manager = new DBmanager(this);
		SQLiteDatabase db = manager.openDB();
		
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				
				String growingNo = cursor.getString(cursor.getColumnIndex("growing_no"));
				int	scriptMp3VersionCd = cursor.getInt(cursor.getColumnIndex("script_mp3_version_cd"));
				String scriptYn = cursor.getString(cursor.getColumnIndex("script_yn"));
				String groupCd = cursor.getString(cursor.getColumnIndex("GROUP_CD"));
				String groupNm = cursor.getString(cursor.getColumnIndex("GROUP_NM"));
				String subTitle = cursor.getString(cursor.getColumnIndex("sub_title"));
				int count = cursor.getInt(cursor.getColumnIndex("CNT"));
				String text_yn = cursor.getString(cursor.getColumnIndex("text_yn"));
				String audio_yn = cursor.getString(cursor.getColumnIndex("audio_yn"));
				groupDownloadList1.put(growingNo,new GrowingDownloadInfo(growingNo, scriptMp3VersionCd, scriptYn, groupCd, groupNm, subTitle, count, text_yn, audio_yn));

			}
		} catch (Exception e) {
			e.printStackTrace();
			DLog.v(THIS_FILE,e.getMessage());
		} finally {
    		cursor.close();
    		manager.close();
    	}
		
	}
	
	/**
	 * Builds fresh adapters for both tabs over the shared row lists, then loads each tab and
	 * attaches the adapters. It then restores the visible tab and the saved scroll position. Every
	 * refresh path (onActivityResult, onResume, setRefresh) comes through here.
	 */
	private void SetList() {
		// Label passed to both adapters, looked up for the current language and device locale.
		String txt_growing = AcademyDBComm.GetLangTitle(this, Integer.toString(curr_lang_gb),device_locale); //It return value as like this 'GROWING' in selected language

		mGrowingGroupAdapter = new GrowingAdapter(getLayoutInflater(),this,
				groupList,
				curr_lang_snm, curr_lang_gb, txt_growing
		);

		mGrowingTopicAdapter = new GrowingAdapter(getLayoutInflater(),this,
				topicList,
				curr_lang_snm, curr_lang_gb, txt_growing
		);
		
		if(groupView==null) groupView= (ListView) findViewById(R.id.group_view);
		if(topicView==null) topicView = (ListView) findViewById(R.id.topicview);
		
		// Download info must be loaded before its tab's rows, because each row is joined to that
		// map while the list is built.
		getGroupDownloadInfo(curr_lang_gb);
		initGroupListAdapter(curr_lang_gb);
		
		getTopicDownloadInfo(curr_lang_gb);
		initTopicListAdapter(curr_lang_gb);
		
		groupView.setAdapter(mGrowingGroupAdapter);
		topicView.setAdapter(mGrowingTopicAdapter);
		
		// Runs after both lists are filled, since it decides visibility from their sizes.
		RefreshPrepareInfo();
		
		//------ load for saved currrent view potition
		g_req_position = prefs.getInt("ListIndex", 0);

		// Jumps to the position saved under ListIndex in the preferences, on whichever list
		// RefreshPrepareInfo left visible.
		if(g_req_position > 0) {
			goGrowingCategory(g_req_position);
		}
		
		if(mGrowingGroupAdapter != null) mGrowingGroupAdapter.mDataset_type = dataset_type;
		if(mGrowingTopicAdapter != null) mGrowingTopicAdapter.mDataset_type = dataset_type;
	}
	
	/**
	 * Shows the tab named by target when both tabs have rows. Otherwise it hides both lists and
	 * shows the preparation message instead.
	 */
	public void RefreshPrepareInfo() {

		// ----- ----- focus
		int runStep = -1;
		// runStep becomes 1 only when both lists have rows; if either is empty it stays -1.
		if(groupList.size() > 0 && topicList.size() > 0) runStep = 1;
		
		boolean bFound = false;
		if(runStep < 1) {
			if(runStep == -1) {
				txt_disp_no_data.setVisibility(View.VISIBLE);
			}else {
				txt_disp_no_data.setVisibility(View.GONE);
				bFound = true;
			}
			
		} else {
			txt_disp_no_data.setVisibility(View.GONE);
			bFound = true;
		}

		if(target.equals("GROWING_GROUP")){
			
			// ----- ----- next step
			if(bFound) {
				setButtonSetting(target);
			}else {
				groupView.setVisibility(View.GONE);
				topicView.setVisibility(View.GONE);
				
				
				if(runStep == -1) {
					txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));
				}else {
					txt_disp_no_data.setText(getResources().getString(R.string.no_data));
				}
				
			}

		} else if (target.equals("GROWING_TOPIC")) {
			
			// ----- ----- next step
			if(bFound) {
				setButtonSetting(target);
			}else {
				groupView.setVisibility(View.GONE);
				topicView.setVisibility(View.GONE);
				
				
				if(runStep == -1) {
					txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));
				}else {
					txt_disp_no_data.setText(getResources().getString(R.string.no_data));
				}
				
			}
			
		}		
	}	
	
	/**
	 * Highlights one tab button and shows only that tab's list. Both lists are made visible first,
	 * so an unknown target leaves both showing with the button styles unchanged.
	 */
	public void setButtonSetting(String target) {
		groupView.setVisibility(View.VISIBLE);
        topicView.setVisibility(View.VISIBLE);
		
		if(target.equals("GROWING_GROUP")){
			btn_group.setBackgroundResource(R.drawable.mainbutton_shape);
            btn_group.setTextColor(ContextCompat.getColor(this, R.color.white));
            
            btn_topic.setBackgroundResource(R.drawable.mainbutton1_shape);
			btn_topic.setTextColor(ContextCompat.getColor(this, R.color.btn_main_color));
			groupView.setVisibility(View.VISIBLE);
            topicView.setVisibility(View.GONE);
		} else if (target.equals("GROWING_TOPIC")) {
            btn_topic.setBackgroundResource(R.drawable.mainbutton1_shape_);
            btn_topic.setTextColor(ContextCompat.getColor(this, R.color.white));
            
            btn_group.setBackgroundResource(R.drawable.mainbutton_shape_);
			btn_group.setTextColor(ContextCompat.getColor(this, R.color.btn_main_color));
			groupView.setVisibility(View.GONE);
            topicView.setVisibility(View.VISIBLE);
		}		
	}
	/**
	 * Keeps references to one row's open button, icon and label, so the next non-500 result can
	 * switch them to the delete state.
	 */
	public void setRefreshTrash(Button _btn_open, ImageButton _img_down, TextView _txt_down) {
		//Refresh Trash Button
		btn_open = _btn_open;
		m_img_download = _img_down;
		m_txt_download = _txt_down;
	}
	
	/**
	 * A RESULT_OK for request codes 100, 200, 400, 500 or 600 reloads both lists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//---------- Refresh
	    if(requestCode == 200) {

	    	//---------- RESULT
	        if (resultCode == RESULT_OK) {
	        	SetList();
	        }
	        
	    }else if(requestCode == 100) {

	    	//---------- RESULT
	        if (resultCode == RESULT_OK) {
	        	SetList();
	        }
	        
	    }else if(requestCode == 400) {

	    	//---------- RESULT
	        if (resultCode == RESULT_OK) {
	        	SetList();
	        }
	        
	    }else if(requestCode == 600) {

	    	//---------- RESULT
	        if (resultCode == RESULT_OK) {
	        	SetList();
	        }
	        
	    }else if(requestCode == 500) {

	    	//---------- RESULT
	        if (resultCode == RESULT_OK) {
	        	SetList();
	        }
	        
	        // Result -100 on request 500 means there was nothing to download. The toast is shown
	        // and the method returns before the view and dialog steps below.
	        if(resultCode == -100){ //=-100 : Response when there is no file to download
	        	makeToast(getResources().getString(R.string.msg_not_exist_down), Toast.LENGTH_LONG);
	        	return;
	        }
	    }
	    // For every request code except 500, the registered row views switch to the delete state:
	    // open button shown, trash icon, grey "delete" label, both tagged "delete".
	    if(requestCode != 500) {
            if (btn_open != null) btn_open.setVisibility(View.VISIBLE);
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
	    
	    // For request 500, the dialog registered through setCloseDialog is closed.
	    if(m_alertDialog != null && requestCode == 500) {
	    	m_alertDialog.cancel();
	    	m_alertDialog.dismiss();
	    }
	}
	
	 /**
	  * Shows a dialog that cannot be dismissed with the back key; its button opens Setting with
	  * roadNo 1 and leaves this activity open.
	  */
	 private void CheckExternalMemoryValidation () {

		 AlertDialog.Builder builder = new AlertDialog.Builder(this);

		 builder.setTitle(getResources().getString(R.string.app_name));
		 builder.setMessage(getResources().getString(R.string.err_cant_file_storage));
		 
	  	 builder.setNegativeButton(getResources().getString(R.string.btn_confirm),
	               new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int which) {
	        	 final Intent intent = new Intent(getApplicationContext(), Setting.class);
	     		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	     		 intent.putExtra("roadNo", 1);
	     		 startActivity(intent);
	         }   
	      });
		        
	      builder.setCancelable(false);
	      builder.show();
	 }
	 
	 
	 // ----------------------------------------------------- setting
	 public void common_more_selected() {
		 
		 // Builds the jump menu from the header list of whichever list is visible, and shows it as
		 // a dialog near the top of the screen.
		 ArrayAdapterSubGrowing adapter = null;
	  	 String title = "";

		 if(groupView.getVisibility() == View.VISIBLE) {
			 title = getResources().getString(R.string.title_growing_group);
			 adapter = new ArrayAdapterSubGrowing(this, group_Download);
		 }else if(topicView.getVisibility() == View.VISIBLE) {
			 title = getResources().getString(R.string.title_growing_topic);
			 adapter = new ArrayAdapterSubGrowing(this, topic_Download);
		 }

		 // Both header lists must be non-empty, even though only one is shown; otherwise the
		 // preparation message is toasted.
		 if (group_Download.size() == 0 || topic_Download.size() == 0) {
			 makeToast(getResources().getString(R.string.main_prepation), Toast.LENGTH_LONG);
			 return;
		 }

		final ArrayAdapterSubGrowing finalAdapter = adapter;

	  	 //view::sub title
	  	 TextView divider = new TextView(this);
	  	 divider.setText(title);
	  	 divider.setBackgroundColor(Color.WHITE);
	  	 divider.setPadding(50, 50, 50, 30);
	  	 divider.setGravity(Gravity.CENTER);

	  	 divider.setTextColor(Color.BLACK);
	  	 divider.setTextSize(20);

		 AlertDialog.Builder builder = new AlertDialog.Builder(this);

		 builder.setCustomTitle(divider);
		 builder.setAdapter(adapter, (dialog1, which) -> {
			 int position;
			 // Item 0 jumps to the top; any other item asks the adapter for its list position.
			 // That position is stored in g_req_position and scrolled to.
			 if(which == 0) {
				 position = 0;
			 }else {
				 position = finalAdapter.getItems(which);

			 }
			 g_req_position = position;
			 goGrowingCategory(position);
		 });

		 builder.setNegativeButton(getResources().getString(R.string.notice_close), (dialog1, which) -> dialog1.cancel());

		 adapter.notifyDataSetChanged();

		 AlertDialog dialog = builder.create();
		 // The dialog is pinned to the top with a vertical offset of 350 on SDK versions above 16
		 // and 200 otherwise.
		 WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		 wmlp.gravity = Gravity.TOP;
		 if(Build.VERSION.SDK_INT > 16) {
			 wmlp.y = 350;
		 }else {
			 wmlp.y = 200;
		 }

		 //setting
		 dialog.show();
		 
	 }
	 
	 /**
	  * Scrolls whichever list is visible, checking the group list first; if neither is visible
	  * nothing happens.
	  */
	 private void goGrowingCategory(int rpos) {
		 if(groupView.getVisibility() == View.VISIBLE) {
		 	//------ goto current growing position
			 groupView.setSelection(rpos);
		 }else if(topicView.getVisibility() == View.VISIBLE) {
			 topicView.setSelection(rpos);
		 }
	  }

	/**
	 * Rebuilds the lists only after the first resume, and only when the set_file_download
	 * preference is "1" or the saved language differs from the current one. The first resume sets
	 * the static bAppStarted flag, so it does not reload the lists onCreate has just built.
	 */
	@Override
	protected void onResume() {
		//set_lang change
		int set_lang = prefs.getInt("set_language", 0);
		String isSetDownLoad = "0";
		if (prefs.contains("set_file_download")) {
			isSetDownLoad = prefs.getString("set_file_download", "0");
		}
		if ((Common.bAppStarted && "1".equals(isSetDownLoad)) || (Common.bAppStarted && curr_lang_gb != set_lang)) {
			curr_lang_gb = set_lang;
			curr_lang_snm = AcademyDBComm.GetLangShortName(this,Integer.toString(set_lang));

			// The old adapters get the new language, and SetList then rebuilds both with
			// curr_lang_gb and curr_lang_snm already updated.
			mGrowingGroupAdapter.curr_lang_gb = curr_lang_gb;
			mGrowingGroupAdapter.curr_lang_snm = curr_lang_snm;

			mGrowingTopicAdapter.curr_lang_gb = curr_lang_gb;
			mGrowingTopicAdapter.curr_lang_snm = curr_lang_snm;

			SetList();
		}
		if(Common.bAppStarted == false) {
			Common.bAppStarted = true;
		}

		if (Common.isShowSoftKeyboard(this)) {
			Common.hideSoftKeyboard(this);
		}

		// The notice icon is rechecked on every resume, because the language may have changed in
		// Setting.
		getNewNoticeInfo();

		super.onResume();
		
	}
	
	
	/**
	 * Maps the saved language code to a tag used in the preference key and the query: 1 is KOR, 3
	 * is SPA, 11 is POR, and anything else is ENG. A missing preference reads as 1 here, unlike
	 * the 0 default used elsewhere.
	 */
	private void getNewNoticeInfo() {
		
		int lang = prefs.getInt("set_language", 1); //KOR:1
		String langStr = "ENG";
		switch (lang) {
		case 1:
			langStr = "KOR";
			break;
		case 3:
			langStr = "SPA";
			break;
		case 11:
			langStr = "POR";
			break;
		default:
			langStr = "ENG";
			break;
		}
		
		ImageButton btn_set_new = (ImageButton) findViewById(R.id.icon_set_new);
		// The database is queried only while the flag is "N". A count of 0 stores "Y" and hides
		// the icon, so later calls for that language skip the query and keep the icon hidden.
		if("N".equals(prefs.getString("SET_NEW_YN_".concat(langStr), "N"))) {
			SharedPreferences.Editor ed = prefs.edit();

			int retCnt = AcademyDBComm.getNewNoticeInfo(langStr, this);

			// 0: no new notice, hide the icon
			if(retCnt==0) {
				ed.putString("SET_NEW_YN_".concat(langStr), "Y");
				btn_set_new.setVisibility(View.GONE);
			}else {
				ed.putString("SET_NEW_YN_".concat(langStr), "N");
				btn_set_new.setVisibility(View.VISIBLE);
			}
			
			ed.apply();
			
		}else {
			btn_set_new.setVisibility(View.GONE);
		}
		
	}
	
	//----- seg::get method
	public void setTarget(String _target) { target = _target; }
	
	/**
	 * Stores the download dialog so a request-500 result can close it.
	 */
	public void setCloseDialog(AlertDialog _dialog) {
		//Notification Dialog for download from the menu search
		m_alertDialog = _dialog;
	}
	
	/**
	 * Reloads both lists on RESULT_OK; other codes do nothing.
	 */
	public void setRefresh(int resultCode){
		
		if (resultCode == RESULT_OK) {
        	SetList();
        }
		
	}
	
	//----- seg::toast message
	private void makeToast(String msg, int toast_time) {
		// Updates the shared toast's text and duration before showing it again.
		mToast.setText(msg);
		mToast.setDuration(toast_time);
		mToast.show();
	}
	
    /**
     * Clears the App reference only if it still points here, so a newer instance's registration is
     * kept.
     */
    @Override
    public void onDestroy() {
       super.onDestroy();
       if (((App) getApplicationContext()).gGrowingMainActivity == this) {
           ((App) getApplicationContext()).gGrowingMainActivity = null;
       }
       
       // Which PDF view is destroyed depends on whether the external viewer package is installed.
       if(!Common.isAppInstalled(this, "com.jiwoosoft.pdfviewer")) {
    	   	if(pdfView1 != null) pdfView1.onDestroy();
       }else {
    	   if(pdfview != null) pdfview.onDestroy();
       }

    }
    
	/**
	 * PDF view handles, public so other code can set them; onDestroy releases whichever one
	 * matches the installed viewer.
	 */
	public PdfView1 pdfView1;
	public PdfView pdfview;
    
    //---------------------------------------
 	// Back keys
 	//---------------------------------------
    @Override
     public void onBackPressed() {
     	
		//go back to the main menu, keeping the preaching access info
    	final Intent intent = new Intent(getApplicationContext(), MainMenu.class);
    	// Back always returns to MainMenu with the same preaching values this screen received,
    	// reusing an existing MainMenu and closing this one.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	intent.putExtra("OUT_PREACH_PASS_YN", OUT_PREACH_PASS_YN);
    	intent.putExtra("preachLimitNo", preachLimitNo);
    	startActivity(intent);
        finish();
     }
    
    // ----------------------------------------------------- get method
    public String getCurrLangSnm() { return curr_lang_snm; }

}
