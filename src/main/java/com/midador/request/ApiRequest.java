/*
 * Base class for server calls that POST a form and report the outcome as a broadcast Intent. A
 * subclass sets url, params and actionName, implements runRequest to run on the worker thread, and
 * supplies onParseJson and onFillIntent. execute performs the POST and parses the reply. start
 * posts a timeout message to RequestHandler and runs RequestTask on a new thread. Whichever path
 * broadcasts first goes through buildIntent, which calls cancel so the other path stays silent.
 * resultCode ends up as the server's rc, an HTTP status, -1, -202 on timeout or -203 on connect
 * failure.
 */
package com.midador.request;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.midador.common.AppPrefs;
import com.midador.common.AppUtils;
import com.midador.common.HttpResult;
import com.midador.common.PracticeDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {
    protected String logTag = "";
    protected String actionName;

    protected Context context;
    protected AppPrefs settings;
    protected PracticeDbHelper dbHelper;

    protected String deviceId;
    protected int versionCode;

    /**
     * Stays -1 until a result arrives. A failed body read or unparseable JSON also leaves or sets
     * -1.
     */
    protected int resultCode = -1;
    /**
     * Set only from a reply with a non-zero rc that carries sys_arg, and broadcast as the sys_arg
     * extra.
     */
    protected String systemArg;
    /**
     * Set by cancel, which buildIntent also calls. It is checked by the worker before and after
     * the POST and by the timeout handler.
     */
    protected boolean cancelled = false;

    protected RequestHandler handler;

    protected String url = null;
    protected List<NameValuePair> params = new ArrayList<NameValuePair>();

    protected DefaultHttpClient httpClient = null;
    protected abstract boolean runRequest();
    protected abstract void onParseJson(JSONObject jobj);
    protected abstract void onFillIntent(Intent intent);

    /**
     * How long RequestHandler waits before broadcasting -202. This is separate from the 4 s
     * connect and 6 s read limits in createClient.
     */
    protected int timeoutMs = 30000;


    public ApiRequest(Context context, PracticeDbHelper dbHelper)
    {
        setup(context, dbHelper, true);
    }

    public ApiRequest(Context context, PracticeDbHelper dbHelper, boolean useHandler)
    {
        setup(context, dbHelper, useHandler);
    }

    private String readStream(InputStream is) {
        if (is != null) {
            try {
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                while(true) {
                    // read returns a byte count, or -1 at end of stream.
                    int b = is.read(buf);
                    if (b == -1)
                        break;
                    s.write(buf, 0, b);
                }
                // Decodes using the platform default charset.
                return s.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void setup(Context context, PracticeDbHelper dbHelper, boolean useHandler)
    {
        this.context = context;
        this.settings = AppPrefs.getInstance(context);
        this.dbHelper = dbHelper;

        // ANDROID_ID, which addDeviceParams sends as device_id.
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.versionCode = this.settings.getVersion();

        createClient();

        if (useHandler)
            handler = new RequestHandler(this);
    }

    private void addTimezone()
    {
        TimeZone tz = TimeZone.getDefault();
        // Raw offset in milliseconds, without daylight saving; for example, UTC+2 gives 7200000.
        this.params.add(new BasicNameValuePair("tzoffset", String.valueOf(tz.getRawOffset())));
    }

    /**
     * Never throws. Unknown host, refused connection and connect timeout give -203. A read timeout
     * or any other error leaves -1, as does a 200 whose body could not be read. Otherwise status
     * is the HTTP code, and body is set for 200.
     */
    protected HttpResult postForm(final String url, final List<NameValuePair> params)
    {
        HttpResult hr = new HttpResult();
        hr.status = -1;

        HttpPost post = new HttpPost(url);
        try
        {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));


            HttpResponse res = httpClient.execute(post);
            hr.status = res.getStatusLine().getStatusCode();

            // A non-200 status is returned as is, without reading the body.
            if (hr.status == 200) {
                HttpEntity entity = res.getEntity();
                if (entity != null) {
                    hr.body = readStream(entity.getContent());
                }
                // Also covers a 200 that has no entity.
                if (hr.body == null)
                    hr.status = -1;
            }
        } catch(UnknownHostException e) {
            Log.w(this.logTag, "UnknownHostException");
            hr.status = -203;
        } catch(HttpHostConnectException e) {
            Log.w(this.logTag, "HttpHostConnectException");
            hr.status = -203;
        } catch(ConnectTimeoutException e) {
            Log.w(this.logTag, "ConnectTimeoutException");
            hr.status = -203;
        } catch(Exception e) {
            Log.w("", e.toString());
        }

        return hr;
    }

    protected void parseResponse(String data)
    {

        try
        {
            JSONObject jobj = new JSONObject(data);

            // getInt throws JSONException when rc is missing or not a number, and the catch turns
            // that into -1.
            this.resultCode = jobj.getInt("rc");

            if (this.resultCode == 0) {
                onParseJson(jobj);
            } else {
                // Non-zero codes that AppUtils treats as errors clear auth flag 2, except for the
                // request whose logTag is ReqUnReg.
                if (AppUtils.isErrorCode(this.resultCode)) {
                    if (!this.logTag.equals("ReqUnReg")) {
                        this.settings.setAuthFlag(2, false);
                    }
                }

                if (!jobj.isNull("sys_arg")) {
                    this.systemArg = jobj.getString("sys_arg");
                }
            }

            // Runs for both success and error replies, so cdata settings are applied either way.
            // It is skipped only when parsing fails earlier.
            applyConfig(jobj);
        }
        catch(JSONException e) {
            e.printStackTrace();
            this.resultCode = -1;
        }
    }

    protected void applyConfig(JSONObject jobj)
    {
        if (this.settings == null || jobj == null) return;

        try
        {
            JSONObject cdata;

            // Each key is applied only when present and non-null. A value of the wrong type
            // throws, and the keys after it are skipped.
            if (!jobj.isNull("cdata")) {
                cdata = jobj.getJSONObject("cdata");

                if (!cdata.isNull("flags")) {
                    int flags = cdata.getInt("flags");

                    // For example, flags 6 sets validation flag 256 and flags 4 clears it;
                    // AdBanner.loadAd checks that flag.
                    this.settings.setValidationFlag(256, (flags & 2) == 2);
                }

                if (!cdata.isNull("vc")) {
                    this.settings.setLatestVersion(cdata.getInt("vc"));
                }

                if (!cdata.isNull("noti")) {
                    this.settings.setNotiTime(cdata.getLong("noti"));
                }

                if (!cdata.isNull("pk")) {
                    this.settings.setSessionId(cdata.getString("pk"));
                }

                if (!cdata.isNull("svk")) {
                    this.settings.setPushKey(cdata.getString("svk"));
                }
            }
        }
        catch (JSONException e) {
            Log.e("BTRequest", e.toString());
        }
    }

    public void start() {

        if (handler != null) {
            // Message 1 is the timeout. RequestHandler turns it into -202 unless cancel removes it
            // first.
            handler.sendEmptyMessageDelayed(1, timeoutMs);
        }
        new Thread(new RequestTask(this)).start();
    }


    protected void createClient()
    {
        BasicHttpParams httpParams = new BasicHttpParams();
        // A 4 s connect limit and a 6 s limit between reads. Both trip well before the 30 s
        // overall timeout, giving -203 or -1.
        HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
        HttpConnectionParams.setSoTimeout(httpParams, 6000);

        this.httpClient = new DefaultHttpClient(httpParams);
    }

    protected void addAuthParams()
    {
        // Stored credentials go first, followed by the timezone, device ID and version code.
        params.add(new BasicNameValuePair("rid", settings.getUsername()));
        params.add(new BasicNameValuePair("token", settings.getPassword()));
        addDeviceParams();
    }

    protected void addDeviceParams()
    {
        addTimezone();
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("vcode", String.valueOf(versionCode)));
    }

    protected Intent buildIntent()
    {
        // Cancelling first removes the pending timeout. The other path, worker or handler, then
        // sees cancelled and does not broadcast a second time.
        this.cancel();

        // Without an actionName, nothing is broadcast.
        if (this.actionName != null) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(this.actionName);
            intent.putExtra("rc", resultCode);

            if (this.systemArg != null)
                intent.putExtra("sys_arg", this.systemArg);

            return intent;
        }

        return null;
    }

    protected void broadcastResult()
    {
        Intent intent = buildIntent();
        if (intent != null) {
            // The subclass adds its extras after rc and sys_arg are in place.
            onFillIntent(intent);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns true only when a 200 reply was parsed and the request was not cancelled meanwhile.
     * That includes replies with a non-zero rc, so callers must check resultCode. Any other status
     * is copied into resultCode.
     */
    protected boolean execute()
    {
        boolean result = false;

        if (cancelled == false) {
            if (url == null) {
                // The url must be set before the worker runs; this exception surfaces on the
                // worker thread.
                throw new RuntimeException("No Url");
            }

            HttpResult hr = postForm(url, params);

            // A timeout broadcast during the POST has already set cancelled, so a late reply is
            // dropped.
            if (cancelled == false) {
                if (hr.status != 200) {
                    resultCode = hr.status;
                } else {
                    parseResponse(hr.body);
                    result = !cancelled;
                }
            }

        }

        return result;
    }

    public void cancel() {
        // Removing the pending timeout stops RequestHandler from broadcasting -202 after a normal
        // result.
        if (handler != null)
            handler.removeMessages(1);
        cancelled = true;
    }

}
