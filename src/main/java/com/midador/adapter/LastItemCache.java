package com.midador.adapter;

import com.midador.common.ChatMessage2;

/**
 * One decoded message and its adapter position, shared by getView and bindDateHeader to skip a
 * repeated cursor read.
 */
class LastItemCache {
	ChatMessage2 item;
	int position;
}
