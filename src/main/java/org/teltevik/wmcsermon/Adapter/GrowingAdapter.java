/*
 * Feeds a list of growing items, each a HashMap of string status and version codes, and drives a
 * per-item menu for four media kinds: pdf, mp4, html text and mp3. A row tap or its download
 * button reaches commonDialog, which stores the row index, builds an AlertDialog and either wires
 * it through create or, on the mp4_view path, goes straight to onOptionsItemSelected. That method
 * uses the media number and status code to choose between opening a local file, asking to download
 * through dialogPush, and asking to update through commonUpdateDialog. The m_*_status_cd fields
 * carry the open menu's statuses between these steps.
 */
package org.teltevik.wmcsermon.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import org.teltevik.wmcsermon.Activity.GrowingMain;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.PdfView;
import org.teltevik.wmcsermon.sub.PdfView1;
import org.teltevik.wmcsermon.sub.SubView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllGrowingPerDownload;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.CustomTypefaceSpan;
import org.teltevik.wmcsermon.util.GrowingFileDownload;

/**
 * Rows are of two kinds. Separator rows have their positions recorded in mSeparatorsSet and carry
 * only a "header" key. Item rows carry the status, version and title keys read in getView. Many
 * paths cast context to GrowingMain or Activity, so the adapter expects to be built with a
 * GrowingMain as its context.
 */
public class GrowingAdapter extends BaseAdapter {

    final private LayoutInflater mInflater;
    /**
     * This is the caller's list itself, held by reference. addSeparatorItem appends to it, and
     * getCount, getItem and getView read it, so entries the caller adds show up after
     * notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, Object>> sItem;
    private final Context context;
    /**
     * Holds the menu dialog most recently built by commonDialog and is replaced on every
     * commonDialog call. It stays null until the first call. setCreate and the menu's close button
     * act on whichever dialog it holds when they run.
     */
    public AlertDialog alertDialog;

    /**
     * Positions in sItem of separator rows, each recorded as sItem.size() - 1 when that separator
     * is appended. The positions are not adjusted afterwards, so rows must only be added at the
     * end for them to stay correct. getItemViewType looks positions up here.
     */
    private final TreeSet<Integer> mSeparatorsSet = new TreeSet<>();
    /**
     * Short language code used throughout. It picks the right-to-left row layouts for "ara" and
     * "urd", fonts for seven codes, the French wording for "fre" and the label layout for "kor".
     * It also forms the middle of every file name, as in growing_eng07.pdf.
     */
    public String curr_lang_snm = "eng";
    /**
     * Numeric language id, passed as the lang_id extra to the download activities and to
     * AcademyDBComm.updateMP4forTrasch after a delete.
     */
    public int curr_lang_gb = 2;
    public String curr_lang_name = "English";
    /**
     * Statuses of the four media of the item whose menu is open, copied in commonDialog before
     * create runs. Menu listeners read these fields when clicked, not the values create received.
     * They change to "2" after a delete and to "1" once a download activity is started, so later
     * taps in the same menu follow those changes.
     */
    public String m_pdf_status_cd, m_mp4_status_cd, m_text_status_cd, m_audio_status_cd;
    /**
     * Passed to GrowingMain.setTarget at the start of every row tap and download-button tap,
     * before anything else in those listeners runs.
     */
    public String mTarget = "";
    /**
     * Dataset kind set by the owner. "GROWING" changes what a row tap does, "PREACHING" lets the
     * mp4 status count toward the row's status badge, and the value is passed on to SubView as
     * dataset_type. It starts empty, and then neither special case applies.
     */
    public String mDataset_type = "";

    /**
     * View type codes returned by getItemViewType and tested in getView.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;

    /**
     * Status codes compared with the item's status strings. Being final fields set from constant
     * strings, they are constant variables, which lets them serve as case labels in the switch
     * statements of create and onOptionsItemSelected. As the code uses them, "1" leads to opening
     * a local file, "2" to a download prompt, "4" to an update prompt and "3" hides the medium.
     * For mp4, "9" starts another activity.
     */
    private final String G_DATA_STATUS_1 = "1";
    private final String G_DATA_STATUS_2 = "2";
    private final String G_DATA_STATUS_3 = "3";
    private final String G_DATA_STATUS_4 = "4";
    private final String G_DATA_STATUS_9 = "9";

    /**
     * Request codes given to startActivityForResult. dialogPush and commonUpdateDialog also
     * compare the code they used against these to decide which m_*_status_cd field to set to "1".
     * ONE_ALL_DOWNLOAD is used only for the all-download activity and sets no status here.
     */
    private final int SCRIPT_DOWNLOAD = 100;
    private final int MP4_DOWNLOAD = 200;
    private final int TEXT_DOWNLOAD = 400;
    private final int ONE_ALL_DOWNLOAD = 500;
    private final int AUDIO_DOWNLOAD = 600;
    /**
     * True only while an open-button listener's call to onOptionsItemSelected is running.
     * commonUpdateDialog builds its dialog inside that call and reads this flag to choose what its
     * No button does.
     */
    private boolean btn_open_update_flag;

    /**
     * Uses the field defaults for language: code "eng", id 2 and name "English".
     */
    public GrowingAdapter(LayoutInflater mInflater, Context context, ArrayList<HashMap<String, Object>> sItem) {

        this.mInflater = mInflater;
        this.context = context;
        this.sItem = sItem;

    }

    /**
     * Sets the language code and id; curr_lang_name keeps its default.
     */
    public GrowingAdapter(LayoutInflater mInflater, Context context, ArrayList<HashMap<String, Object>> sItem, String curr_lang_snm, int curr_lang_gb) {

        this.mInflater = mInflater;
        this.sItem = sItem;
        this.context = context;

        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;

    }

    /**
     * Sets the language code, id and display name.
     */
    public GrowingAdapter(LayoutInflater mInflater, Context context, ArrayList<HashMap<String, Object>> sItem, String curr_lang_snm, int curr_lang_gb, String curr_lang_name) {

        this.mInflater = mInflater;
        this.sItem = sItem;
        this.context = context;

        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;
        this.curr_lang_name = curr_lang_name;

    }

    /**
     * Counts separator rows as well as item rows, since both live in sItem.
     */
    @Override
    public int getCount() {
        return sItem.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return sItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the item when rows
        // change order.
        return position;
    }

