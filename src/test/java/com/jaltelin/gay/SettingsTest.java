/*
 * Robolectric tests for UserSettingsActivity, opened from the profile screen after the test
 * service was given general false, newlike true, newmess false and email true. The switch keys map
 * to service fields as generic to general, nlike to newlike, nmessage to newmess and email to
 * email. The first test checks that mapping in both directions and across a recreate. The other
 * tests confirm the logout and delete rows' dialogs and check the started RegisterActivity, the
 * stored IMEI preference and the service's records, also with the service stopped.
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.preference.SwitchPreferenceCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
    static final String ID = ProfileTest.ID;

    /** UserSettingsActivity as Response's button opens it, once the service's settings arrived. */
    UserSettingsActivity open() throws Exception {
        return controller().get();
    }

    ActivityController<UserSettingsActivity> controller() throws Exception {
        Response r = ProfileTest.openProfile(this);
        // The settings are set before the screen opens, so what the switches show has to come from
        // the service.
        call("SetUserSettings/", "{\"imei\":\"" + ID + "\",\"general\":false,\"newlike\":true,\"newmess\":false,\"email\":true}");
        ProfileTest.clickButton(r, R.string.settings);
        ActivityController<UserSettingsActivity> c = Robolectric.buildActivity(UserSettingsActivity.class, nextStarted(r)).setup();
        // The wait ends when generic shows the service's false.
        until(() -> !switchOf(c.get(), "generic").isChecked());
        return c;
    }

    static UserSettingsActivity.SettingsFragment fragment(UserSettingsActivity s) {
        return (UserSettingsActivity.SettingsFragment) s.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    static SwitchPreferenceCompat switchOf(UserSettingsActivity s, String key) {
        return fragment(s).findPreference(key);
    }

    JSONObject atService() {
        try {
            // Checked exceptions become AssertionError so that atService can run inside until's
            // lambdas.
            return (JSONObject) call("GetUserSettings/" + ID, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a preference row and answers its dialog with the positive button. */
    void confirm(UserSettingsActivity s, String key) {
        fragment(s).findPreference(key).performClick();
        // The dialog the row opens is waited for before its positive button is pressed.
        ProfileTest.dialog(this).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void switchesShowTheServiceValuesAndAChangeIsSaved() throws Exception {
        ActivityController<UserSettingsActivity> c = controller();
        UserSettingsActivity s = c.get();

        assertEquals("false true false true", switchOf(s, "generic").isChecked() + " " + switchOf(s, "nlike").isChecked()
                + " " + switchOf(s, "nmessage").isChecked() + " " + switchOf(s, "email").isChecked());
        switchOf(s, "nlike").performClick();
        // Clicking nlike must turn newlike off at the service, and the service's value is polled
        // until it does.
        until(() -> !atService().optBoolean("newlike"));

        JSONObject at = atService();
        assertEquals("false false false true", at.getBoolean("general") + " " + at.getBoolean("newlike") + " "
                + at.getBoolean("newmess") + " " + at.getBoolean("email"));

        // recreate rebuilds the activity as on rotation, and the new instance must show the
        // changed values again.
        UserSettingsActivity rotated = c.recreate().get();
        until(() -> switchOf(rotated, "email").isChecked() && !switchOf(rotated, "nlike").isChecked());
    }

    @Test
    public void logoutForgetsTheIdAndOpensRegistration() throws Exception {
        UserSettingsActivity s = open();

        confirm(s, "logoutlink");

        assertEquals(RegisterActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("Phonesex", 0).contains("IMEI"));
    }

    @Test
    public void deleteAccountRemovesTheUserAndOpensRegistration() throws Exception {
        UserSettingsActivity s = open();

        confirm(s, "deletelink");

        assertEquals(RegisterActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        assertFalse(app.getSharedPreferences("Phonesex", 0).contains("IMEI"));
        // A deleted user is expected to read back with desiredsex -1 and with settings that are
        // JSON null.
        assertEquals(-1, ((JSONObject) call("GetSex/" + ID, null)).getInt("desiredsex"));
        assertEquals(JSONObject.NULL, call("GetUserSettings/" + ID, null));
    }

    @Test
    public void withTheServiceDownNothingIsSavedAndDeleteShowsError() throws Exception {
        UserSettingsActivity s = open();
        service.stop();

        switchOf(s, "email").performClick();
        // The failed save shows only in the log under tag settingval, so the test polls for it
        // before going on.
        until(() -> ShadowLog.getLogsForTag("settingval").stream().anyMatch(l -> l.msg.equals("Exception retry")));
        int toasts = ShadowToast.shownToastCount();
        confirm(s, "deletelink");
        // Toasts are counted first so that the wait ends at the toast of the delete attempt.
        until(() -> ShadowToast.shownToastCount() > toasts);

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // The failed delete must keep the stored id.
        assertTrue(app.getSharedPreferences("Phonesex", 0).contains("IMEI"));
    }
}
