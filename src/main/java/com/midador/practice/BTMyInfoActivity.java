/*
 * Shows the signed-in user's profile and lets them edit the screen name, greeting, native
 * languages and target languages, or delete the account. loadProfile fills the screen from the
 * session and keeps the loaded values as originals. On OK, collectChanges validates the input and
 * builds a bit mask of what differs, and sendUpdate starts BTService with command 121, carrying
 * only the changed fields. Account removal sends command 116 with an email and password.
 * handleMyInfoResult and handleUnregisterResult read the service's "rc" code; they close the
 * screen with a "result" extra of 2 after an update, or 1 after logout.
 */
package com.midador.practice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midador.adapter.LanguageCheckAdapter;
import com.midador.locale.CountryUtils;
import com.midador.locale.LanguageUtils;
import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;
import com.midador.common.UserProfile;

import java.util.ArrayList;

public class BTMyInfoActivity extends BaseActivity {
	private UserProfile userInfo;
	private String originalScreenName;
	private String originalGreeting;
	/**
	 * These hold the same list references taken in loadProfile; collectChanges compares the
	 * current lists against them with equals.
	 */
	private ArrayList originalNativeLangs;
	private ArrayList originalTargetLangs;
	private String screenName;
	private String greeting;
	/**
	 * Both lists must be non-empty before OK is accepted, because collectChanges rejects null or
	 * empty lists.
	 */
	ArrayList nativeLangs;
	ArrayList targetLangs;

	private void logout() {
		// Both the session and the local database are cleared before the result is set; a "result"
		// extra of 1 marks this exit.
		session.clear();
		database = PracticeDbHelper.getInstance(getApplicationContext());
		database.clearAll();
		final Intent data = new Intent();
		data.putExtra("result", 1);
		setResult(RESULT_OK, data);
		finish();
	}
	
	void showLanguages(int resId, ArrayList languages) {
		TextView tv = (TextView) findViewById(resId);
		final String langStr = LanguageUtils.joinLanguageNames(getApplicationContext(), languages);
		// A null or empty joined name string shows a dash placeholder instead of a blank field.
		if (AppUtils.isNullOrEmpty(langStr)) {
			tv.setText("----");
		} else {
			tv.setText(langStr);
		}
	}

	private void loadProfile() {
		// Without stored credentials, the editing UI is hidden and the method returns early,
		// leaving userInfo and every original value null.
		if (session.getCredentials().length() == 0) {
			findViewById(R.id.iv_ok).setVisibility(View.GONE);
			findViewById(R.id.layout_my_infos).setVisibility(View.GONE);
			findViewById(R.id.layout_person).setVisibility(View.GONE);
			return;
		}

		userInfo = session.getProfile();
		if (!AppUtils.isNullOrEmpty(userInfo.email)) {
			((TextView)findViewById(R.id.tv_email)).setText(userInfo.email);
		}
		if (!AppUtils.isNullOrEmpty(userInfo.country)) {
			ImageView iv = (ImageView) findViewById(R.id.iv_flag);
			int resId = CountryUtils.getFlagResId(getApplicationContext(), userInfo.country);
			iv.setImageResource(resId);
		}
		if (!AppUtils.isNullOrEmpty(userInfo.yearOfBirth)) {
			// Age is the plain year difference, so yearOfBirth must parse as an integer.
			final int age = AppUtils.getCurrentYear() - Integer.valueOf(userInfo.yearOfBirth);
			((TextView)findViewById(R.id.tv_age)).setText(String.valueOf(age));
		}
		if (!AppUtils.isNullOrEmpty(userInfo.sex)) {
			RelativeLayout layoutPerson = (RelativeLayout) findViewById(R.id.layout_person);
			// Only "0" gets the first colour; any other non-empty value gets the second.
			if ("0".equals(userInfo.sex)) {
				layoutPerson.setBackgroundColor(0xFFFFC0CB);
			} else {
				layoutPerson.setBackgroundColor(0xFF87CEEB);
			}
		}
		screenName = session.getSenderName();
		greeting = session.getGreeting();
		nativeLangs = session.getLanguageList(0);
		targetLangs = session.getLanguageList(1);

		// 画面で編集できるので保存しておく
		originalScreenName = screenName;
		originalGreeting = greeting;
		originalNativeLangs = nativeLangs;
		originalTargetLangs = targetLangs;
		
		final EditText etSn = (EditText) findViewById(R.id.et_screen_name);
		final EditText etGreeting = (EditText) findViewById(R.id.et_greeting);
		if (!AppUtils.isNullOrEmpty(screenName)) {
			etSn.setText(screenName);
			etSn.setSelection(screenName.length());
		}
		
		if (!AppUtils.isNullOrEmpty(greeting)) {
			etGreeting.setText(greeting);
		}
		
		showLanguages(R.id.tv_native_lang, nativeLangs);
		showLanguages(R.id.tv_target_lang, targetLangs);
	}
	
