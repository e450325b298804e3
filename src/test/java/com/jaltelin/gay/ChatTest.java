/*
 * Tests the PhoneSexActivity chat screen between users "me" and "you". Messages are seeded at the
 * service with SetChat, and the screen is opened by open(). Polling is driven by moving the looper
 * clock 2 s and waiting until handler message 0 is queued again. rows() reads the message
 * container back as strings, and events counts analytics events logged since the screen opened.
 * Native graphics mode makes drawing produce real pixels for the color check in red().
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.res.IdRes;
import app.res.StringIds;
import standin.ServiceStandIn;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestBase {

    private PhoneSexActivity chat;
    private ActivityController<PhoneSexActivity> controller;
    /**
     * The size of the analytics event list when the screen opened, so events ignores events from
     * earlier screens.
     */
    private int mark;

    @Test
    public void messagesShowAsBubblesWithDatesAndPollingAddsOnlyNewOnes() throws Exception {
        users();
        say("me", "you", "hi");
        say("you", "me", "hello");
        // Fetching the chat as "you" is what the test relies on to show "hi" as read.
        call("GetChat/", new JSONObject().put("imei", "you").put("chater", "me").toString());
        open();
        // The date row uses the device's short date format for today.
        String today = android.text.format.DateFormat.getDateFormat(chat).format(new Date());

        assertEquals(Arrays.asList("date " + today, "> hi (read)", "< hello"), rows());

        say("you", "me", "again");
        poll();
        assertEquals(Arrays.asList("date " + today, "> hi (read)", "< hello", "< again"), rows());

        for (int i = 0; i < 20; i++) {
            say("you", "me", "more " + i);
        }
        poll();
        ScrollView scroll = chat.findViewById(IdRes.scrollView);
        View last = container().getChildAt(container().getChildCount() - 1);
        idleFor(1000);
        // Applies the pending smooth scroll to the ScrollView.
        scroll.computeScroll(); // what drawing a frame does with the smooth scroll
        // The last bubble lies below the first screenful yet inside the visible part, so the view
        // has scrolled to the end.
        assertTrue(last.getBottom() > scroll.getHeight());
        assertTrue(last.getBottom() <= scroll.getScrollY() + scroll.getHeight());

        say("you", "me", "late");
        idleFor(2000); // the next fetch is sent, then the screen pauses before it answers
        controller.pause();
        until(() -> rows().contains("< late"));
        // While paused, no next poll is queued; resuming queues it again.
        assertFalse(chat.handler.hasMessages(0));
        controller.resume();
        assertTrue(chat.handler.hasMessages(0));
    }

    @Test
    public void sendPostsTypedTextAndNothingWhenEmpty() throws Exception {
        users();
        open();
        input().setText("hey there");
        // Child 2 of the input's row is the send button.
        button(2).performClick();
        until(() -> events("send_chat") == 1);
        assertEquals("", input().getText().toString());
        poll();
        assertEquals("> hey there", rows().get(1));

        // Whitespace-only text sends nothing: the screen keeps two rows and the service holds one
        // message.
        input().setText("   ");
        button(2).performClick();
        poll();
        assertEquals(2, rows().size());
        assertEquals(1, chatOf("you", "me").length());
    }

    @Test
    public void galleryChecksPictureRuleAndLimitThenSendsPickedImage() throws Exception {
        users();
        say("you", "me", "hello");
        open();
        // A required but invalid profile picture gives a toast and the DialogProfilePic fragment
        // instead of the picker.
        app.setProfilePictureRequired(true);
        button(0).performClick();
        assertEquals(chat.getString(StringIds.profilePictureRequired), ShadowToast.getTextOfLatestToast());
        until(() -> chat.getFragmentManager().findFragmentByTag("DialogProfilePic"));

        app.setProfilePictureValid(true);
        button(0).performClick();
        ShadowActivity.IntentForResult pick = until(() -> shadowOf(chat).getNextStartedActivityForResult());
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            redPicture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the JPEG file as the picker's result, which the screen sends as a chat image.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        until(() -> events("send_chat_image") == 1);
        assertEquals("me", lastEvent("send_chat_image").getString("imei"));
        poll();
        assertEquals("> [image]", rows().get(2));
        ImageView bubble = (ImageView) ((ViewGroup) container().getChildAt(2)).getChildAt(0);
        // Robolectric's MediaStore.Images.Media.getBitmap hands the app a blank 100x100 picture for any Uri
        assertEquals(100, ((BitmapDrawable) bubble.getDrawable()).getBitmap().getWidth());

        String image = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.DEFAULT);
        // Together with the image already sent, this brings "me" to ServiceStandIn.ATTACH_LIMIT
        // images. The next gallery click then gives limitReached and opens no picker.
        for (int i = 1; i < ServiceStandIn.ATTACH_LIMIT; i++) {
            call("SetChatImage/", new JSONObject().put("imei", "me").put("chater", "you").put("image", image).toString());
        }
        button(0).performClick();
        until(() -> chat.getString(StringIds.limitReached).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(chat).getNextStartedActivityForResult());
    }

    @Test
    public void partnerPictureOpensDetailAndDislikeEndsChat() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        redPicture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // "you" is registered with a red JPEG as foto, so the partner picture must draw red.
        call("SetNewUser/", new JSONObject().put("imei", "you").put("username", "You").put("mysex", 1).put("desiredsex", 1)
                .put("age", 30).put("email", "you@mail.example").put("foto", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString());
        register("me", "Me", 1, 1, 30);
        app.setImei("me");
        // Before the dislike, the service offers "you" to "me" here; afterwards it returns null.
        assertEquals("you", ((JSONObject) call("DownloadRandom/-1/me", null)).getString("imei"));
        open();
        ImageView picture = chat.findViewById(IdRes.profilePicture);
        until(() -> picture.getDrawable() != null);
        assertTrue(red(picture.getDrawable()));
        assertEquals("You", ((TextView) chat.findViewById(IdRes.userName)).getText().toString());

        chat.findViewById(IdRes.detailButton).performClick();
        Intent detail = nextStarted(chat);
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("you", detail.getStringExtra("USERIMEI"));
        assertEquals("me", detail.getStringExtra("Phonesex.MESSAGE"));

        chat.findViewById(IdRes.dislikeButton).performClick();
        until(() -> chat.isFinishing());
        assertEquals(JSONObject.NULL, call("DownloadRandom/-1/me", null));
        assertEquals(1, events("dislike"));
    }

    @Test
    public void serviceDownWhileSendingAndPolling() throws Exception {
        users();
        say("you", "me", "hello");
        open();
        int port = Integer.parseInt(service.baseUrl().split("[:/]")[4]);
        service.stop();

        input().setText("lost");
        button(2).performClick();
        until(() -> events("send_chat") == 1);
        // The failed send is still logged as send_chat, with error true.
        assertTrue(lastEvent("send_chat").getBoolean("error"));
        poll();
        assertEquals("< hello", rows().get(1));
        assertEquals(2, rows().size());

        service = ServiceStandIn.start(port);
        // The restarted service starts empty, so both users are registered again.
        users();
        say("you", "me", "back");
        poll();
        assertEquals("< back", rows().get(2));
    }

    private void users() throws Exception {
        register("me", "Me", 1, 1, 30);
        register("you", "You", 1, 1, 30);
        app.setImei("me");
    }

    private void say(String from, String to, String text) throws Exception {
        call("SetChat/", new JSONObject().put("imei", from).put("chater", to).put("text", text).toString());
    }

    private JSONArray chatOf(String imei, String chater) throws Exception {
        return (JSONArray) call("GetChat/", new JSONObject().put("imei", imei).put("chater", chater).toString());
    }

    /**
     * The extras name the partner "you", the user "me" and the partner's display name; the method
     * returns once the first poll is queued.
     */
    private void open() {
        Intent intent = new Intent(app, PhoneSexActivity.class).putExtra("USERIMEI", "you")
                .putExtra("Phonesex.MESSAGE", "me").putExtra("UTENTE", "You");
        mark = FirebaseAnalytics.getInstance(app).events.size();
        controller = Robolectric.buildActivity(PhoneSexActivity.class, intent).setup();
        chat = controller.get();
        until(() -> chat.handler.hasMessages(0));
    }

    /** Runs the next poll and waits until its messages are shown and the one after is due. */
    private void poll() {
        // Two seconds of looper time lets the queued poll run.
        idleFor(2000);
        until(() -> chat.handler.hasMessages(0));
    }

    private ViewGroup container() {
        return chat.findViewById(IdRes.messageContainer);
    }

    private EditText input() {
        return chat.findViewById(IdRes.messageInput);
    }

    /**
     * Child 0 of the input's row is the gallery button and child 2 is the send button.
     */
    private View button(int index) {
        return ((ViewGroup) input().getParent()).getChildAt(index);
    }

    /** The rows shown: "date d", or "> text" / "< text" with " (read)" when read-marked. */
    private List<String> rows() {
        // A TextView row is a date; any other row holds the bubble as its first child.
        List<String> r = new ArrayList<>();
        for (int i = 0; i < container().getChildCount(); i++) {
            View row = container().getChildAt(i);
            if (row instanceof TextView) {
                r.add("date " + ((TextView) row).getText());
                continue;
            }
            ViewGroup g = (ViewGroup) row;
            View bubble = g.getChildAt(0);
            // A bubble aligned to the parent's right is the user's own message.
            boolean right = ((RelativeLayout.LayoutParams) bubble.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
            String text = bubble instanceof TextView ? ((TextView) bubble).getText().toString() : "[image]";
            // A third child in the row is the read mark.
            r.add((right ? "> " : "< ") + text + (g.getChildCount() > 2 ? " (read)" : ""));
        }
        return r;
    }

    private long events(String name) {
        List<android.util.Pair<String, android.os.Bundle>> all = FirebaseAnalytics.getInstance(app).events;
        // Counts only events logged after mark, for example those of the current screen.
        return all.subList(mark, all.size()).stream().filter(e -> e.first.equals(name)).count();
    }

    /**
     * Scans every event, not only those since mark; the last match wins and null means no match.
     */
    private android.os.Bundle lastEvent(String name) {
        android.os.Bundle b = null;
        for (android.util.Pair<String, android.os.Bundle> e : FirebaseAnalytics.getInstance(app).events) {
            if (e.first.equals(name)) b = e.second;
        }
        return b;
    }

    private static Bitmap redPicture() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    /**
     * Draws the drawable at its intrinsic size, at least 1x1, and tests the center pixel. The
     * loose limits allow for JPEG color shifts.
     */
    private static boolean red(Drawable d) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }
}
