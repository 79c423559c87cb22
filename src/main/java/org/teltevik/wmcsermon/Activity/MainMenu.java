/*
 * Runs the app's main menu screen. It reads stored preference values to decide which section rows
 * are shown and which can be opened, and routes every tap through one click handler to other
 * screens or to external apps. When the App object's update flag is true, onCreate and onResume
 * show a blocking sync dialog and start a background task. That task fetches remote versions, may
 * offer an app update, and may start a second task that refreshes local data. Two completion flags
 * shared by both tasks decide when the dialog closes, and a double back press within two seconds
 * ends the process.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.POJO.AppVersionInfo;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.CustomDialog;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every clickable view registers this activity as its listener, so all navigation is decided by
 * the view-id switch in onClick.
 */
public class MainMenu extends BaseActivity implements View.OnClickListener {
    /**
     * Tappable rows for each content section; the truth and supple rows are hidden in onCreate
     * unless their stored conditions hold.
     */
    private LinearLayout linear_elohim, linear_preaching, linear_truth, linear_supple, linearLayout;
    private ImageView btn_mymemo;
    private TextView txt_mymeno;
    private ImageView btn_edulms;
    private TextView txt_edulms;

    private ImageButton img_Elohim, img_preaching, img_truth, img_setting, img_search, img_supple;
    private SharedPreferences prefs;
    private ImageButton icon_set_new;
    /**
     * Cached from prefs in onCreate; 0 blocks opening the truth screen, and only 1 together with a
     * positive upd_need makes its row visible.
     */
    private int OUT_AUTH_LEVEL;
    /**
     * Cached "Y"/"N" flag from prefs; exactly "N" blocks opening the supplementary screen.
     */
    private String OUT_SUPPLE_YN;

    /**
     * A single Toast reused by makeToast(String, int), so a new message replaces the current text
     * instead of queueing another toast.
     */
    private Toast mToast;
    /**
     * True from the first back press until a second press exits, or until more than 2000 ms pass
     * since back_START.
     */
    private boolean press_BACK = false;
    private long back_START, back_END;
    /**
     * Sync dialog; it is non-null only between ChkUpdate and DismissInitDialog.
     */
    private CustomDialog init_dialog;

    /**
     * Filled by GetVersionInfo on the background thread and read in onPostExecute; 0 means no
     * value was fetched.
     */
    private double remoteAppVer = 0;
    private int remoteDBVer = 0;
    /**
     * Both flags must be true before the sync dialog is dismissed.
     */
    private boolean chk_version_complete = false;
    private boolean chk_db_complete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        // Gives onBackPressed a baseline; because press_BACK starts false, the first back press
        // always shows the exit notice.
        back_START = System.currentTimeMillis();

