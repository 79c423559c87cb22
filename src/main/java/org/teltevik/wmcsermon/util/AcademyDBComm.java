package org.teltevik.wmcsermon.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.POJO.NoticeData;

public class AcademyDBComm {
	/**
	 * Tag passed to every DLog.v call in this class.
	 */
	private static final String THIS_FILE = "AcademyDBComm";
	
//	스크립트 버전 정보 업데이트
	public static boolean UpdScriptVersionCode(Context context, String lang_id, String script_kind){
		// Copies the catalogue version of one script kind from t_lang_info (DBmanagerData
		// database) into the matching column of t_lang (DBmanager database). For example, kind
		// "MOSE" with mose_script_version 4 in the catalogue writes 4 into
		// t_lang.mose_script_version for that lang_id. Returns false when the kind is not SERMON,
		// MOSE or TRUTH, when no catalogue row exists, when the version is 0, or when the write
		// throws.
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		String sql = "SELECT script_version, mose_script_version, TRUTH_VERSION ";
		sql += " FROM t_lang_info where lang_id = ?";
		// The query runs before the try, so an exception from rawQuery leaves the method instead
		// of being logged.
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		int script_version = 0;
		boolean return_value = true;
		try{
			// Only the first matching row is read. Column indexes follow the SELECT order: 0
			// script_version, 1 mose_script_version, 2 TRUTH_VERSION. An unknown script_kind
			// leaves the version at 0, and the method then returns false without writing.
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				if(script_kind.equals("SERMON")){
					script_version = cursor.getInt(0);
				}else if(script_kind.equals("MOSE")){
					script_version = cursor.getInt(1);
				}else if(script_kind.equals("TRUTH")){
					script_version = cursor.getInt(2);
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
			script_version = 0;
		}finally{
			// The catalogue database is closed before the second database is opened, so only one
			// handle is open at a time.
			cursor.close();
			DB.close();
		}
		// A version of 0 covers three cases: a missing row, an unknown kind, or a read failure. In
		// all three the method writes nothing and returns false.
		if(script_version > 0){
			DBmanager dmanager = new DBmanager(context);
			SQLiteDatabase db2 = dmanager.openDB();
			
			try{
				final ContentValues values = new ContentValues();
				if(script_kind.equals("SERMON")){
					values.put("script_version", script_version);
				}else if(script_kind.equals("MOSE")){
					values.put("mose_script_version", script_version);
				}else if(script_kind.equals("TRUTH")){
					values.put("TRUTH_VERSION", script_version);
				}
				// The affected-row count is not checked. If t_lang has no row for lang_id, nothing
				// changes and the method still returns true. NeedUpdScript is the method that
				// inserts missing t_lang rows.
				db2.update("t_lang", values, "lang_id = ?", new String[]{lang_id});
				DLog.v(THIS_FILE,"lang_id = "+lang_id+" script version = "+script_version);
			}catch(Exception e){
				DLog.v(THIS_FILE,e.getMessage());
				return_value = false;
			}finally{
				dmanager.close();
			}
		}else{
			return_value = false;
		}
		
		return return_value;
	}
	
//	학개론 스크립트 여부를 업데이트
	public static boolean UpdTruthScriptDownloadInfo(Context context, String lang_id, String truth_id){
		// Marks one TRUTH item's script as downloaded: script_yn becomes "1" and mod_date is set
		// to now, in t_download_truth_info. Every row matching lang_id and truth_no is updated; if
		// there is none, a single row is inserted. Returns true once that write step finishes
		// without an exception.
		boolean return_value = false;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM t_download_truth_info where lang_id = ? and truth_no = ?";
		// Both ids are bound as strings; SQLite's column affinity decides how they compare with
		// the stored numbers.
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, truth_id});
		try{
			final ContentValues values = new ContentValues();
			values.put("script_yn", "1");
			// The pattern yields a 19-character local-time string whose text order matches time
			// order. The same format is used for mod_date throughout this class.
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+" truth_no = "+truth_id);
			// When several rows share a lang_id and item number, each one gets the same values
			// through its own _id. Duplicates are never merged here.
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("t_download_truth_info", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				// Only the insert path parses the ids. A non-numeric id therefore fails only when
				// no row matched: Integer.parseInt throws, the catch logs it, and the method
				// returns false.
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("truth_no",Integer.parseInt(truth_id));
				db.insert("t_download_truth_info", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		return return_value;
	}
	
//	모세오경 스크립트 여부를 업데이트
	public static boolean UpdMoseScriptDownloadInfo(Context context, String lang_id, String mose_id){
		// Same update-or-insert pattern as UpdTruthScriptDownloadInfo, applied to
		// t_download_mose_info and keyed on mose_no. It sets script_yn "1" and a fresh mod_date.
		boolean return_value = false;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM t_download_mose_info where lang_id = ? and mose_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, mose_id});
		
