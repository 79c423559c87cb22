/*
 * Draws a list of numbered entries and handles taps on each row and its button: it opens an entry
 * in SubView, shows a per-entry menu dialog, or starts script, single-audio, update or bulk-audio
 * downloads. getView reads each row map's "data_status_cd" and its mp3 version fields to pick a
 * button icon, a tag and click handlers. Those handlers lead into commonDialogPop/create,
 * commonUpdateDialog and onMoseButtonClick, which check for files under MY_STORAGE_PATH +
 * "/data/<lang>/" and start download activities for a result. The code in curr_lang_snm chooses
 * fonts, file names and message order. The host context is cast to ElohimMain, or to
 * SearchViewMain on the search path, so it must be one of those activities.
 */
package org.teltevik.wmcsermon.Adapter;

import static org.teltevik.wmcsermon.util.Common.MY_STORAGE_PATH;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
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
 * Adapter over a list of HashMap rows. Item rows must carry "data_status_cd", "mose_no",
 * "mp3_version_cd", "local_mp3_version_cd", "label_mose_no" and "mose_title". Separator rows carry
 * only "header".
 */
public class MoseAdapter extends BaseAdapter {

    /**
     * Used for resources, dialogs, toasts and starting activities; the startActivityForResult
     * calls cast it to Activity.
     */
    private final Context context;
    /**
     * Language code. It becomes part of every file name and folder ("mose_" + code + number) and
     * selects fonts for "urd", "cam", "bae", "kan", "sin", "tam" and "tel", the row layout for
     * "ara" and "urd", and message order for "fre" and "kor".
     */
    public String curr_lang_snm;
    /**
     * Numeric language id. It is sent as a string to the AcademyDBComm calls and as the int extra
     * "lang_id" to the download activities.
     */
    public int curr_lang_gb;
    /**
     * Appears lowercased inside the brackets of the download dialog titles; the constructors that
     * do not set it keep "English".
     */
    public String curr_lang_name="English";
    private LayoutInflater mInflater;
    /**
     * Backing rows. The search constructor leaves this null, so setItem must run before getCount,
     * getTitle or getView read it.
     */
    private ArrayList<HashMap<String, Object>> sItem;

    /**
     * Positions in sItem holding separator rows. addSeparatorItem fills this set and
     * getItemViewType reads it.
     */
    private final TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Word placed next to each separator's header text. The caller sets it before separators are
     * drawn; concatenating a null field would print the word null.
     */
    public String disp_Step;

    /**
     * Status codes compared with a row's "data_status_cd". Each constant's value is one less than
     * its suffix, e.g. DATA_STATUS_2 is "1" and DATA_STATUS_8 is "7", so read the switch cases by
     * value.
     */
    private final String DATA_STATUS_2 = "1";
    private final String DATA_STATUS_3 = "2";
    private final String DATA_STATUS_4 = "3";
    private final String DATA_STATUS_5 = "4";
    private final String DATA_STATUS_6 = "5";
    private final String DATA_STATUS_7 = "6";
    private final String DATA_STATUS_8 = "7";
    /**
     * Request codes passed to startActivityForResult. The host activity gets them back in
     * onActivityResult and can tell a script download (100), a single mp3 download (200) and a
     * bulk download (400) apart.
     */
    private final int SCRIPT_DOWNLOAD = 100;
    private final int MP3_DOWNLOAD = 200;
    private final int ALL_DOWNLOAD = 400;

    public AlertDialog alertDialog;
    private final String THIS_FILE = "MoseAdapter";
    /**
     * Pieces of every local path: MY_STORAGE_PATH + "/data/" + lang + "/" + "mose_" + lang +
     * padded number + extension. For "eng" and number 7 this gives ".../data/eng/mose_eng07.mp3".
     */
    public final String _MOSE_FILE_NM = "mose_";
    public final String _MP3_FILE_EXT = ".mp3";
    public final String _SCRIPT_FILE_EXT = ".html";
    public final String _APP_DATA_PATH = "/data/";

    /**
     * Set to "SEARCH" only by the search constructor and otherwise null. The null case makes
     * getTitle read "mose_title" and makes the session-timeout paths finish ElohimMain.
     */
    private String interConnect;

    /**
     * Defaults the language to "eng" with id 2 and keeps curr_lang_name as "English".
     */
    public MoseAdapter(LayoutInflater infla, Context context, ArrayList<HashMap<String, Object>> arr){
        this.curr_lang_snm = "eng";
        this.curr_lang_gb = 2;
        this.mInflater = infla;
        this.sItem = arr;
        this.context = context;
    }

    /**
     * Search-side constructor. It sets no inflater or rows, so it serves the search dialogs, and
     * setItem must supply the rows before getTitle is used. The display name comes from
     * AcademyDBComm.GetLangTitle, keyed by the id as a string and the device's default language.
     */
    public MoseAdapter(Context context, String curr_lang_snm, int curr_lang_gb){
        this.interConnect = "SEARCH";
        this.context = context;
        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;

        this.curr_lang_name = AcademyDBComm.GetLangTitle(
                context, Integer.toString(
                curr_lang_gb),
                Locale.getDefault().getLanguage()
        );
    }

    /**
     * Keeps curr_lang_name at its default "English", which then appears in the download dialog
     * titles.
     */
    public MoseAdapter(LayoutInflater infla, Context context, ArrayList<HashMap<String, Object>> arr, String curr_lang_snm, int curr_lang_gb) {
        this.mInflater = infla;
        this.sItem = arr;
        this.context = context;
        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;
    }

    /**
     * Sets every field the list path needs, including the display name used in the download dialog
     * titles.
     */
    public MoseAdapter(LayoutInflater infla, Context context, ArrayList<HashMap<String, Object>> arr, String curr_lang_snm, int curr_lang_gb, String curr_lang_name) {
        this.mInflater = infla;
        this.sItem = arr;
        this.context = context;
        this.curr_lang_snm = curr_lang_snm;
        this.curr_lang_gb = curr_lang_gb;
        this.curr_lang_name = curr_lang_name;
    }

    @Override
    public int getCount() {
        // Requires sItem to be set; the count includes separator rows added by addSeparatorItem.
        return sItem.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return this.sItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are replaced through setItem.
        return position;
    }

