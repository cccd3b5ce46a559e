/*
 * Sends changes to the user's sender name, greeting and language lists. Once the answer is parsed,
 * it saves the same values to settings; the answer's content itself is not read.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;

public class MyInfoRequest extends BaseRequest {

	private String sname, greeting;
	private ArrayList nls, tls;

	public MyInfoRequest(Context context, PracticeDbHelper dbHelper,
			Intent intent) {
		super(context, dbHelper);
		logTag = "ReqMyInfo";
		url = AppUtils.buildKeyPath(5);
		actionName = "com.midador.practice.intent.action.CMDREQMYINFO";
		buildParams(intent);
	}

	private void buildParams(Intent intent) {

		addAuthParams();

		// A null extra means unchanged: the field is neither sent nor saved.
		sname = intent.getStringExtra("sname");
		if (sname != null)
			params.add(new BasicNameValuePair("sname", sname));

		greeting = intent.getStringExtra("greeting");
		if (greeting != null)
			params.add(new BasicNameValuePair("greeting", greeting));

		nls = intent.getStringArrayListExtra("nls");
        // An empty or missing list is skipped here and again in onParseJson.
        if (nls != null && nls.size() > 0)
			params.add(new BasicNameValuePair("nls", AppUtils.joinWithComma(nls)));

        tls = intent.getStringArrayListExtra("tls");
        if (tls != null && tls.size() > 0)
			params.add(new BasicNameValuePair("tls", AppUtils.joinWithComma(tls)));
	}

	@Override
	protected void onFillIntent(Intent intent) {

	}

	@Override
	protected void onParseJson(JSONObject json) {

		if (sname != null)
			settings.setSenderName(sname);

		if (greeting != null)
			settings.setGreeting(greeting);

        if (nls != null && nls.size() > 0)
            settings.setLanguageList(0, nls.toString());

        if (tls != null && tls.size() > 0)
            settings.setLanguageList(1, tls.toString());
	}

}
