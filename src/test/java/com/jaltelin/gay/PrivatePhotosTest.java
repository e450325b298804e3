/*
 * Robolectric tests for PrivatePhotosActivity, reached from the profile screen that ProfileTest
 * builds. open puts a given number of JPEGs at the test service through raw HTTP uploads, then
 * follows the profile's private-photos button. ids and idsAtService turn the list adapter and the
 * service's list into space-separated id strings, so both sides are compared with one assertion.
 * upload answers the picker intent with a generated JPEG and trash clicks a row's trash button.
 * Together these cover add, limit, delete, an empty list and a stopped service.
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.model.PrivatePhoto;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileTest.PlatformMedia.class)
public class PrivatePhotosTest extends AppTestBase {
    static final String ID = ProfileTest.ID;
    /**
     * Kept so a test can pause and resume the profile after changes made in the photo screen.
     */
    ActivityController<Response> profile;

    /** PrivatePhotosActivity as Response's button opens it, after n photos were put at the service. */
    PrivatePhotosActivity open(int photos) throws Exception {
        profile = ProfileTest.profileController(this);
        Response r = profile.get();
        for (int i = 0; i < photos; i++) {
            // The raw JPEG bytes are the whole request body, with no multipart wrapping.
            HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "UploadPrivate/" + ID).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(Files.readAllBytes(Paths.get(ProfileTest.jpeg("p" + i + ".jpg").getPath())));
            }
            assertEquals("ok-", new String(c.getInputStream().readAllBytes()).substring(0, 3));
        }
        ProfileTest.clickButton(r, R.string.private_photos);
        // The activity is built from the intent the profile actually started, so it gets the same
        // extras as in the app.
        PrivatePhotosActivity p = Robolectric.buildActivity(PrivatePhotosActivity.class, nextStarted(r)).setup().get();
        until(() -> list(p).getAdapter() != null);
        return p;
    }

    static ListView list(Activity p) {
        return p.findViewById(R.id.photoList);
    }

    static String ids(Activity p) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list(p).getAdapter().getCount(); i++) {
            // With two stored photos this yields "1 2"; a space is added only once the builder is
            // non-empty.
            s.append(s.length() > 0 ? " " : "").append(((PrivatePhoto) list(p).getAdapter().getItem(i)).getId());
        }
        return s.toString();
    }

    static String idsAtService(AppTestBase t) throws Exception {
        JSONArray a = (JSONArray) t.call("DownloadPrivateList/" + ID, null);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            s.append(i > 0 ? " " : "").append(a.getJSONObject(i).getString("id"));
        }
        return s.toString();
    }

    void upload(PrivatePhotosActivity p) {
        p.findViewById(R.id.uploadButton).performClick();
        // Answers the picker intent that the button started with RESULT_OK and a fresh JPEG uri,
        // as a gallery would.
        shadowOf(p).receiveResult(nextStarted(p), Activity.RESULT_OK, new Intent().setData(ProfileTest.jpeg("new.jpg")));
    }

    void trash(PrivatePhotosActivity p, int row) {
        // The row view may not exist until the list lays out, so the lookup is retried until
        // getChildAt returns it.
        until(() -> list(p).getChildAt(row)).findViewById(R.id.imagebuttontrash).performClick();
    }

    @Test
    public void listShowsThePhotosAtTheService() throws Exception {
        PrivatePhotosActivity p = open(2);

        assertEquals("1 2", ids(p));
        assertNotNull(((PrivatePhoto) list(p).getAdapter().getItem(0)).getImage());
    }

    @Test
    public void uploadAddsAPhoto() throws Exception {
        PrivatePhotosActivity p = open(1);

        upload(p);
        until(() -> list(p).getAdapter().getCount() == 2);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1 2", ids(p));
        assertEquals("1 2", idsAtService(this));
        profile.pause().resume();
        // Resuming the profile must refresh its private count to the app's stored photo count.
        assertEquals(String.valueOf(app.getPhotos()), ProfileTest.text(profile.get(), R.id.private_count));
    }

    @Test
    public void uploadPastTheLimitShowsTheLimitMessage() throws Exception {
        PrivatePhotosActivity p = open(5);

        // Five photos are already stored, so a sixth must be refused with the limit toast and
        // leave the service's list at five.
        assertEquals(p.getString(R.string.privateLimitReached), ProfileTest.toastAfter(this, () -> upload(p)));
        assertEquals("1 2 3 4 5", idsAtService(this));
    }

    @Test
    public void deleteRemovesAPhoto() throws Exception {
        PrivatePhotosActivity p = open(2);

        synchronized (service) { // the service answers only after the click returned
            trash(p, 0);
        }

        until(() -> ids(p).equals("2"));
        assertEquals("2", idsAtService(this));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPhotosShowThePlaceholderAndARowReusedForAnUploadKeepsItsTrash() throws Exception {
        PrivatePhotosActivity p = open(0);
        // An empty list holds one placeholder item whose id is 0.
        assertEquals("0", ids(p));

        upload(p);
        until(() -> list(p).getAdapter().getCount() == 2);

        // Row 0's view is passed as convertView for row 1, the uploaded photo, so the adapter must
        // turn the trash button back on for a recycled placeholder row.
        View reused = list(p).getAdapter().getView(1, list(p).getAdapter().getView(0, null, list(p)), list(p));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.imagebuttontrash).getVisibility());
    }

    @Test
    public void withTheServiceDownNothingChanges() throws Exception {
        PrivatePhotosActivity p = open(1);
        service.stop();

        // Stopping the service makes both the upload and the delete fail, and neither may change
        // the one-photo list.
        assertEquals("IOException", ProfileTest.toastAfter(this, () -> upload(p)));
        assertEquals("Error", ProfileTest.toastAfter(this, () -> trash(p, 0)));
        assertEquals("1", ids(p));
    }

    @Test
    public void profilesUploadButtonAddsAPhotoAndCountsIt() throws Exception {
        Response r = ProfileTest.openProfile(this);
        assertEquals("0", ProfileTest.text(r, R.id.private_count));

        r.findViewById(R.id.private_upload).performClick();
        shadowOf(r).receiveResult(nextStarted(r), Activity.RESULT_OK, new Intent().setData(ProfileTest.jpeg("new.jpg")));
        // The count label changes only after the upload round trip, so it is polled.
        until(() -> ProfileTest.text(r, R.id.private_count).equals("1"));

        assertEquals("1", idsAtService(this));
    }
}
