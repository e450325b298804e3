package app.net;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.gay.PhoneSexActivity;

import java.net.URLEncoder;

import app.dialogs.PhotoListFragment;
import app.dialogs.RankListFragment;
import app.model.PrivatePhoto;

import org.json.JSONObject;

/**
 * Downloads the thumbnail of the user in params[0]. The result is never null: its imei is always
 * set, and its image stays null when the user has no picture or anything fails.
 */
public class ThumbnailDownloadTask extends AsyncTask<String, Void, PrivatePhoto> {
    /**
     * Only the field for the constructor used is set; the others stay null and are skipped on
     * delivery.
     */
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
        PrivatePhoto thumbnail = new PrivatePhoto();
        // Set before the request, so the receiver can tell which user the result belongs to even
        // when the download fails.
        thumbnail.setImei(params[0]);

        try {
            // The id is URL-encoded so it stays one path segment.
            JSONObject result = ServiceCall.get("DownloadThumbnail/" + URLEncoder.encode(params[0], "UTF-8")).getJSONObject("DownloadThumbnailResult");
            // An empty string decodes to no bytes, and then to a null bitmap.
            byte[] decode = Base64.decode(result.getString("photo").getBytes(), Base64.DEFAULT);
            thumbnail.setImage(BitmapFactory.decodeByteArray(decode, 0, decode.length));
        } catch (Exception ex) {

        }

        return thumbnail;
    }

    protected void showThumbnail(PrivatePhoto result) {
        super.onPostExecute(result);

        // Each target is checked for being attached or not finishing, so a reply that arrives
        // after its screen closes is dropped.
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
