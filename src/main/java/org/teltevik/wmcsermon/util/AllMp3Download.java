/*
 * Downloads a batch of MP3 files for one language and one target kind (SERMON, MOSE or TRUTH),
 * shows a horizontal progress dialog, and records each finished file in the database. onCreate
 * gets the rows from AcademyDBComm and builds four parallel arrays (item number, remote URL, local
 * path, version code) that share one index. It then registers a network watcher and starts
 * AccumulateTask, which works through the arrays in order. For each item the task streams the file
 * into a temp file, copies it to its final path and updates the database. Shared boolean flags
 * steer the loops; the network callbacks, the cancel button and onDestroy all write them. Finish
 * releases the arrays, cancels the task, unregisters the watcher, and returns RESULT_OK only when
 * at least one file succeeded.
 */
package org.teltevik.wmcsermon.util;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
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

/**
 * 모든 MP3 파일 다운로드
 */

public class AllMp3Download extends BaseActivity {
    /**
     * Log tag used with DLog in this class.
     */
    private final String TAG = "AllMp3Download";

    // 기본정보
    private String lang_snm, target;
    private int lang_id;

    // 파일 다운로드시 사용하는 변수
    private ProgressDialog downProg;
    /**
     * Percent (0 to 100) of the current file; the retry loop in doInBackground stops once it
     * reaches 100.
     */
    private int downVal;                	// for progress bar
    /**
     * Ends the current file's transfer. It is reset to false at the start of each item, and set on
     * completion, on a storage problem or on network loss.
     */
    private boolean stopFlag = false;   	// 전송 중지
    /**
     * When true at onPostExecute, errMsg is shown as a toast; only the last message written
     * survives.
     */
    private boolean errFlag = false;		// error 발생
    /**
     * Ends the whole batch. It is checked before each item and inside the read loop, where it
     * makes doInBackground return 0 at once.
     */
    private boolean cancelFlag = false; 	// 전송 취소
    private String errMsg;
    /**
     * Total row count as text, shown as the denominator in the "( n / total )" progress message.
     */
    private String strTotalFileCnt;

    /**
     * Counts files that were both copied and recorded in the database; Finish sets RESULT_OK only
     * when this is above zero.
     */
    private int success_cnt = 0;

    /**
     * Base URL used instead of the default one when target is TRUTH.
     */
    private String DOWN_TRUTH_URL = "http://media.example/academy/truth/";

    // download 대상 parameter
    private String[] sermon_mose_no, remote_download_urls, local_target_files, mp3_version_cd;

    // AsyncTask. 현재 실행중인 task
    private AccumulateTask taskDown;

    // progress bar 에 표시할 현재 다운로드 doc
    private int currId;
    /**
     * Written by the background thread and read on the UI thread by changeMessage.
     */
    private String currFileName;

