/*
 * Hosts the settings screen: the activity sets the theme and toolbar and adds SettingsFragment
 * once. The fragment shows the stored id and app version, starts UserSettingsFetchTask with the
 * id, and sends the settings back through SaveSettingsTask whenever a switch changes. Saving is
 * driven by a SharedPreferences listener registered between onResume and onPause, and setSettings
 * unregisters it while copying fetched values into the switches. Logout and account deletion go
 * through confirmation dialogs whose positive buttons use the separate listener classes, and
 * onDeleteAccountResult handles the deletion outcome.
 */
package com.jaltelin.gay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.integrity.AppUtils;
import app.model.UserSettings;
import app.net.SaveSettingsTask;
import app.net.UserSettingsFetchTask;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.XmlIds;

public class UserSettingsActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;

    /**
     * Static so that the fragment manager can recreate it through the public no-argument
     * constructor below.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Package-visible because LogoutClickListener logs through it.
         */
        final FirebaseAnalytics analytics;
        private SwitchPreferenceCompat genericSwitch;
        private SwitchPreferenceCompat newLikesSwitch;
        private SwitchPreferenceCompat newMessagesSwitch;
        private SwitchPreferenceCompat emailSwitch;
        /**
         * Created in onCreatePreferences, it calls saveSettings on any preference change, and it
         * is registered only while the fragment is resumed.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
        /**
         * Null until setSettings runs; while it is null saveSettings returns at once, so toggles
         * made before the settings arrive are not sent.
         */
        private UserSettings settings = null;

        public SettingsFragment(FirebaseAnalytics analytics){
            this.analytics=analytics;
        }

        /**
         * Used by the fragment manager when it recreates the fragment; takes the same app-wide
         * instance that the activity passes.
         */
        public SettingsFragment(){
            this(FirebaseAnalytics.getInstance(AnalyticsApplication.getInstance()));
        }

        /**
         * Copies all four switch states into the settings object and sends the whole object
         * through SaveSettingsTask, logging settings_change each time, so a single toggle sends
         * every value.
         */
        private void saveSettings(){

            if(settings==null) return;

            analytics.logEvent("settings_change", null);

            settings.setGeneric( genericSwitch.isChecked());
            settings.setEmail( emailSwitch.isChecked());
            settings.setNewLike( newLikesSwitch.isChecked());
            settings.setNewMessage( newMessagesSwitch.isChecked());

            new SaveSettingsTask(this).execute(settings);
        }

        /**
         * Returning true marks the click as handled; the logout itself happens in
         * LogoutClickListener.
         */
        private boolean showLogoutDialog(Preference preference){

            new AlertDialog.Builder(this.getContext())
                    .setTitle("signout")
                    .setMessage(getString(StringIds.confirmMessage))
                    .setPositiveButton(getString(StringIds.positiveLabel), new LogoutClickListener(this))
                    .setNegativeButton(getString(StringIds.negativeLabel), null)
                    .show();

            return true;
        }

        private boolean showDeleteDialog(Preference preference){

            new AlertDialog.Builder(this.getContext())
                    .setTitle(getString(StringIds.deleteAccountTitle))
                    .setMessage(getString(StringIds.confirmMessage))
                    .setPositiveButton(getString(StringIds.positiveLabel), new DeleteClickListener(this))
                    .setNegativeButton(getString(StringIds.negativeLabel), null)
                    .show();

            return true;
        }

        public void logSettingValue(String key)
        {
            Log.i("settingval", key);

        }

        @Override
        public void onPause() {
            super.onPause();
            // Paired with the registration in onResume, so saves only happen while the screen is
            // in front.
            this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        }

        @Override
        public void onResume() {
            super.onResume();
            this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(XmlIds.settings, rootKey);

            Preference myIdPref = findPreference("myid");
            myIdPref.setSummary("id: "+ AnalyticsApplication.getInstance().getImei());

            // If the version lookup throws, the stack trace is printed and the version summary
            // stays as the XML defines it.
            try {
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                String versionName = pInfo.versionName;
                findPreference("myver").setSummary("ver: "+ versionName);
            }
            catch(Exception e){ e.printStackTrace(); }

            findPreference("logoutlink").setOnPreferenceClickListener(preference -> this.showLogoutDialog(preference));
            findPreference("deletelink").setOnPreferenceClickListener(preference -> this.showDeleteDialog(preference));

            genericSwitch= (SwitchPreferenceCompat) findPreference("generic");
            newLikesSwitch= (SwitchPreferenceCompat) findPreference("nlike");
            newMessagesSwitch= (SwitchPreferenceCompat) findPreference("nmessage");
            emailSwitch= (SwitchPreferenceCompat) findPreference("email");

            // The changed key is ignored: any preference change saves all four switches.
            preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    saveSettings();
                }
            };

            // Started after the switch fields and the listener are assigned, since setSettings
            // reads both.
            new UserSettingsFetchTask(this).execute(AnalyticsApplication.getInstance().getImei());

        }

        /**
         * With fetched values, the listener is removed while the switches are set, because each
         * setChecked stores its value in SharedPreferences and would otherwise call saveSettings
         * four times with partly updated values; the listener is then registered again. With null,
         * a fresh UserSettings for the stored id is used so later toggles still save.
         */
        public void setSettings(UserSettings settings)
        {
            if(settings!=null) {
                this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

                this.settings=settings;
                genericSwitch.setChecked(settings.isGeneric());
                newLikesSwitch.setChecked(settings.isNewLike());
                newMessagesSwitch.setChecked(settings.isNewMessage());
                emailSwitch.setChecked(settings.isEmail());

                this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
            }
            else {
                this.settings=new UserSettings(AnalyticsApplication.getInstance().getImei());
            }
        }

        /**
         * Any result other than -1 counts as success: the deletion is logged with the stored id,
         * the "IMEI" preference is removed and RegisterActivity opens. A result of -1 shows an
         * Error toast.
         */
        public void onDeleteAccountResult(Integer result) {

            if(result != -1) {
                final Bundle deleteAnalytics = new Bundle();
                deleteAnalytics.putString("imei", AnalyticsApplication.getInstance().getImei());

                analytics.logEvent("delete_account", deleteAnalytics);

                // cancello utente
                AnalyticsApplication.getInstance().removePreference("IMEI");
                Intent registerIntent = new Intent(this.getContext(), RegisterActivity.class);
                this.startActivity(registerIntent);
            } else {
                Toast.makeText(this.getContext(),"Error",Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.SETTINGS);

        analytics = FirebaseAnalytics.getInstance(this);

        // Only on a first start: after recreation the fragment manager restores the existing
        // fragment through its no-argument constructor, and adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(IdRes.settingsContainer, new SettingsFragment(analytics))
                    .commit();
        }

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        // Mostra la freccia indietro
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!= null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // La freccia indietro
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the system Back button instead of using up navigation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
