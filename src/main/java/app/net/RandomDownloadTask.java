/*
 * Loads one random user for the chat screen. downloadRandom runs on a background thread and calls
 * the DownloadRandom endpoint with two path arguments and a bearer token. It turns the JSON reply
 * into a NearbyUser with a decoded photo, imei, username, age and sex. The result, or null on any
 * failure or non-success status, reaches deliverRandom on the UI thread, which calls onUserLoaded
 * while the activity is not finishing.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.ChatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.NearbyUser;

import org.json.JSONObject;

public class RandomDownloadTask extends AsyncTask<String, Void, NearbyUser> {
	protected ChatActivity activity;
	public RandomDownloadTask(ChatActivity aActivity) {
		activity = aActivity;
	}

	protected NearbyUser downloadRandom(String... aURL) {
		NearbyUser user = null;
		HttpURLConnection conn = null;
		try {
			// Both arguments are inserted verbatim, with no URL encoding, so they must already be
			// URL-safe; a call with fewer than two arguments throws, is caught, and yields null.
			String url = AnalyticsApplication.getInstance().getServerUrl() + "DownloadRandom/" + aURL[0] + "/" + aURL[1];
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
			// Any status other than 200 or 201 returns null without throwing, the same result as a
			// parse failure.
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
				JSONObject jArray = jObject.getJSONObject("DownloadRandomResult");
				
				String image = jArray.getString("photo");
				byte[] decode = Base64.decode(image.getBytes(), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				user.setPhoto(bitmap);

				user.setImei(jArray.getString("imei"));	
				String name = jArray.getString("username");	
				user.setUsername(name);
				
				String age = jArray.getString("age");	
				// Age and sex must be numeric strings: "25" becomes 25, while an empty string
				// throws and discards the whole user.
				user.setAge(Integer.parseInt(age));
				
				String sex = jArray.getString("sex");	
				user.setSex(Integer.parseInt(sex));					
			}
		} catch (Exception e) {
			// a partly filled user is discarded
			user = null;
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
		}
		return user;
	}

	protected void deliverRandom(NearbyUser aUser) {
		super.onPostExecute(aUser);
		if ((activity != null) && (!activity.isFinishing())) {
				// onUserLoaded receives null for every failure, so it must handle that case.
				activity.onUserLoaded(aUser);
		}
	}
	
	@Override
	protected NearbyUser doInBackground(String... aURL) {
		return downloadRandom(aURL);
	}

	@Override
	protected void onPostExecute(NearbyUser aUser) {
		deliverRandom(aUser);
	}
}