    // 네트워크상태 확인
    private boolean isConnected;
    /**
     * Set only on API 21 and above; it is nulled after unregistering, so a second unregister call
     * does nothing.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Builds the download list from the intent extras, then starts watching the network and starts
     * the task.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 디스플레이가 꺼지지 않게..
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getting parameter
        Intent intent = getIntent();
        lang_snm = intent.getStringExtra("lang_snm");
        lang_id = intent.getIntExtra("lang_id", 0);
        // Passed straight to GetAllMp3Files together with the language id and target; defaults to
        // false.
        boolean all_down_yn = intent.getBooleanExtra("all_down_yn", false);
        target = intent.getStringExtra("target");  // SERMON / MOSE / TRUTH

        // A null list ends the activity with result code -100, and no download starts.
        String[][] mp3_files = AcademyDBComm.GetAllMp3Files(this, Integer.toString(lang_id), all_down_yn, target);
        if (mp3_files == null) {
            setResult(-100, getIntent());
            finish();
            return;
        }

        // 데이터베이스 테이블에서 다운받아야 하는 파일목록만 추출한다.
        strTotalFileCnt = Integer.toString(mp3_files.length);
        // All four arrays share one index, so position i describes the same database row in each.
        sermon_mose_no = new String[mp3_files.length];
        remote_download_urls = new String[mp3_files.length];
        local_target_files = new String[mp3_files.length];
        mp3_version_cd = new String[mp3_files.length];

        for (int i = 0; i < mp3_files.length; i++) {
            String[] mp3_file = mp3_files[i];

            // Column 0 of a row is the item number and column 1 is its version code.
            String sermon_mose_no_ = mp3_file[0];
            String sermon_version_cd_ = mp3_file[1];
            String file_name = "";

            // The unpadded number is kept for the database update; only the copy used for file
            // names is padded. For example, "7" becomes "07", so lang_snm "en" with target SERMON
            // gives "sermon_en07.mp3"; "12" stays "12".
            sermon_mose_no[i] = sermon_mose_no_;
            if (sermon_mose_no_.length() == 1) sermon_mose_no_ = "0".concat(sermon_mose_no_);

            // For a target other than the three names, file_name stays empty and the URL and path
            // end with "/".
            if ("SERMON".equals(target)) {
                file_name = "sermon_" + lang_snm + sermon_mose_no_ + ".mp3";
            } else if ("MOSE".equals(target)) {
                file_name = "mose_" + lang_snm + sermon_mose_no_ + ".mp3";
            } else if ("TRUTH".equals(target)) {
                file_name = "truth_" + lang_snm + sermon_mose_no_ + ".mp3";
            }

            // 다운할 파일
            String downUrl = "http://media.example/academy/android/mp3/";
            // TRUTH files come from a separate base URL.
            if (target.equals("TRUTH")) {
                downUrl = DOWN_TRUTH_URL;
            }
            String downFile = downUrl + lang_snm + "/" + file_name; //다운로드 받을 파일보관 서버

            // 로컬에 저장할 파일
            String outFile = Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/" + file_name;
            // TRUTH files are stored in a "truth" subfolder inside the language folder.
            if (target.equals("TRUTH")) {
                outFile = Common.MY_STORAGE_PATH + "/data/" + lang_snm + "/" + "truth" + "/" + file_name;
            }

            remote_download_urls[i] = downFile;
            local_target_files[i] = outFile;
            mp3_version_cd[i] = sermon_version_cd_;
        }

        // Create Dir.
        String target_dir = Common.MY_STORAGE_PATH + "/data/" + lang_snm;
        File file = new File(target_dir);
        // mkdir creates only the last level, so the parent data folder must already exist.
        if (!file.exists()) file.mkdir();

        // 네트워크 관련
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // API 21 and above use a NetworkCallback; older versions fall back to the
        // CONNECTIVITY_ACTION broadcast handled by connReceiver.
        if (Build.VERSION.SDK_INT >= 21) {
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Only updates the connection state; it does not restart a stopped download.
                    isConnected = true;
                }

                @Override
                public void onLost(Network network) {
                    // Losing a network stops the current file and the whole batch, closes the
                    // dialog, and finishes the activity without setting a result.
                    isConnected = false;
                    stopFlag = true;

                    cancelFlag = true;

                    // 현재 다이얼로그 close 후 결과표시없음.
                    if (downProg != null) downProg.dismiss();
                    finish();
                }
            };

            // A request built with no extra criteria; it is unregistered in unregisterNetwork,
            // called from both Finish and onDestroy.
            connMgr.registerNetworkCallback(
                    new NetworkRequest.Builder().build(),
                    mNetworkCallback
            );
        } else {
            // Receiver 등록
            IntentFilter overFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            // CONNECTIVITY_ACTION is a sticky broadcast, so connReceiver also runs soon after
            // registration with the current state.
            registerReceiver(connReceiver, overFilter);
        }

        // 다운로드 시작
        taskDown = new AccumulateTask();
        taskDown.execute(100);
    }

    /**
     * Runs on the UI thread via runOnUiThread; the position is shown 1-based, so currId 0 out of
     * 12 reads "( 1 / 12 )".
     */
    final private Runnable changeMessage = new Runnable() {
        public void run() {
            downProg.setTitle(currFileName);
            downProg.setMessage(getString(R.string.title_downloading) + " ...   ( " + (currId + 1) + " / " + strTotalFileCnt + " )");
        }
    };

