/*
 * Runs a one-to-one chat screen that switches between a message list with an input bar and a
 * profile panel for the other person, who is chosen by a row id and list tag in the opening
 * intent. handleOpenIntent loads that person from PracticeDbHelper, writes back changed profile
 * fields, fills the profile views and points the shared MessageAdapter at the person's rows.
 * Outgoing text and rate requests go to BTService as intents, and handleSendResult,
 * handleRateResult and markUnread process the result intents that come back. The refreshPending
 * flag links these paths: it is set when news arrives or an open is not from a notification, and
 * showNotification clears it once the chat list is visible or the profile panel closes. A static
 * weak reference exposes the live instance, and pendingAction keeps one broadcast for onDestroy.
 */
package com.midador.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midador.adapter.EmoticonAdapter;
import com.midador.adapter.MessageAdapter;
import com.midador.common.AdBanner;
import com.midador.common.AdCallback;
import com.midador.common.AppUtils;
import com.midador.common.ChatMessage;
import com.midador.common.MessageRow;
import com.midador.common.PersonRow;
import com.midador.common.PracticeDbHelper;
import com.midador.common.Smileys;
import com.midador.locale.CountryUtils;
import com.midador.locale.LanguageUtils;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

/**
 * Uses the inherited session, database, dialog, receiver and windowFocused fields, along with
 * helpers such as checkLogin, handleError, inflateDialog and the progress methods.
 */
public class BTChatActivity extends BaseActivity {

    /**
     * The person whose chat is open. Each handleOpenIntent that finds a row replaces it, and
     * sendMessage rewrites its rowId and listTag after a successful insert.
     */
    private ChatMessage conversation;
    /**
     * True while the open chat has news that showNotification has not yet acknowledged.
     * handleOpenIntent resets it at the start, and showNotification clears it.
     */
    private boolean refreshPending;
    /**
     * Holds at most one broadcast action, sent once from onDestroy. setPendingAction lets the
     * main-adapter reset action overwrite any other value.
     */
    private String pendingAction;
    /**
     * The emoticon grid attached to root_layout, or null. hideEmoticons needs this reference to
     * detach the grid again.
     */
    private View emoticonView;

    private boolean deliveryNoticeShown;

    private AdBanner adBanner;

    /**
     * Carries the delayed message 31 that scheduleDelivery posts. onDestroy clears its queue and
     * nulls it.
     */
    ChatHandler handler = new ChatHandler(this);

    /**
     * One adapter serves lv_chat for every person: the first loadConversation creates it and later
     * opens re-point it with setRoom. It is null before the first load and after onDestroy.
     */
    MessageAdapter chatAdapter;

    private AdCallback adListener = new DelayedRefreshCallback(this);

    /**
     * Weak, so the static field does not keep a finished activity alive. After onDestroy stores a
     * reference to null, getInstance returns null.
     */
    private static WeakReference activityRef = null;
    public static void setCurrentActivity(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        setCurrentActivity(this);

        Smileys.init(this);

        // The counter starts from zero here. handleOpenIntent increments it on every open, and
        // handleRateResult resets it again.
        session.resetRetryCount();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.layout_ad);
        adBanner = new AdBanner(this, adLayout, session, adListener);

        // Must be assigned before handleOpenIntent, which looks the person up in this database.
        database = PracticeDbHelper.getInstance(getApplicationContext());

        handleOpenIntent(getIntent());

        registerReceivers();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Closes any dialog left over from the previous person before the new intent is loaded.
        if (dialog != null) {
            dialog.dismiss();
        }

        // emoticon dialog
        hideEmoticons();

        hideProgress();

