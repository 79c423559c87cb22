/*
 * Downloads a batch of mp4 files for one language and records each completed file in the database.
 * onCreate turns database rows into parallel arrays of remote URLs and local paths, and checks
 * that every path stays inside the data directory. It then starts an AsyncTask that fetches each
 * file to a temporary file, retrying until it is complete, and copies it to its target. The flags
 * stopFlag, cancelFlag and errFlag are shared by the network listeners, the cancel button and the
 * background loop, and they decide when a retry, the batch or the activity ends. The activity
 * returns RESULT_OK when at least one file succeeded, and -100 when there is nothing to download
 * or a path falls outside the data directory.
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
import android.util.Log;
import android.view.Gravity;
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

public class AllMp4Download extends BaseActivity {
    private final String TAG = "AllMp4Download";
    private String  errMsg;
    private ProgressDialog downProg;
    private AccumulateTask taskDown;
    /**
     * Posted from the background thread through runOnUiThread, so that the dialog is only changed
     * on the UI thread. The counter is 1-based: with currId 0 and 12 files it shows "( 1 / 12 )".
     */
    private final Runnable changeMessage;
    private int     currId, lang_id, downVal;
    private String  currFileName, target, lang_snm, strTotalFileCnt;
    /**
     * Parallel arrays that share one index per file. They are filled in onCreate and set to null
     * in Finish.
     */
    private String  [] sermon_mose_no, remote_download_urls, local_target_files, mp4_version_cd;
    /**
     * stopFlag ends the retry loop for the current file, cancelFlag ends the whole batch, and
     * errFlag makes onPostExecute show errMsg.
     */
    private boolean stopFlag=false, errFlag=false, cancelFlag=false, isConnected;
    private int     success_cnt=0;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private String  DOWN_TRUTH_URL = "http://vod.media.example/academy/truth/";

    public AllMp4Download() {
        changeMessage = new Runnable() {
            public void run() {
                downProg.setTitle(currFileName);
                downProg.setMessage(getString(R.string.title_downloading) + " ...   ( " + (currId + 1) + " / " + strTotalFileCnt + " )");
            }
        };
    }


    /**
     * Used only below API 21. Below API 23 it reads NetworkInfo; from API 23 only a cellular or
     * Wi-Fi transport counts as connected. If connMgr is null, isConnected keeps its previous
     * value. A lost connection sets all three flags so that the background loop exits at its next
     * check.
     */
    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                if (Build.VERSION.SDK_INT < 23) {
                    final NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
                    isConnected = nwInfo != null && nwInfo.isConnected();
                } else {
                    final Network nw = connMgr.getActiveNetwork();
                    if (nw != null) {
                        final NetworkCapabilities actNw = connMgr.getNetworkCapabilities(nw);
                        isConnected = actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    } else {
                        isConnected = false;
                    }
                }
            }

            if(!isConnected) {
                errFlag = true;
                stopFlag = true;
                cancelFlag = true;
                if (downProg != null) {
                    downProg.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent 	= getIntent();
        lang_snm 		= intent.getStringExtra("lang_snm");
        lang_id 		= intent.getIntExtra("lang_id", 0);
        final boolean 
        all_download_yn	= intent.getBooleanExtra("all_down_yn", false);
        target 			= intent.getStringExtra("target");
        
		// Each row holds the sermon number at index 0 and the mp4 version code at index 1.
		String [][] down_data = AcademyDBComm.GetAllMp4Files(this, Integer.toString(lang_id), all_download_yn, target);

		// A null result leaves nothing to download, so the activity returns -100 before any
		// directory or listener is set up.
		if(down_data == null) {
			 setResult(-100, getIntent());
             finish();
             return;
		}

        strTotalFileCnt = Integer.toString(down_data.length);

        sermon_mose_no = new String[down_data.length];
        remote_download_urls = new String[down_data.length];
        local_target_files = new String[down_data.length];
        mp4_version_cd = new String[down_data.length];

        for(int i=0; i<down_data.length; i++) {
            sermon_mose_no[i] = down_data[i][0];
            mp4_version_cd[i] = down_data[i][1];

            String sermon_no = sermon_mose_no[i];
            // Pads single digits only: "7" becomes "07", giving "truth_" + lang_snm + "07.mp4".
            // "12" is left unchanged.
            if(sermon_no.length() == 1) {
                sermon_no = "0" + sermon_no;
            }
            String target_file = "truth_" + lang_snm + sermon_no +".mp4";
            remote_download_urls[i] = DOWN_TRUTH_URL + lang_snm + "/" + target_file;
            local_target_files[i] = Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/truth/" + target_file;
        }

        // Every local path must resolve inside the data directory. A lang_snm or sermon number
        // containing ".." would fail this check and end the activity with -100 before mkdir runs.
        File dataDir = new File(Common.MY_STORAGE_PATH + "/data/");
        File downDir = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm);
        boolean pathsInDataDir = isInsideDir(dataDir, downDir);
        for (int i = 0; pathsInDataDir && i < local_target_files.length; i++) {
            pathsInDataDir = isInsideDir(dataDir, new File(local_target_files[i]));
        }
        if (!pathsInDataDir) {
            setResult(-100, getIntent());
            finish();
            return;
        }

        // mkdir creates only this last level, so the data directory must already exist for it to
        // succeed.
        if(!downDir.exists()){
            downDir.mkdir();
        }

        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 21 a default NetworkRequest callback is used. onLost ignores the loss if
        // another network is still connected; otherwise it stops the batch and closes the
        // activity.
        if (Build.VERSION.SDK_INT >= 21) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest networkRequest = builder.build();
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    isConnected = true;
                }

                @Override
                public void onLost(Network network) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeInfo = cm != null ? cm.getActiveNetworkInfo() : null;
                    if (activeInfo != null && activeInfo.isConnected()) {
                        return;
                    }
                    isConnected = false;
                    stopFlag = true;
                    cancelFlag = true;
                    if (downProg != null) {
                        downProg.dismiss();
                    }
                    finish();
                }
            };
            connMgr.registerNetworkCallback(networkRequest, mNetworkCallback);
        } else {
            registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        taskDown = new AccumulateTask();
        taskDown.execute(100);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator keeps a sibling
     * such as "/x/database" from matching the base "/x/data", while "/x/data/en/truth/a.mp4"
     * matches. An IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Releases the arrays, cancels a task that is still running, and sets RESULT_OK only when
     * success_cnt > 0. Otherwise the activity's default result is left in place.
     */
    private void Finish() {
        sermon_mose_no = null;
        remote_download_urls = null;
        local_target_files = null;
        mp4_version_cd = null;
        if(taskDown != null && taskDown.getStatus() != AsyncTask.Status.FINISHED) {
            taskDown.cancel(true);
            taskDown = null;
        }

        if(success_cnt > 0) {
            setResult(RESULT_OK, getIntent());
        }

        unregisterNetwork();

        finish();
    }

    /**
     * Removes whichever listener onCreate registered. The callback is set to null, so a later call
     * from onDestroy after Finish does nothing. Below API 21 the exception covers a receiver that
     * was never registered because onCreate returned early.
     */
    private void unregisterNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            if(mNetworkCallback != null && connMgr != null) {
                connMgr.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
        } else {
            try {
                unregisterReceiver(connReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
        }
    }

    private class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Read on every download attempt to refresh the storage path.
         */
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by the back key. Its cancel button sets cancelFlag
            // and cancels the task, which leads to onCancelled instead of onPostExecute.
            downProg = new ProgressDialog(AllMp4Download.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setTitle(getString(R.string.menu_all_download));
            downProg.setMessage(getString(R.string.menu_all_download));
            downProg.setCancelable(false);
            downProg.setProgress(0);
            downProg.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.bt_cancel), (dialog, which) -> {
                        cancelFlag = true;
                        taskDown.cancel(true);
                    }
            );
            downProg.show();
        }

        @Override
        protected Integer doInBackground(Integer... maxVal) {
            int i, downSize;

            for(i=0; i < sermon_mose_no.length; i++) {
                if (cancelFlag) {
                    break;
                }
                String sermon_no = sermon_mose_no[i];
                String url 	= remote_download_urls[i];
                String target = local_target_files[i];
                String mp4_ver_cd = mp4_version_cd[i];

                // currId and currFileName are set before changeMessage is posted, because the
                // Runnable reads them.
                currId = i;
                currFileName = "truth_" + lang_snm + sermon_no +".mp4";

                runOnUiThread(changeMessage);
                downVal = 0;
                stopFlag = false;

                // One temporary file in the app's internal files directory is reused and
                // overwritten for every file in the batch.
                File downFile = new File(getFilesDir() + "/download/", "truth.mp4");

                // Skip files that are not available on the server
                try {
                    URL u = new URL(url);
                    HttpURLConnection http = (HttpURLConnection) u.openConnection();
                    http.setRequestMethod("HEAD");

                    int rescode = http.getResponseCode();
                    // A non-200 reply to the HEAD request marks an error and moves on to the next
                    // file. An exception during the check is only logged, and the download is
                    // still attempted.
                    if( rescode != HttpURLConnection.HTTP_OK) {
                        errFlag = true;
                        errMsg = getString(R.string.err_file_not_download);
                        continue;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Retry loop for one file. j counts attempts and adds a one-second pause before
                // every attempt except the first. An IOException that sets no flag makes the loop
                // try again.
                int j=0;
                while(!stopFlag && !cancelFlag && downVal < 100 && !isCancelled()) {
                    try {
                        if (j > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        j++;
                        URL urlCon = new URL(url);

                        HttpURLConnection con = (HttpURLConnection) urlCon.openConnection();
                        con.setRequestMethod("GET");
                        con.connect();
                        // getContentLength returns -1 when the server sends no length.
                        int fileSize = con.getContentLength();
                        downProg.setMax(fileSize);

                        // If the storage path from the preferences no longer exists, all flags are
                        // set and the thrown IOException is caught below. stopFlag then ends the
                        // loop and cancelFlag ends the batch.
                        Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");
                        if (!new File(Common.MY_STORAGE_PATH).exists()) {
                            stopFlag = true;
                            cancelFlag = true;
                            errFlag = true;
                            errMsg = getString(R.string.err_cant_file_storage);
                            throw new IOException("The Path Not Exist: " + Common.MY_STORAGE_PATH);
                        }
                        StatFs statFs = new StatFs(Common.MY_STORAGE_PATH);
                        DLog.v("AllMp4Download", "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);

                        long blockSize = statFs.getBlockSize();
                        // Free space is block size times available blocks. The file must be
                        // smaller than half of it: 50,000,000 bytes needs more than 100,000,000
                        // free. With an unknown size of -1 the test is freeMemory > -2, which
                        // always passes.
                        long freeMemory = blockSize * statFs.getAvailableBlocks();
                        DLog.v("AllMp4Download", "MEMORY: " + freeMemory);

                        if (freeMemory > (long) fileSize * 2) {
                            InputStream is = con.getInputStream();

                            FileOutputStream fos = null;
                            byte[] buf = new byte[2048];
                            int readCount = 0;
                            try {
                                fos = new FileOutputStream(downFile);
                                while ((downSize = is.read(buf)) != -1) {
                                    // The check runs before the write. Once readCount equals
                                    // fileSize, any further chunk is dropped, not written.
                                    if (isCancelled() || readCount == fileSize || cancelFlag || stopFlag) break;
                                    readCount += downSize;
                                    fos.write(buf, 0, downSize);
                                    // Percent of the known size: 25,000,000 of 50,000,000 bytes
                                    // gives 50.
                                    if (fileSize > 0) downVal = (int) ((float) readCount / (float) fileSize * 100);
                                    publishProgress(readCount);
                                }
                                fos.flush();
                            } finally {
                                // The nested finally blocks close the input stream and disconnect
                                // even if closing the output stream throws.
                                try {
                                    if (fos != null) fos.close();
                                } finally {
                                    is.close();
                                    con.disconnect();
                                }
                            }

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Only a read that reached the full content length, or the end of a
                            // stream of unknown length, is copied, recorded in the database and
                            // counted. Anything shorter stays in the retry loop.
                            if (readCount == fileSize || (fileSize < 0 && downSize == -1)) {
                                // Set before copying, so a failed copy also ends the retries for
                                // this file. A copyfile result of false is neither counted nor
                                // marked as an error.
                                stopFlag = true;
                                try {
                                    if (Common.copyfile(downFile, new File(target))) {
                                        boolean delete = downFile.delete();
                                        Log.d(TAG, "downTempFile : " + delete);
                                        AcademyDBComm.UpdMp4DownloadTruthInfo(AllMp4Download.this, Integer.toString(lang_id), sermon_no, mp4_ver_cd);
                                        success_cnt++;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errFlag = true;
                                    errMsg = getString(R.string.err_file_not_download);
                                }
                            }
                            // Returns 0 to onPostExecute when the batch was cancelled during this
                            // file.
                            if (cancelFlag) {
                                return 0;
                            }
                        } else {
                            // Too little space ends the whole batch, not just this file.
                            errFlag = true;
                            stopFlag = true;
                            cancelFlag = true;
                            errMsg = getString(R.string.err_insufficient_space);
                        }
                    } catch (IOException e) {
                        DLog.v(TAG, e.getMessage());
                    }
                    // Scales the percentage back to bytes. With downVal 50 and max 50,000,000 this
                    // gives 25,000,000. The long cast matters because 50 × 50,000,000 exceeds the
                    // int range.
                    publishProgress((int) ((long) downVal * downProg.getMax() / 100));
                }
            }

            // Only the progress value of the last file handled is returned.
            return downVal;
        }

        @Override
        protected void onProgressUpdate(Integer... downLen) {
            // Runs on the UI thread, receiving byte counts from publishProgress.
            downProg.setProgress(downLen[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Shows only the most recent errMsg, even if several files failed.
            DLog.v("AllMp4Download", "onPostExecute, " + errFlag);
            if(downProg != null) downProg.dismiss();
            if(errFlag) makeToast(errMsg);
            Finish();
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancel(true). The dialog is not dismissed here
            // and no error toast is shown.
            Finish();
        }
    }

    /**
     * Shows the message centred on screen for the long duration.
     */
    public void makeToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.v(TAG, "\tRESUME");
    }

    @Override
    public void onDestroy() {
        // cancelFlag is set first so that the background loop stops at its next check even if the
        // interrupt from cancel is not seen. The dialog is dismissed so it does not outlive the
        // activity's window.
        cancelFlag = true;
        if (taskDown != null) {
            taskDown.cancel(true);
        }
        unregisterNetwork();
        super.onDestroy();
        DLog.v(TAG, "\tDESTORY");
        if (downProg != null) {
            downProg.dismiss();
        }
    }

}
