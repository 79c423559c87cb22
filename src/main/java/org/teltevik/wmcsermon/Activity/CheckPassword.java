/*
 * Runs a six-digit numeric PIN screen, checks the PIN with a server and then opens MainMenu with
 * the user's access levels. onCreate reads the stored PIN hash from the "wmc_sermon" preferences
 * and ties the EditText to six icon/text box pairs through a TextWatcher. When the sixth digit's
 * animation ends, checkPwd checks length and network, and verifyPin sends the PIN with the stored
 * "EN_LIFE_SEQ_NO". On success, registUserPwd stores a SHA2 hash of the PIN and
 * callWmcAcadeyAuthority requests authority data with this activity as the callback. onResponse or
 * onFailure then writes or reads the access values in the preferences and passes them to MainMenu
 * as extras.
 */
package org.teltevik.wmcsermon.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.POJO.PasswordCheckInfo;
import org.teltevik.wmcsermon.POJO.WapiApiResponse;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.PasswordIconInterpolator;
import org.teltevik.wmcsermon.util.APIClient;
import org.teltevik.wmcsermon.util.APIInterface;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Callback<PasswordCheckInfo> only for the authority request in callWmcAcadeyAuthority;
 * the PIN check in verifyPin uses its own anonymous callback for WapiApiResponse.
 */
public class CheckPassword extends BaseActivity implements Callback<PasswordCheckInfo> {

    public static final int MODE_SET_PASSWORD = 0;
    public static final int MODE_CHECK_PASSWORD = 2;
    /**
     * Static, so it is shared by every instance; makeToast replaces it with a new Toast on each
     * call.
     */
    public static Toast mToast;    
    private final String THIS_FILE = "CheckPassword";
    private final String TAG = "CheckPassword";
    private EditText mEditText;
    private APIInterface apiInterface;
    /**
     * my_pwd holds the stored hash when one exists; input_pwd is filled by saveValues and read by
     * verifyPin and by the 403 notice text.
     */
    private String my_pwd = null, new_pwd, input_pwd;
    /**
     * Taken from the "open_mode" extra, but forced to 0 when no PIN hash is stored.
     */
    private int open_mode;
    /**
     * Read from the "check_mode" extra; onResponse writes the update flags only when it equals
     * MODE_SET_PASSWORD.
     */
    private int check_mode = MODE_SET_PASSWORD;
    private SharedPreferences prefs;
    private Animation anim_2;

    /**
     * One icon and one text box per digit position, from first to sixth.
     */
    private ImageView iv_pwd1, iv_pwd2, iv_pwd3, iv_pwd4, iv_pwd5, iv_pwd6;
    private TextView tv_password1, tv_password2, tv_password3, tv_password4, tv_password5, tv_password6;
    /**
     * System "show password" setting; the value "0" hides the six text boxes so only the icons
     * remain.
     */
    private String isVisiblePasswordString;

    /**
     * Length of the text at the last onTextChanged. Comparing it with the new length tells a typed
     * digit from a deleted one, and initView resets it to 0.
     */
    private int prevLength;
    private PasswordIconInterpolator interpolator;

    /**
     * Pairs the text box and icon of one digit position so both can be reached through a single
     * index.
     */
    private static class PasswordIconLayout {
        TextView textView;
        ImageView imageView;

        PasswordIconLayout(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }

    /**
     * Filled in onCreate in order one to six, so the entry at length - 1 is the box of the last
     * digit typed.
     */
    private ArrayList<PasswordIconLayout> passwordIconArray = null;

    /**
     * Index of the box holding the last digit; -1 means no digit is shown.
     */
    private int currentIndex = -1;
    /**
     * Box that showed the last digit after the previous change; the next change clears its text or
     * its icon.
     */
    private int prevIndex = -1;
    private int currentLength;
    private TextView tv_notice1;
    private int networkStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_password);

        
        // This client serves only verifyPin; the authority request goes through the shared
        // interface from App.
        apiInterface = APIClient.getClient("https://api.example/").create(APIInterface.class);
        prefs = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        networkStatus = Common.networkStatus(CheckPassword.this);

