/*
 * Sends a report about a user as a GET to ReportUser/ with three path segments and passes the
 * server's integer result to the screen that created the task. Each constructor sets one of the
 * three activity fields. showReportResult therefore calls only that screen's onReportResult. The
 * result starts at -1 and stays -1 on a non-2xx status, a network error, a missing
 * ReportUserResult key or a non-integer value.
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

public class ReportUserTask extends AsyncTask<String, Object, Integer> {
    /**
     * Only the field matching the constructor used is set; the other two stay null.
     */
    protected ChatActivity chatActivity;
    protected ChatNearestActivity nearestActivity;
    protected UserDetailActivity userDetailActivity;

    public ReportUserTask(ChatActivity activity) {
        this.chatActivity = activity;
    }

    public ReportUserTask(ChatNearestActivity activity) {
        this.nearestActivity = activity;
    }

    public ReportUserTask(UserDetailActivity activity) {
        this.userDetailActivity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection conn = null;
        BufferedReader br = null;

        // The failure value: it is returned unchanged unless a successful response is fully
        // parsed.
        int returnValue = -1;

        try {
            // params[0] and params[1] are URL-encoded, but params[2] is appended as is, so it must
            // already be URL-safe, for example a plain number.
            String url = AnalyticsApplication.getInstance().getServerUrl() +"ReportUser/" + URLEncoder.encode(params[0], "UTF-8") + "/"  + URLEncoder.encode(params[1], "UTF-8") + "/" + params[2];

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

                // getString also reads a JSON number. "1" gives 1, while a non-numeric string
                // throws, and returnValue keeps -1.
                returnValue  = Integer.parseInt(jsonRootObject.getString("ReportUserResult"));

            }

        } catch (Exception ex) {

        } finally {

            // conn is null if URL building failed; the NullPointerException is swallowed.
            try{
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        return returnValue;
    }

    protected void showReportResult(Integer result) {
        super.onPostExecute(result);

        // Each callback is guarded separately; because only one field is set, at most one of the
        // three calls runs.
        if (chatActivity!= null && !chatActivity.isFinishing())
            chatActivity.onReportResult(result);

        if (nearestActivity!= null && !nearestActivity.isFinishing())
            nearestActivity.onReportResult(result);

        if (userDetailActivity!= null && !userDetailActivity.isFinishing())
            userDetailActivity.onReportResult(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showReportResult(result);
    }
}
