/*
 * Looks up language data from resources. It finds a code's position in the full or the top
 * language array and resolves a localized name through strings named "lg_" plus the code. It also
 * joins several codes into a ", "-separated list of display names. getLanguageName is the shared
 * step: it returns the code itself when the context is null or no matching resource exists.
 */
package com.midador.locale;

import android.content.Context;

import com.midador.codes.CodeIds;

import java.util.ArrayList;

public class LanguageUtils
{
	/**
	 * Unlike indexOfCountryCode, there is no shortcut for empty input: a null or unmatched code
	 * gives -1, and an empty code gives -1 unless the array holds an empty entry.
	 */
	public static int indexOfLanguageCode(Context context, String code, boolean top)
	{
		String[] arr = context.getResources().getStringArray(top ? CodeIds.language_codes_top : CodeIds.language_codes);
		
		int i = 0;
		for (String str: arr) {
			if (str.equals(code))
				return i;
			
			i++;
		}
	
		return -1;
	}
	
	public static String getLanguageName(Context context, String code)
	{
		// Any NullPointerException during the lookup is swallowed, and the code is returned as it
		// was passed.
		try {
			if (context != null) {
				String key = "lg_" + code;
				int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
				
				return ((id != 0) ? context.getResources().getString(id) : code);
			}
		} catch(NullPointerException e) {
		}
		
		return code;
	}
	
	/**
	 * codes is comma-separated and must not be null. sb is cleared and reused. split drops
	 * trailing empties, so "en,fr," yields two names joined by ", ".
	 */
	public static String getLanguageNames(Context context, String codes, StringBuilder sb)
	{
    	// Passing null makes the method allocate its own builder.
    	if (sb == null)
    		sb = new StringBuilder();
    	
        sb.setLength(0);
        
        String[] arr = codes.split(",");
        // Splitting a non-empty string still yields at least one element, so this only fires for
        // input made entirely of commas, such as ",,", where every trailing empty piece is
        // dropped.
        if (arr.length == 0)
        	return "";
        	
        int index = 0;
        for (String code: arr) {
        	sb.append(getLanguageName(context, code));
        	
        	// Adds the separator only between names, never after the last one.
        	if (index + 1 < arr.length)
        		sb.append(", ");
            
            index++;
        }
        
        return sb.toString();
	}
	
	public static String joinLanguageNames(Context context, ArrayList<String> arr)
	{
		if (arr == null || arr.size() == 0)
			return "";
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0, len = arr.size(); i < len; i++) {
			sb.append(getLanguageName(context, arr.get(i)));
			
			// Same joining rule as getLanguageNames, but it takes a list instead of a comma
			// string.
			if (i + 1 < len)
				sb.append(", ");
		}
        
        return sb.toString();
	}
	
	public static String[] getLanguageCodes(Context context, boolean top)
	{
		return context.getResources().getStringArray(top ? CodeIds.language_codes_top : CodeIds.language_codes);
	}
}
