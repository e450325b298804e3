package app.net;

import com.jaltelin.gay.AnalyticsApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.integrity.IntegrityTokenManager;

/**
 * One request to the service's operation with the app's bearer token, as the other tasks make it
 * inline. Gives the reply object, which holds
 * "&lt;Op&gt;Result"; a status other than 200 or 201 throws, so each task keeps its failure value.
 */
final class ServiceCall {

    private ServiceCall() {
    }

    /** GETs the server URL + path (its parts already encoded). */
    static JSONObject get(String path) throws Exception {
        HttpURLConnection conn = open(path);
        try {
            conn.setRequestMethod("GET");
            // A GET sends no body, so the length header is zero.
            conn.setRequestProperty("Content-length", "0");
            conn.setAllowUserInteraction(false);
            return reply(conn);
        } finally {
            // Runs even when reply throws, so a rejected status still releases the connection.
            conn.disconnect();
        }
    }

    /** POSTs the body as JSON to the server URL + op + "/". */
    static JSONObject post(String op, JSONObject body) throws Exception {
        HttpURLConnection con = open(op + "/");
        try {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");

            // Closing the writer flushes the body; this must happen before reply reads the status.
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(body.toString());
            wr.close();
            return reply(con);
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            con.disconnect();
        }
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(AnalyticsApplication.getInstance().getServerUrl() + path).openConnection();
        // If getting the token throws, the call fails before any request is sent.
        conn.setRequestProperty("Authorization", "Bearer " + IntegrityTokenManager.getInstance().getJwtToken(AnalyticsApplication.getInstance().getApplicationContext(), AnalyticsApplication.getInstance().getAuthKey()));
        conn.setUseCaches(false);
        return conn;
    }

    private static JSONObject reply(HttpURLConnection conn) throws Exception {
        conn.connect();

        int status = conn.getResponseCode();
        // Any other status throws before the body is read, so each caller falls back to its
        // failure value.
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
            throw new IOException("HTTP " + status);
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        StringBuilder sb = new StringBuilder();
        // Lines are joined without their breaks, which JSON does not need between tokens.
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return new JSONObject(sb.toString());
    }
}
