/*
 * Uploads the bytes of a private photo in a POST to the UploadPrivate path named after the image.
 * The outcome goes to either a PrivatePhotosActivity or a PrivatePhotosFragment. Each constructor
 * sets only one target, and postResult calls whichever is non-null, and only while that screen is
 * still alive. The result is the raw reply text on 200 or 201, "No 200" on other statuses, or
 * "MalformedURLException", "IOException" or "Exception" after a failure, so receivers tell
 * outcomes apart by comparing strings.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PrivatePhotosActivity;

import app.integrity.IntegrityTokenManager;
import app.dialogs.PrivatePhotosFragment;
import app.model.PhotoUpload;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadPrivateTask extends AsyncTask<PhotoUpload, Void, String> {
    // whenever the sent from Activity, the fragment will be null, and viceversa
    protected PrivatePhotosFragment fragment;
    /**
     * Set only by the activity constructor; stays null when the task was built from the fragment.
     */
    protected PrivatePhotosActivity activity;

    @Override
    protected void onPostExecute(String s) {
        postResult(s);
    }

    @Override
    protected String doInBackground(PhotoUpload... params) {
        return uploadPrivate(params);
    }

    public UploadPrivateTask(PrivatePhotosFragment f) {
        super();
        fragment = f;
    }

    public UploadPrivateTask(PrivatePhotosActivity a) {
        super();
        activity = a;
    }

    /**
     * Reads only params[0]; an empty array throws inside the try and yields "Exception".
     */
    protected String uploadPrivate(PhotoUpload... params) {
        HttpURLConnection connection = null;
        BufferedReader reader;

        try {

            // The image name becomes the final path segment of the upload URL.
            URL url = new URL(AnalyticsApplication.getInstance().getServerUrl() + "UploadPrivate/" + params[0].getImageName());

            connection = (HttpURLConnection) url.openConnection();

            // Send bearer token
            connection.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance()
                    .getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            // Indicate that we want to write to the HTTP request body
            connection.setUseCaches(false);
            // Must be set before getOutputStream, which otherwise throws and ends in the
            // "IOException" result.
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            // Indicate that the connection should be kept alive if possible
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Disable caching of the request
            connection.setRequestProperty("Cache-Control", "no-cache");

            OutputStream os;
            os = new BufferedOutputStream(connection.getOutputStream());
            // The whole array is written at once; a null array throws NullPointerException, which
            // is reported as "Exception".
            os.write(params[0].getImageData());
            os.close();

            connection.connect();
            final int code = connection.getResponseCode();
            String json_string;

            // Only 200 and 201 lead to reading the body; the text is returned unparsed.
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
            // Returned for any other status, such as 404 or 500, without reading the error body.
            return "No 200";

        } catch (MalformedURLException e) {
            // Listed before IOException because MalformedURLException extends it; in the other
            // order this catch could not be reached.
            return "MalformedURLException";
        } catch (IOException e) {
            return "IOException";
        } catch (Exception ex) {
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
        // The activity is skipped once it is finishing, so a closing screen gets no update.
        if (null != activity && !activity.isFinishing()) {
            activity.handleUploadResult(result);
        }

        // The fragment is called only while attached, so a detached fragment receives nothing.
        if (null != fragment && fragment.isAdded()) {
            fragment.onUploadResult(result);
        }

    }

}
