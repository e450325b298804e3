/*
 * Application subclass that holds process-wide state behind a static instance set in onCreate.
 * Profile values such as age, sex, city, username and the IMEI string are written through: setters
 * store a field and a SharedPreferences entry, and getters return the field or fall back to the
 * stored entry, so these values survive restarts. Tuning values, remote-config values and flags
 * such as login, status and theme live only in memory and reset to their initializers with each
 * new process. It also observes the process lifecycle to log foreground and background events and
 * to report last access on stop. At startup it prepares the integrity token provider.
 */
package com.jaltelin.gay;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.integrity.IntegrityTokenManager;
import app.net.SetFirebaseIdTask;
import app.net.SetLastAccessTask;

public class AnalyticsApplication extends Application implements LifecycleObserver {
    /**
     * Null until onCreate runs; getInstance returns whatever was last assigned here.
     */
    private static AnalyticsApplication instance;
    /**
     * Network and queue tuning defaults. They are not persisted, so setter changes last only for
     * the current process.
     */
    private int batchSize = 33;
    private int connectTimeout = 30000;
    private int idleTimeoutSeconds = 15;
    private int maxQueueSize = 10;
    private int queueSize = 5;
    /**
     * Base service address returned by getServerUrl; setServerUrl replaces it in memory only.
     */
    private String serverUrl = "https://service.example/V1.4.9/Service1.svc/";
    private String packageName = "com.example.chat";
    private int retryCount = 8;
    private int backoffFactor = 2;
    private int adLevel = 101;
    private int sendLimit = 8;
    private int readTimeout = 45000;
    /**
     * The request hash the service's integrity tokens are asked for, and the one the integrity check
     * uses.
     */
    private String authKey = "service";
    private String integrityConfig = "integrity";
    /**
     * Remote-config values and the count of sent messages, also memory-only. reviewInterval and
     * adInterval are used as divisors.
     */
    private int reviewInterval = 3;
    private int adInterval = 5;
    private int rankIndex = 4;
    private int matchIndex = 4;
    private int superlike = 3;
    private int skip = 0;
    private int maxMessage = 100;
    private int maxAttach = 5;
    private String apiPath = "";
    private Boolean profilePictureRequired = Boolean.FALSE;
    private int messagesSent = 0;
    /**
     * Not persisted, so each new process starts logged out with status 0 and the default theme
     * color.
     */
    private Boolean loggedIn = Boolean.FALSE;
    private String themeColor = "blue";
    private Integer status = 0;
    /**
     * Null means the field has not been set in this process. The getters then read preferences
     * each time without caching the result, so the field stays null until the matching setter
     * runs.
     */
    private Integer userSex = null;
    private Integer desiredSex = null;
    private String imei = null;
    private String username = null;
    private String city = null;
    private Integer relation = null;
    private Integer photos = null;
    private Integer height = null;
    private Integer weight = null;
    private Integer instruction = null;
    private Integer income = null;
    private Integer child = null;
    private Integer smoke = null;
    private Integer drink = null;
    private Integer age = null;
    private Boolean vip = null;
    private Boolean banned = null;
    private Boolean profilePictureValid = null;
    private String latitude = null;
    private String longitude = null;
    /**
     * Memory-only flags that start false in each process.
     */
    private Boolean notificationsEnabled = Boolean.FALSE;
    private Boolean adsEnabled = Boolean.FALSE;

    /**
     * All values share one preferences file opened in MODE_PRIVATE. Missing keys read as
     * false, 0 or "".
     */
    private boolean readBoolean(String str) {
        return getSharedPreferences("Phonesex", MODE_PRIVATE).getBoolean(str, false);
    }

    private int readInt(String str) {
        return getSharedPreferences("Phonesex", MODE_PRIVATE).getInt(str, 0);
    }

    private String readString(String str) {
        return getSharedPreferences("Phonesex", MODE_PRIVATE).getString(str, "");
    }

