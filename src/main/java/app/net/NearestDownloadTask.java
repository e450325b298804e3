/*
 * Downloads one nearby user's profile on a background thread and hands it to the chat screen on
 * the UI thread. doInBackground passes its three string arguments to downloadNearest. That method
 * sends a GET request with a bearer token and parses the JSON reply into a NearbyUser with a
 * decoded photo. It returns null on any non-success status or error. onPostExecute forwards that
 * result, null included, to deliverNearest, which calls the activity's onShowUser.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.ChatNearestActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.model.NearbyUser;

import org.json.JSONObject;

public class NearestDownloadTask extends AsyncTask<String, Void, NearbyUser> {
	/**
	 * Screen that receives the result; it may be null, and then delivery is skipped.
	 */
	protected ChatNearestActivity activity;
	public NearestDownloadTask(ChatNearestActivity aActivity) {
		activity = aActivity;
	}

	protected NearbyUser downloadNearest(String... aURL) {
		NearbyUser user = null;
		HttpURLConnection conn = null;
		try {
			// Needs at least three arguments: the first two are appended as they are and only the
			// third is URL-encoded; with fewer, the index error is caught and null is returned.
			String url = AnalyticsApplication.getInstance().getServerUrl() + "DownloadNearest/" + aURL[0] + "/" + aURL[1] + "/" + URLEncoder.encode(aURL[2], "UTF-8");
			URL request = new URL(url);
			conn = (HttpURLConnection) request.openConnection();

			// The token and headers are set before connect(), since a connected HttpURLConnection
			// rejects further request properties.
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
			// Only 200 and 201 count as success; any other status leaves user null without
			// throwing.
			if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
				user = new NearbyUser();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = in.readLine()) != null) {
					builder.append(line);
				}
				in.close();
				JSONObject jObject = new JSONObject(builder.toString());
				JSONObject jArray = jObject.getJSONObject("DownloadNearestResult");
				
				String image = jArray.getString("photo");
				// A photo string that is not valid Base64 throws and ends as null, while Base64
				// bytes that are not an image make decodeByteArray return null, so the user may
				// carry a null photo.
				byte[] decode = Base64.decode(image.getBytes(), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				user.setPhoto(bitmap);

				user.setImei(jArray.getString("imei"));	
				String name = jArray.getString("username");	
				user.setUsername(name);
				
				String age = jArray.getString("age");	
				// A non-numeric age such as "n/a" throws NumberFormatException, caught below, so
				// the whole user becomes null.
				user.setAge(Integer.parseInt(age));
				
				String sex = jArray.getString("sex");	
				user.setSex(Integer.parseInt(sex));					
			}
		} catch (Exception e) {
			// a partly filled user is discarded
			user = null;
		} finally {
			// Disconnect runs on every path, including failures after connect.
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
		}
		return user;
	}

	protected void deliverNearest(NearbyUser aUser) {
		super.onPostExecute(aUser);
		// Skips delivery once the activity is finishing, so onShowUser may receive null but never
		// runs on a closing screen.
		if ((activity != null) && (!activity.isFinishing())) {
				activity.onShowUser(aUser);
		}
	}
	
	@Override
	protected NearbyUser doInBackground(String... aURL) {
		return downloadNearest(aURL);
	}

	@Override
	protected void onPostExecute(NearbyUser aUser) {
		deliverNearest(aUser);
	}
}
