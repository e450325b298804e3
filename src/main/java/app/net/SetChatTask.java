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
 * Posts a text message from params[0] to params[1] and hands the new message id, or -1 on any
 * failure, to the chat screen.
 */
public class SetChatTask extends AsyncTask<String, Void, Integer> {

    protected PhoneSexActivity activity;

    public SetChatTask(PhoneSexActivity activity) {
        this.activity = activity;
    }

    protected Integer sendChat(String... params) {
        HttpURLConnection con = null;

        int result = -1;

        try {
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "SetChat/");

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
            jsonParam.put("text", params[2]);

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
                result = Integer.parseInt(new JSONObject(sb.toString()).getString("SetChatResult"));
            }

        } catch (Exception e) {
            result = -1;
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
    protected Integer doInBackground(String... params) {
        return sendChat(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (activity != null && !activity.isFinishing()) {
            activity.handleSendResult(result);
        }
    }
}
