/*
 * Fetches one page of the person list and stores it under tag 1. Parameters come from the intent
 * at construction; onParseJson stores the list, and onFillIntent returns the stored count and next
 * page number when resultCode is 0.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;

public class MainListRequest extends BaseRequest {

    private int page, size, nextPage;

    public MainListRequest(Context context, PracticeDbHelper dbHelper,
                           Intent intent) {
        super(context, dbHelper);
        logTag = "ReqMain";
        url = AppUtils.buildKeyPath(4);
        actionName = "com.midador.practice.intent.action.CMDREQMAINLIST";
        buildParams(intent);
    }

    private void buildParams(Intent intent) {

        addAuthParams();

        // page defaults to 0 and is kept in a field, because onParseJson uses it to decide whether
        // to clear the list.
        page = intent.getIntExtra("page", 0);
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        String gcmid = intent.getStringExtra("gcm_id");
        // Each filter below is optional and is sent only when it is non-null and non-empty.
        if (!AppUtils.isNullOrEmpty(gcmid))
            params.add(new BasicNameValuePair("gcm_id", gcmid));

        String country = intent.getStringExtra("country");
        if (!AppUtils.isNullOrEmpty(country))
            params.add(new BasicNameValuePair("country", country));

        String sex = intent.getStringExtra("sex");
        if (!AppUtils.isNullOrEmpty(sex))
            params.add(new BasicNameValuePair("sex", sex));

        String yob = intent.getStringExtra("yob");
        if (!AppUtils.isNullOrEmpty(yob))
            params.add(new BasicNameValuePair("yob", yob));

        String nl = intent.getStringExtra("nl");
        if (!AppUtils.isNullOrEmpty(nl))
            params.add(new BasicNameValuePair("nl", nl));

        String tl = intent.getStringExtra("tl");
        if (!AppUtils.isNullOrEmpty(tl))
            params.add(new BasicNameValuePair("tl", tl));

    }

    @Override
    protected void onFillIntent(Intent intent) {

        if (resultCode == 0) {
            intent.putExtra("size", size);
            intent.putExtra("next_page", nextPage);
        }
    }

    @Override
    protected void onParseJson(JSONObject json) {

        try {

            // Only page 0 clears tag 1, so later pages add to what earlier pages stored; for
            // example, page 0 then page 1 leaves the persons of both pages.
            if (page == 0)
                dbHelper.deletePersonsByTag(1);

            if (!json.isNull("list")) {
                // The saved profile's email is passed to storeUsersExcept, so getProfile must
                // return a profile here.
                size = AppUtils.storeUsersExcept(json,
                        settings.getProfile().email,
                        dbHelper);
            }

            if (!json.isNull("next_page")) {
                // nextPage stays 0 when the answer has none.
                nextPage = json.getInt("next_page");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = -1;
        }
    }
}
