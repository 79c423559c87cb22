/*
 * Lists growing-material download types in a RecyclerView and turns a tap on a row into a download
 * prompt. Each bound row stores its position as a tag. onClick moves the animated check mark to
 * the tapped row, then sends row 3 to growingPerVolDownload and every other row to
 * growingDownload, with the position as the download type. Both paths read the "preachLimitNo"
 * preference and the language values captured in the constructor. They call
 * AcademyDBComm.initGrowingListAdapter, and open an AlertDialog whose buttons start
 * AllGrowingDownload through the FileSettingFragment held by the Setting activity, so the context
 * must be a Setting activity.
 */
package org.teltevik.wmcsermon.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Fragment.FileSettingFragment;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllGrowingDownload;
import org.teltevik.wmcsermon.util.Common;

public class FileSettingsGrowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<GrowingInfo> data;
    private final SharedPreferences prefs;
    /**
     * Read once from "set_language" (default 0) when the adapter is built, so a later language
     * change is not seen until a new adapter is made.
     */
    private final int curr_lang_gb;
    private final String curr_lang_snm;
    private final String curr_lang_name;
    /**
     * The check image of the last tapped row; onClick un-checks it before checking the newly
     * tapped one, so at most one row shows a check.
     */
    private ImageView mIvCheck;

    public FileSettingsGrowingAdapter(Context mContext, SharedPreferences prefs, ArrayList<GrowingInfo> list) {
        this.mContext = mContext;
        this.prefs = prefs;
        this.data = list;

        curr_lang_gb = prefs.getInt("set_language", 0);
        // The short code drives message layout below ("fre" and "vie" order the label
        // differently), and the id and code are also passed as intent extras.
        curr_lang_snm = AcademyDBComm.GetLangShortName(mContext, Integer.toString(curr_lang_gb));
        final String currentLanguage = Locale.getDefault().getLanguage();
        // The title is looked up in the device's current language, so the dialog title follows the
        // phone locale rather than the selected content language.
        curr_lang_name = AcademyDBComm.GetLangTitle(mContext, Integer.toString(curr_lang_gb), currentLanguage);
    }

    /**
     * Hands out the adapter's own backing list, not a copy; changes made through it alter what the
     * adapter shows.
     */
    public ArrayList<GrowingInfo> getData() {
        return data;
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.file_settings_growing_download_item, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint("ResourceType")
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        GrowingInfo gInfo = data.get(position);
        final ItemViewHolder ViewHolder = (ItemViewHolder) holder;
        ViewHolder.tvItemName.setText(gInfo.name);
        // Both colours are set explicitly because holders are recycled; without the else branch a
        // reused row could keep red from an earlier item.
        if (gInfo.needUpdate) {
            ViewHolder.tvItemName.setTextColor(Color.RED);
        }else{
            ViewHolder.tvItemName.setTextColor(Color.BLACK);
        }
        // onClick reads this tag back as the download type, so the row order must match the type
        // numbers used in growingDownload.
        ViewHolder.clItem.setTag(position);
        ViewHolder.clItem.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {

        if (mIvCheck != null) {
            // Tag 0 marks an image shown as checked; 4 marks it un-checked, so the check-out
            // animation only plays on an image that is currently checked.
            if ((Integer) mIvCheck.getTag() == 0) {
                Common.startVectorAnimation(mIvCheck, R.drawable.vector_image_check_out); //체크를 해제하고
                mIvCheck.setTag(4);
            }
        }
        mIvCheck = (ImageView) view.findViewById(R.id.iv_fileSetting_growing_download_item);
        Common.startVectorAnimation(mIvCheck, R.drawable.vector_image_check_in);
        mIvCheck.setTag(0);
        // Example: tapping row 2 calls growingDownload(2), which uses the video label; tapping row
        // 3 opens the volume picker instead.
        if ((int) view.getTag() == 3) {
            growingPerVolDownload();
        } else {
            growingDownload((int) view.getTag());
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout clItem;
        TextView tvItemName;
        ImageView ivItemCheck;

        ItemViewHolder(View view) {
            super(view);
            clItem = view.findViewById(R.id.cl_fileSetting_growing_download_item);
            tvItemName = view.findViewById(R.id.tv_fileSetting_growing_download_item);
            ivItemCheck = view.findViewById(R.id.iv_fileSetting_growing_download_item);
        }
    }

    public static class GrowingInfo{
        String name;
        boolean needUpdate;

        public GrowingInfo(String s){
            name = s;
        }

        public GrowingInfo(String s, boolean nu){
            name = s;
            needUpdate = nu;
        }

        public void setNeedUpdate(boolean needUpdate) {
            this.needUpdate = needUpdate;
        }

        public boolean getNeedUpdate() {
            return needUpdate;
        }
    }

    /**
     * Shows the download prompt for one type. It stops with a toast when "preachLimitNo" is 0 or
     * initGrowingListAdapter returns 0, and otherwise, on a network connection, offers full or
     * missing-only download.
     */
    private void growingDownload(int dtype) {
        int networkStatus = Common.networkStatus(mContext);
        int num = prefs.getInt("preachLimitNo", 0);
        String dtypeStr = String.valueOf(dtype);

        if (num == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connect_preaching), Toast.LENGTH_LONG).show();
            return;
        }

        // Runs before the network check, so the preparing message can appear even while offline.
        int result = AcademyDBComm.initGrowingListAdapter(curr_lang_gb, mContext, dtype, num);

        if (result == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.main_prepation), Toast.LENGTH_SHORT).show();
            return;
        }

        String ititem = "";
        // Only 0, 1, 2 and 4 get a label; 3 never arrives here from onClick, and any other value
        // leaves the label empty.
        switch (dtype){
            case 0:
                ititem = mContext.getString(R.string.title_pdf_down);
                break;
            case 1:
                ititem = mContext.getString(R.string.title_text_down);
                break;
            case 2:
                ititem = mContext.getString(R.string.title_mov_down);
                break;
            case 4:
                ititem = mContext.getString(R.string.title_audio_down);
                break;
        }

        if (networkStatus > 0) {
            String dmessage;
            // French puts the type label on its own line after the download message; other
            // languages put it first in brackets.
            if ("fre".equals(curr_lang_snm)) dmessage = mContext.getString(R.string.msg_download_data) + "\n" + ititem + "\n\n" + mContext.getString(R.string.notify_network_charge);
            else
                dmessage = "[" + ititem + "]\n" + mContext.getString(R.string.msg_download_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);

            // The cast throws if the adapter was built with a context that is not a Setting
            // activity.
            FileSettingFragment fragment = ((Setting) mContext).getViewPagerAdapter().getFileSettingFragment();

            if (fragment == null) {
                Toast.makeText(mContext, "preaching not download... please re try!", Toast.LENGTH_SHORT).show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    mContext);

            // 여기서 부터는 알림창의 속성 설정
            builder.setTitle(curr_lang_name) // 제목 설정
                    .setMessage(dmessage)// 메세지 설정
                    .setPositiveButton(mContext.getString(R.string.bt_all_down), (dialog, which) -> {
                        // "All" download: all_down_yn true, with the same target, language and
                        // limit extras as the neutral button.
                        Intent intent = new Intent(mContext, AllGrowingDownload.class);
                        intent.putExtra("target", dtypeStr);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("lang_id", curr_lang_gb);
                        intent.putExtra("all_down_yn", true);
                        intent.putExtra("preachLimitNo", num);
                        fragment.startActivityForResult(intent, FileSettingFragment.ALL_GROWING_DOWNLOAD);
                    })
                    .setNeutralButton(mContext.getString(R.string.bt_not_exist_down),
                            (dialog, which) -> {   // 버튼2 ( false )
                                // Same request as the positive button, but all_down_yn false, for
                                // the bt_not_exist_down choice.
                                Intent intent = new Intent(mContext, AllGrowingDownload.class);
                                intent.putExtra("target", dtypeStr);
                                intent.putExtra("lang_snm", curr_lang_snm);
                                intent.putExtra("lang_id", curr_lang_gb);
                                intent.putExtra("all_down_yn", false);
                                intent.putExtra("preachLimitNo", num);
                                fragment.startActivityForResult(intent, FileSettingFragment.ALL_GROWING_DOWNLOAD);
                            })
                    .setNegativeButton(mContext.getString(R.string.bt_cancel), null);

            builder.show(); // 알림창 띄우기
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a single-choice list of PDF volumes; picking a row prepares that volume and remembers
     * it, and the download button starts AllGrowingDownload for the checked volume.
     */
    private void growingPerVolDownload() {
        int networkStatus = Common.networkStatus(mContext);
        int num = prefs.getInt("preachLimitNo", 0);
        String out_growing_yn = prefs.getString("OUT_GROWING_YN", "N");
        String out_preach_pass_yn = prefs.getString("OUT_PREACH_PASS_YN", "N");

        if (num == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connect_preaching), Toast.LENGTH_LONG).show();
            return;
        }

        int volCount = num;
        // Example: with "preachLimitNo" 5, OUT_GROWING_YN "N" and OUT_PREACH_PASS_YN "Y", the list
        // shows 10 volumes; with both flags "Y" it shows 11; any other flag mix keeps 5.
        if ("Y".equals(out_growing_yn) && "Y".equals(out_preach_pass_yn)) volCount = 11;
        else if ("N".equals(out_growing_yn) && "Y".equals(out_preach_pass_yn)) volCount = 10;

        List<String> listSelection = new ArrayList<>();
        for (int i = 0; i < volCount; i++) {
            // Vietnamese and French put the volume word before the number ("<label> 1"); other
            // languages put the number first.
            if ("vie".equals(curr_lang_snm) || "fre".equals(curr_lang_snm)) {
                listSelection.add(mContext.getString(R.string.title_growing_pdf_volume) + " " + (i + 1));
            } else
                listSelection.add((i + 1) + " " + mContext.getString(R.string.title_growing_pdf_volume));
        }

        ArrayAdapter<String> dialogadapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, listSelection);
        // This is the row checked when the dialog opens. A row saved under an account with more
        // volumes falls back to the first.
        int preSelPos = prefs.getInt("set_pdf_vol_sel", 0);
        if (preSelPos >= volCount) preSelPos = 0;

        // The list is built first, but the dialog is only shown with a network connection;
        // otherwise a toast appears.
        if (networkStatus > 0) {
            // A null root is passed because the view is placed in the dialog, not in a parent
            // layout.
            @SuppressLint("InflateParams") View dialogView = ((Setting)mContext).getLayoutInflater().inflate(R.layout.dialog_custom_view, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    mContext);


            // 여기서 부터는 알림창의 속성 설정

            String msgtxt = "";
            if ("fre".equals(curr_lang_snm)) {
                msgtxt = mContext.getString(R.string.msg_download_data) + "\n" + mContext.getString(R.string.title_pdf_down) + "\n\n" + mContext.getString(R.string.notify_network_charge);
            } else
                msgtxt = mContext.getString(R.string.msg_download_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);

            TextView txtview = dialogView.findViewById(R.id.digmessage);
            txtview.setText(msgtxt);

            // Fetched now but only null-checked when the download button is pressed.
            FileSettingFragment fragment = ((Setting) mContext).getViewPagerAdapter().getFileSettingFragment();
            // Each tap calls initGrowingListAdapter with type 3 and the 1-based volume (row 0
            // gives volume 1) and saves the row. The preselected row does not fire this listener.
            builder.setSingleChoiceItems(dialogadapter, preSelPos, (dialog, which) -> {
                SharedPreferences.Editor editor = prefs.edit();

                int volno = AcademyDBComm.initGrowingListAdapter(curr_lang_gb, mContext, 3, which + 1);
                if (volno == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.main_prepation), Toast.LENGTH_SHORT).show();
                }
                editor.putInt("set_pdf_vol_sel", which);
                editor.apply();
            }).setPositiveButton(mContext.getString(R.string.bt_download), (dialog, which) -> {
                        AlertDialog alert = (AlertDialog) dialog;
                        // If the user never tapped a row this is still preSelPos, the row checked
                        // when the dialog opened.
                        int sel = alert.getListView().getCheckedItemPosition();

                        Intent intent = new Intent(mContext, AllGrowingDownload.class);
                        intent.putExtra("target", "3");
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("lang_id", curr_lang_gb);
                        intent.putExtra("all_down_yn", true);
                        // Here "preachLimitNo" carries the chosen volume number, e.g. checked row
                        // 2 sends 3, not the stored limit.
                        intent.putExtra("preachLimitNo", sel + 1);
                        // This path uses the fragment's launcher, while growingDownload uses
                        // startActivityForResult with ALL_GROWING_DOWNLOAD.
                        if (fragment != null && fragment.mLauncher != null) {
                            fragment.mLauncher.launch(intent);
                        } else {
                            Toast.makeText(mContext, "fragment or fragment.mLauncher is null", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.bt_no), (dialog, which) -> {
                            }
                    );

            // With OUT_GROWING_YN "Y" and a limit of exactly 11, the message goes into the title
            // and the custom view is not set, so msgtxt is never shown.
            if ("Y".equals(out_growing_yn) && num == 11) {
                String dmessage;
                if (("fre".equals(curr_lang_snm))) {
                    dmessage = mContext.getString(R.string.msg_download_data) + "\n" + mContext.getString(R.string.title_pdf_down);
                } else
                    dmessage = curr_lang_name + " [" + mContext.getString(R.string.title_pdf_down) + "]\n" + mContext.getString(R.string.msg_download_data);
                builder.setTitle(dmessage); // 제목 설정
            } else {
                String text2;
                if (("fre".equals(curr_lang_snm))) {
                    text2 = mContext.getString(R.string.title_pdf_down);
                } else text2 = mContext.getString(R.string.title_pdf_down);

                builder.setTitle(curr_lang_name + " [" + mContext.getString(R.string.title_pdf_down) + "]"); // 제목 설정
                // The custom view carries the data-charge message above the volume list.
                builder.setView(dialogView);
            }

            AlertDialog alert = builder.create();
            alert.show(); // 알림창 띄우기
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
        }
    }
}
