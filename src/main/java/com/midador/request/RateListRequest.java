/*
 * Downloads the rated list for the rid and token in the intent and stores each entry as a rate
 * record; onFillIntent returns the page count when resultCode is 0.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;
import com.midador.common.RateRecord;

/**
 * Updates user's rated list
 **/

public class RateListRequest extends BaseRequest {

	private int nrPage;

	public RateListRequest(Context context, PracticeDbHelper dbHelper, Intent intent) {
		super(context, dbHelper);
		logTag = "ReqRateList";
		url = AppUtils.buildKeyPath(14);
		actionName = "com.midador.practice.intent.action.CMDREQRATELIST";
		buildParams(intent);
	}

	/**
	 * Shared with LoginRequest. Returns nr_page, or 0 when it is absent; JSON errors are caught
	 * and printed here, so callers never see them.
	 */
	public static int parseRatedList(JSONObject json, PracticeDbHelper dbHelper) {
		int nrPage = 0;
		JSONArray list;

		try {

            if (!json.isNull("nr_page")) {
                nrPage = json.getInt("nr_page");
            }

			if (!json.isNull("rated_list")) {

				list = json.getJSONArray("rated_list");

				int count = list != null ? list.length() : 0;

				// Records are collected first and inserted only after the whole array has parsed,
				// so one malformed entry stores none of the list.
				ArrayList<RateRecord> records = new ArrayList<RateRecord>();
				for (int i = 0; i < count; i++) {
					RateRecord r = new RateRecord();
					JSONObject u = list.getJSONObject(i);					
					r.rui = AppUtils.encodeObfuscated(u.getString("rui"));
					r.type = u.getInt("type");

					// Only type 1 entries carry country, sender name, sex and year of birth; the
					// other types leave those fields unset.
					if (r.type == 1) {
						r.country = u.getString("country");
						r.sname = u.getString("sname");
						r.sex = u.getInt("sex");
						r.yob = u.getInt("yob");
					}

					records.add(r);

				}

				for (RateRecord r : records) {
					dbHelper.insertRate(r);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nrPage;
	}

	@Override
	protected void onFillIntent(Intent intent) {

		if (resultCode == 0) {
			intent.putExtra("nr_page", nrPage);
		}

	}

	@Override
	protected void onParseJson(JSONObject json) {

		nrPage = parseRatedList(json, dbHelper);

	}

	public void buildParams(Intent intent) {

		addDeviceParams();
        params.add(new BasicNameValuePair("rid", intent.getStringExtra("rid")));
        params.add(new BasicNameValuePair("token", intent.getStringExtra("token")));
        // nr_page defaults to 0.
        params.add(new BasicNameValuePair("nr_page", String.valueOf(intent.getIntExtra("nr_page", 0))));
	}

}
