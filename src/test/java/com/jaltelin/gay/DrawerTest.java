/*
 * Tests ChatActivity's drawer and its start-up checks: each drawer item starting its screen, badge
 * counters, back handling, the rating and consent prompts, the notification permission request,
 * the integrity check and the account-status redirect. Each screen is built through screen, which
 * registers the user, stores the id in the app and runs the activity to the resumed state. Helpers
 * then wait for a started intent, the latest showing dialog or a count of logged analytics events.
 * Events are cleared before each test. The consent status, the integrity failure flag and the
 * token lifetime are static settings, so they are set back after each test.
 */
package com.jaltelin.gay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.integrity.AppUtils;
import app.integrity.IntegrityTokenManager;

public class DrawerTest extends AppTestBase {

    @Before
    public void clearEvents() {
        // Events collect in one FirebaseAnalytics instance list, so without clearing, events would
        // also count what earlier tests logged.
        FirebaseAnalytics.getInstance(app).events.clear();
    }

    @After
    public void resetStandIns() {
        // Restores what the other tests assume: consent not required, integrity passing, token
        // lifetime 3600.
        ConsentInformation.setConsentStatus(ConsentInformation.ConsentStatus.NOT_REQUIRED);
        StandardIntegrityManager.setFailing(false);
        StandardIntegrityManager.setTokenLifetime(3600);
    }

