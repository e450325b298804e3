/*
 * Posts a JSON body holding the given AccessInfo's imei and a fixed lastaccess value to the
 * server's GetAccess endpoint, and builds a fresh AccessInfo from the reply's GetAccessResult
 * object. getAccess runs off the UI thread. Its result is null when the status is not 200 or 201
 * or when anything throws, including a missing reply key. onPostExecute routes the result through
 * deliverResult to DrawerActivity.updateCounters, which receives null in those failure cases.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.DrawerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;
import app.model.AccessInfo;

public class GetAccessTask extends AsyncTask<AccessInfo,Void,AccessInfo> {

    /**
     * Receiver of the counters; a null target means the result is discarded.
     */
    protected DrawerActivity target;

    public GetAccessTask(DrawerActivity target){
        this.target = target;
    }

    @Override
    protected AccessInfo doInBackground(AccessInfo... params) {
        return getAccess(params);
    }

    protected AccessInfo getAccess(AccessInfo... params) {

        HttpURLConnection con = null;
        AccessInfo info = null;
        try {
            String serverUrl = AnalyticsApplication.getInstance().getServerUrl() + "GetAccess/";

            URL url = new URL(serverUrl);

            // info is created before the request so it can be filled field by field. Every failure
            // path below resets it to null, so a half-filled object is never returned.
            info = new AccessInfo();

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setUseCaches(false);
            // setDoOutput(true) must come before getOutputStream. Opening the output stream
            // already connects, so the later connect() call has no further effect.
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            // Only params[0] is read; a call with no arguments throws and yields null.
            jsonParam.put("imei", params[0].getImei());
            jsonParam.put("lastaccess", "20210211010000");

            // The writer uses the platform default charset, and no Content-Type header is set on
            // the request.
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
                JSONObject jsonObject = new JSONObject(sb.toString());
                // The payload is nested under "GetAccessResult"; any missing key throws and the
                // result becomes null.
                jsonObject = jsonObject.getJSONObject("GetAccessResult");
                // Every field is read with getString, so each key must be present in the reply.
                // All six values, the counts included, are kept as strings.
                info.setImei(jsonObject.getString("imei"));
                info.setName(jsonObject.getString("name"));
                info.setInfo(jsonObject.getString("info"));
                info.setLikes(jsonObject.getString("likes"));
                info.setNewMessages(jsonObject.getString("newMessages"));
                info.setNewMatches(jsonObject.getString("newMatches"));
            } else
                info = null;

        } catch (Exception e) {
            info = null;
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
            }
        }

        return info;
    }

    @Override
    protected void onPostExecute(AccessInfo info) {
        deliverResult(info);
    }


    protected void deliverResult(AccessInfo info) {
        super.onPostExecute(info);
        // Only a live DrawerActivity receives the result, and a null info is passed on unchanged.
        if (target != null && !target.isFinishing()) {
            target.updateCounters(info);
        }
    }

}
