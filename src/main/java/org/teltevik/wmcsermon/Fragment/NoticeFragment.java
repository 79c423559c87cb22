/*
 * Shows notices for the language stored under "set_language", loaded from the database in that
 * language. Id 1 maps to KOR, 3 to SPA, and anything else to ENG. A missing preference counts as
 * 1. A null result hides the list and shows a status text instead.
 */
package org.teltevik.wmcsermon.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.teltevik.wmcsermon.Adapter.NoticeFragmentRecyclerViewAdapter;
import org.teltevik.wmcsermon.POJO.NoticeData;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;

public class NoticeFragment extends Fragment {

    public NoticeFragment() {

    }

    public static NoticeFragment newInstance() {
        return new NoticeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notice_fragment, container, false);

        RecyclerView noticeFragmentRv = rootView.findViewById(R.id.rv_notice_fragment);
        TextView noticeFragmentTv = rootView.findViewById(R.id.tv_notice_fragment_status);
        Context context = container.getContext();

        SharedPreferences PREF;

        PREF = context.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);

        // The default here is 1, so with nothing stored this screen asks for Korean notices.
        int set_Language = PREF.getInt("set_language", 1);
        String language;
        switch (set_Language) {
            case 1:
                language = "KOR";
                break;
            case 3:
                language = "SPA";
                break;
            default:
                language = "ENG";
        }

        // context is needed to access the DB
        ArrayList<NoticeData> itemArray = AcademyDBComm.getNoticeData(language, context);

        // Only null triggers the status message. An empty but non-null list still gets an adapter
        // and simply shows no rows.
        if (itemArray != null) {
            RecyclerView.Adapter adapter = new NoticeFragmentRecyclerViewAdapter(itemArray);
            noticeFragmentRv.setAdapter(adapter);
            // The layout manager is set only on this branch, since the list is hidden otherwise.
            noticeFragmentRv.setLayoutManager(new LinearLayoutManager(container.getContext()));
        } else {
            noticeFragmentRv.setVisibility(View.GONE);
            noticeFragmentTv.setText(R.string.main_prepation);
        }

        return rootView;
    }
}