		try{
			final ContentValues values = new ContentValues();
			values.put("script_yn", "1");
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+" mose_no = "+mose_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("t_download_mose_info", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("mose_no",Integer.parseInt(mose_id));
				db.insert("t_download_mose_info", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	목회자 세미나 스크립트 여부를 업데이트 
	public static boolean UpdScriptDownloadInfo(Context context, String lang_id, String sermon_id){
		// Same update-or-insert pattern for sermon scripts in t_download_info, keyed on sermon_no.
		// ExistMp3Files reads the same table, but only looks at mp3_version_cd.
		boolean return_value = false;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM t_download_info where lang_id = ? and sermon_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, sermon_id});
		try{
			final ContentValues values = new ContentValues();
			values.put("script_yn", "1");
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+" sermon_no = "+sermon_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("t_download_info", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("sermon_no",Integer.parseInt(sermon_id));
				db.insert("t_download_info", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;		
	}
	
//	목회자 세미나 MP3 파일 업데이트 정보 업데이트
	public static boolean UpdMp3DownloadInfo(Context context, String lang_id, String sermon_id, String mp3_version){
		// Records the downloaded MP3 version of one sermon in t_download_info.mp3_version_cd.
		// ExistMp3Files("SERMON") treats any value above 0 as already downloaded.
		boolean return_value = false;
		
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM t_download_info where lang_id = ? and sermon_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, sermon_id});
		
		try{
			final ContentValues values = new ContentValues();
			// mp3_version is parsed before any write. A non-numeric value throws into the catch,
			// nothing is written, and the result is false.
			values.put("mp3_version_cd", Integer.parseInt(mp3_version));
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  sermon_no = "+sermon_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("t_download_info", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("sermon_no",Integer.parseInt(sermon_id));
				db.insert("t_download_info", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	모세오경 MP3 파일 업데이트 정보 업데이트
	public static boolean UpdMp3DownloadMoseInfo(Context context, String lang_id, String mose_id, String mp3_version){
		// SQLite table names are case-insensitive, so T_DOWNLOAD_MOSE_INFO is the same table that
		// UpdMoseScriptDownloadInfo writes. This variant stores the MP3 version in mp3_version_cd
		// and leaves script_yn as it is.
		boolean return_value = false;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_MOSE_INFO where lang_id = ? and mose_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, mose_id});
		
		try{
			final ContentValues values = new ContentValues();
			values.put("mp3_version_cd", Integer.parseInt(mp3_version));
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  mose_no = "+mose_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_MOSE_INFO", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("mose_no",Integer.parseInt(mose_id));
				db.insert("T_DOWNLOAD_MOSE_INFO", null, values);
			}
			return_value = true;
		}catch (Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		return return_value;
	}
	
//	학개론 MP3 파일 업데이트 정보 업데이트
	public static boolean UpdMp3DownloadTruthInfo(Context context, String lang_id, String truth_id, String mp3_version){
		// Stores the MP3 version of a TRUTH item in T_DOWNLOAD_TRUTH_INFO, the same table as
		// t_download_truth_info. ExistMp3Files("TRUTH") later reads mp3_version_cd > 0 from it.
		boolean return_value = false;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_TRUTH_INFO where lang_id = ? and truth_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, truth_id});
		
		try{
			final ContentValues values = new ContentValues();
			values.put("mp3_version_cd", Integer.parseInt(mp3_version));
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  truth_no = "+truth_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_TRUTH_INFO", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("truth_no",Integer.parseInt(truth_id));
				db.insert("T_DOWNLOAD_TRUTH_INFO", null, values);
			}
			return_value = true;
			
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	학개론 MP4 파일 업데이트 정보 업데이트
	public static boolean UpdMp4DownloadTruthInfo(Context context, String lang_id, String truth_id, String mov_version){
		// Stores the video version of a TRUTH item in mov_version_cd. ExistMp4Files uses
		// mov_version_cd > 0 to decide which TRUTH videos are already present.
		boolean return_value = false;
		
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_TRUTH_INFO where lang_id = ? and truth_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, truth_id});
		
		try{
			final ContentValues values = new ContentValues();
			values.put("mov_version_cd", Integer.parseInt(mov_version));
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  truth_no = "+truth_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_TRUTH_INFO", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("truth_no",Integer.parseInt(truth_id));
				db.insert("T_DOWNLOAD_TRUTH_INFO", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		return return_value;
	}
		
//	보조 자료 MP4 다운로드 파일 update
	public static boolean updateSuppleMP4forTrasch(Context context, String lang_id, String supple_id, String mp4_id){
		// Clears one download flag of a supplementary item to 0, chosen by the text in mp4_id:
		// "pdf" clears script_yn, "mp4" clears mp3_version_cd, "mp3" clears audio_yn, "text"
		// clears text_yn. Any other value still updates mod_date. This method never inserts, and
		// returns true only if at least one row matched.
		boolean return_value = false;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_SUPPLE_DATA_INFO where lang_id = ? and SUPPLE_NO = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, supple_id});
		
		try{
			final ContentValues values = new ContentValues();
			// The string-equals order ("pdf".equals) means a null mp4_id matches no branch instead
			// of throwing.
			if("pdf".equals(mp4_id)){
				values.put("script_yn", 0);
			}else if("mp4".equals(mp4_id)){
				// The "mp4" key clears mp3_version_cd, the column that updateSuppleDownload fills
				// for code "2". ExistGrowingFiles("7") then stops listing the item, because it
				// needs mp3_version_cd > 0.
				values.put("mp3_version_cd",0);
			}else if("mp3".equals(mp4_id)){
				values.put("audio_yn",0);
			}else if("text".equals(mp4_id)){
				values.put("text_yn",0);
			}
			
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  supple_no = "+supple_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_SUPPLE_DATA_INFO", values, "_id = "+cursor.getString(0), null);
				}
				// true is set only inside the match branch, so a lang/item pair with no download
				// row returns false even though no error occurred.
				return_value = true;
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	성장(미)노트 MP4 다운로드 파일 update
	public static boolean updateMP4forTrasch(Context context, String lang_id, String sermon_id, String mp4_id){
		// Same flag-clearing logic as updateSuppleMP4forTrasch, applied to
		// T_DOWNLOAD_GROWING_INFO. The sermon_id argument is matched against growing_no.
		boolean return_value = false;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_GROWING_INFO where lang_id = ? and growing_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, sermon_id});
		
		try{
			final ContentValues values = new ContentValues();
			if("pdf".equals(mp4_id)){
				values.put("script_yn", 0);
			}else if("mp4".equals(mp4_id)){
				values.put("mp3_version_cd",0);
			}else if("mp3".equals(mp4_id)){
				values.put("audio_yn",0);
			}else if("text".equals(mp4_id)){
				values.put("text_yn",0);
			}
			
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  growing_no = "+sermon_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_GROWING_INFO", values, "_id = "+cursor.getString(0), null);
				}
				return_value = true;
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	성장(미)노트 다운로드 업데이트
	public static boolean updateGrowingDownload(Context context, String lang_id, String sermon_id, String mp3_version, String mp4_id){
		// Records a growing-note download in T_DOWNLOAD_GROWING_INFO (DBmanager database), then
		// marks the catalogue row in T_GROWING_INFO through updateGrowingStatusData. The status
		// call can only raise the result to true, so the method returns true if either write
		// succeeded. mp4_id codes: "1" sets text_yn, "4" sets audio_yn, "2" stores mp3_version in
		// mp3_version_cd, and any other code goes to script_yn.
		boolean return_value = false;
		
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_GROWING_INFO where lang_id = ? and growing_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, sermon_id});
		
		try{
			final ContentValues values = new ContentValues();
			// mp4_id.equals is inside the try, so a null code is caught here and the first write
			// returns false.
			if(mp4_id.equals("1")){
				values.put("text_yn", "1");
			}else if("4".equals(mp4_id)){
				values.put("audio_yn", "1");
			}else if("2".equals(mp4_id)){
				values.put("mp3_version_cd", Integer.parseInt(mp3_version));
			}else{
				// Codes "3" and "0" both store "1"; any other code is stored as-is, so "5" stores
				// "5". ExistGrowingFiles for types "0" and "3" needs script_yn = 1, so only those
				// two codes make an item count as downloaded there.
				values.put("script_yn", "3".equals(mp4_id) || "0".equals(mp4_id)?"1":mp4_id);
			}
			
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  growing_no = "+sermon_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_GROWING_INFO", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("growing_no",Integer.parseInt(sermon_id));
				// The inserted row holds only the keys, mod_date and the one chosen flag. Every
				// other flag column takes the table's default.
				db.insert("T_DOWNLOAD_GROWING_INFO", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
			return_value = false;
		}finally{
			cursor.close();
			DB.close();
		}
		
		// This runs after the first handle is closed, whatever the first write returned. The
		// Integer.parseInt(lang_id) here is outside any try, so a non-numeric lang_id throws out
		// of the method.
		if(updateGrowingStatusData(context, sermon_id, mp4_id, Integer.parseInt(lang_id))){
			return_value = true;
		}
		
		return return_value;
	}
	
//	성장(미)노트 학생의 목록 상태(?) 업데이트
	public static boolean updateGrowingStatusData(Context context, String sermon_id, String mp4_id, int lang_id){
		// Sets one version column to 1 in the T_GROWING_INFO rows matching the growing number and
		// lang_id. Codes "0" and "3" set GROWING_VERSION, "1" sets text_version, "2" sets
		// mp3_version_cd, "4" sets Audio_version_cd; any other code changes only mod_date. Returns
		// true unless an exception occurs, which is swallowed without a log. The number of matched
		// rows is never checked.
		boolean return_value = false;
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		try{
			final ContentValues values = new ContentValues();
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			if(mp4_id.equals("0") || mp4_id.equals("3")){
				values.put("GROWING_VERSION", 1);
			}else if(mp4_id.equals("1")){
				values.put("text_version", 1);
			}else if(mp4_id.equals("2")){
				values.put("mp3_version_cd", 1);
			}else if("4".equals(mp4_id)){
				values.put("Audio_version_cd", 1);
			}

			// lang_id is an int, so concatenating it gives a numeric literal in the WHERE clause;
			// the growing number itself is bound.
			String where = " GROWING_NO = ? AND lang_id ="+lang_id;
			db.update("T_GROWING_INFO", values, where, new String[]{sermon_id});
			return_value = true;
		}catch(Exception e){
			return_value = false;
		}finally{
			DB.close();
		}
		
		return return_value;
	}
	
//	학생의 보조 자료 다운로드 업데이트
	public static boolean updateSuppleDownload(Context context, String lang_id, String sermon_id, String mp3_version, String mp4_id){
		// Works like updateGrowingDownload, but on T_DOWNLOAD_SUPPLE_DATA_INFO keyed by SUPPLE_NO,
		// and then calls updateSuppleStatusData. The result is again true if either of the two
		// writes succeeded.
		boolean return_value = false;
		
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_SUPPLE_DATA_INFO where lang_id = ? and SUPPLE_NO = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, sermon_id});
		
		try{
			final ContentValues values = new ContentValues();
			if(mp4_id.equals("1")){
				values.put("text_yn", "1");
			}else if("4".equals(mp4_id)){
				values.put("audio_yn", "1");
			}else if("2".equals(mp4_id)){
				values.put("mp3_version_cd", Integer.parseInt(mp3_version));
			}else{
				// As in the growing variant, "0" and "3" become script_yn "1". ExistGrowingFiles
				// type "5" needs exactly script_yn = 1.
				values.put("script_yn", "3".equals(mp4_id) || "0".equals(mp4_id)?"1":mp4_id);
			}
			
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  SUPPLE_NO = "+sermon_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_SUPPLE_DATA_INFO", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("SUPPLE_NO",Integer.parseInt(sermon_id));
				db.insert("T_DOWNLOAD_SUPPLE_DATA_INFO", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
			return_value = false;
		}finally{
			cursor.close();
			DB.close();
		}
		
		// Integer.parseInt(lang_id) here sits outside any try, so a non-numeric lang_id throws out
		// of the method after the download row has been written.
		if(updateSuppleStatusData(context, sermon_id, mp4_id, Integer.parseInt(lang_id))){
			return_value = true;
		}
		
		return return_value;
	}

	//	학생의 보조 자료 목록 상태(?) 업데이트
	public static boolean updateSuppleStatusData(Context context, String sermon_id, String mp4_id, int lang_id){
		// Supplementary counterpart of updateGrowingStatusData, on T_SUPPLE_DATA_INFO. Codes "0"
		// and "3" set script_version_cd; "1", "2" and "4" set text_version, mp3_version_cd and
		// Audio_version_cd to 1. Exceptions return false without being logged.
		boolean return_value = false;
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		try{
			final ContentValues values = new ContentValues();
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			if(mp4_id.equals("0") || mp4_id.equals("3")){
				values.put("script_version_cd", 1);
			}else if(mp4_id.equals("1")){
				values.put("text_version", 1);
			}else if(mp4_id.equals("2")){
				values.put("mp3_version_cd", 1);
			}else if("4".equals(mp4_id)){
				values.put("Audio_version_cd", 1);
			}

			String where = " SUPPLE_NO = ? AND lang_id ="+lang_id;
			db.update("T_SUPPLE_DATA_INFO", values, where, new String[]{sermon_id});
			return_value = true;
		}catch(Exception e){
			return_value = false;
		}finally{
			DB.close();
		}
		
		return return_value;
		
	}
	
