/*
 * Downloads one preaching audio file for a language into a temporary folder on external storage,
 * then copies it into that language's preaching folder and records the download in the database.
 * onCreate reads the intent extras, registers a connectivity watcher and starts AccumulateTask.
 * The task shows a progress dialog, checks the remote file with a HEAD request, and repeats a GET
 * until the file is complete, stopped or cancelled; onPostExecute then does the copy, the delete
 * and the database update. The network watchers, the cancel button and the task all share state
 * through stopFlag, errFlag and errMsg. RESULT_OK is set only when both the copy and the database
 * update succeed.
 */
package org.teltevik.wmcsermon.util;

import android.app.Activity;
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
import android.os.Bundle;
import android.os.Environment;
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

public class PreachingFileDownload extends BaseActivity {
    private final String TAG = "PreachingFileDownload";

    private String lang_snm;
    private String fileName;
    private int lang_id;
    private String preach_no;
    private String mp3_version_cd;
    private String script_yn;


    private ProgressDialog downProg;
    private int downVal;
    private File downTempFile;
    private boolean downloadSuccess = false;
    private String errMsg;

    /**
     * stopFlag ends the download loop and is set on success, cancel, network loss, insufficient
     * space and destroy; errFlag tells onPostExecute to show errMsg instead of installing the
     * file.
     */
    private boolean stopFlag = false;
    private boolean errFlag  = false;

    private boolean isConnected;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private AccumulateTask taskDown;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // turn off screen auto off
        Intent i = getIntent();
        lang_snm = i.getStringExtra("lang_snm");
        fileName = i.getStringExtra("fileName");
        lang_id = i.getIntExtra("lang_id", 0);
        preach_no = i.getStringExtra("preach_no");
        // The default of 1 maps to script_yn "2" and leaves mp3_version_cd null. A value of 0
        // gives "1" with the PREACH_VERSION extra, and 2 gives "0" with the mp3_version_cd extra.
        // Any other value leaves both fields null.
        int versionCd = i.getIntExtra("script_yn", 1);
        if (versionCd == 0) {
            script_yn = "1";
            mp3_version_cd = i.getStringExtra("PREACH_VERSION");
        } else if (versionCd == 1) {
            script_yn = "2";
        } else if (versionCd == 2) {
            script_yn = "0";
            mp3_version_cd = i.getStringExtra("mp3_version_cd");
        }

        // This uses whatever Common.MY_STORAGE_PATH holds now; the task reloads it from
        // preferences later. mkdir creates only the last directory, so the parent folders must
        // already exist.
        File fileLang = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/preaching/");
        if (!fileLang.exists())
            fileLang.mkdir();

        // The temporary file sits apart from the destination folder and is deleted only after a
        // successful copy.
        downTempFile = new File(Environment.getExternalStorageDirectory() + "/data/org.teltevik.wmcsermon/download/" + fileName);

