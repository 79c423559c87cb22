/*
 * Shows a searchable list of languages read from the T_LANG_INFO table and marks the row whose id
 * matches the "set_language" preference. onCreateView loads the list once and binds it through
 * setAllListViewLang. It uses the marked row's LANG_ETC text in the search hint. Each query change
 * builds a fresh adapter. An empty query reloads the rows from the database; any other query
 * filters the list loaded at creation on both name columns. When exactly one row matches, its
 * bottom name is saved as "selected_lang".
 */
package org.teltevik.wmcsermon.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.teltevik.wmcsermon.Adapter.LanguageSelectRecyclerViewAdapter;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.DBmanagerData;

public class LanguageSelectFragment extends Fragment {

    public static LanguageSelectFragment newInstance() {
        return new LanguageSelectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lang_select, container, false);

        Context context = container.getContext();
        final SharedPreferences PREF = context.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        // With no stored value the id is 0, so getLanguageInfo reads the LANG_ENG column and marks
        // only a row whose lang_id is 0.
        final int selectedLanguageId = PREF.getInt("set_language", 0);
        final ArrayList<LanguageInfo> arrayList = getLanguageInfo(context, selectedLanguageId);
        RecyclerView rvLanguage = rootView.findViewById(R.id.rv_language_select);
        // An empty table leaves the RecyclerView with no adapter until the first query change.
        if(arrayList.size() != 0){
            setAllListViewLang(rvLanguage, arrayList, context, false);
        }


        SearchView sv = rootView.findViewById(R.id.search_view);

        // The hint stays empty when no row is marked; if several rows were marked, the last one in
        // SORT_SEQ order would win.
        String selectLangHint = "";
        for(LanguageInfo info: arrayList){
            if(info.isSelect){
                selectLangHint = context.getResources().getString(R.string.tab_tag_language) + " [" + info.getSelectLang() + "]";
            }
        }

        sv.setQueryHint(selectLangHint);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // This single list is shared across every keystroke and is cleared at the start of
            // each change.
            final ArrayList<LanguageInfo> filter_result = new ArrayList<>();

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LanguageSelectRecyclerViewAdapter adapter = null;
                String searchText = newText.toLowerCase(Locale.getDefault());
                filter_result.clear();

                // Clearing the search reloads from the database instead of reusing arrayList, so
                // selection flags reflect the same selectedLanguageId as at creation.
                if (TextUtils.isEmpty(newText)) {
                    adapter = setAllListViewLang(rvLanguage, getLanguageInfo(context, selectedLanguageId), context, true);
                } else {
                    if (newText.length() > 0) {
                        // Filtering always starts from the list loaded in onCreateView, not from
                        // the previous filter result.
                        for (LanguageInfo data : arrayList) {
                            String selectLang = data.getTopLanguageName();
                            String defLang = data.getBottomLanguageName();
                            // Matching is case-insensitive substring on either name. For example,
                            // typing "en" keeps every row where either name contains "en".
                            if (selectLang.toLowerCase().contains(searchText) || defLang.toLowerCase().contains(searchText)) {
                                filter_result.add(data);
                            }
                        }
                        // The preference is written only when exactly one row matches. Typing that
                        // narrows to one row saves it even if the user never taps it.
                        if (filter_result != null && filter_result.size() == 1) {
                            String englishLanguageName = filter_result.get(0).getBottomLanguageName();
                            SharedPreferences.Editor editor = PREF.edit();
                            editor.putString("selected_lang", englishLanguageName);
                            editor.apply();
                        }
                        adapter = setAllListViewLang(rvLanguage, filter_result, context, true);
                    }
                }
                // Both branches assign a new adapter before this point, because any non-empty text
                // has a length above zero.
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        return rootView;
    }


    /**
     * Creates a new adapter and layout manager on each call, replacing whatever the RecyclerView
     * had. The search flag is passed straight to the adapter.
     */
    private LanguageSelectRecyclerViewAdapter setAllListViewLang(RecyclerView rv, ArrayList<LanguageInfo> arrayList, Context context, Boolean search) {
        LanguageSelectRecyclerViewAdapter adapter = new LanguageSelectRecyclerViewAdapter(arrayList, search);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(context));
        return adapter;
    }


    /**
     * Each row becomes a LanguageInfo built from lang_id, the chosen name column and LANG_ETC, in
     * SORT_SEQ order. The row whose numeric id equals languageId is marked selected and keeps its
     * LANG_ETC text as selectLang. The database is opened and closed within this call.
     */
    public static ArrayList<LanguageInfo> getLanguageInfo(Context context, int languageId) {
        ArrayList<LanguageInfo> languageInfoArrayList = new ArrayList<>();
        // Only id 1 selects the LANG_KOR column; every other id, including 0 and 3, reads
        // LANG_ENG.
        String langName = languageId == 1 ? "LANG_KOR" : "LANG_ENG";
        String sql = "SELECT lang_id," + langName + ",LANG_ETC" +
                " FROM T_LANG_INFO ORDER BY SORT_SEQ";
        SQLiteDatabase sqliteDB = new DBmanagerData(context).openDB();
        Cursor cursor = sqliteDB.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            LanguageInfo languageInfo = new LanguageInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            // lang_id is stored as text, so Integer.parseInt throws if a row holds a non-numeric
            // id.
            if (Integer.parseInt(languageInfo.getId()) == languageId) {
                languageInfo.setSelect(true);
                languageInfo.setSelectLang(cursor.getString(2));
            }
            languageInfoArrayList.add(languageInfo);
        }
        cursor.close();
        sqliteDB.close();
        return languageInfoArrayList;
    }

    /**
     * Holds one table row for the list. isSelect starts false and selectLang stays null unless
     * getLanguageInfo marks the row.
     */
    public static class LanguageInfo {
        String id;
        String topLanguageName;
        String bottomLanguageName;
        Boolean isSelect = false;
        String selectLang;

        LanguageInfo(String id, String topLanguageName, String bottomLanguageName) {
            this.id = id;
            this.topLanguageName = topLanguageName;
            this.bottomLanguageName = bottomLanguageName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTopLanguageName() {
            return topLanguageName;
        }

        public String getBottomLanguageName() {
            return bottomLanguageName;
        }

        public Boolean isSelect() {
            return isSelect;
        }

        public String getSelectLang() {
            return selectLang;
        }

        public void setSelect(Boolean select) {
            isSelect = select;
        }

        public void setSelectLang(String selectLang) {
            this.selectLang = selectLang;
        }

    }
}
