/*
 * Remembers one message read from the cursor with its position, so MessageAdapter can skip
 * rereading that row.
 */
package com.midador.adapter;

import com.midador.common.MessageRow;

class LastItemCache {
	MessageRow item;
	int position;
}
