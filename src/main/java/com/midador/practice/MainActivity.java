/*
 * Main screen that lists members fetched page by page through BTService, with an ad banner and
 * entry points to filter, chat list, profile and settings. When the session user id is above -1,
 * startup first shows the renewal notice (request 14); otherwise it goes straight to initSession.
 * initSession gets a GCM id if needed and then starts a member load. Without a full login that
 * opens BTAuthActivity (request 1); with one, handler message 8 clears the cached rows and
 * requests page 0. Page results arrive through onActivityResult or handleSearchResult, and both
 * feed onPageLoaded.
 */
package com.midador.practice;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midador.adapter.ConversationAdapter;
import com.midador.common.AdBanner;
import com.midador.common.AdCallback;
import com.midador.common.AppUtils;
import com.midador.common.PracticeDbHelper;
import com.midador.common.TargetingInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private ListView memberList;
    private LinearLayout footerView;
    /**
     * True until onPageLoaded first runs; while true, requestList sends gcmId, refresh may
     * re-register GCM, and openAuthActivity omits api_login.
     */
    private boolean firstLoad = true;
    /**
     * Page sent with the next list request; 0 is the first page, and onPageLoaded replaces it with
     * the server's next_page.
     */
    private int currentPage;
    
    MainHandler messageHandler = new MainHandler(this);
    String gcmId;
    
    /**
     * Weak pointer to the current MainActivity, set in onCreate and reset in onDestroy, so it does
     * not keep a destroyed activity alive.
     */
    private static WeakReference activityRef = null;
    
    private AdBanner adBanner;
    private AdCallback adListener = new MainAdFallbackCallback(this);
    
    ConversationAdapter memberAdapter;
    
    /**
     * State 1 shows the load-more footer, 0 shows the no-user text, and 2 or 3 hide both. The
     * footer is made INVISIBLE rather than GONE, so it still takes space.
     */
    private void updateListState(int state) {
        footerView.setVisibility((state == 1) ? 
        		View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_no_user).setVisibility((state == 0) ? 
        		View.VISIBLE : View.GONE);
    }
    
    public static void setActivity(Activity currentActivity) {
        activityRef = new WeakReference(currentActivity);
    }
    
    /**
     * Copies each targeting field into the list request only when it is non-empty and not "*". A
     * null targeting, or every field empty or "*", adds no extras.
     */
    private void putFilterExtras(Intent intent) {
    	TargetingInfo targeting = session.getTargeting();
    	if (targeting == null)
    		return;
    	
    	if (!AppUtils.isNullOrEmpty(targeting.country) && 
    			!targeting.country.equals("*"))
    		intent.putExtra("country", targeting.country);
    	if (!AppUtils.isNullOrEmpty(targeting.sex) && 
    			!targeting.sex.equals("*"))
    		intent.putExtra("sex", targeting.sex);
    	if (!AppUtils.isNullOrEmpty(targeting.yearOfBirth) && 
    			!targeting.yearOfBirth.equals("*"))
    		intent.putExtra("yob", targeting.yearOfBirth);
    	if (!AppUtils.isNullOrEmpty(targeting.nativeLanguage) && 
    			!targeting.nativeLanguage.equals("*"))
    		intent.putExtra("nl", targeting.nativeLanguage);
    	if (!AppUtils.isNullOrEmpty(targeting.targetLanguage) && 
    			!targeting.targetLanguage.equals("*"))
    		intent.putExtra("tl", targeting.targetLanguage);
    }
    
	/**
	 * Code 8 clears cached rows and requests page 0 again, and 28 retries a failed ad load; other
	 * codes are ignored.
	 */
	void handleMessage(Message msg) {
		switch(msg.what) {
		case 8:
			resetList();
			break;
		case 28:
			resumeAd();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is BTAuthActivity; on success its next_page feeds onPageLoaded, and the
		// data-rate notice is offered only before the first page arrives.
		case 1:
			hideProgress();
			if (resultCode == Activity.RESULT_OK) {
				if (firstLoad && session.isDrnEnabled())
					showDataRateNotice();
				
				int nextPage = data.getIntExtra("next_page", 0);
				onPageLoaded(nextPage);
				
				showUpdateBanner();
			}
	        break;
		// Request 5 is BTFilterActivity; an OK result resets the list through message 8, so it
		// reloads with the stored targeting.
		case 5:
	        if (resultCode == Activity.RESULT_OK) {
	        	messageHandler.sendEmptyMessage(8);
	        }
	        break;
		case 7:
	        if (resultCode == Activity.RESULT_OK) {
	        	if (data.getIntExtra("result", 0) == 1) {
	        		finish();
				}
	        }
	        break;
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				// Request 12 stores the picked ringtone URI; a null pick keeps the current
				// setting.
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null)
					session.setRingtone(uri.toString());
			}
			break;
		case 14:
	        // Request 14 is the renewal notice from onCreate; the session starts after it returns,
	        // whatever the result.
	        initSession();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Example: with currentPage 0 and nextPage 2, the list scrolls to the top, the footer shows
	 * (state 1) and currentPage becomes 2. A nextPage not above currentPage gives state 2. A
	 * nextPage of 0 or less leaves currentPage unchanged and shows state 0 for an empty adapter,
	 * else state 3.
	 */
	private void onPageLoaded(int nextPage) {
		firstLoad = false;
		memberAdapter.reload();
		memberAdapter.notifyDataSetChanged();
		
		if (nextPage > 0) {
			if (currentPage == 0)
				memberList.setSelection(0);
			
			int listState = (currentPage < nextPage) ? 1 : 2;
			updateListState(listState);
			currentPage = nextPage;
		} else {
			if (memberAdapter.getCount() == 0) {
				updateListState(0);				
			} else {
				updateListState(3);
			}
		}
	}
	
	/**
	 * Code 0 is success and follows the request 1 path, but shows the update banner first. For any
	 * other code, handleError runs first, and a toast for the code follows only when it returns
	 * false.
	 */
	void handleSearchResult(Intent data) {
		hideProgress();
		int resultCode = data.getIntExtra("rc", -1);
		if (resultCode == 0) {
			showUpdateBanner();
			if (firstLoad && session.isDrnEnabled())
				showDataRateNotice();
			int nextPage = data.getIntExtra("next_page", 0);
			onPageLoaded(nextPage);
		} else {
			if (!handleError(resultCode, data.getStringExtra("sys_arg")))
				AppUtils.showToast(getApplicationContext(), resultCode);
		}
	}
	
	/**
	 * A full login with no native languages in the profile opens BTMyInfoActivity (request 7)
	 * instead of loading. Without a full login, BTAuthActivity is opened and carries gcmId only
	 * when bGcm is true.
	 */
	void startMemberLoad(boolean bGcm) {
    	if (hasFullLogin()) {
    		ArrayList nativeLangs = session.getLanguageList(0);
    		if (nativeLangs == null || nativeLangs.size() == 0) {
    			// find lost parameters in my profile
        		startActivityForResult(new Intent(getApplicationContext(), 
        				BTMyInfoActivity.class), 7);
        		return;
    		}
        	
        	messageHandler.sendEmptyMessage(8);
        } else {
        	Intent intent = new Intent(MainActivity.this, BTAuthActivity.class);
        	if (bGcm)
        		intent.putExtra("gcmid", gcmId);
        	startActivityForResult(intent, 1);
        }

	}
	
	final void handleLogoutResult(Intent data) {
		hideProgress();
		int resultCode = data.getIntExtra("rc", -1);
		if (resultCode == 0) {
			// clear auth status
			session.setAuthFlag(2, false);
			finish();
		} else {
			if (!handleError(resultCode, data.getStringExtra("sys_arg")))
				AppUtils.showToast(getApplicationContext(), resultCode);
		}
	}
	
	private void resumeAd() {
    	// Reloads only while the window has focus and the last ad failed to load. The old ad is
    	// hidden first.
    	if (!windowFocused || adBanner == null || !adBanner.hasLoadFailed())
            return;

    	adBanner.hideAd();
    	adBanner.loadAd();
    }
	
	/**
	 * Skipped while unfocused; onWindowFocusChanged calls it again when focus returns.
	 */
	final void updateNewBadge() {
        if (!windowFocused)
            return;

        int visibility = (database.countPersonsOfKind() > 0) ? View.VISIBLE : View.GONE;
        findViewById(R.id.iv_has_new).setVisibility(visibility);
    }
    
	final void openMarket() {
		Uri uri = Uri.parse(getString(R.string.googleplay_market_url));
	    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
	    startActivity(marketIntent);
	}
	
	/**
	 * Shown only when the retry count is at least 10, the clock has reached the stored rr
	 * timestamp and no dialog is showing; that timestamp is then set to now.
	 */
	private void showReviewDialog() {
		if (session.getRetryCount() < 10)
			return;

		long currentTs = System.currentTimeMillis();
		if (currentTs < session.getRrTimestamp())
			return;
		
        if (dialog != null && dialog.isShowing())
			return;

        View dialogView = inflateDialog(R.layout.dlg_req_review, R.id.dlg_req_review);
		
		session.setRrTimestamp(currentTs);
		
		Button btRate = (Button)dialogView.findViewById(R.id.bt_rate);
		btRate.setOnClickListener(new MainRateClickListener(this));

		Button btClose = (Button)dialogView.findViewById(R.id.bt_close);
		btClose.setOnClickListener(new MainCloseDialogListener(this));

		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	private void registerGcm() {
	    RegistrationTask regTask = new RegistrationTask(this);
	    regTask.execute(null, null, null);
	}
	
	/**
	 * Example: stored version 5 and installed 6 stores 6 and empties gcmId, so registration runs
	 * if the network is available; without a network it returns without loading. A matching
	 * version reuses the stored id and, if it is non-empty, calls startMemberLoad(false).
	 */
	private void initSession() {
		int version = AppUtils.getVersionCode(getApplicationContext());
		if (session.getVersion() != version) {
			session.setVersion(version);
			
			// need to reget GCM id
			session.setGcmId("");
			gcmId = "";
		} else {
			gcmId = session.getGcmId();
		}
        
        if (gcmId.isEmpty()) {
			if (!AppUtils.isNetworkAvailable(getApplicationContext(), true))
				return;
			
            showProgress();
            registerGcm();
        } else {
            startMemberLoad(false);
        }
	}
    
    /**
     * The footer is added before setAdapter, which older Android versions require for footers, and
     * stays invisible until updateListState shows it.
     */
    private void setupList() {
        footerView = (LinearLayout) View.inflate(this, R.layout.footer_main, null);
        footerView.setVisibility(View.INVISIBLE);
        TextView tvLoadmore = (TextView)footerView.findViewById(R.id.tv_loadmore);
        tvLoadmore.setOnClickListener(new MainLoadMoreClickListener(this));
        
        memberList = (ListView)findViewById(R.id.lv_member);
        memberList.addFooterView(footerView);
        memberAdapter = new ConversationAdapter(database);
        memberList.setAdapter(memberAdapter);
        
        memberList.setOnItemClickListener(new MainItemClickListener(this));
    }
    
	/**
	 * Rows tagged 1 are deleted and the view emptied before page 0 is requested. If checkLogin
	 * fails, requestList hides progress and sends nothing.
	 */
	private void resetList() {
		database.deletePersonsByTag(1);
        memberAdapter.reload();
        memberAdapter.notifyDataSetChanged();
        
        updateListState(3);
        currentPage = 0;
        requestList();
    }
    
    /**
     * One receiver covers every listed action, including BNEWMSGARRIVED from GcmService and the
     * CMDREQLOGOUT action given to BTService in startLogout; CATEGORY_DEFAULT matches the category
     * GcmService adds.
     */
    private void registerReceivers() {
        receiver = new MainBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.midador.practice.intent.action.BRESETMAINADAPTER");
        intentFilter.addAction("com.midador.practice.intent.action.BNEWMSGARRIVED");
        intentFilter.addAction("com.midador.practice.intent.action.CMDREQMAINLIST");
        intentFilter.addAction("com.midador.practice.intent.action.BRESETMAINLIST");
        intentFilter.addAction("com.midador.practice.intent.action.CMDREQLOGOUT");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, intentFilter);
    }
    
    // reload the list and show the "no user" text when nothing more can be loaded
    final void refreshMemberList() {
        memberAdapter.reload();
        memberAdapter.notifyDataSetChanged();
        
        TextView tvNoUser = (TextView)findViewById(R.id.tv_no_user);
        if (memberAdapter.getCount() == 0 && footerView.getVisibility() != View.VISIBLE)
        	tvNoUser.setVisibility(View.VISIBLE);
        else
        	tvNoUser.setVisibility(View.GONE);
    }
	
	/**
	 * The GCM id is sent only while firstLoad is true; after that a null gcm_id extra is put.
	 * Command 102 asks BTService for currentPage with the filter extras, and true means only that
	 * the request was started.
	 */
	final boolean requestList() {
		if (!checkLogin(true, true)) {
			hideProgress();
			return false;
		}
		
		String sentGcmId = null;
		if (firstLoad)
			sentGcmId = gcmId;

		Intent serviceIntent = new Intent(getApplicationContext(), BTService.class);
		serviceIntent.putExtra("svc_cmd", 102);
		serviceIntent.putExtra("page", currentPage);
		serviceIntent.putExtra("gcm_id", sentGcmId);
		putFilterExtras(serviceIntent);
		startService(serviceIntent);
		
    	showProgress();
    	
    	return true;
	}

    // show update_version banner
    private void showUpdateBanner() {
    	if (session.getVersion() < session.getLatestVersion())
    		findViewById(R.id.layout_update_version).setVisibility(View.VISIBLE);
    }
    
	/**
	 * The rate button appears only when the rr timestamp is not -2 and a network is available.
	 */
	private void showExitDialog() {
		View dialogView = inflateDialog(R.layout.dlg_confirm_exit, R.id.dlg_confirm_exit);
		
		// show "rate app" when possible
		if (session.getRrTimestamp() != -2L) {
			if (AppUtils.isNetworkAvailable(getApplicationContext(), false)) {
				Button btRateApp = (Button)dialogView.findViewById(R.id.bt_rate_app);
				btRateApp.setVisibility(View.VISIBLE);
				btRateApp.setOnClickListener(new MainRateAppClickListener(this));
			}
		}
		
		Button btLogoutExit = (Button)dialogView.findViewById(R.id.bt_logout_exit);
		btLogoutExit.setOnClickListener(new MainLogoutClickListener(this));
		
		Button btExit = (Button)dialogView.findViewById(R.id.bt_exit);
		btExit.setOnClickListener(new MainExitClickListener(this));
		
		Button btCancel = (Button)dialogView.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new MainDismissClickListener(this));
        
		dialog.setContentView(dialogView);
        dialog.show();
	}
	
    /**
     * alertSound is a bit mask where bit 1 is sound and bit 2 is vibration: 3 checks both boxes,
     * and 2 checks only vibration.
     */
    final void showSoundDialog() {
    	View dialogView = inflateDialogWithMode(R.layout.dlg_sound, R.id.dlg_sound, dialogMode);
        
        final CheckBox cbSound = (CheckBox)dialogView.findViewById(R.id.cb_sound);
        final CheckBox cbVib = (CheckBox)dialogView.findViewById(R.id.cb_vib);
        int alertSound = session.getAlertSound();
        cbSound.setChecked((alertSound & 1) > 0);
        cbVib.setChecked((alertSound & 2) > 0);
        
        Button btOk = (Button)dialogView.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new MainSoundOkClickListener(this, cbSound, cbVib));
        
        Button btCancel = (Button)dialogView.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new MainCloseClickListener(this));
        
        dialog.setContentView(dialogView);
        dialog.show();
	}
    
    private void showMoreDialog() {
    	View dialogView = inflateDialogWithMode(R.layout.dlg_more, R.id.dlg_more, dialogMode);
		
        LinearLayout layoutRings = (LinearLayout)dialogView.findViewById(R.id.layout_rings);
        layoutRings.setOnClickListener(new MainSoundClickListener(this));
        LinearLayout layoutInfo = (LinearLayout)dialogView.findViewById(R.id.layout_info);
        layoutInfo.setOnClickListener(new MainAboutClickListener(this));
        
        Button btCancel = (Button)dialogView.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new MainCancelClickListener(this));
        
        dialog.setContentView(dialogView);
        dialog.show();
	}
    
    /**
     * Tapping the notice in onClicks clears validation flag 1 before opening notice_url, so the
     * notice then hides.
     */
    final void updateServiceNotice() {
    	findViewById(R.id.layout_service_noti).setVisibility(
    			session.hasValidationFlag(1) ? 
        		View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void openAuthActivity() {
    	Intent intent = new Intent(this, BTAuthActivity.class);
    	if (!firstLoad)
    		intent.putExtra("api_login", true);
    	startActivityForResult(intent, 1);
    }
    
    /**
     * Command 122 asks BTService to log out and names CMDREQLOGOUT as the response action; false
     * means there is no network and nothing was sent.
     */
    boolean startLogout() {
		if (!checkNetwork(true))
			return false;
		
		Intent intent = new Intent(getApplicationContext(), BTService.class);
		intent.putExtra("svc_cmd", 122);
		intent.putExtra("svc_resp", "com.midador.practice.intent.action.CMDREQLOGOUT");
		intent.putExtra("status", 0);
		startService(intent);
		
		showProgress();
		
		return true;
    }
    
    protected void showDataRateNotice() {
		View dialogView = inflateDialog(R.layout.dlg_data_rate_notice, 
				R.id.dlg_data_rate_notice);
		
		final CheckBox cbNotShow = (CheckBox)dialogView.findViewById(R.id.cb_not_show);
		cbNotShow.setVisibility(View.VISIBLE);
		
		Button btClose = (Button)dialogView.findViewById(R.id.bt_close);
		btClose.setOnClickListener(new MainCheckClickListener(this, cbNotShow));
		
		dialog.setContentView(dialogView);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		if (hasFullLogin()) {
			showExitDialog();
		} else {
			super.onBackPressed();
		}
	}
	
    public void onClicks(View view) {
        switch (view.getId()) {
        // Filter and chat list need only a basic login, and refresh needs a full one; without it,
        // a toast shows and the auth screen opens.
        case R.id.iv_filter:
        	if (!hasBasicLogin()) {
        		Toast.makeText(getApplicationContext(), R.string.please_login, 
    		   		Toast.LENGTH_LONG).show();
				openAuthActivity();
    			break;
			}
        	
    		startActivityForResult(new Intent(getApplicationContext(), 
    				BTFilterActivity.class), 5);
        	break;
    	case R.id.layout_service_noti:
    		session.setValidationFlag(1, false);
    		updateServiceNotice();
    		
    		Uri uri = Uri.parse(getString(R.string.notice_url));
    		Intent noticeIntent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(noticeIntent);
    		break;
    	case R.id.layout_update_version:
    		Uri uriUpdate = Uri.parse(getString(R.string.googleplay_market_url));
    		startActivity(new Intent(Intent.ACTION_VIEW, uriUpdate));
    		break;
        case R.id.iv_refresh:
        	if (!hasFullLogin()) {
        		Toast.makeText(getApplicationContext(), R.string.please_login, 
        				Toast.LENGTH_LONG).show();
        		openAuthActivity();
        		break;
        	}
        	
        	// Refresh reloads from page 0 once a page has loaded or a GCM id exists; on a first
        	// load with no id, it retries registration when a network is available.
        	if (!firstLoad || !AppUtils.isNullOrEmpty(gcmId)) {
        		currentPage = 0;
        		requestList();
        	} else {
    			if (AppUtils.isNetworkAvailable(getApplicationContext(), true)) {
					showProgress();
					registerGcm();
				}
        	}
            break;
        case R.id.iv_chat_list:
        	if (!hasBasicLogin()) {
        		Toast.makeText(getApplicationContext(), R.string.please_login, 
        				Toast.LENGTH_LONG).show();
        		openAuthActivity();
        		break;
        	}

        	startActivity(new Intent(getApplicationContext(), 
        			BTChatListActivity.class));
            break;
        case R.id.iv_myinfo:
        	startActivityForResult(new Intent(getApplicationContext(), 
        			BTMyInfoActivity.class), 7);
            break;
        case R.id.iv_more:
        	showMoreDialog();
            break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        
		setActivity(this);
        
        database = PracticeDbHelper.getInstance(getApplicationContext());
		database.deletePersonsByTag(1);
		
		// show the renewal notice first; the session starts when it returns
		if (session.getUserId() > -1L) {
			Intent intent = new Intent(getApplicationContext(), BTSystemCmdActivity.class);
	    	intent.putExtra("sys_status", -500);
	    	startActivityForResult(intent, 14);
		} else {
			initSession();
		}
		
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.layout_ad);
        adBanner = new AdBanner(this, adLayout, session, adListener);
        
		setupList();
		
		registerReceivers();
	}
	
    @Override
	protected void onDestroy() {
    	setActivity(null);
    	
    	if (memberAdapter != null) {
        	memberAdapter.closeCursor();
        	memberAdapter = null;
        }
		
		super.onDestroy();
		
		if (adBanner != null) {
            adBanner.hideAd();
        }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			updateServiceNotice();
			updateNewBadge();
			showReviewDialog();
			
			if (adBanner != null)
				adBanner.loadAd();
		} else {
			if (adBanner != null)
				adBanner.hideAd();
		}
	}
	
}
