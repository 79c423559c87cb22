/*
 * Lists languages in a RecyclerView, marks the chosen one with a check animation and a highlighted
 * row, and saves the choice to the "wmc_sermon" preferences. A tap on a different row moves the
 * selection and animates the old check out. It then writes the language id, its display name and a
 * locale code, and recomputes the "upd_need" and "upd_supple_need" flags from database lookups for
 * that language. A tap on the already selected row, or binding that row in query mode, goes
 * through onIsSelectedClick, which writes the same keys except "selected_lang". Context and
 * preferences come from the parent in onCreateViewHolder, so the click handlers rely on a holder
 * having been created first.
 */
package org.teltevik.wmcsermon.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.teltevik.wmcsermon.Fragment.LanguageSelectFragment;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;
import org.teltevik.wmcsermon.util.Common;

public class LanguageSelectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener {

    /**
     * Shared with the caller; the select flags of its entries are changed in place as the user
     * taps.
     */
    private final ArrayList<LanguageSelectFragment.LanguageInfo> mArrayList;
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Index of the currently selected entry; when no entry is flagged and query mode is off it
     * stays at its default of 0.
     */
    private int mLastSelectPosition;
    /**
     * Check icon of the row last bound as selected, used to animate the old check out when another
     * row is tapped.
     */
    private ImageView mIvChecked;
    /**
     * Set when a check-out animation starts on mIvChecked; the next unselected bind then keeps its
     * drawable instead of clearing it, and resets the flag.
     */
    private boolean mIsAnimationPlaying = false;
    private final boolean isQuerySelected;

