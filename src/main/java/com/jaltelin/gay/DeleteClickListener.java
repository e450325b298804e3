/*
 * Positive-button handler for the delete-account dialog: it passes the id from getImei to
 * DeleteUserTask, which also receives the settings fragment, and shows an Error toast if reading
 * the id or starting the task throws.
 */
package com.jaltelin.gay;

import android.content.DialogInterface;
import android.widget.Toast;

import app.net.DeleteUserTask;

class DeleteClickListener implements DialogInterface.OnClickListener {

    final UserSettingsActivity.SettingsFragment settingsFragment;

    DeleteClickListener(UserSettingsActivity.SettingsFragment settingsFragment){
        this.settingsFragment=settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String imei = AnalyticsApplication.getInstance().getImei();
            new DeleteUserTask(settingsFragment).execute(imei);
        }
        catch (Exception e) {
            Toast.makeText(settingsFragment.getContext(),"Error",Toast.LENGTH_SHORT).show();
        }
    }
}
