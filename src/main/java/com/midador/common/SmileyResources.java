/*
 * Maps the smiley indices 0 to 11 to drawable resource IDs. Each public index field is a position
 * in iconIds, and Smileys.smileyIcons reads them in this same order, so smileyIcons[i] equals
 * iconIds[i].
 */
package com.midador.common;

import com.midador.practice.R;

class SmileyResources
{
	private static final int[] iconIds =
	{
        R.drawable.emo_smile,
        R.drawable.emo_sad,
        R.drawable.emo_wink,
        R.drawable.emo_surprise,
        R.drawable.emo_kissing,
        R.drawable.emo_cool,
        R.drawable.emo_embarrassed,
        R.drawable.emo_angel,
        R.drawable.emo_crying,
        R.drawable.emo_laugh,
        R.drawable.emo_tired,
        R.drawable.emo_sick
	};
	
    public static int smile = 0;
    public static int sad = 1;
    public static int wink = 2;
    public static int surprise = 3;
    public static int kissing = 4;
    public static int cool = 5;
    public static int embarrassed = 6;
    public static int angel = 7;
    public static int crying = 8;
    public static int laugh = 9;
    public static int tired = 10;
    public static int sick = 11;
    
    public static int getIconId(int id)
    {
    	// There is no range check: an id outside 0 to 11 throws ArrayIndexOutOfBoundsException.
    	return iconIds[id];
    }

}
