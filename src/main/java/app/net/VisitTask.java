package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;

import app.integrity.IntegrityTokenManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Records a visit of params[1] to the profile of params[0] via GET. Returns the visits so far, or
 * -1 on any failure; nobody is called back.
 */
public class VisitTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection conn = null;

        int returnValue = -1;

        try {
            String url = AnalyticsApplication.getInstance().getServerUrl() + "Visit/" + URLEncoder.encode(params[0], "UTF-8") + "/" + URLEncoder.encode(params[1], "UTF-8");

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

                returnValue = Integer.parseInt(new JSONObject(sb.toString()).getString("VisitResult"));
            }

        } catch (Exception ex) {

        } finally {

            try{
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        return returnValue;
    }
}
