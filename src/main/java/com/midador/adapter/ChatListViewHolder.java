/*
 * Caches the child views of one chat-list row so getView can rebind a recycled row without
 * repeating the findViewById lookups.
 */
package com.midador.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ChatListViewHolder {
	View personLayout;
	ImageView sexIcon;
	ImageView flagIcon;
	TextView ageText;
	TextView screenNameText;
	TextView messageText;
	ImageView newMessageIcon;
	TextView timeText;
	CheckBox selectCheck;
}
