/*
 * Holds the child views of one conversation row so ConversationAdapter can rebind recycled rows
 * without searching the layout again.
 */
package com.midador.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ConversationViewHolder {
	View personLayout;
	ImageView sexIcon;
	ImageView flagIcon;
	TextView ageText;
	TextView screenNameText;
	TextView greetingText;
	TextView nativeLangText;
	TextView targetLangText;
	TextView timeText;
}
