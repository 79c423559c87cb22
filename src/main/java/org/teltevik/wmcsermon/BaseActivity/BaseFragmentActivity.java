/*
 * Fragment-hosting activities built on this class get the same locale override as BaseActivity.
 * The language comes from "my_lang" in the "wmc_sermon" preferences, falling back to English. It
 * is applied in attachBaseContext before onCreate. API 17 and later wrap the context in a derived
 * configuration context. Older versions update the shared Resources directly and return the
 * original context.
 */
package org.teltevik.wmcsermon.BaseActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(useCustomConfig(newBase));
    }


    private Context useCustomConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        // The stored string becomes a language-only Locale, for example "en".
        Locale locale = new Locale(prefs.getString("my_lang", new Locale("en").getLanguage()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A blank Configuration carrying only the locale means createConfigurationContext
            // overrides nothing else from the base context.
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        } else {
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = locale;
            // The in-place update affects every user of these Resources, not just this activity.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preventScreenCapture();
        super.onCreate(savedInstanceState);
    }

    private void preventScreenCapture(){
    }

}
