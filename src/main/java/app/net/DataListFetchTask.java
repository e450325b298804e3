/*
 * Fetches a list of imei/name pairs from getdata/ with three URL-encoded path segments and shows
 * them in a RankListFragment. Each array entry becomes a CountryItem, and entries missing either
 * key are dropped silently. On a failure the list holds a single placeholder item with an empty
 * imei. The placeholder's name text depends on which failure happened. A successful response with
 * an empty array gives an empty list. The list reaches the fragment through showDataList only
 * while the fragment is attached.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;

import app.dialogs.RankListFragment;
import app.integrity.IntegrityTokenManager;
import app.model.CountryItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataListFetchTask extends AsyncTask<String, Object, ArrayList> {

    protected RankListFragment fragment;

    public DataListFetchTask(RankListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        HttpURLConnection conn = null;

        ArrayList dataList = new ArrayList();

        try {
            // All three params are required; with fewer, the array access throws and the generic
            // catch adds its placeholder. URLEncoder turns a space into '+', so "a b" is sent as
            // "a+b".
            String url = AnalyticsApplication.getInstance().getServerUrl() + "getdata/" + URLEncoder.encode(params[0], "UTF-8") + "/" + URLEncoder.encode(params[1], "UTF-8") + "/" + URLEncoder.encode(params[2], "UTF-8");

            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            conn.connect();

            int responseCode = conn.getResponseCode();

            // Any status other than 200 or 201 goes to the else branch and skips the body.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                String resStr = sb.toString();

                JSONObject jsonRootObject = new JSONObject(resStr);

                JSONArray jsonArray = jsonRootObject.getJSONArray("GetDataResult");

                for(int i=0;i<jsonArray.length();i++){
                    CountryItem dataItem = new CountryItem();

                    // Only JSONException is caught per entry, so a missing "imei" or "name" key
                    // drops that entry and the loop continues.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        dataItem.setImei(jsonObject.getString("imei"));
                        dataItem.setName(jsonObject.getString("name"));
                        dataList.add(dataItem);
                    } catch (JSONException e) {
                    }
                }

            } else {
                 // each kind of failure leaves its own placeholder entry
                 dataList.add(new CountryItem("", "1) Brazil"));
            }

        } catch (MalformedURLException ex){
            // MalformedURLException is a subclass of IOException, so this catch must stay above
            // the IOException one; in the reverse order the code would not compile.
            dataList.add(new CountryItem("", "1) USA"));
        } catch (IOException ex){
            dataList.add(new CountryItem("", "1) Argentina"));
        } catch (Exception ex) {
            // Reached by errors that are neither kind above, such as an unparsable root object, a
            // missing GetDataResult array, or too few params.
            dataList.add(new CountryItem("", "1) Italy"));
        } finally {

            try{
                conn.disconnect();
            } catch (Exception ex){
            }

        }

        // The single return after finally, so every path yields the same list.
        return dataList;
    }

    protected void showDataList(ArrayList dataList) {
        // The base onPostExecute does nothing; the real work is the guarded hand-off to the
        // fragment.
        super.onPostExecute(dataList);

        // Results are shown only when fragment.isAdded() returns true.
        if (fragment!= null && fragment.isAdded())
            fragment.showRanking(dataList);

    }

    @Override
    protected void onPostExecute(ArrayList result) {
        showDataList(result);
    }
}
