package org.teltevik.wmcsermon.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.teltevik.wmcsermon.Fragment.FileSettingFragment;
import org.teltevik.wmcsermon.Fragment.LanguageSelectFragment;
import org.teltevik.wmcsermon.Fragment.NoticeFragment;
import org.teltevik.wmcsermon.Fragment.PasswordChangeFragment;

/**
 * Pages of the settings screen, in the order of its tabs: 0 account, 1 notices, 2 language,
 * 3 files.
 */
public class SettingViewPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 4;
    private FileSettingFragment fileSettingFragment;

    public SettingViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return NoticeFragment.newInstance();
            case 2:
                return LanguageSelectFragment.newInstance();
            case 3:
                return FileSettingFragment.newInstance();
            default:
                return PasswordChangeFragment.newInstance();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Also catches a page the FragmentManager restored instead of calling getItem.
        Object item = super.instantiateItem(container, position);
        if (item instanceof FileSettingFragment) {
            fileSettingFragment = (FileSettingFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /** The files page, or null until the pager has created it. */
    public FileSettingFragment getFileSettingFragment() {
        return fileSettingFragment;
    }
}