    public static AnalyticsApplication getInstance() {
        return instance;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * read made right after a write already sees the new value.
     */
    private void writeBoolean(String str, boolean value) {
        getSharedPreferences("Phonesex", MODE_PRIVATE).edit().putBoolean(str, value).apply();
    }

    private void writeInt(String str, int i) {
        getSharedPreferences("Phonesex", MODE_PRIVATE).edit().putInt(str, i).apply();
    }

    private void writeString(String str, String str2) {
        getSharedPreferences("Phonesex", MODE_PRIVATE).edit().putString(str, str2).apply();
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    /**
     * A non-null field wins; otherwise the stored int is returned. A key that was never stored
     * gives 0 rather than null, so callers cannot tell "unset" from 0 without hasPreference.
     */
    public Integer getRelation() {
        Integer num = this.relation;
        return num != null ? num : Integer.valueOf(readInt("relation"));
    }

    public Integer getSmoke() {
        Integer num = this.smoke;
        return num != null ? num : Integer.valueOf(readInt("smoke"));
    }

    public int getQueueSize() {
        return this.queueSize;
    }

    public String getAppPackageName() {
        return this.packageName;
    }

    /**
     * A missing username comes back as "" rather than null.
     */
    public String getUsername() {
        String str = this.username;
        return str == null ? readString("Username") : str;
    }

    public Integer getUserSex() {
        Integer num = this.userSex;
        return num != null ? num : Integer.valueOf(readInt("usersex"));
    }

    public Boolean getAdsEnabled() {
        return this.adsEnabled;
    }

    public Integer getWeight() {
        Integer num = this.weight;
        return num != null ? num : Integer.valueOf(readInt("weight"));
    }

    /**
     * Lets callers tell a stored value apart from the 0, false or "" the getters return for
     * missing keys.
     */
    public boolean hasPreference(String str) {
        return getSharedPreferences("Phonesex", MODE_PRIVATE).contains(str);
    }

    /**
     * Uses the window token of the activity's focused view; when nothing has focus, nothing is
     * hidden.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Flags 0 hide the keyboard however it was shown; the view only supplies the window token.
     */
    public void hideKeyboardFromView(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setServerUrl(String str) {
        this.serverUrl = str;
    }

    /**
     * Profile setters update the field and the stored entry together, so for the rest of the
     * process the getter returns the field and never reads preferences for that key.
     */
    public void setAge(int i) {
        this.age = Integer.valueOf(i);
        writeInt("age", i);
    }

    public void setStatus(Integer num) {
        this.status = num;
    }

    public void setThemeColor(String str) {
        this.themeColor = str;
    }

    public void setNotificationsEnabled(Boolean bool) {
        this.notificationsEnabled = bool;
    }

    public void setChild(int i) {
        this.child = Integer.valueOf(i);
        writeInt("child", i);
    }

    public void setCity(String str) {
        this.city = str;
        writeString("city", str);
    }

    public void setDesiredSex(int i) {
        this.desiredSex = Integer.valueOf(i);
        writeInt("desiredsex", i);
    }

    public void setDrink(int i) {
        this.drink = Integer.valueOf(i);
        writeInt("drink", i);
    }

    /**
     * Sends the stored device identifier together with the given id; getImei gives "" when nothing
     * was ever stored.
     */
    public void uploadFirebaseId(String str) {
        new SetFirebaseIdTask().execute(getImei(), str);
    }

    public void setHeight(int i) {
        this.height = Integer.valueOf(i);
        writeInt("height", i);
    }

    /**
     * Stored under "IMEI", the same key that getImei falls back to.
     */
    public void setImei(String str) {
        this.imei = str;
        writeString("IMEI", str);
    }

    public void setIncome(int i) {
        this.income = Integer.valueOf(i);
        writeInt("income", i);
    }

    public void setInstruction(int i) {
        this.instruction = Integer.valueOf(i);
        writeInt("instruction", i);
    }

    /**
     * The value is unboxed for storage, so a null argument throws NullPointerException before the
     * write.
     */
    public void setVip(Boolean bool) {
        this.vip = bool;
        writeBoolean("isVip", bool.booleanValue());
    }

    /**
     * Removes only the stored entry. A value already cached in a field is still returned by its
     * getter until the process restarts.
     */
    public void removePreference(String str) {
        getSharedPreferences("Phonesex", MODE_PRIVATE).edit().remove(str).apply();
    }

    public void setSendLimit(int i) {
        this.sendLimit = i;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public void setBackoffFactor(int i) {
        this.backoffFactor = i;
    }

    public Integer getAge() {
        Integer num = this.age;
        return num != null ? num : Integer.valueOf(readInt("age"));
    }

    public void setIdleTimeoutSeconds(int i) {
        this.idleTimeoutSeconds = i;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setRetryCount(int i) {
        this.retryCount = i;
    }

    public String getThemeColor() {
        return this.themeColor;
    }

    public void setPhotos(int i) {
        this.photos = Integer.valueOf(i);
        writeInt("photos", i);
    }

    public Integer getChild() {
        Integer num = this.child;
        return num != null ? num : Integer.valueOf(readInt("child"));
    }

    public void setLoggedIn(Boolean bool) {
        this.loggedIn = bool;
    }

    public String getCity() {
        String str = this.city;
        return str == null ? readString("city") : str;
    }

    public void setAdLevel(int i) {
        this.adLevel = i;
    }

    public void setBatchSize(int i) {
        this.batchSize = i;
    }

    public Integer getDesiredSex() {
        Integer num = this.desiredSex;
        return num != null ? num : Integer.valueOf(readInt("desiredsex"));
    }

    public void setRelation(int i) {
        this.relation = Integer.valueOf(i);
        writeInt("relation", i);
    }

    public Integer getDrink() {
        Integer num = this.drink;
        return num != null ? num : Integer.valueOf(readInt("drink"));
    }

    public Integer getHeight() {
        Integer num = this.height;
        return num != null ? num : Integer.valueOf(readInt("height"));
    }

    /**
     * Process-level ON_STOP fires when the app as a whole moves to the background, not each time
     * an activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // Reports last access with the device identifier before logging the background event.
        new SetLastAccessTask().execute(getImei());
        FirebaseAnalytics.getInstance(this).logEvent("app_background", null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        FirebaseAnalytics.getInstance(this).logEvent("app_foreground", null);
    }

    /**
     * Assigns instance first, so getInstance works for anything started after this point. Then it
     * registers for process lifecycle events and hands the integrity token manager this context
     * and a fixed number.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        IntegrityTokenManager.getInstance().prepareTokenProvider(this, 1060258664316L);
    }

    public String getImei() {
        String str = this.imei;
        return str == null ? readString("IMEI") : str;
    }

    public Integer getIncome() {
        Integer num = this.income;
        return num != null ? num : Integer.valueOf(readInt("income"));
    }

    public void setMaxQueueSize(int i) {
        this.maxQueueSize = i;
    }

    public Integer getInstruction() {
        Integer num = this.instruction;
        return num != null ? num : Integer.valueOf(readInt("instruction"));
    }

    public void setSmoke(int i) {
        this.smoke = Integer.valueOf(i);
        writeInt("smoke", i);
    }

    /**
     * Gives false when the value was never stored and the field is unset.
     */
    public Boolean isVip() {
        Boolean bool = this.vip;
        return bool != null ? bool : Boolean.valueOf(readBoolean("isVip"));
    }

    public void setQueueSize(int i) {
        this.queueSize = i;
    }

    public int getSendLimit() {
        return this.sendLimit;
    }

    public void setAppPackageName(String str) {
        this.packageName = str;
    }

    public int getBackoffFactor() {
        return this.backoffFactor;
    }

    public void setUsername(String str) {
        this.username = str;
        writeString("Username", str);
    }

    public int getIdleTimeoutSeconds() {
        return this.idleTimeoutSeconds;
    }

    public void setUserSex(int i) {
        this.userSex = Integer.valueOf(i);
        writeInt("usersex", i);
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setAdsEnabled(Boolean bool) {
        this.adsEnabled = bool;
    }

    public Integer getPhotos() {
        Integer num = this.photos;
        return num != null ? num : Integer.valueOf(readInt("photos"));
    }

    public void setWeight(int i) {
        this.weight = Integer.valueOf(i);
        writeInt("weight", i);
    }

    public Boolean getLoggedIn() {
        return this.loggedIn;
    }

    public int getAdLevel() {
        return this.adLevel;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public String getIntegrityConfig() {
        return this.integrityConfig;
    }

    public int getReviewInterval() {
        return this.reviewInterval;
    }

    /**
     * Callers divide by this value, so it must stay above zero.
     */
    public void setReviewInterval(int i) {
        this.reviewInterval = i;
    }

    public int getAdInterval() {
        return this.adInterval;
    }

    public void setAdInterval(int i) {
        this.adInterval = i;
    }

    public void setRankIndex(int i) {
        this.rankIndex = i;
    }

    public void setMatchIndex(int i) {
        this.matchIndex = i;
    }

    public int getSuperlike() {
        return this.superlike;
    }

    public void setSuperlike(int i) {
        this.superlike = i;
    }

    public void setSkip(int i) {
        this.skip = i;
    }

    public int getMaxMessage() {
        return this.maxMessage;
    }

    public void setMaxMessage(int i) {
        this.maxMessage = i;
    }

    public int getMaxAttach() {
        return this.maxAttach;
    }

    public void setMaxAttach(int i) {
        this.maxAttach = i;
    }

    public void setApiPath(String str) {
        this.apiPath = str;
    }

    public Boolean isProfilePictureRequired() {
        return this.profilePictureRequired;
    }

    /**
     * Boxed from a primitive, so isProfilePictureRequired never returns null once this has run;
     * the initializer is also non-null.
     */
    public void setProfilePictureRequired(boolean z) {
        this.profilePictureRequired = Boolean.valueOf(z);
    }

    /**
     * Counts the chat messages and images sent in this process.
     */
    public void onMessageSent(Activity activity) {
        // The count is not persisted, so every new process starts again from 0.
        this.messagesSent++;
    }

    public int getMessagesSent() {
        return this.messagesSent;
    }

    public void setBanned(boolean z) {
        this.banned = Boolean.valueOf(z);
        writeBoolean("banned", z);
    }

    /**
     * Whether the service has accepted the user's profile picture; false when never stored.
     */
    public Boolean isProfilePictureValid() {
        Boolean bool = this.profilePictureValid;
        return bool != null ? bool : Boolean.valueOf(readBoolean("validate"));
    }

    /**
     * Stored under "validate", the key that isProfilePictureValid falls back to.
     */
    public void setProfilePictureValid(boolean z) {
        this.profilePictureValid = Boolean.valueOf(z);
        writeBoolean("validate", z);
    }

    /**
     * Coordinates are kept as strings, in both the field and the stored entry.
     */
    public void setLatitude(String str) {
        this.latitude = str;
        writeString("latitude", str);
    }

    public void setLongitude(String str) {
        this.longitude = str;
        writeString("longitude", str);
    }
}
