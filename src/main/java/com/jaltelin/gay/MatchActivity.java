/*
 * Shows the received-favourites list as a single page in a ViewPager2 inside the drawer layout.
 * The adapter gives every position a PhotoListFragment in "match" mode for the viewer's id from
 * the intent. The tab strip is attached to the pager but hidden.
 */
package com.jaltelin.gay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.dialogs.PhotoListFragment;

public class MatchActivity extends DrawerActivity {

    private String imei;
    private String[] tabTitles;
    private FragmentStateAdapter pagerAdapter;
    private ViewPager2 viewPager;

    private void setTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_users_list, null, false);
        this.contentFrame.addView(view, 0);

        Intent intent = getIntent();
        imei = intent.getStringExtra("Phonesex.MESSAGE");
        // One title per page; setTabTitle indexes this array by position, so it needs an entry for
        // each of the getItemCount pages.
        tabTitles = new String[]{getString(R.string.receivedFavs)};

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new MatchPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps at most one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.GONE);
        new TabLayoutMediator(tabLayout, viewPager, this::setTabTitle).attach();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Marks the matches entry in the drawer each time the screen returns.
     */
    @Override
    protected void onResume() {
        navigationView.setCheckedItem(R.id.matches_menu_id);
        super.onResume();
    }

    /**
     * Reads imei from the outer activity when a fragment is created, so onCreate must set imei
     * before setAdapter.
     */
    private class MatchPagerAdapter extends FragmentStateAdapter {

        public MatchPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int pos) {
            if (pos == 0)
                return PhotoListFragment.newInstance(imei, "match");
            else
                return PhotoListFragment.newInstance(imei, "match");
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}
