package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.ChatActivity;
import com.jaltelin.gay.ChatNearestActivity;
import com.jaltelin.gay.PhoneSexActivity;
import com.jaltelin.gay.UserDetailActivity;

import app.integrity.IntegrityTokenManager;
import app.model.FieldUpdate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sends a like ("True") or dislike ("False") of params[0] by params[1] via GET. The result carries
 * key "like" or "dislike" and the server's value: 100 for a match, -1 when anything fails.
 */
public class VoteTask extends AsyncTask<String, Object, FieldUpdate> {
    protected ChatActivity chatActivity;
    protected ChatNearestActivity nearestActivity;
    protected UserDetailActivity userDetailActivity;
    protected PhoneSexActivity phoneSexActivity;

    /**
     * Only one activity field is set, depending on which constructor was used.
     */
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
        HttpURLConnection conn = null;
        BufferedReader br = null;

        FieldUpdate vote = new FieldUpdate();
        vote.imei = params[0];
        // Literals, so the screens that compare the key with == see the same instance.
        vote.key = "True".equals(params[2]) ? "like" : "dislike";
        vote.value = -1;

        try {
            String url = AnalyticsApplication.getInstance().getServerUrl() + "Vote/" + URLEncoder.encode(params[0], "UTF-8") + "/" + URLEncoder.encode(params[1], "UTF-8") + "/" + params[2];

            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            conn.connect();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();

                JSONObject jsonRootObject = new JSONObject(sb.toString());

                vote.value = Integer.parseInt(jsonRootObject.getString("VoteResult"));
            }

        } catch (Exception ex) {

        } finally {

            try{
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        return vote;
    }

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
