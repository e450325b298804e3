package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.UserSettingsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.integrity.IntegrityTokenManager;
import app.model.UserSettings;

import org.json.JSONObject;

/**
 * Fetches the saved settings of the user in params[0] and hands them, or null on any failure, to
 * the settings screen.
 */
public class UserSettingsFetchTask extends AsyncTask<String, Void, UserSettings> {
    protected UserSettingsActivity.SettingsFragment fragment;

    public UserSettingsFetchTask(UserSettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected UserSettings doInBackground(String... params) {
        HttpURLConnection conn = null;

        UserSettings settings = null;

        try {
            String url = AnalyticsApplication.getInstance().getServerUrl() + "GetUserSettings/" + URLEncoder.encode(params[0], "UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            conn.connect();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();

                // A null result (unknown user) or a missing key throws and gives null.
                JSONObject result = new JSONObject(sb.toString()).getJSONObject("GetUserSettingsResult");
                UserSettings read = new UserSettings(result.getString("imei"));
                read.setEmail(result.getBoolean("email"));
                read.setGeneric(result.getBoolean("general"));
                read.setNewLike(result.getBoolean("newlike"));
                read.setNewMessage(result.getBoolean("newmess"));
                read.setMinAge(result.getInt("min_age"));
                read.setMaxAge(result.getInt("max_age"));
                read.setMaxDist(result.getInt("max_dist"));
                settings = read;
            }

        } catch (Exception ex) {

        } finally {

            try{
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        return settings;
    }

    @Override
    protected void onPostExecute(UserSettings result) {
        super.onPostExecute(result);

        if (fragment != null && fragment.isAdded())
            fragment.setSettings(result);
    }
}
