/*
 * A list adapter for sermons: it backs a ListView with a list of HashMap rows that mixes sermon
 * entries with step header rows, and it tracks header positions in a TreeSet. getView inflates a
 * row or header layout by type and wires the click handlers. Those handlers go through a session
 * check and sub-menu dialogs (commonDialogPop/create, searchCommonDialogPop/serach_create,
 * commonUpdateDialog), then reach onSermonButtonClick. That method uses the row's status code to
 * choose between opening SubView and starting Mp3Download2, ScriptDownload or AllMp3Download for a
 * result. Local files are found by a name built as "sermon_" + language code + zero-padded number
 * + extension, under Common.MY_STORAGE_PATH + "/data/" + language code. The context is cast to
 * Activity, ElohimMain or SearchViewMain on these paths, so it has to be the matching activity.
 */
package org.teltevik.wmcsermon.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

import org.teltevik.wmcsermon.Activity.ElohimMain;
import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.SubView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllMp3Download;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.CustomTypefaceSpan;
import org.teltevik.wmcsermon.util.Mp3Download2;
import org.teltevik.wmcsermon.util.ScriptDownload;

/**
 * The adapter class of the sermon list
 *
 */

public class SermonAdapter extends BaseAdapter {

    //Header (Title) positions
    private final TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    //Row
    private LayoutInflater mInflater;
    /**
     * Row list shared by reference with the caller; the constructors and setItem store the given
     * list as is, and addSeparatorItem appends to that same list. With the first constructor it
     * stays null until setItem is called, and getCount or getItem would throw before then.
     */
    private ArrayList<HashMap<String, Object>> sItem;
    //Dialog object
    public AlertDialog alertDialog;
    /**
     * Used as a plain Context for resources and dialogs, and cast to Activity, ElohimMain or
     * SearchViewMain when starting downloads, finishing on session timeout or registering dialogs.
     */
    private final Context mContext;

    /**
     * The two values returned by getItemViewType; getView inflates list_row for TYPE_ITEM and
     * list_header for TYPE_SEPARATOR.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    // Display step name on the header
    public String disp_Step;

    // Language variable
    public String curr_lang_snm;
    /**
     * Numeric language id; it is passed as a string to AcademyDBComm and as the int extra
     * "lang_id" to the download activities.
     */
    public int curr_lang_gb;
    /**
     * Shown lowercased inside brackets in the bulk download confirmation titles; only the first
     * and the last constructor replace this default.
     */
    public String curr_lang_name = "English";

    // Search variable
    public String search_setting;

    // Mp3 file and Script file download information
    private final String DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST        = "1";
    /**
     * Status codes are compared with String.equals against each row's "data_status_cd" value; the
     * value "2" is also compared as a literal in the download button listener in getView.
     */
    private final String DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST    = "2";
    private final String DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST    = "3";

    /**
     * Codes 4, 5 and 7 give a row the download icon and the "down" tag in getView, and code 6
     * hides the row's download controls.
     */
    private final String DATA_STATUS_REMOTE_MP3_EXIST_SCRIPT_EXIST      = "4";
    private final String DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST  = "5";
    private final String DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_NOT_EXIST = "6";
    private final String DATA_STATUS_REMOTE_MP3_EXIST_LOCAL_MP3_NOT_EXIST = "7";

    // Activity Request code
    private final int SCRIPT_DOWNLOAD = 100;
    /**
     * Request codes passed to startActivityForResult: MP3_DOWNLOAD for a single audio file,
     * SCRIPT_DOWNLOAD for the sermon scripts, ALL_DOWNLOAD for bulk audio.
     */
    private final int MP3_DOWNLOAD = 200;
    private final int ALL_DOWNLOAD = 400;

    /**
     * Path pieces for local files; for language "eng" and sermon_no "7" the audio path is
     * Common.MY_STORAGE_PATH + "/data/eng/sermon_eng07.mp3" and the script is the same with
     * ".html".
     */
    public final String _APP_DATA_PATH = "/data/";
    public final String _SERMON_FILE_NM = "sermon_";
    public final String _MP3_FILE_EXT = ".mp3";
    public final String _SCRIPT_FILE_EXT = ".html";

    private final String THIS_FILE = "SermonAdapter";
    /**
     * Only the first constructor sets this to "SEARCH"; otherwise it stays null. It decides
     * whether getTitle reads "GROWING_title" or "sermon_title", and which activity class is
     * finished when a session has expired.
     */
    private String interConnect;

    /**
     * Constructor
     */
    public SermonAdapter(Context context, String _lang_snm, int _lang_gb) {
        // Search-screen constructor: the inflater and the row list are not set here, so setItem
        // must supply the rows.
        interConnect = "SEARCH";
        mContext = context;
        curr_lang_snm = _lang_snm;
        curr_lang_gb = _lang_gb;
        // Resolves the display name from the numeric id given as a string and the device language
        // code, for example "en" from Locale.getDefault().getLanguage().
        curr_lang_name = AcademyDBComm.GetLangTitle(mContext, Integer.toString(_lang_gb), Locale.getDefault().getLanguage());
    }

    public SermonAdapter(LayoutInflater inflater, Context context, ArrayList<HashMap<String, Object>> item) {
        // Defaults to language code "eng" with id 2; curr_lang_name keeps its "English"
        // initializer and interConnect stays null.
        curr_lang_snm = "eng";
        curr_lang_gb = 2;
        mInflater = inflater;
        sItem = item;
        mContext = context;
    }

    /**
     * Leaves curr_lang_name at "English", so the bulk download titles show "[english]" whatever
     * lang_snm is.
     */
    public SermonAdapter(LayoutInflater inflater, Context context, ArrayList<HashMap<String, Object>> item, String lang_snm, int lang_id) {
        mInflater = inflater;
        sItem = item;
        mContext = context;
        curr_lang_snm = lang_snm;
        curr_lang_gb = lang_id;
    }

    /**
     * Same as the previous constructor, but the display name used in the download dialog titles is
     * also given.
     */
    public SermonAdapter(LayoutInflater inflater, Context context, ArrayList<HashMap<String, Object>> item, String lang_snm, int lang_id, String lang_name) {
        mInflater = inflater;
        sItem = item;
        mContext = context;
        curr_lang_snm = lang_snm;
        curr_lang_gb = lang_id;
        curr_lang_name = lang_name;
    }

