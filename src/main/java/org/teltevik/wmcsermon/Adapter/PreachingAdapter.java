/*
 * Backs a list of sermon rows and section headers, and turns each row's three status codes into a
 * badge, a button and a chooser dialog. The codes are "1" (view), "2" (download), "3" (not
 * provided) and "4" (update), one each for PDF, text and movie. Rows are string-keyed maps held in
 * a list shared with the caller, and the indices of header rows are kept in a sorted set that
 * getItemViewType reads. A tap goes through commonDialog, whose chosen index 0, 1 or 2 goes to
 * onOptionsItemSelected. That method either opens local files through growing_pdf_text_mp4_View or
 * asks to download through dialogPush or commonUpdateDialog, which start PreachingFileDownload for
 * a result. The context is cast to PreachingMain and Activity, so it must be that activity.
 */
package org.teltevik.wmcsermon.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.teltevik.wmcsermon.Activity.PreachingMain;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingMovView;
import org.teltevik.wmcsermon.sub.PdfView;
import org.teltevik.wmcsermon.sub.SubView;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.GrowingAdapterWithIcon;
import org.teltevik.wmcsermon.util.PreachingFileDownload;

public class PreachingAdapter extends BaseAdapter {

    /**
     * Holds the caller's own list reference, not a copy, so addSeparatorItem grows the caller's
     * list too; every non-header map must carry all keys read in getView.
     */
    private final ArrayList<HashMap<String, Object>> sItem;

    /**
     * Indices are recorded at append time, so they match rows only while rows are added at the end
     * of the list.
     */
    private final TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

    private final LayoutInflater mInflater;
    /**
     * Values returned by getItemViewType; getView picks a layout from them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final String G_DATA_STATUS_1 = "1";  // 최초
    private final String G_DATA_STATUS_2 = "2";  // 다운로드 가능
    private final String G_DATA_STATUS_3 = "3";  // 다운로드 없음
    private final String G_DATA_STATUS_4 = "4";  // 업데이트

    private Context context;
    /**
     * Forwarded to the hosting PreachingMain through setTarget on every row or button tap, before
     * any dialog or session check runs.
     */
    public String mTarget = "";

    /**
     * Defaults used by the three-argument constructor; curr_lang_snm goes into every file name and
     * storage path, and curr_lang_gb is sent as "lang_id".
     */
    public String curr_lang_snm = "eng";
    public int curr_lang_gb = 2;
    public String curr_lang_name = "English";

    /**
     * Request codes for startActivityForResult, so the hosting activity can tell which format
     * finished downloading; the PDF path uses SCRIPT_DOWNLOAD.
     */
    final private int SCRIPT_DOWNLOAD = 100;
    final private int MP4_DOWNLOAD = 200;
    final private int TEXT_DOWNLOAD = 400;

    // constructor
    public PreachingAdapter(LayoutInflater inflater,
                            Context context,
                            ArrayList<HashMap<String, Object>> m_item) {
        this.mInflater = inflater;
        this.sItem = m_item;
        this.context = context;
    }

    /**
     * Sets the language code and id; curr_lang_name keeps its "English" default.
     */
    public PreachingAdapter(LayoutInflater inflater,
                            Context context,
                            ArrayList<HashMap<String, Object>> m_item,
                            final String curr_lang_snm,
                            final int curr_lang_gb) {
        this.mInflater = inflater;
        this.sItem = m_item;
        this.context = context;
        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;
    }

    /**
     * Sets all three language fields.
     */
    public PreachingAdapter(LayoutInflater inflater,
                            Context context,
                            ArrayList<HashMap<String, Object>> m_item,
                            final String curr_lang_snm,
                            final int curr_lang_gb,
                            final String curr_lang_name) {
        this.mInflater = inflater;
        this.sItem = m_item;
        this.context = context;
        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;
        this.curr_lang_name = curr_lang_name;
    }

    @Override
    public int getCount() {
        return sItem.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return sItem.get(position);
    }