	/**
	 * Returns a bit mask of the changed fields, or -1 if the input is invalid.
	 */
	private int collectChanges() {
		// Only the trimmed screen name is required; the greeting may be empty.
		screenName = ((EditText) findViewById(R.id.et_screen_name)).getText().toString().trim();
		if (AppUtils.isNullOrEmpty(screenName)) {
			Toast.makeText(getApplicationContext(), R.string.input_screen_name, Toast.LENGTH_SHORT).show();
			return -1;
		}
		// Each failed check shows its own toast and returns -1, so the caller does nothing
		// further.
		if (nativeLangs == null || nativeLangs.size() == 0) {
			Toast.makeText(getApplicationContext(), R.string.select_native, Toast.LENGTH_SHORT).show();
			return -1;
		}
		if (targetLangs == null || targetLangs.size() == 0) {
			Toast.makeText(getApplicationContext(), R.string.select_target, Toast.LENGTH_SHORT).show();
			return -1;
		}
		
		greeting = ((EditText) findViewById(R.id.et_greeting)).getText().toString().trim();
		
		// Bit 1 is the screen name, 2 the greeting, 4 the native languages and 8 the target
		// languages; changing the name and the target list gives 1 | 8 = 9.
		int mask = 0;
		if (!screenName.equals(originalScreenName)) {
			mask |= 1;
		}
		// A null original greeting never equals the trimmed text, so bit 2 is set whenever no
		// greeting was stored.
		if (!greeting.equals(originalGreeting)) {
			mask |= 2;
		}
		if (!nativeLangs.equals(originalNativeLangs)) {
			mask |= 4;
		}
		if (!targetLangs.equals(originalTargetLangs)) {
			mask |= 8;
		}
		return mask;
	}

	private boolean hasLanguages() {
		return originalNativeLangs != null &&
				originalNativeLangs.size() > 0 &&
				originalTargetLangs != null &&
				originalTargetLangs.size() > 0;
	}
	
	private boolean sendUpdate(int mask) {
		// checkLogin comes from BaseActivity; when it fails, nothing is sent and false is
		// returned.
		if (!checkLogin(true, true)) return false;
		
		Intent intent = new Intent(getApplicationContext(), BTService.class);
		// BTService routes command 121 to MyInfoRequest.
		intent.putExtra("svc_cmd", 121);
		// Only fields whose bit is set are added as extras, so unchanged values are not sent.
		if ((mask & 1) == 1) {
			intent.putExtra("sname", screenName);
		}
		if ((mask & 2) == 2) {
			intent.putExtra("greeting", greeting);
		}
		if ((mask & 4) == 4) {
			intent.putExtra("nls", nativeLangs);
		}
		if ((mask & 8) == 8) {
			intent.putExtra("tls", targetLangs);
		}
		startService(intent);
		// Both result handlers below start by calling hideProgress.
		showProgress();
		return true;
	}

	private void showLanguageDialog(final int resId, ArrayList languages) {
		final View v = inflateDialog(R.layout.dlg_multicheck_list, R.id.dlg_multicheck_list);
		TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
		// resId is the dialog title and is also passed to the OK listener.
		titleTv.setText(resId);
		
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		String[] languageCodes = LanguageUtils.getLanguageCodes(getApplicationContext(), false);
		LanguageCheckAdapter adapter = new LanguageCheckAdapter(languageCodes, languages, new MyInfoLanguageLabelProvider(this));
		lv.setAdapter(adapter);
		// Scrolls to the first checked language so the current choice is visible; -1 means none is
		// checked.
		int first = adapter.firstCheckedIndex();
		if (first > -1) {
			lv.setSelection(first);
		}
		
		Button okButton = (Button) v.findViewById(R.id.bt_ok);
		okButton.setOnClickListener(new MyInfoLanguageClickListener(this, resId, adapter));
		Button cancelButton = (Button) v.findViewById(R.id.bt_cancel);
		cancelButton.setOnClickListener(new MyInfoDismissClickListener(this));
		
		dialog.setContentView(v);
		dialog.show();
	}
	
