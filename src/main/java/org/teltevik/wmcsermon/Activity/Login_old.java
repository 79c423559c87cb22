/*
 * Runs the login screen. A tap on the login button checks the network and the two fields, then
 * sends the credentials through Retrofit. The reply's result code is handled in order: on a
 * success code, the user id, the login date, the checkbox state and an encryption key are saved to
 * the "wmc_sermon" SharedPreferences; then dbUpgrade runs, and move turns the numeric code into
 * navigation or a message. The "watv_savechk" preference, shared by onCreate, its checkbox
 * listener and the login callbacks, decides whether the saved id is filled in again.
 * postClientAuth is a second login path that encrypts the values with StringEncrypter and reads a
 * LoginInfo reply.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.POJO.LoginInfo;
import org.teltevik.wmcsermon.POJO.WapiLoginTask;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.APIClient;
import org.teltevik.wmcsermon.util.APIInterface;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;
import org.teltevik.wmcsermon.util.StringEncrypter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login_old extends BaseActivity {

    /**
     * Log tag used for every DLog call in this activity.
     */
    private final String TAG = "Login";
    private EditText mEdit;
    private EditText mPwd;
    /**
     * A single Toast is reused by makeToast, so a new message replaces the one already showing
     * instead of queueing behind it.
     */
    private Toast mToast;
    private CheckBox checkbox;
    /**
     * Taken from the launching intent, default 0; move forwards 2 to CheckPassword when this is 1,
     * otherwise 0.
     */
    private int open_mode=0;
    private SharedPreferences prefs;
    private APIInterface apiInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_old);

        // Retrofit interface used by wAPIPostClientAuth; postClientAuth uses the interface held by
        // App instead.
        apiInterface = APIClient.getClient("https://api.sermon-app.example/").create(APIInterface.class);

        prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);
        open_mode =  getIntent().getIntExtra("open_mode",0);

        mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        mEdit = (EditText) findViewById(R.id.input_id);
        mPwd = (EditText) findViewById(R.id.input_pwd);
        checkbox = (CheckBox) findViewById(R.id.waveId_save);
        // Sets the raw input type to the no-suggestions flag, so the keyboard offers no word
        // suggestions for the password.
        mPwd.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        Button login_btn = (Button) findViewById(R.id.btn_login);
        login_btn.setOnClickListener(v -> {

            // A status of zero or below is treated as no connection, so no request is sent.
            int networkStatus = Common.networkStatus(v.getContext());
            if (networkStatus <= 0) {         //네트워크 없음.
                makeToast(getResources().getString(R.string.err_network), Toast.LENGTH_LONG);
            } else {
                boolean idEmptyChk, pwdEmptyChk;

                idEmptyChk = isEmpty(mEdit);
                pwdEmptyChk = isEmpty(mPwd);

                // The id is checked before the password, so only one error toast shows when both
                // fields are blank.
                if (idEmptyChk) {
                    makeToast(getResources().getString(R.string.err_empty_id), Toast.LENGTH_LONG);
                } else if (pwdEmptyChk) {
                    makeToast(getResources().getString(R.string.err_empty_pwd), Toast.LENGTH_LONG);
                } else {
                    wAPIPostClientAuth();
                }
            }
        });

        // This editor is also captured by the checkbox listener below, so both write through the
        // same editor.
        SharedPreferences.Editor editor = prefs.edit();
        // The saved id is restored only when the stored flag is "checked" and the checkbox is
        // already checked. A stored "checked" with the box unchecked falls into the second branch,
        // because !isChecked is true, and the id field is cleared. A missing flag ("") with the
        // box checked matches neither branch, and nothing is written.
        if (("checked".equals(prefs.getString("watv_savechk", ""))) && checkbox.isChecked()) {
            mEdit.setText(prefs.getString("user_id", ""));
            mPwd.requestFocus();
            checkbox.setChecked(true);
            editor.putString("watv_savechk", "checked");
            editor.apply();
        } else if ("unchecked".equals(prefs.getString("watv_savechk", "")) || !checkbox.isChecked()) {
            mEdit.setText("");
            checkbox.setChecked(false);
            editor.putString("watv_savechk", "unchecked");
            editor.apply();
        }
        // Only the waveId_save id is handled; it stores "checked" or "unchecked" to match the new
        // state, so the choice persists even without a login.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (buttonView.getId()) {
                case R.id.waveId_save:
                    if (isChecked) {
                        editor.putString("watv_savechk", "checked");
                        editor.apply();
                    } else {
                        editor.putString("watv_savechk", "unchecked");
                        editor.apply();
                    }
                    break;
            }
        });

        //비밀번호 분실시
        TextView password_lost = (TextView) findViewById(R.id.password_lost);
        // Opens the password page in Chrome only when Common.networkStatus reports a connection,
        // otherwise shows the network error toast.
        password_lost.setOnClickListener(v -> {
            int networkStatus = Common.networkStatus(v.getContext());
            if (networkStatus > 0) {
                myChromeBrowser("https://guide.sermon-app.example/member/pw");
            } else {
                makeToast(getResources().getString(R.string.err_network), Toast.LENGTH_LONG);
            }

        });

    }

    // 방법 1. 패키지 이름을 가져오는 방법
    private boolean isChromeInstalled(PackageManager pm) {
        // Returns Chrome's enabled flag from its ApplicationInfo; a disabled install gives false,
        // and a missing package throws NameNotFoundException, which also ends in false.
        try {
            PackageManager manager = pm;
            ApplicationInfo info = manager.getApplicationInfo("com.android.chrome", 0);
            return info.enabled;
            //설치 : true, 미설치 : false
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void myChromeBrowser(String url) {
        // Using the NEW_TASK flag, with Chrome browser.
        PackageManager getBrowser = getPackageManager();
        // With Chrome present, the URL opens in Chrome as a new, cleared task. Otherwise a toast
        // asks for Chrome, the store app is opened at Chrome's listing, and the store's web page
        // is the fallback when nothing handles the market scheme.
        if (isChromeInstalled(getBrowser)) {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.setAction(Intent.ACTION_VIEW);
            i.setPackage("com.android.chrome");
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_requestChrome), Toast.LENGTH_LONG).show();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome")));
            }
        }
    }

    /**
     * True for a null view or empty text. Text of only spaces counts as filled here, though
     * wAPIPostClientAuth trims it before sending.
     */
    private boolean isEmpty(EditText data) {
        if (data == null || data.getText().toString() == null || data.getText().toString().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    private void wAPIPostClientAuth(){

        final Button login_btn = (Button) findViewById(R.id.btn_login);
        // The button stays disabled while the request is in flight, so repeated taps cannot send
        // duplicate logins; each callback path turns it back on.
        login_btn.setEnabled(false);

        final String user_id = mEdit.getText().toString().trim();
        final String password = mPwd.getText().toString().trim();

        try {
            // Falls back to "ko" when no language has been stored.
            String myLang= prefs.getString("my_lang", "ko");
            String ipAddress = Common.getNetworkInterfaceIpAddress();

            // Besides the id, password, language and device IP, the browser, platform and app name
            // are sent as fixed values.
            Call<WapiLoginTask> call = apiInterface.todoTryLogin(user_id, password, myLang, "Chrome", ipAddress,"Android", "WMCAcademy");

            call.enqueue(new Callback<WapiLoginTask>() {
                @Override
                public void onResponse(Call<WapiLoginTask> call, Response<WapiLoginTask> response) {
                    DLog.v(TAG, "ResponseCode:" + response.code());
                    // Any non-200 reply just re-enables the button and returns, with no message to
                    // the user.
                    if( response.code() != 200 ) {
                        login_btn.setEnabled(true);
                        return;
                    }

                    if (response.isSuccessful()) {
                        DLog.v(TAG, "*** apiInterface.todoTryLogin  ***");
                        login_btn.setEnabled(true);

                        try {

                            WapiLoginTask mLoginInfo = response.body();

                            // An empty ERROR_MSG is treated as a server fault, and nothing is
                            // stored or navigated.
                            if( "".equals(mLoginInfo.ERROR_MSG)) {
                                makeToast(getResources().getString(R.string.err_fault_server), Toast.LENGTH_LONG);
                            }else{
                                String out_result = mLoginInfo.ERROR_MSG;
                                String out_usrNm = mLoginInfo.SAINT_NM;
                                String out_msg = mLoginInfo.OUT_MSG_TXT;

                                // Only a result code ending in "00" saves the login. For example,
                                // "00" saves the id, the date and the key, then parses to 0, and
                                // move opens CheckPassword.
                                if( out_result.endsWith("00")) {
                                    // The date is stored as text such as 2024-01-31 under
                                    // "last_login_dt".
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    String today = formatter.format(new Date());//today 날자 셋팅

                                    DLog.v(TAG, "today = " + today);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("user_id", user_id.trim());
                                    editor.putString("last_login_dt", today);
                                    editor.putString("watv_savechk", checkbox.isChecked() ? "checked":"unchecked");
                                    editor.apply();

                                    //기존 데이터의 복호화키
                                    try {
                                        // The key currently held in Common.OUTPUT_ENC_KEY becomes
                                        // the active key and is persisted under "MY_ENC_KEY" for
                                        // later sessions.
                                        Common.MY_ENC_KEY = Common.OUTPUT_ENC_KEY;
                                        SharedPreferences.Editor keyEditor = prefs.edit();
                                        keyEditor.putString("MY_ENC_KEY", Common.OUTPUT_ENC_KEY);
                                        keyEditor.apply();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // A result that is not numeric makes parseInt throw; the outer
                                // catch then shows the exception message. dbUpgrade runs for every
                                // numeric code, not only success, and always before move.
                                int request = Integer.parseInt(out_result);
                                dbUpgrade();    //앱 업그레이드 시 로컬 디비 처리
                                move(request, out_msg);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            makeToast(ex.getMessage(), Toast.LENGTH_LONG);
                        }
                        login_btn.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<WapiLoginTask> call, Throwable t) {
                    // The button is looked up again here because the one captured in
                    // wAPIPostClientAuth is not in scope in this method.
                    Button login_btn = (Button) findViewById(R.id.btn_login);
                    login_btn.setEnabled(true);
                    makeToast(getResources().getString(R.string.err_fault_server), Toast.LENGTH_LONG);
                }
            });
        } catch (Exception ex) {
            // Catches failures while building or enqueueing the call, such as reading the IP
            // address, and shows the exception text.
            ex.printStackTrace();
            makeToast(ex.getMessage(), Toast.LENGTH_LONG);
        }

    } // WAPI 호출 끝

    private void postClientAuth() {


        Button login_btn = (Button) findViewById(R.id.btn_login);
        login_btn.setEnabled(false);

        final String user_id = mEdit.getText().toString().trim();
        final String password = mPwd.getText().toString().trim();

        // The server language is chosen from the device locale: any language starting with "ko"
        // sends "KOR", all others send "ENG".
        String lang = Locale.getDefault().getLanguage().startsWith("ko") ? "KOR" : "ENG";

        String encUser = "";
        String encPwd = "";

        // If encryption throws, the empty strings set above are what gets sent.
        try {

            StringEncrypter encrypter = new StringEncrypter();
            encUser = encrypter.encrypt(user_id);
            encPwd = encrypter.encrypt(password);

        }catch(Exception e){
            e.printStackTrace();
        }

        App.getInstance().getApiInterface().getLoginInfo(encUser, encPwd, lang).enqueue(new Callback<LoginInfo>() {

            @Override
            public void onResponse(Call<LoginInfo> call, Response<LoginInfo> response) {
                LoginInfo mLoginInfo = response.body();
                // Work only proceeds on a successful HTTP reply with a parsed body; the returned
                // message is decrypted before use.
                if (response.isSuccessful() && mLoginInfo != null){
                    try {

                        DLog.v(TAG, mLoginInfo.OUT_RESULT);

                        StringEncrypter encrypter = new StringEncrypter();
                        String out_result = mLoginInfo.OUT_RESULT;
                        String out_msg = encrypter.decrypt(mLoginInfo.OUT_MSG);

                            if( out_result.endsWith("00")) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                String today = formatter.format(new Date());//today 날자 셋팅

                                DLog.v(TAG, "today = " + today);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("user_id", user_id.trim());
                                editor.putString("last_login_dt", today);
                                editor.putString("watv_savechk", checkbox.isChecked() ? "checked":"unchecked");
                                editor.apply();

                                try {
                                    StringEncrypter encrypter2 = new StringEncrypter();
                                    // The returned key is decrypted and trimmed twice, once for
                                    // the in-memory Common.MY_ENC_KEY and once for the stored
                                    // copy.
                                    Common.MY_ENC_KEY = encrypter2.decrypt(mLoginInfo.OUT_ENC_KEY.trim());


                                    SharedPreferences.Editor keyEditor = prefs.edit();
                                    keyEditor.putString("MY_ENC_KEY", encrypter2.decrypt(mLoginInfo.OUT_ENC_KEY.trim()));
                                    keyEditor.apply();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Same order as the other path: parse the code, run dbUpgrade, then
                            // dispatch through move.
                            int request = Integer.parseInt(out_result);
                            dbUpgrade();    //앱 업그레이드 시 로컬 디비 처리
                            move(request, out_msg);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        makeToast(ex.getMessage(), Toast.LENGTH_LONG);
                    }
                    Button login_btn = (Button) findViewById(R.id.btn_login);
                    login_btn.setEnabled(true);

                }
            }

            @Override
            public void onFailure(Call<LoginInfo> call, Throwable t) {

                Button login_btn = (Button) findViewById(R.id.btn_login);
                login_btn.setEnabled(true);

            }
        });
    }//postClientAuth End

    /**
     * Reads "last_known_version" (default 0) and runs the upgrade only below 48. Nothing in this
     * method writes that value back, so the upgrade repeats on each login while the stored version
     * stays below it.
     */
    public void dbUpgrade() {
        int prevVersion = prefs.getInt("last_known_version",0);
        if ( prevVersion < 48 ){
            String pk = "org.teltevik.wmcsermon";
            // When Common.isInstalledApplication reports that package, "uninstallApk" is set to
            // "YES" before the local database step runs.
            if (Common.isInstalledApplication(this, pk)) {
                prefs.edit().putString("uninstallApk", "YES").apply();
            }

            Init initClass = new Init();
            initClass.InterDBUpgrade("growing_apply", prefs, this);

        }
    }

    /**
     * Maps the server's numeric result to navigation or a message: 0 opens CheckPassword and
     * finishes this screen, the listed codes show fixed error toasts, 88 shows the server's own
     * text, and any other code shows a generic error.
     */
    public void move(int request, String out_msg) {
        Intent intent;
        switch (request) {
            case 0:       //정상
                // Both branches start CheckPassword the same way, differing only in the open_mode
                // extra. NO_HISTORY keeps it out of the back stack once left, and finish() removes
                // this login screen.
                if (open_mode == 1) {
                    intent = new Intent(this, CheckPassword.class);
                    intent.putExtra("open_mode", 2);
                    intent.setFlags (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    intent = new Intent(this, CheckPassword.class);
                    intent.putExtra("open_mode",0);
                    intent.setFlags (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            case 2:
                makeToast(getResources().getString(R.string.err_log_id), Toast.LENGTH_LONG);
                break;
            case 5:
                makeToast(getResources().getString(R.string.err_log_wait), Toast.LENGTH_LONG);
                break;
            case 7:
            // Codes 7 and 77 share the same error message.
            case 77:
                makeToast(getResources().getString(R.string.err_log_none), Toast.LENGTH_LONG);
                break;
            case 88:
                // The dialog shows out_msg as sent by the server; its confirm button only closes
                // it.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dt_notice))
                        .setMessage(out_msg)
                        .setPositiveButton(getResources().getString(R.string.btn_confirm), (dialog, which) -> {
                        })
                        .show();
                break;
            default:
                // The code is appended so that unlisted results can be told apart, e.g. 3 shows
                // the generic error followed by "(3)".
                makeToast(getResources().getString(R.string.err_log) + "(" + request + ")", Toast.LENGTH_LONG);
                break;

        }
    }

    /**
     * Toast 메세지 호출함수
     */
    private void makeToast(String Text, int Length) {
        // The shared Toast is updated and re-centred each time before being shown.
        mToast.setText(Text);
        mToast.setDuration(Length);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