        // 네트워크 상태 확인 : 상태가 변경되면 처리될 수 있도록
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // API 21 and later get a NetworkCallback for any network; older devices get the
        // CONNECTIVITY_ACTION broadcast receiver. onDestroy must unregister whichever one was
        // chosen here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    isConnected = true;
                }

                @Override
                public void onLost(Network network) {
                    isConnected = false;
                    stopFlag = true;
                    if (downProg != null)
                        downProg.dismiss();
                    finish();
                }
            };
            manager.registerNetworkCallback(builder.build(), mNetworkCallback);
        } else {
            registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        taskDown = new AccumulateTask();
        taskDown.execute(100);
    }

    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                // Below API 23 the active NetworkInfo decides. From API 23 on, the active network
                // counts as connected only if it has cellular or Wi-Fi transport, so other
                // transports read as disconnected.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                    isConnected = activeNetwork != null && activeNetwork.isConnected();
                } else {
                    Network network = connMgr.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities nc = connMgr.getNetworkCapabilities(network);
                        isConnected = nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    } else {
                        isConnected = false;
                    }
                }
            }

            // 다운로드 중에 네트워크 끊어진 상황
            if (!isConnected) {
                errFlag = true;
                stopFlag = true;
                if (downProg != null)
                    downProg.dismiss();

                finish();
            }
        }
    };


    public class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The "wmc_sermon" preferences supply the storage path that each download pass reloads.
         */
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", Activity.MODE_PRIVATE);

        protected void onPreExecute() {
            // downVal is reset to 0 so the loop condition downVal < 100 holds on the first pass.
            downVal = 0;

            downProg = new ProgressDialog(PreachingFileDownload.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setMessage(getString(R.string.title_preaching_download));
            downProg.setCancelable(false);
            downProg.setProgress(0);

            // The cancel button sets stopFlag before cancelling, so the loop also exits between
            // reads. After cancel, onCancelled runs instead of onPostExecute.
            downProg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel),
                    (dialog, which) -> {
                        stopFlag = true;
                        cancel(true);
                        finish();
                    });

            downProg.show();
        }

        @Override
        protected Integer doInBackground(Integer... value) {
            try {
                // A non-200 answer to the HEAD request ends the task with an error before any
                // bytes are fetched.
                HttpURLConnection conn = (HttpURLConnection) new URL("http://media.example/academy/android/growing/" + lang_snm + "/" + fileName).openConnection();
                conn.setRequestMethod("HEAD");
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errFlag = true;
                    errMsg = getString(R.string.err_file_not_download);
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean waiting = false;
            long memory;
            StatFs stat;

            // A pass that ends without success is retried and restarts from byte zero, overwriting
            // the temporary file.
            while ((!stopFlag) && (downVal < 100) && (!isCancelled())) {
                try {
                    // every retry after the first attempt waits a second
                    if (waiting) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    waiting = true;

                    URL url = new URL("http://media.example/academy/android/growing/" + lang_snm + "/" + fileName);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    // getContentLength gives -1 when the server sends no length, so the dialog
                    // maximum becomes -1.
                    int fileLength = urlConnection.getContentLength();
                    downProg.setMax(fileLength);

                    // Memory
                    Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");
                    if (!new File(Common.MY_STORAGE_PATH).exists()) {
                        errFlag = true;
                        errMsg = getString(R.string.err_cant_file_storage);
                        return -1;
                    }
                    stat = new StatFs(Common.MY_STORAGE_PATH);
                    DLog.v(TAG, "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);

                    // Free space is available blocks times block size, for example 5000 blocks of
                    // 4096 bytes, which gives 20,480,000 bytes.
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    memory = availableBlocks * blockSize;
                    DLog.v(TAG, "MEMORY: " + memory);

                    // Space must exceed twice the file size, because the temporary file and the
                    // copied file exist together until the delete. A 10 MB file needs more than 20
                    // MB free. With an unknown length of -1 this test always passes.
                    if (memory > ((long) fileLength * 2)) {
                        InputStream input = urlConnection.getInputStream();
                        FileOutputStream outputStream = null;

                        byte[] data = new byte[2048];
                        int downTotal = 0, count;

                        try {
                            outputStream = new FileOutputStream(downTempFile);
                            while ((count = input.read(data)) != -1) {
                                if (isCancelled())
                                    break;

                                // Reading stops once the byte count equals the advertised length,
                                // even if the stream has more data.
                                if (downTotal == fileLength)
                                    break;
                                else if (stopFlag)
                                    break;

                                downTotal += count;
                                outputStream.write(data, 0, count);

                                // The guard keeps an unknown or zero length from producing a bad
                                // percentage. For example, 512000 of 1024000 bytes gives downVal
                                // 50. With an unknown length downVal stays 0, so the end of the
                                // stream decides success instead.
                                if (fileLength > 0)
                                    downVal = (int) ( ((float) downTotal / (float) fileLength) * 100 );
                                publishProgress(downTotal);

                                waiting = true;
                            }

                            outputStream.flush();
                        } finally {
                            if (outputStream != null)
                                outputStream.close();
                            input.close();
                            urlConnection.disconnect();
                        }

                        // Success means the byte count matched the header, or the length was
                        // unknown and the stream ended with count -1. A break on cancel or
                        // stopFlag leaves count positive, so neither case holds.
                        if (downTotal == fileLength || (fileLength < 0 && count == -1)) {
                            downloadSuccess = true;
                            stopFlag = true;
                        }
                    }
                    // INSUFFICIENT SPACE
                    else {
                        errFlag = true;
                        stopFlag = true;
                        errMsg = getString(R.string.err_insufficient_space);
                    }
                } catch (IOException e) {
                    // An IOException ends the task at once with the download error message; there
                    // is no retry.
                    errFlag = true;
                    errMsg = getString(R.string.err_file_not_download);
                    return -1;
                }

                // The percentage is turned back into bytes for the dialog: 50 with a max of
                // 1024000 gives 512000. The long product avoids int overflow on large files.
                publishProgress((int) ((long) downVal * downProg.getMax() / 100));
            }
            return downVal;
        }

        protected void onProgressUpdate(Integer... value) {
            downProg.setProgress(value[0]);
        }

        protected void onPostExecute(Integer result) {
            DLog.v(TAG, "onPostExecute, " + errFlag);
            downProg.dismiss();

            // The error path finishes the activity, but the downloadSuccess check below still
            // runs. The shown paths never set errFlag and downloadSuccess together.
            if (errFlag) {
                makeToast(errMsg);

                // 해당 Activity 종료.
                stopFlag = true;
                cancel(true);
                finish();
            }

            if (downloadSuccess) {
                //  END : Download completed
                boolean state = false;

                //  1. move downlaod file to download destination
                File newFile = new File(Common.MY_STORAGE_PATH + "/data/" +  lang_snm + "/preaching/" + fileName);
                // Installation is copy-then-delete, so the temporary file survives if the copy
                // fails.
                boolean copyTempToDest = Common.copyfile(downTempFile, newFile);

                if (copyTempToDest) {
                    //  2. file delete from temp download
                    downTempFile.delete();

                    //  3. update database
                    state = AcademyDBComm.updatePreachDownload(PreachingFileDownload.this, Integer.toString(lang_id),
                            preach_no, mp3_version_cd, script_yn);

                    //  4. program activate
                    if (state) {
                        // The launching intent is returned unchanged, so the caller gets back the
                        // extras it sent.
                        Intent result_intent = getIntent();
                        setResult(RESULT_OK, result_intent);
                    }
                }
            }

            // Every outcome that reaches onPostExecute closes the activity.
            finish();
        }

        @Override
        protected void onCancelled() {
            downProg.dismiss();
            finish();
        }
    }


    public void makeToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume(){
        super.onResume();
        DLog.v(TAG, " RESUME");
    }

    @Override
    public void onStop(){
        super.onStop();
        DLog.v(TAG, " STOP");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        DLog.v(TAG, " onDestroy");
        // Setting stopFlag and cancelling the task lets the background loop exit at its next check
        // once the activity is gone.
        stopFlag = true;
        if (taskDown != null)
            taskDown.cancel(true);

        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkCallback != null && manager != null)
                manager.unregisterNetworkCallback(mNetworkCallback);

        } else {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, and that case is ignored here.
                unregisterReceiver(connReceiver);

            } catch (IllegalArgumentException ignored) {

            }
        }

        if (downProg != null)
            downProg.dismiss();
    }
}