        mToast                = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        
        // An empty default means no PIN hash has been stored yet.
        String pwd = prefs.getString("sermon_pwd", "");
        Intent in = getIntent();
        open_mode = in.getIntExtra("open_mode", 0);
        check_mode = in.getIntExtra("check_mode", 0);
        if ("".equals(pwd))
            open_mode=0;
        else
            my_pwd = pwd;
        
        tv_notice1 = findViewById(R.id.txt_notice1);

        mEditText = findViewById(R.id.pwd01);
        // A number class with the password variation gives a numeric keypad with masked input.
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditText.setSelected(true);
        mEditText.requestFocus();

        iv_pwd1 = findViewById(R.id.iv_pwd1);
        iv_pwd2 = findViewById(R.id.iv_pwd2);
        iv_pwd3 = findViewById(R.id.iv_pwd3);
        iv_pwd4 = findViewById(R.id.iv_pwd4);
        iv_pwd5 = findViewById(R.id.iv_pwd5);
        iv_pwd6 = findViewById(R.id.iv_pwd6);

        tv_password1 = findViewById(R.id.tv_password1);
        tv_password2 = findViewById(R.id.tv_password2);
        tv_password3 = findViewById(R.id.tv_password3);
        tv_password4 = findViewById(R.id.tv_password4);
        tv_password5 = findViewById(R.id.tv_password5);
        tv_password6 = findViewById(R.id.tv_password6);

        passwordIconArray = new ArrayList<>();
        passwordIconArray.add(new PasswordIconLayout(tv_password1, iv_pwd1));
        passwordIconArray.add(new PasswordIconLayout(tv_password2, iv_pwd2));
        passwordIconArray.add(new PasswordIconLayout(tv_password3, iv_pwd3));
        passwordIconArray.add(new PasswordIconLayout(tv_password4, iv_pwd4));
        passwordIconArray.add(new PasswordIconLayout(tv_password5, iv_pwd5));
        passwordIconArray.add(new PasswordIconLayout(tv_password6, iv_pwd6));


        // A null result, when the setting is absent, leaves the boxes visible; only the exact
        // value "0" hides them.
        isVisiblePasswordString = Settings.System.getString(getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD);
        if (isVisiblePasswordString != null && isVisiblePasswordString.equals("0")) {
            tv_password1.setVisibility(View.GONE);
            tv_password2.setVisibility(View.GONE);
            tv_password3.setVisibility(View.GONE);
            tv_password4.setVisibility(View.GONE);
            tv_password5.setVisibility(View.GONE);
            tv_password6.setVisibility(View.GONE);
        }


