/*
 * Drives the sign-in journey through the app's real screens under Robolectric: each test starts
 * with AppFlow.launch or AppFlow.signIn, acts on views, and moves to whatever activity was started
 * with AppFlow.follow. tryLogin is the shared login step, and its result is the message text the
 * Login screen shows. The checks read the shared preferences from AppFlow.prefs to see what
 * sign-in stored: the last id, the login date, the sequence number, the encryption key, the PIN
 * hash and the entitlement values. Session age is controlled by rewriting last_login_dt with dates
 * from daysAgo, so the 30- and 31-day cases always count back from today.
 */
package org.teltevik.wmcsermon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teltevik.wmcsermon.Activity.ByPassCheck;
import org.teltevik.wmcsermon.Activity.CheckPassword;
import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.Activity.Init;
import org.teltevik.wmcsermon.Activity.Login;
import org.teltevik.wmcsermon.Activity.MainMenu;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;

/** Jobs 2-6: log in, remember id, reset data, PIN, return visit, session expiry (job 1: StartTest). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Resolves a string resource through the test application, so the expected messages always
     * match the app's own resources rather than copied text.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * LocalDate.toString gives an ISO yyyy-MM-dd date; daysAgo(0) is today. The app must store
     * last_login_dt in the same format for the equality checks and the age rewrites to work.
     */
    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).toString();
    }

    /** Types id and password on Login, taps the button and waits for the answer. */
    private static String tryLogin(Activity login, String id, String pwd) {
        ((EditText) login.findViewById(R.id.input_id)).setText(id);
        ((EditText) login.findViewById(R.id.input_pwd)).setText(pwd);
        // The click starts the check; the answer does not exist yet when performClick returns.
        login.findViewById(R.id.btn_login).performClick();
        // Waits on the button's enabled state, which the checks below expect to be off during the
        // request and back on once the answer has been shown. Reading the title earlier would
        // return the previous message.
        AppFlow.waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        // Every refusal reports through tv_cb_title, so this one view identifies which check
        // failed.
        return ((TextView) login.findViewById(R.id.tv_cb_title)).getText().toString();
    }

    @Test
    public void loginRefusesBadInputThenSavesSessionAndOpensPin() {
        Activity login = AppFlow.launch();

        // The order matters: an empty id is reported before the password is looked at, and an
        // empty password before the server is asked.
        assertEquals(str(R.string.err_empty_id), tryLogin(login, "", "x"));
        assertEquals(str(R.string.err_empty_pwd), tryLogin(login, "full", ""));
        // An unknown id gives err_log_id, while the known id "full" with a wrong password gives
        // err_log_pw1.
        assertEquals(str(R.string.err_log_id), tryLogin(login, "nobody", "x"));
        assertEquals(str(R.string.err_log_pw1), tryLogin(login, "full", "wrong"));
        // The password error is also shown as a toast, besides the title.
        assertEquals(str(R.string.err_log_pw1), ShadowToast.getTextOfLatestToast());

        // A correct login finishes Login and hands over to the PIN screen (CheckPassword), not to
        // the main menu.
        tryLogin(login, "full", "full1234");
        assertTrue(login.isFinishing());
        assertTrue(AppFlow.follow(login) instanceof CheckPassword);
        // Sign-in stores the id, today's date, the sequence number and the output encryption key.
        // The session checks in the later tests depend on the date stored here.
        assertEquals("full", AppFlow.prefs().getString("last_id", ""));
        assertEquals(daysAgo(0), AppFlow.prefs().getString("last_login_dt", ""));
        assertEquals("1000001", AppFlow.prefs().getString("EN_LIFE_SEQ_NO", ""));
        assertEquals(Common.OUTPUT_ENC_KEY, AppFlow.prefs().getString("MY_ENC_KEY", ""));
    }

    @Test
    public void rememberedIdIsFilledInOnTheNextVisit() {
        Activity login = AppFlow.launch();
        ((CheckBox) login.findViewById(R.id.waveId_save)).performClick();
        tryLogin(login, "basic", "basic1234");
        AppFlow.follow(login);
        assertEquals("basic", AppFlow.prefs().getString("user_id", ""));

        // No PIN was given, so the next start opens Login again, with the id kept.
        Activity again = AppFlow.launch();
        assertTrue(again instanceof Login);
        assertEquals("basic", ((EditText) again.findViewById(R.id.input_id)).getText().toString());
        // The checkbox comes back ticked as well, so saving stays on until the user turns it off.
        assertTrue(((CheckBox) again.findViewById(R.id.waveId_save)).isChecked());
    }

    @Test
    public void resetDataReplacesBothDatabasesFromAssets() throws Exception {
        // Alters both database files first, so that a reset that did nothing would leave bytes
        // that differ from the assets.
        Activity login = AppFlow.launch();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String db : new String[] {"sermon.db", "sermon_data.db"}) {
            // Flag 0 is SQLiteDatabase.OPEN_READWRITE, and the files already exist after the
            // launch.
            SQLiteDatabase d = SQLiteDatabase.openDatabase(new File(files, db).getPath(), null, 0);
            d.execSQL("CREATE TABLE changed (a TEXT)");
            d.close();
        }

        login.findViewById(R.id.tv_reset_data).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted on the main thread, so the copy has finished
        // before the bytes are compared.
        shadowOf(Looper.getMainLooper()).idle();

        for (String db : new String[] {"sermon.db", "sermon_data.db"}) {
            try (InputStream in = login.getAssets().open(db)) {
                // A byte-for-byte match with the bundled assets shows that each file was replaced,
                // not just had its extra table dropped.
                assertArrayEquals(db, IOUtils.toByteArray(in), Files.readAllBytes(new File(files, db).toPath()));
            }
        }
        assertEquals(str(R.string.data_initialization_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPinIsRefusedAndRightPinOpensMainMenuWithEntitlements() {
        Activity login = AppFlow.launch();
        tryLogin(login, "full", "full1234");
        Activity check = AppFlow.follow(login);
        EditText pin = check.findViewById(R.id.pwd01);

        // No confirm button is pressed: the PIN is checked as soon as six digits are typed.
        AppFlow.type(pin, "111111");
        AppFlow.waitFor(() -> "The PIN does not match.".equals(ShadowToast.getTextOfLatestToast()));
        // A mismatch clears both the input and its display, quotes the entered PIN in the notice,
        // and stores nothing as sermon_pwd.
        assertEquals("", pin.getText().toString());
        assertEquals("", ((TextView) check.findViewById(R.id.tv_password6)).getText().toString());
        assertTrue(((TextView) check.findViewById(R.id.pwd_notice1)).getText().toString().contains("'111111'"));
        assertEquals("", AppFlow.prefs().getString("sermon_pwd", ""));

        AppFlow.type(pin, "123456");
        AppFlow.waitFor(check::isFinishing);
        assertTrue(AppFlow.follow(check) instanceof MainMenu);
        // The PIN is stored only as its SHA2 hash, and the encryption key can be recovered from
        // the PIN itself.
        assertEquals(Common.SHA2("123456"), AppFlow.prefs().getString("sermon_pwd", ""));
        assertEquals(Common.OUTPUT_ENC_KEY, Common.ExtractCryptKey(check, "123456"));
        // These are the entitlements the "full" account brings once the PIN is accepted.
        assertEquals(50, AppFlow.prefs().getInt("limitNo", 0));
        assertEquals("Y", AppFlow.prefs().getString("OUT_MOSE_USE_YN", ""));
        assertEquals(11, AppFlow.prefs().getInt("preachLimitNo", 0));
        assertEquals(1, AppFlow.prefs().getInt("OUT_AUTH_LEVEL", 0));
        assertEquals("Y", AppFlow.prefs().getString("OUT_SUPPLE_YN", ""));
    }

    @Test
    public void relaunchWithin30DaysBypassesSignInAndLaterSendsToLogin() {
        AppFlow.signIn("basic", "basic1234", "654321");
        // 30 days old is still inside the session limit. limitNo is removed so that the later
        // assertion proves the bypass path writes it again (30 for "basic").
        AppFlow.prefs().edit().putString("last_login_dt", daysAgo(30)).remove("limitNo").apply();

        // Init is built directly rather than through AppFlow.launch, so the first activity it
        // starts (ByPassCheck) can be inspected before it is followed.
        Activity init = Robolectric.buildActivity(Init.class).setup().get();
        assertEquals(ByPassCheck.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        Activity[] screen = {init};
        // The one-element array lets the lambda replace the current screen. Each pass follows one
        // hop, Init to ByPassCheck and on, until MainMenu appears.
        AppFlow.waitFor(() -> (screen[0] = AppFlow.follow(screen[0])) instanceof MainMenu);
        assertEquals(30, AppFlow.prefs().getInt("limitNo", 0));

        // At 31 days the session is over, and Init routes to Login with open_mode 1, where a fresh
        // install gets 0.
        AppFlow.prefs().edit().putString("last_login_dt", daysAgo(31)).apply();
        Activity login = AppFlow.launch();
        assertTrue(login instanceof Login);
        assertEquals(1, login.getIntent().getIntExtra("open_mode", -1));
    }

    @Test
    public void anAuthorityCheckTheServerRefusesStillOpensMainMenuOnSignInAndOnReturn() {
        // With the authority check failing on the server, both a new sign-in and a later start
        // through Init must still reach MainMenu.
        AppFlow.serverFails("upCheckAuthority.jsp");
        assertTrue(AppFlow.signIn("basic", "basic1234", "654321") instanceof MainMenu);

        Activity[] screen = {Robolectric.buildActivity(Init.class).setup().get()};
        AppFlow.waitFor(() -> (screen[0] = AppFlow.follow(screen[0])) instanceof MainMenu);
    }

    @Test
    public void expiredSessionClosesTheLessonList() {
        Activity menu = AppFlow.signIn("full", "full1234", "123456");
        // Going by these assertions, CheckSessionValid returns false for a fresh session and true
        // once last_login_dt is 31 days old, so true here means expired.
        assertFalse(Common.CheckSessionValid(menu));
        // The lesson list is opened only after the data database has reached version 2.
        AppFlow.waitFor(() -> AcademyDBComm.GetDataDbVersion(menu) == 2);
        menu.findViewById(R.id.linear_elohim).performClick();
        Activity elohim = AppFlow.follow(menu);
        assertTrue(elohim instanceof ElohimMain);

        AppFlow.prefs().edit().putString("last_login_dt", daysAgo(31)).apply();
        assertTrue(Common.CheckSessionValid(elohim));
        ListView sermons = elohim.findViewById(R.id.sermonview);
        // Robolectric lays out no list rows by itself; populateItems creates them so that
        // getChildAt(1) is not null.
        shadowOf(sermons).populateItems();
        sermons.getChildAt(1).findViewById(R.id.layout_row).performClick();

        // A tap on a lesson while the session is expired shows the timeout toast and closes
        // ElohimMain instead of opening the lesson.
        assertEquals(str(R.string.session_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(elohim.isFinishing());
    }
}
