/*
 * Exercises UserDetailActivity through the helpers of DiscoverTestBase. Each test sets up users
 * and server state with direct calls, opens the activity with the same extras the lists pass, and
 * waits until the profile has loaded. It then checks the shown fields, the buttons and the server
 * state that follows. The tests cover a full profile with a visit record and a like that matches,
 * the superlike, dislike and report buttons, and an unknown id together with the daily superlike
 * limit.
 */
package com.jaltelin.gay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserDetailTest extends DiscoverTestBase {

    /** As the lists open it (UserListAdapter, RankListFragment, ChatActivity.onTap). */
    private UserDetailActivity detail(String user, String mode) {
        Intent i = new Intent(app, UserDetailActivity.class).putExtra("USERIMEI", user).putExtra("MODE", mode)
                .putExtra("Phonesex.MESSAGE", ME);
        // setup() takes the activity through create, start and resume and returns without waiting
        // for the profile reply, so callers that read profile fields must wait on their own, as
        // loaded does.
        return Robolectric.buildActivity(UserDetailActivity.class, i).setup().get();
    }

    private UserDetailActivity loaded(String user, String mode) {
        UserDetailActivity d = detail(user, mode);
        // Once the profile has arrived, the name line reads "<id>, <age>" (for example "anna,
        // 30"), so this prefix marks the load as done and keeps the assertions from running before
        // the reply.
        until(() -> text(d, R.id.user_name).startsWith(user + ", "));
        return d;
    }

    private void set(String id, String field, int value) throws Exception {
        // Writes one numeric profile field directly, as an UpdateInformation body holding imei,
        // property and value.
        call("UpdateInformation/", new JSONObject().put("imei", id).put("property", field).put("value", value).toString());
    }

    @Test
    public void profileWithEveryFieldRecordsTheVisitAndLikeMatches() throws Exception {
        me();
        user("anna", 0, 1, 30);
        set("anna", "relation", 2);
        set("anna", "weight", 60);
        set("anna", "income", 2);
        set("anna", "instruction", 3);
        set("anna", "child", 1);
        set("anna", "smoke", 2);
        // This vote is anna liking ME first, so ME's own like further down answers it and yields a
        // match.
        call("Vote/" + ME + "/anna/True", null);

        UserDetailActivity d = loaded("anna", "LIKEME");
        assertEquals("anna, 30", text(d, R.id.user_name));
        // Fields that were never set show "Not specified". The set ones go through the activity's
        // labels: relation 2 reads "In a relationship", income 2 "Medium", instruction 3 "High",
        // child 1 "Yes" and smoke 2 "No", while weight shows its raw number.
        assertEquals("Not specified", text(d, R.id.user_city));
        assertEquals("In a relationship", text(d, R.id.relation_value));
        assertEquals("Not specified", text(d, R.id.height_value));
        assertEquals("60", text(d, R.id.weight_value));
        assertEquals("Medium", text(d, R.id.income_value));
        assertEquals("High", text(d, R.id.instruction_value));
        assertEquals("Yes", text(d, R.id.child_value));
        assertEquals("No", text(d, R.id.smoke_value));
        assertEquals("Not specified", text(d, R.id.drink_value));
        assertFalse(shown(d, R.id.dislike_button));
        // Opening the profile already recorded a visit, so anna's visit list holds ME with count
        // 1; the trailing "x" only fills the date segment of the path.
        JSONArray visits = (JSONArray) call("GetMatchList/anna/visit/x", null);
        assertEquals(ME, visits.getJSONObject(0).getString("imei"));
        assertEquals("1", visits.getJSONObject(0).getString("count"));

        d.findViewById(R.id.like_button).performClick();
        // The like answers anna's earlier like, so a match with anna is offered; accepting it
        // opens the chat with her.
        assertEquals("anna", acceptMatch());
        assertEquals("anna", started(d, PhoneSexActivity.class).getStringExtra("USERIMEI"));
    }

    @Test
    public void superLikeDislikeAndReport() throws Exception {
        me();
        user("anna", 0, 1, 30);
        user("bea", 0, 1, 31);
        user("cleo", 0, 1, 32);

        UserDetailActivity d = loaded("anna", "ILIKE");
        d.findViewById(R.id.superlike_button).performClick();
        Intent chat = started(d, PhoneSexActivity.class);
        assertEquals("anna", chat.getStringExtra("USERIMEI"));
        assertEquals("anna", chat.getStringExtra("UTENTE"));
        // After a superlike the button is hidden, and the chat has already been started with anna
        // in both extras.
        assertFalse(shown(d, R.id.superlike_button));

        // The analytics stub keeps one shared, ordered event list, so noting its size first lets
        // the check look only at events logged after this point.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        int before = events.size();
        loaded("bea", "ILIKE").findViewById(R.id.dislike_button).performClick();
        // The dislike may be logged after the click returns, which is why this polls with until
        // instead of asserting at once.
        until(() -> events.subList(before, events.size()).stream().anyMatch(e -> e.first.equals("dislike")
                && e.second != null && "details_show".equals(e.second.getString("on_activity"))));
        // anna now carries a vote from ME (the superlike stores one) and bea carries a dislike, so
        // cleo is the only one DownloadRandom for sex 0 can still offer.
        assertEquals("cleo", ((JSONObject) call("DownloadRandom/0/" + ME, null)).getString("imei"));

        UserDetailActivity r = loaded("cleo", "ILIKE");
        report(r, R.id.reasonOffensive);
        // A first report is accepted and closes the activity. A second report on cleo by the same
        // user, even with another reason, is refused with "Already Signaled".
        until(r::isFinishing);
        report(loaded("cleo", "ILIKE"), R.id.reasonFake);
        toast("Already Signaled");
    }

    @Test
    public void unknownUserShowsDefaultPictureAndSuperLikeAtLimit() throws Exception {
        me();
        UserDetailActivity d = detail("ghost", "VISIT");
        // "ghost" was never created, so no profile comes back and the activity shows "Connection
        // Error".
        toast("Connection Error");
        idleFor(500);
        Drawable picture = ((ImageView) d.findViewById(R.id.user_picture)).getDrawable();
        // sameAs compares pixels, so this checks that the picture drawn is the default_user image,
        // not that it is the same object.
        assertTrue(((BitmapDrawable) picture).getBitmap()
                .sameAs(BitmapFactory.decodeResource(d.getResources(), R.drawable.default_user)));
        for (int id : new int[] {R.id.like_button, R.id.dislike_button, R.id.superlike_button, R.id.menu_button}) {
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
        }

        user("anna", 0, 1, 30);
        // ME superlikes anna three times through the service, using up the daily limit of three.
        // The button's own request is then refused, the button stays shown and the count stays at
        // 3.
        for (int i = 0; i < 3; i++) {
            call("SuperLike/anna/" + ME, null);
        }
        UserDetailActivity a = loaded("anna", "VISIT");
        a.findViewById(R.id.superlike_button).performClick();
        toast("Superlike: Daily limit reached.");
        assertTrue(shown(a, R.id.superlike_button));
        assertEquals("3", call("GetTodaySuperlike/" + ME, null));
    }
}
