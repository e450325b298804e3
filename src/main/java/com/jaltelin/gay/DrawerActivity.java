/*
 * Base activity for screens that sit inside a navigation drawer: onCreate inflates the drawer
 * layout and wires the toolbar toggle, then starts consent, the notification permission request,
 * interstitial loading and an integrity check. Choosing a screen item only records its key and
 * shows an interstitial. The ad manager's observer callback then opens the matching activity and
 * loads the next ad, so navigation waits on that callback. Each onResume counts a launch for the
 * review prompt and starts tasks for counters and the profile, and updateCounters turns the
 * counters into LiveData values and menu badges. onDestroy sends a session-end request.
 */
package com.jaltelin.gay;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.InterstitialAdManager;
import app.integrity.AppUtils;
import app.integrity.IntegrityTokenManager;
import app.model.IpLocation;
import app.model.AccessInfo;
import app.net.GetAccessTask;
import app.net.SetLastAccessTask;
import app.net.SexFetchTask;
import app.res.AnimIds;
import app.res.ColorIds;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;

import java.util.Observable;
import java.util.Observer;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public abstract class DrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private ConsentForm consentForm;
    /**
     * Set in initConsent before the update request, then read by its success callback and by
     * loadConsentForm, so loadConsentForm must not run before initConsent.
     */
    private ConsentInformation consentInformation;
    /**
     * Created only in checkLaunchCount right before requestAppRating; requestAppRating and
     * onRateAppRequested both read it.
     */
    private ReviewManager ratingManager;
    /**
     * Created once in onCreate; onNavigationItemSelected shows it, and onInterstitialUpdate
     * reloads it after each notification.
     */
    private InterstitialAdManager interstitialAd;

    protected FirebaseAnalytics analytics;
    private final int requestCode = 44;

    /**
     * The counters are held as the strings the server counts arrive as; onCreate and
     * updateCounters reset all three to "0" first. setValue must run on the main thread.
     */
    protected MutableLiveData<String> likesCount=new MutableLiveData<>();
    protected MutableLiveData<String> newMessagesCount=new MutableLiveData<>();
    protected MutableLiveData<String> newMatchesCount=new MutableLiveData<>();
    /**
     * Adapts java.util.Observer to onInterstitialUpdate; kept in a field so this same instance is
     * the one added to the ad manager in onCreate.
     */
    private final Observer interstitialObserver = (observable, o) -> onInterstitialUpdate(observable, o);
    /**
     * Key of the screen waiting on the interstitial; written in onNavigationItemSelected and read
     * in onInterstitialUpdate to pick which activity to open.
     */
    private String selectedItem;

    /**
     * Registered during field initialisation because registerForActivityResult must run before the
     * activity is started; each answer goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onPermissionResult(isGranted));

    /* --- View --- */
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    FrameLayout contentFrame;

    /**
     * Runs from every onResume, so the stored count grows on each resume, not only on cold starts.
     * With a review interval of 5, counts 5, 10 and 15 trigger the rating request; the interval
     * must be non-zero because it is the modulo divisor.
     */
    private void checkLaunchCount() {

        SharedPreferences prefs = getSharedPreferences("Phonesex", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // resume reads the new count.
        editor.apply();

        if (launchCount % AnalyticsApplication.getInstance().getReviewInterval() == 0) {
            // Created just before requestAppRating because that method reads this field.
            ratingManager = ReviewManagerFactory.create(this);
            requestAppRating();
        }
    }

    /**
     * Runs on each onResume, so the drawer counters are requested again whenever the activity
     * returns to the foreground.
     */
    private void requestCounters() {

        AccessInfo user = new AccessInfo();
        user.setImei(AnalyticsApplication.getInstance().getImei());

        GetAccessTask getAccessTask = new GetAccessTask(this);
        getAccessTask.execute(user);
    }

    /**
     * Also runs on each onResume; SexFetchTask gets the stored id and this activity.
     */
    private void fetchProfile() {

        String imei = AnalyticsApplication.getInstance().getImei();
        SexFetchTask sexFetchTask = new SexFetchTask(this);
        sexFetchTask.execute(imei);
    }

    /**
     * The id goes under "Phonesex.MESSAGE" and the desired sex under "SESSO", the same keys used
     * by openNearest and openRank, so these keys must stay identical across the open methods.
     */
    private void openChat() {

        Intent intentChat = new Intent(getApplicationContext(), ChatActivity.class);
        intentChat.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());
        intentChat.putExtra("SESSO", AnalyticsApplication.getInstance().getDesiredSex());

        startActivityWithoutStack(intentChat);

        // track
        analytics.logEvent("find_show", null);
    }

    /**
     * Called once from onCreate and again after every ad notification, so a fresh ad is requested
     * for the next menu choice.
     */
    private void loadInterstitial(){

        interstitialAd.requestAd();
    }

    /**
     * Sends only the id, without the "SESSO" extra that openChat adds.
     */
    private void openMatches() {

        Intent intentMatches = new Intent(getApplicationContext(), MatchActivity.class);
        intentMatches.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());

        startActivityWithoutStack(intentMatches);

        // track
        analytics.logEvent("match_show", null);
    }

    private void openNearest() {

        Intent intentNearest = new Intent(getApplicationContext(), ChatNearestActivity.class);
        intentNearest.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());
        intentNearest.putExtra("SESSO", AnalyticsApplication.getInstance().getDesiredSex());

        startActivityWithoutStack(intentNearest);

        // track
        analytics.logEvent("nearest_show", null);
    }

    /**
     * Opens the Response screen with no extras.
     */
    private void openProfile() {

        Intent intentResponse = new Intent(getApplicationContext(), Response.class);

        startActivityWithoutStack(intentResponse);

        // track
        analytics.logEvent("profile_show", null);
    }

    /**
     * Unlike the other open methods, this logs no analytics event.
     */
    private void openRank() {

        Intent intentRank = new Intent(getApplicationContext(), RankActivity.class);
        intentRank.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());
        intentRank.putExtra("SESSO", AnalyticsApplication.getInstance().getDesiredSex());

        startActivityWithoutStack(intentRank);
    }

    private void openSympathy() {

        final Intent intentSympathy = new Intent(getApplicationContext(), SympatyActivity.class);
        intentSympathy.putExtra("Phonesex.MESSAGE", AnalyticsApplication.getInstance().getImei());

        startActivityWithoutStack(intentSympathy);

        // track
        analytics.logEvent("sympathy_show", null);
    }

    /**
     * Called from onDestroy; any exception while creating or starting the task is swallowed so
     * destruction carries on.
     */
    private void sendSessionEnd() {

        try {
            SetLastAccessTask setLastAccessTask = new SetLastAccessTask();
            setLastAccessTask.execute(AnalyticsApplication.getInstance().getImei());
        } catch (Exception e) {
        }
    }

    /**
     * Acts only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission, and only
     * while it is not granted. When the system says a rationale is due, the explanation dialog
     * comes first and its positive button launches the request. Below API 33 nothing happens.
     */
    private void requestNotificationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    showNotificationRationale();
                } else {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
    }

    /**
     * Requests fresh consent status with the user marked as not under the age of consent. A form
     * is loaded only when one is available; update failures are ignored, so no form appears in
     * that case.
     */
    private void initConsent() {

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInformation.isConsentFormAvailable())
                            loadConsentForm();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });


    }

    /**
     * Runs when the ad manager notifies observers. An "ok" payload also logs an ad event, and for
     * any other non-null payload the screen still opens. selectedItem must already be set, because
     * a switch on a null string throws NullPointerException.
     */
    private void onInterstitialUpdate(Observable observable, Object o) {

        if (o.equals("ok"))
            analytics.logEvent("InterstitialSidebars", null);

        // Keys without a case open nothing.
        switch (selectedItem) {

            case "nav_chat":
                openChat();
                break;

            case "nav_match":
                openMatches();
                break;

            case "nav_simpaty":
                openSympathy();
                break;

            case "nav_near":
                openNearest();
                break;

            case "nav_profile":
                openProfile();
                break;

            case "nav_rank":
                openRank();
                break;
        }

        // Reloaded after every notification so the next menu tap has an ad to show.
        loadInterstitial();
    }

    /**
     * After a denial, the rationale is shown again when the system still allows asking, and its
     * positive button relaunches the request. The cycle lasts until the user grants, picks No in
     * the dialog, or the system stops offering the rationale.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showNotificationRationale();
            }
        }
    }

    private void onRateAppCompleted(Task<Void> task) { analytics.logEvent("app_rating", null); }

    /**
     * Second step of the review flow started by requestAppRating. With a ReviewInfo it launches
     * the in-app review and logs app_rating once the flow completes; on failure it logs app_rating
     * with an error flag instead.
     */
    private void onRateAppRequested(Task<ReviewInfo> request) {

        if (request.isSuccessful()) {
            // Ottiene l'oggetto ReviewInfo
            ReviewInfo reviewInfo = request.getResult();

            // È possibile avviare il flusso di recensioni
            ratingManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task -> onRateAppCompleted(task));
        }
        else {
            // Ma bisogna tracciare l'errore
            final Bundle bundle = new Bundle();
            bundle.putBoolean("error", true);

            analytics.logEvent("app_rating", bundle);
        }
    }

    /**
     * Not cancelable, so the user must pick a button: the positive one launches the permission
     * request and the negative one only closes the dialog.
     */
    private void showNotificationRationale(){

        new AlertDialog.Builder(this)
                .setTitle("Permission Request")
                .setMessage("Do you want receive notifications for new likes and new messages?")
                .setPositiveButton(getString(StringIds.positiveLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                })
                .setNegativeButton(getString(StringIds.negativeLabel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setCancelable(false)
                .show();
    }

    /**
     * First step: asks Play for a ReviewInfo, and onRateAppRequested handles the answer.
     */
    private void requestAppRating(){

        Task<ReviewInfo> request = ratingManager.requestReviewFlow();
        request.addOnCompleteListener(task -> onRateAppRequested(task));
    }

    /**
     * Counts are compared as strings, so only the exact text "0" counts as zero. For example, a
     * getNewMatches() value of "3" styles the match item's action view as a bold highlighted badge
     * reading "New 3", while "0" clears its text and background. Likes only update likesCount and
     * get no badge. A null argument changes nothing.
     */
    public void updateCounters(AccessInfo userCounters){

        // These casts run outside the try, so both menu items need TextView action views.
        TextView matchMenu = (TextView) navigationView.getMenu().findItem(IdRes.navMatch).getActionView();
        TextView simpatyMenu = (TextView) navigationView.getMenu().findItem(IdRes.navSympathy).getActionView();

        if(userCounters != null) {
            try {
                // The reset means a counter that reads "0" below stays "0" even if an earlier call
                // had set it higher.
                likesCount.setValue("0");
                newMessagesCount.setValue("0");
                newMatchesCount.setValue("0");

                if(!userCounters.getLikes().equals("0")) {

                    likesCount.setValue(userCounters.getLikes());
                }
                if(!userCounters.getNewMessages().equals("0")) {
                    simpatyMenu.setGravity(Gravity.CENTER_VERTICAL);
                    simpatyMenu.setTypeface(null, Typeface.BOLD);
                    simpatyMenu.setTextColor(getResources().getColor(ColorIds.textOnHighlight));
                    // Padding and margins here are raw pixels, not dp.
                    simpatyMenu.setPadding(5, 5, 5, 5);
                    simpatyMenu.setBackgroundColor(getResources().getColor(ColorIds.highlightBackground));

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(10, 30, 10, 30);
                    simpatyMenu.setLayoutParams(lp);

                    newMessagesCount.setValue(userCounters.getNewMessages());
                    simpatyMenu.setText("New " + userCounters.getNewMessages());
                } else {
                    // Clears a badge left by an earlier non-zero count.
                    simpatyMenu.setText("");
                    simpatyMenu.setBackground(null);
                }
                if(!userCounters.getNewMatches().equals("0"))
                {
                    matchMenu.setGravity(Gravity.CENTER_VERTICAL);
                    matchMenu.setTypeface(null, Typeface.BOLD);
                    matchMenu.setTextColor(getResources().getColor(ColorIds.textOnHighlight));
                    matchMenu.setPadding(5, 5, 5, 5);
                    matchMenu.setBackgroundColor(getResources().getColor(ColorIds.highlightBackground));

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(10, 30, 10, 30);
                    matchMenu.setLayoutParams(lp);

                    newMatchesCount.setValue(userCounters.getNewMatches());
                    matchMenu.setText("New " + userCounters.getNewMatches());
                } else {
                    matchMenu.setText("");
                    matchMenu.setBackground(null);
                }

            } catch (Exception ex) {}
        }
    }

    /**
     * Screen items only store a key and show the interstitial, and the screen opens later in
     * onInterstitialUpdate. Share opens a chooser at once and logs the share with the stored id.
     * For every item the drawer closes, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Scelta in base al menu cliccato
        if (id == IdRes.navChat) {
            selectedItem = "nav_chat";
            interstitialAd.show();
        }

        // The chat check above stands alone, so a chat id also goes through this chain, where no
        // other id matches it.
        if (id == IdRes.navMatch) {
            selectedItem = "nav_match";
            interstitialAd.show();
        }
        else if (id == IdRes.navProfile) {
            selectedItem = "nav_profile";
            interstitialAd.show();
        }
        else if (id == IdRes.navSympathy) {
            selectedItem = "nav_simpaty";
            interstitialAd.show();
        }
        else if (id == IdRes.navNear) {
            selectedItem = "nav_near";
            interstitialAd.show();
        }
        else if (id == IdRes.navRank) {
            selectedItem = "nav_rank";
            interstitialAd.show();
        }
        else if (id == IdRes.navShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareSub = getString(StringIds.shareSubject);
            String shareBody = getString(StringIds.shareText);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share"));

            final Bundle analyticsShare = new Bundle();
            analyticsShare.putString("imei", AnalyticsApplication.getInstance().getImei());

            analytics.logEvent("share", analyticsShare);
        }

        drawerLayout = findViewById(IdRes.drawerLayout);
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Calls itself again when a shown form closes. This repeats for as long as the form status
     * reads REQUIRED.
     */
    public void loadConsentForm() {

        // Each load replaces the stored form. Load failures are dropped silently, which ends any
        // reload cycle.
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        // Memorizza il modulo per il consenso
                        DrawerActivity.this.consentForm = form;

                        // Con stato 2 mostra il modulo per il consenso
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        form.show(DrawerActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        // Ricarica il modulo alla chiusura
                                        loadConsentForm();

                                        analytics.logEvent("show_consent", null);
                                    }
                                });
                    }
                }
            },
        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError updateError) {
            }
        });
    }

    /**
     * Coordinates are stored app-wide only when the lookup status is zero or more; a negative
     * status keeps the previous values.
     */
    public void saveUserInfo(IpLocation location) {
        if (location.getStatus() >= 0) {
            AnalyticsApplication.getInstance().setLatitude(location.getLatitude());
            AnalyticsApplication.getInstance().setLongitude(location.getLongitude());
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it asks whether to quit: the positive button
     * logs app_closed and finishes every activity in the task through finishAffinity, and the
     * negative button just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        drawerLayout = findViewById(IdRes.drawerLayout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            // Mostra un popup per l'uscita dall'app
            new AlertDialog.Builder(this)
                    .setTitle(getString(StringIds.exitTitle))
                    .setMessage(getString(StringIds.exitMessage))
                    .setPositiveButton(getString(StringIds.positiveLabel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            analytics.logEvent("app_closed", null);
                            finishAffinity();
                        }
                    })
                    .setNegativeButton(getString(StringIds.negativeLabel), null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that inflated views use it.
        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.DRAWER);

        Toolbar toolbar = findViewById(IdRes.toolbarMain);
        setSupportActionBar(toolbar);

        // Init Menu
        drawerLayout = findViewById(IdRes.drawerLayout);
        // 0 is passed for both the open and close content-description string resources.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState matches the toggle icon to the drawer's current open state.
        actionBarDrawerToggle.syncState();

        contentFrame = findViewById(IdRes.contentFrame);
        navigationView = findViewById(IdRes.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        analytics = FirebaseAnalytics.getInstance(this);

        initConsent();
        requestNotificationPermission();

        // Counters start at "0" so observers see a value before the first server answer.
        likesCount.setValue("0");
        newMessagesCount.setValue("0");
        newMatchesCount.setValue("0");

        interstitialAd = new InterstitialAdManager("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
        // The observer is added before the first load so that no notification from that load is
        // missed.
        interstitialAd.addObserver(interstitialObserver);
        loadInterstitial();

        // Richiedi il token di integrità
        IntegrityTokenManager.getInstance().requestIntegrityCheck(
                this,
                analytics,
                AnalyticsApplication.getInstance().getIntegrityConfig(),
                false,
                new IntegrityTokenManager.TokenCallback() {
                    @Override
                    public void onNoSelected() {
                        Log.d("Activity", "Utente ha cliccato No");
                    }

                    @Override
                    public void onYesSelected() {
                        Log.d("Activity", "Utente ha cliccato Sì");
                        // Chiudo l'app
                        finishAffinity();
                    }
                }
        );
    }

    @Override
    public void onDestroy() {

        sendSessionEnd();
        super.onDestroy();
    }

    @Override
    public void onPause(){

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // When the stored status equals the Integer 2, the web sign-in page opens and the task's
        // activities finish; the launch count, counter and profile requests below still run in
        // that case.
        if(AnalyticsApplication.getInstance().getStatus().equals(2)) {
            Intent registerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webapp.example/Account/Entra"));
            startActivity(registerIntent);

            finishAffinity();
        }

        checkLaunchCount();

        requestCounters();
        fetchProfile();

        super.onResume();
    }

    /**
     * REORDER_TO_FRONT brings a running instance of the target to the front instead of stacking a
     * new copy, and setFlags replaces any flags the intent already had. startActivityIfNeeded does
     * not launch when this activity itself would handle the intent, and the slide animations
     * replace the default transition.
     */
    protected void startActivityWithoutStack(Intent intent){

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
        overridePendingTransition(AnimIds.slideIn, AnimIds.slideOut);
    }
}
