/*
 * Sends a status value along with the auth parameters; nothing from the answer is read, and no
 * extras are returned.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;

public class SetStatusRequest extends BaseRequest {

    public SetStatusRequest(Context context, PracticeDbHelper dbHelper, Intent intent) {
        super(context, dbHelper);
        logTag = "ReqSetStatus";
        url = AppUtils.buildKeyPath(13);
        actionName = "com.midador.practice.intent.action.CMDREQSETSTATUS";
        buildParams(intent);
    }

    public void buildParams(Intent intent) {

        // A non-empty svc_resp extra replaces the default broadcast action; here this happens
        // before the auth parameters are added.
        String responseAction = intent.getStringExtra("svc_resp");
        if (!AppUtils.isNullOrEmpty(responseAction))
            actionName = responseAction;

        addAuthParams();
        // status defaults to 1 when the extra is missing.
        params.add(new BasicNameValuePair("status", String.valueOf(intent.getIntExtra("status", 1))));
    }

    @Override
    protected void onFillIntent(Intent intent) {


    }

    @Override
    protected void onParseJson(JSONObject json) {

    }

}
