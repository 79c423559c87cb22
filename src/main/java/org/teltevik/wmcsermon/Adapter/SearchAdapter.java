/*
 * Binds search results, HashMap rows in one shared list, to list rows and section headers, and
 * turns row taps into viewer launches or download requests. getView draws a header where
 * addSeparatorItem recorded one; otherwise it picks the row's badge, download icon and "down" tag
 * from the row's status code strings. For Truth, Moses and MIS_Truth rows the download button
 * defers to SermonAdapter, MoseAdapter or TruthAdapter; other rows open the sub-menu built by
 * commonDialog and create. Its buttons call onOptionsItemSelected, which opens a local file
 * through growing_pdf_text_mp4_View or confirms a download through dialogPush or
 * commonUpdateDialog, each starting an Activity for a result. The click handlers and commonDialog
 * cast the context to SearchViewMain, so the context must be that Activity.
 */
package org.teltevik.wmcsermon.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.PdfView;
import org.teltevik.wmcsermon.sub.PdfView1;
import org.teltevik.wmcsermon.sub.SubTruthView;
import org.teltevik.wmcsermon.sub.SubView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllGrowingPerDownload;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.GrowingFileDownload;

/**
 * The adapter must be built with a SearchViewMain as its context. Its click handlers call
 * setTarget, setCloseDialog, pdfview and finish on it, and start activities for a result through
 * it.
 */
public class SearchAdapter extends BaseAdapter {

	 /**
	  * Holds both content rows and header rows. A header row carries only the "header" key, so
	  * getView must check mSeparatorsSet before it reads any content key. The same list is passed
	  * by reference to TruthAdapter, SermonAdapter and MoseAdapter through setItem.
	  */
	 private final ArrayList<HashMap<String,Object>> sItem;

	 /**
	  * Each index is recorded as the list size minus one at the moment of adding. It therefore
	  * stays correct only while rows are appended at the end and none are inserted before it or
	  * removed.
	  */
	 private final TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer> ();

	 private final LayoutInflater mInflater;

	 private final Context context;

	 /**
	  * Read only when the header at position 0 is drawn, so setTotalCount has to run before that
	  * row becomes visible.
	  */
	 private String totalCount;

	 private String queryContent;

	 /**
	  * The four m_*_status_cd fields copy the status codes passed to commonDialog. The delete
	  * handlers in create set them to "2", and the all-download dialogs send them, so a deletion
	  * made in an open menu reaches the next tap and the next download request.
	  */
	 private String m_pdf_status_cd;

	 private String m_mp4_status_cd;

	 private String m_text_status_cd;

	 private String m_audio_status_cd;

	 /**
	  * Holds the most recent sub-menu dialog created by commonDialog. setCreate and the menu's
	  * close button dismiss whichever dialog this field holds at that moment.
	  */
	 public AlertDialog alertDialog = null;

	 /**
	  * getItemViewType returns one of these two values. getView branches on them to choose the row
	  * layout or the header layout.
	  */
	 private final static int TYPE_ITEM = 0;

	 private final static int TYPE_SEPARATOR = 1;

	 /**
	  * These defaults stay in effect unless the longer constructors override them. Font choice,
	  * file names, word order in the result count and the "kor" label centring all read
	  * curr_lang_snm.
	  */
	 public String curr_lang_snm = "eng";

	 public int curr_lang_gb = 2;

	 public String curr_lang_name = "English";

	 /**
	  * These are compared with the row's status strings. They are compile-time constants (final,
	  * with literal initializers), which is what lets them serve as case labels in the string
	  * switches in getView, create and onOptionsItemSelected.
	  */
	 private final String G_DATA_STATUS_1 = "1";
	 private final String G_DATA_STATUS_2 = "2";
	 private final String G_DATA_STATUS_3 = "3";
	 private final String G_DATA_STATUS_4 = "4";
	 private final String G_DATA_STATUS_9 = "9";

	 /**
	  * getView compares mov_data_status_cd with the "9" and "8" codes. The row click and the
	  * MIS_Truth download path compare it with the literal "0".
	  */
	 private final String DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST = "8";
	 private final String DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_NOT_EXIST = "9";
	 private final String DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST_UPDATE = "10";
	 private final String DATA_STATUS_REMOTE_MOV_NOT_EXIST_LOCAL_MOV_NOT_EXIST = "0";

	 /**
	  * These are used as request codes for startActivityForResult, so the hosting Activity can
	  * tell which download finished. Single-file downloads pick one according to the medium; the
	  * all-download dialogs use ONE_ALL_DOWNLOAD.
	  */
	 private final int MP4_DOWNLOAD = 200;
	 private final int SCRIPT_DOWNLOAD = 300;
	 private final int TEXT_DOWNLOAD = 400;
	 private final int ONE_ALL_DOWNLOAD = 500;
	 private final int AUDIO_DOWNLOAD = 600;

	 /**
	  * The list is kept by reference and not copied, so addSeparatorItem appends headers to the
	  * caller's own list.
	  */
	 public SearchAdapter(LayoutInflater inflater, Context context, ArrayList<HashMap<String,Object>> item) {
		 mInflater = inflater;
		 sItem = item;
		 this.context = context;
	  }

	 /**
	  * Same as the three-argument constructor, except that the language code and language id
	  * replace the defaults, which affects fonts and file paths.
	  */
	 public SearchAdapter(LayoutInflater inflater, Context context, ArrayList<HashMap<String,Object>> item, String curr_lang_snm, int curr_lang_gb) {
		 mInflater = inflater;
		 sItem = item;
		 this.context = context;
		 this.curr_lang_snm = curr_lang_snm;
		 this.curr_lang_gb = curr_lang_gb;
	  }

	 /**
	  * Also replaces curr_lang_name. That name is passed to the per-row adapters'
	  * searchCommonDialogPop calls.
	  */
	 public SearchAdapter(LayoutInflater inflater, Context context, ArrayList<HashMap<String,Object>> item, String curr_lang_snm, int curr_lang_gb, String curr_lang_name) {
		 mInflater = inflater;
		 sItem = item;
		 this.context = context;
		 this.curr_lang_snm = curr_lang_snm;
		 this.curr_lang_gb = curr_lang_gb;
		 this.curr_lang_name = curr_lang_name;
	  }

	 @Override
	 public int getCount() {
	  // The count includes header rows, because they live in the same list.
	  return sItem.size();
	 }

	 @Override
	 public HashMap<String, Object> getItem(int position) {
	   return sItem.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
	// Uses the position as the id, since rows carry no separate stable key.
	return position;
	 }

	 /**
	  * Appends a map whose only key is "header" and records its index as a separator. For example,
	  * with 5 rows already present, the header lands at index 5 and 5 is added to the set.
	  * notifyDataSetChanged then makes the list redraw.
	  */
	 public void addSeparatorItem(final String item) {
		 HashMap<String, Object> addHash = new HashMap<String,Object>();
		 addHash.put("header",item);
		 sItem.add(addHash);
		  // save separator position
		 mSeparatorsSet.add(sItem.size() - 1);
		 notifyDataSetChanged();
	  }

	 /**
	  * Stores the total count and query text. getView shows them only on the header at position 0.
	  */
	 public void setTotalCount(String totalcnt, String queryContent){
		 this.totalCount = totalcnt;
		 this.queryContent = queryContent;
	 }

	 /**
	  * Returns "" when the key is absent, for example on a header row. Callers can then
	  * concatenate the result without a null check.
	  */
	 public String getTitle(int position){
		 String title = "";
		 HashMap<String,Object> map = sItem.get(position);

		 if(map.get("GROWING_title")!=null){
			title = map.get("GROWING_title").toString();
		 }
		 return title;
	 }

	 /**
	  * Like getTitle, this returns "" for a missing key. Dialog titles use it as the prefix in
	  * "level. title".
	  */
	 public String getDifficulty_level(int position){
		 String difficulty_level = "";
		 HashMap<String,Object> map = sItem.get(position);

		 if(map.get("difficulty_level")!=null){
			 difficulty_level = map.get("difficulty_level").toString();
		 }
		 return difficulty_level;
	 }

	 @Override
	 public int getItemViewType(int position) {
	  // A position counts as a header only if addSeparatorItem recorded it. Every other position
	  // is a content row.
	  return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	 }

