/*
 * Downloads one video file over HTTP into a temporary file in app-private storage, then copies it
 * into a per-language truth folder on the configured storage and records the download in the
 * database. onCreate reads the request from the launching Intent, starts a connectivity watcher
 * and runs AccumulateTask, whose background loop retries the GET once per second. The loop ends
 * when progress reaches 100, stopFlag is set or the task is cancelled. The network watchers, the
 * dialog's cancel button and the task share stopFlag, errFlag, errMsg, downVal and
 * downloadSuccess, which onPostExecute reads to show an error toast or return RESULT_OK.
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

public class Mp4Download2 extends BaseActivity {

    private final String TAG = "Mp4Download2";
    private String elohim_title;

    private ProgressDialog downProg;

    /**
     * Percent of the current attempt, 0 to 100, computed as total / max * 100; for example 512000
     * of 1024000 bytes gives 50, and reaching 100 ends the download loop.
     */
    private int downVal;

    /**
     * Temporary target under getFilesDir()/download named by fileName; each attempt overwrites it,
     * and it is deleted only after a successful copy to storage.
     */
    private File downTempFile;
    private String truth_no;
    private String mose_no;
    private String mov_version_cd;

    private String target;

     private String errMsg;
    private String sermon_no;
    private String lang_snm;
    private String fileName;
    /**
     * Set only after both the copy into the truth folder and the database update succeed;
     * onPostExecute then returns RESULT_OK.
     */
    private boolean downloadSuccess = false;
    /**
     * Checked by both the outer retry loop and the inner read loop, so setting it from a callback,
     * the cancel button or onDestroy stops the download.
     */
    private boolean stopFlag = false;
    /**
     * When set, errMsg holds the text that onPostExecute shows as a toast.
     */
    private boolean errFlag = false;
    private int lang_id;
    /**
     * Written by whichever connectivity watcher onCreate registers.
     */
    private boolean isConnected;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private AccumulateTask taskDown;
    /**
     * Request URLs are built as this base plus lang_snm, a slash and fileName.
     */
    private String DOWN_TRUTH_URL = "http://media.example/academy/truth/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on so a long download is not interrupted by the device sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent i_rcvd = getIntent();

        lang_snm      = i_rcvd.getStringExtra("lang_snm");
        fileName      = i_rcvd.getStringExtra("fileName");
        lang_id       = i_rcvd.getIntExtra("lang_id",0);
        elohim_title  = i_rcvd.getStringExtra("elohim_title") != null ? i_rcvd.getStringExtra("elohim_title") : "";
        truth_no      = i_rcvd.getStringExtra("truth_no");
        target        = "TRUTH";
        mov_version_cd  = i_rcvd.getStringExtra("mov_version_cd");

        // mkdir creates only the last level, so data/<lang_snm> is created only if
        // MY_STORAGE_PATH/data already exists; the result is just logged.
        File directory = new File(Common.MY_STORAGE_PATH+"/data/"+lang_snm);
        if(!directory.exists()){
            boolean res = directory.mkdir();
            Log.d(TAG, "Return Dir Mark: "+res);
        }

        String tmp_path = this.getFilesDir()+"/download/";

        downTempFile = new File(tmp_path, fileName);

        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Lollipop and later use a NetworkCallback; onLost stops and finishes without setting
        // errFlag, so no toast is shown for a lost network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            connMgr.registerNetworkCallback(
                    builder.build(),
                    mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(final Network network) {
                            isConnected = true;
                        }
                        @Override
                        public void onLost(final Network network) {
                            isConnected = false;
                            stopFlag = true;
                            if (downProg != null) downProg.dismiss();
                            finish();
                        }
                    }
            );
        } else {
            // Older versions listen for connectivity broadcasts through connReceiver instead.
            registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // The argument 100 is passed to execute but doInBackground does not read it.
        taskDown = new AccumulateTask();
        taskDown.execute(100);
    }

    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // If the ConnectivityManager is null, isConnected keeps its previous value, which
            // defaults to false, so the activity is finished.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    isConnected = activeNetwork != null && activeNetwork.isConnected();
                } else {
                    Network network = cm.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                        // On Marshmallow and later only cellular or Wi-Fi transports count as
                        // connected.
                        isConnected = capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    } else {
                        isConnected = false;
                    }
                }
            }
            // A disconnection sets the error, stops both loops and finishes; onDestroy then
            // cancels the task.
            if (!isConnected) {
                errFlag = true;
                errMsg = getString(R.string.err_file_not_download);
                stopFlag = true;
                if (downProg != null) downProg.dismiss();
                finish();
            }
        }
    };

    /**
     * Canonical paths resolve ".." and symlinks before comparing, and the appended separator stops
     * "/x/download2/f" from matching "/x/download"; a fileName of "../f.mp4" therefore returns
     * false, as does any IOException.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void makeToast(String message){
        Toast toast;
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void onResume(){
        super.onResume();
        DLog.v(TAG, "RESUME");
    }

    /**
     * Setting stopFlag and calling cancel(true) ends the background loop, then whichever watcher
     * onCreate registered is removed; an IllegalArgumentException from an unregistered receiver is
     * ignored.
     */
    public void onDestroy(){
        super.onDestroy();

        DLog.v(TAG,"onDestroy");
        stopFlag = true;
        if (taskDown != null) taskDown.cancel(true);

        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkCallback != null && connMgr != null) {
                connMgr.unregisterNetworkCallback(mNetworkCallback);
            }
        } else {
            try {
                unregisterReceiver(connReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (downProg != null) downProg.dismiss();
    }

    public class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Read once when the task is constructed; doInBackground reloads the storage path from it
         * on every attempt.
         */
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);
        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable by back or outside touch, so the Cancel button is the
            // only way the user can stop the download.
            downVal = 0;
            downProg = new ProgressDialog(Mp4Download2.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setTitle(elohim_title);
            downProg.setMessage(getString(R.string.title_growing_mov_download)+"...");
            downProg.setCancelable(false);
            downProg.setProgress(0);
            downProg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopFlag = true;
                    cancel(true);
                    finish();
                }
            });
            downProg.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            String DOWN_URL = DOWN_TRUTH_URL;

            // Rejects a fileName that would place the temporary file outside
            // getFilesDir()/download.
            if (!isInsideDir(new File(getFilesDir(), "download"), downTempFile)) {
                errFlag = true;
                errMsg = getString(R.string.err_file_not_download);
                return -1;
            }

            try {
                // 파일 존재 유무 확인(제목, 강도번호 틀려서 없는 파일 다운로드를 시도한다면...)
                HttpURLConnection con = (HttpURLConnection) new URL(DOWN_URL+lang_snm+"/"+fileName).openConnection();
                // A non-200 reply ends the task with -1 and an error; an exception here is only
                // printed, so the GET loop still runs.
                con.setRequestMethod("HEAD");
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errFlag = true;
                    errMsg = getString(R.string.err_file_not_download);
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int cnt = 0;

            // cnt makes every attempt after the first wait one second, so failed attempts are
            // retried at that pace.
            while (!stopFlag && downVal < 100 && !isCancelled()) {

                try {
                    if(cnt > 0){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    cnt++;
                    HttpURLConnection con = (HttpURLConnection) new URL(DOWN_URL+lang_snm+"/"+fileName).openConnection();
                    con.setRequestMethod("GET");
                    con.connect();
                    // getContentLength returns -1 when the server sends no length, and completion
                    // then depends on reaching the end of the stream.
                    int max = con.getContentLength();
                    downProg.setMax(max);

                    // If the configured storage path does not exist, the thrown IOException is
                    // caught below, and stopFlag prevents any retry.
                    Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");
                    if (!new File(Common.MY_STORAGE_PATH).exists()) {
                        stopFlag = true;
                        errFlag = true;
                        errMsg = getString(R.string.err_cant_file_storage);
                        throw new IOException("The Path Not Exist: " + Common.MY_STORAGE_PATH);
                    }

                    StatFs stat = new StatFs(Common.MY_STORAGE_PATH);

                    DLog.v(TAG,"MY_STORAGE_PATH: "+Common.MY_STORAGE_PATH);
                    long bytesAvailable = 0;
                    // Free space is blockSize * availableBlocks; for example 4096 * 250000 gives
                    // 1024000000 bytes.
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    bytesAvailable = blockSize * availableBlocks;

                    DLog.v(TAG,"MEMORY: "+bytesAvailable);

                    // Requires more than twice the content length free: a 400 MB file needs over
                    // 800 MB; with an unknown length of -1 the limit is -2 and always passes.
                    if (bytesAvailable > (long) max * 2) {
                        InputStream input = null;
                        FileOutputStream fos = null;
                        int total = 0;
                        int count = 0;
                        try {
                            input = con.getInputStream();

                            fos = new FileOutputStream(downTempFile);
                            byte[] data = new byte[2048];

                            // Reading stops at end of stream, on cancel or stop, or once total
                            // equals max; progress is published in bytes to match setMax.
                            while ((count = input.read(data)) != -1 && !isCancelled() && total != max && !stopFlag) {
                                total += count;
                                // writing data to file
                                fos.write(data, 0, count);
                                downVal = (int)(((float)total / max) * 100);
                                publishProgress(total);
                            }

                            // The finally block closes both streams again and ignores close
                            // errors, then disconnects.
                            fos.flush();
                            fos.close();
                            input.close();
                        } finally {
                            if (fos != null) {
                                try { fos.close(); } catch (IOException ignored) { }
                            }
                            if (input != null) {
                                try { input.close(); } catch (IOException ignored) { }
                            }
                            con.disconnect();
                        }

                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Only an exact byte count, or the end of a stream of unknown length, counts
                        // as complete. Success then needs both the copy and the database update
                        // before downloadSuccess is set.
                        if (total == max || (max < 0 && count == -1)) {
                            // stopFlag ends the retry loop whether or not the copy succeeds; a
                            // copy that returns false without an exception leaves both errFlag and
                            // downloadSuccess false, so the activity finishes silently.
                            stopFlag = true;
                            try {

                                // The truth folder is resolved from the freshly loaded storage
                                // path, and isInsideDir rejects a fileName that escapes it.
                                File truthDir = new File(Common.MY_STORAGE_PATH+"/data/"+lang_snm+"/truth/");
                                File file = new File(truthDir, fileName);

                                if (!isInsideDir(truthDir, file)) {
                                    errFlag = true;
                                    errMsg = getString(R.string.err_file_not_download);
                                } else if (Common.copyfile(downTempFile, file)) {
                                    Log.d(TAG," downTempFile : "+downTempFile.delete());
                                    AcademyDBComm.UpdMp4DownloadTruthInfo(Mp4Download2.this, Integer.toString(lang_id), truth_no, mov_version_cd);
                                    downloadSuccess = true;
                                }
                            } catch (Exception e) {
                                errFlag = true;
                                errMsg = getString(R.string.err_file_not_download);
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Not enough space stops the loop with an error instead of retrying.
                        errFlag = true;
                        stopFlag = true;
                        errMsg = getString(R.string.err_insufficient_space);
                    }
                } catch (IOException e) {
                    // Other I/O failures are only logged, and the loop retries after one second
                    // unless stopFlag was set.
                    DLog.v(TAG, e.getMessage());
                }
                // Converts percent back to bytes for the dialog; the long cast avoids overflow,
                // since 50 * 1024000000 exceeds the int range.
                publishProgress((int) ((long) downVal * downProg.getMax() / 100));
            }
            // Returns -1 from the guards and otherwise the last percent; onPostExecute does not
            // use the value.
            return downVal;
        }

        protected void onProgressUpdate(Integer... progress) {
            // Values are byte counts, matching the maximum set from the content length.
            downProg.setProgress(progress[0]);
        }

        /**
         * An error shows the toast and finishes; a success returns the launching Intent with
         * RESULT_OK before the final finish.
         */
        protected void onPostExecute(Integer result) {

            DLog.v(TAG,"onPostExecute, "+errFlag);
            if(downProg != null) downProg.dismiss();
            if(errFlag){
                makeToast(errMsg);
                stopFlag = true;
                cancel(true);
                finish();
            }
            if(downloadSuccess){
                Intent returnIntent = getIntent();
                setResult(RESULT_OK,returnIntent);
            }

            finish();

        }

        /**
         * After cancel(true) this runs instead of onPostExecute, so no toast or result is set; it
         * only dismisses the dialog and finishes.
         */
        protected void onCancelled() {
            if(downProg != null) downProg.dismiss();
            finish();
        }
    }
}
