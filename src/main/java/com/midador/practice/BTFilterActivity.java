/*
 * Lets the user edit the partner filter: country, sex, age, native language and target language,
 * each of which may be "*" for any. loadSettings copies the saved TargetingInfo into five working
 * strings. Each field has a dialog built on a RadioAdapter whose click listener handles the
 * choice, and each update method redraws one row and re-runs refreshOkButton. The OK icon is
 * enabled only while some working value differs from the saved one. Pressing it writes the working
 * values back into the settings object, stores that object in the session and returns RESULT_OK.
 */
package com.midador.practice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midador.adapter.RadioAdapter;
import com.midador.locale.CountryUtils;
import com.midador.locale.LanguageUtils;
import com.midador.common.AppUtils;
import com.midador.common.TargetingInfo;

public class BTFilterActivity extends BaseActivity {
	/**
	 * Holds the values last saved; the working fields below are compared against it and are copied
	 * into it only on OK.
	 */
	private TargetingInfo settings;
	/**
	 * Working copies edited through the dialogs; "*" means no restriction, and sex is "0" for
	 * female while any other value shows as male.
	 */
	String countryCode, sex, birthYear, nativeLang, targetLang;
	/**
	 * Captured once in loadSettings; every age shown is currentYear minus the stored year of
	 * birth.
	 */
	int currentYear;
	
	final void updateLanguageText(int lang, String code) {
		refreshOkButton();
		// lang 0 selects the native-language row, and any other value selects the target-language
		// row.
		int resId = (lang == 0 ? R.id.tv_nl : R.id.tv_tl);
		TextView tv = (TextView) findViewById(resId);
		if (code.equals("*")) {
			tv.setText(R.string.all);
		} else {
			tv.setText(LanguageUtils.getLanguageName(getApplicationContext(), code));
		}
	}

	final void updateSexView(String sex) {
		refreshOkButton();
		ImageView iv = (ImageView) findViewById(R.id.iv_sex);
		TextView tv = (TextView) findViewById(R.id.tv_sex);
		String sexStr;
		if (sex.equals("*")) {
			iv.setImageResource(R.drawable.ic_person_all);
			iv.setBackgroundColor(0xFF9400D3);
			sexStr = getString(R.string.all);
		} else {
			iv.setImageResource(R.drawable.ic_person);
			if (sex.equals("0")) {
				iv.setBackgroundColor(0xFFFFC0CB);
				sexStr = getString(R.string.female);
			} else {
				iv.setBackgroundColor(0xFF87CEEB);
				sexStr = getString(R.string.male);
			}
		}
		tv.setText(sexStr);
	}
	
	final void updateAgeView(String yearOfBirth) {
		refreshOkButton();
		TextView tv = (TextView) findViewById(R.id.tv_age);
		String age;
		if (yearOfBirth.equals("*")) {
			age = getString(R.string.all);
		} else {
			// Age is the plain year difference, with no month handling; a birth year 25 below
			// currentYear shows 25.
			age = String.valueOf(currentYear - Integer.valueOf(yearOfBirth));
		}
		tv.setText(age);
	}
	
	private void loadSettings() {
		currentYear = AppUtils.getCurrentYear();
		settings = session.getTargeting();
		// When nothing is saved, a fresh TargetingInfo is used, so the working values come from
		// its defaults.
		if (settings == null) {
			settings = new TargetingInfo();
		}
		// The working fields must be set before the update calls, because each update starts with
		// refreshOkButton, which calls equals on them.
		countryCode = settings.country;
		sex = settings.sex;
		birthYear = settings.yearOfBirth;
		nativeLang = settings.nativeLanguage;
		targetLang = settings.targetLanguage;
		updateCountry(countryCode);
		updateSexView(sex);
		updateAgeView(birthYear);
		updateLanguageText(0, nativeLang);
		updateLanguageText(1, targetLang);
	}
	
	private void refreshOkButton() {
		boolean enabled = false;
		// The chain stops at the first difference, and the icon image is switched as well so the
		// disabled state is visible.
		if (!countryCode.equals(settings.country)) {
			enabled = true;
		} else if (!sex.equals(settings.sex)) {
			enabled = true;
		} else if (!birthYear.equals(settings.yearOfBirth)) {
			enabled = true;
		} else if (!nativeLang.equals(settings.nativeLanguage)) {
			enabled = true;
		} else if (!targetLang.equals(settings.targetLanguage)) {
			enabled = true;
		}
		ImageView okButton = (ImageView) findViewById(R.id.iv_ok);
		okButton.setEnabled(enabled);
		okButton.setImageResource(enabled ? R.drawable.ic_ok : R.drawable.ic_ok_disable);
	}
	
	private void saveSettings() {
		// Writes into the same object that refreshOkButton compares against, so after saving no
		// field differs.
		settings.country = countryCode;
		settings.sex = sex;
		settings.yearOfBirth = birthYear;
		settings.nativeLanguage = nativeLang;
		settings.targetLanguage = targetLang;
		session.setTargeting(settings);
	}
	
	void updateCountry(final String code) {
		refreshOkButton();
		TextView tv = (TextView) findViewById(R.id.tv_country);
		if (code.equals("*")) {
			tv.setText(R.string.all);
		} else {
			final String country = CountryUtils.getCountryName(getApplicationContext(), code);
			tv.setText(country);
		}
	}