        prefs = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);

        // Created once with empty text; makeToast(String, int) sets the text and duration before
        // each show.
        mToast = Toast.makeText(MainMenu.this, "", Toast.LENGTH_LONG);

        img_search = (ImageButton) findViewById(R.id.btn_search);
        img_search.setOnClickListener(this);

        img_setting = (ImageButton) findViewById(R.id.btn_setting_);
        img_setting.setOnClickListener(this);

        linear_truth = (LinearLayout) findViewById(R.id.linear_truth);
        linear_truth.setOnClickListener(this);
        img_truth = (ImageButton) findViewById(R.id.btn_main_arrow3);
        img_truth.setOnClickListener(this);

        linear_preaching = (LinearLayout) findViewById(R.id.linear_preaching);
        linear_preaching.setOnClickListener(this);
        img_preaching = (ImageButton) findViewById(R.id.btn_main_arrow2);
        img_preaching.setOnClickListener(this);


        linear_elohim = (LinearLayout) findViewById(R.id.linear_elohim);
        linear_elohim.setOnClickListener(this);
        img_Elohim = (ImageButton) findViewById(R.id.btn_main_arrow1);
        img_Elohim.setOnClickListener(this);

        linear_supple = (LinearLayout) findViewById(R.id.linear_supple);
        linear_supple.setOnClickListener(this);
        img_supple = (ImageButton) findViewById(R.id.btn_main_arrow4);
        img_supple.setOnClickListener(this);

        icon_set_new = (ImageButton) findViewById(R.id.icon_set_new);
        icon_set_new.setOnClickListener(this);

        btn_mymemo = findViewById(R.id.btn_mymemo);
        btn_mymemo.setOnClickListener(this);

        txt_mymeno = findViewById(R.id.txt_mymemo);
        txt_mymeno.setOnClickListener(this);

        btn_edulms = findViewById(R.id.btn_edulms);
        btn_edulms.setOnClickListener(this);

        txt_edulms = findViewById(R.id.txt_edulms);
        txt_edulms.setOnClickListener(this);

        // The truth row needs both values, e.g. level 1 with upd_need 0 still hides it.
        int upd_need = prefs.getInt("upd_need", 0);

        //사용자 인증 Level 검사
        OUT_AUTH_LEVEL = prefs.getInt("OUT_AUTH_LEVEL", 0);
        if (OUT_AUTH_LEVEL == 1 && upd_need > 0) {
            linear_truth.setVisibility(View.VISIBLE);
        } else {
            linear_truth.setVisibility(View.GONE);
        }

        int upd_supple_need = prefs.getInt("upd_supple_need", 0);
        //사용자 추가강의 사용여부 검사
        OUT_SUPPLE_YN = prefs.getString("OUT_SUPPLE_YN", "N");
        // When the supple row is hidden, the truth row takes the bottom spacing; if the truth row
        // is also gone, the block below moves that spacing up to the preaching row.
        if ("Y".equals(OUT_SUPPLE_YN) && upd_supple_need > 0) {
            linear_supple.setVisibility(View.VISIBLE);
        } else {
            linear_supple.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linear_truth.getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.preaching_bottom);
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin);
            linear_truth.setLayoutParams(params);
        }

        if (linear_truth.getVisibility() == View.GONE && linear_supple.getVisibility() == View.GONE) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linear_preaching.getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.preaching_bottom);
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin);
            linear_preaching.setLayoutParams(params);
        }
        // This text view is always hidden on this screen.
        TextView txt = (TextView) findViewById(R.id.textView1);
        txt.setVisibility(View.GONE);


        // Registers this instance on the App object; onDestroy clears it only if it still points
        // here.
        App app = (App) getApplicationContext();
        app.gMainActivity = this;

        // Starts the update check when the App flag is true, then writes true to the field;
        // onResume repeats the same check.
        if (app.getChkUpdateFlag() != false) {
            ChkUpdate(); /* 업데이트 체크 */
			app.chk_update_flag = true;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Each case pairs an arrow button or icon with its row or label so both start the same
        // action. Most targets call finish() on this screen, while search and the two external
        // apps keep it.
        switch (view.getId()) {
            case R.id.btn_search:
                intent = new Intent(MainMenu.this, SearchViewMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Search gets both the MOSE and preaching limits, defaulting to "N" and 0 when the
                // prefs lack them.
                intent.putExtra("OUT_MOSE_USE_YN", prefs.getString("OUT_MOSE_USE_YN", "N"));			//MOSE사용자체 여부
                intent.putExtra("limitNo", prefs.getInt("limitNo", 0));		//MOSE body
                intent.putExtra("OUT_PREACH_PASS_YN", prefs.getString("OUT_PREACH_PASS_YN", "N"));	//설교사용자 여부
                intent.putExtra("preachLimitNo", prefs.getInt("preachLimitNo", 0));	//설교 body
                startActivity(intent);
                break;

            case R.id.btn_setting_:
            case R.id.icon_set_new:
                intent = new Intent(MainMenu.this, Setting.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // "M" tells the settings screen it was opened from this menu.
                intent.putExtra("TARGET_FLAG", "M");			//설정 activity로 이동 시 식별자
                startActivity(intent);
                finish();
                break;

            case R.id.btn_main_arrow4:
            case R.id.linear_supple:
                // Only the exact value "N" blocks, and any other stored value lets the screen
                // open.
                if ("N".equals(OUT_SUPPLE_YN)) {
                    makeToast(this.getResources().getString(R.string.no_connect_truth), Toast.LENGTH_LONG);
                    break;
                }

                intent = new Intent(MainMenu.this, SuppleMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

                break;

            case R.id.btn_main_arrow3:
            case R.id.linear_truth:
                // Any nonzero level opens the truth screen, though its row is only shown for level
                // 1.
                if (OUT_AUTH_LEVEL == 0) {
                    makeToast(this.getResources().getString(R.string.no_connect_truth), Toast.LENGTH_LONG);
                    break;
                }

                intent = new Intent(this, TruthMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

                break;

            case R.id.btn_main_arrow2:
            case R.id.linear_preaching:
                // A stored preachLimitNo of 0 means no preaching access, so a toast is shown
                // instead of navigating.
                if (prefs.getInt("preachLimitNo", 0) == 0) {
                    makeToast(this.getResources().getString(R.string.no_connect_preaching), Toast.LENGTH_LONG);
                    break;
                }

                intent = new Intent(MainMenu.this, GrowingMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("dataset_type", "PREACHING");
                intent.putExtra("OUT_PREACH_PASS_YN", prefs.getString("OUT_PREACH_PASS_YN", "N"));	//설교사용자 여부
                intent.putExtra("preachLimitNo", prefs.getInt("preachLimitNo", 0));	//설교 body
                startActivity(intent);
                finish();

                break;

            case R.id.btn_main_arrow1:
            case R.id.linear_elohim:
                // A stored limitNo of 0 blocks this section with the same no_connect_preaching
                // message.
                if (prefs.getInt("limitNo", 0) == 0) {
                    makeToast(this.getResources().getString(R.string.no_connect_preaching), Toast.LENGTH_LONG);

                    break;
                }

                intent = new Intent(MainMenu.this, ElohimMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("OUT_MOSE_USE_YN", prefs.getString("OUT_MOSE_USE_YN", "N"));			//MOSE사용자체 여부
                intent.putExtra("limitNo", prefs.getInt("limitNo", 0));		//MOSE body
                startActivity(intent);
                finish();

                break;

            case R.id.btn_mymemo:
            case R.id.txt_mymemo:
                // Opens the installed app or its store listing; see startNewActivity.
                startNewActivity(MainMenu.this, "org.teltevik.mymemo");

                break;

            case R.id.btn_edulms:
            case R.id.txt_edulms:
                startNewActivity(MainMenu.this, "org.teltevik.edulms");

                break;

            default:

                break;
        }
    }

    /**
     * With no network (status 0) the method returns before any dialog exists, so DismissInitDialog
     * later has nothing to close. Otherwise the dialog is shown and a task starts in run_case 1;
     * doInBackground ignores the argument 100.
     */
    private void ChkUpdate() {
        /* 네트워크 미연결 시 업데이트 체크 안함 */
        if (Common.networkStatus(MainMenu.this) == 0) {
            return;
        }

        init_dialog = new CustomDialog(MainMenu.this);
        init_dialog.setTitle("");
        init_dialog.setMessage("Data Sync, Please Wait..");
        init_dialog.show();

        AccumulateTask task = new AccumulateTask();
        task.run_case = 1;
        task.execute(100);
    }

    /**
     * Called only from doInBackground, so the blocking Retrofit execute() runs off the main
     * thread. It returns 1 after both versions are parsed and stored. It returns -1 on any
     * exception: a network error, a null body or an unparseable number. If only the DB value fails
     * to parse, remoteAppVer may already hold the new value.
     */
    private int GetVersionInfo() {
        int result = -1;

        try {
            Call<AppVersionInfo> apiCall = App.getInstance().getApiInterface().getVersionInfo();
            Response<AppVersionInfo> apiRes = apiCall.execute();
            AppVersionInfo versionInfo = apiRes.body();

            String app_version = versionInfo.VERSION_NAME, db_version = versionInfo.DB_VERSION;

            remoteAppVer = Double.parseDouble(app_version);
            remoteDBVer = Integer.parseInt(db_version);

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An inner class, so the task reads and writes the activity's flags and versions directly. Set
     * run_case before execute(), because doInBackground picks its job from it and onPostExecute
     * runs on the main thread.
     */
    public class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        int run_case = 1;      //GetVersionInfo = 1, UpdDataDBFile = 2

        public AccumulateTask() {
        }

        /**
         * 실제 작업이 일어나는 메소드
         */
        @Override
        protected Integer doInBackground(Integer... cmd) {
            // Case 1 yields 1 or -1 from GetVersionInfo, case 2 yields whatever UpdDataDBFile
            // returns, and any other run_case yields 0.
            if (run_case == 1) {
                //api서버 접속시도
                return GetVersionInfo();
            } else if (run_case == 2) {
                //앱 로컬 db 업데이트
                return Common.UpdDataDBFile(MainMenu.this);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The version check sets its flag whatever the result. The DB flag is set on a failed
            // fetch, on a successful fetch that needs no update, or after the update finishes.
            if (run_case == 1) {
                chk_version_complete = true;

                // Without a version fetch there is no DB comparison, so the DB flag is set here so
                // the dialog can still close.
                if (result <= 0) {
                    chk_db_complete = true;
                }

                if (result > 0) {
                    // A remote version of 0 means none was fetched, so the app prompt is skipped.
                    if (remoteAppVer > 0) {
                        // Stays 0 if the package lookup fails, so any positive remote version then
                        // triggers the prompt.
                        double localAppVer = 0;

                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            localAppVer = Double.parseDouble(packageInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // A numeric comparison: local 2.3 against remote 2.4 shows the update
                        // prompt, while equal values do not.
                        if (localAppVer < remoteAppVer) { //로컬 앱 버전이 낮은 경우
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainMenu.this);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setMessage(getResources().getString(R.string.msg_update_app));
                            // Yes opens this app's store listing and falls back to the web listing
                            // when nothing handles the market scheme; No only closes the dialog.
                            builder.setPositiveButton(getResources().getString(R.string.bt_yes), (dialog, which) -> {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.teltevik.wmcsermon"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.teltevik.wmcsermon"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.bt_no), null);

                            // Skips showing the dialog when the activity is finishing, because
                            // showing it then can fail with a bad window token.
                            if (!isFinishing()) {
                                builder.show();
                            }
                        }
                    }

                    // An update needs both versions positive and local lower, e.g. local 12 and
                    // remote 13 starts case 2. A local value of 0 skips the update and sets the
                    // flag.
                    int localDBVer = AcademyDBComm.GetDataDbVersion(MainMenu.this);

                    if ((remoteDBVer > 0) && (localDBVer > 0)) {
                        if (localDBVer < remoteDBVer) {
                            // A fresh task instance is needed because an AsyncTask can run only
                            // once; the dialog stays up until this task's onPostExecute.
                            AccumulateTask task = new AccumulateTask();
                            task.run_case = 2;
                            task.execute(100);
                        } else {
                            chk_db_complete = true;
                        }
                    } else {
                        chk_db_complete = true;
                    }
                }
            } else if (run_case == 2) {
                // The DB flag is set whatever the update returned.
                chk_db_complete = true;

                SharedPreferences.Editor editor = prefs.edit();
                // Resets every language's notice flag to "N" and shows the new-notice icon;
                // getNewNoticeInfo queries again on the next resume for each "N" language.
                editor.putString("SET_NEW_YN_KOR", "N");
                editor.putString("SET_NEW_YN_ENG", "N");
                editor.putString("SET_NEW_YN_SPA", "N");
                editor.putString("SET_NEW_YN_POR", "N");

                icon_set_new.setVisibility(View.VISIBLE);
                editor.apply();

                int SET_LANGUAGE, preachLimitNo;
                SET_LANGUAGE = prefs.getInt("set_language", 0);
                preachLimitNo = prefs.getInt("preachLimitNo", 0);

                // Gets the update list for the stored language and preaching limit, then unpacks
                // the downloaded zip into the files directory with it. This happens only if the
                // zip exists.
                Map<String, List<String>> seqFile = AcademyDBComm.get_Preaching_Update(SET_LANGUAGE, preachLimitNo, MainMenu.this);
                String sBasePath = getFilesDir().getAbsolutePath();
                String zipFile = getFilesDir() + "/download/" + "sermon_data.zip";

                File file = new File(zipFile);
                if (file.exists()) {
                    Common.unzipDBFile(MainMenu.this, file.getAbsolutePath(), sBasePath, seqFile);
                }
            }

            // Checked after both cases, so a case 1 run that starts no update closes the dialog
            // here.
            if (chk_version_complete && chk_db_complete) {
                DismissInitDialog();
            }
        }
    }

    /**
     * The null check and reset make repeated calls harmless, e.g. from both onPostExecute and
     * onDestroy.
     */
    private void DismissInitDialog() {
        if (init_dialog != null) {
            init_dialog.dismiss();
            init_dialog = null;
        }
    }

    /**
     * Two presses within 2000 ms exit. A first press at t=0 shows the notice; a press at t=1500
     * exits, while one at t=2500 resets the flag and shows the notice again. Exiting clears the
     * cache and temp files, finishes, then kills the process, and super is never called.
     */
    @Override
    public void onBackPressed() {
        back_END = System.currentTimeMillis();
        if (back_END - back_START > 2000) {
            press_BACK = false;
        }

        if (press_BACK == false) {
            press_BACK = true;
            back_START = System.currentTimeMillis();

            makeToast(this.getResources().getString(R.string.notify_exit), Toast.LENGTH_LONG);
        } else {

            Common.clearCacheFiles();
            Common.clearTmpFiles(MainMenu.this);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same App flag check as onCreate, so returning to this screen can start another sync.
        App app = (App) getApplicationContext();

        if (app.getChkUpdateFlag() != false) {
            ChkUpdate(); // 업데이트 체크
            app.chk_update_flag = true;
        }

        // Hides a soft keyboard still open, e.g. from a screen left by going back.
        if (Common.isShowSoftKeyboard(MainMenu.this)) {
            Common.hideSoftKeyboard(MainMenu.this);
        }

        // Rechecks the new-notice icon on every resume.
        getNewNoticeInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it is still this instance, so a newer MainMenu that already
        // registered is kept.
        if (((App) getApplicationContext()).gMainActivity == this) {
            ((App) getApplicationContext()).gMainActivity = null;
        }
        // Closes the sync dialog if a task has not yet done so while the activity goes away.
        DismissInitDialog();
    }

    /**
     * Maps the stored language code to a key: 1 (also the default) gives KOR, 3 SPA, 11 POR, and
     * any other code ENG.
     */
    private void getNewNoticeInfo() {
        int SET_LANGUAGE = prefs.getInt("set_language", 1);
        String lang;
        switch (SET_LANGUAGE) {
            case 1:
                lang = "KOR";
                break;
            case 3:
                lang = "SPA";
                break;
            case 11:
                lang = "POR";
                break;
            default:
                lang = "ENG";
                break;
        }

        String SET_NEW_YN = prefs.getString("SET_NEW_YN_" + lang, "N");
        // A stored "N" triggers a query: a result of 0 stores "Y" and hides the icon, and any
        // other result keeps "N" and shows it. A stored "Y" hides the icon without querying until
        // a data update resets it.
        if ("N".equals(SET_NEW_YN)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (AcademyDBComm.getNewNoticeInfo(lang, this) == 0) {
                editor.putString("SET_NEW_YN_" + lang, "Y");
                icon_set_new.setVisibility(View.GONE);
            } else {
                editor.putString("SET_NEW_YN_" + lang, "N");
                icon_set_new.setVisibility(View.VISIBLE);
            }
            editor.apply();
        } else {
            icon_set_new.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the shared toast, centered on screen, so rapid calls replace one another.
     */
    private void makeToast(String str, int duration) {
        mToast.setText(str);
        mToast.setDuration(duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Uses the app's launch intent when it is installed. Otherwise it builds a store intent,
     * unless there is no network (status 0 or less), which only shows err_network. If no store app
     * can handle the intent, it tries the web listing and shows a toast when no browser exists
     * either.
     */
    public void startNewActivity(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent == null) {
            // 설치되지 않은 경우 마켓으로 이동
            if (Common.networkStatus(MainMenu.this) <= 0) {
                // This one-argument overload creates a new toast rather than reusing mToast.
                makeToast(this.getResources().getString(R.string.err_network));
                
                return;
            }

            // Intent to open Google Play app
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }

        // NEW_TASK with CLEAR_TASK starts the target in its own fresh task, separate from this
        // app's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {

            // 시도: 앱 또는 Google Play app 실행
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Google Play 앱이 설치되지 않은 경우
            Toast.makeText(this, "Google Play Store app is not installed. Opening in web browser.", Toast.LENGTH_LONG).show();

            // 대체: 웹 브라우저에서 열기를 시도
            Uri playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                // Starts the activity from this one rather than from the passed context; callers
                // here pass MainMenu.this, so both are the same.
                startActivity(playStoreIntent);
            } catch (ActivityNotFoundException e2) {
                // 웹 브라우저가 설치되지 않은 경우 예외 처리
                Toast.makeText(this, "No web browser found. Please install a web browser.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a new long toast each call, independent of the shared mToast.
     */
    public void makeToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
}
