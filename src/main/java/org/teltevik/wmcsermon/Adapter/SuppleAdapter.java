/*
 * Backs a list of supplementary items and drives a popup menu that opens, downloads, updates or
 * deletes each item's PDF, video, HTML text and MP3 audio files. Each item is a map holding a
 * title, a number, and a status code and a version code for each medium. getView builds the rows,
 * and their taps reach commonDialog, which either jumps straight to the video path or inflates the
 * menu and lets create wire its buttons from the four status codes. The buttons feed
 * onOptionsItemSelected, which by status code opens a local file through growing_pdf_text_mp4_View
 * or offers a fetch through dialogPush or commonUpdateDialog; both of those start
 * GrowingFileDownload for a result. The m_*_status_cd fields and btn_open_update_flag carry state
 * between these calls, and the hosting Context must be a SuppleMain activity for the casts to
 * hold.
 */
package org.teltevik.wmcsermon.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.teltevik.wmcsermon.Activity.SuppleMain;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.NoCryPdfView;
import org.teltevik.wmcsermon.sub.NoCryPdfView1;
import org.teltevik.wmcsermon.sub.SubTruthView;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllGrowingPerDownload;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.CustomTypefaceSpan;
import org.teltevik.wmcsermon.util.GrowingFileDownload;

/**
 * Separator rows and item rows share one list, and mSeparatorsSet holds the separator indices so
 * getItemViewType can tell the two kinds apart.
 */
