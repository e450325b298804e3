package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.UserSettingsActivity;

import java.net.URLEncoder;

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
        try {
            // A null result (unknown user) or a missing key throws and gives null.
            JSONObject result = ServiceCall.get("GetUserSettings/" + URLEncoder.encode(params[0], "UTF-8")).getJSONObject("GetUserSettingsResult");
            // The id is taken from the server's reply, not from params[0].
            UserSettings read = new UserSettings(result.getString("imei"));
            read.setEmail(result.getBoolean("email"));
            // The server's keys differ from the field names: "general" feeds generic and "newmess"
            // feeds newMessage.
            read.setGeneric(result.getBoolean("general"));
            read.setNewLike(result.getBoolean("newlike"));
            read.setNewMessage(result.getBoolean("newmess"));
            // A missing or non-numeric key makes the whole result null rather than a partly filled
            // object.
            read.setMinAge(result.getInt("min_age"));
            read.setMaxAge(result.getInt("max_age"));
            read.setMaxDist(result.getInt("max_dist"));
            return read;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserSettings result) {
        super.onPostExecute(result);

        // setSettings also receives null when the fetch failed.
        if (fragment != null && fragment.isAdded())
            fragment.setSettings(result);
    }
}
