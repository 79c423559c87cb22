/*
 * Extracts a downloaded script archive on a background thread behind a spinner dialog, records
 * each extracted script in the database, and then refreshes the screen that started it. Callers
 * build it with a context, language short name, archive path, destination and target (SERMON,
 * MOSE, or anything else, which is handled as TRUTH). They add observers and then call unzip.
 * onPostExecute deletes the archive and updates the stored version only when every entry
 * succeeded. Observers are notified whenever the task completes, with no argument, so they must
 * check the outcome themselves.
 */
package org.teltevik.wmcsermon.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Activity.TruthMain;
import org.teltevik.wmcsermon.App;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.CustomProgressDialog;

public class ScriptUnZipper extends Observable {
    private static final String TAG = "UnZip";
    
    private final String mFilePath;
    private final String mDestinationPath;
    public String mlang_snm;
    private final String target;
    private final String mlang_id;
    private final Context mContext;
    private CustomProgressDialog dialog;
	private String mFileName;
	/**
	 * A value of 1 marks a call from the settings screen; onPostExecute then refreshes the file
	 * setting fragment instead of a main list screen.
	 */
	private int fileSetting_gb = 0;
    
    public ScriptUnZipper(Context context, String lang_snm, String filePath, String destinationPath, String target) {
        mContext = context;
        mFilePath = filePath;
        mlang_snm = lang_snm;
        mDestinationPath = destinationPath;
        // The language id is looked up once here and used for every database update.
        mlang_id = AcademyDBComm.GetLangId(context, lang_snm);
        this.target = target;
    }
    public ScriptUnZipper(Context context, String lang_snm, String filePath, String destinationPath, String target,int fileSetting_gb) {
        mContext = context;
        mFilePath = filePath;
        mlang_snm = lang_snm;
        mDestinationPath = destinationPath;
        mlang_id = AcademyDBComm.GetLangId(context, lang_snm);
        this.target = target;
        this.fileSetting_gb = fileSetting_gb;
    }
    
	public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getDestinationPath() {
        return mDestinationPath;
    }
    
    /**
     * AsyncTask must be started from the main thread; the dialog and the observer notification
     * also run there.
     */
    public void unzip() {
        new UnZipTask().execute(mFilePath, mDestinationPath);
    }
    
