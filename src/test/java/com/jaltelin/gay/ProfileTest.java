/*
 * Robolectric tests for Response, the profile screen, opened the way BootstrapActivity opens it
 * for a registered user with height 180. The static helpers are shared with PrivatePhotosTest and
 * SettingsTest. profileController builds the screen; clickButton, dialog and toastAfter find views
 * and wait for them or for toasts; jpeg writes real image files that the PlatformMedia shadow lets
 * the app decode. edit drives a field row's dialog through the Consumer built by name, row or
 * number. The tests compare what the screen shows, what the app stores and what the test service
 * holds after edits, cancels, picture uploads and position fixes, also with the service stopped.
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ProfileTest.PlatformMedia.class, NearbyTest.Places.class})
public class ProfileTest extends AppTestBase {
    static final String ID = "4242";

    /** A registered user with height 180, reached as BootstrapActivity opens the profile (nav_profile). */
    static Response openProfile(AppTestBase t) throws Exception {
        return profileController(t).get();
    }

    static ActivityController<Response> profileController(AppTestBase t) throws Exception {
        // The id is set in the app before registering so that the profile screen loads this user.
        t.app.setImei(ID);
        t.register(ID, "robin", 1, 0, 30);
        // Height is set at the service so that a non-default value can be checked on screen as
        // "180".
        t.call("UpdateInformation/", new JSONObject().put("imei", ID).put("property", "height").put("value", 180).toString());
        Intent start = new Intent(t.app, BootstrapActivity.class).putExtra("activity", "nav_profile");
        // The intent BootstrapActivity starts for "nav_profile" is reused so that Response gets
        // the same extras as in the app.
        Intent next = t.nextStarted(Robolectric.buildActivity(BootstrapActivity.class, start).setup().get());
        ActivityController<Response> r = Robolectric.buildActivity(Response.class, next).setup();
        // Emptying the queue here lets later nextStarted calls see only the intents started by a
        // test's own clicks.
        while (shadowOf(r.get()).getNextStartedActivity() != null) {
            // the permission requests it made
        }
        return r;
    }

    /** Clicks the Button showing the given text (Response's buttons have no ids). */
    static void clickButton(Activity a, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively and by containment, so several views may
        // match; the filter keeps the first Button, and get throws if there is none.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
    }

    /** A small JPEG file, as the gallery hands it over. */
    static Uri jpeg(String name) {
        // Reusing a name overwrites the earlier file, and any write failure fails the test at
        // once.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(f);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The AlertDialog shown last, once it shows. */
    static AlertDialog dialog(AppTestBase t) {
        // Only a dialog that is both the latest one and showing counts, so an AlertDialog that was
        // already dismissed is never returned.
        return t.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    /** The text of the toast the action leads to. */
    static String toastAfter(AppTestBase t, Runnable action) {
        // Counting toasts instead of comparing text lets two actions in a row that show the same
        // message, such as two "Exception retry" toasts, each be detected.
        int before = ShadowToast.shownToastCount();
        action.run();
        t.until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the dialog of the row holding the given value, sets it up and presses OK (or cancel). */
    void edit(Response r, int valueId, Consumer<AlertDialog> choose, int button) {
        ((View) r.findViewById(valueId).getParent()).performClick();
        // The row is clicked through the parent of the value view, since the value id is the only
        // handle the test has on the row.
        AlertDialog d = dialog(this);
        choose.accept(d);
        d.getButton(button).performClick();
        // Waiting for the dismissal keeps the next edit from picking up this same dialog as the
        // latest one showing.
        until(() -> !d.isShowing());
    }

    void edit(Response r, int valueId, Consumer<AlertDialog> choose) {
        edit(r, valueId, choose, DialogInterface.BUTTON_POSITIVE);
    }

    static Consumer<AlertDialog> name(String name) {
        return d -> ((EditText) d.findViewById(R.id.usernameInput)).setText(name);
    }

    static Consumer<AlertDialog> row(int which) {
        // The position is also passed as the item id, and no view is given.
        return d -> d.getListView().performItemClick(null, which, which);
    }

    static Consumer<AlertDialog> number(int value) {
        return d -> ((NumberPicker) d.findViewById(R.id.number_picker)).setValue(value);
    }

    static JSONObject profileAtService(AppTestBase t) throws Exception {
        return (JSONObject) t.call("GetSex/" + ID, null);
    }

    @Test
    public void showsTheUsersOwnValues() throws Exception {
        Response r = openProfile(this);

        assertEquals("robin", text(r, R.id.user_name));
        assertEquals("30", text(r, R.id.user_age));
        assertEquals("180", text(r, R.id.height_value));
        assertEquals("Not specified", text(r, R.id.weight_value));
        assertEquals("Not specified", text(r, R.id.relation_value));
    }

    @Test
    public void eachFieldDialogStoresTheChoiceAndSendsIt() throws Exception {
        Response r = openProfile(this);

        // List choices are stored one higher at the service: relation row 2 shows "Married" and is
        // stored as 3, and child row 0 shows "Yes" and is stored as 1.
        edit(r, R.id.relation_value, row(2));
        edit(r, R.id.height_value, number(190));
        edit(r, R.id.weight_value, number(70));
        edit(r, R.id.income_value, row(1));
        edit(r, R.id.instruction_value, row(2));
        edit(r, R.id.child_value, row(0));
        edit(r, R.id.smoke_value, row(1));
        edit(r, R.id.drink_value, row(0));
        edit(r, R.id.user_name, name("robinson"));
        // The age edit comes last, and the wait for its label makes sure the edits before it have
        // been applied before anything is read.
        edit(r, R.id.user_age, number(44));
        until(() -> text(r, R.id.user_age).equals("44"));

        assertEquals("robinson 44 Married 190 70 Medium High Yes No Yes", String.join(" ", text(r, R.id.user_name),
                text(r, R.id.user_age), text(r, R.id.relation_value), text(r, R.id.height_value), text(r, R.id.weight_value),
                text(r, R.id.income_value), text(r, R.id.instruction_value), text(r, R.id.child_value),
                text(r, R.id.smoke_value), text(r, R.id.drink_value)));
        JSONObject s = profileAtService(this);
        assertEquals("robinson 44 3 190 70 2 3 1 2 1", String.join(" ", s.getString("username"), s.getString("age"),
                s.getString("relation"), s.getString("height"), s.getString("weight"), s.getString("income"),
                s.getString("instruction"), s.getString("child"), s.getString("smoke"), s.getString("drink")));
        assertEquals(190, (int) app.getHeight());
        // Login with the original credentials must still return the id after the name change.
        assertEquals(ID, call("Login/", "{\"email\":\"robin@mail.example\",\"password\":\"pw-robin\"}"));
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        Response r = openProfile(this);

        edit(r, R.id.user_name, name("other"), DialogInterface.BUTTON_NEGATIVE);
        edit(r, R.id.height_value, number(200), DialogInterface.BUTTON_NEGATIVE);
        // The confirmed weight edit follows the two cancelled ones, and waiting for its label
        // gives a point after which the unchanged name and height are checked.
        edit(r, R.id.weight_value, number(70));
        until(() -> text(r, R.id.weight_value).equals("70"));

        assertEquals("robin 180", text(r, R.id.user_name) + " " + text(r, R.id.height_value));
        assertEquals("robin 180", profileAtService(this).getString("username") + " " + profileAtService(this).getInt("height"));
        assertEquals(180, (int) app.getHeight());
    }

    void pickPicture(Response r, Uri picture) {
        r.findViewById(R.id.user_picture).performClick();
        // The positive button of the dialog that the picture click opens leads to the picker
        // intent answered next.
        dialog(this).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(r).receiveResult(nextStarted(r), Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void pickedPictureIsUploadedAndTheVerdictShown() throws Exception {
        Response r = openProfile(this);

        assertEquals("Valid", toastAfter(this, () -> pickPicture(r, jpeg("me.jpg"))));
        assertTrue(app.isProfilePictureValid());
        assertTrue(profileAtService(this).getBoolean("validate"));
    }

    @Test
    public void notAnImageOrTheServiceDownSavesNothingAndShowsTheError() throws Exception {
        Response r = openProfile(this);
        File text = new File(app.getCacheDir(), "note.jpg");
        // Plain text under a .jpg name, so only decoding can tell that it is not an image.
        Files.write(text.toPath(), "not an image".getBytes());

        assertEquals("Error", toastAfter(this, () -> pickPicture(r, Uri.fromFile(text))));
        assertFalse(profileAtService(this).getBoolean("validate"));

        service.stop();
        assertEquals("Exception retry", toastAfter(this, () -> edit(r, R.id.height_value, number(190))));
        assertEquals("Exception retry", toastAfter(this, () -> edit(r, R.id.user_name, name("robinson"))));
        assertEquals("robin 180", text(r, R.id.user_name) + " " + text(r, R.id.height_value));
        assertEquals("IOException", toastAfter(this, () -> pickPicture(r, jpeg("me.jpg"))));
        assertFalse(app.isProfilePictureValid());
    }

    /** MediaStore's getBitmap as the platform has it (Robolectric's own hands out a blank picture for any uri). */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformMedia {
    }

    /** The parameters of the first set_position event logged after the given count of events. */
    Bundle positionEvent(int after) {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        // Earlier events are skipped by count, so the first set_position found belongs to the fix
        // sent after the count was taken.
        return until(() -> events.stream().skip(after).filter(e -> e.first.equals("set_position")).map(e -> e.second).findFirst().orElse(null));
    }

    @Test
    public void positionIsSent() throws Exception {
        Response r = openProfile(this);
        Location here = new Location("gps");
        here.setLatitude(45.07);
        here.setLongitude(7.68);
        Address address = new Address(Locale.ITALY);
        address.setLocality("Torino");
        // Cleared because FOUND is static and shared with NearbyTest.
        NearbyTest.Places.FOUND.clear();
        NearbyTest.Places.FOUND.add(address);

        int events = FirebaseAnalytics.getInstance(app).events.size();
        // The fix is handed to the activity directly, so no location provider is involved.
        r.onLocationReceived(here);
        assertFalse(positionEvent(events).getBoolean("error"));
        assertEquals("Torino", text(r, R.id.user_city));
        assertEquals("Torino", ((JSONObject) call("DownloadSpecific/" + ID, null)).getString("city"));

        service.stop();
        events = FirebaseAnalytics.getInstance(app).events.size();
        r.onLocationReceived(here);
        // With the service stopped, the same fix must log set_position with error true.
        assertTrue(positionEvent(events).getBoolean("error"));
    }
}
