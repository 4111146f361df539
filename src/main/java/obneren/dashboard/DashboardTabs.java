/*
 * Hosts the dashboard as two tabs, floating apps and dashboard, over a ViewPager. Page swipes
 * select the matching tab through TabLayoutOnPageChangeListener, and tab taps move the pager, so
 * the two stay in step. On pause it finishes itself when AppSettings.finishDashboard is set, a
 * flag that the settings screens raise when the user backs out of them without changes.
 */
package obneren.dashboard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.batman.obneren.R;

import obneren.util.AppSettings;
import obneren.util.Logger;

public class DashboardTabs extends AppCompatActivity {
    private String tag="DashboardTabs";
    private boolean backPressed=false;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed=true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_tabs);

        TabLayout tabLayout=(TabLayout)findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.floating_apps));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dash_board));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager pager=(ViewPager)findViewById(R.id.pager);
        // The pager adapter is created after both tabs are added, so it receives a tab count of 2.
        DashboardPagerAdapter pagerAdapter=new DashboardPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                Logger.debug(tag, "tab :" + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    @Override
    public void onPause(){
        super.onPause();
        // The flag is static, so it is read as it stands when this activity pauses; a screen
        // opened on top causes such a pause.
        if(AppSettings.finishDashboard){
            finish();
        }

    }
    @Override
    public void onResume(){
        super.onResume();

    }

}
