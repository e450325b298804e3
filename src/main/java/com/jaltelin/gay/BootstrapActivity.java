/*
 * Starts the app by getting a device id, loading remote settings, asking a server for version info
 * and then for the account profile, and finally opening the right screen. onCreate begins the
 * chain. handleVersionInfo receives the version info and either shows an update dialog or calls
 * checkAccount. handleUserProfile receives the profile, copies each field into the
 * AnalyticsApplication singleton and opens registration or a main screen. Failed steps are retried
 * on the shared handler after 4 seconds, and retryCount, shared by both requests, decides when the
 * connection toast and the account-page fallback appear.
 */
package com.jaltelin.gay;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.res.LayoutIds;
import app.res.XmlIds;
import app.res.StringIds;

import java.util.concurrent.TimeUnit;

import app.model.AppConfig;
import app.model.IpLocation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.net.ConfigFetchTask;
import app.net.SequenceTask;
import app.net.SexFetchTask;
import app.net.ExceptionLogTask;

import app.integrity.AppUpdateDialog;

public class BootstrapActivity extends AppCompatActivity {
    /**
     * Set once by registerDevice and reused for every profile request, for new-user sex derivation
     * and as an extra passed to the next screen.
     */
    private String deviceId;
    private Integer desiredSex;
    private Integer photos;
    private Integer mySex;
    private String username;
    private String city;

    /**
     * Every delayed retry is posted here, so onDestroy can drop them all with one call.
     */
    final Handler handler = new Handler();
    /**
     * Created lazily on the first failed profile reply and then reused. Keeping the same instance
     * lets removeCallbacks in handleUserProfile and onPause find and cancel it.
     */
    private Runnable retryTask;
    /**
     * Counts request attempts. scheduleRetry and checkAccount both add one, and a good version
     * reply resets it to 0.
     */
    private Integer retryCount;
    /**
     * Set once a usable profile arrives; onResume uses it to decide whether to queue another
     * profile request.
     */
    private boolean profileLoaded;
    private boolean remoteConfigLoaded;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;
    /**
     * Read from the "activity" extra in onCreate; it selects the screen opened for a returning
     * user.
     */
    private String startTarget;

