package com.midador.server;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google's GCM send endpoint (https://android.googleapis.com/gcm/send), which the
 * gcm-server library's Sender posts to. It is served beside ChatServer on 127.0.0.1, and the system
 * property gcm.endpoint points requests for android.googleapis.com at it. A message for an id that
 * the stand-in GoogleCloudMessaging gave out in this JVM goes, with its data.* fields as extras, in a
 * RECEIVE broadcast to the app that registered the id; any other id gets NotRegistered.
 */
public class GcmEndpoint implements HttpHandler {

    /** Serves the endpoint on the given server and points android.googleapis.com at it. */
    static void serve(HttpServer http) throws IOException {
        http.createContext("/gcm/send", new GcmEndpoint());
        // The stream handler factory can be set once in a JVM: the first call sets it.
        boolean first = System.getProperty("gcm.endpoint") == null;
        System.setProperty("gcm.endpoint", "http://127.0.0.1:" + http.getAddress().getPort() + "/gcm/send");
        if (first) {
            // Made before the factory is set, so it keeps the JVM's own https handler for other hosts.
            final URL https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return "android.googleapis.com".equals(u.getHost())
                            ? new URL(System.getProperty("gcm.endpoint")).openConnection()
                            : new URL(https, u.toString()).openConnection();
                }
            });
        }
    }

    /**
     * Never checks the Authorization key, unlike the real endpoint, which answers 401 when the key
     * is missing or wrong.
     */
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = ChatServer.form(ex.getRequestBody());
        String id = p.get("registration_id");
        Context context = id == null ? null : GoogleCloudMessaging.REGISTERED.get(id);
        // A missing registration_id also gets NotRegistered here; the real endpoint answers
        // Error=MissingRegistration.
        String answer = "Error=NotRegistered";
        if (context != null) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
            for (Map.Entry<String, String> e : p.entrySet())
                if (e.getKey().startsWith("data."))
                    intent.putExtra(e.getKey().substring(5), e.getValue());
            context.sendBroadcast(intent);
            answer = "id=" + UUID.randomUUID();
        }
        byte[] body = answer.getBytes("UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
