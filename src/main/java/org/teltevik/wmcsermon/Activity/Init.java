/*
 * Startup activity that prepares storage, databases and HTML assets, then sends the user on to
 * Login or ByPassCheck and closes itself. onCreate runs the steps in a fixed order: it resolves
 * and saves the storage path, sets up directories, checks the two database files, runs a
 * version-based upgrade, copies assets only when a marker file is missing, sets a language
 * preference on first run, and picks the next screen from the saved login data. Every step shares
 * the private preferences in mPref, where "YES"/"NO" flags keep each migration in CommonDbUpgrade
 * to a single run. The database helpers open sermon.db when given type 1 and sermon_data.db when
 * given type 2, and close everything they open. The asset helpers walk AssetManager directories
 * recursively into files under Common.CACHE_STORAGE_PATH.
 */
package org.teltevik.wmcsermon.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Locale;

import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DBmanager;
import org.teltevik.wmcsermon.util.DBmanagerData;
import org.teltevik.wmcsermon.util.DLog;

/**
 * 초기화 체크 관련 클래스
 */
public class Init extends Activity {

    /**
     * Tag passed to DLog and Log calls so this activity's messages can be filtered.
     */
    private final String THIS_FILE = "Init";
    /**
     * Key that holds the version code saved at the last launch; ChkUpgrade reads 0 from it when no
     * value has been saved yet.
     */
    public static final String LAST_KNOWN_VERSION_PREF = "last_known_version";

    /**
     * Preferences file "wmc_sermon" in private mode, holding login data, the storage path and the
     * one-time migration flags; InterDBUpgrade can replace it with a caller's preferences.
     */
    private SharedPreferences mPref;

    /**
     * Runs once per launch and always ends in finish(), so the whole startup sequence is repeated
     * each time the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPref = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        String str_last_id = mPref.getString("last_id", "");
        // The password defaults to null, not "", so the routing check below has to test for both
        // null and empty.
        String str_sermon_pwd = mPref.getString("sermon_pwd", null);
        String str_ext_path = mPref.getString("ext_staorage_path", "");

        // On first run the storage path is the canonical internal files directory, saved under the
        // key as spelled ("ext_staorage_path"); renaming the key would lose saved values. If
        // getCanonicalPath throws, an empty path is saved and the next launch tries again.
        if(str_ext_path.equals(""))
        {
            try {
                str_ext_path = getFilesDir().getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor ed = mPref.edit();
            ed.putString("ext_staorage_path", str_ext_path);
            ed.apply();
        }

        DLog.v(THIS_FILE, "ext_path = " + str_ext_path);
        // Assigned before InitializeDirs so that directory setup works from this path.
        Common.MY_STORAGE_PATH = str_ext_path;

        Common.InitializeDirs(this);

        // db 파일의 존재여부 확인
        ChkDBFile();

        // 버전이 업그레이드 된것인지 확인
        ChkUpgrade();

        // Only the presence of common.js is checked, so a partly copied tree that includes it is
        // not copied again.
        if(!IsCopiedAssetFiles()) {
            CopyAssetsForHtml();
        }


        /* my_lang 설정 */
        if(mPref.getString("my_lang", "").equals(""))
        {
            SharedPreferences.Editor ed = mPref.edit();
            Locale locale = Locale.getDefault();

            ed.putString("my_lang", locale.getLanguage());

            if(locale.getLanguage().equals(new Locale("en").getLanguage()))
            {
                ed.putInt("set_language", 2);
            }
            else if(locale.getLanguage().equals(new Locale("ko").getLanguage()))
            {
                ed.putInt("set_language", 1);
            }
            else if(locale.getLanguage().equals(new Locale("es").getLanguage()))
            {
                ed.putInt("set_language", 3);
            }
            else if(locale.getLanguage().equals(new Locale("pt").getLanguage()))
            {
                ed.putInt("set_language", 11);
            }
            else if(locale.getLanguage().equals(new Locale("fr").getLanguage()))
            {
                ed.putInt("set_language", 12);
            }
            else if(locale.getLanguage().equals(new Locale("vi").getLanguage()))
            {
                ed.putInt("set_language", 18);
            }
            else
            {
                ed.putInt("set_language", 2);
            }

            ed.apply();
        }

