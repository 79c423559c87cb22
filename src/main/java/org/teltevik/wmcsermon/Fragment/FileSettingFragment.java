/*
 * Drives the file settings page, which covers choosing a storage location and a PDF viewer,
 * resetting data, and four collapsible download lists whose rows carry update flags. onCreateView
 * reads the "wmc_sermon" SharedPreferences and queries AcademyDBComm for each content kind. From
 * those results it builds the row lists for the Supple, Truth, Growing and Elohim adapters and
 * decides which section headers are visible. Download screens report back through onActivityResult
 * or mLauncher; the Update methods then re-query the database and redraw one adapter row chosen by
 * a fixed index. The fields target, curr_lang_gb, lang_gb and preachLimitNo are shared by those
 * methods, so onCreateView must run before any of them.
 */
package org.teltevik.wmcsermon.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.teltevik.wmcsermon.Activity.Login;
import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Adapter.FileSettingsElohimAdapter;
import org.teltevik.wmcsermon.Adapter.FileSettingsElohimAdapter.ElohimInfo;
import org.teltevik.wmcsermon.Adapter.FileSettingsGrowingAdapter;
import org.teltevik.wmcsermon.Adapter.FileSettingsGrowingAdapter.GrowingInfo;
import org.teltevik.wmcsermon.Adapter.FileSettingsSuppleAdapter;
import org.teltevik.wmcsermon.Adapter.FileSettingsSuppleAdapter.SuppleInfo;
import org.teltevik.wmcsermon.Adapter.FileSettingsTruthAdapter;
import org.teltevik.wmcsermon.Adapter.FileSettingsTruthAdapter.TruthInfo;
import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;
import org.teltevik.wmcsermon.util.TaskMoveFiles;

/**
 * Acts as the single click listener for the page's tappable headers and options; onClick chooses
 * what to do by view id.
 */
