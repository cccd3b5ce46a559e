/*
 * Backs a list of active people from the database helper, showing each person's profile, optional
 * greeting, native and target language names, and the relative time of their latest activity.
 * reload replaces the cursor, stamps the time that relative times are formatted against, and
 * empties both language-name caches. getView reads each row through the helper and fills a
 * recycled view, taking language names from the caches when they are present.
 */
package com.midador.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midador.common.ChatMessage;
import com.midador.practice.R;

import java.util.HashMap;

public class ConversationAdapter extends BaseAdapter {

	private com.midador.common.PracticeDbHelper database;
	private Cursor cursor;

	/**
	 * Set at reload; every row's relative time is measured from it.
	 */
	private long lastRefresh;
	/**
	 * One buffer handed to every language-name lookup instead of a new one per call.
	 */
	private StringBuilder scratch = new StringBuilder();
	/**
	 * Maps person id to a formatted native-language string; a raw HashMap whose values
	 * cachedLookup casts back to String.
	 */
	private HashMap nativeLangCache = new HashMap();
	private HashMap targetLangCache = new HashMap();
	private int currentYear = com.midador.common.AppUtils.getCurrentYear(); 

	public ConversationAdapter(com.midador.common.PracticeDbHelper db) {
		this.database = db;
		reload();
	}

	/**
	 * The cache is keyed by personId alone, not by langCodes. A changed language list therefore
	 * keeps its old text until reload clears the maps, and a null result is recomputed on every
	 * call.
	 */
	private String cachedLookup(Context context, String personId, String langCodes, HashMap map) {
		String value = (String)map.get(personId);
		if (value == null) {
			value = com.midador.locale.LanguageUtils.getLanguageNames(context, langCodes, scratch);
			map.put(personId, value);
		}
		return value;
	}

	public void reload() {
		if (cursor != null)
			cursor.close();
		
		cursor = database.queryActivePersons();
		lastRefresh = System.currentTimeMillis();
		// Clearing here is the only way a person's changed language list reaches the screen.
		nativeLangCache.clear();
		targetLangCache.clear();
	}
	
	public void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return database.readPersonFullAt(cursor, position);
	}

	@Override
	public long getItemId(int position) {
		return database.getRowIdAt(cursor, position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		ConversationViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ConversationViewHolder();
			convertView = LayoutInflater.from(context).
					inflate(R.layout.row_main, parent, false);
			holder.personLayout = convertView.findViewById(R.id.layout_person);
			holder.sexIcon = (ImageView)convertView.findViewById(R.id.iv_sex);
			holder.flagIcon = (ImageView)convertView.findViewById(R.id.iv_flag);
			holder.ageText = (TextView)convertView.findViewById(R.id.tv_age);
			holder.screenNameText = (TextView)convertView.findViewById(R.id.tv_screen_name);
			holder.greetingText = (TextView)convertView.findViewById(R.id.tv_greeting);
			holder.nativeLangText = (TextView)convertView.findViewById(R.id.tv_native_lang);
			holder.targetLangText = (TextView)convertView.findViewById(R.id.tv_target_lang);
			holder.timeText = (TextView)convertView.findViewById(R.id.tv_timeinfo);
			convertView.setTag(holder);
		} else {
			holder = (ConversationViewHolder)convertView.getTag();
		}
		
		ChatMessage room = (ChatMessage)getItem(position);
		if (room != null) {
			// Plain year difference, with no check for whether the birthday has passed this year.
			int age = currentYear - room.yob;
	
			holder.personLayout.setBackgroundColor(com.midador.common.AppUtils.getThemeColor(room.sex));
			holder.sexIcon.setImageResource(com.midador.common.AppUtils.getPersonIcon(room.sex));
			holder.flagIcon.setImageResource(com.midador.locale.CountryUtils.getFlagResId(parent.getContext(), room.country));
			holder.ageText.setText(String.valueOf(age));
			holder.screenNameText.setText(room.screenName);
			// An empty greeting collapses with GONE so it takes no space; the text is set only
			// when the greeting is shown.
			if (!com.midador.common.AppUtils.isNullOrEmpty(room.greeting)) {
				holder.greetingText.setText(room.greeting);
				holder.greetingText.setVisibility(View.VISIBLE);
			} else {
				holder.greetingText.setVisibility(View.GONE);
			}
			// Both lookups use room.rui as the key, so the native and target caches have to stay
			// separate maps or one would return the other's text.
			holder.nativeLangText.setText(cachedLookup(parent.getContext(), 
					room.rui, room.nativeLangs, nativeLangCache));
			holder.targetLangText.setText(cachedLookup(parent.getContext(), 
					room.rui, room.targetLangs, targetLangCache));
	
			long timestamp = Long.valueOf(room.latestTs);
			holder.timeText.setText(com.midador.common.AppUtils.formatRelativeTime(
					context, lastRefresh, timestamp));
		}
		return convertView;
	}

}