    private class UnZipTask extends AsyncTask<String, Void, Boolean> {
        @SuppressWarnings("rawtypes")
		@Override
        protected Boolean doInBackground(String... params) {
            String filePath = params[0];
            String destinationPath = params[1];

            File archive = new File(filePath);
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(archive);
                int fail = 0;
                // A failed entry is counted and extraction goes on. Any exception, including the
                // SecurityException from unzipEntry, aborts the whole archive and returns false.
                // Database updates already made for earlier entries stay in place.
                for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    boolean rt = unzipEntry(zipfile, entry, destinationPath);
                    if(rt){
                    	String key_str = "_"+mlang_snm;
                        // Parsing example with lang_snm en: sermon_en012.html gives sIN 6 and eIN
                        // 12, so res is 012 and ext is html. The leading zero is then dropped to
                        // give 12, and only one zero is removed.
                        if(entry.toString().contains(key_str)) {
                            int sIN = entry.toString().indexOf(key_str);
                            int eIN = entry.toString().indexOf(".");
                        	String res = entry.toString().substring(sIN+1+mlang_snm.length(),eIN);
                        	String ext = entry.toString().substring(entry.toString().indexOf(".")+1);
                        	if(res.startsWith("0")){
                        		res = res.substring(1);
                        	}
                        	DLog.v(TAG, entry.toString()+"  S:"+sIN+" E:"+eIN+" R:"+res+" E:"+ext);
                    		// SERMON skips summary, old and image variants such as 012_sum; MOSE
                    		// records every matching entry; any other target records only names
                    		// without an underscore that are not png files.
                    		if(target.equals("SERMON")){
								if (!res.contains("_sum") && !res.contains("_old") && !res.contains("_img")) {
									AcademyDBComm.UpdScriptDownloadInfo(mContext, mlang_id, res);
								}
                    		} else if(target.equals("MOSE")){
                            	AcademyDBComm.UpdMoseScriptDownloadInfo(mContext, mlang_id, res);
                            } else {
								//TRUTH
								if(!res.contains("_") && !ext.contains("png")) {
									AcademyDBComm.UpdTruthScriptDownloadInfo(mContext, mlang_id, res);
								}
                            }
                        }
                        
                    } else {
                        fail += 1;
                    }
                }
                // True only when every entry was extracted without a failure.
                return fail == 0;
            } catch (Exception e) {
                Log.e(TAG, "Error while extracting file " + archive, e);
                return false;
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The spinner cannot be dismissed with the back key and stays up until onPostExecute.
            dialog = new CustomProgressDialog(mContext);
        	dialog.setStyle(CustomProgressDialog.MODE_SPINNER);
            dialog.setMessage(mContext.getString(R.string.notify_unzip));
            dialog.setCancelable(false); //back key disble
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	if(dialog != null) {
        		dialog.dismiss();
        		dialog = null;
        	}
        	if(result) {
				// The archive is deleted only after a fully successful extraction, so a failed
				// extraction leaves it in place.
				File file = new File(mFilePath);
				file.delete();

				App mApp = (App)(mContext.getApplicationContext());
				// A list is refreshed only when the version update reports success. The context's
				// type chooses which list: the settings fragment when fileSetting_gb is 1,
				// otherwise the matching activity held on App.
				boolean p_rt = AcademyDBComm.UpdScriptVersionCode(mContext, mlang_id, target);
				if(p_rt) {
					if(fileSetting_gb == 1 && mContext instanceof Setting){
						Setting settingActivity = (Setting)mContext;
						if(settingActivity.getViewPagerAdapter() != null && settingActivity.getViewPagerAdapter().getFileSettingFragment() != null){
                            settingActivity.getViewPagerAdapter().getFileSettingFragment().UpdateTextListAdapter();
                        }
					} else {
						if(mContext instanceof ElohimMain) {
							mApp.gElohimActivity.UpdateListAdapter();
						}else if(mContext instanceof TruthMain) {
							mApp.gTruthActivity.UpdateListAdapter();
						}else if(mContext instanceof SearchViewMain) {
							mApp.gSearchActivity.UpdateListAdapter();
						}
					}

				}
        	}
        	
        	// setChanged must come before notifyObservers, or Observable skips the notification.
        	setChanged();
            notifyObservers();
        	DLog.v(TAG, "Unzip finished!");
        }

        @Override
        protected void onCancelled() {
        	
        }

		@SuppressWarnings("resource")
		private boolean unzipEntry(ZipFile zipfile, ZipEntry entry, String destinationPath) throws IOException { 
			
			File outputFile = new File(destinationPath, entry.getName());
			
			// reject entries that resolve outside the destination directory
			String dpathTemp = new File(destinationPath.replace("//", "/")).getCanonicalPath() + File.separator;
			// Example: an entry named ../x resolves to the destination's parent, fails the prefix
			// test and aborts the archive. The trailing separator also rejects sibling folders
			// whose names start with the destination's name.
			if(!outputFile.getCanonicalPath().startsWith(dpathTemp)){
				throw new SecurityException("SecurityException");
			}
			
			
			// A directory entry only creates the folder, and that result becomes the entry's
			// result.
			if(entry.isDirectory()){
				return createDir(outputFile);
			}
			
			// Makes the parent folder for files whose directory entry is absent or comes later in
			// the archive.
			if (!outputFile.getParentFile().exists()) {
				createDir(outputFile.getParentFile());
			}

			DLog.v(TAG, "Extracting: " + entry);

			final BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            try {
                // A copy error marks only this entry as failed; both streams are closed in either
                // case.
                IOUtils.copy(inputStream, outputStream);
            } catch(Exception e){
            	DLog.v(TAG, e.getMessage());
            	return false;
            } finally {
                outputStream.close();
                inputStream.close();
            }
            return true;
		}
		
		/**
		 * An existing directory counts as success; otherwise the result comes from mkdirs, which
		 * also creates missing parents.
		 */
		private boolean createDir(File dir){
			if (dir.exists()) {
				return true;
			}
            try{
            	return dir.mkdirs();
            }catch(Exception e){
            	DLog.v("Unzipper", e.getMessage());
            	return false;
            }
		}
    }

}
