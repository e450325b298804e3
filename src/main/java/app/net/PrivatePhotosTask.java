/*
 * Fetches the private photos for one identifier off the UI thread and passes them to the private
 * photos screen. downloadPrivateList requests DownloadPrivateList with the URL-encoded first
 * argument and a bearer token. It decodes each JSON entry into a PrivatePhoto holding an id and a
 * bitmap. deliverPrivateList then hands the list to showPhotos if the screen is still open.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PrivatePhotosActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.model.PrivatePhoto;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivatePhotosTask extends AsyncTask<String, Void, ArrayList> {
	protected PrivatePhotosActivity activity;
	public PrivatePhotosTask(PrivatePhotosActivity aActivity) {
		activity = aActivity;
	}

	protected ArrayList downloadPrivateList(String... aURL) {
		// Starts empty and is never replaced, so the caller always receives a list: empty on a
		// failed request, a non-success status or a reply without the expected array.
		ArrayList list = new ArrayList();
		HttpURLConnection conn = null;
		try {
			String url = AnalyticsApplication.getInstance().getServerUrl() + "DownloadPrivateList/" + URLEncoder.encode(aURL[0], "UTF-8");
			URL request = new URL(url);
			conn = (HttpURLConnection) request.openConnection();

			String token = app.integrity.IntegrityTokenManager.getInstance().getJwtToken(
					AnalyticsApplication.getInstance().getApplicationContext(),
					AnalyticsApplication.getInstance().getAuthKey());
			conn.setRequestProperty("Authorization", "Bearer " + token);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-length", "0");
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.connect();
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = in.readLine()) != null) {
					builder.append(line);
				}
				in.close();
				JSONObject jObject = new JSONObject(builder.toString());
				JSONArray jArray = jObject.getJSONArray("DownloadPrivateListResult");
				JSONObject jResult;
				for (int i = 0; i < jArray.length(); i++){
					PrivatePhoto privatePhoto = new PrivatePhoto();
					// Each entry has its own try, so one bad entry is skipped instead of losing
					// the list; with three entries where the second has invalid Base64, the list
					// holds the first and third.
					try {
						jResult = jArray.getJSONObject(i);
						String id = jResult.getString("id");
						privatePhoto.setId(id);
						
						String image = jResult.getString("image");
						byte[] decode = Base64.decode(image.getBytes(), Base64.DEFAULT);
						// decodeByteArray returns null for bytes that are not an image, and such
						// an entry is still added with a null image.
						Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
						privatePhoto.setImage(bitmap);
						
						list.add(privatePhoto);
						
					} catch (Exception e) {
					}
				}				
			}
		} catch (Exception e) {
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
		}
		return list;
	}

	protected void deliverPrivateList(ArrayList aList) {
		// Runs on the UI thread; nothing is shown when the screen is absent or finishing, so the
		// downloaded list is then dropped.
		super.onPostExecute(aList);
		if ((activity != null) && (!activity.isFinishing())) {
			activity.showPhotos(aList);
		}
	}
	
	@Override
	protected ArrayList doInBackground(String... aURL) {
		return downloadPrivateList(aURL);
	}

	@Override
	protected void onPostExecute(ArrayList aList) {
		deliverPrivateList(aList);
	}
}
