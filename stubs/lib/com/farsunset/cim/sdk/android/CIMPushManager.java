// Stand-in for the CIM push SDK (farsunset), which no registry serves: a plain TCP link carrying one JSON object per line.
package com.farsunset.cim.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.farsunset.cim.sdk.android.model.Message;
import com.farsunset.cim.sdk.android.model.ReplyBody;
import com.farsunset.cim.sdk.android.model.SentBody;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Lines from the server: {"title":..,"content":..,"action":..} is a message; {"key":..} is a reply.
 * bind sends {"key":"client_bind","data":{"account":..}}.
 */
public class CIMPushManager {
    private interface Event { void on(CIMEventListener l); }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Socket socket;
    private static volatile boolean logger;
    private static Thread worker;

    public static void setLoggerEnable(Context context, boolean enable) { logger = enable; }

    public static synchronized void connect(Context context, final String host, final int port) {
        if (worker != null && worker.isAlive()) return;
        final Context app = context.getApplicationContext();
        worker = new Thread(() -> run(app, host, port), "cim-connection");
        worker.start();
    }

    private static void run(Context app, String host, int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 10000);
        } catch (Exception e) {
            log("connect " + host + ":" + port + " failed: " + e);
            close(s);
            dispatch(CIMEventListener::onConnectFailed);
            return;
        }
        socket = s;
        // hasAutoBind is always false here because no account is kept; the CIM SDK stores the
        // bound account, binds it again itself on connecting and then reports true.
        dispatch(l -> l.onConnectFinished(false));
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) receive(app, line);
        } catch (Exception e) {
            log("connection lost: " + e);
        }
        socket = null;
        close(s);
        dispatch(CIMEventListener::onConnectionClosed);
    }

    private static void receive(Context app, String line) {
        try {
            JSONObject o = new JSONObject(line);
            if (o.has("key")) {
                ReplyBody reply = new ReplyBody(o.getString("key"));
                dispatch(l -> l.onReplyReceived(reply));
                return;
            }
            Message m = new Message();
            m.setTitle(o.optString("title", null));
            m.setContent(o.optString("content", null));
            m.setAction(o.optString("action", null));
            dispatch(l -> l.onMessageReceived(m));
            broadcast(app, m);
        } catch (Exception e) {
            log("line " + line + ": " + e);
        }
    }

    /** Sends the message to each of the app's manifest receivers that extends CIMEventBroadcastReceiver. */
    private static void broadcast(Context app, Message m) throws PackageManager.NameNotFoundException {
        ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        if (receivers == null) return;
        for (ActivityInfo r : receivers) {
            try {
                if (!CIMEventBroadcastReceiver.class.isAssignableFrom(Class.forName(r.name))) continue;
            } catch (ClassNotFoundException e) {
                continue;
            }
            app.sendBroadcast(new Intent(CIMEventBroadcastReceiver.ACTION_MESSAGE_RECEIVED).setClassName(app, r.name)
                    .putExtra(CIMEventBroadcastReceiver.EXTRA_MESSAGE, m));
        }
    }

    public static void bind(Context context, String account) {
        final Socket s = socket;
        // Before the link is up, the bind is dropped here, not kept for later as the CIM SDK does.
        if (s == null) return;
        final SentBody body = new SentBody("client_bind");
        body.getData().put("account", account);
        new Thread(() -> {
            try {
                JSONObject o = new JSONObject().put("key", body.getKey()).put("data", new JSONObject(body.getData()));
                OutputStream out = s.getOutputStream();
                out.write((o + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                dispatch(l -> l.onSendFinished(body));
            } catch (Exception e) {
                log("bind failed: " + e);
            }
        }).start();
    }

    public static boolean isConnected(Context context) {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Closes the link; the connection thread then reports onConnectionClosed. */
    public static void stop(Context context) { close(socket); }

    public static void destroy(Context context) { stop(context); }

    private static void close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (Exception ignored) {
        }
    }

    private static void dispatch(final Event e) {
        MAIN.post(() -> {
            for (CIMEventListener l : CIMListenerManager.snapshot()) e.on(l);
        });
    }

    private static void log(String msg) {
        if (logger) Log.d("CIM", msg);
    }
}
