/*
 * Lists ElohimInfo entries in a RecyclerView, colouring a row red and showing per-type indicators
 * when its pending counts are positive. A row click moves an animated check mark to that row, then
 * opens a download dialog: position 0 offers script download, position 1 audio download. Whether
 * the dialog lists a second choice depends on the OUT_MOSE_USE_YN preference. The dialog
 * preselects a target from the row's counts, the radio choice rewrites the shared target field,
 * and the buttons start ScriptDownload or AllMp3Download for a result through the
 * FileSettingFragment of the hosting Setting activity. The context must be a Setting for the
 * dialogs to open.
 */
package org.teltevik.wmcsermon.Adapter;

import android.annotation.SuppressLint;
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
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.ScriptDownload;

public class FileSettingsElohimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<ElohimInfo> data;
    /**
     * Shared by every dialog's choice listener and button lambdas; it is read when a button is
     * pressed, so it holds the most recent setTarget value, always "SERMON" or "MOSE".
     */
    private String target = "SERMON";
    private final SharedPreferences prefs;
    /**
     * The three language values are worked out once in the constructor, so a later change to the
     * set_language preference is not seen by this instance.
     */
    private final String curr_lang_snm;
    private final String curr_lang_name;
    private final int curr_lang_gb;
    /**
     * Check icon of the last clicked row; its tag is 0 while it shows the checked-in animation and
     * 4 after it is animated out.
     */
    private ImageView iv_check;

    //==== click
    @Override
    public void onClick(View v)
    {
        ImageView old_iv_check;

        if(iv_check != null)
        {
            old_iv_check = iv_check;

            // The tag is unboxed as an Integer, so this icon must have been tagged by an earlier
            // click.
            int old_int_tag = (Integer)old_iv_check.getTag();

            // Only an icon still checked in is animated out; clicking the same row twice animates
            // it out and then straight back in.
            if(old_int_tag == 0)
            {
                Common.startVectorAnimation(old_iv_check, R.drawable.vector_image_check_out);

                old_iv_check.setTag(4);
            }
        }

        // v is the row's ConstraintLayout, so the icon is looked up inside the clicked row.
        iv_check = v.findViewById(R.id.iv_fileSetting_elohim_download_item_click);

        Common.startVectorAnimation(iv_check, R.drawable.vector_image_check_in);

        // Tag 0 lets the next click find and reverse this check mark.
        iv_check.setTag(0);

        String[] elohimMenus;

        // The second menu entry exists only when the preference is exactly "Y"; when it is absent
        // the default is "N".
        if("Y".equals(prefs.getString("OUT_MOSE_USE_YN", "N")))
        {
            elohimMenus =  new String[] {mContext.getString(R.string.truth_sermon), mContext.getString(R.string.moses_rods)};
        }
        else
        {
            elohimMenus =  new String[] {mContext.getString(R.string.truth_sermon)};
        }

        // Adapter position stored on the row by onBindViewHolder.
        int position = (int) v.getTag();

        int needTruthUpdate = data.get(position).needTruthUpdate;
        int needMoseUpdate = data.get(position).needMoseUpdate;

        // Only the first two rows open a dialog; any other row just moves the check mark.
        switch (position)
        {
            case 0:
                elohimTextDownload(elohimMenus, needTruthUpdate, needMoseUpdate);

                break;
            case 1:
                elohimMp3Download(elohimMenus, needTruthUpdate, needMoseUpdate);

                break;
        }
    }
    //==== Holder
    private static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout cl_fileSetting_elohim_download_item;
        TextView tv_fileSetting_elohim_download_item;
        ImageView iv_fileSetting_elohim_download_item_truth;
        ImageView iv_fileSetting_elohim_download_item_mose;
        ImageView iv_fileSetting_elohim_download_item_click;

        private ItemViewHolder(View itemView)
        {
            super(itemView);

            cl_fileSetting_elohim_download_item = itemView.findViewById(R.id.cl_fileSetting_elohim_download_item);
            tv_fileSetting_elohim_download_item = itemView.findViewById(R.id.tv_fileSetting_elohim_download_item);
            iv_fileSetting_elohim_download_item_truth = itemView.findViewById(R.id.iv_fileSetting_elohim_download_item_truth);
            iv_fileSetting_elohim_download_item_mose = itemView.findViewById(R.id.iv_fileSetting_elohim_download_item_mose);
            iv_fileSetting_elohim_download_item_click = itemView.findViewById(R.id.iv_fileSetting_elohim_download_item_click);
        }
    }

    /**
     * Row model; a positive count means updates are pending, and elohimTextDownload treats a
     * negative truth count as not ready yet.
     */
    public static class ElohimInfo
    {
        private final String name;
        private int needTruthUpdate;
        private int needMoseUpdate;

        public ElohimInfo(String name, int needTruthUpdate, int needMoseUpdate)
        {
            this.name = name;
            this.needTruthUpdate = needTruthUpdate;
            this.needMoseUpdate = needMoseUpdate;
        }

        /**
         * The setters let the owner change counts; onBindViewHolder shows them only after the row
         * is bound again.
         */
        public void setNeedTruthUpdate(int needTruthUpdate)
        {
            this.needTruthUpdate = needTruthUpdate;
        }

        public void setNeedMoseUpdate(int needMoseUpdate)
        {
            this.needMoseUpdate = needMoseUpdate;
        }
    }

    public FileSettingsElohimAdapter(Context mContext, SharedPreferences prefs, ArrayList<ElohimInfo> data)
    {
        this.mContext = mContext;
        this.prefs = prefs;
        this.data = data;

        // Language id defaults to 0 when unset; it is passed to AcademyDBComm as a string for the
        // short name and title.
        curr_lang_gb = prefs.getInt("set_language", 0);
        curr_lang_snm = AcademyDBComm.GetLangShortName(mContext, Integer.toString(curr_lang_gb));

        String CurrentString = Locale.getDefault().getLanguage();

        // The title lookup also takes the device locale's language code.
        curr_lang_name = AcademyDBComm.GetLangTitle(mContext, Integer.toString(curr_lang_gb), CurrentString);
    }

    public ArrayList<ElohimInfo> getData()
    {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.file_settings_elohim_download_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        ElohimInfo elohimInfo = data.get(position);
        ItemViewHolder item_holder = (ItemViewHolder)holder;

        item_holder.tv_fileSetting_elohim_download_item.setText(elohimInfo.name);

        // Every branch sets colour and both indicator visibilities, so a recycled holder never
        // keeps another row's state.
        if(elohimInfo.needTruthUpdate > 0 || elohimInfo.needMoseUpdate > 0)
        {
            item_holder.tv_fileSetting_elohim_download_item.setTextColor(Color.RED);

            // INVISIBLE keeps the icon's space, so the layout does not shift between rows.
            item_holder.iv_fileSetting_elohim_download_item_truth.setVisibility((elohimInfo.needTruthUpdate > 0) ? View.VISIBLE : View.INVISIBLE);
            item_holder.iv_fileSetting_elohim_download_item_mose.setVisibility((elohimInfo.needMoseUpdate > 0) ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            item_holder.tv_fileSetting_elohim_download_item.setTextColor(Color.BLACK);

            item_holder.iv_fileSetting_elohim_download_item_truth.setVisibility(View.INVISIBLE);
            item_holder.iv_fileSetting_elohim_download_item_mose.setVisibility(View.INVISIBLE);
        }

        // The position tag and listener on the row container are what onClick reads back.
        item_holder.cl_fileSetting_elohim_download_item.setTag(position);
        item_holder.cl_fileSetting_elohim_download_item.setOnClickListener(this);
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * Always returns View.VISIBLE.
     */
    public int getVisibility()
    {
        return View.VISIBLE;
    }

    private void elohimTextDownload(String[] elohimMenu, int needTruthUpdate, int needMoseUpdate)
    {
        int network_status = Common.networkStatus(mContext);

        // A negative truth count shows the preparation message before the network is checked.
        if(needTruthUpdate < 0)
        {
            makeToast(mContext.getResources().getString(R.string.main_prepation));
        }
        else if(network_status > 0)
        {
            View view = ((Setting)mContext).getLayoutInflater().inflate(R.layout.dialog_custom_view, null);

            String msg;

            // For "fre" the message reads msg, title, then notice; every other language gets
            // "[title]\n" first, then msg and the notice.
            if("fre".equals(curr_lang_snm))
            {
                // script down message
                StringBuilder sb = new StringBuilder();

                sb.append(mContext.getString(R.string.msg_download_data)).append("\n");
                sb.append(mContext.getString(R.string.title_script_down)).append("\n\n");
                sb.append(mContext.getString(R.string.notify_network_charge));

                msg = sb.toString();
            }
            else
            {
                StringBuilder sb = new StringBuilder();

                sb.append("[").append(mContext.getString(R.string.title_script_down)).append("]\n");
                sb.append(mContext.getString(R.string.msg_download_data)).append("\n\n");
                sb.append(mContext.getString(R.string.notify_network_charge));

                msg = sb.toString();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            // Lower-cased with the default locale.
            builder.setTitle(curr_lang_name.toLowerCase());

            TextView dig_message = view.findViewById(R.id.digmessage);

            dig_message.setText(msg);

            int target_option = 0;

            // Preselection: truth only gives 0; mose only gives 1 when the menu has two entries;
            // both give 0; anything else keeps 0. Example: truth 0, mose 3 with the preference "Y"
            // preselects MOSE, but with "N" it stays SERMON.
            if(needTruthUpdate > 0 && needMoseUpdate <= 0)
            {
                target = "SERMON";

                target_option = 0;
            }
            else if(needMoseUpdate > 0 && needTruthUpdate <= 0 && elohimMenu.length > 1)
            {
                target = "MOSE";

                target_option = 1;
            }
            else if(needTruthUpdate > 0 && needMoseUpdate > 0)
            {
                target = "SERMON";

                target_option = 0;
            }

            // setTarget runs again so target matches target_option even when no branch above
            // matched.
            if(target_option == 1)
            {
                setTarget(1);
            }
            else
            {
                setTarget(0);
            }

            // The list index maps straight to setTarget, 0 for SERMON and 1 for MOSE.
            builder.setSingleChoiceItems(elohimMenu, target_option,
                                         (dialog, pos) ->
                                         {
                                             if(pos >= 0)
                                             {
                                                 setTarget(pos);
                                             }
                                         });

            builder.setPositiveButton(mContext.getString(R.string.bt_download),
                                      (dialog, which) ->
                                      {
                                          // The fragment is looked up only when the button is
                                          // pressed; if it is null nothing starts.
                                          FileSettingFragment file_setting_fragment = ((Setting)mContext).getViewPagerAdapter().getFileSettingFragment();

                                          if(file_setting_fragment == null)
                                          {
                                              Toast.makeText(mContext, "elohim not download... please re try!", Toast.LENGTH_SHORT).show();;

                                              return;
                                          }

                                          Intent script_intent = new Intent(mContext, ScriptDownload.class);

                                          // The same target string goes under both "down_script"
                                          // and "target".
                                          script_intent.putExtra("down_script", target);
                                          script_intent.putExtra("lang_snm", curr_lang_snm);
                                          script_intent.putExtra("target", target);

                                          // Started from the fragment so the result comes back to
                                          // it with SCRIPT_DOWNLOAD.
                                          file_setting_fragment.startActivityForResult(script_intent, FileSettingFragment.SCRIPT_DOWNLOAD);
                                      });

            builder.setNegativeButton(mContext.getString(R.string.bt_no),
                                      (dialog, which) ->
                                      {
                                      });

            builder.setView(view);
            builder.show();
        }
        else // not connect network
        {
            makeToast(mContext.getResources().getString(R.string.err_network));
        }
    }

    private void elohimMp3Download(String[] elohimMenu, int needTruthUpdate, int needMoseUpdate)
    {
        // This check uses the target that the dialog below preselects for the pending counts.
        boolean mose_first = needMoseUpdate > 0 && needTruthUpdate <= 0 && elohimMenu.length > 1;

        // The content check follows the preselected target: the truth list, using the limitNo
        // preference (default 0), unless mose comes first.
        if(!mose_first)
        {
            int limit = prefs.getInt("limitNo", 0);

            // A 0 return stops here with the preparation message, before the network is checked.
            if(AcademyDBComm.initTrueListAdapter(curr_lang_gb, mContext, limit) == 0)
            {
                makeToast(mContext.getResources().getString(R.string.main_prepation));

                return;
            }
        }
        else
        {
            if(AcademyDBComm.initMoseListAdapter(curr_lang_gb, mContext) == 0)
            {
                makeToast(mContext.getResources().getString(R.string.main_prepation));

                return;
            }
        }

        if(Common.networkStatus(mContext) > 0)
        {
            View view = ((Setting)mContext).getLayoutInflater().inflate(R.layout.dialog_custom_view, null);

            String msg;

            if("fre".equals(curr_lang_snm))
            {
                // audio down message
                StringBuilder sb = new StringBuilder();

                sb.append(mContext.getString(R.string.msg_download_data)).append("\n");
                sb.append(mContext.getString(R.string.title_audio_down)).append("\n\n");
                sb.append(mContext.getString(R.string.notify_network_charge));

                msg = sb.toString();
            }
            else
            {
                StringBuilder sb = new StringBuilder();

                sb.append("[").append(mContext.getString(R.string.title_audio_down)).append("]\n");
                sb.append(mContext.getString(R.string.msg_download_data)).append("\n\n");
                sb.append(mContext.getString(R.string.notify_network_charge));

                msg = sb.toString();
            }

            // Unlike the script dialog, the fragment is looked up before the dialog opens and is
            // captured by both download buttons.
            FileSettingFragment file_setting_fragment = ((Setting)mContext).getViewPagerAdapter().getFileSettingFragment();

            if(file_setting_fragment == null)
            {
                Toast.makeText(mContext, "elohim not download... please re try!", Toast.LENGTH_SHORT).show();;

                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(curr_lang_name.toLowerCase());

            TextView dig_message = view.findViewById(R.id.digmessage);

            dig_message.setText(msg);

            int target_option = 0;

            // Same preselection as the script dialog, using mose_first for the mose-only case.
            if(needTruthUpdate > 0 && needMoseUpdate <= 0)
            {
                target = "SERMON";

                target_option = 0;
            }
            else if(mose_first)
            {
                target = "MOSE";

                target_option = 1;
            }
            else if(needTruthUpdate > 0 && needMoseUpdate > 0)
            {
                target = "SERMON";

                target_option = 0;
            }

            if(target_option == 1)
            {
                setTarget(1);
            }
            else
            {
                setTarget(0);
            }

            builder.setSingleChoiceItems(elohimMenu, target_option,
                                         (dialog, pos) ->
                                         {
                                             if(pos >= 0)
                                             {
                                                 setTarget(pos);
                                             }
                                         });

            // Both download buttons send the same extras and differ only in all_down_yn: true
            // here, false for the neutral button.
            builder.setPositiveButton(mContext.getString(R.string.bt_all_down),
                                      (dialog, which) ->
                                      {
                                          Intent audio_intent = new Intent(mContext, AllMp3Download.class);

                                          audio_intent.putExtra("target", target);
                                          audio_intent.putExtra("lang_snm", curr_lang_snm);
                                          // lang_id is sent as the numeric language id, not the
                                          // short name.
                                          audio_intent.putExtra("lang_id", curr_lang_gb);
                                          audio_intent.putExtra("all_down_yn", true);

                                          // Both download buttons return through ALL_DOWNLOAD, so
                                          // the fragment cannot tell them apart by request code.
                                          file_setting_fragment.startActivityForResult(audio_intent, FileSettingFragment.ALL_DOWNLOAD);
                                      });

            builder.setNeutralButton(mContext.getString(R.string.bt_not_exist_down),
                                     (dialog, which) ->
                                     {
                                         Intent audio_intent = new Intent(mContext, AllMp3Download.class);

                                         audio_intent.putExtra("target", target);
                                         audio_intent.putExtra("lang_snm", curr_lang_snm);
                                         audio_intent.putExtra("lang_id", curr_lang_gb);
                                         audio_intent.putExtra("all_down_yn", false);

                                         file_setting_fragment.startActivityForResult(audio_intent, FileSettingFragment.ALL_DOWNLOAD);
                                     });

            builder.setNegativeButton(mContext.getString(R.string.bt_cancel),
                                      (dialog, which) ->
                                      {
                                      });

            builder.setView(view);
            builder.show();
        }
        else
        {
            makeToast(mContext.getResources().getString(R.string.err_network));
        }
    }

    /**
     * Any value other than 0 or 1 leaves target unchanged.
     */
    public void setTarget(int type)
    {
        switch(type)
        {
            case 0:
                target = "SERMON";
                break;
            case 1:
                target = "MOSE";
                break;
        }
    }

    public void makeToast(String msg)
    {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);

        // Long, centred toast used for this adapter's own messages; the missing-fragment message
        // uses a short default-position toast instead.
        toast.setGravity( Gravity.CENTER, 0, 0);
        toast.show();
    }
}
