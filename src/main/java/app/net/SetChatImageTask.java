package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PhoneSexActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;

/**
 * Posts an image (Base64 in params[2]) from params[0] to params[1] and hands the server's reply
 * string, "ok" on success, or "Error" on any failure, to the chat screen.
 */
public class SetChatImageTask extends AsyncTask<String, Void, String> {

    protected PhoneSexActivity activity;

    public SetChatImageTask(PhoneSexActivity activity) {
        this.activity = activity;
    }

    protected String sendImage(String... params) {
        HttpURLConnection con = null;

        String result = "Error";

        try {
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "SetChatImage/");

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("imei", params[0]);
            jsonParam.put("chater", params[1]);
            jsonParam.put("image", params[2]);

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
                result = new JSONObject(sb.toString()).getString("SetChatImageResult");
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

    @Override
    protected String doInBackground(String... params) {
        return sendImage(params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (activity != null && !activity.isFinishing()) {
            activity.handleSendImageResult(result);
        }
    }
}
