/*
 * Downloads the full profile of one chosen user for the detail screen. downloadSpecific runs on a
 * background thread and requests DownloadSpecific with the URL-encoded first argument and a bearer
 * token. It fills a NearbyUser with the decoded photo, identity fields, city and a set of numeric
 * profile attributes. Any failure or non-success status gives null. deliverSpecific passes the
 * result to showUserDetails on the UI thread while the screen is not finishing.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.UserDetailActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.model.NearbyUser;

import org.json.JSONObject;

public class SpecificDownloadTask extends AsyncTask<String, Void, NearbyUser> {
	/**
	 * Receiver of the result; a null activity turns delivery into a no-op.
	 */
	protected UserDetailActivity activity;
	public SpecificDownloadTask(UserDetailActivity aActivity) {
		activity = aActivity;
	}

	protected NearbyUser downloadSpecific(String... aURL) {
		NearbyUser user = null;
		HttpURLConnection conn = null;
		try {
			// Only the first argument is used, and it is URL-encoded, so spaces or slashes in it
			// stay inside one path segment.
			String url = AnalyticsApplication.getInstance().getServerUrl() + "DownloadSpecific/" + URLEncoder.encode(aURL[0], "UTF-8");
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
				// Created only for a 200 or 201 reply; other statuses return null.
				user = new NearbyUser();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = in.readLine()) != null) {
					builder.append(line);
				}
				in.close();
				JSONObject jObject = new JSONObject(builder.toString());
				JSONObject jArray = jObject.getJSONObject("DownloadSpecificResult");
				
				String image = jArray.getString("photo");
				// Invalid Base64 throws and nulls the user, while valid Base64 that is not an
				// image leaves the photo null.
				byte[] decode = Base64.decode(image.getBytes(), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				user.setPhoto(bitmap);

				user.setImei(jArray.getString("imei"));	
				String name = jArray.getString("username");	
				user.setUsername(name);
				
				// Eleven fields, from age through drink with city as the only plain string, go
				// through Integer.parseInt, so one missing or non-numeric value such as an empty
				// height discards the whole user instead of leaving a default.
				String age = jArray.getString("age");	
				user.setAge(Integer.parseInt(age));
				
				String sex = jArray.getString("sex");	
				user.setSex(Integer.parseInt(sex));
				
				String desiredsex = jArray.getString("desiredsex");	
				user.setDesiredSex(Integer.parseInt(desiredsex));
				
				String city = jArray.getString("city");	
				user.setCity(city);
				
				String relation = jArray.getString("relation");	
				user.setRelation(Integer.parseInt(relation));
				String height = jArray.getString("height");	
				user.setHeight(Integer.parseInt(height));
				String weight = jArray.getString("weight");	
				user.setWeight(Integer.parseInt(weight));
				
				String instruction = jArray.getString("instruction");	
				user.setInstruction(Integer.parseInt(instruction));
				String income = jArray.getString("income");	
				user.setIncome(Integer.parseInt(income));
				String child = jArray.getString("child");	
				user.setChild(Integer.parseInt(child));
				String smoke = jArray.getString("smoke");	
				user.setSmoke(Integer.parseInt(smoke));
				String drink = jArray.getString("drink");	
				// Reaching this point means every field parsed, and only then does the user
				// survive to be returned.
				user.setDrink(Integer.parseInt(drink));
										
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

	protected void deliverSpecific(NearbyUser aUser) {
		super.onPostExecute(aUser);
		if ((activity != null) && (!activity.isFinishing())) {
			// showUserDetails must handle null, since failures are delivered too.
			activity.showUserDetails(aUser);
		}
	}
	
	@Override
	protected NearbyUser doInBackground(String... aURL) {
		return downloadSpecific(aURL);
	}

	@Override
	protected void onPostExecute(NearbyUser aUser) {
		deliverSpecific(aUser);
	}
}
