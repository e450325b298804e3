/*
 * Asks the server's GetTodayAttachment endpoint for an integer, with the URL-encoded first
 * argument in the path, and reports that integer to an optional listener. getTodayAttachment
 * returns the parsed GetTodayAttachmentResult. It returns -1 on a status other than 200 or 201, a
 * missing key, a non-numeric value or any other exception. Delivery goes through the
 * ResultListener interface, with no activity lifecycle check.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;

public class GetTodayAttachmentTask extends AsyncTask<String, Void, Integer> {

    protected Integer getTodayAttachment(String... target) {
        HttpURLConnection con = null;

        try {
            // Only target[0] is used; a call with no arguments throws and returns -1.
            String serverUrl = AnalyticsApplication.getInstance().getServerUrl() + "GetTodayAttachment/" +  URLEncoder.encode(target[0], "UTF-8");

            URL url = new URL(serverUrl);

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-length", "0");
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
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
                // The value arrives as a JSON string, so "3" parses to 3, while "3.0" or "abc"
                // throws and becomes -1.
                return Integer.parseInt(jsonObject.getString("GetTodayAttachmentResult"));
            } else
                return -1;

        } catch (Exception e) {
            return -1;
        } finally {
            // This finally block runs even after the returns above, so the connection is closed
            // before the value reaches the caller.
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
            return getTodayAttachment(target);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    /**
     * May be null, in which case the result is discarded.
     */
    private ResultListener listener;

    public GetTodayAttachmentTask(ResultListener listener) {
        this.listener = listener;
    }

    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Called on the UI thread from onPostExecute with the parsed value or -1.
     */
    public interface ResultListener {
        public void onResult(Integer result) ;
    }

}
