package app.net;

import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.dialogs.PhotoListFragment;
import app.model.CountryItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the users of one list (params[1]: "match", "likeyou", "visit" or "imei") for the user in
 * params[0]; params[2] is a date. The list is never null: failures give an empty or shorter list.
 */
public class MatchListTask extends AsyncTask<String, Void, ArrayList> {
    protected PhotoListFragment fragment;

    public MatchListTask(PhotoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        ArrayList<CountryItem> list = new ArrayList<>();

        try {
            // Each part is URL-encoded on its own, so a slash or space in a value cannot split the
            // path; the date in params[2] is treated the same way.
            String path = "GetMatchList/" + URLEncoder.encode(params[0], "UTF-8") + "/" + URLEncoder.encode(params[1], "UTF-8") + "/" + URLEncoder.encode(params[2], "UTF-8");
            JSONArray jsonArray = ServiceCall.get(path).getJSONArray("GetMatchListResult");

            for (int i = 0; i < jsonArray.length(); i++) {
                // A malformed entry is skipped on its own.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CountryItem item = new CountryItem(jsonObject.getString("imei"), jsonObject.getString("name"));
                    item.setCount(jsonObject.getString("count"));
                    list.add(item);
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {

        }

        // A failed request or a missing array gives an empty list, never null.
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        super.onPostExecute(result);

        // isAdded guards against a fragment already detached when the reply arrives.
        if (fragment != null && fragment.isAdded())
            fragment.updateItems(result);
    }
}