//	설교정 다운로드 업데이트
	public static boolean updatePreachDownload(Context context, String lang_id, String sermon_id, String mp3_version, String mp4_id){
		// Records a preach download in T_DOWNLOAD_PREACH_INFO, keyed by growing_no. Code "1" sets
		// text_yn "1". Every other code sets mp3_version_cd from mp3_version and stores the raw
		// code in script_yn: code "2" with version "3" stores 3 and "2". The status update in
		// T_PREACH_INFO follows.
		boolean return_value = false;
		
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT _id FROM T_DOWNLOAD_PREACH_INFO where lang_id = ? and growing_no = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id, sermon_id});
		
		try{
			final ContentValues values = new ContentValues();
			if(mp4_id.equals("1")){
				values.put("text_yn", "1");
			}else{
				// This branch covers code "0" as well, so mp3_version must parse there too. If it
				// doesn't, the catch returns false for the download write, but the status update
				// still runs.
				values.put("mp3_version_cd", Integer.parseInt(mp3_version));
				values.put("script_yn", mp4_id);
			}
			
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			DLog.v(THIS_FILE,"lang_id = "+lang_id+"  growing_no = "+sermon_id);
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					db.update("T_DOWNLOAD_PREACH_INFO", values, "_id = "+cursor.getString(0), null);
				}
			}else{
				values.put("lang_id",Integer.parseInt(lang_id));
				values.put("growing_no",Integer.parseInt(sermon_id));
				db.insert("T_DOWNLOAD_PREACH_INFO", null, values);
			}
			return_value = true;
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
			return_value = false;
		}finally{
			cursor.close();
			DB.close();
		}
		
		// The preach status call takes no language, so its update is selected by preach number
		// alone.
		if(updatePreachStatusData(context, sermon_id, mp4_id)){
			return_value = true;
		}
		
		return return_value;
	}
	
