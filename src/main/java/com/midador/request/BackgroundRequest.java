package com.midador.request;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;

/**
 * Use for background process
 **/


public class BackgroundRequest extends BaseRequest {

    /**
     * Passes false for useHandler and sets no actionName, unlike the other requests here.
     */
    public BackgroundRequest(Context context, PracticeDbHelper dbHelper) {
        super(context, dbHelper, false);
        logTag = "ReqBG";
        url = AppUtils.buildKeyPath(16);
    }

    @Override
    protected void onFillIntent(Intent intent) {

    }

    @Override
    protected void onParseJson(JSONObject json) {

    }

    /**
     * newGid and notRegistered are optional and sent only when non-null; a non-null notRegistered goes
     * under the key NotRegistered.
     */
    public void addPushParams(String rui, String newGid, String notRegistered) {
        addAuthParams();
        params.add(new BasicNameValuePair("rui", AppUtils.decodeObfuscated(rui)));

        if (newGid != null)
            params.add(new BasicNameValuePair("new_gid", newGid));

        if (notRegistered != null)
            params.add(new BasicNameValuePair("NotRegistered", notRegistered));

    }

}