    /**
     * Return the size of item
     */
    @Override
    public int getCount() {
        // Counts header rows as well, since addSeparatorItem stores them in the same list.
        return sItem.size();
    }

    /**
     * Return the item at a position
     */
    @Override
    public HashMap<String, Object> getItem(int position) {
        // Returns the stored map itself, so changes by the caller show up in this adapter.
        return sItem.get(position);
    }

    /**
     * Return item id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    /**
     * Display Header on each step
     *
     * @param item
     */
    public void addSeparatorItem(final String item) {
        // A header row carries only the "header" key; it has none of the sermon keys, so getView
        // depends on mSeparatorsSet to avoid reading it as a sermon row.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("header", item);

        // The row is appended, so its index is size minus one right after the add; with 5 rows
        // already present the header lands at 5. The saved positions hold only while rows are
        // appended, and setItem does not clear the set.
        sItem.add(map);

        // save separator position
        mSeparatorsSet.add(sItem.size() - 1);

        // Makes the ListView call getView again so the new header appears.
        notifyDataSetChanged();
    }

    /**
     * Return Title from each item
     */
    public String getTitle(int v_position) {
        // Builds the title text used by the dialogs for the row at v_position; a missing title key
        // gives "".
        HashMap<String, Object> map = sItem.get(v_position);

        String title = "";

        // A script-specific font is loaded only for the seven codes below and only when SDK_INT is
        // above 26; otherwise it stays null and the plain branch at the end is taken.
        Typeface custome_font = null;

        if("urd".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            custome_font = mContext.getResources().getFont(R.font.jameelnoorinastaleeqregular);
        } else if("cam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            custome_font = mContext.getResources().getFont(R.font.khmerosbattambang);
        } else if("bae".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            custome_font = mContext.getResources().getFont(R.font.notoserifbengaliregular);
        } else if("kan".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            custome_font = mContext.getResources().getFont(R.font.notoserifkannadaregular);
        } else if("sin".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            custome_font = mContext.getResources().getFont(R.font.notoserifsinhalaregular);
        } else if("tam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            custome_font = mContext.getResources().getFont(R.font.meeralnimairegular);
        } else if("tel".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            custome_font = mContext.getResources().getFont(R.font.sreekrushnadevaraya);
        }

        // Search mode ("SEARCH") reads "GROWING_title", any other mode reads "sermon_title".
        if(interConnect != null && interConnect.equals("SEARCH")) {
            if (map.get("GROWING_title") != null) {
                title = (map.get("GROWING_title")).toString();
            }
        } else {
            if (map.get("sermon_title") != null) {
                title = (map.get("sermon_title")).toString();
            }
        }

        // Every branch below returns the same characters: toString() on a SpannableString yields a
        // plain String, so the span is not part of the returned value.
        SpannableString string = new SpannableString(title);

        // The TypefaceSpan(Typeface) constructor is only used from SDK 28 on; on SDK 27 a font is
        // loaded but CustomTypefaceSpan is used instead.
        if (("urd".equals(curr_lang_snm) || "cam".equals(curr_lang_snm) || "bae".equals(curr_lang_snm) || "kan".equals(curr_lang_snm) || "sin".equals(curr_lang_snm)
                || "tam".equals(curr_lang_snm) || "tel".equals(curr_lang_snm)) && Build.VERSION.SDK_INT >= 28 && custome_font != null) {

            string.setSpan(new TypefaceSpan(custome_font), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return string.toString();
        } else {
            if(custome_font != null) {
                string.setSpan(new CustomTypefaceSpan("", custome_font), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return string.toString();
            } else {
                // No font was loaded, which covers every language except the seven codes and all
                // devices at SDK 26 or lower; the title key is read again directly.
                if(interConnect != null && interConnect.equals("SEARCH")) {
                    if (map.get("GROWING_title") != null) {
                        return (map.get("GROWING_title")).toString();
                    } else {
                        return "";
                    }
                }else{
                    if (map.get("sermon_title") != null) {
                        return (map.get("sermon_title")).toString();
                    } else {
                        return "";
                    }
                }
            }
        }
    }

    /**
     * Return Level from each item
     */
    public String getLevel(int v_position) {
        // Returns the row's display number from "label_sermon_no", or "" when that key is absent.
        HashMap<String, Object> map = sItem.get(v_position);

        String level = "";

        if(map.get("label_sermon_no") != null){
            level = (map.get("label_sermon_no")).toString();
        }

        return level;
    }

    /**
     * Set list data
     */
    public void setItem(ArrayList<HashMap<String, Object>> item) { sItem = item;}

    /**
     * Check Item Type
     */
    @Override
    public int getItemViewType(int position) {
        // Positions recorded by addSeparatorItem are headers and all others are sermon rows.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Aligns the view to the right (used for right-to-left languages)
     */
    public void setLayoutParams_(View v) {
        // Right-aligns a title for right-to-left languages with a 40-pixel right margin; the cast
        // below requires v to be a TextView, and getView only passes title views.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ((TextView) v).setGravity(Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(0, 0, 40, 0);
        v.setLayoutParams(layoutParams);
    }

    /**
     * A new layout is inflated on every call and convertView is not reused, so each listener and
     * the tag of the download button start fresh for the row. Only the two view types exist, so v
     * is always replaced before it is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        int type = getItemViewType(position);

        if(type == TYPE_ITEM) {
            // Inflated with the parent for layout params but not attached, as the adapter contract
            // requires.
            v = mInflater.inflate(R.layout.list_row, parent, false);

            HashMap<String, Object> map = sItem.get(position);
            // Sermon rows must contain data_status_cd, sermon_no, mp3_version_cd,
            // local_mp3_version_cd, label_sermon_no and sermon_title; a missing key throws a
            // NullPointerException here or below.
            final String status_cd = map.get("data_status_cd").toString();
            final String sermon_no = map.get("sermon_no").toString();
            final String version_cd = map.get("mp3_version_cd").toString(); //Remote version code
            // Both version codes must parse as int, otherwise a NumberFormatException is thrown; a
            // local value of 0 is treated as no local audio, and deleteFiles stores "0" after
            // removing a file.
            int local_mp3_version_cd = Integer.parseInt(map.get("local_mp3_version_cd").toString()); // Local version code
            int mp3_version_cd = Integer.parseInt(version_cd); //Remote version code

            final RelativeLayout layout_row = v.findViewById(R.id.layout_row);
            // Clicking the row first checks the session; a true result from CheckSessionValid is
            // handled as expired, shows a toast and finishes the host, which must be ElohimMain.
            layout_row.setOnClickListener(v1 -> {

                boolean session_expired = Common.CheckSessionValid(mContext); // Check session

                if (session_expired) {
                    makeToast(mContext.getResources().getString(R.string.session_timeout));
                    ((ElohimMain) mContext).finish();
                    return;
                }

                ((ElohimMain) mContext).setTarget("SERMON");

                // Rows with status "5" or any local audio version try to open directly; all other
                // rows go to onSermonButtonClick in mode "2".
                if(status_cd.equals(DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST) || local_mp3_version_cd != 0) {
                    String send_no = sermon_no;

                    // Only single-digit numbers are padded: "7" becomes "07", while "12" is kept
                    // as it is.
                    if (sermon_no.length() == 1) send_no = "0" + sermon_no;
                    String mp3_file_nm = _SERMON_FILE_NM + curr_lang_snm + send_no + _MP3_FILE_EXT;
                    String script_file_nm = _SERMON_FILE_NM + curr_lang_snm + send_no + _SCRIPT_FILE_EXT;

                    File scriptFileNm = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + script_file_nm);
                    File mp3FileNm = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_file_nm);

                    // If the script file exists, SubView opens; if only the audio exists, or
                    // neither file exists, the sub-menu dialog is shown instead.
                    if (scriptFileNm.exists() || mp3FileNm.exists()) {
                        if (scriptFileNm.exists()) {
                            startSubView(script_file_nm, mp3_file_nm, curr_lang_snm);
                        } else {
                            commonDialogPop(status_cd, sermon_no, version_cd, position);
                        }
                    } else {
                        commonDialogPop(status_cd, sermon_no, version_cd, position);
                    }
                } else {
                    // Mode "2" makes onSermonButtonClick open SubView or the sub-menu for remote
                    // rows instead of showing the download confirmation.
                    onSermonButtonClick(status_cd, sermon_no, version_cd, "2", position);
                }
            });


            TextView txt_num = v.findViewById(R.id.txt_num);
            TextView txt_title = v.findViewById(R.id.txt_title);
            TextView txt_title_urd = v.findViewById(R.id.txt_title_urd);

            txt_title.setVisibility(View.VISIBLE);
            txt_title_urd.setVisibility(View.GONE);
            // Arabic and Urdu put the number inside the title and right-align it; for "3" and
            // "Title" Arabic shows "3.Title", while Urdu shows "3. Title" in the separate
            // txt_title_urd view.
            if("ara".equals(curr_lang_snm) || "urd".equals(curr_lang_snm)) {
                txt_num.setVisibility(View.GONE);
                txt_title.setText(map.get("label_sermon_no").toString() + "." + map.get("sermon_title").toString());
                setLayoutParams_(txt_title);

                if("urd".equals(curr_lang_snm)) {
                    txt_title_urd.setVisibility(View.VISIBLE);
                    txt_title.setVisibility(View.GONE);

                    txt_title_urd.setText(map.get("label_sermon_no").toString() + ". " + map.get("sermon_title").toString());
                    setLayoutParams_(txt_title_urd);
                }
            } else {
                // Urdu does not appear here because the branch above handles it; these fonts apply
                // only above SDK 26, as in getTitle.
                if("cam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
                    txt_title.setTypeface(mContext.getResources().getFont(R.font.khmerosbattambang));
                } else if("bae".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
                    txt_title.setTypeface(mContext.getResources().getFont(R.font.notoserifbengaliregular));
                } else if("kan".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
                    txt_title.setTypeface(mContext.getResources().getFont(R.font.notoserifkannadaregular));
                } else if("sin".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
                    txt_title.setTypeface(mContext.getResources().getFont(R.font.notoserifsinhalaregular));
                } else if("tam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
                    txt_title.setTypeface(mContext.getResources().getFont(R.font.meeralnimairegular));
                } else if("tel".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
                    txt_title.setTypeface(mContext.getResources().getFont(R.font.sreekrushnadevaraya));
                }

                // Left-to-right languages show the number in its own view, for example "3.".
                txt_num.setText((map.get("label_sermon_no").toString()) + ".");
                txt_title.setText(map.get("sermon_title").toString());
            }

            // The tag drives the click logic: the switch below sets "down" for statuses 4, 5 and
            // 7, and every other status keeps "".
            final ImageButton btn_down = v.findViewById(R.id.btn_download);

            btn_down.setTag("");

            // The tag is read when the button is clicked, so the tag set by the switch further
            // down counts. "down" opens the sub-menu. A local version that is nonzero and differs
            // from the remote one (local 2, remote 3) offers an update. Status "2" opens the
            // sub-menu. Anything else goes to onSermonButtonClick in mode "1".
            btn_down.setOnClickListener(v12 -> {

                ((ElohimMain) mContext).setTarget("SERMON");

                if(v12.getTag() != null && v12.getTag().toString().equals("down")) {
                    commonDialogPop(status_cd, sermon_no, version_cd, position);
                }else if(local_mp3_version_cd > 0 && local_mp3_version_cd != mp3_version_cd) {
                    commonUpdateDialog(status_cd, sermon_no, version_cd, position);
                }else {
                    if (status_cd.equals("2")) {
                        commonDialogPop(status_cd, sermon_no, version_cd, position);
                    } else {
                        onSermonButtonClick(status_cd, sermon_no, version_cd, "1", position);
                    }
                }
            });

            // The progress text always opens the sub-menu for this row.
            final TextView txt_progress = v.findViewById(R.id.txt_progress);

            txt_progress.setOnClickListener(v13 -> {
                ((ElohimMain) mContext).setTarget("SERMON");
                commonDialogPop(status_cd, sermon_no, version_cd, position);
            });

            // Display image from each layout
            switch (status_cd) {
                // Statuses 1 to 3 have local data and show the view icon; an unknown status keeps
                // the layout's default icon and an empty tag.
                case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST:
                    btn_down.setImageResource(R.drawable.bn_view);
                    break;
                case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST:
                    btn_down.setImageResource(R.drawable.bn_view);
                    break;
                case DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST:
                    btn_down.setImageResource(R.drawable.bn_view);
                    break;
                // Status 6 hides both the download button and the progress text, so only the row
                // click remains.
                case DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_NOT_EXIST:
                    btn_down.setVisibility(View.GONE);
                    txt_progress.setVisibility(View.GONE);
                    break;
                case DATA_STATUS_REMOTE_MP3_EXIST_SCRIPT_EXIST:
                    btn_down.setImageResource(R.drawable.bn_down);
                    btn_down.setTag("down");
                    break;
                case DATA_STATUS_REMOTE_MP3_EXIST_LOCAL_MP3_NOT_EXIST:
                case DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST:
                    btn_down.setImageResource(R.drawable.bn_down);
                    btn_down.setTag("down");
                    break;
            }

        } else if(type == TYPE_SEPARATOR) {
            // Inflated without a parent, so the header root's own layout_ attributes are not
            // applied.
            v = mInflater.inflate(R.layout.list_header, null);
            String item = sItem.get(position).get("header").toString();

            TextView txt_title = v.findViewById(R.id.txt_step);

            // Korean puts the step word after the number: with item "1" and disp_Step "Step" it
            // shows " 1 Step", while other languages show " Step 1"; an unset disp_Step prints as
            // "null".
            if(curr_lang_snm.equals("kor")) {
                txt_title.setText(" " + item + " " + disp_Step);
            }else {
                txt_title.setText(" " + disp_Step + " " + item);
            }
        }
        return v;
    }

    /**
     * The function displays a pop-up for confirm to update mp3 data
     * @param status_cd
     * @param sermon_no
     * @param version_cd
     * @param v_position
     */
    public void commonUpdateDialog(String status_cd, String sermon_no, String version_cd, int v_position) {
        // Asks whether to replace the local audio with the newer remote version; the row title
        // from getTitle is both the dialog title and the "elohim_title" extra.
        String title = mContext.getString(R.string.title_audio_down);
        String message = mContext.getString(R.string.msg_update_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        String title_msg =  getTitle(v_position);
        alert.setTitle(title_msg);
        alert.setMessage(title + " " + mContext.getString(R.string.title_update1) + "\n" + message);

        alert.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, whichButton1) -> {
            // Check Network
            int networkstatus = Common.networkStatus(mContext);
            if (networkstatus > 0) {

                String send_no = sermon_no;

                // Builds the same padded file name as getView, so the download overwrites the file
                // that the row's existing paths look up.
                if (sermon_no.length() == 1) send_no = "0" + sermon_no;
                String down_file_nm = _SERMON_FILE_NM + curr_lang_snm + send_no + _MP3_FILE_EXT;

                Intent intent = new Intent(mContext, Mp3Download2.class);
                intent.putExtra("sermon_no", sermon_no);
                intent.putExtra("mp3_version_cd", version_cd);
                intent.putExtra("fileName", down_file_nm);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("elohim_title", title_msg);

                // The context must be an Activity, because startActivityForResult is only
                // available there.
                Activity thisActivity = (Activity)mContext;
                thisActivity.startActivityForResult(intent, MP3_DOWNLOAD);

            } else {
                makeToast(mContext.getResources().getString(R.string.err_network));
            }
        });

        // Declining the update falls back to the normal mode "1" handling, which works with the
        // copy already stored.
        alert.setNegativeButton(mContext.getResources().getString(R.string.bt_no), (dialog, whichButton1) -> {
            onSermonButtonClick(status_cd, sermon_no, version_cd,"1", v_position);
        });
        alert.show();
    }

    /**
     * The function creates sub menu dialog view.
     * @param status_cd
     * @param sermon_no
     * @param version_cd
     * @param label
     * @param v_position
     * @param level
     */
    public void searchCommonDialogPop(String status_cd, String sermon_no, String version_cd, String label, int v_position, String level) {
        // Search-screen version of commonDialogPop: it registers the dialog with SearchViewMain
        // and uses the level passed in instead of getLevel.
        final LayoutInflater flater = LayoutInflater.from(mContext);

        // Create a menu with dialog
        View dialog_layout = flater.inflate(R.layout.elohim_sub_menu, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(dialog_layout);

        // Replaces the shared alertDialog, so the Cancel button set up in serach_create dismisses
        // this dialog.
        alertDialog = alert.create();
        ((SearchViewMain) mContext).setCloseDialog(alertDialog);

        // Activate dialog
        alertDialog.show();

        // Resizing a dialog
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        serach_create(dialog_layout, status_cd, sermon_no, version_cd, v_position,level);
    }

    /**
     * The function create a layout of sub-menu
     * @param dialog_view
     * @param status_cd
     * @param sermon_no
     * @param version_cd
     * @param v_position
     * @param level
     */
    public void serach_create(View dialog_view, String status_cd, String sermon_no, String version_cd, int v_position, String level) {

        // Implement tilte_header (Sermon script or Sermon audio)
        TextView txt_header = dialog_view.findViewById(R.id.txt_elohim_header);
        // Header text: the sub-menu title followed by the section name in brackets.
        txt_header.setText(mContext.getResources().getString(R.string.title_elohim_header) + " ["+mContext.getResources().getString(R.string.truth_sermon)+"]");

        //Implement title_subtitle (Level)
        TextView txt_subtitle = dialog_view.findViewById(R.id.txt_elohim_subtitle);

        if("urd".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.jameelnoorinastaleeqregular));
        } else if("cam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.khmerosbattambang));
        } else if("bae".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.notoserifbengaliregular));
        }  else if("kan".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.notoserifkannadaregular));
        } else if("sin".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.notoserifsinhalaregular));
        } else if("tam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.meeralnimairegular));
        } else if("tel".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.sreekrushnadevaraya));
        }

        // Subtitle as level, ". ", then the title passed through Common.fromHtml.
        txt_subtitle.setText(level + ". " + Common.fromHtml(getTitle(v_position)));

        /** Create script-related layer */
        LinearLayout liner_all_download = dialog_view.findViewById(R.id.liner_all_text);

        ImageButton btn_all_download = dialog_view.findViewById(R.id.img_text_all_download);
        TextView txt_all_download = dialog_view.findViewById(R.id.txt_text_all_download);

        // The script entry asks to download the sermon scripts for the whole language, not just
        // this row.
        View.OnClickListener btn_down_listener = v -> {
            // Check Network
            if (Common.networkStatus(mContext) > 0) {
                onOptionsItemSelected1(0);
            } else {
                makeToast(mContext.getString(R.string.err_network));
            }
        };

        btn_all_download.setOnClickListener(btn_down_listener);
        txt_all_download.setOnClickListener(btn_down_listener);

        /** Create audio-related layer */
        LinearLayout liner_audio_main = dialog_view.findViewById(R.id.liner_all_audio);
        LinearLayout liner_audio_sub = dialog_view.findViewById(R.id.liner_audio);

        ImageButton img_Btn_audio = dialog_view.findViewById(R.id.img_audio_download);
        TextView txt_audio = dialog_view.findViewById(R.id.txt_audio_download);

        // The image and the text of the single-audio entry do the same thing: mode "1" handling
        // for this row, but only when the network is up.
        img_Btn_audio.setOnClickListener(v -> {
            // Check Network
            int networkstatus = Common.networkStatus(mContext);
            if (networkstatus > 0) {
                interSermonButtonClick(status_cd, sermon_no, version_cd, v_position);
            } else {
                makeToast(mContext.getResources().getString(R.string.err_network));
            }
        });

        txt_audio.setOnClickListener(v -> {
            // Check Network
            int networkstatus = Common.networkStatus(mContext);
            if (networkstatus > 0) {
                interSermonButtonClick(status_cd, sermon_no, version_cd, v_position);
            } else {
                makeToast(mContext.getResources().getString(R.string.err_network));
            }
        });

        // When audio file does not exist / When both audio and text data exist
        if (status_cd.equals(DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST)) {
            // Status "5" (no remote audio) hides both audio sections and leaves script download;
            // every other status hides the script section and the bulk audio section, leaving the
            // single-audio entry.
            liner_audio_main.setVisibility(View.GONE);
            liner_audio_sub.setVisibility(View.GONE);
        } else {
            liner_all_download.setVisibility(View.GONE);
            liner_audio_main.setVisibility(View.GONE);
        }

        // cancel
        Button btn_cancel = dialog_view.findViewById(R.id.btn_close);
        // Dismisses whatever alertDialog holds at click time.
        btn_cancel.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Reports whether this sermon's script file is already stored locally, using the same padded
     * name and folder as the other methods.
     */
    private boolean ScriptFileName(String sermon_no) {

        String send_no = sermon_no;

        if (sermon_no.length() == 1) send_no = "0" + sermon_no;
        String script_down_file_nm = _SERMON_FILE_NM + curr_lang_snm + send_no + _SCRIPT_FILE_EXT;

        File f = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + script_down_file_nm);

        return f.exists();
    }

    /**
     * The function will display sub-menu for mobile view
     * @param status_cd
     * @param sermon_no
     * @param version_cd
     * @param v_position
     */
    private void commonDialogPop(String status_cd, String sermon_no, String version_cd, int v_position) {

        // Shows the sub-menu dialog for a row of the main screen; the dialog is registered with
        // ElohimMain, so the context must be that activity.
        final LayoutInflater flater = LayoutInflater.from(mContext);

        // Create a menu with dialog
        View dialog_layout = flater.inflate(R.layout.elohim_sub_menu, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(dialog_layout);

        alertDialog = alert.create();
        ((ElohimMain) mContext).setCloseDialog(alertDialog);

        // Activate dialog
        alertDialog.show();

        // Resizing a dialog
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Filled in after show() and resizing; create looks up views in dialog_layout, which
        // belongs to the displayed dialog.
        create(dialog_layout, status_cd, sermon_no, version_cd, v_position);
    }

    /**
     * It is create layout of sub-menu of mobile view
     * @param dialog_view
     * @param status_cd
     * @param sermon_no
     * @param version_cd
     * @param v_position
     */
    public void create(View dialog_view, String status_cd, String sermon_no, String version_cd, int v_position) {

        // Implement title_header (Sermon script or Sermon audio)
        TextView txt_header = dialog_view.findViewById(R.id.txt_elohim_header);
        // Same header as in serach_create; unlike the search version, the level here comes from
        // getLevel for the row.
        txt_header.setText(mContext.getResources().getString(R.string.title_elohim_header) + " ["+mContext.getResources().getString(R.string.truth_sermon)+"]");

        //Implement title_subtitle (Level)
        TextView txt_subtitle = dialog_view.findViewById(R.id.txt_elohim_subtitle);

        if("urd".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.jameelnoorinastaleeqregular));
        } else if("cam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.khmerosbattambang));
        } else if("bae".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.notoserifbengaliregular));
        } else if("kan".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.notoserifkannadaregular));
        } else if("sin".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.notoserifsinhalaregular));
        } else if("tam".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.meeralnimairegular));
        } else if("tel".equals(curr_lang_snm) && Build.VERSION.SDK_INT > 26) {
            txt_subtitle.setTypeface(mContext.getResources().getFont(R.font.sreekrushnadevaraya));
        }

        // Subtitle as "level. title", for example "3. Title".
        txt_subtitle.setText(getLevel(v_position) + ". " + Common.fromHtml(getTitle(v_position)));

        /** Create script-related layer */
        LinearLayout liner_all_download = dialog_view.findViewById(R.id.liner_all_text);

        ImageButton btn_all_download = dialog_view.findViewById(R.id.img_text_all_download);
        TextView txt_all_download = dialog_view.findViewById(R.id.txt_text_all_download);

        // Same whole-language script download as in the search sub-menu.
        View.OnClickListener btn_down_listener = v -> {
            // Check Network
            if (Common.networkStatus(mContext) > 0) {
                onOptionsItemSelected1(0);
            } else {
                makeToast(mContext.getString(R.string.err_network));
            }
        };

        btn_all_download.setOnClickListener(btn_down_listener);
        txt_all_download.setOnClickListener(btn_down_listener);

        /** Create audio-related layer */
        LinearLayout liner_audio_main = dialog_view.findViewById(R.id.liner_all_audio);

        final ImageButton img_all_audio = dialog_view.findViewById(R.id.img_audio_all_download);
        final TextView txt_all_audio = dialog_view.findViewById(R.id.txt_audio_all_download);

        // Bulk audio: onOptionsItemSelected2 with id 1 opens the dialog that chooses between
        // downloading all files and only the missing ones.
        View.OnClickListener btn_down_listener_2 = v -> {
            // Check Network
            if (Common.networkStatus(mContext) > 0) {
                onOptionsItemSelected2(1, status_cd, sermon_no, version_cd, v_position);
            } else {
                makeToast(mContext.getString(R.string.err_network));
            }
        };

        img_all_audio.setOnClickListener(btn_down_listener_2);
        txt_all_audio.setOnClickListener(btn_down_listener_2);

        // The single-audio entry toggles between download and delete through its "delete" tag,
        // which is set below for statuses 1 and 2.
        LinearLayout liner_audio = dialog_view.findViewById(R.id.liner_audio);

        final ImageButton img_Btn_audio = dialog_view.findViewById(R.id.img_audio_download);
        final TextView txt_audio = dialog_view.findViewById(R.id.txt_audio_download);

        // A network connection is required even for delete; with the "delete" tag a confirmation
        // is shown first, otherwise id 2 leads to mode "1" handling.
        img_Btn_audio.setOnClickListener(view -> {
            // Check Network
            int networkstatus = Common.networkStatus(mContext);
            if (networkstatus > 0) {
                if(view.getTag() != null && view.getTag().toString().equals("delete")) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(getLevel(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
                            .setMessage(mContext.getResources().getString(R.string.msg_audio_confirm_delete))
                            .setPositiveButton(mContext.getResources().getString(R.string.delete), (dialog, id) -> {
                                // Passed as (image, text) because deleteFiles casts its first
                                // argument to ImageButton and its second to TextView.
                                deleteFiles(view, txt_audio, sermon_no);
                                dialog.cancel();
                                dialog.dismiss();
                            })
                            .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null)
                            .show();
                } else {
                    onOptionsItemSelected2(2, status_cd, sermon_no, version_cd, v_position);
                }
            } else {
                makeToast(mContext.getString(R.string.err_network));
            }
        });

        // Mirrors the image listener; the text view is the one clicked, so the stored image button
        // is passed first to keep the argument order deleteFiles expects.
        txt_audio.setOnClickListener(view -> {
            // Check Network
            int networkstatus = Common.networkStatus(mContext);
            if (networkstatus > 0) {
                if(view.getTag() != null && view.getTag().toString().equals("delete")) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(getLevel(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
                            .setMessage(mContext.getResources().getString(R.string.msg_audio_confirm_delete))
                            .setPositiveButton(mContext.getResources().getString(R.string.delete), (dialog, id) -> {
                                deleteFiles(img_Btn_audio,view, sermon_no);
                                dialog.cancel();
                                dialog.dismiss();
                            })
                            .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null)
                            .show();
                } else {
                    onOptionsItemSelected2(2, status_cd, sermon_no, version_cd, v_position);
                }
            } else {
                makeToast(mContext.getString(R.string.err_network));
            }
        });

        // When audio file does not exist / When both audio and script data exist
        if (status_cd.equals(DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST)) {
            // Status "5" has no remote audio, so both audio sections are hidden here; the script
            // section stays visible.
            liner_audio_main.setVisibility(View.GONE);
            liner_audio.setVisibility(View.GONE);
        }

        // Statuses 1 and 2 have local audio, so the single-audio entry becomes a grey delete entry
        // tagged "delete"; deleteFiles switches it back to a download entry.
        if(status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST) || status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST)) { //Change image
            img_Btn_audio.setImageResource(R.drawable.ico_trash);
            img_Btn_audio.setTag("delete");
            txt_audio.setTextColor(Color.parseColor("#999999"));
            txt_audio.setText(mContext.getString(R.string.delete));
            txt_audio.setTag("delete");
        }

        // cancel
        Button btn_cancel = dialog_view.findViewById(R.id.btn_close);
        // Dismisses the shared dialog; the two audio views are then handed to ElohimMain.
        btn_cancel.setOnClickListener(v -> alertDialog.dismiss());

        ((ElohimMain) mContext).setRefreshTrash(img_Btn_audio, txt_audio);
    }

    /**
     * Removes this sermon's local audio file and resets the two views to the download state; the
     * views are reset even when no file was found.
     */
    public void deleteFiles(View v, View view, String sermon_no) {

        String send_no = sermon_no;

        if (sermon_no.length() == 1) send_no = "0" + sermon_no;
        String mp3_file_nm = _SERMON_FILE_NM + curr_lang_snm + send_no + _MP3_FILE_EXT;

        File f = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm+ "/" + mp3_file_nm);

        // The stored local version is reset to "0" only when the file existed, which makes getView
        // treat the row as having no local audio.
        if (f.exists()) {
            f.delete();
            AcademyDBComm.UpdMp3DownloadInfo(mContext, Integer.toString(curr_lang_gb), sermon_no, "0");
        }

        // The first argument must be an ImageButton and the second a TextView, otherwise the casts
        // throw.
        ImageButton btnImg = (ImageButton) v;
        btnImg.setImageResource(R.drawable.ico_down);
        btnImg.setTag("down");

        TextView txtView = ((TextView) view);
        txtView.setText(mContext.getResources().getString(R.string.preaching_down));
        txtView.setTextColor(Color.parseColor("#2797FE"));
        txtView.setTag("down");

        // The list is refreshed only on the main screen; on the search screen the rows keep their
        // old status until reloaded.
        if(mContext instanceof ElohimMain) {
            ((ElohimMain) mContext).UpdateListAdapter();
        }
    }

    /**
     * Only id 0 does anything here, and the result is always false. A negative count from
     * NeedUpdScript shows a data error. Otherwise, with a network, a confirmation is shown whose
     * positive button starts ScriptDownload for all "SERMON" scripts of the language.
     */
    private boolean onOptionsItemSelected1(int id) {
        int networkstatus = Common.networkStatus(mContext); // Check network status

        if (id == 0) {
            int hsize = AcademyDBComm.NeedUpdScript(mContext, Integer.toString(curr_lang_gb), "SERMON");

            if (hsize < 0) {
                makeToast(mContext.getString(R.string.err_data));
            } else if (networkstatus > 0) {

                // French puts the download message before the menu label; every other language
                // puts the label first.
                String message = "";
                if("fre".equals(curr_lang_snm)) {
                    message = mContext.getString(R.string.msg_download_data) + "\n" + mContext.getString(R.string.menu_text_download) + "\n\n" + mContext.getString(R.string.notify_network_charge);
                } else {
                    message = mContext.getString(R.string.menu_text_download) + " " + mContext.getString(R.string.msg_download_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(mContext.getResources().getString(R.string.truth_sermon) + " [" + curr_lang_name.toLowerCase() + "]");
                alert.setMessage(message);

                alert.setPositiveButton(mContext.getString(R.string.bt_download), (dialog, whichButton1) -> {
                    // Start download of sermon script file
                    Intent intent = new Intent(mContext, ScriptDownload.class);
                    intent.putExtra("down_script", "SERMON");
                    intent.putExtra("lang_snm", curr_lang_snm);

                    Activity thisActivity = (Activity)mContext;
                    thisActivity.startActivityForResult(intent, SCRIPT_DOWNLOAD);
                });

                alert.setNegativeButton(mContext.getString(R.string.bt_no), null);
                alert.show();
            } else {
                makeToast(mContext.getString(R.string.err_network));
            }
        }
        return false;
    }

    /**
     * Dispatches sub-menu actions and always returns false. Id 0 skips the download when the
     * script is already stored. Id 1 offers bulk audio download when the row list is not empty. Id
     * 2 handles this row's audio.
     */
    private boolean onOptionsItemSelected2(int id, String status_cd, String sermon_no, String version_cd, int v_position) {
        int networkstatus = Common.networkStatus(mContext); // Check network status

        switch (id) {
            case 0:
                if(ScriptFileName(sermon_no)) {
                    makeToast(mContext.getResources().getString(R.string.already_file_downloaded));
                } else {
                    onOptionsItemSelected1(id);
                }
                break;
            case 1:
                if (sItem.size() == 0) {
                    makeToast(mContext.getResources().getString(R.string.err_data));
                } else if (networkstatus > 0) {
                    String message = "";
                    if("fre".equals(curr_lang_snm)) {
                        message = mContext.getString(R.string.msg_download_data) + "\n" + mContext.getString(R.string.menu_all_download) + "\n\n" + mContext.getString(R.string.notify_network_charge);
                    } else {
                        message = mContext.getString(R.string.menu_all_download) + " " + mContext.getString(R.string.msg_download_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle(mContext.getResources().getString(R.string.truth_sermon) + " [" + curr_lang_name.toLowerCase() + "]");
                    alert.setMessage(message);
                    // The positive button passes all_down_yn true and the neutral button passes
                    // false; both start AllMp3Download with ALL_DOWNLOAD.
                    alert.setPositiveButton(mContext.getString(R.string.bt_all_down), (dialog, whichButton13) -> {
                        Intent intent2 = new Intent(mContext, AllMp3Download.class);
                        intent2.putExtra("target", "SERMON");
                        intent2.putExtra("lang_snm", curr_lang_snm);
                        intent2.putExtra("lang_id", curr_lang_gb);
                        intent2.putExtra("all_down_yn", true);

                        Activity thisActivity = (Activity) mContext;
                        thisActivity.startActivityForResult(intent2, ALL_DOWNLOAD);
                    });
                    alert.setNeutralButton(mContext.getString(R.string.bt_not_exist_down), (dialog, whichButton14) -> {
                        Intent intent3 = new Intent(mContext, AllMp3Download.class);
                        intent3.putExtra("target", "SERMON");
                        intent3.putExtra("lang_snm", curr_lang_snm);
                        intent3.putExtra("lang_id", curr_lang_gb);
                        intent3.putExtra("all_down_yn", false);

                        Activity thisActivity = (Activity)mContext;
                        thisActivity.startActivityForResult(intent3, ALL_DOWNLOAD);
                    });
                    alert.setNegativeButton(mContext.getString(R.string.bt_cancel), null);
                    alert.show();
                } else {
                    makeToast(mContext.getResources().getString(R.string.err_network));
                }
                break;
            case 2:
                // Any id other than 0, 1 or 2 does nothing.
                interSermonButtonClick(status_cd, sermon_no, version_cd, v_position);
                break;
        }
        return false;
    }


    /**
     * This function is to handle between SearchViewMain class and ElohimMain class
     * @param status_cd
     * @param sermon_no
     * @param version_cd
     * @param v_position
     */
    public void interSermonButtonClick(String status_cd, String sermon_no, String version_cd, int v_position) {
        // Entry point used from both the main and the search dialogs; it always uses mode "1".
        onSermonButtonClick(status_cd, sermon_no, version_cd, "1", v_position);
    }

    /**
     * This function process the button function to download mp3 or script data or to display script data
     * @param status_cd
     * @param sermon_no
     * @param version_cd
     * @param mode
     * @param v_position
     */
    private void onSermonButtonClick(String status_cd, String sermon_no, String version_cd, String mode, int v_position) {
        // Builds the padded file names once; for sermon_no "7" in "eng" they are
        // "sermon_eng07.mp3" and "sermon_eng07.html".
        String send_no = sermon_no;
        if(sermon_no.length() == 1) send_no = "0" + sermon_no;
        String mp3_down_file_nm = _SERMON_FILE_NM + curr_lang_snm + send_no + _MP3_FILE_EXT;
        String script_down_file_nm = _SERMON_FILE_NM + curr_lang_snm + send_no + _SCRIPT_FILE_EXT;

        // Statuses 1 to 3 mean local data is recorded; the checks below compare that record with
        // the files actually on disk.
        if(status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST) || status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST) || status_cd.equals(DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST)) {
            // Audio is recorded as present (status 1 or 2) but the file is missing, so
            // re-downloading it is offered; declining still opens SubView once the session check
            // passes. This branch is tested first, so status "1" with both files missing takes
            // this audio branch.
            if((status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST) || status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST)) && !(new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_down_file_nm).exists())) {
                String title = mContext.getString(R.string.title_audio_down);
                String message = mContext.getString(R.string.err_file_not_found) + "\n" + mContext.getString(R.string.msg_download_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                String title_msg =  getTitle(v_position);  // Get title from the reference code
                alert.setTitle(title_msg);
                alert.setMessage(title + " " + message);

                alert.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, whichButton12) -> {
                    // Check Network
                    int networkstatus = Common.networkStatus(mContext);
                    if (networkstatus > 0) {
                        Intent intent = new Intent(mContext, Mp3Download2.class);

                        intent.putExtra("sermon_no", sermon_no);
                        intent.putExtra("mp3_version_cd", version_cd);
                        intent.putExtra("fileName", mp3_down_file_nm);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("lang_id", curr_lang_gb);
                        intent.putExtra("elohim_title", title_msg);

                        Activity thisActivity = (Activity)mContext;
                        thisActivity.startActivityForResult(intent, MP3_DOWNLOAD);

                    } else {
                        makeToast(mContext.getResources().getString(R.string.err_network));
                    }
                });

                alert.setNegativeButton(mContext.getResources().getString(R.string.bt_no), (dialog, whichButton1) -> {

                    boolean session_expired = Common.CheckSessionValid(mContext); // Check session

                    if (session_expired) {
                        makeToast(mContext.getResources().getString(R.string.session_timeout));

                        if("SEARCH".equals(interConnect)) {
                            ((SearchViewMain) mContext).finish();
                        }else {
                            ((ElohimMain) mContext).finish();
                        }
                    } else {
                        startSubView(script_down_file_nm, mp3_down_file_nm, curr_lang_snm); // Startup subview class
                    }
                });
                alert.show();

            } else if((status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST) || status_cd.equals(DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST)) && !(new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + script_down_file_nm).exists())) {
                // Reached when the audio check passed but the script file is missing for status 1
                // or 3; accepting starts ScriptDownload for the whole language.
                String title = mContext.getString(R.string.title_script_down);
                String message =  mContext.getString(R.string.err_file_not_found) + "\n" + mContext.getString(R.string.msg_download_data) + "\n\n"+ mContext.getString(R.string.notify_network_charge);
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, whichButton1) -> {
                // Check Network
                int networkstatus = Common.networkStatus(mContext);
                if (networkstatus > 0) {
                    //  Start download of sermon text data
                    Intent intent = new Intent(mContext, ScriptDownload.class);
                    intent.putExtra("lang_snm", curr_lang_snm);
                    intent.putExtra("down_script", "SERMON");

                    Activity thisActivity = (Activity)mContext;
                    thisActivity.startActivityForResult(intent, SCRIPT_DOWNLOAD);
                } else {
                    makeToast(mContext.getResources().getString(R.string.err_network));
                }
            });
                alert.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, whichButton1) -> {

                boolean session_expired = Common.CheckSessionValid(mContext); // Check session

                if (session_expired) {
                    makeToast(mContext.getResources().getString(R.string.session_timeout));

                    if("SEARCH".equals(interConnect)) {
                        ((SearchViewMain) mContext).finish();
                    }else {
                        ((ElohimMain) mContext).finish();
                    }
                } else {
                    startSubView(script_down_file_nm, mp3_down_file_nm, curr_lang_snm); // Startup subview class
                }
            });
                alert.show();
            } else {

                // The recorded files are on disk, so SubView opens unless the session has expired;
                // the host finished depends on interConnect.
                boolean session_expired = Common.CheckSessionValid(mContext); // Check session

                if (session_expired) {
                    makeToast(mContext.getResources().getString(R.string.session_timeout));

                    if("SEARCH".equals(interConnect)) {
                        ((SearchViewMain) mContext).finish();
                    }else {
                        ((ElohimMain) mContext).finish();
                    }
                } else {
                    startSubView(script_down_file_nm, mp3_down_file_nm, curr_lang_snm); // Startup subview class
                }
            }
        } else if(status_cd.equals(DATA_STATUS_REMOTE_MP3_EXIST_SCRIPT_EXIST) || status_cd.equals(DATA_STATUS_REMOTE_MP3_EXIST_LOCAL_MP3_NOT_EXIST)) { // when download files
            // Statuses 4 and 7 offer to download remote audio. Status 5, status 6 and unknown
            // codes match no branch, so the method does nothing for them.
            String title = mContext.getString(R.string.title_audio_down);
            String message = mContext.getString(R.string.msg_download_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            String title_msg =  getTitle(v_position); //Get title from the reference
            alert.setTitle(title_msg);
            alert.setMessage(title + " " + message);

            alert.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, whichButton1) -> {
                // Check Network
                int networkstatus = Common.networkStatus(mContext);
                if (networkstatus > 0) {

                    Intent intent = new Intent(mContext, Mp3Download2.class);
                    intent.putExtra("sermon_no", sermon_no);
                    intent.putExtra("mp3_version_cd", version_cd);
                    intent.putExtra("fileName", mp3_down_file_nm);
                    intent.putExtra("lang_snm", curr_lang_snm);
                    intent.putExtra("lang_id", curr_lang_gb);
                    intent.putExtra("elohim_title",  title_msg);

                    Activity thisActivity = (Activity)mContext;
                    thisActivity.startActivityForResult(intent, MP3_DOWNLOAD);


                } else {
                    makeToast(mContext.getResources().getString(R.string.err_network));
                }
            });
            alert.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, whichButton1) -> {
            });
            // The confirmation is built in every mode but shown only in mode "1"; any mode other
            // than "1" or "2" does nothing.
            if ("1".equals(mode)) {
                alert.show();
            } else if ("2".equals(mode)) {
                // In mode "2", either file existing opens SubView, otherwise the sub-menu is
                // shown.
                File scriptFileNm = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + script_down_file_nm);
                File mp3FileNm = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_down_file_nm);

                if (scriptFileNm.exists() || mp3FileNm.exists()) {
                    startSubView(script_down_file_nm, mp3_down_file_nm, curr_lang_snm); // Startup subview class
                } else {
                    commonDialogPop(status_cd, sermon_no, version_cd, v_position);
                }
            }
        }
    }

    /**
     * It is to open Subview class (display text data and mp3 data )
     * @param script_file_nm
     * @param mp3_file_nm
     * @param lang_snm
     */
    private void startSubView(String script_file_nm, String mp3_file_nm, String lang_snm) {
        // Only file names and the language code are passed, not full paths; the activity is
        // started without a request code, so no result comes back.
        Intent intent = new Intent(mContext, SubView.class);
        intent.putExtra("script_file_nm", script_file_nm);
        intent.putExtra("mp3_file_nm", mp3_file_nm);
        intent.putExtra("lang_snm", lang_snm);

        mContext.startActivity(intent);
    }

    /**
     * It is to display message
     * @param message message to be displayed
     */
    public void makeToast(String message) {
        // Long-duration toast placed at the center of the screen.
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
