/*
 * Downloads a batch of preaching files, one after another, for one language and one target type
 * (video, PDF or HTML), and shows progress in a dialog. onCreate asks AcademyDBComm for the rows,
 * builds a remote URL and a local path for each row, starts watching connectivity, and then runs
 * AccumulateTask. The task fetches each file into a temp file under the app's files directory,
 * copies it to the storage path, and marks the row with "1". The UI thread, the network watchers
 * and the task all read and write the shared flags stopFlag, cancelFlag, errFlag and isConnected.
 * Finish releases the arrays, sets the result, unregisters the watcher and closes the activity.
 */
package org.teltevik.wmcsermon.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;

public class AllPreachingDownload extends BaseActivity {
    private final String TAG = "AllPreachingDownload";
    /**
     * The task writes the current row's display name and index here, and changeMessage reads them
     * on the UI thread.
     */
    private String currFileName;
    private String strTotalFileCnt;
    private ProgressDialog downProg;
    /**
     * Parallel arrays with one slot per database row, filled in onCreate and read by index i in
     * doInBackground.
     */
    private String[] preach_no, local_target_files, remote_download_urls;
    private String lang_snm, target;
    /**
     * downVal is the current file's progress in percent (0 to 100). success_cnt counts the files
     * that were copied successfully.
     */
    private int lang_id, currId, downVal, success_cnt=0;
    private AccumulateTask taskDown;
    private boolean stopFlag = false, isConnected, errFlag = false, cancelFlag=false;
    private String errMsg;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		//화면 안꺼지도록 설정

        Intent intent = getIntent();
        lang_snm	  = intent.getStringExtra("lang_snm");
        lang_id		  = intent.getIntExtra("lang_id", 0);
        boolean all_down_yn = intent.getBooleanExtra("all_down_yn", false);
        target		  = intent.getStringExtra("target");

        // Each row's column 0 holds the preaching number. A null result ends the activity before
        // any download starts.
        String[][] result = AcademyDBComm.GetAllPreachFiles(this, Integer.toString(lang_id), all_down_yn, target);

        if (result == null) {
            // The result code -100 is returned to the caller in place of RESULT_OK.
            setResult(-100, getIntent());
            finish();
            return;
        } else {
            strTotalFileCnt = Integer.toString(result.length);
            preach_no 			  = new String[result.length];
            remote_download_urls  = new String[result.length];
            local_target_files    = new String[result.length];
            String  remote_download_url = "http://vod.example/academy/android/growing/",
                    target_file = "", file_snm = "", tmp_no = "";

            for (int i=0; i<result.length; i++) {
                preach_no[i] = result[i][0];

                tmp_no = preach_no[i];
                // Pads single-digit numbers to two digits, so "7" becomes "07" and "12" stays
                // "12". The file name is then "growing_" + lang_snm + "07" plus the extension.
                if (tmp_no.length() == 1) tmp_no = "0" + tmp_no;

                // Only "0", "1" and "2" set file_snm. Any other target keeps the previous row's
                // name, which is "" on the first row.
                switch (target) {
                    case "0": file_snm = "growing_" + lang_snm + tmp_no +".mp4"; break;
                    case "1": file_snm = "growing_" + lang_snm + tmp_no +".pdf"; break;
                    case "2": file_snm = "growing_" + lang_snm + tmp_no +".html"; break;
                }
                remote_download_urls[i]  = remote_download_url + lang_snm + "/" + file_snm;

                target_file     = Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/preaching/" + file_snm;
                local_target_files[i] = target_file;
            }
        }

