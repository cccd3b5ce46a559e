/*
 * Replaces smiley text codes in a string with inline images. init must be called before
 * getInstance, which returns null until then. The constructor loads the text codes from a
 * string-array resource and pairs each with the icon at the same index of smileyIcons. It then
 * compiles a single alternation regex from all the codes. replaceSmileys runs that regex over the
 * text and places an ImageSpan over each match, leaving the characters themselves unchanged.
 */
package com.midador.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.midador.practice.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Smileys
{
	private static Smileys instance;
	
	private final Pattern pattern;
    private final Context context;
    private final String[] smileyTexts;
    /**
     * Raw map from a text code to its Integer drawable ID. If a text appears twice, the later
     * index's icon wins.
     */
    private final HashMap iconMap;
    
    public final static int[] smileyIcons =
    {
    	SmileyResources.getIconId(SmileyResources.smile),
    	SmileyResources.getIconId(SmileyResources.sad),
    	SmileyResources.getIconId(SmileyResources.wink),
    	SmileyResources.getIconId(SmileyResources.surprise),
    	SmileyResources.getIconId(SmileyResources.kissing),
    	SmileyResources.getIconId(SmileyResources.cool),
    	SmileyResources.getIconId(SmileyResources.embarrassed),
    	SmileyResources.getIconId(SmileyResources.angel),
    	SmileyResources.getIconId(SmileyResources.crying),
    	SmileyResources.getIconId(SmileyResources.laugh),
    	SmileyResources.getIconId(SmileyResources.tired),
    	SmileyResources.getIconId(SmileyResources.sick)
    };
    
    private Smileys(Context context)
    {
    	this.context = context;
    	smileyTexts = this.context.getResources().getStringArray(R.array.default_smiley_texts);
    	iconMap = buildIconMap();
    	pattern = buildPattern();
    }
    
    public static Smileys getInstance()
    {
    	return instance;
    }
    
    public static void init(Context context)
    {
    	instance = new Smileys(context);
    }
    
    private HashMap buildIconMap()
    {
        // Texts and icons are paired by index, so the resource array must hold exactly twelve
        // entries, in the order of smileyIcons.
        if (smileyIcons.length != smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        
        HashMap map = new HashMap(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++) {
            map.put(smileyTexts[i], smileyIcons[i]);
        }
        
        return map;
    }
    
    private Pattern buildPattern()
    {
        // For texts ":)" and ":(" this produces (\Q:)\E|\Q:(\E). Quoting makes the punctuation
        // literal. Alternation tries codes in array order, so where a code is a prefix of a code
        // listed later, the earlier one wins at the same position.
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        for (String s : smileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        
        // Overwrites the trailing '|' with the closing ')'.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        
        return Pattern.compile(patternString.toString());
    }
    
    public CharSequence replaceSmileys(CharSequence text)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Every match is one of the texts used as iconMap keys, so the lookup finds an Integer
            // to unbox.
            int id = (Integer)iconMap.get(matcher.group());
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the image stays
            // outside the span.
            builder.setSpan(new ImageSpan(context, id), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return builder;
    }
    
    public String[] getTexts()
    {
    	// The texts are in resource order, matching smileyIcons index for index.
    	return smileyTexts;
    }
}
