/*
 * Backs a list of numbered truth entries and runs each entry's menu for viewing, downloading and
 * deleting its script, audio and video files. getView turns each HashMap row into a header or an
 * item row, reading string status codes and version numbers from the map. Taps on a row, its
 * button or its progress text route through commonDialogPop and create, onTruthButtonClick and
 * onTruthButtonClick1. Those methods use the status codes, and whether the expected files exist
 * under Common.MY_STORAGE_PATH, to open SubTruthView or GrowingMovView, start a download activity
 * for a result, or delete a file and reset the menu controls. The context must be an Activity on
 * download paths, and a TruthMain or SearchViewMain on menu and timeout paths. The alertDialog
 * field holds the open menu so that setCreate and the menu's close button can dismiss it.
 */
package org.teltevik.wmcsermon.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.Activity.TruthMain;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.SubTruthView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllMp3Download;
import org.teltevik.wmcsermon.util.AllMp4Download;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.Mp3Download2;
import org.teltevik.wmcsermon.util.Mp4Download2;
import org.teltevik.wmcsermon.util.ScriptDownload;

/**
 * Adapter state is the row list sItem plus the set of separator positions in mSeparatorsSet. Both
 * are indexed by the same list position, so header rows must be appended through addSeparatorItem
 * to keep the two aligned.
 */
public class TruthAdapter extends BaseAdapter {

    /**
     * View types returned by getItemViewType. TYPE_SEPARATOR is chosen only for positions recorded
     * in mSeparatorsSet; every other position, including ones past the last recorded header, is
     * TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Language code string used both in file names and in the storage folder: with "eng", an
     * entry's files resolve under MY_STORAGE_PATH/data/eng/truth/. It also selects a per-language
     * font and the right-aligned title layout used for "ara" and "urd".
     */
    public String curr_lang_snm;
    /**
     * Numeric language id. It is sent as the lang_id extra to every download activity, and it is
     * turned into a string with Integer.toString for the AcademyDBComm calls.
     */
    public int curr_lang_gb;
    /**
     * Shown lowercased inside square brackets in the titles of the bulk download dialogs, e.g. "
     * [english]". The two constructors that take no title keep this "English" default.
     */
    public String curr_lang_name = "English";
    private final Context mContext;
    /**
     * Row data, one map per list position. Item rows must carry every key read in getView
     * (data_status_cd, mov_data_status_cd, TRUTH_NO, mp3_version_cd, mov_version_cd,
     * local_mp3_version_cd, local_mov_version_cd, label_truth_no, TRUTH_title); separator rows
     * carry only "header".
     */
    private ArrayList<HashMap<String, Object>> sItem;
    private LayoutInflater mInflater;
    /**
     * Popup currently shown by either showCustomTooltip overload. Each call dismisses the previous
     * one if it is still showing and then replaces this reference.
     */
    public PopupWindow customTooltip;
    /**
     * Positions in sItem that hold header rows, filled by addSeparatorItem. As a set it ignores
     * duplicates, and contains() gives getItemViewType a quick lookup.
     */
    private final TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    public String search_setting;

    /**
     * Audio status codes are compared with equals against the row's data_status_cd after toString,
     * so a code arrives as one of these exact strings: a numeric 1 in the map matches "1", but a
     * padded " 1" matches nothing and falls to the default branches.
     */
    private final String DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST = "1";

    private final String DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST = "2";

    private final String DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST = "3";

    private final String DATA_STATUS_REMOTE_MP3_EXIST_SCRIPT_EXIST = "4";

    private final String DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST = "5";

    private final String DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_NOT_EXIST = "6";

    private final String DATA_STATUS_REMOTE_MP3_EXIST_LOCAL_MP3_NOT_EXIST = "7";

    //	Local,Remote 파일 모두 존재
    private final String DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST = "8";

    //	local 파일 없음. remote 파일 있슴.
    private final String DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_NOT_EXIST = "9";

    //	local 파일 존재, remote 파일 업데이트 있슴.
    private final String DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST_UPDATE = "10";

    //	local 파일 없음. remote 파일 없슴.
    private final String DATA_STATUS_REMOTE_MOV_NOT_EXIST_LOCAL_MOV_NOT_EXIST = "0";
    /**
     * Not referenced by name; create and serach_create test the literal "11" directly to hide the
     * script-all and audio rows.
     */
    private final String DATA_STATUS_12 = "11";


    /**
     * Request codes passed to startActivityForResult for each kind of download activity. Bulk
     * audio and bulk video downloads both pass ALL_DOWNLOAD.
     */
    private final int SCRIPT_DOWNLOAD = 100;
    private final int MP3_DOWNLOAD = 200;
    private final int MP4_DOWNLOAD = 300;
    private final int ALL_DOWNLOAD = 400;
    private final int ALL_MP4_DOWNLOAD = 500;

    /**
     * Pieces of every local file path: MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/truth/" +
     * "truth_" + curr_lang_snm + a two-digit number + extension. For language "eng" and truth_no
     * "7" the audio name is truth_eng07.mp3 and the script name is truth_eng07.html.
     */
    public final String _APP_DATA_PATH = "/data/";
    public final String _TRUTH_FILE_NM = "truth_";
    public final String _MP3_FILE_EXT = ".mp3";
    public final String _MP4_FILE_EXT = ".mp4";
    public final String _SCRIPT_FILE_EXT = ".html";
    private final String THIS_FILE = "TruthAdapter";
    /**
     * Set to "SEARCH" only by the context-only constructor. In that mode getTitle reads
     * GROWING_title instead of TRUTH_title, and the session-timeout paths finish SearchViewMain
     * instead of TruthMain.
     */
    private String interConnect;
    /**
     * Icon in the first header row, kept so that the no-argument showCustomTooltip can anchor to
     * it. It stays null until getView renders a separator at position 0.
     */
    private ImageView image_connect;


    /**
     * Menu dialog most recently opened by commonDialogPop or searchCommonDialogPop. setCreate and
     * the menu's close button dismiss whatever this field holds at the moment they run, so opening
     * a second menu replaces the reference to the first.
     */
    public AlertDialog alertDialog;

    /**
     * Full constructor for list screens that know the language's display name; every field used by
     * getView is set here.
     */
    public TruthAdapter(LayoutInflater mInflater, Context mContext, ArrayList<HashMap<String, Object>> sItem,
                        String lang_snm, int lang_id,String lang_title) {
        this.mInflater      = mInflater;
        this.sItem          = sItem;
        this.mContext       = mContext;
        this.curr_lang_snm  = lang_snm;
        this.curr_lang_gb   = lang_id;
        this.curr_lang_name = lang_title;
    }

    /**
     * Same as the full constructor but leaves curr_lang_name at its "English" default, which then
     * appears in bulk download titles.
     */
    public TruthAdapter(LayoutInflater mInflater, Context mContext, ArrayList<HashMap<String, Object>> sItem,
                        String lang_snm, int lang_id) {
        this.mInflater      = mInflater;
        this.sItem          = sItem;
        this.mContext       = mContext;
        this.curr_lang_snm  = lang_snm;
        this.curr_lang_gb   = lang_id;
    }

    /**
     * Falls back to language code "eng" and id 2 when the caller passes no language;
     * curr_lang_name keeps "English".
     */
    public TruthAdapter(LayoutInflater mInflater, Context mContext, ArrayList<HashMap<String, Object>> sItem) {
        this.curr_lang_snm = "eng";
        this.curr_lang_gb = 2;
        this.mInflater = mInflater;
        this.sItem = sItem;
        this.mContext = mContext;
    }

    /**
     * Search-mode constructor: it sets interConnect and looks up the language title through
     * AcademyDBComm using the device locale's language. It leaves sItem and mInflater null.
     * getTitle, which the search menu calls, reads sItem, so setItem must supply the rows before a
     * menu opens. getView cannot run on this instance.
     */
    public TruthAdapter(Context mContext,String lang_snm,int lang_id) {
        this.interConnect = "SEARCH";
        this.mContext = mContext;
        this.curr_lang_snm = lang_snm;
        this.curr_lang_gb  = lang_id;
        this.curr_lang_name = AcademyDBComm.GetLangTitle(mContext, Integer.toString(lang_id), Locale.getDefault().getLanguage());

    }

    /**
     * Counts header rows as well as item rows, since both live in sItem.
     */
    public int getCount() {
        return sItem.size();
    }

    public HashMap<String, Object> getItem(int position) {
        return sItem.get(position);
    }

    /**
     * Appends a header row and records its index. For a list that held 5 rows, the header lands at
     * index 5 and 5 joins mSeparatorsSet. notifyDataSetChanged then makes the list redraw so the
     * new header appears.
     */
    public void addSeparatorItem(String item) {

        HashMap map = new HashMap();
        map.put("header", item);

        sItem.add(map);

        // save separator position
        mSeparatorsSet.add(sItem.size() - 1);

        notifyDataSetChanged();
    }

    /**
     * Returns a row's title text, or an empty string when the key is absent, so separator rows
     * give "". The key depends on the mode: "GROWING_title" when interConnect is "SEARCH",
     * "TRUTH_title" otherwise.
     */
    public String getTitle (int position) {

        HashMap map    = sItem.get(position);
        String ret_str = "";

        if ( interConnect != null && interConnect.equals("SEARCH") ) {
            if ( map.get("GROWING_title") != null ) {
                ret_str = map.get("GROWING_title").toString();
            }
        } else {
            if ( map.get("TRUTH_title") != null ) {
                ret_str = map.get("TRUTH_title").toString();
            }
        }
        return ret_str;
    }