        // File.mkdir creates only the last directory level and returns false if its parent is
        // missing.
        String target_file = Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/preaching/";
        File file_dir = new File(target_file);
        if (!file_dir.exists()) file_dir.mkdir();

        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // On API 21 and later, a NetworkCallback with a default request tracks connectivity. Older
        // versions listen for the CONNECTIVITY_ACTION broadcast through connReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(final Network network) {
                    isConnected=true;
                }
                @Override
                public void onLost(final Network network) {
                    // stopFlag ends the current file's loops and cancelFlag the batch. finish()
                    // then tears down the activity while the task may still be running.
                    isConnected=false; stopFlag = true; cancelFlag = true;

                    if (downProg != null) downProg.dismiss();
                    finish();
                }
            };
            cm.registerNetworkCallback(request, mNetworkCallback);
        } else {
            registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The argument 100 is never read by doInBackground.
        taskDown = new AccumulateTask();
        taskDown.execute(100);
    }

    /**
     * Called from onPostExecute and onCancelled. It cancels the task only if it hasn't finished,
     * and returns RESULT_OK only when at least one file was stored.
     */
    private void Finish() {
        preach_no = null;
        remote_download_urls = null;
        local_target_files = null;

        if (downProg != null) downProg.dismiss();

        if (taskDown != null) {
            if (taskDown.getStatus() != AsyncTask.Status.FINISHED) {
                taskDown.cancel(true);
                taskDown = null;
            }
        }

        if (success_cnt>0) setResult(RESULT_OK, getIntent());

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkCallback != null && cm != null) {
                cm.unregisterNetworkCallback(mNetworkCallback);
                // onDestroy unregisters again; a second unregister would throw
                mNetworkCallback = null;
            }
        } else {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered. Catching it lets this call and the one in onDestroy both run.
            try { unregisterReceiver(connReceiver); } catch (IllegalArgumentException ignored) {}
        }
        finish();
    }

    /**
     * Before API 23 this reads the active NetworkInfo. From API 23 on, only a cellular or Wi-Fi
     * transport counts as connected, so another transport leaves isConnected false. When it is
     * false, the flags stop the task's loops and the activity finishes.
     */
    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

            if (cm!=null) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    isConnected = activeNetwork != null && activeNetwork.isConnected();
                } else {
                    Network activeNetwork = cm.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                        isConnected = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    } else {
                        isConnected = false;
                    }
                }
            }

            if(!isConnected) {
                errFlag = true; stopFlag = true;
                cancelFlag=true;

                if (downProg != null) downProg.dismiss();
                finish();
            }
        }
    };

    public void makeToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public void onResume() {
        super.onResume();
        DLog.v(TAG, "\tRESUME");
    }
    public void onStop() {
        super.onStop();
        DLog.v(TAG, "\tSTOP");
    }
    /**
     * cancelFlag is set before cancel(true) so that doInBackground's loop checks end the batch
     * even if the interrupt doesn't stop a blocked read. The watcher is unregistered only if
     * Finish hasn't already done it.
     */
    public void onDestroy()
    {
        cancelFlag = true;
        if (taskDown != null) taskDown.cancel(true);
        super.onDestroy();
        DLog.v(TAG, "\tDESTORY");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkCallback != null && cm != null) {
                cm.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
        } else {
            try { unregisterReceiver(connReceiver); } catch (IllegalArgumentException ignored) {}
        }

        if (downProg != null) downProg.dismiss();
    }

    /**
     * The Integer parameters are ignored. Progress values are byte counts for the dialog, and the
     * result is the last downVal or 0.
     */
    private class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Read on every download attempt to reload the storage path.
         */
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);

        @Override
        protected void onPreExecute() {
            downProg = new ProgressDialog(AllPreachingDownload.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setTitle(getString(R.string.title_pdf_down));
            downProg.setMessage(getString(R.string.title_preaching_download));
            // The back key doesn't close the dialog. Only the negative button cancels, and it sets
            // cancelFlag and cancels the task.
            downProg.setCancelable(false);
            downProg.setProgress(0);
            downProg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel),
                    (dialog, which) -> {
                        cancelFlag = true;
                        taskDown.cancel(true);
                    });
            downProg.show();
        }

        @Override
        protected Integer doInBackground(Integer... values)
        {
            // Every row uses the same temp file name under files/download/, so each download
            // overwrites the previous temp file.
            String  remote_download_url, local_target_file,
                    target_file = (target.equals("0") ? "preaching.mp4" : target.equals("1") ? "preaching.pdf" : target.equals("2") ? "preaching.html" : "");;

            for (int i = 0; i < preach_no.length; i++) {
                if (cancelFlag) break;

                String tmp_no = preach_no[i];
                remote_download_url = remote_download_urls[i];
                local_target_file = local_target_files[i];

                currId = i;
                // The title uses "preach_" and the unpadded number, so row "7" shows "preach_" +
                // lang_snm + "7.mp4", while the stored file uses "growing_" and "07".
                switch (target) {
                    case "0": currFileName = "preach_" + lang_snm + tmp_no + ".mp4"; break;
                    case "1": currFileName = "preach_" + lang_snm + tmp_no + ".pdf"; break;
                    case "2": currFileName = "preach_" + lang_snm + tmp_no + ".html"; break;
                }
                runOnUiThread(changeMessage);


                // Resets the per-file state so that the previous file's finished state (downVal
                // 100, stopFlag true) doesn't skip this row's loop.
                downVal = 0; stopFlag = false;
                File file = new File(getFilesDir() + "/download/", target_file);

                // skip files the server does not have
                try {
                    // A non-200 HEAD response skips only this row. An exception here is printed,
                    // and the GET attempt still runs.
                    URL urlCheck = new URL(remote_download_url);
                    HttpURLConnection huc = (HttpURLConnection) urlCheck.openConnection();
                    huc.setRequestMethod("HEAD");

                    if (huc.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An attempt that ends short of the full length without a flag set is retried from
                // the start after a 1 s pause, as long as it got further than the attempt before.
                int retry = 0, lastLength = -1;
                // One pass per attempt. The loop ends on a full file, a stop or cancel flag, or
                // task cancellation.
                while (!stopFlag && !cancelFlag && downVal < 100 && !isCancelled()) {
                    InputStream in = null; FileOutputStream fout = null; HttpURLConnection urlConnection = null;
                    try {

                        if (retry > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        retry++;

                        URL url = new URL(remote_download_url);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();

                        // getContentLength returns -1 when the server gives no length, and the
                        // dialog maximum then becomes -1.
                        int totalLength = urlConnection.getContentLength();
                        downProg.setMax(totalLength);


                        // If the stored path doesn't exist, the IOException thrown below is caught
                        // at the end of the loop and returns 0. That ends the whole batch, not
                        // just this row.
                        Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");
                        if (!new File(Common.MY_STORAGE_PATH).exists()) {
                            stopFlag = true; errFlag = true;
                            errMsg = getString(R.string.err_cant_file_storage);
                            throw new IOException("The Path Not Exist: " + Common.MY_STORAGE_PATH);
                        }

                        StatFs statFs = new StatFs(Common.MY_STORAGE_PATH);
                        DLog.v(TAG, "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);
                        // The block size is widened to long before multiplying, so the free-space
                        // figure can't overflow an int.
                        long MEMORY = statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
                        DLog.v(TAG, "MEMORY: " + MEMORY);
                        // Free space must exceed twice the file length, so a 100 MB file needs
                        // more than 200 MB free. With a length of -1, any positive free space
                        // passes. Too little space sets cancelFlag and ends the batch.
                        if (MEMORY > (long) totalLength * 2) {
                            in = urlConnection.getInputStream();
                            fout = new FileOutputStream(file);

                            int length = 0, bytes = 2048;
                            byte[] buffer = new byte[bytes];

                            // Reading stops at end of stream, when length reaches totalLength, or
                            // when any cancel or stop flag is set.
                            while ((bytes = in.read(buffer)) != -1 && !isCancelled() && length != totalLength && !cancelFlag && !stopFlag) {
                                length += bytes;
                                fout.write(buffer, 0, bytes);

                                // For example, 512 KB read of 2048 KB gives 25.
                                downVal = (int) ((float) length / (float) totalLength * 100);
                                publishProgress(length);
                            }

                            fout.flush();
                            fout.close();

                            in.close();

                            // For example, an attempt that reads 0 bytes after lastLength -1 is
                            // retried because 0 > -1. A second attempt that reads 0 bytes gives 0
                            // <= 0, which stops this file with an error.
                            if (length != totalLength && length <= lastLength) {
                                stopFlag = true; errFlag = true;
                                errMsg = getString(R.string.err_file_not_download);
                            }
                            lastLength = length;

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Only a full-length download, or one read to its end when the length is
                            // unknown, counts. The temp file is deleted and the row marked "1" only
                            // when the copy returns true. success_cnt also rises only then.
                            if (length == totalLength || (totalLength < 0 && bytes == -1)) {
                                stopFlag = true;
                                try {
                                    boolean result = Common.copyfile(file, new File(local_target_file));
                                    if (result) {
                                        file.delete();
                                        AcademyDBComm.updatePreachDownload(AllPreachingDownload.this, Integer.toString(lang_id), preach_no[i], "1", target);
                                        success_cnt++;
                                    }
                                }catch(Exception e)                                { e.printStackTrace(); errFlag = true; errMsg = getString(R.string.err_file_not_download); }
                            }

                            // After a cancel during the read, the method returns before the file
                            // is counted or another row starts.
                            if (cancelFlag) return 0;
                        }else {
                            errFlag = true; stopFlag = true;
                            cancelFlag = true;
                            errMsg = getString(R.string.err_insufficient_space);
                        }
                    } catch (IOException e) {
                        // Any IOException on an attempt closes the streams and returns 0, which
                        // ends the whole batch. An errMsg set earlier, such as the storage-path
                        // message, is kept.
                        try { if (fout != null) fout.close(); } catch (IOException ignored) {}
                        try { if (in != null) in.close(); } catch (IOException ignored) {}
                        if (urlConnection != null) urlConnection.disconnect();
                        errFlag = true;
                        if (errMsg == null) errMsg = getString(R.string.err_file_not_download);
                        DLog.v(TAG, e.getMessage());
                        return 0;
                    }

                    // Uses long arithmetic so that max × percent can't overflow, for example
                    // 300000000 × 100.
                    publishProgress((int) ((long) downProg.getMax() * downVal / 100));
                }

            }
            // Returns the last file's percent. onPostExecute doesn't read it.
            return downVal;
        }

        /**
         * Runs on the UI thread with the byte count passed to publishProgress.
         */
        protected void onProgressUpdate(Integer... values) { downProg.setProgress(values[0]); }

        /**
         * The dialog is dismissed before the toast. errMsg is shown only when errFlag is set.
         */
        protected void onPostExecute(Integer result) {
            DLog.v(TAG,"onPostExecute, " + errFlag);
            downProg.dismiss();
            if (errFlag) makeToast(errMsg);
            Finish();
        }

        /**
         * After cancel(true), AsyncTask calls this method instead of onPostExecute, so Finish
         * still runs.
         */
        protected void onCancelled() {
            Finish();
        }
    }

    /**
     * Posted from the background thread through runOnUiThread. With currId 2 and 10 rows, the
     * message shows "( 3 / 10 )".
     */
    private final Runnable changeMessage = new Runnable()
    {
        @Override
        public void run() {
            DLog.v(TAG, currFileName);
            downProg.setTitle(currFileName);
            downProg.setMessage(getString(R.string.title_downloading) +" ...   ( " + (currId+1) + " / " + strTotalFileCnt + " )");
        }
    };
}
