/*
 * Shows the messages of one room as chat bubbles, partner messages on the left and the user's own
 * on the right, with a date header above the first message of each day. setRoom opens the cursor
 * for a room and drops the one-row cache; refresh reopens it for the same room and notifies the
 * list. getView reads each message, reusing LastItemCache when it holds that position, then
 * bindDateHeader compares it with the row above and bindMessage sets alignment, background,
 * timestamp and progress indicator.
 */
package com.midador.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midador.common.MessageRow;
import com.midador.common.Smileys;
import com.midador.practice.R;

import java.util.Calendar;

public class MessageAdapter extends BaseAdapter {

	private com.midador.common.PracticeDbHelper database;
    private Cursor cursor;
    private String roomId;
    private int partnerSex;

    /**
     * Taken from the first parent seen in getView; the bind methods use it for string resources.
     */
    private Context context;
    private LastItemCache lastItemCache = new LastItemCache();
    
    /**
     * Screen width in pixels, read once; 0 means not read yet.
     */
    private int screenWidth;
	
	public MessageAdapter(com.midador.common.PracticeDbHelper db, String roomId, int partnerSex) {
		this.database = db;
        setRoom(roomId, partnerSex);
    }

	/**
	 * Reading the row above also stores it in lastItemCache, which pays off when rows are drawn
	 * upwards: drawing row 6 caches row 5, and getView for row 5 then takes it from the cache.
	 */
	private void bindDateHeader(TextView newDateText, MessageRow msg, int position) {
		long previousDate = -1;
		
		if (position > 0) {
			if (lastItemCache.item != null && lastItemCache.position + 1 == position) {
				previousDate = lastItemCache.item.time;
			} else {
				MessageRow previousMsg = (MessageRow)getItem(position-1);
				lastItemCache.item = previousMsg;
				lastItemCache.position = position - 1;
				
				previousDate = previousMsg.time;
			}
		}
		// Row 0 always gets a header; previousDate stays -1 only in that case.
		if (position == 0 || isDifferentDay(previousDate, msg.time)) {
			newDateText.setVisibility(View.VISIBLE);
			CharSequence sequence = DateFormat.format(context.getString(R.string.msg_new_date_format),
					msg.time);
			newDateText.setText(sequence);
		} else {
			newDateText.setVisibility(View.GONE);
		}
	}
	