    /** The screen BootstrapActivity opens for a known user, whose id is stored as the app stores it. */
    private ActivityController<ChatActivity> screen(String imei) throws Exception {
        // The user is sex 0 seeking 1, aged 30, named "u" plus the id; SESSO 1 matches that
        // desired sex.
        register(imei, "u" + imei, 0, 1, 30);
        app.setImei(imei);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("Phonesex.MESSAGE", imei).putExtra("SESSO", 1);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private ChatActivity open(String imei) throws Exception {
        return screen(imei).get();
    }

    private Intent started(Activity a, Predicate<Intent> wanted) {
        return until(() -> {
            // Drains the recorded starts until one passes the predicate; since each call removes
            // the intent, skipped ones are gone for later calls.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (wanted.test(i)) return i;
            return null;
        });
    }

    private AlertDialog dialog() {
        // Takes whatever dialog is latest and showing and treats it as an AlertDialog.
        return until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    private void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idles 100 ms so the dismissal and any work the button posted have run before the caller
        // asserts.
        idleFor(100);
    }

    /** Draws the screen while the clock moves on, so the drawer's slide (run from draw) completes. */
    private void frames(Activity a) {
        // Drawing into a 10x10 bitmap is enough to run the slide step; twenty rounds of 50 ms give
        // it one second of clock.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static String title(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    private long events(String name) {
        // Idles first so events from just-posted work are included, then counts events whose name,
        // the pair's first value, matches.
        idleFor(100);
        return FirebaseAnalytics.getInstance(app).events.stream().filter(e -> e.first.equals(name)).count();
    }

    @Test
    public void drawerItemsOpenTheirScreenAfterTheInterstitialAndShareOpensAChooser() throws Exception {
        ChatActivity a = open("1001");
        // items and screens are parallel: item i must start screens[i], e.g. navProfile starts
        // Response.
        int[] items = {R.id.navChat, R.id.matches_menu_id, R.id.navSympathy, R.id.users_menu_id, R.id.navProfile};
        Class<?>[] screens = {ChatActivity.class, MatchActivity.class, SympatyActivity.class, ChatNearestActivity.class, Response.class};
        for (int i = 0; i < items.length; i++) {
            a.navigationView.getMenu().performIdentifierAction(items[i], 0);
            // Only starts aimed at this app's package are taken, so other starts recorded in
            // between are skipped.
            Intent next = started(a, x -> x.getComponent() != null && x.getComponent().getPackageName().equals(app.getPackageName()));
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen is brought forward with REORDER_TO_FRONT, not stacked as a new copy.
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The interstitial event count grows by one per item, so after item index 2 it must be
            // 3.
            assertEquals(i + 1, events("InterstitialSidebars"));
        }
        a.navigationView.getMenu().performIdentifierAction(R.id.navShare, 0);
        // Share starts an ACTION_CHOOSER whose EXTRA_INTENT holds the send intent, so subject and
        // text are read from that inner intent.
        Intent share = started(a, x -> Intent.ACTION_CHOOSER.equals(x.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.shareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(a.getString(R.string.shareText), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void countersFromGetAccessShowOnTheDrawerItemsAndNoneWhenAllAreZero() throws Exception {
        for (String u : new String[] {"2001", "2002", "2003"}) register(u, "u" + u, 0, 1, 30);
        // 2001 is voted with 2002 and with 2003, and 2003 with 2001, giving 2001 one mutual pair
        // with 2003; 2003 then sends 2001 two chat messages.
        call("Vote/2001/2002/True", null);
        call("Vote/2001/2003/True", null);
        call("Vote/2003/2001/True", null);
        for (String text : new String[] {"hi", "there"})
            call("SetChat/", new JSONObject().put("imei", "2003").put("chater", "2001").put("text", text).toString());
        // 2000 is never registered, so its screen shows empty counter texts and likesCount 0.
        ChatActivity none = open("2000");
        ActivityController<ChatActivity> screen = screen("2001");
        ChatActivity a = screen.get();
        TextView matches = (TextView) a.navigationView.getMenu().findItem(R.id.matches_menu_id).getActionView();
        TextView likes = (TextView) a.navigationView.getMenu().findItem(R.id.navSympathy).getActionView();
        // Only the match counter is awaited; the other counters are asserted right after it
        // without a wait of their own.
        until(() -> matches.getText().toString().equals("New 1"));
        assertEquals("New 2", likes.getText().toString());
        assertEquals("2", a.likesCount.getValue());
        assertEquals("", ((TextView) none.navigationView.getMenu().findItem(R.id.matches_menu_id).getActionView()).getText().toString());
        assertEquals("", ((TextView) none.navigationView.getMenu().findItem(R.id.navSympathy).getActionView()).getText().toString());
        assertEquals("0", none.likesCount.getValue());

        call("GetChat/", new JSONObject().put("imei", "2001").put("chater", "2003").toString());
        // Pausing and resuming makes the screen read its counters again after GetChat has read
        // 2003's messages; the sympathy counter then empties while the match counter stays at New
        // 1.
        screen.pause().resume();
        until(() -> likes.getText().toString().isEmpty());
        assertEquals("New 1", matches.getText().toString());
    }

    @Test
    public void backClosesTheOpenDrawerElseAsksToLeave() throws Exception {
        ChatActivity a = open("3001");
        // Opened without animation, then 500 ms of idling lets the drawer settle open.
        a.drawerLayout.openDrawer(GravityCompat.START, false);
        idleFor(500);
        assertTrue(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        // Closing from back does animate, so frames drives draws while time passes until the slide
        // ends.
        frames(a);
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer and showed no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        a.onBackPressed();
        AlertDialog exit = dialog();
        assertEquals(a.getString(R.string.exitTitle), title(exit));
        // Negative keeps the screen; a second back shows the dialog again, and positive finishes
        // the screen.
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchCountAsksForRatingAndConsentFormShowsWhenRequired() throws Exception {
        ConsentInformation.setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED);
        // With review interval 2 the rating prompt is logged every second launch: launches 1 to 4
        // expect 0, 1, 1 and 2 events, which is launch / 2 in integer division.
        app.setReviewInterval(2);
        ActivityController<ChatActivity> c = screen("4001");
        // Consent REQUIRED makes the first start log show_consent once.
        assertEquals(1, events("show_consent"));
        for (int launch = 1; launch <= 4; launch++) {
            // The setup counts as launch 1; each later launch is a pause followed by resume.
            if (launch > 1) c.pause().resume();
            assertEquals(launch / 2, events("app_rating"));
        }
    }

    @Test
    public void notificationPermissionIsAskedWithTheRationaleWhenTheSystemSaysSo() throws Exception {
        ChatActivity plain = open("5001");
        // With no rationale due, the permission is requested at once and no dialog is shown.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(plain).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        // Once the system says a rationale is due, the next screen shows a dialog and requests the
        // permission only after its positive answer.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        ChatActivity a = open("5002");
        assertNull(shadowOf(a).getLastRequestedPermission());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void failedIntegrityCheckAsksToCloseAndTheAnswersDoWhatTheCallbackSays() throws Exception {
        // Every integrity request now fails, so each new screen shows the integrity dialog.
        StandardIntegrityManager.setFailing(true);
        ChatActivity stays = open("6001");
        AlertDialog check = dialog();
        assertEquals(stays.getString(R.string.integrityTitle), title(check));
        assertEquals(stays.getString(R.string.yes), check.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Negative only dismisses the dialog; the screen keeps running.
        click(check, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(check.isShowing());
        assertFalse(stays.isFinishing());
        ChatActivity leaves = open("6002");
        AlertDialog again = dialog();
        // The second screen shows its own dialog, not the first one again.
        assertNotSame(check, again);
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(leaves.isFinishing());
    }

    @Test
    public void integrityCheckPassesAtStartAndTheTokenIsRenewedWhenExpired() throws Exception {
        open("7001");
        // A passing check logs integrity_check once and shows no dialog.
        assertEquals(1, events("integrity_check"));
        assertNull(ShadowDialog.getLatestDialog());
        // With lifetime 302 the first token is not yet expired and a repeated request returns it
        // unchanged; after two seconds of real time a new one is issued.
        StandardIntegrityManager.setTokenLifetime(302);
        String first = token();
        assertFalse(AppUtils.isTokenExpired(first));
        assertEquals(first, token());
        Thread.sleep(2000);
        String renewed = token();
        assertNotEquals(first, renewed);
        // The renewed token differs from the first but keeps its first dot-separated part, the JWT
        // header.
        assertEquals(renewed.split("\\.")[0], first.split("\\.")[0]);
    }

    private String token() throws Exception {
        // getJwtToken runs on another thread through supplyAsync, and get blocks the test until it
        // returns.
        return CompletableFuture.supplyAsync(() -> IntegrityTokenManager.getInstance().getJwtToken(app, "drawer-test")).get();
    }

    @Test
    public void accountStatus2OpensTheAccountPageAndLeaves() throws Exception {
        // Status 2 makes the screen open the account page with ACTION_VIEW and finish itself.
        app.setStatus(2);
        ChatActivity a = open("8001");
        Intent page = started(a, x -> Intent.ACTION_VIEW.equals(x.getAction()));
        assertEquals("https://webapp.example/Account/Entra", page.getDataString());
        assertTrue(a.isFinishing());
    }
}
