/*
 * Posts the imei and chater values, plus an optional start date, as JSON to the server's GetChat
 * endpoint on a background thread. It turns the returned GetChatResult array into ChatMessage
 * objects and hands the list to the owning activity on the main thread. doInBackground does the
 * network and parsing work, and onPostExecute forwards the result through showChats, which calls
 * the activity only while it is not finishing. Every exit from doInBackground returns the same
 * list object, so the activity gets a non-null list that may be empty.
 */
package app.net;

import android.os.AsyncTask;

import com.jaltelin.gay.AnalyticsApplication;
import com.jaltelin.gay.PhoneSexActivity;

import app.integrity.AppUtils;
import app.integrity.IntegrityTokenManager;
import app.model.ChatMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFetchTask extends AsyncTask<ChatMessage, Object, ArrayList> {
    /**
     * The activity that receives the parsed messages; the task holds it for its whole lifetime.
     */
    protected PhoneSexActivity activity;

    public ChatFetchTask(PhoneSexActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(ChatMessage... params) {
        HttpURLConnection conn = null;
        BufferedReader br = null;

        // Created before the try so that the success path, the non-2xx path and the catch all
        // return this one list.
        ArrayList chats = new ArrayList();

        try {
            String url = AnalyticsApplication.getInstance().getServerUrl() +"GetChat/";

            URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            // The bearer token is fetched on this background thread using the application context
            // and auth key; if that call throws, the outer catch returns the still-empty list.
            conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));

            conn.setUseCaches(false);
            // setDoOutput must be true before getOutputStream is called below. Writing the body
            // opens the connection, so the later connect() call does nothing.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("imei",params[0].getImei());
            jsonParam.put("chater",params[0].getChater());
            // insertDate is optional: when it is null the key is left out, and the body holds only
            // imei and chater.
            if (params[0].getInsertDate() != null)
                jsonParam.put("insertDate", AppUtils.formatIsoDate(params[0].getInsertDate()));

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(jsonParam.toString());
            wr.close();

            conn.connect();

            int responseCode = conn.getResponseCode();

            // Both 200 and 201 count as success; any other status returns the empty list without
            // reading the body.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                StringBuilder sb = new StringBuilder();
                // readLine strips line breaks, so a multi-line JSON body is joined into one
                // string, which the JSON parser still accepts.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                br.close();
                String resStr = sb.toString();

                JSONObject jsonRootObject = new JSONObject(resStr);

                JSONArray jsonArray = jsonRootObject.getJSONArray("GetChatResult");

                for(int i=0;i<jsonArray.length();i++) {
                    ChatMessage chatItem = new ChatMessage();

                    // Each entry has its own try, so one malformed entry is logged and skipped
                    // while the rest are kept. For example, in a three-entry array where the
                    // second lacks "path", the list holds two messages. A bad date or a
                    // non-boolean isread is skipped the same way.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The response key is lowercase "insertdate", unlike the "insertDate" key
                        // in the request; the value has to be in a form AppUtils.parseDotNetDate
                        // can read.
                        chatItem.setInsertDate(AppUtils.parseDotNetDate(jsonObject.getString("insertdate")));
                        chatItem.setImei(jsonObject.getString("imei"));
                        chatItem.setMsgType(jsonObject.getString("msgType"));
                        chatItem.setChater(jsonObject.getString("chater"));
                        chatItem.setPath(jsonObject.getString("path"));
                        chatItem.setIsRead(jsonObject.getBoolean("isread"));
                        chatItem.setText(jsonObject.getString("text"));

                        chats.add(chatItem);

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                return chats;

            } else {
                return chats;
            }

        } catch (Exception ex) {

            return chats;

        } finally {

            // conn is still null if building the URL or opening the connection failed; the
            // resulting NullPointerException is swallowed here.
            try{
                conn.disconnect();
            } catch (Exception ex1){
            }

        }
    }

    protected void showChats(ArrayList chats) {
        // The base AsyncTask onPostExecute does nothing. The finishing check keeps results from
        // being pushed into a screen that is being torn down.
        super.onPostExecute(chats);

        if (activity!= null && !activity.isFinishing())
            activity.showMessages(chats);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        showChats(result);
    }
}
