package com.jaltelin.gay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import standin.ServiceStandIn;

/** The app as it starts (AnalyticsApplication), pointed at the service stand-in started in this JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.StartIfNeeded.class)
public abstract class AppTestBase {
    protected ServiceStandIn service;
    protected AnalyticsApplication app;

    @Before
    public void startService() {
        service = ServiceStandIn.start(0);
        // The cast needs the manifest's application class to be AnalyticsApplication.
        app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        app.setServerUrl(service.baseUrl());
    }

    @After
    public void stopService() throws InterruptedException {
        service.stop();
        // tasks still running deliver here, not into the next test's start
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Gives up after 15 s without failing the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Done only when no pool task is active and nothing is due on the main looper.
            if (pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** Sets the device's ANDROID_ID, from which BootstrapActivity makes the user's id. */
    protected void androidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper (AsyncTasks work on real threads) until the supplier gives a non-null, non-false value. */
    protected <T> T until(Supplier<T> value) {
        // 15 s of real time. Idling never moves the looper clock, so delayed posts need idleFor.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            // Only null and Boolean.FALSE mean not yet. Any other value, 0 included, ends the
            // wait.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what was posted with a delay. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the given one started, waited for. */
    protected Intent nextStarted(android.app.Activity activity) {
        return until(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Calls the stand-in as the app's tasks do: GET when body is null, else POST; gives the "<Op>Result" value. */
    protected Object call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
        // Gives the value of the reply's first key, e.g. the inner object of
        // {"GetSexResult":{...}}, or JSONObject.NULL.
        return reply.get(reply.keys().next());
    }

    /** Registers a user at the stand-in as SignupActivity does (SetNewUser). */
    protected void register(String imei, String username, int mySex, int desiredSex, int age) throws Exception {
        call("SetNewUser/", new JSONObject().put("imei", imei).put("name", username).put("username", username)
                .put("mysex", mySex).put("desiredsex", desiredSex).put("age", age).put("lang", "en")
                .put("email", username + "@mail.example").put("password", "pw-" + username).toString());
    }

    /** Robolectric, the host here, drops startActivityIfNeeded (the drawer's way): it starts as startActivity. */
    @Implements(android.app.Activity.class)
    public static class StartIfNeeded extends ShadowActivity {
        @RealObject
        private android.app.Activity activity;

        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            activity.startActivity(intent);
            return true;
        }
    }
}
