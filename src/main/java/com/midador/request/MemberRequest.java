/*
 * Fetches one member by rui, refreshes that person's tag 1 row, and returns the new row id
 * together with the answer's status.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.ChatMessage;
import com.midador.common.PracticeDbHelper;

public class MemberRequest extends BaseRequest {

	/**
	 * Stays -1 when the answer holds no member.
	 */
	private long rowId = -1;
	private int status;

	public MemberRequest(Context context, PracticeDbHelper dbHelper, Intent intent) {
		super(context, dbHelper);
		logTag = "ReqMember";
		url = AppUtils.buildKeyPath(15);
		actionName = "com.midador.practice.intent.action.CMDREQMEMBER";
		buildParams(intent);
	}

	@Override
	protected void onFillIntent(Intent intent) {

		if (resultCode == 0) {
			intent.putExtra("rowid", rowId);
			intent.putExtra("status", status);
		}
	}

	@Override
	protected void onParseJson(JSONObject json) {

		try {

			if (!json.isNull("member")) {
				ChatMessage m = AppUtils.parseUser(json.getJSONObject("member"));
                // Deleting first keeps a single tag 1 row per rui when the same member is fetched
                // again.
                dbHelper.deletePersonByIdAndTag(m.rui, 1);
                rowId = dbHelper.insertPerson(m, 1);
			}

			status = json.getInt("status");

		} catch (JSONException e) {
			// A missing status counts as a failed request.
			e.printStackTrace();
			resultCode = -1;
		}
	}

	public void buildParams(Intent intent) {
		
		addAuthParams();
		params.add(new BasicNameValuePair("rui", AppUtils.decodeObfuscated(intent.getStringExtra("rui"))));				
	}


}
