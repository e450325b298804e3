package app.net;

import android.os.AsyncTask;

import java.net.URLEncoder;

/**
 * Records a visit of params[1] to the profile of params[0] via GET. Returns the visits so far, or
 * -1 on any failure; nobody is called back.
 */
public class VisitTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        try {
            // params[0] is the visited profile and params[1] the visitor; both are URL-encoded as
            // path segments.
            String path = "Visit/" + URLEncoder.encode(params[0], "UTF-8") + "/" + URLEncoder.encode(params[1], "UTF-8");
            return Integer.parseInt(ServiceCall.get(path).getString("VisitResult"));
        } catch (Exception ex) {
            return -1;
        }
    }
}
