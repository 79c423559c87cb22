/*
 * Shows progress on a transparent, untitled dialog in one of two layouts: a horizontal bar with
 * message, count and file-size labels, or a spinner with only a message. The mode is read once in
 * onCreate, so setStyle or setMODE must be called before the dialog is first shown. Setters store
 * values while the views are still null, and also update the views once onCreate has found them.
 */
package org.teltevik.wmcsermon.sub;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.teltevik.wmcsermon.R;

public class CustomProgressDialog extends Dialog {
    public final static int MODE_HORIZONTAL = 0;
    public final static int MODE_SPINNER = 1;
    /**
     * Defaults to 0, which is MODE_HORIZONTAL; any value other than 0 selects the spinner layout.
     */
    private int MODE;
    private TextView tv_message;
    private TextView tv_progress;
    private TextView tv_fileSize;
    private ProgressBar pb_ProgressBar;
    private String message;
    private int progress;
    private int max;
    private int currentFileSize;
    private int totalFileSize;

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public CustomProgressDialog(Context context, int mode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        MODE = mode;
    }

    // dialog 를 보여준다.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 진행 막대바에 따라 레이아웃 설정
        if (MODE == MODE_HORIZONTAL) {
            setContentView(R.layout.custom_progress_dialog_bar);
            // progressDialog message 의 객체를 얻어온다.
            tv_message = findViewById(R.id.tv_custom_progress_dialog_bar_message);
            tv_progress = findViewById(R.id.tv_custom_progress_dialog_percent);
            tv_fileSize = findViewById(R.id.tv_custom_progress_dialog_file_size);
            pb_ProgressBar = findViewById(R.id.pb_custom_progress_dialog);
            if (message != null)
                tv_message.setText(message);
            // Bar and count label are filled only if max was set above 0; max 100 with progress 40
            // gives a bar at 40 and the text "40 / 100".
            if (max > 0) {
                pb_ProgressBar.setMax(max);
                pb_ProgressBar.setProgress(progress);
                String text = progress + " / " + max;
                tv_progress.setText(text);
            }
            // Same rule for sizes: current 3 and total 10 show "3 / 10".
            if (totalFileSize > 0) {
                String fileSize = currentFileSize + " / " + totalFileSize;
                tv_fileSize.setText(fileSize);
            }
        } else {
            // The spinner layout has no count or size labels, so tv_progress and tv_fileSize stay
            // null and setProgress and setCurrentFileSize only store values.
            setContentView(R.layout.custom_progress_dialog_spinner);
            // progressDialog message 의 객체를 얻어온다.
            tv_message = findViewById(R.id.tv_custom_progress_dialog_message);
            pb_ProgressBar = findViewById(R.id.pb_custom_progress_dialog);
            if (message != null)
                tv_message.setText(message);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Same effect as setMODE; it changes the layout only if called before onCreate.
     */
    public void setStyle(int mode) {
        MODE = mode;
    }

    // dialog message 의 text 설정한다.
    public void setMessage(String stringId) {
        if (tv_message != null) {
            message = stringId;
            tv_message.setText(stringId);
        } else
            message = stringId;
    }

    /**
     * Redraws "current / total" using the last stored total; setTotalFileSize never redraws, so
     * call it first.
     */
    public void setCurrentFileSize(int position) {
        if (tv_fileSize != null) {
            currentFileSize = position;
            String fileSize = currentFileSize + " / " + totalFileSize;
            tv_fileSize.setText(fileSize);
        } else
            currentFileSize = position;
    }

    public void setTotalFileSize(int max) {
        totalFileSize = max;
    }

    /**
     * Once the views exist, the label is built against a fixed 100 rather than max, so position 40
     * reads "40 / 100"; before that the value is kept for onCreate.
     */
    public void setProgress(int position) {
        if (pb_ProgressBar != null && tv_progress != null) {
            pb_ProgressBar.setProgress(position);
            String progress = position + " / 100";
            tv_progress.setText(progress);
        } else
            progress = position;
    }

    /**
     * Updates the bar's maximum but not the count label.
     */
    public void setMax(int max) {
        if (pb_ProgressBar != null) {
            this.max = max;
            pb_ProgressBar.setMax(max);
        } else
            this.max = max;
    }

    //Mode 설정
    public void setMODE(int mode) {
        MODE = mode;
    }
}
