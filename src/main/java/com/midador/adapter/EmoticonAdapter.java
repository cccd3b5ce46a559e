/*
 * Feeds an emoticon picker: position 0 is a close button and every later position shows one icon
 * from Smileys. Positions are shifted down by one into both the icon array and the text array, so
 * getItem returns the text for the icon that getView draws; the text array needs at least as many
 * entries as there are icons.
 */
package com.midador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midador.practice.R;

public class EmoticonAdapter extends BaseAdapter {

	com.midador.common.Smileys emoticonTable;
	String[] emoticonNames;
	
	public EmoticonAdapter() {
		super();

		emoticonTable = com.midador.common.Smileys.getInstance();
		emoticonNames = emoticonTable.getTexts(); 
	}
	
	@Override
	public int getCount() {
		// One extra slot for the close button; with 3 icons the count is 4, and position 2 shows
		// icon index 1.
		return com.midador.common.Smileys.smileyIcons.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return (position == 0) ? "close" : emoticonNames[position - 1];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		ImageView icon;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_emo, null);
			icon = (ImageView)convertView.findViewById(R.id.iv_emo);
			convertView.setTag(icon);
		} else {
			icon = (ImageView)convertView.getTag();
		}
		icon.setImageResource((position == 0) ? 
				R.drawable.ic_close_emo : com.midador.common.Smileys.smileyIcons[position - 1]);
		
		return convertView;
	}


}