    /**
     * Swaps the row list without calling notifyDataSetChanged and without touching mSeparatorsSet.
     * Separator positions recorded earlier must therefore still match the new list.
     */
    public void setItem(ArrayList<HashMap<String, Object>> item) {
        this.sItem  = item;
    }

    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Pins a title to the right edge of its RelativeLayout parent with a 40 px right margin and
     * vertical centring; getView uses it for right-to-left languages. The view must be a TextView
     * or the cast throws ClassCastException. The new params replace any layout params set by the
     * layout file.
     */
    public void setLayoutParams_(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((TextView)view).setGravity(Gravity.CENTER_VERTICAL);
        params.setMargins(0, 0, 40, 0);
        view.setLayoutParams(params);
    }

    /**
     * Returns label_truth_no, the number shown to the user, or "" if absent. create uses it to
     * prefix the menu subtitle.
     */
    public String getLevel(int position) {

        HashMap map = sItem.get(position);
        String ret  = "";

        if (map.get("label_truth_no") != null) {
            ret = map.get("label_truth_no").toString();
        }

        return ret;
    }

    /**
     * Builds the row for one position. Each call inflates a new layout rather than reusing
     * convertView. Every listener captures this row's codes and versions as finals, so a tap acts
     * on the values the row was drawn with, even if the underlying map later changes.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);
        View view   = convertView;

        switch (rowType) {

            case TYPE_ITEM:

                view = mInflater.inflate(R.layout.list_row, parent, false);

                HashMap map = sItem.get(position);

                // These keys must exist in the row map, or toString throws NullPointerException.
                // The version values must be integer strings, or parseInt throws
                // NumberFormatException while the row is being drawn.
                final String data_status_cd = map.get("data_status_cd").toString();

                final String mov_data_status_cd = map.get("mov_data_status_cd").toString();

                final String truth_no       = map.get("TRUTH_NO").toString();
                final String mp3_version_cd = map.get("mp3_version_cd").toString();
                final String mov_version_cd = map.get("mov_version_cd").toString();

                // A local version of 0 is treated below as nothing downloaded: a row tap then goes
                // to onTruthButtonClick, and the download button skips its update check. Local 2
                // with server 3 makes the download button open commonUpdateDialog.
                final int local_mp3_version = Integer.parseInt(map.get("local_mp3_version_cd").toString());
                final int server_mp3_version = Integer.parseInt(mp3_version_cd);

                final int local_mov_version = Integer.parseInt(map.get("local_mov_version_cd").toString());
                final int server_mov_version = Integer.parseInt(mov_version_cd);

                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_row);
                // The order of the row-tap checks matters. A movie status other than
                // REMOTE_MOV_NOT_EXIST_LOCAL_MOV_NOT_EXIST always opens the full menu first.
                // Otherwise, with no local audio version and a status other than
                // REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST, onTruthButtonClick runs with flg_tab "2",
                // which opens the viewer or the menu instead of a download prompt.
                layout.setOnClickListener(view1 -> {

                    if ( !mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_NOT_EXIST_LOCAL_MOV_NOT_EXIST) ) {

                        commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);

                        return;

                    } else if ( (!data_status_cd.equals(DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST) ) && local_mp3_version == 0 ) {

                        onTruthButtonClick(data_status_cd, truth_no, mp3_version_cd, "2", position, mov_data_status_cd, mov_version_cd);

                        return;

                    } else {

                        // Pads one-digit numbers to two digits so names match the stored files:
                        // "7" becomes "07", while "12" stays as it is.
                        String  temp_truth_no = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
                        String MP3_file_nm    = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _MP3_FILE_EXT;
                        String SCRIPT_file_nm = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _SCRIPT_FILE_EXT;

                        File scriptFilePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + SCRIPT_file_nm);
                        File MP3FilePath    = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + MP3_file_nm);

                        // When neither file is on disk, or the script alone is missing, the menu
                        // opens instead of the viewer. The viewer starts only when the script file
                        // exists, whether or not the mp3 does.
                        if (!scriptFilePath.exists() && !MP3FilePath.exists()) {

                            commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);

                            return;

                        }

                        if (!scriptFilePath.exists()) {

                            commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);

                            return;

                        }

                        // startSubView also closes any open menu dialog through setCreate.
                        startSubView(SCRIPT_file_nm, MP3_file_nm, curr_lang_snm);

                    }

                });

                TextView txtNum     = (TextView) view.findViewById(R.id.txt_num);
                TextView txtTitle   = (TextView) view.findViewById(R.id.txt_title);
                TextView txtTitleUR = (TextView) view.findViewById(R.id.txt_title_urd);

                txtTitle.setVisibility(TextView.VISIBLE);
                txtTitleUR.setVisibility(TextView.GONE);

                // Arabic and Urdu rows hide the separate number view and put "number.title" into
                // one right-aligned text. Urdu then switches to the dedicated txtTitleUR view,
                // with a space after the dot, e.g. "3. Title".
                if ( "ara".equals(curr_lang_snm) || "urd".equals(curr_lang_snm) ) {

                    txtNum.setVisibility(View.GONE);
                    txtTitle.setText(map.get("label_truth_no").toString() + "." + map.get("TRUTH_title").toString());
                    setLayoutParams_(txtTitle);

                    if ( "urd".equals(curr_lang_snm) ) {

                        txtTitleUR.setVisibility(View.VISIBLE);
                        txtTitle.setVisibility(View.GONE);

                        txtTitleUR.setText(map.get("label_truth_no").toString() + ". " + map.get("TRUTH_title").toString());
                        setLayoutParams_(txtTitleUR);
                    }
                } else {

                    // Resources.getFont needs API 26. The test is strictly greater than 26, so on
                    // API 26 itself the layout's default typeface stays. Languages not listed here
                    // also keep the default.
                    if (Build.VERSION.SDK_INT > 26 ) {

                        if ( "cam".equals(curr_lang_snm) ) {

                            txtTitle.setTypeface(mContext.getResources().getFont(R.font.khmerosbattambang));

                        } else if ( "bae".equals(curr_lang_snm) ) {

                            txtTitle.setTypeface(mContext.getResources().getFont(R.font.notoserifbengaliregular));

                        } else if ( "kan".equals(curr_lang_snm) ) {

                            txtTitle.setTypeface(mContext.getResources().getFont(R.font.notoserifkannadaregular));

                        } else if ( "sin".equals(curr_lang_snm) ) {

                            txtTitle.setTypeface(mContext.getResources().getFont(R.font.notoserifsinhalaregular));

                        } else if ( "tam".equals(curr_lang_snm) ) {

                            txtTitle.setTypeface(mContext.getResources().getFont(R.font.meeralnimairegular));

                        } else if ( "tel".equals(curr_lang_snm) ) {

                            txtTitle.setTypeface(mContext.getResources().getFont(R.font.sreekrushnadevaraya));
                        }
                    }

                    txtNum.setText(map.get("label_truth_no").toString() + ".");
                    txtTitle.setText(map.get("TRUTH_title").toString());

                }

                ImageButton imgButton = (ImageButton) view.findViewById(R.id.btn_download);
                // The tag starts empty on every row. Only the status switch below sets "down", and
                // the button listener reads that tag to decide whether to open the menu.
                imgButton.setTag("");

                // Checks run in order. A "down" tag opens the menu. Existing local audio whose
                // version differs from the server's opens the update dialog. Any movie status
                // other than none opens the menu, and so does status "2" (local audio, no script).
                // Only the remaining cases go straight to onTruthButtonClick with flg_tab "1".
                imgButton.setOnClickListener(view12 -> {

                    if ( view12 != null && view12.getTag() != null && view12.getTag().toString().equals("down")) {

                        commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);

                        return;
                    } else if ( local_mp3_version > 0 && local_mp3_version != server_mp3_version ) {

                        commonUpdateDialog(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);

                        return;
                    } else if ( !mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_NOT_EXIST_LOCAL_MOV_NOT_EXIST) ) {

                        commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                        return;

                    }  else if (data_status_cd.equals("2")) {

                        commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                        return;
                    }

                    onTruthButtonClick(data_status_cd, truth_no, mp3_version_cd, "1", position, mov_data_status_cd, mov_version_cd);

                });

                // Tapping the progress text always opens the menu, whatever the entry's status.
                TextView txtProgress = (TextView) view.findViewById(R.id.txt_progress);
                txtProgress.setOnClickListener(view13 -> {
                    commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                });

                // Local statuses 1 to 3 show the view icon. The remote statuses 4, 5 and 7 show
                // the download icon and set the "down" tag. Status 6 hides both the button and the
                // progress text. Any other code, including "11", leaves the layout's defaults.
                switch (data_status_cd) {

                    case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST: {

                        imgButton.setImageResource(R.drawable.bn_view);
                        break;
                    }

                    case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST: {

                        imgButton.setImageResource(R.drawable.bn_view);
                        break;
                    }

                    case DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST: {

                        imgButton.setImageResource(R.drawable.bn_view);
                        break;
                    }

                    case DATA_STATUS_REMOTE_MP3_EXIST_SCRIPT_EXIST: {

                        imgButton.setImageResource(R.drawable.bn_down);
                        imgButton.setTag("down");

                        break;
                    }

                    case DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_EXIST: {

                        imgButton.setImageResource(R.drawable.bn_down);
                        imgButton.setTag("down");

                        break;
                    }

                    case DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_NOT_EXIST: {

                        imgButton.setVisibility(View.GONE);
                        txtProgress.setVisibility(View.GONE);

                        break;
                    }

                    case DATA_STATUS_REMOTE_MP3_EXIST_LOCAL_MP3_NOT_EXIST: {

                        imgButton.setImageResource(R.drawable.bn_down);
                        imgButton.setTag("down");

                        break;
                    }


                    default:

                        break;
                }


                // The movie status is applied after the audio switch and so wins. A movie still to
                // be downloaded forces the download icon and the "down" tag, even over a local
                // audio status.
                if ( mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_NOT_EXIST) ) {

                    imgButton.setImageResource(R.drawable.bn_down);
                    imgButton.setTag("down");
                }

                // A local movie forces the view icon but does not clear a "down" tag set by the
                // audio switch, so the button can still open the menu.
                if ( mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST) ) {

                    imgButton.setImageResource(R.drawable.bn_view);

                }

                break;

            case TYPE_SEPARATOR:

                TextView textView;

                // Header text comes from the "header" key written by addSeparatorItem.
                String header_str = sItem.get(position).get("header").toString();

                view = mInflater.inflate(R.layout.list_header, null);
                textView = (TextView) view.findViewById(R.id.txt_step);

                // 임시 접속권 안내 문구를 처음에만 보이게 한다.
                if ( position == 0 ) {

                    View v_connect = view.findViewById(R.id.view_connect);
                    v_connect.setVisibility(View.VISIBLE);

                    TextView txt_con = (TextView) view.findViewById(R.id.txt_connect);
                    txt_con.setVisibility(View.VISIBLE);

                    // This notice text and the icon below open the same tooltip, anchored under
                    // whichever view was tapped.
                    txt_con.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            showCustomTooltip(view);
                        }
                    });

                    // Storing the icon lets showCustomTooltip() anchor to it later. Each redraw of
                    // position 0 overwrites the field with the newly inflated icon.
                    image_connect = (ImageView) view.findViewById(R.id.image_connect);
                    image_connect.setVisibility(View.VISIBLE);
                    image_connect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            showCustomTooltip(view);
                        }
                    });

                }

                textView.setText(header_str);

                break;
        }

        return view;
    }

    /**
     * Shows the connect message under image_connect. Any tooltip still showing is dismissed first,
     * so this adapter shows at most one at a time. image_connect must already have been set by
     * getView. The popup is shown only while the icon is attached to a window, but the auto-close
     * is scheduled either way and then finds nothing showing.
     */
    public void showCustomTooltip() {


        if (customTooltip != null && customTooltip.isShowing()) {
            customTooltip.dismiss();
        }

        View v = mInflater.inflate(R.layout.custom_tooltip, null);

        TextView text = (TextView) v.findViewById(R.id.txt_message);
        String msg = mContext.getString(R.string.MSG_TRUTH_CONNECT);
        text.setText(msg);

        customTooltip = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside can close the popup before the timer does; the timer checks isShowing,
        // so it does nothing in that case.
        customTooltip.setOutsideTouchable(true);

        if (image_connect.isAttachedToWindow()) {
            customTooltip.showAsDropDown(image_connect);
        }

        // Auto-close after 6000 ms. The runnable closes only the tooltip opened by this call, so
        // a tooltip opened later keeps its own full time.
        final PopupWindow shownTooltip = customTooltip;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownTooltip.isShowing()) {
                    shownTooltip.dismiss();
                }
            }
        }, 6000L);
    }

    /**
     * Same as the no-argument version, but it anchors to the view passed in and shows the popup
     * without checking whether that view is attached.
     */
    public void showCustomTooltip(View view) {


        if (customTooltip != null && customTooltip.isShowing()) {
            customTooltip.dismiss();
        }

        View v = mInflater.inflate(R.layout.custom_tooltip, null);

        TextView text = (TextView) v.findViewById(R.id.txt_message);
        String msg = mContext.getString(R.string.MSG_TRUTH_CONNECT);
        text.setText(msg);

        customTooltip = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customTooltip.setOutsideTouchable(true);


        customTooltip.showAsDropDown(view);


        // Captured as a local final for the same reason as in the no-argument version, so the 6000
        // ms timer closes only this popup.
        final PopupWindow shownTooltip = customTooltip;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownTooltip.isShowing()) {
                    shownTooltip.dismiss();
                }
            }
        }, 6000L);
    }

    /**
     * Asks whether to download a newer audio version. Yes, with a network status above 0, starts
     * Mp3Download2 for a result with request code MP3_DOWNLOAD; without network it only shows a
     * toast. No falls back to onTruthButtonClick with flg_tab "1", which for local statuses opens
     * the viewer with the current file. mContext must be an Activity for the cast.
     */
    public void commonUpdateDialog(String data_status_cd, String truth_no, String mp3_version_cd, int position, String mov_data_status_cd, String mov_version_cd) {

        String body =
                mContext.getString(R.string.msg_update_data) + "\n\n" +
                mContext.getString(R.string.notify_network_charge);

        String title = mContext.getString(R.string.title_audio_down);

        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(mContext);

        // The title is read once, while the dialog is built, and is sent as the elohim_title extra
        // along with the version the server reported.
        final String e_title = getTitle(position);
        downloadDialog.setTitle(e_title);

        downloadDialog.setMessage(title + " " + mContext.getString(R.string.title_update1) + "\n" + body);
        downloadDialog.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, which) -> {

            int status = Common.networkStatus(mContext);
            if (status > 0) {

                // Rebuilds the padded name the same way getView does: truth_no "3" with "eng"
                // gives truth_eng03.mp3.
                String temp_truth_no = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
                String fileName = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _MP3_FILE_EXT;
                Intent intent = new Intent(mContext, Mp3Download2.class);
                intent.putExtra("truth_no", truth_no);
                intent.putExtra("mp3_version_cd", mp3_version_cd);
                intent.putExtra("fileName", fileName);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("elohim_title", e_title);
                ((Activity) mContext).startActivityForResult(intent, MP3_DOWNLOAD);

            } else {
                makeToast(mContext.getResources().getString(R.string.err_network));
            }

        });

        // Declining the update still opens the entry through onTruthButtonClick, so the older
        // local audio can be used.
        downloadDialog.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {

            onTruthButtonClick(data_status_cd, truth_no, mp3_version_cd, "1", position, mov_data_status_cd, mov_version_cd);

        });

        downloadDialog.show();

    }

    /**
     * Video counterpart of commonUpdateDialog, reached from onTruthButtonClick1 for status
     * DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST_UPDATE. Yes starts Mp4Download2 with
     * mov_version_cd and request code MP4_DOWNLOAD.
     */
    public void commonUpdateDialog1(String data_status_cd, String truth_no, String mp3_version_cd, int position, String mov_data_status_cd, String mov_version_cd) {

        String body =
                mContext.getString(R.string.msg_update_data) + "\n\n" +
                        mContext.getString(R.string.notify_network_charge);

        String title = mContext.getString(R.string.title_mov_down);

        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(mContext);

        final String e_title = getTitle(position);
        downloadDialog.setTitle(e_title);

        downloadDialog.setMessage(title + " " + mContext.getString(R.string.title_update1) + "\n" + body);
        downloadDialog.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, which) -> {

            int status = Common.networkStatus(mContext);
            if (status > 0) {

                String temp_truth_no = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
                String fileName = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _MP4_FILE_EXT;
                Intent intent = new Intent(mContext, Mp4Download2.class);
                intent.putExtra("truth_no", truth_no);
                intent.putExtra("mov_version_cd", mov_version_cd);
                intent.putExtra("fileName", fileName);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("elohim_title", e_title);
                ((Activity) mContext).startActivityForResult(intent, MP4_DOWNLOAD);

            } else {
                makeToast(mContext.getResources().getString(R.string.err_network));
            }

        });

        // Unlike the audio update dialog, No only closes the dialog and does not play the older
        // local movie.
        downloadDialog.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {

        });

        downloadDialog.show();

    }

    /**
     * Opens the same menu layout as commonDialogPop, for the search screen. mContext must be a
     * SearchViewMain, which receives the dialog through setCloseDialog. serach_create receives
     * mov_status_cd as its movie status; the mov_data_status_cd parameter is not passed on.
     */
    public void searchCommonDialogPop(String data_status_cd, String truth_no, String mp3_version_cd,
                                      String mov_data_status_cd, int position, String t_no, String mov_status_cd, String mov_version_cd) {

        LayoutInflater dialogInflater = LayoutInflater.from(mContext);
        View dialog_layout            = dialogInflater.inflate(R.layout.truth_mis_sub_menu, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialog_layout);
        alertDialog = builder.create();

        ((SearchViewMain) mContext).setCloseDialog(alertDialog);

        alertDialog.show();
        // Stretches the menu to the full screen width, with the height wrapping its content.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        serach_create(dialog_layout, data_status_cd, truth_no, mp3_version_cd, position, t_no, mov_status_cd, mov_version_cd);

    }

    /**
     * Fills the search menu. It differs from create in two ways: the number prefix comes from the
     * t_no argument instead of label_truth_no, and it never calls setRefreshTrash on the host. The
     * rules for showing and hiding sections and buttons are the same.
     */
    public void serach_create(View view, final String data_status_cd, final String truth_no, final String mp3_version_cd,
                              int position, String t_no, String mov_data_status_cd, String mov_version_cd) {

        TextView txtView = (TextView) view.findViewById(R.id.txt_elohim_header);
        txtView.setText(mContext.getResources().getString(R.string.title_truth));

        // 설정한 글씨체 적용
        TextView txtSubView = (TextView) view.findViewById(R.id.txt_elohim_subtitle);
        // Urdu gets its own font here, unlike the list rows. As in getView, fonts are applied only
        // above API 26.
        if ("urd".equals(curr_lang_snm) ) {

            if (Build.VERSION.SDK_INT > 26 ) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.jameelnoorinastaleeqregular));
            }

        } else if ("cam".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.khmerosbattambang));
            }

        } else if ("bae".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.notoserifbengaliregular));
            }

        } else if ("kan".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.notoserifkannadaregular));
            }

        } else if ("sin".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.notoserifsinhalaregular));
            }

        } else if ("tam".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.meeralnimairegular));
            }

        } else if ("tel".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.sreekrushnadevaraya));
            }
        }

        // The subtitle is t_no, a dot and a space, then the title passed through Common.fromHtml.
        // In search mode that title comes from GROWING_title.
        txtSubView.setText(t_no + ". " + Common.fromHtml(getTitle(position)));

        // Script Menu
        View allView = (LinearLayout) view.findViewById(R.id.liner_all_text);

        ImageButton ib_text_download = (ImageButton) view.findViewById(R.id.img_text_all_download);
        // The text-all icon and its label share one action: with a network status above 0,
        // onOptionsItemSelected1(0) checks the script data and offers the script download.
        ib_text_download.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected1(0);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }
        });

        TextView txt_text_download = (TextView) view.findViewById(R.id.txt_text_all_download);
        txt_text_download.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     int status = Common.networkStatus(mContext);
                                                     if (status > 0) {
                                                         onOptionsItemSelected1(0);
                                                     } else {
                                                         makeToast(mContext.getString(R.string.err_network));
                                                     }
                                                 }

                                             }
        );

        View allView1 = (LinearLayout) view.findViewById(R.id.liner_all_audio);

        ImageButton ib_audio_download = (ImageButton) view.findViewById(R.id.img_audio_all_download);
        // Audio-all (item 1) and, further down, video-all (item 3) go through
        // onOptionsItemSelected2, which builds the bulk download dialogs.
        ib_audio_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(1, data_status_cd, truth_no, mp3_version_cd,
                            position,mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }
        });

        TextView txt_audio_download = (TextView) view.findViewById(R.id.txt_audio_all_download);
        txt_audio_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(1, data_status_cd, truth_no, mp3_version_cd,
                            position,mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }

        });

        View alltView2 = (LinearLayout) view.findViewById(R.id.liner_all_mov);

        ImageButton ib_mov_all_download = (ImageButton) view.findViewById(R.id.img_mov_all_download);
        ib_mov_all_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(3, data_status_cd, truth_no, mp3_version_cd,
                            position,mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }
        });

        TextView txt_mov_all_download = (TextView) view.findViewById(R.id.txt_mov_all_download);
        txt_mov_all_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(3, data_status_cd, truth_no, mp3_version_cd,
                            position,mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }

        });


        // The switch sets a starting visibility from the status, and the file check after it can
        // still turn the button on. A script on disk shows Open even when the status says
        // otherwise.
        Button btn_text_open = (Button) view.findViewById(R.id.btn_text_open);

        switch (data_status_cd) {
            case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST :
                btn_text_open.setVisibility(View.VISIBLE);
                break ;

            case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST :
                btn_text_open.setVisibility(View.VISIBLE);
                break ;

            case DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST:
                btn_text_open.setVisibility(View.VISIBLE);
                break ;

            case DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_NOT_EXIST:
                btn_text_open.setVisibility(View.GONE);
                break ;

            default:
                btn_text_open.setVisibility(View.GONE);
                break;
        }

        // 스크립트 파일이 있으면 열기 버튼을 보인다.
        String temp_truth_no  = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
        String SCRIPT_file_nm = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _SCRIPT_FILE_EXT;

        File scriptFilePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + SCRIPT_file_nm);

        // Padded path example: truth_no "5" in "eng" checks .../data/eng/truth/truth_eng05.html.
        if ( scriptFilePath.exists() ) {
            btn_text_open.setVisibility(View.VISIBLE);
        }

        // Open calls onTruthButtonClick with flg_tab "2", so for remote statuses it opens the
        // viewer or the menu instead of a download prompt.
        btn_text_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onTruthButtonClick(data_status_cd, truth_no, mp3_version_cd, "2", position, mov_data_status_cd, mov_version_cd);

            }
        });

        // Audio Menu

        View audioView = (LinearLayout) view.findViewById(R.id.liner_audio);

        ImageButton ib_audio_down = (ImageButton) view.findViewById(R.id.img_audio_download);
        TextView txt_audio_down   = (TextView) view.findViewById(R.id.txt_audio_download);
        // The tag decides the action. "delete", set below for statuses 1 and 2, asks for
        // confirmation and deletes the mp3; any other tag routes to item 2, the single audio
        // download. The network check runs first, so deleting also needs a connection.
        ib_audio_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_audio_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Passes the tapped image button and its label so
                                                // deleteFiles can switch both back to download mode.
                                                // No Open button exists for audio, hence null.
                                                deleteFiles(v, txt_audio_down, truth_no, "audio", null);
                                                dialog.cancel();
                                                dialog.dismiss();
                                            }
                                        }

                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {
                        onOptionsItemSelected2(2, data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                    }

                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }
        });

        txt_audio_down.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {

                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_audio_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Here v is the label, so the image button is passed
                                                // explicitly in first place; deleteFiles expects the
                                                // image button first and the label second.
                                                deleteFiles(ib_audio_down, v, truth_no, "audio", null);
                                                dialog.cancel();
                                                dialog.dismiss();
                                            }
                                        }

                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {
                        onOptionsItemSelected2(2, data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                    }

                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }
        });

        View movView = (LinearLayout) view.findViewById(R.id.liner_mov);

        final Button btn_movie_open        = (Button) view.findViewById(R.id.btn_movie_open);
        final ImageButton ib_mov_download = (ImageButton) view.findViewById(R.id.img_mov_download);
        final TextView txt_mov_download   = (TextView) view.findViewById(R.id.txt_mov_download);

        // Open passes DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST instead of the row's status.
        // This forces onTruthButtonClick1 onto the play path, which checks that the file exists
        // and then plays it.
        btn_movie_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onOptionsItemSelected2(4, data_status_cd, truth_no, mp3_version_cd,
                        position, DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST, mov_version_cd);

            }
        });

        ib_mov_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {

                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_video_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                deleteFiles(ib_mov_download, txt_mov_download, truth_no, "video", btn_movie_open);
                                                dialog.cancel();
                                                dialog.dismiss();
                                            }
                                        }

                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {
                        onOptionsItemSelected2(4, data_status_cd, truth_no, mp3_version_cd,
                                position, mov_data_status_cd, mov_version_cd);
                    }

                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }

        });

        txt_mov_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {

                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_video_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                deleteFiles(ib_mov_download, txt_mov_download, truth_no, "video", btn_movie_open);
                                                dialog.cancel();
                                                dialog.dismiss();

                                            }
                                        }
                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {

                        onOptionsItemSelected2(4, data_status_cd, truth_no, mp3_version_cd,
                                position, mov_data_status_cd, mov_version_cd);
                    }
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }

        });

        // 목소리 버튼 숨기기
        if (data_status_cd.equals("11")) {
            // Status "11" hides the script-all row. It also hides both audio rows in the check
            // below.
            allView.setVisibility(View.GONE);
        }

        // Statuses "3" and "5" carry MP3_NOT_EXIST in their constant names, so along with "11"
        // both the audio-all row and the single audio row are hidden.
        if (data_status_cd.equals("5") || data_status_cd.equals("3") || data_status_cd.equals("11")) {

            allView1.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);

        }

        // Movie status "0" hides both movie rows with GONE. The switch below runs afterwards and
        // sets them to INVISIBLE, so they end up keeping their space.
        if (mov_data_status_cd.equals("0")) {
            alltView2.setVisibility(View.GONE);
            movView.setVisibility(View.GONE);
        }

        // Local audio (statuses "1" and "2") turns the audio row into a delete control. The
        // "delete" tags set here are what the listeners above check at tap time.
        if (data_status_cd.equals("2") || data_status_cd.equals("1")) {

            ib_audio_down.setImageResource(R.drawable.ico_trash);
            ib_audio_down.setTag("delete");
            txt_audio_down.setTextColor(Color.parseColor("#999999"));
            txt_audio_down.setText(mContext.getString(R.string.delete));
            txt_audio_down.setTag("delete");

        }

        // Movie controls: remote-only hides Open and shows download; a local movie shows delete;
        // an update shows download and leaves Open as laid out. The tags set here are read by the
        // listeners at tap time, and deleteFiles later resets them to "down".
        switch (mov_data_status_cd) {

            case DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_NOT_EXIST:

                btn_movie_open.setVisibility(View.INVISIBLE);
                ib_mov_download.setImageResource(R.drawable.ico_down);
                ib_mov_download.setTag("down");

                txt_mov_download.setText(mContext.getResources().getString(R.string.preaching_down));
                txt_mov_download.setTextColor(Color.parseColor("#2797FE"));
                txt_mov_download.setTag("down");
                break;

            case DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST:

                ib_mov_download.setImageResource(R.drawable.ico_trash);
                ib_mov_download.setTag("delete");

                txt_mov_download.setText(mContext.getResources().getString(R.string.delete));
                txt_mov_download.setTextColor(Color.parseColor("#999999"));
                txt_mov_download.setTag("delete");

                break;
            case DATA_STATUS_REMOTE_MOV_NOT_EXIST_LOCAL_MOV_NOT_EXIST:

                alltView2.setVisibility(View.INVISIBLE);
                movView.setVisibility(View.INVISIBLE);
                break;

            case DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST_UPDATE:

                ib_mov_download.setImageResource(R.drawable.ico_down);
                ib_mov_download.setTag("down");

                txt_mov_download.setText(mContext.getResources().getString(R.string.preaching_down));
                txt_mov_download.setTextColor(Color.parseColor("#2797FE"));
                txt_mov_download.setTag("down");
                break;

            default:

                break;
        }

        ((Button) view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            // Close dismisses whichever dialog alertDialog holds at tap time.
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }


    /**
     * Returns true when the padded script file for the current language exists, e.g.
     * truth_eng07.html. Item 0 of onOptionsItemSelected2 uses it to avoid downloading a script
     * that is already there.
     */
    private boolean ScriptFileName(String truth_no) {

        boolean script_yn      = false;
        String strTruthNO      = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
        String str_script_file = _TRUTH_FILE_NM + curr_lang_snm + strTruthNO + _SCRIPT_FILE_EXT;
        File filePath          = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + str_script_file);

        if ( filePath.exists() ) script_yn = true;

        return script_yn;
    }

    /**
     * Opens the per-entry menu on the list screen. mContext must be a TruthMain, which receives
     * the dialog through setCloseDialog. The dialog is shown before create binds its views, so the
     * contents are filled in while it is already on screen.
     */
    private void commonDialogPop(String data_status_cd, String truth_no, String mp3_version_cd, int position, String mov_data_status_cd, String mov_version_cd) {

        LayoutInflater dialogInflater = LayoutInflater.from(mContext);
        View dialog_layout = dialogInflater.inflate(R.layout.truth_mis_sub_menu, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialog_layout);
        alertDialog = builder.create();

        ((TruthMain) mContext).setCloseDialog(alertDialog);

        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        create(dialog_layout, data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);

    }

    /**
     * Binds the list-screen menu with the same section rules as serach_create. The subtitle number
     * comes from getLevel(position). The single audio and video actions also pass their controls
     * to TruthMain.setRefreshTrash right after the action starts.
     */
    public void create(View view, String data_status_cd, String truth_no, String mp3_version_cd, int position, String mov_data_status_cd, String mov_version_cd) {

        TextView txtView = (TextView) view.findViewById(R.id.txt_elohim_header);
        txtView.setText(mContext.getResources().getString(R.string.title_truth));

        // 설정한 글씨체 적용
        TextView txtSubView = (TextView) view.findViewById(R.id.txt_elohim_subtitle);
        if ("urd".equals(curr_lang_snm) ) {

            if (Build.VERSION.SDK_INT > 26 ) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.jameelnoorinastaleeqregular));
            }

        } else if ("cam".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.khmerosbattambang));
            }

        } else if ("bae".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.notoserifbengaliregular));
            }

        } else if ("kan".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.notoserifkannadaregular));
            }

        } else if ("sin".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.notoserifsinhalaregular));
            }

        } else if ("tam".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.meeralnimairegular));
            }

        } else if ("tel".equals(curr_lang_snm)) {

            if (Build.VERSION.SDK_INT > 26) {
                txtSubView.setTypeface(mContext.getResources().getFont(R.font.sreekrushnadevaraya));
            }
        }

        // Example: label_truth_no "12" and TRUTH_title "Faith" give "12. Faith".
        txtSubView.setText(getLevel(position) + ". " + Common.fromHtml(getTitle(position)));

        // Script Menu
        View allView = (LinearLayout) view.findViewById(R.id.liner_all_text);

        ImageButton ib_text_download = (ImageButton) view.findViewById(R.id.img_text_all_download);
        ib_text_download.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected1(0);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }
        });

        TextView txt_text_download = (TextView) view.findViewById(R.id.txt_text_all_download);
        txt_text_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected1(0);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }

        }
        );

        View allView1 = (LinearLayout) view.findViewById(R.id.liner_all_audio);

        ImageButton ib_audio_download = (ImageButton) view.findViewById(R.id.img_audio_all_download);
        ib_audio_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(1, data_status_cd, truth_no, mp3_version_cd,
                            position, mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }
        });

        TextView txt_audio_download = (TextView) view.findViewById(R.id.txt_audio_all_download);
        txt_audio_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(1, data_status_cd, truth_no, mp3_version_cd,
                            position, mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }

        });

        View alltView2 = (LinearLayout) view.findViewById(R.id.liner_all_mov);

        ImageButton ib_mov_all_download = (ImageButton) view.findViewById(R.id.img_mov_all_download);
        ib_mov_all_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(3, data_status_cd, truth_no, mp3_version_cd,
                            position, mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }
        });

        TextView txt_mov_all_download = (TextView) view.findViewById(R.id.txt_mov_all_download);
        txt_mov_all_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int status = Common.networkStatus(mContext);
                if (status > 0) {
                    onOptionsItemSelected2(3, data_status_cd, truth_no, mp3_version_cd,
                            position, mov_data_status_cd, mov_version_cd);
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }

        });

        Button btn_text_open = (Button) view.findViewById(R.id.btn_text_open);

        switch (data_status_cd) {
            case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST:
                btn_text_open.setVisibility(View.VISIBLE);
                break;

            case DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST:
                btn_text_open.setVisibility(View.VISIBLE);
                break;

            case DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST:
                btn_text_open.setVisibility(View.VISIBLE);
                break;

            case DATA_STATUS_REMOTE_MP3_NOT_EXIST_SCRIPT_NOT_EXIST:
                btn_text_open.setVisibility(View.GONE);
                break;

            default:
                btn_text_open.setVisibility(View.GONE);
                break;
        }

        // 스크립트 파일이 있으면 열기 버튼을 보인다.
        String temp_truth_no  = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
        String SCRIPT_file_nm = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _SCRIPT_FILE_EXT;

        File scriptFilePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + SCRIPT_file_nm);

        if ( scriptFilePath.exists() ) {
            btn_text_open.setVisibility(View.VISIBLE);
        }

        btn_text_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onTruthButtonClick(data_status_cd, truth_no, mp3_version_cd, "2", position, mov_data_status_cd, mov_version_cd);

            }
        });

        // Audio Menu

        View audioView = (LinearLayout) view.findViewById(R.id.liner_audio);

        ImageButton ib_audio_down = (ImageButton) view.findViewById(R.id.img_audio_download);
        TextView txt_audio_down   = (TextView) view.findViewById(R.id.txt_audio_download);
        ib_audio_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_audio_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                deleteFiles(v, txt_audio_down, truth_no, "audio", null);
                                                dialog.cancel();
                                                dialog.dismiss();

                                            }
                                        }

                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {
                        // setRefreshTrash runs as soon as the download prompt is shown, before any
                        // download finishes. Audio has no Open button, hence null.
                        onOptionsItemSelected2(2, data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                        ((TruthMain)mContext).setRefreshTrash(ib_audio_down, txt_audio_down, null);
                    }

                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }
        });

        txt_audio_down.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {

                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_audio_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                deleteFiles(ib_audio_down, v, truth_no, "audio", null);
                                                dialog.cancel();
                                                dialog.dismiss();

                                            }
                                        }

                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {
                        onOptionsItemSelected2(2, data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                        ((TruthMain)mContext).setRefreshTrash(ib_audio_down, txt_audio_down, null);
                    }

                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }
        });

        View movView = (LinearLayout) view.findViewById(R.id.liner_mov);

        final Button btn_movie_open        = (Button) view.findViewById(R.id.btn_movie_open);
        final ImageButton ib_mov_download = (ImageButton) view.findViewById(R.id.img_mov_download);
        final TextView txt_mov_download   = (TextView) view.findViewById(R.id.txt_mov_download);

        btn_movie_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open passes the local-movie status so onTruthButtonClick1 plays the file, then
                // passes the movie controls to the host in the same way as the download path.
                onOptionsItemSelected2(4, data_status_cd, truth_no, mp3_version_cd,
                        position, DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST, mov_version_cd);
                ((TruthMain)mContext).setRefreshTrash(ib_mov_download, txt_mov_download, btn_movie_open);

            }
        });

        // The two movie listeners are held in variables but act like those in serach_create, plus
        // the setRefreshTrash call on the non-delete path.
        View.OnClickListener clickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {

                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_video_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                deleteFiles(ib_mov_download, txt_mov_download, truth_no, "video", btn_movie_open);
                                                dialog.cancel();
                                                dialog.dismiss();
                                            }
                                        }

                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {

                        onOptionsItemSelected2(4, data_status_cd, truth_no, mp3_version_cd,
                                position, mov_data_status_cd, mov_version_cd);
                        ((TruthMain)mContext).setRefreshTrash(ib_mov_download, txt_mov_download, btn_movie_open);

                    }

                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }

            }

        };

        ib_mov_download.setOnClickListener(clickListener);

        View.OnClickListener clickListener1 =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int status = Common.networkStatus(mContext);
                if (status > 0) {

                    if ( v != null && v.getTag() != null && v.getTag().toString().equals("delete") ) {

                        new AlertDialog.Builder(mContext)
                                .setTitle(Common.fromHtml(getTitle(position)))
                                .setMessage(mContext.getResources().getString(R.string.msg_video_confirm_delete))
                                .setPositiveButton(mContext.getResources().getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                deleteFiles(ib_mov_download, txt_mov_download, truth_no, "video", btn_movie_open);
                                                dialog.cancel();
                                                dialog.dismiss();

                                            }
                                        }
                                )
                                .setNegativeButton(mContext.getResources().getString(R.string.bt_cancel), null).show();

                    } else {

                        onOptionsItemSelected2(4, data_status_cd, truth_no, mp3_version_cd,
                                position, mov_data_status_cd, mov_version_cd);
                        ((TruthMain)mContext).setRefreshTrash(ib_mov_download, txt_mov_download, btn_movie_open);
                    }
                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
            }

        };
        txt_mov_download.setOnClickListener(clickListener1);

        // 목소리 버튼 숨기기
        if (data_status_cd.equals("11")) {
            allView.setVisibility(View.GONE);
        }

        if (data_status_cd.equals("5") || data_status_cd.equals("3") || data_status_cd.equals("11")) {

            allView1.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);

        }

        if (mov_data_status_cd.equals("0")) {
            alltView2.setVisibility(View.GONE);
            movView.setVisibility(View.GONE);
        }

        if (data_status_cd.equals("2") || data_status_cd.equals("1")) {

            ib_audio_down.setImageResource(R.drawable.ico_trash);
            ib_audio_down.setTag("delete");
            txt_audio_down.setTextColor(Color.parseColor("#999999"));
            txt_audio_down.setText(mContext.getString(R.string.delete));
            txt_audio_down.setTag("delete");

        }

        switch (mov_data_status_cd) {

            case DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_NOT_EXIST:

                btn_movie_open.setVisibility(View.INVISIBLE);
                ib_mov_download.setImageResource(R.drawable.ico_down);
                ib_mov_download.setTag("down");

                txt_mov_download.setText(mContext.getResources().getString(R.string.preaching_down));
                txt_mov_download.setTextColor(Color.parseColor("#2797FE"));
                txt_mov_download.setTag("down");
                break;

            case DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST:

                ib_mov_download.setImageResource(R.drawable.ico_trash);
                ib_mov_download.setTag("delete");

                txt_mov_download.setText(mContext.getResources().getString(R.string.delete));
                txt_mov_download.setTextColor(Color.parseColor("#999999"));
                txt_mov_download.setTag("delete");

                break;
            case DATA_STATUS_REMOTE_MOV_NOT_EXIST_LOCAL_MOV_NOT_EXIST:

                alltView2.setVisibility(View.INVISIBLE);
                movView.setVisibility(View.INVISIBLE);
                break;

            case DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST_UPDATE:

                ib_mov_download.setImageResource(R.drawable.ico_down);
                ib_mov_download.setTag("down");

                txt_mov_download.setText(mContext.getResources().getString(R.string.preaching_down));
                txt_mov_download.setTextColor(Color.parseColor("#2797FE"));
                txt_mov_download.setTag("down");
                break;

            default:

                break;
        }

        ((Button) view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }


    /**
     * Deletes the local mp3 or mp4 for truth_no and resets the given controls to download mode.
     * type must be "video" or "audio"; any other value leaves the extension empty. The database
     * entry is set to "0" only when the file existed, but the controls are reset either way.
     */
    public void deleteFiles(View ib_download, View txt_download, String truth_no, String type, View video) {

        String temp_truth_no = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
        String file_ext      = "";
        String file_nm       = "";

        if (type.equals("video")) {
            file_ext = _MP4_FILE_EXT;
        } else if (type.equals("audio")) {
            file_ext = _MP3_FILE_EXT;
        }

        // Name example: type "video", truth_no "4", language "eng" gives truth_eng04.mp4.
        file_nm      = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + file_ext;
        File filePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + file_nm);

        if (filePath.exists()) {

            filePath.delete();

            if (type.equals("video")) {
                AcademyDBComm.UpdMp4DownloadTruthInfo(mContext, Integer.toString(curr_lang_gb), truth_no, "0");
            } else if (type.equals("audio")) {
                AcademyDBComm.UpdMp3DownloadTruthInfo(mContext, Integer.toString(curr_lang_gb), truth_no, "0");
            }
        }

        // Only the video path passes the Open button; hiding it means a deleted movie can no
        // longer be opened from this menu.
        if (video != null) {
            Button btn_movie_open = (Button)video;
            btn_movie_open.setVisibility(View.INVISIBLE);
        }

        // ib_download must be an ImageButton and txt_download a TextView, or these casts throw
        // ClassCastException.
        ImageButton ib_button = (ImageButton)ib_download;
        ib_button.setImageResource(R.drawable.ico_down);
        ib_button.setTag("down");

        TextView txt_view = (TextView) txt_download;
        txt_view.setText(mContext.getResources().getString(R.string.preaching_down));
        txt_view.setTextColor(Color.parseColor("#2797FE"));
        txt_view.setTag("down");

        // Only a TruthMain host has its list rebuilt here; a search host is left as it is.
        if (mContext instanceof TruthMain) {
            ((TruthMain)mContext).UpdateListAdapter();
        }

    }

    /**
     * Offers the script download for the whole language. Only item 0 does anything, and the method
     * always returns false. The network status is read first but used only after the database
     * check.
     */
    private boolean onOptionsItemSelected1(int item) {

        int status = Common.networkStatus(mContext);

        switch (item) {

            case 0:

                // A negative result from NeedUpdScript stops here with the err_data toast, before
                // the network is considered.
                if (AcademyDBComm.NeedUpdScript(mContext, Integer.toString(curr_lang_gb), "TRUTH") < 0) {

                    String reTryMessage = mContext.getString(R.string.err_data);

                    makeToast(reTryMessage);

                    return false;
                }

                if (status > 0) {

                    // Title example: title_truth followed by " [english]" when curr_lang_name is
                    // "English".
                    String title = mContext.getResources().getString(R.string.title_truth) +
                            " [" + curr_lang_name.toLowerCase() + "]";

                    String message = mContext.getString(R.string.menu_text_download) + " " +
                            mContext.getString(R.string.msg_download_data) + "\n\n" +
                            mContext.getString(R.string.notify_network_charge);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle(title);
                    builder.setMessage(message);

                    builder.setPositiveButton(mContext.getString(R.string.bt_download), (dialog, which) -> {

                        Intent intent = new Intent(mContext, ScriptDownload.class);
                        intent.putExtra("down_script", "TRUTH");
                        intent.putExtra("lang_snm", curr_lang_snm);
                        ((Activity) mContext).startActivityForResult(intent, SCRIPT_DOWNLOAD);

                    });

                    builder.setNegativeButton(mContext.getString(R.string.bt_no), null);
                    builder.show();

                } else {
                    makeToast(mContext.getString(R.string.err_network));
                }
                break;
            default:
                break;
        }
        return false;
    }

    // item - 0: 스크립트, 1: 전체 오디오, 2: 오디오, 3: 전체 영상, 4: 영상
    private boolean onOptionsItemSelected2(int item, String data_status_cd, String truth_no, String mp3_version_cd,
                                           int position, String mov_data_status_cd, String mov_version_cd) {

        // Dispatches menu actions by item code and always returns false. Items 2 and 4 delegate
        // with flg_tab "1", so remote entries get a download prompt. Items 1 and 3 build the bulk
        // download dialogs. Item 0 checks for an existing script first.
        int status = Common.networkStatus(mContext);

        switch (item) {

            case 0:

                // Item 0 downloads only when the padded script file is missing; otherwise it
                // reports that the file is already downloaded.
                if ( !ScriptFileName(truth_no) ) {
                    onOptionsItemSelected1(item);
                } else {
                    makeToast(mContext.getResources().getString(R.string.already_file_downloaded));
                }

                break;

            case 2:

                onTruthButtonClick(data_status_cd, truth_no, mp3_version_cd, "1",
                        position, mov_data_status_cd, mov_version_cd);

                break;

            case 4:

                onTruthButtonClick1(data_status_cd, truth_no, mp3_version_cd, "1",
                        position, mov_data_status_cd, mov_version_cd);

                break;

            case 1:

                // An empty list gives err_data instead of a dialog, since there is nothing to
                // download in bulk.
                int lst_size = sItem.size();
                if ( lst_size == 0 ) {
                    makeToast(mContext.getResources().getString(R.string.err_data));
                    return false;
                }

                String title = "";

                if ( status > 0 ) {

                    title = mContext.getString(R.string.menu_all_download) + " " +
                            mContext.getString(R.string.msg_download_data) + "\n\n" +
                            mContext.getString(R.string.notify_network_charge);

                    String AppTitle = curr_lang_name.toLowerCase();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle(
                             mContext.getResources().getString(R.string.title_truth) + " [" + AppTitle + "]");
                     builder.setMessage(title);

                     // Both choices start AllMp3Download with target TRUTH and request code
                     // ALL_DOWNLOAD. The positive button sends all_down_yn true.
                     builder.setPositiveButton(
                         mContext.getString(R.string.bt_all_down), (dialog, which) -> {

                            Intent intent = new Intent(mContext, AllMp3Download.class);
                            intent.putExtra("target", "TRUTH");
                            intent.putExtra("lang_snm", curr_lang_snm);
                            intent.putExtra("lang_id", curr_lang_gb);
                            intent.putExtra("all_down_yn", true);
                            ((Activity) mContext).startActivityForResult(intent, ALL_DOWNLOAD);
                    });

                    // The neutral button, labelled by bt_not_exist_down, sends all_down_yn false.
                    builder.setNeutralButton(
                            mContext.getString(R.string.bt_not_exist_down), (dialog, which) -> {

                            Intent intent = new Intent(mContext, AllMp3Download.class);
                            intent.putExtra("target", "TRUTH");
                            intent.putExtra("lang_snm", curr_lang_snm);
                            intent.putExtra("lang_id", curr_lang_gb);
                            intent.putExtra("all_down_yn", false);

                           ((Activity) mContext).startActivityForResult(intent, ALL_DOWNLOAD);
                       });

                    builder.setNegativeButton(mContext.getString(R.string.bt_cancel), null);
                    builder.show();

                } else {

                    makeToast(mContext.getResources().getString(R.string.err_network));

                }

                break;

            case 3:
                // lst_size and title were declared in case 1. All cases of a switch share one
                // block scope, so case 3 reuses them by assignment.
                lst_size = sItem.size();
                if ( lst_size == 0 ) {
                    makeToast(mContext.getResources().getString(R.string.err_data));
                    return false;
                }

                if ( status > 0 ) {

                    title = mContext.getString(R.string.title_mov_down) + " " +
                            mContext.getString(R.string.msg_download_data) + "\n\n" +
                            mContext.getString(R.string.notify_network_charge);

                    String AppTitle = curr_lang_name.toLowerCase();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle(
                            mContext.getResources().getString(R.string.title_truth) + " [" + AppTitle + "]");
                    builder.setMessage(title);

                    builder.setPositiveButton(
                            mContext.getString(R.string.bt_all_down), (dialog, which) -> {

                            // Bulk video uses AllMp4Download without a target extra. Both of its
                            // choices pass request code ALL_DOWNLOAD, the same code as bulk audio.
                            Intent intent = new Intent(mContext, AllMp4Download.class);
                            intent.putExtra("lang_snm", curr_lang_snm);
                            intent.putExtra("lang_id", curr_lang_gb);
                            intent.putExtra("all_down_yn", true);

                           ((Activity) mContext).startActivityForResult(intent, ALL_DOWNLOAD);
                    });

                    builder.setNeutralButton(
                            mContext.getString(R.string.bt_not_exist_down), (dialog, which) -> {

                            Intent intent = new Intent(mContext, AllMp4Download.class);
                            intent.putExtra("lang_snm", curr_lang_snm);
                            intent.putExtra("lang_id", curr_lang_gb);
                            intent.putExtra("all_down_yn", false);

                            ((Activity) mContext).startActivityForResult(intent, ALL_DOWNLOAD);
                    });

                    builder.setNegativeButton(mContext.getString(R.string.bt_cancel), null);
                    builder.show();

                } else {

                    makeToast(mContext.getResources().getString(R.string.err_network));
                }

                break;
            default:
                break;
        }


        return false;
    }

    /**
     * Public entry into onTruthButtonClick with flg_tab "1", so a remote entry gets the download
     * prompt.
     */
    public void interTruthButtonClick(String data_status_cd, String truth_no, String mp3_version_cd,
                                      int position, String mov_data_status_cd, String mov_version_cd) {

        onTruthButtonClick(data_status_cd, truth_no, mp3_version_cd, "1", position, mov_data_status_cd, mov_version_cd);
    }

    /**
     * Decides what tapping an entry's audio or script does. Local statuses 1 to 3 open
     * SubTruthView after checking that the expected files exist, and offer a download when one is
     * missing. Remote statuses 4 and 7 build an audio download prompt, and flg_tab decides whether
     * it is shown. Any other status falls through and nothing happens.
     */
    private void onTruthButtonClick(final String data_status_cd, final String truth_no, final String mp3_version_cd, String flg_tab,
                                    int position, String mov_data_status_cd, String mov_version_cd) {

        String temp_truth_no  = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
        String MP3_file_nm    = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _MP3_FILE_EXT;
        String SCRIPT_file_nm = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _SCRIPT_FILE_EXT;

        String body   = "";
        String title  = "";

        if ( data_status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST )
                || data_status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST)
                || data_status_cd.equals(DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST)) {

            // 파일 유무 체킹
            if ( data_status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST) || data_status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_NOT_EXIST) ) {

                // Statuses 1 and 2 claim local audio, so a missing mp3 is treated as an error and
                // a fresh download is offered.
                File filePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + MP3_file_nm);

                if ( !filePath.exists() ) {

                    body  = mContext.getString(R.string.err_file_not_found) + "\n" +
                            mContext.getString(R.string.msg_download_data)  + "\n\n" +
                            mContext.getString(R.string.notify_network_charge);

                    title = mContext.getString(R.string.title_audio_down);

                    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(mContext);
                    final String e_title = getTitle(position);

                    downloadDialog.setTitle(e_title);
                    downloadDialog.setMessage(title + " " + body);

                    downloadDialog.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, which) -> {

                        int status = Common.networkStatus(mContext);
                        if (status > 0) {

                            Intent intent = new Intent(mContext, Mp3Download2.class);
                            intent.putExtra("truth_no",      truth_no);
                            intent.putExtra("mp3_version_cd",mp3_version_cd);
                            intent.putExtra("fileName",      MP3_file_nm);
                            intent.putExtra("lang_snm",      curr_lang_snm);
                            intent.putExtra("lang_id",       curr_lang_gb);
                            intent.putExtra("elohim_title",   e_title);

                            ((Activity) mContext).startActivityForResult(intent, MP3_DOWNLOAD);

                        } else {
                            makeToast(mContext.getResources().getString(R.string.err_network));
                        }

                    });

                    // No still opens the viewer without the audio, unless Common.CheckSessionValid
                    // returns true. In that case the code shows session_timeout and finishes the
                    // host screen: SearchViewMain in search mode, TruthMain otherwise.
                    downloadDialog.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {
                        if ( Common.CheckSessionValid(mContext)) {

                            makeToast(mContext.getResources().getString(R.string.session_timeout));
                            if ( "SEARCH".equals(interConnect)) {
                                ((SearchViewMain) mContext).finish();
                            } else {
                                ((TruthMain) mContext).finish();
                            }

                        } else {
                            startSubView(SCRIPT_file_nm, MP3_file_nm, curr_lang_snm);
                        }
                    });

                    downloadDialog.show();

                    return;

                }

            }

            // Statuses 1 and 3 claim a local script. If it is missing, this prompt offers the
            // script download and is titled with title_script_down rather than the entry title.
            if (data_status_cd.equals(DATA_STATUS_LOCAL_MP3_EXIST_SCRIPT_EXIST ) || data_status_cd.equals(DATA_STATUS_LOCAL_MP3_NOT_EXIST_SCRIPT_EXIST) ) {

                File filePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + SCRIPT_file_nm);

                if ( !filePath.exists() ) {

                    body  = mContext.getString(R.string.err_file_not_found) + "\n" +
                            mContext.getString(R.string.msg_download_data)  + "\n\n" +
                            mContext.getString(R.string.notify_network_charge);

                    title = mContext.getString(R.string.title_script_down);

                    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(mContext);

                    downloadDialog.setTitle(title);
                    downloadDialog.setMessage(body);

                    downloadDialog.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, which) -> {

                        int status = Common.networkStatus(mContext);
                        if (status > 0) {

                            Intent intent = new Intent(mContext, ScriptDownload.class);
                            intent.putExtra("lang_snm",curr_lang_snm);
                            intent.putExtra("down_script","TRUTH");

                            ((Activity)mContext).startActivityForResult(intent, SCRIPT_DOWNLOAD);

                        } else {
                            makeToast(mContext.getResources().getString(R.string.err_network));
                        }

                    });

                    downloadDialog.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {
                        if ( Common.CheckSessionValid(mContext)) {

                            makeToast(mContext.getResources().getString(R.string.session_timeout));
                            if ( "SEARCH".equals(interConnect)) {
                                ((SearchViewMain) mContext).finish();
                            } else {
                                ((TruthMain) mContext).finish();
                            }

                        } else {
                            startSubView(SCRIPT_file_nm, MP3_file_nm, curr_lang_snm);
                        }
                    });

                    downloadDialog.show();

                    return;
                }
            }

            // The claimed files are present, so the same session rule decides between finishing
            // the host and opening the viewer.
            if ( Common.CheckSessionValid(mContext)) {

                makeToast(mContext.getResources().getString(R.string.session_timeout));

                if ( "SEARCH".equals(interConnect)) {
                    ((SearchViewMain) mContext).finish();
                } else {
                    ((TruthMain) mContext).finish();
                }

            } else {
                startSubView(SCRIPT_file_nm, MP3_file_nm, curr_lang_snm);
            }

        } else if (data_status_cd.equals(DATA_STATUS_REMOTE_MP3_EXIST_SCRIPT_EXIST) || data_status_cd.equals(DATA_STATUS_REMOTE_MP3_EXIST_LOCAL_MP3_NOT_EXIST)) {

            // Remote-only audio always has a prompt built, but whether it appears depends on
            // flg_tab below.
            title = mContext.getString(R.string.title_audio_down);
            body  = mContext.getString(R.string.msg_download_data) + "\n\n" +
                    mContext.getString(R.string.notify_network_charge);

            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(mContext);
            final String e_title = getTitle(position);

            downloadDialog.setTitle(e_title);
            downloadDialog.setMessage(title + " " + body);

            downloadDialog.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, which) -> {

                int status = Common.networkStatus(mContext);
                if (status > 0) {

                    Intent intent = new Intent(mContext, Mp3Download2.class);
                    intent.putExtra("truth_no",      truth_no);
                    intent.putExtra("mp3_version_cd",mp3_version_cd);
                    intent.putExtra("fileName",      MP3_file_nm);
                    intent.putExtra("lang_snm",      curr_lang_snm);
                    intent.putExtra("lang_id",       curr_lang_gb);
                    intent.putExtra("elohim_title",   e_title);

                    ((Activity) mContext).startActivityForResult(intent, MP3_DOWNLOAD);

                } else {
                    makeToast(mContext.getResources().getString(R.string.err_network));
                }

            });

            downloadDialog.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {

            });

            // "1", from download actions, shows the prompt. "2", from a row tap or Open, avoids
            // prompting and instead opens the menu when neither file exists or the viewer when
            // either exists. Any other value does nothing.
            if ( "1".equals(flg_tab) ) {

                downloadDialog.show();

            } else if ( "2".equals(flg_tab) ) {

                File scriptFilePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + SCRIPT_file_nm);
                File MP3FilePath    = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + MP3_file_nm);

                if (!scriptFilePath.exists() && !MP3FilePath.exists()) {
                    commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                } else {
                    startSubView(SCRIPT_file_nm, MP3_file_nm, curr_lang_snm);
                }
            }
        }

    }

    /**
     * Video counterpart of onTruthButtonClick. A local movie status plays the mp4 if it is on disk
     * and otherwise prompts a fresh download. The update status opens commonUpdateDialog1. The
     * remote-only status prompts, or for flg_tab "2" plays the file or opens the menu. Other
     * statuses do nothing.
     */
    private void onTruthButtonClick1(final String data_status_cd, final String truth_no, final String mp3_version_cd,
                                     String flg_tab, int position, String mov_data_status_cd, String mov_version_cd) {

        String temp_truth_no = truth_no.length() == 1 ? ("0" + truth_no) : truth_no;
        String MP4_file_nm   = _TRUTH_FILE_NM + curr_lang_snm + temp_truth_no + _MP4_FILE_EXT;

        String body   = "";
        String title  = "";

        if ( mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST )
                || mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST_UPDATE) ) {

            if ( mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST) ) {

                // Only the local status checks the disk; the update status goes to its dialog in
                // the branch below.
                File filePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + MP4_file_nm);

                if ( !filePath.exists() ) {

                    body  = mContext.getString(R.string.err_file_not_found) + "\n" +
                            mContext.getString(R.string.msg_download_data)  + "\n\n" +
                            mContext.getString(R.string.notify_network_charge);

                    title = mContext.getString(R.string.title_mov_down);

                    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(mContext);
                    final String e_title = getTitle(position);

                    downloadDialog.setTitle(e_title);
                    downloadDialog.setMessage(title + " " + body);

                    downloadDialog.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, which) -> {

                        int status = Common.networkStatus(mContext);

                        if ( status > 0 ) {

                            Intent intent = new Intent(mContext, Mp4Download2.class);
                            intent.putExtra("truth_no",truth_no);
                            intent.putExtra("mov_version_cd",mov_version_cd);
                            intent.putExtra("fileName",MP4_file_nm);
                            intent.putExtra("lang_snm",curr_lang_snm);
                            intent.putExtra("lang_id",curr_lang_gb);
                            intent.putExtra("elohim_title", e_title);

                            ((Activity) mContext).startActivityForResult(intent, MP4_DOWNLOAD);

                        } else {
                            makeToast(mContext.getResources().getString(R.string.err_network));
                        }
                    });

                    // No applies the same session rule as the audio path before starting the
                    // player.
                    downloadDialog.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {

                        if ( Common.CheckSessionValid(mContext)) {

                            makeToast(mContext.getResources().getString(R.string.session_timeout));
                            if ( "SEARCH".equals(interConnect)) {
                                ((SearchViewMain) mContext).finish();
                            } else {
                                ((TruthMain) mContext).finish();
                            }

                        } else {
                            startMovView(MP4_file_nm, curr_lang_snm);
                        }
                    });

                    downloadDialog.show();

                    return;
                }

            } else if (mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_EXIST_UPDATE)) {

                // An update offer replaces playback here, and declining it in commonUpdateDialog1
                // plays nothing.
                commonUpdateDialog1(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);

                return;
            }

            // Reached only for the local status with the file present, since the missing-file and
            // update cases return above.
            startMovView(MP4_file_nm, curr_lang_snm);

        } else if (mov_data_status_cd.equals(DATA_STATUS_REMOTE_MOV_EXIST_LOCAL_MOV_NOT_EXIST)) {

            title = mContext.getString(R.string.title_mov_down);
            body  = mContext.getString(R.string.msg_download_data) + "\n\n" +
                    mContext.getString(R.string.notify_network_charge);

            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(mContext);
            final String e_title = getTitle(position);

            downloadDialog.setTitle(e_title);
            downloadDialog.setMessage(title + " " + body);

            downloadDialog.setPositiveButton(mContext.getString(R.string.bt_yes), (dialog, which) -> {

                int status = Common.networkStatus(mContext);

                if ( status > 0 ) {

                    Intent intent = new Intent(mContext, Mp4Download2.class);
                    intent.putExtra("truth_no",truth_no);
                    intent.putExtra("mov_version_cd",mov_version_cd);
                    intent.putExtra("fileName",MP4_file_nm);
                    intent.putExtra("lang_snm",curr_lang_snm);
                    intent.putExtra("lang_id",curr_lang_gb);
                    intent.putExtra("elohim_title", e_title);

                    ((Activity) mContext).startActivityForResult(intent, MP4_DOWNLOAD);

                } else {
                    makeToast(mContext.getResources().getString(R.string.err_network));
                }
            });

            downloadDialog.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {

            });

            // With flg_tab "2", the movie plays only if the mp4 is already on disk; otherwise the
            // menu opens.
            if ( "1".equals(flg_tab) ) {

                downloadDialog.show();

            } else if ( "2".equals(flg_tab) ) {

                File filePath = new File(Common.MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/truth/" + MP4_file_nm);

                if ( !filePath.exists() ) {
                    commonDialogPop(data_status_cd, truth_no, mp3_version_cd, position, mov_data_status_cd, mov_version_cd);
                } else {
                    startMovView(MP4_file_nm, curr_lang_snm);
                }
            }
        }

    }

    /**
     * Starts the script and audio viewer with both file names and the language, then closes any
     * open menu through setCreate.
     */
    private void startSubView(String scriptFile, String audioFile, String lang) {

        Intent intent = new Intent(mContext, SubTruthView.class);

        intent.putExtra("script_file_nm",scriptFile);
        intent.putExtra("mp3_file_nm",audioFile);
        intent.putExtra("lang_snm",lang);

        mContext.startActivity(intent);
        setCreate();

    }

    /**
     * Starts GrowingMovView with target TRUTH and the mp4 name, then closes any open menu through
     * setCreate.
     */
    private void startMovView(String movFile, String lang) {

        Intent intent = new Intent(mContext, GrowingMovView.class);

        intent.putExtra("lang_snm",lang);
        intent.putExtra("mp4_file_nm",movFile);
        intent.putExtra("target","TRUTH");

        mContext.startActivity(intent);

        setCreate();
    }

    /**
     * Long toast centred on the screen; every toast this adapter shows goes through it.
     */
    public void makeToast(String msg) {

        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Closes the menu held in alertDialog if one was ever created; before any menu is opened it
     * does nothing. The field keeps its reference afterwards.
     */
    public void setCreate() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.dismiss();
        }
    }

    /**
     * Uses the position as the id, so an id follows the list position rather than the entry.
     */
    public long getItemId(int position) {
        return position;
    }

}
