/*
 * Registers a new account from the intent's details. After the answer is parsed, it saves the
 * profile, a derived sender name and both language lists to settings.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;
import com.midador.common.UserProfile;

/**
 * Request for creating a new account
 **/

public class RegRequest extends BaseRequest {

    private String sname;
    private ArrayList nls, tls;
    private UserProfile profile;

    public RegRequest(Context context, PracticeDbHelper dbHelper, Intent intent) {
        super(context, dbHelper);
        profile = new UserProfile();
        logTag = "ReqReg";
        url = AppUtils.buildKeyPath(2);
        actionName = "com.midador.practice.intent.action.CMDREQREG";
        buildParams(intent);
    }

    private void buildParams(Intent intent) {

        addDeviceParams();

        profile.email = intent.getStringExtra("email");

        profile.country = intent.getStringExtra("country");
        profile.sex = intent.getStringExtra("sex");
        profile.yearOfBirth = intent.getStringExtra("yob");

        params.add(new BasicNameValuePair("email", profile.email));
        params.add(new BasicNameValuePair("password", intent.getStringExtra("password")));
        params.add(new BasicNameValuePair("country", profile.country));
        params.add(new BasicNameValuePair("sex", profile.sex));
        params.add(new BasicNameValuePair("yob", profile.yearOfBirth));

        int i = Math.min(16, profile.email.indexOf("@"));
        sname = profile.email.substring(0, i);

        params.add(new BasicNameValuePair("sname", sname));

        nls = intent.getStringArrayListExtra("nls");
        // The language lists are sent unconditionally, unlike in MyInfoRequest, which skips empty
        // ones.
        params.add(new BasicNameValuePair("nls", AppUtils.joinWithComma(nls)));

        tls = intent.getStringArrayListExtra("tls");
        params.add(new BasicNameValuePair("tls", AppUtils.joinWithComma(tls)));
    }

    @Override
    protected void onFillIntent(Intent intent) {

    }

    @Override
    protected void onParseJson(JSONObject json) {
        settings.setProfile(profile);
        settings.setSenderName(sname);
        // Both lists must be non-null here; they are saved in ArrayList.toString form, for example
        // "[en, de]".
        settings.setLanguageList(0, nls.toString());
        settings.setLanguageList(1, tls.toString());
    }
}
