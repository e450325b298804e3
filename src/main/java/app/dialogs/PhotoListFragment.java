/*
 * Shows users fetched by MatchListTask for the imei and mode given to newInstance. Empty-imei
 * filler items are inserted every adInterval entries, and thumbnails are downloaded only for rows
 * scrolled into view. The first list given to updateItems becomes items and gets a new
 * UserListAdapter. Later lists are merged into it: unseen entries go to the top, entries missing
 * from the new list are dropped, and fillers are kept. Non-VIP users get a banner in the ad
 * container when adInterval is 1.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jaltelin.gay.AnalyticsApplication;

import java.util.ArrayList;

import app.ui.adapters.UserListAdapter;
import app.ads.BannerAd;
import app.integrity.AppUtils;
import app.model.CountryItem;
import app.model.PrivatePhoto;
import app.net.MatchListTask;
import app.net.ThumbnailDownloadTask;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;

public class PhotoListFragment extends Fragment {

    private ListView listView;
    private String imei, mode, date;
    private ArrayList items;
    private ImageView progressImage;
    /**
     * Lets onResume skip its first call, because onCreateView has already started a fetch.
     */
    private boolean firstResume = true;
    UserListAdapter adapter;

    /**
     * end is exclusive. An item is downloaded only if it has no photo and no earlier request.
     * Setting the flag right after starting the task stops later scroll events from starting a
     * second download before the image arrives.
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
     * Arguments travel in the Bundle and are read back in onCreateView.
     */
    public static PhotoListFragment newInstance(String imei, String mode) {
        PhotoListFragment frag = new PhotoListFragment();
        Bundle args = new Bundle();
        args.putString("imei", imei);
        args.putString("mode", mode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragmentPhotoList, container, false);
        imei = getArguments().getString("imei");
        mode = getArguments().getString("mode");
        date = "20210211010000";

        listView = (ListView) view.findViewById(IdRes.photoList);

        MatchListTask task = new MatchListTask(this);
        task.execute(imei, mode, date);

        progressImage = (ImageView) view.findViewById(IdRes.progressImage);
        Glide.with(this).load(DrawableIds.loadingAnimation).into(progressImage);
        progressImage.setVisibility(View.VISIBLE);

        // The banner is built only for non-VIP users and only when adInterval is exactly 1; the
        // container takes the ad height when it is positive.
        if (!AnalyticsApplication.getInstance().isVip() &&
                AnalyticsApplication.getInstance().getAdInterval() == 1) {
            // App ad thru Anchored adaptive banners
            BannerAd ad = new BannerAd("ca-app-pub-0000000000000000/0000000000",
                    getActivity(), AppUtils.AdSizeMode.Anchored, 0);

            LinearLayout layout = (LinearLayout) view.findViewById(IdRes.photoAdContainer);
            if (ad.getAdHeight() > 0)
                layout.getLayoutParams().height = ad.getAdHeight();
            layout.addView(ad.getAdView());
        }

        return view;
    }

    @Override
    public void onResume() {

        if (firstResume) {
            firstResume = false;
        } else {  // No need to refresh images from net at startup as onCreateView(_) does it
            MatchListTask task = new MatchListTask(this);
            task.execute(imei, mode, date);
        }

        super.onResume();
    }

    public void updateItems(ArrayList imageList) {
        progressImage.setVisibility(View.GONE);
        // Merge path: the existing adapter is kept and only notified after items changes in place.
        if (items != null) {   // Add / del retrieved image list to / from present image list

            Boolean present;
            // Add
            for (CountryItem fetchedItem : (ArrayList<CountryItem>) imageList) {
                present = false;

                for (CountryItem currentItem : (ArrayList<CountryItem>) items) {
                    if (fetchedItem.getImei().equals(currentItem.getImei()))
                        present = true;
                }

                if (!present) {
                    // Example with adInterval 3 and 9 held entries: 9 % 3 == 0, so a filler goes
                    // to position 0, then the fetched item is put in front of it, giving 11
                    // entries.
                    int adInterval = AnalyticsApplication.getInstance().getAdInterval();
                    // Progress image first
                    if (items.size() % adInterval == 0) {
                        CountryItem item = new CountryItem();
                        item.setImei("");
                        items.add(0, item);
                    }
                    items.add(0, fetchedItem);
                }
            }
            // Del
            for (int i = 0; i < items.size(); i++) {
                present = false;

                for (CountryItem fetchedItem : (ArrayList<CountryItem>) imageList) {
                    // An item stays if its imei is in the new list or it is a filler; every other
                    // item is removed.
                    if (((CountryItem) items.get(i)).getImei().equals(fetchedItem.getImei()) ||
                            ((CountryItem) items.get(i)).getImei().equals(""))  // Don't delete progress image
                        present = true;
                }

                if (!present) {
                    items.remove(i);
                    i--;  // the next item has moved into this position
                }
            }
            adapter.notifyDataSetChanged();
        } else if (getContext() != null) { // First download

            // The first list is adopted directly, and only while a Context is present; without one
            // nothing is stored and the next list comes here again.
            items = imageList;

            if (items.size() > 0) {
                int adInterval = AnalyticsApplication.getInstance().getAdInterval();

                // This code adds an empty item every adInterval items
                int count = items.size() / adInterval;
                // Example with adInterval 3 and 7 items: count is 2, so fillers go to index 3 and
                // then 7 (the first insert shifted later items by one), giving 9 entries.
                for (int k = 0;
                     k < count; k++) {
                    CountryItem item = new CountryItem();
                    item.setImei("");
                    items.add(adInterval * (k + 1) + k, item);
                }
            }

            adapter = new UserListAdapter(getContext(), items, imei, mode);
            listView.setAdapter(adapter);

            // Progressive download thanks to user scroll
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Example: firstVisibleItem 4 with 5 visible rows loads positions 4 to 8.
                    int lastIndex = firstVisibleItem + visibleItemCount;

                    if (visibleItemCount > 0)
                        loadImagesInRange(firstVisibleItem, lastIndex);
                }
            });
        }
    }

    /**
     * Sets the image on each item whose imei matches and refreshes the adapter per match; a null
     * argument does nothing.
     */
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
}
