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
import model.UserSettings;
import app.net.SaveSettingsTask;
import app.net.UserSettingsFetchTask;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import res.XmlIds;

/**
 * Settings screen for notification and email switches; the activity only hosts SettingsFragment
 * and a toolbar back arrow.
 */
public class UserSettingsActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;

    /**
     * Mirrors the server-side UserSettings into four switches and sends every later switch change
     * back to the server.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        final FirebaseAnalytics analytics;
        private SwitchPreferenceCompat genericSwitch;
        private SwitchPreferenceCompat newLikesSwitch;
        private SwitchPreferenceCompat newMessagesSwitch;
        private SwitchPreferenceCompat emailSwitch;
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
        /**
         * Stays null until setSettings runs; saveSettings does nothing while it is null, so no
         * change is sent before the fetch answers.
         */
        private UserSettings settings = null;

        /**
         * The analytics instance is passed in by the activity so this fragment and its dialog
         * listeners log to the same instance.
         */
        public SettingsFragment(FirebaseAnalytics analytics){
            this.analytics=analytics;
        }

        /**
         * Copies all four switch states into the cached settings and sends the whole object, not
         * just the switch that changed.
         */
        private void saveSettings(){

            // Changes made before the fetch result arrives are not sent.
            if(settings==null) return;

            analytics.logEvent("settings_change", null);

            settings.setGeneric( genericSwitch.F0());
            settings.setEmail( emailSwitch.F0());
            settings.setNewLike( newLikesSwitch.F0());
            settings.setNewMessage( newMessagesSwitch.F0());

            new SaveSettingsTask(this).execute(settings);
        }

        /**
         * Always returns true so the click counts as handled; the logout itself runs only from
         * LogoutClickListener on the positive button.
         */
        private boolean showLogoutDialog(Preference preference){

            new AlertDialog.Builder(this.I())
                    .r("signout")
                    .h(k0(StringIds.confirmMessage))
                    .n(k0(StringIds.positiveLabel), new LogoutClickListener(this))
                    .k(k0(StringIds.negativeLabel), null)
                    .t();

            return true;
        }

        /**
         * Opens a confirmation dialog; the account is deleted only if the user presses the
         * positive button.
         */
        private boolean showDeleteDialog(Preference preference){

            new AlertDialog.Builder(this.I())
                    .r(k0(StringIds.deleteAccountTitle))
                    .h(k0(StringIds.confirmMessage))
                    .n(k0(StringIds.positiveLabel), new DeleteClickListener(this))
                    .k(k0(StringIds.negativeLabel), null)
                    .t();

            return true;
        }

        public void logSettingValue(String key)
        {
            Log.i("settingval", key);

        }

        @Override
        public void a1() {
            super.a1();
            // The listener is removed while the fragment is paused, so a preference change made
            // off screen is not saved.
            this.i2().C().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        }

        @Override
        public void f1() {
            super.f1();
            // Registered again on resume, matching the removal above.
            this.i2().C().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(XmlIds.settings, rootKey);

            // The "myid" preference is assumed to exist in the XML; a missing key would throw
            // here.
            Preference myIdPref = findPreference("myid");
            myIdPref.w0("id: "+ AnalyticsApplication.getInstance().getImei());

            // A failure reading the version only leaves the "myver" row unchanged and does not
            // stop setup.
            try {
                PackageInfo pInfo = I().getPackageManager().getPackageInfo(I().getPackageName(), 0);
                String versionName = pInfo.versionName;
                findPreference("myver").w0("ver: "+ versionName);
            }
            catch(Exception e){ e.printStackTrace(); }

            findPreference("logoutlink").setOnPreferenceClickListener(preference -> this.showLogoutDialog(preference));
            findPreference("deletelink").setOnPreferenceClickListener(preference -> this.showDeleteDialog(preference));

            genericSwitch= (SwitchPreferenceCompat) findPreference("generic");
            newLikesSwitch= (SwitchPreferenceCompat) findPreference("nlike");
            newMessagesSwitch= (SwitchPreferenceCompat) findPreference("nmessage");
            emailSwitch= (SwitchPreferenceCompat) findPreference("email");

            // Any shared preference change, whatever its key, triggers a full save.
            preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    saveSettings();
                }
            };

            // The fetch runs on every fragment creation and later calls setSettings with its
            // result.
            new UserSettingsFetchTask(this).execute(AnalyticsApplication.getInstance().getImei());

        }

        /**
         * Takes the fetched settings. On null it sets up defaults for the current id without
         * touching the switches, so the next change is sent from those defaults.
         */
        public void setSettings(UserSettings settings)
        {
            if(settings!=null) {
                // Removed while the switches are set from server values, so those changes are not
                // echoed back as a save.
                this.i2().C().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

                this.settings=settings;
                genericSwitch.G0(settings.isGeneric());
                newLikesSwitch.G0(settings.isNewLike());
                newMessagesSwitch.G0(settings.isNewMessage());
                emailSwitch.G0(settings.isEmail());

                this.i2().C().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
            }
            else {
                this.settings=new UserSettings(AnalyticsApplication.getInstance().getImei());
            }
        }

        /**
         * Any result other than -1 is a successful delete: it logs the event, removes the stored
         * id and opens registration.
         */
        public void onDeleteAccountResult(Integer id) {

            if(id != -1) {
                final Bundle deleteAnalytics = new Bundle();
                deleteAnalytics.putString("imei", AnalyticsApplication.getInstance().getImei());

                analytics.logEvent("delete_account", deleteAnalytics);

                // cancello utente
                AnalyticsApplication.getInstance().removePreference("IMEI");
                Intent registerIntent = new Intent(this.I(), RegisterActivity.class);
                this.startActivity(registerIntent);
            } else {
                Toast.makeText(this.I(),"Error",Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(AppUtils.getThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.SETTINGS);

        analytics = FirebaseAnalytics.getInstance(this);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            q0()
                    .q()
                    .q(IdRes.settingsContainer, new SettingsFragment(analytics))
                    .h();
        }

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        // Mostra la freccia indietro
        ActionBar actionBar = B0();
        if (actionBar!= null) {
            actionBar.r(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // La freccia indietro
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow acts like the system back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
