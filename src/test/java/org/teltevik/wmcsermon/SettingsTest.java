package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.teltevik.wmcsermon.Activity.MainMenu;
import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Activity.TruthMain;
import org.teltevik.wmcsermon.util.AcademyDBComm;

/** Jobs 29-33: the settings screen and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Signs in with the full account and waits for the main menu's data DB update. */
    private static Activity menu() {
        Activity menu = AppFlow.signIn("full", "full1234", "123456");
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(menu) == 2);
        return menu;
    }

    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return AppFlow.follow(screen);
    }

    private static String next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void navigation() {
        Setting setting = (Setting) click(menu(), R.id.btn_setting_);
        TabLayout tabs = setting.findViewById(R.id.tab_setting);
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, setting.getVpSetting().getCurrentItem());
        tabs.getTabAt(2).select();
        assertEquals(2, setting.getVpSetting().getCurrentItem());
        setting.findViewById(R.id.btn_home).performClick();
        assertEquals(MainMenu.class.getName(), next());

        Activity truth = click(AppFlow.follow(setting), R.id.linear_truth);
        assertTrue(truth instanceof TruthMain);
        setting = (Setting) click(truth, R.id.btn_setting_);
        setting.onBackPressed();
        assertEquals(TruthMain.class.getName(), next());

        AppFlow.prefs().edit().putString("ext_staorage_path", "/nonexistent/card").commit();
        truth = AppFlow.follow(setting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setting = (Setting) AppFlow.follow(truth);
        assertEquals(3, setting.getVpSetting().getCurrentItem());
    }
}
