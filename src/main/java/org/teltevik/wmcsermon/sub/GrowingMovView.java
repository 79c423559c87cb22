/*
 * Plays a local mp4 in a VideoView with a MediaController whose show and hide also toggle a close
 * image. onCreate builds the file path from three intent extras and starts playback if the file
 * exists; otherwise it shows a toast and finishes. The lifecycle methods share the player: onPause
 * saves the position, onResume seeks back and restarts, and onDestroy stops playback and clears
 * the running flag that the controller checks. The activity finishes when the video completes.
 */
package org.teltevik.wmcsermon.sub;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;

public class GrowingMovView extends AppCompatActivity {

    /**
     * Stays null unless the video file is found.
     */
    private VideoView vv = null;
    private MediaController mc;
    /**
     * Playback position in milliseconds, saved by onPause and used by onResume; it is 0 on the
     * first resume.
     */
    private int Pos;
    private ImageView imageViewClosed = null;
    /**
     * Cleared in onDestroy so that later show or hide calls from the controller no longer touch
     * the close image.
     */
    private boolean isActivityRunning;
    private boolean bMenuKeyExist = true;
    private final int mBaseSystemUiVisibility = 3;
    private int cntTouch = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.growingmovscreen);

        final RelativeLayout videoLayout = findViewById(R.id.video_linear);
        imageViewClosed = findViewById(R.id.videoClosed);
        imageViewClosed.setVisibility(View.GONE);
        // The close image acts as back and is visible only while the controller is showing.
        imageViewClosed.setOnClickListener(v -> onBackPressed());
        videoLayout.setBackgroundColor(Color.BLACK);

        Intent intent = getIntent();
        String movFileName = intent.getStringExtra("mp4_file_nm");
        String snm = intent.getStringExtra("lang_snm");
        String target = intent.getStringExtra("target");
        File movFile;

        isActivityRunning = true;

        mc = new MediaController(this) {
            @Override
            public void show() {
                if (isActivityRunning) {
                    GrowingMovView.this.imageViewClosed.setVisibility(View.VISIBLE);
                    super.show();
                }
            }

            @Override
            public void hide() {
                if (isActivityRunning) {
                    GrowingMovView.this.imageViewClosed.setVisibility(View.GONE);
                    super.hide();
                }
            }
        };
        mc.setAnchorView(vv);
        // target must be present, since a missing extra makes equals throw. "SUPPLE" and "TRUTH"
        // choose their own folders and any other value uses growing; with snm "en", target "TRUTH"
        // and file "a.mp4", the path ends in /data/en/truth/a.mp4.
        if (target.equals("SUPPLE")) {
            movFile = new File(Common.MY_STORAGE_PATH + "/data/" + snm + "/supple/" + movFileName);
        } else {
            if (target.equals("TRUTH")) {
                movFile = new File(Common.MY_STORAGE_PATH + "/data/" + snm + "/truth/" + movFileName);
            } else {
                movFile = new File(Common.MY_STORAGE_PATH + "/data/" + snm + "/growing/" + movFileName);
            }
        }
        File file_mp4 = new File(movFile.getAbsolutePath());

        if (!file_mp4.exists())
            file_mp4 = null;
        if ((file_mp4 != null) && (file_mp4.exists())) {
            vv = findViewById(R.id.videoHolder);
            Uri uri = Uri.fromFile(file_mp4);
            vv.setMediaController(mc);
            vv.setVideoURI(uri);
            vv.requestFocus();
            vv.start();

            vv.setOnPreparedListener(mp -> {
            });

            // Closes the activity when the video ends.
            vv.setOnCompletionListener(mp -> finish());
            // Returning false leaves the error unhandled by this listener, so VideoView's own
            // error handling still runs after the toast.
            vv.setOnErrorListener((mp, what, extra) -> {
                makeToast("Oops An Error Occur While Playing Video...!!!");
                return false;
            });
        } else {
            makeToast(getResources().getString(R.string.err_video));
            finish();
        }
    }

    /**
     * Both orientations do the same thing, seeking to the current position so the video carries on
     * where it was; nothing happens if no video was loaded.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (vv == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int curR = vv.getCurrentPosition();
            vv.seekTo(curR);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int curR = vv.getCurrentPosition();
            vv.seekTo(curR);
        }
    }

    /**
     * A press shows the controller if it is hidden and consumes the event; other actions are
     * passed on.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) && (mc != null) && (vv != null)) {
            if (!mc.isShowing()) {
                vv.setMediaController(mc);
                mc.show();
            }
            return true;
        }
        return false;
    }

    public void onPause() {
        super.onPause();
        Pos = vv.getCurrentPosition();
        if ((mc != null) && mc.isShowing()) {
            mc.hide();
        }
    }

    /**
     * Seeks to the position saved by onPause and restarts playback.
     */
    public void onResume() {
        super.onResume();
        if (vv != null) {
            vv.seekTo(Pos);
            vv.start();
        }
    }

    /**
     * Stops playback and drops both player and controller so nothing holds them after the activity
     * ends.
     */
    public void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;

        if (vv != null) {
            vv.clearFocus();
            vv.stopPlayback();
            vv = null;
        }
        if ((mc != null) && mc.isShowing()) {
            mc.hide();
        }
        mc = null;
    }

    /**
     * While the video plays, finishes directly; otherwise takes the default back action.
     */
    public void onBackPressed() {
        if (vv.isPlaying()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void makeToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
