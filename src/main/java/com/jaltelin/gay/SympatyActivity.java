/*
 * Shows three swipeable pages of photo lists under a tab strip, inside the content frame this
 * activity inherits from its drawer base class. onCreate inflates the layout, reads the caller's
 * imei from the launching intent, builds the tab titles, then wires the pager adapter and the tab
 * mediator. The titles must exist before attach(), because the mediator calls configureTab for
 * each tab while attaching. Every page is a PhotoListFragment built from that same imei plus a
 * list-kind string. Two inherited observable counters drive number badges on the first two tabs.
 */
package com.jaltelin.gay;

import android.content.Context;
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

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

public class SympatyActivity extends DrawerActivity {

    /**
     * Static, so one value is shared by every instance of this activity; each onCreate overwrites
     * it with its own pager.
     */
    private static ViewPager2 viewPager;
    private FragmentStateAdapter pagerAdapter;
    private TabLayout tabLayout;
    private String imei;
    /**
     * Indexed by tab position, so its length has to match the adapter's item count of 3.
     */
    private String[] tabTitles; // Per memorizzare i titoli delle tab

    private void configureTab(TabLayout.Tab tab, int position) {

        // The position comes from the mediator and runs from 0 to getItemCount() - 1, here 0 to 2.
        tab.setText(tabTitles[position]);

    }

    /**
     * Reads the counter's current value rather than the argument, and shows it on the tab at
     * position 1, titled "visits". A value of "0" skips the update and leaves any earlier badge as
     * it was; for example "5" is parsed and shown as 5.
     */
    private void updateVisitBadge(String s) {
        if(!this.likesCount.getValue().equals("0"))
        {
            tabLayout.getTabAt(1).getOrCreateBadge().setNumber(Integer.parseInt(this.likesCount.getValue()));
        }

    }

    /**
     * Same rule as updateVisitBadge, but the message counter goes to the tab at position 0, titled
     * "like you".
     */
    private void updateLikeBadge(String s) {
        if(!this.newMessagesCount.getValue().equals("0"))
        {
            tabLayout.getTabAt(0).getOrCreateBadge().setNumber(Integer.parseInt(this.newMessagesCount.getValue()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout into the content frame
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fragmentView = inflater.inflate(LayoutIds.fragment_sympathy, null, false);
        contentFrame.addView(fragmentView, 0);
        Intent intent = getIntent();
        this.imei = intent.getStringExtra("Phonesex.MESSAGE"); // contiene l'Imei del chiamante


        // Initialize tab titles from string resources
        tabTitles = new String[]{
                getString(StringIds.tab_like_you),
                getString(StringIds.tab_visits),
                getString(StringIds.tab_my_likes)
        };

        // Initialize ViewPager2
        viewPager = findViewById(IdRes.view_pager);
        // The inner adapter reads the imei field only when it builds a page, so imei must be set
        // before any page is created.
        pagerAdapter = new SympathyPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the visible one alive, so the neighbouring lists are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);

        // Initialize TabLayout and connect it with ViewPager2
        tabLayout = findViewById(IdRes.tab_layout);

        // Connect TabLayout with ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            configureTab(tab, position);  // Configura il titolo
        }).attach();

        // Registered only after the mediator has attached, because the badge handlers look tabs up
        // by index and getTabAt would return null before that.
        likesCount.observe(this, s -> updateVisitBadge(s));
        newMessagesCount.observe(this, s -> updateLikeBadge(s));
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

        // Marks this screen's entry in the drawer each time the activity comes back to the front.
        navigationView.setCheckedItem(IdRes.nav_sympathy);
        super.onResume();

    }

    // Adapter for ViewPager2
    private class SympathyPagerAdapter extends FragmentStateAdapter {

        public SympathyPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Positions 0 and 1 select the "likeyou" and "visit" lists; position 2 and any other
            // value both fall through to the "imei" list.
            switch (position) {
                case 0: // Like You tab
                    return PhotoListFragment.newInstance(imei, "likeyou");
                case 1: // Visits tab
                    return PhotoListFragment.newInstance(imei, "visit");
                case 2:
                    return PhotoListFragment.newInstance(imei, "imei");
                default:
                    return PhotoListFragment.newInstance(imei, "imei");
            }
        }

        @Override
        public int getItemCount() {
            // Also bounds the positions passed to configureTab, which indexes tabTitles.
            return 3; // Number of tabs
        }
    }
}
