/*
 * Lists supplement download types in a RecyclerView and, on a tap, offers to download the chosen
 * type. It follows the growing adapter: rows tag their position, and onClick moves the animated
 * check mark and calls suppleDownload with the position shifted by 5. suppleDownload calls
 * AcademyDBComm.initGrowingListAdapter and then shows an AlertDialog whose buttons start
 * AllGrowingDownload through the Setting activity's FileSettingFragment. No row opens a per-volume
 * picker, and the "preachLimitNo" preference is not read.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Locale;

import org.teltevik.wmcsermon.Activity.Setting;
import org.teltevik.wmcsermon.Fragment.FileSettingFragment;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.AllGrowingDownload;
import org.teltevik.wmcsermon.util.Common;

public class FileSettingsSuppleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<SuppleInfo> data;
    private final SharedPreferences prefs;
    private final int curr_lang_gb;
    private final String curr_lang_snm;
    private final String curr_lang_name;
    /**
     * Image of the last tapped row; only one row at a time shows the check.
     */
    private ImageView mIvCheck;

    public FileSettingsSuppleAdapter(Context mContext, SharedPreferences prefs, ArrayList<SuppleInfo> list) {
        this.mContext = mContext;
        this.prefs = prefs;
        this.data = list;

        // Language id, short code and title are fixed at construction; the title uses the device
        // locale.
        curr_lang_gb = prefs.getInt("set_language", 0);
        curr_lang_snm = AcademyDBComm.GetLangShortName(mContext, Integer.toString(curr_lang_gb));
        final String currentLanguage = Locale.getDefault().getLanguage();
        curr_lang_name = AcademyDBComm.GetLangTitle(mContext, Integer.toString(curr_lang_gb), currentLanguage);
    }

    public ArrayList<SuppleInfo> getData() {
        return data;
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the growing item layout and its view ids.
        View view = inflater.inflate(R.layout.file_settings_growing_download_item, parent, false);
        return new FileSettingsSuppleAdapter.ItemViewHolder(view);
    }

    @SuppressLint("ResourceType")
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        SuppleInfo sInfo = data.get(position);
        final FileSettingsSuppleAdapter.ItemViewHolder ViewHolder = (FileSettingsSuppleAdapter.ItemViewHolder) holder;
        ViewHolder.tvItemName.setText(sInfo.name);

        // Both colours are set because recycled holders would otherwise keep red from a previous
        // item.
        if (sInfo.needUpdate) {
            ViewHolder.tvItemName.setTextColor(Color.RED);
        }else{
            ViewHolder.tvItemName.setTextColor(Color.BLACK);
        }

        // The position is read back in onClick and turned into a download type.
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
            // Tag 0 means checked; it is switched to 4 after the check-out animation plays.
            if ((Integer) mIvCheck.getTag() == 0) {
                Common.startVectorAnimation(mIvCheck, R.drawable.vector_image_check_out); //체크를 해제하고
                mIvCheck.setTag(4);
            }
        }
        mIvCheck = (ImageView) view.findViewById(R.id.iv_fileSetting_growing_download_item);
        Common.startVectorAnimation(mIvCheck, R.drawable.vector_image_check_in);
        mIvCheck.setTag(0);
        // supplement download types start at 5
        suppleDownload((int) view.getTag() + 5);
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

    public static class SuppleInfo{
        String name;
        boolean needUpdate;

        public SuppleInfo(String s){
            name = s;
        }

        public SuppleInfo(String s, boolean nu){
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
     * Handles supplement types 5 to 8. Example: tapping row 1 gives type 6 and the text label. It
     * stops with a toast when initGrowingListAdapter returns 0 and, otherwise, prompts only on a
     * network connection.
     */
    private void suppleDownload(int dtype) {
        int networkStatus = Common.networkStatus(mContext);
        String dtypeStr = String.valueOf(dtype);

        // The last argument is always 0 here, where the growing path passes the stored limit or a
        // volume.
        int result = AcademyDBComm.initGrowingListAdapter(curr_lang_gb, mContext, dtype, 0);
        if (result == 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.main_prepation), Toast.LENGTH_SHORT).show();
            return;
        }

        String ititem = "";
        // Only 5 to 8 get a label; any other type leaves it empty in the message.
        switch (dtype){
            case 5:
                ititem = mContext.getString(R.string.title_pdf_down);
                break;
            case 6:
                ititem = mContext.getString(R.string.title_text_down);
                break;
            case 7:
                ititem = mContext.getString(R.string.title_mov_down);
                break;
            case 8:
                ititem = mContext.getString(R.string.title_audio_down);
                break;
        }

        if (networkStatus > 0) {
            String dmessage;
            // French places the type label after the download message; other languages lead with
            // it in brackets.
            if ("fre".equals(curr_lang_snm)) dmessage = mContext.getString(R.string.msg_download_data) + "\n" + ititem + "\n\n" + mContext.getString(R.string.notify_network_charge);
            else
                dmessage = "[" + ititem + "]\n" + mContext.getString(R.string.msg_download_data) + "\n\n" + mContext.getString(R.string.notify_network_charge);

            // The cast requires the context to be a Setting activity; a null fragment ends with a
            // toast.
            FileSettingFragment fragment = ((Setting) mContext).getViewPagerAdapter().getFileSettingFragment();

            if (fragment == null) {
                Toast.makeText(mContext, "supple not download... please re try!", Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    mContext);

            // 여기서 부터는 알림창의 속성 설정
            builder.setTitle(curr_lang_name) // 제목 설정
                    .setMessage(dmessage)// 메세지 설정
                    .setPositiveButton(mContext.getString(R.string.bt_all_down), (dialog, which) -> {
                        Intent intent = new Intent(mContext, AllGrowingDownload.class);
                        intent.putExtra("target", dtypeStr);
                        intent.putExtra("lang_snm", curr_lang_snm);
                        intent.putExtra("lang_id", curr_lang_gb);
                        intent.putExtra("all_down_yn", true);
                        // "selmenu" = "SUPPLE" replaces the "preachLimitNo" extra that the growing
                        // adapter sends.
                        intent.putExtra("selmenu", "SUPPLE");
                        fragment.startActivityForResult(intent, FileSettingFragment.ALL_GROWING_DOWNLOAD);
                    })
                    .setNeutralButton(mContext.getString(R.string.bt_not_exist_down),
                            (dialog, which) -> {   // 버튼2 ( false )
                                Intent intent = new Intent(mContext, AllGrowingDownload.class);
                                intent.putExtra("target", dtypeStr);
                                intent.putExtra("lang_snm", curr_lang_snm);
                                intent.putExtra("lang_id", curr_lang_gb);
                                // Same request as the positive button, but all_down_yn false for
                                // the bt_not_exist_down choice.
                                intent.putExtra("all_down_yn", false);
                                intent.putExtra("selmenu", "SUPPLE");
                                fragment.startActivityForResult(intent, FileSettingFragment.ALL_GROWING_DOWNLOAD);
                            })
                    .setNegativeButton(mContext.getString(R.string.bt_cancel), null);

            builder.show(); // 알림창 띄우기
        } else {
            // Shown when there is no network, after initGrowingListAdapter has already run.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
        }
    }
}
