package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;

/**
 * Posts email and password and hands the reply to the login screen: the user's id, or "ko". The
 * screen stores any other reply as the id, so every failure gives "ko" too.
 */
public class LoginTask extends AsyncTask<String, Void, String> {

    protected LoginActivity activity;

    public LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    protected String login(String... params) {
        HttpURLConnection con = null;

        String result = "ko";

        try {
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "Login/");

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("email", params[0]);
            jsonParam.put("password", params[1]);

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
                result = new JSONObject(sb.toString()).getString("LoginResult");
            }

        } catch (Exception e) {
            result = "ko";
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
        return login(params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (activity != null && !activity.isFinishing()) {
            activity.onLoginResult(result);
        }
    }
}
