/*
 * Looks up country data from app resources. It finds a code's position in the full or the top
 * country-code array. It resolves localized names through strings named "country_" plus the code,
 * and flags through drawables named "f_" plus the code. It maps a locale to a country code through
 * a table of prefixed entries. When no name or flag resource exists, it falls back to the code
 * itself or to a placeholder flag.
 */
package com.midador.locale;

import android.content.Context;

import com.midador.codes.CodeIds;
import com.midador.codes.DrawableIds;

public class CountryUtils
{
	public static int indexOfCountryCode(Context context, String code, boolean top)
	{
		// A null or empty code gives 0, the first entry, while a code that is not in the array
		// gives -1.
		if (code == null || code.length() == 0)
			return 0;
		
		String[] arr = context.getResources().getStringArray(top ? CodeIds.country_codes_top : CodeIds.country_codes);
		
		int i = 0;
		for (String str: arr) {
			if (str.equals(code))
				return i;
			
			i++;
		}
	
		return -1;
	}
	
	public static String getCountryName(Context context, String code)
	{
		String key = "country_" + code;
		// getIdentifier returns 0 when no resource has that name. For example, code "xx" with no
		// country_xx string returns "xx" unchanged.
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		
		return ((id != 0) ? context.getResources().getString(id) : code);
	}
	
	public static String[] getCountryCodes(Context context, boolean top)
	{
		return context.getResources().getStringArray(top ? CodeIds.country_codes_top : CodeIds.country_codes);
	}
	
	public static int getFlagResId(Context context, String code)
	{
		int resId = context.getResources().getIdentifier("f_" + code, "drawable", context.getPackageName());
		
		return ((resId == 0) ? DrawableIds.f_none : resId);
	}
	
	// Entries are a three-character locale prefix followed by the country code
	public static String getCountryCodeFor(Context context, String locale)
	{
		String[] arr = context.getResources().getStringArray(CodeIds.country_codes_5);
		
		for (String str: arr) {
			// Compares only the first three characters of each entry and of the locale. A locale
			// shorter than three characters never matches, so it falls through to "us".
			if (str.regionMatches(0, locale, 0, 3))
				return str.substring(3);
		}
		
		// Default when no entry's prefix matches.
		return "us";
	}
}
