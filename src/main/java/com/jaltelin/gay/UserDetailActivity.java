/*
 * Shows another user's profile, identified by the USERIMEI extra, and lets the viewer like,
 * dislike, superlike, report, or open a chat after a match. It also lets the viewer edit their own
 * profile fields and sends their location. onCreate reads the extras, sets up ads, hides action
 * buttons according to MODE, records a visit and starts the profile download; showUserDetails then
 * fills the screen. A superlike takes a set order: the limit is checked, the interstitial is
 * shown, and the request is sent only when the ad observer fires in onAdClosed. Each field dialog
 * returns a value through its listener; a positive value is stored in the app singleton and sent
 * to the server. The singleton's values then decide which of the other user's detail rows are
 * revealed.
 */
package com.jaltelin.gay;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import app.dialogs.ChatRequestDialogFragment;
import app.dialogs.ChildDialogFragment;
import app.dialogs.DrinkDialogFragment;
import app.dialogs.HeightDialogFragment;
import app.dialogs.IncomeDialogFragment;
import app.dialogs.InstructionDialogFragment;
import app.dialogs.RelationDialogFragment;
import app.dialogs.ReportDialogFragment;
import app.dialogs.SmokeDialogFragment;
import app.dialogs.WeightDialogFragment;

import app.ads.BannerAd;
import app.ads.InterstitialAd;

import app.model.FieldUpdate;
import app.model.NearbyUser;

import app.net.UpdateInformationTask;
import app.net.SetLocationTask;
import app.net.ReportUserTask;
import app.net.SuperLikeTask;
import app.net.VisitTask;
import app.net.VoteTask;
import app.net.SpecificDownloadTask;

import app.integrity.AppUtils;
import app.integrity.LocationHelper;
import app.integrity.ThresholdChecks;

public class UserDetailActivity extends AppCompatActivity implements IncomeDialogFragment.IncomeDialogListener, InstructionDialogFragment.InstructionDialogListener, RelationDialogFragment.RelationListener, HeightDialogFragment.HeightDialogListener, ReportDialogFragment.ReportListener, WeightDialogFragment.WeightListener, ChildDialogFragment.ChildDialogListener, SmokeDialogFragment.SmokeListener, DrinkDialogFragment.DrinkDialogListener, LocationHelper.LocationCallback {

    /**
     * Firebase event logger; every result handler below reports its outcome through it.
     */
    private FirebaseAnalytics analytics;
    private InterstitialAd interstitialAd;

    /**
     * The viewer's own imei, from the "Phonesex.MESSAGE" extra; userImei is the profile being
     * shown.
     */
    private String imei;
    /**
     * -1 until showUserDetails copies the shown user's value. Analytics events logged before the
     * profile loads therefore carry "-1".
     */
    private Integer desiredSex;
    private String mode;
    private String userImei;
    /**
     * Kept from the loaded profile so the match dialog in onRatingResult can show the same
     * picture.
     */
    private Bitmap userPicture;
    private String userName;
    private LocationHelper gpsHelper;

    /**
     * Held in a field so one fixed observer instance is registered with the interstitial; it
     * forwards the observable and the value it sends to onAdClosed.
     */
    private final Observer adObserver = (observable, param) -> onAdClosed(observable, param);

