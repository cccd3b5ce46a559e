/*
 * Rates one person on the server and mirrors the result in the local rate table; onFillIntent
 * returns the type and rui when resultCode is 0.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;
import com.midador.common.RateRecord;

public class RateRequest extends BaseRequest {

	private RateRecord rateEntry;

	public RateRequest(Context context, PracticeDbHelper dbHelper, Intent intent) {
		super(context, dbHelper);
		rateEntry = new RateRecord();
		logTag = "ReqRate";
		url = AppUtils.buildKeyPath(8);
		actionName = "com.midador.practice.intent.action.CMDREQRATE";
		buildParams(intent);
	}

	public void buildParams(Intent intent) {

		addAuthParams();		

        // A non-empty svc_resp extra replaces the default broadcast action.
        String responseAction = intent.getStringExtra("svc_resp");
        if (!AppUtils.isNullOrEmpty(responseAction))
            actionName = responseAction;
        
		// rui is kept as received and is decoded only for the request, so the stored rate and the
		// returned extra use the intent's form.
		rateEntry.rui = intent.getStringExtra("rui");
		rateEntry.type = intent.getIntExtra("type", 0);
		rateEntry.country = intent.getStringExtra("country");
		rateEntry.sname = intent.getStringExtra("sname");
		// -1 means not given: sex and yob are sent only when the intent provides them.
		rateEntry.sex = intent.getIntExtra("sex", -1);
		rateEntry.yob = intent.getIntExtra("yob", -1);

		params.add(new BasicNameValuePair("rui", AppUtils.decodeObfuscated(rateEntry.rui)));
		params.add(new BasicNameValuePair("type", String.valueOf(rateEntry.type)));

		// desc and dump are optional and are sent only when non-empty.
		String desc = intent.getStringExtra("desc");
		if (!AppUtils.isNullOrEmpty(desc))
			params.add(new BasicNameValuePair("desc", desc));

		String dump = intent.getStringExtra("dump");
		if (!AppUtils.isNullOrEmpty(dump))
			params.add(new BasicNameValuePair("dump", dump));

		if (!AppUtils.isNullOrEmpty(rateEntry.country))
			params.add(new BasicNameValuePair("country", rateEntry.country));

		if (!AppUtils.isNullOrEmpty(rateEntry.sname))
			params.add(new BasicNameValuePair("sname", rateEntry.sname));
		
		if (rateEntry.sex != -1)
			params.add(new BasicNameValuePair("sex", String.valueOf(rateEntry.sex)));

		if (rateEntry.yob != -1)
			params.add(new BasicNameValuePair("yob", String.valueOf(rateEntry.yob)));

	}

	@Override
	protected void onFillIntent(Intent intent) {
		
		if (resultCode == 0) {
			intent.putExtra("type", rateEntry.type);
			intent.putExtra("rui", rateEntry.rui);			
		}

	}

	@Override
	protected void onParseJson(JSONObject json) {

        // Any old rate for this person is removed first, so a type of 0 clears the rating without
        // storing a new one: type 2 replaces the rating, and type 0 deletes it.
        dbHelper.deleteRateByPerson(rateEntry.rui);
        if (rateEntry.type != 0) {
            dbHelper.insertRate(rateEntry);
        }

	}

}
