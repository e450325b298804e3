/*
 * Tests the account flow through BootstrapActivity, RegisterActivity, SignupActivity and
 * LoginActivity by starting each one under Robolectric and following the intents, dialogs and
 * toasts it produces. Users are created at the service with register and call before a screen
 * starts, and androidId sets the device id the app reads. Some tests call front() first, which
 * routes all app traffic through a recording HTTP server placed before the service. Those tests
 * can then count requests with count and sent, or answer a single operation with canned JSON.
 * Network work runs on real threads, so results are awaited with until, nextStarted and
 * dialogAfter rather than read at once.
 */
package com.jaltelin.gay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.shawnlin.numberpicker.NumberPicker;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

public class AccountTest extends AppTestBase {
    /**
     * Stays null unless a test calls front(); stopFront checks for that.
     */
    private HttpServer front;
    /**
     * The server's handler thread adds entries while the test thread reads them, so the list is
     * synchronized and count also locks it for the whole stream.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by operation name, the first path segment such as "GetSex"; each canned reply is
     * removed when used, so it answers only once.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    /** Puts a recorder before the stand-in: each request is kept as "path body"; answers.get(op) replies once instead. */
    private void front() throws Exception {
        // Port 0 lets the system pick a free port, and the server binds to loopback only.
        front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Strips ServiceStandIn.PREFIX so the path starts with the operation, for example
            // "GetSex/9749".
            String path = ex.getRequestURI().getPath().substring(ServiceStandIn.PREFIX.length());
            // A GET has an empty body, so its entry ends in a space, as in "GetSex/9749 ".
            // Prefixes with a trailing space therefore match that exact path and no longer one.
            seen.add(path + " " + new String(body, UTF_8));
            // Removing the answer makes it serve one request only; a repeat of the same operation
            // falls through to the real service.
            String canned = answers.remove(path.split("/")[0]);
            if (canned == null) {
                // The body was already consumed above, so a fresh stream over the same bytes is
                // set for service.handle to read; null leaves the response stream unchanged.
                ex.setStreams(new ByteArrayInputStream(body), null);
                service.handle(ex);
                return;
            }
            ex.sendResponseHeaders(200, canned.length());
            ex.getResponseBody().write(canned.getBytes(UTF_8));
            ex.close();
        });
        front.start();
        // Replaces the URL set in startService, so it must run before the activity under test
        // starts sending requests.
        app.setServerUrl("http://127.0.0.1:" + front.getAddress().getPort() + ServiceStandIn.PREFIX);
    }

    @After
    public void stopFront() {
        if (front != null) front.stop(0);
    }

    /**
     * Counts recorded "path body" entries that begin with prefix.
     */
    private long count(String prefix) {
        synchronized (seen) {
            return seen.stream().filter(s -> s.startsWith(prefix)).count();
        }
    }

    private boolean sent(String prefix) {
        return count(prefix) > 0;
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * setup drives the activity through create, start and resume before returning it.
     */
    private Activity start(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Matches views by their text and keeps the first Button; get() throws if no Button carries
     * that text.
     */
    private static View button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().filter(v -> v instanceof android.widget.Button).findFirst().get();
    }

    /**
     * Pass null to wait for the first dialog, or the dialog already shown to wait for the next
     * one.
     */
    private AlertDialog dialogAfter(Object previous) {
        return (AlertDialog) until(() -> ShadowDialog.getLatestDialog() != previous ? ShadowDialog.getLatestDialog() : null);
    }

    /**
     * android.R.id.message is the view in which AlertDialog shows its message.
     */
    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void knownUserStartsIntoFindScreenOrTheScreenAsked() throws Exception {
        // Registers 9749 with mySex 1, desiredSex 2 and age 30; the checks below expect these
        // values back in the extras and the app's getters.
        register("9749", "marco", 1, 2, 30);
        androidId("a1");
        Intent find = nextStarted(start(BootstrapActivity.class, null));

        assertEquals(ChatActivity.class.getName(), target(find));
        assertEquals("9749", find.getStringExtra("Phonesex.MESSAGE"));
        assertEquals(2, find.getIntExtra("SESSO", -1));
        assertEquals("marco", app.getUsername());
        assertEquals(Integer.valueOf(1), app.getUserSex());
        assertEquals(Integer.valueOf(30), app.getAge());
        assertEquals("com.jaltelin.gay", app.getAppPackageName());

        // Even with ANDROID_ID changed to b2, each screen started below still carries user id
        // 9749.
        androidId("b2");
        // Each "activity" extra names a screen that BootstrapActivity starts in place of
        // ChatActivity.
        String[][] asked = {{"nav_match", MatchActivity.class.getName()}, {"nav_simpaty", SympatyActivity.class.getName()},
                {"nav_profile", Response.class.getName()}};
        for (String[] a : asked) {
            Intent next = nextStarted(start(BootstrapActivity.class, new Intent(app, BootstrapActivity.class).putExtra("activity", a[0])));
            assertEquals(a[1], target(next));
            assertEquals("9749", next.getStringExtra("Phonesex.MESSAGE"));
        }
    }

    @Test
    public void bannedUserGetsTheBannedDialog() throws Exception {
        register("9749", "marco", 1, 2, 30);
        // Three distinct users each report 9749 for spam before the app starts.
        for (String r : new String[] {"r1", "r2", "r3"}) {
            register(r, "rep" + r, 0, 1, 40);
            call("ReportUser/9749/" + r + "/spam", null);
        }
        androidId("a1");
        Activity boot = start(BootstrapActivity.class, null);
        AlertDialog banned = dialogAfter(null);

        assertEquals("Banned", ((TextView) banned.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.bannedMessage), message(banned));
        // While the banned dialog is up, no screen has been started.
        assertNull(shadowOf(boot).getNextStartedActivity());
        banned.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(boot::isFinishing);
    }

    @Test
    public void olderVersionShowsUpdateDialogWhoseChoicesRetryOrGoOn() throws Exception {
        androidId("a1");
        // Sets the installed version code to 0 and an installer package name, so BootstrapActivity
        // treats the app as out of date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Activity boot = start(BootstrapActivity.class, null);

        AlertDialog update = dialogAfter(null);
        assertEquals(app.getString(R.string.updateMessage), message(update));
        // The negative choice retries the check, which brings the same dialog up again without
        // starting anything.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog again = dialogAfter(update);
        assertNull(shadowOf(boot).getNextStartedActivity());

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive choice starts two intents: the store details page and RegisterActivity.
        // Joining both means the checks pass whichever starts first.
        String started = nextStarted(boot).toUri(0) + " " + nextStarted(boot).toUri(0);
        assertTrue(started.contains("market://details?id=com.jaltelin.gay"));
        assertTrue(started.contains("component=com.jaltelin.gay/.RegisterActivity"));
    }

    @Test
    public void serviceDownRetriesWithToastUntilItIsBack() throws Exception {
        androidId("a1");
        // Keeps the port so the service can be restarted at the same address the app already uses.
        int port = new URL(service.baseUrl()).getPort();
        service.stop();
        Activity boot = start(BootstrapActivity.class, null);

        // Each round moves the looper clock on 4 s so delayed retries run, then reads the latest
        // toast until one appears.
        assertEquals(app.getString(R.string.connectionError), until(() -> {
            idleFor(4000);
            return ShadowToast.getTextOfLatestToast();
        }));
        assertNull(shadowOf(boot).getNextStartedActivity());
        // Once the service is back on the same port, the next retry reaches it. With no user
        // registered for this device, RegisterActivity is started.
        service = ServiceStandIn.start(port);
        assertEquals(RegisterActivity.class.getName(), target(until(() -> {
            idleFor(4000);
            return shadowOf(boot).getNextStartedActivity();
        })));
    }

    @Test
    public void repliesMissingAKeyAreRetried() throws Exception {
        register("9749", "marco", 1, 2, 30);
        androidId("a1");
        front();
        // Each canned reply carries only one field and is used once, so the app's retry of each
        // operation goes to the real service.
        answers.put("GetConfiguration", "{\"GetConfigurationResult\":{\"rating\":\"3\"}}");
        answers.put("GetSex", "{\"GetSexResult\":{\"desiredsex\":\"2\"}}");
        Activity boot = start(BootstrapActivity.class, null);

        // Waits 500 ms of real time, because the first request is sent from a worker thread rather
        // than the looper.
        long waited = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > waited);
        assertEquals(1, count("GetConfiguration/AGAY "));
        idleFor(4000);
        // Waits until the incomplete GetSex reply has been handled, which shows as getDesiredSex()
        // returning -2, and checks that no screen started yet.
        until(() -> app.getDesiredSex() == -2);
        assertNull(shadowOf(boot).getNextStartedActivity());
        idleFor(4000);
        // After another 4 s of looper time the retries succeed. Each operation is then sent
        // exactly twice, and no toast is shown because a retry here is silent.
        assertEquals(ChatActivity.class.getName(), target(nextStarted(boot)));
        assertEquals(2, count("GetConfiguration/AGAY "));
        assertEquals(2, count("GetSex/9749 "));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushTokenAndLastAccessReachTheService() throws Exception {
        // Runs the app's androidx.startup initializers the way a real process start does, before
        // the bootstrap is set up.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.jaltelin.gay.androidx-startup");
        register("9749", "marco", 1, 2, 30);
        androidId("a1");
        front();
        ActivityController<BootstrapActivity> boot = Robolectric.buildActivity(BootstrapActivity.class).setup();
        Intent find = nextStarted(boot.get());
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The SetFirebaseId body is matched from its start: the imei field first, then image
        // holding the token.
        until(() -> sent("SetFirebaseId/ {\"imei\":\"9749\",\"image\":\"" + token + "\""));

        // Pause, then set up the next screen, then stop: the lifecycle order of a real switch from
        // one activity to another.
        boot.pause();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, find).setup();
        boot.stop();
        // Remembers the current dialog so dialogAfter waits for the one opened by the back press.
        Object shown = ShadowDialog.getLatestDialog();
        chat.get().onBackPressed();
        dialogAfter(shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(chat.get()::isFinishing);
        chat.pause().stop().destroy();
        // Destroying the chat sends one SetLastAccess; after another second of looper time a
        // second one follows.
        until(() -> count("SetLastAccess/9749 ") == 1);
        idleFor(1000);
        until(() -> count("SetLastAccess/9749 ") == 2);
    }

    @Test
    public void storedIdIsSentBeforeSetImeiRunsInThisProcess() throws Exception {
        register("9749", "marco", 1, 2, 30);
        front();
        // Stores the id straight into the "Phonesex" preferences without calling setImei; both
        // uploads below still carry 9749.
        app.getSharedPreferences("Phonesex", 0).edit().putString("IMEI", "9749").commit();
        app.uploadFirebaseId("tok");
        app.onAppBackgrounded();
        until(() -> sent("SetFirebaseId/ {\"imei\":\"9749\"") && sent("SetLastAccess/9749 "));
    }

    @Test
    public void registerShowsTermsAndOpensLoginAndSignup() {
        Activity reg = start(RegisterActivity.class, null);
        TextView terms = reg.findViewById(R.id.linkText);
        // The terms text is a Spanned, and its URLSpans hold the link targets.
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);

        assertEquals("https://webapp.example/Terms", links[0].getURL());
        assertTrue(terms.getText().toString().startsWith("By signing up you accept the Terms of Service"));
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        button(reg, app.getString(R.string.login)).performClick();
        assertEquals(LoginActivity.class.getName(), target(shadowOf(reg).getNextStartedActivity()));
        button(reg, app.getString(R.string.signup)).performClick();
        assertEquals(SignupActivity.class.getName(), target(shadowOf(reg).getNextStartedActivity()));
        reg.onBackPressed();
        assertTrue(reg.isFinishing());
    }

    @Test
    public void signupChecksTheFormThenCreatesTheAccount() throws Exception {
        register("5555", "taken", 0, 1, 30);
        androidId("a1");
        front();
        // An unregistered device makes BootstrapActivity start RegisterActivity; that intent opens
        // it here.
        Activity reg = start(RegisterActivity.class, nextStarted(start(BootstrapActivity.class, null)));
        button(reg, app.getString(R.string.signup)).performClick();
        Activity signup = start(SignupActivity.class, shadowOf(reg).getNextStartedActivity());
        ((EditText) signup.findViewById(R.id.signup_username)).setText("luca");
        ((NumberPicker) signup.findViewById(R.id.signup_age)).setValue(25);
        ((RadioGroup) signup.findViewById(R.id.signup_my_sex)).getChildAt(1).performClick();
        ((RadioGroup) signup.findViewById(R.id.signup_desired_sex)).getChildAt(2).performClick();
        // The username, age 25 and the radio buttons at index 1 and 2 are set above; the checks on
        // the new account read those values back.
        EditText email = signup.findViewById(R.id.emailInput), password = signup.findViewById(R.id.passwordInput);
        View submit = signup.findViewById(R.id.submitButton);

        // Checks run one at a time: an empty email, then a malformed one, then an empty password.
        // No CheckEmail request is sent while any of them fails.
        submit.performClick();
        assertEquals("required", email.getError().toString());
        email.setText("luca@mail");
        submit.performClick();
        assertEquals("Invalid email address", email.getError().toString());
        email.setText("luca@mail.example");
        submit.performClick();
        assertEquals("required", password.getError().toString());
        assertFalse(sent("CheckEmail"));

        email.setText("taken@mail.example");
        password.setText("secret");
        submit.performClick();
        // The server-side check replies on a worker thread, so the error is awaited.
        until(() -> "Email already registered".equals(String.valueOf(email.getError())));
        assertTrue(sent("CheckEmail/ {"));
        // A mixed-case address with a hyphenated domain passes both the form and CheckEmail, so
        // the account is created.
        email.setText("Luca@post.mail-2.example");
        submit.performClick();
        Intent restart = nextStarted(signup);

        assertEquals(BootstrapActivity.class.getName(), target(restart));
        // The new account is stored under 9749, the id the app uses on this device with ANDROID_ID
        // a1.
        JSONObject user = (JSONObject) call("GetSex/9749", null);
        assertEquals("luca", user.getString("username"));
        assertEquals("25", user.getString("age"));
        assertEquals("1", user.getString("mysex"));
        Intent find = nextStarted(start(BootstrapActivity.class, restart));
        assertEquals(ChatActivity.class.getName(), target(find));
        assertEquals("9749", find.getStringExtra("Phonesex.MESSAGE"));
        // The desired sex from radio index 2 comes back as SESSO 2.
        assertEquals(2, find.getIntExtra("SESSO", -1));
    }

    @Test
    public void loginChecksTheFormThenKeepsTheReturnedId() throws Exception {
        register("4242", "anna", 0, 1, 28);
        androidId("a1");
        front();
        Activity login = start(LoginActivity.class, null);
        EditText email = login.findViewById(R.id.loginLogin), password = login.findViewById(R.id.passwordLogin);
        View signin = login.findViewById(R.id.signin_button);

        signin.performClick();
        assertEquals("required", email.getError().toString());
        assertEquals("required", password.getError().toString());
        email.setText("anna@mail");
        password.setText("pw-anna");
        signin.performClick();
        assertEquals("Invalid email address", email.getError().toString());
        // No request reached the recorder while the form was invalid.
        assertTrue(seen.isEmpty());

        email.setText("anna@mail.example");
        password.setText("wrong");
        signin.performClick();
        // A wrong password gets this toast from the service reply and starts no screen.
        assertEquals("User not found, try again or register", until(ShadowToast::getTextOfLatestToast));
        password.setText("pw-anna");
        signin.performClick();
        Intent restart = nextStarted(login);

        assertEquals(BootstrapActivity.class.getName(), target(restart));
        Intent find = nextStarted(start(BootstrapActivity.class, restart));
        assertEquals(ChatActivity.class.getName(), target(find));
        assertEquals("4242", find.getStringExtra("Phonesex.MESSAGE"));
        // The id returned by the login is kept as the app's IMEI.
        assertEquals("4242", app.getImei());
    }

    @Test
    public void forgotShowsTheServiceAnswer() throws Exception {
        register("4242", "anna", 0, 1, 28);
        Activity login = start(LoginActivity.class, null);
        EditText email = login.findViewById(R.id.loginLogin);
        View forgot = login.findViewById(R.id.forgot_button);

        email.setText("anna@mail.example");
        forgot.performClick();
        assertEquals("Password sent to anna@mail.example", until(ShadowToast::getTextOfLatestToast));
        email.setText("nobody@post.mail-2.example");
        forgot.performClick();
        // Waits for the second toast, because until then the latest toast is still the first one's
        // text.
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Email not found", ShadowToast.getTextOfLatestToast());
    }
}
