/*
 * Robolectric tests for ChatNearestActivity, the screen that pages through nearby users' cards.
 * The first test goes through the screens shown when GPS is off and when location permission is
 * denied, and checks the settings intent each one fires. The second test fills the test service
 * with users and positions and feeds the activity a GPS fix and a fixed geocoder answer. It then
 * plays like, report, superlike, swipe and match through the cards. Places is also registered as a
 * shadow by ProfileTest, so its static FOUND list is shared state that a test must clear and fill
 * before the activity geocodes.
 */
package com.jaltelin.gay;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Config(shadows = NearbyTest.Places.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyTest extends DiscoverTestBase {

    /** The geocoder's answer for every Geocoder the app makes (ShadowGeocoder's list is per instance). */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so every Geocoder instance and every test sees the same list, and it keeps
         * whatever the last test put in.
         */
        static final List<Address> FOUND = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so any lookup returns the whole list.
            return FOUND;
        }
    }

    /**
     * Only the GPS provider is toggled; the manager is returned so a caller can also simulate a
     * fix on it.
     */
    private LocationManager gps(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    private Intent startedAction(ChatNearestActivity a, String action) {
        // getNextStartedActivity removes the intent it returns, so intents with other actions that
        // come first are dropped while this waits for the wanted one.
        return until(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && action.equals(i.getAction()) ? i : null;
        });
    }

    private void position(String id, double lat, double lon, String city) throws Exception {
        // The coordinates are sent as strings built by concatenation, so 40.85 goes out as
        // "40.85".
        call("SetLocationV2/", new JSONObject().put("imei", id).put("latitude", "" + lat).put("longitude", "" + lon)
                .put("city", city).toString());
    }

    @Test
    public void gpsOffPermissionMissingAndDeniedShowTheirScreens() throws Exception {
        me();
        gps(false);
        ActivityController<ChatNearestActivity> c = Robolectric.buildActivity(ChatNearestActivity.class,
                new Intent(app, ChatNearestActivity.class).putExtra("Phonesex.MESSAGE", ME).putExtra("SESSO", 0)).setup();
        ChatNearestActivity near = c.get();
        assertTrue(shown(near, R.id.empty_loc_layout));
        assertFalse(shown(near, R.id.imageView));
        ((ViewGroup) near.findViewById(R.id.empty_loc_layout)).getChildAt(1).performClick();
        startedAction(near, Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        gps(true);
        // Pausing and resuming makes the activity check again. With GPS now on it asks for
        // location permission, and the test answers that request with a denial for both
        // permissions.
        c.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadowOf(near).getLastRequestedPermission();
        assertEquals(44, asked.requestCode);
        near.onRequestPermissionsResult(44, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(shown(near, R.id.gps_disabled_layout));
        assertFalse(shown(near, R.id.empty_loc_layout));
        ((ViewGroup) near.findViewById(R.id.gps_disabled_layout)).getChildAt(1).performClick();
        Intent settings = startedAction(near, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        c.pause().resume();
        assertTrue(shown(near, R.id.gps_disabled_layout));
    }

    @Test
    public void positionIsGeocodedSentAndNearestUsersShown() throws Exception {
        me();
        // Ages are 30 plus the index, so tina at index 3 shows as "tina, 33". Seen from ME's fix,
        // the cards are expected in order of increasing distance: tina, una, rita, sara, then zoe,
        // who is registered separately at the farthest point.
        String[] users = {"sara", "rita", "una", "tina"};
        double[][] at = {{40.85, 14.27}, {41.9, 12.5}, {45.46, 9.19}, {45.06, 7.66}};
        for (int i = 0; i < users.length; i++) {
            user(users[i], 0, 1, 30 + i);
            position(users[i], at[i][0], at[i][1], "x");
        }
        call("SetNewUser/", new JSONObject().put("imei", "zoe").put("username", "zoe").put("mysex", 0)
                .put("desiredsex", 1).put("age", 29).put("email", "zoe@mail.example").put("password", "pw").toString());
        position("zoe", 38.1, 13.36, "x");
        // ME's votes for zoe and tina are recorded before the activity opens, and the test expects
        // likes on these two cards to end in a match dialog.
        call("Vote/" + ME + "/zoe/True", null);
        // ME's own position is stored without a city; the waits below expect the geocoder's
        // "Torino" to reach both the app and the service.
        position(ME, 45.07, 7.68, "");
        call("Vote/" + ME + "/tina/True", null);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.0703);
        here.setLongitude(7.6869);
        here.setTime(System.currentTimeMillis());
        shadowOf(gps(true)).simulateLocation(here);
        Address address = new Address(Locale.getDefault());
        address.setLocality("Torino");
        // Cleared first because FOUND is static and ProfileTest fills it too.
        Places.FOUND.clear();
        Places.FOUND.add(address);

        ChatNearestActivity near = open(ChatNearestActivity.class);
        assertEquals("tina, 33", card(near));
        // The city is polled rather than read once because it arrives after the first card is
        // already shown.
        until(() -> "Torino".equals(app.getCity()));
        until(() -> {
            try {
                return "Torino".equals(((JSONObject) call("GetSex/" + ME, null)).getString("city"));
            } catch (Exception e) {
                // Wrapped as an AssertionError because the lambda cannot throw the checked
                // exceptions that call declares.
                throw new AssertionError(e);
            }
        });

        near.findViewById(R.id.like_button).performClick();
        assertEquals("tina", acceptMatch());
        assertEquals("tina", started(near, PhoneSexActivity.class).getStringExtra("USERIMEI"));
        assertEquals("una, 32", until(() -> card(near).startsWith("una") ? card(near) : null));
        // Reporting una must drop her card and bring up rita's.
        report(near, R.id.reasonOther);
        assertEquals("rita, 31", until(() -> card(near).startsWith("rita") ? card(near) : null));
        // A superlike on rita opens the chat with her directly, with no match dialog to accept.
        near.findViewById(R.id.superlike_button).performClick();
        assertEquals("rita", started(near, PhoneSexActivity.class).getStringExtra("USERIMEI"));
        assertEquals("sara, 30", until(() -> card(near).startsWith("sara") ? card(near) : null));
        // A leftward drag of 400 pixels dismisses sara's card, and the same card view must then
        // sit at its layout position for zoe.
        swipe(near, -400);
        View card = near.findViewById(R.id.card_layout);
        assertEquals(card.getLeft(), card.getX(), 0); // back where the layout put it
        assertEquals("zoe, 29", until(() -> card(near).startsWith("zoe") ? card(near) : null));
        near.findViewById(R.id.like_button).performClick();
        android.app.Fragment match = until(() -> near.getFragmentManager().findFragmentByTag("DialogIsMatch"));
        assertNull(match.getArguments().getParcelable("userpic")); // not sara's picture
        assertEquals("zoe", acceptMatch());
        until(() -> "No user found".equals(text(near, R.id.labelTextView)));
        // The service is expected to answer "-1" to a second report of una by ME, which shows the
        // report made through the card arrived.
        assertEquals("-1", call("ReportUser/una/" + ME + "/Other", null));
    }
}
