/*
 * Registers a token for a device identifier with the server in the background. params[0] is the
 * identifier and params[1] the token, and both are posted as JSON with a bearer token. The task
 * produces no result: the reply's ChangeSexResult field is read into a local and not used, every
 * exception is swallowed, and doInBackground returns null on every path. Callers therefore get no
 * signal of success or failure.
 */
package app.net;

import android.os.AsyncTask;

import app.integrity.IntegrityTokenManager;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetFirebaseIdTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPostExecute(Void aVoid) {
        postResult(aVoid);
    }

    @Override
    protected Void doInBackground(String... params) {
        return uploadSetFirebaseId(params);
    }

    protected Void uploadSetFirebaseId(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader;

        String imei = params[0];
        String token = params[1];

        try {

            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "SetFirebaseId/");

            connection = (HttpURLConnection) url.openConnection();

            // Send bearer token
            connection.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance()
                    .getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            //Indicate that we want to write to the HTTP request body
            connection.setUseCaches(false);
            // Output must be enabled before getOutputStream, or that call throws and the request
            // is abandoned in the catch without notice.
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            //Indicate that the connection should be kept alive if possible
            connection.setRequestProperty("Connection", "Keep-Alive");
            //Disable caching of the request
            connection.setRequestProperty("Cache-Control", "no-cache");

            JSONObject data = new JSONObject();
            // The token is sent under the "image" key, next to a description that is always empty.
            data.put("imei", imei);
            data.put("image", token);
            data.put("description", "");

            OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
            osw.write(data.toString());
            osw.close();

            connection.connect();
            final int code = connection.getResponseCode();
            String json_string;

            // Success means 200 or 201; any other status skips reading, and the task still ends
            // with null.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                // read the response body
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String aux = "";

                while ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                json_string = builder.toString();
                reader.close();

                // parse the json string
                JSONObject json_data = new JSONObject(json_string);
                // The extracted value goes no further; a missing key throws and is swallowed by
                // the catch.
                json_string = json_data.getString("ChangeSexResult");
            }

        } catch (Exception ex) {

        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {

                }
            }
        }

        // For a Void task, null is the only possible value, returned after failures as well as
        // successes.
        return null;
    }

    /**
     * Only passes through to AsyncTask; no caller is notified.
     */
    protected void postResult(Void result) {
        super.onPostExecute(result);
    }

}
