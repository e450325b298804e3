/*
 * Posts latitude, longitude, imei and city, taken in that order from the string arguments, to the
 * server's SetLocationV2 endpoint. It reports the integer SetLocationV2Result, or -1 on failure,
 * to the screen that created the task. Each of the four constructors stores one receiver and
 * leaves the other three null, so deliverResult's chain of checks calls only that one receiver,
 * and only if it is not finishing. The JSON reply is read and parsed on the background thread, and
 * only the Integer crosses to the UI thread.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.ChatActivity;
import com.jaltelin.gay.ChatNearestActivity;
import com.jaltelin.gay.Response;
import com.jaltelin.gay.UserDetailActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;

public class SetLocationTask extends AsyncTask<String, Void, Integer> {

    /**
     * Set only by the matching constructor; the other three constructors leave this field null.
     */
    protected ChatActivity chatActivity;

    public SetLocationTask(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    protected ChatNearestActivity chatNearestActivity;

    public SetLocationTask(ChatNearestActivity chatNearestActivity) {
        this.chatNearestActivity = chatNearestActivity;
    }

    protected UserDetailActivity userDetailActivity;

    public SetLocationTask(UserDetailActivity userDetailActivity) {
        this.userDetailActivity = userDetailActivity;
    }

    /**
     * Like the other receiver fields, this one is non-null only when the matching constructor was
     * used.
     */
    protected Response response;
    public SetLocationTask(Response response){
        this.response = response;
    }

    protected Integer setLocation(String... target) {
        HttpURLConnection con = null;

        try {
            String serverUrl = AnalyticsApplication.getInstance().getServerUrl() + "SetLocationV2/";

            URL url = new URL(serverUrl);

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();

            // Exactly four arguments are needed in this order. With fewer, indexing throws and the
            // task yields -1. Coordinates are sent as the strings given, not as numbers.
            jsonParam.put("latitude", target[0]);
            jsonParam.put("longitude", target[1]);
            jsonParam.put("imei", target[2]);
            jsonParam.put("city", target[3]);

            // The body is written before connect(). Opening the output stream already starts the
            // request.
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(jsonParam.toString());
            wr.close();

            con.connect();

            int status = con.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                JSONObject jsonObject = new JSONObject(sb.toString());
                // A numeric string such as "1" becomes 1; any other text throws and yields -1.
                return Integer.parseInt(jsonObject.getString("SetLocationV2Result"));
            } else
                return -1;

        } catch (Exception e) {
            return -1;
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected Integer doInBackground(String... target) {
            return setLocation(target);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    /**
     * If the receiver passed to the constructor was null, none of the checks below match and the
     * result is dropped.
     */
    protected void deliverResult(Integer result) {
        super.onPostExecute(result);

        // The callback names differ by receiver: this screen gets onPositionSaved, while the other
        // three get onPositionSet.
        if (chatNearestActivity != null && !chatNearestActivity.isFinishing()) {
            chatNearestActivity.onPositionSaved(result);
        }

        if (userDetailActivity != null && !userDetailActivity.isFinishing()) {
            userDetailActivity.onPositionSet(result);
        }

        if (response != null && !response.isFinishing()) {
            response.onPositionSet(result);
        }

        if (chatActivity != null && !chatActivity.isFinishing()) {
            chatActivity.onPositionSet(result);
        }

    }

}
