/*
 * Shows a list of download rows in a RecyclerView and, when a row is tapped, asks for confirmation
 * and starts a download activity for that row. Each row's position is stored as the row view's tag
 * at bind time and read back in onClick. Position 0 leads to the script download, 1 to the video
 * download and 2 to the audio download. The language is read once from the "set_language"
 * preference in the constructor and reused for every dialog title and intent. The context must be
 * a Setting activity, because the download methods cast it to reach the file-settings fragment
 * that receives the activity result.
 */
package org.teltevik.wmcsermon.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Fragment.FileSettingFragment;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllMp3Download;
import org.teltevik.wmcsermon.util.AllMp4Download;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.ScriptDownload;

/**
 * Acts as its own click listener for every row, so one shared check-mark reference, mIvCheck,
 * tracks which row's icon is currently shown as checked.
 */
public class FileSettingsTruthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Kept by reference and returned as is by getData, so changes made through the returned list
     * show in this adapter after the next rebind.
     */
    private final ArrayList<TruthInfo> data;

    private final Context mContext;
    /**
     * Language id from the "set_language" preference, 0 when unset; it is passed as text to the
     * database lookups and as an int extra to the video and audio downloads.
     */
    private final int curr_lang_gb;
    /**
     * Short language code; when it equals "fre" the dialog message puts the prompt line first and
     * the title second, otherwise the title comes first in square brackets.
     */
    private final String curr_lang_snm;
    /**
     * Display name looked up with the device's default locale language code, shown in lower case
     * inside every dialog title.
     */
    private final String curr_lang_name;
    private final SharedPreferences prefs;
    /**
     * Check icon of the last tapped row; its tag holds 0 after the check-in animation has played
     * and 4 after it has been animated out.
     */
    private ImageView mIvCheck;

    public FileSettingsTruthAdapter(Context context, SharedPreferences prefs, ArrayList<TruthInfo> data) {
        this.mContext = context;
        this.prefs = prefs;
        this.data = data;
        this.curr_lang_gb = prefs.getInt("set_language", 0);
        this.curr_lang_snm = AcademyDBComm.GetLangShortName(context, Integer.toString(curr_lang_gb));
        Locale locale = Locale.getDefault();
        String nameLang = locale.getLanguage();
        this.curr_lang_name = AcademyDBComm.GetLangTitle(context, Integer.toString(curr_lang_gb), nameLang);
    }

    public ArrayList<TruthInfo> getData() {
        return data;
    }

    /**
     * Row model: a display name and a count, where any value above 0 paints the name red; the
     * count is handed to the matching download method on tap.
     */
    public static class TruthInfo {
        String name;
        int needUpdate;

        /**
         * needUpdate stays at its default of 0 with this constructor, so the row is drawn in
         * black, and if it is the audio row a tap shows the no-data toast.
         */
        public TruthInfo(String name) {
            this.name = name;
        }

        public TruthInfo(String name, int needUpdate) {
            this.name = name;
            this.needUpdate = needUpdate;
        }

        public void setNeedUpdate(int needUpdate) {
            this.needUpdate = needUpdate;
        }

        public int getNeedUpdate() {
            return this.needUpdate;
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clItem;
        TextView tvItemName;
        ImageView ivItemCheck;

        ItemViewHolder(View itemView) {
            super(itemView);

            clItem = itemView.findViewById(R.id.cl_fileSetting_growing_download_item);
            tvItemName = itemView.findViewById(R.id.tv_fileSetting_growing_download_item);
            ivItemCheck = itemView.findViewById(R.id.iv_fileSetting_growing_download_item);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.file_settings_growing_download_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TruthInfo item = data.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.tvItemName.setText(item.name);

        // The color is set on both branches because a recycled holder keeps the color of the row
        // it showed before.
        if (item.needUpdate > 0) {
            itemViewHolder.tvItemName.setTextColor(Color.RED);
        } else {
            itemViewHolder.tvItemName.setTextColor(Color.BLACK);
        }

        // The position is captured now; onClick casts the tag back to int to pick the action, so
        // the tag must stay an Integer.
        itemViewHolder.clItem.setTag(position);
        itemViewHolder.clItem.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

        // The previously checked icon (tag 0) is animated out and retagged 4, so later taps do not
        // animate it out again; tapping the same row twice plays the out animation and then the in
        // animation on the same icon.
        if (mIvCheck != null) {
            if ((int) mIvCheck.getTag() == 0) {
                Common.startVectorAnimation(mIvCheck, R.drawable.vector_image_check_out);
                mIvCheck.setTag(4);
            }
        }

        // v is the row's ConstraintLayout, so the check icon is found inside the tapped row
        // itself.
        mIvCheck = v.findViewById(R.id.iv_fileSetting_growing_download_item);
        Common.startVectorAnimation(mIvCheck, R.drawable.vector_image_check_in);
        mIvCheck.setTag(0);

        int position = (int)v.getTag();
        int updateCount = data.get(position).needUpdate;

        // Positions other than 0, 1 and 2 only update the check mark.
        switch (position) {
            case 0:
                // truth : text download
                truthTextDownload(updateCount);
                break;
            case 1:
                // truth : movie download
                truthMovDownload(updateCount);
                break;
            case 2:
                // truth : mp3 download
                truthAudioDownload(updateCount);
                break;
        }

    }

    /**
     * 진리의 말씀 전체 스크립트 다운로드
     * @param updateCount : 업그레이드 해야 할 갯수
     */
    private void truthTextDownload(int updateCount) {

        // Any value above 0 is treated as a usable connection; 0 or less shows the network error
        // toast instead of the dialog.
        int networkSeq = Common.networkStatus(mContext);

        // A negative count shows the preparation message and stops; 0 or more, including 0, goes
        // on to the dialog.
        if (updateCount < 0) {
            makeToast(mContext.getResources().getString(R.string.main_prepation));
            return;
        }

        if (networkSeq > 0) {
            StringBuilder strMsg = new StringBuilder();

            // Example: with "fre" the text is the download prompt, a newline, the script title, a
            // blank line and the charge notice; for any other code it starts with "[title]" on its
            // own line followed by the prompt.
            if ("fre".equals(curr_lang_snm)) {
                strMsg.append(mContext.getString(R.string.msg_download_data)).append("\n").append(mContext.getString(R.string.title_text_down)).append("\n\n").append(mContext.getString(R.string.notify_network_charge));
            } else {
                strMsg.append("[").append(mContext.getString(R.string.title_text_down)).append("]\n").append(mContext.getString(R.string.msg_download_data)).append("\n\n").append(mContext.getString(R.string.notify_network_charge));
            }

            String msg = strMsg.toString();

            // The fragment is fetched before the dialog is built, so a missing fragment stops with
            // a short toast instead of a dialog whose button has nowhere to deliver the result.
            final Setting setting = (Setting) mContext;
            final FileSettingFragment fileSettingFragment = setting.getViewPagerAdapter().getFileSettingFragment();

            if (fileSettingFragment == null) {
                Toast.makeText(mContext, "truth not download... please re try!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Inflated with a null parent because the builder attaches it as the dialog's custom
            // view further down.
            View dialogLayout = ((Setting) mContext).getLayoutInflater().inflate(R.layout.dialog_custom_view, null);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getResources().getString(R.string.title_truth) + " [" + curr_lang_name.toLowerCase() + "]");

            TextView tv = dialogLayout.findViewById(R.id.digmessage);
            tv.setText(msg);

            // The result comes back to the fragment under SCRIPT_DOWNLOAD; both "down_script" and
            // "target" carry "TRUTH".
            builder.setPositiveButton(mContext.getString(R.string.bt_download), (dialog, which) -> {
                // Intent を作成する。

                Intent intent = new Intent(mContext, ScriptDownload.class);
                intent.putExtra("down_script", "TRUTH");
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("target", "TRUTH");

                fileSettingFragment.startActivityForResult(intent, FileSettingFragment.SCRIPT_DOWNLOAD);
            });
            // Empty handler: the button only closes the dialog.
            builder.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {
            });

            builder.setView(dialogLayout);
            builder.show();


        } else {
            makeToast(mContext.getResources().getString(R.string.err_network));
        }

    }

    /**
     * 진리의 말씀 영상 자료 다운로드
     * @param updateCount : 업그레이드 해야 할 갯수
     */
    private void truthMovDownload(int updateCount) {

        final int networkSeq = Common.networkStatus(mContext);

        // The update count is not used here; the video rows for the current language are queried
        // instead, and a null or empty result ends with the error toast before the network result
        // is looked at.
        String[][] mp4FileList = AcademyDBComm.GetAllMp4Files(mContext, Integer.toString(curr_lang_gb), true, "TRUTH");

        if (mp4FileList == null || mp4FileList.length <= 0) {
            makeToast(mContext.getResources().getString(R.string.bt_download) + " " + mContext.getResources().getString(R.string.err_data));
            return;
        }

        if (networkSeq > 0) {
            StringBuilder strMsg = new StringBuilder();

            if ("fre".equals(curr_lang_snm)) {
                strMsg.append(mContext.getString(R.string.msg_download_data)).append("\n").append(mContext.getString(R.string.title_mov_down)).append("\n\n").append(mContext.getString(R.string.notify_network_charge));
            } else {
                strMsg.append("[").append(mContext.getString(R.string.title_mov_down)).append("]\n").append(mContext.getString(R.string.msg_download_data)).append("\n\n").append(mContext.getString(R.string.notify_network_charge));
            }

            String msg = strMsg.toString();

            final Setting setting = (Setting) mContext;
            final FileSettingFragment fileSettingFragment = setting.getViewPagerAdapter().getFileSettingFragment();

            if (fileSettingFragment == null) {
                Toast.makeText(mContext, "truth moving not download... please re try!", Toast.LENGTH_SHORT).show();
                return;
            }

            View dialogLayout = ((Setting) mContext).getLayoutInflater().inflate(R.layout.dialog_custom_view, null);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getResources().getString(R.string.title_truth) + " [" + curr_lang_name.toLowerCase() + "]");

            TextView tv = dialogLayout.findViewById(R.id.digmessage);
            tv.setText(msg);

            // Both download buttons start the same video download activity under ALL_MOV_DOWNLOAD
            // and differ only in the "all_down_yn" flag.
            builder.setPositiveButton(mContext.getString(R.string.bt_all_down), (dialog, which) -> {
                // Intent を作成する。

                Intent intent = new Intent(mContext, AllMp4Download.class);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("all_down_yn", true);   // true : 모두 다운로드, false : 비어있는 항목만 다운로드

                fileSettingFragment.startActivityForResult(intent, FileSettingFragment.ALL_MOV_DOWNLOAD);
            });

            builder.setNeutralButton(mContext.getString(R.string.bt_not_exist_down), (dialog, which) -> {
                Intent intent = new Intent(mContext, AllMp4Download.class);
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("all_down_yn", false);  // true : 모두 다운로드, false : 비어있는 항목만 다운로드

                fileSettingFragment.startActivityForResult(intent, FileSettingFragment.ALL_MOV_DOWNLOAD);
            });

            builder.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {
            });

            builder.setView(dialogLayout);
            builder.show();
        } else {
            makeToast(mContext.getResources().getString(R.string.err_network));
        }
    }

    /**
     * 진리의 말씀 음성 자료 다운로드
     * @param updateCount : 업그레이드 해야 할 갯수
     */
    private void truthAudioDownload(int updateCount) {

        final int networkSeq = Common.networkStatus(mContext);

        // Only a count of exactly 0 stops here; a negative count still reaches the dialog, unlike
        // the script download.
        if (updateCount == 0) {
            makeToast(mContext.getResources().getString(R.string.bt_download) + " " + mContext.getResources().getString(R.string.err_data));
            return;
        }

        if (networkSeq > 0) {
            StringBuilder strMsg = new StringBuilder();

            if ("fre".equals(curr_lang_snm)) {
                strMsg.append(mContext.getString(R.string.msg_download_data)).append("\n").append(mContext.getString(R.string.title_audio_down)).append("\n\n").append(mContext.getString(R.string.notify_network_charge));
            } else {
                strMsg.append("[").append(mContext.getString(R.string.title_audio_down)).append("]\n").append(mContext.getString(R.string.msg_download_data)).append("\n\n").append(mContext.getString(R.string.notify_network_charge));
            }

            String msg = strMsg.toString();


            View dialogLayout = ((Setting) mContext).getLayoutInflater().inflate(R.layout.dialog_custom_view, null);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getResources().getString(R.string.title_truth) + " [" + curr_lang_name.toLowerCase() + "]");

            TextView tv = dialogLayout.findViewById(R.id.digmessage);
            tv.setText(msg);

            builder.setPositiveButton(mContext.getString(R.string.bt_all_down), (dialog, which) -> {

                // Intent を作成する。
                Intent intent = new Intent(mContext, AllMp3Download.class);
                intent.putExtra("target", "TRUTH");
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("all_down_yn", true);  // true : 모두 다운로드, false : 비어있는 항목만 다운로드

                // Here the fragment is looked up only after a button is pressed, so a missing
                // fragment is reported after the user has already confirmed.
                Setting setting = (Setting) mContext;
                FileSettingFragment fileSettingFragment = setting.getViewPagerAdapter().getFileSettingFragment();

                if (fileSettingFragment == null) {
                    Toast.makeText(mContext, "truth audio not download... please re try!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The result arrives under ALL_DOWNLOAD, a different request code from the video
                // download.
                fileSettingFragment.startActivityForResult(intent, FileSettingFragment.ALL_DOWNLOAD);
            });

            // Same intent as the positive button except that "all_down_yn" is false.
            builder.setNeutralButton(mContext.getString(R.string.bt_not_exist_down), (dialog, which) -> {
                Intent intent = new Intent(mContext, AllMp3Download.class);
                intent.putExtra("target", "TRUTH");
                intent.putExtra("lang_snm", curr_lang_snm);
                intent.putExtra("lang_id", curr_lang_gb);
                intent.putExtra("all_down_yn", false);  // true : 모두 다운로드, false : 비어있는 항목만 다운로드

                Setting setting = (Setting) mContext;
                FileSettingFragment fileSettingFragment = setting.getViewPagerAdapter().getFileSettingFragment();

                if (fileSettingFragment == null) {
                    Toast.makeText(mContext, "truth audio not download... please re try!", Toast.LENGTH_SHORT).show();
                    return;
                }

                fileSettingFragment.startActivityForResult(intent, FileSettingFragment.ALL_DOWNLOAD);
            });

            builder.setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {
            });

            builder.setView(dialogLayout);
            builder.show();
        } else {
            makeToast(mContext.getResources().getString(R.string.err_network));
        }
    }

    /**
     * Long, centered toast used for the precondition and network messages of the three download
     * paths.
     */
    public void makeToast(String msg) {
        Toast toast;
        toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
