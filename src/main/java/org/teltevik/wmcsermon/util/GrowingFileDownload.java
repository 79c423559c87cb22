/*
 * Downloads one file for one language into a private temporary file while a progress dialog is
 * shown, then copies it into the growing or supple folder under the shared storage path and
 * records the download in the database. onCreate reads the intent extras, checks and creates the
 * target folders, registers a connectivity listener and starts AccumulateTask. The task, the
 * dialog's cancel button and the connectivity listeners share stopFlag, errFlag, errMsg, downVal
 * and downloadSuccess, and any of them can end the loop or finish the activity. RESULT_OK is set
 * only when both the copy and the database update succeed.
 */
package org.teltevik.wmcsermon.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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

public class GrowingFileDownload extends BaseActivity
{

    private String lang_snm, fileName;
    private int lang_id;
    private boolean isConnected;
    /**
     * downloadSuccess is set only when the received byte count matches the Content-Length, or the
     * length is unknown and the stream ended. errFlag with errMsg makes onPostExecute show a
     * toast. stopFlag ends the download loop from any thread.
     */
    private boolean downloadSuccess = false, stopFlag = false, errFlag = false;
    private ProgressDialog downProg ;
    /**
     * Percentage from 0 to 100 of the bytes received in the current attempt; the download loop
     * keeps retrying until it reaches 100.
     */
    private int downVal;
    private File downTempFile;
    private final String TAG = "GrowingFileDownload";
    private String growing_no, preaching_title, title_msg, script_yn, mp3_version_cd, errMsg;

    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private AccumulateTask taskDown;

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        //스크린 OFF 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        lang_snm = intent.getStringExtra("lang_snm");
        fileName = intent.getStringExtra("fileName");
        lang_id = intent.getIntExtra("lang_id",0);

        growing_no = intent.getStringExtra("growing_no");
        preaching_title = intent.getStringExtra("preaching_title") != null ? intent.getStringExtra("preaching_title") : "";
        // A missing title_msg becomes an empty string, so the concatenated dialog message does not
        // start with the text "null".
        title_msg = intent.getStringExtra("title_msg") != null ? intent.getStringExtra("title_msg") : "";

        int tempval;
        // Only the values 0, 1, 2 and 4 set script_yn; any other value leaves it null.
        // mp3_version_cd is read only for 2 and is otherwise passed to the database update as
        // null.
        tempval = intent.getIntExtra("script_yn",1);
        if(tempval == 0) script_yn = "0";
        else if(tempval == 1) script_yn = "1";
        else if(tempval == 2) { script_yn = "2"; mp3_version_cd = intent.getStringExtra("mp3_version_cd"); }
        else if(tempval == 4) script_yn = "4";