    /**
     * For each of the eight detail rows, the other user's value is shown only if the viewer has
     * set the same field in their own profile (non-zero in the app singleton); otherwise the
     * "hidden" placeholder is shown. The method runs on every resume and after a successful
     * profile save, so the rows follow the viewer's edits.
     */
    private void refreshToggleViews() {

        if(AnalyticsApplication.getInstance().getRelation() == 0)
        {
            this.findViewById(IdRes.relation_value).setVisibility(View.GONE);
            this.findViewById(IdRes.relation_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.relation_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.relation_value).setVisibility(View.VISIBLE);
        }

        if(AnalyticsApplication.getInstance().getHeight() == 0)
        {
            this.findViewById(IdRes.height_value).setVisibility(View.GONE);
            this.findViewById(IdRes.height_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.height_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.height_value).setVisibility(View.VISIBLE);
        }

        if(AnalyticsApplication.getInstance().getWeight() == 0)
        {
            this.findViewById(IdRes.weight_value).setVisibility(View.GONE);
            this.findViewById(IdRes.weight_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.weight_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.weight_value).setVisibility(View.VISIBLE);
        }

        if(AnalyticsApplication.getInstance().getIncome() == 0)
        {
            this.findViewById(IdRes.income_value).setVisibility(View.GONE);
            this.findViewById(IdRes.income_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.income_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.income_value).setVisibility(View.VISIBLE);
        }

        if(AnalyticsApplication.getInstance().getInstruction() == 0)
        {
            this.findViewById(IdRes.instruction_value).setVisibility(View.GONE);
            this.findViewById(IdRes.instruction_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.instruction_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.instruction_value).setVisibility(View.VISIBLE);
        }

        if(AnalyticsApplication.getInstance().getChild() == 0)
        {
            this.findViewById(IdRes.child_value).setVisibility(View.GONE);
            this.findViewById(IdRes.child_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.child_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.child_value).setVisibility(View.VISIBLE);
        }

        if(AnalyticsApplication.getInstance().getSmoke() == 0)
        {
            this.findViewById(IdRes.smoke_value).setVisibility(View.GONE);
            this.findViewById(IdRes.smoke_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.smoke_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.smoke_value).setVisibility(View.VISIBLE);
        }

        if(AnalyticsApplication.getInstance().getDrink() == 0)
        {
            this.findViewById(IdRes.drink_value).setVisibility(View.GONE);
            this.findViewById(IdRes.drink_hidden).setVisibility(View.VISIBLE);
        }
        else
        {
            this.findViewById(IdRes.drink_hidden).setVisibility(View.GONE);
            this.findViewById(IdRes.drink_value).setVisibility(View.VISIBLE);
        }

    }
    /**
     * Called after any vote is sent and when loading fails, so no further vote can be sent from
     * this screen.
     */
    private void hideActionButtons()
    {
        ((ImageButton) this.findViewById(IdRes.like_button)).setVisibility(View.GONE);
        ((ImageButton) this.findViewById(IdRes.dislike_button)).setVisibility(View.GONE);
        ((ImageButton) this.findViewById(IdRes.superlike_button)).setVisibility(View.GONE);
        ((ImageButton) this.findViewById(IdRes.menu_button)).setVisibility(View.GONE);
    }

    /**
     * Called in onCreate and again after each ad close, so an ad is ready for the next superlike.
     */
    private void loadInterstitial() {

         this.interstitialAd.load();
    }

    /**
     * Arguments go target first, viewer second, the same order VoteTask and ReportUserTask use.
     */
    private void sendSuperLike()
    {
        this.hideActionButtons();
        new SuperLikeTask(this).execute(this.userImei, this.imei);
    }

    /**
     * Puts a loading animation in place and blanks the name until showUserDetails replaces both
     * with the downloaded profile.
     */
    private void loadUserProfile()
    {
        ImageView imageView = findViewById(IdRes.user_picture);
        Glide.with(this).load(DrawableIds.loading).into(imageView);
        ((TextView) findViewById(IdRes.user_name)).setText("");
        new SpecificDownloadTask(this).execute(this.userImei);
    }

    /**
     * Only an "ok" value is logged as a shown interstitial. Whatever the value, the next ad is
     * loaded and the superlike is sent, so a superlike never depends on the ad actually appearing.
     */
    private void onAdClosed(Observable observable, Object param) {

        if (param.equals("ok")){
            Bundle extras = new Bundle();
            extras.putString("on_activity", "details_show");
            this.analytics.logEvent("InterstitialSymp", extras);
        }
        loadInterstitial();
        sendSuperLike();

    }

    /**
     * The third argument "False" marks a dislike; the target and viewer imei go in the same order
     * as in Like.
     */
    public void DisLike(View v) {

        hideActionButtons();
        new VoteTask(this).execute(this.userImei, this.imei, "False");

    }

