package app.net;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Posts a free-text message to the service's log. Returns the reply, or "Error" on any failure;
 * nobody is called back.
 */
public class ExceptionLogTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject jsonParam = new JSONObject();
            // A call with no argument throws here and is reported as "Error", like any network
            // failure.
            jsonParam.put("message", params[0]);
            return ServiceCall.post("LogException", jsonParam).getString("LogExceptionResult");
        } catch (Exception e) {
            return "Error";
        }
    }
}
