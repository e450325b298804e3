/*
 * Calls the server's SetLastAccess endpoint with the URL-encoded first argument in the path. It
 * returns the SetLastAccessResult value as an Integer, or -1 on a status other than 200 or 201 or
 * on any exception. No receiver is notified: deliverResult only calls the base onPostExecute, so
 * the outcome is seen only through get() or a subclass that overrides deliverResult.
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

public class SetLastAccessTask extends AsyncTask<String, Void, Integer> {

    protected Integer setLastAccess(String... target) {
        HttpURLConnection con = null;

        try {
            // Only target[0] is used; any further arguments are ignored, and a call with no
            // arguments throws and returns -1.
            String serverUrl = AnalyticsApplication.getInstance().getServerUrl() + "SetLastAccess/" +  URLEncoder.encode(target[0], "UTF-8");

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
                // The result is parsed from a string, so any non-integer text falls into the catch
                // and returns -1.
                return Integer.parseInt(jsonObject.getString("SetLastAccessResult"));
            } else
                return -1;

        } catch (Exception e) {
            // The catch and the non-success branch both return -1, so the kind of failure is not
            // distinguishable.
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
    protected Integer doInBackground(String... imeis) {
            return setLastAccess(imeis);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    /**
     * Protected so a subclass can add its own handling of the result after the base call.
     */
    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
    }

}
