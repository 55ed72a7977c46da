package com.ck.sdk.stubs;

import com.ck.sdk.SDKTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's own server (stubs/ only), on 127.0.0.1: login gives a stable uid per user
 * id, the event path keeps what it receives, and the update and switch paths answer from this
 * server's own settings. Run by hand with
 * java -cp target/classes:ANDROID_ALL_JAR com.ck.sdk.stubs.CkServer [port]
 * (the port defaults to that of CK_SERVER_URL in src/main/assets/ck_developer_config.properties).
 */
public class CkServer {

    private final HttpServer           server;
    private final Map<String, String>  uids         = new HashMap<String, String>();
    private final List<JSONObject>     events       = new ArrayList<JSONObject>();
    private final JSONObject           switches     = new JSONObject();
    private int                        versionCode  = 1;
    private String                     versionName  = "1.0";

    public CkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The version that the update path names as the newest.
     */
    public synchronized void setLatestVersion(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public synchronized void setSwitch(String key, String value) throws JSONException {
        switches.put(key, value);
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(events);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            if (path.equals("/ck/online/app/login")) {
                String userId = new JSONObject(form.get("data")).optString("userId");
                if (userId.trim().isEmpty()) {
                    answer.put("resultCode", -1).put("errMsg", "缺少用户ID");
                } else {
                    if (!uids.containsKey(userId)) {
                        uids.put(userId, String.valueOf(10000 + uids.size() + 1));
                    }
                    answer.put("resultCode", 0).put("result", new JSONObject().put("uid", uids.get(userId)));
                }
            } else if (path.equals("/event")) {
                JSONArray received = new JSONArray(form.get("events"));
                for (int i = 0; i < received.length(); i++) {
                    events.add(received.getJSONObject(i));
                }
                answer.put("resultCode", 0).put("result", new JSONObject().put("count", received.length()));
            } else if (path.equals("/ck/app/update")) {
                answer.put("resultCode", 0).put("versionCode", versionCode).put("versionName", versionName)
                        .put("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/"
                                + form.get("packageName") + "-" + versionName + ".apk");
            } else if (path.equals("/ck/app/switch")) {
                answer.put("resultCode", 0).put("result", new JSONObject(switches.toString()));
            } else {
                status = 404;
                answer.put("resultCode", -404).put("errMsg", "no such path " + path);
            }
        } catch (Exception e) {
            status = 400;
            answer = null;
        }
        String json = answer != null ? answer.toString() : "{\"resultCode\":-400,\"errMsg\":\"bad request\"}";
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : SDKTools.readText(in).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Properties settings = new Properties();
            settings.load(new FileReader("src/main/assets/ck_developer_config.properties"));
            port = URI.create(settings.getProperty("CK_SERVER_URL")).getPort();
        }
        new CkServer(port);
        System.out.println("CkServer on 127.0.0.1:" + port);
    }
}
