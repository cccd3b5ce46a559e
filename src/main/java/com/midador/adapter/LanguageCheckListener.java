/*
 * Handles taps on a language checkbox, updating the adapter's flag and count for the row whose
 * position is stored in the checkbox tag.
 */
package com.midador.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.Toast;

import com.midador.practice.R;

class LanguageCheckListener implements OnClickListener {
	final LanguageCheckAdapter adapter;
	
	LanguageCheckListener(LanguageCheckAdapter adapter) {
		super();
		this.adapter = adapter;
	}
		
	@Override
	public void onClick(View view) {
		CheckBox checkBox = (CheckBox)view;
		int position = Integer.valueOf((String)checkBox.getTag(R.id.tag_position));
		
		if (checkBox.isChecked()) {
			// The checkbox has already toggled on when onClick runs, so at five selections it is
			// turned back off and a toast is shown, leaving flags and count unchanged.
			if (adapter.checkedCount >= 5) {
				checkBox.setChecked(false);
				Toast.makeText(view.getContext(), R.string.cant_more_than_5, Toast.LENGTH_SHORT).show();
			} else {
				adapter.checkedFlags[position] = 1;
				++adapter.checkedCount;
			}
		} else {
			adapter.checkedFlags[position] = 0;
			--adapter.checkedCount;
		}
	}
}
