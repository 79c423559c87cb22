/*
 * Downloads one audio file for a language into a temporary file in the app's internal storage,
 * then copies it into the external data folder and records the download in the database. onCreate
 * reads the intent extras, picks a category from the file name, starts listening for connectivity
 * changes and starts AccumulateTask. The task checks the file with a HEAD request, then retries
 * GET downloads one second apart until the background loop stops, the percentage reaches 100 or
 * the task is cancelled, and onPostExecute copies the file and sets RESULT_OK. The cancel button,
 * the connectivity listeners, onDestroy and the task all share the stopFlag, errFlag, errMsg,
 * downVal and downloadSuccess fields.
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
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;

public class Mp3Download2 extends BaseActivity {
    private final String TAG = "Mp3Download2";
    private int lang_id;
    private String mp3_version_cd;
    private String lang_snm;
    private String fileName;
    private String sermon_no;
    private String mose_no;
    private String truth_no;
    /**
     * Set in onCreate to "SERMON", "MOSE" or "TRUTH". It selects the base URL, the destination
     * folder and which database update runs.
     */
    private String target;
    /**
     * Set only when the byte count received matches the content length, or when a stream of
     * unknown length reaches its end. onPostExecute copies the file only when it is set.
     */
    private boolean downloadSuccess = false;
    /**
     * Ends both the retry loop and the read loop. It is set by the cancel button, by network loss,
     * by onDestroy, by storage errors and by a successful download.
     */
    private boolean stopFlag = false;
    private ProgressDialog downProg;
    /**
     * Percentage of bytes received, from 0 to 100. For example, 250,000 of 1,000,000 bytes gives
     * 25.
     */
    private int downVal;
    private String errMsg;
    /**
     * When set, onPostExecute shows errMsg as a toast and finishes the activity.
     */
    private boolean errFlag = false;
    private String elohim_title;

    private String DOWN_TRUTH_URL = "http://media.example/academy/truth/";
    /**
     * Written by the task under the "download" folder of the app's files directory, then copied
     * and deleted after a successful copy.
     */
    private File downTempFile;

    private boolean isConnected;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Kept so that onDestroy can cancel the running download.
     */
    private AccumulateTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown, so the display does not sleep during a
        // long download.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // SCREEN OFF X.
        // get Intent
        Intent intent = getIntent();
        lang_snm = intent.getStringExtra("lang_snm");
        fileName = intent.getStringExtra("fileName");
        lang_id = intent.getIntExtra("lang_id", 0);
        // A missing title becomes an empty string, which is then used as the dialog title.
        elohim_title = (intent.getStringExtra("elohim_title") != null) ? intent.getStringExtra("elohim_title") : "";

        // The value from Common.spliteSpring(fileName) picks the category, and only the matching
        // branch reads its number extra, so the other numbers stay null.
        if ("SERMON".equals(Common.spliteSpring(fileName))) {
            sermon_no = intent.getStringExtra("sermon_no");
            target = "SERMON";
        } else if ("MOSE".equals(Common.spliteSpring(fileName))) {
            mose_no = intent.getStringExtra("mose_no");
            target = "MOSE";
        } else if ("TRUTH".equals(Common.spliteSpring(fileName))) {
            truth_no = intent.getStringExtra("truth_no");
            target = "TRUTH";
        }
        mp3_version_cd = intent.getStringExtra("mp3_version_cd");

        // Creates only one directory level under the storage path, and the result of mkdir is only
        // logged.
        File file = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm);
        if (!file.exists())
            Log.d("Mp3Download2", "Return Dir Mark: " + file.mkdir());

        downTempFile = new File(this.getFilesDir() + "/download/", fileName);

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // API 21 and later use a NetworkCallback, while older versions listen for the connectivity
        // broadcast, and onDestroy unregisters with the same version test.
        if (Build.VERSION.SDK_INT >= 21) {
            connMgr.registerNetworkCallback(
                    new NetworkRequest.Builder().build(),
                    mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            isConnected = true;
                        }

                        @Override
                        public void onLost(Network network) {
                            // Losing a network stops the loop, closes the dialog and finishes the
                            // activity.
                            isConnected = false;
                            stopFlag = true;
                            if (downProg != null)
                                downProg.dismiss();
                            finish();
                        }
                    }
            );
        } else {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connReceiver, filter);
        }

        task = new AccumulateTask();
        task.execute(100);
    }

    @Override
    public void onResume() {
        super.onResume();

        DLog.v("Mp3Download2", "RESUME");
    }

    /**
     * Shows a long toast in the centre of the screen. onPostExecute uses it for error messages.
     */
    public void makeToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.v("Mp3Download2", "onDestroy");
        // Setting stopFlag lets the loops exit at their next check, and cancel(true) also
        // interrupts the background thread.
        stopFlag = true;
        if (task != null)
            task.cancel(true);

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= 21) {
            if (mNetworkCallback != null && connMgr != null) {
                connMgr.unregisterNetworkCallback(mNetworkCallback);
            }
        } else {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is ignored.
            try {
                unregisterReceiver(connReceiver);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        // Closes the dialog so that its window does not outlive the destroyed activity.
        if (downProg != null)
            downProg.dismiss();
    }

    public class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Read in doInBackground to get the external storage path again on each attempt.
         */
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);

        @Override
        protected void onPreExecute() {
            downVal = 0;

            downProg = new ProgressDialog(Mp3Download2.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setTitle(elohim_title);
            downProg.setMessage(getString(R.string.title_growing_audio_download) + "...");
            // The back key cannot close the dialog, so the negative button is the only way to
            // cancel it.
            downProg.setCancelable(false);
            downProg.setProgress(0);
            downProg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopFlag = true;
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute.
                    cancel(true);
                    finish();
                }
            });
            downProg.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            String baseUrl = "http://media.example/academy/android/mp3/";

            if (target.equals("TRUTH"))
                baseUrl = DOWN_TRUTH_URL;

            // False on the first pass, so the first GET starts at once and each later attempt
            // waits one second.
            boolean watingFlag = false;

            // 파일존재 확인
            try {
                // A response other than 200 sets an error and returns -1 before any GET.
                // Exceptions here are only printed, and the loop still runs.
                URL connectURL = new URL(baseUrl + lang_snm + "/" + fileName);
                HttpURLConnection client = (HttpURLConnection) connectURL.openConnection();
                client.setRequestMethod("HEAD");
                if (client.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errFlag = true;
                    errMsg = getString(R.string.err_file_not_download);
                    return -1;
                }
            } catch (Exception exs) {
                exs.printStackTrace();
            }

            while (!stopFlag && 100 > downVal && !isCancelled()) {
                HttpURLConnection conn = null;
                try {
                    if (watingFlag) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                    watingFlag = true;
                    URL url = new URL(baseUrl + lang_snm + "/" + fileName);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // This is -1 when the server sends no length, and the dialog maximum is set to
                    // that value.
                    final int mFileLength = conn.getContentLength();
                    downProg.setMax(mFileLength);
                    // An empty or missing path gives a File that does not exist. The IOException
                    // thrown below is caught by the outer catch, and the loop ends because
                    // stopFlag is set.
                    Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");
                    if (!new File(Common.MY_STORAGE_PATH).exists()) {
                        stopFlag = true;
                        errFlag = true;
                        errMsg = getString(R.string.err_cant_file_storage);
                        throw new IOException("The Path Not Exist: " + Common.MY_STORAGE_PATH);
                    }
                    StatFs fs = new StatFs(Common.MY_STORAGE_PATH);
                    DLog.v(TAG, "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);
                    long bSize = fs.getBlockSize();
                    // The block count is cast to long before multiplying. For example, 100,000
                    // blocks × 4096 bytes = 409,600,000 bytes, which could overflow an int for
                    // larger disks.
                    long availableStorage = (long) fs.getAvailableBlocks() * bSize;
                    DLog.v("Mp3Download2", "MEMORY: " + availableStorage);

                    // Requires space for twice the file, since it is stored first as the temporary
                    // file and then as the copy. For example, a 30 MB file needs more than 60 MB
                    // free. With a length of -1 the test compares against -2.
                    if (availableStorage > (long) mFileLength * 2) {
                        InputStream is = null;
                        FileOutputStream bos = null;
                        try {
                            is = conn.getInputStream(); // 서버측 파일을 inputStream
                            bos = new FileOutputStream(downTempFile);
                            byte[] buf = new byte[2048];
                            int get = 0;
                            int accumul = 0;
                            while ((get = is.read(buf)) != -1) {
                                if (isCancelled())
                                    break;
                                // Checked before counting the new chunk, so reading stops once the
                                // byte count equals the content length.
                                if (accumul == mFileLength || stopFlag)
                                    break;
                                accumul += get;
                                bos.write(buf, 0, get);
                                if (mFileLength > 0)
                                    downVal = (int) ((accumul / (float) mFileLength) * 100);
                                // Reports bytes, not a percentage, because the dialog maximum is
                                // the file length.
                                publishProgress(accumul);
                            }
                            bos.flush();
                            bos.close();
                            is.close();

                            // Success only when the received bytes equal the content length, or
                            // when a stream of unknown length (-1) reaches its end. Otherwise
                            // stopFlag stays false and the outer loop tries again.
                            if (accumul == mFileLength || (mFileLength < 0 && get == -1)) {
                                downloadSuccess = true;
                                stopFlag = true;
                            }
                        } catch (IOException ex) {
                            // A read or write failure leaves downloadSuccess false, so the loop
                            // tries again after one second.
                            DLog.v("Mp3Download2", ex.getMessage());
                        } finally {
                            try {
                                if (bos != null)
                                    bos.close();
                            } catch (IOException ignored) {
                            }
                            try {
                                if (is != null)
                                    is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } else {
                        stopFlag = true;
                        errFlag = true;
                        errMsg = getString(R.string.err_insufficient_space);
                    }
                } catch (IOException ers) {
                    // This catches connect failures and the storage-path exception. The loop goes
                    // on unless stopFlag was set.
                    DLog.v("Mp3Download2", ers.getMessage());
                } finally {
                    if (conn != null)
                        conn.disconnect();
                } // URL close
                // Turns the percentage back into bytes for the dialog. For example, 25 percent of
                // a 2,048,000 maximum gives 512,000, and the long arithmetic avoids overflow.
                publishProgress((int) ((long) downVal * downProg.getMax() / 100));
            } // while close
            // onPostExecute acts on errFlag and downloadSuccess, not on this value.
            return downVal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            downProg.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {

            DLog.v("Mp3Download2", "onPostExecute, " + errFlag);
            if (downProg != null)
                downProg.dismiss();

            if (errFlag) {
                makeToast(errMsg);
                stopFlag = true;
                cancel(true);
                finish();
            }

            if (downloadSuccess) {
                File toFile;
                // TRUTH files go into a "truth" subfolder, and the other categories go directly
                // into the language folder.
                if ("TRUTH".equals(target))
                    toFile = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/truth/" + fileName);
                else
                    toFile = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/" + fileName);
                // The temporary file is deleted only when the copy succeeds.
                if (Common.copyfile(downTempFile, toFile)) {
                    Log.d(TAG, " downTempFile : " + downTempFile.delete());
                    // RESULT_OK is set only when the matching database update returns true.
                    // Otherwise the caller gets the default result, RESULT_CANCELED.
                    if ("SERMON".equals(target)) { //다운받은 음성정보 를 Update한다.
                        if (AcademyDBComm.UpdMp3DownloadInfo(Mp3Download2.this, Integer.toString(lang_id), sermon_no, mp3_version_cd)) {
                            Intent data = getIntent();
                            setResult(RESULT_OK, data);
                        }
                    }
                    if ("MOSE".equals(target)) {
                        if (AcademyDBComm.UpdMp3DownloadMoseInfo(Mp3Download2.this, Integer.toString(lang_id), mose_no, mp3_version_cd)) {
                            Intent data = getIntent();
                            setResult(RESULT_OK, data);
                        }
                    }
                    if ("TRUTH".equals(target)) {
                        if (AcademyDBComm.UpdMp3DownloadTruthInfo(Mp3Download2.this, Integer.toString(lang_id), truth_no, mp3_version_cd)) {
                            Intent data = getIntent();
                            setResult(RESULT_OK, data);
                        }
                    }
                }
            }
            // The activity always closes here, whether the download worked or not.
            finish();
        }

        /**
         * Runs on the UI thread in place of onPostExecute after cancel.
         */
        @Override
        protected void onCancelled() {
            // dialog 닫기
            if (downProg != null)
                downProg.dismiss();
            finish();
        }
    }

    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                // Below Android M it uses the active NetworkInfo. From M onward only cellular or
                // Wi-Fi transports count as connected.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                    // connected to the internet
                    isConnected = activeNetwork != null && activeNetwork.isConnected();
                } else {
                    Network network = connMgr.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities nc = connMgr.getNetworkCapabilities(network);
                        isConnected = nc != null
                                && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    } else {
                        isConnected = false;
                    }
                }
            }
            // Stops the loop and closes the dialog without finishing the activity. onPostExecute
            // then shows the error and finishes it.
            if (!isConnected) {
                errFlag = true;
                stopFlag = true;
                if (downProg != null)
                    downProg.dismiss();
            }
        }
    };
}
