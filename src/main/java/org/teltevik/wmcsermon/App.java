/*
 * Application subclass that, at process start, stores itself in a static field, builds the shared
 * API interface from a client for a fixed base URL, then tries to make the code cache directory
 * read-only. Callers reach both through static or instance getters, which return null until
 * onCreate has run.
 */
package org.teltevik.wmcsermon;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import java.io.File;

import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.Activity.GrowingMain;
import org.teltevik.wmcsermon.Activity.MainMenu;
import org.teltevik.wmcsermon.Activity.PreachingMain;
import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.Activity.SuppleMain;
import org.teltevik.wmcsermon.Activity.TruthMain;
import org.teltevik.wmcsermon.util.APIClient;
import org.teltevik.wmcsermon.util.APIInterface;

public class App extends MultiDexApplication {

    public static App getInstance() {
        return mInstance;
    }
    public static App mInstance;
    public static APIInterface mApiInterface;
    /**
     * Defaults to false, so getChkUpdateFlag returns true until something sets this flag.
     */
    public static boolean chk_update_flag;

    public MainMenu gMainActivity;
    public PreachingMain gPreachingMainActivity;
    public TruthMain gTruthActivity;
    public ElohimMain gElohimActivity;
    public GrowingMain gGrowingMainActivity;
    public SuppleMain gSuppleActivity;
    public SearchViewMain gSearchActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance is non-null for anything triggered later in onCreate.
        mInstance = this;
        mApiInterface = APIClient.getClient("https://api.example/WMC_APP/Android/").create(APIInterface.class);

        setDexOutputDirReadOnly(this);
    }

    public static void setDexOutputDirReadOnly(Context context) {
        // getCodeCacheDir exists only from API 21, so older devices just get a warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File dexOutputDir = context.getCodeCacheDir();
            try {
                if (dexOutputDir != null && dexOutputDir.exists()) {
                    // setReadOnly reports failure by returning false, which is logged as an error,
                    // while a SecurityException is caught below instead of escaping onCreate.
                    if (dexOutputDir.setReadOnly()) {
                        Log.i("DexOutputHandler", "Dex output directory set to read-only.");

                    } else {
                        Log.e("DexOutputHandler", "Failed to set dex output directory to read-only.");
                    }
                } else {
                    Log.e("DexOutputHandler", "Dex output directory does not exist or is null.");
                }
            } catch (SecurityException e) {
                Log.e("DexOutputHandler", "Failed to set read-only: " + e.getMessage());
            }
        } else {
            Log.w("DexOutputHandler", "Code cache directory is not available on API levels below 21.");
        }
    }


    public APIInterface getApiInterface() {
        return mApiInterface;
    }
    /**
     * Returns the inverse of chk_update_flag: true while the flag is false, false once it is set.
     */
    public boolean getChkUpdateFlag() {
        return !chk_update_flag;
    }

}
