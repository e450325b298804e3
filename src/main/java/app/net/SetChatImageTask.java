package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.PhoneSexActivity;

import org.json.JSONObject;

/**
 * Posts an image (Base64 in params[2]) from params[0] to params[1] and hands the server's reply
 * string, "ok" on success, or "Error" on any failure, to the chat screen.
 */
public class SetChatImageTask extends AsyncTask<String, Void, String> {

    protected PhoneSexActivity activity;

    public SetChatImageTask(PhoneSexActivity activity) {
        this.activity = activity;
    }

    /**
     * params are sender, receiver and the Base64 image, in that order; fewer than three throws and
     * gives "Error".
     */
    protected String sendImage(String... params) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("imei", params[0]);
            jsonParam.put("chater", params[1]);
            jsonParam.put("image", params[2]);
            return ServiceCall.post("SetChatImage", jsonParam).getString("SetChatImageResult");
        } catch (Exception e) {
            return "Error";
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return sendImage(params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A finishing chat screen gets nothing, so the reply is dropped rather than delivered to a
        // closed screen.
        if (activity != null && !activity.isFinishing()) {
            activity.handleSendImageResult(result);
        }
    }
}
