package org.teltevik.wmcsermon.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.teltevik.wmcsermon.Activity.Login;
import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.DLog;

/**
 * Four-digit code change: the current code is checked against the stored hash, the new code
 * against a refused list, then the confirmation must match before saving.
 */
public class PasswordChangeFragment_old extends Fragment {

    private final String THIS_FILE = "ChangePassword";
    private Context mContext;
    private SharedPreferences prefs;
    private EditText mEtCurrentPassword;
    private EditText mEtNewPassword;
    private EditText mEtConfirmNewPassword;


    public PasswordChangeFragment_old() {
    }

    public static PasswordChangeFragment newInstance() {
        return new PasswordChangeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Hides the keyboard when this page leaves view. mContext is null until onCreateView runs, so
     * calls made before that do nothing.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (!visible) {
            if (mContext != null) {
                InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(mEtConfirmNewPassword.getWindowToken(), 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = container.getContext();
        prefs = mContext.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.password_change_fragment, container, false);

        mEtCurrentPassword = rootView.findViewById(R.id.pwd03);
        mEtNewPassword = rootView.findViewById(R.id.pwd04);
        mEtConfirmNewPassword = rootView.findViewById(R.id.pwdOk);

        // Same masking rule as PasswordChangeFragment, but applied to "user_id".
        String id = prefs.getString("user_id", "");
        TextView status = rootView.findViewById(R.id.tv_setting_id);
        if (id.length() > 4) {
            status.setText(id.subSequence(0, id.length() - 4) + "****");
        } else {
            status.setText(id.subSequence(0, Math.max(0, id.length() - 2)) + "**");
        }

        mEtCurrentPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Checks only when the text reaches exactly four characters. The trimmed text is
            // hashed with Common.SHA2 and compared with "sermon_pwd". A wrong code clears the
            // field, which fires this callback again with length 0.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String curPwd = mEtCurrentPassword.getText().toString().trim();
                    String pwd = prefs.getString("sermon_pwd", "");
                    if (s == null) return;
                    if (s.length() == 4) {
                        if (Common.SHA2(curPwd).equals(pwd)) {
                            mEtNewPassword.requestFocus();
                        } else {
                            makeToast(getResources().getString(R.string.err_pwd));
                            mEtCurrentPassword.setText(null);
                        }
                    }
                } catch (Exception e) {
                    DLog.v(THIS_FILE, e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // At four characters a refused code is cleared. An accepted code moves focus to the
            // confirmation. Index 1 never saves.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) return;
                try {
                    if (s.length() == 4) {
                        if (changePwd(mEtNewPassword, 1)) {
                            mEtConfirmNewPassword.requestFocus();
                        }
                    }
                } catch (Exception e) {
                    DLog.v(THIS_FILE, e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtConfirmNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The comparison here is not trimmed. A match hides the keyboard, a mismatch clears
            // the confirmation.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) return;
                try {
                    if (s.length() == 4) {
                        if (mEtNewPassword.getText().toString().equals(mEtConfirmNewPassword.getText().toString())) {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mEtConfirmNewPassword.getWindowToken(), 0); //hide soft input panel
                        } else {
                            mEtConfirmNewPassword.setText(null);
                            makeToast(getResources().getString(R.string.err_newpw_check));
                        }
                    }
                } catch (Exception e) {
                    DLog.v(THIS_FILE, e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button saveBtn = rootView.findViewById(R.id.btn_ok);
        // Does nothing unless both trimmed fields hold exactly four characters.
        saveBtn.setOnClickListener(view -> {
            String newPwd = mEtNewPassword.getText().toString().trim();
            String confirmPwd = mEtConfirmNewPassword.getText().toString().trim();
            if (newPwd.length() == 4 && confirmPwd.length() == 4) {
                if (newPwd.equals(confirmPwd)) {
                    // With index 2 and the confirmation field passed in, the equality test inside
                    // changePwd compares the field with itself. Whether the code is saved
                    // therefore depends only on the empty check and the refused-code check.
                    changePwd(mEtConfirmNewPassword, 2);

                } else {
                    makeToast(getString(R.string.password_notice10));
                    mEtConfirmNewPassword.setText("");
                    mEtConfirmNewPassword.requestFocus();
                }
            }
        });

        Button ChangeAccount = rootView.findViewById(R.id.btn_change_account);
        // Opens Login without clearing stored credentials. The cast requires the host to be
        // Setting.
        ChangeAccount.setOnClickListener(view -> {
            new AlertDialog.Builder(mContext)
                    .setTitle(getResources().getString(R.string.btn_re_login))
                    .setMessage(getResources().getString(R.string.msg_re_login))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.btn_confirm), (dialog, which) -> {
                        Intent intent = new Intent(mContext, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ((Setting) mContext).finish();
                    })
                    .setNegativeButton(getResources().getString(R.string.bt_cancel),
                            (dialog, which) -> dialog.cancel())
                    .show();
        });

        return rootView;
    }

    /**
     * Returns true when the edit text is null or its input is empty
     *
     * @param editText is EditText object
     * @return boolean
     */
    private boolean isEmpty(EditText editText) {
        return editText == null || editText.getText().toString().equals("");
    }

    /*
    set password
    EditText = view
    index 1: new password input, 2: new password confirmation input
     */
    public boolean changePwd(EditText editText, int index) {
        // Order of checks: empty input returns false with no message. A refused code is cleared,
        // refocused and reported, then false is returned.
        if (isEmpty(editText)) return false;
        if (isProhibitNumber(editText)) {
            editText.setText(null);
            editText.requestFocus();
            makeToast(getString(R.string.err_unavailable_number));
            return false;
        }
        if (index == 2 && mEtConfirmNewPassword.getText().toString().equals(editText.getText().toString())) {
            savePassword(editText.getText().toString());
        }

        return true;
    }

    /**
     * Only the SHA2 hash is stored in preferences. When Common.MY_ENC_KEY is non-empty, the plain
     * code is also passed to SaveCryptKey together with that key.
     */
    private void savePassword(String curPwd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sermon_pwd", Common.SHA2(curPwd));
        editor.apply();
        makeToast(getString(R.string.notify_pwd_change));

        if (Common.MY_ENC_KEY.length() > 0) {
            Common.SaveCryptKey(mContext, curPwd, Common.MY_ENC_KEY);
        }
    }

    /**
     * Requires an exact match of the whole field text against this fixed list.
     */
    private boolean isProhibitNumber(EditText editText) {
        String[] label = {"1925", "9125", "1948", "1004", "0000", "1111", "2222", "3333", "4444", "5555", "6666", "7777",
                "8888", "9999", "1234", "5678", "1122", "2233", "3344", "4455", "5566", "6677", "7788", "8899", "9900",
                "0011", "2012", "1201"};
        boolean isProhibitNumber = false;
        for (String p : label) {
            if (editText.getText().toString().equals(p)) {
                isProhibitNumber = true;
                break;
            }
        }
        return isProhibitNumber;
    }

    /**
     * This toast is centred on screen, while PasswordChangeFragment shows its toasts in the
     * default position.
     */
    private void makeToast(String toastMessage) {
        Toast toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
