/*
 * Runs the login screen: it checks that the fields are filled and the network is up, then posts
 * the credentials asynchronously through the Retrofit APIInterface. The response code is turned
 * into an integer that move() maps to navigation or an error message. The "wmc_sermon"
 * SharedPreferences are shared by the saved-id checkbox, the login success path and move(). A
 * separate link lets the user replace the local database files with copies from the assets.
 * onCreate must run first, because it builds apiInterface, prefs and the views that the later
 * callbacks use.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.POJO.WapiLoginTask;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.APIClient;
import org.teltevik.wmcsermon.util.APIInterface;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends BaseActivity {

    private final String TAG = "Login";
    /**
     * One Toast is reused by makeToast, so each new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast mToast;
    private EditText mEdit;
    private EditText mPwd;
    private SharedPreferences prefs;
    private CheckBox checkbox;
    private TextView tv_cb_title;
    /**
     * Comes from the launching intent's "open_mode" extra. move() checks only whether it equals 1,
     * which decides the open_mode passed on to CheckPassword.
     */
    private int open_mode = 0;
    private APIInterface apiInterface;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The client is created once here; wAPIPostClientAuth needs it and can only run after
        // onCreate.
        apiInterface = APIClient.getClient("https://login.example/").create(APIInterface.class);

        prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);

        Intent intent = getIntent();
        open_mode = intent.getIntExtra("open_mode", 0);

        mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        mEdit = findViewById(R.id.input_id);
        mPwd = findViewById(R.id.input_pwd);
        checkbox = findViewById(R.id.waveId_save);
        tv_cb_title = findViewById(R.id.tv_cb_title);

        // This IME hint asks the keyboard to start in English mode for both fields; keyboards that
        // don't recognise it ignore it.
        mEdit.setPrivateImeOptions("defaultInputmode=english;");
        mPwd.setPrivateImeOptions("defaultInputmode=english;");
        // Turns off suggestions so the keyboard does not learn or offer the typed password.
        mPwd.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(v -> {
            // A result above zero from networkStatus counts as connected. The id is checked before
            // the password, so only one error shows at a time and focus goes to the first empty
            // field.
            if (Common.networkStatus(v.getContext()) > 0) {
                boolean bError1 = isEmpty(mEdit);
                boolean bError2 = isEmpty(mPwd);
                if (bError1) {
                    tv_cb_title.setText(getResources().getString(R.string.err_empty_id));
                    mEdit.requestFocus();
                } else if (bError2) {
                    tv_cb_title.setText(getResources().getString(R.string.err_empty_pwd));
                    mPwd.requestFocus();
                } else {
                    wAPIPostClientAuth();
                }
            } else {
                tv_cb_title.setText(getResources().getString(R.string.err_network));
            }
        });

        // This one editor is also captured by the checkbox listener below, so both write through
        // the same instance.
        SharedPreferences.Editor spEdit = prefs.edit();

        // Restores the saved-id state. "checked" refills the id and moves focus to the password
        // field.
        String saved_check_flag = prefs.getString("watv_savechk", "");

        if ("checked".equals(saved_check_flag)) {
            String strUser_id = prefs.getString("user_id", "");
            mEdit.setText(strUser_id);
            mPwd.requestFocus();
            checkbox.setChecked(true);
            spEdit.putString("watv_savechk", "checked");
            spEdit.apply();
        } else if ("unchecked".equals(saved_check_flag) || checkbox.isChecked() != true) {
            mEdit.setText("");
            mEdit.requestFocus();
            checkbox.setChecked(false);
            spEdit.putString("watv_savechk", "unchecked");
            spEdit.apply();
        }
        // Ticking stores the id as typed at that moment, trimmed. Unticking erases the stored id.
        // On a successful login move() writes user_id again, using the same flag.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (buttonView.getId()) {
                case R.id.waveId_save:
                    if (isChecked) {
                        spEdit.putString("user_id", mEdit.getText().toString().trim());
                        spEdit.putString("watv_savechk", "checked");
                        spEdit.apply();
                    } else {
                        spEdit.putString("user_id", "");
                        spEdit.putString("watv_savechk", "unchecked");
                        spEdit.apply();
                    }
                    break;
            }
        });

        TextView tv_reset_data = (TextView)findViewById(R.id.tv_reset_data);
        // The label is wrapped in <u> tags and passed through Html.fromHtml so it shows
        // underlined, like a link.
        tv_reset_data.setText(Html.fromHtml("<u>"+getString(R.string.tt_data_clear)+"</u>"));
        tv_reset_data.setOnClickListener(view -> {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.data_initialization_message))
                    .setPositiveButton(R.string.btn_confirm, (dialog, whichButton) -> {
                        // Both database files go through the same replace-from-assets steps inside
                        // the confirm button's handler.
                        String []dbList = {"sermon_data.db","sermon.db"};
                        for (String db: dbList){
                            File file = new File(getFilesDir(), db);
                            // Only files that already exist are replaced. A missing database is
                            // not created here.
                            if (file.exists()) {
                                // The asset is copied to a ".tmp" file first, so the live database
                                // is deleted only after a full copy exists.
                                File tmp = new File(getFilesDir(), db + ".tmp");
                                //copy DB
                                AssetManager assetManager = getAssets();
                                try (InputStream is = assetManager.open(db);
                                     BufferedInputStream bis = new BufferedInputStream(is);
                                     FileOutputStream fos = new FileOutputStream(tmp);
                                     BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                                    // Copies in chunks of up to 1024 bytes. read returns -1 at the
                                    // end of the asset, which ends the loop.
                                    byte[] buf = new byte[1024];
                                    int readBytes = 0;
                                    while (true) {
                                        readBytes = bis.read(buf, 0, buf.length);
                                        if (readBytes == -1)
                                            break;

                                        bos.write(buf, 0, readBytes);
                                    }
                                    // The buffered output is flushed and the streams are closed
                                    // before the rename, so the temp file is complete on disk.
                                    // try-with-resources closes them again on exit.
                                    bos.flush();
                                    fos.close();
                                    bos.close();
                                    is.close();
                                    bis.close();

                                    // delete DB.
                                    file.delete();
                                    if (!tmp.renameTo(file)) {
                                        throw new IOException("rename failed: " + db);
                                    }

                                    //update flag
                                    App.chk_update_flag = false;
                                    // A toast is shown for each file replaced. Because mToast is
                                    // shared, with two files the second message replaces the
                                    // first.
                                    makeToast(getString(R.string.data_initialization_complete), Toast.LENGTH_SHORT);

                                } catch (IOException e) {
                                    // If the copy or rename fails, the temp file is removed, a
                                    // failure toast is shown, and the loop goes on to the next
                                    // database.
                                    e.printStackTrace();
                                    tmp.delete();
                                    makeToast(getString(R.string.data_initialization_fail), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }).setNegativeButton(R.string.bt_cancel, null).show();
        });

    }

    /**
     * Spaces alone count as not empty here, because nothing is trimmed. wAPIPostClientAuth trims
     * before sending, so such input is sent as an empty string.
     */
    private boolean isEmpty(EditText et) {
        if (et == null || et.getText().toString() == null || et.getText().toString().equals("")) {
            return true;
        }
        return false;
    }

    /** WAPI Client Login */
    private void wAPIPostClientAuth() {

        // The button is disabled so repeated taps can't send more than one request. The callback
        // paths turn it back on.
        final Button login_btn = (Button) findViewById(R.id.btn_login);
        login_btn.setEnabled(false);

        final String user_id = mEdit.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();

        try {
            // The language comes from the "my_lang" preference and defaults to "ko". The browser,
            // platform and distribution values are fixed strings.
            String v_language = prefs.getString("my_lang", "ko");
            String v_client_ip = Common.getNetworkInterfaceIpAddress();
            String v_browser = "Chrome";
            String v_platform = "Android";
            String v_distribution_code = "WMCAcademy";
            Call<WapiLoginTask> call = apiInterface.todoTryLogin(user_id, pwd, v_language, v_browser, v_client_ip, v_platform, v_distribution_code);

            // enqueue returns at once. The result arrives later in onResponse or onFailure, which
            // Retrofit on Android runs on the main thread, so they can touch the views.
            call.enqueue(new Callback<WapiLoginTask>() {
                @Override
                public void onResponse(Call<WapiLoginTask> call, Response<WapiLoginTask> response) {
                    DLog.v(TAG, "ResponseCode:" + response.code());

                    // Only HTTP 200 is processed. Any other status just turns the button back on,
                    // with no message.
                    switch (response.code()) {
                        case HttpURLConnection.HTTP_OK:
                            if (response.isSuccessful()) {
                                DLog.v(TAG, "*** wAPIPostClientAuth  ***");
                                login_btn.setEnabled(true);
                                try {
                                    WapiLoginTask wapiLoginTask = response.body() ;
                                    String err_msg = wapiLoginTask.ERROR_MSG ;
                                    // An empty ERROR_MSG is treated as a server fault. No code is
                                    // parsed and move() is not called.
                                    if("".equals(err_msg)){
                                        makeToast(getResources().getString(R.string.err_fault_server), Toast.LENGTH_LONG);
                                    }else {
                                        String errCode = wapiLoginTask.ERROR_MSG;
                                        String saintName = wapiLoginTask.SAINT_NM;
                                        String outMsg = wapiLoginTask.OUT_MSG_TXT;
                                        String life_seq_num = wapiLoginTask.EN_LIFE_SEQ_NO;

                                        // A code ending in "00" is the success path: it saves the
                                        // last id, today's date as yyyy-MM-dd, the checkbox state,
                                        // EN_LIFE_SEQ_NO and the encryption key before move()
                                        // runs.
                                        if (errCode.endsWith("00")) {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            String today = dateFormat.format(new Date());
                                            DLog.v(TAG, "today = " + today);

                                            SharedPreferences.Editor spEdit = prefs.edit();

                                            spEdit.putString("last_id", user_id.trim());
                                            spEdit.putString("last_login_dt", today);
                                            // This records the checkbox state at the moment the
                                            // response arrives, and move() case 0 reads it back
                                            // right away.
                                            spEdit.putString("watv_savechk", checkbox.isChecked() ? "checked" : "unchecked");
                                            spEdit.putString("EN_LIFE_SEQ_NO", life_seq_num);
                                            spEdit.apply();

                                            try {
                                                // Common.OUTPUT_ENC_KEY is copied into MY_ENC_KEY
                                                // and also saved to preferences, so the key is still
                                                // there after a restart.
                                                Common.MY_ENC_KEY = Common.OUTPUT_ENC_KEY;
                                                //Save My_enc_key
                                                SharedPreferences.Editor spEdit2 = prefs.edit();
                                                spEdit2.putString("MY_ENC_KEY", Common.OUTPUT_ENC_KEY);
                                                spEdit2.apply();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The code is parsed as a decimal integer: "00" gives 0
                                        // and "02" gives 2. Text that isn't a number throws and is
                                        // caught below, which toasts the exception message.
                                        int iRet = Integer.parseInt(errCode);
                                        // dbUpgrade runs for every code that parses, whether the
                                        // login succeeded or not, and always before move().
                                        dbUpgrade();
                                        move(iRet, outMsg);
                                    }

                                } catch (Exception e) {
                                    // Any exception while reading the body ends up here: the
                                    // exception message is shown and the button is turned back on.
                                    e.printStackTrace();
                                    makeToast(e.getMessage(), Toast.LENGTH_LONG);
                                }
                                login_btn.setEnabled(true);
                            }
                            break;
                        default:
                            login_btn.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<WapiLoginTask> call, Throwable t) {
                    // Transport errors, such as no connection or a response that can't be parsed,
                    // all show the same server-fault message.
                    final Button login_btn = (Button) findViewById(R.id.btn_login);
                    login_btn.setEnabled(true);
                    makeToast(getResources().getString(R.string.err_fault_server), Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while building or queuing the call, not ones
            // from inside the callbacks.
            e.printStackTrace();
            makeToast(e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Applies the "growing_apply" database upgrade when the stored last_known_version is below 48,
     * or missing, which reads as 0. It also marks "uninstallApk" as YES when the named package is
     * installed. This method does not update last_known_version.
     */
    public void dbUpgrade(){

        int lastKnownVersion = prefs.getInt("last_known_version",0);
        if(lastKnownVersion < 48){
            if(Common.isInstalledApplication(this,"org.teltevik.wmcsermon")){
                prefs.edit().putString("uninstallApk","YES").apply();
            }
            new Init().InterDBUpgrade("growing_apply",prefs,this);
        }

    }

    /**
     * Maps the parsed server code to an action. 0 continues to CheckPassword. 88 shows the
     * server's own text in a dialog. The other known codes show fixed messages, and unknown codes
     * show a generic error with the number.
     */
    public void move(int nId, String szMsg) {
        switch (nId) {
            case 0:
                // Reads back the flag written in onResponse. The trimmed id is kept only if saving
                // was chosen.
                String saved_check_flag = prefs.getString("watv_savechk", "");
                if ("checked".equals(saved_check_flag)) {
                    prefs.edit().putString("user_id", mEdit.getText().toString().trim()).apply();
                } else {
                    prefs.edit().putString("user_id", "").apply();
                }
                tv_cb_title.setText("");

                // When this screen was opened with mode 1, CheckPassword receives mode 2. In every
                // other case it receives 0. NO_HISTORY keeps CheckPassword off the back stack once
                // it is left, and finish() removes this screen too.
                if (open_mode == 1) {
                    Intent i = new Intent(Login.this, CheckPassword.class);
                    i.putExtra("open_mode", 2);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(Login.this, CheckPassword.class);
                    i.putExtra("open_mode", 0);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                    finish();
                }
                break;
            case 88:
                tv_cb_title.setText(szMsg);
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dt_notice))
                        .setMessage(szMsg).setPositiveButton(getResources().getString(R.string.btn_confirm), (dialog, whichButton) -> {

                        })
                        .show();
                break;
            case 2:
                makeToast(getResources().getString(R.string.err_log_id), Toast.LENGTH_LONG);
                tv_cb_title.setText(getResources().getString(R.string.err_log_id));
                break;
            // Codes 3 and 4 show the same password message.
            case 3:
                makeToast(getResources().getString(R.string.err_log_pw1), Toast.LENGTH_LONG);
                tv_cb_title.setText(getResources().getString(R.string.err_log_pw1));
                break;
            case 4:
                makeToast(getResources().getString(R.string.err_log_pw1), Toast.LENGTH_LONG);
                tv_cb_title.setText(getResources().getString(R.string.err_log_pw1));
                break;
            // Code 5 toasts the wait message, but the label shows the id error text.
            case 5:
                makeToast(getResources().getString(R.string.err_log_wait), Toast.LENGTH_LONG);
                tv_cb_title.setText(getResources().getString(R.string.err_log_id));
                break;
            // Codes 7 and 77 show the same message.
            case 7:
                makeToast(getResources().getString(R.string.err_log_none), Toast.LENGTH_LONG);
                tv_cb_title.setText(getResources().getString(R.string.err_log_none));
                break;
            case 77:
                makeToast(getResources().getString(R.string.err_log_none), Toast.LENGTH_LONG);
                tv_cb_title.setText(getResources().getString(R.string.err_log_none));
                break;
            default:
                // The code is added to the toast, so for example 6 shows the generic error text
                // followed by "(6)". The label shows the text without the number.
                makeToast(getResources().getString(R.string.err_log) + "(" + nId + ")", Toast.LENGTH_LONG);
                tv_cb_title.setText(getResources().getString(R.string.err_log));
                break;
        }
    }

    /**
     * Sets the text and duration on the shared Toast and shows it again, replacing any message
     * still on screen.
     */
    private void makeToast(String msg, int dur) {
        mToast.setText(msg);
        mToast.setDuration(dur);
        mToast.show();
    }

}
