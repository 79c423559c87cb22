/*
 * Downloads a batch of growing-story or supplement files one after another and records each
 * success in the local database. onCreate asks AcademyDBComm for the item list, builds a parallel
 * set of remote URLs and local target paths, creates the folders, starts watching connectivity and
 * then runs AccumulateTask. The task fetches each file into one shared temporary file under
 * download/, copies it to its target path, marks the row downloaded and counts the success. The UI
 * thread, the network listeners and the background thread all steer the work through the shared
 * stopFlag, cancelFlag and errFlag fields, and Finish() returns RESULT_OK to the caller when at
 * least one file succeeded.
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
import android.os.Handler;
import android.os.Looper;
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

public class AllGrowingDownload extends BaseActivity {

    private final String TAG = "AllGrowingDownload";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is kept on so the device does not sleep partway through a long batch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences prefs;
        prefs = getSharedPreferences("wmc_sermon", MODE_PRIVATE);
        // Every local path below is built from this storage root, so it must be set before the
        // arrays are filled.
        Common.MY_STORAGE_PATH = prefs.getString("ext_staorage_path", "");

        Intent in = getIntent();

        lang_snm = in.getStringExtra("lang_snm");
        lang_id = in.getIntExtra("lang_id", 0);
        // When true, the query returns every item regardless of whether it was already downloaded,
        // as the comment below explains.
        boolean donwload_check = in.getBooleanExtra("all_down_yn", false);
        target = in.getStringExtra("target");

        // Passed unchanged to the query that builds the item list.
        int preach_cnt = in.getIntExtra("preachLimitNo", 0);

        selmenu = in.getStringExtra("selmenu");

        // filePath picks the local subfolder and fileName the file prefix; both feed the target
        // paths built in the loop below.
        if (selmenu != null && !selmenu.isEmpty()) {//string not null and not empty
            if ("SUPPLE".equals(selmenu)) {// 추가 자료..
                filePath = "/supple/";
                fileName = "supple_";
            }
        } else { // 성장이야기용
            filePath = "/growing/";
            fileName = "growing_";
        }

        // all_down_yn 이 true 이면, download_yn 에 관계없이 전부 다운 받기...(차례대로)
        String[][] item_value = AcademyDBComm.GetAllGrowingFiles(this, Integer.toString(lang_id), donwload_check, target, preach_cnt);

        // STEP 1. 다운로드할 파일 명칭/파일 위치 등의 배열 준비...
        if (item_value == null) {
            // Result code -100 tells the caller no list was returned; the activity ends before any
            // folder, listener or task is set up.
            setResult(-100, getIntent());
            finish();
            return;
        }

        // Kept as text only for the "n / total" counter in the progress dialog.
        strTotalFileCnt = Integer.toString(item_value.length);

        growing_no = new String[item_value.length];
        remote_download_urls = new String[item_value.length];
        local_target_files = new String[item_value.length];

        String target_file_type = "";

        if ("SUPPLE".equals(selmenu)) {
            try {
                int intTarget = Integer.parseInt(target);
                // supplement codes 5-8 (pdf, text, video, audio) to the codes below; audio is 4, not 3 (pdf)
                target = String.valueOf(intTarget == 8 ? 4 : intTarget-5);
            } catch (NumberFormatException e) {
                System.out.println("Error: target is not a valid integer");
            }
        }

        for (int i=0; i<item_value.length; i++) {
            growing_no[i] = item_value[i][0];

            String fileNameTemp = item_value[i][0];
            // Single-digit numbers are zero-padded, so item "3" becomes "03" while "12" stays
            // "12"; the file name is then prefix + lang_snm + number + extension, such as growing_
            // + lang_snm + 03 + .pdf.
            if (fileNameTemp.length() == 1) {
                fileNameTemp = "0" + fileNameTemp;
            }

            String strFileExt = "";
            switch(target) {
                case "0":
                case "3":
                    strFileExt = ".pdf";
                    break;
                case "1":
                    strFileExt = ".html";
                    break;
                case "2":
                    strFileExt = ".mp4";
                    break;
                case "4":
                    strFileExt = ".mp3";
                    break;
            }

            // 알 수 없는 target 이면 이전 파일명을 그대로 사용
            if (!strFileExt.isEmpty()) {
                target_file_type = fileName + lang_snm + fileNameTemp + strFileExt;
            }

            String str_header_url = "";
            if (selmenu != null && !selmenu.isEmpty()) {//string not null and not empty
                if ("SUPPLE".equals(selmenu)) {// 추가 자료..
                    str_header_url = "http://vodm.sermon.example/wmcacademy/supple/";
                }
            } else { // 성장이야기용
                str_header_url = "http://vodm.sermon.example/wmcacademy/android/growing/";
            }

            // The URL is the header URL, the language code as a folder, then the file name built
            // above.
            remote_download_urls[i] = str_header_url + this.lang_snm + "/" + target_file_type;
            local_target_files[i] = Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + filePath + target_file_type;
        }

        // STEP 2. 다운로드 위치 폴더들이 없을 경우 생성 및 다운로드 폴더 생성..
        File dirFile = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm);
        // mkdir creates only one level, so the language folder must exist before the subfolder
        // below it can be made; the download folder uses mkdirs to create any missing parents.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        File dirFile2 = new File(Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + filePath);
        if (!dirFile2.exists()) {
            dirFile2.mkdir();
        }

        File dirFile3 = new File(Common.MY_STORAGE_PATH + "/download/");
        if (!dirFile3.exists()) {
            dirFile3.mkdirs();
        }

        // STEP 3. 네트워크 연결이 되어 있는지 확인..
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Newer systems use a NetworkCallback that is kept in mNetworkCallback so it can be
        // unregistered later; older ones fall back to the connectivity broadcast receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            connMgr.registerNetworkCallback(builder.build(), mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    isConnected = true;
                }

                @Override
                public void onLost(Network network) {
                    // Losing the network stops the current file, stops the whole batch and closes
                    // the activity.
                    isConnected = false;
                    stopFlag = true;
                    cancelFlag = true;
                    if (downProg != null) {
                        downProg.dismiss();
                    }
                    finish();
                }
            });
        } else {
            IntentFilter filter  = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connReceiver, filter); //onReceive is called with intent
        }

        // STEP 5. 실제로 다운로드 진행하기...(백그라운드 - AsyncTask 사용)
        taskDown = new AccumulateTask();
        taskDown.execute(100);
    }

    /**
     * Runs the batch off the UI thread, drives the progress dialog, and hands off to Finish() when
     * it completes or is cancelled.
     */
    private class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {

            downProg = new ProgressDialog(AllGrowingDownload.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setTitle(getString(R.string.title_pdf_down));
            downProg.setMessage(getString(R.string.title_preaching_download));
            // Back cannot close the dialog, so the Cancel button is the only way out; it sets
            // cancelFlag for the loops and cancels the task so isCancelled() turns true.
            downProg.setCancelable(false);
            downProg.setProgress(0);
            downProg.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.bt_cancel), (dialog, which) -> {
                cancelFlag = true;
                taskDown.cancel(true);
            });
            downProg.show();
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {
            // The temporary download name depends only on the menu and target, so every item in
            // one run writes to the same file, such as growing.pdf.
            String filename = "";
            String srcFileName = "";
            if (selmenu != null && !selmenu.isEmpty()) {//string not null and not empty
                if ("SUPPLE".equals(selmenu)) {// 추가 자료..
                    srcFileName = "supple";
                }
            } else { // 성장이야기용
                srcFileName = "growing";
            }

            switch(target) {
                case "0":
                case "3":
                    filename = srcFileName + ".pdf";
                    break;
                case "1":
                    filename = srcFileName + ".html";
                    break;
                case "2":
                    filename = srcFileName + ".mp4";
                    break;
                case "4":
                    filename = srcFileName + ".mp3";
                    break;
            }

            for (int i=0; i<growing_no.length; i++)
            {
                // A cancel from the button, a lost network or a lack of space ends the batch
                // before the next item starts.
                if (cancelFlag) break;
                // 백그라운드 처리...
                String the_growing_no = growing_no[i];
                String the_download_url = remote_download_urls[i];
                String the_target_file = local_target_files[i];
                // currId and currFileName are read by changeMessage to label the dialog.
                currId = i;

                switch(target) {
                    case "0":
                    case "3":
                        // The dialog title uses the number as stored, without the zero padding
                        // used for the real file name.
                        currFileName = fileName + lang_snm + the_growing_no + ".pdf";
                        break;
                    case "1":
                        currFileName = fileName + lang_snm + the_growing_no + ".html";
                        break;
                    case "2":
                        currFileName = fileName + lang_snm + the_growing_no + ".mp4";
                        break;
                    case "4":
                        currFileName = fileName + lang_snm + the_growing_no + ".mp3";
                        break;
                }

                runOnUiThread(changeMessage);

                // downVal and stopFlag are reset for each item so the retry loop below starts
                // fresh.
                downVal = 0;

                boolean bfirst = true;

                stopFlag = false;

                File outputFile = new File(Common.MY_STORAGE_PATH + "/download/", filename);

                // 다운로드 URL 존재 여부 확인... 파일 다운로드 오류 처리...
                try {
                    URL u = new URL(the_download_url);
                    HttpURLConnection huC = (HttpURLConnection)  u.openConnection();
                    // A HEAD request checks the file exists first; any status other than 200
                    // records an error and skips to the next item, while an exception here is only
                    // printed and the download is still tried.
                    huC.setRequestMethod("HEAD");
                    if (huC.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        errFlag = true;
                        errMsg = getString(R.string.err_file_not_download);
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Retry loop for one file: it repeats until the file completes, is stopped or
                // cancelled, waiting one second before each new attempt.
                while (!stopFlag && !cancelFlag && downVal < 100 && !isCancelled()) {
                    // 다운로드 받기......
                    try {
                        if(!bfirst) {
                            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                        }

                        bfirst = false;

                        URL url = new URL(the_download_url);
                        HttpURLConnection urlConnection = (HttpURLConnection)  url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();
                        // getContentLength returns -1 when the server sends no length, which the
                        // space check and the completion test below both have to handle.
                        int total = urlConnection.getContentLength();

                        downProg.setMax(100);

                        // A missing storage root ends the whole batch at once and returns 0.
                        if (!new File(Common.MY_STORAGE_PATH).exists()) {
                            errFlag = true;
                            errMsg = getString(R.string.err_cant_file_storage);
                            return 0;
                        }
                        // 전체 파일 크기에 적합한 메모리가 존재하는지 체크하기...
                        StatFs statFs = new StatFs(Common.MY_STORAGE_PATH);
                        DLog.v(TAG, "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);

                        long lngBlockSize = 0;
                        long lngAvailableBlocks = 0;
                        long lngMemory = 0;

                        lngBlockSize = statFs.getBlockSize();
                        lngAvailableBlocks = statFs.getAvailableBlocks();

                        // Free space in bytes is the block size times the number of available
                        // blocks.
                        lngMemory =  lngBlockSize * lngAvailableBlocks;

                        DLog.v(TAG, "MEMORY: " + lngMemory);

                        // 다운로드 사이즈의 2배 수준 메모리가 없으면 오류 처리...
                        if (lngMemory > (long) total * 2) {
                            InputStream input = null;
                            FileOutputStream fos = null;
                            byte data[] = new byte[1024+1024];
                            int count = 0;
                            int pdfReaderFileSize = 0;
                            try {
                                input = urlConnection.getInputStream();
                                // Opening the stream truncates the shared temp file, so each
                                // attempt starts writing from byte zero.
                                fos = new FileOutputStream(outputFile);
                                // Reading stops at end of stream, once the expected byte count is
                                // reached, or when the task is cancelled or stopped.
                                while ((count = input.read(data)) != -1 && !isCancelled() && pdfReaderFileSize != total && !cancelFlag && !stopFlag)
                                {
                                    pdfReaderFileSize += count;
                                    fos.write(data, 0, count);
                                    // Progress is the percent of bytes received, such as 512000 of
                                    // 1024000 giving 50.
                                    int nRet = (int)(((float)pdfReaderFileSize/total)*100.f);
                                    downVal = nRet;

                                    publishProgress(downVal);
                                };
                                fos.flush();
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (input != null) {
                                    input.close();
                                }
                                urlConnection.disconnect();
                            }

                            try { Thread.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }

                            // A file counts as complete when every expected byte arrived, or when
                            // the length was unknown and the stream ended; otherwise stopFlag
                            // stays false and the loop retries.
                            if (pdfReaderFileSize == total || (total < 0 && count == -1))
                            {
                                //complete
                                stopFlag = true;

                                try	{
                                    File copyDest = new File(the_target_file);
                                    // The temp file is deleted and the row marked "1" only after a
                                    // successful copy, and success_cnt counts only those files.
                                    if (Common.copyfile(outputFile, copyDest)) {
                                        // 다운로드 받은 원본 삭제..
                                        outputFile.delete();

                                        if (selmenu != null && !selmenu.isEmpty()) {//string not null and not empty
                                            if ("SUPPLE".equals(selmenu)) {// 추가 자료..
                                                AcademyDBComm.updateSuppleDownload(AllGrowingDownload.this, Integer.toString(lang_id),growing_no[i], "1", target);
                                            }
                                        } else { // 성장이야기용
                                            AcademyDBComm.updateGrowingDownload(AllGrowingDownload.this, Integer.toString(lang_id),growing_no[i], "1", target);
                                        }
                                        success_cnt++;
                                    }

                                }
                                catch (Exception e) {
                                    errFlag = true;
                                    errMsg = getString(R.string.err_file_not_download);
                                    DLog.v(TAG, String.valueOf(e.getMessage()));
                                }
                            }

                            if (cancelFlag) {
                                return 0;
                            }
                        }
                        else {
                            // Setting cancelFlag as well as stopFlag means a lack of space ends
                            // the whole batch, not just this file.
                            errFlag = true;
                            stopFlag = true;
                            cancelFlag = true;
                            errMsg = getString(R.string.err_insufficient_space);
                        }
                    } catch (IOException x) {
                        // Any I/O failure while downloading aborts the remaining items, not only
                        // the current one.
                        errFlag = true;
                        errMsg = getString(R.string.err_file_not_download);
                        DLog.v(TAG, x.getMessage());
                        return 0;
                    }
                    publishProgress(downVal);
                }
            }

            // Returns the last file's percent; onPostExecute does not use the value.
            return downVal;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Runs on the UI thread with the percent passed to publishProgress.
            downProg.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer value) {
            DLog.v(TAG, "onPostExecute, " + errFlag);
            downProg.dismiss();

            // Only the last error message set during the run is shown.
            if (errFlag) {
                makeToast(errMsg);
            }
            Finish();
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task skips onPostExecute, so this is its only path to close the
            // activity.
            Finish();
        }
    }
    //  - Finish() : 액티비티 종료하기...

    private ConnectivityManager.NetworkCallback mNetworkCallback = null;

    /**
     * Percent of the current file, 0 to 100; the retry loop ends once it reaches 100.
     */
    private int 		downVal;

    /**
     * The three arrays are parallel, indexed by item position, and filled in onCreate before the
     * task starts.
     */
    private 	String[]				growing_no;
    private		String[] 				remote_download_urls;
    private		String[]				local_target_files;
    private		String				    strTotalFileCnt;

    private		ProgressDialog	        downProg;
    private		AccumulateTask 		    taskDown;

    private		String				    errMsg;
    /**
     * stopFlag ends only the current file's retry loop, cancelFlag ends the whole batch, and
     * errFlag marks that errMsg should be shown; they are written from the UI thread, the network
     * listeners and the background thread.
     */
    private		boolean		   	        stopFlag = false;
    private		boolean		   	        errFlag = false;
    private		boolean		   	        cancelFlag = false;

    private     String					lang_snm;
    private     int                     lang_id;
    private     String					target;
    private     String					selmenu;
    private     String					currFileName;
    private     String					fileName;
    private     String					filePath;
    /**
     * Number of files copied and recorded; decides whether the caller gets RESULT_OK.
     */
    private     int					    success_cnt		= 0;
    private     int					    currId;
    private     boolean isConnected;

    /**
     * Shared exit path: drops the arrays, closes the dialog, cancels the task if it is still
     * running, sets the result, removes the network listener and closes the activity.
     */
    private void Finish() {

        growing_no = null;
        remote_download_urls = null;
        local_target_files = null;

        if(downProg!=null) {
            downProg.dismiss();
        }

        if(taskDown!=null && taskDown.getStatus()!=AsyncTask.Status.FINISHED)
        {
            taskDown.cancel(true);
            taskDown = null;
        }


        // With no successful file the result is left unset, so the caller gets the default result
        // instead of RESULT_OK.
        if (success_cnt > 0) {
            setResult(RESULT_OK, getIntent());
        }

        unregisterNetwork();

        finish();
    }

    /**
     * Can be called twice, from Finish() and from onDestroy; clearing mNetworkCallback makes the
     * second call do nothing on newer systems.
     */
    private void unregisterNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkCallback != null && connMgr != null) {
                connMgr.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
        } else {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, which happens on a second call, so that case is ignored.
                unregisterReceiver(connReceiver);
            } catch(IllegalArgumentException e) {
            }
        }
    }

    public void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DLog.v(TAG, "RESUME");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        DLog.v(TAG, "STOP");
    }

    @Override
    public void onDestroy()
    {
        // Closing the screen stops the download loops and the task before the listener and dialog
        // are released.
        cancelFlag = true;
        if (taskDown != null) {
            taskDown.cancel(true);
        }
        unregisterNetwork();
        if (downProg != null && downProg.isShowing()) {
            downProg.dismiss();
        }
        super.onDestroy();
        DLog.v(TAG, "DESTORY");
    }

    // 진행 대화상자의 제목/메시지 갱신...
    private final Runnable changeMessage = new Runnable() {
        @Override
        public void run() {
            // The update is posted to the main looper and reads currFileName and currId when it
            // runs, and it is skipped if the dialog is closed or the activity is finishing.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (downProg != null && downProg.isShowing() && !isFinishing()) {
                    DLog.v(TAG, currFileName);
                    downProg.setTitle(currFileName);
                    downProg.setMessage(getString(R.string.title_downloading) + " ...   ( " + (currId + 1) + " / " + strTotalFileCnt + " )");
                } else {
                    DLog.e(TAG, "Dialog is not showing. Cannot update title and message.");
                }
            });
        }
    };

    /**
     * Fallback connectivity check for older systems, registered in onCreate.
     */
    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    isConnected = (activeNetwork != null) && activeNetwork.isConnected();
                } else {
                    Network network = cm.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities actNw = cm.getNetworkCapabilities(network);
                        // On newer systems only cellular or Wi-Fi count as connected, so a network
                        // with any other transport is treated as offline.
                        isConnected = (actNw != null) && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    } else {
                        isConnected = false;
                    }
                }
            }

            // Going offline stops the current file and the batch and closes the activity.
            if (!isConnected) {
                errFlag = true;
                stopFlag = true;
                cancelFlag = true;
                if (downProg != null) {
                    downProg.dismiss();
                }
                finish();
            }
        }
    };
}
