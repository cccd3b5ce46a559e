/*
 * Shows language labels, each with a checkbox, and keeps which ones are selected. The constructor
 * flags the labels found in the given list; LanguageCheckListener then flips checkedFlags and
 * adjusts checkedCount as boxes are tapped; getCheckedLabels reads the result back. An optional
 * LanguageLabelProvider changes only the displayed text, not the stored labels.
 */
package com.midador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midador.practice.R;

import java.util.ArrayList;

public class LanguageCheckAdapter extends BaseAdapter {

	private String[] labels;
	/**
	 * Parallel to labels: 1 where checked, 0 otherwise.
	 */
	byte[] checkedFlags;
	/**
	 * Starts at the size of the given list, not at the number of labels it matched.
	 */
	int checkedCount;
	private LanguageLabelProvider labelProvider;
	private ArrayList checkedLabels;
	
	private OnClickListener rowListener = new LanguageCheckListener(this);
	
	public LanguageCheckAdapter(String[] labels, ArrayList checkedList, LanguageLabelProvider labelProvider) {
		super();
		this.labels = labels;
		this.labelProvider = labelProvider;
		this.checkedLabels = checkedList;
		checkedFlags = new byte[labels.length];
		
		if (checkedList != null) {
			checkedCount = checkedList.size();
			for (Object obj : checkedList) {
				String checkedLabel = (String)obj;
				// Every equal label is flagged, so a label repeated in the array is checked at
				// each of its positions.
				for (int i = 0; i < labels.length; ++i) {
					if (checkedLabel.equals(labels[i]))
						checkedFlags[i] = 1;
				}
			}
		}
	}

	
	/**
	 * Returns -1 when checkedCount is zero, without scanning the flags.
	 */
	public int firstCheckedIndex() {
		if (checkedCount > 0) {
			for (int i = 0; i < checkedFlags.length; ++i) {
				if (checkedFlags[i] == 1)
					return i;
			}
		}
		
		return -1;
	}
	
	public ArrayList getCheckedLabels() {
		// Built fresh in the order of labels, not in the order of the list passed to the
		// constructor.
		ArrayList checkedLabels = new ArrayList();

		for (int i = 0; i < checkedFlags.length; ++i) {
			if (checkedFlags[i] == 1)
				checkedLabels.add(labels[i]);
		}
		return checkedLabels;
	}
	
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_lang_check, parent, false);
			holder = new LanguageViewHolder();
			holder.label = (TextView)convertView.findViewById(R.id.tv_label);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_select);
			holder.checkBox.setOnClickListener(rowListener);
			convertView.setTag(holder);
		} else {
			holder = (LanguageViewHolder)convertView.getTag();
		}
		
		if (labelProvider != null) {
			holder.label.setText(labelProvider.formatLabel(labels[position], position));
		} else {
			holder.label.setText(labels[position]);
		}
		holder.checkBox.setChecked(checkedFlags[position] == 1);
		// Refreshed on each bind so the shared listener updates the row this view shows now.
		holder.checkBox.setTag(R.id.tag_position, String.valueOf(position));
		
		return convertView;
	}

}