	 /**
	  * Both branches inflate a fresh layout, so the recycled convertView is replaced and no
	  * listener or tag carries over from one row to another.
	  */
	 public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String,Object> map = null;
		View v = convertView;
		int type = getItemViewType(position);
		if (type == TYPE_ITEM) {
			v = mInflater.inflate(R.layout.seachview_list_row, parent, false);

			map = sItem.get(position);
			// Optional keys default to the empty string. It matches none of the status codes, so
			// each later check takes its fallback path.
			String data_status_cd = "";
			if(map.containsKey("data_status_cd")){
				data_status_cd = map.get("data_status_cd").toString(); //k 리스트 정보
			}
			String mov_data_status_cd = "";
			if(map.containsKey("mov_data_status_cd")){
			    mov_data_status_cd = map.get("mov_data_status_cd").toString(); //k 리스트 정보
            }
            // The local version defaults to 0 when the key is missing. Integer.parseInt throws
            // NumberFormatException if the stored value is not an integer string.
            int local_mp3_version_cd = 0;
            if(map.containsKey("local_mp3_version_cd")){
                local_mp3_version_cd = Integer.parseInt(map.get("local_mp3_version_cd").toString()); //로컬 mp3 data version == local_mp3_version_cd
            }
			String pdf_status_cd = "";
			if(map.containsKey("pdf_status_cd")){
				pdf_status_cd = map.get("pdf_status_cd").toString(); //로컬 데이타 상태 정보 ==pdf_status_cd
			}
			String text_status_cd = "";
			if(map.containsKey("text_status_cd")){
				text_status_cd = map.get("text_status_cd").toString(); //로컬 데이타 상태 정보 == text_status_cd
			}
			String mp4_status_cd = "";
			if(map.containsKey("mp4_status_cd")){
				mp4_status_cd = map.get("mp4_status_cd").toString(); //로컬 데이타 상태 정보 == mp4_status_cd
			}

			String audio_status_cd = "";
			if(map.containsKey("audio_status_cd")){
				audio_status_cd = map.get("audio_status_cd").toString(); //로컬 데이타 상태 정보
			}

			// These five keys must be present. If one is missing, map.get returns null and
			// toString throws NullPointerException before the row is drawn.
			final String GROWING_NO = map.get("GROWING_NO").toString();
			final String mp3_version_cd = map.get("mp3_version_cd").toString(); //리모트 데이타 상태 정보
			final String GROWING_VERSION = map.get("GROWING_VERSION").toString(); //리모트 데이타 상태 정보
			final String text_version = map.get("text_version").toString(); //리모트 데이타 상태 정보
			final String audio_version_cd = map.get("audio_version_cd").toString(); //리모트 데이타 상태 정보

			// This holds the remote mp3_version_cd as an int. It is compared
			// with the local value from the map, which defaults to 0 when the key is absent. For
			// example, local 2 and remote 3 differ, so the Truth, Moses and MIS_Truth download
			// buttons open the update dialog instead of the content. It throws
			// NumberFormatException if mp3_version_cd is not an integer string.
			int server_mp3_version_cd = Integer.parseInt(mp3_version_cd); //리모트 데이타 상태 정보

			// The anonymous listeners can capture only final or effectively final locals.
			// data_status_cd and the other status strings are reassigned after they are declared,
			// so final copies are taken here.
			final String mov_data_status_cd_final = mov_data_status_cd;
			final String data_status_cd_final = data_status_cd;
			final String pdf_status_cd_final = pdf_status_cd;
			final String mp4_status_cd_final = mp4_status_cd;
			final String text_status_cd_final = text_status_cd;
			final String audio_status_cd_final = audio_status_cd;
			final int local_mp3_version_cd_final = local_mp3_version_cd;

			//배경
			RelativeLayout layout_row = (RelativeLayout)v.findViewById(R.id.layout_row);

			// Tapping anywhere on the row's background opens content directly instead of going
			// through the download icon.
			layout_row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					setSearchViewClearFocus();

					// The code goes on only when Common.CheckSessionValid returns false. A true
					// result shows the session timeout toast and finishes SearchViewMain.
					if(!Common.CheckSessionValid(context)){
						// A MIS_Truth row whose movie status is not "0" goes to TruthAdapter's
						// dialog. Truth, Moses and the remaining MIS_Truth rows open the script
						// viewer at once through elohim_script_view. Any other version opens the
						// sub-menu: "pdf_view" is not "mp4_view", so commonDialog builds the full
						// menu.
						if("Truth".equals(GROWING_VERSION)||"Moses".equals(GROWING_VERSION) || "MIS_Truth".equals(GROWING_VERSION)){
							if("MIS_Truth".equals(GROWING_VERSION) && !mov_data_status_cd_final.equals("0")){
								((SearchViewMain)context).setTarget("TRUTH");

								// setTarget is called first, then the shared list is given to the
								// new adapter. The adapter can then resolve the same position for
								// its title and level.
								TruthAdapter TruthAdapter = new TruthAdapter(context, curr_lang_snm, curr_lang_gb);
								TruthAdapter.setItem(sItem);
								TruthAdapter.searchCommonDialogPop(data_status_cd_final, GROWING_NO ,mp3_version_cd,curr_lang_name,position, getDifficulty_level(position),mov_data_status_cd_final, audio_version_cd);
							}else{
								elohim_script_view(GROWING_NO,GROWING_VERSION);
							}
						}else{
							commonDialog("pdf_view", GROWING_NO ,pdf_status_cd_final, text_status_cd_final, mp4_status_cd_final, GROWING_VERSION, text_version, mp3_version_cd, position, audio_status_cd_final,audio_version_cd);
						}
					}else{
						 makeToast(context.getResources().getString(R.string.session_timeout));
						 ((SearchViewMain)context).finish();
					}
				}
			});

			//Title
			TextView txt_title = (TextView) v.findViewById(R.id.txt_title);

			// Resources.getFont is available from API 26 on. The check is strictly greater than
			// 26, so these fonts are applied from API 27 up, and any other language keeps the
			// layout's default typeface.
			if ("urd".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
				txt_title.setTypeface(context.getResources().getFont(R.font.jameelnoorinastaleeqregular));
			}else if ("cam".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
				txt_title.setTypeface(context.getResources().getFont(R.font.khmerosbattambang));
			}else if ("bae".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
				txt_title.setTypeface(context.getResources().getFont(R.font.notoserifbengaliregular));
			}else if ("kan".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
				txt_title.setTypeface(context.getResources().getFont(R.font.notoserifkannadaregular));
			}else if ("sin".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
				txt_title.setTypeface(context.getResources().getFont(R.font.notoserifsinhalaregular));
			}else if ("tam".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
				txt_title.setTypeface(context.getResources().getFont(R.font.meeralnimairegular));
			}else if ("tel".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
				txt_title.setTypeface(context.getResources().getFont(R.font.sreekrushnadevaraya));
			}

			// GROWING_title is read without a null check here, so a content row without it throws
			// NullPointerException. Common.fromHtml renders the title's markup.
			txt_title.setText(Common.fromHtml(map.get("GROWING_title").toString()));

			//sub Title
			TextView txt_sub_title = (TextView) v.findViewById(R.id.txt_sub_title);

			// For "ara" and "urd" the two text views swap their sources. txt_sub_title shows
			// difficulty_level and txt_difficulty_level shows sub_title, while other languages
			// show each value in its own view.
			if("ara".equals(curr_lang_snm) || "urd".equals(curr_lang_snm)){
				if ("urd".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					txt_sub_title.setTypeface(context.getResources().getFont(R.font.jameelnoorinastaleeqregular));
				}
				txt_sub_title.setText(map.get("difficulty_level")!=null?map.get("difficulty_level").toString():"");
			}else{
				if ("cam".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					txt_sub_title.setTypeface(context.getResources().getFont(R.font.khmerosbattambang));
				}else if ("bae".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					txt_sub_title.setTypeface(context.getResources().getFont(R.font.notoserifbengaliregular));
				}else if ("kan".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					txt_sub_title.setTypeface(context.getResources().getFont(R.font.notoserifkannadaregular));
				}else if ("sin".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					txt_sub_title.setTypeface(context.getResources().getFont(R.font.notoserifsinhalaregular));
				}else if ("tam".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					txt_sub_title.setTypeface(context.getResources().getFont(R.font.meeralnimairegular));
				}else if ("tel".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					txt_sub_title.setTypeface(context.getResources().getFont(R.font.sreekrushnadevaraya));
				}
				txt_sub_title.setText(map.get("sub_title")!=null?map.get("sub_title").toString():"");
			}

			//Level
			TextView difficulty_level = (TextView) v.findViewById(R.id.txt_difficulty_level);

			if("ara".equals(curr_lang_snm) || "urd".equals(curr_lang_snm)){
				if ("urd".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					difficulty_level.setTypeface(context.getResources().getFont(R.font.jameelnoorinastaleeqregular));
				}
				difficulty_level.setText(map.get("sub_title")!=null?map.get("sub_title").toString():"");
			}else{
				if ("cam".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					difficulty_level.setTypeface(context.getResources().getFont(R.font.khmerosbattambang));
				}else if ("bae".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					difficulty_level.setTypeface(context.getResources().getFont(R.font.notoserifbengaliregular));
				}else if ("kan".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					difficulty_level.setTypeface(context.getResources().getFont(R.font.notoserifkannadaregular));
				}else if ("sin".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					difficulty_level.setTypeface(context.getResources().getFont(R.font.notoserifsinhalaregular));
				}else if ("tam".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					difficulty_level.setTypeface(context.getResources().getFont(R.font.meeralnimairegular));
				}else if ("tel".equals(curr_lang_snm) && android.os.Build.VERSION.SDK_INT > 26) {
					difficulty_level.setTypeface(context.getResources().getFont(R.font.sreekrushnadevaraya));
				}
				difficulty_level.setText(map.get("difficulty_level")!=null?map.get("difficulty_level").toString():"");
			}

			//New, Update 상태values
			ImageView btn_DataStatus = (ImageView) v.findViewById(R.id.btn_dataStatus);

			// This right margin of 50 is applied to the title only in the fallback case below and
			// for Truth-type rows, where no badge is shown.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

			// The badge follows the PDF status first. "2" shows the new icon and "4" the up icon.
			// "1" hides the badge. Any other value, including "" and "3", hides it and also
			// applies the margin and the no-background drawable.
			switch(pdf_status_cd){
				case G_DATA_STATUS_1:
					btn_DataStatus.setVisibility(View.GONE);
					break;
				case G_DATA_STATUS_2:
					btn_DataStatus.setVisibility(View.VISIBLE);
					btn_DataStatus.setBackgroundResource(R.drawable.icon_new);
					break;
				case G_DATA_STATUS_4:
					btn_DataStatus.setVisibility(View.VISIBLE);
					btn_DataStatus.setBackgroundResource(R.drawable.icon_up);
					break;
				default:
					btn_DataStatus.setVisibility(View.GONE);
	                param.setMargins(0, 0, 50, 0);
	                layout_row.setBackgroundResource(R.drawable.listviewnobg);
	                txt_title.setLayoutParams(param);
			}

			// Runs after the PDF switch, so an update on any other medium still shows the up icon.
			// For example, pdf "1" with text "4" first hides the badge, then shows it again with
			// icon_up.
			if(text_status_cd.equals(G_DATA_STATUS_4) || audio_status_cd.equals(G_DATA_STATUS_4) || mp4_status_cd.equals(G_DATA_STATUS_4)){
				btn_DataStatus.setVisibility(View.VISIBLE);
				btn_DataStatus.setBackgroundResource(R.drawable.icon_up);
			}

			// This check runs last, so Truth, Moses and MIS_Truth rows never show a badge,
			// whatever the status codes say. Their background is set to white.
			if("Truth".equals(GROWING_VERSION)||"Moses".equals(GROWING_VERSION) || "MIS_Truth".equals(GROWING_VERSION)){
				btn_DataStatus.setVisibility(View.GONE);
                param.setMargins(0, 0, 50, 0);
                layout_row.setBackgroundColor(Color.WHITE);
                txt_title.setLayoutParams(param);
			}

			//download 버튼
			final ImageButton btn_download = (ImageButton) v.findViewById(R.id.btn_download);
			// The tag is reset to "" so that taps take the view or update path unless a status
			// rule below sets it to "down".
			btn_download.setTag("");
			final String text_status_cd_final2 = text_status_cd;
			final String mp4_status_cd_final2 = mp4_status_cd;
			final String audio_status_cd_final2 = audio_status_cd;

			// The tag set during binding decides the path. "down" opens the download dialog;
			// anything else compares the local and server versions or opens the menu.
			btn_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSearchViewClearFocus();

					if("Truth".equals(GROWING_VERSION)){
						((SearchViewMain)context).setTarget("SERMON");
						SermonAdapter sermonAdapter = new SermonAdapter(context, curr_lang_snm, curr_lang_gb);
						sermonAdapter.setItem(sItem);
						// With the "down" tag the adapter's search dialog runs. Otherwise a local
						// version that differs from the server version opens the update dialog,
						// and equal versions open the content. For example, local 0 and server 1
						// lead to the update dialog.
						if(v.getTag()!=null&&v.getTag().toString().equals("down")){
							sermonAdapter.searchCommonDialogPop(data_status_cd_final, GROWING_NO ,mp3_version_cd,curr_lang_name,position, getDifficulty_level(position));
						}else{
						    //업데이트를 위한 버전체크
                            if (local_mp3_version_cd_final != server_mp3_version_cd) {
                                sermonAdapter.commonUpdateDialog(data_status_cd_final, GROWING_NO, mp3_version_cd, position);
                            } else {
                                sermonAdapter.interSermonButtonClick(data_status_cd_final, GROWING_NO, mp3_version_cd, position);
                            }
						}
					}else
					if("Moses".equals(GROWING_VERSION)){
						((SearchViewMain)context).setTarget("MOSE");
						MoseAdapter moseAdapter = new MoseAdapter(context, curr_lang_snm, curr_lang_gb);
						moseAdapter.setItem(sItem);
						if(v.getTag()!=null&&v.getTag().toString().equals("down")){
							moseAdapter.searchCommonDialogPop(data_status_cd_final, GROWING_NO ,mp3_version_cd,curr_lang_name,position, getDifficulty_level(position));
						}else{
                            //업데이트를 위한 버전체크
                            if (local_mp3_version_cd_final != server_mp3_version_cd) {
                                moseAdapter.commonUpdateDialog(data_status_cd_final, GROWING_NO, mp3_version_cd, position);
                            } else {
                                moseAdapter.interMosesButtonClick(data_status_cd_final, GROWING_NO, mp3_version_cd, position);
                            }
						}
					}else
					if("MIS_Truth".equals(GROWING_VERSION)){
						((SearchViewMain)context).setTarget("TRUTH");
						TruthAdapter TruthAdapter = new TruthAdapter(context, curr_lang_snm, curr_lang_gb);
						TruthAdapter.setItem(sItem);
						if(v.getTag()!=null&&v.getTag().toString().equals("down")){
							TruthAdapter.searchCommonDialogPop(data_status_cd_final, GROWING_NO ,mp3_version_cd,curr_lang_name,position, getDifficulty_level(position),mov_data_status_cd_final, audio_version_cd);
						}else{
						    // A MIS_Truth row whose movie status is not "0" always uses
						    // TruthAdapter's search dialog, whatever the tag. Only rows with movie
						    // status "0" get the version comparison.
						    if(!mov_data_status_cd_final.equals("0")){
                                TruthAdapter.searchCommonDialogPop(data_status_cd_final, GROWING_NO ,mp3_version_cd,curr_lang_name,position, getDifficulty_level(position),mov_data_status_cd_final, audio_version_cd);
                            }else{
                                //업데이트를 위한 버전체크
                                if (local_mp3_version_cd_final != server_mp3_version_cd) {
                                    TruthAdapter.commonUpdateDialog(data_status_cd_final, GROWING_NO, mp3_version_cd, position, mov_data_status_cd_final, audio_version_cd);
                                } else {
                                    TruthAdapter.interTruthButtonClick(data_status_cd_final, GROWING_NO, mp3_version_cd, position, mov_data_status_cd_final, audio_version_cd);
                                }
                            }
						}
					}else{
						// "down" and "view" both differ from "mp4_view", so commonDialog builds
						// the same sub-menu in both cases. The pop_type only makes a difference
						// when it equals "mp4_view".
						if(v.getTag()!=null&&v.getTag().toString().equals("down")){
							commonDialog("down", GROWING_NO ,pdf_status_cd_final, text_status_cd_final2, mp4_status_cd_final2, GROWING_VERSION, text_version, mp3_version_cd, position, audio_status_cd_final2,audio_version_cd);
						}else{
							commonDialog("view", GROWING_NO ,pdf_status_cd_final, text_status_cd_final2, mp4_status_cd_final2, GROWING_VERSION, text_version, mp3_version_cd, position,audio_status_cd_final2,audio_version_cd);
						}
					}
				}
			});

			//진행율 text
			TextView txt_progress = (TextView) v.findViewById(R.id.txt_progress);

			//데이타 버전 정보
			if("Truth".equals(GROWING_VERSION)||"Moses".equals(GROWING_VERSION) || "MIS_Truth".equals(GROWING_VERSION)){
				// Data status "1", "2" and "3" show the view icon and leave the tag empty. "4",
				// "5" and "7" show the down icon and set the "down" tag. "6" hides the button and
				// the progress text. Other values keep the layout's defaults.
				if(data_status_cd.equals("1")||data_status_cd.equals("2")){
					btn_download.setImageResource(R.drawable.bn_view);
				}else if(data_status_cd.equals("3")){
					btn_download.setImageResource(R.drawable.bn_view);
				}else if(data_status_cd.equals("4")||data_status_cd.equals("5")){
					btn_download.setImageResource(R.drawable.bn_down);
					btn_download.setTag("down");
				}else if(data_status_cd.equals("6")){
					btn_download.setVisibility(View.GONE);
					txt_progress.setVisibility(View.GONE);
				}else if(data_status_cd.equals("7")){
					btn_download.setImageResource(R.drawable.bn_down);
					btn_download.setTag("down");
				}

				// The movie status is checked after the data status and can override it. "9"
				// forces the down icon and tag. "8" forces the view icon but leaves any tag
				// already set, so data "4" with movie "8" shows view yet still opens the download
				// dialog.
				if(mov_data_status_cd_final.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_NOT_EXIST)){
					btn_download.setImageResource(R.drawable.bn_down);
					btn_download.setTag("down");
				}

				if(mov_data_status_cd_final.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST)){
					btn_download.setImageResource(R.drawable.bn_view);
				}
			}else{
				//데이타 버전 정보
				if(text_status_cd.equals(G_DATA_STATUS_1) && mp4_status_cd.equals(G_DATA_STATUS_1) && audio_status_cd.equals(G_DATA_STATUS_1)){
						btn_download.setImageResource(R.drawable.bn_view);
				}else if(text_status_cd.equals(G_DATA_STATUS_1) || mp4_status_cd.equals(G_DATA_STATUS_1) || audio_status_cd.equals(G_DATA_STATUS_1)){
						btn_download.setImageResource(R.drawable.bn_view);
						btn_download.setTag("down");
				}else if(text_status_cd.equals(G_DATA_STATUS_2) || mp4_status_cd.equals(G_DATA_STATUS_2) || audio_status_cd.equals(G_DATA_STATUS_2)){
						btn_download.setImageResource(R.drawable.bn_down);
						btn_download.setTag("down");
				}else if(text_status_cd.equals(G_DATA_STATUS_4) || mp4_status_cd.equals(G_DATA_STATUS_4) || audio_status_cd.equals(G_DATA_STATUS_4)){
						btn_download.setImageResource(R.drawable.bn_down);
						btn_download.setTag("down");
				}else if(text_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3) && audio_status_cd.equals(G_DATA_STATUS_3)){
						btn_download.setVisibility(View.GONE);
						txt_progress.setVisibility(View.GONE);
				}else{
						// Reached when, for instance, the statuses mix "3" with "" or "9". The
						// view icon is shown and only the progress text is hidden.
						btn_download.setImageResource(R.drawable.bn_view);
						txt_progress.setVisibility(View.GONE);
				}
			}

		} else if (type == TYPE_SEPARATOR) {
			// Header rows are inflated without a parent, so the root's layout attributes from XML
			// are not applied against the list.
			v = mInflater.inflate(R.layout.searchview_header, null);

			//검색 쿼리 text 및 결과 건수 관련
			LinearLayout seach_text_liner = (LinearLayout) v.findViewById(R.id.linear_search_text);

			// Only the header at position 0 shows the query and total count. Headers further down
			// show only their own "header" text.
			if(position ==0){
				seach_text_liner.setVisibility(View.VISIBLE);

				//쿼리 및 토탈 건수 관련
				TextView seach_query = (TextView) v.findViewById(R.id.txt_seach_query);
				// The query is shown wrapped in single quotes with a trailing space, for example
				// 'love' .
				seach_query.setText("'"+queryContent+"' ");

				TextView seach_result = (TextView) v.findViewById(R.id.txt_seach_result);

				// Word order depends on the language. With a total of 12, "vie" and "fre" show
				// prefix, 12, then the second suffix string. "spa" shows 12 before the prefix.
				// Every other language shows prefix, 12, then title_numbers.
				if("vie".equals(curr_lang_snm)||"fre".equals(curr_lang_snm)){
					seach_result.setText(context.getResources().getString(R.string.title_query_total_numbers)+" "+totalCount+" "+context.getResources().getString(R.string.title_query_total_numbers1));
				}else if("spa".equals(curr_lang_snm)){
					seach_result.setText(totalCount+" "+context.getResources().getString(R.string.title_query_total_numbers));
				}else{
					seach_result.setText(context.getResources().getString(R.string.title_query_total_numbers)+" " + totalCount +" "+ context.getResources().getString(R.string.title_numbers));
				}
			}else{
				seach_text_liner.setVisibility(View.GONE);
			}

			// A header map always has the "header" key, because addSeparatorItem is the only code
			// here that records separator positions.
			HashMap<String,Object> addHash = sItem.get(position);
			TextView txt_searchCnt = (TextView) v.findViewById(R.id.txt_searchCnt);
			String search_text = addHash.get("header").toString();
			txt_searchCnt.setText(search_text);
		}

	  return v;
	 }

	/**
	 * Every file path built later in this class starts from Common.MY_STORAGE_PATH, so the stored
	 * storage path is reloaded from the "wmc_sermon" preferences before any file is checked. The
	 * dialog is registered with SearchViewMain and shown, and after show() its width is set to
	 * match the parent.
	 */
	public void commonDialog(String pop_type, final String GROWING_NO , final String pdf_status_cd, final String text_status_cd, final String mp4_status_cd, final String GROWING_VERSION, final String text_version, final String mp3_version_cd , final int v_position, String audio_status_cd, final String audio_version_cd){

		Common.MY_STORAGE_PATH = context.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE).getString("ext_staorage_path","");

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View promptView = layoutInflater.inflate(R.layout.preaching_sub_menu, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptView);
		alertDialog = alertDialogBuilder.create();

		((SearchViewMain)context).setCloseDialog(alertDialog);

		// show it
		alertDialog.show();
		alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		// Only "mp4_view" skips building the menu and goes straight to the movie handling. No call
		// in this class passes that value.
		if("mp4_view".equals(pop_type)){
			onOptionsItemSelected(1, GROWING_NO ,pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
		}else{
			// The statuses are copied into fields before create wires the buttons. Delete handlers
			// can then change them, and later taps and the all-download request read the updated
			// values.
			this.m_pdf_status_cd = pdf_status_cd;
			this.m_mp4_status_cd = mp4_status_cd;
			this.m_text_status_cd = text_status_cd;
			this.m_audio_status_cd = audio_status_cd;
			create(promptView, GROWING_NO , pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
		}
	}

    /**
     * Called after a viewer is launched, so the sub-menu closes behind it. Nothing happens when no
     * dialog has been created yet.
     */
    public void setCreate(){

	 if(alertDialog!=null){
		alertDialog.cancel();
		alertDialog.dismiss();
	 }
   }

	/**
	 * Puts the three controls back into the download state, then deletes the matching local file.
	 * The open button is hidden, and the icon and label get the down image, the down text and the
	 * "down" tag, so a later tap takes the download path.
	 */
	public void deleteFiles(View deleteFunctionBtn1, View deleteFunctionBtn2, View deleteFunctionBtn3, String type, String GROWING_NO){

		deleteFunctionBtn1.setVisibility(View.INVISIBLE);
		((ImageButton) deleteFunctionBtn2).setImageResource(R.drawable.ico_down);
		((ImageButton) deleteFunctionBtn2).setTag("down");
		((TextView)deleteFunctionBtn3).setText(context.getResources().getString(R.string.preaching_down));
		((TextView)deleteFunctionBtn3).setTextColor(Color.parseColor("#2797FE"));
		((TextView)deleteFunctionBtn3).setTag("down");

		// An unknown type leaves the extension empty, so the path ends at the padded number.
		String data_type = "";

		if(type.equals("pdf")){
			data_type = ".pdf";
		}else if(type.equals("mp4")){
			data_type = ".mp4";
		}else if(type.equals("mp3")){
			data_type = ".mp3";
		}else if(type.equals("text")){
			data_type = ".html";
		}

		// One-digit numbers get a leading zero. For "eng", "7" and "pdf" the path is
		// MY_STORAGE_PATH/data/eng/growing/growing_eng07.pdf, while "12" stays "12".
		File file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + "growing_" + curr_lang_snm + ((GROWING_NO.length()==1)?"0"+GROWING_NO:GROWING_NO)+ data_type);

        // The database update runs only when a file existed and delete was called. A file already
        // missing changes only the controls and the refresh.
        if (file.exists()) {
            file.delete();
            AcademyDBComm.updateMP4forTrasch(context, Integer.toString(curr_lang_gb), GROWING_NO, type);
        }

		// Unlike most handlers, this cast is guarded by instanceof. A refresh with -1 is requested
		// only when the context is a SearchViewMain.
		if(context instanceof SearchViewMain){
			((SearchViewMain)context).setRefresh(-1);
		}
	}

    /**
     * Wires each of the four media sections: an open button, a download or delete icon and a
     * matching text label. The icon's and label's tag, "down" or "delete", decides what a tap
     * does. The initial tags, images and visibility are then set from the status codes passed in.
     */
    public void create(View layout, final String GROWING_NO, final String pdf_status_cd, final String text_status_cd, final String mp4_status_cd, final String GROWING_VERSION, final String text_version, final String mp3_version_cd, final int v_position, final String audio_status_cd, final String audio_version_cd) {

            final TextView txt_preaching_title = ((TextView) layout.findViewById(R.id.txt_preaching_title));

            // The title reads "level. title", for example "3. Faith", with the title's markup
            // rendered by Common.fromHtml.
            txt_preaching_title.setText(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)));

			LinearLayout all_download_lenear = (LinearLayout) layout.findViewById(R.id.all_download_lenear);

            ((ImageButton) layout.findViewById(R.id.img_btn_all_download)).setOnClickListener(new View.OnClickListener() {
                // Each listener keeps its own builder field. A fresh builder is created on every
                // tap, so no earlier dialog is reused.
                AlertDialog.Builder myDialog = null;

                @Override
                public void onClick(View v) {
                    // A positive network status is checked before offering the download. Otherwise
                    // only the network error toast is shown.
                    if (Common.networkStatus(context) > 0 ) {
                        String title = "" + Common.fromHtml(getTitle(v_position));
                        String msg = context.getString(R.string.msg_download_data)
                                + "\n\n" + context.getString(R.string.notify_network_charge);

                        myDialog = new AlertDialog.Builder(context);
                        myDialog.setTitle(Common.fromHtml(getTitle(v_position)));
                        myDialog.setMessage(msg);
                        // Both buttons start AllGrowingPerDownload with ONE_ALL_DOWNLOAD.
                        // "Download all" sends all_down_yn true and the other choice sends false.
                        // The m_ status fields are read at tap time, so deletions made in this
                        // menu are included.
                        myDialog.setPositiveButton(
                                context.getString(R.string.bt_we_down), (dialog, whichButton) -> {
                                    Intent intent = new Intent(context, AllGrowingPerDownload.class);
                                    intent.putExtra("GROWING_NO", GROWING_NO);
                                    intent.putExtra("pdf_status_cd", m_pdf_status_cd);
                                    intent.putExtra("mp4_status_cd", m_mp4_status_cd);
                                    intent.putExtra("text_status_cd", m_text_status_cd);
                                    intent.putExtra("audio_status_cd", m_audio_status_cd);
                                    intent.putExtra("lang_snm", curr_lang_snm);
                                    intent.putExtra("title", title);
                                    intent.putExtra("lang_id", curr_lang_gb);
                                    intent.putExtra("all_down_yn", true);
                                    ((Activity) context).startActivityForResult(intent, ONE_ALL_DOWNLOAD);
                                });

                        myDialog.setNeutralButton(
										context.getString(R.string.bt_not_exist_down), (dialog, whichButton) -> {
									Intent intent = new Intent(context, AllGrowingPerDownload.class);
									intent.putExtra("GROWING_NO", GROWING_NO);
									intent.putExtra("pdf_status_cd", m_pdf_status_cd);
									intent.putExtra("mp4_status_cd", m_mp4_status_cd);
									intent.putExtra("text_status_cd", m_text_status_cd);
									intent.putExtra("audio_status_cd", m_audio_status_cd);
                                    intent.putExtra("lang_snm", curr_lang_snm);
									intent.putExtra("title", title);
									intent.putExtra("lang_id", curr_lang_gb);
                                    intent.putExtra("all_down_yn", false);
									((Activity) context).startActivityForResult(intent, ONE_ALL_DOWNLOAD);
								});

                        myDialog.setNegativeButton(
										context.getString(R.string.bt_cancel), null);

                        myDialog.show();

                    } else {
                        makeToast(context.getString(R.string.err_network));
                    }
                }
            });

		((TextView) layout.findViewById(R.id.txt_all_download)).setOnClickListener(new View.OnClickListener() {
			AlertDialog.Builder myDialog = null;

			@Override
			public void onClick (View v){
				if (Common.networkStatus(context) > 0) {
					String title = "" + Common.fromHtml(getTitle(v_position));
					String msg = context.getString(R.string.msg_download_data)
							+ "\n\n" + context.getString(R.string.notify_network_charge);

					myDialog = new AlertDialog.Builder(context);
					myDialog.setTitle(Common.fromHtml(getTitle(v_position)));
					myDialog.setMessage(msg);
					myDialog.setPositiveButton(
								context.getString(R.string.bt_we_down), (dialog, whichButton) -> {
									Intent intent = new Intent(context, AllGrowingPerDownload.class);
									intent.putExtra("GROWING_NO", GROWING_NO);
									intent.putExtra("pdf_status_cd", m_pdf_status_cd);
									intent.putExtra("mp4_status_cd", m_mp4_status_cd);
									intent.putExtra("text_status_cd", m_text_status_cd);
									intent.putExtra("audio_status_cd", m_audio_status_cd);
									intent.putExtra("lang_snm", curr_lang_snm);
									intent.putExtra("title", title);
									intent.putExtra("lang_id", curr_lang_gb);
									intent.putExtra("all_down_yn", true);
									((Activity) context).startActivityForResult(intent, ONE_ALL_DOWNLOAD);
								});

					myDialog.setNeutralButton(
								context.getString(R.string.bt_not_exist_down), (dialog, whichButton) -> {
									Intent intent = new Intent(context, AllGrowingPerDownload.class);
									intent.putExtra("GROWING_NO", GROWING_NO);
									intent.putExtra("pdf_status_cd", m_pdf_status_cd);
									intent.putExtra("mp4_status_cd", m_mp4_status_cd);
									intent.putExtra("text_status_cd", m_text_status_cd);
									intent.putExtra("audio_status_cd", m_audio_status_cd);
									intent.putExtra("lang_snm", curr_lang_snm);
									intent.putExtra("title", title);
									intent.putExtra("lang_id", curr_lang_gb);
									intent.putExtra("all_down_yn", false);
									((Activity) context).startActivityForResult(intent, ONE_ALL_DOWNLOAD);
								});

					myDialog.setNegativeButton(
								context.getString(R.string.bt_cancel), null);
					myDialog.show();

				} else {
					makeToast(context.getString(R.string.err_network));
				}
			}
		});


		//PDF
		final LinearLayout liner_pdf = (LinearLayout) layout.findViewById(R.id.liner_pdf);
		// The open buttons pass the statuses that were given to create. The icon and label "down"
		// paths pass the m_ field for their own medium instead, so that after a delete, which also
		// hides the open button, they reach the download branch with "2".
		final Button btn_pdf_open = (Button) layout.findViewById(R.id.btn_pdf_open);
		btn_pdf_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					onOptionsItemSelected(3, GROWING_NO ,pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
			}
		});

		final ImageButton img_btn_pdf = (ImageButton) layout.findViewById(R.id.img_btn_pdf);
		final TextView txt_pdf = (TextView) layout.findViewById(R.id.txt_pdf);

		img_btn_pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A tag that is neither "down" nor "delete" makes the tap do nothing. That is the
				// case for PDF status "3", "" or any value the switch below does not handle.
				if(v.getTag()!=null&&v.getTag().toString().equals("down")){
					onOptionsItemSelected(3, GROWING_NO ,m_pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null && v.getTag().toString().equals("delete")) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_pdf_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// After deleting, m_pdf_status_cd becomes "2", so the
											// next icon tap goes to the download dialog in
											// onOptionsItemSelected instead of opening the deleted
											// file.
											deleteFiles(btn_pdf_open, img_btn_pdf, txt_pdf, "pdf", GROWING_NO);
											m_pdf_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null)
							.show();
				}
			}
		});

		txt_pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getTag()!=null&&v.getTag().toString().equals("down")) {
					onOptionsItemSelected(3, GROWING_NO ,m_pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null&&v.getTag().toString().equals("delete")) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_pdf_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Same as the icon's delete path. The label and the
											// icon share one set of controls, so either one resets
											// all three.
											deleteFiles(btn_pdf_open, img_btn_pdf, txt_pdf, "pdf", GROWING_NO);
											m_pdf_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null).show();
				}
			}
		});

		//MP4
		final LinearLayout liner_movie = (LinearLayout) layout.findViewById(R.id.liner_movie);
		final Button btn_movie_open = (Button) layout.findViewById(R.id.btn_movie_open);
		btn_movie_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1 selects movie handling in onOptionsItemSelected, even though
				// growing_pdf_text_mp4_View uses 2 for the movie viewer. The two methods number
				// the media differently.
				onOptionsItemSelected(1, GROWING_NO ,pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
			}
		});

		final ImageButton img_btn_movie = (ImageButton) layout.findViewById(R.id.img_btn_movie);
		final TextView txt_movie = (TextView) layout.findViewById(R.id.txt_movie);

		img_btn_movie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getTag()!=null&&v.getTag().toString().equals("down")) {
					// The movie "down" path sends m_mp4_status_cd, which delete sets to "2". The
					// other media's statuses stay as they were passed to create.
					onOptionsItemSelected(1, GROWING_NO ,pdf_status_cd, text_status_cd, m_mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null&&v.getTag().toString().equals("delete")) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_video_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Movie deletion uses type "mp4", so the .mp4 file and
											// its database entry are removed.
											deleteFiles(btn_movie_open, img_btn_movie, txt_movie, "mp4", GROWING_NO);
											m_mp4_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null).show();
				}
			}
		});

		txt_movie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getTag()!=null&&v.getTag().toString().equals("down")) {
					onOptionsItemSelected(1, GROWING_NO ,pdf_status_cd, text_status_cd, m_mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null&&v.getTag().toString().equals("delete")
						) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_video_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deleteFiles(btn_movie_open, img_btn_movie, txt_movie, "mp4", GROWING_NO);
											m_mp4_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null).show();
				}
			}
		});

		//Script
		final LinearLayout liner_text = (LinearLayout) layout.findViewById(R.id.liner_text);
		final Button btn_text_open = (Button) layout.findViewById(R.id.btn_text_open);
		btn_text_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 0 selects text handling in onOptionsItemSelected. Its viewer code in
				// growing_pdf_text_mp4_View is 1.
				onOptionsItemSelected(0, GROWING_NO ,pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
			}
		});

		final ImageButton img_btn_text = (ImageButton) layout.findViewById(R.id.img_btn_text);
		final TextView txt_text = (TextView) layout.findViewById(R.id.txt_text);

		img_btn_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getTag()!=null&&v.getTag().toString().equals("down")) {
					onOptionsItemSelected(0, GROWING_NO ,pdf_status_cd, m_text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null&&v.getTag().toString().equals("delete")) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_text_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Text deletion passes type "text", which deleteFiles
											// maps to the .html file.
											deleteFiles(btn_text_open, img_btn_text, txt_text, "text", GROWING_NO);
											m_text_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null).show();
				}
			}
		});

		txt_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getTag()!=null&&v.getTag().toString().equals("down")) {
					onOptionsItemSelected(0, GROWING_NO ,pdf_status_cd, m_text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null&&v.getTag().toString().equals("delete")) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_text_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deleteFiles(btn_text_open, img_btn_text, txt_text, "text", GROWING_NO);
											m_text_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null).show();
				}
			}
		});

		//MP3
		final LinearLayout liner_audio = (LinearLayout) layout.findViewById(R.id.liner_audio);
		final Button btn_audio_open = (Button) layout.findViewById(R.id.btn_audio_open);
		btn_audio_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 2 selects audio handling. An audio status of "1" then opens the text
				// viewer, which plays the mp3 alongside the script.
				onOptionsItemSelected(2, GROWING_NO ,pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd );
			}
		});

		final ImageButton img_btn_audio = (ImageButton) layout.findViewById(R.id.img_btn_audio);
		final TextView txt_audio = (TextView) layout.findViewById(R.id.txt_audio);

		img_btn_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getTag()!=null&&v.getTag().toString().equals("down")) {
					onOptionsItemSelected(2, GROWING_NO ,pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null&&v.getTag().toString().equals("delete")) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_audio_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Audio deletion passes type "mp3", so only the .mp3
											// file is removed and the .html script stays.
											deleteFiles(btn_audio_open, img_btn_audio, txt_audio, "mp3", GROWING_NO);
											m_audio_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null).show();
				}
			}
		});

		txt_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getTag()!=null&&v.getTag().toString().equals("down")) {
					onOptionsItemSelected(2, GROWING_NO ,pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION, text_version, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd );
				}else if (v.getTag()!=null&&v.getTag().toString().equals("delete")) {
					new AlertDialog.Builder(context)
							.setTitle(getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
							.setMessage(context.getResources().getString(R.string.msg_audio_confirm_delete))
							.setPositiveButton(context.getResources().getString(R.string.delete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deleteFiles(btn_audio_open, img_btn_audio, txt_audio, "mp3", GROWING_NO);
											m_audio_status_cd = G_DATA_STATUS_2;
											dialog.cancel();
											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null).show();
				}
			}
		});

		//{PDF 버튼 초기화 상태 정의
		switch(pdf_status_cd){
			// PDF status "2" hides the open button and tags the icon and label "down", keeping the
			// layout's image and text. "1" switches to the trash icon with the grey delete label.
			// "4" tags both "down" but leaves the open button visible. "3" hides the whole
			// section. Other values keep the layout's defaults and null tags.
			case G_DATA_STATUS_2 :
				btn_pdf_open.setVisibility(View.INVISIBLE);

				img_btn_pdf.setVisibility(View.VISIBLE);
                img_btn_pdf.setTag("down");

                txt_pdf.setVisibility(View.VISIBLE);
                txt_pdf.setTag("down");

				break;
			case G_DATA_STATUS_1 :
                img_btn_pdf.setImageResource(R.drawable.ico_trash);
                img_btn_pdf.setTag("delete");
                txt_pdf.setText(context.getResources().getString(R.string.delete));
                txt_pdf.setTextColor(Color.parseColor("#999999"));
                txt_pdf.setTag("delete");

				break;
			case G_DATA_STATUS_4 :
                img_btn_pdf.setTag("down");
                txt_pdf.setTag("down");
				break;
			case G_DATA_STATUS_3 :
				liner_pdf.setVisibility(View.INVISIBLE);
				break;
		}

		//{Movie 버튼 초기화 상태 정의
		switch(mp4_status_cd){
			// The movie section differs from the PDF one. "2" and "4" also set the down image,
			// text and colour, while "1" only tags the controls "delete" and keeps the layout's
			// image and label. "9" changes nothing.
			case G_DATA_STATUS_2 :
				btn_movie_open.setVisibility(View.INVISIBLE);

				img_btn_movie.setImageResource(R.drawable.ico_down);
                img_btn_movie.setTag("down");
                txt_movie.setText(context.getResources().getString(R.string.preaching_down));
                txt_movie.setTextColor(Color.parseColor("#2797FE"));
				txt_movie.setTag("down");
				break;
			case G_DATA_STATUS_1 :
                img_btn_movie.setTag("delete");
				txt_movie.setTag("delete");
				break;
			case G_DATA_STATUS_4 :

				img_btn_movie.setImageResource(R.drawable.ico_down);
				img_btn_movie.setTag("down");
				txt_movie.setTag("down");
				txt_movie.setText(context.getResources().getString(R.string.preaching_down));
				txt_movie.setTextColor(Color.parseColor("#2797FE"));
				break;
			case G_DATA_STATUS_3 :
				liner_movie.setVisibility(View.INVISIBLE);
				break;
			case G_DATA_STATUS_9 :
				break;
		}

		//{Text 버튼 초기화 상태 정의
		switch(text_status_cd){
			// The text section follows the same rules as the movie section: "2" and "4" set up the
			// download controls, "1" tags them "delete", and "3" hides the section.
			case G_DATA_STATUS_2 :
				btn_text_open.setVisibility(View.INVISIBLE);

				img_btn_text.setImageResource(R.drawable.ico_down);
                img_btn_text.setTag("down");
                txt_text.setText(context.getResources().getString(R.string.preaching_down));
                txt_text.setTextColor(Color.parseColor("#2797FE"));
                txt_text.setTag("down");
				break;
			case G_DATA_STATUS_1 :
                img_btn_text.setTag("delete");
				txt_text.setTag("delete");
				break;
			case G_DATA_STATUS_4 :
                img_btn_text.setImageResource(R.drawable.ico_down);
                img_btn_text.setTag("down");
                txt_text.setText(context.getResources().getString(R.string.preaching_down));
                txt_text.setTextColor(Color.parseColor("#2797FE"));
                txt_text.setTag("down");
				break;
			case G_DATA_STATUS_3 :
				liner_text.setVisibility(View.INVISIBLE);
				break;
		}

		//{Audio 버튼 초기화 상태 정의
		switch(audio_status_cd){
			// Audio status "2" hides the open button and shows the download controls. "1" and "4"
			// hide the audio open button only when the text status is also "1", so only the text
			// section's open button is then offered.
			case G_DATA_STATUS_2 :
				btn_audio_open.setVisibility(View.INVISIBLE);

				img_btn_audio.setImageResource(R.drawable.ico_down);
	            img_btn_audio.setTag("down");
	            txt_audio.setText(context.getResources().getString(R.string.preaching_down));
	            txt_audio.setTextColor(Color.parseColor("#2797FE"));
	            txt_audio.setTag("down");
				break;
			case G_DATA_STATUS_1 :
				if(text_status_cd.equals(G_DATA_STATUS_1)){
					btn_audio_open.setVisibility(View.INVISIBLE);
				}
	            img_btn_audio.setTag("delete");
	            txt_audio.setTag("delete");
				break;
			case G_DATA_STATUS_4 :
				if(text_status_cd.equals(G_DATA_STATUS_1))
					btn_audio_open.setVisibility(View.INVISIBLE);

				img_btn_audio.setImageResource(R.drawable.ico_down);
	            img_btn_audio.setTag("down");
	            txt_audio.setText(context.getResources().getString(R.string.preaching_down));
	            txt_audio.setTextColor(Color.parseColor("#2797FE"));
	            txt_audio.setTag("down");
				break;
			case G_DATA_STATUS_3 :
				liner_audio.setVisibility(View.INVISIBLE);
				break;
		}

		// The all-download row is hidden only when all four statuses are "3". If any one differs,
		// it stays visible.
		if(pdf_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3) && text_status_cd.equals(G_DATA_STATUS_3) && audio_status_cd.equals(G_DATA_STATUS_3)){
			all_download_lenear.setVisibility(View.INVISIBLE);
		}

		// For "kor" the four labels are re-laid out centred, with wrap-content size.
		if(curr_lang_snm.equals("kor")){

				setLayoutParams(txt_pdf);
				setLayoutParams(txt_movie);
				setLayoutParams(txt_text);
				setLayoutParams(txt_audio);

		}

        //Close Button
        Button btn_close = layout.findViewById(R.id.btn_close);
        // Dismisses whatever dialog the alertDialog field holds when the button is tapped.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

	/**
	 * Replaces the view's layout params with wrap-content width and height and centre gravity.
	 * LinearLayout.LayoutParams are used, so the gravity applies inside a LinearLayout parent.
	 */
	public void setLayoutParams(View v){

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		  v.setLayoutParams(param);
	}

	/**
	 * Builds the script and mp3 names from a prefix chosen by the version, the language code and
	 * the two-digit number. For example, Moses, "eng" and "3" give mose_eng03.mp3 and
	 * mose_eng03.html. MIS_Truth uses SubTruthView. The only caller passes one of these three
	 * versions, so intent is always set.
	 */
	private void elohim_script_view(String growing_no, String seq){

        //번호를 2자리로 맞춤
        if (growing_no.length() == 1) {
            growing_no = "0" + growing_no;
        }

	  	String mp3_file_nm = "";
  		String script_file_nm = "";
  	  	Intent intent	= null;

	  	if("Truth".equals(seq)){
	  		mp3_file_nm = "sermon_"+curr_lang_snm+growing_no+".mp3";
	  		script_file_nm = "sermon_"+curr_lang_snm+growing_no+".html";
	  		intent = new Intent(context, SubView.class);
	  	}else if("Moses".equals(seq)){
	  		mp3_file_nm = "mose_"+curr_lang_snm+growing_no+".mp3";
	  		script_file_nm = "mose_"+curr_lang_snm+growing_no+".html";
	  		intent = new Intent(context, SubView.class);
	  	}else if("MIS_Truth".equals(seq)){
	  		mp3_file_nm = "truth_"+curr_lang_snm+growing_no+".mp3";
	  		script_file_nm = "truth_"+curr_lang_snm+growing_no+".html";
	  		intent = new Intent(context, SubTruthView.class);
	  	}

	  	intent.putExtra("script_file_nm", script_file_nm);
		intent.putExtra("mp3_file_nm", mp3_file_nm);
		intent.putExtra("lang_snm", curr_lang_snm);
		context.startActivity(intent);

  }

	/**
	 * Routes a menu tap by medium: 0 text, 1 movie, 2 audio, 3 PDF. Status "1" opens the viewer,
	 * "2" asks to download through dialogPush, and "4" asks to update through commonUpdateDialog.
	 * "3" does nothing. Movie status "9" starts the activity named by its string through
	 * Common.startNewActivity.
	 */
	public void onOptionsItemSelected(int menu_pdf, String growing_no, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String GROWING_VERSION, String text_version, String mp3_version_cd, int v_position, String audio_status_cd, String audio_version_cd) {

    	String msg = context.getString(R.string.msg_download_data)
        + "\n\n" + context.getString(R.string.notify_network_charge);

    	switch (menu_pdf) {

		case 0:

				//TEXT 종류 메뉴----------------------------------------------------------------------------------------------

				switch(text_status_cd){
					case G_DATA_STATUS_1 :
						// Text is opened with viewer code 1. In growing_pdf_text_mp4_View, 0 is
						// PDF, 1 is text with audio, and 2 is movie.
						growing_pdf_text_mp4_View(growing_no,1, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_version_cd);
						break;
					case G_DATA_STATUS_2 :

                        // script_yn 1 goes to GrowingFileDownload with TEXT_DOWNLOAD as the
                        // request code. For "eng" and "5" the file name is growing_eng05.html.
                        dialogPush(context.getString(
                                R.string.title_text_down),
                                msg,
                                growing_no,
                                "growing_" + curr_lang_snm + ((growing_no.length()==1)?"0"+growing_no:growing_no)+ ".html",
                                1,
                                TEXT_DOWNLOAD,
                                GROWING_VERSION,
                                text_version,
                                mp3_version_cd,
                                v_position,
                                audio_version_cd
                        );
						break;
					case G_DATA_STATUS_3 :

						break;
					case G_DATA_STATUS_4 :
                        // The update dialog receives 1, and its No button falls back to the same
                        // text viewer.
                        commonUpdateDialog(
                                growing_no,
                                1,
                                GROWING_VERSION,
                                text_version,
                                mp3_version_cd,
                                v_position,
                                audio_version_cd
                        );
						break;
					case G_DATA_STATUS_9 :
						break;
					default:
						 context.getString(R.string.err_file_not_found);
				}

			break;

		case 1:

				//Mp4 종류 메뉴-----------------------------------------------------------------------------------------
				switch(mp4_status_cd){
					case G_DATA_STATUS_1 :
						// Movie is opened with viewer code 2, which launches GrowingMovView once
						// the mp3 or the mp4 exists.
						growing_pdf_text_mp4_View(growing_no,2,GROWING_VERSION,text_version,mp3_version_cd,v_position,audio_version_cd);
						break;
					case G_DATA_STATUS_2 :

                        dialogPush(context.getString(
                                R.string.title_mov_down),
                                msg,
                                growing_no,
                                "growing_" + curr_lang_snm + ((growing_no.length()==1)?"0"+growing_no:growing_no)+ ".mp4",
                                2,
                                MP4_DOWNLOAD,
                                GROWING_VERSION,
                                text_version,
                                mp3_version_cd,
                                v_position,
                                audio_version_cd
                        );
						break;
					case G_DATA_STATUS_3 :
						break;
					case G_DATA_STATUS_4 :
                        commonUpdateDialog(
                                growing_no,
                                2,
                                GROWING_VERSION,
                                text_version,
                                mp3_version_cd,
                                v_position,
                                audio_version_cd
                        );
						break;
					case G_DATA_STATUS_9 :
						Common.startNewActivity(context, "org.teltevik.IntroGlobal");
						break;
					default:
						 context.getString(R.string.err_file_not_found);
				}

			break;

		case 2:

				//Audio 종류 메뉴----------------------------------------------------------------------------------------------
                if(audio_status_cd.equals(G_DATA_STATUS_1)){
                    // Audio that is present opens through the text viewer (code 1), which hands
                    // SubView both the html and mp3 names.
                    growing_pdf_text_mp4_View(growing_no,1,GROWING_VERSION,text_version,mp3_version_cd,v_position,audio_version_cd);
                }else  if(audio_status_cd.equals(G_DATA_STATUS_2)){

                    // Audio downloads use script_yn 4 and AUDIO_DOWNLOAD, the only medium whose
                    // script_yn differs from its viewer code.
                    dialogPush(context.getString(
                            R.string.title_audio_down),
                            msg,
                            growing_no,
                            "growing_" + curr_lang_snm + ((growing_no.length()==1)?"0"+growing_no:growing_no)+ ".mp3",
                            4,
                            AUDIO_DOWNLOAD,
                            GROWING_VERSION,
                            text_version,
                            mp3_version_cd,
                            v_position,
                            audio_version_cd
                    );

                }else  if(audio_status_cd.equals(G_DATA_STATUS_4)){
                    commonUpdateDialog(growing_no, 4, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_version_cd);
                }else{
                     context.getString(R.string.err_file_not_found);
				}

			break;

		case 3:

				//Pdf 종류 메뉴-----------------------------------------------------------------------------------------
				switch(pdf_status_cd){
					case G_DATA_STATUS_1 :
						// PDF is opened with viewer code 0. PDF status "3" falls to default here,
						// while the other media have an explicit case for it.
						growing_pdf_text_mp4_View(growing_no,0,GROWING_VERSION,text_version,mp3_version_cd,v_position,audio_version_cd);
						break;
					case G_DATA_STATUS_2 :

                        dialogPush(context.getString(
                                R.string.title_pdf_down),
                                msg,
                                growing_no,
                                "growing_" + curr_lang_snm + ((growing_no.length()==1)?"0"+growing_no:growing_no)+ ".pdf",
                                0,
                                SCRIPT_DOWNLOAD,
                                GROWING_VERSION,
                                text_version,
                                mp3_version_cd,
                                v_position,
                                audio_version_cd
                        );
						break;
					case G_DATA_STATUS_4 :
                        commonUpdateDialog(
                                growing_no,
                                0,
                                GROWING_VERSION,
                                text_version,
                                mp3_version_cd,
                                v_position,
                                audio_version_cd
                        );
						break;
					default:
						 context.getString(R.string.err_file_not_found);
				}

			break;

		default:
			break;
		}
    }


	/**
	 * Opens a local file when it exists. Otherwise it offers the download, with a message that
	 * starts with the file-not-found text. The menu closes through setCreate only after a viewer
	 * is launched, so a missing file leaves the sub-menu open behind the download prompt.
	 */
	private void growing_pdf_text_mp4_View(String growing_no, int menu_pdf, String GROWING_VERSION, String text_version, String mp3_version_cd, int v_position, String audio_version_cd){

        String msg = context.getString(R.string.err_file_not_found) + "\n"
                + context.getString(R.string.msg_download_data) + "\n\n"
                + context.getString(R.string.notify_network_charge);

		switch (menu_pdf) {

			case 0: // 스크립트

				String pdf_file_nm = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".pdf";
				File file_3 = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + pdf_file_nm);

				if(!file_3.exists()){

	                dialogPush(context.getString(
	                        R.string.title_pdf_down),
	                        msg,
	                        growing_no,
	                        "growing_" + curr_lang_snm + ((growing_no.length()==1)?"0"+growing_no:growing_no)+ ".pdf",
	                        0,
	                        SCRIPT_DOWNLOAD,
	                        GROWING_VERSION,
	                        text_version,
	                        mp3_version_cd,
	                        v_position,
	                        audio_version_cd
	                );
				}else{

					// When the package com.jiwoosoft.pdfviewer is not installed, the built-in
					// PdfView1 activity shows the file. When it is installed, a PdfView is created
					// and stored on SearchViewMain.
					if(!Common.isAppInstalled(context, "com.jiwoosoft.pdfviewer")){

						//자체 pdf 뷰어
						Intent intent	= new Intent(context, PdfView1.class);
						intent.putExtra("script_file_nm", pdf_file_nm);
						intent.putExtra("lang_snm", curr_lang_snm);
						intent.putExtra("pdf_file_title", getTitle(v_position));
						context.startActivity(intent);
					}else{
						//PDF 뷰어 호출
						PdfView pdfview = new PdfView(context, pdf_file_nm, curr_lang_snm);
						pdfview.onCreate();
						((SearchViewMain)context).pdfview = pdfview;
					}

					setCreate();
				}
				break;

	        case 1: // Text 선택
				String mp3_file_nm = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".mp3";
				String script_file_nm_1 = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".html";
				File file1 = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + script_file_nm_1);
		    	File file2 = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + mp3_file_nm);

				// The text case depends on two files. If both are missing, the text download is
				// offered. If only the mp3 exists, SubView is still opened with both names. If the
				// html exists, SubView opens with the real mp3 name, or with "dumy.mp3" when the
				// mp3 is missing.
				if(!file1.exists() && !file2.exists()){

					 dialogPush(context.getString(
		                        R.string.title_text_down),
		                        msg,
		                        growing_no,
		                        "growing_" + curr_lang_snm + ((growing_no.length()==1)?"0"+growing_no:growing_no)+ ".html",
		                        1,
		                        TEXT_DOWNLOAD,
		                        GROWING_VERSION,
                                text_version,
                                mp3_version_cd,
                                v_position,
                                audio_version_cd
		            );
				}
				else  if(!file1.exists()){

					Intent intent = null;

					String script_file_nm = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".html";
					intent = new Intent(context, SubView.class);

					intent.putExtra("script_file_nm", script_file_nm);
					intent.putExtra("mp3_file_nm", mp3_file_nm);
					intent.putExtra("lang_snm", curr_lang_snm);
					intent.putExtra("dataset_type", "GROWING");
					context.startActivity(intent);
					setCreate();
				}
				else {
					Intent intent = null;
					String script_file_nm = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".html";

					// Reached only when the html exists. The mp3 name is swapped for "dumy.mp3"
					// when the mp3 file is absent.
					mp3_file_nm = (!file2.exists()) ? "dumy.mp3" : "growing_" + curr_lang_snm
							+ ((growing_no.length() == 1) ? "0" + growing_no : growing_no)
							+ ".mp3";

					intent = new Intent(context, SubView.class);

					intent.putExtra("script_file_nm", script_file_nm);
					intent.putExtra("mp3_file_nm", mp3_file_nm);
					intent.putExtra("lang_snm", curr_lang_snm);
					intent.putExtra("dataset_type", "GROWING");
					context.startActivity(intent);
					setCreate();
				}
				break;

	        case 2: // Mov 선택

		    	// mp3_file_nm, file1 and file2 are declared under case 1. Case 2 reuses them,
		    	// which Java allows inside one switch block because each is assigned here before
		    	// it is read.
		    	mp3_file_nm = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".mp3";
				String mp4_file_nm = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".mp4";

				file1 = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + mp3_file_nm);
				file2 = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + mp4_file_nm);

				// The movie viewer opens when the mp3 or the mp4 exists. Only when both are
				// missing is the movie download offered.
				if(!file1.exists() && !file2.exists()){

                    dialogPush(context.getString(
                            R.string.title_mov_down),
                            msg,
                            growing_no,
                            "growing_" + curr_lang_snm + ((growing_no.length()==1)?"0"+growing_no:growing_no)+ ".mp4",
                            2,
                            MP4_DOWNLOAD,
                            GROWING_VERSION,
                            text_version,
                            mp3_version_cd,
                            v_position,
                            audio_version_cd
                    );
				}else{
					Intent intent = null;

					// GrowingMovView receives both names and the target "PREACHING", whichever of
					// the two files is present.
					intent = new Intent(context, GrowingMovView.class);
					intent.putExtra("lang_snm", curr_lang_snm);
					intent.putExtra("mp3_file_nm", mp3_file_nm);
					intent.putExtra("mp4_file_nm", mp4_file_nm);
					intent.putExtra("target", "PREACHING");
					context.startActivity(intent);
					setCreate();
				}

				break;

	         default:
				break;
		}
	}

    /**
     * Asks for confirmation, then starts GrowingFileDownload for a result with download_type_flag
     * as the request code. Network status is checked when Yes is tapped, not when the dialog
     * opens. menu_pdf travels as the "script_yn" extra, and No closes the dialog with no other
     * effect.
     */
    public void dialogPush(String download_type, String download_msg, String growing_no, String fileName, int menu_pdf, final int download_type_flag, String GROWING_VERSION, String text_version, String mp3_version_cd, int v_position, String audio_version_cd){

        // The title is rendered with Common.fromHtml and also sent as "preaching_title", so the
        // download screen shows the same heading.
        String title = "" + Common.fromHtml( getTitle(v_position) );

        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
        myDialog.setTitle( title );
        // The message is the download type joined to the message by one space, for example the PDF
        // download title followed by the download and network-charge text.
        myDialog.setMessage(download_type+" "+download_msg);
        myDialog.setPositiveButton( context.getString(R.string.bt_yes),
                (dialog, whichButton) -> {
                    if ( Common.networkStatus(context) > 0 ) {

                        Intent intent = new Intent(context,GrowingFileDownload.class);

                        intent.putExtra("growing_no", growing_no );
                        intent.putExtra("GROWING_VERSION", GROWING_VERSION );
                        intent.putExtra("text_version", text_version );
                        intent.putExtra("mp3_version_cd", mp3_version_cd );
                        intent.putExtra("fileName", fileName );
                        intent.putExtra("lang_snm", curr_lang_snm );
                        intent.putExtra("lang_id", curr_lang_gb );
                        intent.putExtra("script_yn", menu_pdf );
                        intent.putExtra("audio_version_cd", audio_version_cd );
                        intent.putExtra("preaching_title", title);
                        intent.putExtra("title_msg", download_type);
                        ((Activity)context).startActivityForResult(intent, download_type_flag);

                    }else{
                        makeToast( context.getResources().getString(R.string.err_network) );
                    }
                });

        myDialog.setNegativeButton( context.getString(R.string.bt_no) ,
                (dialog, whichButton) -> {
                });
        myDialog.show();
    }

    /**
     * Callers in this class pass only 0, 1, 2 or 4. The Yes button sends the version extras as the
     * string "1", where dialogPush sends the row's versions. No falls back to opening the local file
     * through growing_pdf_text_mp4_View with the matching viewer code; audio (4) uses the text viewer (1).
     */
    public void commonUpdateDialog(String growing_no, int menu_pdf, String GROWING_VERSION, String text_version, String mp3_version_cd, int v_position, String audio_version_cd){

        // These are reassigned in the switch, so final copies are taken below for the lambda. If
        // menu_pdf matches no case, the file name stays "" and the request code stays 0.
        String fileName = "";
        String download_type = "";
        int downloadType = 0;

        switch (menu_pdf) {

            case 0:
                // PDF
                fileName = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".pdf";
                download_type = context.getString(R.string.title_pdf_down);
                downloadType = SCRIPT_DOWNLOAD;
                break;
            case 1:
                // Text
                fileName = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".html";
                download_type = context.getString(R.string.title_text_down);
                downloadType = TEXT_DOWNLOAD;
                break;
            case 2:
                // Movie
                fileName = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".mp4";
                download_type = context.getString(R.string.title_mov_down);
                downloadType = MP4_DOWNLOAD;
                break;
            case 4:
                // Audio
                fileName = "growing_"+curr_lang_snm+((growing_no.length()==1)?"0"+growing_no:growing_no)+".mp3";
                download_type = context.getString(R.string.title_audio_down);
                downloadType = AUDIO_DOWNLOAD;
                break;
        }

        String msg = context.getString(R.string.msg_update_data)
                + "\n\n" + context.getString(R.string.notify_network_charge);

        // The row title is looked up again through v_position, so it must still point at the same
        // row in sItem.
        String title = "" + Common.fromHtml( getTitle(v_position) );

        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
        myDialog.setTitle(title);
        myDialog.setMessage(download_type+" "+msg);

        // The lambda needs effectively final values, and fileName, download_type and downloadType
        // are reassigned in the switch above.
        String finalFileName = fileName;
        String finalDownload_type = download_type;
        int finalDownloadType = downloadType;

        // 버전정보는 1로 전송
        myDialog.setPositiveButton(context.getString(R.string.bt_yes),
                (dialog, whichButton) -> {
                    if (Common.networkStatus(context) > 0) {

                        Intent intent = new Intent(context, GrowingFileDownload.class);

                        intent.putExtra("growing_no", growing_no);
                        intent.putExtra("GROWING_VERSION", "1");
                        intent.putExtra("text_version", "1");
                        intent.putExtra("mp3_version_cd", "1");
                        intent.putExtra("fileName", finalFileName);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("lang_id", curr_lang_gb);
                        intent.putExtra("script_yn", menu_pdf);
                        intent.putExtra("audio_version_cd", "1");
                        intent.putExtra("preaching_title", title);
                        intent.putExtra("title_msg", finalDownload_type);
                        ((Activity) context).startActivityForResult(intent, finalDownloadType);
                    } else {
                        makeToast(context.getResources().getString(R.string.err_network));
                    }
                });

        // Declining the update opens the current local copy instead. Audio (4) is mapped to viewer
        // code 1, because growing_pdf_text_mp4_View has no case 4.
        myDialog.setNegativeButton(context.getString(R.string.bt_no), (dialog, whichButton) -> growing_pdf_text_mp4_View(growing_no, (menu_pdf == 4) ? 1 : menu_pdf, GROWING_VERSION, text_version, mp3_version_cd, v_position, audio_version_cd));
        myDialog.show();
    }

	/**
	 * Runs at the start of each row and download tap, so the search field gives up focus before a
	 * dialog or viewer appears. Nothing happens when SearchViewMain has no search view.
	 */
	public void setSearchViewClearFocus(){
		 if(((SearchViewMain)context).getSerachView()!=null){
			  ((SearchViewMain)context).getSerachView().setFocusable(false);
			  ((SearchViewMain)context).getSerachView().setIconified(false);
			  ((SearchViewMain)context).getSerachView().clearFocus();
		 }
	}

    /**
     * Every message here is shown with LENGTH_LONG, including network errors and the session
     * timeout.
     */
    public void makeToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
