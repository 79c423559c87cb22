/*
 * Shows a settings screen whose four tabs stay in step with a ViewPager, and sends the user back
 * to one of several main screens. onCreate reads the launch extras into fields and sets up the
 * tabs and pager. The back key, the back button and the home button all route through TARGET_FLAG.
 * The route builds an intent carrying values from the "wmc_sermon" preferences and then finishes
 * this activity. The account button asks for confirmation, blanks the stored login values and
 * opens Login.
 */
package org.teltevik.wmcsermon.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.teltevik.wmcsermon.Adapter.SettingViewPagerAdapter;
import org.teltevik.wmcsermon.BaseActivity.BaseFragmentActivity;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.DLog;

public class Setting extends BaseFragmentActivity implements View.OnClickListener{

    private SettingViewPagerAdapter viewPagerAdapter;
    private ViewPager vpSetting;
    private SharedPreferences PREF;
    /**
     * Value of the "roadNo" extra; 1 opens the pager on the fourth page (index 3), and any other
     * value, including the default 0, opens the first page.
     */
    private int roadActivity = 0;
    /**
     * Selects the return screen: "M", "G", "E", "T" or "S". Any other value, including the empty
     * default, starts nothing and only finishes this screen. The home button overwrites it with
     * "M".
     */
    private String TARGET_FLAG = "";
    /**
     * Passed on only when returning to GrowingMain.
     */
    private String dataSet_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);

        PREF = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        PREF.getInt("set_language", 2);//语言设定

        Intent intent = getIntent();

        // Each field keeps its default when its extra is absent, so a plain launch opens the first
        // page and has no return target.
        if(intent.hasExtra("roadNo")) roadActivity = getIntent().getIntExtra("roadNo", 0);
        if(intent.hasExtra("TARGET_FLAG")) TARGET_FLAG = getIntent().getStringExtra("TARGET_FLAG");
        if(intent.hasExtra("dataset_type")) dataSet_type  = getIntent().getStringExtra("dataset_type");


        (findViewById(R.id.btn_home)).setOnClickListener(this);//主菜单
        (findViewById(R.id.btn_back)).setOnClickListener(this);//返回
        (findViewById(R.id.btn_logout)).setOnClickListener(this);//账户变换

        TabLayout tabLayout = findViewById(R.id.tab_setting);
        vpSetting = findViewById(R.id.vp_setting);

        // Tab positions are passed straight to the pager as page indexes, so this order must match
        // the adapter's page order.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.app_info)));//应用程序信息
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.dt_notice)));//通知
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_tag_language)));//语言设定
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_tag_file)));//file download

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                vpSetting.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPagerAdapter = new SettingViewPagerAdapter(getSupportFragmentManager());
        vpSetting.setAdapter(viewPagerAdapter);
        // Pairs with the tab listener above: that listener moves the pager when a tab is picked,
        // and this one moves the tab highlight when the user swipes pages.
        vpSetting.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // For example, roadNo=1 shows page 3, which sits under the fourth tab; roadNo=0 or 2 shows
        // page 0.
        if(roadActivity == 1) vpSetting.setCurrentItem(3);
        else vpSetting.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        try {
            if ("M".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, MainMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Preference values fall back to "N" and 0 when the key has never been written.
                intent.putExtra("OUT_MOSE_USE_YN", PREF.getString("OUT_MOSE_USE_YN", "N"));
                intent.putExtra("limitNo",         PREF.getInt("limitNo", 0));
                intent.putExtra("OUT_PREACH_PASS_YN",PREF.getString("OUT_PREACH_PASS_YN", "N"));
                intent.putExtra("preachLimitNo",   PREF.getInt("preachLimitNo", 0));
                startActivity(intent);
            }
            if ("G".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, GrowingMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("OUT_PREACH_PASS_YN",PREF.getString("OUT_PREACH_PASS_YN", "N"));
                intent.putExtra("preachLimitNo",   PREF.getInt("preachLimitNo", 0));
                intent.putExtra("dataset_type",dataSet_type);
                startActivity(intent);
            }
            if ("E".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, ElohimMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("OUT_MOSE_USE_YN", PREF.getString("OUT_MOSE_USE_YN", "N"));
                intent.putExtra("limitNo",         PREF.getInt("limitNo", 0));
                startActivity(intent);
            }
            if ("T".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, TruthMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            if ("S".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, SuppleMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            finish();
        }catch (Exception e){
            DLog.v("Language",e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // The header back button keeps whatever return target the launch intent gave. The home
        // button forces MainMenu.
        switch (view.getId()) {
            case R.id.btn_back:
                goHome();
                break;
            case R.id.btn_home:
                TARGET_FLAG = "M";
                goHome();
                break;
            //账户变换
            case R.id.btn_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // The title shows the stored user_id in brackets, or a generic account-change
                // label when none is stored.
                if("".equals(PREF.getString("user_id", ""))){
                    builder.setTitle(getResources().getString(R.string.bt_change_account));
                } else {
                    builder.setTitle("["+ PREF.getString("user_id", "")+"]");
                }
                builder.setMessage(getResources().getString(R.string.msg_change_account))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.btn_confirm), (dialog, which) -> {
                            setPrefs();
                            Intent intent = new Intent(this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        })
                        .setNegativeButton(getResources().getString(R.string.bt_cancel), (dialog, which) -> dialog.cancel())
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Clears any instances above the target activity and reuses the target if it is already on
     * top. MainMenu receives all four preference extras, GrowingMain and ElohimMain each receive
     * two of them, and TruthMain and SuppleMain receive none. An unknown flag just closes this
     * screen.
     */
    public void goHome(){
        try {
            if ("M".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, MainMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("OUT_MOSE_USE_YN", PREF.getString("OUT_MOSE_USE_YN", "N"));
                intent.putExtra("limitNo",         PREF.getInt("limitNo", 0));
                intent.putExtra("OUT_PREACH_PASS_YN",PREF.getString("OUT_PREACH_PASS_YN", "N"));
                intent.putExtra("preachLimitNo",   PREF.getInt("preachLimitNo", 0));
                startActivity(intent);
            }else if ("G".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, GrowingMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("dataset_type",dataSet_type);
                intent.putExtra("OUT_PREACH_PASS_YN",PREF.getString("OUT_PREACH_PASS_YN", "N"));
                intent.putExtra("preachLimitNo",   PREF.getInt("preachLimitNo", 0));
                startActivity(intent);
            }else if ("E".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, ElohimMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("OUT_MOSE_USE_YN", PREF.getString("OUT_MOSE_USE_YN", "N"));
                intent.putExtra("limitNo",         PREF.getInt("limitNo", 0));
                startActivity(intent);
            }else if ("T".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, TruthMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }else if ("S".equals(TARGET_FLAG)){
                Intent intent = new Intent(this, SuppleMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            finish();
        }catch (Exception ex){
            DLog.v("SettingTab",ex.getMessage());
        }
    }

    /**
     * Blanks the last login id, the last login time and the stored password, and leaves user_id
     * untouched. apply() writes asynchronously, so this does not block the dialog callback before
     * Login starts.
     */
    private void setPrefs() {
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor	editor = PREF.edit();
        editor.putString("last_id"       , "");
        editor.putString("last_login_dt" , "");
        editor.putString("sermon_pwd"    , "");
        editor.apply();
    }


    /**
     * Accessors for the adapter and pager; both are null until onCreate has run.
     */
    public SettingViewPagerAdapter getViewPagerAdapter() {
        return viewPagerAdapter;
    }

    public ViewPager getVpSetting() {
        return vpSetting;
    }
}
