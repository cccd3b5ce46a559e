/*
 * Collects login or registration input and starts BTService with numbered commands;
 * handleAuthResult and handleRateList take the replies. A successful registration is followed by
 * an automatic login. Every login ends by requesting rated-list pages until none remain, then the
 * screen finishes with next_page. findMissing must run before any send, because it stores the
 * email and password that sendAuthRequest reads.
 */
package com.midador.practice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midador.adapter.LanguageCheckAdapter;
import com.midador.adapter.RadioAdapter;
import com.midador.locale.CountryUtils;
import com.midador.locale.LanguageUtils;
import com.midador.common.AppUtils;
import com.midador.common.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Login and registration screen, opened with request 1 by MainActivity and 2 by other screens.
 * A login ends with RESULT_OK and "next_page" once the rated list is loaded.
 */
public class BTAuthActivity extends BaseActivity {
	/**
	 * Registration choices kept as strings; a null country, sex or year means not chosen yet,
	 * which findMissing reports in that order.
	 */
	UserProfile profile = new UserProfile();
	ArrayList nativeLang;
	ArrayList targetLang;
	/**
	 * Push id sent only with login requests; onCreate takes it from the intent, else from the
	 * session.
	 */
	String gcmId;
	private String email;
	private String password;
	/**
	 * Set from the login result and returned to the caller only after the last rated-list page.
	 */
	private int nextPage;

	void setLanguageLabel(int viewId, ArrayList languages) {
		((TextView) findViewById(viewId)).setText(LanguageUtils.joinLanguageNames(getApplicationContext(), languages));
	}

	/**
	 * 100 logs in, 101 registers, with the e-mail and password last read from the form.
	 */
	void sendAuthRequest(int command) {
		Intent intent = new Intent(getApplicationContext(), BTService.class);
		intent.putExtra("svc_cmd", command);
		intent.putExtra("email", email);
		intent.putExtra("password", password);
		if (command == 100) {
			intent.putExtra("gcmid", gcmId);
			intent.putExtra("auth_only", getIntent().getBooleanExtra("api_login", false));
		} else {
			// Registration sends the profile and both language lists, which findMissing has
			// already checked are set.
			intent.putExtra("country", profile.country);
			intent.putExtra("sex", profile.sex);
			intent.putExtra("yob", profile.yearOfBirth);
			intent.putExtra("nls", nativeLang);
			intent.putExtra("tls", targetLang);
		}
		startService(intent);
		// Progress stays shown through registration, login and paging; only an error or the final
		// page hides it.
		showProgress();
	}

	/**
	 * 100 is the registration result, 101 the login result.
	 */
	void handleAuthResult(int type, Intent svcData) {
		// A missing rc reads as -1 and takes the error branch.
		final int rc = svcData.getIntExtra("rc", -1);
		if (rc != 0) {
			hideProgress();
			// handleError gets the first say; the generic toast for rc shows only when it returns
			// false.
			if (!handleError(rc, svcData.getStringExtra("sys_arg"))) {
				AppUtils.showToast(getApplicationContext(), rc);
			}
		} else if (type == 100) {
			// A successful registration logs in right away with the same stored email and
			// password; that reply arrives as type 101.
			sendAuthRequest(100);
		} else {
			// Credentials are saved before paging, because the page request reads rid and token
			// back from the session.
			session.saveCredentials(svcData.getStringExtra("rid"), svcData.getStringExtra("token"));
			nextPage = svcData.getIntExtra("next_page", 0);
			// The login reply carries the first nr_page, so paging starts from it.
			handleRateList(svcData);
		}
	}