	boolean requestUnregister(String email, String password) {
		// The network is checked before the service starts; on failure, false is returned and no
		// progress is shown.
		if (!checkNetwork(true)) return false;
		
		Intent intent = new Intent(getApplicationContext(), BTService.class);
		// BTService routes command 116 to UnRegRequest, with the entered email and password as
		// extras.
		intent.putExtra("svc_cmd", 116);
		intent.putExtra("email", email);
		intent.putExtra("password", password);
		startService(intent);
		showProgress();
		return true;
	}
	
	private void showUnregisterDialog() {
		final View v = inflateDialog(R.layout.dlg_rm_account, R.id.dlg_rm_account);
		final EditText etEmail = (EditText) v.findViewById(R.id.et_email);
		final EditText etPassword = (EditText) v.findViewById(R.id.et_password);
		TextView forgotTv = (TextView) v.findViewById(R.id.tv_lost_password);
		forgotTv.setMovementMethod(LinkMovementMethod.getInstance());
		
		// userInfo stays null when no credentials were found, hence the null check before the
		// email is prefilled.
		if (userInfo != null && !AppUtils.isNullOrEmpty(userInfo.email)) {
			etEmail.setText(userInfo.email);
		}
		Button okButton = (Button) v.findViewById(R.id.bt_ok);
		okButton.setOnClickListener(new MyInfoUnregisterClickListener(this, etEmail, etPassword));
		Button cancelButton = (Button) v.findViewById(R.id.bt_cancel);
		cancelButton.setOnClickListener(new MyInfoCancelClickListener(this));
		
		dialog.setContentView(v);
		dialog.show();
	}

	private void registerReceivers() {
		receiver = new MyInfoReceiver(this);
		IntentFilter filter = new IntentFilter("com.midador.practice.intent.action.CMDREQUNREG");
		filter.addAction("com.midador.practice.intent.action.CMDREQMYINFO");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);
	}

	public void onClicks(View v) {
		switch (v.getId()) {
		case R.id.layout_native_lang:
			showLanguageDialog(R.string.native_language, nativeLangs);
			break;
		case R.id.layout_target_lang:
			showLanguageDialog(R.string.target_language, targetLangs);
			break;
		case R.id.iv_ok:
			{
				// -1 means validation failed and a toast has already been shown.
				int mask = collectChanges();
				if (mask > -1) {
					// With nothing changed and languages already saved, OK just closes the screen
					// without sending a request.
					if (mask == 0 && hasLanguages()) {
						finish();
					} else if (mask > 0) {
						sendUpdate(mask);
					}
				}
			}
			break;
		case R.id.bt_rm_account:
			showUnregisterDialog();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		loadProfile();
		registerReceivers();
	}

	void handleUnregisterResult(Intent svcData) {
		hideProgress();
		// A missing "rc" extra reads as -1 and falls through to the generic toast.
		final int rc = svcData.getIntExtra("rc", -1);
		if (rc == 0) {
			Toast.makeText(getApplicationContext(), R.string.account_removed, Toast.LENGTH_LONG).show();
			logout();
		} else {
			int id = -1;
			switch (rc) {
			case -2:
				id = R.string.auth_wrong_email;
				break;
			case -4:
				id = R.string.auth_wrong_password;
				break;
			case -15:
				id = R.string.auth_not_verified_yet_unreg;
				break;
			case -12:
				id = R.string.auth_unregistered_reg;
				// This code logs out, which finishes the screen, and its message is still shown
				// afterwards.
				logout();
				break;
			case -8:
				id = R.string.auth_no_user;
				break;
			default:
				break;
			}
			
			if (id > -1) {
				Toast.makeText(getApplicationContext(), id, Toast.LENGTH_LONG).show();
			} else {
				// Codes without a mapped string go to AppUtils.showToast with the raw code.
				AppUtils.showToast(getApplicationContext(), rc);
			}
		}
	}
	
	void handleMyInfoResult(Intent svcData) {
		hideProgress();
		final int rc = svcData.getIntExtra("rc", -1);
		if (rc == 0) {
			Toast.makeText(getApplicationContext(), R.string.completed, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// A "result" of 2 tells the caller the profile was updated, as opposed to 1 from
			// logout.
			intent.putExtra("result", 2);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			String arg = svcData.getStringExtra("sys_arg");
			// handleError from BaseActivity gets the first chance to handle the code and its
			// "sys_arg"; the generic toast shows only when it returns false.
			if (!handleError(rc, arg)) {
				AppUtils.showToast(getApplicationContext(), rc);
			}
		}
	}

}