	private void bindMessage(MessageRow msg, MessageViewHolder holder) {
		// Kinds 102 and 103 are drawn as partner messages; every other kind is aligned as the
		// user's own.
		boolean fromPartner = (msg.kind == 103 ||
    			msg.kind == 102);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.messageText.getLayoutParams();
		layoutParams.addRule(fromPartner ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT );
		// Setting the opposite rule to 0 clears it, which a recycled row needs because it may
		// still carry the alignment from a message on the other side.
		layoutParams.addRule(fromPartner ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, 0);

		RelativeLayout.LayoutParams tsLayoutParams = (RelativeLayout.LayoutParams)holder.timestampText.getLayoutParams();
		if (fromPartner) {
			// The negative margin makes the timestamp overlap the bubble by 3 pixels on the side
			// where it touches.
			tsLayoutParams.leftMargin = -3;
			tsLayoutParams.rightMargin = 0;
		} else {
			tsLayoutParams.leftMargin = 0;
			tsLayoutParams.rightMargin = -3;
		}
		tsLayoutParams.addRule(fromPartner ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, R.id.tv_message);
		tsLayoutParams.addRule(fromPartner ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, 0);
		final Smileys smileys = Smileys.getInstance();
		
		if (fromPartner) {
			// partnerSex 1 selects the man's bubble drawable; any other value selects the woman's.
			holder.messageText.setBackgroundResource(
					(partnerSex == 1) ?
					R.drawable.ic_bg_msg_mt_man : R.drawable.ic_bg_msg_mt_woman);
		} else {
			holder.messageText.setBackgroundResource(R.drawable.ic_bg_msg_mo);
		}
		holder.messageText.setText(smileys.replaceSmileys(msg.msg));
		String ts = null;
		switch (msg.kind) {
		case 101:
			// my message
			holder.timestampText.setBackgroundResource(R.drawable.rect_ts_msg_mo);
			ts = DateFormat.format(context.getString(R.string.msg_ts_format), msg.time).toString();
			holder.timestampText.setText(ts);
			break;
			
		case 102:
		case 103:
			// message from the other
			holder.timestampText.setBackgroundResource(R.drawable.rect_ts_msg_mt);
			ts = DateFormat.format(context.getString(R.string.msg_ts_format), msg.time).toString();
			holder.timestampText.setText(ts);
			break;
			
		// Kind -100 gets its own background and an "X : " prefix before the time.
		case -100:
			holder.timestampText.setBackgroundResource(R.drawable.rect_ts_msg_mo_x);
			ts = DateFormat.format(context.getString(R.string.msg_ts_format), msg.time).toString();
			holder.timestampText.setText("X : " + ts);
			break;
			
		default:
			break;
		}
		// Kind 100 shows the progress bar in place of the timestamp.
		if (msg.kind == 100) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.timestampText.setVisibility(View.GONE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
			holder.timestampText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Times a full day or more apart always count as different days; closer times differ only if
	 * their day of month differs. Example: 23:00 and 01:00 the next morning are two hours apart
	 * but have different day numbers, so this returns true.
	 */
	private boolean isDifferentDay(long previousTime, long time) {
		boolean returnValue = true;
		if (time - previousTime < DateUtils.DAY_IN_MILLIS) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(previousTime);
			int beforeDate = c.get(Calendar.DATE);
			c.setTimeInMillis(time);
			if (beforeDate == c.get(Calendar.DATE)) {
				returnValue = false;
			}
		}
		return returnValue;
	}
	
	/**
	 * Reopens the cursor for the same room and partner's sex, then redraws.
	 */
	public void refresh() {
		setRoom(roomId, partnerSex);
		notifyDataSetChanged();
	}
	
	public void setRoom(String roomId, int partnerSex) {
		if (cursor != null)
			cursor.close();
		
		this.roomId = roomId;
		this.partnerSex = partnerSex;
		// The cached row belongs to the old cursor and must not be shown for the new one.
		lastItemCache.item = null;

        cursor = database.queryMessagesByPerson(roomId);
	}
	
	public void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
	
	@Override
	public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

	@Override
	public Object getItem(int position) {
		return database.readMessageAt(cursor, position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (context == null)
			context = parent.getContext();
		if (screenWidth == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
		}
		
		MessageViewHolder holder = null;

		if(convertView == null) {
			holder = new MessageViewHolder();
			convertView = LayoutInflater.from(context).
					inflate(R.layout.row_chat, null);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_progress);
			holder.timestampText = (TextView)convertView.findViewById(R.id.tv_timestamp);
			holder.messageText = (TextView)convertView.findViewById(R.id.tv_message);
			holder.newDateText = (TextView)convertView.findViewById(R.id.tv_new_date);
			convertView.setTag(holder);
			
			// Set only when a row is inflated; on a 1080-pixel-wide screen bubbles are capped at
			// 810 pixels.
			holder.messageText.setMaxWidth((int)(screenWidth * 0.75));
		} else {
			holder = (MessageViewHolder)convertView.getTag();
		}

		final MessageRow msg;
		// Reuses the row that bindDateHeader cached when it matches this position.
		if (lastItemCache.item != null && lastItemCache.position == position) {
			msg = lastItemCache.item;
		} else {
			msg = (MessageRow)getItem(position);
		}

		if (msg != null) {
			bindDateHeader(holder.newDateText, msg, position);
			bindMessage(msg, holder);
		}
		return convertView;
	}

}