        handleOpenIntent(intent);
    }


    /**
     * Every row offers save (11) and email (12). Rows of kind -100 whose text is longer than one
     * character also offer resend (14), and kinds 102 and 103 offer translate (13). Any other kind
     * gets only the first two entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        menu.add(Menu.NONE,  11, 0,
                R.string.save_entire_message);

        menu.add(Menu.NONE,  12, 0,
                R.string.paste_to_email);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        MessageRow msg =
                (MessageRow) chatAdapter.getItem(info.position);

        switch(msg.kind) {

            case -100:

                if (msg.msg.length() > 1) {

                    menu.add(Menu.NONE, 14, 0,
                            getString(R.string.resend_x, msg.msg));
                }

                break;

            case 102:
            case 103:

                menu.add(Menu.NONE, 13, 0,
                        getString(R.string.translate_x, msg.msg));

                break;
        }


        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        int idx = info.position;

        switch (menuItem.getItemId()) {

            // Save and email act on the whole conversation, so they ignore the clicked position
            // and wait for the confirm dialog.
            case 11: {

                showConfirmDialogRes(
                        R.string.save_entire_message,
                        R.string.confirm_save_entire_message,
                        new SaveChatAction(this));

                break;

            }

            case 12: {

                showConfirmDialogRes(
                        R.string.paste_to_email,
                        R.string.confirm_paste_to_email,
                        new EmailChatAction(this));

                break;
            }

            case 13: {

                MessageRow msg =
                        (MessageRow) chatAdapter.getItem(info.position);

                // The text is URI-encoded, so spaces and symbols stay inside the single q
                // parameter of the translation page.
                Uri uri = Uri.parse(
                        "https://translate.google.com/translate_t?q=" +
                        Uri.encode(msg.msg));

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

                break;

            }

            case 14: {

                // A successful resend inserts a new row and deletes the old one, so the adapter is
                // re-pointed at the same person and notified to show both changes.
                if (resendMessage(idx)) {

                    chatAdapter.setRoom(conversation.rui, conversation.sex);
                    chatAdapter.notifyDataSetChanged();
                }

                break;
            }
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {

        // Sending only here means repeated profile or rate changes during one visit produce a
        // single broadcast.
        if (pendingAction != null) {

            sendActionBroadcast(pendingAction);
        }

        if (chatAdapter != null) {

            // Closes the adapter's cursor before the reference is dropped.
            chatAdapter.closeCursor();
            chatAdapter = null;
        }

        super.onDestroy();

        setCurrentActivity(null);

        // Removes queued delayed messages, such as the one from scheduleDelivery, so none is
        // handled after destruction.
        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        pauseAds();
    }

    /**
     * Shared click handler that dispatches on view id. Ids not listed here are ignored.
     */
    public void onClicks(View view) {

        switch (view.getId()) {

            case R.id.layout_person:

                hideKeyboard();
                // Tapping the person header toggles the mode: while the chat list is visible it
                // opens the profile panel, and otherwise it returns to chat.
                setProfileMode(isChatVisible());
                hideEmoticons();
                break;

            case R.id.iv_unblock:

                showConfirmDialogRes(
                        R.string.unblock,
                        R.string.unblock_confirm,
                        new UnblockAction(this));

                break;

            case R.id.iv_country_map: {

                TextView tv = (TextView) findViewById(R.id.tv_country_name);
                // Builds the maps query from the country name already shown in the profile,
                // encoded so it stays one parameter.
                String uri = "http://maps.google.com/maps?q=" +
                        Uri.encode(tv.getText().toString());

                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(uri)));
                break;
            }

            case R.id.bt_chat:
                setProfileMode(false);
                break;

            case R.id.bt_send:

                // The list is refreshed only when a row was actually inserted. Empty input or a
                // failed login check changes nothing.
                if (sendInputMessage()) {

                    chatAdapter.setRoom(conversation.rui, conversation.sex);
                    chatAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.bt_emoticon:
                showEmoticons();
                break;

            case R.id.iv_rate:
                showRateDialog();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {

        super.onWindowFocusChanged(focus);

        if (focus) {

            resumeAds();

            // Applies a refresh that was deferred while another window held focus.
            refreshOnFocus();

        } else {

            pauseAds();
        }
    }

    //=========================================================================
    // Non-internal methods.

    public static BTChatActivity getInstance() {

        return activityRef != null ? (BTChatActivity) activityRef.get() : null;
    }

    /**
     * True only for the open person, and only while the chat list rather than the profile panel is
     * showing.
     */
    public boolean isCurrentChat(String rui) {

        ListView lv = (ListView) findViewById(R.id.lv_chat);

        return rui.equals(conversation.rui) &&
                lv.getVisibility() == View.VISIBLE;
    }

    //=========================================================================
    // Internal methods.

    void handleOpenIntent(Intent intent) {

        // Reset first so a pending flag from the previous person does not carry over to the new
        // one.
        refreshPending = false;

        session.incrementRetryCount();

        // Missing extras fall back to row id -1 and list tag 3. If no person is found, the screen
        // is left exactly as it was.
        long rowId = intent.getLongExtra("rowid", -1);
        int listTag = intent.getIntExtra("ltag", 3);

        ChatMessage person = database.findPersonByRowId(rowId, listTag);

        if (person != null) {

            // Changed fields are written back only when the same person is reopened, and this must
            // happen before conversation is replaced, because applyProfileChanges compares against
            // the old object.
            if (conversation != null && conversation.rui.equals(person.rui)) {

                applyProfileChanges(person);

                // Only list tag 3 calls resetPersonsBefore, passing this person's ts1 and tag.
                if (person.listTag == 3) {

                    database.resetPersonsBefore(person.rui, person.ts1, person.listTag);
                }
            }

            conversation = person;

            bindProfile(conversation);
            loadConversation(conversation);

            // Opens with log_first or from a notification go straight to chat and acknowledge at
            // once. Every other open leaves the acknowledgement pending until the chat list is
            // shown.
            if (intent.getBooleanExtra("log_first", false) ||
                    "notification".equals(intent.getStringExtra("from"))) {

                setProfileMode(false);
                showNotification(conversation.rui);
            }
            else {

                refreshPending = true;
            }
        }
    }

    /**
     * Acts only when markPersonKind reports a change. It then reposts a notification for the
     * newest remaining row with the remaining count, for example 2 left points at that latest row
     * with 2. When the count is 0, or no latest row is found, all notifications are cancelled.
     */
    void showNotification(String rui) {

        refreshPending = false;

        if (database.markPersonKind(rui)) {

            int unread = database.countPersonsOfKind();

            if (unread > 0) {

                PersonRow latest = database.findLatestPersonOfKind();

                if (latest != null) {

                    AppUtils.showNewMessageNotification(
                            getApplicationContext(),
                            latest.rowId, latest.personId, unread,
                            BTChatActivity.class,
                            0);

                    return;
                }
            }

            AppUtils.cancelNotifications(getApplicationContext());
        }
    }

    /**
     * Compares the fresh row against conversation, and passes only the differing fields to
     * updatePersonDetails, with equal fields as null. It returns true and queues the main-adapter
     * reset only when at least one of the five differs. equals is called on conversation's fields,
     * so those fields must be non-null.
     */
    boolean applyProfileChanges(ChatMessage person) {

        String uname = null;
        String greeting = null;
        String nls = null;
        String tls = null;
        String latestTs = null;

        if (!conversation.screenName.equals(person.screenName)) {
            uname = person.screenName;
        }

        if (!conversation.greeting.equals(person.greeting)) {
            greeting = person.greeting;
        }

        if (!conversation.nativeLangs.equals(person.nativeLangs)) {
            nls = person.nativeLangs;
        }

        if (!conversation.targetLangs.equals(person.targetLangs)) {
            tls = person.targetLangs;
        }

        if (!conversation.latestTs.equals(person.latestTs)) {
            latestTs = person.latestTs;
        }

        if (uname != null || greeting != null || nls != null ||
                tls != null || latestTs != null) {

            database.updatePersonDetails(conversation.rui, uname,
                    greeting, nls, tls, latestTs, conversation.listTag);

            // For rate type 1 the screen name in the rate table is updated as well.
            if (person.rateType == 1) {

                database.updateRateName(person.rui, person.screenName);
            }

            setPendingAction(
                    "com.midador.practice.intent.action.BRESETMAINADAPTER");

            return true;
        }

        return false;
    }

    /**
     * Stores the outgoing text first, then starts BTService with command 126 and the new row id. A
     * null handle is built from the user id and the timestamp, so user "abc" at ts 1234 gives
     * "abc_1234". It returns false without contacting the service when the insert yields no
     * positive row id.
     */
    boolean sendMessage(String msg, String sessionHandle, long ts) {

        if (sessionHandle == null) {

            sessionHandle = String.format("%s_%d", session.getUserId(), ts);
        }

        long parentRowId = -1;
        // The row becomes the parent only when the conversation is already in list tag 3.
        // Otherwise -1 is passed.
        if (conversation.listTag == 3) {

            parentRowId = conversation.rowId;
        }

        long newRowId = database.insertPersonMessage(
                conversation, msg, sessionHandle, ts,
                100,
                parentRowId);

        if (newRowId > 0) {

            // After this, conversation has list tag 3, so the next send uses this new row as its
            // parent.
            conversation.rowId = newRowId;
            conversation.listTag = 3;

            Intent intent = new Intent(
                    getApplicationContext(), BTService.class);

            intent.putExtra("svc_cmd", 126);
            intent.putExtra("rui", conversation.rui);
            intent.putExtra("ses_handle", sessionHandle);
            intent.putExtra("msg", msg);
            intent.putExtra("rowid", newRowId);

            startService(intent);

            return true;
        }

        return false;
    }

    /**
     * Looks up the failed row's stored session handle so the retry carries the same handle, then
     * sends it with a fresh timestamp. The old row is deleted only after the new insert succeeded.
     */
    boolean resendMessage(int idx) {

        if (!checkLogin(true, true)) return false;

        MessageRow message = (MessageRow) chatAdapter.getItem(idx);

        long ts = System.currentTimeMillis();
        String sessionHandle = database.getSessionHandle(message.rowId);

        if (sendMessage(message.msg, sessionHandle, ts)) {

            database.deletePersonByRowId(message.rowId);
            return true;
        }

        return false;
    }

    /**
     * Input that is empty after trimming is rejected before the login check. The field is cleared
     * only on success, so text that failed to send stays in place for another try.
     */
    boolean sendInputMessage() {

        EditText field = (EditText) findViewById(R.id.et_message);
        String msg = field.getText().toString();
        msg = msg.trim();

        if (msg.length() == 0) {

            return false;
        }
        else if (!checkLogin(true, true)) return false;

        if (sendMessage(msg, null, System.currentTimeMillis())) {

            field.setText("");
            return true;
        }

        return false;
    }

    /**
     * Inflates a new grid on each call and adds it at the bottom centre of root_layout. Item
     * clicks go to EmoticonItemClickListener together with the message field.
     */
    void showEmoticons() {

        emoticonView = getLayoutInflater().inflate(R.layout.dlg_emo,
                (ViewGroup) findViewById(R.id.dlg_emo));

        EditText field = (EditText) findViewById(R.id.et_message);

        GridView gridView = (GridView)
                emoticonView.findViewById(R.id.grid_emo);

        EmoticonAdapter adapter = new EmoticonAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(
                new EmoticonItemClickListener(
                        this, field, adapter));

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule (RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.addView(emoticonView, lp);
    }

    /**
     * Does nothing when no grid is attached. Nulling the field afterwards makes a repeated call a
     * no-op.
     */
    void hideEmoticons() {

        if (emoticonView != null) {

            RelativeLayout parent = (RelativeLayout) emoticonView.getParent();
            parent.removeView(emoticonView);

            emoticonView = null;
        }
    }

    void showRateDialog() {

        View v = inflateDialog(R.layout.dlg_rate, R.id.dlg_rate);

        final ImageView radioBlock = (ImageView)
                v.findViewById(R.id.iv_radio_block);

        final ImageView radioSpam = (ImageView)
                v.findViewById(R.id.iv_radio_spam);

        final LinearLayout layoutSpamInput = (LinearLayout)
                v.findViewById(R.id.layout_spam_input);

        final EditText etDesc = (EditText) v.findViewById(R.id.et_desc);

        // The tag starts at -1. The same layout object is handed to both choice listeners and to
        // the OK listener.
        layoutSpamInput.setTag(-1);

        LinearLayout layoutBlock = (LinearLayout)
                v.findViewById(R.id.layout_block);

        layoutBlock.setOnClickListener(new RateBlockClickListener(
                this, radioBlock, radioSpam, layoutSpamInput));

        LinearLayout layoutSpam = (LinearLayout)
                v.findViewById(R.id.layout_spam);

        layoutSpam.setOnClickListener(new RateSpamClickListener(
                this, radioBlock, radioSpam, layoutSpamInput));

        Button btOk = (Button) v.findViewById(R.id.bt_ok);

        btOk.setOnClickListener(
                new SendClickListener(this, layoutSpamInput, etDesc));

        Button btCancel = (Button) v.findViewById(R.id.bt_cancel);

        btCancel.setOnClickListener(new CancelDialogListener(this));

        // The inherited dialog has its content replaced by this view each time it is shown.
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Reuses the data-rate notice layout with the delivery text, and makes its checkbox visible.
     * The checkbox is passed to ConfirmCheckListener.
     */
    protected void showDeliveryNotice() {

        View v = inflateDialog(R.layout.dlg_data_rate_notice,
                R.id.dlg_data_rate_notice);

        TextView textView = (TextView) v.findViewById(R.id.tv_msg);
        textView.setText(R.string.delivery_not_garantee);

        CheckBox cb = (CheckBox) v.findViewById(R.id.cb_not_show);
        cb.setVisibility(View.VISIBLE);

        Button button = (Button) v.findViewById(R.id.bt_close);
        button.setOnClickListener(new ConfirmCheckListener(this, cb));

        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Fills every profile view from person. Age is the current year minus yob, so a yob 30 below
     * the current year shows 30.
     */
    void bindProfile(ChatMessage person) {

        int year = AppUtils.getCurrentYear();

        RelativeLayout layoutSex = (RelativeLayout)
                findViewById(R.id.layout_sex);

        // sex 0 selects the first colour, and any other value selects the second.
        layoutSex.setBackgroundColor(person.sex == 0 ? 0xffffc0cb : 0xff87ceeb);

        updateBlockState(person.rateType);

        TextView tv = (TextView) findViewById(R.id.tv_age);
        tv.setText(String.valueOf(year - person.yob));

        ImageView iv = (ImageView) findViewById(R.id.iv_flag);

        int resId = CountryUtils.getFlagResId(
                getApplicationContext(), person.country);

        iv.setImageResource(resId);

        tv = (TextView) findViewById(R.id.tv_country_name);

        String name = CountryUtils.getCountryName(
                getApplicationContext(), person.country);

        tv.setText(name);

        tv = (TextView) findViewById(R.id.tv_tz);
        tv.setText(formatRemoteTime(person.tzOffset));
        tv = (TextView) findViewById(R.id.tv_screen_name);
        tv.setText(person.screenName);

        TextView tvNls = (TextView) findViewById(R.id.tv_nls);
        TextView tvTls = (TextView) findViewById(R.id.tv_tls);

        name = LanguageUtils.getLanguageNames(
                getApplicationContext(), person.nativeLangs, null);
        tvNls.setText(name);

        name = LanguageUtils.getLanguageNames(
                getApplicationContext(), person.targetLangs, null);
        tvTls.setText(name);

        tv = (TextView) findViewById(R.id.tv_greeting);
        // A long greeting can scroll inside its view because of the scrolling movement method.
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setText(person.greeting);
    }

    /**
     * The icon always comes from getPersonIcon(type). A negative type hides rate, shows unblock
     * and disables send, and zero or above does the reverse.
     */
    void updateBlockState(int type) {

        Button bt = (Button) findViewById(R.id.bt_send);
        ImageView ivRate = (ImageView) findViewById(R.id.iv_rate);
        ImageView ivUnblock = (ImageView) findViewById(R.id.iv_unblock);

        ImageView ivSex = (ImageView) findViewById(R.id.iv_sex);
        ivSex.setImageResource(AppUtils.getPersonIcon(type));

        if (type < 0) {

            ivRate.setVisibility(View.GONE);
            ivUnblock.setVisibility(View.VISIBLE);

            bt.setEnabled(false);

        } else {

            ivRate.setVisibility(View.VISIBLE);
            ivUnblock.setVisibility(View.GONE);

            bt.setEnabled(true);
        }
    }

    /**
     * Both offsets are raw zone offsets in milliseconds, so daylight saving on either side is not
     * counted. A remote offset of 32400000 against a local 3600000 gives 28800000, shown as the
     * shifted clock time and "(+8 hours)"; a remote offset of -19800000 against a local 0 gives
     * 330 minutes, so 5 hours and 30 minutes with a "-" sign.
     */
    String formatRemoteTime(int offset) {

        int localOffset = TimeZone.getDefault().getRawOffset();

        offset -= localOffset;
        if (offset == 0) {

            return getString(R.string.same_time_zone);
        }

        // android DateFormat formats in the device's zone, so adding the difference to now yields
        // the remote wall-clock time.
        long ts = System.currentTimeMillis();
        ts += offset;

        StringBuilder sb = new StringBuilder();

        sb.append(DateFormat.format(getString(R.string.remote_time_format), ts));
        sb.append(" ");
        sb.append("(");

        if (offset > 0) {

            sb.append("+");
        }
        else {
            sb.append("-");
        }

        int minutes = Math.abs(offset / (60 * 1000));
        int hour = minutes / 60;

        // A whole-hour difference prints no minutes part, and a difference under an hour prints no
        // hours part.
        if (hour > 0) {

            sb.append(getString(R.string.dd_hour, hour));
        }

        int min = minutes % 60;

        if (min > 0) {

            sb.append(getString(R.string.dd_min, min));
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Asking for the profile while already in the profile does nothing. Leaving the profile with
     * refreshPending set acknowledges first. The ad layout is removed and added again with new
     * rules: above bt_chat with a 10dp bottom margin in profile mode, and below the title in chat
     * mode.
     */
    void setProfileMode(boolean on) {

        ListView lv = (ListView) findViewById(R.id.lv_chat);
        if (lv.getVisibility() == View.GONE && on) {

            return;
        }

        if (!on && refreshPending) {

            showNotification(conversation.rui);
        }

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        LinearLayout layoutMsg = (LinearLayout) findViewById(R.id.layout_input_msg);
        LinearLayout layoutBody = (LinearLayout) findViewById(R.id.layout_body);
        Button button = (Button) findViewById(R.id.bt_chat);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (on) {

            rootLayout.setBackgroundColor(0xffd0d0d0);
            lv.setVisibility(View.GONE);
            layoutMsg.setVisibility(View.GONE);
            layoutBody.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);

            // Converts 10dp to pixels with the display density, so at density 2.0 the margin is
            // 20px.
            int bottom = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()
            );

            lp.setMargins(0, 0, 0, bottom);
            lp.addRule(RelativeLayout.ABOVE, R.id.bt_chat);

        } else {

            rootLayout.setBackgroundResource(R.drawable.bg_chat);
            lv.setVisibility(View.VISIBLE);
            layoutMsg.setVisibility(View.VISIBLE);
            layoutBody.setVisibility(View.GONE);
            button.setVisibility(View.GONE);

            lp.addRule(RelativeLayout.BELOW, R.id.main_title_layout);
        }

        LinearLayout layoutAd = (LinearLayout) findViewById(R.id.layout_ad);
        rootLayout.removeView(layoutAd);
        rootLayout.addView(layoutAd, lp);
    }

    boolean isChatVisible() {

        return ((ListView) findViewById(R.id.lv_chat)).getVisibility() == View.VISIBLE;
    }

    /**
     * A new message for the open conversation leaves a refresh pending, done at once while the
     * chat has focus. While the profile panel is shown the rows are reloaded now, as setProfileMode
     * only updates the notification.
     */
    void markUnread(Intent intent) {

        // Intents for any other person are ignored here.
        if (conversation != null && conversation.rui.equals(intent.getStringExtra("rui"))) {

            refreshPending = true;

            if (!isChatVisible()) chatAdapter.refresh();

            if (windowFocused) refreshOnFocus();
        }
    }

    /**
     * Refreshing here only happens while the chat list is visible. Otherwise refreshPending is
     * left set for setProfileMode.
     */
    void refreshOnFocus() {

        if (isChatVisible() && refreshPending) {

            showNotification(conversation.rui);
            chatAdapter.refresh();
        }
    }

    /**
     * The first stored action wins unless the main-adapter reset comes later, which always
     * replaces it. So X followed by reset keeps reset, and reset followed by X also keeps reset.
     */
    private void setPendingAction(String action) {

        if (pendingAction == null ||
                action.equals("com.midador.practice.intent.action.BRESETMAINADAPTER")) {

            pendingAction = action;
        }
    }

    /**
     * Registers one receiver for three actions in the default category. It is stored in the
     * inherited receiver field.
     */
    void registerReceivers() {

        receiver = new ChatReceiver(this);
        IntentFilter filter = new IntentFilter("com.midador.practice.intent.action.CMDREQRATE");
        filter.addAction("com.midador.practice.intent.action.CMDREQSENDMSG");
        filter.addAction("com.midador.practice.intent.action.BNEWMSGARRIVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(receiver, filter);
    }
    
    void pauseAds() {

        if (adBanner != null) {

            adBanner.hideAd();
        }
    }

    void resumeAds() {

        // Loads only while the window has focus, so focus loss and pauseAds keep the banner
        // hidden.
        if (windowFocused && adBanner != null) {

            adBanner.loadAd();
        }
    }

    /**
     * The ad is reloaded only when the last one failed to load and the window has focus.
     */
    void refreshAds() {

        if (windowFocused && adBanner != null && adBanner.hasLoadFailed()) {

            pauseAds();
            resumeAds();
        }
    }

    void hideKeyboard() {

        EditText field = (EditText) findViewById(R.id.et_message);

        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    /**
     * Schedules the delivery check first, then registers the list for context menus on each open.
     * It creates the adapter on first use and re-points it otherwise, then selects the last row,
     * which is -1 for an empty list.
     */
    void loadConversation(ChatMessage temp) {

        scheduleDelivery(temp.rui);

        ListView lv = (ListView) findViewById(R.id.lv_chat);
        registerForContextMenu(lv);

        if (chatAdapter == null) {

            chatAdapter = new MessageAdapter(database, temp.rui, temp.sex);
            lv.setAdapter(chatAdapter);

        } else {

            chatAdapter.setRoom(temp.rui, temp.sex);
            chatAdapter.notifyDataSetChanged();
        }

        lv.setSelection(chatAdapter.getCount()-1);
    }

    /**
     * Replaces any pending message 31 with one for this rui, due 10 seconds after the last
     * timestamp. expireOldEntries runs first with the same now. Examples: a last timestamp 4 s ago
     * gives 6000 ms, and 15 s ago gives 0. When getLastTs returns -1, nothing is scheduled.
     */
    void scheduleDelivery(String rui) {

        handler.removeMessages(31);

        long delay = 10 * 1000;

        long now = System.currentTimeMillis();
        database.expireOldEntries(rui, now);
        long lastTs = database.getLastTs(rui);

        if (lastTs > -1) {

            long diff = now - lastTs;
            delay = diff < 10 * 1000 ?
                    10 * 1000 - diff : 0;

            Message msg = new Message();
            msg.what = 31;
            msg.obj = rui;
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Always hides the progress indicator and resets the retry count. On rc 0 the new type applies
     * only if the result is for the open person, but the main-adapter reset is queued in either
     * case. For other codes, when handleError returns false, a toast for rc is shown.
     */
    void handleRateResult(Intent intent) {

        hideProgress();
        session.resetRetryCount();

        int rc = intent.getIntExtra("rc", -1);

        if (rc == 0) {

            String rui = intent.getStringExtra("rui");

            if (conversation.rui.equals(rui)) {

                conversation.rateType = intent.getIntExtra("type", 0);
                updateBlockState(conversation.rateType);
            }

            setPendingAction("com.midador.practice.intent.action.BRESETMAINADAPTER");

        } else if (!handleError(rc, intent.getStringExtra("sys_arg"))) {

            AppUtils.showToast(getApplicationContext(), rc);
        }
    }

    /**
     * Results for any other person are ignored entirely. For the open person, codes -105 and -101
     * show the not-online toast, and every branch ends by refreshing the list so the row's new
     * state appears.
     */
    void handleSendResult(Intent intent) {

        String rui = intent.getStringExtra("rui");

        if (conversation.rui.equals(rui)) {

            int rc = intent.getIntExtra("rc", -1);
            if (rc == 0) {

                String rowJson = intent.getStringExtra("ru_row");
                if (!AppUtils.isNullOrEmpty(rowJson)) {

                    // Only a non-empty row JSON is applied. A success without one leaves the
                    // profile as it is.
                    applyRemoteUpdate(rowJson);
                }

                // The delivery notice is shown at most once per activity instance, and only while
                // the session setting allows it.
                if (session.isDgnEnabled() && !deliveryNoticeShown) {

                    deliveryNoticeShown = true;
                    showDeliveryNotice();
                }

            } else if (rc == -105 ||
                    rc == -101) {

                Toast.makeText(getApplicationContext(), R.string.not_online_user,
                        Toast.LENGTH_SHORT).show();
            }
            else if (!handleError(rc, intent.getStringExtra("sys_arg"))) {

                AppUtils.showToast(getApplicationContext(), rc);
            }

            chatAdapter.setRoom(conversation.rui, conversation.sex);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the new values from the parsed JSON but compares them against conversation, and
     * rebinds the views from the parsed person. A change only in latestTs is stored without
     * rebinding. conversation itself is never replaced, and a parse that returns null changes
     * nothing.
     */
    private void applyRemoteUpdate(String json) {

        String uname = null;
        String greeting = null;
        String nls = null;
        String tls = null;
        String latestTs = null;

        ChatMessage person = AppUtils.parseUserJson(json);

        if (person != null) {

            if (!conversation.screenName.equals(person.screenName)) {

                uname = person.screenName;
            }

            if (!conversation.greeting.equals(person.greeting)) {

                greeting = person.greeting;
            }

            if (!conversation.nativeLangs.equals(person.nativeLangs)) {

                nls = person.nativeLangs;
            }

            if (!conversation.targetLangs.equals(person.targetLangs)) {

                tls = person.targetLangs;
            }

            if (!conversation.latestTs.equals(person.latestTs)) {

                latestTs = person.latestTs;
            }

            boolean rebindProfile = false;

            // Only the four visible fields trigger a rebind. latestTs is not shown in the profile.
            if (uname != null || greeting != null ||
                    nls != null || tls != null) {

                rebindProfile = true;

                bindProfile(person);

                // when uname updated we need to update rate table
                // as well.
                if (uname != null) {

                    database.updateRateName(conversation.rui, uname);
                }
            }

            if (rebindProfile || latestTs != null) {

                database.updatePersonDetails(conversation.rui,
                        uname, greeting, nls, tls, latestTs,
                        conversation.listTag
                );

                setPendingAction("com.midador.practice.intent.action.BRESETMAINADAPTER");
            }
        }
    }

    /**
     * Starts BTService with command 124, the rui and the type. Type 1 adds country, screen name,
     * sex and yob, and type -2 adds desc and jd as "dump". It returns false only when the login
     * check fails.
     */
    boolean sendRateRequest(int type, String desc, String jd) {

        if (!checkLogin(true, true)) return false;

        Intent intent = new Intent(
                getApplicationContext(), BTService.class);

        intent.putExtra("svc_cmd", 124);
        intent.putExtra("rui", conversation.rui);
        intent.putExtra("type", type);

        if (type == 1) {

            intent.putExtra("country", conversation.country);
            intent.putExtra("sname", conversation.screenName);
            intent.putExtra("sex", conversation.sex);
            intent.putExtra("yob", conversation.yob);

        }else if (type == -2) {

            intent.putExtra("desc", desc);
            intent.putExtra("dump", jd);
        }

        startService(intent);

        // The progress indicator stays up until handleRateResult hides it.
        showProgress();

        return true;
    }

    /**
     * Walks the adapter rows in order. Kinds 102 and 103 are labelled with the other person's
     * name, or ">> Accused" in html mode. Every other kind gets the sender name, or "## Reporter"
     * in html mode, and is also marked not delivered unless its kind is 101. Each entry is the
     * label, the formatted time, a separator, the text and two separators.
     */
    String buildExportText(boolean html) {

        StringBuilder sb = new StringBuilder();

        // HTML mode uses a break tag as the separator, and plain mode uses a newline.
        String nl = html ? "</br>" : "\n";

        int n = chatAdapter.getCount();

        for (int i = 0; i < n; i++) {

            MessageRow message =
                    (MessageRow) chatAdapter.getItem(i);

            if (message.kind != 103 &&
                message.kind != 102) {

                if (html) sb.append("## Reporter");
                else sb.append(session.getSenderName());

                sb.append(" : ");

                if (message.kind != 101) {

                    sb.append(getString(R.string.not_delivered));
                    sb.append(" : ");
                }

            } else {

                if (html) sb.append(">> Accused");
                else sb.append(conversation.screenName);

                sb.append(" : ");
            }

            sb.append(
                    DateFormat.format(
                            getString(R.string.save_msg_time_format),
                            message.time));

            sb.append(nl);
            sb.append(message.msg);
            sb.append(nl);
            sb.append(nl);
        }

        return sb.toString();
    }

    /**
     * Addresses the mail to the profile's own email through a mailto URI, with the app name
     * followed by " : " as the subject and msg as the body.
     */
    void sendEmail(String msg) {

        Uri uri = Uri.parse("mailto:" + session.getProfile().email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " : ");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(intent);
    }
}