//	설교정 목록 상태(?) 업데이트
	public static boolean updatePreachStatusData(Context context, String sermon_id, String mp4_id){
		// Sets one version column to 1 in T_PREACH_INFO: "0" sets PREACH_VERSION, "1" sets
		// text_version, "2" sets mp3_version_cd; any other code changes only mod_date. The WHERE
		// clause has only PREACH_NO, so rows of every language with that number change. Failures
		// print a stack trace and return false.
		boolean return_value = false;
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		try{
			final ContentValues values = new ContentValues();
			values.put("mod_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			
			if(mp4_id.equals("0")){
				values.put("PREACH_VERSION", 1);
			}else if(mp4_id.equals("1")){
				values.put("text_version", 1);
			}else if(mp4_id.equals("2")){
				values.put("mp3_version_cd", 1);
			}
			
			String where = " PREACH_NO = ?";
			db.update("T_PREACH_INFO", values, where, new String[]{sermon_id});
			return_value = true;
		}catch(Exception e){
			e.printStackTrace();
			return_value = false;
		}finally{
			DB.close();
		}
		
		return return_value;
	}
	
//	성장(미)노트 다운로드 파일 여부
	public static String[][] GetAllGrowingFiles(Context context, String lang_id, boolean retry_option, String download_type, int book_level){
		// Returns [item number, version] pairs for catalogue items of one download type, or null
		// when none remain. Types "0" to "4" read T_GROWING_INFO; "5" to "8" and "99" read
		// T_SUPPLE_DATA_INFO. For growing items, book_level limits difficulty: "0", "1" and "4"
		// take level ≤ book_level, "3" takes exactly book_level, and "2" ignores it. Unless
		// retry_option is set, items already listed by ExistGrowingFiles are dropped.
		String[][] return_value = null;
		String sql = "";
		String[] exist_info = null; 

		if(!retry_option){
			// The Exist lookup opens and closes its own DBmanager handle before the catalogue
			// database opens, so the two never overlap.
			exist_info = ExistGrowingFiles(context, lang_id, download_type);
		}
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		switch(download_type){
		// "99" lists every non-deleted supplementary item with no version filter, unlike "5",
		// which needs script_version_cd > 0.
		case "99":
			sql = "select SUPPLE_NO,script_version_cd from T_SUPPLE_DATA_INFO where lang_id = ? and  DEL_YN = '0'";
			break;
		case "1":
			// book_level is concatenated as an int literal; only lang_id is bound.
			sql = "select GROWING_NO, text_version from T_GROWING_INFO where text_version > 0 and difficulty_level <= " + book_level + " and lang_id = ? and DEL_YN = '0'";
			break;
		case "2":
			// The CAST makes the version test numeric whatever storage class the stored value has.
			sql = "select GROWING_NO, mp3_version_cd from T_GROWING_INFO where CAST(mp3_version_cd as integer) > 0 and lang_id = ? and DEL_YN = '0'";
			break;
		case "0":
			sql = "select GROWING_NO, GROWING_VERSION from T_GROWING_INFO where GROWING_VERSION > 0 and difficulty_level <= " + book_level + " and lang_id = ? and  DEL_YN = '0'";
			break;
		case "3":
			sql = "select GROWING_NO, GROWING_VERSION from T_GROWING_INFO where GROWING_VERSION > 0 and difficulty_level = " + book_level + " and lang_id = ? and  DEL_YN = '0'";
			break;
		case "4":
			sql = "select GROWING_NO,Audio_version_cd from T_GROWING_INFO where Audio_version_cd > 0 and difficulty_level <= " + book_level + " and lang_id = ? and  DEL_YN = '0'";
			break;
		case "5":
			sql = "select SUPPLE_NO,script_version_cd from T_SUPPLE_DATA_INFO where script_version_cd > 0 and lang_id = ? and  DEL_YN = '0'";
			break;
		case "6":
			sql = "select SUPPLE_NO,text_version from T_SUPPLE_DATA_INFO where text_version > 0 and lang_id = ? and  DEL_YN = '0'";
			break;
		case "7":
			sql = "select SUPPLE_NO,mp3_version_cd from T_SUPPLE_DATA_INFO where mp3_version_cd > 0 and lang_id = ? and  DEL_YN = '0'";
			break;
		case "8":
			sql = "select SUPPLE_NO,Audio_version_cd from T_SUPPLE_DATA_INFO where Audio_version_cd > 0 and lang_id = ? and  DEL_YN = '0'";
			break;
		}
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		
		try{
			if(cursor.getCount() > 0){
				// The LinkedHashMap keeps query order and folds repeated item numbers into one
				// entry. The last version wins, at the first position: rows (12,"3") then (12,"4")
				// give one entry 12→"4".
				LinkedHashMap<String, String> list = new LinkedHashMap<>();
				while(cursor.moveToNext()){
					String key = cursor.getString(0);
					String value = cursor.getString(1);
					boolean option = false;
					
					// 이미 다운로드된 항목은 제외
					if(!retry_option && exist_info != null && exist_info.length > 0){
						for(String compare:exist_info){
							if(key.equals(compare)){
								option = true;
								break;
							}
						}
					}
					
					// Any exception inside this loop, such as a null item number making key.equals
					// throw, is caught below and leaves the result null.
					if(!option){
						list.put(key, value);
					}
				}
				
				
				if(list.size() > 0){
					// Row i of the array is the i-th map entry: column 0 is the item number,
					// column 1 is its catalogue version as text.
					return_value = new String[list.size()][2];
					int cnt = 0;
					for(Map.Entry <String, String> entry : list.entrySet()){
						return_value[cnt][0] = entry.getKey();
						return_value[cnt][1] = entry.getValue();
						DLog.v(THIS_FILE, "key = "+return_value[cnt][0]+"  value ="+return_value[cnt][1]);
						cnt++;
					}
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	설교정 다운로드 파일 여부
	public static String[][] GetAllPreachFiles(Context context, String lang_id, boolean retry_option, String download_type){
		// Preach version of GetAllGrowingFiles over T_PREACH_INFO. Type "0" reads PREACH_VERSION,
		// "1" reads text_version, "2" reads mp3_version_cd. It applies no DEL_YN or difficulty
		// filter, and items from ExistPreachFiles are excluded unless retry_option is set.
		String[][] return_value = null;
		String sql = "";
		String[] exist_info = null; 

		if(!retry_option){
			exist_info = ExistPreachFiles(context, lang_id, download_type);
		}
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		if("0".equals(download_type)){
			sql = "select PREACH_NO, PREACH_VERSION from T_PREACH_INFO where PREACH_VERSION > 0 and lang_id = ?";
		}else if("1".equals(download_type)){
			sql = "select PREACH_NO, text_version from T_PREACH_INFO where text_version > 0 and lang_id = ?";
		}else if("2".equals(download_type)){
			sql = "select PREACH_NO, mp3_version_cd from T_PREACH_INFO where CAST(mp3_version_cd as integer) > 0 and lang_id = ?";
		}
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		
		try{
			if(cursor.getCount() > 0){
				LinkedHashMap<String, String> list = new LinkedHashMap<>();
				
				while(cursor.moveToNext()){
					String key = cursor.getString(0);
					String value = cursor.getString(1);
					boolean option = false;
					
					// 이미 다운로드된 항목은 제외
					if(!retry_option && exist_info != null && exist_info.length > 0){
						for(String compare:exist_info){
							if(key.equals(compare)){
								option = true;
								break;
							}
						}
					}
					
					if(!option){
						list.put(key, value);
					}
				}
				
				if(list.size() > 0){
					return_value = new String[list.size()][2];
					int cnt = 0;
					for(Map.Entry <String, String> entry : list.entrySet()){
						return_value[cnt][0] = entry.getKey();
						return_value[cnt][1] = entry.getValue();
						DLog.v(THIS_FILE, "key = "+return_value[cnt][0]+"  value ="+return_value[cnt][1]);
						cnt++;
					}
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	성장(미)노트 다운로드된 파일 여부
	public static String[] ExistGrowingFiles(Context context, String lang_id, String growing_type){
		// Lists the item numbers recorded as downloaded for one type. It inner-joins the master
		// table (T_GROWING, or T_SUPPLE_DATA for "5" to "8") with its download table, filtered by
		// lang_id. A download row with no master row is therefore skipped. Returns null when
		// nothing matches.
		String sql = "";
		String[] return_value = null;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		if("0".equals(growing_type) || "3".equals(growing_type)){
			sql = " select a.GROWING_NO  from T_GROWING a";
			sql += " inner join T_DOWNLOAD_GROWING_INFO b ";
			sql += " on (a.GROWING_NO = b.GROWING_NO and b.lang_id = ?) ";
			// Types "0" and "3" share one test because updateGrowingDownload stores script_yn "1"
			// for both codes.
			sql += " where b.script_yn = 1";
		}else if("1".equals(growing_type)){
			sql = " select a.GROWING_NO  from T_GROWING a";
			sql += " inner join T_DOWNLOAD_GROWING_INFO b ";
			sql += " on (a.GROWING_NO = b.GROWING_NO and b.lang_id = ?) ";
			sql += " where text_yn > 0 ";
		}else if("2".equals(growing_type)){
			sql = " select a.GROWING_NO  from T_GROWING a";
			sql += " inner join T_DOWNLOAD_GROWING_INFO b ";
			sql += " on (a.GROWING_NO = b.GROWING_NO and b.lang_id = ?) ";
			sql += " where b.mp3_version_cd > 0";
		}else if("4".equals(growing_type)){
			sql = " select a.GROWING_NO  from T_GROWING a";
			sql += " inner join T_DOWNLOAD_GROWING_INFO b ";
			sql += " on (a.GROWING_NO = b.GROWING_NO and b.lang_id = ?) ";
			sql += " where b.audio_yn > 0 ";
		}else if("5".equals(growing_type)){
			sql = " select a.SUPPLE_NO  from T_SUPPLE_DATA a";
			sql += " inner join T_DOWNLOAD_SUPPLE_DATA_INFO b ";
			sql += " on (a.SUPPLE_NO = b.SUPPLE_NO and b.lang_id = ?) ";
			sql += " where b.script_yn = 1";
		}else if("6".equals(growing_type)){
			sql = " select a.SUPPLE_NO  from T_SUPPLE_DATA a";
			sql += " inner join T_DOWNLOAD_SUPPLE_DATA_INFO b ";
			sql += " on (a.SUPPLE_NO = b.SUPPLE_NO and b.lang_id = ?) ";
			sql += " where b.text_yn > 0 ";
		}else if("7".equals(growing_type)){
			sql = " select a.SUPPLE_NO  from T_SUPPLE_DATA a";
			sql += " inner join T_DOWNLOAD_SUPPLE_DATA_INFO b ";
			sql += " on (a.SUPPLE_NO = b.SUPPLE_NO and b.lang_id = ?) ";
			sql += " where b.mp3_version_cd > 0";
		}else if("8".equals(growing_type)){
			sql = " select a.SUPPLE_NO  from T_SUPPLE_DATA a";
			sql += " inner join T_DOWNLOAD_SUPPLE_DATA_INFO b ";
			sql += " on (a.SUPPLE_NO = b.SUPPLE_NO and b.lang_id = ?) ";
			sql += " where b.audio_yn > 0";
		}
		
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		// The array is sized from getCount before any row is read, so a failure mid-loop leaves
		// the trailing slots null. GetAll* callers handle those slots, because equals(null) is
		// false.
		int cnt = cursor.getCount();
		if(cnt > 0){
			try{
				return_value = new String[cnt];
				int value_cnt = 0;
				while(cursor.moveToNext()){
					return_value[value_cnt] =  cursor.getString(0);
					value_cnt++;
				}
			}catch(Exception e){
				DLog.v(THIS_FILE,e.getMessage());
			}
		}
		cursor.close();
		DB.close();
		return return_value;
	}
	
//	설교정 다운로드된 파일 여부 
	public static String[] ExistPreachFiles(Context context, String lang_id, String download_type){
		// Lists preach item numbers already downloaded for a type by joining T_GROWING with
		// T_DOWNLOAD_PREACH_INFO on GROWING_NO and the bound lang_id. Returns null when nothing
		// matches.
		String sql = "";
		String[] return_value = null;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		// Codes "0" and "2" both require mp3_version_cd > 0 and are told apart only by script_yn,
		// which updatePreachDownload sets to the code itself.
		if("0".equals(download_type)){
			sql = " select a.GROWING_NO  from T_GROWING a";
			sql += " inner join T_DOWNLOAD_PREACH_INFO b ";
			sql += " on (a.GROWING_NO = b.GROWING_NO and b.lang_id = ?) ";
			sql += " where b.mp3_version_cd > 0 AND b.script_yn = 0";
		}else if("1".equals(download_type)){
			sql = " select a.GROWING_NO  from T_GROWING a";
			sql += " inner join T_DOWNLOAD_PREACH_INFO b ";
			sql += " on (a.GROWING_NO = b.GROWING_NO and b.lang_id = ?) ";
			// The text type checks only text_yn, which updatePreachDownload sets for code "1"
			// without touching mp3_version_cd.
			sql += " where text_yn > 0 ";
		}else if("2".equals(download_type)){
			sql = " select a.GROWING_NO  from T_GROWING a";
			sql += " inner join T_DOWNLOAD_PREACH_INFO b ";
			sql += " on (a.GROWING_NO = b.GROWING_NO and b.lang_id = ?) ";
			sql += " where b.mp3_version_cd > 0 AND b.script_yn = 2";
		}
		
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		int cnt = cursor.getCount();
		if(cnt > 0){
			try{
				return_value = new String[cnt];
				int value_cnt = 0;
				while(cursor.moveToNext()){
					return_value[value_cnt] =  cursor.getString(0);
					value_cnt++;
				}
			}catch(Exception e){
				DLog.v(THIS_FILE,e.getMessage());
			}
		}
		cursor.close();
		DB.close();
		return return_value;		
	}
	
//	목회자 세미나, 모세오경, 학개론 다운로드 파일 여부 확인
	public static String[][] GetAllMp3Files(Context context, String lang_id, boolean retry_option, String download_type){
		// Lists [item number, mp3_version_cd] pairs for SERMON, MOSE or TRUTH items with an MP3
		// version above 0 in the catalogue. Unless retry_option is set, it drops those that
		// ExistMp3Files reports as downloaded. Returns null when the list ends up empty.
		String[][] return_value = null;
		String sql = "";
		String[] exist_info = null; 

		if(!retry_option){
			exist_info = ExistMp3Files(context, lang_id, download_type);
		}
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		if("SERMON".equals(download_type)){
			sql = "select sermon_no, mp3_version_cd from t_sermon_info where mp3_version_cd > 0 and lang_id = ?";
		}else if("MOSE".equals(download_type)){
			sql = "select mose_no, mp3_version_cd from t_mose_info where mp3_version_cd > 0 and lang_id = ?";
		}else if("TRUTH".equals(download_type)){
			sql = "select truth_no, mp3_version_cd from t_truth_info where mp3_version_cd > 0 and lang_id = ?";
		}
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		
		try{
			if(cursor.getCount() > 0){
				LinkedHashMap<String, String> list = new LinkedHashMap<>();
				while(cursor.moveToNext()){
					String key = cursor.getString(0);
					String value = cursor.getString(1);
					boolean option = false;
					
					// 이미 다운로드된 항목은 제외
					if(!retry_option && exist_info != null && exist_info.length > 0){
						for(String compare:exist_info){
							if(key.equals(compare)){
								option = true;
								break;
							}
						}
					}
					
					if(!option){
						list.put(key, value);
					}
				}
				
				
				if(list.size() > 0){
					return_value = new String[list.size()][2];
					int cnt = 0;
					for(Map.Entry <String, String> entry : list.entrySet()){
						return_value[cnt][0] = entry.getKey();
						return_value[cnt][1] = entry.getValue();
						DLog.v(THIS_FILE, "key = "+return_value[cnt][0]+"  value ="+return_value[cnt][1]);
						cnt++;
					}
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		return return_value;
	}
	
//	학개론 다운로드 파일 여부 확인
	public static String[][] GetAllMp4Files(Context context, String lang_id, boolean retry_option, String download_type){
		// Lists TRUTH items whose mov_version_cd is above 0, paired with that version. The
		// download_type argument only gets passed through to ExistMp4Files and never changes the
		// query.
		String[][] return_value = null;
		String sql = "";
		String[] exist_info = null; 

		if(!retry_option){
			exist_info = ExistMp4Files(context, lang_id, download_type);
		}
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		sql = "select truth_no, mov_version_cd from t_truth_info where mov_version_cd > 0 and lang_id = ?";
		
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		
		try{
			// This is the only GetAll* method that null-checks the cursor. The finally block still
			// calls cursor.close() on every path.
			if(cursor != null && cursor.getCount() > 0){
				LinkedHashMap<String, String> list = new LinkedHashMap<>();
				while(cursor.moveToNext()){
					String key = cursor.getString(0);
					String value = cursor.getString(1);
					boolean option = false;
					
					// 이미 다운로드된 항목은 제외
					if(!retry_option && exist_info != null && exist_info.length > 0){
						for(String compare:exist_info){
							if(key.equals(compare)){
								option = true;
								break;
							}
						}
					}
					
					if(!option){
						list.put(key, value);
					}
				}
				
				
				if(list.size() > 0){
					return_value = new String[list.size()][2];
					int cnt = 0;
					for(Map.Entry <String, String> entry : list.entrySet()){
						return_value[cnt][0] = entry.getKey();
						return_value[cnt][1] = entry.getValue();
						DLog.v(THIS_FILE, "key = "+return_value[cnt][0]+"  value ="+return_value[cnt][1]);
						cnt++;
					}
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	학개론 다운로드된 파일 여부 
	public static String[] ExistMp4Files(Context context, String lang_id, String download_type){
		// Lists TRUTH item numbers whose download row has mov_version_cd > 0, the column
		// UpdMp4DownloadTruthInfo writes. download_type has no effect on the query.
		String sql = "";
		String[] return_value = null;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		sql = " select a.truth_no  from t_truth a";
		sql += " inner join t_download_truth_info b ";
		sql += " on (a.truth_no = b.truth_no and b.lang_id = ?) ";
		sql += " where b.mov_version_cd > 0";
		
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		int cnt = cursor.getCount();
		if(cnt > 0){
			try{
				return_value = new String[cnt];
				int value_cnt = 0;
				while(cursor.moveToNext()){
					return_value[value_cnt] =  cursor.getString(0);
					value_cnt++;
				}
			}catch(Exception e){
				DLog.v(THIS_FILE,e.getMessage());
			}
		}
		cursor.close();
		DB.close();
		return return_value;
	}
	
//	목회자 세미나, 모세오경, 학개론 다운로드된 파일 여부
	public static String[] ExistMp3Files(Context context, String lang_id, String download_type){
		// Lists item numbers with a recorded MP3 version for SERMON, MOSE or TRUTH by joining each
		// master table with its download table for the bound lang_id. Returns null when nothing
		// matches.
		String sql = "";
		String[] return_value = null;
		DBmanager DB = new DBmanager(context);
		SQLiteDatabase db = DB.openDB();
		
		if("SERMON".equals(download_type)){
			sql = " select a.sermon_no  from t_sermon a";
			sql += " inner join t_download_info b ";
			sql += " on (a.sermon_no = b.sermon_no and b.lang_id = ?) ";
			sql += " where b.mp3_version_cd > 0";
		}else if("MOSE".equals(download_type)){
			sql = " select a.mose_no  from t_mose a";
			sql += " inner join t_download_mose_info b ";
			sql += " on (a.mose_no = b.mose_no and b.lang_id = ?) ";
			sql += " where b.mp3_version_cd > 0";
		}else if("TRUTH".equals(download_type)){
			sql = " select a.truth_no  from t_truth a";
			sql += " inner join t_download_truth_info b ";
			sql += " on (a.truth_no = b.truth_no and b.lang_id = ?) ";
			sql += " where b.mp3_version_cd > 0";
		}
		
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		int cnt = cursor.getCount();
		if(cnt > 0){
			try{
				return_value = new String[cnt];
				int value_cnt = 0;
				while(cursor.moveToNext()){
					return_value[value_cnt] =  cursor.getString(0);
					value_cnt++;
				}
			}catch(Exception e){
				DLog.v(THIS_FILE,e.getMessage());
			}
		}
		cursor.close();
		DB.close();
		return return_value;
	}
	
//	지원 언어 title
	public static String GetLangTitle(Context context, String lang_id,String user_lang){
		// Returns a language title chosen by lang_id alone: "1" gives lang_kor, "3" gives
		// lang_etc, and any other id gives lang_eng. Returns an empty string when the language row
		// is missing or reading fails.
		String return_value = "";
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "select lang_kor, lang_eng, lang_etc from t_lang_info where lang_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				
				if("1".equals(lang_id)){
					return_value = cursor.getString(0);	
				} else if("3".equals(lang_id)){
					return_value = cursor.getString(2);
				}else{
					return_value = cursor.getString(1);
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	지원 언어 title (lang_etc)
	public static String GetLangInfoTitle(Context context, String lang_id){
		// Always returns lang_etc for the language, or an empty string when there is no row.
		String return_value = "";
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "select lang_kor, lang_eng, lang_etc from t_lang_info where lang_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				return_value = cursor.getString(2);
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	파일 공통 앞부분(short_file_nm) 가져오기 
	public static String GetLangShortName(Context context, String lang_id){
		// Returns short_file_nm for the language, or an empty string when there is no row or the
		// read fails.
		String return_value = "";
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "select short_file_nm from t_lang_info where lang_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				return_value = cursor.getString(0);
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	short_file_nm 으로 언어 ID 가져오기
	public static String GetLangId(Context context, String short_lang){
		// Reverse of GetLangShortName: finds lang_id from short_file_nm. The trim() runs before
		// the try, so a null short_lang throws out of the method. Returns an empty string when
		// nothing matches.
		String return_value = "";
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "select lang_id from t_lang_info where short_file_nm = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{short_lang.trim()});
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				return_value = cursor.getString(0);
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	내장 DB 버전 가져오기
	public static int GetDataDbVersion(Context context){
		// Reads version_cd from the t_info row whose kind is 'DB_VER'. Returns 0 when that row is
		// missing or unreadable.
		int return_value = 0;
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "select version_cd from t_info where kind = 'DB_VER'";
		Cursor cursor = db.rawQuery(sql, null);
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				return_value = cursor.getInt(0);
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	모세 오경이 지원되는지 여부
	public static boolean IsSupportMoseScript(Context context, String langid){
		// Returns true only when the language's mose_script_version is above 0. A missing row or a
		// read error gives false.
		boolean return_value = false;
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		String sql = "SELECT mose_script_version FROM t_lang_info where lang_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{langid});
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				if(cursor.getInt(0) > 0){
					return_value = true;
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		return return_value;
	}
	
//	스크립트 파일이 업데이트 되었는지 여부
	public static int NeedUpdScript(Context context, String lang_id, String script_info){
		// Compares the catalogue script version in t_lang_info with the recorded version in
		// t_lang. It returns -1 when the catalogue version is 0 or missing, 1 when t_lang holds 0
		// or has no row, 2 when the two differ, and 0 when they match. For example, catalogue 5
		// against local 3 returns 2. Any script_info other than SERMON or MOSE is read as TRUTH.
		int return_value = -1;
		int script_version_cd = 0;
		int code_sort = 0;
		String shortFileNm = "", lang_kor = "", lang_eng = "", lang_etc = "";
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		String sql = "SELECT script_version,mose_script_version,LANG_KOR,LANG_ENG,LANG_ETC,SORT_SEQ,SHORT_FILE_NM,TRUTH_VERSION FROM t_lang_info where lang_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{lang_id});
		try{
			if (cursor != null) {
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					if("SERMON".equals(script_info)){
						script_version_cd = cursor.getInt(0);
						// For SERMON inside ElohimMain, a zero sermon version falls back to
						// mose_script_version. The t_lang side still reads script_version, so a
						// catalogue mose version of 4 is compared with t_lang.script_version.
						if(cursor.getInt(0) == 0 && context instanceof ElohimMain){
							script_version_cd = cursor.getInt(1);
						}
					}else if("MOSE".equals(script_info)){
						script_version_cd = cursor.getInt(1);
					}else{
						script_version_cd = cursor.getInt(7);
					}
					// The language names, sort order and short file name are kept only to seed a
					// t_lang row if none exists yet.
					lang_kor = cursor.getString(2);
					lang_eng = cursor.getString(3);
					lang_etc = cursor.getString(4);
					code_sort = cursor.getInt(5);
					shortFileNm = cursor.getString(6);
				}
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		if(script_version_cd > 0){
			DBmanager dbs = new DBmanager(context);
			SQLiteDatabase cdb = dbs.openDB();
			
			sql = "SELECT script_version,mose_script_version,TRUTH_VERSION FROM t_lang where lang_id = ?";
			Cursor c_cursor = cdb.rawQuery(sql, new String[]{lang_id});
			try{
				if(c_cursor != null && c_cursor.getCount() > 0){
					c_cursor.moveToFirst();
					int cdb_script = 0;
					if("SERMON".equals(script_info)){
						cdb_script = c_cursor.getInt(0);
					}else if("MOSE".equals(script_info)){
						cdb_script = c_cursor.getInt(1);
					}else{
						cdb_script = c_cursor.getInt(2);
					}
					if(cdb_script == 0){
						return_value = 1;
					}else if(script_version_cd != cdb_script){
						return_value = 2;
					}else{
						return_value = 0;
					}
				}else if(c_cursor != null && c_cursor.getCount() == 0){
					// A new row is created with every version at 0, so the caller gets 1 and
					// treats the script as not downloaded. UpdScriptVersionCode later copies the
					// catalogue version into this row.
					final ContentValues values = new ContentValues();
					values.put("lang_id", lang_id);
					values.put("LANG_KOR", lang_kor);
					values.put("LANG_ENG", lang_eng);
					values.put("LANG_ETC", lang_etc);
					values.put("SORT_SEQ", code_sort);
					values.put("SHORT_FILE_NM", shortFileNm);
					values.put("SCRIPT_VERSION", 0);
					values.put("MOSE_SCRIPT_VERSION", 0);
					values.put("GROWING_SCRIPT_VERSION", 0);
					values.put("TRUTH_VERSION", 0);
					cdb.insert("T_LANG", null, values);
					
					return_value = 1;
				}
			}catch(Exception e){
				DLog.v(THIS_FILE,e.getMessage());
			}finally{
				c_cursor.close();
				dbs.close();
			}
		}
		
		
		return return_value;
	}
	
//	듣기 목록에서 사용할 Adapter 초기값
	public static int initTrueListAdapter(int lang_id, Context context, int browser_count){
		// Returns the number of t_sermon_info rows for the language whose sermon_no is at most
		// browser_count. Only the row count is used; the selected columns are never read.
		int return_value = 0;
		
		String sql = 	"select  sermon_no, sermon_title, script_yn, mp3_yn, ifnull(mp3_version_cd,0)"+
						" from t_sermon_info "+
						" where lang_id = "+lang_id+" and sermon_no <="+browser_count;

		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		Cursor cursor = db.rawQuery(sql, null);
		try{
			if(cursor.getCount() > 0){
				return_value = cursor.getCount();
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	모세오경 리스트에서 사용할 Adapter 초기값
	public static int initMoseListAdapter(int lang_id, Context context){
		// Returns the number of t_mose_info rows for the language, or 0 when there are none or the
		// query fails.
		int return_value = 0;
		
		String sql = 	"select  mose_no, mose_title, script_yn, mp3_yn,  ifnull(mp3_version_cd,0)"+
						" from t_mose_info "+
						" where lang_id = "+lang_id;
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		Cursor cursor = db.rawQuery(sql, null);
		try{
			if(cursor.getCount() > 0){
				return_value = cursor.getCount();
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
//	성장(미)노트 리스트에서 사용할 Adapter 초기값
	public static int initGrowingListAdapter(int lang_id, Context context, int book_kind, int book_level){
		// Counts items for a list type, using the same 0 to 8 type scheme as GetAllGrowingFiles.
		// Each case also needs the matching *_yn flag to equal 1. Levels follow the same rules: ≤
		// book_level for 0, 1 and 4, exactly book_level for 3, and no level filter for 2 and the
		// supplementary types.
		int return_value = 0;
		String query = "";
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();

		switch(book_kind){
		case 0:
			query = "select GROWING_NO from T_GROWING_INFO where script_yn = 1 and GROWING_VERSION > 0  and difficulty_level <= "+book_level+" and lang_id = "+lang_id;
			break;
		case 1:
			query = "select GROWING_NO from T_GROWING_INFO where text_yn = 1 and text_version > 0 and difficulty_level <= "+book_level+" and lang_id = "+lang_id;
			break;
		case 2:
			query = "select GROWING_NO from T_GROWING_INFO where mp3_yn = 1 and CAST(mp3_version_cd as integer) > 0  and lang_id = "+lang_id;
			break;
		case 3:
			query = "select GROWING_NO from T_GROWING_INFO where script_yn = 1 and GROWING_VERSION > 0  and difficulty_level = "+book_level+" and lang_id = "+lang_id;
			break;
		case 4:
			query = "select GROWING_NO from T_GROWING_INFO where Audio_yn = 1 and Audio_version_cd > 0  and difficulty_level <= "+book_level+" and lang_id = "+lang_id;
			break;
		case 5:
			query = "select SUPPLE_NO from T_SUPPLE_DATA_INFO where script_yn = 1 and script_version_cd > 0  and lang_id = "+lang_id;
			break;
		case 6:
			query = "select SUPPLE_NO from T_SUPPLE_DATA_INFO where text_yn = 1 and text_version > 0  and lang_id = "+lang_id;
			break;
		case 7:
			query = "select SUPPLE_NO from T_SUPPLE_DATA_INFO where mp3_yn = 1 and mp3_version_cd > 0  and lang_id = "+lang_id;
			break;
		case 8:
			query = "select SUPPLE_NO from T_SUPPLE_DATA_INFO where Audio_yn = 1 and Audio_version_cd > 0  and lang_id = "+lang_id;
			break;
		}
		Cursor cursor = db.rawQuery(query, null);
		try{
			if(cursor.getCount() > 0){
				return_value = cursor.getCount();
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		
		return return_value;
	}
	
	/**
	 * Loads a language's non-deleted notices, newest TIME_STAMP first. Each TIME_STAMP is passed
	 * through Common.convertYYYYMMDD with the pattern "yyyy.MM.dd". There is no try block, so
	 * query errors go to the caller, and an empty list means no matching notices.
	 */
	public static ArrayList<NoticeData> getNoticeData(String lang_gb, Context context){
		ArrayList<NoticeData> notice_array = new ArrayList<>();
		String query = 	" SELECT NOTICE_NO, TITLE, CONTENTS, TIME_STAMP, ENC_YN"+ 
						" FROM T_NOTICE"+
						" WHERE LANGUAGE_GB = ? AND DEL_YN ='N' ORDER BY TIME_STAMP DESC";
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		// String.valueOf on a null lang_gb yields the text "null", which is what gets bound.
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lang_gb)});
		while(cursor.moveToNext()){
			NoticeData notice_data = new NoticeData();
			notice_data.setNoticeNumber(cursor.getString(0));
			notice_data.setTitle(cursor.getString(1));
			notice_data.setContents(cursor.getString(2));
			notice_data.setTimeStamp(Common.convertYYYYMMDD(cursor.getString(3),"yyyy.MM.dd"));
			notice_data.setEncYN(cursor.getString(4));
			
			notice_array.add(notice_data);
		}
		cursor.close();
		db.close();	
		return notice_array;
	}
	/**
	 * Builds, without running, the supplementary list query for one language, ordered by
	 * supple_sort. ifnull turns null versions into 0, and supple_sort also comes back as
	 * label_supple_no.
	 */
	public static String common_initSuppleListAdapter(int lang_id){
		
		String where = " WHERE a.lang_id = "+lang_id+" ORDER BY a.supple_sort ";
		
		String query = "";
		query =" SELECT a.SUPPLE_NO, a.SUPPLE_TITLE, a.script_yn, ifnull(a.script_version_cd,0) as script_version_cd, a.mp3_yn, ifnull(a.mp3_version_cd,0) as mp3_version_cd, ";
		query += "a.text_yn, ifnull(a.text_version,0) as text_version, a.Audio_yn, ifnull(a.Audio_version_cd,0) as audio_version_cd," ;
		query += "a.supple_sort as label_supple_no From T_SUPPLE_DATA_INFO AS a";
		query += where;
		return query;
	}
	
	/**
	 * Builds a query over T_SUPPLE_DATA left-joined to its download rows, ordered by SORT. Items
	 * that were never downloaded still appear, with null flags and script_mp3_version_cd 0.
	 */
	public static String common_getSuppleDownloadInfo(int lang_id){
		String query = "";
		String from = " FROM T_SUPPLE_DATA A" + 
				   " LEFT OUTER JOIN T_DOWNLOAD_SUPPLE_DATA_INFO B on (A.SUPPLE_NO = B.SUPPLE_NO and B.lang_id = "+lang_id+")";   
		query = " SELECT A.SUPPLE_NO as SUPPLE_NO, ifnull(B.mp3_version_cd,0) as script_mp3_version_cd, B.script_yn as script_yn " +
							", B.text_yn as text_yn , B.audio_yn as audio_yn"+ from+
							" WHERE A.DEL_YN = 0 order by A.SORT ASC";   
		return query;
	}
	
	/**
	 * Builds the growing list grouped by 'G_G1' codes. Subquery x counts the items in each group,
	 * and each item row also gets its 'G_G2' topic name as sub_title. PREACHING differs only in
	 * using BETWEEN 1 AND book_level, which leaves out levels below 1. Any other download_type
	 * gives an empty string.
	 */
	public static String common_initGroupListAdapter(int lang_id, String download_type, int book_level){
		
		StringBuilder query = new StringBuilder();
		if(download_type.equals("GROWING")){

			query.append(" SELECT a.GROWING_NO, a.GROWING_title, a.script_yn, a.mp3_yn, ifnull(a.mp3_version_cd,0) as mp3_version_cd, a.GROWING_VERSION, a.GROUP_SORT as label_growing_no, a.text_yn, ifnull(a.text_version,0) as text_version, a.GROUP_CD, x.GROUP_NM, a.TOPIC_CD, b.GROUP_NM as sub_title, x.CNT as CNT ");
		    query.append(" , a.Audio_yn, ifnull(a.Audio_version_cd,0) as audio_version_cd, a.difficulty_level as difficulty_level");
		    query.append( "	From ( 		 SELECT  B.GROUP_CD, A.GROUP_NM, COUNT(B.GROUP_CD) AS CNT FROM T_ACADEMY_GROUP_CODE A "); 
		    query.append(" 		 INNER JOIN T_GROWING_INFO B ON (A.GROUP_NO = B.GROUP_CD AND A.GROUP_CD= 'G_G1' AND B.difficulty_level <= "+book_level+")");
		    query.append(" 		 WHERE A.DEL_YN = '0' AND B.DEL_YN = '0' AND A.lang_id = "+lang_id+" AND B.lang_id = "+lang_id);
		    query.append(" 		 GROUP BY B.GROUP_CD ORDER BY B.GROUP_CD ASC ");
		    // CNT repeats on every item row of a group: a group with three items within the level
		    // limit shows CNT 3 on each of its three rows.
		    query.append(" ) as x INNER JOIN T_GROWING_INFO a  ON ( x.GROUP_CD = a.GROUP_CD and a.DEL_YN = '0' AND a.difficulty_level <= "+book_level+")"); 
		    query.append(" INNER JOIN T_ACADEMY_GROUP_CODE b ON ( a.TOPIC_CD= b.GROUP_NO AND B.GROUP_CD= 'G_G2' ) ");
		    query.append(" WHERE a.lang_id = "+lang_id+" AND B.lang_id = "+lang_id+" ORDER BY a.GROUP_SORT ");
			
		}else if(download_type.equals("PREACHING")){
			
			query.append(" SELECT a.GROWING_NO, a.GROWING_title, a.script_yn, a.mp3_yn, ifnull(a.mp3_version_cd,0) as mp3_version_cd, a.GROWING_VERSION, a.GROUP_SORT as label_growing_no, a.text_yn, ifnull(a.text_version,0) as text_version, a.GROUP_CD, x.GROUP_NM, a.TOPIC_CD, b.GROUP_NM as sub_title, x.CNT as CNT  ");
			query.append(", a.Audio_yn, ifnull(a.Audio_version_cd,0) as audio_version_cd, a.difficulty_level as difficulty_level");
			query.append(	" From ( 		 SELECT  B.GROUP_CD, A.GROUP_NM, COUNT(B.GROUP_CD) AS CNT FROM T_ACADEMY_GROUP_CODE A ");
			query.append(	" 		 INNER JOIN T_GROWING_INFO B ON (A.GROUP_NO = B.GROUP_CD AND A.GROUP_CD= 'G_G1' AND B.difficulty_level BETWEEN 1 AND "+book_level+")");
			query.append(	" 		 WHERE A.DEL_YN = '0' AND B.DEL_YN = '0' AND A.lang_id = "+lang_id+" AND B.lang_id = "+lang_id);
			query.append(	" 		 GROUP BY B.GROUP_CD ORDER BY B.GROUP_CD ASC ");
			query.append(	" ) as x INNER JOIN T_GROWING_INFO a  ON ( x.GROUP_CD = a.GROUP_CD and a.DEL_YN = '0'  and a.difficulty_level BETWEEN 1 AND "+book_level+")"); 
			query.append(	" INNER JOIN T_ACADEMY_GROUP_CODE b ON ( a.TOPIC_CD= b.GROUP_NO AND B.GROUP_CD= 'G_G2' ) ");
			query.append(	" WHERE a.lang_id = "+lang_id+" AND B.lang_id = "+lang_id+" ORDER BY a.GROUP_SORT ");
			
			
		}
		return query.toString();
	}
	
	/**
	 * Builds per-item download status from T_GROWING left-joined to T_DOWNLOAD_GROWING_INFO,
	 * ordered by GROUP_SORT. It returns GROUP_CD, GROUP_NM, sub_title and CNT as blank or 0, so it
	 * has the same column names as common_initGroupListAdapter.
	 */
	public static String common_getGroupDownloadInfo(int lang_id, String download_type,int book_level){
		StringBuilder query = new StringBuilder(); 
		 
		if(download_type.equals("GROWING")){
			query.append(" SELECT A.growing_no as growing_no, ifnull(B.mp3_version_cd,0) as script_mp3_version_cd, B.script_yn as script_yn ");
			query.append(",'' as GROUP_CD , '' as GROUP_NM, '' as sub_title, 0 as CNT, B.text_yn as text_yn  , B.audio_yn as audio_yn");
		    query.append(" FROM T_GROWING A ");
		    query.append(" LEFT OUTER JOIN  T_DOWNLOAD_GROWING_INFO B ");
		    query.append(" on (A.growing_no = B.growing_no and B.lang_id = "+lang_id+")");
		    query.append(" WHERE A.DEL_YN = '0' AND A.difficulty_level <="+book_level+" order by A.GROUP_SORT ASC");
		    
		}else if(download_type.equals("PREACHING")){

			query.append(" SELECT A.growing_no as growing_no, ifnull(B.mp3_version_cd,0) as script_mp3_version_cd, B.script_yn as script_yn");
			query.append(",'' as GROUP_CD, '' as GROUP_NM, '' as sub_title, 0 as CNT, B.text_yn as text_yn   , B.audio_yn as audio_yn");
			query.append(" FROM T_GROWING A ");
			query.append(" LEFT OUTER JOIN T_DOWNLOAD_GROWING_INFO B on (A.growing_no = B.growing_no and B.lang_id = "+lang_id+")");
			query.append(" WHERE  A.DEL_YN = '0' AND A.difficulty_level BETWEEN 1 AND "+ book_level +" order by A.GROUP_SORT ASC");
			
		}
		return query.toString();
	}
	
	/**
	 * Same idea as common_initGroupListAdapter, but grouped by topic: x counts the items per
	 * 'G_G2' code, the 'G_G1' name becomes sub_title, TOPIC_CD is aliased GROUP_CD, and rows are
	 * ordered by TOPIC_SORT.
	 */
	public static String common_initTopicListAdapter(int lang_id, String download_type,int book_level){
		StringBuilder query = new StringBuilder();
		
		if(download_type.equals("GROWING")){
			query.append(" SELECT  a.GROWING_NO, a.GROWING_title, a.script_yn, a.mp3_yn, ifnull(a.mp3_version_cd,0) as mp3_version_cd, a.GROWING_VERSION, a.TOPIC_SORT as label_growing_no, a.text_yn, ifnull(a.text_version,0) as text_version, a.TOPIC_CD as GROUP_CD, X.GROUP_NM, b.GROUP_NM as sub_title, x.CNT as CNT");
			query.append("	   ,	a.Audio_yn, ifnull(a.Audio_version_cd,0) as audio_version_cd, a.difficulty_level as difficulty_level");
			query.append( " From ( 	  SELECT  A.GROUP_NO, A.GROUP_NM, COUNT(B.TOPIC_CD) AS CNT FROM T_ACADEMY_GROUP_CODE A  ");
		    query.append(	"  INNER JOIN T_GROWING_INFO B ON (A.GROUP_NO = B.TOPIC_CD  AND A.GROUP_CD= 'G_G2' AND B.difficulty_level <= "+book_level+") ");
		    query.append(	"  WHERE A.DEL_YN = '0' AND B.DEL_YN= '0' AND A.lang_id = "+lang_id+"  AND B.lang_id = "+lang_id);
		    query.append( "  GROUP BY B.TOPIC_CD ORDER BY A.GROUP_NO ASC ");
		    query.append( " ) as x INNER JOIN T_GROWING_INFO a  ON ( x.GROUP_NO = a.TOPIC_CD and a.DEL_YN = '0' and a.difficulty_level <= "+book_level+")");
		    query.append( " INNER JOIN T_ACADEMY_GROUP_CODE b ON ( a.GROUP_CD = b.GROUP_NO AND B.GROUP_CD= 'G_G1') ");
		    query.append( " WHERE a.lang_id = "+lang_id+" AND B.lang_id = "+lang_id+" ORDER BY a.TOPIC_SORT ");
		}else  if(download_type.equals("PREACHING")){
			query.append(" SELECT  a.GROWING_NO, a.GROWING_title, a.script_yn, a.mp3_yn, ifnull(a.mp3_version_cd,0) as mp3_version_cd, a.GROWING_VERSION, a.TOPIC_SORT as label_growing_no, a.text_yn, ifnull(a.text_version,0) as text_version, a.TOPIC_CD as GROUP_CD, X.GROUP_NM, b.GROUP_NM as sub_title, x.CNT as CNT");
			query.append("	   , a.Audio_yn, ifnull(a.Audio_version_cd,0) as audio_version_cd, a.difficulty_level as difficulty_level");
			query.append( " From ( 	  SELECT  A.GROUP_NO, A.GROUP_NM, COUNT(B.TOPIC_CD) AS CNT FROM T_ACADEMY_GROUP_CODE A  ");
			query.append(	"  INNER JOIN T_GROWING_INFO B ON (A.GROUP_NO = B.TOPIC_CD  AND A.GROUP_CD= 'G_G2' AND B.difficulty_level BETWEEN 1 AND "+book_level+") ");
			query.append(	"  WHERE A.DEL_YN = '0' AND B.DEL_YN= '0' AND A.lang_id = "+lang_id+"  AND B.lang_id = "+lang_id);
			query.append( "  GROUP BY B.TOPIC_CD ORDER BY A.GROUP_NO ASC ");
			query.append( " ) as x INNER JOIN T_GROWING_INFO a  ON ( x.GROUP_NO = a.TOPIC_CD and a.DEL_YN = '0' and a.difficulty_level between 1 and "+book_level+")");
			query.append( " INNER JOIN T_ACADEMY_GROUP_CODE b ON ( a.GROUP_CD = b.GROUP_NO AND B.GROUP_CD= 'G_G1') ");
			query.append( " WHERE a.lang_id = "+lang_id+" AND B.lang_id = "+lang_id+" ORDER BY a.TOPIC_SORT ");
			
		}
		return query.toString();
	}
	
	/**
	 * Topic-ordered version of common_getGroupDownloadInfo: the same columns and join, but sorted
	 * by TOPIC_CD. The level filter is ≤ book_level for GROWING and BETWEEN 1 AND book_level for
	 * PREACHING.
	 */
	public static String common_getTopicDownloadInfo(int lang_id, String download_type,int book_level){
		StringBuilder query = new StringBuilder();
		if(download_type.equals("GROWING")){
			query.append(" SELECT A.growing_no as growing_no, ifnull(B.mp3_version_cd,0) as script_mp3_version_cd, B.script_yn as script_yn");
			query.append(",'' as GROUP_CD, '' as GROUP_NM,'' as sub_title, 0 as CNT, B.text_yn as text_yn  , B.audio_yn as audio_yn");
			query.append(" FROM T_GROWING A ");
			query.append(" LEFT OUTER JOIN  T_DOWNLOAD_GROWING_INFO B on (A.growing_no = B.growing_no and B.lang_id = "+lang_id+") ");
			query.append(" WHERE A.DEL_YN = '0' AND A.difficulty_level <="+book_level+" order by A.TOPIC_CD ASC");
		}else if(download_type.equals("PREACHING")){
			query.append(" SELECT A.growing_no as growing_no, ifnull(B.mp3_version_cd,0) as script_mp3_version_cd, B.script_yn as script_yn");
			query.append(",'' as GROUP_CD, '' as GROUP_NM,'' as sub_title, 0 as CNT,B.text_yn as text_yn   , B.audio_yn as audio_yn ");
			query.append(" FROM T_GROWING A ");
			query.append(" LEFT OUTER JOIN T_DOWNLOAD_GROWING_INFO B on (A.growing_no = B.growing_no and B.lang_id = "+lang_id+") ");
			query.append(" WHERE A.DEL_YN = '0' and A.difficulty_level between 1 and " + book_level + " order by A.TOPIC_CD ASC ");
		}
		return query.toString();
	}
	
	/**
	 * Builds UPDATE statements without running them. The UNION ALL returns one row per growing
	 * item whose GROWING_VERSION is 2 (number in column 0) and one per item whose TEXT_VERSION is
	 * 2 (number in column 1); the other column is ''. An item with both values gives one statement
	 * in each list. The map keys "pdf_array" and "text_array" exist only when rows came back;
	 * otherwise the map is empty.
	 */
	public static Map<String, List<String>> get_Preaching_Update(int lang_id, int difficulty_level, Context context){
		Map<String, List<String>> update_data = new HashMap<>();
		List<String> pdf_array = new ArrayList<>();
		List<String> text_array = new ArrayList<>();
		
		
		String sql = " SELECT X.GROWING_NO AS GROWING_NO_PDF,'' AS GROWING_NO_TEXT " +
				  " FROM T_GROWING_INFO X " +
				  " WHERE X.LANG_ID = " + lang_id + " AND X.GROWING_VERSION = 2 AND X.DIFFICULTY_LEVEL <=" + difficulty_level +" AND X.DEL_YN = 0 " +
				  " UNION ALL " +
				  " SELECT '' AS GROWING_NO_PDF,Y.GROWING_NO AS GROWING_NO_TEXT " +
				  " FROM T_GROWING_INFO Y " +
				  " WHERE Y.LANG_ID = " + lang_id + " AND Y.TEXT_VERSION = 2 AND Y.DIFFICULTY_LEVEL <=" + difficulty_level + " AND Y.DEL_YN = 0 ";
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		Cursor cursor = db.rawQuery(sql, null);
		
		// Moving to the first row and then calling moveToNext after each of the cnt passes visits
		// every row exactly once.
		cursor.moveToFirst();
		
		int cnt = cursor.getCount();
		if(cnt > 0){
			for(int i=0; i<cnt; i++){
				if(cursor.getString(0) != null && !"".equals(cursor.getString(0))){
					pdf_array.add("UPDATE T_GROWING_INFO SET GROWING_VERSION = 2 WHERE GROWING_NO =" + cursor.getString(0) + " AND LANG_ID = "+ lang_id);
				}
				if(cursor.getString(1) != null && !"".equals(cursor.getString(1))){
					text_array.add("UPDATE T_GROWING_INFO SET TEXT_VERSION = 2 WHERE GROWING_NO =" + cursor.getString(1) + " AND LANG_ID = "+ lang_id);
				}
				cursor.moveToNext();
			}
			update_data.put("pdf_array", pdf_array);
			update_data.put("text_array", text_array);
		}
		
		cursor.close();
		db.close();
		
		return update_data;
	}
	
	/**
	 * Runs a single SQL statement inside a transaction on the catalogue database. It returns true
	 * on every path; an exception is only printed, and DB.close() still runs afterwards.
	 */
	public static boolean DbTransactionFunc(Context context, String execute_query){
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		try{
			db.beginTransaction();
			db.execSQL(execute_query);
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
		
		DB.close();
		return true;
	}
	
	//도움말 숫자 카운트
	public static int getNewNoticeInfo(String lang_gb, Context context){
		// Counts the language's notices that are not deleted and have ENC_YN 'N'. Returns 0 when
		// the count cannot be read.
		String sql =	" SELECT COUNT(NOTICE_NO) AS CNT FROM T_NOTICE "+
						" WHERE LANGUAGE_GB = ? AND DEL_YN ='N' AND ENC_YN = 'N'";
		
		
		int cnt = 0;
		
		DBmanagerData DB = new DBmanagerData(context);
		SQLiteDatabase db = DB.openDB();
		
		Cursor cursor = db.rawQuery(sql, new String[]{lang_gb});
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				cnt = cursor.getInt(0);
			}
		}catch(Exception e){
			DLog.v(THIS_FILE,e.getMessage());
		}finally{
			cursor.close();
			DB.close();
		}
		return cnt;
	}

}