    /**
     * Shared end path for onPostExecute and onCancelled. Without a success, no result is set here,
     * so the caller sees the activity's default result.
     */
    private void Finish() {
        sermon_mose_no = null;
        remote_download_urls = null;
        local_target_files = null;
        mp3_version_cd = null;

        // Cancels the task with interruption only if it has not reached FINISHED.
        if (taskDown != null && taskDown.getStatus() != AsyncTask.Status.FINISHED) {
            taskDown.cancel(true);
            taskDown = null;
        }

        if (success_cnt > 0) {
            setResult(Activity.RESULT_OK, getIntent());
        }

        unregisterNetwork();

        finish();
    }

    /**
     * Can run more than once. The callback is nulled after unregistering, and the
     * IllegalArgumentException thrown for a receiver that is not registered is swallowed.
     */
    private void unregisterNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            if (mNetworkCallback != null && cm != null) {
                cm.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
        } else {
            try {
                unregisterReceiver(connReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Must be called on the UI thread; here it is called only from onPostExecute.
     */
    public void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.v(TAG, "\tRESUME");
    }

    /**
     * Setting cancelFlag lets the background loops exit at their next check, and cancel(true)
     * interrupts the worker's sleeps. The dialog is dismissed so it is not left on a destroyed
     * window.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Used only below API 21. It marks the device connected from NetworkInfo below API 23, and
     * otherwise only when the active network has a cellular or Wi-Fi transport; any other
     * transport counts as disconnected.
     */
    private BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                if (Build.VERSION.SDK_INT < 23) {
                    final NetworkInfo ni = connMgr.getActiveNetworkInfo();
                    if (ni != null && ni.isConnected()) {
                        isConnected = true;
                    } else {
                        isConnected = false;
                    }
                } else {
                    final Network n = connMgr.getActiveNetwork();
                    if (n != null) {
                        final NetworkCapabilities nc = connMgr.getNetworkCapabilities(n);
                        if (nc != null
                                && (nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
                                || nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI))) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                    } else {
                        isConnected = false;
                    }
                }
            }

