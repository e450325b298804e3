package app.net;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PhoneSexActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.dialogs.PhotoListFragment;
import app.dialogs.RankListFragment;
import app.integrity.IntegrityTokenManager;
import app.model.PrivatePhoto;

import org.json.JSONObject;

/**
 * Downloads the thumbnail of the user in params[0]. The result is never null: its imei is always
 * set, and its image stays null when the user has no picture or anything fails.
 */
public class ThumbnailDownloadTask extends AsyncTask<String, Void, PrivatePhoto> {
    protected PhotoListFragment photoListFragment;
    protected RankListFragment rankListFragment;
    protected PhoneSexActivity phoneSexActivity;

    public ThumbnailDownloadTask(PhotoListFragment fragment) {
        this.photoListFragment = fragment;
    }

    public ThumbnailDownloadTask(RankListFragment fragment) {
        this.rankListFragment = fragment;
    }

    public ThumbnailDownloadTask(PhoneSexActivity activity) {
        this.phoneSexActivity = activity;
    }

    @Override
    protected PrivatePhoto doInBackground(String... params) {
        HttpURLConnection conn = null;

        PrivatePhoto thumbnail = new PrivatePhoto();
        thumbnail.setImei(params[0]);

        try {
            String url = AnalyticsApplication.getInstance().getServerUrl() + "DownloadThumbnail/" + URLEncoder.encode(params[0], "UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            conn.connect();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();

                JSONObject result = new JSONObject(sb.toString()).getJSONObject("DownloadThumbnailResult");
                // An empty string decodes to no bytes, and then to a null bitmap.
                byte[] decode = Base64.decode(result.getString("photo").getBytes(), Base64.DEFAULT);
                thumbnail.setImage(BitmapFactory.decodeByteArray(decode, 0, decode.length));
            }

        } catch (Exception ex) {

        } finally {

            try{
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        return thumbnail;
    }

    protected void showThumbnail(PrivatePhoto result) {
        super.onPostExecute(result);

        if (photoListFragment != null && photoListFragment.isAdded())
            photoListFragment.applyUpdate(result);

        if (rankListFragment != null && rankListFragment.isAdded())
            rankListFragment.applyUpdate(result);

        if (phoneSexActivity != null && !phoneSexActivity.isFinishing())
            phoneSexActivity.showProfileImage(result);
    }

    @Override
    protected void onPostExecute(PrivatePhoto result) {
        showThumbnail(result);
    }
}
