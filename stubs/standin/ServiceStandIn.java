/*
 * Stand-in for the app's REST service (AnalyticsApplication.getServerUrl(), a WCF REST service
 * that can't be had here). A small HTTP server keeping users, votes, superlikes, visits, reports,
 * chats, photos, settings and positions in memory and answering every path the app.net tasks call,
 * in the service's own form: a JSON object {"<Operation>Result": value}, dates as "/Date(ms)/",
 * images as standard Base64, "" for no image, null where there is nothing to give. UploadImage and
 * UploadPrivate answer with raw text. Paths are matched case-insensitively after "Service1.svc/"
 * (or from the root), segments are URL-decoded ('+' is a space), bodies are parsed as JSON whatever
 * the Content-Type, and any Authorization header is accepted. Every path takes GET or POST.
 *
 * Paths (reply value in brackets; "n" = an int as a JSON string):
 *   GetConfiguration/{app}            [object of the config keys ConfigFetchTask reads]
 *   GetNextSequence/                  GetSequenceResult ["n", counting up from 1]
 *   GetSex/{imei}                     [17 profile keys; desiredsex -1 for an unknown id]
 *   POST GetAccess/ {imei,lastaccess} [{imei,name,info,likes,newMessages,newMatches}, null if unknown]
 *   SetLastAccess/{imei}              ["1", "-1" unknown]
 *   POST SetFirebaseId/ {imei,image}  ChangeSexResult ["ok" | "ko"]
 *   POST SetLocationV2/ {latitude,longitude,imei,city}  ["1" | "-1"]
 *   POST UpdateInformation/ {imei,property,value}       ["ok" | "ko"]
 *   POST SetNewUser/ {imei,name,desiredsex,mysex,lang,username,age,foto(Base64 or absent),email,password}
 *                                     ["ok" | "ko" no imei | "Email already registered"];
 *                                     for a known imei the fields not sent are kept
 *   POST CheckEmail/ {email,password,tag}  ["ok" | "Email already registered" | "Invalid email"]
 *   Forgot/{email}                    ["Password sent to <email>" | "Email not found"]
 *   DeleteUser/{imei}                 ["1" | "-1"]
 *   DownloadRandom/{sex}/{imei}       [{photo,imei,username,age,sex} | null]; sex -1 = any
 *   DownloadNearest/{sex}/{imei}/{lang}  as DownloadRandom, the nearest by stored positions
 *   DownloadSpecific/{imei}           [{photo,imei,username,city,age,sex,desiredsex,relation,height,
 *                                      weight,instruction,income,child,smoke,drink} | null]
 *   SuperLike/{target}/{self}         ["ok" | "Superlike limit reached" | "User not found"]
 *   GetTodaySuperlike/{imei}          ["n"]
 *   ReportUser/{target}/{self}/{reason}  ["n" reports on target | "-1" again or unknown];
 *                                     BAN_REPORTS distinct reporters ban the target
 *   getdata/{imei}/{sex}/{mysex}      GetDataResult [[{imei,name:"1) <username>"}], by likes received]
 *   POST GetChat/ {imei,chater,insertDate?}  [[{insertdate,imei(sender),chater(receiver),msgType
 *                                      A|B|APIC|BPIC seen from imei,path(Base64 or ""),isread,text}]]
 *   GetTodayAttachment/{imei}         ["n" images sent today]
 *   POST UploadImage/{imei[.ext]} <jpeg bytes>     raw text: ok | Not an image | User not found
 *   POST UploadPrivate/{imei[.ext]} <file bytes>   raw text: ok-<id> | limit | Empty | User not found
 *   DownloadPrivateList/{imei}        [[{id,image}]]
 *   DeletePrivate/{id}                ["1" | "-1"]
 *   POST SetUserSettings/ {imei,email,general,newlike,newmess,min_age,max_age,max_dist}  ["ok"|"ko"]
 *
 * The paths of the other tasks in app.net:
 *   VoteTask(target, self, "True"|"False"):  GET Vote/{enc target}/{enc self}/{True|False}
 *       -> {"VoteResult":"n"}: "100" a like answering an earlier like (or superlike) of the target,
 *          "1" like stored, "0" dislike stored, "-1" unknown user or self-vote.
 *   LoginTask(email, password):  POST Login/ body {"email":..,"password":..}
 *       -> {"LoginResult":"<imei>"} or {"LoginResult":"ko"}.
 *   SetChatTask(self, other, text):  POST SetChat/ body {"imei":self,"chater":other,"text":text}
 *       -> {"SetChatResult":"n"} the new message id, "-1" unknown user or empty text.
 *   SetChatImageTask(self, other, base64):  POST SetChatImage/ body {"imei":self,"chater":other,
 *       "image":base64 (DEFAULT flags, newlines allowed)}
 *       -> {"SetChatImageResult":"ok"}, or "Not an image" / "User not found".
 *   ThumbnailDownloadTask(imei):  GET DownloadThumbnail/{enc imei}
 *       -> {"DownloadThumbnailResult":{"imei":..,"photo":Base64 JPEG, longest side <= 160 px,
 *          or "" when the user has no picture or is unknown}} (never null).
 *   MatchListTask(imei, mode, date):  GET GetMatchList/{enc imei}/{enc mode}/{enc date}
 *       -> {"GetMatchListResult":[{"imei":..,"name":..,"count":"n"}]}; date is not used.
 *          mode "match": mutual likes or an open chat, count = unread messages from them;
 *          "likeyou": who liked me, count "1"; "visit": who visited me, count = their visits;
 *          "imei": whom I liked, count = unread messages from them. Unknown mode: [].
 *   VisitTask(visited, self):  GET Visit/{enc visited}/{enc self} -> {"VisitResult":"n"} visits so
 *       far by self to visited, "-1" unknown user.
 *   UserSettingsFetchTask(imei):  GET GetUserSettings/{enc imei}
 *       -> {"GetUserSettingsResult":{"imei","email","general","newlike","newmess" (booleans),
 *          "min_age","max_age","max_dist" (ints)}} as last saved (defaults for a known user who
 *          never saved), null for an unknown user.
 *   IpLocationTask():  GET GetIpLocation/ (same base URL) -> {"GetIpLocationResult":{"latitude":
 *       "45.4642","longitude":"9.1900","locationName":"Milano"}} (strings) for a loopback or
 *       private caller address, null for any other.
 *   ExceptionLogTask(message):  POST LogException/ body {"message":..} -> {"LogExceptionResult":"ok"}.
 *
 * Run alone: java -cp <classes>:<android-all jar> standin.ServiceStandIn [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStandIn implements HttpHandler {

    public static final String PREFIX = "/V1.4.9/Service1.svc/";
    public static final int SUPERLIKE_LIMIT = 3, ATTACH_LIMIT = 5, PRIVATE_LIMIT = 5, BAN_REPORTS = 3;
    static final List<String> OPS = Arrays.asList("GetConfiguration", "GetNextSequence", "GetSex",
            "GetAccess", "SetLastAccess", "SetFirebaseId", "SetLocationV2", "UpdateInformation",
            "SetNewUser", "CheckEmail", "Forgot", "DeleteUser", "Login", "DownloadRandom",
            "DownloadNearest", "DownloadSpecific", "Vote", "SuperLike", "GetTodaySuperlike",
            "ReportUser", "Visit", "GetMatchList", "getdata", "DownloadThumbnail", "SetChat",
            "SetChatImage", "GetChat", "GetTodayAttachment", "UploadImage", "UploadPrivate",
            "DownloadPrivateList", "DeletePrivate", "SetUserSettings", "GetUserSettings",
            "GetIpLocation", "LogException");
    static final List<String> LEVELS = Arrays.asList("relation", "height", "weight", "instruction",
            "income", "child", "smoke", "drink");
    static final List<String> INTS = Arrays.asList("age", "desiredsex", "mysex", "relation", "height",
            "weight", "instruction", "income", "child", "smoke", "drink");
    static final List<String> TEXTS = Arrays.asList("name", "username", "city", "lang");

    static class Msg {
        long id, date;
        String from, to, text, image;
        boolean read;
    }

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, Boolean> votes = new LinkedHashMap<>();      // "self|target" -> like
    private final Map<String, Integer> visits = new LinkedHashMap<>();     // "visitor|visited" -> count
    private final Map<String, String> reports = new LinkedHashMap<>();     // "self|target" -> reason
    private final Set<String> chats = new HashSet<>();                     // pairs with an open chat
    private final List<String[]> superlikes = new ArrayList<>();           // {from, to, day}
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, String> privateOwner = new LinkedHashMap<>(); // id -> imei
    private final Map<String, byte[]> privateData = new HashMap<>();       // id -> bytes
    private final Map<String, JSONObject> settings = new HashMap<>();
    private final List<String> exceptions = new ArrayList<>();
    private final Random random = new Random();
    private long sequence, lastId, lastDate;
    private HttpServer server;

    public static ServiceStandIn start(int port) {
        ServiceStandIn s = new ServiceStandIn();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ServiceStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Service stand-in at " + s.baseUrl());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (s.isEmpty()) continue;
                if (s.equalsIgnoreCase("Service1.svc")) seg.clear();
                else seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            }
            String op = null;
            for (String o : OPS) if (!seg.isEmpty() && o.equalsIgnoreCase(seg.get(0))) op = o;
            if (op == null) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, "{\"error\":\"no such path\"}", "application/json");
                return;
            }
            String[] a = seg.subList(1, seg.size()).toArray(new String[0]);
            JSONObject in;
            try {
                in = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                in = new JSONObject();
            }
            if (op.equals("UploadImage") || op.equals("UploadPrivate")) {
                send(ex, HttpURLConnection.HTTP_OK, op.equals("UploadImage") ? uploadImage(a, body) : uploadPrivate(a, body), "text/plain");
                return;
            }
            Object r = reply(op, a, in, ex);
            String key = op.equals("GetNextSequence") ? "GetSequenceResult"
                    : op.equals("SetFirebaseId") ? "ChangeSexResult"
                    : op.equals("getdata") ? "GetDataResult" : op + "Result";
            send(ex, HttpURLConnection.HTTP_OK, new JSONObject().put(key, r == null ? JSONObject.NULL : r).toString(), "application/json");
        } catch (Exception e) {
            send(ex, HttpURLConnection.HTTP_BAD_REQUEST, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}", "application/json");
        }
    }

    private static void send(HttpExchange ex, int code, String text, String type) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private Object reply(String op, String[] a, JSONObject in, HttpExchange ex) throws Exception {
        String a0 = arg(a, 0), a1 = arg(a, 1);
        JSONObject u0 = users.get(a0), me = users.get(in.optString("imei"));
        switch (op) {
            case "GetConfiguration":
                return new JSONObject().put("rating", 3).put("on_next", 5).put("rank_index", 4)
                        .put("rank_deley", 30).put("match_index", 4).put("match_deley", 30)
                        .put("superlike", SUPERLIKE_LIMIT).put("api", "").put("update_on", "0")
                        .put("last_version", 1).put("skip", 0).put("message", 100).put("attach", ATTACH_LIMIT);
            case "GetNextSequence":
                return String.valueOf(++sequence);
            case "GetSex":
                JSONObject u = u0 != null ? u0 : blank(a0);
                JSONObject r = pick(u, "desiredsex", "mysex", "age", "username", "city", "validate", "banned")
                        .put("photos", privateOf(a0).size()).put("isVip", false);
                for (String k : LEVELS) r.put(k, u.getInt(k));
                return r;
            case "GetAccess":
                if (me == null) return null;
                String id = me.getString("imei");
                me.put("lastaccess", System.currentTimeMillis());
                int likes = 0, unread = 0, matches = 0;
                for (String o : users.keySet()) {
                    if (liked(o, id)) likes++;
                    if (matched(id, o)) matches++;
                }
                for (Msg m : messages) if (m.to.equals(id) && !m.read) unread++;
                return new JSONObject().put("imei", id).put("name", nameOf(me))
                        .put("info", likes + "," + unread + "," + matches).put("likes", "" + likes)
                        .put("newMessages", "" + unread).put("newMatches", "" + matches);
            case "SetLastAccess":
                if (u0 == null) return "-1";
                u0.put("lastaccess", System.currentTimeMillis());
                return "1";
            case "SetFirebaseId":
                if (me == null) return "ko";
                me.put("firebase", in.optString("image"));
                return "ok";
            case "SetLocationV2":
                if (me == null) return "-1";
                double lat = Double.parseDouble(in.optString("latitude").trim());
                double lon = Double.parseDouble(in.optString("longitude").trim());
                me.put("lat", lat).put("lon", lon);
                if (in.has("city")) me.put("city", in.getString("city"));
                return "1";
            case "UpdateInformation":
                String p = in.optString("property");
                if (me == null || !in.has("value")) return "ko";
                if (INTS.contains(p)) me.put(p, in.getInt("value"));
                else if (TEXTS.contains(p)) me.put(p, in.getString("value"));
                else return "ko";
                return "ok";
            case "SetNewUser":
                return newUser(in);
            case "CheckEmail":
                String email = in.optString("email");
                if (!email.contains("@")) return "Invalid email";
                return byEmail(email) == null ? "ok" : "Email already registered";
            case "Forgot":
                return byEmail(a0) == null ? "Email not found" : "Password sent to " + a0;
            case "DeleteUser":
                if (users.remove(a0) == null) return "-1";
                pictures.remove(a0);
                settings.remove(a0);
                for (String pid : privateOf(a0)) {
                    privateOwner.remove(pid);
                    privateData.remove(pid);
                }
                return "1";
            case "Login":
                JSONObject l = byEmail(in.optString("email").trim());
                return l != null && l.getString("password").equals(in.optString("password")) ? l.getString("imei") : "ko";
            case "DownloadRandom":
            case "DownloadNearest":
                List<JSONObject> c = candidates(a0, a1);
                if (c.isEmpty()) return null;
                JSONObject asker = users.get(a1);
                JSONObject card = op.equals("DownloadRandom") ? c.get(random.nextInt(c.size()))
                        : c.stream().min(Comparator.comparingDouble(x -> distance(asker, x))).get();
                return pick(card, "imei", "username", "age").put("sex", card.getInt("mysex"))
                        .put("photo", b64(pictures.get(card.getString("imei"))));
            case "DownloadSpecific":
                if (u0 == null) return null;
                JSONObject s = pick(u0, "imei", "username", "city", "age", "desiredsex")
                        .put("sex", u0.getInt("mysex")).put("photo", b64(pictures.get(a0)));
                for (String k : LEVELS) s.put(k, u0.getInt(k));
                return s;
            case "Vote":
                if (u0 == null || users.get(a1) == null || a0.equals(a1)) return "-1";
                boolean like = "true".equalsIgnoreCase(arg(a, 2));
                votes.put(a1 + "|" + a0, like);
                return !like ? "0" : liked(a0, a1) ? "100" : "1";
            case "SuperLike":
                if (u0 == null || users.get(a1) == null || a0.equals(a1)) return "User not found";
                if (todaySuperlikes(a1) >= SUPERLIKE_LIMIT) return "Superlike limit reached";
                superlikes.add(new String[] {a1, a0, "" + today()});
                votes.put(a1 + "|" + a0, true);
                chats.add(pair(a0, a1));
                return "ok";
            case "GetTodaySuperlike":
                return "" + todaySuperlikes(a0);
            case "ReportUser":
                if (u0 == null || reports.containsKey(a1 + "|" + a0)) return "-1";
                reports.put(a1 + "|" + a0, arg(a, 2));
                int n = 0;
                for (String k : reports.keySet()) if (k.endsWith("|" + a0)) n++;
                if (n >= BAN_REPORTS) u0.put("banned", true);
                return "" + n;
            case "Visit":
                if (u0 == null || users.get(a1) == null) return "-1";
                return "" + visits.merge(a1 + "|" + a0, 1, Integer::sum);
            case "GetMatchList":
                return matchList(a0, a1);
            case "getdata":
                return rank(a1);
            case "DownloadThumbnail":
                return new JSONObject().put("imei", a0).put("photo", b64(thumbnail(pictures.get(a0))));
            case "SetChat":
            case "SetChatImage":
                boolean isImage = op.equals("SetChatImage");
                JSONObject to = users.get(in.optString("chater"));
                if (me == null || to == null) return isImage ? "User not found" : "-1";
                Msg m = new Msg();
                m.from = me.getString("imei");
                m.to = to.getString("imei");
                if (isImage) {
                    byte[] img = image(in.optString("image"));
                    if (img == null) return "Not an image";
                    m.image = b64(img);
                    m.text = "";
                } else {
                    m.text = in.optString("text");
                    if (m.text.trim().isEmpty()) return "-1";
                }
                m.id = ++lastId;
                m.date = lastDate = Math.max(lastDate + 1, System.currentTimeMillis());
                messages.add(m);
                return isImage ? "ok" : "" + m.id;
            case "GetChat":
                return chat(in);
            case "GetTodayAttachment":
                int count = 0;
                for (Msg x : messages) if (x.image != null && x.from.equals(a0) && x.date / 86400000L == today()) count++;
                return "" + count;
            case "DownloadPrivateList":
                JSONArray list = new JSONArray();
                for (String pid : privateOf(a0)) list.put(new JSONObject().put("id", pid).put("image", b64(privateData.get(pid))));
                return list;
            case "DeletePrivate":
                return privateOwner.remove(a0) != null && privateData.remove(a0) != null ? "1" : "-1";
            case "SetUserSettings":
                String sid = in.optString("imei");
                if (sid.isEmpty()) return "ko";
                JSONObject st = settingsOf(sid);
                for (String k : new String[] {"email", "general", "newlike", "newmess"}) st.put(k, in.optBoolean(k, st.getBoolean(k)));
                for (String k : new String[] {"min_age", "max_age", "max_dist"}) st.put(k, in.optInt(k, st.getInt(k)));
                settings.put(sid, st);
                return "ok";
            case "GetUserSettings":
                return settings.containsKey(a0) || u0 != null ? settingsOf(a0) : null;
            case "GetIpLocation":
                InetAddress ip = ex.getRemoteAddress().getAddress();
                if (!ip.isLoopbackAddress() && !ip.isSiteLocalAddress() && !ip.isLinkLocalAddress()) return null;
                return new JSONObject().put("latitude", "45.4642").put("longitude", "9.1900").put("locationName", "Milano");
            case "LogException":
                exceptions.add(in.optString("message"));
                return "ok";
            default:
                return null;
        }
    }

    private static String arg(String[] a, int i) {
        return i < a.length ? a[i] : "";
    }

    private static long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    private static String pair(String x, String y) {
        return x.compareTo(y) < 0 ? x + "|" + y : y + "|" + x;
    }

    private boolean liked(String from, String to) {
        return Boolean.TRUE.equals(votes.get(from + "|" + to));
    }

    private boolean matched(String x, String y) {
        return !x.equals(y) && (liked(x, y) && liked(y, x) || chats.contains(pair(x, y)));
    }

    private int todaySuperlikes(String from) {
        int n = 0;
        for (String[] s : superlikes) if (s[0].equals(from) && s[2].equals("" + today())) n++;
        return n;
    }

    private static JSONObject blank(String imei) throws Exception {
        JSONObject u = new JSONObject().put("imei", imei).put("desiredsex", -1).put("mysex", -1).put("age", 0)
                .put("validate", false).put("banned", false);
        for (String k : TEXTS) u.put(k, "");
        for (String k : LEVELS) u.put(k, 0);
        return u.put("email", "").put("password", "");
    }

    private static JSONObject pick(JSONObject u, String... keys) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, u.get(k));
        return r;
    }

    private static String nameOf(JSONObject u) {
        return u.optString("username").isEmpty() ? u.optString("name") : u.optString("username");
    }

    private JSONObject byEmail(String email) {
        for (JSONObject u : users.values()) if (!email.isEmpty() && email.equalsIgnoreCase(u.optString("email"))) return u;
        return null;
    }

    private String newUser(JSONObject in) throws Exception {
        String imei = in.optString("imei"), email = in.optString("email").trim();
        if (imei.isEmpty()) return "ko";
        JSONObject other = byEmail(email);
        if (other != null && !other.getString("imei").equals(imei)) return "Email already registered";
        JSONObject u = users.containsKey(imei) ? users.get(imei) : blank(imei);
        for (String k : new String[] {"name", "username", "lang", "password"}) u.put(k, in.optString(k, u.getString(k)));
        for (String k : new String[] {"desiredsex", "mysex", "age"}) u.put(k, in.optInt(k, u.getInt(k)));
        if (in.has("email")) u.put("email", email);
        byte[] foto = image(in.optString("foto"));
        if (foto != null) pictures.put(imei, foto);
        users.put(imei, u);
        return "ok";
    }

    private List<JSONObject> candidates(String sex, String me) {
        int want;
        try {
            want = Integer.parseInt(sex);
        } catch (NumberFormatException e) {
            want = -1;
        }
        List<JSONObject> c = new ArrayList<>();
        for (JSONObject u : users.values()) {
            String id = u.optString("imei");
            if (!id.equals(me) && !votes.containsKey(me + "|" + id) && !u.optBoolean("banned")
                    && (want < 0 || u.optInt("mysex") == want)) c.add(u);
        }
        return c;
    }

    private static double distance(JSONObject a, JSONObject b) {
        if (a == null || !a.has("lat") || !b.has("lat")) return Double.MAX_VALUE;
        double x = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"))
                * Math.cos(Math.toRadians((a.optDouble("lat") + b.optDouble("lat")) / 2));
        return Math.hypot(x, Math.toRadians(b.optDouble("lat") - a.optDouble("lat")));
    }

    private int unread(String from, String to) {
        int n = 0;
        for (Msg m : messages) if (m.from.equals(from) && m.to.equals(to) && !m.read) n++;
        return n;
    }

    private JSONArray matchList(String me, String mode) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject u : users.values()) {
            String id = u.getString("imei");
            if (id.equals(me)) continue;
            Integer count = null;
            if (mode.equals("match") && matched(me, id)) count = unread(id, me);
            else if (mode.equals("likeyou") && liked(id, me)) count = 1;
            else if (mode.equals("visit")) count = visits.get(id + "|" + me);
            else if (mode.equals("imei") && liked(me, id)) count = unread(id, me);
            if (count != null) r.put(new JSONObject().put("imei", id).put("name", nameOf(u)).put("count", "" + count));
        }
        return r;
    }

    private JSONArray rank(String sex) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        Map<String, Integer> likes = new HashMap<>();
        for (JSONObject u : users.values()) {
            if (u.optBoolean("banned") || !String.valueOf(u.optInt("mysex")).equals(sex)) continue;
            int n = 0;
            for (String k : votes.keySet()) if (k.endsWith("|" + u.optString("imei")) && votes.get(k)) n++;
            likes.put(u.optString("imei"), n);
            l.add(u);
        }
        l.sort(Comparator.comparingInt(u -> -likes.get(u.optString("imei"))));
        JSONArray r = new JSONArray();
        for (int i = 0; i < l.size() && i < 50; i++) {
            r.put(new JSONObject().put("imei", l.get(i).getString("imei")).put("name", (i + 1) + ") " + nameOf(l.get(i))));
        }
        return r;
    }

    private JSONArray chat(JSONObject in) throws Exception {
        String me = in.optString("imei"), other = in.optString("chater");
        long since = in.has("insertDate") ? Instant.parse(in.getString("insertDate")).toEpochMilli() : -1;
        JSONArray r = new JSONArray();
        for (Msg m : messages) {
            boolean mine = m.from.equals(me) && m.to.equals(other);
            if (!mine && !(m.from.equals(other) && m.to.equals(me)) || m.date <= since) continue;
            r.put(new JSONObject().put("insertdate", "/Date(" + m.date + ")/").put("imei", m.from)
                    .put("chater", m.to).put("msgType", (mine ? "A" : "B") + (m.image != null ? "PIC" : ""))
                    .put("path", m.image != null ? m.image : "").put("isread", m.read).put("text", m.text));
            if (!mine) m.read = true;
        }
        return r;
    }

    private List<String> privateOf(String imei) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : privateOwner.entrySet()) if (e.getValue().equals(imei)) ids.add(e.getKey());
        return ids;
    }

    private JSONObject settingsOf(String imei) throws Exception {
        JSONObject s = settings.get(imei);
        if (s != null) return new JSONObject(s.toString());
        return new JSONObject().put("imei", imei).put("email", true).put("general", true).put("newlike", true)
                .put("newmess", true).put("min_age", 18).put("max_age", 99).put("max_dist", 100);
    }

    private static String owner(String[] a) {
        String name = arg(a, 0);
        return name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
    }

    private String uploadImage(String[] a, byte[] body) throws Exception {
        JSONObject u = users.get(owner(a));
        if (u == null) return "User not found";
        if (decode(body) == null) return "Not an image";
        pictures.put(owner(a), body);
        u.put("validate", true);
        return "ok";
    }

    private String uploadPrivate(String[] a, byte[] body) {
        if (users.get(owner(a)) == null) return "User not found";
        if (body.length == 0) return "Empty";
        if (privateOf(owner(a)).size() >= PRIVATE_LIMIT) return "limit";
        String id = String.valueOf(++lastId);
        privateOwner.put(id, owner(a));
        privateData.put(id, body);
        return "ok-" + id;
    }

    private static BufferedImage decode(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /** The bytes of a Base64 text (newlines allowed) when they decode as an image, else null. */
    private static byte[] image(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > 0 && decode(b) != null ? b : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String b64(byte[] bytes) {
        return bytes == null ? "" : Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] thumbnail(byte[] bytes) throws IOException {
        BufferedImage src = decode(bytes);
        if (src == null) return null;
        double f = Math.min(1.0, 160.0 / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) (src.getWidth() * f)), h = Math.max(1, (int) (src.getHeight() * f));
        BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", out);
        return out.toByteArray();
    }
}