        //SD CARD에 서재 폴더 생성
        File lang_dir = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm);
        // Rejects a lang_snm that resolves outside the data folder; for example, a lang_snm of
        // "../x" resolves to a sibling of data and fails the check.
        if (!isInsideDir(new File(Common.MY_STORAGE_PATH + "/data/"), lang_dir))
            {
            makeToast(getString(R.string.err_file_not_download));
            finish();
            return;
            }
        if (!lang_dir.exists()) { lang_dir.mkdir(); }

        File sub_dir = null;

        // The subfolder is chosen by a substring anywhere in fileName, with "growing_" tested
        // before "supple_"; doInBackground and onPostExecute repeat the same rule.
        if(fileName.contains("growing_"))
            { sub_dir = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/growing/"); }
        else if(fileName.contains("supple_"))
            { sub_dir = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/supple/"); }


        if (!sub_dir.exists()) { sub_dir.mkdir(); }

        // The download is written here, in the app's private files folder, first, and is copied to
        // the shared folder only once it is complete.
        downTempFile = new File(getFilesDir()+"/download/", fileName);

        // Both the final path and the temporary path must resolve inside their folders, so a
        // fileName containing separators or ".." that escapes either folder finishes the activity
        // before any network work.
        if (!isInsideDir(sub_dir, new File(sub_dir, fileName))
                || !isInsideDir(new File(getFilesDir()+"/download/"), downTempFile))
            {
            makeToast(getString(R.string.err_file_not_download));
            finish();
            return;
            }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);;

        // API 21 and above use a network callback; older versions use connReceiver. onDestroy
        // unregisters whichever one was chosen here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
            cm.registerNetworkCallback(
                    new NetworkRequest.Builder().build(),
                    mNetworkCallback =     new ConnectivityManager.NetworkCallback()
                    {
                    @Override
                    public void onAvailable(Network network)
                        {
                        isConnected = true;
                        }
                    // The request is built with default settings, so losing any matching network
                    // stops the download and finishes the activity, even if another network
                    // remains.
                    @Override
                    public void onLost(Network network)
                        {
                        isConnected = false;
                        stopFlag = true;
                        if (downProg  != null) downProg.dismiss();
                        finish();
                        }
                    });
            }
        else
            { registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); }

        taskDown = new AccumulateTask();
        taskDown.execute(100);
        }

    public void makeToast(String msg)
        {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Appending the
     * separator prevents a prefix match on a sibling: with base /s/data, the target /s/data2/f
     * becomes "/s/data2/f", which does not start with "/s/data/", so the result is false. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target)
        {
        try
            {
            String base = baseDir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            }
        catch (IOException e) { return false; }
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
        // stopFlag and cancel(true) both stop the background loop. The receiver is not registered
        // when onCreate returned early, which is why its unregister call swallows
        // IllegalArgumentException.
        stopFlag = true;
        if (taskDown != null) taskDown.cancel(true);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            { if(mNetworkCallback != null && cm != null) cm.unregisterNetworkCallback(mNetworkCallback); }
        else
            {
            try { unregisterReceiver(connReceiver); }
            catch (IllegalArgumentException e) { }
            }

        if(downProg  != null) downProg.dismiss();
    }

    public class AccumulateTask extends AsyncTask<Integer, Integer, Integer>{
        /**
         * Read once when the task is created; the storage path itself is read again from it on
         * every download attempt.
         */
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);

        @Override
        protected void onPreExecute() {
            downVal = 0;

            downProg  = new ProgressDialog(GrowingFileDownload.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            downProg.setTitle(preaching_title);
            downProg.setMessage(title_msg + getString(R.string.title_downloading) + " ...");
            downProg.setCancelable(false);
            downProg.setProgress(0);
            // The cancel button sets stopFlag, cancels the task and finishes the activity;
            // onCancelled then runs instead of onPostExecute.
            downProg.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.bt_cancel), (dialog, which) -> { stopFlag = true; cancel(true); finish(); });
            downProg.show();
            }

        @Override
        protected Integer doInBackground(Integer... maxSize) {
            String URI_PREFIX = "";

            if(fileName.contains("growing_"))
                { URI_PREFIX = "http://downloads.example/wmcacademy/android/growing/"; }
            else if(fileName.contains("supple_"))
                { URI_PREFIX = "http://downloads.example/wmcacademy/supple/"; }

            boolean secondPlay = false;

            // A HEAD request checks the file first, and any status other than 200 ends the task
            // with an error. Exceptions here are only logged, and the GET loop still runs.
            try {
                HttpURLConnection conn1 = (HttpURLConnection)new URL(URI_PREFIX + lang_snm + "/" + fileName).openConnection();
                conn1.setRequestMethod("HEAD");

                int responseCode = conn1.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    errFlag = true;
                    errMsg = getString(R.string.err_file_not_download);
                    return -1;
                }
            } catch (Exception e) { e.printStackTrace(); }

            // Each pass opens a new GET request and rewrites the temporary file from the start.
            // After the first pass it waits one second before retrying. It repeats until the file
            // is complete, stopFlag is set, or the task is cancelled.
            while(!stopFlag && downVal < 100 && !isCancelled()) {
                    try {
                        // wait before retrying an incomplete download
                        if (secondPlay) {
                            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                        }
                        secondPlay = true;

                        HttpURLConnection conn = (HttpURLConnection)new URL(URI_PREFIX + lang_snm + "/" + fileName).openConnection();

                        conn.setRequestMethod("GET"); // optional default is GET
                        conn.connect();

                        // getContentLength returns -1 when the server sends no length; in that
                        // case progress stays at 0, and the end of the stream is what marks
                        // success.
                        int size = conn.getContentLength();
                        downProg.setMax(100);

                        Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");
                        // If the configured storage folder no longer exists, the task ends with a
                        // storage error.
                        if (!new File(Common.MY_STORAGE_PATH).exists()) {
                            errFlag = true;
                            errMsg = getString(R.string.err_cant_file_storage);
                            return -1;
                        }
                        StatFs stats = new StatFs(Common.MY_STORAGE_PATH);
                        DLog.v(TAG, "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);
                        // Free bytes are the available blocks times the block size, and they must
                        // exceed twice the content length; a 10 MB file needs more than 20 MB
                        // free. With an unknown length of -1, the limit is -2, so any free space
                        // passes.
                        long memory = (stats.getAvailableBlocks()) * ((long) stats.getBlockSize());
                        DLog.v(TAG, "MEMORY: " + memory);
                        if (memory > ((long) size * 2)) {
                            int readByte = 0;
                            int toatalSize = 0;
                            try (InputStream is = conn.getInputStream();
                                 FileOutputStream os = new FileOutputStream(downTempFile)) {
                                byte[] b = new byte[2048];
                                // Progress uses float division: with size 1,000,000 and 500,000
                                // bytes read, downVal is 50. The read stops early when cancelled,
                                // when stopFlag is set, or once the expected size has been
                                // reached.
                                while ((readByte = is.read(b)) != -1 && !isCancelled()) {
                                    if(toatalSize==size) break;
                                    if(stopFlag) break;
                                    toatalSize += readByte;
                                    os.write(b, 0, readByte);
                                    downVal = size > 0 ? (int) ((float) toatalSize / size * 100) : 0;
                                    publishProgress(downVal);
                                }
                                os.flush();
                            }
                            // A transfer that ends short without an exception leaves
                            // downloadSuccess and stopFlag unset, so the loop retries from the
                            // beginning.
                            if(toatalSize==size || (size < 0 && readByte == -1)) {
                                downloadSuccess = true;
                                stopFlag = true;
                            }
                        }
                        else
                            {
                            errFlag = true;
                            stopFlag = true;
                            errMsg = getString(R.string.err_insufficient_space);
                            }
                    }
                    catch (IOException ioe)
                        {
                        errFlag = true;
                        errMsg = getString(R.string.err_file_not_download);
                        return -1;
                        }
                    publishProgress(downVal);
            }
            return downVal;
        }

        protected void onProgressUpdate(Integer... maxSize) {
            downProg.setProgress(maxSize[0]);
        }

        protected void onPostExecute(Integer result) {

            DLog.v(TAG, "onPostExecute, " + errFlag);

            downProg.dismiss();

            // finish() here does not return, so the success branch below is still checked. It is
            // skipped in every error case because downloadSuccess is never set together with
            // errFlag.
            if (errFlag)
                {
                makeToast(errMsg);
                stopFlag = true;
                cancel(true);
                finish();
                }

            if(downloadSuccess){
                File NextPathFile = null;

                if(fileName.contains("growing_")) {
                    NextPathFile = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/growing/" + fileName);
                    // downTempFile ==> PathFile
                }
                else if(fileName.contains("supple_")) {
                    NextPathFile = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/supple/" + fileName);
                }

                // The temporary file is deleted only after a successful copy. The database update
                // is chosen by the same prefix rule, and RESULT_OK sends back the intent that
                // started the activity.
                if(Common.copyfile(downTempFile, NextPathFile)) {
                    downTempFile.delete();

                    boolean isSuccess = false;

                    if(fileName.contains("growing_")) isSuccess = AcademyDBComm.updateGrowingDownload(GrowingFileDownload.this, Integer.toString(lang_id), growing_no, mp3_version_cd, script_yn);
                    else if(fileName.contains("supple_")) isSuccess = AcademyDBComm.updateSuppleDownload(GrowingFileDownload.this, Integer.toString(lang_id), growing_no, mp3_version_cd, script_yn);

                    if(isSuccess) {
                        Intent returnIntent = getIntent();
                        setResult(RESULT_OK,returnIntent);
                    }
                }
            }

            finish();
        }

        @Override
        protected void onCancelled(){
            downProg.dismiss();
            finish();
        }
    }

    /**
     * Used below API 21. On API 23 and above it counts as connected only with a cellular or Wi-Fi
     * transport. On disconnect it sets the error flags and finishes; onDestroy then cancels the
     * task, so onCancelled runs and errMsg is not shown.
     */
    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null)
                {
                if (Build.VERSION.SDK_INT < 23)
                    {
                    final NetworkInfo ni = cm.getActiveNetworkInfo();

                    isConnected = ni != null && ni.isConnected();
                    }
                else
                    {
                    final Network n = cm.getActiveNetwork();
                    if (n != null)
                        {
                        final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                        isConnected = nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                        }
                    else
                        {
                        isConnected = false;
                        }
                    }
                }

            if(!isConnected)
                {
                errFlag = true;
                stopFlag = true;

                if (downProg  != null) downProg.dismiss();

                finish();
                }
            }
    };
}