	/**
	 * Asks for the next rated list page while nr_page is above 0, then closes.
	 */
	void handleRateList(Intent svcData) {
		final int nrPage = svcData.getIntExtra("nr_page", 0);
		if (nrPage > 0) {
			Intent intent = new Intent(getApplicationContext(), BTService.class);
			// The count is passed back to the service as received, so each reply's nr_page decides
			// whether another request follows.
			intent.putExtra("svc_cmd", 125);
			intent.putExtra("rid", session.getUsername());
			intent.putExtra("token", session.getPassword());
			intent.putExtra("nr_page", nrPage);
			startService(intent);
		} else {
			hideProgress();
			Intent data = new Intent();
			data.putExtra("next_page", nextPage);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Reads e-mail and password; returns the string naming the first missing field, or 0.
	 */
	private int findMissing(boolean register) {
		// Stores the trimmed email and the untrimmed password for sendAuthRequest, so this must
		// run before any send.
		email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
		password = ((EditText) findViewById(R.id.et_password)).getText().toString();
		if (email.length() == 0) return R.string.input_email;
		// 6 to 20 characters inclusive: 5 or 21 characters return invalid_password.
		if (password.length() < 6 || password.length() > 20) return R.string.invalid_password;
		if (!register) return 0;
		if (profile.country == null) return R.string.auth_select_country;
		if (profile.sex == null) return R.string.auth_select_sex;
		if (profile.yearOfBirth == null) return R.string.auth_select_yob;
		if (nativeLang == null || nativeLang.size() == 0) return R.string.select_native;
		if (targetLang == null || targetLang.size() == 0) return R.string.select_target;
		return 0;
	}

	private void showListDialog(int title, RadioAdapter adapter, int selected, AdapterView.OnItemClickListener listener) {
		final View v = inflateDialog(R.layout.dlg_list, R.id.dlg_list);
		((TextView) v.findViewById(R.id.tv_title)).setText(title);
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		lv.setAdapter(adapter);
		// indexOf gives -1 when nothing is chosen yet, and the list is then left at its top.
		if (selected > -1) {
			lv.setSelection(selected);
		}
		lv.setOnItemClickListener(listener);
		dialog.setContentView(v);
		dialog.show();
	}

	private void showLanguageDialog(final int resId, ArrayList languages) {
		final View v = inflateDialog(R.layout.dlg_multicheck_list, R.id.dlg_multicheck_list);
		((TextView) v.findViewById(R.id.tv_title)).setText(resId);
		// The OK listener gets resId, the only value here that tells a native pick from a target
		// pick.
		LanguageCheckAdapter adapter = new LanguageCheckAdapter(LanguageUtils.getLanguageCodes(getApplicationContext(), false), languages, new AuthLanguageLabelProvider(this));
		((ListView) v.findViewById(R.id.lv_list)).setAdapter(adapter);
		v.findViewById(R.id.bt_ok).setOnClickListener(new AuthLanguageClickListener(this, resId, adapter));
		v.findViewById(R.id.bt_cancel).setOnClickListener(new AuthDismissClickListener(this));
		dialog.setContentView(v);
		dialog.show();
	}

	public void onClicks(View v) {
		switch (v.getId()) {
		case R.id.tv_country:
			{
				final String[] codes = CountryUtils.getCountryCodes(getApplicationContext(), false);
				final int selected = Arrays.asList(codes).indexOf(profile.country);
				RadioAdapter adapter = new RadioAdapter(null, codes, selected, new AuthCountryLabelProvider(this));
				showListDialog(R.string.country, adapter, selected, new AuthCountryClickListener(this, selected, adapter));
			}
			break;
		case R.id.rb_female:
			// Sex is stored as the string sent to the service: "0" for female, "1" for male.
			profile.sex = "0";
			break;
		case R.id.rb_male:
			profile.sex = "1";
			break;
		case R.id.tv_yob:
			{
				// the years for ages 14 to 100
				final String[] years = new String[87];
				for (int i = 0; i < years.length; i++) {
					// years[0] is the current year minus 14 and years[86] the current year minus
					// 100, so index i stands for age 14 plus i.
					years[i] = String.valueOf(AppUtils.getCurrentYear() - 14 - i);
				}
				final int selected = Arrays.asList(years).indexOf(profile.yearOfBirth);
				showListDialog(R.string.auth_yob, new RadioAdapter(null, years, selected, null), selected, new AuthYobClickListener(this, years));
			}
			break;
		case R.id.tv_native_lang:
			showLanguageDialog(R.string.native_language, nativeLang);
			break;
		case R.id.tv_target_lang:
			showLanguageDialog(R.string.target_language, targetLang);
			break;
		case R.id.bt_login:
		case R.id.bt_register:
			{
				final boolean register = v.getId() == R.id.bt_register;
				final int missing = findMissing(register);
				if (missing != 0) {
					Toast.makeText(getApplicationContext(), missing, Toast.LENGTH_SHORT).show();
				} else if (!register) {
					sendAuthRequest(100);
				} else if (AppUtils.isNullOrEmpty(gcmId)) {
					// no push id yet: AuthTask registers, then sends 101
					showProgress();
					new AuthTask(this).execute();
				} else {
					sendAuthRequest(101);
				}
			}
			break;
		}
	}

	/**
	 * This is the login screen: an auth error only shows its toast.
	 */
	@Override
	protected void openAuthActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		// The launching intent's gcmid wins; a missing or empty one falls back to the session's
		// stored id.
		gcmId = getIntent().getStringExtra("gcmid");
		if (AppUtils.isNullOrEmpty(gcmId)) {
			gcmId = session.getGcmId();
		}

		receiver = new AuthBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter("com.midador.practice.intent.action.CMDREQREG");
		filter.addAction("com.midador.practice.intent.action.CMDREQLOGIN");
		filter.addAction("com.midador.practice.intent.action.CMDREQRATELIST");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);
	}

}
