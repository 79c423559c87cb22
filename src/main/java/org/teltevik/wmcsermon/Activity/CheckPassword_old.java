/*
 * Shows a four-digit PIN screen that sets a new PIN, changes the stored one, or checks it before
 * opening the main menu, depending on the "open_mode" extra. The PIN is kept only as a Common.SHA2
 * hash in the "wmc_sermon" preferences, and when no hash is stored the screen is forced into set
 * mode. Both text fields and the OK button lead to right_OK, which dispatches on open_mode to
 * newSetPwd, changePwd or movePage; successful input ends in registUserPwd or chkUserPwd. When the
 * network status is positive these enqueue an authority request whose callback, this activity,
 * stores access limits and opens MainMenu; otherwise MainMenu opens directly. A separate button
 * restores bundled database files from assets.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.POJO.PasswordCheckInfo;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own Retrofit callback, so onResponse or onFailure runs after getAuthority is
 * enqueued from registUserPwd or chkUserPwd, and each of them opens MainMenu and finishes.
 */
public class CheckPassword_old extends BaseActivity implements Callback<PasswordCheckInfo> {

    /**
     * These mode values are read from the "open_mode" extra; a missing extra gives 0, which is
     * MODE_SET_PASSWORD.
     */
    public static final int MODE_CHANGE_PASSWORD = 1;
    public static final int MODE_CHECK_PASSWORD = 2;
    public static final int MODE_SET_PASSWORD = 0;

    private final String THIS_FILE = "CheckPassword";
    private SharedPreferences prefs;
    private int networkStatus;
    /**
     * mEdit4 is the main PIN field and pwdOk the confirmation field, which is removed from the
     * layout in check mode.
     */
    private EditText mEdit4, pwdOk;
    private int open_mode;
    /**
     * check_mode comes from the launching intent; when it is nonzero, onResponse does not write
     * the update flags.
     */
    private int check_mode;
    private TextView tv_notice1;
    /**
     * Step of the set and change flows: 0 verifies the current PIN, 1 takes the new PIN and 2
     * confirms it; set mode starts at 1.
     */
    private int pwd_change_step = 0;
    /**
     * One shared toast is reused by makeToast, so a new message replaces the one on screen instead
     * of queueing behind it.
     */
    public static Toast mToast;

