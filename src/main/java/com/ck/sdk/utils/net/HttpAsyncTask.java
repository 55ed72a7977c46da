/*
 * HTTP client for the SDK in two forms. As an AsyncTask, it shows a progress dialog in
 * onPreExecute when given an Activity, runs post on a worker thread, and clears the dialog through
 * CKCache in onPostExecute. Subclasses that override onPostExecute need to call super for the
 * dialog to go. The static post does the blocking request itself, and postAndKeep runs it on a
 * plain thread and saves the answer to preferences.
 */
package com.ck.sdk.utils.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ck.sdk.SDKTools;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.CKCache;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs a RequestBean off the main thread, showing the network dialog while it runs, and hands the
 * JSON answer (null on a network failure) to onPostExecute.
 */
public class HttpAsyncTask<T> extends AsyncTask<RequestBean, Void, T> {

    protected Context mContext;

    public HttpAsyncTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        // A context that is not an Activity gets no dialog.
        if (mContext instanceof Activity) {
            ProgressDialog dialog = new ProgressDialog(mContext);
            dialog.setMessage("网络请求中...");
            dialog.show();
            // Handing the dialog to CKCache dismisses any dialog of an earlier request that is
            // still showing.
            CKCache.getInstance().setInternatDialog(dialog);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(RequestBean... beans) {
        // Only the first bean is sent; T has to be JSONObject or a supertype, or the unchecked
        // cast fails where the result is used.
        return (T) post(beans[0]);
    }

    @Override
    protected void onPostExecute(T result) {
        CKCache.getInstance().removeInternatDialog();
    }

    /**
     * POSTs the bean's parameters as a form; the answer as JSON, null when it fails.
     */
    public static JSONObject post(RequestBean bean) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : bean.getParams().entrySet()) {
                // Pairs are joined as key=value with &, each part URL-encoded in UTF-8, e.g. appId
                // 7 and channel "a b" become appId=7&channel=a+b. A null value throws, so the
                // request returns null.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
            // 10-second limits for connecting and for each read; a timeout throws and so gives
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses such as 404 or 500, so those also
            // return null; a body that is not a JSON object fails in the JSONObject constructor
            // the same way.
            InputStream in = conn.getInputStream();
            try {
                return new JSONObject(SDKTools.readText(in));
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            LogUtil.e("CKSDK", "request " + bean.getUrl() + " failed: " + e);
            return null;
        }
    }

    /**
     * POSTs the bean on a thread of its own and keeps the JSON answer under the key (SPUtil).
     */
    public static void postAndKeep(final Context context, final RequestBean bean, final String key) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject answer = post(bean);
                // A failed request leaves the earlier stored answer in place.
                if (answer != null) {
                    SPUtil.setString(context, key, answer.toString());
                }
            }
        }).start();
    }
}