public class SuppleAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType: separators get 1 and every other row gets 0.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Rows backing the list, held by reference, so addSeparatorItem also appends to the caller's
     * list. Item rows must carry every key that getView reads with toString (status and version
     * codes, SUPPLE_NO, label_supple_no, SUPPLE_TITLE), or getView throws a NullPointerException.
     */
    private final ArrayList<HashMap<String, Object>> sItem;

    private final LayoutInflater mInflater;
    private final Context context;
    /**
     * Language code, numeric language id and name; the first constructor keeps these English
     * defaults. curr_lang_snm picks fonts, right-to-left rows, the French message order, and the
     * folder and file names. curr_lang_gb is sent to downloads and to the database call in
     * deleteFiles.
     */
    public String curr_lang_snm = "eng";
    public int curr_lang_gb = 2;
    public String curr_lang_name = "English";
    /**
     * Each open button sets this true just before calling onOptionsItemSelected, which resets it
     * to false at its end. commonUpdateDialog reads it while building its dialog to decide what
     * the No button does.
     */
    private boolean btn_open_update_flag;

    /**
     * Positions in sItem of the rows added by addSeparatorItem.
     */
    private final TreeSet<Integer> mSeparatorsSet = new TreeSet<>();
    /**
     * Connect icon of the header at position 0. It is kept so the no-argument showCustomTooltip
     * has an anchor, and it stays null until that header is bound.
     */
    private ImageView image_connect;
    /**
     * Only the most recent tooltip; showing a new one dismisses this one first.
     */
    public PopupWindow customTooltip;
    /**
     * Status codes for the item whose menu is open. They are copied in commonDialog and changed by
     * deletes (to 2) and by accepted downloads (to 1). This lets later taps in the same menu route
     * by the new state instead of the codes captured when the menu was built.
     */
    public String m_pdf_status_cd;
    public String m_mp4_status_cd;
    public String m_text_status_cd;
    public String m_audio_status_cd;

    /**
     * Most recent menu dialog. setCreate and the close button dismiss whichever dialog this holds
     * at that moment.
     */
    public AlertDialog alertDialog;
    /**
     * Status code strings compared against the item maps. They are compile-time constants, so they
     * can serve as case labels in the switch statements on status strings below.
     */
    private final String G_DATA_STATUS_1 = "1";
    private final String G_DATA_STATUS_2 = "2";
    private final String G_DATA_STATUS_3 = "3";
    private final String G_DATA_STATUS_4 = "4";
    private final String G_DATA_STATUS_9 = "9";

    /**
     * Request codes passed to startActivityForResult, one per kind of download, so the host
     * activity can tell the results apart.
     */
    private final int SCRIPT_DOWNLOAD = 100;
    private final int MP4_DOWNLOAD = 200;
    private final int TEXT_DOWNLOAD = 400;
    private final int ONE_ALL_DOWNLOAD = 500;
    private final int AUDIO_DOWNLOAD = 600;

    /**
     * @param mInflater : parameter inflater
     * @param context   : parameter context
     * @param sItem     : parameter item
     */

    public SuppleAdapter(LayoutInflater mInflater, Context context, ArrayList<HashMap<String, Object>> sItem) {
        // This form leaves the three language fields at their English defaults.
        this.mInflater = mInflater;
        this.context = context;
        this.sItem = sItem;
    }

    /**
     * @param mInflater  : parameter inflater
     * @param context    : parameter context
     * @param sItem      : parameter item
     * @param curr_lang_snm : parameter currLang
     */
    public SuppleAdapter(LayoutInflater mInflater, Context context, ArrayList<HashMap<String, Object>> sItem, String curr_lang_snm, int curr_lang_gb) {
        // This form sets the code and id, while the language name keeps its default.
        this.mInflater = mInflater;
        this.sItem = sItem;
        this.context = context;
        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;
    }

    public SuppleAdapter(LayoutInflater mInflater, Context context, ArrayList<HashMap<String, Object>> sItem, String curr_lang_snm, int curr_lang_gb, String curr_lang_name) {
        this.mInflater = mInflater;
        this.sItem = sItem;
        this.context = context;
        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;
        this.curr_lang_name = curr_lang_name;
    }

    /**
     * size return method
     *
     * @return : return List Size
     */
    @Override
    public int getCount() {
        // Counts separator rows and item rows alike.
        return sItem.size();
    }

    /**
     * Object data return method
     *
     * @param position : parameter position
     * @return : return Object List data
     */
    @Override
    public HashMap<String, Object> getItem(int position) {
        // Returns the backing map itself, not a copy, so changes to it show up in the list.
        return sItem.get(position);
    }


    /**
     * Item Separator method
     *
     * @param line : parameter line
     */
    public void addSeparatorItem(final String line) {
        // Separator maps hold only a header key. getView never reads that key, so separator rows
        // come from list_header alone.
        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("header", line);
        sItem.add(obj);
        // save separator position
        mSeparatorsSet.add(sItem.size() - 1);
        // Makes the list rebind so the new separator appears.
        notifyDataSetChanged();
    }

    /**
     * Returns a row's SUPPLE_TITLE as text, or an empty string when the key is absent. The menu
     * title, dialog titles and viewer extras all use it.
     */
    public String getTitle(int position) {
        HashMap<String, Object> mData = sItem.get(position);
        String main_title = "";
        Typeface customTypeface = null;
        // Seven language codes get a bundled font, and only above API level 26. Any other
        // language, or an older device, leaves customTypeface null.
        if (("urd".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
            customTypeface = context.getResources().getFont(R.font.jameelnoorinastaleeqregular);
        } else if (("cam".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
            customTypeface = context.getResources().getFont(R.font.khmerosbattambang);
        } else if (("bae".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
            customTypeface = context.getResources().getFont(R.font.notoserifbengaliregular);
        } else if (("kan".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
            customTypeface = context.getResources().getFont(R.font.notoserifkannadaregular);
        } else if (("sin".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
            customTypeface = context.getResources().getFont(R.font.notoserifsinhalaregular);
        } else if (("tam".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
            customTypeface = context.getResources().getFont(R.font.meeralnimairegular);
        } else if (("tel".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
            customTypeface = context.getResources().getFont(R.font.sreekrushnadevaraya);
        }

        // A null title becomes an empty span instead of throwing.
        SpannableString title_span = new SpannableString(mData.get("SUPPLE_TITLE") != null ? mData.get("SUPPLE_TITLE").toString() : "");

        // The framework TypefaceSpan that takes a Typeface needs API 28, so this branch requires
        // both a listed language and SDK 28 or later. Example: urd on API 27 loads the font (27 >
        // 26) but fails the 28 test, so it falls to CustomTypefaceSpan.
        if ((("urd".equals(curr_lang_snm)) || ("cam".equals(curr_lang_snm)) || ("bae".equals(curr_lang_snm)) || ("kan".equals(curr_lang_snm)) || ("sin".equals(curr_lang_snm)) || ("tam".equals(curr_lang_snm)) || ("tel".equals(curr_lang_snm))) && (Build.VERSION.SDK_INT >= 28) && (customTypeface != null)) {
            title_span.setSpan(new TypefaceSpan(customTypeface), 0, title_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            main_title = title_span.toString();
        } else {
            if (customTypeface != null) {
                title_span.setSpan(new CustomTypefaceSpan("", customTypeface), 0, title_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                main_title = title_span.toString();
            } else {
                // No font for this language or device, so the plain title string is used.
                main_title = mData.get("SUPPLE_TITLE") != null ? mData.get("SUPPLE_TITLE").toString() : "";
            }
        }
        return main_title;
    }

    /**
     * status set method
     *
     * @param position : parameter position
     * @param s_chk    : parameter chk
     */
    public void setStatus(int position, String s_chk) {
        HashMap<String, Object> mData = sItem.get(position);

    }

    /**
     * Any index in mSeparatorsSet is a separator and every other index is an item.
     */
    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * ListView View return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call instead of reusing convertView, so every row starts
        // from its layout defaults before the status logic below changes it.
        View convertView1 = convertView;
        int type = getItemViewType(position);

        if (type == TYPE_ITEM) {
            // Arabic and Urdu use the right-aligned row layout, whose root has a different id;
            // layout_row below picks the matching one.
            convertView1 = "ara".equals(curr_lang_snm) || "urd".equals(curr_lang_snm) ? mInflater.inflate(R.layout.supple_list_row_right, parent, false) : mInflater.inflate(R.layout.supple_list_row, parent, false);
            final HashMap<String, Object> mData = sItem.get(position);
            // Each of these keys must be present, because toString on a missing key throws.
            final String pdf_status_cd = mData.get("pdf_status_cd").toString();
            final String text_status_cd = mData.get("text_status_cd").toString();
            final String mp4_status_cd = mData.get("mp4_status_cd").toString();
            final String audio_status_cd = mData.get("audio_status_cd").toString();
            final String SUPPLE_NO = mData.get("SUPPLE_NO").toString();
            final String mp3_version_cd = mData.get("mp3_version_cd").toString();
            final String script_version_cd = mData.get("script_version_cd").toString();
            final String text_version = mData.get("text_version").toString();
            final String audio_version_cd = mData.get("audio_version_cd").toString();

            // Same language test as the inflate above, so the id lookup always matches the layout
            // actually inflated.
            RelativeLayout layout_row = "ara".equals(curr_lang_snm) || "urd".equals(curr_lang_snm) ? convertView1.findViewById(R.id.layout_row_right) : convertView1.findViewById(R.id.layout_row);
            // A row tap decides by the pdf and mp4 codes. With pdf 3 and mp4 not 3 it goes
            // straight to the video path; with both at 3 it only logs; otherwise it opens the
            // menu. Example: pdf 2 and mp4 1 give pdf_view, which shows the menu just as every
            // type except mp4_view does.
            layout_row.setOnClickListener(v -> {
                if (pdf_status_cd.equals(G_DATA_STATUS_3) && !mp4_status_cd.equals(G_DATA_STATUS_3)) {
                    commonDialog("mp4_view", SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, position, audio_status_cd, audio_version_cd);
                } else if (pdf_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3)) {
                    Log.d("SuppleAdapter", "SuppleAdapter");
                } else {
                    commonDialog("pdf_view", SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, position, audio_status_cd, audio_version_cd);
                }
            });
            TextView txt_num = convertView1.findViewById(R.id.txt_num);
            TextView txt_growing_title = convertView1.findViewById(R.id.txt_growing_title);

            // The number label puts its dot on the left for Arabic and Urdu and on the right
            // otherwise, so label 7 shows as .7 or 7.
            txt_num.setText(("ara".equals(curr_lang_snm) || "urd".equals(curr_lang_snm) ? "." + mData.get("label_supple_no").toString() : mData.get("label_supple_no").toString() + "."));

            // Same font table as getTitle, here applied directly to the row's title view.
            if (("urd".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
                txt_growing_title.setTypeface(context.getResources().getFont(R.font.jameelnoorinastaleeqregular));
            } else if (("cam".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
                txt_growing_title.setTypeface(context.getResources().getFont(R.font.khmerosbattambang));
            } else if (("bae".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
                txt_growing_title.setTypeface(context.getResources().getFont(R.font.notoserifbengaliregular));
            } else if (("kan".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
                txt_growing_title.setTypeface(context.getResources().getFont(R.font.notoserifkannadaregular));
            } else if (("sin".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
                txt_growing_title.setTypeface(context.getResources().getFont(R.font.notoserifsinhalaregular));
            } else if (("tam".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
                txt_growing_title.setTypeface(context.getResources().getFont(R.font.meeralnimairegular));
            } else if (("tel".equals(curr_lang_snm)) && (Build.VERSION.SDK_INT > 26)) {
                txt_growing_title.setTypeface(context.getResources().getFont(R.font.sreekrushnadevaraya));
            }
            // The title is passed through Common.fromHtml before display.
            txt_growing_title.setText(Common.fromHtml(mData.get("SUPPLE_TITLE").toString()));

            // The badge is chosen from the four status codes in this order: all 1 hides it, any 2
            // shows icon_new, and any 4 shows icon_up. So 2 wins over 4 when both appear.
            ImageView btn_dataStatus = convertView1.findViewById(R.id.btn_dataStatus);

            if(pdf_status_cd.equals(G_DATA_STATUS_1) && text_status_cd.equals(G_DATA_STATUS_1) && audio_status_cd.equals(G_DATA_STATUS_1) && mp4_status_cd.equals(G_DATA_STATUS_1)){
                btn_dataStatus.setVisibility(View.GONE);
            } else if(pdf_status_cd.equals(G_DATA_STATUS_2) || text_status_cd.equals(G_DATA_STATUS_2) || audio_status_cd.equals(G_DATA_STATUS_2) || mp4_status_cd.equals(G_DATA_STATUS_2)){
                btn_dataStatus.setVisibility(View.VISIBLE);
                btn_dataStatus.setBackgroundResource(R.drawable.icon_new);
            }else if(pdf_status_cd.equals(G_DATA_STATUS_4) || text_status_cd.equals(G_DATA_STATUS_4) || audio_status_cd.equals(G_DATA_STATUS_4) || mp4_status_cd.equals(G_DATA_STATUS_4)){
                btn_dataStatus.setVisibility(View.VISIBLE);
                btn_dataStatus.setBackgroundResource(R.drawable.icon_up);
            }else if((pdf_status_cd.equals(G_DATA_STATUS_1) && (text_status_cd.equals(G_DATA_STATUS_3) || audio_status_cd.equals(G_DATA_STATUS_3) || mp4_status_cd.equals(G_DATA_STATUS_3)))
                    || ((mp4_status_cd.equals(G_DATA_STATUS_1) && (text_status_cd.equals(G_DATA_STATUS_3) || audio_status_cd.equals(G_DATA_STATUS_3) || pdf_status_cd.equals(G_DATA_STATUS_3))))){
                // Reached when pdf or mp4 is 1 and another medium is 3, with no 2 or 4 present.
                // Example: pdf 1, text 3, audio 3, mp4 1 fails the all-1 test, has no 2 or 4, and
                // lands here.
                btn_dataStatus.setVisibility(View.GONE);
            }else {
                // Any other mix also hides the badge and changes the row background.
                btn_dataStatus.setVisibility(View.GONE);
                layout_row.setBackgroundResource(R.drawable.listviewnobg);
            }

            // The download button and its progress text follow the text, mp4 and audio codes only;
            // pdf matters only in the all-3 case.
            ImageButton btn_download = convertView1.findViewById(R.id.btn_download);
            TextView txt_progress = convertView1.findViewById(R.id.txt_progress);
            // An empty tag makes a tap open the menu as view; only the branches below that set
            // down turn it into a down tap. Both reach the same menu, because commonDialog treats
            // only mp4_view specially.
            btn_download.setTag("");

            btn_download.setOnClickListener(v -> {

                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    commonDialog("down", SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, position, audio_status_cd, audio_version_cd);
                } else {
                    commonDialog("view", SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, position, audio_status_cd, audio_version_cd);
                }

            });

            // All three at 1 returns at once, leaving the tag empty and txt_progress untouched.
            if (text_status_cd.equals(G_DATA_STATUS_1) && mp4_status_cd.equals(G_DATA_STATUS_1) && audio_status_cd.equals(G_DATA_STATUS_1)) {
                btn_download.setImageResource(R.drawable.btn_etc);
                return convertView1;
            } else if (text_status_cd.equals(G_DATA_STATUS_1) || mp4_status_cd.equals(G_DATA_STATUS_1) || audio_status_cd.equals(G_DATA_STATUS_1)) {
                btn_download.setImageResource(R.drawable.btn_etc);
                btn_download.setTag("down");
            } else if (text_status_cd.equals(G_DATA_STATUS_2) || mp4_status_cd.equals(G_DATA_STATUS_2) || audio_status_cd.equals(G_DATA_STATUS_2)) {
                btn_download.setImageResource(R.drawable.bn_down);
                btn_download.setTag("down");
            } else if (text_status_cd.equals(G_DATA_STATUS_4) || mp4_status_cd.equals(G_DATA_STATUS_4) || audio_status_cd.equals(G_DATA_STATUS_4)) {
                btn_download.setImageResource(R.drawable.bn_down);
                btn_download.setTag("down");
            } else if (text_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3) && audio_status_cd.equals(G_DATA_STATUS_3)) {
                btn_download.setVisibility(View.INVISIBLE);
                txt_progress.setVisibility(View.GONE);

                if (pdf_status_cd.equals(G_DATA_STATUS_1)) {
                    btn_download.setVisibility(View.VISIBLE);
                    btn_download.setImageResource(R.drawable.bn_view);
                }

            } else {
                // Remaining mixes, such as text 3, mp4 3 and audio 9.
                btn_download.setImageResource(R.drawable.btn_etc);
                txt_progress.setVisibility(View.GONE);
            }

        } else if (type == TYPE_SEPARATOR) {
            // Header rows inflate with no parent, so the layout's root parameters are not applied.
            convertView1 = mInflater.inflate(R.layout.list_header, null);
            ImageView image_text = convertView1.findViewById(R.id.image_text);
            TextView txt_step = convertView1.findViewById(R.id.txt_step);
            image_text.setVisibility(View.GONE);
            txt_step.setVisibility(View.GONE);
            // Only the header at the very top shows the connect text and icon, and each opens the
            // tooltip below itself.
            if (position == 0) {
                convertView1.findViewById(R.id.view_connect).setVisibility(View.VISIBLE);
                TextView txt_connect = convertView1.findViewById(R.id.txt_connect);
                txt_connect.setVisibility(View.VISIBLE);
                txt_connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustomTooltip(v);
                    }
                });

                // Stored as the anchor for the no-argument showCustomTooltip; binding position 0
                // again replaces it.
                image_connect = convertView1.findViewById(R.id.image_connect);
                image_connect.setVisibility(View.VISIBLE);
                image_connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustomTooltip(v);
                    }
                });
            }
        }

        return convertView1;
    }

    /**
     * Shows the connect message below image_connect for six seconds (6000 ms). If the icon was
     * never bound or is not attached to a window, the popup is built but not shown, and the timer
     * then finds it not showing.
     */
    public void showCustomTooltip() {
        if (customTooltip != null && customTooltip.isShowing()) {
            customTooltip.dismiss();
        }

        View toolTipView = mInflater.inflate(R.layout.custom_tooltip, null);
        TextView txtMessage = toolTipView.findViewById(R.id.txt_message);
        txtMessage.setText(context.getString(R.string.MSG_SUPPLE_CONNECT));

        customTooltip = new PopupWindow(toolTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customTooltip.setOutsideTouchable(true);

        if (image_connect != null && image_connect.isAttachedToWindow()) {
            customTooltip.showAsDropDown(image_connect);
        }

        // Captures this popup so the timer closes only it; if a newer tooltip has replaced
        // customTooltip by then, the newer one keeps its own timer.
        final PopupWindow shownTooltip = customTooltip;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownTooltip.isShowing()) {
                    shownTooltip.dismiss();
                }
            }
        }, 6000);
    }

    /**
     * Same as the no-argument form, but anchored below the tapped view, which is attached at tap
     * time.
     */
    public void showCustomTooltip(View view) {
        if (customTooltip != null && customTooltip.isShowing()) {
            customTooltip.dismiss();
        }

        View toolTipView = mInflater.inflate(R.layout.custom_tooltip, null);
        TextView txtMessage = toolTipView.findViewById(R.id.txt_message);
        txtMessage.setText(context.getString(R.string.MSG_SUPPLE_CONNECT));
        customTooltip = new PopupWindow(toolTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customTooltip.setOutsideTouchable(true);
        customTooltip.showAsDropDown(view);
        final PopupWindow shownTooltip = customTooltip;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownTooltip.isShowing()) {
                    shownTooltip.dismiss();
                }
            }
        }, 6000);
    }

    /**
     * Entry point from the row and from the download button. It saves the row index, reloads the
     * storage path, builds the menu dialog and hands it to the host. For mp4_view it skips showing
     * the menu and runs the video path with the row's codes.
     */
    public void commonDialog(String select_type, String SUPPLE_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String script_version_cd, String text_version, String mp3_version_cd, int v_position, String audio_status_cd, String audio_version_cd) {

        // The row index goes under ListIndex in the wmc_sermon preferences and is written
        // asynchronously by apply.
        SharedPreferences pref1 = context.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit1 = pref1.edit();
        edit1.putInt("ListIndex", v_position);
        edit1.apply();

        // deleteFiles and growing_pdf_text_mp4_View build paths from this static, so it is
        // refreshed before either can run. An unset key leaves an empty prefix.
        Common.MY_STORAGE_PATH = pref1.getString("ext_staorage_path", "");

        //Preaching Menu Dialog(Popup)
        LayoutInflater   factory = LayoutInflater.from(context);
        final View dialog_layout = factory.inflate(R.layout.preaching_sub_menu, null);

        AlertDialog.Builder dlg = new AlertDialog.Builder(context);

        dlg.setView(dialog_layout);
        // Created on every call, even for mp4_view, so alertDialog and the host's copy always
        // point at the latest dialog.
        alertDialog = dlg.create();

        ((SuppleMain)context).setCloseDialog(alertDialog);
        // The cast just above means the Context must be a SuppleMain, or a ClassCastException is
        // thrown before anything is shown.
        if (!"mp4_view".equals(select_type)) {
            alertDialog.show();

            // The window size is set after show, once the dialog has a window, and widens the menu
            // to the full screen width.
            Window window = alertDialog.getWindow();
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if ("mp4_view".equals(select_type)) {
            // The video path gets the row's captured codes directly, and the m_ fields are not
            // updated on this route.
            this.onOptionsItemSelected(1, SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
        } else {
            // Copies that the menu's listeners read at tap time, so they see changes made while
            // the menu stays open.
            m_pdf_status_cd = pdf_status_cd;
            m_mp4_status_cd = mp4_status_cd;
            m_text_status_cd = text_status_cd;
            m_audio_status_cd = audio_status_cd;

            // The inflated menu view is passed so create can find and wire its children.
            create(dialog_layout, SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
        }

    }

    /**
     * Closes the current menu, if there is one. Viewer launches call this so the menu does not
     * stay behind the new screen.
     */
    public void setCreate() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog.dismiss();
        }
    }

    /**
     * Removes one local file of a given type and resets that medium's three menu views to the
     * download state. nType pdf, mp4, mp3 or text maps to .pdf, .mp4, .mp3 or .html, and any other
     * value gives no extension.
     */
    public void deleteFiles(View btn, View img_btn, View txt, String nType, String SUPPLE_NO) {
        String file_extension = "";
        if (nType.equals("pdf")) file_extension = ".pdf";
        else if (nType.equals("mp4")) file_extension = ".mp4";
        else if (nType.equals("mp3")) file_extension = ".mp3";
        else if (nType.equals("text")) file_extension = ".html";

        // One-digit numbers are zero-padded: SUPPLE_NO 7 in eng gives
        // <storage>/data/eng/supple/supple_eng07.pdf, while 12 stays supple_eng12.pdf.
        File file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/supple/supple_" + curr_lang_snm + (SUPPLE_NO.length() == 1 ? "0" + SUPPLE_NO : SUPPLE_NO) + file_extension);

        // The database is updated only when there was a file to delete, but the views below are
        // reset either way.
        if (file.exists()) {
            file.delete();
            AcademyDBComm.updateSuppleMP4forTrasch(context, Integer.toString(curr_lang_gb), SUPPLE_NO, nType);
        }

        ((Button) btn).setVisibility(View.INVISIBLE);
        ((ImageButton) img_btn).setImageResource(R.drawable.ico_down);
        ((ImageButton) img_btn).setTag("down");

        ((TextView) txt).setText(context.getResources().getString(R.string.preaching_down));
        ((TextView) txt).setTextColor(Color.parseColor("#2797FE"));
        ((TextView) txt).setTag("down");

        // The views are cast to Button, ImageButton and TextView above, so callers must pass those
        // kinds. The host refresh runs only when the Context is a SuppleMain.
        if (context instanceof SuppleMain) {
            ((SuppleMain) context).setRefresh(-1);
        }
    }

    /**
     * Fills the menu from one row: header and title, two all-download controls, and for each of
     * pdf, movie, text and audio an open button, an icon and a label whose tag (down or delete)
     * decides what a tap does. The status switches at the end set the starting state. Each
     * medium's listeners read that medium's m_ field at tap time and use the build-time codes for
     * the others.
     */
    public void create(View findViewById, String SUPPLE_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String script_version_cd, String text_version, String mp3_version_cd, int v_position, String audio_status_cd, String audio_version_cd) {

        TextView txt_preaching_header = findViewById.findViewById(R.id.txt_preaching_header);
        txt_preaching_header.setText(R.string.title_supple);

        TextView txt_preaching_title = findViewById.findViewById(R.id.txt_preaching_title);
        // The row position selects the title, so sItem must still hold the same row at that index.
        txt_preaching_title.setText(Common.fromHtml(getTitle(v_position)));

        LinearLayout all_download_lenear = findViewById.findViewById(R.id.all_download_lenear);

        // all download
        ImageButton img_btn_all_download = findViewById.findViewById(R.id.img_btn_all_download);

        // Icon form of all-download. With a network it asks whether to fetch everything or only
        // the missing files; without one it shows a toast.
        img_btn_all_download.setOnClickListener(new View.OnClickListener() {
            AlertDialog.Builder myDialog = null;

            @Override
            public void onClick(View v) {
                // A network status above 0 is treated as connected.
                if (Common.networkStatus(context) > 0) {
                    String title_Growing = "" + Common.fromHtml(getTitle(v_position));
                    // French puts the data message first and the question last; other languages
                    // open with the bt_we_down line. The text form below drops that opening line
                    // for non-French languages.
                    String title_Growing_msg = "fre".equals(curr_lang_snm) ? context.getString(R.string.msg_download_data) + "\n" + context.getString(R.string.bt_we_down) + " ?" + "\n\n" + context.getString(R.string.notify_network_charge) : context.getString(R.string.bt_we_down) + "\n" + context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);

                    myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));
                    myDialog.setMessage(title_Growing_msg);
                    // All files: all_down_yn is true. The m_ codes are read when the button is
                    // pressed, so deletes made in this menu are reflected.
                    myDialog.setPositiveButton(context.getString(R.string.bt_we_down), (di,which) -> {
                        Intent i = new Intent(context, AllGrowingPerDownload.class);
                        i.putExtra("GROWING_NO", SUPPLE_NO);
                        i.putExtra("pdf_status_cd", m_pdf_status_cd);
                        i.putExtra("mp4_status_cd", m_mp4_status_cd);
                        i.putExtra("text_status_cd", m_text_status_cd);
                        i.putExtra("audio_status_cd", m_audio_status_cd);
                        i.putExtra("lang_snm", curr_lang_snm);
                        i.putExtra("title", title_Growing);
                        i.putExtra("lang_id", curr_lang_gb);
                        i.putExtra("all_down_yn", true);
                        i.putExtra("target", "SUPPLE");
                        ((Activity) context).startActivityForResult(i, ONE_ALL_DOWNLOAD);
                    });
                    // Only-missing choice: the same extras with all_down_yn false. Both choices
                    // use request code ONE_ALL_DOWNLOAD (500).
                    myDialog.setNeutralButton(context.getString(R.string.bt_not_exist_down), (di,which) -> {
                        Intent i = new Intent(context, AllGrowingPerDownload.class);
                        i.putExtra("GROWING_NO", SUPPLE_NO);
                        i.putExtra("pdf_status_cd", m_pdf_status_cd);
                        i.putExtra("mp4_status_cd", m_mp4_status_cd);
                        i.putExtra("text_status_cd", m_text_status_cd);
                        i.putExtra("audio_status_cd", m_audio_status_cd);
                        i.putExtra("lang_snm", curr_lang_snm);
                        i.putExtra("title", title_Growing);
                        i.putExtra("lang_id", curr_lang_gb);
                        i.putExtra("all_down_yn", false);
                        i.putExtra("target", "SUPPLE");
                        ((Activity) context).startActivityForResult(i, ONE_ALL_DOWNLOAD);
                    });
                    // Cancel has no listener and only closes the question.
                    myDialog.setNegativeButton(context.getString(R.string.bt_cancel), null);
                    myDialog.show();
                } else {
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        TextView txt_all_download = findViewById.findViewById(R.id.txt_all_download);
        // Text form of all-download, with the same choices and extras as the icon form.
        txt_all_download.setOnClickListener(new View.OnClickListener() {
            AlertDialog.Builder myDialog = null;

            @Override
            public void onClick(View v) {
                // Network is checked before the question appears, as in the icon form.
                if (Common.networkStatus(context) > 0) {
                    String title_Growing = "" + Common.fromHtml(getTitle(v_position));
                    String title_Growing_msg = "fre".equals(curr_lang_snm) ? context.getString(R.string.msg_download_data) + "\n" + context.getString(R.string.bt_we_down) + " ?" + "\n\n" + context.getString(R.string.notify_network_charge) : context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);

                    myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(title_Growing_msg);
                    myDialog.setPositiveButton(context.getString(R.string.bt_we_down), (di,which) -> {
                        Intent i = new Intent(context, AllGrowingPerDownload.class);
                        i.putExtra("GROWING_NO", SUPPLE_NO);
                        i.putExtra("pdf_status_cd", m_pdf_status_cd);
                        i.putExtra("mp4_status_cd", m_mp4_status_cd);
                        i.putExtra("text_status_cd", m_text_status_cd);
                        i.putExtra("audio_status_cd", m_audio_status_cd);
                        i.putExtra("lang_snm", curr_lang_snm);
                        i.putExtra("title", title_Growing);
                        i.putExtra("lang_id", curr_lang_gb);
                        i.putExtra("all_down_yn", true);
                        i.putExtra("target", "SUPPLE");
                        ((Activity) context).startActivityForResult(i, ONE_ALL_DOWNLOAD);
                    });
                    myDialog.setNeutralButton(context.getString(R.string.bt_not_exist_down), (di,which) -> {
                        Intent i = new Intent(context, AllGrowingPerDownload.class);
                        i.putExtra("GROWING_NO", SUPPLE_NO);
                        i.putExtra("pdf_status_cd", m_pdf_status_cd);
                        i.putExtra("mp4_status_cd", m_mp4_status_cd);
                        i.putExtra("text_status_cd", m_text_status_cd);
                        i.putExtra("audio_status_cd", m_audio_status_cd);
                        i.putExtra("lang_snm", curr_lang_snm);
                        i.putExtra("title", title_Growing);
                        i.putExtra("lang_id", curr_lang_gb);
                        i.putExtra("all_down_yn", false);
                        i.putExtra("target", "SUPPLE");
                        ((Activity) context).startActivityForResult(i, ONE_ALL_DOWNLOAD);
                    });
                    myDialog.setNegativeButton(context.getString(R.string.bt_cancel), null);
                    myDialog.show();
                } else {
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        LinearLayout liner_pdf = findViewById.findViewById(R.id.liner_pdf);
        Button btn_pdf_open = findViewById.findViewById(R.id.btn_pdf_open);
        ImageButton img_btn_pdf = findViewById.findViewById(R.id.img_btn_pdf);
        TextView txt_pdf = findViewById.findViewById(R.id.txt_pdf);
        // The open button sets the flag first, so that if the pdf is 4 the update dialog's No
        // button opens the current file. The pdf code comes from m_pdf_status_cd and the other
        // codes from the values captured at build time.
        btn_pdf_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_open_update_flag = true;
                SuppleAdapter.this.onOptionsItemSelected(3, SUPPLE_NO, m_pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                ((SuppleMain) context).setRefreshTrash(btn_pdf_open, img_btn_pdf, txt_pdf);
            }
        });

        // A down tag fetches or opens through onOptionsItemSelected; a delete tag asks first, then
        // deletes and marks the pdf as 2 so the next tap offers a download. Any other tag does
        // nothing.
        img_btn_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(3, SUPPLE_NO, m_pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_pdf_open, img_btn_pdf, txt_pdf);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_pdf_confirm_delete));
                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_pdf_open, img_btn_pdf, txt_pdf, "pdf", SUPPLE_NO);
                            // Set after deleteFiles has retagged the views to down, so the field
                            // matches the new state.
                            m_pdf_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        // The label behaves exactly like the pdf icon.
        txt_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(3, SUPPLE_NO, m_pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_pdf_open, img_btn_pdf, txt_pdf);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_pdf_confirm_delete));
                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_pdf_open, img_btn_pdf, txt_pdf, "pdf", SUPPLE_NO);
                            m_pdf_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        LinearLayout liner_movie = findViewById.findViewById(R.id.liner_movie);
        Button btn_movie_open = findViewById.findViewById(R.id.btn_movie_open);
        ImageButton img_btn_movie = findViewById.findViewById(R.id.img_btn_movie);
        TextView txt_movie = findViewById.findViewById(R.id.txt_movie);

        // Video open follows the same flag rule and uses m_mp4_status_cd as the video code.
        btn_movie_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_open_update_flag = true;
                SuppleAdapter.this.onOptionsItemSelected(1, SUPPLE_NO, pdf_status_cd, text_status_cd, m_mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                ((SuppleMain) context).setRefreshTrash(btn_movie_open, img_btn_movie, txt_movie);
            }
        });

        // Video icon, with the same down and delete logic; a delete marks mp4 as 2.
        img_btn_movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(1, SUPPLE_NO, pdf_status_cd, text_status_cd, m_mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_movie_open, img_btn_movie, txt_movie);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_video_confirm_delete));
                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_movie_open, img_btn_movie, txt_movie, "mp4", SUPPLE_NO);
                            m_mp4_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        // The label mirrors the video icon.
        txt_movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(1, SUPPLE_NO, pdf_status_cd, text_status_cd, m_mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_movie_open, img_btn_movie, txt_movie);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_video_confirm_delete));
                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_movie_open, img_btn_movie, txt_movie, "mp4", SUPPLE_NO);
                            m_mp4_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        LinearLayout liner_text = findViewById.findViewById(R.id.liner_text);
        Button btn_text_open = findViewById.findViewById(R.id.btn_text_open);
        ImageButton img_btn_text = findViewById.findViewById(R.id.img_btn_text);
        TextView txt_text = findViewById.findViewById(R.id.txt_text);
        // Text open uses mode 0 with m_text_status_cd.
        btn_text_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_open_update_flag = true;
                SuppleAdapter.this.onOptionsItemSelected(0, SUPPLE_NO, pdf_status_cd, m_text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                ((SuppleMain) context).setRefreshTrash(btn_text_open, img_btn_text, txt_text);
            }
        });

        // Text icon; a delete removes the .html file and marks text as 2.
        img_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(0, SUPPLE_NO, pdf_status_cd, m_text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_text_open, img_btn_text, txt_text);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_text_confirm_delete));

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_text_open, img_btn_text, txt_text, "text", SUPPLE_NO);
                            m_text_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        // The label mirrors the text icon.
        txt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(0, SUPPLE_NO, pdf_status_cd, m_text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_text_open, img_btn_text, txt_text);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_text_confirm_delete));

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_text_open, img_btn_text, txt_text, "text", SUPPLE_NO);
                            m_text_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        LinearLayout liner_audio = findViewById.findViewById(R.id.liner_audio);
        Button btn_audio_open = findViewById.findViewById(R.id.btn_audio_open);
        ImageButton img_btn_audio = findViewById.findViewById(R.id.img_btn_audio);
        TextView txt_audio = findViewById.findViewById(R.id.txt_audio);
        // Audio open uses mode 2 with m_audio_status_cd.
        btn_audio_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_open_update_flag = true;
                SuppleAdapter.this.onOptionsItemSelected(2, SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd);
                ((SuppleMain) context).setRefreshTrash(btn_audio_open, img_btn_audio, txt_audio);
            }
        });

        // Audio icon; a delete removes the .mp3 file and marks audio as 2.
        img_btn_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(2, SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_audio_open, img_btn_audio, txt_audio);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_audio_confirm_delete));

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_audio_open, img_btn_audio, txt_audio, "mp3", SUPPLE_NO);
                            m_audio_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        // The label mirrors the audio icon.
        txt_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag().toString().equals("down")) {
                    SuppleAdapter.this.onOptionsItemSelected(2, SUPPLE_NO, pdf_status_cd, text_status_cd, mp4_status_cd, script_version_cd, text_version, mp3_version_cd, v_position, m_audio_status_cd, audio_version_cd);
                    ((SuppleMain) context).setRefreshTrash(btn_audio_open, img_btn_audio, txt_audio);
                } else if (v.getTag() != null && v.getTag().toString().equals("delete")) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
                    myDialog.setTitle(Common.fromHtml(getTitle(v_position)));

                    myDialog.setMessage(context.getResources().getString(R.string.msg_audio_confirm_delete));

                    myDialog.setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            deleteFiles(btn_audio_open, img_btn_audio, txt_audio, "mp3", SUPPLE_NO);
                            m_audio_status_cd = G_DATA_STATUS_2;
                            di.cancel();
                            di.dismiss();
                        }
                    });
                    myDialog.setNegativeButton(context.getResources().getString(R.string.bt_cancel), null);
                    myDialog.show();
                }
            }
        });

        // pdf row state by status code
        switch (pdf_status_cd) {
            // pdf 1: the icon becomes the trash image, the label shows the delete string, and both
            // tags become delete.
            case G_DATA_STATUS_1:
                img_btn_pdf.setImageResource(R.drawable.ico_trash);
                img_btn_pdf.setTag("delete");

                txt_pdf.setText(context.getResources().getString(R.string.delete));
                txt_pdf.setTextColor(Color.parseColor("#999999"));
                txt_pdf.setTag("delete");

                break;
            // pdf 2: the open button is hidden and both tags become down, while the icon and label
            // keep their layout image and text.
            case G_DATA_STATUS_2:
                btn_pdf_open.setVisibility(View.INVISIBLE);
                img_btn_pdf.setVisibility(View.VISIBLE);
                img_btn_pdf.setTag("down");

                txt_pdf.setVisibility(View.VISIBLE);
                txt_pdf.setTag("down");

                break;

            // pdf 3 hides the whole pdf line; INVISIBLE keeps its space in the layout.
            case G_DATA_STATUS_3:
                liner_pdf.setVisibility(View.INVISIBLE);
                break;

            // pdf 4 keeps the open button visible while the icon and label fetch. Any other code
            // leaves the views untagged, so their taps do nothing.
            case G_DATA_STATUS_4:
                img_btn_pdf.setTag("down");
                txt_pdf.setTag("down");
                break;
        }

        // movie row state by status code
        switch (mp4_status_cd) {

            // mp4 1 sets only the tags; the icon and label stay as laid out.
            case G_DATA_STATUS_1:
                img_btn_movie.setTag("delete");
                txt_movie.setTag("delete");
                break;
            // mp4 2 and mp4 4 both switch the icon and label to the download look, but only 2
            // hides the open button.
            case G_DATA_STATUS_2:
                btn_movie_open.setVisibility(View.INVISIBLE);
                img_btn_movie.setImageResource(R.drawable.ico_down);
                img_btn_movie.setTag("down");
                txt_movie.setText(context.getResources().getString(R.string.preaching_down));
                txt_movie.setTextColor(Color.parseColor("#2797FE"));
                txt_movie.setTag("down");

                break;
            case G_DATA_STATUS_3:
                liner_movie.setVisibility(View.INVISIBLE);
                break;
            case G_DATA_STATUS_4:
                img_btn_movie.setImageResource(R.drawable.ico_down);
                img_btn_movie.setTag("down");
                txt_movie.setText(context.getResources().getString(R.string.preaching_down));
                txt_movie.setTextColor(Color.parseColor("#2797FE"));
                txt_movie.setTag("down");
                break;
        }

        // text row state by status code
        switch (text_status_cd) {

            // Text follows the same scheme as the video line.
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
                liner_text.setVisibility(View.INVISIBLE);
                break;
            case G_DATA_STATUS_4:
                img_btn_text.setImageResource(R.drawable.ico_down);
                img_btn_text.setTag("down");
                txt_text.setText(context.getResources().getString(R.string.preaching_down));
                txt_text.setTextColor(Color.parseColor("#2797FE"));
                txt_text.setTag("down");
                break;
        }

        // audio row state by status code
        switch (audio_status_cd) {

            // Audio follows the video scheme as well, with extra hiding of the open button that
            // depends on the text code.
            case G_DATA_STATUS_1:
                //text_status_cd가 1이면, 해당 버튼 숨기기
                if(text_status_cd.equals(G_DATA_STATUS_1)) btn_audio_open.setVisibility(View.INVISIBLE);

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
                liner_audio.setVisibility(View.INVISIBLE);
                break;
            case G_DATA_STATUS_4:
                //text_status_cd가 1이면, 해당 버튼 숨기기
                if(text_status_cd.equals(G_DATA_STATUS_1)) btn_audio_open.setVisibility(View.INVISIBLE);

                img_btn_audio.setImageResource(R.drawable.ico_down);
                img_btn_audio.setTag("down");
                txt_audio.setText(context.getResources().getString(R.string.preaching_down));
                txt_audio.setTextColor(Color.parseColor("#2797FE"));
                txt_audio.setTag("down");
                break;
        }

        // all 3 .. download layout invisible
        if (pdf_status_cd.equals(G_DATA_STATUS_3) && mp4_status_cd.equals(G_DATA_STATUS_3)
                && text_status_cd.equals(G_DATA_STATUS_3) && audio_status_cd.equals(G_DATA_STATUS_3)) {
            // The whole all-download line is hidden only when all four codes are 3.
            all_download_lenear.setVisibility(View.INVISIBLE);
        }

        // Korean labels get fresh centred wrap-content parameters.
        if (curr_lang_snm.equals("kor")) {
            setLayoutParams(txt_pdf);
            setLayoutParams(txt_movie);
            setLayoutParams(txt_text);
            setLayoutParams(txt_audio);
        }

        Button btn_close = findViewById.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses whatever dialog alertDialog holds at tap time, which is this menu
                // unless a newer one has been created.
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Changes only the right margin, keeping the other three, on the view's existing parameters.
     * Those parameters must be MarginLayoutParams, or the cast throws.
     */
    public void setMarginRight(View v, int right) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, right, params.bottomMargin);
    }

    public void setLayoutParams(View v) {
        // Replaces the view's parameters outright, so weights or margins from the layout are
        // dropped. The gravity takes effect only inside a LinearLayout parent.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        v.setLayoutParams(param);
    }

    /**
     * Dispatches by medium and status: temp_mode 0 is text, 1 mp4, 2 audio and 3 pdf. Status 1
     * opens the file locally, 2 asks to download it, 4 asks to update it, and mp4 9 starts another
     * activity through Common.startNewActivity. Codes not listed here do nothing visible.
     */
    public void onOptionsItemSelected(int temp_mode, String SUPPLE_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String script_version_cd, String text_version, String mp3_version_cd, int v_position, String audio_status_cd, String audio_version_cd) {
        // Zero-pads the number for file names, so 7 becomes 07 and 12 stays 12.
        String supple_no = (SUPPLE_NO.length() == 1 ? "0" + SUPPLE_NO : SUPPLE_NO);
        // Default dialog message; in French the title and message are swapped below.
        String title_Growing_msg = context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);
        String title_Growing;

        switch (temp_mode) {

            case 0://text

                switch (text_status_cd) {

                    case G_DATA_STATUS_1://text view...
                        // Text is shown through view index 1, the screen that also receives the
                        // mp3 name.
                        growing_pdf_text_mp4_View(SUPPLE_NO, 1, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    case G_DATA_STATUS_2:
                        title_Growing = context.getString(R.string.title_text_down);
                        // For eng and SUPPLE_NO 7 this is supple_eng07.html.
                        String file_nm = "supple_" + curr_lang_snm + supple_no + ".html";
                        // French: the download title moves into the message head and
                        // msg_download_data becomes the title.
                        if ("fre".equals(curr_lang_snm)) {
                            title_Growing_msg = context.getString(R.string.title_text_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                            title_Growing = context.getString(R.string.msg_download_data);
                        }

                        // Uses script_yn 1 and request code TEXT_DOWNLOAD (400).
                        dialogPush(title_Growing, title_Growing_msg, SUPPLE_NO, file_nm, 1, TEXT_DOWNLOAD, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    case G_DATA_STATUS_4:
                        // The text update also uses script_yn 1.
                        commonUpdateDialog(SUPPLE_NO, 1, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    default:
                        title_Growing = context.getString(R.string.err_file_not_found);
                        break;
                }
                break;

            case 1://mp4

                switch (mp4_status_cd) {

                    case G_DATA_STATUS_1://mp4 view...
                        // Video is shown through view index 2.
                        growing_pdf_text_mp4_View(SUPPLE_NO, 2, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    case G_DATA_STATUS_2:
                        title_Growing = context.getString(R.string.title_mov_down);
                        String file_nm = "supple_" + curr_lang_snm + supple_no + ".mp4";
                        if ("fre".equals(curr_lang_snm)) {
                            title_Growing_msg = context.getString(R.string.title_mov_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                            title_Growing = context.getString(R.string.msg_download_data);
                        }
                        // Uses script_yn 2 and MP4_DOWNLOAD (200).
                        dialogPush(title_Growing, title_Growing_msg, SUPPLE_NO, file_nm, 2, MP4_DOWNLOAD, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);

                        break;
                    case G_DATA_STATUS_4:
                        commonUpdateDialog(SUPPLE_NO, 2, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    // Only the video medium handles code 9.
                    case G_DATA_STATUS_9:
                        Common.startNewActivity(context, "org.teltevik.IntroGlobal");
                        break;
                    default:
                        title_Growing = context.getString(R.string.err_file_not_found);
                        break;
                }

                break;

            case 2://audio

                switch (audio_status_cd) {

                    case G_DATA_STATUS_1://audio view...
                        // Audio shares view index 1 with text, the screen that takes both the html
                        // and mp3 names.
                        growing_pdf_text_mp4_View(SUPPLE_NO, 1, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    case G_DATA_STATUS_2:
                        title_Growing = context.getString(R.string.title_audio_down);
                        String file_nm = "supple_" + curr_lang_snm + supple_no + ".mp3";
                        if ("fre".equals(curr_lang_snm)) {
                            title_Growing_msg = context.getString(R.string.title_audio_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                            title_Growing = context.getString(R.string.msg_download_data);
                        }

                        // Uses script_yn 4 and AUDIO_DOWNLOAD (600).
                        dialogPush(title_Growing, title_Growing_msg, SUPPLE_NO, file_nm, 4, AUDIO_DOWNLOAD, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    case G_DATA_STATUS_4:
                        // The audio update also uses script_yn 4, which commonUpdateDialog maps to
                        // the .mp3 file.
                        commonUpdateDialog(SUPPLE_NO, 4, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    default:
                        title_Growing = context.getString(R.string.err_file_not_found);
                        break;
                }

                break;

            case 3://pdf

                switch (pdf_status_cd) {

                    case G_DATA_STATUS_1://pdf view...
                        // The PDF uses view index 0.
                        growing_pdf_text_mp4_View(SUPPLE_NO, 0, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    case G_DATA_STATUS_2:
                        String file_nm = "supple_" + curr_lang_snm + supple_no + ".pdf";
                        title_Growing = context.getString(R.string.title_pdf_down);
                        if ("fre".equals(curr_lang_snm)) {
                            title_Growing_msg = context.getString(R.string.title_pdf_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                            title_Growing = context.getString(R.string.msg_download_data);
                        }

                        // Uses script_yn 0 and SCRIPT_DOWNLOAD (100).
                        dialogPush(title_Growing, title_Growing_msg, SUPPLE_NO, file_nm, 0, SCRIPT_DOWNLOAD, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    case G_DATA_STATUS_4:
                        commonUpdateDialog(SUPPLE_NO, 0, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
                        break;
                    default:
                        title_Growing = context.getString(R.string.err_file_not_found);
                        break;
                }

                break;
        }
        // Cleared after dispatch. Any update dialog built above has already read the flag, so an
        // update reached later from an icon or a row tap gets a No button that only closes.
        btn_open_update_flag = false;
    }

    /**
     * Opens a local file by index: 0 is the pdf, 1 the html text with an optional mp3, and 2 the
     * mp4. When the needed file is absent it falls back to dialogPush to download it; once a
     * viewer starts, setCreate closes the menu.
     */
    private void growing_pdf_text_mp4_View(String growing_no, int index, String script_version_cd, String text_version, String mp3_version_cd, int v_position, String audio_version_cd) {

        String File_nm = "";
        String growing_no_ = (growing_no.length() == 1 ? "0" + growing_no : growing_no);
        // Default message for the download fallback; French rewrites both the title and the
        // message below.
        String title_Growing = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);
        Intent i = null;
        File file = null;

        switch (index) {

            case 0://pdf view

                File_nm = "supple_" + curr_lang_snm + growing_no_ + ".pdf";
                file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/supple/" + File_nm);

                if (!file.exists()) {

                    String title_pdf = context.getString(R.string.title_pdf_down);
                    if ("fre".equals(curr_lang_snm)) {
                        title_Growing = context.getString(R.string.title_pdf_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                        title_pdf = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data);
                    }

                    dialogPush(title_pdf, title_Growing, growing_no, File_nm, 0, SCRIPT_DOWNLOAD, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);

                } else {

                    // The PDF viewer depends on whether Common.isAppInstalled finds the named
                    // package. If it is absent, NoCryPdfView1 starts as an activity; if present, a
                    // NoCryPdfView is created, started by onCreate and stored in the host's
                    // pdfView field.
                    if (!Common.isAppInstalled(context, "com.jiwoosoft.pdfviewer")) {
                        i = new Intent(context, NoCryPdfView1.class);
                        i.putExtra("script_file_nm", File_nm);
                        i.putExtra("lang_snm", curr_lang_snm);
                        i.putExtra("pdf_file_title", getTitle(v_position));
                        context.startActivity(i);
                    } else {
                        NoCryPdfView pdfView = new NoCryPdfView(context, File_nm, curr_lang_snm);
                        pdfView.onCreate();
                        ((SuppleMain) context).pdfView = pdfView;
                    }
                    setCreate();

                }

                break;
            case 1://text view
                File_nm = "supple_" + curr_lang_snm + growing_no_ + ".html";
                file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/supple/" + File_nm);
                String mp3_file_nm = "supple_" + curr_lang_snm + growing_no_ + ".mp3";
                File mp3_file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/supple/" + mp3_file_nm);
                // Text needs at least one of the html and mp3 files; the html is downloaded only
                // when both are missing.
                if (!file.exists() && !mp3_file.exists()) {
                    String title_text = context.getString(R.string.title_text_down);
                    if ("fre".equals(curr_lang_snm)) {
                        title_Growing = context.getString(R.string.title_text_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                        title_text = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data);
                    }

                    dialogPush(title_text, title_Growing, growing_no, File_nm, 1, TEXT_DOWNLOAD, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);

                } else if (!file.exists()) {
                    // Only the mp3 exists, yet the viewer still receives the html name alongside
                    // the mp3 name.
                    i = new Intent(context, SubTruthView.class);
                    i.putExtra("script_file_nm", File_nm);
                    i.putExtra("mp3_file_nm", mp3_file_nm);
                    i.putExtra("lang_snm", curr_lang_snm);
                    context.startActivity(i);
                    setCreate();
                } else {
                    i = new Intent(context, SubTruthView.class);
                    String mp3_nm = "";
                    // With the html present, the mp3 extra is the real mp3 name if that file
                    // exists, and otherwise the literal dumy.mp3.
                    mp3_nm = (!mp3_file.exists() ? "dumy.mp3" : mp3_file_nm);

                    i.putExtra("script_file_nm", File_nm);
                    i.putExtra("mp3_file_nm", mp3_nm);
                    i.putExtra("lang_snm", curr_lang_snm);
                    context.startActivity(i);
                    setCreate();
                }
                break;
            case 2://mp4 view

                File_nm = "supple_" + curr_lang_snm + growing_no_ + ".mp4";
                file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/supple/" + File_nm);
                // A missing mp4 goes to the download question with MP4_DOWNLOAD.
                if (!file.exists()) {

                    String title_mov = context.getString(R.string.title_mov_down);
                    if ("fre".equals(curr_lang_snm)) {
                        title_Growing = context.getString(R.string.title_mov_down) + "\n\n" + context.getString(R.string.notify_network_charge);
                        title_mov = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data);
                    }

                    dialogPush(title_mov, title_Growing, growing_no, File_nm, 2, MP4_DOWNLOAD, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);

                } else {
                    // The video player gets the file name, the language and the target SUPPLE.
                    i = new Intent(context, GrowingMovView.class);
                    i.putExtra("lang_snm", curr_lang_snm);
                    i.putExtra("mp4_file_nm", File_nm);
                    i.putExtra("target", "SUPPLE");
                    context.startActivity(i);
                    setCreate();
                }

                break;
        }
    }

    /**
     * @param title      : parameter title
     * @param title_msg  : parameter title_msg
     * @param growing_no : parameter growing_no
     * @param fileName   : parameter fileName
     * @param script_yn  : parameter script_yn
     */

    public void dialogPush(String title, String title_msg, String growing_no, String fileName, int script_yn, int requestcode, String script_version_cd, String text_version, String mp3_version_cd, int v_position, String audio_version_cd) {

        // Network is checked before the dialog is shown; without one, only a toast appears.
        if (Common.networkStatus(context) > 0) {

            // The dialog title is the row's title, looked up by position.
            String title_Growing = "" + Common.fromHtml(getTitle(v_position));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title_Growing);

            // The message is the title and body joined by a single space.
            builder.setMessage(title + " " + title_msg);
            // Yes starts GrowingFileDownload for a result keyed by requestcode, passing the row's
            // version codes.
            builder.setPositiveButton(context.getString(R.string.bt_yes),(di,which) -> {

                Intent i = new Intent(context, GrowingFileDownload.class);

                i.putExtra("growing_no", growing_no);
                i.putExtra("GROWING_VERSION", script_version_cd);
                i.putExtra("text_version", text_version);
                i.putExtra("mp3_version_cd", mp3_version_cd);
                i.putExtra("fileName", fileName);
                i.putExtra("lang_snm", curr_lang_snm);
                i.putExtra("lang_id", curr_lang_gb);
                i.putExtra("script_yn", script_yn);
                i.putExtra("audio_version_cd", audio_version_cd);
                // preaching title (notification bar)
                i.putExtra("preaching_title", title_Growing);
                i.putExtra("title_msg", title);


                ((Activity) context).startActivityForResult(i, requestcode);

                // The matching m_ code is set to 1 as soon as the download starts, not when it
                // finishes, so the menu's next tap on that medium takes the open path.
                if (requestcode == MP4_DOWNLOAD) m_mp4_status_cd = G_DATA_STATUS_1;
                if (requestcode == SCRIPT_DOWNLOAD) m_pdf_status_cd = G_DATA_STATUS_1;
                if (requestcode == TEXT_DOWNLOAD) m_text_status_cd = G_DATA_STATUS_1;//text
                if (requestcode == AUDIO_DOWNLOAD) m_audio_status_cd = G_DATA_STATUS_1;//audio

            });
            // No only closes the dialog.
            builder.setNegativeButton(context.getString(R.string.bt_no), (di,which) -> {
            });
            builder.show();
        } else {
            makeToast(context.getResources().getString(R.string.err_network));
        }
    }

    /**
     * Asks whether to fetch an existing file again. script_yn 0, 1, 2 and 4 pick the pdf, html,
     * mp4 or mp3 file, title and request code; any other value leaves an empty file name and
     * request code 0.
     */
    public void commonUpdateDialog(String growing_no, int script_yn, String script_version_cd, String text_version, String mp3_version_cd, int v_position, String audio_version_cd) {
        String as4_file_nm = "";
        String growing_no_ = (growing_no.length() == 1 ? "0" + growing_no : growing_no);
        String nServerTitle = "";
        int requestcode = 0;

        switch (script_yn) {
            case 0:
                as4_file_nm = "supple_" + curr_lang_snm + growing_no_ + ".pdf";
                nServerTitle = context.getString(R.string.title_pdf_down);
                requestcode = SCRIPT_DOWNLOAD;
                break;
            case 1:
                as4_file_nm = "supple_" + curr_lang_snm + growing_no_ + ".html";
                nServerTitle = context.getString(R.string.title_text_down);
                requestcode = TEXT_DOWNLOAD;
                break;
            case 2:
                as4_file_nm = "supple_" + curr_lang_snm + growing_no_ + ".mp4";
                nServerTitle = context.getString(R.string.title_mov_down);
                requestcode = MP4_DOWNLOAD;
                break;
            case 4:
                as4_file_nm = "supple_" + curr_lang_snm + growing_no_ + ".mp3";
                nServerTitle = context.getString(R.string.title_audio_down);
                requestcode = AUDIO_DOWNLOAD;
                break;
        }


        // Unlike dialogPush, this message does not change for French.
        String title_msg = context.getString(R.string.msg_update_data) + "\n\n" + context.getString(R.string.notify_network_charge);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The title comes from the row position, as in the other dialogs.
        String title_Growing = "" + Common.fromHtml(getTitle(v_position));
        builder.setTitle(title_Growing);
        builder.setMessage(nServerTitle + " " + title_msg);
        // final copies for the listener
        final String down_file_nm = as4_file_nm;
        final String down_title = nServerTitle;
        final int down_requestcode = requestcode;
        builder.setPositiveButton(context.getString(R.string.bt_yes), (di,which) -> {
            // Here the network is checked when Yes is pressed, so the dialog appears even when
            // offline.
            if (Common.networkStatus(context) > 0) {

                Intent i = new Intent(context, GrowingFileDownload.class);
                i.putExtra("growing_no", growing_no);
                // The version extras are sent as the literal 1, not as the row's version codes
                // passed in.
                i.putExtra("GROWING_VERSION", "1");
                i.putExtra("text_version", "1");
                i.putExtra("mp3_version_cd", "1");
                i.putExtra("fileName", down_file_nm);
                i.putExtra("lang_snm", curr_lang_snm);
                i.putExtra("lang_id", curr_lang_gb);
                i.putExtra("script_yn", script_yn);
                i.putExtra("audio_version_cd", "1");
                // preaching title (notification bar)
                i.putExtra("preaching_title", title_Growing);
                i.putExtra("title_msg", down_title);

                ((Activity) context).startActivityForResult(i, down_requestcode);

                // As in dialogPush, the menu's code for this medium becomes 1 once the download
                // starts.
                if (down_requestcode == MP4_DOWNLOAD) m_mp4_status_cd = G_DATA_STATUS_1;
                if (down_requestcode == SCRIPT_DOWNLOAD) m_pdf_status_cd = G_DATA_STATUS_1;
                if (down_requestcode == TEXT_DOWNLOAD) m_text_status_cd = G_DATA_STATUS_1;//text
                if (down_requestcode == AUDIO_DOWNLOAD) m_audio_status_cd = G_DATA_STATUS_1;//audio

            } else {

                makeToast(context.getResources().getString(R.string.err_network));

            }
        });

        // The flag is read now, while the dialog is being built. From an open button, No opens the
        // current file, mapping script_yn 4 (audio) to view index 1; from anywhere else, No only
        // closes.
        if (btn_open_update_flag) {
            builder.setNegativeButton(context.getString(R.string.bt_no), (di,which) -> {
                growing_pdf_text_mp4_View(growing_no, script_yn == 4 ? 1 : script_yn, script_version_cd, text_version, mp3_version_cd, v_position, audio_version_cd);
            });

        } else {
            builder.setNegativeButton(context.getString(R.string.bt_no), (di,which) -> {
            });
        }
        builder.show();

    }

    /**
     * Shows a long toast centred on the screen.
     */
    public void makeToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

}
