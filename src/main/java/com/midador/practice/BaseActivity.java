/*
 * Shared base for the app's activities. It keeps one current dialog and builds confirm prompts on
 * it, checks network and login state, and turns server error codes into toasts, the login screen
 * or a system-command screen. It also shows and hides a progress spinner. The dialog field is the
 * only dialog the activity holds: createDialog replaces it, and the listener classes dismiss it
 * through activity.dialog. Anything that reads session needs onCreate to have run first, and a
 * receiver or database set by a subclass is unregistered or closed in onDestroy.
 */
package com.midador.practice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.midador.common.AppPrefs;
import com.midador.common.EventReceiver;
import com.midador.common.PracticeDbHelper;
import com.midador.common.ProgressDialog;

public abstract class BaseActivity extends Activity {

	/**
	 * Set by subclasses; onDestroy unregisters it only when it is non-null.
	 */
	protected EventReceiver receiver;
	/**
	 * Closed and cleared in onDestroy when set.
	 */
	protected PracticeDbHelper database;
	protected AppPrefs session;

    /**
     * Each createDialog call dismisses this dialog if it is showing and then replaces the
     * reference, so listeners that dismiss activity.dialog always act on the newest dialog.
     */
    protected Dialog dialog;
    protected boolean windowFocused;
    protected ProgressDialog progressDialog;

    /**
     * Mode values for createDialog: only a mode equal to transparentMode (1) clears the window
     * background, and any other value keeps the style's default.
     */
    protected int dialogMode = 0;
    protected int transparentMode = 1;

    /**
     * If findViewById finds the parent id in the activity's layout, LayoutInflater attaches the
     * new layout to that group and returns the group; otherwise it returns the inflated root. The
     * view is not yet the dialog's content, so callers must call setContentView and show.
     */
    private View createDialog(int resId, int parent, int mode) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = new Dialog(this, R.style.NoTitleDialog);

		ViewGroup group = (ViewGroup) this.findViewById(parent);
		View view = getLayoutInflater().inflate(resId, group);

		if (mode == transparentMode) {
			ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
			dialog.getWindow().setBackgroundDrawable(transparent);
		}

