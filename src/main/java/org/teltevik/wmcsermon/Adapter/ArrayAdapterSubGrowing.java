/*
 * Shows each GrowingDownloadInfo as one text row in the platform select_dialog_item layout, with
 * the row text set to the item's group name. Each row is styled by the language code read from the
 * hosting GrowingMain activity: "ara" and "urd" rows are right-aligned, and several codes get a
 * bundled typeface on newer API levels. getItems adds up the row count of leading groups, each
 * group counting itself plus its children.
 */
package org.teltevik.wmcsermon.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.teltevik.wmcsermon.Activity.GrowingMain;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.GrowingDownloadInfo;

public class ArrayAdapterSubGrowing extends ArrayAdapter<GrowingDownloadInfo>
{
    /**
     * The list given to the constructor; getListCountCategory reads its size directly rather than
     * through getCount().
     */
    private final List<GrowingDownloadInfo> growing_data;
    private final Context context;

    public ArrayAdapterSubGrowing(Context context, List<GrowingDownloadInfo> growing_data)
    {
        super(context, android.R.layout.select_dialog_item, growing_data);
        this.growing_data = growing_data;
        this.context = context;
    }

    /**
     * Counts rows for the first group_cnt groups, one per group plus its getCNT() children. For
     * example, CNT values 3 and 2 with group_cnt 2 give (3+1)+(2+1)=7. Zero or negative group_cnt
     * returns 0, and group_cnt above getCount() makes getItem throw.
     */
    public int getItems(int group_cnt)
    {
        int child_cnt = 0;

        for(int i = 0; i < group_cnt; i++){
            child_cnt += this.getItem(i).getCNT() + 1; // group + child
        }

        return child_cnt;
    }

    public int getListCountCategory()
    {
        return growing_data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // super inflates or reuses the row view; text1 is the TextView inside the platform layout.
        View view = super.getView(position, convertView, parent);
        TextView tv = view.findViewById(android.R.id.text1);

        tv.setTextSize(18f);
        tv.setTextColor(Color.BLACK);

        GrowingDownloadInfo growing = this.getItem(position);

        // The context must be a GrowingMain, or this cast throws ClassCastException.
        String lang_snm = ((GrowingMain)context).getCurrLangSnm();

        if("ara".equals(lang_snm) || "urd".equals(lang_snm))
        {
            if("urd".equals(lang_snm))
            {
                // Resources.getFont needs API 26; the strictly-greater check leaves API 26 itself
                // on the default typeface.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
                {
                    tv.setTypeface(context.getResources().getFont(R.font.jameelnoorinastaleeqregular)); //폰트 적용

                }
            }

            // Both "ara" and "urd" are right-aligned, but only "urd" gets a custom font.
            tv.setGravity(Gravity.RIGHT);
        }
        else if("cam".equals(lang_snm))
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            {
                tv.setTypeface(context.getResources().getFont(R.font.khmerosbattambang)); //폰트 적용
            }
        }
        else if("bae".equals(lang_snm))
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            {
                tv.setTypeface(context.getResources().getFont(R.font.notoserifbengaliregular)); //폰트 적용
            }
        }
        else if("kan".equals(lang_snm))
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            {
                tv.setTypeface(context.getResources().getFont(R.font.notoserifkannadaregular)); //폰트 적용
            }
        }
        else if("sin".equals(lang_snm))
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            {
                tv.setTypeface(context.getResources().getFont(R.font.notoserifsinhalaregular)); //폰트 적용
            }
        }
        else if("tam".equals(lang_snm))
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            {
                tv.setTypeface(context.getResources().getFont(R.font.meeralnimairegular)); //폰트 적용
            }
        }
        else if("tel".equals(lang_snm))
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            {
                tv.setTypeface(context.getResources().getFont(R.font.sreekrushnadevaraya)); //폰트 적용
            }
        }

        // The label is set after styling, so only the group name is shown.
        tv.setText(growing.getGROUP_NM());

        return view;
    }
}
