/*
 * Posts one field change to the server's UpdateInformation endpoint and returns its
 * UpdateInformationResult string. The change is the imei, property name and value from the first
 * FieldUpdate argument. A status other than 200 or 201 returns "No Connection", and any exception
 * returns "Exception retry", so the caller always gets a non-null string. deliverResult hands that
 * string to onProfileSaved on a UserDetailActivity or a Response, depending on which constructor
 * built the task, and skips a receiver that is finishing.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.Response;
import com.jaltelin.gay.UserDetailActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;
import app.model.FieldUpdate;

public class UpdateInformationTask extends AsyncTask<FieldUpdate, Void, String> {

    /**
     * Set only by the first constructor; null when the task was built for a Response.
     */
    protected UserDetailActivity detailActivity;

    public UpdateInformationTask(UserDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    protected String updateInformation(FieldUpdate... target) {
        HttpURLConnection con = null;

        String result = null;

        try {
            String serverUrl = AnalyticsApplication.getInstance().getServerUrl() + "UpdateInformation/";

            URL url = new URL(serverUrl);

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            // The fields are read directly from target[0], and key is sent under the name
            // "property". A null value drops its key from the body.
            jsonParam.put("imei", target[0].imei);
            jsonParam.put("property", target[0].key);
            jsonParam.put("value", target[0].value);

            // The writer uses the platform default charset. Opening the output stream already
            // starts the request, before connect() is called.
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
                // The server's string is passed through unchanged for the receiver to interpret.
                result = jsonObject.getString("UpdateInformationResult");}
            else result = "No Connection";

        } catch (Exception e) {
            // This covers network errors, a missing reply key and a call with no arguments alike.
            result = "Exception retry";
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
    protected String doInBackground(FieldUpdate... target) {
        return updateInformation(target);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        // Each receiver is checked separately, but only the one set by its constructor is
        // non-null.
        if (detailActivity != null && !detailActivity.isFinishing()) {
            detailActivity.onProfileSaved(result);
        }

        if (response != null && !response.isFinishing()) {
            response.onProfileSaved(result);
        }

    }

    /**
     * Declared after the methods that read it; set only by the second constructor, so
     * detailActivity stays null in that case.
     */
    protected Response response;
    public UpdateInformationTask(Response response){
        this.response = response;
    }

}
