/*
 * Sends a signup profile, read from the first IpLocation argument, as a JSON POST to the server's
 * SetNewUser endpoint, and returns the server's SetNewUserResult string. Failures are strings too:
 * "No Connection" for a status other than 200 or 201, and "Exception retry" for any exception.
 * Receivers must compare text to tell these outcomes from a server reply. Two constructors set
 * either a Response or a SignupActivity receiver. deliverResult forwards the string to whichever
 * one is set and not finishing, via onSignupResult or onProfileUpdated.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.Response;
import com.jaltelin.gay.SignupActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;
import app.model.IpLocation;

public class SetNewUserTask extends AsyncTask<IpLocation, Void, String> {

    protected Response response;
    public SetNewUserTask(Response response){
        this.response = response;
    }

    protected SignupActivity signupActivity;

    public SetNewUserTask(SignupActivity signupActivity) {
        this.signupActivity = signupActivity;
    }

    protected String setNewUser(IpLocation... target) {
        HttpURLConnection con = null;

        // Starts as null, but every path below assigns it, so the value returned is never null.
        String result = null;

        try {
            String serverUrl = AnalyticsApplication.getInstance().getServerUrl() + "SetNewUser/";

            URL url = new URL(serverUrl);

            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            // Only target[0] is read, and its ten values go into the body as given, the password
            // included. A null value leaves its key out of the JSON object.
            jsonParam.put("imei", target[0].getImei());
            jsonParam.put("name", target[0].getName());
            jsonParam.put("desiredsex", target[0].getDesiredSex());
            jsonParam.put("mysex", target[0].getMySex());
            jsonParam.put("lang", target[0].getLang());
            jsonParam.put("username", target[0].getUsername());
            jsonParam.put("age", target[0].getAge());
            jsonParam.put("foto", target[0].getFoto());
            jsonParam.put("email", target[0].getEmail());
            jsonParam.put("password", target[0].getPassword());

            // The body is written with the platform default charset before connect(). Opening the
            // output stream already starts the request.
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
                // The server's string is returned unchanged, so the receivers interpret it.
                result = jsonObject.getString("SetNewUserResult");}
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
    protected String doInBackground(IpLocation... target) {
            return setNewUser(target);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Both checks are independent, but each constructor sets only one receiver, so at most one
     * callback fires.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (signupActivity != null && !signupActivity.isFinishing()) {
            signupActivity.onSignupResult(result);
        }
        if (response != null && !response.isFinishing()) {
            response.onProfileUpdated(result);
        }

    }

}