    private void openAccountPage() {
        // Uses its own Handler rather than the field, so onDestroy's removeCallbacksAndMessages
        // does not cancel this delayed launch.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://app.example/Account/Entra")));
                // Closes the bootstrap screen once the browser is opened, 3.5 seconds after the
                // call.
                finish();
            }
        }, 3500);
    }

    private String readDeviceId() {
        SharedPreferences prefs = this.getSharedPreferences("Phonesex", MODE_PRIVATE);


        String IMEI = null;

        // A stored id wins, so the value stays stable across launches.
        if (prefs.contains("IMEI")) {
            IMEI = prefs.getString("IMEI", null);
        } else {

            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Example: an id "a1" becomes "9749" ('a' is 97, '1' is 49), so the stored id holds
            // only digits.
            androidId = charsToCodes(androidId);
            IMEI = androidId;

            // A null id is not stored, so the next launch tries ANDROID_ID again; registerDevice
            // then falls back to SequenceTask.
            if (IMEI != null) {
                prefs.edit().putString("IMEI", IMEI).apply();
            }
        }

        return IMEI;

    }

    private void fetchPushToken(){
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failure is logged under the same event name as a success, told apart
                        // only by the error flag.
                        if (!task.isSuccessful()) {
                            Bundle params = new Bundle();
                            params.putBoolean("error", true);
                            analytics.logEvent("set_firebaseid", params);
                            return;
                        }

                        analytics.logEvent("set_firebaseid", null);
                        String token = task.getResult();
                        // The token is uploaded only when the task succeeded.
                        AnalyticsApplication.getInstance().uploadFirebaseId(token);
                    }
                });
    }

    // Replaces every character with its decimal char code
    private String charsToCodes(String s) {
        // A null id passes through unchanged, which readDeviceId relies on to skip storing it.
        if (s == null) {
            return null;
        }

        char[] chars = s.toCharArray();

        StringBuilder sb = new StringBuilder();

        for (char code : chars) {
            sb.append((int) code);
        }

        return sb.toString();
    }

    private void scheduleRetry() {
        // Each call sends a new version-info request; handleVersionInfo handles the reply.
        new ConfigFetchTask(this).execute("AGAY");

        // onCreate resets the count to 0 just before the first call, so that first request makes
        // it 1.
        retryCount++;

        // Example: after two failed retries the count is 3, so the connection toast starts showing
        // from then on.
        if (retryCount > 2) {
            showToast(getString(StringIds.connectionError), Toast.LENGTH_LONG);
        }

        // Integer.equals compares values here. The page opens only when the count is exactly 10,
        // not on later calls.
        if (retryCount.equals(10)) {
            openAccountPage();
        }
    }

    private void fetchRemoteConfig() {
        // The listener is tied to this activity, so it runs on the main thread and stops if the
        // activity is destroyed.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    // On success each remote value is copied into the app singleton. On failure
                    // nothing is copied, and the values set earlier stay in force.
                    AnalyticsApplication.getInstance().setProfilePictureRequired(remoteConfig.getBoolean("message_pic_mandatory"));
                    AnalyticsApplication.getInstance().setReviewInterval((int) remoteConfig.getLong("GetRating"));
                    AnalyticsApplication.getInstance().setAdInterval((int) remoteConfig.getLong("GetOnext"));
                    AnalyticsApplication.getInstance().setRankIndex((int) remoteConfig.getLong("GetRankIndex"));
                    AnalyticsApplication.getInstance().setMatchIndex((int) remoteConfig.getLong("GetMatchIndex"));
                    AnalyticsApplication.getInstance().setSuperlike((int) remoteConfig.getLong("GetSuperlike"));
                    AnalyticsApplication.getInstance().setSkip((int) remoteConfig.getLong("GetSkip"));
                    AnalyticsApplication.getInstance().setMaxMessage((int) remoteConfig.getLong("GetMaxMessage"));
                    AnalyticsApplication.getInstance().setMaxAttach((int) remoteConfig.getLong("GetMaxAttach"));
                    AnalyticsApplication.getInstance().setThemeColor(remoteConfig.getString("DefaultTheme"));
                    AnalyticsApplication.getInstance().setApiPath(remoteConfig.getString("GetApiPath"));

                } else {
                    Bundle params = new Bundle();
                    params.putBoolean("error", true);
                    analytics.logEvent("set_firebaseRemoteCfg", params);
                }
                // Set in both branches, so it marks that the fetch finished rather than that it
                // worked.
                remoteConfigLoaded = true;
            }

        });
    }

    private void showErrorDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);
        builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closes this activity and all activities below it in the same task.
                finishAffinity();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void showToast(String message, int showLength) {
        Toast.makeText(BootstrapActivity.this, message, showLength).show();
    }

    private boolean isInstalledFromStore() {
        try {
            // Any failure in the lookup counts as not installed from the store.
            String installer = this.getPackageManager().getInstallerPackageName(this.getPackageName());
            // Compares the installer with the fixed package name com.android.vending; a null
            // installer, as for sideloaded apps, gives false.
            return installer != null && installer.equals("com.android.vending");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void checkAccount() {
        // The reply is expected in handleUserProfile. The attempt is counted here, so profile
        // retries share the count with config retries.
        new SexFetchTask(BootstrapActivity.this).execute(deviceId);
        retryCount = retryCount + 1;
    }

    private void registerDevice() {
        try {
            deviceId = readDeviceId();
            if (deviceId == null) {
                // Waits up to 2000 ms for an id. A timeout or failure throws into the catch below,
                // which opens the account page.
                SequenceTask task = (SequenceTask) new SequenceTask().execute();
                deviceId = task.get(2000L, TimeUnit.MILLISECONDS);
            }

            // Runs only when no exception was thrown, which may still be with a null id.
            AnalyticsApplication.getInstance().setImei(deviceId);

        } catch (Exception e) {
            // no device id could be obtained: open the account page in the browser
            openAccountPage();
        }
    }

    public void handleVersionInfo(AppConfig config) {

        try {
            if (config != null) {
                // A non-empty server path replaces any path set from remote config; an empty one
                // keeps the current value.
                if (!config.getApiPath().equals("")) {
                    AnalyticsApplication.getInstance().setApiPath(config.getApiPath());
                }

                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
                    int installedVersion = info.versionCode;
                    String installedPackage = info.packageName;
                    AnalyticsApplication.getInstance().setAppPackageName(config.getPackageName());
                    // Example: with lastVersion 40, an installed code of 43 is logged and 42 is
                    // not.
                    if (installedVersion > config.getLastVersion() + 2) {
                        new ExceptionLogTask().execute("Attenzione lastversion alta: " + installedVersion);
                    }
                    // An update is needed if the installed code is older than lastVersion or if
                    // the server names a different package.
                    if (installedVersion < config.getLastVersion() || !config.getPackageName().equals(installedPackage)) {
                        boolean isCustom = false;
                        // With updateMode 1 the flag stays false; any other mode uses whether the
                        // store installed the app.
                        if (config.getUpdateMode() != 1)
                            isCustom = isInstalledFromStore();
                        AppUpdateDialog.showUpdateDialog(this, config.getPackageName(), analytics, isCustom, new AppUpdateDialog.UpdateListener() {
                            @Override
                            public void onUpdate() {
                                // After the dialog, updating goes on to the profile request, while
                                // cancelling sends the version request again.
                                checkAccount();
                            }

                            @Override
                            public void onCancel() {
                                scheduleRetry();
                            }
                        });
                    } else {

                        Log.d("BootstrapActivity", "tutto ok pozzu pattiri co prufilu");
                        // checkAccount raises the count first, so the reset below leaves it at 0
                        // when the profile request starts.
                        checkAccount();

                        retryCount = 0;
                    }
                } catch (Exception e) {
                    // Any failure in the version check, such as a missing package or a null field,
                    // retries the config request in 4 seconds.
                    handler.postDelayed(this::scheduleRetry, 4000);
                }
            } else {
                // A failed or empty reply is asked again 4 seconds later, as the profile is.
                handler.postDelayed(this::scheduleRetry, 4000);
            }
        } catch (Exception e) {
            handler.postDelayed(this::scheduleRetry, 4000);
        }

    }

    public void handleUserProfile(IpLocation location_info) {

        try {
            // Cancels any queued profile retry now that a reply has arrived.
            handler.removeCallbacks(retryTask);
            desiredSex = location_info.getDesiredSex();
            AnalyticsApplication.getInstance().setDesiredSex(desiredSex);

            mySex = location_info.getMySex();
            AnalyticsApplication.getInstance().setUserSex(mySex);

            username = location_info.getUsername();
            AnalyticsApplication.getInstance().setUsername(username);

            photos = location_info.getPhotos();
            AnalyticsApplication.getInstance().setPhotos(photos);

            city = location_info.getCity();
            AnalyticsApplication.getInstance().setCity(city);

            AnalyticsApplication.getInstance().setStatus(location_info.getStatus());
            AnalyticsApplication.getInstance().setBanned(location_info.isBanned());
            AnalyticsApplication.getInstance().setAge(location_info.getAge());

            AnalyticsApplication.getInstance().setProfilePictureValid(location_info.isValidate());
            AnalyticsApplication.getInstance().setVip(location_info.isVip());
            AnalyticsApplication.getInstance().setRelation(location_info.getRelation());
            AnalyticsApplication.getInstance().setHeight(location_info.getHeight());
            AnalyticsApplication.getInstance().setWeight(location_info.getWeight());
            AnalyticsApplication.getInstance().setInstruction(location_info.getInstruction());
            AnalyticsApplication.getInstance().setIncome(location_info.getIncome());
            AnalyticsApplication.getInstance().setChild(location_info.getChild());
            AnalyticsApplication.getInstance().setSmoke(location_info.getSmoke());
            AnalyticsApplication.getInstance().setDrink(location_info.getDrink());

            // -1 marks a new user. The desired sex is derived from the parity of the last digit of
            // deviceId, for example "…9757" gives 7 % 2 = 1.
            if (desiredSex == -1) {
                desiredSex = Integer.parseInt(deviceId.substring(deviceId.length() - 1)) % 2;
                AnalyticsApplication.getInstance().setDesiredSex(desiredSex);
                profileLoaded = true;
                startActivity(new Intent(this, RegisterActivity.class));
                analytics.logEvent("new_user", null);
            } else if (desiredSex == -2) {
                // handled like a failed request and retried below
                throw new Exception();
            } else {

                analytics.logEvent("returning_user", null);
                profileLoaded = true;

                if (location_info.isBanned()) {

                    // The dialog's OK button closes the app; the account page also opens and
                    // finishes this screen after 3.5 seconds.
                    showErrorDialog("Banned", getString(StringIds.bannedMessage));
                    openAccountPage();
                } else {
                    fetchPushToken();
                    // A string switch throws on null, so a missing extra becomes "" and falls to
                    // the default screen.
                    if (startTarget == null)
                        startTarget = "";

                    Intent intent = null;
                    switch (startTarget) {

                        case "nav_match": {
                            intent = new Intent(BootstrapActivity.this, MatchActivity.class);
                            break;
                        }
                        case "nav_simpaty": {
                            intent = new Intent(this, SympatyActivity.class);

                            break;
                        }
                        case "nav_profile": {
                            intent = new Intent(BootstrapActivity.this, Response.class);
                            break;
                        }
                        default:
                            intent = new Intent(BootstrapActivity.this, ChatActivity.class);
                            break;
                    }

                    // Every target screen gets the device id and desired sex under the same extra
                    // keys.
                    intent.putExtra("Phonesex.MESSAGE", deviceId);
                    intent.putExtra("SESSO", desiredSex);
                    startActivity(intent);
                }


            }

        } catch (Exception e) {
            // These thresholds mirror scheduleRetry, but here the count grows only through
            // checkAccount.
            if (retryCount > 2) {
                showToast(getString(StringIds.connectionError), Toast.LENGTH_LONG);
            }

            if (retryCount.equals(10)) {
                openAccountPage();
            }
            if (retryTask == null)
                retryTask = new Runnable() {
                    @Override
                    public void run() {
                        checkAccount();
                    }
                };

            // A failed or -2 reply sends the profile request again after 4 seconds through
            // retryTask.
            handler.postDelayed(retryTask,
                    4000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityBootstrap);
        // Hides the status bar for the bootstrap screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        com.google.android.gms.ads.MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {

            }
        });

        analytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        // Settings and defaults are set asynchronously. A fetch within an hour of the last one may
        // return cached values rather than new ones.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        remoteConfig.setDefaultsAsync(XmlIds.remoteConfigDefaults);
        fetchRemoteConfig();
        // Setting false after the fetch call is safe, because the completion callback runs on the
        // main thread and cannot fire before onCreate returns.
        remoteConfigLoaded = false;
        registerDevice();
        profileLoaded = false;

        // May be null; handleUserProfile changes it to "" before using it.
        startTarget = getIntent().getStringExtra("activity");

        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Clears every notification from this app when it starts; a failure here is ignored.
            notificationManager.cancelAll();
        } catch (Exception e) {

        }
        retryCount = 0;
        // Starts the chain with the first version-info request and sets retryCount to 1.
        scheduleRetry();
    }

    @Override
    public void onDestroy() {

        // This stops a queued retry from running checkAccount or the config request after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Cancels only a queued profile retry; config retries posted by method reference stay
        // queued.
        handler.removeCallbacks(retryTask);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Re-queues the profile request after 4 seconds if no usable profile has arrived, undoing
        // the cancel in onPause.
        if (!profileLoaded) {
            handler.postDelayed(retryTask, 4000);
        }
        super.onResume();
    }
}
