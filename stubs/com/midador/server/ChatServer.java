package com.midador.server;

import com.midador.common.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's chat server: answers the requests of com.midador.request on 127.0.0.1
 * at the paths AppUtils.buildKeyPath gives at run time, with all data in memory. Accounts are
 * keyed by e-mail, which is also the user id (rid).
 */
public class ChatServer implements HttpHandler {

    /** Sent in every answer's cdata when not null. */
    public Integer flags, vc;
    public Long noti;
    /** Sent as cdata.svk when a send-msg asks with svk=1. */
    public String pushKey = "server-key";
    /** Until this time (ms) every request gets -301 with the time as sys_arg. */
    public long maintenanceUntil;
    /** A vcode below this gets -300. */
    public int minVersion;
    public int pageSize = 20;

    public static class User {
        public String email, password, country, sname, greeting = "", pushId, token;
        public int sex, yob, status, tzoffset;
        public long latestTs;
        public List<String> nls = new ArrayList<String>(), tls = new ArrayList<String>();
        /** rui -> rated_list entry, oldest first. */
        public final Map<String, JSONObject> rates = new LinkedHashMap<String, JSONObject>();
    }

    /** e-mail -> account; a test may add or read accounts here. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Integer> paths = new HashMap<String, Integer>();
    private HttpServer http;

    /** Binds 127.0.0.1 on a free port and points the app at it (system property practice.server). */
    public static ChatServer start() throws IOException {
        ChatServer s = new ChatServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        System.setProperty("practice.server", "http://127.0.0.1:" + s.http.getAddress().getPort());
        for (int n : new int[] { 2, 3, 4, 5, 8, 10, 13, 14, 15, 16, 17 })
            s.paths.put(new URL(AppUtils.buildKeyPath(n)).getPath(), n);
        s.http.createContext("/", s);
        GcmEndpoint.serve(s.http);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            Integer n = paths.get(ex.getRequestURI().getPath());
            if (n == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> p = form(ex.getRequestBody());
            JSONObject o = new JSONObject();
            o.put("rc", answer(n, p, o));
            JSONObject c = new JSONObject().putOpt("flags", flags).putOpt("vc", vc).putOpt("noti", noti);
            if (n == 17 && "1".equals(p.get("svk")))
                c.put("svk", pushKey);
            byte[] b = o.put("cdata", c).toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private int answer(int n, Map<String, String> p, JSONObject o) throws JSONException {
        if (maintenanceUntil > System.currentTimeMillis()) {
            o.put("sys_arg", String.valueOf(maintenanceUntil));
            return -301;
        }
        if (p.containsKey("vcode") && num(p.get("vcode")) < minVersion)
            return -300;

        String email = p.get("email");
        User u = users.get(n == 2 || n == 3 || n == 10 ? email : p.get("rid"));
        if (n == 2) {
            if (u != null)
                return -3;
            u = new User();
            u.email = email;
            u.password = p.get("password");
            u.country = p.get("country");
            u.sex = num(p.get("sex"));
            u.yob = num(p.get("yob"));
            u.sname = p.get("sname");
            u.nls = list(p.get("nls"));
            u.tls = list(p.get("tls"));
            users.put(email, u);
            return 0;
        }
        if (n == 3 || n == 10) {
            if (u == null)
                return n == 3 ? -8 : -2;
            if (!u.password.equals(p.get("password")))
                return -4;
            if (n == 10) {
                users.remove(email);
                return 0;
            }
            u.pushId = p.get("gcm_id");
            u.token = UUID.randomUUID().toString();
            u.status = 1;
            touch(u, p);
            o.put("rid", email).put("tok", u.token).put("email", email).put("country", u.country)
                    .put("sex", String.valueOf(u.sex)).put("yob", String.valueOf(u.yob))
                    .put("nls", new JSONArray(u.nls).toString()).put("tls", new JSONArray(u.tls).toString())
                    .put("sname", u.sname).put("greeting", u.greeting);
            members(u, new HashMap<String, String>(), 0, o);
            rates(u, 0, o);
            return 0;
        }
        if (u == null || u.token == null || !u.token.equals(p.get("token")))
            return -9;
        touch(u, p);
        String rui = p.get("rui");
        User r = rui == null ? null : users.get(rui);
        switch (n) {
            case 4:
                if (p.containsKey("gcm_id"))
                    u.pushId = p.get("gcm_id");
                members(u, p, num(p.get("page")), o);
                break;
            case 5:
                if (p.containsKey("sname"))
                    u.sname = p.get("sname");
                if (p.containsKey("greeting"))
                    u.greeting = p.get("greeting");
                if (p.containsKey("nls"))
                    u.nls = list(p.get("nls"));
                if (p.containsKey("tls"))
                    u.tls = list(p.get("tls"));
                break;
            case 8:
                u.rates.remove(rui);
                int type = num(p.get("type"));
                if (type != 0) {
                    JSONObject e = new JSONObject().put("rui", rui).put("type", type);
                    if (type == 1)
                        e.put("country", or(p.get("country"))).put("sname", or(p.get("sname")))
                                .put("sex", num(p.get("sex"))).put("yob", num(p.get("yob")));
                    u.rates.put(rui, e);
                }
                break;
            case 13:
                u.status = num(p.get("status"));
                break;
            case 14:
                rates(u, num(p.get("nr_page")), o);
                break;
            case 15:
                if (r != null)
                    o.put("member", row(r));
                o.put("status", r == null ? 0 : r.status);
                break;
            case 16:
                if (r != null && p.containsKey("new_gid"))
                    r.pushId = p.get("new_gid");
                if (r != null && p.containsKey("NotRegistered"))
                    r.pushId = null;
                break;
            case 17:
                if (r == null || r.status != 1)
                    return -101;
                o.put("who_push", 0).putOpt("rugi", r.pushId)
                        .put("my_row", row(u).toString()).put("ru_row", row(r).toString());
                break;
        }
        return 0;
    }

    /** Other online users matching the filters sent: a page of "list" and next_page. */
    private void members(User me, Map<String, String> f, int page, JSONObject o) throws JSONException {
        List<Object> all = new ArrayList<Object>();
        for (User u : users.values()) {
            if (u != me && u.status == 1
                    && (!f.containsKey("country") || f.get("country").equals(u.country))
                    && (!f.containsKey("sex") || f.get("sex").equals(String.valueOf(u.sex)))
                    && (!f.containsKey("yob") || f.get("yob").equals(String.valueOf(u.yob)))
                    && (!f.containsKey("nl") || u.nls.contains(f.get("nl")))
                    && (!f.containsKey("tl") || u.tls.contains(f.get("tl"))))
                all.add(row(u));
        }
        o.put("next_page", page(all, page, o, "list"));
    }

    private void rates(User u, int page, JSONObject o) throws JSONException {
        o.put("nr_page", page(new ArrayList<Object>(u.rates.values()), page, o, "rated_list"));
    }

    /** Puts page n of all under key; returns the next page, or 0 on the last. */
    private int page(List<Object> all, int n, JSONObject o, String key) throws JSONException {
        int from = Math.min(n * pageSize, all.size()), to = Math.min(from + pageSize, all.size());
        o.put(key, new JSONArray(all.subList(from, to)));
        return to < all.size() ? n + 1 : 0;
    }

    /** A user as AppUtils.parseUser reads it. */
    public static JSONObject row(User u) throws JSONException {
        return new JSONObject().put("id", u.email).put("sname", u.sname).put("country", u.country)
                .put("sex", u.sex).put("yob", u.yob).put("greeting", u.greeting)
                .put("latest_ts", String.valueOf(u.latestTs)).put("status", u.status)
                .put("tzoffset", u.tzoffset).put("vovi", 0)
                .put("nls", new JSONArray(u.nls)).put("tls", new JSONArray(u.tls));
    }

    private static void touch(User u, Map<String, String> p) {
        u.latestTs = System.currentTimeMillis();
        if (p.containsKey("tzoffset"))
            u.tzoffset = num(p.get("tzoffset"));
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int k; (k = in.read(buf)) > 0; )
            b.write(buf, 0, k);
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : b.toString("UTF-8").split("&")) {
            int i = kv.indexOf('=');
            // A null value is sent as the bare name: it counts as not sent.
            if (i > 0)
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static List<String> list(String s) {
        return s == null || s.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split(",")));
    }

    private static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static String or(String s) {
        return s == null ? "" : s;
    }
}