    /**
     * Gets a row's title text: "GROWING_title" on the search path, otherwise "mose_title", and an
     * empty string when the key is missing. Each branch below returns that same text as a plain
     * String, whatever typeface was found.
     */
    public String getTitle(int position){
        HashMap<String, Object> map = this.sItem.get(position);

        String title = "";
        Typeface typeface = null;

        // Looks up a font only for the seven listed codes and only above SDK O; every other case
        // leaves typeface null.
        if("urd".equals(this.curr_lang_snm)){
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                typeface = this.context.getResources().getFont(R.font.jameelnoorinastaleeqregular);
            }
        }else if("cam".equals(this.curr_lang_snm)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                typeface = this.context.getResources().getFont(R.font.khmerosbattambang);
            }
        }else if("bae".equals(this.curr_lang_snm)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                typeface = this.context.getResources().getFont(R.font.notoserifbengaliregular);
            }
        }else if("kan".equals(this.curr_lang_snm)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                typeface = this.context.getResources().getFont(R.font.notoserifkannadaregular);
            }
        }else if("sin".equals(this.curr_lang_snm)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                typeface = this.context.getResources().getFont(R.font.notoserifsinhalaregular);
            }
        }else if("tam".equals(this.curr_lang_snm)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                typeface = this.context.getResources().getFont(R.font.meeralnimairegular);
            }
        }else if("tel".equals(this.curr_lang_snm)){
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                typeface = this.context.getResources().getFont(R.font.sreekrushnadevaraya);
            }
        }

        // Search rows and list rows keep their titles under different keys, so the key is chosen
        // from interConnect.
        if(interConnect != null && interConnect.equals("SEARCH")){
            if (map.get("GROWING_title") != null) {
                title = map.get("GROWING_title").toString();
            }
        }else{
            if (map.get("mose_title") != null) {
                title = map.get("mose_title").toString();
            }
        }

        // Wraps the text so a typeface span can be attached across its whole length (0 to
        // ss.length()).
        SpannableString ss = new SpannableString(title);

        // For the seven font languages, SDK P and up use the platform TypefaceSpan and lower
        // levels use CustomTypefaceSpan. When no typeface was found, the raw map value is read
        // again, so the result matches the title read above.
        if("urd".equals(this.curr_lang_snm) || "cam".equals(this.curr_lang_snm) || "bae".equals(this.curr_lang_snm)
                || "kan".equals(this.curr_lang_snm) || "sin".equals(this.curr_lang_snm) || "tam".equals(this.curr_lang_snm)
                || "tel".equals(this.curr_lang_snm)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if(typeface != null){
                    ss.setSpan(new TypefaceSpan(typeface), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ss.toString();
                }
            }else{
                if(typeface != null){
                    ss.setSpan(new CustomTypefaceSpan("", typeface), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ss.toString();
                }else{
                    if(interConnect != null && interConnect.equals("SEARCH")){
                        if(map.get("GROWING_title")!=null)  return map.get("GROWING_title").toString();
                        else return "";
                    }else{
                        if(map.get("mose_title")!=null) return map.get("mose_title").toString();
                        else return "";
                    }
                }
            }
        }else{
            // Languages outside the seven reach here with a null typeface, so in practice they
            // take the else branch and return the map value directly.
            if(typeface != null){
                ss.setSpan(new CustomTypefaceSpan("", typeface), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return ss.toString();
            }else{
                if(interConnect != null && interConnect.equals("SEARCH")){
                    if(map.get("GROWING_title")!=null)  return map.get("GROWING_title").toString();
                    else return "";
                }else{
                    if(map.get("mose_title")!=null) return map.get("mose_title").toString();
                    else return "";
                }
            }
        }

        // Reached on SDK P and above when the typeface is null; it returns the same title text.
        return ss.toString();
    }

    /**
     * Returns "label_mose_no" as text, or "" when absent. The dialog titles put this value before
     * ". ".
     */
    public String getLevel(int position){
        HashMap<String, Object> map = this.sItem.get(position);

        String step_num = "";
        // A missing key yields an empty label instead of throwing.
        if(map.get("label_mose_no")!=null)
            step_num = map.get("label_mose_no").toString();

        return step_num;
    }

    /**
     * Replaces the rows but does not call notifyDataSetChanged or touch mSeparatorsSet, so the
     * caller refreshes the list and keeps separator positions matching the new rows.
     */
    public void setItem(ArrayList<HashMap<String, Object>> sItem) {
        this.sItem = sItem;
    }

    /**
     * Appends a header row and records its index. For example, with 4 rows already present the
     * header lands at index 4 and 4 is added to mSeparatorsSet. The list then redraws.
     */
    public void addSeparatorItem(final String item) {
        HashMap<String, Object> addItem = new HashMap<String, Object>();
        addItem.put("header", item);
        sItem.add(addItem);
        mSeparatorsSet.add(sItem.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not recorded by addSeparatorItem is treated as an item row, which must
        // carry all the item keys.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Right-aligns a title inside its RelativeLayout parent with a 40-pixel right margin and
     * vertical centring. The argument must be a TextView because of the cast, and its parent must
     * accept RelativeLayout.LayoutParams.
     */
    public void setLayoutParams_(View textView){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((TextView)textView).setGravity(Gravity.CENTER_VERTICAL);
        params.setMargins(0, 0, 40, 0);
        textView.setLayoutParams(params);
    }

    /**
     * Inflates a fresh row for each call; convertView is returned only for a view type that is
     * neither item nor separator.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view;
        final int rowType = this.getItemViewType(position);

        switch (rowType) {

            case TYPE_ITEM:

                // Inflated with the parent for layout params but not attached, as the adapter
                // contract expects.
                view = mInflater.inflate(R.layout.list_row, parent, false);
                final HashMap<String, Object> map = this.sItem.get(position);
                // These lookups require every key to be present, and both version fields must
                // parse as integers; otherwise toString or parseInt throws.
                final String status_cd = map.get("data_status_cd").toString();
                final String mose_no = map.get("mose_no").toString();
                final String version_cd = map.get("mp3_version_cd").toString(); // MP3 version
                final int local_mp3_version = Integer.parseInt(map.get("local_mp3_version_cd").toString());
                // A mismatch between this server version and the local version is what makes the
                // download button offer an update.
                int server_mp3_version = Integer.parseInt(version_cd);

                // The whole row is the tap target for opening the entry.
                RelativeLayout view_row = view.findViewById(R.id.layout_row);

                // Row tap: first the session check, then either open SubView directly or fall back
                // to the menu dialog or onMoseButtonClick in mode "2".
                view_row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When Common.CheckSessionValid returns true, a timeout toast is
                                // shown and the hosting ElohimMain is finished instead of opening
                                // anything.
                                if (Common.CheckSessionValid(context)) {
                                    makeToast(context.getResources().getString(R.string.session_timeout));
                                    ((ElohimMain) context).finish();
                                } else {
                                    ((ElohimMain) context).setTarget("MOSE");

                                    // Status "5" or any nonzero local mp3 version leads to the
                                    // direct file check below; every other row goes through
                                    // onMoseButtonClick in mode "2".
                                    if (status_cd.equals(DATA_STATUS_6) || local_mp3_version != 0) {

                                        String file_mose_no = mose_no;
                                        // Numbers are padded to two digits to match the stored
                                        // names: "7" becomes "07", while "12" and "123" stay as
                                        // they are.
                                        if (file_mose_no.length() == 1) file_mose_no = "0" + file_mose_no;
                                        String script_file = _MOSE_FILE_NM + curr_lang_snm + file_mose_no + _SCRIPT_FILE_EXT;
                                        String mp3_file = _MOSE_FILE_NM + curr_lang_snm + file_mose_no + _MP3_FILE_EXT;
                                        String fileName1 = MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + script_file;
                                        String fileName2 = MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_file;
                                        boolean is_exist_s = new File(fileName1).exists();
                                        boolean is_exist_m = new File(fileName2).exists();

                                        // Both of the first two branches open the menu dialog, so
                                        // any missing script shows the menu, and SubView starts
                                        // only when the script file exists, even if the mp3 is
                                        // absent.
                                        if(!is_exist_s && !is_exist_m){
                                            commonDialogPop(status_cd, mose_no, version_cd, position);
                                        }else if(!is_exist_s){
                                            commonDialogPop(status_cd, mose_no, version_cd, position);
                                        }else{
                                            // Hands SubView the file names and language code, not
                                            // full paths.
                                            Intent intent = new Intent(context, SubView.class);
                                            intent.putExtra("script_file_nm", script_file);
                                            intent.putExtra("mp3_file_nm", mp3_file);
                                            intent.putExtra("lang_snm", curr_lang_snm);
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        // Mode "2" makes onMoseButtonClick check files instead of
                                        // showing a download prompt.
                                        onMoseButtonClick(status_cd, mose_no, version_cd, "2", position);
                                    }
                                }
                            }
                        }
                );

                /////

                TextView txt_step_num = view.findViewById(R.id.txt_num);
                TextView txt_title = view.findViewById(R.id.txt_title);
                TextView txt_title_urd = view.findViewById(R.id.txt_title_urd);
                // Starts each new row in the default state; the Urdu branch below may swap which
                // title view is shown.
                txt_title.setVisibility(View.VISIBLE);
                txt_title_urd.setVisibility(View.GONE);

                // For "ara" and "urd" the number joins the title in one right-aligned text, and
                // the separate number view is hidden.
                if("ara".equals(this.curr_lang_snm) || "urd".equals(this.curr_lang_snm)){
                    txt_step_num.setVisibility(View.GONE);
                    txt_title.setText(
                            map.get("label_mose_no").toString() + "." + map.get("mose_title").toString()
                    );

                    setLayoutParams_(txt_title);

                    // Above SDK O, "urd" rows switch to txt_title_urd and use ". " as the
                    // separator, where "ara" uses "." with no space.
                    if("urd".equals(this.curr_lang_snm)){
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                            txt_title_urd.setVisibility(View.VISIBLE);
                            txt_title.setVisibility(View.GONE);
                            txt_title_urd.setText(map.get("label_mose_no").toString() +
                                    ". " + map.get("mose_title").toString());
                            setLayoutParams_(txt_title_urd);
                        }
                    }
                }else {
                    // Fonts are set only above SDK O; on lower levels these languages keep the
                    // layout's default typeface.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        if("cam".equals(this.curr_lang_snm)){
                            txt_title.setTypeface(this.context.getResources().getFont(R.font.khmerosbattambang));
                        }else if("bae".equals(this.curr_lang_snm)){
                            txt_title.setTypeface(this.context.getResources().getFont(R.font.notoserifbengaliregular));
                        }else if("kan".equals(this.curr_lang_snm)){
                            txt_title.setTypeface(this.context.getResources().getFont(R.font.notoserifkannadaregular));
                        }else if("sin".equals(this.curr_lang_snm)){
                            txt_title.setTypeface(this.context.getResources().getFont(R.font.notoserifsinhalaregular));
                        }else if("tam".equals(this.curr_lang_snm)){
                            txt_title.setTypeface(this.context.getResources().getFont(R.font.meeralnimairegular));
                        }else if("tel".equals(this.curr_lang_snm)){
                            txt_title.setTypeface(this.context.getResources().getFont(R.font.sreekrushnadevaraya));
                        }
                    }

                    // Other languages show the number and the title in their own views.
                    txt_step_num.setText(map.get("label_mose_no").toString() + ".");
                    txt_title.setText(map.get("mose_title").toString());
                }

                final ImageButton img_step = view.findViewById(R.id.btn_download);
                // Cleared first so the status switch below decides the tag. The click listener
                // reads the tag at tap time, so setting it after the listener still takes effect.
                img_step.setTag("");

                // Button tap. A "down" tag opens the menu dialog. Otherwise, a differing local mp3
                // version offers an update, status "2" opens the menu, and everything else goes to
                // onMoseButtonClick in mode "1".
                img_step.setOnClickListener(view1 -> {
                    ((ElohimMain) context).setTarget("MOSE");

                    if( view1.getTag() != null && view1.getTag().toString().equals("down")) {
                        commonDialogPop(status_cd, mose_no, version_cd, position);
                    } else {
                        // A local version of 0 skips the update check. For example, local 3 with
                        // server 4 opens commonUpdateDialog, while local 4 with server 4 falls
                        // through.
                        if (local_mp3_version > 0 && local_mp3_version != server_mp3_version) {
                            commonUpdateDialog(status_cd, mose_no, version_cd, position);
                        } else if (status_cd.equals(DATA_STATUS_3)) {
                            commonDialogPop(status_cd, mose_no, version_cd, position);
                        } else {
                            onMoseButtonClick(status_cd, mose_no, version_cd, "1", position);
                        }
                    }
                });

                // Tapping the progress text always opens the menu dialog, whatever the status.
                TextView download_progress = view.findViewById(R.id.txt_progress);
                download_progress.setOnClickListener(v -> {
                    ((ElohimMain) context).setTarget("MOSE");
                    commonDialogPop(status_cd, mose_no, version_cd, position);
                });

                // Sets the icon by status value: "7", "4" and "5" get the download icon with tag
                // "down"; "1", "2" and "3" get the view icon; "6" hides both the button and the
                // progress text.
                switch (status_cd) {
                    case DATA_STATUS_8:
                        img_step.setImageResource(R.drawable.bn_down); // down load
                        img_step.setTag("down");
                        break;

                    case DATA_STATUS_7:
                        img_step.setVisibility(View.GONE);
                        download_progress.setVisibility(View.GONE);
                        break;

                    case DATA_STATUS_3:
                    case DATA_STATUS_2:
                        img_step.setImageResource(R.drawable.bn_view); // view
                        break;

                    case DATA_STATUS_5:
                    case DATA_STATUS_6:
                        img_step.setImageResource(R.drawable.bn_down); // download
                        img_step.setTag("down");
                        break;

                    case DATA_STATUS_4:
                        img_step.setImageResource(R.drawable.bn_view); // view
                        break;

                    // Any other status keeps the layout's default icon and the empty tag.
                    default:
                }

                break;

            case TYPE_SEPARATOR:
                // Separator rows only carry "header", so none of the item keys are read here.
                final String txt_ = this.sItem.get(position).get("header").toString();
                // Inflated without a parent, so the header's root layout params from the XML are
                // not applied.
                view = mInflater.inflate(R.layout.list_header, null);
                TextView Lesson = view.findViewById(R.id.txt_step);

                // Only "kor" puts the header text before disp_Step. With header "3" and disp_Step
                // "Step", this gives " 3 Step" for kor and " Step 3" otherwise.
                if( this.curr_lang_snm.equals("kor") ){
                    Lesson.setText(" "+txt_ +" "+ disp_Step);
                }else{
                    Lesson.setText(" "+disp_Step +" "+ txt_);
                }

                break;

            default:
                // Unreachable with the two types above; the recycled view is returned unchanged.
                view = convertView;
                break;
        }

        return view;
    }

    /*****************************************************************************************************************/
    // Search View Start
    /*****************************************************************************************************************/

    public void searchCommonDialogPop(final String status_cd, final String mose_no, final String version_cd, final String ext_file, final int v_position, String _level) {
        // Search-side menu dialog; the dialog is stored in alertDialog so its close button and
        // SearchViewMain can dismiss it.
        View mView2 = LayoutInflater.from(context).inflate(R.layout.elohim_sub_menu, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(mView2);
        alertDialog = builder.create();

        ((SearchViewMain) context).setCloseDialog(alertDialog);

        // The window is sized after show(), so the full-width, content-height layout applies to
        // the displayed dialog.
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The caller supplies the level label because search rows may not carry "label_mose_no".
        serach_create(mView2, status_cd, mose_no, version_cd, v_position, _level);
    }

    /**
     * Fills the search menu. It shows the text-download row for status "5" and the single-audio
     * row for other statuses; the bulk-audio row is always hidden here.
     */
    public void serach_create(final View view, final String status_cd, final String mose_no, final String version_cd, final int v_position, String _level) {

        // set up elohim dialog title
        TextView dialog_header = view.findViewById(R.id.txt_elohim_header);
        // The header is the same fixed text for every entry, with the section name in brackets.
        String _title = context.getResources().getString(R.string.title_elohim_header) + " ["
                + context.getResources().getString(R.string.moses_rods) + "]";
        dialog_header.setText(_title);

        // Same per-language font choice as getTitle, applied to the subtitle view directly.
        TextView dialog_title = view.findViewById(R.id.txt_elohim_subtitle);
        if ("urd".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.jameelnoorinastaleeqregular));
            }
        } else if ("cam".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.khmerosbattambang));
            }
        } else if ("bae".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.notoserifbengaliregular));
            }
        } else if ("kan".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.notoserifkannadaregular));
            }
        } else if ("sin".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.notoserifsinhalaregular));
            }
        } else if ("tam".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.meeralnimairegular));
            }
        } else if ("tel".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.sreekrushnadevaraya));
            }
        }

        // getTitle reads "GROWING_title" here because the search constructor set interConnect to
        // "SEARCH".
        dialog_title.setText(_level + ". " + Common.fromHtml(getTitle(v_position)));

        // pop up : all text download
        LinearLayout  liner_text_all = view.findViewById(R.id.liner_all_text);
        // Image and text share one action; both check the network before asking about a script
        // download.
        ImageButton img_text_all_download = view.findViewById(R.id.img_text_all_download);
        img_text_all_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A value above zero from Common.networkStatus is treated as connected; anything
                // else shows the network error toast.
                int available = Common.networkStatus(context);

                if(available > 0){
                    onOptionsItemSelected1(0);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        TextView txt_text_all_download = view.findViewById(R.id.txt_text_all_download);
        txt_text_all_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    onOptionsItemSelected1(0);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        // audio all download
        final LinearLayout liner_all_audio = view.findViewById(R.id.liner_all_audio);

        // pop up : 단일 오디오 다운로드
        final LinearLayout liner_audio = view.findViewById(R.id.liner_audio);

        // Single-audio download for this entry goes straight to onMoseButtonClick in mode "1",
        // which shows a confirm prompt or opens the entry depending on status.
        ImageButton img_audio_download = view.findViewById(R.id.img_audio_download);
        img_audio_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    onMoseButtonClick(status_cd, mose_no, version_cd, "1", v_position);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        TextView txt_audio_download = view.findViewById(R.id.txt_audio_download);
        txt_audio_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    onMoseButtonClick(status_cd, mose_no, version_cd, "1", v_position);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        // Status "5" leaves only the text-download row; all other statuses leave only the
        // single-audio row.
        if(status_cd.equals(DATA_STATUS_6)){
            liner_all_audio.setVisibility(View.GONE);
            liner_audio.setVisibility(View.GONE);
        }else{
            liner_text_all.setVisibility(View.GONE);
            liner_all_audio.setVisibility(View.GONE);
        }

        Button btn_close = view.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismisses whichever dialog alertDialog holds, which is the most recently built
                // menu.
                alertDialog.dismiss();
            }
        });
    }

    /*****************************************************************************************************************/
    // Search View End
    /*****************************************************************************************************************/

    /*****************************************************************************************************************/
    // After Click
    /*****************************************************************************************************************/

    private boolean ScriptFileName(String mose_no){
        // Reports whether this entry's script file is already on disk, using the same two-digit
        // padding as the other file names.
        String file_mose_no = mose_no;
        if(file_mose_no.length() == 1) file_mose_no = "0" + file_mose_no;
        String file_nm = _MOSE_FILE_NM+curr_lang_snm+file_mose_no+_SCRIPT_FILE_EXT;

        boolean is_exist = new File(MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + file_nm).exists();
        return is_exist;
    }

    /**
     * List-side menu dialog; the dialog is registered with ElohimMain so the activity can close
     * it, and it is also kept in alertDialog for the close button.
     */
    private void commonDialogPop(final String status_cd, final String mose_no, final String version_cd, final int v_position) {

        View mView2 = LayoutInflater.from(context).inflate(R.layout.elohim_sub_menu, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(mView2);
        alertDialog = builder.create();

        ((ElohimMain) context).setCloseDialog(alertDialog);

        // Shown before sizing so the full-width window layout takes effect.
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        create(mView2, status_cd, mose_no, version_cd, v_position);

    }

    /**
     * Fills the list menu: title, script and bulk-audio downloads, and a single-audio control that
     * becomes a delete control when the entry's audio is marked present (status "1" or "2").
     */
    public void create(View view, final String status_cd, final String mose_no, final String version_cd, final int v_position) {

        // set up elohim dialog title
        TextView dialog_header = view.findViewById(R.id.txt_elohim_header);
        String _title = context.getResources().getString(R.string.title_elohim_header) + " ["
                + context.getResources().getString(R.string.moses_rods) + "]";
        dialog_header.setText(_title);

        TextView dialog_title = view.findViewById(R.id.txt_elohim_subtitle);
        if ("urd".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.jameelnoorinastaleeqregular));
            }
        } else if ("cam".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.khmerosbattambang));
            }
        } else if ("bae".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.notoserifbengaliregular));
            }
        } else if ("kan".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.notoserifkannadaregular));
            }
        } else if ("sin".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.notoserifsinhalaregular));
            }
        } else if ("tam".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.meeralnimairegular));
            }
        } else if ("tel".equals(this.curr_lang_snm)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                dialog_title.setTypeface(this.context.getResources().getFont(R.font.sreekrushnadevaraya));
            }
        }

        // The title combines "label_mose_no" with the row title decoded through Common.fromHtml.
        dialog_title.setText(this.getLevel(v_position) + ". " + Common.fromHtml(this.getTitle(v_position)));

        // pop up : all text download
        LinearLayout  liner_text_all = view.findViewById(R.id.liner_all_text);
        ImageButton img_text_all_download = view.findViewById(R.id.img_text_all_download);
        img_text_all_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    onOptionsItemSelected1(0);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        TextView txt_text_all_download = view.findViewById(R.id.txt_text_all_download);
        txt_text_all_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    onOptionsItemSelected1(0);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        // audio all download
        final LinearLayout liner_all_audio = view.findViewById(R.id.liner_all_audio);
        // Bulk audio goes through onOptionsItemSelected2 case 1, which checks for rows and asks
        // between downloading all files or only missing ones.
        ImageButton img_audio_all_download = view.findViewById(R.id.img_audio_all_download);
        img_audio_all_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    onOptionsItemSelected2(1, status_cd, mose_no, version_cd, v_position);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        TextView txt_audio_all_download = view.findViewById(R.id.txt_audio_all_download);
        txt_audio_all_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    onOptionsItemSelected2(1, status_cd, mose_no, version_cd, v_position);
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        // pop up : 단일 오디오 다운로드
        final LinearLayout liner_audio = view.findViewById(R.id.liner_audio);

        // Both controls are final so each delete handler can pass the other one to deleteFiles,
        // which resets both to the download state.
        final ImageButton img_audio_download = view.findViewById(R.id.img_audio_download);
        final TextView txt_audio_download = view.findViewById(R.id.txt_audio_download);

        img_audio_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    // Network is checked before the tag, so deleting also needs a connection. The
                    // "delete" tag comes from the status check below; otherwise the tap downloads.
                    if (v.getTag() != null && v.getTag().toString().equals("delete") ) {
                        new AlertDialog.Builder(context)
                                .setTitle(getLevel(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
                                .setMessage(context.getResources().getString(R.string.msg_audio_confirm_delete))
                                .setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Argument order matters: deleteFiles casts its first view
                                        // to ImageButton and its second to TextView.
                                        deleteFiles(v, txt_audio_download, mose_no);
                                        dialog.cancel();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.bt_cancel), null)
                                .show();
                    } else {
                        // Case 2 forwards to onMoseButtonClick in mode "1" for this entry.
                        onOptionsItemSelected2(2, status_cd, mose_no, version_cd, v_position);
                    }
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        txt_audio_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int available = Common.networkStatus(context);

                if(available > 0){
                    if (v.getTag() != null && v.getTag().toString().equals("delete") ) {
                        new AlertDialog.Builder(context)
                                .setTitle(getLevel(v_position) + ". " + Common.fromHtml(getTitle(v_position)))
                                .setMessage(context.getResources().getString(R.string.msg_audio_confirm_delete))
                                .setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The same deletion from the text control, passing the
                                        // image button first to keep the cast order.
                                        deleteFiles(img_audio_download, v, mose_no);
                                        dialog.cancel();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.bt_cancel), null)
                                .show();
                    }else{
                        onOptionsItemSelected2(2, status_cd, mose_no, version_cd, v_position);
                    }
                }else{
                    makeToast(context.getString(R.string.err_network));
                }
            }
        });

        // Status "5" hides every audio row, leaving only text download.
        if(status_cd.equals(DATA_STATUS_6)){
            liner_all_audio.setVisibility(View.GONE);
            liner_audio.setVisibility(View.GONE);
        }

        // For statuses "1" and "2" the single-audio control turns into a grey trash control tagged
        // "delete", so taps confirm deletion instead of downloading.
        if(status_cd.equals(DATA_STATUS_3) || status_cd.equals(DATA_STATUS_2)){
            img_audio_download.setImageResource(R.drawable.ico_trash);
            img_audio_download.setTag("delete");

            txt_audio_download.setTextColor(Color.parseColor("#999999"));
            txt_audio_download.setText(context.getString(R.string.delete));
            txt_audio_download.setTag("delete");
        }

        Button btn_close = view.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismisses the dialog currently stored in the shared field.
                alertDialog.dismiss();
            }
        });

        ((ElohimMain)context).setRefreshTrash(img_audio_download, txt_audio_download);
    }

    /**
     * Removes this entry's mp3 if it exists and records the local mp3 version as "0" through
     * AcademyDBComm. It then puts both controls back to the download state and refreshes
     * ElohimMain's list.
     */
    public void deleteFiles(View view1, View view2, String mose_no){
        String file_mose_no = mose_no;

        if(file_mose_no.length() == 1) file_mose_no = "0" + file_mose_no;

        String mp3_file_nm = _MOSE_FILE_NM+curr_lang_snm+file_mose_no+_MP3_FILE_EXT;

        // With no file on disk the database is left as is, but the controls are still reset below.
        boolean is_exist = new File(MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_file_nm).exists();
        if(is_exist){
            File file = new File(MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_file_nm);
            file.delete();
            // Runs after delete() whatever that call returned.
            AcademyDBComm.UpdMp3DownloadMoseInfo(context, Integer.toString(curr_lang_gb), mose_no, "0");
        }

        // Tagging "down" makes the next tap on these controls take the download branch instead of
        // the delete prompt.
        ImageButton iBtn_down = (ImageButton) view1;
        iBtn_down.setImageResource(R.drawable.ico_down);
        iBtn_down.setTag("down");

        TextView txt_down = (TextView) view2;
        txt_down.setText(context.getResources().getString(R.string.preaching_down));
        txt_down.setTextColor(Color.parseColor("#2797FE"));
        txt_down.setTag("down");

        // On the search path the context is SearchViewMain, so no list refresh happens.
        if(this.context instanceof ElohimMain) {
            ((ElohimMain) this.context).UpdateListAdapter();
        }
    }

    /**
     * Only id 0 does anything. It asks AcademyDBComm.NeedUpdScript about the "MOSE" scripts, shows
     * a data error when the result is negative, and otherwise confirms and starts ScriptDownload
     * with request code 100. It always returns false.
     */
    private boolean onOptionsItemSelected1(int id){
        int available = Common.networkStatus(context);

        if( id == 0 ) {
            // Script File 게시물별 확인
            int intResult = AcademyDBComm.NeedUpdScript(context, Integer.toString(curr_lang_gb), "MOSE");
            // A negative result stops the flow before any network check or prompt.
            if(intResult < 0){
                makeToast(context.getString(R.string.err_data));
                return false;
            }

            if(available > 0){
                String msg = "";

                // "fre" puts the download-data text first and the menu text on its own line; other
                // languages join the menu text and message with a space.
                if ("fre".equals(curr_lang_snm)) {
                    msg = context.getString(R.string.msg_download_data) +
                            "\n" + context.getString(R.string.menu_text_download) +
                            "\n\n" + context.getString(R.string.notify_network_charge);
                } else {
                    msg = context.getString(R.string.menu_text_download) + " " +
                            context.getString(R.string.msg_download_data) +
                            "\n\n" + context.getString(R.string.notify_network_charge);
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                // The title is the section name plus the lowercased language name, e.g.
                // "[english]" with the default name.
                alert.setTitle(context.getResources().getString(R.string.moses_rods) + " ["
                        + this.curr_lang_name.toLowerCase() + "]");

                alert.setMessage(msg);

                // The request code lets the host activity react once the script download returns.
                alert.setPositiveButton(context.getString(R.string.bt_download), (dialog, which) -> {
                    Intent intent = new Intent(context, ScriptDownload.class);
                    intent.putExtra("down_script", "MOSE");
                    intent.putExtra("lang_snm", curr_lang_snm);
                    ((Activity) context).startActivityForResult(intent, SCRIPT_DOWNLOAD);
                });

                alert.setNegativeButton(context.getString(R.string.bt_no), null);

                alert.show();

            }else{
                makeToast(context.getString(R.string.err_network));
            }
        }

        // The result carries no meaning; every path returns false.
        return false;
    }

    /**
     * Dispatches the menu actions. 0 downloads the script unless it already exists; 1 offers a
     * bulk audio download; 2 downloads this entry's audio. Other ids do nothing, and the method
     * always returns false.
     */
    private boolean onOptionsItemSelected2(int id, String status_cd, String mose_no, String version_cd, int v_position){
        int available = Common.networkStatus(context);

        switch (id){
            case 0:
                // An existing script gives an "already downloaded" toast instead of a second
                // download.
                boolean result = ScriptFileName(mose_no);
                if(result == true){
                    makeToast(context.getResources().getString(R.string.already_file_downloaded));
                }else{
                    onOptionsItemSelected1(id);
                }
                break;

            case 1:
                // With no rows there is nothing to download, so the data error toast is shown.
                if ( this.sItem.size() == 0 ) {
                    makeToast(context.getResources().getString(R.string.err_data));
                } else {
                    if(available > 0){
                        String download_msg = "";

                        if ("fre".equals(curr_lang_snm)) {
                            download_msg = context.getString(R.string.msg_download_data) +
                                    "\n" + context.getString(R.string.menu_all_download) +
                                    "\n\n" + context.getString(R.string.notify_network_charge);
                        } else {
                            download_msg = context.getString(R.string.menu_all_download) + " " +
                                    context.getString(R.string.msg_download_data) +
                                    "\n\n" + context.getString(R.string.notify_network_charge);
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle(context.getResources().getString(R.string.moses_rods) + " ["
                                + this.curr_lang_name.toLowerCase() + "]");

                        alert.setMessage(download_msg);

                        // all download
                        alert.setPositiveButton(context.getString(R.string.bt_all_down), (dialog, which) -> {
                            // "all_down_yn" true asks AllMp3Download to fetch every file; the
                            // neutral button below sends false, for only the files not present.
                            Intent intent = new Intent(context, AllMp3Download.class);
                            intent.putExtra("target", "MOSE");
                            intent.putExtra("lang_snm", curr_lang_snm);
                            intent.putExtra("lang_id", curr_lang_gb);
                            intent.putExtra("all_down_yn", true);
                            ((Activity) context).startActivityForResult(intent, ALL_DOWNLOAD);
                        });

                        // not found
                        alert.setNeutralButton(context.getString(R.string.bt_not_exist_down), (dialog, which) -> {
                            Intent intent = new Intent(context, AllMp3Download.class);
                            intent.putExtra("target", "MOSE");
                            intent.putExtra("lang_snm", curr_lang_snm);
                            intent.putExtra("lang_id", curr_lang_gb);
                            intent.putExtra("all_down_yn", false);
                            ((Activity) context).startActivityForResult(intent, ALL_DOWNLOAD);
                        });

                        // cancel
                        alert.setNegativeButton(context.getString(R.string.bt_cancel), null);
                        alert.show();

                    }else{
                        makeToast(context.getResources().getString(R.string.err_network));
                    }
                }

                break;

            // Mode "1" makes onMoseButtonClick prompt or open the entry instead of checking files.
            case 2:
                // 개별 음원 다운로드
                onMoseButtonClick(status_cd, mose_no, version_cd, "1", v_position);
                break;
        }

        return false;
    }

    /**
     * Public entry for other classes to trigger the button behaviour for one entry, always in mode
     * "1".
     */
    public void interMosesButtonClick(String status_cd, String mose_no, String version_cd, int position){
        this.onMoseButtonClick(status_cd, mose_no, version_cd, "1", position);
    }

    /**
     * Shown when local and server mp3 versions differ. Yes re-downloads the mp3 through
     * Mp3Download2 with request code 200; No continues with onMoseButtonClick in mode "1", so the
     * entry can still be opened or prompted as usual.
     */
    public void commonUpdateDialog(final String status_cd, final String mose_no, final String version_cd, final int v_position) {
        String message = context.getString(R.string.msg_update_data) + "\n\n"
                + context.getString(R.string.notify_network_charge);

        String title;

        title = context.getString(R.string.title_audio_down);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The row title is both the dialog title and the "elohim_title" extra for the download
        // screen.
        String msg = getTitle(v_position);
        builder.setTitle(msg);
        builder.setMessage(title +" "+context.getString(R.string.title_update1)+"\n"+message);

        // The network is checked when Yes is pressed, not when the dialog opens.
        builder.setPositiveButton(context.getString(R.string.bt_yes), (dialog, which) -> {
            int available = Common.networkStatus(context);

            if(available > 0){
                // 음원 다운로드
                String file_mose_no = mose_no;
                // Same two-digit padding as elsewhere, so the downloaded file replaces the one the
                // list checks.
                if(file_mose_no.length() == 1) file_mose_no = "0" + file_mose_no;
                String mp3_file_nm = _MOSE_FILE_NM+curr_lang_snm+file_mose_no+_MP3_FILE_EXT;

                Intent intent = new Intent(context, Mp3Download2.class);
                intent.putExtra("mose_no", mose_no);
                intent.putExtra("mp3_version_cd", version_cd);
                intent.putExtra("fileName", mp3_file_nm);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("elohim_title", msg);
                ((Activity)context).startActivityForResult(intent, MP3_DOWNLOAD);
            }else{
                makeToast(context.getResources().getString(R.string.err_network));
            }
        });

        // Declining the update does not stop the entry: it continues with the same handling as a
        // normal button tap.
        builder.setNegativeButton(context.getString(R.string.bt_no), (dialog, which) -> {
            onMoseButtonClick(status_cd, mose_no, version_cd, "1", v_position);
        });

        builder.show();
    }

    /**
     * Decides by status. "4" and "7" get an audio download prompt in mode "1", or a file check in
     * mode "2". "1", "2" and "3" lead to a missing-file prompt or to SubView. Any other status,
     * such as "5" or "6", does nothing here.
     */
    private void onMoseButtonClick(final String status_cd, final String mose_no, final String version_cd, String _mode, final int v_position) {
        String file_mose_no = mose_no;
        if(file_mose_no.length() == 1) file_mose_no = "0" + file_mose_no;
        String script_file = _MOSE_FILE_NM+curr_lang_snm+file_mose_no+_SCRIPT_FILE_EXT;
        String mp3_file = _MOSE_FILE_NM+curr_lang_snm+file_mose_no+_MP3_FILE_EXT;

        String message;
        String title;

        // Statuses "1", "2" and "3" skip this block and go to the file checks in the else branch.
        if (!status_cd.equals(DATA_STATUS_2) && !status_cd.equals(DATA_STATUS_3) && !status_cd.equals(DATA_STATUS_4)) {
            // No file Download
            if (status_cd.equals(DATA_STATUS_5) || status_cd.equals(DATA_STATUS_8)) {
                // Only "4" and "7" reach this prompt. Other statuses outside "1" to "3" fall
                // through with no action.
                title = context.getString(R.string.title_audio_down);
                message = context.getString(R.string.msg_download_data) + "\n\n" + context.getString(R.string.notify_network_charge);

                // 음원 다운로드 Confirm
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String msg = getTitle(v_position);
                builder.setTitle(msg);

                builder.setMessage(title + " " + message);

                builder.setPositiveButton(context.getString(R.string.bt_yes), (dialog, which) -> {
                    int available_ = Common.networkStatus(context);

                    if (available_ > 0) {
                        // 음원 다운로드
                        String file_mose_no_ = mose_no;
                        if (file_mose_no_.length() == 1) file_mose_no_ = "0" + file_mose_no_;
                        // Rebuilt inside the lambda from mose_no, with the same result as
                        // mp3_file.
                        String mp3_file_nm = _MOSE_FILE_NM + curr_lang_snm + file_mose_no_ + _MP3_FILE_EXT;

                        Intent intent = new Intent(context, Mp3Download2.class);
                        intent.putExtra("mose_no", mose_no);
                        intent.putExtra("mp3_version_cd", version_cd);
                        intent.putExtra("fileName", mp3_file_nm);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("lang_id", curr_lang_gb);
                        intent.putExtra("elohim_title", msg);
                        ((Activity) context).startActivityForResult(intent, MP3_DOWNLOAD);

                    } else {
                        makeToast(context.getResources().getString(R.string.err_network));
                    }
                });

                builder.setNegativeButton(context.getString(R.string.bt_no), (dialog, which) -> {
                    // nothing
                });

                // Mode "1" shows the prompt; mode "2" never shows it and instead opens the menu
                // when both files are missing, or SubView when either exists.
                if ("1".equals(_mode)) {
                    builder.show();
                } else if ("2".equals(_mode)) {
                    //음원, 스크립트 파일 존재 여부 확인
                    String script_fileName = MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + script_file;
                    String mp3_fileName = MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_file;

                    File f = new File(script_fileName);
                    File f1 = new File(mp3_fileName);
                    // One existing file is enough to open SubView; only when both are missing does
                    // the menu dialog appear.
                    if (!f.exists() && !f1.exists()) {
                        commonDialogPop(status_cd, mose_no, version_cd, v_position);
                    } else {
                        startSubView(script_file, mp3_file, curr_lang_snm);
                    }
                }
            }
        } else {

            // check File lost
            if ((status_cd.equals(DATA_STATUS_2) || status_cd.equals(DATA_STATUS_3))
                    && !new File(MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + mp3_file).exists()) {
                // Mp3
                title = context.getString(R.string.title_audio_down);
                // Reached for status "1" or "2" with the mp3 missing. This check runs first, so
                // status "1" with both files missing asks about the audio, not the script.
                message = context.getString(R.string.err_file_not_found) + "\n"
                        + context.getString(R.string.msg_download_data) +
                        "\n\n" + context.getString(R.string.notify_network_charge);

                // For "fre" the parts are swapped: the not-found text becomes the title and the
                // audio-download text starts the message.
                if ("fre".equals(curr_lang_snm)) {
                    message = context.getString(R.string.title_audio_down) +
                            "\n\n" + context.getString(R.string.notify_network_charge);
                    title = context.getString(R.string.err_file_not_found) + "\n"
                            + context.getString(R.string.msg_download_data);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The row title replaces the dialog title, and the computed title text is joined
                // with the message body instead.
                String msg = getTitle(v_position);
                builder.setTitle(msg);
                builder.setMessage(title +" "+message);

                builder.setPositiveButton(context.getString(R.string.bt_yes), (dialog, which) -> {
                    int available_ = Common.networkStatus(context);

                    if (available_ > 0) {
                        // 음원 다운로드
                        Intent intent = new Intent(context, Mp3Download2.class);
                        intent.putExtra("mose_no", mose_no);
                        intent.putExtra("mp3_version_cd", version_cd);
                        // The unpadded path variable is not used here; mp3_file already holds the
                        // padded name.
                        intent.putExtra("fileName", mp3_file);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("lang_id", curr_lang_gb);
                        intent.putExtra("elohim_title", msg);
                        ((Activity) context).startActivityForResult(intent, MP3_DOWNLOAD);

                    } else {
                        makeToast(context.getResources().getString(R.string.err_network));
                    }
                });

                builder.setNegativeButton(context.getString(R.string.bt_no), (dialog, which) -> {
                    // Declining the download still opens the entry without audio, unless the
                    // session check fails.
                    if (Common.CheckSessionValid(context)) {
                        makeToast(context.getResources().getString(R.string.session_timeout));
                        // The activity to finish is chosen from interConnect, because the context
                        // is a different activity on each path.
                        if ("SEARCH".equals(interConnect))
                            ((SearchViewMain) context).finish();
                        else
                            ((ElohimMain) context).finish();
                    } else {
                        Intent intent = new Intent(context, SubView.class);

                        intent.putExtra("script_file_nm", script_file);
                        intent.putExtra("mp3_file_nm", mp3_file);
                        intent.putExtra("lang_snm", curr_lang_snm);

                        context.startActivity(intent);
                    }
                });

                builder.show();

            } else if ((status_cd.equals(DATA_STATUS_2) || status_cd.equals(DATA_STATUS_4))
                    && !new File(MY_STORAGE_PATH + _APP_DATA_PATH + curr_lang_snm + "/" + script_file).exists()) {

                // Script
                title = context.getString(R.string.title_script_down);
                // Reached for status "1" or "3" with the script missing; for status "1" this means
                // the mp3 was found above.
                message = context.getString(R.string.err_file_not_found) + "\n"
                        + context.getString(R.string.msg_download_data) +
                        "\n\n" + context.getString(R.string.notify_network_charge);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);

                // Starts ScriptDownload for the "MOSE" scripts with request code 100 when
                // connected.
                builder.setPositiveButton(context.getString(R.string.bt_yes), (dialog, which) -> {
                    int available_ = Common.networkStatus(context);

                    if (available_ > 0) {
                        // 스크립트 다운로드
                        Intent intent = new Intent(context, ScriptDownload.class);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("down_script", "MOSE");
                        ((Activity) context).startActivityForResult(intent, SCRIPT_DOWNLOAD);
                    } else {
                        makeToast(context.getResources().getString(R.string.err_network));
                    }
                });

                // Declining opens SubView anyway, with the same session check as the audio prompt.
                builder.setNegativeButton(context.getString(R.string.bt_no), (dialog, which) -> {
                    if (Common.CheckSessionValid(context)) {
                        makeToast(context.getResources().getString(R.string.session_timeout));
                        if ("SEARCH".equals(interConnect))
                            ((SearchViewMain) context).finish();
                        else
                            ((ElohimMain) context).finish();
                    } else {
                        Intent intent = new Intent(context, SubView.class);
                        intent.putExtra("script_file_nm", script_file);
                        intent.putExtra("mp3_file_nm", mp3_file);
                        intent.putExtra("lang_snm", curr_lang_snm);

                        context.startActivity(intent);
                    }
                });

                builder.show();

            } else {
                // Both needed files are present for this status, so the entry opens directly after
                // the session check.
                if (Common.CheckSessionValid(context)) {
                    makeToast(context.getResources().getString(R.string.session_timeout));
                    if ("SEARCH".equals(interConnect))
                        ((SearchViewMain) context).finish();
                    else
                        ((ElohimMain) context).finish();
                } else {
                    Intent intent = new Intent(context, SubView.class);
                    intent.putExtra("script_file_nm", script_file);
                    intent.putExtra("mp3_file_nm", mp3_file);
                    intent.putExtra("lang_snm", curr_lang_snm);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Starts SubView with the same three extras as the other launches in this class; the parameter
     * shadows the field but carries the same value from its caller.
     */
    private void startSubView(String script_file, String mp3_file, String curr_lang_snm)
    {
        Intent intent = new Intent(context, SubView.class);
        intent.putExtra("script_file_nm", script_file);
        intent.putExtra("mp3_file_nm", mp3_file);
        intent.putExtra("lang_snm", curr_lang_snm);
        context.startActivity(intent);
    }

    /**
     * Long toast centred on screen, used for every error and notice in this adapter.
     */
    public void makeToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
