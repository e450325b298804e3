/*
 * Shows nearby users one card at a time and lets the viewer like, dislike, superlike or report
 * each one, by buttons or by swiping the card. Location setup is rechecked on every resume. When
 * LocationHelper reports a status other than noGPS, noPermission or denied and no user is on the
 * card, loadNextUser starts a download, and onShowUser fills the card and re-enables the action
 * buttons. Each vote hides the buttons, so taps and swipes are ignored until the next user is
 * shown, and the reaction and chat callbacks load the next user. A superlike first passes a daily
 * limit check and an interstitial, whose observer then sends it; other interstitials appear every
 * adFrequency users.
 */
package com.jaltelin.gay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.ads.BannerAd;
import app.ads.InterstitialAd;

import app.dialogs.ChatRequestDialogFragment;
import app.dialogs.ReportDialogFragment;

import app.model.FieldUpdate;
import app.model.NearbyUser;

import app.net.NearestDownloadTask;
import app.net.ReportUserTask;
import app.net.SetLocationTask;
import app.net.SuperLikeTask;
import app.net.VoteTask;

import app.integrity.AppUtils;
import app.integrity.LocationHelper;
import app.integrity.SwipeGestureListener;
import app.integrity.ThresholdChecks;

public class ChatNearestActivity extends DrawerActivity implements ReportDialogFragment.ReportListener, SwipeGestureListener.SwipeListener,
        LocationHelper.LocationCallback{

    /**
     * imei is the viewer's own id from the launching intent. userImei, userName and userPic
     * describe the user on the card, and userImei is set to empty when no user was found.
     */
    private String imei, userImei, userName;
    private Integer desiredSex;
    private Bitmap userPic;
    /**
     * shownCount counts users displayed since onCreate. adFrequency, read from the application, is
     * the spacing between near interstitials and is used as a modulus divisor, so it must not be
     * zero.
     */
    private int shownCount, adFrequency;
    private InterstitialAd nearAdLoader, symAdLoader;

    private SwipeGestureListener swipeHandler;
    /**
     * Gate for the card's touch listener: while false the card ignores touches. It is set together
     * with the action buttons' visibility.
     */
    private boolean actionsEnabled;
    /**
     * Consecutive empty results since the last resume; automatic reloading stops once this reaches
     * 6.
     */
    int noUserCount = 0;
    /**
     * The card's laid-out position, restored after each drag, and its current tilt in degrees.
     */
    float cardStartX, cardStartY, cardRotation = 0;
    ImageView likeImage, dislikeImage;
    RelativeLayout cardLayout;

    private LocationHelper locationHelper;

    /**
     * Re-enables voting and the report menu; called when a user is shown or when a superlike is
     * refused by the daily limit.
     */
    private void showActionButtons(){
        actionsEnabled = true;
        findViewById(R.id.like_button).setVisibility(View.VISIBLE);
        findViewById(R.id.dislike_button).setVisibility(View.VISIBLE);
        findViewById(R.id.superlike_button).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the superlike interstitial reports back. Whatever the outcome, a fresh ad is
     * loaded for the next superlike and the superlike is sent, so it goes out even when the ad did
     * not report "ok"; only an "ok" outcome is logged.
     */
    private void onSymAdUpdate(Observable obs, Object arg) {
        if(arg.equals("ok")){
            Bundle params = new Bundle();
            params.putString("on_activity", "nearest_show");
            analytics.logEvent("InterstitialSymp", params);
        }
        loadSymAd();
        sendSuperLike();
    }

    /**
     * Shows the placeholder drawable and clears the name before the download starts, so the
     * previous user is off screen while the next one loads. The request carries the wanted sex,
     * the viewer's id and the device locale as a language tag.
     */
    private void loadNextUser() {
        ImageView userImage = findViewById(R.id.imageView);
        userImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        com.bumptech.glide.Glide.with(this).load(R.drawable.rep).into(userImage);
        TextView userLabel = findViewById(R.id.labelTextView);
        userLabel.setText("");
        new NearestDownloadTask(this).execute(desiredSex.toString(),imei, java.util.Locale.getDefault().toLanguageTag());
    }

    /**
     * Glide loads the bitmap at its original size and wraps it in a drawable with the corner
     * radius from resources. Returns early if the activity is finishing or the image view is
     * missing.
     */
    private void setProfileImage(Bitmap photo, ImageView.ScaleType scaleType) {
        ImageView userImage = findViewById(R.id.imageView);
        if (isFinishing() || userImage == null)
            return;
        userImage.setScaleType(scaleType);

        com.bumptech.glide.Glide.with(this).asBitmap().load(photo)
                .apply(new com.bumptech.glide.request.RequestOptions().override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL))
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(userImage){
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition){
                        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedBitmapDrawable =
                                androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(), resource);
                        final float cornerRadius = getResources().getDimensionPixelSize(R.dimen.ms_main_view_corner_radius);
                        roundedBitmapDrawable.setCornerRadius(cornerRadius);
                        userImage.setImageDrawable(roundedBitmapDrawable);
                    }
                });
    }

    private void loadSymAd(){
        symAdLoader.load();
    }

    /**
     * Sends the superlike for the user on the card (userImei) from the viewer (imei).
     */
    private void sendSuperLike(){
        new SuperLikeTask(this).execute(userImei, imei);
    }

    private void loadNearAd(){
        nearAdLoader.load();
    }

    /**
     * The observers are kept as fields so that the same instances are registered with the two ad
     * loaders in onCreate.
     */
    private final Observer nearAdObserver = this::onNearAdUpdate;

    private final Observer symAdObserver = this::onSymAdUpdate;

    /**
     * Called before every vote, so a second tap or swipe cannot send another vote for the same
     * user; onSwipe and onTap check the like button's visibility for this.
     */
    private void hideActionButtons(){
        actionsEnabled = false;

        findViewById(R.id.like_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.dislike_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.superlike_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.menu_button).setVisibility(View.INVISIBLE);
    }

    /**
     * view may be null, since the swipe, menu and report paths call this directly. The vote goes
     * out as the string "False"; Like sends "True".
     */
    public void DisLike(View view){
        hideActionButtons();
        new VoteTask(this).execute(userImei, imei, "False");
    }

    public void OpenGPS(View view){
        locationHelper.openLocationSettings();
    }

    public void OpenLocation(View view){
        locationHelper.openAppSettings();
    }

    public void Like(View view){
        hideActionButtons();
        new VoteTask(this).execute(userImei, imei, "True");
    }

    /**
     * The buttons are hidden first. If the daily limit check reports a penalty, they come back
     * along with a toast; otherwise the superlike interstitial is shown and its observer sends the
     * superlike.
     */
    public void SuperLike(View view){
        hideActionButtons();
        ThresholdChecks.checkSuperlikeLimit(new ThresholdChecks.SuperlikeLimitListener() {
            @Override
            public void onResult(boolean isPenalty) {
                if(!isPenalty)
                    symAdLoader.show();
                else{
                    android.widget.Toast.makeText(ChatNearestActivity.this, "Superlike: " + getString(R.string.the_day_lim_reached), android.widget.Toast.LENGTH_LONG).show();
                    Bundle params = new Bundle();
                    params.putBoolean("limit", true);
                    analytics.logEvent("superlike", params);
                    showActionButtons();
                }
            }
        });
    }

    /**
     * Only logs a shown ad; no reload happens here, because onShowUser calls loadNearAd one user
     * ahead of each show.
     */
    private void onNearAdUpdate(Observable obs, Object arg){
        if(arg.equals("ok")){
            Bundle params = new Bundle();
            params.putBoolean("ad_cycling", true);
            analytics.logEvent("InterstitialNear", params);
        }
    }

    /**
     * The item_report entry opens the report dialog; any other item in the menu dislikes the user,
     * which moves the card on.
     */
    public void MenuReport(View view){
        android.widget.PopupMenu popup = new android.widget.PopupMenu(this, findViewById(R.id.menu_button));
        android.view.MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.pop, popup.getMenu());

        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                if(item.getItemId()==R.id.item_report){
                    androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                    ReportDialogFragment reportDialog = new ReportDialogFragment();
                    reportDialog.show(fm, "fragment_edit_name");
                }
                else{
                    DisLike(view);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * -1 means the user was already reported, so only a short toast appears. Any other value
     * dislikes the user to move the card on and logs the report.
     */
    public void onReportResult(int response){
        if (response != -1) {
            DisLike(null);
            Bundle params = new Bundle();
            params.putString("imei", imei);
            params.putString("desired_sex", desiredSex.toString());
            analytics.logEvent("report_user", params);
        } else {
            Toast.makeText(this, "Already Signaled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the chosen flag for the user on the card; if starting the task throws, a short "Error"
     * toast is shown instead.
     */
    @Override
    public void onReportSubmitted(String flagType){
        try{
            new ReportUserTask(this).execute(userImei, imei, flagType);
        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * desiredSex from the intent defaults to -1 and is replaced in onResume by the application's
     * setting. The buttons are hidden at the end, so nothing can be voted before the first user
     * arrives, and the superlike ad is preloaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        imei = intent.getStringExtra("Phonesex.MESSAGE");
        desiredSex = intent.getIntExtra("SESSO", -1);
        View view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_chat_nearest, null, false);
        this.contentFrame.addView(view, 0);

        shownCount = 0;
        adFrequency = AnalyticsApplication.getInstance().getAdInterval();
        // The banner appears only for non-VIP users whose ad level is below 100. The footer height
        // is set only when the banner reports a positive height.
        if(!AnalyticsApplication.getInstance().isVip() && AnalyticsApplication.getInstance().getAdLevel() < 100) {
            BannerAd bannerAd = new BannerAd("YOUR_BANNER_AD_UNIT_ID", this, AppUtils.AdSizeMode.Anchored, 0);
            RelativeLayout layout = findViewById(R.id.ad_footer);
            if(bannerAd.getAdHeight() > 0)
                layout.getLayoutParams().height = bannerAd.getAdHeight();
            layout.addView(bannerAd.getAdView());
        }

        nearAdLoader = new InterstitialAd("YOUR_NEAREST_INTERSTITIAL_AD_UNIT_ID", this);
        nearAdLoader.addObserver(nearAdObserver);
        symAdLoader = new InterstitialAd("YOUR_SYMPATHY_INTERSTITIAL_AD_UNIT_ID", this);
        symAdLoader.addObserver(symAdObserver);

        likeImage = findViewById(R.id.like_image);
        dislikeImage = findViewById(R.id.dislike_image);
        cardLayout = findViewById(R.id.card_layout);
        // The card's start position is read once it is laid out. onMove and onTouchUp measure
        // offsets from it and restore it.
        cardLayout.post(() -> {
            cardStartX = cardLayout.getX();
            cardStartY = cardLayout.getY();
        });
        swipeHandler = new SwipeGestureListener(this, this);
        cardLayout.setOnTouchListener(cardTouchListener);
        actionsEnabled = true;
        locationHelper = new LocationHelper(this);
        hideActionButtons();
        loadSymAd();
    }

    /**
     * Reverse-geocodes one address and uses its locality, falling back to the sub-admin area, as
     * the city that is stored and sent with the coordinates. Any failure, including an empty
     * address list that throws on get(0), is only logged as a set_position error.
     */
    @Override
    public void onLocationReceived(android.location.Location loc) {
        try{
            List<android.location.Address> addressList = new android.location.Geocoder(this, java.util.Locale.getDefault())
                    .getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            String region = addressList.get(0).getLocality();
            if(region == null || region.isEmpty())
                region = addressList.get(0).getSubAdminArea();
            AnalyticsApplication.getInstance().setCity(region);
            new SetLocationTask(this).execute(loc.getLatitude() + "", loc.getLongitude() + "", AnalyticsApplication.getInstance().getImei(), region);
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            analytics.logEvent("set_position", params);
        }
    }

    /**
     * Opens the detail screen for the card's user only while the like button is visible, that is
     * while a user is shown and no vote is pending.
     */
    @Override
    public void onTap(){
        if(findViewById(R.id.like_button).getVisibility() == View.VISIBLE){
            Bundle params = new Bundle();
            params.putString("on_activity", "nearest_show");
            params.putString("imei", imei);
            params.putInt("desired_sex", AnalyticsApplication.getInstance().getDesiredSex());
            analytics.logEvent("details_show", params);
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("USERIMEI", userImei);
            intent.putExtra("MODE", "RANK");
            intent.putExtra("Phonesex.MESSAGE", imei);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Refreshes the wanted sex from the application, resets the empty-result retry count and
     * rechecks the location setup on every return to the screen.
     */
    @Override
    protected void onResume() {
        navigationView.setCheckedItem(R.id.users_menu_id);
        desiredSex = AnalyticsApplication.getInstance().getDesiredSex();
        noUserCount = 0;
        locationHelper.checkLocationSetup();
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 44 is the location permission request
        if (requestCode == 44) {
            locationHelper.onPermissionResult(grantResults);
        }
    }

    /**
     * noGPS shows the empty-location panel, noPermission asks for the permission, and denied shows
     * the GPS-disabled panel. Any other status restores the card, passes a granted result to the
     * helper, and loads a user only when none is on the card, so a repeated status does not skip
     * the current user.
     */
    @Override
    public void onLocationError(LocationHelper.LocationStatus status) {
        if(status == LocationHelper.LocationStatus.noGPS){
            findViewById(R.id.labelTextView).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
            findViewById(R.id.empty_loc_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.gps_disabled_layout).setVisibility(View.GONE);
        } else if (status == LocationHelper.LocationStatus.noPermission){
            locationHelper.requestLocationPermission();
        } else if (status == LocationHelper.LocationStatus.denied) {
            findViewById(R.id.labelTextView).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
            findViewById(R.id.empty_loc_layout).setVisibility(View.GONE);
            findViewById(R.id.gps_disabled_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.labelTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_loc_layout).setVisibility(View.GONE);
            findViewById(R.id.gps_disabled_layout).setVisibility(View.GONE);
            locationHelper.onPermissionResult(new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            if(userImei == null || userImei.equals("")){
                loadNextUser();
            }
        }
    }

    /**
     * A null result means no user came back.
     */
    public void onShowUser(NearbyUser result){

        if(result != null) {
            // A user without a photo, or a photo that cannot be set, shows the bundled no_photo
            // image. When setting the photo throws, userPic keeps the previous value.
            try {
                if (result.getPhoto() != null) {
                    setProfileImage(result.getPhoto(), ImageView.ScaleType.CENTER_CROP);
                } else {
                    setProfileImage(android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.no_photo), ImageView.ScaleType.CENTER_CROP);
                }
                userPic = result.getPhoto();
            } catch (Exception e) {
                setProfileImage(android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.no_photo), ImageView.ScaleType.CENTER_CROP);
            }
            userImei = result.getImei();
            userName = result.getUsername();

            TextView userLabel = findViewById(R.id.labelTextView);
            userLabel.setText(result.getUsername() + ", " + result.getAge());
            showActionButtons();
            // The near ad is loaded one user before it is shown. With adFrequency 5: when
            // shownCount is 3, (3+2)%5 is 0, so the ad loads and the count becomes 4. On the next
            // user the count becomes 5, and because 5%5 is 0 the ad shows.
            if((shownCount + 2) % adFrequency == 0) {
                loadNearAd();
            }
            shownCount++;
            if(shownCount % adFrequency == 0) {
                nearAdLoader.show();
            }
        }
        else{
            // The card is cleared and userImei emptied, so a later location callback loads again.
            // The first empty result triggers a retry; after the sixth in a row a "No connection"
            // toast appears and loading stops until onResume resets the count.
            TextView userLabel = findViewById(R.id.labelTextView);
            userLabel.setText("No user found");
            ((ImageView)findViewById(R.id.imageView)).setImageBitmap(null);
            hideActionButtons();
            userImei = "";
            noUserCount++;
            if(noUserCount < 6){
                loadNextUser();
            }
            else{
                android.widget.Toast.makeText(this, "No connection", android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * fieldUpdate.key picks the event name. Value -1 is logged as an error, and value 100 opens
     * the match dialog with the current user's picture, name and id, which are read before
     * loadNextUser replaces them. The next user loads in every case, including a null update,
     * because exceptions in between are swallowed.
     */
    public void onReactionResult(FieldUpdate fieldUpdate){
        if(fieldUpdate != null) {
            String eventName = "like".equals(fieldUpdate.key) ? "like" : "dislike";
            try {
                if (fieldUpdate.value != -1) {
                    Bundle params = new Bundle();
                    params.putString("imei", imei);
                    params.putString("desired_sex", desiredSex.toString());
                    params.putString("on_activity", "nearest_show");
                    analytics.logEvent(eventName, params);
                    if (fieldUpdate.value == 100) {
                        ChatRequestDialogFragment dlg = new ChatRequestDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userpic", userPic);
                        bundle.putString("username", userName);
                        bundle.putString("userimei", userImei);
                        dlg.setArguments(bundle);
                        dlg.show(getFragmentManager(), "DialogIsMatch");
                    }
                } else {
                    Bundle params = new Bundle();
                    params.putBoolean("error", true);
                    analytics.logEvent(eventName, params);
                }
            } catch (Exception e) {
            }
        }
        loadNextUser();
    }

    /**
     * "ok" opens the chat screen with the card's user. Any other string is shown to the viewer and
     * logged as a superlike error, and the next user loads in every case.
     */
    public void onChatResult(String result){
        try {
            if(result.equals("ok") ) {
                Intent intent = new Intent(this, PhoneSexActivity.class);
                intent.putExtra("USERIMEI", userImei);
                intent.putExtra("Phonesex.MESSAGE", imei);
                intent.putExtra("UTENTE", userName);
                startActivity(intent);
                analytics.logEvent("chat_show", null);
            }
            else {
                Bundle params = new Bundle();
                params.putBoolean("error", true);
                analytics.logEvent("superlike", params);
                android.widget.Toast.makeText(this, result, android.widget.Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            android.widget.Toast.makeText(this, "Error", android.widget.Toast.LENGTH_LONG).show();
        }
        loadNextUser();
    }

    /**
     * -1 marks a failed save; both outcomes are logged under set_position.
     */
    public void onPositionSaved(Integer result){
        if(result != -1) {
            Bundle params = new Bundle();
            params.putString("imei", imei);
            params.putString("desired_sex", desiredSex.toString());
            analytics.logEvent("set_position", params);
        } else {
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            analytics.logEvent("set_position", params);
        }
    }

    /**
     * Only the horizontal offset moves the card. A positive dX shows the like indicator and sets a
     * +10 degree tilt; a zero or negative dX shows the dislike indicator and sets -10 degrees.
     */
    @Override
    public void onMove(float dX, float dY) {
        if(dX > 0){
            likeImage.setAlpha(1f);
            dislikeImage.setAlpha(0f);
            cardRotation = 10f;
        } else {
            likeImage.setAlpha(0f);
            dislikeImage.setAlpha(1f);
            cardRotation = -10f;
        }
        cardLayout.setX(cardStartX + dX);
        cardLayout.setRotation(cardRotation);
    }

    /**
     * Swipes vote only while the like button is visible, so a swipe during a pending vote is
     * ignored.
     */
    @Override
    public void onSwipe(int direction) {
        ImageButton likeButton = findViewById(R.id.like_button);
        switch (direction) {
            case 4: // like gesture
                if(likeButton.getVisibility() == View.VISIBLE)
                    Like(null);
                break;
            case 3: // dislike gesture
                if(likeButton.getVisibility() == View.VISIBLE)
                    DisLike(null);
                break;
        }
    }

    /**
     * Returns the card to its stored start position and zero tilt and hides both indicators,
     * whether or not the swipe voted.
     */
    @Override
    public void onTouchUp() {
        cardLayout.setX(cardStartX);
        cardRotation = 0f;
        cardLayout.setRotation(0f);
        cardLayout.setY(cardStartY);
        likeImage.setAlpha(0f);
        dislikeImage.setAlpha(0f);
    }

    @Override
    public void onDoubleTapped() {

    }

    /**
     * While actions are disabled, the listener returns false and leaves the touch unhandled;
     * otherwise it returns the inverse of the gesture handler's result.
     */
    View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, android.view.MotionEvent motionEvent) {
            if (!actionsEnabled) {
                return false;
            }
            return !swipeHandler.handleTouch(motionEvent);
    }
    };
}
