/*
 * POSTs a UserSettings object as JSON to SetUserSettings/ and hands back a string outcome to the
 * settings fragment. On success the result is the server's SetUserSettingsResult text. A non-2xx
 * status gives "No Connection". Any thrown error, such as a network or token failure or a response
 * missing the key, gives "Exception retry". The fragment therefore always receives a non-null
 * string, and it gets it only while attached.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.UserSettingsActivity;

import app.integrity.IntegrityTokenManager;
import app.model.UserSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SaveSettingsTask extends AsyncTask<UserSettings, Object, String> {
    /**
     * The settings fragment that is handed the outcome string.
     */
    protected UserSettingsActivity.SettingsFragment target;

    public SaveSettingsTask(UserSettingsActivity.SettingsFragment target) {
        this.target = target;
    }

    @Override
    protected String doInBackground(UserSettings... params) {
        HttpURLConnection conn = null;

        try {
            String url = AnalyticsApplication.getInstance().getServerUrl() +"SetUserSettings/";

            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            conn.setUseCaches(false);
            // Output must be enabled before getOutputStream is called, because the JSON body is
            // written before the status is read.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            // The JSON keys are the names the server receives, and several differ from the
            // getters: isGeneric is sent as "general" and isNewMessage as "newmess". Renaming a
            // getter leaves the request unchanged, but renaming a key changes it.
            jsonParam.put("imei",params[0].getImei());
            jsonParam.put("email", params[0].isEmail());
            jsonParam.put("general",params[0].isGeneric());
            jsonParam.put("newlike",params[0].isNewLike());
            jsonParam.put("newmess",params[0].isNewMessage());
            jsonParam.put("min_age", params[0].getMinAge());
            jsonParam.put("max_age", params[0].getMaxAge());
            jsonParam.put("max_dist", params[0].getMaxDist());

            // Writing the body opens the connection, so the connect() call below does nothing.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(jsonParam.toString());
            wr.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            // 200 and 201 are read as success; any other status yields "No Connection" without
            // reading the body.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                String resStr = sb.toString();

                JSONObject jsonRootObject = new JSONObject(resStr);

                // The server's result text is passed through unchanged, so the fragment sees
                // whatever string the server put under this key.
                return jsonRootObject.getString("SetUserSettingsResult");


            } else {

                return "No Connection";

            }

        } catch (Exception ex) {
            return "Exception retry";

        } finally {

            try{
                // conn is null if URL building failed; the NullPointerException is swallowed.
                conn.disconnect();
            } catch (Exception ex1){
            }

        }
    }

    protected void showSaveResult(String result) {
        // The base onPostExecute does nothing; the guard skips the fragment once it is detached.
        super.onPostExecute(result);

        // The result is logged only when target.isAdded() returns true.
        if (target!= null && target.isAdded())
            target.logSettingValue(result);
    }

    @Override
    protected void onPostExecute(String result) {
        showSaveResult(result);
    }
}
