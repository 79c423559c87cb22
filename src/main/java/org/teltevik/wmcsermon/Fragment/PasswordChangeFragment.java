/*
 * Builds the account settings page from the "wmc_sermon" preferences. It shows a masked login id,
 * the saved language name, the days left before automatic login expires, and the app version.
 * Tapping the language row moves the hosting Setting activity's pager. The logout row opens a
 * confirmation dialog. Confirming blanks the stored login fields, opens Login over a cleared back
 * stack and finishes the host.
 */
package org.teltevik.wmcsermon.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.teltevik.wmcsermon.Activity.Login;
import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;

public class PasswordChangeFragment extends Fragment {

    private final String THIS_FILE = "web info";
    /**
     * Both fields are set in onCreateView, so setPrefs and makeToast depend on the view having
     * been created first.
     */
    private Context mContext;
    private SharedPreferences prefs;


    public PasswordChangeFragment() {
    }

    public static PasswordChangeFragment newInstance() {
        return new PasswordChangeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = container.getContext();
        prefs = mContext.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.password_change_fragment, container, false);
        String id = prefs.getString("last_id", "");
        TextView status = rootView.findViewById(R.id.tv_setting_id);
        // Ids longer than four characters keep all but their last four, for example "abcdef12"
        // becomes "abcd****". Shorter ids drop their last two, so "abc" becomes "a**" and an empty
        // id becomes "**".
        if (id.length() > 4) {
            status.setText(id.subSequence(0, id.length() - 4) + "****");
        } else {
            status.setText(id.subSequence(0, Math.max(0, id.length() - 2)) + "**");
        }

        TextView currentLang = rootView.findViewById(R.id.tv_lang_current);
        // This is the name the language search screen stores when a query narrows to a single row;
        // it is blank until then.
        currentLang.setText(prefs.getString("selected_lang", ""));

        RelativeLayout langSelect = rootView.findViewById(R.id.rl_select_lang);
        langSelect.setOnClickListener(view -> {
            // Only a Setting host reacts: its pager jumps to page index 2 without animation. Any
            // other host ignores the tap.
            if (getActivity() instanceof Setting) {
                ((Setting) getActivity()).getViewPagerAdapter();
                ((Setting) getActivity()).getVpSetting().setCurrentItem(2, false);
            }

        });

        // An empty string is passed when no login date is stored. The same count feeds both the
        // sentence label and the D-day label.
        int logOutDay = Common.calculateRemainingDays(prefs.getString("last_login_dt", ""));
        TextView logoutDay = rootView.findViewById(R.id.tx_logout_day);
        logoutDay.setText(getString(R.string.auto_login, logOutDay));

        TextView tv_d_day = rootView.findViewById(R.id.tv_d_day);
        // For example, 5 remaining days shows "D-5".
        tv_d_day.setText("D-"+logOutDay);


        RelativeLayout logout = rootView.findViewById(R.id.rl_logout);
        logout.setOnClickListener(view -> {
            // The title shows the stored user_id in brackets, or the generic change-account label
            // when none is saved.
            new AlertDialog.Builder(mContext)
                    .setTitle("".equals(prefs.getString("user_id", "")) ?
                            getResources().getString(R.string.bt_change_account) : "[" + prefs.getString("user_id", "") + "]")
                    .setMessage(getResources().getString(R.string.msg_change_account))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.btn_confirm), (dialog, which) -> {
                        // Credentials are cleared before Login starts, so it opens without the old
                        // id, date or password.
                        setPrefs();
                        Intent intent = new Intent(mContext, Login.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing Login in the task and
                        // removes the activities above it, instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    })
                    .setNegativeButton(getResources().getString(R.string.bt_cancel),
                            (dialog, which) -> dialog.cancel())
                    .show();
        });

        TextView version = rootView.findViewById(R.id.tv_setting_version);
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return rootView;
    }

    /**
     * Only these three keys are blanked; user_id, selected_lang and set_language survive logout.
     */
    private void setPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_id", "");
        editor.putString("last_login_dt", "");
        editor.putString("sermon_pwd", "");
        editor.apply();
    }

    /**
     * Shows a long-duration toast through the context captured in onCreateView.
     */
    private void makeToast(String toastMessage) {
        Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG).show();
    }
}
