/*
 * Registers the device with Google Cloud Messaging off the main thread, then either continues or
 * ends BTAuthActivity. The background step writes the id into the activity's gcmId field and
 * returns an error text that is empty on success. Back on the main thread, a non-empty text is
 * shown as a toast. The next step is chosen by whether gcmId was set, not by that text.
 */
package com.midador.practice;

import android.os.AsyncTask;
import android.widget.Toast;

import com.midador.common.AppUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class AuthTask extends AsyncTask<Void, Void, String> {
	
    final BTAuthActivity authActivity;
    
    AuthTask(BTAuthActivity activity) {
    	authActivity = activity;
    }
    
    protected String fetchRegistrationId(Void... params) {
        String msg = "";
        try {
        	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(
        			authActivity.getApplicationContext());
        	authActivity.gcmId = gcm.register(AppUtils.getProjectNumber());

            return msg;
        } catch (IOException ex) {
        	String errMsg = ex.getMessage();
        	// The message SERVICE_NOT_AVAILABLE gets the localized unknownhost text; any other
        	// failure shows its raw message.
        	if ("SERVICE_NOT_AVAILABLE".equals(errMsg))
        		msg = authActivity.getString(R.string.unknownhost);
        	else
        		msg = "Error :" + errMsg;
        }
        
        return msg;
    }
    
    protected void showResult(String errMessage) {
    	if (!AppUtils.isNullOrEmpty(errMessage)) {
	        Toast.makeText(authActivity.getApplicationContext(), errMessage, 
	        		Toast.LENGTH_LONG).show();
    	}
        
        if (AppUtils.isNullOrEmpty(authActivity.gcmId)) {
        	authActivity.hideProgress();
        	authActivity.finish();
        } else {
        	authActivity.session.setGcmId(authActivity.gcmId);
        	authActivity.sendAuthRequest(101);
        }
    }
    
    @Override
    protected String doInBackground(Void... params) {
    	return fetchRegistrationId(params);
    }

    @Override
    protected void onPostExecute(String msg) {
    	showResult(msg);
    }

}