    /**
     * Appends a header row and records its position. If the list already holds 5 rows, the new row
     * lands at position 5 and 5 goes into mSeparatorsSet. notifyDataSetChanged then asks the list
     * to redraw.
     */
    public void addSeparatorItem(final String header) {
        HashMap<String, Object> addInfo = new HashMap<>();
        addInfo.put("header", header);
        sItem.add(addInfo);
        mSeparatorsSet.add(sItem.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Whichever branch runs, the value returned is the text of GROWING_title, or "" when that key
     * is absent. create, dialogPush and commonUpdateDialog pass it through Common.fromHtml before
     * display.
     */
    public String getTitle(int position) {

        Typeface nsFont = null;
        HashMap<String, Object> map;

        map = sItem.get(position);

        // Resources.getFont(int) needs API 26, and these checks accept only levels above 26. Seven
        // language codes map to bundled fonts. Any other code, or an older device, leaves nsFont
        // null, so the plain-text branch runs.
        if ("urd".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

            nsFont = context.getResources().getFont(R.font.jameelnoorinastaleeqregular);

        } else if ("cam".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

            nsFont = context.getResources().getFont(R.font.khmerosbattambang);

        } else if ("bae".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

            nsFont = context.getResources().getFont(R.font.notoserifbengaliregular);

        } else if ("kan".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

            nsFont = context.getResources().getFont(R.font.notoserifkannadaregular);

        } else if ("sin".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

            nsFont = context.getResources().getFont(R.font.notoserifsinhalaregular);

        } else if ("tam".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

            nsFont = context.getResources().getFont(R.font.meeralnimairegular);

        } else if ("tel".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

            nsFont = context.getResources().getFont(R.font.sreekrushnadevaraya);

        }

        SpannableString s = new SpannableString(map.get("GROWING_title") != null ? map.get("GROWING_title").toString() : "");

        // TypefaceSpan(Typeface) exists from API 28 (P), so on API 27 a font can be loaded but
        // this branch is skipped. Example: "urd" on API 27 gives a non-null nsFont but fails the P
        // check, so the CustomTypefaceSpan branch below runs instead.
        if (("urd".equals(curr_lang_snm) || "cam".equals(curr_lang_snm) || "bae".equals(curr_lang_snm) ||
                "kan".equals(curr_lang_snm) || "sin".equals(curr_lang_snm) || "tam".equals(curr_lang_snm) ||
                "tel".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (nsFont != null)) {

            s.setSpan(new TypefaceSpan(nsFont), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s.toString();

        } else if (nsFont != null) {

            s.setSpan(new CustomTypefaceSpan("", nsFont), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s.toString();

        } else {

            return (map.get("GROWING_title") != null ? map.get("GROWING_title").toString() : "");

        }

    }

    /**
     * Returns the row's difficulty_level as a String, or "" when absent. create and the delete
     * dialogs prefix titles with it, as in "2. Title".
     */
    public String getDifficulty_level(int position) {

        HashMap<String, Object> map;

        map = sItem.get(position);

        return (map.get("difficulty_level") != null ? map.get("difficulty_level").toString() : "");

    }

    public void setStatus(int position, String title) {

        HashMap<String, Object> map;

        map = sItem.get(position);

    }

    /**
     * Separators are found by position in mSeparatorsSet; every other position is an item row.
     */
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Builds a new row view on each call rather than reusing convertView for the two known types.
     * Item rows read these keys with toString, so each must be present and non-null or a
     * NullPointerException is thrown: pdf_status_cd, text_status_cd, mp4_status_cd,
     * audio_status_cd, GROWING_NO, mp3_version_cd, GROWING_VERSION, text_version,
     * audio_version_cd, label_growing_no and GROWING_title.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view;
        HashMap<String, Object> map;

        int rowType = getItemViewType(position);
        String pdf_status_cd, text_status_cd, mp4_status_cd, growing_no, audio_version_cd, mp3_version_cd;
        String growing_version, text_version;
        String audio_status_cd;

        if (rowType == TYPE_ITEM) {

            // Arabic and Urdu codes get the right-aligned row layout. The same test at the layout
            // lookup below picks layout_row_right to match, so the two tests need to stay
            // identical.
            if ("ara".equals(curr_lang_snm) || ("urd".equals(curr_lang_snm))) {

                view = mInflater.inflate(R.layout.growing_list_row_right, parent, false);

            } else {

                view = mInflater.inflate(R.layout.growing_list_row, parent, false);

            }

            map = sItem.get(position);

            pdf_status_cd = map.get("pdf_status_cd").toString();
            text_status_cd = map.get("text_status_cd").toString();
            mp4_status_cd = map.get("mp4_status_cd").toString();
            audio_status_cd = map.get("audio_status_cd").toString();

            growing_no = map.get("GROWING_NO").toString();
            mp3_version_cd = map.get("mp3_version_cd").toString();

            growing_version = map.get("GROWING_VERSION").toString();
            text_version = map.get("text_version").toString();
            audio_version_cd = map.get("audio_version_cd").toString();

            RelativeLayout layout = null;
            if ("ara".equals(curr_lang_snm) || ("urd".equals(curr_lang_snm))) {

                layout = view.findViewById(R.id.layout_row_right);

            } else {

                layout = view.findViewById(R.id.layout_row);

            }

            // The listener captures this row's status strings as they were when the row was bound.
            // A later change to the map shows only after the row is rebuilt.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((GrowingMain) context).setTarget(mTarget);

                    // These are copies of effectively final locals of getView, so each listener
                    // works with the values of its own row.
                    String GROWING_NO = growing_no;
                    String pdf_st_cd = pdf_status_cd;
                    String txt_st_cd = text_status_cd;
                    String mp4_st_cd = mp4_status_cd;
                    String mp3_st_cd = audio_status_cd;

                    String GROWING_VERSION = growing_version;
                    String text_version_cd = text_version;

                    int v_position = position;

                    // A true result from Common.CheckSessionValid is handled here as an expired
                    // session. A toast is shown, the GrowingMain activity is finished and no menu
                    // opens.
                    if (Common.CheckSessionValid(context)) {

                        makeToast(context.getResources().getString(R.string.session_timeout));
                        ((GrowingMain) context).finish();

                    } else if (mDataset_type.equals("GROWING") && pdf_status_cd.equals(G_DATA_STATUS_3) && !mp4_status_cd.equals(G_DATA_STATUS_3)) {

                        // On the GROWING dataset, pdf status "3" with any other mp4 status skips
                        // the menu. The row goes to the mp4 handling in onOptionsItemSelected
                        // through the mp4_view type.
                        commonDialog("mp4_view", GROWING_NO, pdf_st_cd, txt_st_cd, mp4_st_cd, GROWING_VERSION,
                                text_version_cd, mp3_version_cd, v_position, mp3_st_cd, audio_version_cd);

                    } else if (mDataset_type.equals("GROWING") && pdf_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3)) {

                        // When both pdf and mp4 are "3" on the GROWING dataset, a tap only writes
                        // a debug log line and opens nothing.
                        Log.d("GrowingAdapter", "GrowingAdapter");

                    } else {

                        // All other cases, including every non-GROWING dataset, open the full
                        // menu.
                        commonDialog("pdf_view", GROWING_NO, pdf_st_cd, txt_st_cd, mp4_st_cd, GROWING_VERSION,
                                text_version_cd, mp3_version_cd, v_position, mp3_st_cd, audio_version_cd);

                    }

                }
            });

            TextView txt_no = view.findViewById(R.id.txt_num);
            TextView txt_title = view.findViewById(R.id.txt_growing_title);

            if ("ara".equals(curr_lang_snm) || ("urd".equals(curr_lang_snm))) {

                // Right-to-left rows put the dot first, so label "5" shows as ".5" here and as
                // "5." in other languages.
                txt_no.setText(".".concat(map.get("label_growing_no").toString()));

            } else {

                txt_no.setText(map.get("label_growing_no").toString().concat("."));

            }

            // Uses the same font table as getTitle, applied directly to the TextView. A language
            // without an entry keeps the layout's typeface.
            if ("urd".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_title.setTypeface(context.getResources().getFont(R.font.jameelnoorinastaleeqregular));

            } else if ("cam".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_title.setTypeface(context.getResources().getFont(R.font.khmerosbattambang));

            } else if ("bae".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_title.setTypeface(context.getResources().getFont(R.font.notoserifbengaliregular));

            } else if ("kan".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_title.setTypeface(context.getResources().getFont(R.font.notoserifkannadaregular));

            } else if ("sin".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_title.setTypeface(context.getResources().getFont(R.font.notoserifsinhalaregular));

            } else if ("tam".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_title.setTypeface(context.getResources().getFont(R.font.meeralnimairegular));

            } else if ("tel".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_title.setTypeface(context.getResources().getFont(R.font.sreekrushnadevaraya));

            }

            String title = map.get("GROWING_title").toString();

            // The title passes through Common.fromHtml, so markup in it is rendered rather than
            // shown as literal text.
            txt_title.setText(Common.fromHtml(title));

            TextView txt_topic_title = view.findViewById(R.id.txt_topic_title);

            // The subtitle gets the same per-language font as the title.
            if ("urd".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_topic_title.setTypeface(context.getResources().getFont(R.font.jameelnoorinastaleeqregular));

            } else if ("cam".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_topic_title.setTypeface(context.getResources().getFont(R.font.khmerosbattambang));

            } else if ("bae".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_topic_title.setTypeface(context.getResources().getFont(R.font.notoserifbengaliregular));

            } else if ("kan".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_topic_title.setTypeface(context.getResources().getFont(R.font.notoserifkannadaregular));

            } else if ("sin".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_topic_title.setTypeface(context.getResources().getFont(R.font.notoserifsinhalaregular));

            } else if ("tam".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_topic_title.setTypeface(context.getResources().getFont(R.font.meeralnimairegular));

            } else if ("tel".equals(curr_lang_snm) && (Build.VERSION.SDK_INT > 26)) {

                txt_topic_title.setTypeface(context.getResources().getFont(R.font.sreekrushnadevaraya));

            }

            // A missing sub_title or difficulty_level shows as empty text instead of throwing,
            // unlike the keys read with toString above.
            txt_topic_title.setText(map.get("sub_title") != null ? map.get("sub_title").toString() : "");

            TextView difficulty_level = view.findViewById(R.id.txt_difficulty_level);
            difficulty_level.setText(map.get("difficulty_level") != null ? map.get("difficulty_level").toString() : "");

            // 신규/업데이트 자료 여부에 따라 위첨자 아이콘을 표시한다.
            ImageView btn_dataStatus = view.findViewById(R.id.btn_dataStatus);

            // Branch order decides the badge, and the first match wins. Example: on a GROWING
            // dataset with all four statuses "1", the first branch fails because it needs
            // PREACHING. The "2", "4" and both "3" branches also fail, so the final else hides the
            // badge and switches the row background to listviewnobg.
            if (pdf_status_cd.equals(G_DATA_STATUS_1) &&
                    (text_status_cd.equals(G_DATA_STATUS_1) && audio_status_cd.equals(G_DATA_STATUS_1) && mDataset_type.equals("PREACHING") && mp4_status_cd.equals(G_DATA_STATUS_1))) {

                // PDF, mp3, txt, mp4 파일이 존재하며 업데이트하지 않음을 의미 ==> 위첨자를 표시하지 않음.
                btn_dataStatus.setVisibility(View.GONE);

            } else if (pdf_status_cd.equals(G_DATA_STATUS_2) || text_status_cd.equals(G_DATA_STATUS_2) || audio_status_cd.equals(G_DATA_STATUS_2) || (mDataset_type.equals("PREACHING") && mp4_status_cd.equals(G_DATA_STATUS_2))) {

                // 신규 자료가 있음을 보여줌(다운로드 받지 않음 표시)
                btn_dataStatus.setVisibility(View.VISIBLE);
                // Any "2" among pdf, text and audio, or an mp4 "2" on PREACHING, shows the new
                // badge, even when other media are "4".
                btn_dataStatus.setBackgroundResource(R.drawable.icon_new);

            } else if (pdf_status_cd.equals(G_DATA_STATUS_4) || text_status_cd.equals(G_DATA_STATUS_4) || audio_status_cd.equals(G_DATA_STATUS_4) || (mDataset_type.equals("PREACHING") && mp4_status_cd.equals(G_DATA_STATUS_4))) {

                // 업데이트 자료가 있음을 보여줌 => 업데이트 되었으므로 다시 다운로드 받아야 서비스를 받을 수 있음
                btn_dataStatus.setVisibility(View.VISIBLE);
                // Reached only when no counted status is "2", so a "4" shows the update badge.
                btn_dataStatus.setBackgroundResource(R.drawable.icon_up);

            } else if (pdf_status_cd.equals(G_DATA_STATUS_1) && (text_status_cd.equals(G_DATA_STATUS_3) || audio_status_cd.equals(G_DATA_STATUS_3) || mp4_status_cd.equals(G_DATA_STATUS_3))) {

                // A present pdf with some other medium at "3" hides the badge but keeps the row
                // background, unlike the final else.
                btn_dataStatus.setVisibility(View.GONE);

            } else if (mp4_status_cd.equals(G_DATA_STATUS_1) && (text_status_cd.equals(G_DATA_STATUS_3) || audio_status_cd.equals(G_DATA_STATUS_3) || pdf_status_cd.equals(G_DATA_STATUS_3))) {

                // The same applies to a present mp4 when the pdf or another medium is "3".
                btn_dataStatus.setVisibility(View.GONE);

            } else {

                btn_dataStatus.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.listviewnobg);

            }

            // 다운로드 버튼을 처리한다.
            ImageButton download_button = view.findViewById(R.id.btn_download);
            // This adapter only ever hides txt_progress; it never writes text into it.
            TextView txt_progress = view.findViewById(R.id.txt_progress);

            // An empty tag means the button opens the menu as a view; branches below set "down"
            // when a medium needs fetching. Both tags open the same menu, because commonDialog
            // only singles out the mp4_view type.
            download_button.setTag("");
            download_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((GrowingMain) context).setTarget(mTarget);

                    String GROWING_NO = growing_no;
                    String pdf_st_cd = pdf_status_cd;
                    String txt_st_cd = text_status_cd;
                    String mp4_st_cd = mp4_status_cd;
                    String mp3_st_cd = audio_status_cd;

                    String GROWING_VERSION = growing_version;
                    String text_version_cd = text_version;

                    int v_position = position;

                    // A null tag, like an empty one, leads to the view type.
                    if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                        commonDialog("down", GROWING_NO, pdf_st_cd, txt_st_cd, mp4_st_cd, GROWING_VERSION,
                                text_version_cd, mp3_version_cd, v_position, mp3_st_cd, audio_version_cd);

                    } else {

                        commonDialog("view", GROWING_NO, pdf_st_cd, txt_st_cd, mp4_st_cd, GROWING_VERSION,
                                text_version_cd, mp3_version_cd, v_position, mp3_st_cd, audio_version_cd);

                    }

                }
            });

            // The first match wins, so any "1" outranks "2" and "4", and the pdf status is not
            // consulted. Example: text "1", mp4 "2", audio "4" fails the all-"1" test and matches
            // the any-"1" branch, giving btn_etc with tag "down". Text "3", mp4 "3", audio "2"
            // falls to the "2" branch and shows bn_down.
            if (text_status_cd.equals(G_DATA_STATUS_1) && mp4_status_cd.equals(G_DATA_STATUS_1) && audio_status_cd.equals(G_DATA_STATUS_1)) {

                download_button.setImageResource(R.drawable.btn_etc);

            } else if (text_status_cd.equals(G_DATA_STATUS_1) || mp4_status_cd.equals(G_DATA_STATUS_1) || audio_status_cd.equals(G_DATA_STATUS_1)) {

                download_button.setImageResource(R.drawable.btn_etc);
                download_button.setTag("down");

            } else if (text_status_cd.equals(G_DATA_STATUS_2)	|| mp4_status_cd.equals(G_DATA_STATUS_2) || audio_status_cd.equals(G_DATA_STATUS_2)) {

                download_button.setImageResource(R.drawable.bn_down);
                download_button.setTag("down");

            } else if (text_status_cd.equals(G_DATA_STATUS_4)	|| mp4_status_cd.equals(G_DATA_STATUS_4)|| audio_status_cd.equals(G_DATA_STATUS_4)) {

                download_button.setImageResource(R.drawable.bn_down);
                download_button.setTag("down");

            } else if (text_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3) && audio_status_cd.equals(G_DATA_STATUS_3)) {

                // With text, mp4 and audio all "3", the button and progress text disappear. The
                // row itself keeps its tap listener.
                download_button.setVisibility(View.GONE);
                txt_progress.setVisibility(View.GONE);

            } else {

                // Remaining combinations keep the etc icon with an empty tag. Example: mp4 "9"
                // with text and audio "3" matches no earlier branch.
                download_button.setImageResource(R.drawable.btn_etc);
                txt_progress.setVisibility(View.GONE);

            }

        } else if (rowType == TYPE_SEPARATOR) {

            // Separator rows inflate list_header with no parent, so layout attributes on the
            // header's root are not applied against the list. The row only needs its "header"
            // text.
            view = mInflater.inflate(R.layout.list_header, null);
            map = sItem.get(position);

            String step = map.get("header").toString();
            TextView txt_step  = view.findViewById(R.id.txt_step);
            txt_step.setText(step);

        } else {

            view = convertView;

        }

        return view;

    }

    // growing에 대한 메뉴 선택 시 각 항목에 대한 처리를 위한 공통 dialog type
    public void commonDialog(String type, String GROWING_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String GROWING_VERSION,
                             String text_version_cd, String mp3_version_cd, int v_position, String mp3_status_cd, String audio_version_cd) {

        // Stores the tapped position as ListIndex in the wmc_sermon preferences. apply updates the
        // in-memory preferences at once and writes to disk in the background.
        SharedPreferences pref = context.getSharedPreferences("wmc_sermon", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putInt("ListIndex", v_position);
        editor.apply();

        // Every file path built later in this class starts from Common.MY_STORAGE_PATH, which is
        // reloaded from preferences each time a menu opens.
        Common.MY_STORAGE_PATH = pref.getString("ext_staorage_path", "");

        // A fresh menu view and dialog are made on each call. GrowingMain receives the dialog
        // through setCloseDialog before anything is shown.
        View dialog_view = LayoutInflater.from(context).inflate(R.layout.preaching_sub_menu, null);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setView(dialog_view);
        alertDialog = dlg.create();
        ((GrowingMain) context).setCloseDialog(alertDialog);
        // The mp4_view path creates the dialog but never shows it. It is still registered with
        // GrowingMain and stored in alertDialog, so setCreate later dismisses a dialog that was
        // not on screen.
        if (!"mp4_view".equals(type)) {
            alertDialog.show();
            Window wNew = alertDialog.getWindow();
            // Stretches the menu to the full width, with the height wrapping its content.
            wNew.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // For "mp4_view" the menu is not shown and create() does not fill it, and the mp4 item is
        // handled straight away.
        if ("mp4_view".equals(type)) {

            onOptionsItemSelected(1, GROWING_NO, pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                    text_version_cd, mp3_version_cd, v_position, mp3_status_cd, audio_version_cd);

        } else {

            // These fields must be set before create, because create's listeners read them when
            // tapped. The mp4_view path leaves them at their previous values.
            m_pdf_status_cd = pdf_status_cd;
            m_mp4_status_cd = mp4_status_cd;
            m_text_status_cd = text_status_cd;
            m_audio_status_cd = mp3_status_cd;

            create(dialog_view, GROWING_NO, pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                    text_version_cd, mp3_version_cd, v_position, mp3_status_cd, audio_version_cd);

        }

    }

    /**
     * Closes the current menu, if any. It is called after a viewer activity is launched, so the
     * menu is gone when the user returns.
     */
    public void setCreate() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.dismiss();
        }
    }

    /**
     * Deletes one downloaded file of the item and resets that section's controls to the download
     * state. Example: path "/s", language "eng", growing_no "7" and type "pdf" give
     * /s/data/eng/growing/growing_eng07.pdf. The database is updated only when the file existed,
     * but the controls are reset either way. The three views must be a Button, an ImageButton and
     * a TextView, or the casts throw.
     */
    public void deleteFiles(View btn_open, View img_btn, View txt_btn, String type, String growing_no) {

        String title = "";

        // An unknown type leaves the extension empty, so the path then has no suffix.
        if (type.equals("pdf")) {

            title = ".pdf";

        } else if (type.equals("mp4")) {

            title = ".mp4";

        } else if (type.equals("mp3")) {

            title = ".mp3";

        } else if (type.equals("text")) {

            title = ".html";

        }
        String art_file = Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + "growing_" + curr_lang_snm
                + (growing_no.length() == 1 ? "0"+growing_no : growing_no) + title;
        File f_art_file = new File(art_file);

        if (f_art_file.exists()) {

            f_art_file.delete();

            AcademyDBComm.updateMP4forTrasch(context, Integer.toString(curr_lang_gb), growing_no, type);

        }

        ((Button) btn_open).setVisibility(View.INVISIBLE);
        ((ImageButton) img_btn).setImageResource(R.drawable.ico_down);
        ((ImageButton) img_btn).setTag("down");
        ((TextView) txt_btn).setText(context.getResources().getString(R.string.preaching_down));
        ((TextView) txt_btn).setTextColor(Color.parseColor("#2797FE"));
        ((TextView) txt_btn).setTag("down");

        // GrowingMain is asked to refresh with -1 after every delete request, whether or not a
        // file was found.
        if (context instanceof GrowingMain) {
            ((GrowingMain) context).setRefresh(-1);
        }

    }

    /**
     * Fills the menu view for one item: header and title, two all-download controls, then four
     * sections (pdf, mp4, text, audio), each with an open button, an icon and a label. Listeners
     * are attached first. The status switches at the end then set visibility and the "down" or
     * "delete" tags that those listeners branch on. The status parameters set the starting layout,
     * while the listeners mostly read the m_*_status_cd fields, so a section can change state
     * while the menu stays open.
     */
    public void create(View parent, String GROWING_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String GROWING_VERSION,
                       String text_version_cd, String mp3_version_cd, int v_position, String audio_status_cd, String audio_version_cd) {

        TextView txt_preaching_header = parent.findViewById(R.id.txt_preaching_header);
        txt_preaching_header.setText(R.string.title_preaching_header);
        TextView txt_preaching_title = parent.findViewById(R.id.txt_preaching_title);
        // Shows as "difficulty. title", for example "2. Title" for level 2.
        txt_preaching_title.setText(this.getDifficulty_level(v_position) + ". " + Common.fromHtml(this.getTitle(v_position)));

        LinearLayout all_download_lenear = parent.findViewById(R.id.all_download_lenear);
        ImageButton img_btn_all_download = parent.findViewById(R.id.img_btn_all_download);
        // The anonymous listener keeps title and the messages in its own fields, rebuilt on every
        // click. Both Yes and the neutral button start AllGrowingPerDownload with
        // ONE_ALL_DOWNLOAD. They differ only in all_down_yn, which is true for Yes and false for
        // the neutral choice.
        img_btn_all_download.setOnClickListener(new View.OnClickListener() {

            String title;

            AlertDialog.Builder myDialog = null;
            String strMsg = "";
            String strMsg2 = "";

            public void onClick(View v) {

                // A networkStatus above 0 counts as connected; otherwise only a toast appears.
                boolean isConnectingToInternet = Common.networkStatus(context) > 0;

                if (isConnectingToInternet) {

                    title = "" + Common.fromHtml(getTitle(v_position));

                    // French puts the data message first and adds a question mark after the
                    // download word. Other languages lead with the download word.
                    if("fre".equals(curr_lang_snm)) {

                        strMsg = context.getString(R.string.msg_download_data) + "\n" +
                                context.getString(R.string.bt_we_down) + " ?\n\n" + context.getString(R.string.notify_network_charge);
                        strMsg2 = context.getString(R.string.bt_not_exist_down);

                    } else {

                        strMsg = context.getString(R.string.bt_we_down) + "\n" + context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);
                        strMsg2 = context.getString(R.string.bt_not_exist_down);

                    }

                    myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getString(R.string.bt_we_down), (dialog, which) -> {

                        Intent intent = new Intent(context, AllGrowingPerDownload.class);

                        intent.putExtra("GROWING_NO", GROWING_NO);
                        // Statuses are read from the m_ fields when the button is pressed, so a
                        // delete or download started earlier in this menu is reflected.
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
                    myDialog.setNeutralButton(strMsg2, (dialog, which) -> {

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
                    // Cancel has no listener and simply closes the dialog.
                    myDialog.setNegativeButton(context.getString(R.string.bt_cancel), null);
                    myDialog.show();

                } else {

                    makeToast(context.getString(R.string.err_network));

                }

            }

        });

        TextView txt_all_download = parent.findViewById(R.id.txt_all_download);
        // The label offers the same choice as the icon. Outside French, though, its message leaves
        // out the download word that the icon's message leads with.
        txt_all_download.setOnClickListener(new View.OnClickListener() {

            String title;

            AlertDialog.Builder myDialog = null;
            String strMsg = "";
            String strMsg2 = "";

            public void onClick(View v) {

                boolean isConnectingToInternet = Common.networkStatus(context) > 0;

                if (isConnectingToInternet) {

                    title = "" + Common.fromHtml(getTitle(v_position));
                    strMsg2 = context.getString(R.string.bt_not_exist_down);

                    if("fre".equals(curr_lang_snm)) {

                        strMsg = context.getString(R.string.msg_download_data) + "\n" +
                                context.getString(R.string.bt_we_down) + " ?\n\n" + context.getString(R.string.notify_network_charge);

                    } else {

                        strMsg = context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);

                    }

                    myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getString(R.string.bt_we_down), (dialog, which) -> {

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
                    myDialog.setNeutralButton(strMsg2, (dialog, which) -> {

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
                    myDialog.setNegativeButton(context.getString(R.string.bt_cancel),null);
                    myDialog.show();

                } else {

                    makeToast(context.getString(R.string.err_network));

                }

            }

        });

        LinearLayout pdf_layout = parent.findViewById(R.id.liner_pdf);
        Button btn_pdf_open = parent.findViewById(R.id.btn_pdf_open);
        ImageButton img_btn_pdf = parent.findViewById(R.id.img_btn_pdf);
        TextView txt_pdf = parent.findViewById(R.id.txt_pdf);
        // Opening goes through onOptionsItemSelected with number 3, so the pdf status picks
        // between viewing, a download prompt and an update prompt. Any dialog shown is built
        // during this call but answered later.
        btn_pdf_open.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                btn_open_update_flag = true;

                // Only the pdf slot gets the live m_pdf_status_cd. The other slots keep the values
                // create received, and the pdf case does not read them.
                onOptionsItemSelected(3, GROWING_NO, m_pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                        text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                // The flag is cleared right after the call returns. GrowingMain.setRefreshTrash
                // then receives this section's three controls.
                btn_open_update_flag = false;
                ((GrowingMain) context).setRefreshTrash(btn_pdf_open, img_btn_pdf, txt_pdf);

            }

        });

        // Icon clicks branch on the tag set by the status switch or by deleteFiles. "down" runs
        // the same path as the open button but without the flag, so a "4" status gets an update
        // dialog whose No does nothing. "delete" asks for confirmation first, and any other tag,
        // including none, does nothing.
        View.OnClickListener pdf_OnClickImage = new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(3, GROWING_NO, m_pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_pdf_open, img_btn_pdf, txt_pdf);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_pdf_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    // On confirm, the file is removed and the pdf status becomes "2", so the next
                    // tap in this menu offers a download instead of a delete.
                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            deleteFiles(btn_pdf_open, img_btn_pdf, txt_pdf, "pdf", GROWING_NO);

                            m_pdf_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        };
        // The icon and the label each get a listener with the same logic; the label's is written
        // out again below.
        img_btn_pdf.setOnClickListener(pdf_OnClickImage);
        txt_pdf.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(3, GROWING_NO, m_pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_pdf_open, img_btn_pdf, txt_pdf);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_pdf_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            deleteFiles(btn_pdf_open, img_btn_pdf, txt_pdf, "pdf", GROWING_NO);

                            m_pdf_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        });

        // Video section: number 1 in onOptionsItemSelected, with m_mp4_status_cd as the live
        // status.
        LinearLayout movie_layout = parent.findViewById(R.id.liner_movie);
        Button btn_movie_open = parent.findViewById(R.id.btn_movie_open);
        ImageButton img_btn_movie = parent.findViewById(R.id.img_btn_movie);
        TextView txt_movie = parent.findViewById(R.id.txt_movie);
        btn_movie_open.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                btn_open_update_flag = true;

                // With an mp4 status of "9", this call starts another activity through
                // Common.startNewActivity instead of using a file.
                onOptionsItemSelected(1, GROWING_NO, pdf_status_cd, text_status_cd, m_mp4_status_cd, GROWING_VERSION,
                        text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                btn_open_update_flag = false;
                ((GrowingMain) context).setRefreshTrash(btn_movie_open, img_btn_movie, txt_movie);

            }

        });

        View.OnClickListener video_OnClickImage = new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(1, GROWING_NO, pdf_status_cd, text_status_cd, m_mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_movie_open, img_btn_movie, txt_movie);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_video_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // Type mp4 removes the .mp4 file and records type mp4 in the database
                            // through deleteFiles.
                            deleteFiles(btn_movie_open, img_btn_movie, txt_movie, "mp4", GROWING_NO);

                            m_mp4_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        };
        img_btn_movie.setOnClickListener(video_OnClickImage);
        txt_movie.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(1, GROWING_NO, pdf_status_cd, text_status_cd, m_mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_movie_open, img_btn_movie, txt_movie);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_video_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            deleteFiles(btn_movie_open, img_btn_movie, txt_movie, "mp4", GROWING_NO);

                            m_mp4_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        });

        // Text section: number 0, with m_text_status_cd as the live status. The text viewer it
        // opens also receives the mp3 name when that file is on disk.
        LinearLayout text_layout = parent.findViewById(R.id.liner_text);
        Button btn_text_open = parent.findViewById(R.id.btn_text_open);
        ImageButton img_btn_text = parent.findViewById(R.id.img_btn_text);
        TextView txt_text = parent.findViewById(R.id.txt_text);
        btn_text_open.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                btn_open_update_flag = true;

                onOptionsItemSelected(0, GROWING_NO, pdf_status_cd, m_text_status_cd, mp4_status_cd, GROWING_VERSION,
                        text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                btn_open_update_flag = false;
                ((GrowingMain) context).setRefreshTrash(btn_text_open, img_btn_text, txt_text);

            }

        });

        View.OnClickListener text_OnClickImage = new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(0, GROWING_NO, pdf_status_cd, m_text_status_cd, mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_text_open, img_btn_text, txt_text);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_text_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            deleteFiles(btn_text_open, img_btn_text, txt_text, "text", GROWING_NO);

                            m_text_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        };
        img_btn_text.setOnClickListener(text_OnClickImage);
        txt_text.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(0, GROWING_NO, pdf_status_cd, m_text_status_cd, mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_text_open, img_btn_text, txt_text);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_text_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            deleteFiles(btn_text_open, img_btn_text, txt_text, "text", GROWING_NO);

                            m_text_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        });

        // Audio section: number 2, with m_audio_status_cd passed in the audio slot, which is the
        // only status case 2 reads.
        LinearLayout audio_layout = parent.findViewById(R.id.liner_audio);
        Button btn_audio_open = parent.findViewById(R.id.btn_audio_open);
        ImageButton img_btn_audio = parent.findViewById(R.id.img_btn_audio);
        TextView txt_audio = parent.findViewById(R.id.txt_audio);
        btn_audio_open.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                btn_open_update_flag = true;

                onOptionsItemSelected(2, GROWING_NO, pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                        text_version_cd, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd);
                btn_open_update_flag = false;
                ((GrowingMain) context).setRefreshTrash(btn_audio_open, img_btn_audio, txt_audio);

            }

        });

        View.OnClickListener audio_OnClickImage = new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(2, GROWING_NO, pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_audio_open, img_btn_audio, txt_audio);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_audio_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // Type mp3 removes only the .mp3 file; any html text file for the item
                            // stays.
                            deleteFiles(btn_audio_open, img_btn_audio, txt_audio, "mp3", GROWING_NO);

                            m_audio_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        };
        img_btn_audio.setOnClickListener(audio_OnClickImage);
        txt_audio.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                if ((v.getTag() != null) && (v.getTag().toString().equals("down"))) {

                    onOptionsItemSelected(2, GROWING_NO, pdf_status_cd, text_status_cd, mp4_status_cd, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd);
                    ((GrowingMain) context).setRefreshTrash(btn_audio_open, img_btn_audio, txt_audio);

                } else if ((v.getTag() != null) && (v.getTag().toString().equals("delete"))) {

                    AlertDialog.Builder myDialog = null;
                    String strMsg;
                    String title = "";

                    myDialog = new AlertDialog.Builder(context);
                    title = getDifficulty_level(v_position) + ". " + Common.fromHtml(getTitle(v_position));
                    strMsg = context.getResources().getString(R.string.msg_audio_confirm_delete);

                    myDialog.setTitle(title);
                    myDialog.setMessage(strMsg);

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            deleteFiles(btn_audio_open, img_btn_audio, txt_audio, "mp3", GROWING_NO);

                            m_audio_status_cd = G_DATA_STATUS_2;

                            dialog.cancel();
                            dialog.dismiss();

                        }

                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();

                }

            }

        });

        // Sets each section's starting state from the statuses passed to create. These equal the
        // m_ fields at this point, since commonDialog has just copied them. A status with no case
        // leaves the controls as the layout defines them. For pdf, "1" switches the icon to the
        // trash and greys the label, while the other sections keep their layout icons for "1".
        switch (pdf_status_cd) {
            case G_DATA_STATUS_1:
                img_btn_pdf.setImageResource(R.drawable.ico_trash);
                img_btn_pdf.setTag("delete");
                txt_pdf.setText(context.getResources().getString(R.string.delete));
                txt_pdf.setTextColor(Color.parseColor("#999999"));
                txt_pdf.setTag("delete");
                break;
            case G_DATA_STATUS_2:
                btn_pdf_open.setVisibility(View.INVISIBLE);
                img_btn_pdf.setVisibility(View.VISIBLE);
                img_btn_pdf.setTag("down");
                txt_pdf.setVisibility(View.VISIBLE);
                txt_pdf.setTag("down");
                break;
            // INVISIBLE keeps the section's space, so the menu keeps its height when a status is
            // "3".
            case G_DATA_STATUS_3:
                pdf_layout.setVisibility(View.INVISIBLE);
                break;
            // For pdf, "4" only retags the controls and keeps their layout look. For "4", mp4,
            // text and audio also switch to the download look.
            case G_DATA_STATUS_4:
                img_btn_pdf.setTag("down");
                txt_pdf.setTag("down");
                break;
        }
        switch (mp4_status_cd) {
            case G_DATA_STATUS_1:
                img_btn_movie.setTag("delete");
                txt_movie.setTag("delete");
                break;
            case G_DATA_STATUS_2:
                btn_movie_open.setVisibility(View.INVISIBLE);
                img_btn_movie.setImageResource(R.drawable.ico_down);
                // The mp4 icon and label take the download look for both "2" and "4", but only "2"
                // hides the open button. With "4", the open button still leads to the update
                // dialog, whose No then opens the copy on disk.
                img_btn_movie.setTag("down");
                txt_movie.setText(context.getResources().getString(R.string.preaching_down));
                txt_movie.setTextColor(Color.parseColor("#2797FE"));
                txt_movie.setTag("down");
                break;
            case G_DATA_STATUS_3:
                movie_layout.setVisibility(View.INVISIBLE);
                break;
            case G_DATA_STATUS_4:
                img_btn_movie.setImageResource(R.drawable.ico_down);
                img_btn_movie.setTag("down");
                txt_movie.setText(context.getResources().getString(R.string.preaching_down));
                txt_movie.setTextColor(Color.parseColor("#2797FE"));
                txt_movie.setTag("down");
                break;
        }
        switch (text_status_cd) {
            case G_DATA_STATUS_1:
                img_btn_text.setTag("delete");
                txt_text.setTag("delete");
                break;
            case G_DATA_STATUS_2:
                btn_text_open.setVisibility(View.INVISIBLE);
                img_btn_text.setImageResource(R.drawable.ico_down);
                img_btn_text.setTag("down");
                txt_text.setText(context.getResources().getString(R.string.preaching_down));
                txt_text.setTextColor(Color.parseColor("#2797FE"));
                txt_text.setTag("down");
                break;
            case G_DATA_STATUS_3:
                text_layout.setVisibility(View.INVISIBLE);
                break;
            case G_DATA_STATUS_4:
                img_btn_text.setImageResource(R.drawable.ico_down);
                img_btn_text.setTag("down");
                txt_text.setText(context.getResources().getString(R.string.preaching_down));
                txt_text.setTextColor(Color.parseColor("#2797FE"));
                txt_text.setTag("down");
                break;
        }
        switch (audio_status_cd) {
            case G_DATA_STATUS_1:
                // When text is also "1", the audio open button is hidden because the text viewer
                // already receives the mp3. The icon and label stay available for deleting.
                if (text_status_cd.equals(G_DATA_STATUS_1)) {

                    btn_audio_open.setVisibility(View.INVISIBLE);

                }

                img_btn_audio.setTag("delete");
                txt_audio.setTag("delete");
                break;
            case G_DATA_STATUS_2:
                btn_audio_open.setVisibility(View.INVISIBLE);
                img_btn_audio.setImageResource(R.drawable.ico_down);
                img_btn_audio.setTag("down");
                txt_audio.setText(context.getResources().getString(R.string.preaching_down));
                txt_audio.setTextColor(Color.parseColor("#2797FE"));
                txt_audio.setTag("down");
                break;
            case G_DATA_STATUS_3:
                audio_layout.setVisibility(View.INVISIBLE);
                break;
            case G_DATA_STATUS_4:
                // The same hiding applies to an audio update when text is present. Audio is then
                // reached through its download controls or the text section.
                if (text_status_cd.equals(G_DATA_STATUS_1)) {

                    btn_audio_open.setVisibility(View.INVISIBLE);

                }

                img_btn_audio.setImageResource(R.drawable.ico_down);
                img_btn_audio.setTag("down");
                txt_audio.setText(context.getResources().getString(R.string.preaching_down));
                txt_audio.setTextColor(Color.parseColor("#2797FE"));
                txt_audio.setTag("down");
                break;
        }

        // Only when all four statuses are "3" is the all-download row hidden too; any other mix
        // keeps it.
        if (pdf_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3) &&
                text_status_cd.equals(G_DATA_STATUS_3) && audio_status_cd.equals(G_DATA_STATUS_3)) {

            all_download_lenear.setVisibility(View.INVISIBLE);

        }

        // Korean labels are re-centred with wrap-content params. setLayoutParams replaces each
        // label's whole LinearLayout params.
        if (curr_lang_snm.equals("kor")) {

            setLayoutParams(txt_pdf);
            setLayoutParams(txt_movie);
            setLayoutParams(txt_text);
            setLayoutParams(txt_audio);

        }

        Button btn_close = parent.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Dismisses whichever dialog alertDialog holds at click time. That is this menu
                // unless commonDialog has run again since.
                alertDialog.dismiss();

            }
        });

    }

    /**
     * Changes only the right margin in the view's existing params and keeps the other margins. The
     * params must be MarginLayoutParams, or the cast throws.
     */
    public void setMarginRight(View v, int right_margin) {

        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin,
                right_margin, marginLayoutParams.bottomMargin);

    }

    /**
     * Replaces the view's params with new LinearLayout params, wrap-content in both directions and
     * centred, so any width, weight or margins set in XML are dropped. The view's parent should be
     * a LinearLayout for the gravity to apply.
     */
    public void setLayoutParams(View v) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // Width of TextView
                ViewGroup.LayoutParams.WRAP_CONTENT); // Height of TextView
        params.gravity = Gravity.CENTER; // Apply gravity to center

        v.setLayoutParams(params);

    }

    // 팝업창에서 해당 item에 대한 선택 처리를 실행한다. (no: 0 = text, 1 = mp4, 2 = mp3, 3 = pdf)
    @SuppressLint("SdCardPath")
    public void onOptionsItemSelected(int no, String GROWING_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String GROWING_VERSION,
                                      String text_version_cd, String mp3_version_cd, int v_position, String audio_status_cd, String audio_version_cd) {

        // The number picks the medium, and that medium's status decides what happens: "1" opens
        // the local copy, "2" prompts to download and "4" prompts to update. Any other status
        // returns with nothing shown. ret carries the script_yn code sent to the download
        // activity: 0 for pdf, 1 for text, 2 for mp4 and 4 for mp3. Viewing uses 0, 1 and 2, with
        // mp3 going through 1.
        String msg = "";
        String title = "";
        String fileName = "";
        int ret = 0;
        String check_GROWING_NO = "";

        // One-digit numbers are zero-padded, so "7" becomes "07", while "12" and "123" stay as
        // they are.
        if (GROWING_NO.length() == 1) {

            check_GROWING_NO = "0" + GROWING_NO;

        } else {

            check_GROWING_NO = GROWING_NO;

        }

        // Default prompt text. The French branches below swap the parts, so dialogPush, which
        // shows title then msg, starts with the data message.
        msg = context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);
        switch (no) {

            case 3:   // pdf

                switch (pdf_status_cd) {

                    case G_DATA_STATUS_1:  // 다운로드를 이미 받는 상태(자료실)

                        ret = 0;
                        growing_pdf_text_mp4_View(GROWING_NO, ret, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    case G_DATA_STATUS_2: // 다운로드를 받지 않은 상태

                        // Example: language "eng" and number "3" give growing_eng03.pdf, the same
                        // name that deleteFiles and the viewer build.
                        fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".pdf";
                        ret = 0;
                        title = context.getString(R.string.title_pdf_down);
                        if ("fre".equals(curr_lang_snm)) {

                            msg = context.getString(R.string.title_pdf_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                            title = context.getString(R.string.msg_download_data);

                        }
                        dialogPush(title, msg, GROWING_NO, fileName, ret, SCRIPT_DOWNLOAD, GROWING_VERSION,
                                text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    case G_DATA_STATUS_4:  // 자료의 업데이트가 필요한 상태

                        ret = 0;
                        commonUpdateDialog(GROWING_NO, ret, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    default:
                        context.getString(R.string.err_file_not_found);
                        return;
                }
                break;

            case 1:    // mp4

                switch (mp4_status_cd) {
                    case G_DATA_STATUS_1:

                        ret = 0;
                        // ret + 2 is 2, the mp4 case in growing_pdf_text_mp4_View and in the
                        // download's script_yn.
                        growing_pdf_text_mp4_View(GROWING_NO, ret + 2, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    case G_DATA_STATUS_2:

                        title = context.getString(R.string.title_mov_down);
                        fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".mp4";
                        ret = 0;
                        if ("fre".equals(curr_lang_snm)) {

                            msg = context.getString(R.string.title_mov_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                            title = context.getString(R.string.msg_download_data);

                        }
                        dialogPush(title, msg, GROWING_NO, fileName, ret + 2, MP4_DOWNLOAD, GROWING_VERSION,
                                text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    case G_DATA_STATUS_4:

                        ret = 0;
                        commonUpdateDialog(GROWING_NO, ret + 2, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    case G_DATA_STATUS_9:

                        // For "9", org.teltevik.IntroGlobal is started through
                        // Common.startNewActivity, and no local file is used.
                        Common.startNewActivity(context, "org.teltevik.IntroGlobal");
                        break;

                    default:
                        context.getString(R.string.err_file_not_found);
                        return;

                }
                break;

            case 2:    // mp3

                if (audio_status_cd.equals(G_DATA_STATUS_1)) {

                    // A present mp3 is opened through view flag 1, the text viewer, which gets the
                    // mp3 name alongside the html name.
                    ret = 1;
                    growing_pdf_text_mp4_View(GROWING_NO, ret, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);

                } else if (audio_status_cd.equals(G_DATA_STATUS_2)) {

                    title = context.getString(R.string.title_audio_down);
                    fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".mp3";
                    // 4 marks an mp3 in script_yn, and commonUpdateDialog maps it to
                    // AUDIO_DOWNLOAD.
                    ret = 4;
                    if ("fre".equals(curr_lang_snm)) {

                        msg = context.getString(R.string.title_audio_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                        title = context.getString(R.string.msg_download_data);

                    }
                    dialogPush(title, msg, GROWING_NO, fileName, ret, AUDIO_DOWNLOAD, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_version_cd);

                } else if (audio_status_cd.equals(G_DATA_STATUS_4)) {

                    ret = 4;
                    commonUpdateDialog(GROWING_NO, ret, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);

                } else {

                    context.getString(R.string.err_file_not_found);
                    return;

                }
                break;

            case 0:    // text
                switch(text_status_cd) {

                    case G_DATA_STATUS_1:   // TEXT 파일이 존재
                        // The literal 1 is the text view flag; ret stays 0 here since no download
                        // is started.
                        growing_pdf_text_mp4_View(GROWING_NO, 1, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    case G_DATA_STATUS_2:

                        title = context.getString(R.string.title_text_down);
                        fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".html";
                        ret = 1;
                        if ("fre".equals(curr_lang_snm)) {

                            msg = context.getString(R.string.title_text_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                            title = context.getString(R.string.msg_download_data);

                        }
                        dialogPush(title, msg, GROWING_NO, fileName, ret, TEXT_DOWNLOAD, GROWING_VERSION,
                                text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    case G_DATA_STATUS_4:
                        ret = 1;
                        commonUpdateDialog(GROWING_NO, ret, GROWING_VERSION, text_version_cd, mp3_version_cd, v_position, audio_version_cd);
                        break;

                    default:
                        context.getString(R.string.err_file_not_found);
                        return;
                }

                break;

        }    // switch

    }

    // pdf or text or mp4 뷰창을 처리하는 부분
    @SuppressLint({"SdCardPath"})
    private void growing_pdf_text_mp4_View(String GROWING_NO, int flag, String GROWING_VERSION, String text_version_cd, String mp3_version_cd, int v_position, String audio_version_cd) {

        // Opens one medium from local storage, or prompts to download it when the file is missing.
        // Flag 0 is pdf, 1 is html text with its mp3 and 2 is mp4; any other value does nothing.
        // Files are looked up under MY_STORAGE_PATH/data/<language>/growing/. After launching a
        // viewer it closes the menu through setCreate, but when it prompts instead, the menu stays
        // open.
        int ret = 0;
        String check_GROWING_NO = "";
        String title = "", msg = "";
        String fileName = "";
        Intent intent;

        // pdf_viewer holds a package name. When that package is not installed, the in-app PdfView1
        // activity is used; otherwise a PdfView helper is created and kept on GrowingMain.
        String pdf_viewer = "com.jiwoosoft.pdfviewer";
        PdfView pdfview;

        if (GROWING_NO.length() == 1) {

            check_GROWING_NO = "0" + GROWING_NO;

        } else {

            check_GROWING_NO = GROWING_NO;

        }

        // Shared prompt body for a missing file. In French the parts swap as in
        // onOptionsItemSelected, and the title also gains the not-found message.
        msg = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data) + "\n\n" +
                context.getString(R.string.notify_network_charge);
        switch (flag) {

            case 0:     // 파일의 존재 여부를 확인한다.
                fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".pdf";
                File f = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + fileName);
                if (!f.exists()) {

                    title = context.getString(R.string.title_pdf_down);
                    if("fre".equals(curr_lang_snm)) {

                        msg = context.getString(R.string.title_pdf_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                        title = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data);

                    }
                    // ret is 0 here, so a missing pdf is fetched with script_yn 0 and
                    // SCRIPT_DOWNLOAD.
                    dialogPush(title, msg, GROWING_NO, fileName, ret, SCRIPT_DOWNLOAD, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_version_cd);

                } else {

                    if (!Common.isAppInstalled(context, pdf_viewer)) {    // pdf viewer를 instal하지 않았을 경우 자체 view를 실행한다.

                        intent = new Intent(context, PdfView1.class);
                        // PdfView1 gets the file name and language rather than a full path, plus
                        // the title from getTitle.
                        intent.putExtra("script_file_nm", fileName);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("pdf_file_title", getTitle(v_position));
                        context.startActivity(intent);

                    } else {     // pdf viewer를 설치하였을 경우 pdf viewer를 이용하여 본다.

                        pdfview = new PdfView(context, fileName, curr_lang_snm);
                        // onCreate is called directly on the PdfView object. The reference is
                        // stored on GrowingMain, so the helper stays reachable after this method
                        // returns.
                        pdfview.onCreate();
                        ((GrowingMain) context).pdfview = pdfview;
                    }

                    setCreate();
                }
                break;

            case 2:     // mp4 movie view
                fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".mp4";
                // f is the variable declared in case 0. Switch cases share one scope, so later
                // cases reassign it.
                f = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + fileName);

                if (!f.exists()) {    // no exist movie file

                    title = context.getString(R.string.title_mov_down);
                    if("fre".equals(curr_lang_snm)) {

                        msg = context.getString(R.string.title_mov_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                        title = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data);

                    }
                    dialogPush(title, msg, GROWING_NO, fileName, ret + 2, MP4_DOWNLOAD, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_version_cd);

                } else {

                    intent = new Intent(context, GrowingMovView.class);
                    // GrowingMovView likewise receives only the file name and language.
                    intent.putExtra("lang_snm", curr_lang_snm);
                    intent.putExtra("mp4_file_nm", fileName);
                    // The target extra is PREACHING whatever mDataset_type holds.
                    intent.putExtra("target", "PREACHING");
                    context.startActivity(intent);

                    setCreate();

                }
                break;

            case 1:     // text view
                fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".html";
                f = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + fileName);

                String mp3FileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".mp3";
                File f1 = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/growing/" + mp3FileName);

                // A download is offered only when neither the html nor the mp3 exists; with either
                // one present, SubView is opened.
                if (!f.exists() && !f1.exists()) {

                    title = context.getString(R.string.title_text_down);
                    if("fre".equals(curr_lang_snm)) {

                        msg = context.getString(R.string.title_text_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                        title = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data);

                    }
                    dialogPush(title, msg, GROWING_NO, fileName, ret + 1, TEXT_DOWNLOAD, GROWING_VERSION,
                            text_version_cd, mp3_version_cd, v_position, audio_version_cd);

                } else {    // text or mp3 파일이 존재하므로 화면으로 연결한다.

                    // Here only the mp3 exists: SubView still gets the html name, for which no
                    // file exists in this branch, together with the mp3 name.
                    if (!f.exists()) {

                        intent = new Intent(context, SubView.class);    // sub view page로 이동한다.
                        intent.putExtra("script_file_nm", fileName);
                        intent.putExtra("mp3_file_nm", mp3FileName);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("dataset_type", mDataset_type);
                        context.startActivity(intent);

                        setCreate();

                    } else {    // text or html 파일이 존재하므로 화면으로 연결한다.
                        // The html exists here. The mp3 name is replaced by the placeholder
                        // dumy.mp3 only when the mp3 is absent; with both present, the real name
                        // is passed.
                        mp3FileName = !f1.exists() ? "dumy.mp3" : mp3FileName;
                        intent = new Intent(context, SubView.class);    // sub view page로 이동한다.
                        intent.putExtra("script_file_nm", fileName);
                        intent.putExtra("mp3_file_nm", mp3FileName);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("dataset_type", mDataset_type);
                        context.startActivity(intent);

                        setCreate();

                    }

                }
                break;

        }

    }

    // pdf or text or mp4 or mp3 다운로드 진행 여부를 처리하는 부분
    @SuppressLint("SdCardPath")
    public void dialogPush(String title, String msg, String GROWING_NO, String fileName, int ret, int requestCode,
                           String GROWING_VERSION, String text_version_cd, String mp3_version_cd, int v_position, String audio_version_cd) {

        // Asks whether to download one file and, on Yes, starts GrowingFileDownload for a result
        // under requestCode. The network is checked before the dialog is built, and without it
        // only a toast appears. The dialog message is title, a space, then msg.
        boolean isConnectingToInternet = Common.networkStatus(context) > 0;

        if (isConnectingToInternet) {

            AlertDialog.Builder dialog;
            dialog = new AlertDialog.Builder(context);

            String preaching_title = "" + Common.fromHtml(getTitle(v_position));
            dialog.setTitle(preaching_title);
            dialog.setMessage(title + " " + msg);

            // Yes ==> 해당 항목에 대한 다운로드를 바로 진행한다.
            dialog.setPositiveButton(context.getString(R.string.bt_yes), (dialog1, which) -> {

                Intent intent = new Intent(context, GrowingFileDownload.class);
                // The extras name the file, its versions and the language. script_yn carries ret
                // as the callers set it: 0 for pdf, 1 for text, 2 for mp4 and 4 for mp3.
                intent.putExtra("growing_no", GROWING_NO);
                intent.putExtra("GROWING_VERSION", GROWING_VERSION);
                intent.putExtra("text_version", text_version_cd);
                intent.putExtra("mp3_version_cd", mp3_version_cd);
                intent.putExtra("fileName", fileName);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("script_yn", ret);
                intent.putExtra("audio_version_cd", audio_version_cd);
                intent.putExtra("preaching_title", preaching_title);
                intent.putExtra("title_msg", title);
                ((Activity) context).startActivityForResult(intent, requestCode);

                // The matching status is set to "1" as soon as the activity is started, not when
                // its result arrives, so the open menu treats the file as present from then on.
                // Example: AUDIO_DOWNLOAD (600) sets m_audio_status_cd, while ONE_ALL_DOWNLOAD
                // matches none of these checks.
                if (requestCode == MP4_DOWNLOAD) {
                    m_mp4_status_cd = G_DATA_STATUS_1;
                }
                if (requestCode == SCRIPT_DOWNLOAD) {
                    m_pdf_status_cd = G_DATA_STATUS_1;
                }
                if (requestCode == TEXT_DOWNLOAD) {
                    m_text_status_cd = G_DATA_STATUS_1;
                }
                if (requestCode == AUDIO_DOWNLOAD) {
                    m_audio_status_cd = G_DATA_STATUS_1;
                }

            });
            // No closes the dialog and changes nothing.
            dialog.setNegativeButton(context.getString(R.string.bt_no), (dialog12, which) -> {

            });

            dialog.show();

        } else {

            makeToast(context.getResources().getString(R.string.err_network));

        }

    }

    /**
     * Asks whether to fetch a newer copy of one file. ret selects the file: 0 is pdf with
     * SCRIPT_DOWNLOAD, 1 is html with TEXT_DOWNLOAD, 2 is mp4 with MP4_DOWNLOAD and 4 is mp3 with
     * AUDIO_DOWNLOAD. Any other value leaves the file name empty and the request code 0. Unlike
     * dialogPush, the dialog is shown even when offline; the network is checked only when Yes is
     * pressed.
     */
    public void commonUpdateDialog(String GROWING_NO, int ret, String GROWING_VERSION, String text_version_cd,
                                   String mp3_version_cd, int v_position, String audio_version_cd) {

        String check_GROWING_NO;
        String title = "";
        String fileName = "";
        String msg = "";
        int requestCode = 0;

        // Uses the same zero padding as onOptionsItemSelected, so "9" becomes "09".
        if (GROWING_NO.length() == 1) {

            check_GROWING_NO = "0" + GROWING_NO;

        } else {

            check_GROWING_NO = GROWING_NO;

        }

        switch (ret) {

            case 0:

                fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".pdf";
                title = context.getString(R.string.title_pdf_down);
                requestCode = SCRIPT_DOWNLOAD;
                break;

            case 1:

                fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".html";
                title = context.getString(R.string.title_text_down);
                requestCode = TEXT_DOWNLOAD;
                break;

            case 2:

                fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".mp4";
                title = context.getString(R.string.title_mov_down);
                requestCode = MP4_DOWNLOAD;
                break;

            case 4:

                fileName = "growing_" + curr_lang_snm + check_GROWING_NO + ".mp3";
                title = context.getString(R.string.title_audio_down);
                requestCode = AUDIO_DOWNLOAD;
                break;

            default:


        }

        // The update message takes the place of the download message that dialogPush shows.
        msg = context.getString(R.string.msg_update_data) + "\n\n" + context.getString(R.string.notify_network_charge);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        String preaching_title = "" + Common.fromHtml(getTitle(v_position));
        alertDialog.setTitle(preaching_title);
        alertDialog.setMessage(title + " " + msg);

        // Effectively final copies for the lambda, since fileName, title and requestCode are
        // assigned more than once above.
        String finalFileName = fileName;
        String finalTitle = title;
        int finalRequestCode = requestCode;
        alertDialog.setPositiveButton(context.getString(R.string.bt_yes), (dialog, which) -> {

            boolean isConnectingToInternet = Common.networkStatus(context) > 0;

            if (isConnectingToInternet) {

                Intent intent = new Intent(context, GrowingFileDownload.class);
                intent.putExtra("growing_no", GROWING_NO);
                // The version extras are strings, as GrowingFileDownload reads them.
                intent.putExtra("GROWING_VERSION", "1");
                intent.putExtra("text_version", "1");
                intent.putExtra("mp3_version_cd", "1");
                intent.putExtra("fileName", finalFileName);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                // script_yn passes ret unchanged, so an mp3 update sends 4, as dialogPush does for
                // an mp3 download.
                intent.putExtra("script_yn", ret);
                intent.putExtra("audio_version_cd", "1");
                intent.putExtra("preaching_title", preaching_title);
                intent.putExtra("title_msg", finalTitle);
                ((Activity) context).startActivityForResult(intent, finalRequestCode);

                // As in dialogPush, the status becomes "1" once the activity has been started.
                if (finalRequestCode == MP4_DOWNLOAD) {
                    m_mp4_status_cd = G_DATA_STATUS_1;
                }
                if (finalRequestCode == SCRIPT_DOWNLOAD) {
                    m_pdf_status_cd = G_DATA_STATUS_1;
                }
                if (finalRequestCode == TEXT_DOWNLOAD) {
                    m_text_status_cd = G_DATA_STATUS_1;
                }
                if (finalRequestCode == AUDIO_DOWNLOAD) {
                    m_audio_status_cd = G_DATA_STATUS_1;
                }

            } else {

                makeToast(context.getResources().getString(R.string.err_network));

            }

        });

        // btn_open_update_flag is true only while an open button in a menu is being handled. Then
        // "No" opens the copy already on disk instead of just closing. The open button sets it
        // back to false once its call returns.
        if (btn_open_update_flag) {

            int finalRet = (ret == 4) ? 1 : ret;
            alertDialog.setNegativeButton(context.getString(R.string.bt_no), (dialog, which) -> {

                // finalRet uses the script_yn numbering. growing_pdf_text_mp4_View acts on 0, 1
                // and 2, so an mp3 (4) is opened through the text view (1), which receives the mp3.
                growing_pdf_text_mp4_View(GROWING_NO, finalRet, GROWING_VERSION, text_version_cd,
                        mp3_version_cd, v_position, audio_version_cd);

            });

        } else {

            // Outside an open-button call, No just closes the dialog.
            alertDialog.setNegativeButton(context.getString(R.string.bt_no), (dialog, which) -> {

            });

        }

        alertDialog.show();

    }

    /**
     * Shows a long toast centred on the screen, used for network, session and similar notices.
     */
    public void makeToast(String text) {

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

}
