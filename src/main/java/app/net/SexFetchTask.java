/*
 * Downloads the current user's profile settings from the GetSex endpoint and returns them in an
 * IpLocation. fetchSex runs on a background thread and sends the first argument in the path with a
 * bearer token. It copies the JSON fields into the object, and a failed request is marked through
 * the desired sex value instead of by returning null. deliverSex then runs on the UI thread and
 * hands the same object to whichever of the two screens the task was built with.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.BootstrapActivity;
import com.jaltelin.gay.DrawerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.IpLocation;

import org.json.JSONObject;

public class SexFetchTask extends AsyncTask<String, Void, IpLocation> {
	/**
	 * Set only by the first constructor; each constructor fills one screen field and leaves the
	 * other null, so a task delivers to just one screen.
	 */
	protected BootstrapActivity activity;
	protected DrawerActivity drawerActivity;

	public SexFetchTask(BootstrapActivity aActivity) {
		activity = aActivity;
	}

	public SexFetchTask(DrawerActivity aDrawerActivity) {
			drawerActivity = aDrawerActivity;
	}
	
	protected IpLocation fetchSex(String... aURL) {
		// Created up front so a non-null object is returned on every path, failures included.
		IpLocation location = new IpLocation();
		HttpURLConnection conn = null;
		try {
			// The first argument is appended without URL encoding.
			String url = AnalyticsApplication.getInstance().getServerUrl() + "GetSex/" + aURL[0];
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
				// All strings in this group are read before any setter runs, so a missing key here
				// throws before the object is changed.
				JSONObject jObject = new JSONObject(builder.toString());
				JSONObject jArray = jObject.getJSONObject("GetSexResult");
				String desSex = jArray.getString("desiredsex");
				String userName = jArray.getString("username");
				String city = jArray.getString("city");
				String selSex = jArray.getString("mysex");
				String photos = jArray.getString("photos");
				String age = jArray.getString("age");
				String validate = jArray.getString("validate");
				String banned = jArray.getString("banned");
				String isVip = jArray.getString("isVip");			
				// Integer fields must hold numeric text; if one fails, fields set before it keep
				// their values and the catch overwrites desired sex with -2, so callers must check
				// for -2 before trusting any other field.
				location.setDesiredSex(Integer.parseInt(desSex));	
				location.setMySex(Integer.parseInt(selSex));
				location.setPhotos(Integer.parseInt(photos));
				location.setUsername(userName);
				location.setCity(city);
				location.setAge(Integer.parseInt(age));			
				// Boolean.parseBoolean never throws: only "true" in any letter case gives true,
				// and values such as "1" or "yes" give false.
				location.setValidate(Boolean.parseBoolean(validate));
				location.setBanned(Boolean.parseBoolean(banned));	
				location.setVip(Boolean.parseBoolean(isVip));
				
				location.setRelation(Integer.parseInt(jArray.getString("relation")));
				location.setHeight(Integer.parseInt(jArray.getString("height")));
				location.setWeight(Integer.parseInt(jArray.getString("weight")));
				
				location.setInstruction(Integer.parseInt(jArray.getString("instruction")));
				location.setIncome(Integer.parseInt(jArray.getString("income")));
				location.setChild(Integer.parseInt(jArray.getString("child")));
				location.setSmoke(Integer.parseInt(jArray.getString("smoke")));
				location.setDrink(Integer.parseInt(jArray.getString("drink")));
				
			} else {
				// -2 marks a failed request
				location.setDesiredSex(-2);
			}
		} catch (Exception e) {
			// Network, JSON and number errors all end here with the same -2 marker as a
			// non-success status.
			location.setDesiredSex(-2);	
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
		}
		return location;
	}

	protected void deliverSex(IpLocation aLocation) {
		super.onPostExecute(aLocation);
		// Runs on the UI thread; a finishing or absent screen receives nothing.
		if ((activity != null) && (!activity.isFinishing())) {
			activity.handleUserProfile(aLocation);
		}
		
		if ((drawerActivity != null) && (!drawerActivity.isFinishing())) {
			drawerActivity.saveUserInfo(aLocation);
		}
	}

	@Override
	protected IpLocation doInBackground(String... aURL) {
		return fetchSex(aURL);
	}

	@Override
	protected void onPostExecute(IpLocation aLocation) {
		deliverSex(aLocation);
	}
}
