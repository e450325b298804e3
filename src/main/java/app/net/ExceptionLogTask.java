package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;

/**
 * Posts a free-text message to the service's log. Returns the reply, or "Error" on any failure;
 * nobody is called back.
 */
public class ExceptionLogTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection con = null;

        String result = "Error";

        try {
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "LogException/");

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("message", params[0]);

            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(jsonParam.toString());
            wr.close();

            con.connect();

            int status = con.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                result = new JSONObject(sb.toString()).getString("LogExceptionResult");
            }

        } catch (Exception e) {
            result = "Error";
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }
}
