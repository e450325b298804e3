/*
 * Shows one user at a time on a swipeable card and sends the viewer's like, dislike, superlike or
 * report on that user through background tasks started with this activity. loadNextUser starts a
 * download, and onUserLoaded shows the user and reveals the action buttons. A tap or swipe hides
 * the buttons again and starts a task; onLikeResult and onSuperLikeResult each end by loading the
 * next user. The actionsEnabled flag and the like button's visibility are the shared state that
 * gates taps, swipes and card touches. Interstitials are preloaded on a schedule tied to
 * adInterval, and a superlike is only sent after its interstitial reports an event.
 */
package com.jaltelin.gay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import app.ads.BannerAd;
import app.ads.InterstitialAd;
import app.dialogs.ChatRequestDialogFragment;
import app.dialogs.ReportDialogFragment;
import app.integrity.AppUtils;
import app.integrity.SwipeGestureListener;
import app.integrity.ThresholdChecks;
import app.model.FieldUpdate;
import app.model.IpLocation;
import app.model.NearbyUser;
import app.net.IpLocationTask;
import app.net.RandomDownloadTask;
import app.net.ReportUserTask;
import app.net.SetLocationTask;
import app.net.SuperLikeTask;
import app.net.VoteTask;
import app.res.AnimIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;

import java.util.Observable;
import java.util.Observer;

