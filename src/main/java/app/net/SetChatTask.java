/*
 * Sends one chat message in the background and reports the outcome to the chat screen once the
 * message has been posted.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.PhoneSexActivity;

import org.json.JSONObject;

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
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("imei", params[0]);
            jsonParam.put("chater", params[1]);
            jsonParam.put("text", params[2]);
            // The reply string must parse as an int. A non-numeric reply throws
            // NumberFormatException, and the catch below turns it into -1 like any network or JSON
            // failure.
            return Integer.parseInt(ServiceCall.post("SetChat", jsonParam).getString("SetChatResult"));
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        return sendChat(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The result is dropped when no screen was given or the screen is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.handleSendResult(result);
        }
    }
}
