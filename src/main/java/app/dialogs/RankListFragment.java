/*
 * Shows a ranking fetched by DataListFetchTask for the imei, mode and mysex given to newInstance.
 * Empty-imei fillers are inserted every adInterval entries, and thumbnails load as rows scroll
 * into view. loadPhotos starts the fetch and shows a loading animation. showRanking hides the
 * animation and replaces items and the adapter with each non-empty result, or sets an empty
 * adapter otherwise. Tapping a real row opens UserDetailActivity, logs a Firebase Analytics event
 * and shows an interstitial; its close result reaches onAdClosed through observer, which loads the
 * next one.
 */
package app.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.UserDetailActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.ui.adapters.RankAdapter;
import app.ads.BannerAd;
import app.ads.InterstitialAd;
import app.integrity.AppUtils;
import app.model.CountryItem;
import app.model.PrivatePhoto;
import app.net.DataListFetchTask;
import app.net.ThumbnailDownloadTask;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;

public class RankListFragment extends Fragment {

    private String imei, mode, mysex;
    /**
     * Starts empty, not null, so onResume can read its size before any result arrives.
     */
    private ArrayList items = new ArrayList();
    private ImageView progressImage;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    RankAdapter adapter;

    /**
     * Adapts the java.util.Observer callback of the interstitial to onAdClosed.
     */
    private final Observer observer = (observable, o) -> onAdClosed(observable, o);

    private void loadInterstitial() {
        interstitialAd.load();
    }

    /**
     * An item is downloaded only if it has no photo and no earlier request; the flag is set at
     * once, so repeated scroll events start no second task.
     */
    private void loadImagesInRange(int start, int end) {
        for (int i = start; i < end; i++) {
            // Already loaded ?
            if (((CountryItem) items.get(i)).getPhoto() == null
                    && !((CountryItem) items.get(i)).isLoadRequested()) {
                ThumbnailDownloadTask task = new ThumbnailDownloadTask(this);
                task.execute(((CountryItem) items.get(i)).getImei());
                ((CountryItem) items.get(i)).setLoadRequested(true);  // update class with attempt to loaded
            }
        }
    }

    /**
     * mysex is turned into a String here, and onCreateView passes it as such to DataListFetchTask
     * with imei and mode.
     */
    public static RankListFragment newInstance(String imei, String mode, int mysex) {

        RankListFragment frag = new RankListFragment();
        Bundle args = new Bundle();
        args.putString("imei", imei);
        args.putString("mode", mode);
        args.putString("mysex", String.valueOf(mysex));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragmentRankList, container, false);
        imei = getArguments().getString("imei");
        mode = getArguments().getString("mode");
        mysex = getArguments().getString("mysex");

        analytics = FirebaseAnalytics.getInstance(getContext());

        // The observer is attached before the first load, so the close result of each shown ad
        // reaches onAdClosed.
        interstitialAd = new InterstitialAd("", getActivity());
        interstitialAd.addObserver(observer);

        loadInterstitial();

        loadPhotos(view);

        if (!AnalyticsApplication.getInstance().isVip() &&
                AnalyticsApplication.getInstance().getAdInterval() == 1) {
            // App ad thru Anchored adaptive banners
            BannerAd ad = new BannerAd("ca-app-pub-0000000000000000/0000000000",
                    getActivity(), AppUtils.AdSizeMode.Anchored, 0);

            LinearLayout layout = (LinearLayout) view.findViewById(IdRes.rankAdContainer);
            if (ad.getAdHeight() > 0)
                layout.getLayoutParams().height = ad.getAdHeight();
            layout.addView(ad.getAdView());
        }
        return view;
    }

    @Override
    public void onResume() {
        // Refetches while fewer than 15 entries are held, fillers included. Because items starts
        // empty, the first resume after onCreateView also calls loadPhotos unless showRanking has
        // already filled the list.
        if (items.size() < 15)
            loadPhotos(requireView());
        super.onResume();
    }

    private void loadPhotos(View view) {
        DataListFetchTask task = new DataListFetchTask(this);
        task.execute(imei, mode, mysex);

        // progressImage is looked up on each call, so it refers to the view passed in.
        progressImage = (ImageView) view.findViewById(IdRes.progressImage);
        Glide.with(this).load(DrawableIds.loadingAnimation).into(progressImage);
        progressImage.setVisibility(View.VISIBLE);
    }

    public void showRanking(ArrayList imageList) {

        progressImage.setVisibility(View.GONE);
        // Any failure here, such as a detached view making requireView() throw, is swallowed and
        // the list stays as it was.
        try {
            ListView listView = (ListView) requireView().findViewById(IdRes.rankList);

            // A non-empty result replaces items outright, and a new adapter and new listeners are
            // set each time.
            if (imageList.size() > 0) {

                items = imageList;

                if (items.size() > 0) {
                    int adInterval = AnalyticsApplication.getInstance().getAdInterval();

                    // This code adds an empty item every adInterval items
                    int count = items.size() / adInterval;
                    // Example with adInterval 2 and 5 items: count is 2, fillers go to index 2 and
                    // then 5, giving 7 entries in the order item, item, filler, item, item,
                    // filler, item.
                    for (int k = 0;
                         k < count; k++) {
                        CountryItem item = new CountryItem();
                        item.setImei("");
                        items.add(adInterval * (k + 1) + k, item);
                    }
                }

                adapter = new RankAdapter(getContext(), items);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        CountryItem item = (CountryItem) parent.getItemAtPosition(position);

                        // Skip the empty filler items
                        if (item != null && !item.getImei().equals("")) {
                            Intent intent = new Intent(parent.getContext(), UserDetailActivity.class);
                            intent.putExtra("USERIMEI", item.getImei());
                            intent.putExtra("MODE", "RANK");
                            intent.putExtra("Phonesex.MESSAGE", imei);
                            startActivity(intent);

                            // The event records the screen name, the viewer's imei and the desired
                            // sex held by the application.
                            Bundle bu = new Bundle();
                            bu.putString("on_fragment", "rank");
                            bu.putString("imei", imei);
                            bu.putInt("desired_sex", AnalyticsApplication.getInstance().getDesiredSex());
                            analytics.logEvent("details_show", bu);

                            // The interstitial is shown right after the detail activity is
                            // started.
                            interstitialAd.show();
                        }
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        int lastIndex = firstVisibleItem + visibleItemCount;

                        if (visibleItemCount > 0)
                            loadImagesInRange(firstVisibleItem, lastIndex);
                    }
                });
            } else {  // RankList is empty -> reset it
                items = new ArrayList();
                listView.setAdapter(new RankAdapter(getContext(), items));
            }
        } catch (Exception ignored) {
        }
    }

    public void applyUpdate(PrivatePhoto privatePhoto) {
        if (privatePhoto != null) {
            for (CountryItem itemNow : (ArrayList<CountryItem>) items) {
                if (privatePhoto.getImei().equals(itemNow.getImei())) {
                    itemNow.setPhoto(privatePhoto.getImage());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Every close result reloads the next interstitial; only "ok" is logged as an InterstitialRank
     * event. arg must not be null, since equals is called on it.
     */
    private void onAdClosed(Observable o, Object arg) {

        if (arg.equals("ok")) {
            Bundle bu = new Bundle();
            bu.putBoolean("ad_timer", true);
            analytics.logEvent("InterstitialRank", bu);
        }

        loadInterstitial();
    }
}