    /**
     * my_pwd holds the stored hash, input_pwd the raw text captured by saveValues, and new_pwd the
     * candidate PIN during set or change.
     */
    private String my_pwd;
    private String input_pwd;
    private String new_pwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_password_old);

        ImageView ivDataReset = (ImageView) findViewById(R.id.iv_data_reset);
        // For each database name that already exists in the files directory, the file is deleted
        // and recopied from the asset of the same name; names with no existing file are skipped,
        // and each restored file shows its own toast.
        ivDataReset.setOnClickListener(v -> {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.data_initialization_message))
                    .setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
                        //데이터베이스 파일이름
                        String[] dbNameList = {"sermon_data.db", "sermon.db"};
                        for(int i = 0; i < dbNameList.length; i++){
                            String dbName = dbNameList[i];

                            File newfile = new File(getFilesDir(), dbName);
                            //db파일여부 확인
                            if(newfile.exists()){
                                //db파일삭제
                                newfile.delete();

                                AssetManager assetManager = getAssets();
                                InputStream inputStream = null;
                                FileOutputStream outputStream = null;
                                BufferedInputStream bufferedInputStream = null;
                                BufferedOutputStream bufferedOutputStream = null;
                                int readBytes = -1;
                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the asset.
                                byte[] buffer = new byte[1024];
                                try {
                                    //db파일 원본 복사해 두엇던걸 인풋스트림으로 읽음
                                    inputStream = assetManager.open(dbName);
                                    bufferedInputStream = new BufferedInputStream((inputStream));
                                    //db파일누이름으로 아웃풋 스트림 생성
                                    outputStream = new FileOutputStream(newfile);
                                    bufferedOutputStream = new BufferedOutputStream(outputStream);

                                    //인풋스트림에서 읽은걸 버퍼에 업데이트 및 write
                                    while ((readBytes = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                                        bufferedOutputStream.write(buffer, 0, readBytes);
                                    }
                                    // The buffered data is flushed before the streams are closed.
                                    bufferedOutputStream.flush();

                                    //스트림들 닫음
                                    outputStream.close();
                                    bufferedOutputStream.close();
                                    inputStream.close();
                                    bufferedInputStream.close();

                                    // App.chk_update_flag is cleared after each successful
                                    // restore.
                                    App.chk_update_flag = false;
                                    makeToast(getString(R.string.data_initialization_complete), Toast.LENGTH_SHORT);
                                }catch (IOException e){
                                    e.printStackTrace();
                                    makeToast(getString(R.string.data_initialization_fail), Toast.LENGTH_SHORT);
                                } finally {
                                    // On the error path the streams may still be open;
                                    // closeQuietly ignores null streams and close failures.
                                    closeQuietly(inputStream);
                                    closeQuietly(outputStream);
                                }

                            }

                        }
                    })
                    .setNegativeButton(R.string.bt_cancel, null)
                    .show();
        });
        prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);

        // The network status is read once here, and registUserPwd and chkUserPwd use this snapshot
        // to decide whether to send the authority request.
        networkStatus = Common.networkStatus(this);

        // Built with the application context so it can be reused by every makeToast call.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        pwd_change_step = 0;

        String com_pwd = prefs.getString("sermon_pwd", "");

        Intent intent = getIntent();
        open_mode = intent.getIntExtra("open_mode", 0);
        check_mode = intent.getIntExtra("check_mode", 0);

        // An empty stored hash overrides the requested mode, because there is nothing to check or
        // change yet.
        if ("".equals(com_pwd)) open_mode = MODE_SET_PASSWORD;
        else my_pwd = com_pwd;

        pwdOk = (EditText) findViewById(R.id.pwdOk);

        // Set mode starts at step 1 because there is no current PIN to verify.
        if(open_mode == MODE_SET_PASSWORD)
            pwd_change_step = 1;

        tv_notice1 = (TextView) findViewById(R.id.txt_notice1);

        mEdit4 = (EditText) findViewById(R.id.pwd04);
        // When the first field reaches four characters, focus moves to the confirmation field and
        // right_OK runs; in set and change modes it does nothing until both fields hold four
        // characters, while in check mode one field is enough.
        mEdit4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s == null) return;

                try {
                    if (s.length() == 4) {
                        pwdOk.requestFocus();
                        right_OK();
                    }
                } catch (Exception e) {
                    // Errors raised while typing are only logged, not shown to the user.
                    DLog.v(THIS_FILE, e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        //오른쪽키패드 정리
        pwdOk.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s == null) return;

                try {
                    // Reaching four characters in the confirmation field also triggers the check,
                    // so whichever field is completed last submits the input.
                    if (s.length() == 4) {
                        right_OK();
                    }
                } catch (Exception e) {
                    DLog.v(THIS_FILE, e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        Button okBtn = (Button) findViewById(R.id.btn_ok);
        // The button runs the same check, so the length rules in right_OK still apply.
        okBtn.setOnClickListener(v -> {
            right_OK();
        });

        Button btn_change_account = (Button) findViewById(R.id.btn_change_account);
        // The dialog title shows the stored user_id in brackets, or a generic label if none is
        // stored; confirming opens Login with CLEAR_TOP and SINGLE_TOP and closes this screen.
        btn_change_account.setOnClickListener(v -> {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(("".equals(prefs.getString("user_id", ""))) ? getResources().getString(R.string.bt_change_account) : "[" + prefs.getString("user_id", "") + "]")
                    .setMessage(getResources().getString(R.string.msg_change_account))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.btn_confirm), (dialog, which) -> {
                        Intent si_intent = new Intent(CheckPassword_old.this, Login.class);
                        si_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(si_intent);
                        finish();//현재의 액티비티를 소멸(Activity stack에서 제거)한다.
                    })
                    .setNegativeButton(getResources().getString(R.string.bt_cancel), (dialog, which) -> dialog.cancel())
                    .show();
        });


        // Change mode hides the account button, and check mode removes the confirmation field so
        // only one field is used.
        switch (open_mode) {
            case MODE_CHANGE_PASSWORD:
                btn_change_account.setVisibility(Button.INVISIBLE);
                break;
            case MODE_SET_PASSWORD:
                break;
            case MODE_CHECK_PASSWORD:
                pwdOk.setVisibility(View.GONE);
                break;
            default:
        }

        // Every time onCreate runs, the saved list positions and tooltip flags are reset to their
        // starting values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ListIndex", 0);
        editor.putInt("Truth_ListIndex", 0);
        editor.putInt("Moses_ListIndex", 0);
        editor.putString("ToolTip", "NO");
        editor.putString("ToolTip1", "NO");
        editor.apply();

        TextView version = (TextView) findViewById(R.id.txt_version);
        try {
            // Shows the installed versionName; if the package lookup fails, the error is only
            // logged and the label keeps its layout text.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String key = packageInfo.versionName;
            version.setText("ver. " + key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are trimmed before use. In set mode, two equal four-character entries go to
     * newSetPwd, while a mismatch shows a notice and clears the confirmation field. In change
     * mode, a mismatch does nothing. In check mode, four characters go to movePage, and anything
     * else shows a notice.
     */
    private void right_OK() { // 패스워드 모드에 따라 동작이 달라진다.
        String pwd04 = mEdit4.getText().toString().trim();
        String pwd_ok = pwdOk.getText().toString().trim();

        if (pwd04 == null) return;

        if (open_mode == MODE_SET_PASSWORD) { // 새 패스워드 설정 모드
            if (pwd04.length() == 4 && pwd_ok.length() == 4) {
                if (pwd04.equals(pwd_ok)) newSetPwd();
                else {
                    tv_notice1.setText(getString(R.string.password_notice10));
                    pwdOk.setText("");
                    pwdOk.requestFocus();
                }
            }
        } else if (open_mode == MODE_CHANGE_PASSWORD) { // 패스워드 변경 모드

            if (pwd04.length() == 4 && pwd_ok.length() == 4) {
                if (pwd04.equals(pwd_ok)) changePwd();
            }
        } else if (open_mode == MODE_CHECK_PASSWORD) { // 패스워드 확인 모드

            if (pwd04.length() == 4) movePage();
            else tv_notice1.setText(getString(R.string.password_notice9));
        }
    }

    /**
     * Returns true for a null field or empty text; spaces are not trimmed here.
     */
    private boolean isEmpty(EditText et) {

        return (et == null || et.getText().toString() == null
                || et.getText().toString().equals("") ? true : false);
    }

    /**
     * input_pwd is taken untrimmed, and chkProhibitNumber and the comparisons read it, so this
     * must run before them.
     */
    public void saveValues() {

        input_pwd = mEdit4.getText().toString();
    }

    /**
     * 메인메뉴 화면으로 이동합니다.
     */
    public void movePage() { // 로그인 암호 개인용에서 패스워드 확인

        if (isEmpty(mEdit4)) {
            return;
        }

        saveValues();

        // In check mode chkProhibitNumber always returns false, so this rejection only applies
        // when the mode is set or change.
        if (chkProhibitNumber()) {
            mEdit4.setText(null);
            makeToast(getString(R.string.err_unavailable_number), Toast.LENGTH_LONG);
            return;
        }

        // Passes the raw PIN on; chkUserPwd hashes it and compares it with the stored hash.
        chkUserPwd(input_pwd);
    }

    public void newSetPwd() {
        boolean flg = isEmpty(mEdit4);

        if (flg) {
            return;
        }

        saveValues();

        // A listed PIN clears both fields and returns focus to the first field, so the user starts
        // over.
        if (chkProhibitNumber()) {
            mEdit4.setText(null);
            pwdOk.setText(null);
            mEdit4.requestFocus();
            makeToast(getString(R.string.err_unavailable_number), Toast.LENGTH_LONG);
            return;
        }

        switch (pwd_change_step) {
            // Step 0 only prompts for the new PIN and advances; set mode already starts at step 1.
            case 0:
                tv_notice1.setText(getString(R.string.password_notice3));
                mEdit4.setText(null);
                pwd_change_step = 1;
                break;

            case 1:
                if (flg) {
                    return;
                }

                // new_pwd is reread from the field and compared with input_pwd; only a match is
                // registered, otherwise the field is cleared and the step stays at 1.
                new_pwd = mEdit4.getText().toString();

                if (input_pwd.equals(new_pwd)) {
                    registUserPwd(new_pwd);
                } else {
                    makeToast(getResources().getString(R.string.err_pwd), Toast.LENGTH_LONG);
                    mEdit4.setText(null);
                    makeToast(getResources().getString(R.string.err_pwd), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * 암호를 변경합니다.
     */
    public void changePwd() {
        // right_OK only calls this when both fields match, and steps 0 and 1 clear both fields for
        // the next entry.
        boolean flg = isEmpty(mEdit4);

        if (flg) {
            return;
        }

        saveValues();

        // The listed-number check is skipped at step 0, so a current PIN that is on the list can
        // still be verified before a new one is chosen.
        if (pwd_change_step > 0) {
            if (chkProhibitNumber()) {
                mEdit4.setText(null);
                pwdOk.setText(null);
                mEdit4.requestFocus();
                makeToast(getString(R.string.err_unavailable_number), Toast.LENGTH_LONG);
                return;
            }
        }

        switch (pwd_change_step) {

            case 0:
                // Step 0 compares the hash of the typed PIN with the stored hash; for example, a
                // stored hash of 4821 accepts 4821, moves to step 1 and asks for the new PIN.
                if (Common.SHA2(input_pwd).equals(my_pwd)) {
                    tv_notice1.setText(getString(R.string.password_notice3));
                    mEdit4.setText(null);
                    pwdOk.setText(null);
                    pwd_change_step = 1;
                } else {
                    makeToast(getResources().getString(R.string.err_pwd), Toast.LENGTH_LONG);
                    mEdit4.setText(null);
                }
                break;

            case 1:
                if (flg) {
                    return;
                }
                // Step 1 keeps the new PIN, asks for it again and moves to step 2.
                new_pwd = mEdit4.getText().toString();
                tv_notice1.setText(getString(R.string.password_notice5));
                mEdit4.setText(null);
                pwd_change_step = 2;
                break;

            case 2:
                if (flg) {
                    return;
                }

                // Step 2 compares the repeated entry with new_pwd: typing 3907 twice registers it,
                // while 3907 then 3908 shows an error, clears the field and stays at step 2.
                if (input_pwd.equals(new_pwd)) {
                    registUserPwd(new_pwd);
                } else {
                    makeToast(getResources().getString(R.string.err_pwd), Toast.LENGTH_LONG);
                    mEdit4.setText(null);
                    makeToast(getResources().getString(R.string.err_pwd), Toast.LENGTH_LONG);
                }

                break;
        }

    }

    private void registUserPwd(String newpwd) {

        SharedPreferences.Editor editor = prefs.edit();
        // Only the SHA2 hash of new_pwd is stored, and chkUserPwd later compares it with the hash
        // of the typed PIN.
        editor.putString("sermon_pwd", Common.SHA2(new_pwd));
        editor.apply();

        // If an encryption key is already held, it is saved again under the new raw PIN so that
        // ExtractCryptKey can recover it on later checks.
        if (Common.MY_ENC_KEY.length() > 0)
            Common.SaveCryptKey(this, new_pwd, Common.MY_ENC_KEY);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit4.getWindowToken(), 0);// 키패드 숨김

        // When online, the authority request for the stored user_id is sent and onResponse
        // continues; otherwise MainMenu opens without the limit extras that chkUserPwd adds.
        if (networkStatus > 0) {
            Call<PasswordCheckInfo> getAuthority = App.getInstance().getApiInterface().getAuthority(prefs.getString("user_id", ""));
            getAuthority.enqueue(this);//구독자정보요청

        } else {
            Intent intent = new Intent(CheckPassword_old.this, MainMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();//현재의 액티비티를 소멸(Activity stack에서 제거)한다.
        }
    }

    //패스워드확인
    private void chkUserPwd(String inPwd) {

        String com_pwd = prefs.getString("sermon_pwd", "");

        // The stored hash is compared with the hash of the typed PIN; for any mismatch the field
        // is cleared and an error toast is shown.
        if (com_pwd.equals(Common.SHA2(inPwd))) {

            String the_key = "";

            // The raw PIN is used to recover the stored encryption key; only a non-null, non-empty
            // result replaces Common.MY_ENC_KEY and is written to preferences.
            the_key = Common.ExtractCryptKey(this, inPwd);

            try {
                if (the_key != null) {
                    if (the_key.length() > 0) {
                        Common.MY_ENC_KEY = the_key;

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("MY_ENC_KEY", the_key);

                        editor.apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEdit4.getWindowToken(), 0);// 키패드 숨김

            // Offline, MainMenu receives the limits saved by the last successful response, or "N"
            // and 0 if none were saved.
            if (networkStatus > 0) {
                Call<PasswordCheckInfo> getAuthority = App.getInstance().getApiInterface().getAuthority(prefs.getString("user_id", ""));
                getAuthority.enqueue(this);//구독자정보요청

            } else {
                Intent intent = new Intent(CheckPassword_old.this, MainMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("OUT_MOSE_USE_YN", prefs.getString("OUT_MOSE_USE_YN", "N"));
                intent.putExtra("limitNo", prefs.getInt("limitNo", 0));
                intent.putExtra("OUT_PREACH_PASS_YN", prefs.getString("OUT_PREACH_PASS_YN", "N"));
                intent.putExtra("preachLimitNo", prefs.getInt("preachLimitNo", 0));
                startActivity(intent);
                finish();//현재의 액티비티를 소멸(Activity stack에서 제거)한다.
            }
        } else {
            mEdit4.setText(null);
            makeToast(getString(R.string.err_pwd), Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns true only in set or change mode when input_pwd exactly matches one of the listed
     * codes; for example, "1111" is rejected in set mode but passes in check mode.
     */
    private boolean chkProhibitNumber() {
        String[] prohibit_num = {
                "1925", "9125", "1948", "1004", "0000", "1111", "2222", "3333", "4444",
                "5555", "6666", "7777", "8888", "9999", "1234", "5678", "1122", "2233",
                "3344", "4455", "5566", "6677", "7788", "8899", "9900", "0011",
                "2012", "1201"};

        boolean retVal = false;

        switch (open_mode) {
            case MODE_SET_PASSWORD:
            case MODE_CHANGE_PASSWORD:
                int array_length = prohibit_num.length;
                for (int i = 0; i < array_length; i++) {
                    String t_pwd = prohibit_num[i];

                    if (input_pwd.equals(t_pwd)) {
                        return true;
                    }
                }
                break;
            default:
                return retVal;
        }

        return retVal;
    }


    /**
     * Null is ignored and a close failure is swallowed, so cleanup in the finally block cannot
     * replace the original error.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Changes the text and duration of the shared toast and shows it again.
     */
    private void makeToast(String msg, int duration) {
        mToast.setText(msg);
        mToast.setDuration(duration);
        mToast.show();
    }

    @Override
    public void onResponse(Call<PasswordCheckInfo> call, Response<PasswordCheckInfo> response) {
        // If the call fails or the body is null, nothing happens and the screen stays open.
        if (response.isSuccessful() && response.body() != null) {

            PasswordCheckInfo readJSON = response.body();
            // These defaults are sent to MainMenu if the body gives no access.
            int limitNo = 0;
            String moseUseYn = "N";//미사용
            int preachLimitNo = 0;
            String preachPassYn = "N";
            try {
                DLog.v(THIS_FILE, "00");

                String elca5PassYn = readJSON.OUT_ELCA5_PASS_YN;

                String preachYn = readJSON.OUT_PREACH_PASS_YN;
                String preacherYn = "Y";

                // A null field here throws, which is handled the same way as a short
                // elca5PassYn.
                String apprYn = (!readJSON.OUT_APPR_YN.isEmpty() ? readJSON.OUT_APPR_YN : "N");
                String enterYn = (!readJSON.OUT_ENTER_YN.isEmpty() ? readJSON.OUT_ENTER_YN : "N");
                String growingYn = (!readJSON.OUT_GROWING_YN.isEmpty() ? readJSON.OUT_GROWING_YN : "N");
                int authLevel = (!String.valueOf(readJSON.OUT_AUTH_LEVEL).isEmpty() ? readJSON.OUT_AUTH_LEVEL : 0);
                // Unlike the fields above, a null OUT_SUPPLE_YN is checked and falls back to "N".
                String suppleYn = (readJSON.OUT_SUPPLE_YN != null && !readJSON.OUT_SUPPLE_YN.isEmpty() ? readJSON.OUT_SUPPLE_YN : "N");

                SharedPreferences.Editor editor = prefs.edit();

                // elca5PassYn needs at least three characters, or substring throws and the
                // outer catch falls back to the stored values. For example, "YYN" gives no Mose
                // access and a limit of 50, "YNY" gives a limit of 30, and "NYY" leaves the limit
                // to apprYn.
                if (elca5PassYn != null && "YYY".equals(elca5PassYn.substring(0, 3))) {//모세 부분
                    editor.putString("OUT_MOSE_USE_YN", "Y");//모세
                    moseUseYn = "Y";
                } else {
                    editor.putString("OUT_MOSE_USE_YN", "N");//모세 미사용
                }

                // If apprYn is neither "Y" nor "N", limitNo stays 0 for the intent, but the stored
                // limitNo is not overwritten.
                if (elca5PassYn != null && "YY".equals(elca5PassYn.substring(0, 2))) { //진리 50개까지 도전
                    limitNo = 50;
                    editor.putInt("limitNo", limitNo);
                } else if (elca5PassYn != null && "Y".equals(elca5PassYn.substring(0, 1))) { //진리 30개까지 도전
                    limitNo = 30;
                    editor.putInt("limitNo", limitNo);
                } else if ("Y".equals(apprYn)) { //20개까지 도전
                    limitNo = 20;
                    editor.putInt("limitNo", limitNo);
                } else if ("N".equals(apprYn)) { //다 막기
                    limitNo = 0;
                    editor.putInt("limitNo", limitNo);
                }

                // Preaching access needs the exact value "YYYYYYY"; any other value, including
                // null, gives "N".
                if (!"YYYYYYY".equals(preachYn)) { //설교권한이 없으면
                    preacherYn = "N";
                    editor.putString("OUT_PREACH_PASS_YN", preacherYn);
                } else {//있으면
                    editor.putString("OUT_PREACH_PASS_YN", preacherYn);//보이스권한
                }
                preachPassYn = preacherYn;
                // The preaching limit comes from Common.preachPassLevel, based on the preach,
                // enter and growing flags.
                preachLimitNo = Common.preachPassLevel(preachYn, enterYn, growingYn);

                editor.putInt("preachLimitNo", preachLimitNo);      //수신제한설교권한 (최근n개_보이스,텍스트)
                editor.putString("OUT_GROWING_YN", growingYn);    //성장하는 증거 수신권한
                editor.putInt("OUT_AUTH_LEVEL", authLevel);

                // The language setting defaults to 2 and is passed to the update queries as a
                // string.
                int set_language = prefs.getInt("set_language", 2);

                // failures while checking for updates are ignored
                try {
                    int upd_need = AcademyDBComm.NeedUpdScript(this, Integer.toString(set_language), "TRUTH");
                    String[][] list = AcademyDBComm.GetAllMp4Files(this, Integer.toString(set_language), true, "TRUTH");
                    boolean need_dl = false;
                    if (list != null && list.length > 0) {
                        need_dl = true;
                    }

                    // An update is flagged when the script check returns 1 or when any mp4 entries
                    // are listed.
                    if (upd_need == 1 || need_dl) {
                        upd_need = 1;
                    } else {
                        upd_need = 0;
                    }

                    if (check_mode == 0) editor.putInt("upd_need", upd_need);

                    //보이스업데이트 or 날짜값
                    String[][] list1 = AcademyDBComm.GetAllGrowingFiles(this, Integer.toString(set_language), true, "99", 0);
                    need_dl = false;
                    if (list1 != null && list1.length > 0) {
                        need_dl = true;
                    }

                    if (check_mode == 0) editor.putInt("upd_supple_need", (need_dl ? 1 : 0));
                } catch (Exception e) {
                }

                // Written after the inner try, so this flag is saved even when the update checks
                // throw.
                editor.putString("OUT_SUPPLE_YN", suppleYn);

                editor.apply();

            } catch (Exception e) {
                // An exception here happens before apply, so nothing from this response is saved;
                // the intent falls back to the stored values.
                e.printStackTrace();
                makeToast(e.getMessage(), Toast.LENGTH_LONG);
                limitNo = prefs.getInt("limitNo", 0);
                moseUseYn = prefs.getString("OUT_MOSE_USE_YN", "N");
                preachLimitNo = prefs.getInt("preachLimitNo", 0);
                preachPassYn = prefs.getString("OUT_PREACH_PASS_YN", "N");
            } finally {
                // MainMenu opens after both the success and the fallback path, with whatever
                // values were set last.
                Intent intent = new Intent(CheckPassword_old.this, MainMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("OUT_MOSE_USE_YN", moseUseYn);
                intent.putExtra("limitNo", limitNo);
                intent.putExtra("OUT_PREACH_PASS_YN", preachPassYn);
                intent.putExtra("preachLimitNo", preachLimitNo);
                startActivity(intent);
                finish();//현재의 액티비티를 소멸(Activity stack에서 제거)한다.
            }
        }
    }

    @Override
    public void onFailure(Call<PasswordCheckInfo> call, Throwable t) {

        // A network failure falls back to the limits stored in preferences, like the exception
        // path in onResponse, and still opens MainMenu.
        t.printStackTrace();
        makeToast(t.getMessage(), Toast.LENGTH_LONG);
        int limitNo = prefs.getInt("limitNo", 0);
        String moseUseYn = prefs.getString("OUT_MOSE_USE_YN", "N");
        int preachLimitNo = prefs.getInt("preachLimitNo", 0);
        String preachPassYn = prefs.getString("OUT_PREACH_PASS_YN", "N");

        Intent intent = new Intent(CheckPassword_old.this, MainMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("OUT_MOSE_USE_YN", moseUseYn);
        intent.putExtra("limitNo", limitNo);
        intent.putExtra("OUT_PREACH_PASS_YN", preachPassYn);
        intent.putExtra("preachLimitNo", preachLimitNo);
        startActivity(intent);
        finish();
    }

}