    public LanguageSelectRecyclerViewAdapter(ArrayList<LanguageSelectFragment.LanguageInfo> arrayList, boolean isQuerySelected) {
        this.mArrayList = arrayList;
        this.isQuerySelected = isQuerySelected;

        // If more than one entry is flagged as selected, the loop keeps overwriting the index, so
        // the later match wins.
        boolean isSelectedLang = false;
        for (LanguageSelectFragment.LanguageInfo temp : mArrayList) {
            if (temp.isSelect()) {
                mLastSelectPosition = mArrayList.indexOf(temp);
                isSelectedLang = true;
            }
        }

        // In query mode with no flagged entry, the first entry is selected; an empty list leaves
        // nothing selected.
        if (this.isQuerySelected && !isSelectedLang) {
            if (mArrayList.size() > 0) {
                mLastSelectPosition = 0;
                mArrayList.get(0).setSelect(true);
            }
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout clRow;
        TextView tvTopLanguage, tvBottomLanguage;
        ImageView ivCheck;

        ItemViewHolder(View itemView) {
            super(itemView);

            clRow = itemView.findViewById(R.id.rl_language_select_list_row);
            tvTopLanguage = itemView.findViewById(R.id.tv_language_select_list_top_language_name);
            tvBottomLanguage = itemView.findViewById(R.id.tv_language_select_list_bottom_language_name);
            ivCheck = itemView.findViewById(R.id.iv_language_select_list_check);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Set here because the constructor gets no context; onClick and onIsSelectedClick use both
        // fields.
        mContext = parent.getContext();
        mPrefs = mContext.getSharedPreferences("wmc_sermon", Activity.MODE_PRIVATE);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_lang_row, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LanguageSelectFragment.LanguageInfo item = mArrayList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.tvTopLanguage.setText(item.getTopLanguageName());
        itemViewHolder.tvBottomLanguage.setText(item.getBottomLanguageName());

        // A selected row gets blue text, the check-in animation and the selector background, and
        // its icon becomes mIvChecked for the next change.
        if (item.isSelect()) {
            itemViewHolder.tvTopLanguage.setTextColor(Color.parseColor("#0040ff"));
            itemViewHolder.tvBottomLanguage.setTextColor(Color.parseColor("#0040ff"));

            Common.startVectorAnimation(itemViewHolder.ivCheck, R.drawable.vector_image_check_in, R.drawable.vector_image_check);
            itemViewHolder.clRow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lang_selector));
            mIvChecked = itemViewHolder.ivCheck;

            // Binding the selected row in query mode re-runs the selection, which rewrites
            // preferences on each such bind. It sets the tag and click listener, then returns.
            if (isQuerySelected) {
                if (position == mLastSelectPosition) {
                    itemViewHolder.clRow.setTag(position);
                    itemViewHolder.clRow.setOnClickListener(this);
                    onIsSelectedClick(position);
                    return;
                }
            }

        } else {

            // When a check-out animation has just started, the flag is consumed and the drawable
            // left alone so the animation can run; otherwise the icon is cleared because the
            // holder may still show a check from a recycled row.
            if (!mIsAnimationPlaying) {
                itemViewHolder.ivCheck.setImageDrawable(null);
            } else {
                mIsAnimationPlaying = false;
            }

            itemViewHolder.clRow.setBackgroundResource(R.drawable.language_list_row_background);
            itemViewHolder.tvTopLanguage.setTextColor(Color.parseColor("#030A25"));
            itemViewHolder.tvBottomLanguage.setTextColor(Color.parseColor("#ADAEC9"));
        }

        // The stored position is read back as an int in onClick.
        itemViewHolder.clRow.setTag(position);
        itemViewHolder.clRow.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    @Override
    public void onClick(View v) {

        int position = (int)v.getTag();

        // Tapping the current row does not move the selection; it re-saves the preferences through
        // onIsSelectedClick.
        if (position == mLastSelectPosition) {
            onIsSelectedClick(position);
            return;
        }

        mArrayList.get(position).setSelect(true);
        // notifyItemChanged only schedules a rebind, so the old row is unselected below before
        // either row is bound again.
        notifyItemChanged(position);    // click item

        // Click 한 참에 그 전에 선택되었던 항목을 false 로 변환
        mArrayList.get(mLastSelectPosition).setSelect(false);

        // Check Animation 실행
        if (mIvChecked != null) {
            if (mIvChecked.getDrawable() != null) {
                Common.startVectorAnimation(mIvChecked, R.drawable.vector_image_check_out, 0);
                // The flag is raised before the old row is notified, so its unselected bind keeps
                // the out animation instead of clearing the icon.
                mIsAnimationPlaying = true;
            }
        }

        notifyItemChanged(mLastSelectPosition); // prev select item

        // 추출한 데이터에서 shared_pref 저장
        LanguageSelectFragment.LanguageInfo temp = mArrayList.get(position);

        SharedPreferences.Editor editor = mPrefs.edit();
        // Integer.parseInt throws NumberFormatException if the id is not a decimal number.
        int language = Integer.parseInt(temp.getId());

        editor.putInt("set_language", language);
        editor.putString("selected_lang", temp.getBottomLanguageName());

        // Ids 1, 3, 11, 12 and 18 map to "ko", "es", "pt", "fr" and "vi"; any other id, for
        // example 2, stores "en".
        switch (language) {
            case 1:
                // korea
                editor.putString("my_lang", new Locale("ko").getLanguage());
                break;
            case 3:
                // spain
                editor.putString("my_lang", new Locale("es").getLanguage());
                break;
            case 11:
                // portuguese
                editor.putString("my_lang", new Locale("pt").getLanguage());
                break;
            case 12:
                // french
                editor.putString("my_lang", new Locale("fr").getLanguage());
                break;
            case 18:
                // vietnam
                editor.putString("my_lang", new Locale("vi").getLanguage());
                break;
            default:
                editor.putString("my_lang", new Locale("en").getLanguage());
                // 영어
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // mLastSelectPosition is moved afterwards so the next tap unselects this row.
        editor.apply();
        mLastSelectPosition = position;

        // 다운로드 유무 체크하기
        boolean upd_must = false, upd_supple_must = false;
        boolean scriptUpgrade = false, mp4Upgrade = false, supple = false;

        // upd_need becomes 1 when the script check returns exactly 1 or the video query returns at
        // least one row; for example a script result of 0 with two video rows still gives 1.
        scriptUpgrade = (AcademyDBComm.NeedUpdScript(mContext, Integer.toString(language), "TRUTH") == 1);

        String[][] mp4FileList = AcademyDBComm.GetAllMp4Files(mContext, Integer.toString(language), true, "TRUTH");

        if (mp4FileList != null) {
            if ( mp4FileList.length > 0 )
                mp4Upgrade = true;
        }

        if (scriptUpgrade || mp4Upgrade ) {
            // 꼭 업그레이드 해야 망...
            upd_must = true;
        }

        // 보조자료 in truth
        String[][] mp4FileList2 = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(language), true, "99", 0);
        // upd_supple_need is 1 only when the query with "99" returns at least one row; a null
        // result counts as none.
        if (mp4FileList2 != null) {
            if (mp4FileList2.length > 0) {
                supple = true;
            }
        }

        upd_supple_must = supple;

        mPrefs = mContext.getSharedPreferences("wmc_sermon", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = mPrefs.edit();
        editor2.putInt("upd_need", upd_must ? 1 : 0);
        editor2.putInt("upd_supple_need", upd_supple_must ? 1 : 0);
        editor2.apply();
    }

    /**
     * Sets the flag of position and then clears the one at mLastSelectPosition, without notifying
     * the adapter, so no rows are rebound; the check-in animation is replayed on mIvChecked if it
     * has a drawable.
     */
    public void onIsSelectedClick(int position) {
        mArrayList.get(position).setSelect(true);
        mArrayList.get(mLastSelectPosition).setSelect(false);

        // Check Animation 실행
        if (mIvChecked != null) {
            if (mIvChecked.getDrawable() != null) {
                Common.startVectorAnimation(mIvChecked, R.drawable.vector_image_check_in, R.drawable.vector_image_check);
            }
        }

        LanguageSelectFragment.LanguageInfo temp = mArrayList.get(position);

        SharedPreferences.Editor editor = mPrefs.edit();
        int language = Integer.parseInt(temp.getId());

        editor.putInt("set_language", language);

        switch (language) {
            case 1:
                editor.putString("my_lang", new Locale("ko").getLanguage());
                break;
            case 3:
                editor.putString("my_lang", new Locale("es").getLanguage());
                break;
            case 11:
                editor.putString("my_lang", new Locale("pt").getLanguage());
                break;
            case 12:
                editor.putString("my_lang", new Locale("fr").getLanguage());
                break;
            case 18:
                editor.putString("my_lang", new Locale("vi").getLanguage());
                break;
            default:
                editor.putString("my_lang", new Locale("en").getLanguage());
        }

        editor.apply();
        mLastSelectPosition = position;

        // The two flags are derived exactly as in onClick.
        boolean upd_must = false, upd_supple_must;
        boolean scriptUpgrade = false, mp4Upgrade = false, supple = false;
        scriptUpgrade = (AcademyDBComm.NeedUpdScript(mContext, Integer.toString(language), "TRUTH") == 1);

        String[][] mp4FileList = AcademyDBComm.GetAllMp4Files(mContext, Integer.toString(language), true, "TRUTH");

        if (mp4FileList != null) {
            if ( mp4FileList.length > 0 )
                mp4Upgrade = true;
        }

        if (scriptUpgrade || mp4Upgrade ) {

            upd_must = true;

        }

        // 보조자료 in truth
        String[][] mp4FileList2 = AcademyDBComm.GetAllGrowingFiles(mContext, Integer.toString(language), true, "99", 0);
        if (mp4FileList2 != null) {
            if (mp4FileList2.length > 0) {
                supple = true;
            }
        }

        upd_supple_must = supple;

        mPrefs = mContext.getSharedPreferences("wmc_sermon", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = mPrefs.edit();
        editor2.putInt("upd_need", upd_must ? 1 : 0);
        editor2.putInt("upd_supple_need", upd_supple_must ? 1 : 0);
        editor2.apply();
    }
}