        LinearLayout ll_sermon_pwd = findViewById(R.id.ll_pwd);
        // Tapping the PIN row gives focus back to the EditText and toggles the soft keyboard,
        // forcing it to show.
        ll_sermon_pwd.setOnClickListener(view -> {
            mEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // A new interpolator and animation are built on each change, so a listener attached
            // for the sixth digit belongs only to that one animation.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                interpolator = new PasswordIconInterpolator();
                interpolator.setAmplitude(0.2);
                interpolator.setFrequency(20);
                anim_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pwd_icon);
                anim_2.setInterpolator(interpolator);

                String makeString = String.valueOf(s);

                currentLength = s.length();
                // Growth branch. Example: the text goes from "123" to "1234", so prevLength is 3
                // and currentLength is 4. currentIndex becomes 3, the fourth box shows "4" and the
                // third box (prevIndex 2) is cleared, so only the newest digit is readable.
                if (currentLength > prevLength) {
                    // At six digits checkPwd runs when the icon animation ends, so the last icon
                    // finishes moving before the PIN is checked. The listener then removes itself.
                    if (currentLength == 6) {
                        anim_2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                checkPwd();
                                anim_2.setAnimationListener(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }

                    currentIndex = currentLength - 1;
                    ImageView myIcon = passwordIconArray.get(currentIndex).imageView;
                    TextView myTextView = passwordIconArray.get(currentIndex).textView;
                    TextView prevTextView = null;

                    // There is no earlier box for the first digit. If prevIndex is out of range,
                    // the exception is caught and prevTextView stays null, so no box is cleared.
                    try {
                        if (currentIndex > 0)
                            prevTextView = passwordIconArray.get(prevIndex).textView;
                    }catch (IndexOutOfBoundsException exception){
                        exception.printStackTrace();
                    }

                    // Marks the box as filled and plays the shake animation built above on it.
                    myIcon.setImageResource(R.drawable.icon_password_sheep1);
                    myIcon.startAnimation(anim_2);
                    // Shows only the last character, taken as the substring from length - 1 to
                    // length.
                    myTextView.setText(makeString.substring(currentLength - 1, currentLength));

                    if (prevTextView != null) {
                        prevTextView.setText("");
                    }
                    // Note the current string in boxes.
                    prevLength = currentLength;
                    prevIndex = currentIndex;

                } else if (currentLength < prevLength) {
                    // A character was removed: clear the last box and show the new last character.

                    currentIndex = currentLength - 1;
                    // prevIndex is the box that held the deleted digit. Example: "1234" becomes
                    // "123", so the fourth box is reset to the empty icon and the third box shows
                    // "3" again. Deleting the only digit leaves currentIndex at -1, so no box
                    // shows text.
                    ImageView prevIcon = passwordIconArray.get(prevIndex).imageView;
                    TextView prevTextView = passwordIconArray.get(prevIndex).textView;
                    TextView currentTextView = null;

                    if(currentIndex != -1) {
                        currentTextView = passwordIconArray.get(currentIndex).textView;
                    }

                    prevIcon.setImageResource(R.drawable.icon_password_no_input1);
                    prevTextView.setText("");

                    if (currentTextView != null) {
                        currentTextView.setText(makeString.substring(currentLength - 1, currentLength));
                    }

                    // Note the current string in boxes
                    prevLength = currentLength;
                    prevIndex = currentIndex;
                }
            }

            public void afterTextChanged(Editable s) {

            }

        });

        // Each time the screen is created, the stored list positions go back to 0 and both tooltip
        // flags are set to "NO".
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ListIndex", 0);
        edit.putInt("Truth_ListIndex", 0);
        edit.putInt("Moses_ListIndex", 0);

        edit.putString("ToolTip", "NO");
        edit.putString("ToolTip1", "NO");
        edit.apply();
    }

    /**
     * Returns true for a null EditText or empty text.
     */
    private boolean isEmpty(EditText etText) 
    {
        if (etText == null || etText.getText().toString() == null || etText.getText().toString().equals("")) 
        {
            return true;
        } 
        else {
            return false;
        }
    };

    /**
     * True only when exactly six characters are entered.
     */
    public boolean isLengthOK(EditText etText) {
        if(etText != null && etText.getText().toString().length() == 6)
            return true;
        else
            return false;
    }
    
    public void saveValues() 
    {
        input_pwd = mEditText.getText().toString();
    }

    /**
     * Runs from the end of the sixth digit's animation. It sends nothing unless the text is
     * non-empty and six long, and the network status used here is the one read once in onCreate.
     */
    public void checkPwd() {

        boolean result = false;

        result = isEmpty(mEditText);  // false : When there is string
        boolean result2 = isLengthOK(mEditText); // true : the length is 6.

        if(result2 && !result) {
            /*
             * Store the entered password
             */
            saveValues();

            if(networkStatus > 0)
                        verifyPin();
                    else
                        makeToast(getResources().getString(R.string.err_network));
        }
    }

    /**
     * Sends the stored "EN_LIFE_SEQ_NO" (empty if absent) and input_pwd in the background. The
     * outer try covers only building and queuing the call, not the callbacks.
     */
    private void verifyPin() {

        try {

            String EN_LIFE_SEQ_NO = prefs.getString("EN_LIFE_SEQ_NO", "");
            Call<WapiApiResponse> call = apiInterface.todoVerifyPin(EN_LIFE_SEQ_NO, input_pwd);

            call.enqueue(new Callback<WapiApiResponse>() {
                @Override
                public void onResponse(Call<WapiApiResponse> call, Response<WapiApiResponse> response) {

                    DLog.v(THIS_FILE, "*** apiInterface.todoVerifyPin  ***");
                    DLog.v(THIS_FILE, "ResponseCode:" + response.code());
                    DLog.v(THIS_FILE, "ResponseMessage:" + response.message());

                    // Branches on the HTTP status; the body's resultCode is looked at only in the
                    // 200 case.
                    switch (response.code()) {
                        // A status of -1 shows the same dialog as a body resultCode of -1. The
                        // dialog cannot be cancelled, and confirming it clears the entered digits.
                        case -1:

                            try {
                                TextView message_content = (TextView)getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
                                message_content.setText(getString(R.string.password_settring));
                                message_content.setTextColor(Color.BLUE);

                                new AlertDialog.Builder(CheckPassword.this).
                                        setTitle(getString(R.string.ntc_pwd_ok)).
                                        setView(message_content).
                                        setCancelable(false).
                                        setPositiveButton(getString(R.string.btn_confirm),
                                                (dialog, which) -> {
                                                    initView();
                                                }).show();
                            }catch (Exception e) {
                                makeToast(getResources().getString(R.string.err_fault_server) + " : " + e.getMessage());
                            }

                            break;
                        case 200:
                            if (response.isSuccessful()) {

                                try {

                                    WapiApiResponse pinResponse = response.body();

                                    DLog.v(THIS_FILE, "API_RESPONSE Code: " + pinResponse.resultCode);
                                    DLog.v(THIS_FILE, "API_RESPONSE Message: " + pinResponse.resultMessage);

                                    // resultCode 200 stores the hash first and then starts the
                                    // authority request. The screen stays open until that
                                    // request's onResponse or onFailure opens MainMenu.
                                    if (pinResponse.resultCode == 200) {

                                        /*
                                         * Store the password hash and the encryption key
                                         */
                                        registUserPwd(input_pwd);

                                        /*
                                         * Check the user's authority
                                         */
                                        callWmcAcadeyAuthority();

                                    } else if(pinResponse.resultCode == -1) {

                                        TextView message_content = (TextView)getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
                                        message_content.setText(getString(R.string.password_settring));
                                        message_content.setTextColor(Color.BLUE);

                                        new AlertDialog.Builder(CheckPassword.this).
                                                setTitle(getString(R.string.ntc_pwd_ok)).
                                                setView(message_content).
                                                setCancelable(false).
                                                setPositiveButton(getString(R.string.btn_confirm),
                                                        (dialog, which) -> {
                                                            initView();
                                                        }).show();

                                    }
                                }catch (Exception e) {
                                    makeToast(getResources().getString(R.string.err_fault_server) + " : " + e.getMessage());
                                }
                            }
                            break;

                        // For 403, the error body is parsed with Gson, and the server's
                        // resultMessage is shown in place of the local text when it is present.
                        case 403:
                            try {

                                WapiApiResponse pinResponse = null;

                                if (response.errorBody() != null) {
                                    Gson gson = new Gson();
                                    pinResponse = gson.fromJson(response.errorBody().charStream(), WapiApiResponse.class);
                                }

                                String errMsg = getString(R.string.err_log_pw);

                                if (pinResponse != null) {
                                    if (pinResponse.resultMessage != null)
                                        errMsg = pinResponse.resultMessage;
                                }

                                makeToast(errMsg);

                            }catch (Exception e) {

                                makeToast(getResources().getString(R.string.err_fault_server) + " : " + e.getMessage());
                            }

                            // Whatever happened in the toast step, the notice line shows the
                            // err_log_pw text with the entered PIN in quotes in red, and the boxes
                            // are cleared so the user can try again.
                            try {
                                TextView tvFault_text = findViewById(R.id.pwd_notice1);
                                tvFault_text.setText(String.format(getString(R.string.err_log_pw), "'" + input_pwd + "'"));
                                tvFault_text.setTextColor(Color.RED);

                                initView();
                            }catch (Exception e) {

                                makeToast(getResources().getString(R.string.err_fault_server) + " : " + e.getMessage());
                            }

                            break;

                        // For 429, a dialog that cannot be cancelled is shown; confirming it
                        // leaves for Login through MoveLogin.
                        case 429:
                            String errMsg;
                            try {

                                TextView message_content = (TextView)getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
                                message_content.setText(getString(R.string.password_over));
                                message_content.setTextColor(Color.RED);

                                new AlertDialog.Builder(CheckPassword.this).
                                        setTitle(getString(R.string.ntc_pwd_ok)).
                                        setView(message_content).
                                        setCancelable(false).
                                        setPositiveButton(getString(R.string.btn_confirm),
                                                (dialog, which) -> MoveLogin(0)).show();

                            }catch (Exception e) {

                                makeToast(getResources().getString(R.string.err_fault_server) + " : " + e.getMessage());
                            }

                            break;

                        // For 500 and any other status, only a toast is shown, and the six digits
                        // stay in the field.
                        case 500:
                            errMsg = getResources().getString(R.string.err_fault_server) + " : " + response.message();
                            makeToast(errMsg);
                            break;
                        default:
                            errMsg = "Unexpected response from server:" + response.message();
                            makeToast(errMsg);
                            break;
                    }
                }

                // Network or conversion failures only show a toast; the digits entered stay in
                // place.
                @Override
                public void onFailure(Call<WapiApiResponse> call, Throwable t) {

                    makeToast(getResources().getString(R.string.err_fault_server) + " : " + t.getMessage());

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, it opens MainMenu directly without the four access extras; online, the reply comes
     * to this activity's onResponse or onFailure.
     */
    private void callWmcAcadeyAuthority() {

        if (networkStatus > 0) {
            String last_id = prefs.getString("last_id", "");
            App.getInstance().getApiInterface().getAuthority(last_id).enqueue(this);
        } else {
            Intent intent = new Intent(this, MainMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            finish();
            return;
        }
    }

    /**
     * Stores the SHA2 hash under "sermon_pwd", the same key onCreate reads. The plain PIN is
     * passed to SaveCryptKey together with Common.MY_ENC_KEY only when that key is non-empty.
     */
    private void registUserPwd(String new_pwd) {

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("sermon_pwd", Common.SHA2(new_pwd));
        edit.apply();

        if (Common.MY_ENC_KEY.length() > 0) {
            Common.SaveCryptKey(CheckPassword.this, new_pwd, Common.MY_ENC_KEY);
        }
    }
    
    /**
     * Each call builds a new centered long toast and stores it in the static mToast.
     */
    public void makeToast(String message_string)
    {
        mToast                = Toast.makeText(getApplicationContext(), message_string, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Resets all six boxes to the empty icon and blank text.
     */
    private void initView() {
        for(PasswordIconLayout passwordIconLayout : passwordIconArray) {
            passwordIconLayout.imageView.setImageResource(R.drawable.icon_password_no_input1);
            passwordIconLayout.textView.setText("");
        }

        // prevLength is set to 0 before the text is cleared, so the onTextChanged caused by
        // setText(null) sees 0 against 0 and takes neither branch.
        prevLength = 0;

        mEditText.setText(null);
        mEditText.requestFocus();
    }

    /**
     * Turns the authority reply into stored access values and MainMenu extras. The locals start at
     * "N" and 0 so that MainMenu gets defaults when the evaluation below fails.
     */
    @Override
    public void onResponse(Call call, Response response) {

        PasswordCheckInfo api_response = (PasswordCheckInfo) response.body();
        int limitNo = 0;
        String mose_use_yn = "N";
        String  preach_pass_yn = "N";
        int preachLimitNo = 0;

        // An unsuccessful response or a null body is handled as a failed request by onFailure.
        if (response.isSuccessful() && api_response != null) {

            // Falls back to the stored values when the response cannot be evaluated.
            try {
                DLog.v(THIS_FILE, "00");

                // Empty strings default to "N". appr, enter and growing call isEmpty directly, so
                // a null in one of them throws and lands in the outer catch, which uses the stored
                // values.
                String elca5_pass_yn = api_response.OUT_ELCA5_PASS_YN;
                String preach_yn = api_response.OUT_PREACH_PASS_YN;
                String appr_yn = !api_response.OUT_APPR_YN.isEmpty() ? api_response.OUT_APPR_YN : "N";
                String enter_yn = !api_response.OUT_ENTER_YN.isEmpty() ? api_response.OUT_ENTER_YN : "N";
                String growing_yn = !api_response.OUT_GROWING_YN.isEmpty() ? api_response.OUT_GROWING_YN : "N";
                int authLevel = !String.valueOf(api_response.OUT_AUTH_LEVEL).isEmpty() ? api_response.OUT_AUTH_LEVEL : 0;
                String supple_yn = api_response.OUT_SUPPLE_YN != null && !api_response.OUT_SUPPLE_YN.isEmpty() ? api_response.OUT_SUPPLE_YN : "N";

                SharedPreferences.Editor edit = prefs.edit();

                // Needs elca5_pass_yn to have at least three characters; a shorter string throws
                // StringIndexOutOfBoundsException into the outer catch.
                if (elca5_pass_yn != null && "YYY".equals(elca5_pass_yn.substring(0, 3))) {
                    edit.putString("OUT_MOSE_USE_YN", "Y");
                    mose_use_yn = "Y";
                } else {
                    edit.putString("OUT_MOSE_USE_YN", "N");
                    mose_use_yn = "N";
                }

                // Tiers are checked from most to least. Example: "YYN" gives 50 and "YNN" gives
                // 30. Otherwise appr_yn "Y" gives 20, and "N" stores 0. For any other appr_yn, the
                // stored limitNo is left as it was while the extra stays 0.
                if (elca5_pass_yn != null && "YY".equals(elca5_pass_yn.substring(0, 2))) {
                    limitNo = 50;
                    edit.putInt("limitNo", 50);
                } else if (elca5_pass_yn != null && "Y".equals(elca5_pass_yn.substring(0, 1))) {
                    limitNo = 30;
                    edit.putInt("limitNo", 30);
                } else if ("Y".equals(appr_yn)) {
                    limitNo = 20;
                    edit.putInt("limitNo", 20);
                } else if ("N".equals(appr_yn)) {
                    edit.putInt("limitNo", 0);
                }

                // Only the exact seven-character value "YYYYYYY" counts as a pass; anything else,
                // null included, stores "N".
                if ("YYYYYYY".equals(preach_yn)) {
                    edit.putString("OUT_PREACH_PASS_YN", "Y");
                    preach_pass_yn = "Y";
                } else {
                    edit.putString("OUT_PREACH_PASS_YN", "N");
                    preach_pass_yn = "N";
                }

                // Combines the preach, enter and growing flags into one level through
                // Common.preachPassLevel.
                preachLimitNo = Common.preachPassLevel(preach_yn, enter_yn, growing_yn);

                edit.putInt("preachLimitNo", preachLimitNo);
                edit.putString("OUT_GROWING_YN", growing_yn);
                edit.putInt("OUT_AUTH_LEVEL", authLevel);

                //Check Updated Sermon
                int set_language = prefs.getInt("set_language", 2);

                // Failures while checking for updates are ignored.
                try {
                    int sermon_update = 0;

                    // A pending update is flagged when NeedUpdScript returns 1 or when any MP4
                    // download rows exist for the language. The flag is written only in
                    // MODE_SET_PASSWORD.
                    int it_size = AcademyDBComm.NeedUpdScript(CheckPassword.this, Integer.toString(set_language), "TRUTH");
                    String[][]   db_download  = AcademyDBComm.GetAllMp4Files(CheckPassword.this, Integer.toString(set_language), true, "TRUTH");

                    if(db_download != null && db_download.length > 0)
                        it_size = 1;

                    if(it_size == 1)
                        sermon_update = 1;

                    if(check_mode == MODE_SET_PASSWORD) {
                        edit.putInt("upd_need", sermon_update);
                    }
                    //Check Updated Sermon end

                    int supple_need = 0;
                    // Any growing-file download rows for group "99" mark supplementary content as
                    // needed.
                    db_download  = AcademyDBComm.GetAllGrowingFiles(CheckPassword.this, Integer.toString(set_language), true, "99", 0);

                    if(db_download != null && db_download.length > 0)
                        supple_need = 1;

                    if(check_mode == MODE_SET_PASSWORD)
                        edit.putInt("upd_supple_need", supple_need);
                } catch (Exception e) {
                }

                // Written after the inner try, so a failed update check does not stop this value
                // from being saved.
                edit.putString("OUT_SUPPLE_YN", supple_yn);

                // All edits are written together here. An exception earlier in the outer try skips
                // this line, so none of that attempt's changes are saved.
                edit.apply();

            } catch (Exception e) {
                // On failure the message is shown and MainMenu gets the values already stored, not
                // partial results.
                e.printStackTrace();
                makeToast(e.getMessage());

                limitNo = prefs.getInt("limitNo", 0);
                mose_use_yn = prefs.getString("OUT_MOSE_USE_YN", "N");
                preachLimitNo = prefs.getInt("preachLimitNo", 0);
                preach_pass_yn = prefs.getString("OUT_PREACH_PASS_YN", "N");

            } finally {
                // Runs after success or failure of the evaluation, so a successful reply always
                // leads to MainMenu.
                Intent main_intent = new Intent(this, MainMenu.class);
                main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                main_intent.putExtra("OUT_MOSE_USE_YN", mose_use_yn);
                main_intent.putExtra("limitNo", limitNo);
                main_intent.putExtra("OUT_PREACH_PASS_YN", preach_pass_yn);
                main_intent.putExtra("preachLimitNo", preachLimitNo);

                startActivity(main_intent);
                finish();
            }
        } else {
            // An unsuccessful status or a null body goes to onFailure with the server message.
            onFailure(call, new Exception(getResources().getString(R.string.err_fault_server) + " : " + response.message()));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();

        makeToast(t.getMessage());

        int limitNo = prefs.getInt("limitNo", 0);
        String mose_use_yn = prefs.getString("OUT_MOSE_USE_YN", "N");
        int preachLimitNo = prefs.getInt("preachLimitNo", 0);
        String  preach_pass_yn = prefs.getString("OUT_PREACH_PASS_YN", "N");

        Intent intent = new Intent(this, MainMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("OUT_MOSE_USE_YN", mose_use_yn);
        intent.putExtra("limitNo", limitNo);
        intent.putExtra("OUT_PREACH_PASS_YN", preach_pass_yn);
        intent.putExtra("preachLimitNo", preachLimitNo);

        startActivity(intent);
        finish();

    }

    /**
     * These lifecycle overrides only pass through to the superclass.
     */
    public void onResume()
    {
        super.onResume();
    }
    
    public void onPause()
    {
        super.onPause();
    }
    
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Opens Login and closes this screen; intDelay is not read.
     */
    public void MoveLogin(int intDelay) {

        this.startActivity(new Intent(this, Login.class));
        this.finish();
    }
}
