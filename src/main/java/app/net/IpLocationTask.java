package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.ChatActivity;

import app.model.IpLocation;

import org.json.JSONObject;

/**
 * Asks the service where the device's IP address is. Hands the position (latitude, longitude and
 * city as strings), or null when it is unknown or anything fails, to the chat screen.
 */
public class IpLocationTask extends AsyncTask<Void, Void, IpLocation> {
    /**
     * May be null, in which case the result is dropped; it is only read on the main thread in
     * onPostExecute.
     */
    protected ChatActivity activity;

    public IpLocationTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected IpLocation doInBackground(Void... params) {
        try {
            // A null result throws and gives null.
            JSONObject result = ServiceCall.get("GetIpLocation/").getJSONObject("GetIpLocationResult");
            IpLocation read = new IpLocation();
            read.setLatitude(result.getString("latitude"));
            read.setLongitude(result.getString("longitude"));
            read.setCity(result.getString("locationName"));
            return read;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(IpLocation result) {
        super.onPostExecute(result);

        // A finishing activity gets nothing, so a late reply cannot reach a screen being torn
        // down.
        if (activity != null && !activity.isFinishing())
            activity.onIpLocationResult(result);
    }
}
