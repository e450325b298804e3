/*
 * Fetches the configuration for the id given as the first parameter from GetConfiguration/ and
 * copies thirteen fields of the GetConfigurationResult object into an AppConfig. The AppConfig is
 * passed to the bootstrap activity's handleVersionInfo on the main thread. Unlike the chat fetch,
 * a failure gives null rather than a partly filled object. A non-2xx status, a network error, a
 * missing key or a non-numeric value all end in null, so the activity receives null in each of
 * those cases.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.BootstrapActivity;

import app.integrity.IntegrityTokenManager;
import app.model.AppConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ConfigFetchTask extends AsyncTask<String, Object, AppConfig> {
    protected BootstrapActivity activity;

    public ConfigFetchTask(BootstrapActivity activity) {
        this.activity = activity;
    }

    @Override
    protected AppConfig doInBackground(String... params) {
        HttpURLConnection conn = null;

        AppConfig appConfig = new AppConfig();

        try {
            // params[0] is appended without URL encoding, so it must already be a valid path
            // segment.
            String url = AnalyticsApplication.getInstance().getServerUrl() +"GetConfiguration/" + params[0];

            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            conn.setRequestMethod("GET");
            // The GET request sends an explicit zero content length because it has no body.
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            conn.connect();

            int responseCode = conn.getResponseCode();

            // 200 and 201 are accepted; any other status returns null.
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

                JSONObject jsonResultObject = jsonRootObject.getJSONObject("GetConfigurationResult");

                // Each value is read with getString, which also accepts a JSON number (5 becomes
                // "5"), and is then parsed with Integer.parseInt. A value such as "" or "5.0"
                // throws NumberFormatException, and the catch turns the whole result into null.
                // The keys must match the server's spelling exactly, including "rank_deley" and
                // "match_deley".
                appConfig.setRating(Integer.parseInt(jsonResultObject.getString("rating")));
                appConfig.setOnNext(Integer.parseInt(jsonResultObject.getString("on_next")));
                appConfig.setRankIndex(Integer.parseInt(jsonResultObject.getString("rank_index")));
                appConfig.setRankDelay(Integer.parseInt(jsonResultObject.getString("rank_deley")));
                appConfig.setMatchIndex(Integer.parseInt(jsonResultObject.getString("match_index")));
                appConfig.setMatchDelay(Integer.parseInt(jsonResultObject.getString("match_deley")));
                appConfig.setSuperLike(Integer.parseInt(jsonResultObject.getString("superlike")));
                // The api path is the only field kept as a string rather than parsed to an int.
                appConfig.setApiPath(jsonResultObject.getString("api"));
                appConfig.setUpdateMode(Integer.parseInt(jsonResultObject.getString("update_on")));
                appConfig.setLastVersion(Integer.parseInt(jsonResultObject.getString("last_version")));
                appConfig.setSkip(Integer.parseInt(jsonResultObject.getString("skip")));
                appConfig.setMessage(Integer.parseInt(jsonResultObject.getString("message")));
                appConfig.setAttach(Integer.parseInt(jsonResultObject.getString("attach")));

                return appConfig;

            } else {

                return null;

            }

        } catch (Exception ex) {

            return null;

        } finally {

            try{
                // conn is null if URL building or opening failed; the NullPointerException is
                // swallowed.
                conn.disconnect();
            } catch (Exception ex){
            }

        }
    }

    protected void showConfig(AppConfig appConfig) {
        // Calls the base no-op and then delivers the config, which may be null, only to an
        // activity that is not finishing.
        super.onPostExecute(appConfig);

        if (activity!= null && !activity.isFinishing())
            activity.handleVersionInfo(appConfig);

    }

    @Override
    protected void onPostExecute(AppConfig result) {
        showConfig(result);
    }
}