		return view;
    }

    protected View inflateDialog(int resId, int parent) {
    	return createDialog(resId, parent, dialogMode);
    }

    protected View inflateDialogWithMode(int resId, int parent, int mode) {
    	return createDialog(resId, parent, mode);
    }

    /**
     * Looks up the message string resource before delegating; the title stays a resource id
     * because TextView.setText(int) resolves it.
     */
    protected void showConfirmDialogRes(int title, int msg, ConfirmAction callback) {
    	String message = this.getString(msg);
        this.showConfirmDialog(title, message, callback);
    }

    /**
     * Closes any alert popup with a broadcast first, then opens BTSystemCmdActivity with the
     * status and optional argument; its result comes back under request code 10.
     */
    protected void launchSystemCmd(int status, String arg) {
		// dismiss pop-up alert dialog
		Intent closePopup = new Intent();
		closePopup.putExtra("reason", 5);
		closePopup.addCategory(Intent.CATEGORY_DEFAULT);
		closePopup.setAction("com.midador.practice.intent.action.LCLOSEALERTPOPUP");
		sendBroadcast(closePopup);

        Intent intent = new Intent(getApplicationContext(), BTSystemCmdActivity.class);
        intent.putExtra("sys_status", status);

        // With a null argument the intent carries no sys_arg key at all.
        if (arg != null) {
        	intent.putExtra("sys_arg", arg);
        }

        startActivityForResult(intent, 10);
    }

    protected void showConfirmDialog(int title, String msg, ConfirmAction callback) {
        View view = this.inflateDialog(R.layout.dlg_confirm, R.id.dlg_confirm);

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);

        TextView messageView = (TextView) view.findViewById(R.id.tv_msg);
        messageView.setText(msg);

        Button confirmButton = (Button) view.findViewById(R.id.bt_ok);
        // Confirm dismisses the dialog before running the callback, and Cancel only dismisses it.
        confirmButton.setOnClickListener(new ConfirmClickListener(this, callback));

        Button cancelButton = (Button) view.findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new DialogDismissListener(this));

        dialog.setContentView(view);
        dialog.show();
    }

	protected boolean isWindowFocused() {
		return windowFocused;
	}

	/**
	 * Check network connection.
	 */
	protected boolean checkNetwork(boolean toast) {
		// getActiveNetworkInfo returns null when there is no default network, so both null and a
		// not-yet-connected network count as offline; the toast appears only when requested.
		Context context = getApplicationContext();

		ConnectivityManager service = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = service.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			if (toast) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
			}

			return false;
		}

		return true;
	}

	/**
	 * Check login session.
	 */
	protected boolean checkLogin(boolean toast, boolean launch) {
		// Stays false unless the network check passes and flag 2 is set; when offline,
		// checkNetwork has already shown its own toast and the login screen is never launched.
		boolean ret = false;

		if (checkNetwork(toast)) {
			if (!session.hasAuthFlag(2)) {
				if (toast) {
					Toast.makeText(getApplicationContext(), R.string.please_login, Toast.LENGTH_LONG).show();
				}

				if (launch) {
					openAuthActivity();
				}
			} else {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Handles an error code; returns false if the code is not handled.
	 */
	protected boolean handleErrorCode(int errorCode, String detail, boolean finish) {
		// Every listed code returns true and only the default branch returns false, so a caller
		// can fall back to its own handling for unknown codes.
		boolean ret = true;

		switch (errorCode) {
			// These three codes are passed on unchanged as sys_status to the system-command
			// screen.
			case -302:
			case -301:
			case -300:
				launchSystemCmd(errorCode, detail);
				break;
			// The finish flag matters only for -11, -12 and -3. Through handleError it is false,
			// so these codes only show a toast.
			case -11:
				Toast.makeText(getApplicationContext(), "Fail : -11", Toast.LENGTH_LONG).show();
				if (finish) {
					finish();
				}
				break;
			// This code, like -8, -13, -14 and -15, sends the user to the login screen after the
			// toast.
			case -9:
				Toast.makeText(getApplicationContext(), R.string.auth_token_not_match, Toast.LENGTH_LONG).show();
				openAuthActivity();
				break;
			case -8:
				Toast.makeText(getApplicationContext(), R.string.auth_no_user, Toast.LENGTH_LONG).show();
				openAuthActivity();
				break;
			case -13:
				Toast.makeText(getApplicationContext(), R.string.auth_expired_gcmid, Toast.LENGTH_LONG).show();
				openAuthActivity();
				break;
			case -12:
				Toast.makeText(getApplicationContext(), R.string.auth_unregistered_reg, Toast.LENGTH_LONG).show();
				if (finish) {
					finish();
				}
				break;
			case -3:
				Toast.makeText(getApplicationContext(), R.string.auth_user_existed, Toast.LENGTH_LONG).show();
				if (finish) {
					finish();
				}
				break;
			case -14:
				Toast.makeText(getApplicationContext(), R.string.auth_not_login_user, Toast.LENGTH_LONG).show();
				openAuthActivity();
				break;
			case -15:
				Toast.makeText(getApplicationContext(), R.string.auth_not_verified_yet, Toast.LENGTH_LONG).show();
				openAuthActivity();
				break;
			case -4:
				Toast.makeText(getApplicationContext(), R.string.auth_wrong_password, Toast.LENGTH_LONG).show();
				break;
			case -16:
				Toast.makeText(getApplicationContext(), "" + errorCode, Toast.LENGTH_LONG).show();
				break;
			default:
				ret = false;
				break;
		}

		return ret;
	}

	/**
	 * Open authentication activity.
	 */
	protected void openAuthActivity() {
		// The login result comes back under request code 2.
		Intent loginIntent = new Intent(getApplicationContext(), BTAuthActivity.class);
		loginIntent.putExtra("api_login", true);
		startActivityForResult(loginIntent, 2);
	}

	/**
	 * Sends a broadcast with the given action.
	 */
	protected void sendActionBroadcast(String action) {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(action);
		sendBroadcast(intent);
	}

	protected boolean handleError(int errorCode, String detail) {
		return handleErrorCode(errorCode, detail, false);
	}

    protected void showProgress() {
    	// Creates a spinner only when none is showing, so repeated calls don't stack spinners;
    	// hideProgress likewise does nothing when none is showing.
    	if (progressDialog == null || !progressDialog.isShowing()) {
    		progressDialog = ProgressDialog.show(this, "", "", true, false, null);
    	}
	}

    protected void hideProgress() {
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
	}

    /**
     * Both checks require stored credentials and differ only in the flag (1 or 2); checkLogin
     * tests flag 2 without looking at credentials.
     */
    protected boolean hasBasicLogin() {
    	return !session.getCredentials().isEmpty() && session.hasAuthFlag(1);
    }

    protected boolean hasFullLogin() {
    	return !session.getCredentials().isEmpty() && session.hasAuthFlag(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // session is first set here, so checkLogin, the hasLogin checks and any listener that
        // reads session depend on this having run.
        session = AppPrefs.getInstance(getApplicationContext());
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
        	unregisterReceiver(receiver);
        }

        if (database != null) {
            database.close();
            // Cleared so a later null check treats the helper as already closed.
            database = null;
        }
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isWindowFocused reports the last state received here, which is false until the first
		// callback.
		windowFocused = hasFocus;
	}

}
