/*
 * Fills a ranking list in which items with an empty getImei value become ad rows and all others
 * become rows with a name and a picture. The two view types keep recycled ad rows and rank rows
 * apart, so getView can rely on the layout a recycled view already has.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltelin.gay.AnalyticsApplication;

import app.integrity.AppUtils;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;

import java.util.ArrayList;

import app.model.CountryItem;
import app.ads.BannerAd;

public class RankAdapter extends ArrayAdapter {
    ArrayList items;
    Context context;

    public RankAdapter(Context context, ArrayList items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    // Walks the wrapper chain, replacing the stored context on each step
    private Activity findActivity() {
        // Returns null when the chain ends without an Activity, and the banner is then built with
        // that null.
        while(context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        CountryItem item = (CountryItem) getItem(position);
        // Only an exactly empty string gives type 0; a value made only of spaces still counts as a
        // rank row.
        if (item.getImei().equals("")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, or the list may hand a view of one
        // kind to the other.
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position)==0){
            BannerAd myAd;
            if (convertView == null) {
                // The banner is built only when the row is first inflated. A recycled ad row keeps
                // whatever banner it already holds, or none if the rule below failed then.
                convertView = LayoutInflater.from(context).inflate(LayoutIds.row_ad, parent, false);
                // Show a banner only for non-VIP users within the configured range
                if(AnalyticsApplication.getInstance().getAdLevel() >= 2 && AnalyticsApplication.getInstance().getAdLevel() < 100 && AnalyticsApplication.getInstance().isVip() == false ) {
                    myAd = new BannerAd("BANNER_AD_UNIT_ID", findActivity(), AppUtils.AdSizeMode.InlineFixed, 50);
                    RelativeLayout adView = (RelativeLayout)convertView.findViewById(IdRes.ad_view);
                    // A height of 0 or less leaves the layout's own height in place; otherwise the
                    // container is sized to the banner.
                    if(myAd.getAdHeight() > 0) adView.getLayoutParams().height = myAd.getAdHeight();
                    adView.addView(myAd.getAdView());
                }
            }


        }else {
            // Get the data item for this position
            CountryItem item = (CountryItem) getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutIds.row_rank, parent, false);

            }
            TextView name = (TextView) convertView.findViewById(IdRes.rank_name);
            if (name != null) {
                name.setText(item.getName());
            }
            ImageView pic = (ImageView) convertView.findViewById(IdRes.rank_smile);
            // A null photo loads the placeholder drawable instead, which also replaces any image
            // left from a recycled row.
            if (item.getPhoto() != null) {
                Glide.with(context).load(item.getPhoto()).into(pic);

            } else {
                Glide.with(context).asDrawable().load(DrawableIds.placeholder).into(pic);
            }


        }

        return convertView;
    }
}