    /**
     * Zero or negative means no choice, so nothing is stored or sent. The singleton is updated
     * before the server call, so refreshToggleViews reflects the new value even before the save is
     * confirmed.
     */
    @Override
    public void onSmokeChosen(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setSmoke(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "smoke";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * Same pattern as onSmokeChosen, under the key "drink".
     */
    @Override
    public void onDrinkSelected(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setDrink(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "drink";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * Same pattern as onSmokeChosen, under the key "child".
     */
    @Override
    public void onChildSelected(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setChild(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "child";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * Same pattern as onSmokeChosen, under the key "height"; the value is whatever the dialog
     * returns.
     */
    @Override
    public void onHeightSelected(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setHeight(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "height";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * Same call as DisLike, with "True" as the vote value.
     */
    public void Like(View v) {

        hideActionButtons();
        new VoteTask(this).execute(this.userImei, this.imei, "True");

    }

    /**
     * Same pattern as onSmokeChosen, under the key "income".
     */
    @Override
    public void onIncomeSelected(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setIncome(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "income";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * The popup is anchored to the menu button. Only the report item opens the report dialog,
     * which uses the support fragment manager; every other item in the menu counts as a dislike.
     */
    public void MenuReport(View v)
    {
        PopupMenu popup = new PopupMenu(this, this.findViewById(IdRes.menu_button));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(MenuIds.report_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // The dialog's answer comes back through onReportSubmitted.
                if (item.getItemId() == IdRes.menu_report){
                    FragmentManager fm = UserDetailActivity.this.getSupportFragmentManager();

                    ReportDialogFragment fragment = new ReportDialogFragment();
                    fragment.show(fm, "fragment_edit_name");

                }
                else{

                    UserDetailActivity.this.DisLike(v);

                }
                return true;
            }
        });
        popup.show();
    }


    /**
     * The field dialogs are framework DialogFragments shown with the platform fragment manager.
     * Each one answers through the listener interface this activity implements.
     */
    public void OpenChild(View v){

        DialogFragment newFragment = new ChildDialogFragment();
        newFragment.show(getFragmentManager(), "DialogChild");
    }


    public void OpenDrink(View v){

        DialogFragment newFragment = new DrinkDialogFragment();
        newFragment.show(getFragmentManager(), "DialogDrink");
    }

    /**
     * Opens the device location settings through the helper; the next onResume checks location
     * again.
     */
    public void OpenGPS(View v){

        this.gpsHelper.openLocationSettings();
    }

    public void OpenHeight(View v){

        DialogFragment newFragment = new HeightDialogFragment();
        newFragment.show(getFragmentManager(), "DialogHeight");
    }

    public void OpenIncome(View v){

        DialogFragment newFragment = new IncomeDialogFragment();
        newFragment.show(getFragmentManager(), "DialogIncome");
    }

    public void OpenInstruction(View v){

        DialogFragment newFragment = new InstructionDialogFragment();
        newFragment.show(getFragmentManager(), "DialogInstruction");
    }

    /**
     * Opens this app's system settings page, so a location permission that was denied can be
     * granted there.
     */
    public void OpenLocation(View v){

        this.gpsHelper.openAppSettings();
    }

    public void OpenRelation(View v){

        DialogFragment newFragment = new RelationDialogFragment();
        newFragment.show(getFragmentManager(), "DialogRelation");
    }

    public void OpenSmoke(View v){

        DialogFragment newFragment = new SmokeDialogFragment();
        newFragment.show(getFragmentManager(), "DialogSmoke");
    }


    public void OpenWeight(View v){

        DialogFragment newFragment = new WeightDialogFragment();
        newFragment.show(getFragmentManager(), "DialogWeight");
    }

    /**
     * Same pattern as onSmokeChosen, under the key "relation".
     */
    @Override
    public void onRelationChosen(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setRelation(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "relation";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * Reverse-geocodes to at most one address and takes its locality, falling back to the
     * sub-admin area when the locality is null or empty. For example, an address with no locality
     * but a sub-admin area of "County X" stores "County X". An empty address list makes get(0)
     * throw. That exception, like any other here, is caught and logged as a set_position error,
     * and then neither the city nor the location is sent.
     */
    @Override
    public void onLocationReceived(Location gpsLocation) {

        String cityName = null;
        try {

            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(gpsLocation.getLatitude(), gpsLocation.getLongitude(), 1);


            cityName = addresses.get(0).getLocality();
            if (cityName == null || cityName.isEmpty())
                cityName = addresses.get(0).getSubAdminArea();

            AnalyticsApplication.getInstance().setCity(cityName);

            // Coordinates are passed as strings built by concatenation, together with the viewer's
            // imei from the singleton.
            new SetLocationTask(this).execute("" + gpsLocation.getLatitude(), "" + gpsLocation.getLongitude(), AnalyticsApplication.getInstance().getImei(), cityName);
        }
        catch(Exception e)
        {
            Bundle extras = new Bundle();
            extras.putBoolean("error", true);
            this.analytics.logEvent("set_position", extras);
        }

    }

    /**
     * The limit check answers through a listener. Under the limit, the interstitial is shown and
     * the superlike itself is sent later, from onAdClosed. At the limit, a toast is shown and a
     * "superlike" event with limit=true is logged.
     */
    public void SuperLike(View v)
    {

        ThresholdChecks.checkSuperlikeLimit(new ThresholdChecks.SuperlikeLimitListener() {
            @Override
            public void onResult(boolean limitReached) {

                if (!limitReached) {    // Show the interstitial ad or perform the task
                        interstitialAd.show();
                } else {
                    Toast.makeText(UserDetailActivity.this, "Superlike: " + UserDetailActivity.this.getString(StringIds.superlike_limit), Toast.LENGTH_LONG).show();

                    Bundle extras = new Bundle();
                    extras.putBoolean("limit", true);
                    analytics.logEvent("superlike", extras);
                }
            }
        });

    }


    /**
     * -1 means failure; any other value is logged as a successful set_position together with the
     * viewer's imei and desiredSex.
     */
    public void onPositionSet(Integer result)
    {

        if(result != -1)
        {
            Bundle extras = new Bundle();
            extras.putString("imei", this.imei);
            extras.putString("desired_sex", desiredSex.toString());
            analytics.logEvent("set_position", extras);
        }
        else
        {
            Bundle extras = new Bundle();
            extras.putBoolean("error", true);
            analytics.logEvent("set_position", extras);
        }

    }

    /**
     * On success the event is logged and the screen closes. A result of -1 shows "Already
     * Signaled", and the screen stays open.
     */
    public void onReportResult(int result) {

        if(result != -1)
        {
            Bundle extras = new Bundle();
            extras.putString("imei", this.imei);
            extras.putString("desired_sex", desiredSex.toString());
            analytics.logEvent("report_user", extras);

            this.finish();
        }
        else
        {
            Toast.makeText(this, "Already Signaled", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * "ok" opens the chat screen with the target's imei, the viewer's imei and the target's name.
     * Any other text is logged as a "superlike" error and shown to the user as it is. A null
     * result throws on equals and ends in the generic "Error" toast.
     */
    public void onChatResult(String result) {

        try {

            if(result.equals("ok")) {
                Intent subIntent = new Intent(UserDetailActivity.this, PhoneSexActivity.class);
                subIntent.putExtra("USERIMEI", userImei);
                subIntent.putExtra("Phonesex.MESSAGE", imei);
                subIntent.putExtra("UTENTE", this.userName);
                UserDetailActivity.this.startActivity(subIntent);
                analytics.logEvent("chat_show", null);
            }
            else {

                Bundle extras = new Bundle();
                extras.putBoolean("error", true);
                analytics.logEvent("superlike", extras);

                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }


        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The event name is "like" only when the key is exactly "like"; anything else is logged as
     * "dislike". A value of -1 logs an error. Any other value logs success, and 100 also opens the
     * match dialog with the target's picture, name and imei. Exceptions thrown here are swallowed
     * without feedback.
     */
    public void onRatingResult(FieldUpdate result) {

        if(result != null)
        {
            String evName = "dislike";
            if("like".equals(result.key))
            {
                evName = "like";
            }
            try {
                if(result.value != -1) {
                    Bundle extras = new Bundle();
                    extras.putString("imei", this.imei);
                    extras.putString("desired_sex", desiredSex.toString());
                    extras.putString("on_activity", "details_show");
                    analytics.logEvent(evName, extras);

                    if(result.value == 100) {
                        ChatRequestDialogFragment dialog = new ChatRequestDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userpic", this.userPicture);
                        bundle.putString("username", this.userName);
                        bundle.putString("userimei", this.userImei);
                        dialog.setArguments(bundle);
                        dialog.show((this.getFragmentManager()), "DialogIsMatch");
                    }
                }
                else
                {
                    Bundle extras = new Bundle();
                    extras.putBoolean("error", true);
                    analytics.logEvent(evName, extras);
                }
            }
            catch (Exception ex) {
            }

        }
    }

    /**
     * Any result other than "ok" leaves the rows unchanged; a null result would throw on equals.
     */
    public void onProfileSaved(String result) {

        if(result.equals("ok"))
        {
            this.refreshToggleViews();
        }

    }

    /**
     * A null user means the download failed: the default picture and a "Connection Error" toast
     * are shown, and the action buttons are hidden. Otherwise the picture, name, age, city and the
     * eight detail values are filled in. An empty city and a height or weight of 0 or less show
     * the "not specified" string. The level-coded fields are turned into text by AppUtils.
     */
    public void showUserDetails(NearbyUser newUser) {

        if(newUser != null)
        {

            ImageView imageView = findViewById(IdRes.user_picture);
            try {
                // If loading the picture throws, the default picture is shown; a null photo just
                // leaves the loading animation in place.
                if (newUser.getPhoto() != null) {
                    Glide.with(this).load(newUser.getPhoto()).into(imageView);
                    this.userPicture = newUser.getPhoto();
                }
            }
            catch(Exception ex)
            {
                imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), DrawableIds.default_user));
            }

            // Copied here so later analytics events and the chat and match screens use the loaded
            // profile's values.
            this.desiredSex = newUser.getDesiredSex();
            this.userName = newUser.getUsername();
            ((TextView)(this.findViewById(IdRes.user_name))).setText(newUser.getUsername() + ", " + newUser.getAge());
            ((TextView)(this.findViewById(IdRes.user_city))).setText(newUser.getCity().equals("") ? this.getString(StringIds.not_specified) : newUser.getCity());
            ((TextView)(this.findViewById(IdRes.relation_value))).setText(AppUtils.getButtonForLevel(newUser.getRelation(), this));
            ((TextView)(this.findViewById(IdRes.height_value))).setText((newUser.getHeight() > 0) ? String.valueOf(newUser.getHeight()) : this.getString(StringIds.not_specified));
            ((TextView)(this.findViewById(IdRes.weight_value))).setText((newUser.getWeight() > 0) ? String.valueOf(newUser.getWeight()) : this.getString(StringIds.not_specified));
            ((TextView)(this.findViewById(IdRes.income_value))).setText(AppUtils.getMessageForLevel(newUser.getIncome(), this));
            ((TextView)(this.findViewById(IdRes.instruction_value))).setText(AppUtils.getMessageForLevel(newUser.getInstruction(), this));
            ((TextView)(this.findViewById(IdRes.child_value))).setText(AppUtils.getTitleForLevel(newUser.getChild(), this));
            ((TextView)(this.findViewById(IdRes.smoke_value))).setText(AppUtils.getTitleForLevel(newUser.getSmoke(), this));
            ((TextView)(this.findViewById(IdRes.drink_value))).setText(AppUtils.getTitleForLevel(newUser.getDrink(), this));

        }
        else
        {
            Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(), DrawableIds.default_user);
            ImageView imageView = findViewById(IdRes.user_picture);
            // The loading picture may still be on its way; it must not replace the default one.
            Glide.with(this).clear(imageView);
            imageView.setImageBitmap(defaultImage);
            Toast.makeText(UserDetailActivity.this, "Connection Error", Toast.LENGTH_SHORT).show();
            this.hideActionButtons();
        }

    }

    /**
     * The reported user, the reporter and the reason go to the server; the outcome comes back in
     * onReportResult.
     */
    @Override
    public void onReportSubmitted(String motivation)
    {
        try
        {
            new ReportUserTask(this).execute(this.userImei, this.imei, motivation);
        }
        catch(Exception ex)
        {
            Toast.makeText(this,"Error",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as onSmokeChosen, under the key "weight".
     */
    @Override
    public void onWeightSelected(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setWeight(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "weight";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * Same pattern as onSmokeChosen, under the key "instruction".
     */
    @Override
    public void onInstructionSelected(int result) {

        if(result > 0)
        {
            AnalyticsApplication.getInstance().setInstruction(result);
            FieldUpdate update = new FieldUpdate();
            update.imei = AnalyticsApplication.getInstance().getImei();
            update.key = "instruction";
            update.value = result;
            new UpdateInformationTask(this).execute(update);

        }

    }

    /**
     * The order matters: the theme is set before super.onCreate so it applies to the inflated
     * views, and the extras are read before anything uses them. The mode switch needs the layout
     * to be set, and the visit and profile download run last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);

        Intent workIntent = getIntent();
        this.imei = workIntent.getStringExtra("Phonesex.MESSAGE");
        this.desiredSex  = -1;
        this.userImei = workIntent.getStringExtra("USERIMEI");
        this.mode = workIntent.getStringExtra("MODE");

        setContentView(LayoutIds.details_show);
        this.analytics = FirebaseAnalytics.getInstance(this);

        // The banner is shown only to non-premium users with an ad level below 100.
        if (AnalyticsApplication.getInstance().isVip() == false &&
                AnalyticsApplication.getInstance().getAdLevel() < 100) {

            //show banner ad
            BannerAd bannerAd = new BannerAd("YOUR_BANNER_AD_UNIT_ID",
                    this, AppUtils.AdSizeMode.Anchored, 0);

            //Place banner on screen
            RelativeLayout relativeLayout = findViewById(IdRes.ad_container);
            // The container height is forced only when the banner reports a positive height;
            // otherwise the layout's own height is kept.
            if (bannerAd.getAdHeight() > 0) {
                relativeLayout.getLayoutParams().height = bannerAd.getAdHeight();
            }
            relativeLayout.addView(bannerAd.getAdView());

        }

        // The interstitial is always created, even for VIP users, because SuperLike and onAdClosed
        // rely on it.
        this.interstitialAd = new InterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", this);
        this.interstitialAd.addObserver(this.adObserver);

        final ImageButton backBtn = findViewById(IdRes.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserDetailActivity.this.finish();
            }
        });

        // Java matches the named cases first, whatever their order in the source, so "default"
        // covers any other mode. Only the default and ILIKE modes preload an ad, since those are
        // the only modes that keep the superlike button visible.
        switch(this.mode)
        {
            default:
            {
                ((ImageButton) this.findViewById(IdRes.dislike_button)).setVisibility(View.GONE);
                this.loadInterstitial();
                break;
            }
            case "LIKEME":
            {
                ((ImageButton) this.findViewById(IdRes.dislike_button)).setVisibility(View.GONE);
                ((ImageButton) this.findViewById(IdRes.superlike_button)).setVisibility(View.GONE);
                break;
            }
            case "ILIKE":
            {
                ((ImageButton) this.findViewById(IdRes.like_button)).setVisibility(View.GONE);
                this.loadInterstitial();
                break;
            }
            case "RANK":
            {
                ((ImageButton) this.findViewById(IdRes.dislike_button)).setVisibility(View.GONE);
                ((ImageButton) this.findViewById(IdRes.like_button)).setVisibility(View.GONE);
                ((ImageButton) this.findViewById(IdRes.superlike_button)).setVisibility(View.GONE);
                break;
            }

        }

        ImageView imageView = findViewById(IdRes.user_picture);
        // Caps the picture height at the screen width, so the picture is at most square in height.
        imageView.setMaxHeight(AppUtils.getScreenWidth(this));
        gpsHelper = new LocationHelper(this);
        // Records that the viewer visited this profile, using the singleton's imei rather than the
        // intent extra.
        new VisitTask().execute(userImei, AnalyticsApplication.getInstance().getImei());
        this.loadUserProfile();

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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the location request code is handled; the grant results go straight to the helper.
        switch (requestCode) {

            // request code of the location permission
            case 44:

                gpsHelper.onPermissionResult(grantResults);
                break;

        }

    }

    /**
     * Rows are refreshed and location is rechecked on every resume, which also covers returning
     * from the settings screens opened by OpenGPS and OpenLocation.
     */
    @Override
    protected void onResume() {

        this.refreshToggleViews();
        gpsHelper.checkLocationSetup();
        super.onResume();
    }

    /**
     * Exactly one of the city, location-denied and GPS-disabled views is visible after the noGPS,
     * denied or ok branches. A missing permission leaves the views unchanged and only asks for the
     * permission.
     */
    @Override
    public void onLocationError(LocationHelper.LocationStatus result) {

        if(result == LocationHelper.LocationStatus.noGPS)
        {
            this.findViewById(IdRes.user_city).setVisibility(View.GONE);
            this.findViewById(IdRes.location_denied).setVisibility(View.GONE);
            this.findViewById(IdRes.gps_disabled).setVisibility(View.VISIBLE);
        }
        else if(result == LocationHelper.LocationStatus.noPermission)
        {
            gpsHelper.requestLocationPermission();
        }
        else if(result == LocationHelper.LocationStatus.denied)
        {
            this.findViewById(IdRes.user_city).setVisibility(View.GONE);
            this.findViewById(IdRes.location_denied).setVisibility(View.VISIBLE);
            this.findViewById(IdRes.gps_disabled).setVisibility(View.GONE);
        }
        else      // ok
        {
            this.findViewById(IdRes.user_city).setVisibility(View.VISIBLE);
            this.findViewById(IdRes.location_denied).setVisibility(View.GONE);
            this.findViewById(IdRes.gps_disabled).setVisibility(View.GONE);
            // A granted result is passed in so the helper follows its normal granted path and
            // fetches the location, which then arrives in onLocationReceived.
            gpsHelper.onPermissionResult(new int[]{PackageManager.PERMISSION_GRANTED});
        }

    }


}
