/*
 * Shows the list of truth topics for the chosen language, grouped under headings, and rebuilds it
 * as downloads and settings change. Two SQLite databases feed each build: getTruthDownloadInfo
 * fills truthDownloadList from the local download tables, then initTrueListAdapter reads the
 * catalog and uses that map to give each row an audio status code and a video status code. SetList
 * runs these two steps in that order, attaches the adapter and restores the scroll position.
 * onCreate, onResume and onActivityResult all call SetList. onActivityResult also updates the row
 * widgets handed in through setRefreshTrash and closes the dialog stored by setCloseDialog.
 */
package org.teltevik.wmcsermon.Activity;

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

import org.teltevik.wmcsermon.Adapter.TruthAdapter;
import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.TruthDownloadInfo;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;
import org.teltevik.wmcsermon.util.DLog;

public class TruthMain extends BaseActivity {
    private final String THIS_FILE = "TruthMain";

    /**
     * Starts at 2, the same default onCreate and onResume use when "set_language" has never been
     * saved.
     */
    private int     curr_lang_gb = 2; //영어
    private String  curr_lang_snm = "eng"; //언어 short name 영어

    /**
     * One map per list row, keyed by column name plus the derived keys data_status_cd,
     * mov_data_status_cd and label_truth_no; the adapter is built over this same list object, so
     * it is cleared and refilled in place rather than replaced.
     */
    private final ArrayList<HashMap<String, Object>> truthList = new ArrayList<HashMap<String, Object>>();

    /**
     * Keyed by truth number; rebuilt by getTruthDownloadInfo before each catalog read and looked
     * up once per catalog row.
     */
    private final HashMap<String, TruthDownloadInfo> truthDownloadList = new HashMap<String, TruthDownloadInfo>();

    private TruthAdapter mTruthAdapter;

    private SharedPreferences prefs;
    private String device_locale;
    private AlertDialog m_alertDialog;

    /**
     * Status codes "0" to "11" written into each row map; note that the default status "0" in
     * initTrueListAdapter equals DATA_STATUS_1.
     */
    private final String DATA_STATUS_1 = "0";
    private final String DATA_STATUS_2 = "1";
    private final String DATA_STATUS_3 = "2";
    private final String DATA_STATUS_4 = "3";
    private final String DATA_STATUS_5 = "4";
    private final String DATA_STATUS_6 = "5";
    private final String DATA_STATUS_7 = "6";
    private final String DATA_STATUS_8 = "7";
    private final String DATA_STATUS_9 = "8";
    private final String DATA_STATUS_10 = "9";
    private final String DATA_STATUS_11 = "10";
    private final String DATA_STATUS_12 = "11";

    /**
     * Pieces of the zip and unzip paths built for request code 100; with curr_lang_snm "eng" the
     * zip name becomes "truth_eng.zip".
     */
    public final String _TRUTH_FILE_NM = "truth_";
    public final String _APP_DATA_PATH = "/data/";
    public final String TRUTH_FILE_PATH = "truth";

    /**
     * Widgets of the row most recently registered through setRefreshTrash; they stay null until
     * then, and each null one is skipped when a download result arrives.
     */
    private Button btn_open = null;
    private ImageButton m_img_download = null;
    private TextView m_txt_download = null;

    private ListView truthTopicView;

