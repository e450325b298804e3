package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.LoginActivity;

import org.json.JSONObject;

/**
 * Posts email and password and hands the reply to the login screen: the user's id, or "ko". The
 * screen stores any other reply as the id, so every failure gives "ko" too.
 */
public class LoginTask extends AsyncTask<String, Void, String> {

    protected LoginActivity activity;

    public LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * params[0] is the email and params[1] the password; a missing one throws and gives "ko".
     */
    protected String login(String... params) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("email", params[0]);
            jsonParam.put("password", params[1]);
            return ServiceCall.post("Login", jsonParam).getString("LoginResult");
        } catch (Exception e) {
            return "ko";
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return login(params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Skipped for a finishing screen, so a reply after the user leaves is dropped.
        if (activity != null && !activity.isFinishing()) {
            activity.onLoginResult(result);
        }
    }
}
