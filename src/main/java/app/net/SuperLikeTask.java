/*
 * Sends a super-like as a GET to SuperLike/ with two URL-encoded path segments and forwards the
 * server's SuperLikeResult string to the screen that created the task. As in the report task, each
 * constructor sets one of three activity fields, so only one callback runs. The result starts as
 * "Error" and stays that on a non-2xx status or any exception. The chat screen receives
 * onSuperLikeResult, while the other two screens receive onChatResult.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.ChatActivity;
import com.jaltelin.gay.ChatNearestActivity;
import com.jaltelin.gay.UserDetailActivity;

import app.integrity.IntegrityTokenManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SuperLikeTask extends AsyncTask<String, Object, String> {
    protected ChatActivity chatActivity;
    protected ChatNearestActivity nearestActivity;
    protected UserDetailActivity userDetailActivity;

    public SuperLikeTask(ChatActivity activity) {
        this.chatActivity = activity;
    }

    public SuperLikeTask(ChatNearestActivity activity) {
        this.nearestActivity = activity;
    }

    public SuperLikeTask(UserDetailActivity activity) {
        this.userDetailActivity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        BufferedReader br = null;

        // The failure value returned on every path that does not fully parse a successful
        // response.
        String returnValue = "Error";

        try {
            // Both params are URL-encoded and both are required; with fewer than two, the
            // exception leaves the result as "Error".
            String url = AnalyticsApplication.getInstance().getServerUrl() +"SuperLike/" + URLEncoder.encode(params[0], "UTF-8") + "/"  + URLEncoder.encode(params[1], "UTF-8");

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
                String resStr = sb.toString();

                JSONObject jsonRootObject = new JSONObject(resStr);

                // The server string is returned as is, so a server reply of "Error" looks the same
                // as a local failure.
                returnValue  = jsonRootObject.getString("SuperLikeResult");

            }

        } catch (Exception ex) {

        } finally {

            try{
                // conn is null if URL building failed; the NullPointerException is swallowed.
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        return returnValue;
    }

    protected void showSuperLikeResult(String result) {
        super.onPostExecute(result);

        if (chatActivity!= null && !chatActivity.isFinishing())
            chatActivity.onSuperLikeResult(result);

        // The nearest-users and user-detail screens get the result through onChatResult, not a
        // super-like callback.
        if (nearestActivity!= null && !nearestActivity.isFinishing())
            nearestActivity.onChatResult(result);

        if (userDetailActivity!= null && !userDetailActivity.isFinishing())
            userDetailActivity.onChatResult(result);
    }

    @Override
    protected void onPostExecute(String result) {
        showSuperLikeResult(result);
    }
}
