/*
 * Runs request objects for commands sent through startService. onCreate sets up the session prefs
 * and the shared database helper, and onStartCommand reads the "svc_cmd" extra. dispatchCommand
 * then builds the matching request with the application context, the database helper and the
 * original intent, and calls start on it. Binding is not supported, since onBind returns null.
 */
package com.midador.practice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.midador.request.LoginRequest;
import com.midador.request.MainListRequest;
import com.midador.request.MemberRequest;
import com.midador.request.MyInfoRequest;
import com.midador.request.RateListRequest;
import com.midador.request.RateRequest;
import com.midador.request.RegRequest;
import com.midador.request.SendMsgRequest;
import com.midador.request.SetStatusRequest;
import com.midador.request.UnRegRequest;
import com.midador.common.AppPrefs;
import com.midador.common.PracticeDbHelper;

public class BTService extends Service {
	private AppPrefs session;
	private PracticeDbHelper database;
	private ServiceReceiver receiver;

	private void init() {
	}
	
	/**
	 * Dispatches a service command to its request handler.
	 */
	private void dispatchCommand(int command, Intent intent) {
		// Unknown codes are ignored, including the -1 used when "svc_cmd" is missing.
		switch (command) {
		case 100:
			// Each request receives the full intent, so request-specific extras travel with it.
			new LoginRequest(getApplicationContext(), database, intent).start();
			break;
		case 101:
			new RegRequest(getApplicationContext(), database, intent).start();
			break;
		case 102:
			new MainListRequest(getApplicationContext(), database, intent).start();
			break;
		case 108:
			new MemberRequest(getApplicationContext(), database, intent).start();
			break;
		case 116:
			new UnRegRequest(getApplicationContext(), database, intent).start();
			break;
		case 121:
			new MyInfoRequest(getApplicationContext(), database, intent).start();
			break;
		case 122:
			new SetStatusRequest(getApplicationContext(), database, intent).start();
			break;
		case 124:
			new RateRequest(getApplicationContext(), database, intent).start();
			break;
		case 125:
			new RateListRequest(getApplicationContext(), database, intent).start();
			break;
		case 126:
			new SendMsgRequest(getApplicationContext(), database, intent).start();
			break;
		default:
			break;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		session = AppPrefs.getInstance(getApplicationContext());
		database = PracticeDbHelper.getInstance(getApplicationContext());
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * Called when this service is started by startService().
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may pass a null intent when it restarts the service; in that case nothing is
		// dispatched.
		if (intent != null) {
			final int command = intent.getIntExtra("svc_cmd", -1);
			dispatchCommand(command, intent);
		}
		// The return value comes from the base Service implementation, which decides the restart
		// behaviour.
		return super.onStartCommand(intent, flags, startId);
	}

}
