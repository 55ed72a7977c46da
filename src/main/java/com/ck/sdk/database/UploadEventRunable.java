/*
 * Periodic uploader of the stored events. run reschedules itself on the given Handler first and
 * then does the network work on a new thread, so the Handler's thread is not blocked and a failed
 * upload does not stop the cycle. upload sends the whole queue in one request and deletes rows
 * only after a success answer.
 */
package com.ck.sdk.database;

import android.content.Context;
import android.os.Handler;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Constants;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.RequestParamUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the stored events to the server off the main thread, deletes those it took, and runs again
 * after CKSDK.getEventUploadInterval() minutes.
 */
public class UploadEventRunable implements Runnable {

    private Handler handler;
    private Context context;

    public UploadEventRunable(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        // The interval is in minutes, e.g. 5 gives 5 * 60 * 1000 = 300000 ms; the long literal
        // makes the last multiplication a long.
        handler.postDelayed(this, CKSDK.getInstance().getEventUploadInterval() * 60 * 1000L);
        new Thread(new Runnable() {

            @Override
            public void run() {
                upload();
            }
        }).start();
    }

    private void upload() {
        JSONArray events = CkEventTool.getEvents(context);
        if (events.length() == 0) {
            return;
        }
        RequestBean bean = RequestParamUtil.getRequestBean(RequestParamUtil.getServerUrl() + Constants.getEventUlrSuffix());
        bean.addParam("events", events.toString());
        JSONObject answer = HttpAsyncTask.post(bean);
        // Rows are deleted only when resultCode is 0; a null answer or any other code leaves them
        // for the next run. Events inserted after getEvents are not in the array, so they survive
        // the deletion.
        if (answer != null && answer.optInt("resultCode", -1) == 0) {
            for (int i = 0; i < events.length(); i++) {
                CkEventTool.deleteEvent(context, events.optJSONObject(i).optLong("id"));
            }
        }
    }
}
