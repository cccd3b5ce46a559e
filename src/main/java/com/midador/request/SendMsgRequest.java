/*
 * Sends a chat message through the server and, when the answer's who_push is 0, also pushes it to
 * the recipient. buildParams fills the form, and parseResponse reads the routing fields.
 * PushRunnable then calls sendPushMessage only when a push key is stored, and onFillIntent records
 * the outcome on the person's row.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;
import com.google.android.gcm.server.Message;

public class SendMsgRequest extends PushRequest {

    private String sesHandle, msg, myRow, ruRow;
    private int whoPush;
    private long rowId;


    public SendMsgRequest(Context context, PracticeDbHelper dbHelper,
                          Intent intent) {
        super(context, dbHelper);
        logTag = "ReqSendMsg";
        url = AppUtils.buildKeyPath(17);
        actionName = "com.midador.practice.intent.action.CMDREQSENDMSG";
        buildParams(intent);
    }

    @Override
    protected void onFillIntent(Intent intent) {

        // The row gets status 101 on success and -100 otherwise, stamped with the current time
        // whatever the result.
        int status = -100;

        if (resultCode == 0) {
            status = 101;
            intent.putExtra("ru_row", ruRow);
        }

        intent.putExtra("rui", targetRui);

        // rowId is -1 when the intent had no rowid.
        dbHelper.updatePersonKindTs(rowId, status, System.currentTimeMillis());
    }

    @Override
    protected void parseResponse (String result) {

        try {

            JSONObject json = new JSONObject(result);

            resultCode = json.getInt("rc");

            if (resultCode == 0) {

                whoPush = json.getInt("who_push");

                if (!json.isNull("rugi"))
                    targetGid = json.getString("rugi");

                if (!json.isNull("my_row"))
                    myRow = json.getString("my_row");

                if (!json.isNull("ru_row"))
                    ruRow = json.getString("ru_row");

            } else {
                if (!json.isNull("sys_arg")) {
                    systemArg = json.getString("sys_arg");
                }
            }

            applyConfig(json);

        } catch (JSONException e) {
            Log.w(logTag, e.toString());
            // Malformed JSON, or a missing rc or who_push, lands here and marks the request
            // failed.
            resultCode = -1;
        }
    }

    @Override
    protected void onParseJson(JSONObject json) {

    }

    @Override
    protected boolean runRequest() {
        return execute();
    }

    public void buildParams(Intent intent) {

        addAuthParams();

        rowId = intent.getLongExtra("rowid", -1);
        targetRui = intent.getStringExtra("rui");
        sesHandle = intent.getStringExtra("ses_handle");
        msg = intent.getStringExtra("msg");

        // svk "1" is added only when no push key is stored.
        if (AppUtils.isNullOrEmpty(settings.getPushKey()))
            params.add(new BasicNameValuePair("svk", "1"));

        params.add(new BasicNameValuePair("rui", AppUtils.decodeObfuscated(targetRui)));
        params.add(new BasicNameValuePair("msg", msg));
        params.add(new BasicNameValuePair("ses_handle", sesHandle));

    }

    @Override
    protected boolean sendPushMessage() {

        // A failed rc or any non-zero who_push skips the push.
        if (resultCode == 0 && whoPush == 0) {

            // The answer's my_row is sent in the message under the key ru_row.
            Message message = new Message.Builder()
                    .collapseKey(collapseKey)
                    .delayWhileIdle(false)
                    .timeToLive(timeToLive)
                    .addData("signal", "9")
                    .addData("msg", msg)
                    .addData("callto", AppUtils.decodeObfuscated(targetRui))
                    .addData("ru_row", myRow)
                    .addData("ses_handle", sesHandle)
                    .build();

            // The rugi value from the response is the target id, and targetRui is the rui used
            // in any follow-up BackgroundRequest.
            sendPush(message, targetRui, targetGid);
        }

        // Returns true whether or not a push was sent.
        return true;
    }

}