    private ImageButton icon_set_new;
    private Toast mToast;
    private TextView txt_disp_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.truth);

        ((App) getApplicationContext()).gTruthActivity = this;
        mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);
        int saveLanguage = prefs.getInt("set_language", 2);        //1= 한국어

        device_locale = Locale.getDefault().getLanguage();

        curr_lang_gb = saveLanguage;
        // The short name goes to the adapter and into the zip and unzip paths in onActivityResult.
        curr_lang_snm = AcademyDBComm.GetLangShortName(this, Integer.toString(saveLanguage));

        InitViews();

        SetList();

        // When the stored storage path fails the check, a dialog that cannot be cancelled is shown
        // over the already built list.
        if(!Common.checkMicroSDCard(prefs.getString("ext_staorage_path", ""))) {
            CheckExternalMemoryValidation();
        }
        // The tooltip appears at most once: "ToolTip" defaults to "NO", and the posted task sets
        // it to "YES" after showing it one second later on the main thread.
        if (truthList.size() > 0 && txt_disp_no_data.getVisibility() == View.GONE) {
            if("NO".equals(prefs.getString("ToolTip", "NO")))
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTruthAdapter.showCustomTooltip();
                        prefs.edit().putString("ToolTip", "YES").apply();
                    }
                }, 1000);
        }

    }

    private void InitViews() {
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        // Delegates to onBackPressed, which opens MainMenu rather than simply popping this
        // activity.
        btn_back.setOnClickListener(view -> {
            onBackPressed();
        });

        ImageButton btn_query = (ImageButton) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(view -> {
            // Passes four saved limits to the search screen, with "N" and 0 as defaults when they
            // were never saved.
            Intent intent = new Intent(TruthMain.this, SearchViewMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("OUT_MOSE_USE_YN", prefs.getString("OUT_MOSE_USE_YN", "N"));
            intent.putExtra("limitNo", prefs.getInt("limitNo", 0));
            intent.putExtra("OUT_PREACH_PASS_YN", prefs.getString("OUT_PREACH_PASS_YN", "N"));
            intent.putExtra("preachLimitNo", prefs.getInt("preachLimitNo", 0));
            TruthMain.this.startActivity(intent);
        });

        // 버전 공지 new logo
        icon_set_new = (ImageButton) findViewById(R.id.icon_set_new);
        // Both this icon and the settings button open Setting with TARGET_FLAG "T" and finish this
        // activity.
        icon_set_new.setOnClickListener(v -> {
            Intent intent = new Intent(TruthMain.this, Setting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("TARGET_FLAG", "T");
            startActivity(intent);
            finish();
        });

        ImageButton btn_setting = (ImageButton) findViewById(R.id.btn_setting_);
        btn_setting.setOnClickListener(v -> {
            Intent intent = new Intent(TruthMain.this, Setting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("TARGET_FLAG", "T");
            startActivity(intent);
            finish();
        });

        truthTopicView = (ListView) findViewById(R.id.truth_topic_view);
        txt_disp_no_data = (TextView) findViewById(R.id.txt_disp_no_data);

         /* 초기화 */
        final SharedPreferences.Editor editor = prefs.edit();
        // Runs before SetList in onCreate, so goTruthCategory reads 0 and the list starts at the
        // top; nothing in this class stores another index.
        editor.putInt("TruthMis_ListIndex", 0);
        editor.apply();

    }

    /**
     * Reads the catalog for one language: the inner query counts topics per group of code 'G_G3',
     * and the outer join returns one row per topic ordered by TOPIC_SORT. Each row is turned into
     * a map holding its status codes and its number within its group. langID is an int joined into
     * the SQL text.
     */
    private void initTrueListAdapter(int langID) {

        final DBmanagerData truthDB = new DBmanagerData(this);
        SQLiteDatabase db = truthDB.openDB();

        truthList.clear();

        String sub_where = "  WHERE A.DEL_YN = '0' AND B.DEL_YN= '0' " +
                " AND A.lang_id = " + langID + " " + " AND B.lang_id = " + langID + " ";

        // The separator and counter logic below expects rows of one GROUP_CD to arrive next to
        // each other in TOPIC_SORT order.
        String outer_where_order = " WHERE a.lang_id = " + langID + " AND B.lang_id = " + langID + " ORDER BY a.TOPIC_SORT";

        String sql = " SELECT a.TRUTH_NO as TRUTH_NO, a.TRUTH_title as TRUTH_title, a.script_yn as script_yn, a.mp3_yn as mp3_yn, ifnull(a.mp3_version_cd,0) as mp3_version_cd, a.mov_yn as mov_yn, ifnull(a.mov_version_cd,0) as mov_version_cd, a.TOPIC_SORT as label_truth_no, a.TOPIC_CD as GROUP_CD, X.GROUP_NM as GROUP_NM, X.cnt as CNT FROM " +
                " (   SELECT  A.GROUP_NO, A.GROUP_NM, COUNT(B.TOPIC_CD) " +
                "AS CNT FROM T_ACADEMY_GROUP_CODE A " +
                " INNER JOIN T_TRUTH_INFO B ON (A.GROUP_NO = B.TOPIC_CD  AND A.GROUP_CD= 'G_G3')" +
                sub_where +
                " GROUP BY B.TOPIC_CD ORDER BY A.GROUP_NO ASC ) as x INNER JOIN T_TRUTH_INFO a  ON ( x.GROUP_NO = a.TOPIC_CD and a.DEL_YN = '0') INNER JOIN T_ACADEMY_GROUP_CODE b ON ( a.TOPIC_CD = b.GROUP_NO AND B.GROUP_CD= 'G_G3')" +
                outer_where_order;

        Cursor cursor = db.rawQuery(sql, null);
        // Sentinel group code: the first row opens a new heading unless its GROUP_CD happens to be
        // "99".
        String category_r = "99";
        try {
            cursor.getCount();
            int i = 1;
            while (cursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("TRUTH_NO", cursor.getString(cursor.getColumnIndex("TRUTH_NO")));
                map.put("TRUTH_title", cursor.getString(cursor.getColumnIndex("TRUTH_title")));
                map.put("mp3_version_cd", cursor.getString(cursor.getColumnIndex("mp3_version_cd")));
                map.put("mov_version_cd", cursor.getString(cursor.getColumnIndex("mov_version_cd")));

                // A NULL in any of these columns makes getString return null, so equals throws;
                // the catch below then ends the loop, keeping the rows already added.
                boolean isScriptFile = cursor.getString(cursor.getColumnIndex("script_yn")).equals("1") ? true : false;
                boolean isMp3File = cursor.getString(cursor.getColumnIndex("mp3_yn")).equals("1") ? true : false;
                boolean isMovFile = cursor.getString(cursor.getColumnIndex("mov_yn")).equals("1") ? true : false;

                // Null when the download database has no row for this truth number; all local
                // flags then stay false.
                TruthDownloadInfo truthDownloadInfo =
                        truthDownloadList.get(cursor.getString(cursor.getColumnIndex("TRUTH_NO")));

                boolean local_mp3_version_cd = false;
                boolean local_script_ynt = false;
                boolean local_mov_version_cd = false;
                if (truthDownloadInfo != null) {
                    // A version above 0 counts as downloaded; the ifnull in getTruthDownloadInfo
                    // turns a missing download row into 0.
                    local_mp3_version_cd = truthDownloadInfo.getMp3_version_cd() > 0;
                    local_script_ynt = truthDownloadInfo.getScript_yn() != null && truthDownloadInfo.getScript_yn().equals("1");
                    local_mov_version_cd = truthDownloadInfo.getMov_version_cd() > 0;

                    // These two keys exist only for topics found in truthDownloadList.
                    map.put("local_mp3_version_cd", truthDownloadInfo.getMp3_version_cd());
                    map.put("local_mov_version_cd", truthDownloadInfo.getMov_version_cd());
                }

                // The first matching branch wins. For example, mp3_yn "1" with local mp3 version 0
                // gives "7"; local mp3 version 3 with script_yn "1" gives "1"; no mp3 and no
                // script but mov_yn "1" gives "11".
                String status_cd = "0";
                if (isMp3File && !local_mp3_version_cd) {
                    status_cd = DATA_STATUS_8;
                } else if (local_mp3_version_cd && local_script_ynt) {
                    status_cd = DATA_STATUS_2;
                } else if (local_mp3_version_cd && !local_script_ynt) {
                    status_cd = DATA_STATUS_3;
                } else if (!local_mp3_version_cd && local_script_ynt && !isMp3File) {
                    status_cd = DATA_STATUS_4;
                } else if (isMp3File) {
                    status_cd = DATA_STATUS_5;
                } else if (!isMp3File && isScriptFile) {
                    //mp3 파일 없이 스크립트 파일 있는 경우
                    status_cd = DATA_STATUS_6;
                } else if (!isMp3File && !isScriptFile && !isMovFile) {
                    status_cd = DATA_STATUS_7;
                } else if (!isMp3File && !isScriptFile && isMovFile) {
                    status_cd = DATA_STATUS_12;
                }

                // Video status: with mov_yn "1", a local version of 2 against a catalog version of
                // 3 gives "10", equal versions give "8", and local version 0 gives "9"; if mov_yn
                // is not "1" the status stays "0".
                String mov_status_cd = "0";
                if (isMovFile && local_mov_version_cd) {
                    // truthDownloadInfo cannot be null here, because local_mov_version_cd is only
                    // true when it was found; the catalog side is 0 when the column was NULL.
                    if (truthDownloadInfo.getMov_version_cd() != cursor.getInt(cursor.getColumnIndex("mov_version_cd"))) {
                        mov_status_cd = DATA_STATUS_11;
                    } else {
                        mov_status_cd = DATA_STATUS_9;
                    }
                }else if(isMovFile && !local_mov_version_cd){
                    mov_status_cd = DATA_STATUS_10;
                }

                map.put("data_status_cd", status_cd);       // mp3 데이터 상태코드값 추가
                map.put("mov_data_status_cd", mov_status_cd);       // mov 데이터 상태코드값 추가

                // A heading is added to the adapter before the first row of each group, and the
                // counter restarts there; groups of 3 and 2 topics give labels 1,2,3,1,2.
                if (!cursor.getString(cursor.getColumnIndex("GROUP_CD")).equals(category_r)) {
                    mTruthAdapter.addSeparatorItem(cursor.getString(cursor.getColumnIndex("GROUP_NM")));
                    category_r = cursor.getString(cursor.getColumnIndex("GROUP_CD"));
                    i = 1;
                }
                // The row's label_truth_no is this counter, not the TOPIC_SORT column returned
                // under the same alias.
                map.put("label_truth_no", i);
                truthList.add(map);
                i++;
            }

        } catch (Exception e) {
            DLog.v(THIS_FILE, e.getMessage());
        } finally {
            // Cursor and database are closed even when a row failed part way.
            cursor.close();
            truthDB.close();
        }
        // The adapter holds truthList itself, so this notification is enough for it to show the
        // rebuilt rows.
        mTruthAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the local download map. The LEFT OUTER JOIN gives every non-deleted topic an entry:
     * topics never downloaded get versions 0 and a null script_yn. If a truth number appears more
     * than once, the later row replaces the earlier one in the map.
     */
    private void getTruthDownloadInfo(int langID) {
        truthDownloadList.clear();
        DBmanager db_manager;
        db_manager = new DBmanager(this);
        SQLiteDatabase db = db_manager.openDB();
        String sql =
                " SELECT A.truth_no as truth_no" +
                        ", ifnull(B.mp3_version_cd,0) as script_mp3_version_cd" +
                        ", B.script_yn as script_yn" +
                        ", ifnull(B.mov_version_cd,0) as mov_version_cd" +
                        " FROM T_TRUTH A" +
                        " LEFT OUTER JOIN T_DOWNLOAD_TRUTH_INFO B on (A.truth_no = B.truth_no and B.lang_id = ?)" +
                        " WHERE A.DEL_YN = '0' order by A.TOPIC_CD ASC ";

        // The language id is bound as a parameter here, unlike the catalog query.
        String[] args = new String[]{String.valueOf(langID)};
        Cursor cursor = db.rawQuery(sql, args);

        try {
            while (cursor.moveToNext()) {
                String truth_no_key = cursor.getString(cursor.getColumnIndex("truth_no"));
                int mp3_version_cd = cursor.getInt(cursor.getColumnIndex("script_mp3_version_cd"));
                String script_yn = cursor.getString(cursor.getColumnIndex("script_yn"));
                int mov_version_cd = cursor.getInt(cursor.getColumnIndex("mov_version_cd"));

                truthDownloadList.put(truth_no_key, new TruthDownloadInfo(truth_no_key, mp3_version_cd, script_yn, mov_version_cd));
            }
        } catch (Exception e) {
            DLog.v(THIS_FILE, e.getMessage());
        } finally {
            cursor.close();
            db_manager.close();
        }
    }

    /**
     * Rebuilds the whole screen. The adapter is created only on the first call, so its language
     * title is fixed then, and later language changes reach it through the fields onResume sets.
     */
    private void SetList() {
        String cur_lang_title = AcademyDBComm.GetLangTitle(this, Integer.toString(curr_lang_gb), device_locale);
        if (mTruthAdapter == null)
            mTruthAdapter = new TruthAdapter(getLayoutInflater(), this, truthList, curr_lang_snm, curr_lang_gb, cur_lang_title);

        // Must run before initTrueListAdapter, which reads the map this fills.
        getTruthDownloadInfo(curr_lang_gb);
        initTrueListAdapter(curr_lang_gb);

        if (truthTopicView == null) truthTopicView = (ListView) findViewById(R.id.truth_topic_view);
        truthTopicView.setAdapter(mTruthAdapter);

        // Updates the placeholder text after the rows are loaded.
        RefreshPrepareInfo();

        // Scrolls to the saved index once the adapter is attached.
        goTruthCategory();
    }

    public void RefreshPrepareInfo() {
        final int script_state = AcademyDBComm.NeedUpdScript(this, Integer.toString(curr_lang_gb), "TRUTH");
        final String[][] mp4_files = AcademyDBComm.GetAllMp4Files(this, Integer.toString(curr_lang_gb), true, "TRUTH");

        // With script_state 1 or more and no files, or any value other than -1, the message is
        // hidden. It shows the preparation text only when script_state is -1 and there are no files.
        if (script_state >= 1 && (mp4_files == null || mp4_files.length <= 0)) {
            // 데이터 존재안함
            txt_disp_no_data.setVisibility(View.GONE);
        } else if (script_state == -1 && (mp4_files == null || mp4_files.length == 0)) {
            // 다운로드가 안된상태, 다운로드후 압축해제 해바하는데 압축 안된상태
            txt_disp_no_data.setVisibility(View.VISIBLE);
            txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));
        } else {
            txt_disp_no_data.setVisibility(View.GONE);
        }
    }

    private void goTruthCategory() {
        // Defaults to 0 when the key is absent.
        int listIndex = prefs.getInt("TruthMis_ListIndex", 0);
        truthTopicView.setSelection(listIndex);
    }

    /**
     * Public entry point for rebuilding the list from outside this class; it does the same work as
     * SetList.
     */
    public void UpdateListAdapter() {
        SetList();
    }

    // Dismiss 해야 하는 Dialog있을때 여기에 저장하도록 한다
    public void setCloseDialog(AlertDialog alert) {
        // Only the latest dialog is kept; onActivityResult closes it for every request code except
        // 200 and 300.
        m_alertDialog = alert;
    }

    /**
     * Remembers one row's download icon, label and open button so a later download result can
     * switch them to the delete state.
     */
    public void setRefreshTrash(ImageButton img_download, TextView txt_download, Button btnOpen) {
        m_img_download = img_download;
        m_txt_download = txt_download;
        btn_open = btnOpen;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 200: after a successful download the list is rebuilt and the registered row
        // shows the trash icon, grey "delete" text and the tag "delete".
        if (requestCode == 200) {
            // 다운로드 완료시 삭제 버튼으로 변경
            if (resultCode == RESULT_OK) {
                SetList();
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
        } else if (requestCode == 400 || requestCode == 500) {
            // 결과에 따라 목록 갱신 또는 오류 표시
            DLog.v(THIS_FILE, "result = " + resultCode);
            // On RESULT_OK the list is rebuilt, on -100 an error toast is shown, and any other
            // result is only logged.
            if (resultCode == RESULT_OK) {
                SetList();
            } else if (resultCode == -100) {
                makeToast(getString(R.string.err_data));
            }

        } else if (requestCode == 300) {
            // 다운로드 완료시 열기 버튼 표시, 삭제 버튼으로 변경
            if (resultCode == RESULT_OK) {

                // Request 300 does what request 200 does and also makes the registered open button
                // visible.
                SetList();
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
        } else if (requestCode == 100) {
            // script 받아와서 압축풀기 다운로드시
            if (resultCode == RESULT_OK) {
                // With "eng" the zip is files/download/truth_eng.zip, and it unpacks into
                // MY_STORAGE_PATH + "/data//eng/truth", since _APP_DATA_PATH already ends with a
                // slash.
                String ZipList = _TRUTH_FILE_NM + curr_lang_snm + ".zip";
                File mp3_dir = new File(getFilesDir() + "/download/", ZipList);
                String unzipPath = Common.MY_STORAGE_PATH + _APP_DATA_PATH + "/" + curr_lang_snm + "/" + TRUTH_FILE_PATH;

                Common.ScriptUnzipFile(this, curr_lang_snm, mp3_dir.getAbsolutePath(), unzipPath, "TRUTH");
            }
        }

        // The stored dialog is closed after results 100, 400, 500 and any other code, but its
        // reference is kept afterwards.
        if ((requestCode != 200 && requestCode != 300)) {
            if (m_alertDialog != null) {
                m_alertDialog.cancel();
                m_alertDialog.dismiss();
            }
        }
    }

    /**
     * The only button opens Setting with roadNo 1 and leaves this activity running beneath it.
     */
    private void CheckExternalMemoryValidation() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getResources().getString(R.string.app_name));
        dlg.setMessage(getResources().getString(R.string.err_cant_file_storage));
        dlg.setNegativeButton(getResources().getString(R.string.btn_confirm), (dialog, which) -> {
            Intent intent_get = new Intent(TruthMain.this, Setting.class);
            intent_get.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent_get.putExtra("roadNo", 1);
            startActivity(intent_get);
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    @Override
    protected void onResume() {
        int saveLanguage = prefs.getInt("set_language", 2);
        String download = "0";
        if (prefs.contains("set_file_download"))
            download = prefs.getString("set_file_download", "0");

        // While Common.bAppStarted is false no rebuild happens here, and this method then sets it
        // true so later resumes can rebuild. After that, a language change or a
        // "set_file_download" value of "1" rebuilds the list; this method does not reset that
        // flag, so every resume rebuilds while it stays "1".
        if ((Common.bAppStarted && "1".equals(download)) || (Common.bAppStarted && curr_lang_gb != saveLanguage)) {
            curr_lang_gb = saveLanguage;
            curr_lang_snm = AcademyDBComm.GetLangShortName(this, Integer.toString(saveLanguage));

            // The adapter is created only once, so its language fields must be updated before
            // SetList reuses it.
            mTruthAdapter.curr_lang_gb = curr_lang_gb;
            mTruthAdapter.curr_lang_snm = curr_lang_snm;
            SetList();
        }

        if (!Common.bAppStarted) {
            Common.bAppStarted = true;
        }

        if (Common.isShowSoftKeyboard(this)) {
            Common.hideSoftKeyboard(this);
        }

        // Runs on every resume, so the settings icon follows the latest notice state.
        getNewNoticeInfo();

        super.onResume();
    }

    private void getNewNoticeInfo() {
        // The default here is 2, which maps to "ENG", as onCreate also defaults to 2.
        int language = prefs.getInt("set_language", 2);

        // The switch always overwrites this value: 11 gives "POR", 3 gives "SPA", 1 gives "KOR",
        // and any other value gives "ENG".
        String lange_cd = "KOR";
        switch (language) {
            case 11:
                lange_cd = "POR";
                break;
            case 3:
                lange_cd = "SPA";
                break;
            case 1:
                lange_cd = "KOR";
                break;
            default:
                lange_cd = "ENG";
                break;
        }

        // The flag is stored per language, for example under "SET_NEW_YN_ENG".
        String newYn = prefs.getString("SET_NEW_YN_" + lange_cd, "N");
        // The notice count is queried only while the flag is "N"; once a count of 0 stores "Y",
        // later calls hide the icon without querying.
        if ("N".equals(newYn)) {
            // 버전관리 new 보여지지 않과 있는 상태만 신규정보를 가져온다.
            SharedPreferences.Editor editor = prefs.edit();

            int count = AcademyDBComm.getNewNoticeInfo(lange_cd, TruthMain.this);

            if (count == 0) {
                editor.putString("SET_NEW_YN_" + lange_cd, "Y"); //이미 본 new 버전정도로 처리
                icon_set_new.setVisibility(View.GONE);
            } else {
                editor.putString("SET_NEW_YN_" + lange_cd, "N");
                icon_set_new.setVisibility(View.VISIBLE);
            }
            editor.apply();
        } else {
            icon_set_new.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the one toast made in onCreate, so a new message replaces the text of that same
     * object rather than creating another toast.
     */
    private void makeToast(String msg) {
        mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mTruthAdapter was created by SetList during onCreate, so only the tooltip needs a null
        // check.
        if (mTruthAdapter.customTooltip != null && mTruthAdapter.customTooltip.isShowing()) {
            mTruthAdapter.customTooltip.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to MainMenu, clearing activities above it, and finishes this one.
        Intent intent = new Intent(TruthMain.this, MainMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
