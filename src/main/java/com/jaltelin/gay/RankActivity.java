/*
 * Shows three ranking lists in swipeable tabs inside the drawer layout inherited from
 * DrawerActivity. onCreate picks the tab order from the "SESSO" extra, filling tabTitles and
 * tabSexCodes index by index. The pager adapter then builds one RankListFragment per tab from the
 * viewed id, that tab's code and sex.
 */
package com.jaltelin.gay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.dialogs.RankListFragment;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

public class RankActivity extends DrawerActivity {
    /**
     * Public and static, so other classes can reach the pager; it holds the pager of the most
     * recently created screen.
     */
    public static ViewPager2 viewPager;
    private String imei;
    private int sex;
    private String[] tabTitles;
    private String[] tabSexCodes;
    private androidx.viewpager2.adapter.FragmentStateAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(LayoutIds.activityRank, null, false);
        contentFrame.addView(v,0);
        Intent intent = getIntent();
        imei=intent.getStringExtra("Phonesex.MESSAGE");
        sex=intent.getIntExtra("SESSO", -1);
        // The given code comes first and the others follow: 0 gives codes 0, 2, 1; 1 gives 1, 2,
        // 0; any other value, including the default -1 when the extra is missing, gives 2, 1, 0.
        if (sex==0)
        {
            tabTitles= new String[]{getString(StringIds.sexTitleZero),getString(StringIds.sexTitleTwo),getString(StringIds.sexTitleOne)};
            tabSexCodes= new String[]{"0","2","1"};
        }else{

        if (sex==1)
        {
            tabTitles= new String[]{getString(StringIds.sexTitleOne),getString(StringIds.sexTitleTwo),getString(StringIds.sexTitleZero)};
            tabSexCodes= new String[]{"1","2","0"};
        }else

        {
            tabTitles= new String[]{getString(StringIds.sexTitleTwo),getString(StringIds.sexTitleOne),getString(StringIds.sexTitleZero)};
            tabSexCodes= new String[]{"2","1","0"};}}


        viewPager = findViewById(IdRes.viewPager);
          pagerAdapter= new RankPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // One page on each side of the current one is kept created.
        viewPager.setOffscreenPageLimit(1);
        TabLayout tabLayout = findViewById(IdRes.tabLayout);
        // The mediator names each tab from tabTitles at the same position as its page, so titles
        // and sex codes stay aligned.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position)).attach();


    }

    private void configureTab(TabLayout.Tab tab, int position) {




            tab.setText(tabTitles[position]);



    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Fragments created after this point receive the desired sex from the application instead
        // of the extra; the tab order set in onCreate does not change.
        sex=AnalyticsApplication.getInstance().getDesiredSex();
        super.onResume();
    }


    private class RankPagerAdapter extends FragmentStateAdapter {

        public RankPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return RankListFragment.newInstance(imei,tabSexCodes[position],sex);
                  }

        @Override
        public int getItemCount() {
            // Fixed at three, matching the length of both arrays set in onCreate.
            return 3;
        }
    }



}
