/*
 * Supplies the dashboard pager's pages: index 0 builds a DashboardFragment and index 1 a
 * SettingsFragment.
 */
package obneren.dashboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DashboardPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;

    /**
     * numOfPages is returned unchanged as the count, but only indexes 0 and 1 yield a fragment;
     * any other index gets null.
     */
    public DashboardPagerAdapter(FragmentManager fm, int numOfPages) {
        super(fm);
        this.pageCount = numOfPages;
    }

    @Override
    public Fragment getItem(int i) {

        switch (i) {
            case 0:
                return new DashboardFragment();

            case 1:
                return new SettingsFragment();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