public class ChatActivity extends DrawerActivity
        implements ReportDialogFragment.ReportListener,
        SwipeGestureListener.SwipeListener {

    /**
     * Viewer id from the "Phonesex.MESSAGE" extra; passed to every task after the partner id.
     */
    private String myImei;
    /**
     * Set to the empty string when no user loads; onResume treats null or empty as no card shown
     * and loads one.
     */
    private String partnerImei;
    private String partnerName;
    /**
     * Starts from the "SESSO" extra, defaulting to -1, and is replaced in onResume by the app-wide
     * value; its toString() is sent to tasks and analytics.
     */
    private Integer desiredSex;

    /**
     * Photo of the user on the card, or null when that user has none; handed to the match dialog.
     */
    private Bitmap partnerPicture;
    /**
     * Counts empty download results; reset only in onResume, so loading a user does not clear it.
     */
    int failedLoadCount = 0;
    private InterstitialAd likeAd;
    private InterstitialAd superLikeAd;
    /**
     * Kept in step with the action buttons' visibility; while false, cardTouchListener lets card
     * touches through.
     */
    private boolean actionsEnabled;
    private int shownCount;
    /**
     * Used as a modulus in onUserLoaded, so it must be non-zero.
     */
    private int adInterval;
    /**
     * Held in fields so the same Observer instances stay registered with the two ads.
     */
    private final Observer likeAdObserver = (observable, arg) -> onInterstitialUpdate(observable, arg);
    private final Observer superLikeAdObserver = (observable, arg) -> onSuperLikeAdEvent(observable, arg);
    private SwipeGestureListener swipeHelper;
    private void showActionButtons(){
        actionsEnabled = true;
        ((ImageButton) findViewById(IdRes.like_button)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(IdRes.dislike_button)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(IdRes.superlike_button)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(IdRes.report_button)).setVisibility(View.VISIBLE);
    }

    /**
     * Any event from superLikeAd sends the superlike and reloads the ad; only "ok" is logged, so a
     * superlike is still sent when the ad does not show.
     */
    private void onSuperLikeAdEvent(Observable observable, Object arg) {
        if (arg.equals("ok")) {
            Bundle params = new Bundle();
            params.putString("on_activity", "find_show");
            analytics.logEvent("InterstitialSymp", params);
        }
        loadSuperLikeAd();
        sendSuperLike();
    }

    ImageView likeOverlay, dislikeOverlay;
    /**
     * Shows the placeholder and clears the name line before starting RandomDownloadTask with the
     * desired sex and the viewer id.
     */
    private void loadNextUser() {
        ImageView img;
        img = findViewById(IdRes.partner_picture);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(DrawableIds.loading_placeholder).into(img);
        ((TextView) findViewById(IdRes.partner_info)).setText("");
        new RandomDownloadTask(this).execute(desiredSex.toString(), myImei);
    }
    /**
     * Skipped when the activity is finishing or the view is missing. onResourceReady is overridden
     * so the image view gets a rounded drawable with the dimension's corner radius instead of the
     * plain bitmap.
     */
    private void showPartnerPicture(final Bitmap bitmap, ImageView.ScaleType scaleType) {
        final ImageView img = findViewById(IdRes.partner_picture);
        if (!this.isFinishing() && img != null) {
            img.setScaleType(scaleType);
            Glide.with(this)
                    .asBitmap()
                    .load(bitmap)
                    .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                    .into(new BitmapImageViewTarget(img) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            rounded.setCornerRadius(getResources().getDimensionPixelSize(DimenIds.picture_corner_radius));
                            img.setImageDrawable(rounded);
                        }
                    });

        }
    }
    /**
     * Argument order is partner id, then viewer id, as in VoteTask.
     */
    private void sendSuperLike() {
        new SuperLikeTask(ChatActivity.this).execute(partnerImei,myImei);
    }
    /**
     * Only logs; the like ad is reloaded from onUserLoaded, not from this event.
     */
    private void onInterstitialUpdate(Observable observable, Object arg) {
        if (arg.equals("ok")) {
            Bundle p = new Bundle();
            p.putBoolean("ad_cycling", true);
            analytics.logEvent("InterstitialFind", p);
        }
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout, so the card does not shift.
     */
    private void hideActionButtons(){
        actionsEnabled = false;
        ((ImageButton) findViewById(IdRes.like_button)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(IdRes.dislike_button)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(IdRes.superlike_button)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(IdRes.report_button)).setVisibility(View.INVISIBLE);

    }
    // preloads the interstitial so it is ready when it has to be shown
    private void loadLikeAd() {
        likeAd.load();
    }
    // preloads the interstitial so it is ready when it has to be shown
    private void loadSuperLikeAd() {
        superLikeAd.load();
    }

    /**
     * Double taps are ignored on this screen.
     */
    @Override
    public void onDoubleTapped() {}

    /**
     * Called with a vote outcome whose key picks the event name. A value of -1 logs an error and
     * nothing else; a value of 100 opens the match dialog with the current partner's picture, name
     * and id. Exceptions are swallowed, and the next user is loaded in every case, including a
     * null outcome.
     */
    public void onLikeResult(FieldUpdate outcome) {
        String eventName;
        if(outcome != null) {
            eventName = "like".equals(outcome.key) ? "like" : "dislike";
            try {
                if(outcome.value != -1) {
                    Bundle params = new Bundle();
                    params.putString("imei", this.myImei);
                    params.putString("desired_sex", this.desiredSex.toString());
                    params.putString("on_activity", "find_show");

                    analytics.logEvent(eventName, params);

                    if (outcome.value == 100) {
                        ChatRequestDialogFragment chatReqDialog = new ChatRequestDialogFragment();
                        Bundle bnd = new Bundle();
                        bnd.putParcelable("userpic", this.partnerPicture);
                        bnd.putString("username", this.partnerName);
                        bnd.putString("userimei", this.partnerImei);
                        chatReqDialog.setArguments(bnd);
                        chatReqDialog.show(getFragmentManager(), "DialogIsMatch");
                    }
                }
                else{
                    Bundle params = new Bundle();
                    params.putBoolean("error", true);
                    analytics.logEvent(eventName, params);
                }
            } catch (Exception ignored) {

            }
        }
        loadNextUser();
    }

    /**
     * Hides the buttons first so no second vote can start before the next user is shown; "False"
     * marks a dislike.
     */
    public void DisLike(View view) {
        hideActionButtons();

        new VoteTask(this).execute(this.partnerImei, this.myImei, "False");
    }
    /**
     * A non-null user is drawn, stored and made actionable. For the ad schedule with adInterval 5:
     * the 4th card sees (3+2)%5==0 and loads the ad, and the 5th card raises shownCount to 5 and
     * shows it. So each ad is loaded one card before it is shown. A null result clears the card
     * and retries; failedLoadCount reaches 1 to 5 with a retry each time, and the 6th failure
     * shows "No connection" and stops.
     */
    public void onUserLoaded(NearbyUser result) {
        if(result != null) {
            try {
                if(result.getPhoto() != null) {
                    showPartnerPicture(result.getPhoto(), ImageView.ScaleType.CENTER_CROP);
                } else {
                    // A user without a photo gets the bundled default picture.
                    showPartnerPicture(BitmapFactory.decodeResource(getResources(), DrawableIds.default_picture), ImageView.ScaleType.CENTER_CROP);
                }
                // Stored after display so the match dialog in onLikeResult can reuse it, null for
                // a user without a photo. If showing it throws, the default picture is shown and
                // this field keeps the previous user's bitmap.
                this.partnerPicture =result.getPhoto();
            } catch (Exception e) {
                showPartnerPicture(BitmapFactory.decodeResource(getResources(), DrawableIds.default_picture), ImageView.ScaleType.CENTER_CROP);
            }

            // Partner id and name are stored even if the picture failed, so votes and the match
            // dialog use this user.
            this.partnerImei = result.getImei();
            this.partnerName = result.getUsername();
            ((TextView) findViewById(IdRes.partner_info)).setText(result.getUsername() + ", " + result.getAge());

            showActionButtons();
            if ((shownCount + 2) % adInterval == 0) {
                loadLikeAd();
            }
            shownCount++;
            if(shownCount % adInterval == 0) {
                likeAd.show();
            }
        }
        else{
            ((TextView) findViewById(IdRes.partner_info)).setText("No user found");
            ((ImageView) findViewById(IdRes.partner_picture)).setImageBitmap(null);
            hideActionButtons();
            // Empty id lets onResume start a fresh load after this failure.
            this.partnerImei = "";
            failedLoadCount++;
            if(failedLoadCount < 6) {
                loadNextUser();
            } else {
                Toast.makeText(this, "No connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as DisLike, with "True" marking a like.
     */
    public void Like(View view) {
        hideActionButtons();

        new VoteTask(this).execute(this.partnerImei, this.myImei, "True");
    }

    /**
     * Builds a popup anchored to the report button. The report item opens ReportDialogFragment,
     * whose submission arrives in onReportSubmitted. Any other item is treated as a dislike of the
     * current user.
     */
    public void MenuReport(View view) {
        PopupMenu popup = new PopupMenu(this, findViewById(IdRes.report_button));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(MenuIds.report_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == IdRes.action_report) {
                    FragmentManager fm = getSupportFragmentManager();
                    ReportDialogFragment reportDialog = new ReportDialogFragment();
                    reportDialog.show(fm, "fragment_edit_name");
                } else {
                    DisLike(view);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Buttons are hidden while the limit check runs. If not blocked, the superlike interstitial is
     * shown and its observer sends the superlike; if blocked, the user is told, the limit is
     * logged and the buttons come back.
     */
    public void SuperLike(View view) {
        hideActionButtons();

        ThresholdChecks.checkSuperlikeLimit(new ThresholdChecks.SuperlikeLimitListener() {
            @Override
            public void onResult(boolean blocked) {
                if(!blocked) {
                    superLikeAd.show();
                } else {
                    Toast.makeText(ChatActivity.this, "Superlike: " + getString(StringIds.superlike_limit), Toast.LENGTH_LONG).show();
                    Bundle params = new Bundle();
                    params.putBoolean("limit", true);
                    analytics.logEvent("superlike", params);
                    showActionButtons();
                }
            }
        });
    }

    /**
     * A visible like button means a user is on the card and no vote is pending; only then is the
     * detail screen opened, in "RANK" mode for the current partner.
     */
    @Override
    public void onTap() {
        if(((ImageButton) findViewById(IdRes.like_button)).getVisibility() == View.VISIBLE) {
            Bundle p = new Bundle();
            p.putString("on_activity", "find_show");
            p.putString("imei", myImei);
            p.putInt("desired_sex", AnalyticsApplication.getInstance().getDesiredSex());

            analytics.logEvent("details_show", p);
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("USERIMEI", this.partnerImei);
            intent.putExtra("MODE", "RANK");
            intent.putExtra("Phonesex.MESSAGE", this.myImei);
            startActivity(intent);
            overridePendingTransition(AnimIds.enter_anim, AnimIds.exit_anim);
        }
    }

    public void OpenLocation(View view) {

    }

    public void OpenGPS(View view) {
    }

    /**
     * Sends partner id, viewer id and the report text; the outcome arrives in onReportResult.
     */
    @Override
    public void onReportSubmitted(String message) {
        try {
            new ReportUserTask(this).execute(this.partnerImei, myImei, message);
        } catch (Exception  ignored) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only deltaX is used. For example, deltaX 40 moves the card to cardStartX + 40, tilts it 10
     * degrees and shows the like overlay. A deltaX of 0 or less shows the dislike overlay with a
     * -10 degree tilt.
     */
    @Override
    public void onMove(final float deltaX, final float deltaY) {
        if(deltaX > 0) {
            likeOverlay.setAlpha(1);
            dislikeOverlay.setAlpha(0);
            cardRotation = 10;
        } else {
            likeOverlay.setAlpha(0);
            dislikeOverlay.setAlpha(1);
            cardRotation = -10;
        }
        cardLayout.setX(cardStartX + deltaX);
        cardLayout.setRotation(cardRotation);
    }
    RelativeLayout cardLayout;
    /**
     * Start position captured after layout in onCreate; onMove and onTouchUp measure from it.
     */
    float cardStartX, cardStartY, cardRotation = 0;
    /**
     * Acts only while the like button is visible, so a swipe during a pending vote does nothing;
     * codes other than 4 and 3 are ignored.
     */
    @Override
    public void onSwipe(int direction) {
        ImageButton likeButton = findViewById(IdRes.like_button);
        // direction codes as reported by SwipeGestureListener
        switch (direction) {
            case 4:

                if (likeButton.getVisibility() == View.VISIBLE) {
                    Like(null);
                }
                break;
            case 3:
                if (likeButton.getVisibility() == View.VISIBLE) {
                    DisLike(null);
                }
                break;
        }
    }

    /**
     * The layout is inflated into contentFrame before any findViewById here, since every view used
     * below lives in it. The banner is added only for non-VIP users with an ad level under 100,
     * and its height is applied only when positive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        myImei = intent.getStringExtra("Phonesex.MESSAGE");
        desiredSex = intent.getIntExtra("SESSO", -1);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =  inflater.inflate(LayoutIds.activity_chat, null,false);
        contentFrame.addView(v,0);
        shownCount = 0;
        adInterval = AnalyticsApplication.getInstance().getAdInterval();
        if (!AnalyticsApplication.getInstance().isVip() && AnalyticsApplication.getInstance().getAdLevel() < 100) {
            BannerAd bannerAd = new BannerAd("ca-app-pub-0000000000000000/0000000001", this, AppUtils.AdSizeMode.Anchored, 0);
            RelativeLayout bannerLayout = this.findViewById(IdRes.banner_container);
            if (bannerAd.getAdHeight() > 0) {
                bannerLayout.getLayoutParams().height = bannerAd.getAdHeight();
            }
            bannerLayout.addView(bannerAd.getAdView());
        }
        // Both interstitials are created and observed here; only the superlike one is loaded now,
        // and the like one waits for the adInterval schedule.
        likeAd = new InterstitialAd("ca-app-pub-0000000000000000/0000000002", this);
        likeAd.addObserver(likeAdObserver);
        superLikeAd = new InterstitialAd("ca-app-pub-0000000000000000/0000000003", this);
        superLikeAd.addObserver(superLikeAdObserver);
        likeOverlay = this.findViewById(IdRes.like_overlay);
        dislikeOverlay = this.findViewById(IdRes.dislike_overlay);
        cardLayout = findViewById(IdRes.card_layout);
        // Read once the card is laid out; before that its position is still zero.
        cardLayout.post(() -> {
            cardStartX = cardLayout.getX();
            cardStartY = cardLayout.getY();
        });
        swipeHelper = new SwipeGestureListener(this, this);
        cardLayout.setOnTouchListener(cardTouchListener);

        // Set true so hideActionButtons runs from a known state; it leaves actionsEnabled false
        // until the first user is shown.
        actionsEnabled = true;
        hideActionButtons();
        loadSuperLikeAd();
    }

    /**
     * Returns false while actions are disabled so the touch passes on; otherwise the card consumes
     * the touch only when swipeHelper.handleTouch returns false.
     */
    View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(!actionsEnabled) {
                return false;
            }
            return !swipeHelper.handleTouch(event);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Refreshes the desired sex and resets failedLoadCount, giving five fresh retries. A user is
     * loaded only when none is held, so coming back from the detail screen keeps the same card.
     */
    @Override
    protected void onResume() {
        navigationView.setCheckedItem(IdRes.nav_chat);
        this.desiredSex = AnalyticsApplication.getInstance().getDesiredSex();
        this.failedLoadCount = 0;
        if (this.partnerImei == null || this.partnerImei.equals("")) {
            this.loadNextUser();
        }
        // Location is looked up by IP until a city is known. The result comes back through
        // onIpLocationResult.
        if(AnalyticsApplication.getInstance().getCity() == null || AnalyticsApplication.getInstance().getCity().isEmpty()) {
            new IpLocationTask(this).execute();
        }
        super.onResume();

    }

    /**
     * Sends latitude, longitude, the app-wide id and the city, then caches the city so later
     * resumes skip the lookup. A null result leaves the city unset, so the next resume tries
     * again.
     */
    public void onIpLocationResult(IpLocation result) {
        if(result != null) {
            new SetLocationTask(this)
                    .execute(result.getLatitude(),
                            result.getLongitude(),
                            AnalyticsApplication.getInstance().getImei(),
                            result.getCity()
                    );
            AnalyticsApplication.getInstance().setCity(result.getCity());
        }
    }

    @Override
    public void onTouchUp() {
        // Snaps the card back to its laid-out position and hides both overlays.
        cardLayout.setX(cardStartX);
        cardRotation = 0;
        cardLayout.setRotation(0);

        // Y is restored too, although onMove only changes X.
        cardLayout.setY(cardStartY);
        likeOverlay.setAlpha(0);
        dislikeOverlay.setAlpha(0);
    }

    /**
     * A response of -1 is logged as an error; any other value logs the viewer and desired sex.
     */
    public void onPositionSet(Integer response) {
        if(response != -1) {
            Bundle p = new Bundle();
            p.putString("type", "IP");
            p.putString("imei", myImei);
            p.putString("desired_sex", desiredSex.toString());
            analytics.logEvent("set_position", p);
        }
        else {
            Bundle p = new Bundle();
            p.putString("type", "IP");
            p.putBoolean("error", true);
            analytics.logEvent("set_position", p);
        }
    }

    /**
     * A successful report also casts a dislike, which moves the card on; -1 means this user was
     * already reported.
     */
    public void onReportResult(int result) {
        if (result != -1) {
            DisLike(null);
            Bundle p = new Bundle();
            p.putString("imei", myImei);
            p.putString("desired_sex", desiredSex.toString());
            analytics.logEvent("report_user", p);
        }
        else {
            Toast.makeText(this,"Already Signaled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "ok" opens the chat screen with the partner's id and name; any other text is logged and
     * shown as a toast. A null response throws and shows "Error". The next user is loaded in every
     * case.
     */
    public void onSuperLikeResult(String response) {
        try {
            if (response.equals("ok")) {
                Intent intent = new Intent(this, PhoneSexActivity.class);
                intent.putExtra("USERIMEI", this.partnerImei);
                intent.putExtra("Phonesex.MESSAGE", this.myImei);
                intent.putExtra("UTENTE", this.partnerName);


                startActivity(intent);
                analytics.logEvent("chat_show", null);
            } else {
                Bundle p = new Bundle();
                p.putBoolean("error", true);
                analytics.logEvent("superlike", p);
                Toast.makeText(this, response, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
       }
        loadNextUser();
    }
}
