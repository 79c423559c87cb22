/*
 * Checks the first launch of a fresh install through AppFlow.launch: routing to Login with
 * open_mode 0, both database files copied into the files directory, the web assets unpacked under
 * CACHE_STORAGE_PATH, and the default preferences written.
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teltevik.wmcsermon.Activity.Login;
import org.teltevik.wmcsermon.util.Common;

/** Job 1: a fresh install launched from Init. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallSetsUpAndRoutesToLogin() {
        Activity screen = AppFlow.launch();

        assertTrue(screen instanceof Login);
        // An open_mode of 0 marks a first start; SignInTest expects 1 after a session expires.
        assertEquals(0, screen.getIntent().getIntExtra("open_mode", -1));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "sermon.db").exists());
        assertTrue(new File(files, "sermon_data.db").exists());
        assertTrue(new File(Common.CACHE_STORAGE_PATH + "/common/js/common.js").exists());
        assertTrue(new File(Common.CACHE_STORAGE_PATH + "/tmp/include").isDirectory());
        // The defaults passed to getString and getInt differ from the expected values, so each
        // check fails if the key was never written.
        assertEquals("YES", AppFlow.prefs().getString("mose_apply", "NO"));
        assertEquals("en", AppFlow.prefs().getString("my_lang", ""));
        assertEquals(2, AppFlow.prefs().getInt("set_language", 0));
        assertEquals(108, AppFlow.prefs().getInt("last_known_version", 0));
    }
}
