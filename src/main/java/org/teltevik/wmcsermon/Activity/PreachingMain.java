/*
 * Shows a language-specific list of preaching entries in two orderings, by group and by topic,
 * each in its own ListView switched by two tab buttons, and marks each entry with a PDF, text and
 * media download status. On every load, SetList first reads per-entry download records through
 * DBmanager into a map, then reads the entry rows through DBmanagerData and joins them to that map
 * in memory to work out status codes and group header rows. The same pass collects one summary per
 * group, which feeds the jump-to-group dialog opened from the "more" button. Both lists are
 * rebuilt when a download screen returns RESULT_OK, and on resume when the stored language has
 * changed or the "set_file_download" preference is "1".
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.teltevik.wmcsermon.Adapter.ArrayAdapterSubGrowing;
import org.teltevik.wmcsermon.Adapter.PreachingAdapter;
import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingDownloadInfo;
import org.teltevik.wmcsermon.sub.PdfView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;
import org.teltevik.wmcsermon.util.DLog;

public class PreachingMain extends BaseActivity {

    /**
     * Log tag passed to DLog.
     */
    private String THIS_FILE = "PreachingMain";
    private SharedPreferences prefs;
    private String device_locale;

    private int curr_lang_gb = 2; // 설정된 언어 구분 값 (한국어 1, 영어 2)
    private String curr_lang_snm = "eng"; // 언어의 약어

    /**
     * Request codes checked in onActivityResult; each one reloads the lists when its screen
     * returns RESULT_OK.
     */
    private int SCRIPT_DOWNLOAD = 100;
    private int MP4_DOWNLOAD = 200;
    private int TEXT_DOWNLOAD = 400;

    private PreachingAdapter mPreachGroupAdapter;
    private PreachingAdapter mPreachTopicAdapter;

    private Button btn_group;
    private Button btn_topic;
    private ListView topicView;
    private ListView groupView;

    /**
     * Static, so the value is shared by all instances of this screen; onCreate resets it to
     * "GROWING_GROUP", setTarget can change it, and RefreshPrepareInfo reads it after each load to
     * decide which tab to style and show.
     */
    private static String target = "GROWING_GROUP";

    private TextView txt_disp_no_data; // 데이터가 없는 경우 메시지

    /**
     * Rows for the group-ordered list, one map per entry holding its database columns plus the
     * three status codes; this list is handed to the adapter in SetList and is cleared and
     * refilled in place, followed by notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, Object>> groupList = new ArrayList<>();
    private final HashMap<String, GrowingDownloadInfo> groupDownloadList = new HashMap<>(); // Key : growing_no
    private final ArrayList<HashMap<String, Object>> topicList = new ArrayList<>();
    private final HashMap<String, GrowingDownloadInfo> topicDownloadList = new HashMap<>(); // Key : growing_no
    /**
     * One summary per group (row count and group name), added wherever the group code changes
     * while the list is built; common_more_selected shows these in its dialog.
     */
    private final List<GrowingDownloadInfo> group_Download = new ArrayList<>();
    private final List<GrowingDownloadInfo> topic_Download = new ArrayList<>();
    public PdfView pdfview;
    private Toast mToast;

    /**
     * Codes stored under pdf_status_cd, text_status_cd and mp4_status_cd in each row.
     */
    private String G_DATA_STATUS_0 = "0"; // 다운로드 미지원
    private String G_DATA_STATUS_1 = "1"; // 최신
    private String G_DATA_STATUS_2 = "2"; // 다운로드
    private String G_DATA_STATUS_3 = "3"; // 전차수 미다운로드
    private String G_DATA_STATUS_4 = "4"; // 업데이트 필요

    /**
     * List position to scroll to; set from the jump dialog, reset to 0 by the tab buttons, and
     * reapplied by SetList after a reload when it is above 0.
     */
    private int g_req_position = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growing);
        ((App) getApplicationContext()).gPreachingMainActivity = PreachingMain.this;
        // One Toast is kept and reused by makeToast, so a new message replaces the one on screen
        // instead of queueing behind it.
        this.mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);

        // 0 means no language stored yet; the first run picks 1 for a Korean device locale and 2
        // for any other, and the value is written back so later launches skip this choice.
        int set_language = prefs.getInt("set_language", 0);
        device_locale = Locale.getDefault().getLanguage();
        if (set_language == 0) { // 최초
            if (device_locale.equals("ko")) {
                set_language = 1; // 한국어
            } else {
                set_language = 2; // 타국은 일단 첨에만 영어로 지정되게
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("set_language", set_language);
        editor.apply();

        curr_lang_gb = set_language;
        // Short language name looked up by AcademyDBComm; the adapters receive it together with
        // the numeric id.
        curr_lang_snm = AcademyDBComm.GetLangShortName(this, Integer.toString(curr_lang_gb));
        // Resets the static target so a newly created screen starts on the group list.
        target = "GROWING_GROUP";

        // The views must exist before SetList, which attaches adapters to them and styles the tab
        // buttons.
        InitViews();
        SetList();
        // The storage path is read under the key "ext_staorage_path"; when Common.checkMicroSDCard
        // returns false for it, a blocking dialog sends the user to settings.
        String ext_storage = prefs.getString("ext_staorage_path", "");
        boolean isMicroSDCard = Common.checkMicroSDCard(ext_storage);
        if (!isMicroSDCard) {
            CheckExternalMemoryValidation();
        }
    }

    private void InitViews() {
        //action bar
        ImageButton ibtn_back = (ImageButton) findViewById(R.id.btn_back);
        ibtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageButton ibtn_more = (ImageButton) findViewById(R.id.btn_more);
        ibtn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common_more_selected();
            }

        });

        ImageButton ibtn_query = (ImageButton) findViewById(R.id.btn_query);
        ibtn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search, passing the stored usage flags and limit numbers with defaults "N"
                // and 0.
                Intent intent = new Intent(PreachingMain.this, SearchViewMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OUT_MOSE_USE_YN", prefs.getString("OUT_MOSE_USE_YN", "N"));
                intent.putExtra("limitNo", prefs.getInt("limitNo", 0));
                intent.putExtra("OUT_PREACH_PASS_YN", prefs.getString("OUT_PREACH_PASS_YN", "N"));
                intent.putExtra("preachLimitNo", prefs.getInt("preachLimitNo", 0));

                startActivity(intent);
            }
        });

        ImageButton ibtn_setting = (ImageButton) findViewById(R.id.btn_setting_);
        ibtn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings with TARGET_FLAG "P" and finishes this screen, so this instance
                // is not kept underneath.
                Intent intent = new Intent(PreachingMain.this, Setting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TARGET_FLAG", "P");
                startActivity(intent);
                finish();
            }
        });

        groupView = (ListView) findViewById(R.id.group_view);
        topicView = (ListView) findViewById(R.id.topicview);
        txt_disp_no_data = (TextView) findViewById(R.id.txt_disp_no_data);
        btn_group = (Button) findViewById(R.id.btn_group);
        btn_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the visible list and button styling without changing the static target,
                // so a later reload styles the tab stored in target; the scroll and g_req_position
                // are reset so SetList does not reapply an older jump.
                setButtonSetting("GROWING_GROUP");
                groupView.setSelection(0);
                mPreachGroupAdapter.mTarget = "GROWING_GROUP";
                g_req_position = 0;
            }

        });

        btn_topic = (Button) findViewById(R.id.btn_topic);
        btn_topic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the group button, for the topic list.
                setButtonSetting("GROWING_TOPIC");
                topicView.setSelection(0);
                mPreachTopicAdapter.mTarget = "GROWING_TOPIC";
                g_req_position = 0;
            }

        });

        TextView title = (TextView) findViewById(R.id.growing_view);
        title.setText(getResources().getString(R.string.title_preaching));
    }

    private void initGroupListAdapter(int lang_id) {

        // Reads every entry for the language with null media and text versions turned into 0 by
        // ifnull, in GROUP_SORT order; the sort column is aliased label_preach_no so both
        // orderings share the column names GroupListAdapter reads.
        String sql = "select PREACH_NO, PREACH_title, script_yn, mp3_yn, ifnull(mp3_version_cd,0) as mp3_version_cd, PREACH_VERSION, GROUP_SORT as label_preach_no, text_yn, ifnull(text_version,0) as text_version from T_PREACH_INFO where lang_id = " + Integer.toString(lang_id) + " order by GROUP_SORT ASC";

        GroupListAdapter(sql, mPreachGroupAdapter, groupList, groupDownloadList, group_Download);

    }

    private void getGroupDownloadInfo(int lang_id) {

        String inner_T_GROWING = "				INNER JOIN T_GROWING B ON (A.GROUP_NO = B.GROUP_CD " + " AND A.GROUP_CD= 'G_G1' " + " AND A.lang_id = " + Integer.toString(lang_id) + ")";

        String inner_T_ACADEMY_GROUP_CODE = "  INNER JOIN T_ACADEMY_GROUP_CODE b ON ( a.TOPIC_CD= b.GROUP_NO" + " AND B.GROUP_CD= 'G_G2' " + " AND B.lang_id = " + Integer.toString(lang_id) + ")";

        // The left join keeps entries never downloaded; their script_yn and text_yn come back null
        // and their version 0, which GroupListAdapter treats as nothing on disk.
        String leftout_T_PREACH_DOWNLOAD = " left outer join T_DOWNLOAD_PREACH_INFO C on (Y.growing_no = C.growing_no and C.lang_id = " + Integer.toString(lang_id) + " AND Y.DEL_YN = '0') order by Y.GROUP_SORT ASC ";

        // Subquery x joins 'G_G1' codes to T_GROWING and counts rows per group code as CNT,
        // filtered as written by B.GROUP_CD '1' and DEL_YN '0' on both tables; each non-deleted
        // T_GROWING row of those groups then takes its topic name from the 'G_G2' code row as
        // sub_title before the download record is joined.
        String sql = " SELECT Y.growing_no as growing_no" + " , ifnull(C.mp3_version_cd,0) as script_mp3_version_cd" + ", C.script_yn as script_yn " + ",Y.GROUP_CD as GROUP_CD " + ", Y.GROUP_NM as GROUP_NM" + ", Y.TOPIC_NM as sub_title" + ", Y.CNT as CNT, C.text_yn as text_yn FROM (" + "		SELECT a.growing_no, a.growing_title,a.GROUP_CD, x.GROUP_NM, a.TOPIC_CD, b.GROUP_NM as TOPIC_NM, x.CNT,A.DEL_YN,GROUP_SORT" + "		From (" + " 		SELECT  B.GROUP_CD, A.GROUP_NM" + ", COUNT(B.GROUP_CD) AS CNT" + "				FROM T_ACADEMY_GROUP_CODE A" + inner_T_GROWING + " 		WHERE B.GROUP_CD= " + " '1'" + " 		AND A.DEL_YN = '0' AND B.DEL_YN= " + " '0'" + "				GROUP BY B.GROUP_CD ORDER BY B.GROUP_CD ASC" + " ) as x INNER JOIN T_GROWING a  ON ( x.GROUP_CD = a.GROUP_CD and a.DEL_YN = '0')" + inner_T_ACADEMY_GROUP_CODE + "	 ) AS Y " + leftout_T_PREACH_DOWNLOAD;

        // Must run before initGroupListAdapter, which looks rows up in groupDownloadList while
        // building the list.
        getDownloadInfo(sql, groupDownloadList);
    }

    private void initTopicListAdapter(int topic_lang_id) {

        // Same entry query as the group list, ordered and labelled by TOPIC_SORT instead.
        String sql = "select PREACH_NO, PREACH_title, script_yn, mp3_yn, ifnull(mp3_version_cd,0) as mp3_version_cd, PREACH_VERSION, TOPIC_SORT as label_preach_no, text_yn, ifnull(text_version,0) as text_version from T_PREACH_INFO where lang_id = " + Integer.toString(topic_lang_id) + " order by TOPIC_SORT ASC";

        GroupListAdapter(sql, mPreachTopicAdapter, topicList, topicDownloadList, topic_Download);

    }

    private void getTopicDownloadInfo(int topic_lang_id) {

        String inner_T_GROWING = "				INNER JOIN T_GROWING B ON (A.GROUP_NO = B.TOPIC_CD " + " AND A.GROUP_CD= 'G_G2' " + " AND A.lang_id = " + Integer.toString(topic_lang_id) + ")";

        String inner_T_ACADEMY_GROUP_CODE = "  INNER JOIN T_ACADEMY_GROUP_CODE b ON ( a.GROUP_CD= b.GROUP_NO" + " AND B.GROUP_CD= 'G_G1' " + " AND B.lang_id = " + Integer.toString(topic_lang_id) + ")";

        String left_out_T_DOWNLOAD_PREACH = " left outer join T_DOWNLOAD_PREACH_INFO C on (Y.growing_no = C.growing_no and C.lang_id = " + Integer.toString(topic_lang_id) + " AND Y.DEL_YN = '0') order by Y.TOPIC_CD ASC";

        // Topic variant of the group query with the code kinds swapped: x is keyed on TOPIC_CD and
        // counts rows per topic, the topic name becomes GROUP_NM, the 'G_G1' group name becomes
        // sub_title, and rows are ordered by TOPIC_CD.
        String sql = " SELECT Y.growing_no as growing_no" + ", ifnull(C.mp3_version_cd,0) as script_mp3_version_cd, C.script_yn as script_yn" + ",Y.TOPIC_CD as GROUP_CD " + ", Y.GROUP_NM as GROUP_NM" + ",Y.TOPIC_NM as sub_title" + ", Y.CNT as CNT" + ",C.text_yn as text_yn FROM (" + "		SELECT  a.topic_sort, a.growing_no, a.growing_title,a.GROUP_CD, x.GROUP_NM, a.TOPIC_CD, b.GROUP_NM as TOPIC_NM" + ", x.CNT" + ",A.DEL_YN,GROUP_SORT" + "		From (" + " 		SELECT  A.GROUP_NO, A.GROUP_NM" + ", COUNT(B.TOPIC_CD) AS CNT" + "				FROM T_ACADEMY_GROUP_CODE A" + inner_T_GROWING + " 		WHERE B.GROUP_CD= " + " '1'" + " 		AND A.DEL_YN = '0' AND B.DEL_YN= " + "'0'" + "				GROUP BY B.TOPIC_CD ORDER BY A.GROUP_NO ASC" + " ) as x INNER JOIN T_GROWING a  ON ( x.GROUP_NO = a.TOPIC_CD and a.DEL_YN = '0')" + inner_T_ACADEMY_GROUP_CODE + "	 ) AS Y" + left_out_T_DOWNLOAD_PREACH;

        getDownloadInfo(sql, topicDownloadList);
    }

    /**
     * Builds one map per cursor row and works out its three status codes by combining the version
     * columns with the matching record in downloadList; a row with no record is treated as having
     * nothing downloaded. Header rows go to the adapter and summaries to downlist in the order
     * rows arrive, so the query's sort order decides the layout. notifyDataSetChanged runs after
     * the cursor and database are closed, even when reading stopped early.
     */
    private void GroupListAdapter(String sql, BaseAdapter adapter, ArrayList<HashMap<String, Object>> list, HashMap<String, GrowingDownloadInfo> downloadList, List<GrowingDownloadInfo> downlist) {

        DBmanagerData dbManager = new DBmanagerData(this);
        SQLiteDatabase db = dbManager.openDB();
        // Both outputs are cleared first, so the summaries describe only this load.
        list.clear();
        downlist.clear();
        Cursor cursor = db.rawQuery(sql, null);
        try {

            // Group code of the last row that had a download record; it starts as "99", so the
            // first such row adds a header unless its own code is "99".
            String before_growing = "99";
            String pdf_status_cd = G_DATA_STATUS_0;
            String mp4_status_cd = G_DATA_STATUS_0;
            String text_status_cd = G_DATA_STATUS_0;

            while (cursor.moveToNext()) {
                try {
                // Statuses restart at "0" for each row.
                pdf_status_cd = G_DATA_STATUS_0;
                text_status_cd = G_DATA_STATUS_0;
                mp4_status_cd = G_DATA_STATUS_0;
                final HashMap<String, Object> item = new HashMap<>();
                item.put("PREACH_NO", cursor.getString(cursor.getColumnIndex("PREACH_NO")));
                item.put("PREACH_title", cursor.getString(cursor.getColumnIndex("PREACH_title")));
                item.put("mp3_version_cd", cursor.getString(cursor.getColumnIndex("mp3_version_cd")));
                item.put("PREACH_VERSION", cursor.getString(cursor.getColumnIndex("PREACH_VERSION")));
                item.put("label_preach_no", cursor.getString(cursor.getColumnIndex("label_preach_no")));
                item.put("script_yn", cursor.getString(cursor.getColumnIndex("script_yn")));
                item.put("mp3_yn", cursor.getString(cursor.getColumnIndex("mp3_yn")));
                item.put("text_yn", cursor.getString(cursor.getColumnIndex("text_yn")));
                item.put("text_version", cursor.getString(cursor.getColumnIndex("text_version")));

                // Each flag is true only when that version column is exactly 1; a larger value
                // leads to status "4" below and 0 or less to status "3".
                boolean tmp_bool1 = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("PREACH_VERSION"))) == 1);
                boolean tmp_bool2 = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("mp3_version_cd"))) == 1);
                boolean tmp_bool3 = (Integer.parseInt(cursor.getString(cursor.getColumnIndex("text_version"))) == 1);

                final String preach_no = cursor.getString(cursor.getColumnIndex("PREACH_NO"));

                // Download records are keyed by growing_no, so this finds a record only where
                // growing_no equals PREACH_NO; a miss leaves all three download flags false and
                // adds no sub_title.
                final GrowingDownloadInfo downloadInfo = downloadList.get(preach_no);// 다운로드 유무 및
                // 그룹정보
                boolean pdf_file_yn = false;
                boolean pdf_txt_file_yn = false;
                boolean text_file_yn = false;
                if (downloadInfo != null) {

                    pdf_file_yn = (downloadInfo.getScript_Mp3_version_cd() > 0); // 다운로드한
                    // 최신차수
                    // 값
                    pdf_txt_file_yn = downloadInfo.getScript_yn() != null && downloadInfo.getScript_yn().equals("1"); // 실제
                    // 저장
                    // 파일
                    // 유무
                    text_file_yn = downloadInfo.getText_yn() != null && downloadInfo.getText_yn().equals("1");
                    // 기록된
                    // 차수=실제
                    // 파일
                    // 유무
                    if (!downloadInfo.getGROUP_CD().equals(before_growing)) {
                        ((PreachingAdapter) adapter).addSeparatorItem(downloadInfo.getGROUP_NM());
                        GrowingDownloadInfo growingdownloadInfo = new GrowingDownloadInfo(downloadInfo.getCNT(), downloadInfo.getGROUP_NM());
                        downlist.add(growingdownloadInfo);

                        // A header is added only when the code differs from the previous recorded
                        // row, so a group whose rows are not adjacent in the entry query's order
                        // gets a header each time it reappears.
                        before_growing = downloadInfo.getGROUP_CD();
                    }
                    item.put("sub_title", downloadInfo.getSub_title());
                }

                // Example: PREACH_VERSION "1" with a download version of 2 and script_yn "1" gives
                // "1"; the same row with no download record gives "2"; PREACH_VERSION "3" gives
                // "4" and "0" gives "3", whatever was downloaded.
                if (tmp_bool1 == true && pdf_file_yn == true && pdf_txt_file_yn == true) { // 최신상태
                    pdf_status_cd = G_DATA_STATUS_1;
                } else if (tmp_bool1 == true && pdf_file_yn == false && pdf_txt_file_yn == true) {
                    pdf_status_cd = G_DATA_STATUS_2;
                } else if (tmp_bool1 == true && pdf_file_yn == false && pdf_txt_file_yn == false) {
                    pdf_status_cd = G_DATA_STATUS_2;
                } else if (tmp_bool1 == false) {
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("PREACH_VERSION"))) > 1) {
                        pdf_status_cd = G_DATA_STATUS_4;
                    } else {
                        pdf_status_cd = G_DATA_STATUS_3;
                    }
                }

                // Text status depends on the text_yn flag from the download table and on
                // text_version.
                if (tmp_bool3 == true && text_file_yn == true) { // 최신상태
                    // Example: text_version "1" with text_yn "1" gives "1", with a null text_yn
                    // "2"; text_version "2" gives "4".
                    text_status_cd = G_DATA_STATUS_1;
                } else if (tmp_bool3 == true && text_file_yn == false) {
                    text_status_cd = G_DATA_STATUS_2;
                } else if (tmp_bool3 == false) {
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("text_version"))) > 1) {
                        text_status_cd = G_DATA_STATUS_4;
                    } else {
                        text_status_cd = G_DATA_STATUS_3;
                    }
                }

                // Media status reuses the download version from the PDF check but needs script_yn
                // other than "1" for "1": mp3_version_cd "1" with download version 2 and script_yn
                // "0" gives "1"; with no download record it gives "2"; mp3_version_cd "2" gives
                // "4".
                if (tmp_bool2 == true && pdf_file_yn == true && pdf_txt_file_yn == false) { // 최신상태
                    mp4_status_cd = G_DATA_STATUS_1;
                } else if (tmp_bool2 == true && pdf_file_yn == false) {
                    mp4_status_cd = G_DATA_STATUS_2;
                } else if (tmp_bool2 == true && pdf_file_yn == false && pdf_txt_file_yn == true) {
                    mp4_status_cd = G_DATA_STATUS_2;
                } else if (tmp_bool2 == false) {
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("mp3_version_cd"))) > 1) {
                        mp4_status_cd = G_DATA_STATUS_4;
                    } else {
                        mp4_status_cd = G_DATA_STATUS_3;
                    }
                }

                item.put("pdf_status_cd", pdf_status_cd);
                item.put("text_status_cd", text_status_cd);
                item.put("mp4_status_cd", mp4_status_cd);
                list.add(item);
                } catch (Exception e) {
                    DLog.v(THIS_FILE, e.getMessage());
                }
            }
        } catch (Exception e) {
            // A row with a null or non-numeric version string is skipped. Any other exception
            // ends the loop; rows added before it stay in the list.
            DLog.v(THIS_FILE, e.getMessage());
        } finally {
            cursor.close();
            dbManager.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds downloadList from the given query, turning each row into a GrowingDownloadInfo
     * keyed by growing_no; a later row with the same growing_no replaces the earlier one.
     */
    private void getDownloadInfo(String sql, HashMap<String, GrowingDownloadInfo> downloadList) {

        downloadList.clear();
        DBmanager dbManager = new DBmanager(this);
        SQLiteDatabase db = dbManager.openDB();

        Cursor cursor = db.rawQuery(sql, null);

        // An empty result skips the loop and leaves the map empty; an exception while reading
        // stops the loop but keeps records already put, and the cursor and database are closed in
        // both cases.
        if (cursor.getCount() > 0) {

            try {
                while (cursor.moveToNext()) {
                    final String growing_no = cursor.getString(cursor.getColumnIndex("growing_no"));
                    final int script_mp3_version_cd = cursor.getInt(cursor.getColumnIndex("script_mp3_version_cd"));
                    final String script_yn = cursor.getString(cursor.getColumnIndex("script_yn"));
                    final String GROUP_CD = cursor.getString(cursor.getColumnIndex("GROUP_CD"));
                    final String GROUP_NM = cursor.getString(cursor.getColumnIndex("GROUP_NM"));
                    final String sub_title = cursor.getString(cursor.getColumnIndex("sub_title"));
                    final int CNT = cursor.getInt(cursor.getColumnIndex("CNT"));
                    final String text_yn = cursor.getString(cursor.getColumnIndex("text_yn"));
                    final GrowingDownloadInfo downloadInfo = new GrowingDownloadInfo(growing_no, script_mp3_version_cd, script_yn, GROUP_CD, GROUP_NM, sub_title, CNT, text_yn);

                    downloadList.put(growing_no, downloadInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DLog.v(THIS_FILE, e.getMessage());
            }
        }
        cursor.close();
        dbManager.close();

    }

    /**
     * Creates fresh adapters for both lists from the current language, reloads both data sets,
     * attaches the adapters, then updates the no-data message and the tab styling; onCreate,
     * onActivityResult and onResume all reload through here.
     */
    private void SetList() {

        // Display title for the language, passed to both adapters.
        String Lang = AcademyDBComm.GetLangTitle(this, Integer.toString(curr_lang_gb), device_locale);

        mPreachGroupAdapter = new PreachingAdapter(getLayoutInflater(), this, groupList, curr_lang_snm, curr_lang_gb, Lang);
        mPreachTopicAdapter = new PreachingAdapter(getLayoutInflater(), this, topicList, curr_lang_snm, curr_lang_gb, Lang);

        if (groupView == null) {
            groupView = (ListView) findViewById(R.id.group_view);
        }
        if (topicView == null) {
            topicView = (ListView) findViewById(R.id.topicview);
        }

        // Each download map is loaded before its list because GroupListAdapter reads it during the
        // build.
        getGroupDownloadInfo(curr_lang_gb);
        initGroupListAdapter(curr_lang_gb);
        getTopicDownloadInfo(curr_lang_gb);
        initTopicListAdapter(curr_lang_gb);

        groupView.setAdapter(mPreachGroupAdapter);
        topicView.setAdapter(mPreachTopicAdapter);

        // Runs after both adapters are attached, when both lists have been filled, to choose what
        // is visible.
        RefreshPrepareInfo();
        // Reapplies the last dialog jump after a reload; at 0 nothing is scrolled here.
        if (g_req_position > 0) {
            goGrowingCategory(g_req_position);
        }
    }

    /**
     * When either list came back empty, shows the preparation message and hides the lists; with
     * both filled, hides the message and styles the tabs for the stored target. Example: ten group
     * rows and no topic rows give -1, so the message appears even on the group tab.
     */
    public void RefreshPrepareInfo() {

        // 1 only when both lists have at least one row, otherwise -1.
        int bResult = (groupList.size() > 0 && topicList.size() > 0) ? 1 : -1; // 1:정상처리,
        // -1:준비중

        boolean txt_disp_flag = true;

        if (bResult < 1) {
            if (bResult == -1) {//해당 메뉴가 존재하는지 여부에 따라서 메시지를 분기해서 보여준다
                this.txt_disp_no_data.setVisibility(View.VISIBLE);
                txt_disp_flag = false;
            } else {
                this.txt_disp_no_data.setVisibility(View.GONE);
                txt_disp_flag = true;
            }
        } else {
            this.txt_disp_no_data.setVisibility(View.GONE);
        }

        // The branch rests on the static target, not on which list is visible.
        if (target.equals("GROWING_GROUP")) {//START GROWING GROUP
            if (txt_disp_flag) {
                setButtonSetting(target);
            } else {

                groupView.setVisibility(View.GONE);
                topicView.setVisibility(View.GONE);
                if (bResult == -1) {
                    this.txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));//준비 중 입니다.
                } else {
                    this.txt_disp_no_data.setText(getResources().getString(R.string.no_data));//자료가 없습니다.
                }
            }
        } else if (target.equals("GROWING_TOPIC")) {
            if (txt_disp_flag) {
                setButtonSetting(target);
            } else {
                // Under the topic target the group button is hidden together with the topic list.
                btn_group.setVisibility(View.GONE);
                topicView.setVisibility(View.GONE);
                if (bResult == -1) {
                    this.txt_disp_no_data.setText(getResources().getString(R.string.main_prepation));//준비 중 입니다.
                } else {
                    this.txt_disp_no_data.setText(getResources().getString(R.string.no_data));//자료가 없습니다.
                }
            }
        }
    }

    /**
     * Styles the named tab as active and the other as inactive and shows only the named list; any
     * other value leaves both lists visible and the buttons unchanged.
     */
    public void setButtonSetting(String tar) {

        groupView.setVisibility(View.VISIBLE);
        topicView.setVisibility(View.VISIBLE);

        if (tar.equals("GROWING_GROUP")) {

            btn_group.setBackgroundResource(R.drawable.mainbutton_shape);
            btn_group.setTextColor(ContextCompat.getColor(this, R.color.white));

            btn_topic.setBackgroundResource(R.drawable.mainbutton1_shape);
            btn_topic.setTextColor(ContextCompat.getColor(this, R.color.btn_main_color));

            groupView.setVisibility(View.VISIBLE);
            topicView.setVisibility(View.GONE);

        } else if (tar.equals("GROWING_TOPIC")) {

            btn_topic.setBackgroundResource(R.drawable.mainbutton1_shape_);
            btn_topic.setTextColor(ContextCompat.getColor(this, R.color.white));

            btn_group.setBackgroundResource(R.drawable.mainbutton_shape_);
            btn_group.setTextColor(ContextCompat.getColor(this, R.color.btn_main_color));

            groupView.setVisibility(View.GONE);
            topicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three request codes behave alike: both lists reload only on RESULT_OK, so a
        // cancelled or failed download leaves them as they were.
        if (requestCode == MP4_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                SetList();
            }
        } else if (requestCode == SCRIPT_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                SetList();
            }
        } else if (requestCode == TEXT_DOWNLOAD) {
            if (resultCode == RESULT_OK) {//원고 다운로드하고 오면리스트를 초기화 한다.
                SetList();
            }
        }

    }

    /**
     * The dialog cannot be dismissed by touching outside; its only button opens settings with
     * roadNo 1 without finishing this screen.
     */
    private void CheckExternalMemoryValidation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(getResources().getString(R.string.err_cant_file_storage));

        alert.setNegativeButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PreachingMain.this, Setting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("roadNo", 1);
                startActivity(intent);
            }
        });
        alert.setCancelable(false); //다른 곳 touch 막기
        alert.show();
    }

    /**
     * Opens a dialog listing the group summaries of whichever list is visible and scrolls that
     * list to the chosen group. The preparation toast is shown when either summary list is empty,
     * even if the visible one has entries.
     */
    public void common_more_selected() {

        String selected_title = "";
        ArrayAdapterSubGrowing subAdapter = null;

        if (groupView.getVisibility() == View.VISIBLE) {
            selected_title = getResources().getString(R.string.title_growing_group);
            subAdapter = new ArrayAdapterSubGrowing(this, group_Download);
        } else if (topicView.getVisibility() == View.VISIBLE) {
            selected_title = getResources().getString(R.string.title_growing_topic);
            subAdapter = new ArrayAdapterSubGrowing(this, topic_Download);
        }

        if (group_Download.size() == 0 || topic_Download.size() == 0) { // 준비중 입니다^^

            makeToast(getResources().getString(R.string.main_prepation), Toast.LENGTH_LONG);

        } else {
            final TextView view = new TextView(this);

            view.setText(selected_title);
            view.setBackgroundColor(Color.WHITE);
            view.setPadding(50, 50, 50, 30);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            view.setTextSize(20);

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setCustomTitle(view);

            final ArrayAdapterSubGrowing growingSubAdapter = subAdapter;
            ab.setAdapter(subAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The first entry jumps to the top; any other takes its position from
                    // ArrayAdapterSubGrowing.getItems, and the value is kept so a later SetList
                    // returns there.
                    g_req_position = (which == 0) ? 0 : growingSubAdapter.getItems(which);
                    goGrowingCategory(g_req_position);

                }
            });

            subAdapter.notifyDataSetChanged();

            AlertDialog alert = ab.create();
            // The window attributes are set before show to pin the dialog near the top, with a y
            // offset of 350 on API 17 and later and 200 on older versions.
            WindowManager.LayoutParams layoutParams = alert.getWindow().getAttributes();
            layoutParams.gravity = Gravity.TOP;

            if (Build.VERSION.SDK_INT > 16) { // API 17 이상
                layoutParams.y = 300 + 50;
            } else {
                layoutParams.y = 150 + 50;
            }
            alert.show();
        }
    }

    /**
     * Scrolls whichever list is visible; with both hidden nothing happens.
     */
    private void goGrowingCategory(int position) {
        if (groupView.getVisibility() == View.VISIBLE) {
            groupView.setSelection(position);
        } else if (topicView.getVisibility() == View.VISIBLE) {
            topicView.setSelection(position);
        }
    }

    @Override
    protected void onResume() {
        // Reloads only when the app has already started and either "set_file_download" is "1" or
        // the stored language differs from the one the lists were built with; && binds tighter
        // than ||, so both cases need Common.bAppStarted.
        final int lang_id = prefs.getInt("set_language", 0);
        final String set_file_download = ((prefs.contains("set_file_download")) ? prefs.getString("set_file_download", "0") : "0");

        if (Common.bAppStarted && "1".equals(set_file_download)
                || Common.bAppStarted && this.curr_lang_gb != lang_id) {

            // The new language is pushed into the current adapters and fields before SetList,
            // which builds its new adapters from these fields.
            curr_lang_gb = lang_id;
            curr_lang_snm =
                    AcademyDBComm.GetLangShortName(this, Integer.toString(lang_id));

            mPreachGroupAdapter.curr_lang_gb = curr_lang_gb;
            mPreachGroupAdapter.curr_lang_snm = curr_lang_snm;
            mPreachTopicAdapter.curr_lang_gb = curr_lang_gb;
            mPreachTopicAdapter.curr_lang_snm = curr_lang_snm;

            SetList();
        }

        // While the shared flag is false no reload happens; this resume sets it, so later resumes
        // can reload.
        if (!Common.bAppStarted) {
            Common.bAppStarted = true;
        }
        super.onResume();
    }

    /**
     * Changes the static target read by RefreshPrepareInfo on the next load; it does not restyle
     * the buttons itself.
     */
    public void setTarget(String _target) {
        target = _target;
    }

    /**
     * Reuses the Toast from onCreate, centered, with the given duration.
     */
    private void makeToast(String msg, int time) {
        mToast.setText(msg);
        mToast.setDuration(time);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points to this instance, so destroying an
        // older screen does not drop a newer one's registration.
        if (((App) getApplicationContext()).gPreachingMainActivity == this) {
            ((App) getApplicationContext()).gPreachingMainActivity = null;
        }
        // pdfview is not assigned in this file; when it has been set, it is destroyed along with
        // this screen.
        if (pdfview != null) {
            pdfview.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the main menu with clear-top and finishes this screen, passing the
        // stored usage flag and limit, instead of returning to the previous screen in the stack.
        Intent intent = new Intent(this, MainMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("OUT_MOSE_USE_YN", prefs.getString("OUT_MOSE_USE_YN", "N"));
        intent.putExtra("limitNo", prefs.getInt("limitNo", 0));
        startActivity(intent);
        finish();
    }


}
