package org.teltevik.wmcsermon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.teltevik.wmcsermon.Activity.ByPassCheck;
import org.teltevik.wmcsermon.Activity.Init;
import org.teltevik.wmcsermon.util.APIInterface;
import org.teltevik.wmcsermon.util.Common;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Test helper: starts the app from its launcher the way the system does and follows every
 * activity that the app's own code starts.
 */
public final class AppFlow {

    private AppFlow() {}

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
    }

    /** Launches Init as the launcher does and returns the screen the app ends on. */
    public static Activity launch() {
        // A launch starts a new process: the app's static state begins anew.
        App.chk_update_flag = false;
        Common.MY_STORAGE_PATH = "";
        Common.MY_ENC_KEY = "";
        Common.bAppStarted = false;
        try {
            // FileProvider keeps the paths of the last process's (test's) folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Init.class);
        Activity init = Robolectric.buildActivity(Init.class, intent).setup().get();
        // The host's part: the storage has free space (Robolectric's StatFs reports none).
        ShadowStatFs.registerStats(Common.MY_STORAGE_PATH, 100000, 100000, 100000);
        Activity screen = follow(init);
        if (screen instanceof ByPassCheck) {
            // It moves on once the stand-in has answered.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            screen = follow(screen);
        }
        return screen;
    }

    /** Starts each activity the app asked for, in turn, and returns the last one (or current). */
    public static Activity follow(Activity current) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                continue;
            }
            current = start(next);
        }
        return current;
    }

    /** Starts the screen the intent names, as the system does. */
    public static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the screen the host started for a result until it finishes; hands its result back. */
    public static Activity runForResult(Activity host) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(host).getNextStartedActivityForResult()).requestCode < 0) { }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity child = start(started.intent);
        waitFor(child::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
        return child;
    }

    /**
     * Signs in from a fresh start as a user does: Login with id and password, then the PIN on
     * CheckPassword; returns the screen reached (MainMenu once the stand-in accepts both).
     */
    public static Activity signIn(String id, String pwd, String pin) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.input_id)).setText(id);
        ((EditText) login.findViewById(R.id.input_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Activity check = follow(login);
        type((EditText) check.findViewById(R.id.pwd01), pin);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow(check);
    }

    /** From now on the app's API server answers calls whose path ends so with HTTP 500 and no body. */
    public static void serverFails(String pathEnd) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain ->
                !chain.request().url().encodedPath().endsWith(pathEnd) ? chain.proceed(chain.request())
                        : new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(500).message("Server Error").body(ResponseBody.create((MediaType) null, "")).build())
                .build();
        App.mApiInterface = new Retrofit.Builder().baseUrl("https://api.example/WMC_APP/Android/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIInterface.class);
    }

    /** Types the text one key at a time, as a keyboard does. */
    public static void type(EditText box, String text) {
        for (char c : text.toCharArray()) {
            box.append(String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (network answers, worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
