/*
 * Sends only the email and password from the intent, without device or auth parameters; it reads
 * nothing from the answer and returns no extras.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;

public class UnRegRequest extends BaseRequest {

	public UnRegRequest(Context context, PracticeDbHelper dbHelper, Intent intent) {
		super(context, dbHelper);
		logTag = "ReqUnReg";
		url = AppUtils.buildKeyPath(10);
		actionName = "com.midador.practice.intent.action.CMDREQUNREG";
		buildParams(intent);
	}

	public void buildParams(Intent intent) {

		// Extras are sent as given, so a missing extra gives a pair with a null value.
		params.add(new BasicNameValuePair("email", intent.getStringExtra("email")));
		params.add(new BasicNameValuePair("password", intent.getStringExtra("password")));
		
	}
	
	@Override
	protected void onFillIntent(Intent intent) {
		
	}
	@Override
	protected void onParseJson(JSONObject json) {
		
	}
		

}
