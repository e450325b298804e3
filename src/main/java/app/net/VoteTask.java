/*
 * Sends one vote in the background. Each constructor stores one screen; the other three fields
 * stay null. After the vote, showVoteResult tries all four receivers, so only the screen that
 * started the task gets a FieldUpdate. The receivers differ in the method they call.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.ChatActivity;
import com.jaltelin.gay.ChatNearestActivity;
import com.jaltelin.gay.PhoneSexActivity;
import com.jaltelin.gay.UserDetailActivity;

import app.model.FieldUpdate;

import java.net.URLEncoder;

/**
 * Sends a like ("True") or dislike ("False") of params[0] by params[1] via GET. The result carries
 * key "like" or "dislike" and the server's value: 100 for a match, -1 when anything fails.
 */
public class VoteTask extends AsyncTask<String, Object, FieldUpdate> {
    /**
     * At most one of these four is non-null, since each constructor sets exactly one.
     */
    protected ChatActivity chatActivity;
    protected ChatNearestActivity nearestActivity;
    protected UserDetailActivity userDetailActivity;
    protected PhoneSexActivity phoneSexActivity;

    public VoteTask(ChatActivity activity) {
        this.chatActivity = activity;
    }

    public VoteTask(ChatNearestActivity activity) {
        this.nearestActivity = activity;
    }

    public VoteTask(UserDetailActivity activity) {
        this.userDetailActivity = activity;
    }

    public VoteTask(PhoneSexActivity activity) {
        this.phoneSexActivity = activity;
    }

    @Override
    protected FieldUpdate doInBackground(String... params) {
        FieldUpdate vote = new FieldUpdate();
        vote.imei = params[0];
        // Literals, so the screens that compare the key with == see the same instance.
        vote.key = "True".equals(params[2]) ? "like" : "dislike";
        // Starts at -1, so any throw before the assignment below leaves the failure value in
        // place.
        vote.value = -1;

        try {
            // params[0] and params[1] are URL-encoded, while params[2] is appended as it stands.
            String path = "Vote/" + URLEncoder.encode(params[0], "UTF-8") + "/" + URLEncoder.encode(params[1], "UTF-8") + "/" + params[2];
            // A reply that does not parse as an int throws here and leaves value at -1.
            vote.value = Integer.parseInt(ServiceCall.get(path).getString("VoteResult"));
        } catch (Exception ex) {

        }

        return vote;
    }

    /**
     * Calls super.onPostExecute itself, because onPostExecute hands the result straight here. Any
     * receiver that is null or finishing is skipped.
     */
    protected void showVoteResult(FieldUpdate result) {
        super.onPostExecute(result);

        if (chatActivity!= null && !chatActivity.isFinishing())
            chatActivity.onLikeResult(result);

        if (nearestActivity!= null && !nearestActivity.isFinishing())
            nearestActivity.onReactionResult(result);

        if (userDetailActivity!= null && !userDetailActivity.isFinishing())
            userDetailActivity.onRatingResult(result);

        if (phoneSexActivity!= null && !phoneSexActivity.isFinishing())
            phoneSexActivity.handleDislikeResult(result);
    }

    @Override
    protected void onPostExecute(FieldUpdate result) {
        showVoteResult(result);
    }
}
