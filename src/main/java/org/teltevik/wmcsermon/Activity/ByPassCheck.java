/*
 * Resets stored list positions and tooltip flags, then asks the server for the user's access
 * flags, keyed by the stored "last_id". It turns the reply into limits and Y/N flags saved in the
 * "wmc_sermon" preferences. It also checks local script, media and growing data for the chosen
 * language to record whether updates are needed. Every path ends by opening MainMenu, clearing the
 * activities above it, and finishing this screen. On success the extras carry the freshly derived
 * values; after a failure they carry values saved by an earlier run; with no network MainMenu
 * opens without extras.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.POJO.PasswordCheckInfo;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.APIInterface;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own Retrofit callback, so the enqueued request reports back to onResponse or
 * onFailure on this instance.
 */
public class ByPassCheck extends BaseActivity implements Callback<PasswordCheckInfo> {
    private final String THIS_FILE = "ByPassCheck";
    private final String TAG = THIS_FILE;
    private SharedPreferences prefs;
    /**
     * Static and replaced by each makeToast call, so it always refers to the most recently created
     * toast.
     */
    public static Toast mToast;
    private APIInterface apiInterface;
    /**
     * Read from the launching intent and defaulting to 0; only mode 0 writes the update-needed
     * flags.
     */
    private int check_mode = 0;
    private int networkStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.bypassinit);
        prefs = getSharedPreferences("wmc_sermon",MODE_PRIVATE);

        //Network Check
        networkStatus = Common.networkStatus(this);
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        check_mode = getIntent().getIntExtra("check_mode",0);

        // Runs on every creation, so each pass through this screen restarts the three list
        // positions at 0 and turns both tooltip flags to "NO".
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ListIndex",0);
        editor.putInt("Truth_ListIndex",0);
        editor.putInt("Moses_ListIndex",0);
        editor.putString("ToolTip","NO");
        editor.putString("ToolTip1","NO");
        editor.apply();

        TextView textView = (TextView)findViewById(R.id.textView1);
        textView.setVisibility(View.GONE);
        // The request starts straight from onCreate, so networkStatus and prefs must already be
        // set above.
        callWmcAcadeyAuthority();

    }

    private void  callWmcAcadeyAuthority() {
        // A status of zero or less skips the server and opens MainMenu with no extras, so it falls
        // back to its own defaults.
        if (networkStatus > 0) {
            APIInterface apiInterface = App.getInstance().getApiInterface();
            // An unset "last_id" is sent as an empty string rather than blocking the request.
            Call<PasswordCheckInfo> wmcService = apiInterface.getAuthority(prefs.getString("last_id", ""));
            wmcService.enqueue(this);
        } else {
            Intent intent = new Intent(ByPassCheck.this, MainMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onResponse(Call<PasswordCheckInfo> call, Response<PasswordCheckInfo> response) {
        // A non-2xx reply or an empty body is routed to onFailure with a message such as "HTTP
        // 500", so both failure kinds share the stored-values fallback.
        if (!response.isSuccessful() || response.body() == null) {
            onFailure(call, new Exception("HTTP " + response.code()));
            return;
        }
        if (response.isSuccessful()) {
            PasswordCheckInfo passwordCheckInfo = response.body();

            if (passwordCheckInfo != null) {

                String moseUseYn = "N";
                String preachPassYn = "N";
                int limitNo = 0;
                int preachLimitNo = 0;
                try {
                    DLog.v(TAG,"00");

                    String OUT_ELCA5_PASS_YN = passwordCheckInfo.OUT_ELCA5_PASS_YN;
                    String OUT_PREACH_PASS_YN = passwordCheckInfo.OUT_PREACH_PASS_YN;
                    String OUT_APPR_YN = !passwordCheckInfo.OUT_APPR_YN.isEmpty() ? passwordCheckInfo.OUT_APPR_YN : "N";
                    String OUT_ENTER_YN = !passwordCheckInfo.OUT_ENTER_YN.isEmpty() ? passwordCheckInfo.OUT_ENTER_YN : "N";
                    String OUT_GROWING_YN = !passwordCheckInfo.OUT_GROWING_YN.isEmpty() ? passwordCheckInfo.OUT_GROWING_YN : "N";
                    int OUT_AUTH_LEVEL = !String.valueOf(passwordCheckInfo.OUT_AUTH_LEVEL).isEmpty() ? passwordCheckInfo.OUT_AUTH_LEVEL : 0;
                    String OUT_SUPPLE_YN = passwordCheckInfo.OUT_SUPPLE_YN != null && !passwordCheckInfo.OUT_SUPPLE_YN.isEmpty() ? passwordCheckInfo.OUT_SUPPLE_YN : "N";

                    SharedPreferences.Editor editor = prefs.edit();

                    // The Mose flag is "Y" only when the first three characters are all "Y", e.g.
                    // "YYYN" gives "Y" but "YYNY" gives "N".
                    if (OUT_ELCA5_PASS_YN != null && "YYY".equals(OUT_ELCA5_PASS_YN.substring(0, 3))) {
                        editor.putString("OUT_MOSE_USE_YN", "Y");
                        moseUseYn = "Y";
                    } else {
                        editor.putString("OUT_MOSE_USE_YN", "N");
                        moseUseYn = "N";
                    }

                    int moseLimitNo = 0;

                    // The limit is chosen by the longest leading run of "Y", checked longest
                    // first: "YYN…" gives 50 and "YN…" gives 30. Otherwise approval decides,
                    // giving 20 for "Y" and 0 for "N".
                    if (OUT_ELCA5_PASS_YN != null && "YY".equals(OUT_ELCA5_PASS_YN.substring(0, 2))) {
                        moseLimitNo = 50;
                        editor.putInt("limitNo", moseLimitNo);
                    } else if (OUT_ELCA5_PASS_YN != null && "Y".equals(OUT_ELCA5_PASS_YN.substring(0, 1))) {
                        moseLimitNo = 30;
                        editor.putInt("limitNo", moseLimitNo);
                    } else {
                        if ("Y".equals(OUT_APPR_YN)) {
                            moseLimitNo = 20;
                            editor.putInt("limitNo", moseLimitNo);
                        } else if ("N".equals(OUT_APPR_YN)) {
                            // If the approval flag is neither "Y" nor "N", no limit is written and
                            // the stored value stays. The intent still gets 0, because moseLimitNo
                            // stays at 0.
                            editor.putInt("limitNo", 0);
                        }
                    }
                    limitNo = moseLimitNo;

                    // The preach flag needs an exact match of seven "Y" characters; any other
                    // value, including null, stores "N".
                    if ("YYYYYYY".equals(OUT_PREACH_PASS_YN)) {
                        editor.putString("OUT_PREACH_PASS_YN", "Y");
                        preachPassYn = "Y";
                    } else {
                        editor.putString("OUT_PREACH_PASS_YN", "N");
                        preachPassYn = "N";
                    }

                    preachLimitNo = Common.preachPassLevel(OUT_PREACH_PASS_YN,OUT_ENTER_YN,OUT_GROWING_YN);

                    editor.putInt("preachLimitNo", preachLimitNo);
                    editor.putString("OUT_GROWING_YN", OUT_GROWING_YN);
                    editor.putInt("OUT_AUTH_LEVEL", OUT_AUTH_LEVEL);

                    // The language setting defaults to 2 and is passed to the database helpers as
                    // its decimal string, e.g. "2".
                    int Set_language = prefs.getInt("set_language",2);
                    // Any error in the local database checks is swallowed here, so the access
                    // flags above are still applied and MainMenu still opens.
                    try {
                        String LangId = Integer.toString(Set_language);
                        int sciptupd = AcademyDBComm.NeedUpdScript(this,LangId,"TRUTH");
                        String[][] mp4Size = AcademyDBComm.GetAllMp4Files(this, LangId, true, "TRUTH");
                        if(mp4Size == null || mp4Size.length <= 0){
                            mp4Size = null;
                        }
                        // An update is flagged when the script check returns 1 or when at least
                        // one media row comes back. For example, a check result of 0 with three
                        // rows still gives 1.
                        int upd1 = sciptupd == 1 ? 1 : mp4Size == null ? 0 : 1;
                        if (check_mode == 0) editor.putInt("upd_need", upd1);
                        String[][] growing = AcademyDBComm.GetAllGrowingFiles(this, LangId, true, "99",0);
                        if(growing == null || growing.length <= 0){
                            growing = null;
                        }
                        // Any growing-file row marks a supplement update as needed; an empty or
                        // null result gives 0.
                        int upd2 = growing == null ? 0 : 1;
                        if (check_mode == 0) editor.putInt("upd_supple_need", upd2);

                    }catch (Exception e){

                    }
                    editor.putString("OUT_SUPPLE_YN", OUT_SUPPLE_YN);
                    editor.apply();

                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast(e.getMessage());
                    limitNo = prefs.getInt("limitNo", 0);
                    moseUseYn = prefs.getString("OUT_MOSE_USE_YN", "N");
                    preachLimitNo = prefs.getInt("preachLimitNo", 0);
                    preachPassYn = prefs.getString("OUT_PREACH_PASS_YN", "N");
                } finally {
                    Intent intent = new Intent(ByPassCheck.this, MainMenu.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing MainMenu instance is brought
                    // forward and given these extras instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("OUT_MOSE_USE_YN", moseUseYn);
                    intent.putExtra("limitNo", limitNo);
                    intent.putExtra("OUT_PREACH_PASS_YN", preachPassYn);
                    intent.putExtra("preachLimitNo", preachLimitNo);
                    startActivity(intent);
                    finish();
                }
            }

        }

    }

    @Override
    public void onFailure(Call<PasswordCheckInfo> call, Throwable t) {
        t.printStackTrace();
        // Shows the failure message before leaving, so the user sees why fresh limits were not
        // loaded.
        makeToast(t.getMessage());
        // The same four keys written by onResponse supply the extras, with "N" and 0 as defaults
        // when nothing has been saved yet.
        int limitNo = prefs.getInt("limitNo", 0);
        String moseUseYn = prefs.getString("OUT_MOSE_USE_YN", "N");
        int preachLimitNo = prefs.getInt("preachLimitNo", 0);
        String preachPassYn = prefs.getString("OUT_PREACH_PASS_YN", "N");

        Intent intent = new Intent(this, MainMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("OUT_MOSE_USE_YN", moseUseYn);
        intent.putExtra("limitNo", limitNo);
        intent.putExtra("OUT_PREACH_PASS_YN", preachPassYn);
        intent.putExtra("preachLimitNo", preachLimitNo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void makeToast(String msg) {
        // Builds a new toast each time rather than reusing the empty one from onCreate, so the
        // message text and centered position take effect.
        mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
