/*
 * Searches content titles in the local data database as the user types, and shows the hits grouped
 * under separator rows, each with download status codes. Each text change goes through callSearch
 * and SetList, which build a new SearchAdapter over the shared searchList. initSearchListAdapter
 * then builds one UNION ALL query, and SearchListAdapter runs it, looking up the local download
 * state of each row through getSerachDownloadInfo and getDownloadInfo. RefreshPrepareInfo then
 * shows either the list or the empty-state views. The last query is kept in g_queryValue, so
 * activity results, setRefresh, UpdateListAdapter and onResume can rerun it with the language,
 * permission level and limits read in onCreate.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.teltevik.wmcsermon.Adapter.SearchAdapter;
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

public class SearchViewMain extends BaseActivity {
    private final String THIS_FILE = "SearchViewMain";
    private TextView txt_disp_no_data;
    private ImageView imageView_no_data;
    private SearchAdapter mSearchAdapter;
    private SearchView searchView;
    private ListView searchviewList;
    /**
     * Overwritten in onCreate from the set_language preference; onResume compares it with that
     * preference to detect a language change.
     */
    private int curr_lang_gb = 2;
    /**
     * Short language name, used in the zip file names and unpack path in onActivityResult and
     * passed to each new adapter.
     */
    private String curr_lang_snm = "eng";
    /**
     * Last search text, set by callSearch and reset to an empty string when the box is cleared;
     * every rerun of the search uses this value.
     */
    private String g_queryValue;
    private String device_locale;
    /**
     * Row maps for the current hits; the same list instance is handed to each new SearchAdapter
     * and is cleared and refilled by SearchListAdapter, so its size decides the empty-state
     * display.
     */
    private final ArrayList<HashMap<String, Object>> searchList = new ArrayList();
    /**
     * Status codes written into data_status_cd and mov_data_status_cd of sermon, Moses and truth
     * rows; each constant holds its suffix minus one as a string, "0" to "11".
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
     * Status codes written into the four status fields of preaching rows; each holds its own
     * suffix digit as a string.
     */
    private final String G_DATA_STATUS_0 = "0";
    private final String G_DATA_STATUS_1 = "1";
    private final String G_DATA_STATUS_2 = "2";
    private final String G_DATA_STATUS_3 = "3";
    private final String G_DATA_STATUS_4 = "4";
    private SharedPreferences prefs;
    /**
     * Read from preferences; only the value 1 adds truth titles to the search and enables their
     * download lookup.
     */
    private int OUT_AUTH_LEVEL;
    private String OUT_TRUTH_USE_YN;
    /**
     * Upper bound on sermon_no for sermon hits and their download lookup, taken from the intent
     * with 0 as default.
     */
    private int limitNo;
    public PdfView pdfview;
    public PdfView pdfview1;
    /**
     * Static, so a value set by setTarget outlives this instance; picks which zip onActivityResult
     * unpacks for request 100, SERMON by default.
     */
    private static String target = "SERMON";
    private Toast mToast;
    /**
     * Dialog handed in by setCloseDialog and closed at the end of onActivityResult.
     */
    private AlertDialog m_alertDialog;
    public final String TRUTH_FILE_PATH = "truth";
    /**
     * Upper bound of difficulty_level for preaching hits; with 0 no level lies between 1 and it,
     * so no preaching rows match.
     */
    private int preachLimitNo;
    private String OUT_MOSE_USE_YN;

    public SearchViewMain() {
        this.preachLimitNo = 0;
    }

    /**
     * Reads language, permission level and limits before InitViews, so the first search already
     * uses them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchview);
        ((App) getApplicationContext()).gSearchActivity = this;
        // One Toast is created here and reused by makeToast, so a new message replaces the text of
        // the current one.
        this.mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        this.prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);
        int curr_lang_id = this.prefs.getInt("set_language", 0);
        this.device_locale = Locale.getDefault().getLanguage();
        this.curr_lang_gb = curr_lang_id;
        // Derived from the id just read, keeping curr_lang_gb and curr_lang_snm in step.
        this.curr_lang_snm = AcademyDBComm.GetLangShortName(this, Integer.toString(curr_lang_id));
        this.OUT_AUTH_LEVEL = this.prefs.getInt("OUT_AUTH_LEVEL", 0);
        // Comes only from the intent and is compared with equals in both query builders, so it
        // must be present for any search to run.
        this.OUT_MOSE_USE_YN = getIntent().getStringExtra("OUT_MOSE_USE_YN");
        this.limitNo = getIntent().getIntExtra("limitNo", 0);
        getIntent().getStringExtra("OUT_PREACH_PASS_YN");
        this.preachLimitNo = getIntent().getIntExtra("preachLimitNo", 0);
        this.InitViews();
        // The key is read exactly as spelled here, so it must match the name under which the path
        // is stored.
        String sPath = this.prefs.getString("ext_staorage_path", "");
        // When the stored storage path fails the check, a blocking dialog sends the user to
        // Setting.
        if (!Common.checkMicroSDCard(sPath)) {
            this.CheckExternalMemoryValidation();
        }

    }

    /**
     * Wires the back button, result list and search box; the list and the no-data image start
     * hidden until a search produces output.
     */
    private void InitViews() {
        ImageButton backbutton = (ImageButton) this.findViewById(R.id.btn_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchViewMain.this.finish();
            }
        });
        this.imageView_no_data = (ImageView) this.findViewById(R.id.imageView_no_data);
        this.imageView_no_data.setVisibility(View.GONE);
        this.txt_disp_no_data = (TextView) this.findViewById(R.id.txt_disp_no_data);
        this.searchviewList = (ListView) this.findViewById(R.id.searchview);
        this.searchviewList.setVisibility(View.GONE);
        // Tapping a result only takes focus away from the search box.
        this.searchviewList.setOnItemClickListener((parent, view, position, id) -> {
            this.searchView.setFocusable(false);
            this.searchView.setIconified(false);
            this.searchView.clearFocus();
        });
        this.searchView = (SearchView) this.findViewById(R.id.search_view);
        // Expanded and not iconified by default, so the query field shows at once without a tap on
        // the search icon.
        this.searchView.onActionViewExpanded();
        this.searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getResources().getString(R.string.title_search_hint));
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A full search runs on every change of text, not on submit.
            public boolean onQueryTextChange(String newText) {
                // An emptied box detaches the adapter, hides the list and the empty-state views,
                // and stores an empty query instead of showing the no-data message.
                if (TextUtils.isEmpty(newText)) {
                    SearchViewMain.this.searchviewList.setAdapter(null);
                    SearchViewMain.this.searchviewList.setVisibility(View.GONE);
                    SearchViewMain.this.imageView_no_data.setVisibility(View.GONE);
                    SearchViewMain.this.txt_disp_no_data.setVisibility(View.GONE);
                    SearchViewMain.this.g_queryValue = "";
                } else if (newText.length() > 0) {
                    SearchViewMain.this.imageView_no_data.setVisibility(View.GONE);
                    SearchViewMain.this.txt_disp_no_data.setVisibility(View.GONE);
                    SearchViewMain.this.searchviewList.setVisibility(View.VISIBLE);
                    // The no-data views were hidden just before this; RefreshPrepareInfo shows
                    // them again if nothing matches.
                    SearchViewMain.this.callSearch(newText);
                }
                return true;
            }

            // Submit does nothing but returns true, so the event counts as handled.
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
    }

    private void callSearch(String query) {
        this.g_queryValue = query;
        this.SetList(query);
    }

    /**
     * Builds one UNION ALL query over preaching, sermon, optional Moses and optional truth tables.
     * Every branch yields the same 14 columns, and their names come from the first branch. Sermon
     * and Moses numbers and titles are therefore read back as GROWING_NO and GROWING_title.
     */
    private void initSearchListAdapter(int langId, String query, int preachlimitNo) {
        // escape single quotes so the search text stays inside the SQL string literals
        if (query != null) {
            query = query.replace("'", "''");
        }
        StringBuilder sb = new StringBuilder();
        // Preaching branch: hits in the current language with difficulty_level from 1 to
        // preachlimitNo, so with 3 only levels 1 to 3 match. Each row carries the total preaching
        // hit count from subquery A (one row for the single language) as search_cnt, and its group
        // name from the G_G1 codes; GROUP_CD is fixed to '97'.
        sb.append(" SELECT B.GROWING_NO, B.GROWING_title, B.script_yn AS script_yn, B.mp3_yn AS mp3_yn, ifnull(B.mp3_version_cd,0) as mp3_version_cd, B.GROWING_VERSION as GROWING_VERSION, B.text_yn, ifnull(B.text_version,0) as text_version, A.CNT AS search_cnt,'97' as GROUP_CD, C.GROUP_NM as GROUP_NM,        B.Audio_yn, ifnull(B.Audio_version_cd,0) as audio_version_cd, B.difficulty_level as difficulty_level\t FROM T_GROWING_INFO B  JOIN(\t \t\t\t\t\t\t\t SELECT  GROWING_NO,count(lang_id) as CNT ");
        sb.append("\t  \t\t\t\t\t\t\t FROM T_GROWING_INFO where lang_id = " + langId + " and difficulty_level BETWEEN 1 AND " + preachlimitNo + " and GROWING_TITLE LIKE '%" + query + "%'");
        sb.append("\t \t\t\t\t\t\t\t group by lang_id");
        sb.append("\t ) A  ON (B.lang_id = " + langId + " and B.difficulty_level BETWEEN 1 AND " + preachlimitNo + " and B.GROWING_TITLE LIKE '%" + query + "%')");
        sb.append("\tINNER JOIN T_ACADEMY_GROUP_CODE C ON (C.GROUP_NO=B.GROUP_CD AND C.GROUP_CD='G_G1' AND C.lang_id = " + langId + " )");
        sb.append("\tUNION ALL");
        // Sermon branch: GROWING_VERSION holds the marker 'Truth', the text and audio columns are
        // empty strings, and search_cnt is the SUM from the count subquery.
        sb.append("\tSELECT B.sermon_no, B.sermon_title, B.script_yn AS script_yn, B.mp3_yn AS mp3_yn, ifnull(B.mp3_version_cd,0) AS mp3_version_cd , 'Truth' as GROWING_VERSION,'' AS  text_yn, '' AS text_version, C.CNT AS search_cnt,'' as GROUP_CD, '' as GROUP_NM,        '' as Audio_yn, '' as audio_version_cd, '' as difficulty_level");
        sb.append("\t FROM t_sermon_info B INNER  JOIN(\t  \t\t\tSELECT SUM(A.CNT) AS CNT\t \t\t\t  FROM (\t  \t\t\t        SELECT count(lang_id) AS CNT");
        sb.append("\t  \t\t\t\t\t FROM t_sermon_info where lang_id = " + langId + " and sermon_no <=" + this.limitNo + " and  sermon_title LIKE '%" + query + "%'");
        sb.append("\t                     group by lang_id");
        // Sermon and Moses rows both get group code 98 from the download lookup and so share one
        // separator. Adding the Moses count here makes search_cnt the combined total: 4 sermon
        // hits and 2 Moses hits give 6 on every row of both.
        if (OUT_MOSE_USE_YN.equals("Y")) {
            sb.append("\t \t\t\t        UNION ALL");
            sb.append("\t  \t\t\t        SELECT count(lang_id)");
            sb.append("\t  \t\t\t\t\t FROM t_mose_info where lang_id = " + langId + " and " +
                    "mose_title LIKE '%" + query + "%'");
            sb.append("\t                     group by lang_id");
        }

        sb.append("\t  )  A");
        // The join repeats the subquery filters, so only matching sermon rows pair with the single
        // count row; with no sermon hits no B row matches and the branch adds nothing.
        sb.append(") C  ON B.lang_id = " + langId + " and B.sermon_no <=" + this.limitNo + " and  B" +
                ".sermon_title LIKE '%" + query + "%'");
        // Moses branch, present only when OUT_MOSE_USE_YN is Y: marker 'Moses' and the same
        // combined sermon-plus-Moses count as the sermon branch.
        if (OUT_MOSE_USE_YN.equals("Y")) {
            sb.append("\tUNION ALL");
            sb.append("\tSELECT mose_no, mose_title, script_yn, mp3_yn,  ifnull(mp3_version_cd,0) AS mp3_version_cd, 'Moses' as GROWING_VERSION,'' AS  text_yn, '' AS text_version, C.CNT AS search_cnt,'' as GROUP_CD, '' as GROUP_NM,        '' as Audio_yn, '' as audio_version_cd, '' as difficulty_level");
            sb.append("\t FROM t_mose_info B INNER  JOIN(\t  \t\t\tSELECT SUM(A.CNT) AS CNT");
            sb.append("\t \t\t\t  FROM (");
            sb.append("\t  \t\t\t        SELECT count(lang_id) AS CNT");
            sb.append("\t  \t\t\t\t\t FROM t_sermon_info where lang_id = " + langId + " and " +
                    "sermon_no" +
                    " <=" + this.limitNo + " and  sermon_title LIKE '%" + query + "%'");
            sb.append("\t                     group by lang_id");
            sb.append("\t \t\t\t        UNION ALL");
            sb.append("\t  \t\t\t        SELECT count(lang_id)");
            sb.append("\t  \t\t\t\t\t FROM t_mose_info where lang_id = " + langId + " and " +
                    "mose_title LIKE '%" + query + "%'");
            sb.append("\t                     group by lang_id");
            sb.append("\t  )  A");
            sb.append(") C  ON B.lang_id = " + langId + " and mose_title LIKE '%" + query + "%'");
        }
        // Truth branch for permission level 1: marker 'MIS_Truth' and GROUP_CD '96'. Group names
        // come from the G_G3 codes via TOPIC_CD, and mov_yn and mov_version_cd are returned in the
        // Audio_yn and audio_version_cd columns.
        if (this.OUT_AUTH_LEVEL == 1) {
            sb.append("\tUNION ALL SELECT B.TRUTH_NO as GROWING_NO, B.TRUTH_title as GROWING_title, B.script_yn AS script_yn, B.mp3_yn AS mp3_yn, ifnull(B.mp3_version_cd,0) as mp3_version_cd, 'MIS_Truth' as GROWING_VERSION,'' AS  text_yn, '' AS text_version, A.CNT AS search_cnt,'96' as GROUP_CD, C.GROUP_NM as GROUP_NM,        B.mov_yn as Audio_yn, B.mov_version_cd as audio_version_cd, '' as difficulty_level\t FROM T_TRUTH_INFO B  JOIN(\t \t\t\t\t\t\t\t SELECT  TRUTH_NO,count(lang_id) as CNT ");
            sb.append("\t  \t\t\t\t\t\t\t FROM T_TRUTH_INFO where lang_id = " + langId + " and TRUTH_title LIKE '%" + query + "%'");
            sb.append("\t \t\t\t\t\t\t\t group by lang_id");
            sb.append("\t ) A  ON (B.lang_id = " + langId + " and B.TRUTH_title LIKE '%" + query + "%')");
            sb.append("\tINNER JOIN T_ACADEMY_GROUP_CODE C ON (C.GROUP_NO=B.TOPIC_CD AND C.GROUP_CD='G_G3' AND C.lang_id = " + langId + " )");
        }
        // Runs the query and fills searchList; mSearchAdapter must already exist, since separators
        // and the total are added to it during the fill.
        this.SearchListAdapter(sb.toString(), this.mSearchAdapter, this.searchList);
    }

    /**
     * Builds the local download-state query for one hit, chosen by the GROWING_VERSION marker.
     * Each branch returns seven columns in the order getDownloadInfo reads them by position:
     * number, mp3 version, script flag, text flag, group code, group name, audio. The Moses and
     * truth branches are gated by the same flags as those rows in the search, so their markers
     * arrive only when a query is built.
     */
    private GrowingDownloadInfo getSerachDownloadInfo(int iLangId, String sGrowingNo, String subTitle) {
        String trurhTitle = getResources().getString(R.string.truth_sermon);
        String MosesTitle = getResources().getString(R.string.moses_rods);
        String misTrurhTitle = getResources().getString(R.string.title_truth);
        StringBuilder sb = new StringBuilder();
        // Sermon: group code '98' and the localized truth_sermon title as group name; the left
        // outer join still returns the sermon row without a download record, and ifnull turns the
        // missing mp3 and script values into 0.
        if ("Truth".equals(subTitle)) {
            sb.append("\tSELECT a.sermon_no, ifnull(b.mp3_version_cd,0) as script_mp3_version_cd, ifnull(b.script_yn,0) as script_yn,'' as text_yn, '98' as GROUP_CD, '" + trurhTitle + "' as GROUP_NM,");
            sb.append("        '' as audio_yn\tFROM t_sermon a ");
            sb.append("\tleft outer join t_download_info b on (a.sermon_no = b.sermon_no and b.lang_id =  " + iLangId + "  and a.sermon_no <=" + this.limitNo + ")");
            sb.append("\twhere a.sermon_no = " + sGrowingNo);
        } else if ("Moses".equals(subTitle)) {
            // Moses shares group code '98' with sermons, which puts both under one separator.
            if (OUT_MOSE_USE_YN.equals("Y")) {
                sb.append("\tSELECT a.mose_no, ifnull(b.mp3_version_cd,0) as script_mp3_version_cd, ifnull(b.script_yn,0) as script_yn,'' as text_yn, '98' as GROUP_CD, '" + MosesTitle + "' as GROUP_NM,");
                sb.append("        '' as audio_yn\tFROM t_mose a");
                sb.append("\t left outer join t_download_mose_info b on (a.mose_no = b.mose_no and b.lang_id =  " + iLangId + " )");
                sb.append("\twhere  a.mose_no = " + sGrowingNo);
            }
        } else if ("MIS_Truth".equals(subTitle)) {
            // Truth: group code '96'; the audio column carries the local mov_version_cd, which
            // SearchListAdapter compares with the source audio_version_cd.
            if (this.OUT_AUTH_LEVEL == 1) {
                sb.append(" SELECT B.TRUTH_NO  as GROWING_NO, ifnull(C.mp3_version_cd,0) as script_mp3_version_cd, C.script_yn as script_yn, '' as text_yn, '96' as GROUP_CD , '" + misTrurhTitle + "' as GROUP_NM, ");
                sb.append("        ifnull(C.mov_version_cd,0) as audio_yn");
                sb.append("\tFROM T_TRUTH B left outer join T_DOWNLOAD_TRUTH_INFO C on (B.TRUTH_NO = C.truth_no and C.lang_id = " + iLangId + ") ");
                sb.append("\twhere B.TRUTH_NO = " + sGrowingNo);
            }
        } else {
            // Preaching: group code '97' and an empty group name, since preaching rows take their
            // separator code and sub-title from the search row instead.
            sb.append(" SELECT B.growing_no as growing_no , ifnull(C.mp3_version_cd,0) as script_mp3_version_cd, C.script_yn as script_yn, C.text_yn as text_yn, '97' as GROUP_CD , '' as GROUP_NM,         C.audio_yn as audio_yn");
            sb.append("\tFROM T_GROWING B left outer join T_DOWNLOAD_GROWING_INFO C on (B.growing_no = C.growing_no and C.lang_id = " + iLangId + ") ");
            sb.append("\twhere B.growing_no = " + sGrowingNo);
        }
        return this.getDownloadInfo(sb.toString());
    }

    /**
     * Turns each search row into a map, adding a separator to the adapter whenever the group code
     * changes, and computes download status codes from the source flags and the local download
     * record. Reads from the DBmanagerData database and, for each row, opens the DBmanager
     * database through getDownloadInfo. Any exception ends the loop, but rows already added stay,
     * the cursor and database are closed, and the adapter is still notified.
     */
    private void SearchListAdapter(String query, BaseAdapter baseAdapter, ArrayList<HashMap<String, Object>> HashList) {
        DBmanagerData manager = new DBmanagerData(this);
        SQLiteDatabase db = manager.openDB();
        // Cleared before the query, so a new search never keeps rows from the previous one.
        HashList.clear();
        // "99" matches none of 96, 97 or 98, so the first row always starts a separator.
        String sGroupNo = "99";
        Cursor cursor = db.rawQuery(query, null);
        // Row count over all branches, passed to the adapter with each separator as the overall
        // total.
        int cnt = cursor.getCount();

        try {
            while (cursor.moveToNext()) {
                HashMap<String, Object> item = new HashMap();
                item.put("GROWING_NO", cursor.getString(cursor.getColumnIndex("GROWING_NO")));
                item.put("GROWING_title", cursor.getString(cursor.getColumnIndex("GROWING_title")));
                item.put("script_yn", cursor.getString(cursor.getColumnIndex("script_yn")));
                item.put("mp3_yn", cursor.getString(cursor.getColumnIndex("mp3_yn")));
                item.put("mp3_version_cd", cursor.getString(cursor.getColumnIndex("mp3_version_cd")));
                item.put("GROWING_VERSION", cursor.getString(cursor.getColumnIndex("GROWING_VERSION")));
                item.put("text_yn", cursor.getString(cursor.getColumnIndex("text_yn")));
                item.put("text_version", cursor.getString(cursor.getColumnIndex("text_version")));
                item.put("Audio_yn", cursor.getString(cursor.getColumnIndex("Audio_yn")));
                item.put("audio_version_cd", cursor.getString(cursor.getColumnIndex("audio_version_cd")));
                boolean source_exist;
                boolean mp3_yn;
                boolean source_text_yn = false;
                boolean source_audio_yn;
                int growing_script_version_cd = 0;
                int growing_mp3_version_cd = 0;
                int source_text_version_cd = 0;
                int source_audio_version_cd = 0;
                int local_mp3_version_cd = 0;
                boolean local_script_yn = false;
                boolean local_text_yn = false;
                boolean local_audio_yn = false;
                // Sermon, Moses and truth rows carry "1"/"0" flags; for sermon and Moses rows
                // Audio_yn is an empty string, so source_audio_yn is false.
                if ("Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION"))) || "Moses".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION"))) || "MIS_Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")))) {
                    source_exist = cursor.getString(cursor.getColumnIndex("script_yn")).equals("1");
                    mp3_yn = cursor.getString(cursor.getColumnIndex("mp3_yn")).equals("1");
                    source_audio_yn = cursor.getString(cursor.getColumnIndex("Audio_yn")).equals("1");
                } else {
                    // Preaching rows carry version numbers; a kind counts as available only at
                    // exactly 1, and the raw numbers are kept for the status checks below.
                    // GROWING_VERSION has no ifnull in the query, so a null there makes parseInt
                    // throw and ends the loop.
                    growing_script_version_cd = Integer.parseInt(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")));
                    source_exist = growing_script_version_cd == 1;
                    growing_mp3_version_cd = Integer.parseInt(cursor.getString(cursor.getColumnIndex("mp3_version_cd")));
                    mp3_yn = growing_mp3_version_cd == 1;
                    source_text_version_cd = Integer.parseInt(cursor.getString(cursor.getColumnIndex("text_version")));
                    source_text_yn = source_text_version_cd == 1;
                    source_audio_version_cd = Integer.parseInt(cursor.getString(cursor.getColumnIndex("audio_version_cd")));
                    source_audio_yn = source_audio_version_cd == 1;
                }

                // Looks up the local download record; when it is null all local flags stay false
                // and sub_title and local_mp3_version_cd are not set.
                GrowingDownloadInfo info = this.getSerachDownloadInfo(this.curr_lang_gb, cursor.getString(cursor.getColumnIndex("GROWING_NO")), cursor.getString(cursor.getColumnIndex("GROWING_VERSION")));
                if (info != null) {
                    // Any positive local mp3 version counts as present and is reduced to 1.
                    if (info.getScript_Mp3_version_cd() > 0) {
                        local_mp3_version_cd = 1;
                    }

                    if (info.getScript_yn() != null && "1".equals(info.getScript_yn())) {
                        local_script_yn = true;
                    }

                    if (info.getText_yn() != null && "1".equals(info.getText_yn())) {
                        local_text_yn = true;
                    }

                    if (info.getAudio_yn() != null && "1".equals(info.getAudio_yn())) {
                        local_audio_yn = true;
                    }

                    // Separator grouping: preaching rows group by the search row's GROUP_CD
                    // ('97'), while truth, sermon and Moses rows group by the code from the
                    // download lookup ('96' or '98').
                    if (!"Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION"))) && !"Moses".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")))) {
                        if ("MIS_Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")))) {
                            if (!info.getGROUP_CD().equals(sGroupNo)) {
                                // The label is the group title with its trailing space, then this
                                // group's search_cnt, a space and the localized numbers word.
                                String search_cnt = cursor.getString(cursor.getColumnIndex("search_cnt"));

                                ((SearchAdapter) baseAdapter).addSeparatorItem(this.getGroupNm(info.getGROUP_CD()) + search_cnt + " " + this.getResources().getString(R.string.title_numbers));
                                ((SearchAdapter) baseAdapter).setTotalCount(String.valueOf(cnt), this.g_queryValue);
                                sGroupNo = info.getGROUP_CD();
                            }

                            // Truth rows take their sub-title from the G_G3 group name in the
                            // search row.
                            item.put("sub_title", cursor.getString(cursor.getColumnIndex("GROUP_NM")));
                        } else {
                            if (!cursor.getString(cursor.getColumnIndex("GROUP_CD")).equals(sGroupNo)) {
                                String search_cnt = cursor.getString(cursor.getColumnIndex("search_cnt"));

                                ((SearchAdapter) baseAdapter).addSeparatorItem(this.getGroupNm(cursor.getString(cursor.getColumnIndex("GROUP_CD"))) + search_cnt + " " + this.getResources().getString(R.string.title_numbers));
                                ((SearchAdapter) baseAdapter).setTotalCount(String.valueOf(cnt), this.g_queryValue);
                                sGroupNo = cursor.getString(cursor.getColumnIndex("GROUP_CD"));
                            }

                            // Preaching rows take their sub-title from the G_G1 group name in the
                            // search row.
                            item.put("sub_title", cursor.getString(cursor.getColumnIndex("GROUP_NM")));
                        }
                    } else {
                        if (!info.getGROUP_CD().equals(sGroupNo)) {
                            String search_cnt = cursor.getString(cursor.getColumnIndex("search_cnt"));

                            ((SearchAdapter) baseAdapter).addSeparatorItem(this.getGroupNm(info.getGROUP_CD()) + search_cnt + " " + this.getResources().getString(R.string.title_numbers));
                            ((SearchAdapter) baseAdapter).setTotalCount(String.valueOf(cnt), this.g_queryValue);
                            sGroupNo = info.getGROUP_CD();
                        }

                        // Sermon and Moses rows take the localized title set as GROUP_NM in the
                        // download lookup.
                        item.put("sub_title", info.getGROUP_NM());
                    }

                    // Stores the raw local mp3 version, not the reduced 0/1 flag.
                    item.put("local_mp3_version_cd", info.getScript_Mp3_version_cd());
                }
                if ("Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION"))) || "Moses".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION"))) || "MIS_Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")))) {
                    // download state of script and mp3
                    String sourceDataStatus = DATA_STATUS_3;
                    // Starts from "2" and picks one status from the source mp3, script and audio
                    // flags and the local mp3 and script state. Script at source, no mp3 at source
                    // and nothing local gives "5". Mp3 at source but not local gives "7". Local
                    // mp3 and local script give "1". Local mp3 without a local script keeps "2".
                    if (mp3_yn && local_mp3_version_cd == 0) {
                        sourceDataStatus = DATA_STATUS_8;
                    } else if (local_mp3_version_cd != 0 && local_script_yn) {
                        sourceDataStatus = DATA_STATUS_2;
                    } else if (local_mp3_version_cd == 0 || local_script_yn) {
                        if (local_mp3_version_cd == 0 && local_script_yn && !mp3_yn) {
                            sourceDataStatus = DATA_STATUS_4;
                        } else if (mp3_yn) {
                            sourceDataStatus = DATA_STATUS_5;
                        } else if (!mp3_yn && source_exist) {
                            sourceDataStatus = DATA_STATUS_6;
                        } else if (!mp3_yn && !source_exist && !source_audio_yn) {
                            sourceDataStatus = DATA_STATUS_7;
                        } else if (!mp3_yn && !source_exist && source_audio_yn) {
                            sourceDataStatus = DATA_STATUS_12;
                        } else {
                            sourceDataStatus = DATA_STATUS_1;
                        }
                    }

                    String sLocalAudioDataStatus;
                    // Local audio counts as present unless the lookup returned "0"; for truth rows
                    // that value is the local mov_version_cd, so 0 means no local copy.
                    boolean bLocalAudioExist = info != null && !info.getAudio_yn().equals("0");
                    // Only source audio leads to an audio status: equal local and source versions
                    // give "8", different ones "10", and no local copy "9"; without source audio
                    // the status is "0". Source version 3 with local version 2 gives "10".
                    if (source_audio_yn && bLocalAudioExist) {
                        //Check Audio_version_cd for update
                        if (info.getAudio_yn().equals(cursor.getString(cursor.getColumnIndex("audio_version_cd")))) {
                            sLocalAudioDataStatus = DATA_STATUS_9;
                        } else {
                            sLocalAudioDataStatus = DATA_STATUS_11;
                        }
                    } else if (source_audio_yn && !bLocalAudioExist) {
                        sLocalAudioDataStatus = DATA_STATUS_10;
                    } else {
                        sLocalAudioDataStatus = DATA_STATUS_1;
                    }
                    item.put("data_status_cd", sourceDataStatus);
                    item.put("mov_data_status_cd", sLocalAudioDataStatus);
                } else {
                    //Preaching
                    String scriptExisitCheck;
                    // Net result of this and the three checks below, which follow one pattern.
                    // Source available (version exactly 1) with a local copy gives "1", and
                    // without one "2". A source version of 0 or below gives "3". A version above 1
                    // gives "4" with a local copy and "2" without. This check uses the local
                    // script flag.
                    if (source_exist && local_mp3_version_cd != 0 && local_script_yn || source_exist && local_mp3_version_cd == 0 && local_script_yn) {
                        scriptExisitCheck = G_DATA_STATUS_1;
                    } else if ((!source_exist || local_mp3_version_cd == 0 || local_script_yn) && (!source_exist || local_mp3_version_cd != 0 || local_script_yn)) {
                        if (source_exist) {
                            scriptExisitCheck = G_DATA_STATUS_0;
                        } else if (growing_script_version_cd <= 1) {
                            scriptExisitCheck = G_DATA_STATUS_3;
                        } else if (local_script_yn) {
                            scriptExisitCheck = G_DATA_STATUS_4;
                        } else {
                            scriptExisitCheck = G_DATA_STATUS_2;
                        }
                    } else {
                        scriptExisitCheck = G_DATA_STATUS_2;
                    }

                    // Same pattern with the text version and the local text flag; text_version 2
                    // with a local text file gives "4".
                    String textExisitCheck;
                    if (source_text_yn && local_text_yn) {
                        textExisitCheck = G_DATA_STATUS_1;
                    } else if (!source_text_yn || local_text_yn) {
                        if (source_text_yn) {
                            textExisitCheck = G_DATA_STATUS_0;
                        } else if (source_text_version_cd <= 1) {
                            textExisitCheck = G_DATA_STATUS_3;
                        } else if (local_text_yn) {
                            textExisitCheck = G_DATA_STATUS_4;
                        } else {
                            textExisitCheck = G_DATA_STATUS_2;
                        }
                    } else {
                        textExisitCheck = G_DATA_STATUS_2;
                    }

                    // Same pattern with the mp3 version and the local mp3 version; mp3_version_cd
                    // 0 gives "3" whatever is stored locally.
                    String mp3ExisitCheck;
                    if (mp3_yn && local_mp3_version_cd != 0) {
                        mp3ExisitCheck = G_DATA_STATUS_1;
                    } else if (!mp3_yn || local_mp3_version_cd != 0) {
                        if (mp3_yn) {
                            mp3ExisitCheck = G_DATA_STATUS_0;
                        } else if (growing_mp3_version_cd <= 1) {
                            mp3ExisitCheck = G_DATA_STATUS_3;
                        } else if (local_mp3_version_cd != 0) {
                            mp3ExisitCheck = G_DATA_STATUS_4;
                        } else {
                            mp3ExisitCheck = G_DATA_STATUS_2;
                        }
                    } else {
                        mp3ExisitCheck = G_DATA_STATUS_2;
                    }

                    // Starts from "4", which remains when the source audio version is above 1 and
                    // a local copy exists.
                    String audioExisitCheck = G_DATA_STATUS_4;
                    if (source_audio_yn && local_audio_yn) {
                        audioExisitCheck = G_DATA_STATUS_1;
                    } else if (!source_audio_yn || local_audio_yn) {
                        if (!source_audio_yn) {
                            if (source_audio_version_cd > 1) {
                                if (!local_audio_yn) {
                                    audioExisitCheck = G_DATA_STATUS_2;
                                }
                            } else {
                                audioExisitCheck = G_DATA_STATUS_3;
                            }
                        } else {
                            audioExisitCheck = G_DATA_STATUS_0;
                        }
                    } else {
                        audioExisitCheck = G_DATA_STATUS_2;
                    }
                    item.put("pdf_status_cd", scriptExisitCheck);
                    item.put("text_status_cd", textExisitCheck);
                    item.put("mp4_status_cd", mp3ExisitCheck);
                    item.put("audio_status_cd", audioExisitCheck);
                    // Preaching numbers up to 70 are marked Y: 70 gives Y and 81 gives N.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("GROWING_NO"))) <= 70)
                        item.put("PREACH_YN", "Y");
                    else
                        item.put("PREACH_YN", "N");
                }//End Preaching

                //Set Difficulty
                String sDiffcultLevel = "";
                // Difficulty label: sermon and Moses numbers map by fixed blocks of ten, truth
                // rows use their number unchanged, and preaching rows combine the stored
                // difficulty_level with the number.
                if ("Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")))) {
                    sDiffcultLevel = getTruthDiffLevel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("GROWING_NO"))));
                } else if ("Moses".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")))) {
                    sDiffcultLevel = getMoseDiffLevel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("GROWING_NO"))));
                } else if ("MIS_Truth".equals(cursor.getString(cursor.getColumnIndex("GROWING_VERSION")))) {
                    sDiffcultLevel = cursor.getString(cursor.getColumnIndex("GROWING_NO"));
                } else {
                    sDiffcultLevel = getDiffcultLevel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("GROWING_NO"))), cursor.getString(cursor.getColumnIndex("difficulty_level")));
                }
                item.put("difficulty_level", sDiffcultLevel);
                HashList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DLog.v("SearchViewMain", e.getMessage());
        } finally {
            cursor.close();
            manager.close();
        }

        // Runs after the finally block, so the adapter is refreshed even when the loop stopped on
        // an exception.
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Builds "level-position" for a preaching number. Numbers 1–70 and 81–100 take their place
     * within their block of ten: 34 with level 4 gives "4-4", and 90 gives position 10. Numbers
     * 71–80 and above 100 give an empty string unless the level is "8".
     */
    private String getDiffcultLevel(int growing_no, String difficulty_level) {
        String sDifficultyLevel = "";
        if (growing_no >= 1 && growing_no <= 10)
            sDifficultyLevel = difficulty_level + "-" + growing_no;
        else if (growing_no >= 11 && growing_no <= 20)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 10);
        else if (growing_no >= 21 && growing_no <= 30)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 20);
        else if (growing_no >= 31 && growing_no <= 40)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 30);
        else if (growing_no >= 41 && growing_no <= 50)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 40);
        else if (growing_no >= 51 && growing_no <= 60)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 50);
        else if (growing_no >= 61 && growing_no <= 70)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 60);
        else if (growing_no >= 81 && growing_no <= 90)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 80);
        else if (growing_no >= 91 && growing_no <= 100)
            sDifficultyLevel = difficulty_level + "-" + (growing_no - 90);

        // Level "8" uses an explicit order that overrides the block rule: 72, 73, 75, 121, 76, 77,
        // 78, 79, 122 and 123 become positions 1 to 10, and other numbers keep the block result.
        if ("8".equals(difficulty_level)) {
            if (growing_no == 72) {
                sDifficultyLevel = difficulty_level + "-" + 1;
            } else if (growing_no == 73) {
                sDifficultyLevel = difficulty_level + "-" + 2;
            } else if (growing_no == 75) {
                sDifficultyLevel = difficulty_level + "-" + 3;
            } else if (growing_no == 76) {
                sDifficultyLevel = difficulty_level + "-" + 5;
            } else if (growing_no == 77) {
                sDifficultyLevel = difficulty_level + "-" + 6;
            } else if (growing_no == 78) {
                sDifficultyLevel = difficulty_level + "-" + 7;
            } else if (growing_no == 79) {
                sDifficultyLevel = difficulty_level + "-" + 8;
            } else if (growing_no == 121) {
                sDifficultyLevel = difficulty_level + "-" + 4;
            } else if (growing_no == 122) {
                sDifficultyLevel = difficulty_level + "-" + 9;
            } else if (growing_no == 123) {
                sDifficultyLevel = difficulty_level + "-" + 10;
            }

        }
        return sDifficultyLevel;
    }

    /**
     * Moses numbers 1–10 become "6-n" and 11–20 become "7-(n-10)", so 13 gives "7-3"; others give
     * an empty string.
     */
    private String getMoseDiffLevel(int growing_no) {
        String sDifMoseLevel = "";
        if (growing_no >= 1 && growing_no <= 10)
            sDifMoseLevel = "6" + "-" + growing_no;
        if (growing_no >= 11 && growing_no <= 20)
            sDifMoseLevel = "7" + "-" + (growing_no - 10);
        return sDifMoseLevel;
    }

    /**
     * Sermon numbers 1–50 split into blocks of ten, with block k giving "k-position", so 27 gives
     * "3-7"; others give an empty string.
     */
    private String getTruthDiffLevel(int growing_no) {
        String sDifMoseLevel = "";
        if (growing_no >= 1 && growing_no <= 10)
            sDifMoseLevel = "1" + "-" + growing_no;
        if (growing_no >= 11 && growing_no <= 20)
            sDifMoseLevel = "2" + "-" + (growing_no - 10);
        if (growing_no >= 21 && growing_no <= 30)
            sDifMoseLevel = "3" + "-" + (growing_no - 20);
        if (growing_no >= 31 && growing_no <= 40)
            sDifMoseLevel = "4" + "-" + (growing_no - 30);
        if (growing_no >= 41 && growing_no <= 50)
            sDifMoseLevel = "5" + "-" + (growing_no - 40);
        return sDifMoseLevel;
    }

    /**
     * Maps group codes 97, 98 and 96 to localized titles with a trailing space so the count can
     * follow; any other code gives an empty prefix.
     */
    private String getGroupNm(String subTitle) {
        if (subTitle.equals("97")) {
            return this.getResources().getString(R.string.title_preaching) + " ";
        } else {
            return subTitle.equals("98") ? this.getResources().getString(R.string.title_elohim) + " " : (subTitle.equals("96") ? this.getResources().getString(R.string.title_truth) + " " : "");
        }
    }

    /**
     * Runs one download-state query on the DBmanager database, which is separate from the search
     * database, reading seven columns by position. With several rows the last one wins; with none,
     * or if the first row fails, it returns null. The mp3 version is read as an int, the rest as
     * strings.
     */
    private GrowingDownloadInfo getDownloadInfo(String query) {
        DBmanager manager = new DBmanager(this);
        SQLiteDatabase db = manager.openDB();
        GrowingDownloadInfo info = null;
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.getCount() > 0) {
                try {
                    while (cursor.moveToNext()) {
                        String growing_no = cursor.getString(0);
                        int script_mp3_version_cd = cursor.getInt(1);
                        String script_yn = cursor.getString(2);
                        String text_yn = cursor.getString(3);
                        String group_Cd = cursor.getString(4);
                        String group_Nm = cursor.getString(5);
                        String audio_yn = cursor.getString(6);
                        info = new GrowingDownloadInfo(growing_no, script_mp3_version_cd, script_yn, text_yn, group_Cd, group_Nm, audio_yn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DLog.v("SearchViewMain", e.getMessage());
                }
            }
        } finally {
            cursor.close();
            manager.close();
        }

        return info;
    }

    /**
     * A new adapter is created on every search with the current language and its title. It must
     * exist before initSearchListAdapter, which pushes separators into it, and is attached to the
     * list only after the fill.
     */
    private void SetList(String value) {
        String langTitle = AcademyDBComm.GetLangTitle(this, Integer.toString(this.curr_lang_gb), this.device_locale);
        this.mSearchAdapter = new SearchAdapter(this.getLayoutInflater(), this, this.searchList, this.curr_lang_snm, this.curr_lang_gb, langTitle);
        this.initSearchListAdapter(this.curr_lang_gb, value, this.preachLimitNo);
        this.searchviewList.setAdapter(this.mSearchAdapter);
        this.RefreshPrepareInfo();
    }

    /**
     * Shows the list when searchList has rows; otherwise hides it and shows the no-data image with
     * a message quoting g_queryValue.
     */
    public void RefreshPrepareInfo() {
        byte n_cnt;
        if (this.searchList.size() > 0) {
            n_cnt = 1;
        } else {
            n_cnt = -1;
        }

        byte b_flag;
        if (n_cnt < 1) {
            if (n_cnt == -1) {
                this.imageView_no_data.setVisibility(View.VISIBLE);
                this.txt_disp_no_data.setVisibility(View.VISIBLE);
                // Language ids 18 and 12 put the message before the quoted query; all others put
                // the query first.
                if (this.curr_lang_gb != 18 && this.curr_lang_gb != 12) {
                    this.txt_disp_no_data.setText("'" + this.g_queryValue + "' " + this.getString(R.string.no_search_data));
                } else {
                    this.txt_disp_no_data.setText(this.getString(R.string.no_search_data) + " '" + this.g_queryValue + "'");
                }

                b_flag = 0;
            } else {
                this.imageView_no_data.setVisibility(View.GONE);
                this.txt_disp_no_data.setVisibility(View.GONE);
                b_flag = 1;
            }
        } else {
            this.imageView_no_data.setVisibility(View.GONE);
            this.txt_disp_no_data.setVisibility(View.GONE);
            b_flag = 1;
        }

        if (b_flag == 1) {
            this.searchviewList.setVisibility(View.VISIBLE);
        } else {
            this.searchviewList.setVisibility(View.GONE);
        }

    }

    /**
     * Public entry that reruns the last search with a fresh adapter and recomputed statuses.
     */
    public void UpdateListAdapter() {
        this.SetList(this.g_queryValue);
    }

    /**
     * On success, codes 200, 300, 400, 500 and 600 rerun the last search, and 100 unpacks the zip
     * chosen by target.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                this.SetList(this.g_queryValue);
            }
        } else if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                this.SetList(this.g_queryValue);
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                File file = null;
                // Target MOSE with short name eng picks download/mose_eng.zip under the app's
                // files directory; any target other than SERMON or MOSE picks the truth zip.
                if (target.equals("SERMON"))
                    file = new File(this.getFilesDir() + "/download/", "sermon_" + curr_lang_snm + ".zip");
                else if (target.equals("MOSE"))
                    file = new File(this.getFilesDir() + "/download/", "mose_" + curr_lang_snm + ".zip");
                else
                    file = new File(this.getFilesDir() + "/download/", "truth_" + curr_lang_snm + ".zip");

                // Sermon and Moses scripts go to the language folder, as ElohimMain unpacks them;
                // truth scripts to its truth folder.
                String to_path = Common.MY_STORAGE_PATH + "/data//" + curr_lang_snm
                        + (target.equals("SERMON") || target.equals("MOSE") ? "" : "/" + TRUTH_FILE_PATH);
                Common.ScriptUnzipFile(this, this.curr_lang_snm, file.getAbsolutePath(), to_path, target);
            }
        } else if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                this.SetList(this.g_queryValue);
            }
        } else if (requestCode == 600) {
            if (resultCode == RESULT_OK) {
                this.SetList(this.g_queryValue);
            }
        } else if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                this.SetList(this.g_queryValue);
            }

            // Request 500 returning -100 shows a toast and returns before the dialog below is
            // closed.
            if (resultCode == -100) {
                this.makeToast(getResources().getString(R.string.msg_not_exist_down), Toast.LENGTH_LONG);
                return;
            }
        }

        // Closes the dialog registered through setCloseDialog after every result, whatever the
        // request code, except the early return above.
        if (this.m_alertDialog != null) {
            this.m_alertDialog.cancel();
            this.m_alertDialog.dismiss();
        }

    }

    /**
     * Sets the static target that onActivityResult reads for request 100; because it is static,
     * the value also holds for later instances.
     */
    public void setTarget(String value) {
        target = value;
    }

    public SearchView getSerachView() {
        return this.searchView;
    }

    /**
     * -1 is Activity.RESULT_OK; any other code leaves the list untouched.
     */
    public void setRefresh(int resCode) {
        if (resCode == -1) {
            this.SetList(this.g_queryValue);
        }

    }

    /**
     * Only stores the dialog; onActivityResult closes it.
     */
    public void setCloseDialog(AlertDialog dialog) {
        this.m_alertDialog = dialog;
    }

    /**
     * Non-cancelable dialog whose only button opens Setting with roadNo 1; the CLEAR_TOP and
     * SINGLE_TOP flags reuse a Setting instance already on the back stack.
     */
    private void CheckExternalMemoryValidation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(R.string.app_name));
        builder.setMessage(this.getResources().getString(R.string.err_cant_file_storage));
        builder.setNegativeButton(this.getResources().getString(R.string.btn_confirm), (dialog, which) -> {
            Intent intent = new Intent(this, Setting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("roadNo", 1);
            this.startActivity(intent);
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reruns the last search whenever Common.bAppStarted is set or the stored language differs,
     * updating the language fields first so the rerun and later zip names use the new language.
     * While the flag is still false only a language change triggers the rerun, and this method
     * then sets it. A null g_queryValue, before any typing, skips the rerun.
     */
    protected void onResume() {
        int lang_id = this.prefs.getInt("set_language", 0);
        if (Common.bAppStarted || this.curr_lang_gb != lang_id) {
            this.curr_lang_gb = lang_id;
            String selectedLangShortTitle = AcademyDBComm.GetLangShortName(this, Integer.toString(this.curr_lang_gb));
            this.curr_lang_snm = selectedLangShortTitle;
            if (this.g_queryValue != null) {
                this.SetList(this.g_queryValue);
            }
        }

        if (!Common.bAppStarted) {
            Common.bAppStarted = true;
        }

        super.onResume();
    }

    private void makeToast(String text, int duration) {
        this.mToast.setText(text);
        this.mToast.setDuration(duration);
        this.mToast.setGravity(Gravity.CENTER, 0, 0);
        this.mToast.show();
    }

    /**
     * The viewer destroyed depends on whether an external PDF viewer package is installed: pdfview
     * when it is, pdfview1 otherwise.
     */
    public void onDestroy() {
        super.onDestroy();
        if (Common.isAppInstalled(this, "com.jiwoosoft.pdfviewer")) {
            if (this.pdfview != null) {
                this.pdfview.onDestroy();
            }
        } else if (this.pdfview1 != null) {
            this.pdfview1.onDestroy();
        }

    }

    /**
     * Finishes directly instead of calling the superclass method.
     */
    public void onBackPressed() {
        this.finish();
    }
}
