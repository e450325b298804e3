/*
 * Positive-button handler for the logout dialog: it logs a logout event carrying the stored id
 * through the fragment's analytics, removes the "IMEI" preference and opens RegisterActivity from
 * the fragment.
 */
package com.jaltelin.gay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final UserSettingsActivity.SettingsFragment settingsFragment;

    LogoutClickListener(UserSettingsActivity.SettingsFragment settingsFragment) {
        this.settingsFragment=settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            String idUser = AnalyticsApplication.getInstance().getImei();

            final Bundle analyticsLogout = new Bundle();
            analyticsLogout.putString("imei", idUser);

            settingsFragment.analytics.logEvent("logout", analyticsLogout);

            // logout
            AnalyticsApplication.getInstance().removePreference("IMEI");
            Intent registerIntent = new Intent(settingsFragment.getContext(), RegisterActivity.class);
            settingsFragment.startActivity(registerIntent);
        }
        catch (Exception e) {
            // Any failure in these steps shows a short Error toast, and steps already done are not
            // undone.
            Toast.makeText(settingsFragment.getContext(), "Error", Toast.LENGTH_SHORT).show();
        }

    }
}
