/*
 * Checks an email and password against the server in the background and hands the answer to a form
 * fragment on the UI thread. doInBackground posts the values as JSON with a bearer token, and
 * onPostExecute routes the returned string to the fragment. The params are expected in the order
 * email, password, login tag. Success gives the server's CheckEmailResult value, a status other
 * than 200 or 201 gives "Service unavailable", and any exception inside the try gives "Error".
 */
package app.net;

import android.os.AsyncTask;

import app.integrity.IntegrityTokenManager;
import app.dialogs.EmailFormFragment;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CheckEmailTask extends AsyncTask<String, Void, String> {
    /**
     * Receiver of the result; it is notified only if it is still added and resumed when the task
     * finishes.
     */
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

    /**
     * Needs at least three params; fewer throws ArrayIndexOutOfBoundsException before the try, so
     * the background call fails instead of returning "Error".
     */
    protected String checkEmail(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        String email = params[0];
        String password = params[1];
        String loginTag = params[2];

        try {
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "CheckEmail/");

            connection = (HttpURLConnection) url.openConnection();

            // Send bearer token
            connection.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance()
                    .getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            // The email, password and tag go in the request body, not in the logged URL.
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream is called, or that call throws and the
            // task returns "Error".
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            JSONObject data = new JSONObject();
            data.put("email", email);
            data.put("password", password);
            data.put("tag", loginTag);
            OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
            osw.write(data.toString());
            osw.close();
            // getOutputStream has already opened the connection, so connect adds nothing here;
            // getResponseCode is what waits for the reply.
            connection.connect();
            final int code = connection.getResponseCode();
            String json;
            // Both 200 and 201 count as success; any other status skips reading the body.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {

                // read the response body
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // readLine strips line breaks, which leaves the JSON parseable because whitespace
                // between tokens is ignored.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                json = sb.toString();
                reader.close();

                // parse the json string
                JSONObject json_data = new JSONObject(json);
                // getString throws when the key is missing, and the catch turns that into "Error".
                return json_data.getString("CheckEmailResult");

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

        // Skips the callback when the fragment was detached or paused while the request ran, so no
        // UI work reaches an inactive fragment.
        if (null != fragment && fragment.isAdded() && fragment.isResumed()) {
            fragment.onEmailChecked(result);
        }
    }
}
