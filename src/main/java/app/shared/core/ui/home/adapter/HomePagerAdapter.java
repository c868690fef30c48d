/*
 * Serves a fixed array of page fragments to a ViewPager, one page per element, and keeps the array
 * pointing at the fragments actually in use so getFragment returns the live page.
 */
package app.shared.core.ui.home.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The home screen's pages, given fragments in tab order. The pages are told when they become
 * visible (setUserVisibleHint).
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by tab position; its length is the page count, and instantiateItem overwrites its
     * entries.
     */
    private final Fragment[] fragments;

    @SuppressWarnings("deprecation")
    public HomePagerAdapter(FragmentManager fragmentManager, Fragment[] fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment the FragmentManager already holds for this
        // position, such as one restored after the activity was recreated, and calls getItem only
        // when there is none. Storing the returned fragment keeps getFragment on the page that is
        // shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public Fragment getFragment(int position) {
        return fragments[position];
    }
}
