/*
 * Registers for GCM off the main thread and handles the outcome back on it. doInBackground stores
 * the token in activity.gcmId and returns an error message; onPostExecute then either saves the
 * token and starts member loading, or shows the message and closes MainActivity.
 */
package com.midador.practice;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import com.midador.common.AppUtils;

class RegistrationTask extends AsyncTask<Void, Void, String> {
    final MainActivity activity;

    RegistrationTask(final MainActivity activity){
        this.activity = activity;
    }

    protected String fetchToken(Void[] params) {
        // failmsg keeps its initial value unless register throws IOException; handleResult decides
        // success from gcmId, not from this value.
        String failmsg = "";
        try {
            com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(activity.getApplicationContext());
            activity.gcmId = gcm.register(AppUtils.getProjectNumber());
        }
        catch(IOException e) {
            failmsg = e.getMessage();
            // A SERVICE_NOT_AVAILABLE message is swapped for the app's unknownhost string
            // resource, and any other message gets an "Error :" prefix.
            if("SERVICE_NOT_AVAILABLE".equals(failmsg)) {
                failmsg = activity.getString(R.string.unknownhost);
            }
            else {
                failmsg = "Error :" + failmsg;
            }
        }

        return failmsg;
    }

    protected void handleResult(String result) {
        if(!AppUtils.isNullOrEmpty(activity.gcmId)) {
            activity.session.setGcmId(activity.gcmId);	//	토큰을 등록한다.
            activity.startMemberLoad(true);
        }
        else {
            if(!AppUtils.isNullOrEmpty(result)) Toast.makeText(activity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
            activity.hideProgress();
            activity.finish();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchToken(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }
}