	private void showLanguageDialog(int lang) {
		final View v = inflateDialog(R.layout.dlg_list, R.id.dlg_list);
		TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
		titleTv.setText((lang == 0) ? R.string.native_language : R.string.target_language);
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		
		// option
		LinearLayout layoutAllOption = (LinearLayout) v.findViewById(R.id.layout_all_option);
		layoutAllOption.setVisibility(View.VISIBLE);
		// A "*" code turns on the any-option radio; a specific code instead gets a selected index
		// in the list below.
		final String langCode = (lang == 0 ? nativeLang : targetLang);
		ImageView onOff = (ImageView) v.findViewById(R.id.iv_onoff);
		if (langCode.equals("*")) {
			onOff.setImageResource(R.drawable.ic_radio_on);
		}
		layoutAllOption.setOnClickListener(new FilterAnyLanguageClickListener(this, lang));

		// selected is -1 when the code is not found in the list, and then no row is scrolled to.
		int selected = LanguageUtils.indexOfLanguageCode(getApplicationContext(), langCode, false);
		String[] items = LanguageUtils.getLanguageCodes(getApplicationContext(), false);
		RadioAdapter adapter = new RadioAdapter(null, items, selected, new FilterLanguageLabelProvider(this));
		lv.setAdapter(adapter);
		if (selected > -1) {
			lv.setSelection(selected);
		}
		// Row clicks go to the listener, which receives the initially selected index and the slot
		// (0 for native, otherwise target).
		lv.setOnItemClickListener(new FilterLanguageClickListener(this, selected, lang, adapter));
		dialog.setContentView(v);
		dialog.show();
	}

	private void showCountryDialog() {
		final View v = inflateDialog(R.layout.dlg_list, R.id.dlg_list);
		TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
		titleTv.setText(R.string.country);
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		
		// option
		LinearLayout layoutAllOption = (LinearLayout) v.findViewById(R.id.layout_all_option);
		layoutAllOption.setVisibility(View.VISIBLE);
		ImageView onOff = (ImageView) v.findViewById(R.id.iv_onoff);
		if (countryCode.equals("*")) {
			onOff.setImageResource(R.drawable.ic_radio_on);
		}
		layoutAllOption.setOnClickListener(new FilterAnyCountryClickListener(this));
		
		// all country
		int selected = CountryUtils.indexOfCountryCode(getApplicationContext(), countryCode, false);
		String[] items = CountryUtils.getCountryCodes(getApplicationContext(), false);
		RadioAdapter adapter = new RadioAdapter(null, items, selected, new FilterCountryLabelProvider(this));
		lv.setAdapter(adapter);
		if (selected > -1) {
			lv.setSelection(selected);
		}
		lv.setOnItemClickListener(new FilterCountryClickListener(this, selected, adapter));

		dialog.setContentView(v);
		dialog.show();
	}

	private void showSexDialog() {
		final View v = inflateDialog(R.layout.dlg_list, R.id.dlg_list);
		TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
		titleTv.setText(R.string.sex);
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		// Maps the stored value onto the three rows below: "*" to 0 (All), "0" to 1 (Female) and
		// "1" to 2 (Male). Any value other than "*" must parse as an integer.
		int selected = sex.equals("*") ? 0 : Integer.valueOf(sex) + 1;
		
		final String[] items = { getString(R.string.all), getString(R.string.female), getString(R.string.male) };
		RadioAdapter adapter = new RadioAdapter(null, items, selected, null);
		lv.setAdapter(adapter);
		if (selected > -1) {
			lv.setSelection(selected);
		}
		// Sex has no separate any-option row, because All is row 0 of this list.
		lv.setOnItemClickListener(new FilterSexClickListener(this, selected));
		dialog.setContentView(v);
		dialog.show();
	}
	
	private void showAgeDialog() {
		final View v = inflateDialog(R.layout.dlg_list, R.id.dlg_list);
		TextView titleTv = (TextView) v.findViewById(R.id.tv_title);
		titleTv.setText(R.string.age);
		ListView lv = (ListView) v.findViewById(R.id.lv_list);
		
		// option
		LinearLayout layoutAllOption = (LinearLayout) v.findViewById(R.id.layout_all_option);
		layoutAllOption.setVisibility(View.VISIBLE);
		ImageView onOff = (ImageView) v.findViewById(R.id.iv_onoff);
		if (birthYear.equals("*")) {
			onOff.setImageResource(R.drawable.ic_radio_on);
		}
		layoutAllOption.setOnClickListener(new FilterAnyAgeClickListener(this));

		int selected = -1;
		if (!birthYear.equals("*")) {
			// selected first holds the age in years and then becomes a row index.
			selected = currentYear - Integer.valueOf(birthYear);
		}
		final int minimumAge = 14;
		final int maximumAge = 100;
		// Rows start at age 14, so an age of 30 becomes row 16; ages under 14, and "*", leave
		// nothing selected.
		if (selected >= minimumAge) {
			selected = selected - minimumAge;
		} else {
			selected = -1;
		}
		// 100 - 14 + 1 gives 87 rows, labelled "14" to "100".
		String[] items = new String[maximumAge - minimumAge + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(i + minimumAge);
		}
		RadioAdapter adapter = new RadioAdapter(null, items, selected, null);
		lv.setAdapter(adapter);
		if (selected > -1) {
			lv.setSelection(selected);
		}
		lv.setOnItemClickListener(new FilterAgeClickListener(this, selected));
		dialog.setContentView(v);
		dialog.show();
	}

	public void onClicks(View v) {
		switch (v.getId()) {
		case R.id.layout_nl:
			showLanguageDialog(0);
			break;
		case R.id.layout_tl:
			showLanguageDialog(1);
			break;
		case R.id.layout_sex:
			showSexDialog();
			break;
		case R.id.layout_age:
			showAgeDialog();
			break;
		case R.id.layout_country:
			showCountryDialog();
			break;
		case R.id.iv_ok:
			saveSettings();
			// RESULT_OK tells the caller the filter was saved; other exits set no result here.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		loadSettings();
	}
}
