/*
 * Shows a single-choice list of labels, optionally with an image per row, marking the row at
 * selectedIndex with the on icon and the rest with the off icon. setData replaces images, labels
 * and selection together, and getView picks the row layout when it inflates a view, by whether
 * images is null. A RadioLabelProvider, if given, changes only the shown text; getItem still
 * returns the raw label.
 */
package com.midador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midador.practice.R;

public class RadioAdapter extends BaseAdapter {

	/**
	 * Null selects the text-only layout; otherwise it needs an entry for every label.
	 */
	private int[] images;
	private String[] labels;
	private RadioLabelProvider labelProvider;
	private int selectedIndex;
	
	public RadioAdapter(int[] images, String[] labels, int selected, RadioLabelProvider labelProvider) {
		super();

		this.labelProvider = labelProvider;
		setData(images, labels, selected);
	}

	public void setData(int[] images, String[] labels, int selected) {
		this.images = images;
		this.labels = labels;
		this.selectedIndex = selected;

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
		RadioViewHolder holder = null;

		if (convertView == null) {
			holder = new RadioViewHolder();

			if (images != null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_radio_img_txt, parent, false);
				holder.image = (ImageView)convertView.findViewById(R.id.iv_image);
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_radio_txt, parent, false);
			}
			holder.label = (TextView)convertView.findViewById(R.id.tv_label);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_onoff);
			convertView.setTag(holder);
		} else {
			holder = (RadioViewHolder)convertView.getTag();
		}
		if (images != null)
			holder.image.setImageResource(images[position]);

		if (labelProvider != null) {
			holder.label.setText(labelProvider.formatRadioLabel(labels[position], position));
		} else {
			holder.label.setText(labels[position]);
		}
		// A row labelled "##more" gets no radio icon; INVISIBLE keeps its space so the text lines
		// up with the other rows.
		if ("##more".equals(labels[position])) {
			holder.checkIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.VISIBLE);
			if (selectedIndex == position) {
				holder.checkIcon.setImageResource(R.drawable.ic_radio_on);
			} else {
				holder.checkIcon.setImageResource(R.drawable.ic_radio_off);
			}
		}
		return convertView;
	}

}
