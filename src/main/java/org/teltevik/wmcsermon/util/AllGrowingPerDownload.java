/*
 * Downloads one lesson's content files (HTML text, MP4 video, PDF and MP3 audio) for one language
 * into app storage while a horizontal progress dialog is shown. onCreate reads the intent extras,
 * decides which content types to fetch, builds index-aligned arrays of remote URLs and final local
 * paths, creates the folders, registers a connectivity listener and then starts AccumulateTask.
 * The task downloads each file into a shared download folder, copies it to its final path, records
 * it in the database and counts successes. The flags stopFlag, cancelFlag and errFlag are written
 * by the cancel button, the network listeners and the task itself, and are polled by the download
 * loops to end them. Finish clears the state, unregisters the listener and returns RESULT_OK when
 * at least one file was saved.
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
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.teltevik.wmcsermon.BaseActivity.BaseActivity;
import org.teltevik.wmcsermon.R;

public class AllGrowingPerDownload extends BaseActivity {
    private final String TAG = "AllGrowningPerDownload";
    private AccumulateTask taskDown = null;
    private ProgressDialog downProg = null;
    private int success_cnt = 0;
    /**
     * Content-type codes to fetch, in queue order; entry i matches remote_download_urls[i] and
     * local_target_files[i].
     */
    private String[] growing_no = null;
    private String[] remote_download_urls = null;
    private String[] local_target_files = null;
    private String title = null;
    /**
     * Index of the file being downloaded, written on the background thread and read by
     * changeMessage on the UI thread for the "( n / total )" text.
     */
    private int currId;
    private String currFileName;
    /**
     * Percent (0–100) of the current file; reset per file, and reaching 100 ends that file's retry
     * loop.
     */
    private int downVal= 0;
    private String lang_snm= "";
    private String strTotalFileCnt = "";
    private String filePath;
    private String fileName;
    private String target = "";
    /**
     * Lesson number from the intent; file names use it zero-padded to two digits, so "7" becomes
     * "07" while "12" stays as is.
     */
    private String GROWING_NO ="";
    private String errMsg;
    private int lang_id = 0;

    /**
     * These codes serve twice: as the status values compared in onCreate, and as content types
     * where "1" is HTML, "2" MP4, "3" PDF and "4" MP3.
     */
    private final String G_DATA_STATUS_1 = "1";
    private final String G_DATA_STATUS_2 = "2";
    private final String G_DATA_STATUS_3 = "3";
    private final String G_DATA_STATUS_4 = "4";
    private final String G_DATA_STATUS_9 = "9";

    /**
     * stopFlag ends the retry loop for the current file, cancelFlag ends the whole task, and
     * errFlag makes onPostExecute show errMsg.
     */
    private boolean stopFlag     = false;
    private boolean errFlag      = false;
    private boolean cancelFlag   = false;
    private boolean isConnected;

    private ConnectivityManager.NetworkCallback mNetworkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences sharedPref = getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        // Every storage path below is built from this shared root, so it has to be set before the
        // arrays and folders are made.
        Common.MY_STORAGE_PATH = sharedPref.getString("ext_staorage_path", "");

        Intent intent = getIntent();

        GROWING_NO = intent.getStringExtra("GROWING_NO");
        String pdf_status_cd  = intent.getStringExtra("pdf_status_cd");
        String mp4_status_cd  = intent.getStringExtra("mp4_status_cd");
        String text_status_cd = intent.getStringExtra("text_status_cd");
        String audio_status_cd = intent.getStringExtra("audio_status_cd");
        lang_snm     = intent.getStringExtra("lang_snm");
        title        = intent.getStringExtra("title");
        lang_id      = intent.getIntExtra("lang_id", 0);
        boolean allDownYn = intent.getBooleanExtra("all_down_yn", false);

        target = intent.getStringExtra("target");

        // A target of "SUPPLE" selects the supple folder and name prefix; a missing or empty
        // target selects the growing ones.
        if(target != null && target.isEmpty() == false){
            if("SUPPLE".equals(target)){
                filePath = "/supple/";
                fileName = "supple_";
            }
        }else{
            filePath = "/growing/";
            fileName = "growing_";
        }

        ArrayList<String> arrGno = new ArrayList<String>();

        // pdf maps to type "3", mp4 to "2", text to "1" and audio to "4". With all_down_yn true, a
        // type is queued unless its status is "3"; otherwise it is queued only when its status is
        // "2". Example: statuses pdf "1", mp4 "3", text "3", audio "2" queue ["3","4"] for
        // all-down, but only ["4"] otherwise.
        if(allDownYn == true){
            if(pdf_status_cd.equals(G_DATA_STATUS_3) == false) {
                arrGno.add(G_DATA_STATUS_3);
            }
            if(mp4_status_cd.equals(G_DATA_STATUS_3) == false) {
                arrGno.add(G_DATA_STATUS_2);
            }
            if(text_status_cd.equals(G_DATA_STATUS_3) == false) {
                arrGno.add(G_DATA_STATUS_1);
            }
            if(audio_status_cd.equals(G_DATA_STATUS_3) == false) {
                arrGno.add(G_DATA_STATUS_4);
            }
        }else if(allDownYn == false){
            if(pdf_status_cd.equals(G_DATA_STATUS_2)) {
                arrGno.add(G_DATA_STATUS_3);
            }
            if(mp4_status_cd.equals(G_DATA_STATUS_2)) {
                arrGno.add(G_DATA_STATUS_2);
            }
            if(text_status_cd.equals(G_DATA_STATUS_2)) {
                arrGno.add(G_DATA_STATUS_1);
            }
            if(audio_status_cd.equals(G_DATA_STATUS_2)) {
                arrGno.add(G_DATA_STATUS_4);
            }
        }

        // With nothing to fetch, the activity returns result code -100 and closes before any
        // folder, listener or task is created.
        if(arrGno.size() == 0){
            setResult(-100, getIntent());
            finish();
            return;
        }
        strTotalFileCnt = Integer.toString(arrGno.size());
        this.growing_no = new String[arrGno.size()];
        arrGno.toArray(this.growing_no);

        this.remote_download_urls = new String[arrGno.size()];
        this.local_target_files = new String[arrGno.size()];

        // Example: GROWING_NO "7", lang_snm "en", growing target and type "3" give
        // "growing_en07.pdf", fetched from the growing base URL plus "en/growing_en07.pdf" and
        // saved as MY_STORAGE_PATH + "/data/en/growing/growing_en07.pdf".
        for(int i=0; i < arrGno.size(); i++){
            String tmpId = GROWING_NO;
            if(tmpId.length() == 1){
                tmpId = "0" + tmpId;
            }
            String growing_no = arrGno.get(i);
            String stfileName ="";

            switch(growing_no){
                case G_DATA_STATUS_1:
                    stfileName = fileName + lang_snm + tmpId + ".html";
                    break;
                case G_DATA_STATUS_2:
                    stfileName = fileName + lang_snm + tmpId + ".mp4";
                    break;
                case G_DATA_STATUS_3:
                    stfileName = fileName + lang_snm + tmpId + ".pdf";
                    break;
                case G_DATA_STATUS_4:
                    stfileName = fileName + lang_snm + tmpId + ".mp3";
                    break;
            }

            String strUrl = "";

            if(fileName.contains("growing_")){
                strUrl = "http://media.example/academy/android/growing/";
            }else if(fileName.contains("supple_")){
                strUrl = "http://media.example/academy/supple/";
            }

            remote_download_urls[i] = strUrl + lang_snm + "/" + stfileName;
            local_target_files[i] = Common.MY_STORAGE_PATH + "/data/" + lang_snm + filePath + stfileName;
        }

        File savePath = null;

        // mkdir creates only one level, so the language folder is made before its subfolder; the
        // download folder uses mkdirs so missing parents are created too.
        savePath = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm);
        if(savePath.exists() == false){
            savePath.mkdir();
        }

        savePath = new File(Common.MY_STORAGE_PATH + "/data/" + lang_snm + filePath);
        if(savePath.exists() == false){
            savePath.mkdir();
        }

        savePath = new File(Common.MY_STORAGE_PATH + "/download/");
        if(savePath.exists() == false){
            savePath.mkdirs();
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Lollipop and later use a NetworkCallback; older versions fall back to the connectivity
        // broadcast handled by connReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    isConnected = true;
                }

                @Override
                public void onLost(Network network) {
                    // Losing a network raises both flags so the download loops stop. finish() then
                    // leads to onDestroy, which cancels the task and unregisters this callback.
                    isConnected = false;
                    stopFlag = true;
                    cancelFlag = true;

                    if (downProg != null) {
                        downProg.dismiss();
                    }

                    finish();
                }
            };
            connectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
        }else{
            registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        this.taskDown = new AccumulateTask();
        this.taskDown.execute(100);
    }

    /**
     * Runs the downloads off the UI thread; both onPostExecute and onCancelled end in Finish, so
     * the activity closes whether the task completes or is cancelled.
     */
    private class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {

            downProg = new ProgressDialog(AllGrowingPerDownload.this);
            downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downProg.setTitle(title!= null?title:"");
            downProg.setMessage(getString(R.string.title_downloading) + " Files ...");
            downProg.setCancelable(false);
            downProg.setProgress(0);

            // The cancel button both raises cancelFlag, which the loops poll, and cancels the
            // task, so isCancelled() becomes true and onCancelled runs instead of onPostExecute.
            downProg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel), (dialog, which) -> {
                cancelFlag = true;
                if (taskDown != null) {
                    taskDown.cancel(true);
                }
            });

            downProg.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int idx = 0;

            String filePatchName = "";

            // Files are fetched one at a time in queue order; idx and currId remember the position
            // for the database update and the dialog text.
            for(int i=0; i < growing_no.length; i++) {

                if(cancelFlag) break;

                String tmpId = GROWING_NO;

                if(tmpId.length() == 1){
                    tmpId = "0" + tmpId;
                }

                idx = i;
                String strRemotePath = remote_download_urls[i];
                String strLocalPath  = local_target_files[i];
                currId = i;

                String tmpName = "";

                if(fileName.contains("growing_")){
                    tmpName = "growing";
                }else if(fileName.contains("supple_")){
                    tmpName = "supple";
                }

                String dataType = growing_no[i];

                // tmpName is the temporary name in the download folder, such as "growing.pdf".
                // Every file of the same type reuses it, so an earlier temporary file is
                // overwritten. currFileName is only logged.
                switch(dataType){
                    case G_DATA_STATUS_1:
                        tmpName += ".html";
                        currFileName = filePath + lang_snm + tmpId + ".html";
                        break;
                    case G_DATA_STATUS_2:
                        tmpName += ".mp4";
                        currFileName = filePath + lang_snm + tmpId + ".mp4";
                        break;
                    case G_DATA_STATUS_3:
                        tmpName += ".pdf";
                        currFileName = filePath + lang_snm + tmpId + ".pdf";
                        break;
                    case G_DATA_STATUS_4:
                        tmpName += ".mp3";
                        currFileName = filePath + lang_snm + tmpId + ".mp3";
                        break;
                }

                // Update the dialog message on the UI thread
                runOnUiThread(changeMessage);

                File file = null;

                // Resetting these lets the retry loop run again for each new file after the
                // previous one set stopFlag or reached 100.
                downVal     = 0;
                stopFlag    = false;

                filePatchName = tmpName;

                file = new File(Common.MY_STORAGE_PATH + "/download/", filePatchName);

                // 실제 파일 다운로드
                int k = 0;

                // Skip the file if the server does not report it as available
                try {
                    URL ppUrl= new URL(strRemotePath);
                    HttpURLConnection connection = (HttpURLConnection) ppUrl.openConnection();
                    connection.setRequestMethod("HEAD");
                    int code = connection.getResponseCode();

                    // A non-200 answer to the HEAD request records an error and moves on to the
                    // next file. An exception from the HEAD request is only printed, and the
                    // download is still attempted.
                    if (code != HttpURLConnection.HTTP_OK) {
                        errFlag = true;
                        errMsg = getString(R.string.err_file_not_download);
                        continue;
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                // Each pass makes a fresh GET, and passes after the first wait one second. A pass
                // that ends short of the full size leaves stopFlag false, so the file is
                // downloaded again from the start into the same temporary file.
                while (!stopFlag) {
                    if(cancelFlag) {
                        break;
                    }

                    if(downVal >= 100 || isCancelled()){
                        break;
                    }

                    try {
                        if (k > 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }

                        k++;

                        URL url = null;
                        url = new URL(strRemotePath);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.connect();

                        // HttpURLConnection reports -1 here when the server sends no length.
                        int filesize = connection.getContentLength();
                        downProg.setMax(100);

                        // A missing storage root raises the flags and throws, so the catch below
                        // ends the whole task rather than just this file.
                        if (!new File(Common.MY_STORAGE_PATH).exists()) {
                            stopFlag = true;
                            errFlag = true;
                            errMsg = getString(R.string.err_cant_file_storage);
                            throw new IOException("The Path Not Exist: " + Common.MY_STORAGE_PATH);
                        }
                        StatFs stat = new StatFs(Common.MY_STORAGE_PATH);

                        DLog.v(TAG, "MY_STORAGE_PATH: " + Common.MY_STORAGE_PATH);
                        // Free bytes are available blocks times block size, and more than twice
                        // the file size must be free. Example: 2000 blocks of 4096 bytes is
                        // 8,192,000 bytes, which rejects a 5,000,000-byte file because 10,000,000
                        // would be needed.
                        int block = stat.getBlockSize();
                        long MEMORY = (long) stat.getAvailableBlocks() * block;
                        DLog.v(TAG, "MEMORY: " + MEMORY);

                        if (MEMORY > (long) filesize*2) {

                            InputStream is = null;
                            FileOutputStream fos = null;
                            byte[] buf = new byte[2048];
                            int len = 0;

                            int total = 0;

                            try {
                                is = connection.getInputStream();
                                fos = new FileOutputStream(file);
                                // Reading stops early on task cancellation, cancelFlag or
                                // stopFlag, or once total already equals the reported size.
                                // Progress is total / filesize * 100, so 1,024,000 of 4,096,000
                                // bytes publishes 25.
                                while ((len = is.read(buf)) != -1) {
                                    if (isCancelled()) {
                                        break;
                                    }
                                    if (total == filesize) {
                                        break;
                                    }

                                    if (cancelFlag) {
                                        break;
                                    }

                                    if (stopFlag) {
                                        break;
                                    }

                                    total += len;

                                    fos.write(buf, 0, len);

                                    float progress = (float) total / filesize * 100;
                                    downVal = (int) progress;
                                    publishProgress(downVal);
                                }
                                fos.flush();
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                                connection.disconnect();
                            }
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }

                            // With no reported length, a stream read to its end (len -1) counts as
                            // complete: the bytes read become the size and progress is set to 100.
                            if (filesize < 0 && len == -1) {
                                filesize = total;
                                downVal = 100;
                            }

                            // Completion sets stopFlag first, so the file is not retried even if
                            // the copy fails. Only a successful copy deletes the temporary file,
                            // marks the lesson and type as downloaded ("1") in the matching table
                            // and counts a success.
                            if(total == filesize){
                                stopFlag = true;
                                try{
                                    boolean tmpResult = Common.copyfile(file, new File(strLocalPath));

                                    if(tmpResult == true){
                                        file.delete();

                                        if(fileName.contains("growing_")){
                                            AcademyDBComm.updateGrowingDownload(AllGrowingPerDownload.this, Integer.toString(lang_id), GROWING_NO, "1", growing_no[idx]);
                                        }else if(fileName.contains("supple_")){
                                            AcademyDBComm.updateSuppleDownload(AllGrowingPerDownload.this, Integer.toString(lang_id), GROWING_NO, "1", growing_no[idx]);
                                        }

                                        success_cnt++;
                                    }
                                }catch(Exception e1){
                                    errFlag = true;
                                    errMsg = getString(R.string.err_file_not_download);
                                }
                            }

                            // A cancel raised during this file ends the task at once, skipping the
                            // remaining files.
                            if(cancelFlag){
                                return 0;
                            }
                        }else{
                            // Too little space raises all three flags, ending this file's loop;
                            // the outer loop then breaks on cancelFlag at its next pass.
                            errFlag = true;
                            stopFlag = true;
                            cancelFlag = true;
                            errMsg = getString(R.string.err_insufficient_space);
                        }
                    } catch (final IOException e) {
                        // Any IOException, whether from connecting, reading or the missing storage
                        // root, ends the whole task. A message set earlier, such as the storage
                        // error, is kept; otherwise a generic download error is used.
                        errFlag = true;
                        if (errMsg == null) errMsg = getString(R.string.err_file_not_download);
                        DLog.v(TAG, e.getMessage());
                        return 0;
                    }

                    // Publishing after each pass keeps the bar at the last percent reached,
                    // including the 100 set for files of unknown length.
                    publishProgress(downVal);
                }

            }

            return downVal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread. The maximum was set to 100, so the value is a percent of the
            // current file.
            downProg.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer count) {
            DLog.v(TAG,"onPostExecute, "+errFlag);

            // Dismissing a dialog whose window is already detached throws
            // IllegalArgumentException, which is logged here instead of ending the app.
            if(downProg != null && downProg.isShowing() && !isFinishing()){
                try {
                    downProg.dismiss();
                }catch(IllegalArgumentException  se ){
                    DLog.v(TAG, "Dialog  dismiss error:" + se.getMessage());
                }
            }

            // Only the last errMsg written is shown, even if several files failed.
            if(errFlag){
                makeToast(errMsg);
            }

            Finish();
        }

        @Override
        protected void onCancelled() {
            Finish();
        }
    }

    /**
     * Shared exit path: it clears the queue, dismisses the dialog, cancels the task if it is still
     * running, and sets RESULT_OK only when at least one file was saved; otherwise the activity's
     * default result stays.
     */
    private void Finish(){
        growing_no = null;
        remote_download_urls = null;
        local_target_files = null;

        if(downProg != null && downProg.isShowing() && !isFinishing()){
            downProg.dismiss();
        }

        if(taskDown != null && taskDown.getStatus() != AsyncTask.Status.FINISHED ) {
            taskDown.cancel(true);
            taskDown = null;
        }

        if(success_cnt > 0){
            setResult(Activity.RESULT_OK, getIntent());
        }

        unregisterNetwork();

        finish();
    }

    /**
     * Called from both Finish and onDestroy, so it can run twice. The callback is nulled after the
     * first unregister, and the older path swallows the IllegalArgumentException from
     * unregistering a receiver that is already gone.
     */
    private void unregisterNetwork() {
        ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if(mNetworkCallback != null && cm != null) {
                cm.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            }
        } else {
            try {
                unregisterReceiver(connReceiver);
            }catch(IllegalArgumentException e){
            }
        }
    }

    /**
     * Shows a 1-based position: with currId 1 and three files queued, the message ends in "( 2 / 3
     * )".
     */
    private final Runnable changeMessage = new Runnable() {
        public void run() {
            DLog.v(TAG,currFileName);
            downProg.setTitle(title);
            downProg.setMessage(getString(R.string.title_downloading) + " Files ...( " + (currId+1) + " / " + strTotalFileCnt + " )");
        }
    };

    /**
     * Shows a long toast centered on the screen.
     */
    public void makeToast(String msg){
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onResume(){
        super.onResume();

        DLog.v(TAG,"RESUME");
    }

    @Override
    public void onStop() {
        super.onStop();

        DLog.v(TAG,"STOP");
    }

    @Override
    public void onDestroy() {
        // Raising cancelFlag as well as cancelling the task makes the background loops stop at
        // their next check after the activity is gone.
        cancelFlag = true;
        if (taskDown != null) {
            taskDown.cancel(true);
        }
        unregisterNetwork();
        super.onDestroy();

        DLog.v(TAG,"DESTORY");
    }

    /**
     * Before Android M it reads the active NetworkInfo; from M on it counts the connection as up
     * only when the active network has a cellular or Wi-Fi transport.
     */
    private final BroadcastReceiver connReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    isConnected = (info != null && info.isConnected());
                }else {
                    Network nw = connectivityManager.getActiveNetwork();
                    if(nw != null) {
                        NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
                        isConnected = actNw != null && (
                                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    }else{
                        isConnected = false;
                    }
                }
            }

            // Unlike onLost, this does not finish the activity. The raised flags end the loops,
            // and the task's normal end then runs Finish and shows the error toast.
            if(!isConnected){
                errFlag = true;
                stopFlag = true;
                cancelFlag = true;
                if(downProg != null){
                    downProg.dismiss();
                }
            }
        }
    };
}