        // Routing: missing login data goes to Login with open_mode 0, an old login to Login with
        // open_mode 1, anything else to ByPassCheck with open_mode 2.
        String str_last_login_dt = mPref.getString("last_login_dt", "");

        if(str_last_login_dt.equals("") || str_last_id.equals("") || (str_sermon_pwd == null || str_sermon_pwd.equals(""))) /* 최근 로그인 일자가 없거나, 최근 입력한 아이디 정보가 없거나, 패스워드가 없거나 */
        {
            Intent intent = new Intent(Init.this, Login.class);
            intent.putExtra("open_mode", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        else
        {
            // Stays 0 if the saved date cannot be parsed, which sends the user to ByPassCheck.
            int compare_result = 0;

            try {
                compare_result = Common.compareDate(str_last_login_dt);
            } catch (ParseException e) {
                DLog.v(THIS_FILE, e.getMessage());
            }

            // The test is strictly greater than 30, so 30 still goes to ByPassCheck and 31 goes to
            // Login.
            if(compare_result > 30) /* 최근 로그인 일자로 부터 30일 이상 경과되었을 경우 로그인창으로 이동 */
            {
                Intent intent = new Intent(Init.this, Login.class);
                intent.putExtra("open_mode", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            else /* 최근 로그인 일자로 부터 30일 미만 경과되었을 경우 검사창으로 이동 */
            {
                Intent intent = new Intent(Init.this, ByPassCheck.class);
                intent.putExtra("open_mode", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }

        // Each branch above starts exactly one activity, and finishing keeps Init off the back
        // stack.
        finish();
    }

    /**
     * Used both by onCreate when the marker file is missing and by the elohim_css_apply migration.
     */
    private void CopyAssetsForHtml()
    {
        // html header copy
        Common.copyHtmlStyleCoVersionFiles(this);
        Common.copyHtmlStyleFiles2(this);

        // css 복사
        CopyAssetFiles();
    }

    /**
     * 버전 체크후 해당되는 업그레이드 실행
     */
    private int ChkUpgrade()
    {
        // Returns 1 only when no version was saved, after running the mose_apply migration;
        // onCreate ignores the result. A saved version below 100 sets last_login_dt to
        // "1980-01-01", and onCreate reads that date after this method returns and compares it
        // against its 30 limit. Saved versions of 100 or more change nothing.
        int ret = 0;
        Integer currVersionCode = null;

        try
        {
            PackageInfo ai =
                    getPackageManager().getPackageInfo(getPackageName(), 0);

            // getLongVersionCode needs API 28; casting to int keeps only the low 32 bits.
            if (Build.VERSION.SDK_INT >= 28) {
                currVersionCode = (int) ai.getLongVersionCode();
            } else {
                currVersionCode = ai.versionCode;
            }

            int lastSavedVersion = mPref.getInt(LAST_KNOWN_VERSION_PREF, 0);

            if(lastSavedVersion == 0)
            {
                ret = 1;
                CommonDbUpgrade("mose_apply", this);
            }
            else if(lastSavedVersion < 100)
            {
                try {
                    SharedPreferences.Editor ed = mPref.edit();
                    ed.putString("last_login_dt", "1980-01-01");
                    ed.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        finally
        {
            SharedPreferences.Editor ed = mPref.edit();
            // Runs whichever branch was taken, so the current version is saved on every launch and
            // each branch above fires only on the first launch after such a version.
            ed.putInt(LAST_KNOWN_VERSION_PREF, currVersionCode);
            ed.apply();
        }

        return ret;
    }

    /**
     * 현재 설치 되어 있는 기타 다른 어플리케이션의 삭제 여부 확인
     */
    private void isUnInstall(){
        // Acts only while "uninstallApk" is "NO"; both branches then set it to "YES", so the check
        // runs at most once per preferences file.
        if(!"NO".equals(mPref.getString("uninstallApk","NO"))){
            return;
        }
        String UI_PACKAGE = "org.teltevik.wmcsermon";
        // APK 설치 여부 확인
        boolean isInstalled = Common.isInstalledApplication(this, UI_PACKAGE);


        if(isInstalled){
            DLog.v(THIS_FILE,"------------------------------");
            DLog.v(THIS_FILE,"isUnInstall Start");

            Common.uninstallApk(this, UI_PACKAGE);
            mPref.edit().putString("uninstallApk","YES").apply();
            DLog.v(THIS_FILE,"isUnInstall End");
            DLog.v(THIS_FILE,"-------------------------------");
        }else{
            mPref.edit().putString("uninstallApk","YES").apply();
        }
    }

    /**
     * Public entry point that first replaces mPref, so the "NO"/"YES" flags are read and written
     * in the caller's preferences, then runs the migration named by strFlag.
     */
    public void InterDBUpgrade(String strFlag, SharedPreferences pref, Context ctx)
    {
        mPref = pref;

        CommonDbUpgrade(strFlag, ctx);
    }

    /**
     * DB Update
     */
    private void CommonDbUpgrade(String strFlag, Context ctx)
    {

        // Each flag names one migration. Apart from growing11_insert, each one runs only while the
        // preference of the same name is "NO". growing_insert, elohim_css_apply and the success
        // paths set the preference to "YES". truth_mov_apply sets no flag, so it runs on every
        // call, but it adds nothing once its columns exist.
        int nSuccessDb1 = 0;
        int nSuccessDb2= 0;
        Log.d("Init", strFlag);

        if("growing11_insert".equals(strFlag)){

            insertScriptData(ctx,1, "growing11_insert.sql");
            insertScriptData(ctx,2, "growing11_data_insert.sql");
        }
        else if("elohim_css_apply".equals(strFlag) && "NO".equals(mPref.getString("elohim_css_apply", "NO"))) {

            String str_ext_path = "";

            try {
                str_ext_path = getFilesDir().getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mPref.edit().putString("ext_staorage_path", str_ext_path).apply();

            CopyAssetsForHtml();

            mPref.edit().putString("elohim_css_apply", "YES").apply();
        }
        else if ("mose_apply".equals(strFlag) && "NO".equals(mPref.getString("mose_apply", "NO")))
        {
            /* 모세의 출애굽 내려가라 설교 문서 복사 */
            Common.copyHtmlStyleMoseFiles(this);

            // LIMIT 1 is enough here, because the cursor reports the column names even when the
            // table has no rows.
            isColumnCheck(this, 1, "SELECT * FROM T_LANG limit 1;", "ALTER TABLE T_LANG ADD COLUMN MOSE_SCRIPT_VERSION Integer DEFAULT 0;", "MOSE_SCRIPT_VERSION");
            isColumnCheck(this, 2, "SELECT * FROM T_LANG_INFO limit 1;", "ALTER TABLE T_LANG_INFO ADD COLUMN MOSE_SCRIPT_VERSION Integer DEFAULT 0;", "MOSE_SCRIPT_VERSION");

            // An existing table counts as proof that the script already ran; otherwise success
            // requires the script to execute at least one line.
            if(!isTableExists(this,1,"T_DOWNLOAD_MOSE_INFO"))
            {
                if(insertScriptData(this, 1, "mose_sermon_insert.sql"))
                {
                    nSuccessDb1 = 1;
                }
            }
            else
            {
                nSuccessDb1 = 1;
            }

            if(!isTableExists(this,2,"T_MOSE_INFO")) {
                if ( insertScriptData(this,2,"mose_sermon_data_insert.sql") )
                {
                    nSuccessDb2 = 1;
                }
            }
            else
            {
                nSuccessDb2 = 1;
            }

            // Both databases must succeed; otherwise the flag stays "NO" and the whole migration
            // is tried again on the next call.
            if(nSuccessDb1 == 1 && nSuccessDb2 == 1)
            {
                mPref.edit().putString("mose_apply", "YES").apply();
            }

        }
        else if ("growing_apply".equals(strFlag) && "NO".equals(mPref.getString("growing_apply", "NO"))) {

            isColumnCheck(this, 1, "SELECT * FROM T_LANG limit 1;", "ALTER TABLE T_LANG ADD COLUMN GROWING_SCRIPT_VERSION Integer DEFAULT 0;", "GROWING_SCRIPT_VERSION");
            isColumnCheck(this, 2, "SELECT * FROM T_LANG_INFO limit 1;", "ALTER TABLE T_LANG_INFO ADD COLUMN GROWING_SCRIPT_VERSION Integer DEFAULT 0;", "GROWING_SCRIPT_VERSION");

            // The data database is filled before the main one, and the flag is set only when both
            // return true.
            boolean bGrowingDataResult = insertScriptData(ctx,2, "growing_data_insert.sql");
            boolean bGrowingResult = insertScriptData(ctx,1, "growing_insert.sql");

            if(bGrowingDataResult && bGrowingResult)
                mPref.edit().putString("growing_apply", "YES").apply();
        }
        else if ("growing_update".equals(strFlag) && "NO".equals(mPref.getString("growing_update", "NO"))) {
            boolean bPickerDownResult = true;

            // When the table already exists the script is skipped and the migration still counts
            // as successful.
            if(!isTableExists(this,2,"T_ACADEMY_GROUP_CODE")) {
                if (!insertScriptData(ctx, 2, "growing_update.sql")) {
                    bPickerDownResult = false;
                }
            }

            if(bPickerDownResult)
                mPref.edit().putString("growing_update", "YES").apply();
        }
        else if ("growing_insert".equals(strFlag) && "NO".equals(mPref.getString("growing_insert", "NO"))) {
            // The flag is set whatever the script and the column check return, so this migration
            // is never retried.
            insertScriptData(ctx,1, "growing8_insert.sql");
            isColumnCheck(this, 1, "SELECT * FROM T_DOWNLOAD_GROWING_INFO limit 1;", "ALTER TABLE T_DOWNLOAD_GROWING_INFO ADD COLUMN audio_yn CHAR(1) DEFAULT 0;", "audio_yn");
            mPref.edit().putString("growing_insert", "YES").apply();
        }
        else if ("truth_sql_apply".equals(strFlag) && "NO".equals(mPref.getString("truth_sql_apply", "NO"))) {
            isColumnCheck(this, 2, "SELECT * FROM T_LANG_INFO limit 1;", "ALTER TABLE T_LANG_INFO ADD COLUMN TRUTH_VERSION Integer DEFAULT 0;", "TRUTH_VERSION");

            boolean bTruthDataResult = insertScriptData(ctx,2, "truth_data_insert.sql");

            isColumnCheck(this, 1, "SELECT * FROM T_LANG limit 1;", "ALTER TABLE T_LANG ADD COLUMN TRUTH_VERSION Integer DEFAULT 0;", "TRUTH_VERSION");

            boolean bTruthResult = insertScriptData(ctx,1, "truth_insert.sql");

            if(bTruthDataResult && bTruthResult)
                mPref.edit().putString("truth_sql_apply", "YES").apply();
        }
        else if ("truth_mov_apply".equals(strFlag) && "NO".equals(mPref.getString("truth_mov_apply", "NO"))) {
            isColumnCheck(this,1,"SELECT * FROM T_DOWNLOAD_TRUTH_INFO limit 1;","ALTER TABLE T_DOWNLOAD_TRUTH_INFO ADD COLUMN mov_version_cd Integer DEFAULT 0;","mov_version_cd");
            isColumnCheck(this,2,"SELECT * FROM T_TRUTH_INFO limit 1;","ALTER TABLE T_TRUTH_INFO ADD COLUMN mov_yn CHAR(1) DEFAULT 0;","mov_yn");
            isColumnCheck(this,2,"SELECT * FROM T_TRUTH_INFO limit 1;","ALTER TABLE T_TRUTH_INFO ADD COLUMN mov_version_cd Integer DEFAULT 0;","mov_version_cd");
        }
        else if ("supple_sql_apply".equals(strFlag) && "NO".equals(mPref.getString("supple_sql_apply", "NO"))) {

            boolean bTruthDataResult = insertScriptData(ctx,2, "supple_data_insert.sql");

            boolean bTruthResult = insertScriptData(ctx,1, "supple_insert.sql");

            if(bTruthDataResult && bTruthResult)
                mPref.edit().putString("supple_sql_apply", "YES").apply();
        }

    }

    /**
     * DB파일 존재 여부 확인
     */
    private void ChkDBFile()
    {
        // Runs the same Common check on both database files, main first, then data.
        Common.chkDbFile(this, "sermon.db");
        Common.chkDbFile(this, "sermon_data.db");
    }

    private void CopyAssetFiles()
    {
        try {

            // An IOException in the first copy skips the second, and the exception is only logged.
            copyDirOrFileFromAssetManager("common", Common.CACHE_STORAGE_PATH + "/common");
            copyDirOrFileFromAssetManager("include", Common.CACHE_STORAGE_PATH + "/tmp/include");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean IsCopiedAssetFiles()
    {
        boolean bResult = false;

        try
        {
            // Marker file whose presence stands for the whole copied asset tree.
            File file_common_js = new File(Common.CACHE_STORAGE_PATH + "/common/js/common.js");

            if(file_common_js.exists())
            {
                bResult = true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return bResult;
    }

    /**
     * Same recursive copy as copyDirOrFileFromAssetManager, but every level, recursive ones
     * included, sets arg_prefKey to "YES" once its entries are copied. An IOException propagates
     * before the flag is written.
     */
    public String chek_copyDirOrFileFromAssetManager(String arg_assetDir, String arg_destDir, String arg_prefKey) throws IOException {
        // arg_assetDir = "html/common"
        // arg_destDir = "/mnt/sdcard/applicationName"
        String destDir = addLeadingSlash(arg_destDir);
        File Dir = new File(destDir);
        createDir(Dir);
        AssetManager assetManager = this.getApplicationContext().getAssets();
        String[] files = assetManager.list(arg_assetDir);
        DLog.v(THIS_FILE, arg_assetDir);
        for (String file : files) {
            // An entry whose own list is empty is treated as a file and copied; any other entry is
            // treated as a directory and recursed into.
            String sSub_AssetDir = addTrailingSlash(arg_assetDir) + file;
            String[] subDir = assetManager.list(sSub_AssetDir); // common에서 .. js, .. , css등 개별 파일 .js 체크.

            if (subDir.length == 0) {
                copyAssetFile(sSub_AssetDir,
                        addTrailingSlash(destDir) + file);
            } else {

                chek_copyDirOrFileFromAssetManager(sSub_AssetDir, addTrailingSlash(arg_destDir) + file, arg_prefKey);
            }
        }

        mPref.edit().putString(arg_prefKey, "YES").apply();
        return destDir;
    }


    public String chek_copyFileFromAssetManager(String arg_assetDir, String arg_destDir, String filename,String arg_prefKey) throws IOException {
        // arg_assetDir = "html/common"
        // arg_destDir = "/mnt/sdcard/applicationName"
        String destDir = addLeadingSlash(arg_destDir);
        File Dir = new File(destDir);
        createDir(Dir);
        AssetManager assetManager = this.getApplicationContext().getAssets();
        String[] files = assetManager.list(arg_assetDir);
        DLog.v(THIS_FILE, arg_assetDir);
        for (String file : files) {

            // Only the entry whose name equals filename is copied; every other entry in
            // arg_assetDir is ignored.
            if(file.equals(filename)) {

                String sSub_AssetDir = addTrailingSlash(arg_assetDir) + file;
                String[] subDir = assetManager.list(sSub_AssetDir); // common에서 .. js, .. , css등 개별 파일 .js 체크.

                if (subDir.length == 0) {
                    copyAssetFile(sSub_AssetDir,
                            addTrailingSlash(destDir) + file);
                } else {

                    chek_copyDirOrFileFromAssetManager(sSub_AssetDir, addTrailingSlash(arg_destDir) + file, arg_prefKey);
                }
            }

        }

        mPref.edit().putString(arg_prefKey, "YES").apply();
        return destDir;
    }


    /**
     * Example: asset "common" holding js/common.js with destination "/x/common" creates /x/common,
     * sees that "common/js" lists entries, recurses with "/x/common/js", and copies the file to
     * /x/common/js/common.js.
     */
    public String copyDirOrFileFromAssetManager(String arg_assetDir, String arg_destDir) throws IOException {
        // arg_assetDir = "html/common"
        // arg_destDir = "/mnt/sdcard/applicationName"
        String destDir = addLeadingSlash(arg_destDir);
        File Dir = new File(destDir);
        createDir(Dir);
        AssetManager assetManager = this.getApplicationContext().getAssets();
        String[] files = assetManager.list(arg_assetDir);
        DLog.v(THIS_FILE, arg_assetDir);
        for (String file : files) {
            String sSub_AssetDir = addTrailingSlash(arg_assetDir) + file;
            String[] subDir = assetManager.list(sSub_AssetDir); // common에서 .. js, .. , css등 개별 파일 .js 체크.

            if (subDir.length == 0) {
                copyAssetFile(sSub_AssetDir,
                        addTrailingSlash(destDir) + file);
            } else {

                copyDirOrFileFromAssetManager(sSub_AssetDir, addTrailingSlash(arg_destDir) + file);
            }
        }
        return destDir;
    }

    // 테이블 존재 여부
    private boolean isTableExists(Context context, int nDbType, String tableName) {

        // Type 1 opens the main database through DBmanager, type 2 the data database through
        // DBmanagerData. Any other value leaves db null; the query then throws, the exception is
        // caught and the method returns false.
        DBmanager sermon_dbmgr = null;
        DBmanagerData sermon_data_dbmgr = null;
        Cursor c = null;
        SQLiteDatabase db = null;

        switch (nDbType)
        {
            case 1:
                sermon_dbmgr = new DBmanager(context);
                db = sermon_dbmgr.openDB();
                break;
            case 2:
                sermon_data_dbmgr = new DBmanagerData(context);
                db = sermon_data_dbmgr.openDB();
                break;
        }

        if (tableName == null) {
            return false;
        }

        try {
            // The name is passed as a bound argument, and SELECT 1 makes getInt(0) return 1
            // whenever a matching table row exists.
            String sql = "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?";

            c = db.rawQuery(sql, new String[]{tableName});

            if (!c.moveToFirst()) {
                return false;
            }

            int count = c.getInt(0);

            return count > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Closed in order: cursor, then database, then the manager that opened it.
            if (c != null) {
                c.close();
            }
            if(db != null) {
                db.close();
            }
            if(sermon_dbmgr != null) {
                sermon_dbmgr.close();
            }
            if(sermon_data_dbmgr != null) {
                sermon_data_dbmgr.close();
            }
        }
    }
    /**
     * Runs Sql only to read the result's column names; when colName is absent it runs updateSql.
     * Exceptions are logged and swallowed, so callers cannot tell whether the column was added.
     */
    private void isColumnCheck(Context context, int nDbType, String Sql , String updateSql,String colName){
        DBmanager sermon_dbmgr = null;
        DBmanagerData sermon_data_dbmgr = null;
        Cursor c = null;
        SQLiteDatabase db = null;

        switch (nDbType)
        {
            case 1:
                sermon_dbmgr = new DBmanager(context);
                db = sermon_dbmgr.openDB();
                break;
            case 2:
                sermon_data_dbmgr = new DBmanagerData(context);
                db = sermon_data_dbmgr.openDB();
                break;
        }

        try
        {
            c = db.rawQuery(Sql, null);
            int nColIdx = c.getColumnIndex(colName);

            if(nColIdx < 0)
            {
                db.execSQL(updateSql);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if(c != null)
                c.close();

            if(db != null)
                db.close();

            if(sermon_dbmgr != null)
                sermon_dbmgr.close();

            if(sermon_data_dbmgr != null)
                sermon_data_dbmgr.close();
        }
    }

    // asset에 있는 sql 파일을 읽어서 db에 입력 nDbType 1:sermon.db 2:sermon_data.db
    private boolean insertScriptData(Context context, int nDbType, String sSql) {

        // Runs the asset script inside one transaction. A failure skips setTransactionSuccessful,
        // so endTransaction in finally rolls back and i is reset to 0. Example: a three-line
        // script that runs cleanly leaves i at 3 and returns true.
        boolean isSuccess = false;

        // asset에 있는 sql 파일을 읽어들임
        AssetManager am = context.getAssets();
        InputStream is = null;
        DBmanager sermon_dbmgr = null;
        DBmanagerData sermon_data_dbmgr = null;
        // db file에 제대로 입력되었는지 확인하기 위한 카운트 변수
        int i = 0;

        SQLiteDatabase db = null;

        switch (nDbType)
        {
            case 1:
                sermon_dbmgr = new DBmanager(context);
                db = sermon_dbmgr.openDB();
                break;
            case 2:
                sermon_data_dbmgr = new DBmanagerData(context);
                db = sermon_data_dbmgr.openDB();
                break;
        }

        try {
            is = am.open(sSql);

            BufferedReader isr = new BufferedReader(new InputStreamReader(is));
            // readLine()으로 한줄씩 읽어들이기 위해

            String line = null;
            db.beginTransaction();

            // Each line goes to execSQL on its own, so the script must hold exactly one complete
            // statement per line.
            while (isr.ready()) {
                // 에셋의 질의문을 한줄씩 읽어들임
                line = isr.readLine();
                db.execSQL(line);
                i++;
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            isr.close();

        } catch (Exception e) {
            e.printStackTrace();
            i = 0;
        }
        finally
        {
            // Still in a transaction only when an exception came before the endTransaction call
            // above.
            if(db != null && db.inTransaction())
                db.endTransaction();

            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(db != null)
                db.close();

            if(sermon_dbmgr != null)
                sermon_dbmgr.close();
            if(sermon_data_dbmgr != null)
                sermon_data_dbmgr.close();
        }

        // This is true when the script ran without error and at least one line was executed, so
        // an empty script gives false.
        if(i > 0) // sql문 실행 개수
        {
            isSuccess = true;
        }

        return isSuccess;
    }


    /**
     * Copies one asset file with a fixed 1024-byte buffer, writing only the byte count read each
     * time; the loop stops when read returns -1 at end of stream.
     */
    public void copyAssetFile(String assetPath, String destPath) throws IOException {
        File file = new File(destPath);

        //파일이 존재하고, elohim.css 파일이 아닌 경우는 copy 하지 않음
        if(!file.exists() || "elohim.css".equals(file.getName()) ) {
            InputStream in = getApplicationContext().getAssets().open(assetPath);
            OutputStream out = new FileOutputStream(destPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }

    }

    /**
     * Removes the cached header.html under tmp/include; any exception is swallowed, and a missing
     * file is left alone.
     */
    public void DeleteSermonHeaderFile() {
        try{
            String file = Common.CACHE_STORAGE_PATH + "/tmp/include/header.html";
            File Doc_File = new File(file);

            Log.v(THIS_FILE, Doc_File.getAbsolutePath());

            if(Doc_File.exists()) {
                Doc_File.delete();
            }
        }
        catch (Exception ex){

        }

    }
    /**
     * The path must not be empty, because charAt(-1) throws; for example, "a/b" becomes "a/b/" and
     * "a/b/" is returned unchanged.
     */
    public String addTrailingSlash(String path) {
        if (path.charAt(path.length() - 1) != '/') {
            path += "/";
        }
        return path;
    }

    /**
     * The same non-empty rule applies; for example, "mnt/x" becomes "/mnt/x".
     */
    public String addLeadingSlash(String path) {
        if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        return path;
    }

    /**
     * The mkdirs result is not used; isDirectory is checked afterwards instead, so an IOException
     * is thrown whenever the directory still does not exist.
     */
    public void createDir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new IOException("Unable to create directory");
            }
        }
    }
}
