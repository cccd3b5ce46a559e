/*
 * Logs in with email and password and syncs local state from the answer. The constructor builds
 * the form from the intent. onParseJson then stores the session values, profile, first page of
 * persons, language lists, sender name, greeting and rated list into settings and the database.
 * onFillIntent hands back the size, page counters, rid and token only when resultCode is 0.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;
import com.midador.common.UserProfile;

public class LoginRequest extends BaseRequest {

    private int size, nextPage, nrPage;
    private String rid, token;
    private boolean authOnly;

    public LoginRequest(Context context, PracticeDbHelper dbHelper, Intent intent) {
        super(context, dbHelper);
        logTag = "ReqLogin";
        url = AppUtils.buildKeyPath(3);
        actionName = "com.midador.practice.intent.action.CMDREQLOGIN";
        buildParams(intent);
    }

    private void buildParams(Intent intent) {

        addDeviceParams();

        params.add(new BasicNameValuePair("email", intent.getStringExtra("email")));
        params.add(new BasicNameValuePair("password", intent.getStringExtra("password")));
        params.add(new BasicNameValuePair("gcm_id", intent.getStringExtra("gcmid")));

        // auth_only is sent, as "1", only when the extra is true; a missing extra counts as false.
        authOnly = intent.getBooleanExtra("auth_only", false);

        if (authOnly)
            params.add(new BasicNameValuePair("auth_only", "1"));

    }

    @Override
    protected void onFillIntent(Intent intent) {

        if (resultCode == 0) {
            intent.putExtra("size", size);
            intent.putExtra("next_page", nextPage);
            intent.putExtra("nr_page", nrPage);
            intent.putExtra("rid", rid);
            intent.putExtra("token", token);
        }
    }

    @Override
    protected void onParseJson(JSONObject json) {

        try {

            // This runs before any field is read, so it stays set even if parsing later fails.
            settings.setAuthFlags(3);

            // rid and tok are required: if either is missing, getString throws, resultCode becomes
            // -1 and nothing after this point is stored.
            rid = json.getString("rid");
            token = json.getString("tok");
            // email stays empty when the response has none, and that value is what
            // storeUsersExcept receives.
            String email = "";

            // A profile is saved only when the answer carries an email, and then country, sex and
            // yob must be present too.
            if (!json.isNull("email")) {
                UserProfile p = new UserProfile();
                email = json.getString("email");
                p.email = email;
                p.country = json.getString("country");
                p.sex = json.getString("sex");
                p.yearOfBirth = json.getString("yob");
                settings.setProfile(p);
            }

            // The answer's list is the first page, so it replaces list 1 as MainListRequest does.
            dbHelper.deletePersonsByTag(1);

            if (!json.isNull("list")) {
                // size stays 0 when the answer has no list.
                size = AppUtils.storeUsersExcept(json, email, dbHelper);
            }

            if (!json.isNull("next_page")) {
                nextPage = json.getInt("next_page");
            }

            if (!json.isNull("nls")) {
                settings.setLanguageList(0, json
                        .getString("nls"));
            }

            if (!json.isNull("tls")) {
                settings.setLanguageList(1, json
                        .getString("tls"));
            }

            if (!json.isNull("sname")) {
                settings.setSenderName(json.getString("sname"));
            }

            if (!json.isNull("greeting")) {
                settings.setGreeting(json.getString("greeting"));
            }

            // Rates are wiped before parseRatedList reinserts them; that method catches its own
            // JSON errors, so nrPage falls back to 0 rather than failing the login.
            dbHelper.deleteAllRates();
            nrPage = RateListRequest.parseRatedList(json, dbHelper);

        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = -1;
        }
    }

}
