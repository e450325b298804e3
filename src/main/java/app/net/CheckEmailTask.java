package app.net;

import android.os.AsyncTask;

import app.integrity.IntegrityTokenManager;
import app.dialogs.EmailFormFragment;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckEmailTask extends AsyncTask<String, Void, String> {
    protected EmailFormFragment fragment;

    @Override
    protected void onPostExecute(String s) {
        postEmailResult(s);
    }

    @Override
    protected String doInBackground(String... params) {
        return checkEmail(params);
    }

    public CheckEmailTask(EmailFormFragment f) {
        super();
        fragment = f;
    }

    protected String checkEmail(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        String email = params[0];
        String password = params[1];
        String loginTag = params[2];

        try {
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "CheckEmail/"
                    + URLEncoder.encode(email, "UTF-8") + "/"
                    + URLEncoder.encode(password, "UTF-8") + "/"
                    + URLEncoder.encode(loginTag, "UTF-8"));

            connection = (HttpURLConnection) url.openConnection();

            // Send bearer token
            connection.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance()
                    .getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.connect();
            final int code = connection.getResponseCode();
            String json;
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {

                // read the response body
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                json = sb.toString();
                reader.close();

                // parse the json string
                JSONObject json_data = new JSONObject(json);
                String result = (String) json_data.getString("CheckEmailResult");
                return result;

            }
            return "Service unavailable";
        } catch (Exception ex) {
            return "Error";
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
    }

    protected void postEmailResult(String result) {
        super.onPostExecute(result);

        if (null != fragment && fragment.isAdded() && fragment.isResumed()) {
            fragment.onEmailChecked(result);
        }
    }
}