public class FileSettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Name of the subfolder under the language data folder that receives unzipped TRUTH scripts.
     */
    public final String TRUTH_FILE_PATH ="truth";

    /**
     * Root container handed to TransitionManager, so expanding or collapsing a list also animates
     * the views around it.
     */
    private ConstraintLayout mClContainer;

    /**
     * The storage and PDF check images keep their selection in their view tags: 0 for the checked
     * option and 4 for the other. onClick and the toggle methods read these tags to decide whether
     * a tap changes anything.
     */
    private ImageView mIvDataResetCheck, mIvExternalCheck, mIvInternalCheck, mIvfileSetting_pdf_open, mIvfileSetting_pdf_internal, mIvElohimDownloadArrow, mIvGrowingDownloadArrow, mIvTruthDownloadArrow, mIvSuppleDownloadArrow;

    private TextView mTvExternalStorage, mTvfileSetting_pdf_open, mTvfileSetting_pdf_internal, mTvElohimDownload, mTvTruthDownload, mTvGrowingDownload, mTvSuppleDownload;

    private RecyclerView mRvElohimDownload, mRvGrowingDownload, mRvTruthDownload, mRvSuppleDownload;

    private Context mContext;

    /**
     * Language code from preferences, where 0 means unset. onCreateView replaces 0 with 1 for
     * Korean devices or 2 for any other device. MP4 queries use this field, while the other
     * queries use curr_lang_gb, which holds the same value after onCreateView.
     */
    private int lang_gb;
    /**
     * Content kind of the last text or audio result, such as SERMON, MOSE or TRUTH.
     * UpdateTextListAdapter and UpdateMp3ListAdapter read it, and UpdateSuppleAdapter overwrites
     * it with a row index string.
     */
    private String target = "SERMON";
    private int curr_lang_gb = 2;
    /**
     * Short language name from the database, used to build zip file names and the unzip folder;
     * the default holds only until onCreateView sets it.
     */
    private String curr_lang_snm = "eng";
    /**
     * Update status for MOSE scripts; it stays 0 unless OUT_MOSE_USE_YN is Y.
     */
    private int script_upd_need_mose = 0;
    private int script_upd_need_truth = 0;
    /**
     * Set to 1 when non-live TRUTH videos are listed in the database, otherwise 0; it feeds row 1
     * of the Truth list.
     */
    private int mov_upd_need_truth = 0;
    /**
     * Growing row limit read from preferences. It is passed to each growing query, and a value of
     * 0 hides the growing section.
     */
    private int preachLimitNo;
    /**
     * Flag for the growing PDF row, computed in onCreateView and recomputed by pdf_perVolDownload.
     */
    private boolean needUpdatePdf = false;

    /**
     * Request codes compared in onActivityResult to tell which download screen returned.
     */
    public static int SCRIPT_DOWNLOAD = 100;
    public static int ALL_GROWING_DOWNLOAD = 200;
    public static int ALL_MOV_DOWNLOAD = 300;
    public static int ALL_DOWNLOAD = 400;

    private SharedPreferences prefs;
    /**
     * Available storage paths from Common.GetAvailableStoragePath2. In onClick, index 0 backs the
     * internal option and index 1 the external option.
     */
    private String[] choice;

    /**
     * Holds the fragment most recently made by newInstance and gives static access to its public
     * refresh methods; nothing here clears it.
     */
    public static FileSettingFragment instance;

    public static FileSettingFragment getInstance(){
        return instance;
    }

    /**
     * Use this factory rather than the constructor when getInstance must return the new fragment,
     * because only this factory sets instance.
     */
    public static FileSettingFragment newInstance(){
        FileSettingFragment fileSettingFragment = new FileSettingFragment();
        instance = fileSettingFragment;
        return fileSettingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page and wires its views, then computes every update flag from the database
        // before the adapters are built, so each list opens with current flags.
        View layout = inflater.inflate(R.layout.file_settings, container, false);

        mClContainer = layout.findViewById(R.id.cl_file_setting_fragment_container);

        TextView tv_fileSetting_internal_storage = layout.findViewById(R.id.tv_fileSetting_internal_storage);
        mTvExternalStorage = layout.findViewById(R.id.tv_fileSetting_external_storage);
        TextView tv_fileSetting_data_reset_item = layout.findViewById(R.id.tv_fileSetting_data_reset_item);
        mIvDataResetCheck = layout.findViewById(R.id.iv_fileSetting_data_reset_check);

        mTvElohimDownload = layout.findViewById(R.id.tv_fileSetting_elohim_download);
        mTvGrowingDownload = layout.findViewById(R.id.tv_fileSetting_growing_download);
        mTvTruthDownload = layout.findViewById(R.id.tv_fileSetting_truth_download);
        mTvSuppleDownload = layout.findViewById(R.id.tv_fileSetting_supple_download);

        mIvInternalCheck = layout.findViewById(R.id.iv_fileSetting_internal_storage);
        mIvExternalCheck = layout.findViewById(R.id.iv_fileSetting_external_storage);

        mTvfileSetting_pdf_internal = layout.findViewById(R.id.tv_fileSetting_pdf_internal);
        mTvfileSetting_pdf_open = layout.findViewById(R.id.tv_fileSetting_pdf_open);

        mIvfileSetting_pdf_internal = layout.findViewById(R.id.iv_fileSetting_pdf_internal);
        mIvfileSetting_pdf_open = layout.findViewById(R.id.iv_fileSetting_pdf_open);

        mIvElohimDownloadArrow = layout.findViewById(R.id.iv_fileSetting_elohim_download);
        mIvGrowingDownloadArrow = layout.findViewById(R.id.iv_fileSetting_growing_download);
        mIvTruthDownloadArrow = layout.findViewById(R.id.iv_fileSetting_truth_download);
        mIvSuppleDownloadArrow = layout.findViewById(R.id.iv_fileSetting_supple_download);

        mRvElohimDownload = layout.findViewById(R.id.rv_fileSetting_elohim_download);
        mRvGrowingDownload = layout.findViewById(R.id.rv_fileSetting_growing_download);
        mRvTruthDownload = layout.findViewById(R.id.rv_fileSetting_truth_download);
        mRvSuppleDownload = layout.findViewById(R.id.rv_fileSetting_supple_download);

        mContext = getActivity();

        String curr_ext_storage_dir = "";
        prefs = mContext.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        // The key is spelled ext_staorage_path throughout this class, so every read and write must
        // use that exact spelling.
        curr_ext_storage_dir = prefs.getString("ext_staorage_path", "");

        // If the saved path fails the SD card check, a blocking dialog appears and the storage
        // options are set up only after the user confirms. Otherwise they are set up at once.
        if (!Common.checkMicroSDCard(curr_ext_storage_dir))
            CheckExternalMemoryValidation();
        else SetExternalMemoryPath();

        // The storage options become clickable only when a second storage exists. In the dialog
        // path the external option may still be hidden at this point, so the dialog handler
        // attaches these listeners again.
        if (mTvExternalStorage.getVisibility() == View.VISIBLE) {

            tv_fileSetting_internal_storage.setOnClickListener(this);
            mTvExternalStorage.setOnClickListener(this);

        }

        mTvfileSetting_pdf_internal.setOnClickListener(this);
        mTvfileSetting_pdf_open.setOnClickListener(this);
        // Marks the saved or default PDF viewer and writes the choice back, so both viewer tags
        // are set before any tap reaches onClick.
        setPdfViewerSelect();

        tv_fileSetting_data_reset_item.setOnClickListener(this);

        lang_gb = prefs.getInt("set_language", 0);
        preachLimitNo = prefs.getInt("preachLimitNo", 0);

        // 디바이스에서 언어설정을 가져옴
        String lang_code = Locale.getDefault().getLanguage();
        // Example: with no saved language and device language ko, lang_gb becomes 1; with fr it
        // becomes 2. The value is then saved, so the next visit skips this switch.
        if (lang_gb == 0) {
            switch(lang_code) {
                case "ko":
                    lang_gb = 1;
                    break;
                default: // 기타 언어는 영어로 처리
                    lang_gb = 2;
                    break;
            }
        }

        // Saved even when unchanged, so the resolved code is stored from now on.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("set_language", lang_gb);
        editor.apply();

        curr_lang_gb = lang_gb;
        curr_lang_snm = AcademyDBComm.GetLangShortName(mContext, Integer.toString(curr_lang_gb));

        // Script update status for SERMON text, later placed in the first flag of Elohim row 0.
        int iNeedUpdScript = AcademyDBComm.NeedUpdScript(mContext, Integer.toString(curr_lang_gb), "SERMON");
        String out_mose_use_yn = prefs.getString("OUT_MOSE_USE_YN", "N");
        if (out_mose_use_yn.equals("Y")) {
            script_upd_need_mose = AcademyDBComm.NeedUpdScript(mContext, Integer.toString(curr_lang_gb), "MOSE");
        }
        // The TRUTH status is also compared with -1 further down to decide whether the Truth
        // header is shown.
        script_upd_need_truth = AcademyDBComm.NeedUpdScript(mContext, Integer.toString(curr_lang_gb), "TRUTH");

        // Update checks pass false as the third argument, and the live checks below pass true; any
        // returned row sets the flag.
        String[][] arrMp4Files = AcademyDBComm.GetAllMp4Files(mContext, Integer.toString(lang_gb), false, "TRUTH");
        if (arrMp4Files != null && arrMp4Files.length > 0) mov_upd_need_truth = 1;
        else mov_upd_need_truth = 0;

        String[][] arrTruthMp3Files = AcademyDBComm.GetAllMp3Files(mContext, Integer.toString(curr_lang_gb), false, "TRUTH");
        int chk_up_truth_audio = 0;
        if (arrTruthMp3Files != null && arrTruthMp3Files.length > 0) chk_up_truth_audio = 1;
        else chk_up_truth_audio = 0;

        // 성장 PDF 업데이트 셋업
        String[][] arrGrowingFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "0", preachLimitNo);
        // Growing types are passed as strings: 0 PDF, 1 text, 2 video and 4 audio. These match the
        // growing adapter's row indexes, which lets UpdateGrowingAdapter use the type as the
        // index.
        needUpdatePdf = arrGrowingFiles != null && arrGrowingFiles.length > 0;
        // 성장 Text 업데이트 셋업
        String[][] arrGrowingTextFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "1", preachLimitNo);
        boolean chk_up_growing_text = arrGrowingTextFiles != null && arrGrowingTextFiles.length > 0;
        // 성장 MOV 업데이트 셋업
        String[][] arrGrowingMovFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "2", preachLimitNo);
        boolean chk_up_growing_mov = arrGrowingMovFiles != null && arrGrowingMovFiles.length > 0;
        // 성장 Audio 업데이트 셋업
        String[][] arrGrowingAudioFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "4", preachLimitNo);
        boolean chk_up_growing_audio = arrGrowingAudioFiles != null && arrGrowingAudioFiles.length > 0;
        // 엘로힘 업데이트 셋업
        String[][] arrSermonMp3Files = AcademyDBComm.GetAllMp3Files(mContext, Integer.toString(curr_lang_gb), false, "SERMON");
        int chk_up_sermon_audio = 0;
        if (arrSermonMp3Files != null && arrSermonMp3Files.length > 0) chk_up_sermon_audio = 1;
        else chk_up_sermon_audio = 0;
        String[][] arrMoseMp3Files = AcademyDBComm.GetAllMp3Files(mContext, Integer.toString(curr_lang_gb), false, "MOSE");
        int chk_up_mose_audio = 0;
        if (arrMoseMp3Files != null && arrMoseMp3Files.length > 0) chk_up_mose_audio = 1;
        else chk_up_mose_audio = 0;
        // 보충교재 업데이트 셋업
        String[][] arrSupplePdfFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "5", 0);
        // Supple types 5 to 8 follow the same order as growing types 0, 1, 2 and 4 and are queried
        // with a limit of 0. UpdateSuppleAdapter subtracts 5 from the type to get the row index.
        boolean chk_up_supple_pdf = arrSupplePdfFiles != null && arrSupplePdfFiles.length > 0;
        String[][] arrSuppleTextFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "6", 0);
        boolean chk_up_supple_text = arrSuppleTextFiles != null && arrSuppleTextFiles.length > 0;
        String[][] arrSuppleMovFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "7", 0);
        boolean chk_up_supple_mov = arrSuppleMovFiles != null && arrSuppleMovFiles.length > 0;
        String[][] arrSuppleAudioFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "8", 0);
        boolean chk_up_supple_audio = arrSuppleAudioFiles != null && arrSuppleAudioFiles.length > 0;

        // 보충교제 Adapter setup
        ArrayList<SuppleInfo> suppleInfoArrayList = new ArrayList<>();
        // The order of these rows fixes the indexes used later: 0 PDF, 1 text, 2 video, 3 audio.
        suppleInfoArrayList.add(new SuppleInfo(getString(R.string.title_growing_pdf_download), chk_up_supple_pdf));
        suppleInfoArrayList.add(new SuppleInfo(getString(R.string.title_growing_text_download), chk_up_supple_text));
        suppleInfoArrayList.add(new SuppleInfo(getString(R.string.title_growing_mov_download), chk_up_supple_mov));
        suppleInfoArrayList.add(new SuppleInfo(getString(R.string.title_growing_audio_download), chk_up_supple_audio));
        FileSettingsSuppleAdapter fileSettingsSuppleAdapter = new FileSettingsSuppleAdapter(mContext, prefs, suppleInfoArrayList);
        // Vertical scrolling is switched off, so this list never scrolls on its own and shows its
        // rows as a fixed block inside the page.
        mRvSuppleDownload.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Disable vertical scroll
                return false;
            }
        });
        mRvSuppleDownload.setAdapter(fileSettingsSuppleAdapter);

        // 진리 Adapter setup
        ArrayList<TruthInfo> truthInfoArrayList = new ArrayList<>();
        // The row indexes 0 text, 1 video and 2 audio are hard-coded in UpdateTextListAdapter,
        // UpdateMp4ListAdapter and UpdateMp3ListAdapter.
        truthInfoArrayList.add(new TruthInfo(getString(R.string.menu_text_download), script_upd_need_truth));
        truthInfoArrayList.add(new TruthInfo(getString(R.string.title_growing_mov_download), mov_upd_need_truth));
        truthInfoArrayList.add(new TruthInfo(getString(R.string.title_growing_audio_download), chk_up_truth_audio));
        FileSettingsTruthAdapter fileSettingsTruthAdapter = new FileSettingsTruthAdapter(mContext, prefs, truthInfoArrayList);
        mRvTruthDownload.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Disable vertical scroll
                return false;
            }
        });
        mRvTruthDownload.setAdapter(fileSettingsTruthAdapter);

        // 성장 Adapter setup
        ArrayList<GrowingInfo> growingInfoArrayList = new ArrayList<>();
        // Row 3 is built without a flag and answers to target 3 through pdf_perVolDownload. The
        // other rows line up with growing types 0, 1, 2 and 4.
        growingInfoArrayList.add(new GrowingInfo(getString(R.string.title_growing_pdf_download), needUpdatePdf));
        growingInfoArrayList.add(new GrowingInfo(getString(R.string.title_growing_text_download), chk_up_growing_text));
        growingInfoArrayList.add(new GrowingInfo(getString(R.string.title_growing_mov_download), chk_up_growing_mov));
        growingInfoArrayList.add(new GrowingInfo(getString(R.string.title_growing_pdf_download1)));
        growingInfoArrayList.add(new GrowingInfo(getString(R.string.title_growing_audio_download), chk_up_growing_audio));
        FileSettingsGrowingAdapter fileSettingsGrowingAdapter = new FileSettingsGrowingAdapter(mContext, prefs, growingInfoArrayList);
        mRvGrowingDownload.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Disable vertical scroll
                return false;
            }
        });
        mRvGrowingDownload.setAdapter(fileSettingsGrowingAdapter);

        // 엘로힘 Adapter setup
        ArrayList<ElohimInfo> elohimInfoArrayList = new ArrayList<>();
        // Each Elohim row holds two flags, one for SERMON and one for MOSE. Row 0 is text and row
        // 1 is the download-all audio row.
        elohimInfoArrayList.add(new ElohimInfo(getString(R.string.menu_text_download), iNeedUpdScript, script_upd_need_mose));
        elohimInfoArrayList.add(new ElohimInfo(getString(R.string.menu_all_download), chk_up_sermon_audio, chk_up_mose_audio));

        FileSettingsElohimAdapter fileSettingsElohimAdapter = new FileSettingsElohimAdapter(mContext, prefs, elohimInfoArrayList);
        mRvElohimDownload.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Disable vertical scroll
                return false;
            }
        });
        mRvElohimDownload.setAdapter(fileSettingsElohimAdapter);

        // arrow
        mTvSuppleDownload.setOnClickListener(this);
        // Each header expands or collapses its own list and swaps its arrow through
        // toggleRecyclerViewVisibilityChanging.
        mTvTruthDownload.setOnClickListener(this);
        mTvGrowingDownload.setOnClickListener(this);
        mTvElohimDownload.setOnClickListener(this);

        // 사용 한도가 없으면 메뉴를 숨김
        if (prefs.getInt("limitNo", 0) == 0)
            mTvElohimDownload.setVisibility(View.GONE);
        else
            mTvElohimDownload.setVisibility(View.VISIBLE);

        // Reads preachLimitNo from preferences again; the value matches the field set above.
        if (prefs.getInt("preachLimitNo", 0) == 0)
            mTvGrowingDownload.setVisibility(View.GONE);
        else
            mTvGrowingDownload.setVisibility(View.VISIBLE);

        boolean chk_vod_live = false;

        // The Truth header needs auth level 1, and also either a live TRUTH video or a TRUTH
        // script status other than -1.
        String[][] arrMp4Files_is_live = AcademyDBComm.GetAllMp4Files(mContext, Integer.toString(lang_gb), true, "TRUTH");
        if (arrMp4Files_is_live != null && arrMp4Files_is_live.length > 0) chk_vod_live = true;

        int user_lv = prefs.getInt("OUT_AUTH_LEVEL", 0);
        // Example: level 1 with status -1 and no live videos hides the header; level 1 with status
        // 0 shows it.
        if (user_lv == 1 && (script_upd_need_truth != -1 || chk_vod_live)) {
            mTvTruthDownload.setVisibility(View.VISIBLE);
        } else {
            mTvTruthDownload.setVisibility(View.GONE);
        }

        // 보충교재 live 상태 검사
        boolean chk_vod_live_supple = false;
        // Only live rows of type 5, the supple PDF type, count here. Together with OUT_SUPPLE_YN
        // they decide whether the Supple header shows.
        String[][] arrSuppleText_is_live = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), true, "5", 0);
        if (arrSuppleText_is_live != null && arrSuppleText_is_live.length > 0) chk_vod_live_supple = true;

        String USE_YN = prefs.getString("OUT_SUPPLE_YN", "N");//Y: yes, N:no
        if (USE_YN.equals("Y") && chk_vod_live_supple ) {
            mTvSuppleDownload.setVisibility(View.VISIBLE);
        } else {
            mTvSuppleDownload.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Script result: the download screen returns its target, and the zip it left in
        // files/download is unpacked into the language data folder.
        if (requestCode == SCRIPT_DOWNLOAD) { // 컨텐츠 다운로드 1번 처리
            if (resultCode == Activity.RESULT_OK) {
                // Stored in the field so that UpdateTextListAdapter later refreshes the row that
                // matches this target.
                target = data.getStringExtra("target");
                String file_name = "";
                String unZipDir = "";
                String zip_file = "";

                if (target.equals("SERMON")) { // 메뉴 - 텍스트 - 엘로힘
                    // Example: target MOSE with curr_lang_snm eng gives mose_eng.zip. Any target
                    // other than these three leaves file_name empty.
                    file_name = "sermon_" + curr_lang_snm + ".zip";
                } else if (target.equals("MOSE")) { // 메뉴 - 텍스트 - 모세
                    file_name = "mose_" + curr_lang_snm + ".zip";
                } else if (target.equals("TRUTH")) { // 메뉴 - 텍스트 - 진리
                    file_name = "truth_" + curr_lang_snm + ".zip";
                }

                zip_file = mContext.getFilesDir() + "/download/" + file_name; //zip
                File zipFile = new File(zip_file);
                if (target.equals("TRUTH")) { // 메뉴 - 텍스트 - 진리
                    // Example: TRUTH with eng unzips to MY_STORAGE_PATH/data//eng/truth, while
                    // SERMON and MOSE go to MY_STORAGE_PATH/data//eng/. The storage path in effect
                    // at this moment is used.
                    unZipDir = Common.MY_STORAGE_PATH + "/data//" + curr_lang_snm + "" + "/" + TRUTH_FILE_PATH;
                } else {
                    // 다운로드 받은 zip 파일을 풀어줍니다
                    unZipDir = Common.MY_STORAGE_PATH + "/data//" + curr_lang_snm + "" + "/";
                }

                // The unpacking itself is done by Common.ScriptUnzipFile, which receives the
                // target and a final argument of 1.
                Common.ScriptUnzipFile(mContext, curr_lang_snm, zipFile.getAbsolutePath(), unZipDir, target, 1);
            }
        } else if (requestCode == ALL_DOWNLOAD) { // 컨텐츠 다운로드 3번
            // Audio result: RESULT_OK refreshes the audio row for the returned target. A result
            // code of -100 means the file was missing and shows a toast.
            DLog.v("FileSettings", "result = " + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                target = data.getStringExtra("target");

                UpdateMp3ListAdapter();
            } else if (resultCode == -100) {
                makeToast(getString(R.string.no_such_file));
            }
        } else if (requestCode == ALL_MOV_DOWNLOAD) { // 컨텐츠 다운로드 3번
            // Video results carry no target because only TRUTH videos are refreshed.
            if (resultCode == Activity.RESULT_OK) {
                UpdateMp4ListAdapter();
            } else if (resultCode == -100) {
                makeToast(getString(R.string.no_such_file));
            }
        } else if (requestCode == ALL_GROWING_DOWNLOAD) { // 컨텐츠 다운로드 2번
            // Growing and supple results share this request code. selmenu SUPPLE routes to the
            // supple list, target 3 routes to the volume PDF row, and any other target is treated
            // as a growing row index.
            DLog.v("FileSettings", "result = " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("target")) {
                    // This local target hides the field, so growing results leave the field
                    // unchanged; UpdateSuppleAdapter sets the field itself.
                    String target = "";
                    if (data.getExtras() != null)
                        target = data.getExtras().getString("target");
                    String selMenu = "";
                    if (data.getExtras() != null)
                        selMenu = data.getExtras().getString("selmenu");
                    if (data.hasExtra("selmenu") && ("SUPPLE").equals(selMenu)) {
                        UpdateSuppleAdapter(target, preachLimitNo);//메뉴 - 성장 - 모두 받기 PDF
                    } else if ("3".equals(target)) {
                        pdf_perVolDownload(preachLimitNo);//메뉴 - 성장 - 모두 받기 PDF
                    } else {
                        UpdateGrowingAdapter(target, preachLimitNo);//메뉴 - 성장 - 모두 받기 MOV
                    }

                }
            } else if (resultCode == -100) {
                makeToast(getString(R.string.no_such_file));
            }
        }

        // 파일 다운로드 설정 : 1 파일다운로드를 진행하였습니다.
        SharedPreferences.Editor editor = this.prefs.edit();
        // Written after every call to this method, whatever the request code or result code.
        // Results delivered through mLauncher do not write it.
        editor.putString("set_file_download", "1");
        editor.apply();
    }

    /**
     * Refreshes growing row 0, the PDF row, after a target 3 result. The database is queried only
     * while the row is still flagged, so once the flag is false it stays false. The parameter
     * hides the field of the same name.
     */
    public void pdf_perVolDownload(int preachLimitNo) { //성장 pdf(volume)
        FileSettingsGrowingAdapter fileSettingsGrowingAdapter = (FileSettingsGrowingAdapter) mRvGrowingDownload.getAdapter();
        GrowingInfo growingInfo = fileSettingsGrowingAdapter.getData().get(0);
        if (growingInfo.getNeedUpdate()) {
            String[][] arrGrowingFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, "0", preachLimitNo);
            if (arrGrowingFiles != null && arrGrowingFiles.length > 0) needUpdatePdf = true;
            else needUpdatePdf = false;
        } else {
            needUpdatePdf = false;
        }
        growingInfo.setNeedUpdate(needUpdatePdf);
        // Only row 0 is redrawn; row 3 holds no flag to update.
        fileSettingsGrowingAdapter.notifyItemChanged(0);
    }
    /**
     * Maps a supple type string to its row by subtracting 5, so type 5 becomes row 0 and type 8
     * becomes row 3. The database query uses the original type, while the row index comes from the
     * field. If parsing fails, a message is printed and the field keeps its previous value.
     */
    public void UpdateSuppleAdapter(String target, int preachLimitNo) {
        try {
            // 문자열을 정수로 변환
            int intValue = Integer.parseInt(target);
            // 숫자를 빼고, 다시 문자열로 변환
            this.target = String.valueOf(intValue - 5);
        } catch (NumberFormatException e) {
            System.out.println("Error: target is not a valid integer");
        }
        // 어댑터의 해당 위치 UI 업데이트
        String[][] arrSuppleFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, target, 0);  // 보충
        // Example: target 7 queries type 7, and with this.target now 2 it updates the video row.
        boolean chk_up_supple = arrSuppleFiles != null && arrSuppleFiles.length > 0;
        FileSettingsSuppleAdapter fileSettingsSuppleAdapter = (FileSettingsSuppleAdapter) mRvSuppleDownload.getAdapter();
        SuppleInfo suppleInfo = fileSettingsSuppleAdapter.getData().get(Integer.parseInt(this.target));
        suppleInfo.setNeedUpdate(chk_up_supple);
        fileSettingsSuppleAdapter.notifyItemChanged(Integer.parseInt(this.target));
    }
    /**
     * Growing types double as row indexes: target 2 re-queries type 2 and redraws row 2. The
     * target must parse as an int within the five rows.
     */
    public void UpdateGrowingAdapter(String target, int preachLimitNo) {
        // 어댑터의 해당 위치 UI 업데이트
        String[][] arrGrowingFiles = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(curr_lang_gb), false, target, preachLimitNo);  // 성장
        boolean chk_up_growing = arrGrowingFiles != null && arrGrowingFiles.length > 0;
        FileSettingsGrowingAdapter fileSettingsGrowingAdapter = (FileSettingsGrowingAdapter) mRvGrowingDownload.getAdapter();
        GrowingInfo growingInfo = fileSettingsGrowingAdapter.getData().get(Integer.parseInt(target));
        growingInfo.setNeedUpdate(chk_up_growing);
        fileSettingsGrowingAdapter.notifyItemChanged(Integer.parseInt(target));
    }

    /**
     * Re-reads the script status for the field target. For SERMON or MOSE it writes the status
     * into row 0 of the Elohim list; for any other target it writes into row 0 of the Truth list.
     */
    public void UpdateTextListAdapter() {
        int iNeedUpdScript = AcademyDBComm.NeedUpdScript(mContext, Integer.toString(curr_lang_gb), target);
        if (target.equals("SERMON") || target.equals("MOSE")) {//메뉴 - 엘로힘 - 텍스트 받기
            // 어댑터의 해당 위치 UI 업데이트
            FileSettingsElohimAdapter fileSettingsElohimAdapter = (FileSettingsElohimAdapter) mRvElohimDownload.getAdapter();
            ElohimInfo elohimInfo = fileSettingsElohimAdapter.getData().get(0);
            // The SERMON status goes into the flag set by setNeedTruthUpdate and the MOSE status
            // into setNeedMoseUpdate. Both flags sit on the same row, which is redrawn once.
            if (target.equals("SERMON"))
                elohimInfo.setNeedTruthUpdate(iNeedUpdScript);//메뉴 - 엘로힘 - 진리
            else if (target.equals("MOSE"))
                elohimInfo.setNeedMoseUpdate(iNeedUpdScript);//메뉴 - 엘로힘 - 모세
            fileSettingsElohimAdapter.notifyItemChanged(0);
        } else //메뉴 - 진리 - 텍스트 받기
        {
            // 어댑터의 해당 위치 UI 업데이트
            FileSettingsTruthAdapter fileSettingsTruthAdapter = (FileSettingsTruthAdapter) mRvTruthDownload.getAdapter();
            TruthInfo truthInfo = fileSettingsTruthAdapter.getData().get(0);
            truthInfo.setNeedUpdate(iNeedUpdScript);
            fileSettingsTruthAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Sets the flag to 1 when any non-live audio rows remain for the field target, otherwise 0.
     * TRUTH updates Truth row 2. Any other target updates Elohim row 1, with SERMON going to one
     * flag and every other value to the MOSE flag.
     */
    public void UpdateMp3ListAdapter() {
        String[][] arrAudioFileNames = null;

        arrAudioFileNames = AcademyDBComm.GetAllMp3Files(mContext, Integer.toString(curr_lang_gb), false, target);
        int new_file_audio = 0;
        if (arrAudioFileNames != null && arrAudioFileNames.length > 0) {
            new_file_audio = 1;
        }
        if (target.equals("TRUTH")) {//메뉴 - 진리 - 모두 받기 오디오
            // 어댑터의 해당 위치 UI 업데이트
            FileSettingsTruthAdapter fileSettingsTruthAdapter = (FileSettingsTruthAdapter) mRvTruthDownload.getAdapter();
            TruthInfo truthInfo = fileSettingsTruthAdapter.getData().get(2);
            truthInfo.setNeedUpdate(new_file_audio);
            fileSettingsTruthAdapter.notifyItemChanged(2);
        } else {//메뉴 - 엘로힘 - 모두 받기 오디오(엘로힘,모세)
            // 어댑터의 해당 위치 UI 업데이트
            FileSettingsElohimAdapter fileSettingsElohimAdapter = (FileSettingsElohimAdapter) mRvElohimDownload.getAdapter();
            ElohimInfo elohimInfo = fileSettingsElohimAdapter.getData().get(1);
            if (target.equals("SERMON"))
                elohimInfo.setNeedTruthUpdate(new_file_audio);//메뉴 - 엘로힘 - 진리
            else
                elohimInfo.setNeedMoseUpdate(new_file_audio);//메뉴 - 엘로힘 - 모세

            fileSettingsElohimAdapter.notifyItemChanged(1);
        }
    }

    /**
     * Uses lang_gb, as the video query in onCreateView does, and sets Truth row 1 to 1 when
     * non-live TRUTH videos remain.
     */
    public void UpdateMp4ListAdapter() {
        String[][] arrMovFileNames = null;
        int new_file_mov = 0;

        arrMovFileNames = AcademyDBComm.GetAllMp4Files(mContext, Integer.toString(lang_gb), false, "TRUTH");
        if (arrMovFileNames != null && arrMovFileNames.length > 0) {
            new_file_mov = 1;
        }
        // 어댑터의 해당 위치 UI 업데이트
        FileSettingsTruthAdapter fileSettingsTruthAdapter = (FileSettingsTruthAdapter) mRvTruthDownload.getAdapter();
        TruthInfo truthInfo = fileSettingsTruthAdapter.getData().get(1);
        truthInfo.setNeedUpdate(new_file_mov);
        fileSettingsTruthAdapter.notifyItemChanged(1);
    }

    @Override
    public void onClick(View v) {
        // Storage and PDF taps act only when the other option is the checked one, so tapping the
        // current choice does nothing.
        int id = v.getId();
        if (id == R.id.tv_fileSetting_internal_storage) {
            // Example: an external tag of 0 means external is selected, so tapping internal flips
            // the images and moves the data to choice[0].
            if ((int) mIvExternalCheck.getTag() == 0) {
                toggleStorageCheckImageChanging();

                sermonMv(choice[0]);
            }
        } else if (id == R.id.tv_fileSetting_external_storage) {
            if ((int) mIvInternalCheck.getTag() == 0) {
                toggleStorageCheckImageChanging();

                sermonMv(choice[1]);
            }
        } else if (id == R.id.tv_fileSetting_pdf_internal) {
            // The viewer value passed here is 0 for the internal option and 1 for the open option;
            // the toggle method saves it.
            if ((int) mIvfileSetting_pdf_open.getTag() == 0)
                togglePdfViewImageChanging("0");
        } else if (id == R.id.tv_fileSetting_pdf_open) {
            if ((int) mIvfileSetting_pdf_internal.getTag() == 0)
                togglePdfViewImageChanging("1");
        } else if (id == R.id.tv_fileSetting_supple_download) {
            toggleRecyclerViewVisibilityChanging(mRvSuppleDownload);
        } else if (id == R.id.tv_fileSetting_truth_download) {
            toggleRecyclerViewVisibilityChanging(mRvTruthDownload);
        } else if (id == R.id.tv_fileSetting_growing_download) {
            toggleRecyclerViewVisibilityChanging(mRvGrowingDownload);
        } else if (id == R.id.tv_fileSetting_elohim_download) {
            toggleRecyclerViewVisibilityChanging(mRvElohimDownload);
        } else if (id == R.id.tv_fileSetting_data_reset_item) {
            // The check image animates in at once. It animates out on cancel or on the negative
            // button; the positive button ends this screen instead.
            Common.startVectorAnimation(mIvDataResetCheck, R.drawable.vector_image_check_in);
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.app_name))
                    .setOnCancelListener(dialogInterface -> Common.startVectorAnimation(mIvDataResetCheck, R.drawable.vector_image_check_out))
                    .setMessage(getString(R.string.data_initialization_message_restart))
                    .setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
                        // The reset replaces the app database file with the copy bundled in
                        // assets. When no file exists, the dialog closes and nothing changes.
                        File dbFile = new File(mContext.getFilesDir(), "sermon_data.db");
                        if (!dbFile.exists()) {
                            return;
                        }
                        dbFile.delete();
                        AssetManager assetManager = mContext.getAssets();
                        InputStream is;
                        BufferedInputStream bin;
                        FileOutputStream fout;
                        BufferedOutputStream bout;
                        try {
                            is = assetManager.open("sermon_data.db");
                            bin = new BufferedInputStream(is);
                            fout = new FileOutputStream(dbFile);
                            bout = new BufferedOutputStream(fout);

                            int read = -1;
                            byte[] buffer = new byte[1024];
                            // Copies the asset in 1024-byte chunks; read returns -1 at the end of
                            // the stream.
                            while ((read = bin.read(buffer, 0, 1024)) != -1) {
                                bout.write(buffer, 0, read);
                            }

                            // Flushing before closing writes the last buffered bytes to the file.
                            bout.flush();
                            fout.close();
                            bout.close();
                            is.close();
                            bin.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure, the toast is shown and the screen stays open without
                            // restarting.
                            makeToast(getString(R.string.data_initialization_fail));
                            return;
                        }
                        // After a successful copy, the update flag is cleared and Login is started
                        // with CLEAR_TOP and the open_mode and check_mode extras. The host
                        // activity, which must be a Setting for the cast to work, is then
                        // finished.
                        App.chk_update_flag = false;
                        Intent intent = new Intent(mContext, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("open_mode", 2);
                        intent.putExtra("check_mode", 99);
                        startActivity(intent);
                        ((Setting) mContext).finish();
                    })
                    .setNegativeButton(R.string.bt_cancel, (dialog, which) -> Common.startVectorAnimation(mIvDataResetCheck, R.drawable.vector_image_check_out))
                    .show();
        }
    }

    //엑스튼널 메모리 check(Micro SD)
    private void CheckExternalMemoryValidation() {
        // Shows a dialog that cannot be cancelled. Its single button sets up the storage options
        // and attaches the storage listeners that onCreateView may have skipped.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);

        alt_bld.setTitle(getResources().getString(R.string.app_name));
        alt_bld.setMessage(getResources().getString(R.string.err_cant_file_storage));

        alt_bld.setNegativeButton(getResources().getString(R.string.btn_confirm), (dialog, id) -> {
            SetExternalMemoryPath();
            // getView returns null once the view is gone, and in that case the listener setup is
            // skipped.
            View root = getView();
            if (root != null && mTvExternalStorage.getVisibility() == View.VISIBLE) {
                root.findViewById(R.id.tv_fileSetting_internal_storage).setOnClickListener(this);
                mTvExternalStorage.setOnClickListener(this);
            }
        });

        alt_bld.setCancelable(false).show();
    }

    /**
     * Applies the saved viewer choice, 0 for internal and 1 for open. When none is saved, Android
     * 11 and above default to 0 and older versions to 1. The result is always written back.
     */
    private void setPdfViewerSelect(){
        String pdfViewer = prefs.getString("pdfviewer", "");
        if (!pdfViewer.isEmpty()) {
            if ("0".equals(pdfViewer)) {
                Common.startVectorAnimation(mIvfileSetting_pdf_internal, R.drawable.vector_image_check_in);
                mIvfileSetting_pdf_internal.setTag(0);
                mIvfileSetting_pdf_open.setTag(4);
            } else {
                Common.startVectorAnimation(mIvfileSetting_pdf_open, R.drawable.vector_image_check_in);
                mIvfileSetting_pdf_internal.setTag(4);
                mIvfileSetting_pdf_open.setTag(0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Common.startVectorAnimation(mIvfileSetting_pdf_internal, R.drawable.vector_image_check_in);
                mIvfileSetting_pdf_internal.setTag(0);
                mIvfileSetting_pdf_open.setTag(4);
                pdfViewer = "0";
            } else {
                Common.startVectorAnimation(mIvfileSetting_pdf_open, R.drawable.vector_image_check_in);
                mIvfileSetting_pdf_internal.setTag(4);
                mIvfileSetting_pdf_open.setTag(0);
                pdfViewer = "1";
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pdfviewer", pdfViewer);
        editor.apply();
    }

    /**
     * Lists the available storages. It shows the external option when there are two or more, saves
     * the only path when there is one, and returns without setting tags when there are none. It
     * then checks the image that matches the saved path's index. Any exception is caught and
     * ignored, which leaves the tags unset.
     */
    private void SetExternalMemoryPath() {
        try {
            String curr_ext_storage_dir = "";

            Common.InitAvailableStoragePath2(mContext);

            choice = Common.GetAvailableStoragePath2();
            // This value is read before the single-storage write below, so the index lookup uses
            // the previously saved path.
            curr_ext_storage_dir = prefs.getString("ext_staorage_path", "");

            // 사용 가능한 저장소가 2개 이상이면 외부 저장소 항목을 표시한다
            if (choice.length > 1) {
                mTvExternalStorage.setVisibility(View.VISIBLE);
            } else if (choice.length == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ext_staorage_path", choice[0]);
                editor.apply();
            } else return;

            // The switch handles -1, 0 and 1; any other index sets no tags.
            int storage_idx = Common.GetCurrentStorageIdx2(curr_ext_storage_dir);

            switch (storage_idx) {
                case -1:
                    // A saved path that cannot be used gives way to the internal storage, as with a
                    // single storage above. Only indexes 0 and 1 set tags otherwise.
                    if (Common.checkMicroSDCard(curr_ext_storage_dir)) break;
                    prefs.edit().putString("ext_staorage_path", choice[0]).apply();
                case 0:
                    Common.startVectorAnimation(mIvInternalCheck, R.drawable.vector_image_check_in);
                    mIvInternalCheck.setTag(0);
                    mIvExternalCheck.setTag(4);
                    break;
                case 1:
                    Common.startVectorAnimation(mIvExternalCheck, R.drawable.vector_image_check_in);
                    mIvInternalCheck.setTag(4);
                    mIvExternalCheck.setTag(0);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Swaps which storage image is checked, using the internal tag to decide the direction.
     * Preferences are left alone here; sermonMv saves the path.
     */
    private void toggleStorageCheckImageChanging() {
        if ((int) mIvInternalCheck.getTag() == 0) {
            Common.startVectorAnimation(mIvInternalCheck, R.drawable.vector_image_check_out);
            Common.startVectorAnimation(mIvExternalCheck, R.drawable.vector_image_check_in);
            mIvInternalCheck.setTag(4);
            mIvExternalCheck.setTag(0);
        } else {
            Common.startVectorAnimation(mIvInternalCheck, R.drawable.vector_image_check_in);
            Common.startVectorAnimation(mIvExternalCheck, R.drawable.vector_image_check_out);
            mIvInternalCheck.setTag(0);
            mIvExternalCheck.setTag(4);
        }
    }

    /**
     * Swaps the two viewer images the same way and saves the caller's value, so the caller must
     * pass the value of the option being selected.
     */
    private void togglePdfViewImageChanging(String pdfViewer) {
        if ((int) mIvfileSetting_pdf_internal.getTag() == 0) {
            Common.startVectorAnimation(mIvfileSetting_pdf_internal, R.drawable.vector_image_check_out);
            Common.startVectorAnimation(mIvfileSetting_pdf_open, R.drawable.vector_image_check_in);
            mIvfileSetting_pdf_internal.setTag(4);
            mIvfileSetting_pdf_open.setTag(0);
        } else {
            Common.startVectorAnimation(mIvfileSetting_pdf_open, R.drawable.vector_image_check_out);
            Common.startVectorAnimation(mIvfileSetting_pdf_internal, R.drawable.vector_image_check_in);
            mIvfileSetting_pdf_open.setTag(4);
            mIvfileSetting_pdf_internal.setTag(0);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pdfviewer", pdfViewer);
        editor.apply();
    }

    /**
     * Switches the data location. When the new path differs from the saved one, it first requires
     * more free space at the target than the current data folder uses; otherwise it shows a toast
     * and stops. Then the path is saved, the target folders are prepared and the TaskMoveFiles
     * screen is started. Common.MY_STORAGE_PATH is updated last, even when the path did not
     * change.
     */
    private void sermonMv(String ext_storage_dir) {
        String prev_ext_storage_dir = prefs.getString("ext_staorage_path", "");

        // Example: a 500 MB data folder and 400 MB free at the target returns false, so nothing is
        // saved or moved. Equal sizes also fail because the comparison is strict.
        if (!ext_storage_dir.equals(prev_ext_storage_dir) && !ValidationCheckForStorageToMove(prev_ext_storage_dir + "/data/", ext_storage_dir)) {
            makeToast(getString(R.string.err_insufficient_space));
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ext_staorage_path", ext_storage_dir);
        editor.apply();

        // 파일 이동 화면을 시작한다
        if (!ext_storage_dir.equals(prev_ext_storage_dir)) {
            Common.InitializeExtDirs(mContext, ext_storage_dir);
            // TaskMoveFiles is started as an activity, which receives the source and target data
            // folders as extras.
            Intent service_intent = new Intent(mContext, TaskMoveFiles.class);

            service_intent.putExtra("srcLocation", prev_ext_storage_dir + "/data/");
            service_intent.putExtra("tarLocation", ext_storage_dir + "/data/");

            mContext.startActivity(service_intent);
        }

        Common.MY_STORAGE_PATH = ext_storage_dir;
    }

    /**
     * Returns true only when the free space at the target is larger than the size of the source
     * folder.
     */
    private boolean ValidationCheckForStorageToMove(String srcPath, String tarPath) {
        long dir_capa = Common.folderMemoryCheck(srcPath);
        long avail_capa = Common.checkStorageSpace(tarPath);

        return avail_capa > dir_capa;
    }

    /**
     * Expands or collapses one list with a 200 ms ChangeBounds animation on the whole container.
     * It swaps the list's arrow to icon_close when opening and icon_open when closing. Any id
     * other than growing, elohim or truth falls through to the supple branch.
     */
    private void toggleRecyclerViewVisibilityChanging(RecyclerView recyclerView) {
        try {
            Transition transition = new ChangeBounds();
            transition.setDuration(200);

            // beginDelayedTransition must run before the visibility change so that the change is
            // captured and animated.
            TransitionManager.beginDelayedTransition(mClContainer, transition);

            if (recyclerView.getId() == R.id.rv_fileSetting_growing_download) {
                if (recyclerView.getVisibility() == View.GONE) {
                    mIvGrowingDownloadArrow.setImageResource(R.drawable.icon_close);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    mIvGrowingDownloadArrow.setImageResource(R.drawable.icon_open);
                    recyclerView.setVisibility(View.GONE);
                }
            } else if (recyclerView.getId() == R.id.rv_fileSetting_elohim_download) {
                if (recyclerView.getVisibility() == View.GONE) {
                    mIvElohimDownloadArrow.setImageResource(R.drawable.icon_close);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    mIvElohimDownloadArrow.setImageResource(R.drawable.icon_open);
                    recyclerView.setVisibility(View.GONE);
                }
            } else if (recyclerView.getId() == R.id.rv_fileSetting_truth_download) {
                if (recyclerView.getVisibility() == View.GONE) {
                    mIvTruthDownloadArrow.setImageResource(R.drawable.icon_close);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    mIvTruthDownloadArrow.setImageResource(R.drawable.icon_open);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                if (recyclerView.getVisibility() == View.GONE) {
                    mIvSuppleDownloadArrow.setImageResource(R.drawable.icon_close);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    mIvSuppleDownloadArrow.setImageResource(R.drawable.icon_open);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long toast centred on the screen, using the fragment's stored context.
     */
    public void makeToast(String sMsg) {
        Toast toast = Toast.makeText(mContext, sMsg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. Its callback repeats the growing and supple branch of
     * onActivityResult for launches made through this launcher.
     */
    public ActivityResultLauncher<Intent> mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                DLog.v("FileSettings", "result = " + result.getResultCode());
                // A RESULT_OK without a target extra changes nothing.
                if (result.getData().hasExtra("target")) {
                    String target = "", selMenu = "";
                    if (result.getData().getExtras() != null)
                        target = result.getData().getExtras().getString("target");
                    if (result.getData().getExtras() != null)
                        selMenu = result.getData().getExtras().getString("selmenu");
                    if (result.getData().hasExtra("selmenu") && ("SUPPLE").equals(selMenu)) {
                        UpdateSuppleAdapter(target, preachLimitNo);//메뉴 - 성장 - 모두 받기 PDF
                    } else if ("3".equals(target)) {
                        pdf_perVolDownload(preachLimitNo);//메뉴 - 성장 - 모두 받기 PDF
                    } else {
                        UpdateGrowingAdapter(target, preachLimitNo);//메뉴 - 성장 - 모두 받기 MOV
                    }

                }
            } else if (result.getResultCode() == -100) {
                makeToast(getString(R.string.no_such_file));
            }
        }
    });
}