    /**
     * Appends "0" to the header string before parsing, so header "3" gives 30; a non-numeric
     * header throws NumberFormatException, and a row with no "header" key throws
     * NullPointerException.
     */
    public int getLevel(int pos)
    {
        return Integer.parseInt(sItem.get(pos).get("header").toString() + "0");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds a map holding only "header" and records its index, e.g. with 5 rows already present the
     * new header lands at index 5; notifyDataSetChanged redraws the list with it.
     */
    public void addSeparatorItem(String STEP) {

        HashMap<String, Object> temp = new HashMap<String, Object>();

        temp.put("header", STEP);
        sItem.add(temp);
        mSeparatorsSet.add(sItem.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not recorded in mSeparatorsSet is treated as a sermon row.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        int rowType = getItemViewType(position);

        if (rowType == TYPE_ITEM) {

            v = mInflater.inflate(R.layout.growing_list_row, parent, false);

            // pdf_status_cd / text_status_cd / mp4_status_cd 값이 1이면 pdf / text / mp4 파일이 모두 존재함
            // '1' -> 'view' , '2' -> 'down' , '3' -> 'nothing'
            HashMap<String, Object> temp = sItem.get(position);

            // toString is called directly, so a row missing any of these keys throws
            // NullPointerException here.
            final String pdf_status_cd = temp.get("pdf_status_cd").toString();
            final String text_status_cd = temp.get("text_status_cd").toString();
            final String mp4_status_cd = temp.get("mp4_status_cd").toString();
            final String PREACH_NO = temp.get("PREACH_NO").toString();
            final String mp3_version_cd = temp.get("mp3_version_cd").toString();
            final String PREACH_VERSION = temp.get("PREACH_VERSION").toString();
            final String text_version = temp.get("text_version").toString();

            RelativeLayout layout_row = (RelativeLayout) v.findViewById(R.id.layout_row);
            // The whole row opens the chooser with flag "view", whatever the file state.
            layout_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PreachingMain) context).setTarget(mTarget); //강제로 부여
                    // A true result is handled as an expired session: a toast is shown and the
                    // activity is closed instead of opening the dialog.
                    if (Common.CheckSessionValid(context)) {
                        makeToast(context.getResources().getString(R.string.session_timeout));
                        ((PreachingMain) context).finish();
                    } else {
                        commonDialog("view", PREACH_NO, pdf_status_cd, text_status_cd, mp4_status_cd, PREACH_VERSION, text_version, mp3_version_cd);
                    }
                }
            });

            TextView txt_num = (TextView) v.findViewById(R.id.txt_num);
            txt_num.setText(temp.get("label_preach_no").toString() + " ");

            TextView txt_title = (TextView) v.findViewById(R.id.txt_growing_title);
            txt_title.setText(temp.get("PREACH_title").toString());

            TextView txt_topic = (TextView) v.findViewById(R.id.txt_topic_title);
            txt_topic.setText(temp.get("sub_title").toString());

            ImageView btn_dataStatus = (ImageView) v.findViewById(R.id.btn_dataStatus);

            // Checks run in priority order: any "1" hides the badge even if another format is "2"
            // or "4". For example, pdf "1" with mp4 "2" shows no badge, and text "2" with mp4 "4"
            // shows the new icon.
            if (pdf_status_cd.equals("1") || text_status_cd.equals("1") || mp4_status_cd.equals("1")) btn_dataStatus.setVisibility(View.GONE);
            else if (pdf_status_cd.equals("2") || text_status_cd.equals("2") || mp4_status_cd.equals("2")) {
                btn_dataStatus.setVisibility(View.VISIBLE);
                btn_dataStatus.setBackgroundResource(R.drawable.icon_new); //신규
            } else if (pdf_status_cd.equals("4") || text_status_cd.equals("4") || mp4_status_cd.equals("4")) {
                btn_dataStatus.setVisibility(View.VISIBLE);
                btn_dataStatus.setBackgroundResource(R.drawable.icon_up); //업데이트
            } else btn_dataStatus.setVisibility(View.GONE);

            final ImageButton btn_down = (ImageButton) v.findViewById(R.id.btn_download);
            // Resets the tag so the click below falls back to "view" unless a later branch sets
            // "down".
            btn_down.setTag("");

            // Routes by the tag set below: "down" passes flag "down" to commonDialog, and anything
            // else passes "view".
            btn_down.setOnClickListener(v1 -> {
                ((PreachingMain) context).setTarget(mTarget);
                if (v1.getTag() != null && v1.getTag().toString().equals("down")) {
                    commonDialog("down", PREACH_NO, pdf_status_cd, text_status_cd, mp4_status_cd, PREACH_VERSION, text_version, mp3_version_cd);
                } else {
                    commonDialog("view", PREACH_NO, pdf_status_cd, text_status_cd, mp4_status_cd, PREACH_VERSION, text_version, mp3_version_cd);
                }
            });

            TextView txt_progress = (TextView) v.findViewById(R.id.txt_progress);

            // pdf_status_cd / text_status_cd / mp4_status_cd 값이 1이면 pdf / text / mp4 파일이 모두 존재함
            // '1' -> 'view' , '2' -> 'down' , '3' -> 'nothing'
            if (pdf_status_cd.equals("1") && text_status_cd.equals("1") && mp4_status_cd.equals("1")) {
                // All three files present: view icon, and the tag stays empty.
                btn_down.setImageResource(R.drawable.bn_view);
            } else if (pdf_status_cd.equals("1") || text_status_cd.equals("1") || mp4_status_cd.equals("1")) { // 파일 존재 체크
                // At least one file present but not all, e.g. pdf "1", text "2", mp4 "3": view
                // icon, yet the tag marks the row for download.
                btn_down.setImageResource(R.drawable.bn_view);
                btn_down.setTag("down");
            } else if (pdf_status_cd.equals("2") || text_status_cd.equals("2") || mp4_status_cd.equals("2")) { // 다운로드 가능
                btn_down.setImageResource(R.drawable.bn_down);
                btn_down.setTag("down");
            } else if (pdf_status_cd.equals("4") || text_status_cd.equals("4") || mp4_status_cd.equals("4") ) { // 업데이트
                btn_down.setImageResource(R.drawable.bn_down);
                btn_down.setTag("down");
            } else if (pdf_status_cd.equals("3") && text_status_cd.equals("3") && mp4_status_cd.equals("3")) { // 제공하지않음.
                btn_down.setVisibility(View.GONE); // 미제공이면 다운받기 안보임
                txt_progress.setVisibility(View.GONE); // 미제공이면 progress 안보임.
            } else {
                // Reached for mixes of "3" with codes outside "1" to "4", e.g. "3", "3", "5": the
                // button shows the view icon and the progress text is hidden.
                btn_down.setImageResource(R.drawable.bn_view);
                txt_progress.setVisibility(View.GONE);
            }

        } else if (rowType == TYPE_SEPARATOR) {
            // Header rows show the raw "header" string.
            v = mInflater.inflate(R.layout.list_header, null);
            String step = sItem.get(position).get("header").toString();

            TextView txt_step = (TextView) v.findViewById(R.id.txt_step);
            txt_step.setText(step);
        }

        return v;
    }

    /**
     * Builds a chooser listing PDF, text and movie in that order. The order must match the indices
     * 0, 1 and 2 that onOptionsItemSelected switches on, and the icon array must follow the same
     * order.
     */
    public void commonDialog(String flag, String PREACH_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String PREACH_VERSION, String text_version, String mp3_version_cd) {

        String[] mLevels = null;
        Integer[] mLeveListIcons = {
                R.drawable.btn_icon_pdf,
                R.drawable.btn_icon_text,
                R.drawable.btn_icon_video
        };

        String view_title;

        // The title reads as a file list if any format is present, otherwise as a download prompt.
        if (pdf_status_cd.equals("1") || text_status_cd.equals("1") || mp4_status_cd.equals("1")) { // 파일 존재 체크
            view_title = context.getResources().getString(R.string.title_growing_file);
        } else view_title = context.getResources().getString(R.string.title_download);

        String pdf_title = "";
        String text_title = "";
        String mp4_title = "";

        // A code outside "1" to "4" leaves that format's label as an empty string.
        if (pdf_status_cd.equals("1")) pdf_title = context.getResources().getString(R.string.title_growing_pdf_viewer);
        else if (pdf_status_cd.equals("2")) pdf_title = context.getResources().getString(R.string.title_growing_pdf_download);
        else if (pdf_status_cd.equals("3")) pdf_title = context.getResources().getString(R.string.title_growing_pdf_not_viewer);
        else if (pdf_status_cd.equals("4")) pdf_title = context.getResources().getString(R.string.title_growing_pdf_up_viewer);

        if (text_status_cd.equals("1")) text_title = context.getResources().getString(R.string.title_growing_text_viewer);
        else if (text_status_cd.equals("2")) text_title = context.getResources().getString(R.string.title_growing_text_download);
        else if (text_status_cd.equals("3")) text_title = context.getResources().getString(R.string.title_growing_text_not_viewer);
        else if (text_status_cd.equals("4")) text_title = context.getResources().getString(R.string.title_growing_text_up_viewer);

        if (mp4_status_cd.equals("1")) mp4_title = context.getResources().getString(R.string.title_growing_mov_viewer);
        else if (mp4_status_cd.equals("2")) mp4_title = context.getResources().getString(R.string.title_growing_mov_download);
        else if (mp4_status_cd.equals("3")) mp4_title = context.getResources().getString(R.string.title_growing_mov_not_viewer);
        else if (mp4_status_cd.equals("4")) mp4_title = context.getResources().getString(R.string.title_growing_mov_up_viewer);

        mLevels = new String[] {
                pdf_title, text_title, mp4_title
        };

        // Converts the pixel dimension back to a density-independent number and truncates it, e.g.
        // 48px at density 2.0 gives 24, which setTextSize then uses as the text size.
        float BottomHeight = context.getResources().getDimension(R.dimen.file_header_setting) / context.getResources().getDisplayMetrics().density;
        int bottom_title_size = (int) BottomHeight;

        GrowingAdapterWithIcon adapter = new GrowingAdapterWithIcon(context, mLevels, mLeveListIcons, pdf_status_cd, text_status_cd, mp4_status_cd);
        TextView customTitle = new TextView(context);
        customTitle.setText(view_title);
        customTitle.setBackgroundColor(Color.WHITE);
        customTitle.setPadding(50, 50, 50, 30);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setTextColor(Color.BLACK);
        customTitle.setTextSize(bottom_title_size);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(customTitle);

        // A negative index is ignored, so only a real row choice is forwarded.
        builder.setAdapter(adapter,(dialog, which) -> {
            if (which < 0)
                return;

            onOptionsItemSelected(which, PREACH_NO, pdf_status_cd, text_status_cd, mp4_status_cd, PREACH_VERSION, text_version, mp3_version_cd);
        }
        );

        adapter.notifyDataSetChanged();

        // 다이얼로그 생성
        AlertDialog alertDialog = builder.create();

        // Anchors the dialog near the top of the screen, shifted down by a fixed pixel offset that
        // depends on the SDK level.
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;

        if (Build.VERSION.SDK_INT > 16) {
            wmlp.y = 350;
        } else {
            wmlp.y = 200;
        }
        // 다이얼로그 노출
        alertDialog.show();
    }

    /**
     * Pads a one-digit number for file names, e.g. "7" gives "growing_eng07.pdf". The unpadded
     * PREACH_NO is passed on, and the callees pad it again. For each format, "1" opens the file,
     * "2" asks to download, "4" asks to update, and any other code returns without showing
     * anything.
     */
    public void onOptionsItemSelected(int item_id, String PREACH_NO, String pdf_status_cd, String text_status_cd, String mp4_status_cd, String PREACH_VERSION, String text_version, String mp3_version_cd) {
        int request_view_type = item_id; // Pdf : 0 / Text : 1 / Movie : 2
        String preach_no = PREACH_NO;


        if (preach_no.length() == 1) preach_no = "0" + preach_no;

        // Shared confirmation text for every download prompt started from this method.
        final String message = context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);

        switch (request_view_type) {
            case 0: //PDF
                if (pdf_status_cd.equals("1")) {
                    growing_pdf_text_mp4_View(PREACH_NO, request_view_type, PREACH_VERSION, text_version, mp3_version_cd);
                } else if (pdf_status_cd.equals("2")) {  // 다운로드 가능
                    // Same naming scheme as growing_pdf_text_mp4_View, so the file downloaded here
                    // is the one it later looks for.
                    String fileName = "growing_" + curr_lang_snm + preach_no + ".pdf";
                    String mTitle = context.getString(R.string.title_pdf_down);
                    dialogPush(mTitle, message, PREACH_NO, fileName, request_view_type, SCRIPT_DOWNLOAD, PREACH_VERSION, text_version, mp3_version_cd);
                } else if (pdf_status_cd.equals("4")) {  // 업데이트
                    commonUpdateDialog(PREACH_NO, request_view_type, PREACH_VERSION, text_version, mp3_version_cd);
                } else {
                    String mMessage = context.getString(R.string.err_file_not_found);
                    return;
                }

                break;
            case 1: //Text
                if (text_status_cd.equals("1")) {
                    growing_pdf_text_mp4_View(PREACH_NO, request_view_type, PREACH_VERSION, text_version, mp3_version_cd);
                } else if (text_status_cd.equals("2")) {         // 다운로드 가능
                    String fileName = "growing_" + curr_lang_snm + preach_no + ".html";
                    String text_title = context.getString(R.string.title_text_down);
                    dialogPush(text_title, message, PREACH_NO, fileName, request_view_type, TEXT_DOWNLOAD, PREACH_VERSION, text_version, mp3_version_cd);
                } else if (text_status_cd.equals("4")) {         // 업데이트
                    commonUpdateDialog(PREACH_NO, request_view_type, PREACH_VERSION, text_version, mp3_version_cd);
                } else {
                    String mMessage = context.getString(R.string.err_file_not_found);
                    return;
                }
                break;
            case 2: //Movie

                // Only the mp4 status is checked here, but viewing also needs the mp3 file, which
                // growing_pdf_text_mp4_View checks.
                if (mp4_status_cd.equals("1")) {
                    growing_pdf_text_mp4_View(PREACH_NO, request_view_type, PREACH_VERSION, text_version, mp3_version_cd);
                } else if (mp4_status_cd.equals("2")) {
                    String fileName = "growing_" + curr_lang_snm + preach_no + ".mp4";
                    String mov_title = context.getString(R.string.title_mov_down);
                    dialogPush(mov_title, message, PREACH_NO, fileName, request_view_type, MP4_DOWNLOAD, PREACH_VERSION, text_version, mp3_version_cd);
                } else if (mp4_status_cd.equals("4")) {
                    commonUpdateDialog(PREACH_NO, request_view_type, PREACH_VERSION, text_version, mp3_version_cd);
                } else {
                    String mMessage = context.getString(R.string.err_file_not_found);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a local file by type. The path is MY_STORAGE_PATH + "/data/" + language +
     * "/preaching/" + name, e.g. ".../data/eng/preaching/growing_eng07.html". If the file is
     * missing, even on a row whose status said "1", it falls back to a download prompt whose
     * message starts with the not-found text.
     */
    private void growing_pdf_text_mp4_View(String PREACH_NO, int request_view_type, String PREACH_VERSION, String text_version, String mp3_version_cd) {
        String fileName;
        String preach_no = PREACH_NO;

        if (preach_no.length() == 1) preach_no = "0" + preach_no;

        String message = context.getString(R.string.err_file_not_found) + "\n" + context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);
        switch (request_view_type) {
            case 0: //PDF
                String pdf_title = context.getString(R.string.title_pdf_down);
                fileName = "growing_" + curr_lang_snm + preach_no + ".pdf";
                File pdf_file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/preaching/" + fileName);
                if (!pdf_file.exists()) {
                    dialogPush(pdf_title, message, PREACH_NO, fileName, request_view_type, SCRIPT_DOWNLOAD, PREACH_VERSION, text_version, mp3_version_cd);
                } else {
                    // The PDF viewer is built and started in place rather than as a new activity,
                    // and PreachingMain keeps a reference to it.
                    PdfView pdfview = new PdfView(context, fileName, curr_lang_snm);
                    pdfview.onCreate();
                    ((PreachingMain) context).pdfview = pdfview;
                }
                break;

            case 1: //Text
                String text_title = context.getString(R.string.title_text_down);
                fileName = "growing_" + curr_lang_snm + preach_no + ".html";
                File text_file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/preaching/" + fileName);
                if (!text_file.exists()) {
                    dialogPush(text_title, message, PREACH_NO, fileName, request_view_type, TEXT_DOWNLOAD, PREACH_VERSION, text_version, mp3_version_cd);
                } else {
                    // Text is shown in SubView, which is given the html name and language code.
                    Intent i = new Intent(context, SubView.class);
                    i.putExtra("script_file_nm", fileName); //html
                    i.putExtra("mp3_file_nm", "dumy.mp3");
                    i.putExtra("lang_snm", curr_lang_snm);
                    context.startActivity(i);
                }
                break;

            case 2: //Movie
                String movie_title = context.getString(R.string.title_mov_down);
                String mp3_file_nm = "growing_" + curr_lang_snm + preach_no + ".mp3";
                fileName = "growing_" + curr_lang_snm + preach_no + ".mp4";
                File mp3_file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/preaching/" + mp3_file_nm);
                File mov_file = new File(Common.MY_STORAGE_PATH + "/data/" + curr_lang_snm + "/preaching/" + fileName);
                // The movie screen opens only when both the mp3 and the mp4 of that number exist;
                // if either is missing, the download prompt asks for the mp4 name.
                if (mp3_file.exists() && mov_file.exists()) {
                    Intent i = new Intent(context, GrowingMovView.class);
                    i.putExtra("lang_snm", curr_lang_snm);
                    i.putExtra("mp3_file_nm", mp3_file_nm);
                    i.putExtra("mp4_file_nm", fileName);
                    i.putExtra("target", "PREACHING");
                    context.startActivity(i);
                } else {
                    dialogPush(movie_title, message, PREACH_NO, fileName, request_view_type, MP4_DOWNLOAD, PREACH_VERSION, text_version, mp3_version_cd);
                }

                break;
        }
    }

    /**
     * Callers pass the format index (0, 1 or 2) as script_yn and the request code (100, 200 or
     * 400) as request_view_type. Yes starts the download for a result under that code, and No just
     * closes the dialog.
     */
    public void dialogPush(String target, String message, String preach_no, String fileName, final int script_yn, final int request_view_type, String preach_version, String text_version, String mp3_version_cd) {
        final String mTarget = target;
        final String mMessage = message;
        final String mPreach_no = preach_no;
        final String mFileName = fileName;
        final String mPreach_version = preach_version;
        final String mText_version = text_version;
        final String mMp3_version_cd = mp3_version_cd;

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(mTarget);
        dialog.setMessage(mMessage);
        dialog.setPositiveButton(context.getString(R.string.bt_yes),
            (dialog1, which) -> {
                // Starts the download only when networkStatus reports a positive value; otherwise
                // it shows a toast and nothing is started.
                if (Common.networkStatus(context) > 0) {
                    Intent i = new Intent(context, PreachingFileDownload.class);
                    i.putExtra("preach_no", mPreach_no);
                    i.putExtra("PREACH_VERSION", mPreach_version);
                    i.putExtra("text_version", mText_version);
                    i.putExtra("mp3_version_cd", mMp3_version_cd);
                    i.putExtra("fileName", mFileName);
                    i.putExtra("lang_snm", curr_lang_snm);
                    i.putExtra("lang_id", curr_lang_gb);
                    i.putExtra("script_yn", script_yn);
                    ((Activity) context).startActivityForResult(i, request_view_type);
                } else {
                    makeToast(context.getResources().getString(R.string.err_network));
                }
            }
        );
        dialog.setNegativeButton(context.getString(R.string.bt_no), null);
        dialog.show();
    }

    /**
     * Offers to re-download a file marked "4". A format index outside 0 to 2 leaves the file name
     * empty and the request code 0. Declining opens the copy already on disk instead.
     */
    public void commonUpdateDialog(String PREACH_NO, int request_view_type, String PREACH_VERSION, String text_version, String mp3_version_cd) {
        final String preach_no = PREACH_NO;
        final int script_yn = request_view_type;
        String fileName = "";
        String mTitle = "";
        int buttonID = 0;
        String new_preach_no = PREACH_NO;
        final String fPREACH_VERSION = PREACH_VERSION;

        // Pads one-digit numbers for the file name only; preach_no stays unpadded for the extras
        // and for the fallback view.
        if (new_preach_no.length() == 1) new_preach_no = "0" + new_preach_no;

        switch (request_view_type) {
            case 0: //PDF
                fileName = "growing_" + curr_lang_snm + new_preach_no + ".pdf";
                mTitle = context.getString(R.string.title_pdf_down);
                buttonID = SCRIPT_DOWNLOAD;
                break;
            case 1: //Text
                fileName = "growing_" + curr_lang_snm + new_preach_no + ".html";
                mTitle = context.getString(R.string.title_text_down);
                buttonID = TEXT_DOWNLOAD;
                break;
            case 2: //Movie
                fileName = "growing_" + curr_lang_snm + new_preach_no + ".mp4";
                mTitle = context.getString(R.string.title_mov_down);
                buttonID = MP4_DOWNLOAD;
                break;
        }

        final String mTitle2 = mTitle;
        final String mMessage = context.getString(R.string.msg_update_data) + "\n\n" + context.getString(R.string.notify_network_charge);
        final String mFileName = fileName;
        final int mButtonId = buttonID;

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(mTitle2);
        dialog.setMessage(mMessage);
        dialog.setPositiveButton(context.getString(R.string.bt_yes),
            (dialog12, which) -> {
                if (Common.networkStatus(context) > 0) {
                    Intent i = new Intent(context, PreachingFileDownload.class);
                    // Unlike dialogPush, the number goes under the key "PREACH_NO", and each
                    // version extra is the int 1 rather than the row's string.
                    i.putExtra("PREACH_NO", preach_no);
                    i.putExtra("PREACH_VERSION", 1);
                    i.putExtra("text_version", 1);
                    i.putExtra("mp3_version_cd", 1);
                    i.putExtra("fileName", mFileName);
                    i.putExtra("lang_snm", curr_lang_snm);
                    i.putExtra("lang_id", curr_lang_gb);
                    i.putExtra("script_yn", script_yn);
                    ((Activity) context).startActivityForResult(i, mButtonId);
                } else {
                    makeToast(context.getResources().getString(R.string.err_network));
                }
            }
        );
        // Declining reuses growing_pdf_text_mp4_View, which opens the local file or, if it is
        // gone, offers a download instead.
        dialog.setNegativeButton(context.getString(R.string.bt_no),
            (dialog13, which) -> growing_pdf_text_mp4_View(preach_no, script_yn, fPREACH_VERSION, text_version, mp3_version_cd));
        dialog.show();
    }

    /**
     * Shows str as a long toast on the adapter's context; both the network errors and the session
     * timeout go through it.
     */
    public void makeToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
