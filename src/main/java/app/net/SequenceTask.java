/*
 * Obtains a sequence string from the GetNextSequence endpoint on a background thread. When the
 * request fails, it falls back to a locally generated random number. fetchSequence does the work,
 * and deliverSequence passes the value only to the AsyncTask base method, without forwarding it to
 * any screen or listener.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class SequenceTask extends AsyncTask<Void, Void, String> {

	protected String fetchSequence(Void... aVoid) {
		// Fallback kept on any failure: nextInt(1000000) gives 0 to 999999, for example "48213",
		// and stays unless a 200 or 201 reply carries GetSequenceResult.
		String sequence = ""+new Random().nextInt(1000000);

		HttpURLConnection conn = null;
		try {
			String url = AnalyticsApplication.getInstance().getServerUrl()
					+ "GetNextSequence/";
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
				while ((line = in.readLine()) != null)
				{
					builder.append(line);
				}
				in.close();
				JSONObject jObject = new JSONObject(builder.toString());
				// The server value replaces the fallback only when parsing reaches this line; a
				// reply without the key throws and keeps the random value.
				sequence = jObject.getString("GetSequenceResult");
			}
		} catch (Exception e) {
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
			}
		}
		return sequence;
	}


	protected void deliverSequence(String aSequence){
		super.onPostExecute(aSequence);
	}
	
	@Override
	protected String doInBackground(Void... aVoid) {
		return fetchSequence(aVoid);
	}

	@Override
	protected void onPostExecute(String aSequence) {
		deliverSequence(aSequence);
	}
}