            // Unlike onLost, this does not finish the activity. The task ends through cancelFlag,
            // and onPostExecute then shows errMsg and calls Finish.
            if (!isConnected) {
                stopFlag = errFlag = true;
                cancelFlag = true;

                if (downProg != null) downProg.dismiss();
            }
        }
    };

    /**
     * 다운로드
     */
    private class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Read on every attempt to refresh Common.MY_STORAGE_PATH.
         */
        SharedPreferences prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);

        /**
         * The dialog ignores the back key; only its cancel button stops the batch, which sets
         * cancelFlag and cancels the task, leading to onCancelled.
         */
        @Override
        protected void onPreExecute() {
            downProg = new ProgressDialog(AllMp3Download.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setTitle(getString(R.string.menu_all_download));
            downProg.setMessage(getString(R.string.menu_all_download));
            downProg.setCancelable(false);
            downProg.setProgress(0);
            downProg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            cancelFlag = true;
                            taskDown.cancel(true);
                        }
                    });
            downProg.show();
        }

        /**
         * Handles items one by one. Each item gets a HEAD check, then attempts repeated at
         * one-second intervals until the file is complete, the batch is cancelled, or a fatal
         * storage error occurs.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            File dstFolder;

            // 임시 다운로드 파일
            String tmpName = "";
            // One temp file name per target, overwritten by every item.
            if ("SERMON".equals(target)) {
                tmpName = "sermon.mp3";
            } else if ("MOSE".equals(target)) {
                tmpName = "mose.mp3";
            } else if ("TRUTH".equals(target)) {
                tmpName = "truth.mp3";
            }

            for (int z = 0; z < sermon_mose_no.length; z++) {
                // Checked once per item, so a cancel stops the batch before the next file starts.
                if (cancelFlag) break;

                String sermon_mose_no_ = sermon_mose_no[z];
                String downFile = remote_download_urls[z];
                String outPath = local_target_files[z];
                String sermon_version_cd_ = mp3_version_cd[z];

                currId = z;
                if ("SERMON".equals(target)) {
                    currFileName = "sermon_" + lang_snm + sermon_mose_no_ + ".mp3";
                } else if ("MOSE".equals(target)) {
                    currFileName = "mose_" + lang_snm + sermon_mose_no_ + ".mp3";
                } else if ("TRUTH".equals(target)) {
                    currFileName = "truth_" + lang_snm + sermon_mose_no_ + ".mp3";
                }

                /*
                 * progress 다이어로그에 Title 표시
                 * */
                runOnUiThread(changeMessage);

                // Per-file state is reset so the retry loop below runs for the new item.
                downVal = 0;
                stopFlag = false;
                int downMaxSize = 0;
                int loop_cnt = 0;

                // 원격지 파일 확인
                try {
                    // A response other than 200 records an error and skips to the next item. An
                    // exception here is only printed, and the download is still attempted.
                    URL url = new URL(downFile);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("HEAD");
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        errFlag = true;
                        errMsg = getString(R.string.err_file_not_download);
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dstFolder = new File(getFilesDir() + "/download/");
                File downTempFile = new File(dstFolder, tmpName);

                // An IOException inside an attempt is logged and the loop tries again after a
                // one-second pause, for as long as no flag stops it.
                while (!stopFlag && !cancelFlag && downVal < 100 && !isCancelled()) {
                    InputStream inStream = null;
                    FileOutputStream fos = null;
                    HttpURLConnection urlConnection = null;
                    try {
                        if (loop_cnt > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        loop_cnt++;

                        // remote file size check
                        URL url = new URL(downFile);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();

                        // getContentLength returns -1 when the server sends no length; this value
                        // also becomes the dialog's maximum.
                        downMaxSize = urlConnection.getContentLength();
                        downProg.setMax(downMaxSize);

                        // A missing storage path sets every flag and throws. The catch below logs
                        // it, and the flags then end both this file and the batch.
                        Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");
                        if (!new File(Common.MY_STORAGE_PATH).exists()) {
                            stopFlag = true;
                            cancelFlag = true;
                            errFlag = true;
                            errMsg = getString(R.string.err_cant_file_storage);
                            throw new IOException("The Path Not Exist: " + Common.MY_STORAGE_PATH);
                        }
                        StatFs stat = new StatFs(Common.MY_STORAGE_PATH);
                        DLog.v(TAG, "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);

                        long blockSize = stat.getBlockSize();
                        // Free space is the available block count times the block size.
                        long availStorage = stat.getAvailableBlocks() * blockSize;
                        DLog.v(TAG, "MEMORY: " + availStorage);

                        // 2배수 정도 메모리 사용이 가능한지 체크한다.
                        if (availStorage <= (long) downMaxSize * 2) {
                            // Requires more than twice the file size to be free; for example, a 10
                            // MB file needs over 20 MB. The break leaves the retry loop, and
                            // cancelFlag skips the remaining items.
                            errFlag = true;
                            stopFlag = true;
                            cancelFlag = true;
                            errMsg = getString(R.string.err_insufficient_space);
                            publishProgress(downVal);
                            break;
                        }

                        inStream = urlConnection.getInputStream();
                        fos = new FileOutputStream(downTempFile);
                        byte[] buffer = new byte[2048];
                        int byteLen = 0;
                        int byteLensum = 0;

                        while (true) {
                            byteLen = inStream.read(buffer);

                            // 읽기 끝, 취소, 중지 또는 전체 크기 수신 시 스트림을 닫는다.
                            if (byteLen == -1 || isCancelled() || byteLensum == downMaxSize
                                    || cancelFlag || stopFlag) {
                                // The streams are closed both on completion and on interruption;
                                // an interrupted transfer leaves a partial temp file that is never
                                // copied.
                                fos.flush();
                                fos.close();
                                inStream.close();

                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }

                                // 다운로드가 완전히 완료된 후에 카피한다.
                                if (byteLensum == downMaxSize || (downMaxSize < 0 && byteLen == -1)) {
                                    // The file counts as complete when the received bytes equal
                                    // the announced length, or when the length is unknown and the
                                    // stream has ended. A known length with a short stream copies
                                    // nothing, so stopFlag stays false and the retry loop tries
                                    // again.
                                    stopFlag = true;

                                    try {
                                        File dst = new File(outPath);

                                        // 다운로드 받은 파일로 복원한다.
                                        if (Common.copyfile(downTempFile, dst)) {
                                            // The temp file is deleted and the database updated
                                            // only after a successful copy; the raw item number
                                            // and version code identify the row.
                                            Log.d(TAG, "downTempFile : " + downTempFile.delete());

                                            if (target.equals("SERMON")) {
                                                AcademyDBComm.UpdMp3DownloadInfo(AllMp3Download.this, Integer.toString(lang_id), sermon_mose_no_, sermon_version_cd_);
                                            } else if (target.equals("MOSE")) {
                                                AcademyDBComm.UpdMp3DownloadMoseInfo(AllMp3Download.this, Integer.toString(lang_id), sermon_mose_no_, sermon_version_cd_);
                                            } else if (target.equals("TRUTH")) {
                                                AcademyDBComm.UpdMp3DownloadTruthInfo(AllMp3Download.this, Integer.toString(lang_id), sermon_mose_no_, sermon_version_cd_);
                                            }
                                            success_cnt++;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        errFlag = true;
                                        errMsg = getString(R.string.err_file_not_download);
                                    }
                                }

                                // A cancel ends doInBackground at once with 0; otherwise the retry
                                // loop re-checks its condition, and stopFlag set above moves on to
                                // the next item.
                                if (cancelFlag) return 0;
                                else break;
                            }

                            byteLensum += byteLen;
                            fos.write(buffer, 0, byteLen);

                            // Percent complete only when the length is known; for example,
                            // 2,500,000 of 5,000,000 bytes gives 50.
                            if (downMaxSize > 0) downVal = (int) (((float) byteLensum / (float) downMaxSize) * 100);

                            // Progress is reported in bytes because the dialog's maximum is the
                            // byte length.
                            publishProgress(byteLensum);
                        }
                    } catch (IOException e) {
                        DLog.v(TAG, e.getMessage());
                    } finally {
                        try {
                            if (fos != null) fos.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            if (inStream != null) inStream.close();
                        } catch (IOException ignored) {
                        }
                        if (urlConnection != null) urlConnection.disconnect();
                    }

                    // Converts the percent back to bytes, for example 50 percent of 5,000,000
                    // gives 2,500,000. The long product keeps large maximums from overflowing int.
                    publishProgress((int) ((long) downVal * downProg.getMax() / 100));
                }
            }

            // Returns the last handled file's percent; the early return above gives 0 instead.
            return downVal;
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            // Runs on the UI thread and receives a byte count.
            downProg.setProgress(value[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            DLog.v(TAG, "onPostExecute, " + errFlag);

            if (downProg != null) downProg.dismiss();

            if (errFlag) makeToast(errMsg);
            Finish();
        }

        @Override
        protected void onCancelled() {
            Finish();
        }
    }
}
