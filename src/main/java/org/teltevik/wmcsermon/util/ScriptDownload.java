/*
 * Runs as a screen that downloads one language's script archive into the app's internal download
 * folder while showing a progress dialog, and finishes with RESULT_OK only when the whole file
 * arrived. onCreate picks the file name and target file, starts network monitoring, then launches
 * AccumulateTask. Its background loop checks the file with a HEAD request and then streams it with
 * GET. The task, the network listeners, the dialog's cancel button and onDestroy share stopFlag,
 * isConnected and downProg, and any of them can end the loop and close the screen.
 */
package org.teltevik.wmcsermon.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

public class ScriptDownload extends BaseActivity {
	private final String TAG = "ScriptDownload";
	/**
	 * fileName is built in onCreate from down_script and lang_snm; down_script also picks the base
	 * URL in doInBackground.
	 */
	private String fileName, down_script, lang_snm;
	private String DOWN_DIR = "/download/";
	private String DOWN_URL = "http://files.example/academy/android/html/";
	private String DOWN_TRUTH_URL = "http://files.example/academy/truth/";
	private String dialogMsg;
	/**
	 * Percent of the current attempt, 0 to 100; reaching 100 also ends the retry loop in
	 * doInBackground.
	 */
	private int downVal;
	
	private ConnectivityManager.NetworkCallback mNetworkCallback;
    private ProgressDialog downProg;
	private HttpURLConnection urlConn;
	private AccumulateTask taskDown;
	public static Toast mToast;
	
	private File downTempFile;
	/**
	 * Set by the cancel button, network loss, an I/O error, a finished download or onDestroy; the
	 * background loop checks it between reads and between attempts.
	 */
	boolean stopFlag = false;
	private boolean errFlag = false;
	private String errMsg;
	/**
	 * Read by onPostExecute to decide whether RESULT_OK is returned to the caller.
	 */
	boolean downloadSuccess = false;
	private boolean isConnected;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	Intent intent = getIntent();
    	lang_snm = intent.getStringExtra("lang_snm");
    	
    	down_script = intent.getStringExtra("down_script");
    	// Example: down_script SERMON with lang_snm en gives sermon_en.zip; any value other than
    	// SERMON or MOSE, null included, gives the truth_ prefix.
    	if("SERMON".equals(down_script)){
    		fileName = "sermon_"+lang_snm+".zip";
    	} else if("MOSE".equals(down_script)){
    		fileName = "mose_"+lang_snm+".zip";
    	} else {
    		fileName = "truth_"+lang_snm+".zip";
    	}
    	
    	// mkdir creates only the last level, so the per-language folder is made only when its
    	// parent already exists.
    	File folder = new File(Common.MY_STORAGE_PATH+"/data/"+lang_snm);
        if(!folder.exists()) 
        	folder.mkdir();
        
    	createNomediaFile();
    	
    	// The download subfolder is not created here; if it is absent, the first FileOutputStream
    	// fails with an IOException and the task stops.
    	downTempFile = new File(getFilesDir()+DOWN_DIR, fileName);
		 
    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    	// From Lollipop on, a callback tracks the network; older versions use the connectivity
    	// broadcast handled by connReceiver. onDestroy undoes whichever one was registered, using
    	// the same version test.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			NetworkRequest networkRequest = new NetworkRequest.Builder().build();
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

			connectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
		} else {
			registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
    	
		taskDown = new AccumulateTask();
		// The argument 100 arrives as param, but doInBackground never reads it.
		taskDown.execute(100);
		
    }
        
    public class AccumulateTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
        	downVal = 0;
        	// progress bar dialog
        	downProg = new ProgressDialog(ScriptDownload.this);
        	downProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	downProg.setMessage(dialogMsg);
        	downProg.setCancelable(false);
        	downProg.setProgress(0);
        	// Cancel sets stopFlag so the loop stops at its next check, cancels the task so
        	// onCancelled runs instead of onPostExecute, and closes the screen.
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
 
        /**
         * Returns downVal after the loop, or -1 when the HEAD check gets a non-200 status.
         */
        protected Integer doInBackground(Integer... param) {
        	String down_url;
        	// TRUTH archives sit in a per-language folder, for example DOWN_TRUTH_URL plus en plus
        	// /truth_en.zip; the other archives come straight from DOWN_URL.
        	if("TRUTH".equals(down_script)){
        		down_url = DOWN_TRUTH_URL+lang_snm;
        	} else {
        		down_url = DOWN_URL;
        	}
        	
        	// A HEAD request checks the file first. A status other than 200 sets errFlag for
        	// onPostExecute, while an exception here is only logged and the GET still runs.
        	try {
        	    URL u = new URL(down_url+"/"+fileName);
        	    HttpURLConnection huc =  (HttpURLConnection)u.openConnection(); 
        	    huc.setRequestMethod("HEAD"); 
        	    int responseCode = huc.getResponseCode();
        	    if(responseCode != HttpURLConnection.HTTP_OK)
        	    {
        	    	errFlag = true;
        	    	errMsg = getString(R.string.err_file_not_download);
        	    	return -1;
        	    }
        	} catch (Exception e) {
        	    e.printStackTrace();
        	}

			int cnt =0;
			// Each pass is one download attempt. The loop repeats, with a one-second pause before
			// every retry, until the download succeeds, a stop is requested, the task is cancelled
			// or downVal reaches 100.
			while (stopFlag == false && downVal < 100 && !isCancelled()) {
				FileOutputStream fileOutput = null;
				InputStream inputStream = null;
				int downloadedSize = 0;
				try {
					try {
						if(cnt>0){
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cnt++;
	 
					URL url = new URL(down_url+"/"+fileName);

						urlConn = (HttpURLConnection) url.openConnection();
						urlConn.setRequestMethod("GET");
					
					urlConn.connect();
	 
					// Each attempt rewrites the file from empty, so bytes from an earlier attempt
					// are not kept.
					fileOutput = new FileOutputStream(downTempFile);
	 
					inputStream = urlConn.getInputStream();
	 
					// getContentLength gives -1 when the server sends no length. The dialog
					// maximum is set in bytes, and publishProgress sends byte counts to match.
					int totalSize = urlConn.getContentLength();
					downProg.setMax(totalSize);
	 
					downloadedSize = 0;
	 
					byte[] buffer = new byte[2048];
	 
					int bufferLength = 0;
									
					while ((bufferLength = inputStream.read(buffer)) != -1) {
						
						if (isCancelled()) {
							break;
						}
						if(downloadedSize == totalSize){
							break;
						}
						if(stopFlag==true) break;
						
						downloadedSize += bufferLength;
	 
						fileOutput.write(buffer, 0, bufferLength);
	 
						// Example: 5120 of 10240 bytes gives 0.5 * 100 = 50. When the length is
						// unknown, downVal stays 0.
						if (totalSize > 0)
							downVal = (int) ((downloadedSize / (float) totalSize) * 100);
						publishProgress(downloadedSize);
					}
	 
					fileOutput.flush();
					fileOutput.close();
					
					inputStream.close();
					
					// Success means an exact byte match, or reaching end of stream when the length
					// was unknown; either one sets stopFlag so no retry follows.
					if(downloadedSize == totalSize || (totalSize < 0 && bufferLength == -1)){
						downloadSuccess = true;
						stopFlag = true;
					}
					
				} catch (IOException e) {
					// Any I/O failure ends the loop without another attempt.
					e.printStackTrace();
					stopFlag = true;
				} finally {
					try {
						if (fileOutput != null) fileOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (inputStream != null) inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// urlConn is a field, so here it refers to the connection opened in this
					// attempt.
					if (urlConn != null) urlConn.disconnect();
				}
				publishProgress(downloadedSize);
				
			}
 
            return downVal;
		}
 
        @Override
		protected void onProgressUpdate(Integer... progress) {
        	downProg.setProgress(progress[0]);
        }
 
        @Override
        protected void onPostExecute(Integer unused) {
        	// Runs only when the task was not cancelled. On a HEAD failure it shows errMsg before
        	// finishing. RESULT_OK is set only when downloadSuccess is true; otherwise the caller
        	// gets the default result.
        	downProg.dismiss();
        	if(errFlag){
        		makeToast(errMsg);
        		stopFlag = true;
        		cancel(true);
        		finish();
        	}
        	if(isCancelled() || !downloadSuccess) {
        	} else {
        		// Returns the launching intent as the result, so the caller still gets lang_snm
        		// and down_script back.
        		Intent returnIntent = getIntent();
				setResult(RESULT_OK,returnIntent);
        	}
        	
        	finish();		        
		}
        
        @Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel(true), so no result is set.
			downProg.dismiss();
			finish();
		}
    }

	public void createNomediaFile(){
	       try {
		        // Puts a .nomedia marker in the data folder so media scanners skip the downloaded
		        // files; a failure is only logged.
		        File folder = new File(Common.MY_STORAGE_PATH+"/data//.nomedia");
		        if(!folder.exists()) 
		        	folder.createNewFile();
	        } catch (Exception e){
	        	Log.d("fileError", "create .nomediaFile error ",e);
	        }
	}
    
    public static void makeToast(final String message, int duration) {
    	// Reuses the Toast last built by the one-argument overload, so that overload must have run
    	// at least once before this one is called.
    	mToast.setText(message);
    	mToast.setDuration(duration);
      	mToast.setGravity(Gravity.CENTER, 0, 0);
    	mToast.show();
    }
	 
    public void makeToast(final String message) {
    	// Builds a new long, centred Toast and keeps it in mToast for the static overload.
    	mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
      	mToast.setGravity(Gravity.CENTER, 0, 0);
    	mToast.show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        DLog.v(TAG, "RESUME");
    }

    @Override
    public void onStop() {
        super.onStop();
        DLog.v(TAG, "STOP");
    }

    @Override	
    public void onDestroy() {
        super.onDestroy();
        DLog.v(TAG, "onDestroy");
        // Stops the background loop and cancels the task before unregistering the network
        // listener.
        stopFlag = true;
        if (taskDown != null) taskDown.cancel(true);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(mNetworkCallback != null && connectivityManager != null) connectivityManager.unregisterNetworkCallback(mNetworkCallback);
		} else {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; that case is ignored.
				unregisterReceiver(connReceiver);
			} catch(IllegalArgumentException e) {

			}
		}

        if(downProg != null) 
        	downProg.dismiss();
    }

	/**
	 * Registered only below Lollipop. On each broadcast it reads connectivity again, and when
	 * nothing usable is connected it stops the download and closes the screen.
	 */
	private final BroadcastReceiver connReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm =
					(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					isConnected = activeNetwork != null && activeNetwork.isConnected();
				} else {
					Network activeNetwork = cm.getActiveNetwork();
					if(activeNetwork != null) {
						NetworkCapabilities cap = cm.getNetworkCapabilities(activeNetwork);
						isConnected = cap != null && (
								cap.hasTransport(
										NetworkCapabilities.TRANSPORT_CELLULAR) ||
										cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
						);
					} else {
						isConnected = false;
					}
				}
			}

			if(!isConnected){
				stopFlag = true;
				if(downProg != null) downProg.dismiss();
				finish();
			}
		}
	};
}
