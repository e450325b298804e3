/*
 * Tests the discovery card screen end to end against the service. It covers cards for users of the
 * desired sex, tap to open the detail, and votes by button and swipe. It also covers matches with
 * their chat dialog, super likes up to a daily limit, reports, and the empty and offline states.
 * Each test first calls me, registers candidates, then opens ChatActivity through the base
 * helpers. Card order is read from the screen, never assumed.
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FindTest extends DiscoverTestBase {

    @Test
    public void cardsVoteMatchOpenDetailAndSendIpPosition() throws Exception {
        me();
        // Each woman votes for me beforehand, so liking any of them is mutual; ugo is a man and
        // never appears as a card, since me seeks women.
        for (String w : new String[] {"anna", "bea", "cleo", "dina"}) {
            user(w, 0, 1, 30);
            call("Vote/" + ME + "/" + w + "/True", null);
        }
        user("ugo", 1, 0, 40);
        ChatActivity find = open(ChatActivity.class);

        String first = card(find);
        // The photo counts as loaded once the image view holds a RoundedBitmapDrawable.
        until(() -> ((ImageView) find.findViewById(R.id.imageView)).getDrawable() instanceof RoundedBitmapDrawable);
        // Card order is open, so names are taken from the text before the comma, e.g. "bea, 30"
        // gives bea.
        String a = first.split(",")[0];
        assertEquals(a + ", 30", first);
        tap(find);
        Intent detail = started(find, UserDetailActivity.class);
        assertEquals(a, detail.getStringExtra("USERIMEI"));
        assertEquals("RANK", detail.getStringExtra("MODE"));

        // Liking a user who already voted for me brings the match dialog, and accepting it starts
        // the chat with that user.
        find.findViewById(R.id.like_button).performClick();
        assertEquals(a, acceptMatch());
        assertEquals(a, started(find, PhoneSexActivity.class).getStringExtra("USERIMEI"));

        // Waits for the card to change before reading the next name; b is then disliked with the
        // button.
        String b = until(() -> card(find).equals(first) ? null : card(find)).split(",")[0];
        find.findViewById(R.id.dislike_button).performClick();
        String c = until(() -> card(find).startsWith(b) ? null : card(find)).split(",")[0];
        // A right swipe of 400 likes c, and the card must end back at its layout position, where
        // getX equals getLeft.
        swipe(find, 400);
        View card = find.findViewById(R.id.card_layout);
        assertEquals(card.getLeft(), card.getX(), 0); // back where the layout put it
        assertEquals(c, acceptMatch());
        String d = until(() -> card(find).startsWith(c) ? null : card(find)).split(",")[0];
        // A left swipe dislikes d, the last candidate, so the label turns to No user found.
        swipe(find, -400);
        until(() -> "No user found".equals(text(find, R.id.labelTextView)));

        // Only the liked a and c became matches; the disliked b and d are absent.
        JSONArray matches = (JSONArray) call("GetMatchList/" + ME + "/match/x", null);
        assertEquals(2, matches.length());
        assertFalse(matches.toString().contains(b) || matches.toString().contains(d));
        // The screen has also sent the position found from the IP, stored at the service and in
        // the app.
        JSONObject mine = (JSONObject) call("GetSex/" + ME, null);
        assertEquals("Milano", mine.getString("city"));
        assertEquals("Milano", app.getCity());
    }

    @Test
    public void superLikeUnderAndAtLimitAndReports() throws Exception {
        me();
        user("anna", 0, 1, 30);
        user("bea", 0, 1, 31);
        // Two SuperLike calls are made before the screen opens, so one more press is accepted and
        // the next one reaches the daily limit.
        call("SuperLike/anna/" + ME, null);
        call("SuperLike/bea/" + ME, null);
        user("cleo", 0, 1, 32);
        ChatActivity find = open(ChatActivity.class);
        assertEquals("cleo, 32", card(find));
        // dora is registered after the screen opened and still comes up as the next card.
        user("dora", 0, 1, 33);

        // A super like goes straight to the chat with cleo, without the match dialog.
        find.findViewById(R.id.superlike_button).performClick();
        Intent chat = started(find, PhoneSexActivity.class);
        assertEquals("cleo", chat.getStringExtra("USERIMEI"));
        assertEquals("cleo", chat.getStringExtra("UTENTE"));
        assertEquals("dora, 33", until(() -> card(find).startsWith("dora") ? card(find) : null));

        find.findViewById(R.id.superlike_button).performClick();
        toast("Superlike: Daily limit reached.");
        // At the limit the card and its like button stay in place.
        assertTrue(shown(find, R.id.like_button));

        user("eva", 0, 1, 34);
        call("ReportUser/eva/" + ME + "/Fake", null);
        // Reporting dora moves on to eva; eva was already reported through ReportUser, so
        // reporting her gives Already Signaled and her card stays.
        report(find, R.id.reasonPorno);
        assertEquals("eva, 34", until(() -> card(find).startsWith("eva") ? card(find) : null));
        report(find, R.id.reasonFake);
        toast("Already Signaled");
        assertEquals("eva, 34", text(find, R.id.labelTextView));
    }

    @Test
    public void noUserLeftRetriesThenServiceDown() throws Exception {
        me();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("Phonesex.MESSAGE", ME).putExtra("SESSO", 0)).setup();
        ChatActivity find = controller.get();
        toast("No connection");
        // Idling twice around a short real sleep gives any retry time to run; still exactly one
        // toast may have been shown.
        idleFor(2000);
        Thread.sleep(300);
        idleFor(2000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("No user found", text(find, R.id.labelTextView));
        assertFalse(shown(find, R.id.like_button));

        user("anna", 0, 1, 30);
        // Resume fetches again and now finds anna.
        controller.pause().resume();
        assertEquals("anna, 30", card(find));
        // With the service stopped, the like fails, a second No connection toast appears and the
        // card is cleared.
        service.stop();
        find.findViewById(R.id.like_button).performClick();
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertEquals("No user found", text(find, R.id.labelTextView));
    }
}
