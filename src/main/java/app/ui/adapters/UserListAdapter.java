/*
 * Lists members for one of several modes, mixing ad rows (items with an empty getImei value) with
 * member rows that show a name, a picture and a mode-dependent message. Tapping a member opens a
 * detail or chat screen, logs an analytics event and asks the interstitial to show. The
 * interstitial is loaded in the constructor and reloaded after every event it reports through the
 * observer. The mode string given at construction drives the icon, the tap target and the message
 * text.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PhoneSexActivity;
import com.jaltelin.gay.UserDetailActivity;

import app.integrity.AppUtils;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.ads.BannerAd;
import app.ads.InterstitialAd;
import app.model.CountryItem;

public class UserListAdapter extends ArrayAdapter {
    ArrayList items;
    Context context;
    String imei;
    String mode;
    private InterstitialAd adManager;
    /**
     * Held in a field so the same instance stays registered with the interstitial.
     */
    private final Observer observer = (observable, o) -> onAdEvent(observable, o);


    FirebaseAnalytics analytics;
    private void onAdEvent(final Observable observable, final Object o) {
        // Only the "ok" notification is logged, but every notification, whatever its value, leads
        // to a new load.
        if (o.equals("ok")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ad_timer", true);
            analytics.logEvent("InterstitialMatch", bundle);
        }
        adManager.load();
    }



    public UserListAdapter(Context context, ArrayList items, final String imeiOfUser, final String mode) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        this.imei = imeiOfUser;
        this.mode = mode;
        // The stored context must be set before findActivity runs below, since that method reads
        // it and may replace it.
        analytics = FirebaseAnalytics.getInstance(getContext());


        // Interstitial AdManager
        adManager = new InterstitialAd("INTERSTITIAL_AD_UNIT_ID", findActivity());
        adManager.addObserver(observer);
        // The first load starts here, so an ad can be ready before the first tap.
        adManager.load();


    }


    // Walks the wrapper chain, replacing the stored context on each step
    private Activity findActivity() {
        while (context instanceof ContextWrapper) {
            // Returns null when no Activity is found, and the interstitial is then created with
            // null.
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        CountryItem item = (CountryItem) getItem(position);
        // Same split as the ranking list: "" gives type 0 for an ad row, and anything else gives
        // type 1 for a member row.
        if (item.getImei().equals("")) {
            return 0;
        } else {
            return 1;
        }
    }
    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType returns.
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BannerAd myAd;

        if (getItemViewType(position)==0){

            if (convertView == null) {
                // As in the ranking list, the banner is created only for a freshly inflated ad
                // row, here with a height hint of 115. Recycled ad rows keep whatever they already
                // hold.
                convertView = LayoutInflater.from(context).inflate(LayoutIds.row_ad, parent, false);
                    // Show a banner only for non-VIP users within the configured range
                if(AnalyticsApplication.getInstance().getAdLevel() >= 2 && AnalyticsApplication.getInstance().getAdLevel() < 100 && AnalyticsApplication.getInstance().isVip() == false) {
                    // For example, an ad level of 2 passes and one of 100 does not, so only levels
                    // 2 through 99 reach this point, and only for a non-VIP user.
                    myAd = new BannerAd("BANNER_AD_UNIT_ID", findActivity(), AppUtils.AdSizeMode.InlineFixed, 115);
                    RelativeLayout adView =(RelativeLayout)convertView.findViewById(IdRes.ad_view);
                    if(myAd.getAdHeight() > 0) adView.getLayoutParams().height = myAd.getAdHeight();
                    adView.addView(myAd.getAdView());
                }

            }


        }else {
            // Get the data item for this position
            final CountryItem item = (CountryItem) getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutIds.row_member, parent, false);
                // The heart icon is set only on first inflation. The mode is fixed for the
                // adapter, so a recycled row already has the right icon.
                if("match".equals(mode)){
                    ImageView logo = (ImageView) convertView.findViewById(IdRes.livin_online_icon);
                    logo.setImageResource(DrawableIds.hart);
                }

            }

            // The listener is set on each bind, so the tap always uses the item now at this
            // position, not the one the recycled row first showed.
            convertView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Modes "imei", "likeyou" and "visit" open the detail screen with MODE
                            // set to ILIKE, LIKEME or VISIT. Any other mode, including "match",
                            // opens the other activity and also passes the member's name.
                            if(mode.equals("imei")){
                                if (item != null && !item.getImei().equals("")) {
                                    Intent intent = new Intent(context, UserDetailActivity.class);
                                    intent.putExtra("USERIMEI", item.getImei());
                                    intent.putExtra("MODE", "ILIKE");
                                    intent.putExtra("Phonesex.MESSAGE", imei);
                                    context.startActivity(intent);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("on_fragment", "ilike");
                                    bundle.putString("imei", imei);
                                    bundle.putInt("desired_sex",AnalyticsApplication.getInstance().getDesiredSex());
                                    analytics.logEvent("details_show", bundle);
                                    // Every tap that starts a screen also asks the interstitial to
                                    // show.
                                    adManager.show();


                                }
                            }else if(mode.equals("likeyou")){
                                if (item != null && !item.getImei().equals("")) {

                                    Intent intent = new Intent(context, UserDetailActivity.class);
                                    intent.putExtra("USERIMEI", item.getImei());
                                    intent.putExtra("MODE", "LIKEME");
                                    intent.putExtra("Phonesex.MESSAGE", imei);
                                    context.startActivity(intent);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("on_fragment", "likeme");
                                    bundle.putString("imei", imei);
                                    bundle.putInt("desired_sex",AnalyticsApplication.getInstance().getDesiredSex());
                                    analytics.logEvent("details_show", bundle);
                                    adManager.show();

                                }
                            }else if(mode.equals("visit")){
                                if (item != null && !item.getImei().equals("")) {

                                    Intent intent = new Intent(context, UserDetailActivity.class);
                                    intent.putExtra("USERIMEI", item.getImei());
                                    intent.putExtra("MODE", "VISIT");
                                    intent.putExtra("Phonesex.MESSAGE", imei);
                                    context.startActivity(intent);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("on_fragment", "visit");
                                    bundle.putString("imei", imei);
                                    bundle.putInt("desired_sex",AnalyticsApplication.getInstance().getDesiredSex());
                                    analytics.logEvent("details_show", bundle);
                                    adManager.show();


                                }
                            }else{
                                // Unlike the branches above, this branch logs chat_show and tags
                                // the bundle with on_activity instead of on_fragment.
                                if (item != null && !item.getImei().equals("")) {
                                    Intent intent = new Intent(context, PhoneSexActivity.class);
                                    intent.putExtra("USERIMEI", item.getImei());
                                    intent.putExtra("Phonesex.MESSAGE", imei);
                                    intent.putExtra("UTENTE", item.getName());
                                    context.startActivity(intent);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("imei", imei);
                                    bundle.putInt("desired_sex",AnalyticsApplication.getInstance().getDesiredSex());
                                    bundle.putString("on_activity", "match_show");
                                    analytics.logEvent("chat_show", bundle);
                                    adManager.show();

                                }
                            }
                        }
                    });

            // Populate the data into the template view using the data object
            TextView tvName = (TextView) convertView.findViewById(IdRes.list_member_item_name);
            tvName.setText(item.getName());


            if(mode.equals("match")) {
                TextView tvMessage = (TextView) convertView.findViewById(IdRes.list_member_item_message);
                // The count is compared as text. "0" clears the message, and any other value, such
                // as "3", shows "3 " followed by the localized count label.
                if(!item.getCount().equals("0")){
                    tvMessage.setText(item.getCount() + " " + context.getString(StringIds.msg_count));
                }else{

                    tvMessage.setText("");
                }

            }
            // For likeyou and visit, the count only decides whether a fixed localized line shows;
            // its value is not displayed.
            if(mode.equals("likeyou")) {
                TextView tvMessage = (TextView) convertView.findViewById(IdRes.list_member_item_message);
                if(!item.getCount().equals("0")){
                    tvMessage.setText(context.getString(StringIds.likeforyou));
                }else{

                    tvMessage.setText("");
                }

            }
            if(mode.equals("visit")) {
                TextView tvMessage = (TextView) convertView.findViewById(IdRes.list_member_item_message);
                if(!item.getCount().equals("0")){
                    tvMessage.setText(context.getString(StringIds.lookforyou));
                }else{

                    tvMessage.setText("");
                }

            }





            ImageView pic = (ImageView) convertView.findViewById(IdRes.avatarItem);
            // Without a photo, the placeholder drawable is loaded, replacing any image a recycled
            // row still shows.
            if (item.getPhoto() != null) {

                Glide.with(context).load(item.getPhoto()).into(pic);
            } else {
                Glide.with(context).asDrawable().load(DrawableIds.placeholder).into(pic);
            }



        }

        return convertView;
    }
}
