/*
 * Uploads the raw bytes of a profile image in a POST to the UploadImage path named after the
 * image. The server's reply body then goes to whichever screen started the task. Each constructor
 * sets only one of response or activity, and postResult calls back each non-null target that is
 * not finishing. The result is the raw reply text on 200 or 201, "No Connection" on other
 * statuses, or a label naming the kind of exception that occurred.
 */
package app.net;

import android.os.AsyncTask;

import app.integrity.IntegrityTokenManager;
import app.model.PhotoUpload;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PhoneSexActivity;
import com.jaltelin.gay.Response;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadImageTask extends AsyncTask<PhotoUpload, Void, String> {

    /**
     * Set only by the Response constructor; null when the task was built with the activity
     * constructor.
     */
    protected Response response;
    protected PhoneSexActivity activity;

    @Override
    protected void onPostExecute(String s) {
        postResult(s);
    }

    @Override
    protected String doInBackground(PhotoUpload... params) {
        return uploadImage(params);
    }

    public UploadImageTask(Response r) {
        super();
        response = r;
    }

    /**
     * Uses only params[0] and ignores any further uploads; an empty array throws inside the try
     * and is reported as "Exception".
     */
    protected String uploadImage(PhotoUpload... params) {
        HttpURLConnection connection = null;
        BufferedReader reader;

        try {

            // The image name forms the last path segment of the upload URL.
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "UploadImage/" + params[0].getImageName());

            connection = (HttpURLConnection) url.openConnection();

            // Send bearer token
            connection.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance()
                    .getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            // Indicate that we want to write to the HTTP request body
            connection.setUseCaches(false);
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            // Indicate that the connection should be kept alive if possible
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Disable caching of the request
            connection.setRequestProperty("Cache-Control", "no-cache");

            OutputStream os;
            // The image bytes go out in one write; close flushes the buffer before the response is
            // requested.
            os = new BufferedOutputStream(connection.getOutputStream());
            os.write(params[0].getImageData());
            os.close();

            connection.connect();
            final int code = connection.getResponseCode();
            String json_string;

            // The body is returned unparsed, so the callback receives the JSON text itself.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                // read the response body
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String aux = "";

                while ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }
                json_string = builder.toString();
                reader.close();
                return json_string;

            }
            return "No Connection";

        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so its catch must come first to
            // get its own label.
            return "MalformedURLException";
        } catch (IOException e) {
            return "IOException";
        } catch (Exception e) {
            return "Exception";
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {

                }
            }
        }
    }

    protected void postResult(String result) {
        super.onPostExecute(result);
        // isFinishing keeps the result from reaching a screen that is already closing when the
        // upload returns.
        if (response != null && !response.isFinishing()) {
            response.onProfileImageUploaded(result);
        }
        if (activity != null && !activity.isFinishing()) {
            activity.handleProfileImageResult(result);
        }
    }

    public UploadImageTask(PhoneSexActivity a) {
        super();
        activity = a;
    }
}
