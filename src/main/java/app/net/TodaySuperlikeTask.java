/*
 * Asks the GetTodaySuperlike endpoint for one number keyed by the URL-encoded first argument and
 * reports it to a listener. fetchTodaySuperlike runs on a background thread. It returns -1 when
 * the request fails, the status is not 200 or 201, or the reply lacks a numeric result.
 * deliverSuperlike then calls the listener on the UI thread.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TodaySuperlikeTask extends AsyncTask<String, Void, Integer> {

	/**
	 * Callback for the count; implementers receive -1 as the failure value.
	 */
	public interface SuperlikeListener {
		void onSuperlikeCount(Integer aCount);
	}

	private SuperlikeListener listener;

	public TodaySuperlikeTask(SuperlikeListener aListener) {
		listener = aListener;
	}

	protected Integer fetchTodaySuperlike(String... aURL) {
		// Failure default: a reply of "3" replaces it with 3, while "three" throws and leaves -1.
		Integer count = -1;
		HttpURLConnection conn = null;
		try {
			String url = AnalyticsApplication.getInstance().getServerUrl() + "GetTodaySuperlike/"
					+ URLEncoder.encode(aURL[0], "UTF-8");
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
				count = Integer.parseInt(jObject.getString("GetTodaySuperlikeResult"));
			}
		} catch (Exception e) {
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
		}
		return count;
	}


	protected void deliverSuperlike(Integer aCount) {
		super.onPostExecute(aCount);
		// With a null listener the task still runs, but its result is not reported anywhere.
		if (listener != null) {
			listener.onSuperlikeCount(aCount);
		}
	}

	@Override
	protected Integer doInBackground(String... aURL) {
		return fetchTodaySuperlike(aURL);
	}

	@Override
	protected void onPostExecute(Integer aCount) {
		deliverSuperlike(aCount);
	}
}
