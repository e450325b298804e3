/*
 * Sends a GET request to the server's Forgot endpoint on a background thread, with the first
 * argument URL-encoded into the path, and hands a string back to the LoginActivity on the UI
 * thread. forgotPassword does the network work and always returns a string: the server's
 * ForgotResult value, "Service unavailable" for a status other than 200 or 201, or "Error" for any
 * exception. onPostExecute passes that string through deliverResult, which forwards it only while
 * the activity is present and not finishing.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;

public class ForgotPasswordTask extends AsyncTask<String, Void, String> {

    /**
     * Receiver of the result. If the constructor is given null, the result is dropped.
     */
    protected LoginActivity loginActivity;

    public ForgotPasswordTask(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    protected String forgotPassword(String... target) {
        String result = "";

        HttpURLConnection con = null;

        try {
            // target[0] is encoded with UTF-8 so reserved characters stay inside one path segment.
            // Calling with no arguments throws here and yields "Error".
            String serverUrl = AnalyticsApplication.getInstance().getServerUrl() + "Forgot/" +  URLEncoder.encode(target[0], "UTF-8");

            URL url = new URL(serverUrl);

            con = (HttpURLConnection) url.openConnection();
            // The bearer token is obtained inline before the request, so fetching it also runs on
            // the background thread.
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
                // Lines are joined without separators. The line breaks of a JSON reply are only
                // whitespace, so dropping them does not change the parsed object.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                JSONObject jsonObject = new JSONObject(sb.toString());
                result = jsonObject.getString("ForgotResult");
            } else
                result = "Service unavailable";

        } catch (Exception e) {
            result = "Error";
        } finally {
            // A failure while disconnecting is swallowed, so it cannot replace the result already
            // chosen.
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
            }

        }

        return result;

    }

    @Override
    protected String doInBackground(String... target) {
            return forgotPassword(target);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    protected void deliverResult(String result) {
        super.onPostExecute(result);
        // The isFinishing check keeps the callback from reaching an activity that is closing.
        if (loginActivity != null && !loginActivity.isFinishing()) {
            loginActivity.onForgotResult(result);
        }
    }

}
