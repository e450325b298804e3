/*
 * Asks the server to delete a private image by name, using a GET with a bearer token and the name
 * in the path. The DeletePrivateResult field of the JSON reply is parsed to an Integer. A status
 * other than 200 or 201, a missing field, a non-numeric value or a network error all give -1.
 * postResult only calls through to the base onPostExecute, so no screen learns the outcome unless
 * a subclass overrides it.
 */
package app.net;

import android.os.AsyncTask;

import app.integrity.IntegrityTokenManager;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class DeletePrivateTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected void onPostExecute(Integer result) {
        postResult(result);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return deletePrivate(params);
    }

    protected Integer deletePrivate(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        String imageName = params[0];

        try {
            // Encoding stops spaces, slashes and other reserved characters from breaking the path;
            // for example "a b.jpg" becomes "a+b.jpg".
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "DeletePrivate/" + URLEncoder.encode(imageName, "UTF-8"));

            connection = (HttpURLConnection) url.openConnection();

            // Send bearer token
            connection.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance()
                    .getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.connect();

            int code = connection.getResponseCode();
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
                // Integer.parseInt throws NumberFormatException on text such as "ok", and the
                // catch turns that into -1.
                return Integer.parseInt(json_data.getString("DeletePrivateResult"));

            }
            return -1;
        } catch (Exception ex) {
            return -1;
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {

                }
            }
        }

    }

    /**
     * Hook for subclasses; this version only passes the result to AsyncTask.
     */
    protected void postResult(Integer result) {
        super.onPostExecute(result);
    }
}
