package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.ChatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.integrity.IntegrityTokenManager;
import app.model.IpLocation;

import org.json.JSONObject;

/**
 * Asks the service where the device's IP address is. Hands the position (latitude, longitude and
 * city as strings), or null when it is unknown or anything fails, to the chat screen.
 */
public class IpLocationTask extends AsyncTask<Void, Void, IpLocation> {
    protected ChatActivity activity;

    public IpLocationTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected IpLocation doInBackground(Void... params) {
        HttpURLConnection conn = null;

        IpLocation location = null;

        try {
            String url = AnalyticsApplication.getInstance().getServerUrl() + "GetIpLocation/";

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

                // A null result throws and gives null.
                JSONObject result = new JSONObject(sb.toString()).getJSONObject("GetIpLocationResult");
                IpLocation read = new IpLocation();
                read.setLatitude(result.getString("latitude"));
                read.setLongitude(result.getString("longitude"));
                read.setCity(result.getString("locationName"));
                location = read;
            }

        } catch (Exception ex) {

        } finally {

            try{
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        return location;
    }

    @Override
    protected void onPostExecute(IpLocation result) {
        super.onPostExecute(result);

        if (activity != null && !activity.isFinishing())
            activity.onMatchActionResult(result);
    }
}
