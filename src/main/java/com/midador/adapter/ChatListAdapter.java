/*
 * Backs a list of people returned by the database helper's tag query, binding each row into a
 * recycled view and keeping a per-row selection flag. reload swaps in a fresh cursor, stamps the
 * time that relative timestamps are measured against, and resets the flags. getView tags each
 * checkbox with its row position, so the shared ChatListClickListener can update checkedFlags and
 * report the array to the SelectionListener. The cursor is closed only by reload and closeCursor.
 */
package com.midador.adapter;

import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.midador.common.ChatMessage;
import com.midador.common.Smileys;
import com.midador.practice.R;

public class ChatListAdapter extends BaseAdapter {

	private com.midador.common.PracticeDbHelper database;
	private Cursor cursor;
	
	private OnClickListener checkListener = new ChatListClickListener(this);
	/**
	 * One byte per cursor row, 1 when selected and 0 otherwise, and null when the cursor is empty;
	 * package-visible so ChatListClickListener writes to it directly.
	 */
	byte[] checkedFlags;
	SelectionListener selectionListener;
	/**
	 * Fixed at reload, so every row's relative time is measured from that moment, not from when
	 * the row is drawn.
	 */
	private long refreshTime;
	private int currentYear = com.midador.common.AppUtils.getCurrentYear();
	
	public ChatListAdapter(com.midador.common.PracticeDbHelper db, SelectionListener selListener) {
		this.database = db;
		this.selectionListener = selListener;
		reload();
	}

	/**
	 * Reallocates only when the row count changes, then zeroes every entry, so any reload clears
	 * all selections. Example: 4 rows then 4 rows keeps the array but zeroes it; 4 rows then 0
	 * sets it to null.
	 */
	private void syncCheckedFlags() {
		int oldCount = (checkedFlags == null) ? 0 : checkedFlags.length;
		int newCount = cursor.getCount();
		if (oldCount != newCount) {
			if (newCount > 0)
				checkedFlags = new byte[newCount];
			else
				checkedFlags = null;
		}
		if (checkedFlags != null) {
			for (int i = 0; i < checkedFlags.length; ++i)
				checkedFlags[i] = 0;
		}
	}
	
	public String getPersonIdAt(int position) {
		return database.getPersonIdAt(cursor, position);
	}
	
	public void reload() {
		// The adapter holds the only reference to the old cursor, so it is closed before being
		// replaced.
		if (cursor != null) {
			cursor.close();
		}
		
		cursor = database.queryPersonsByTag(3);
		refreshTime = System.currentTimeMillis();
		syncCheckedFlags();
	}
	
	public byte[] getCheckedFlags() {
		return checkedFlags;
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
		return database.readPersonAt(cursor, position, 3);
	}

	@Override
	public long getItemId(int position) {
		return database.getRowIdAt(cursor, position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatListViewHolder holder = null;

		if (convertView == null) {
			holder = new ChatListViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.row_chat_list, parent, false );
			holder.personLayout = convertView.findViewById(R.id.layout_person);
			holder.sexIcon = (ImageView)convertView.findViewById(R.id.iv_sex);
			holder.flagIcon = (ImageView)convertView.findViewById(R.id.iv_flag);
			holder.ageText = (TextView)convertView.findViewById(R.id.tv_age);
			holder.screenNameText = (TextView)convertView.findViewById(R.id.tv_screen_name);
			holder.messageText = (TextView)convertView.findViewById(R.id.tv_msg);
			holder.newMessageIcon = (ImageView)convertView.findViewById(R.id.iv_has_new);
			holder.timeText = (TextView)convertView.findViewById(R.id.tv_timeinfo);
			holder.selectCheck = (CheckBox)convertView.findViewById(R.id.cb_select);

			holder.selectCheck.setOnClickListener(checkListener);
			convertView.setTag(holder);
		} else {
			holder = (ChatListViewHolder)convertView.getTag();
		}

		// Set on every bind, not only on inflation, because a recycled row's checkbox still
		// carries the position of the row it showed before.
		holder.selectCheck.setTag(R.id.tag_position, String.valueOf(position));

		ChatMessage room = (ChatMessage)getItem(position);
		if (room != null) {
			// Plain year difference, with no check for whether the birthday has passed this year.
			int age = currentYear - room.yob;
	
			holder.personLayout.setBackgroundColor(com.midador.common.AppUtils.getThemeColor(room.sex));
			holder.sexIcon.setImageResource(com.midador.common.AppUtils.getPersonIcon(room.sex));
			holder.flagIcon.setImageResource(com.midador.locale.CountryUtils.getFlagResId(parent.getContext(), room.country));
			holder.ageText.setText(String.valueOf(age));
			holder.screenNameText.setText(room.screenName);
			holder.newMessageIcon.setVisibility(room.kind == 102 ? View.VISIBLE : View.GONE);
			final Smileys smileys = com.midador.common.Smileys.getInstance();
			holder.messageText.setText(smileys.replaceSmileys(room.message));
			long timestamp = room.ts1;
			// One-second minimum resolution; FORMAT_NUMERIC_DATE makes any absolute date it falls
			// back to numeric.
			CharSequence timeRelative = DateUtils.getRelativeTimeSpanString(
					timestamp, refreshTime, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE);
			holder.timeText.setText(timeRelative);
			
			// Restored from the flag array because a recycled checkbox may still show another
			// row's state.
			holder.selectCheck.setChecked(checkedFlags[position] == 1);
		}
		return convertView;
	}

}
