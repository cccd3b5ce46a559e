/*
 * Keeps the app's settings in a private SharedPreferences file named "Prefs", with an in-memory
 * cache in front of many of the values. Getters fill their field from storage on first use, with
 * -1 or null meaning "not loaded yet". Setters write through with commit() and then update the
 * field. The session id, push key, retry count and latest version live only in memory. clear()
 * wipes the file and sets each cache back to its starting value, so later reads fall through to
 * defaults.
 */
package com.midador.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {
    private static AppPrefs instance = null;
    /**
     * Static and reassigned by every constructor call, so building an AppPrefs directly also swaps
     * the store that the shared instance reads.
     */
    private static SharedPreferences prefs;

    /**
     * -1 means "rrts" has not been read yet; -2 is written through setRrTimestamp unchanged and
     * switches retry counting off.
     */
    private long rrTimestamp = -1;
    /**
     * Bit masks keyed by appId bits; -1 means not yet read from "authflag" or "vflag".
     */
    private int authFlags = -1;
    private int validationFlags = -1;
    private String ringtone;
    private String sessionId;
    /**
     * A null credentials value means it has not yet been decoded from "CREDS"; null username or
     * password means it has not yet been split from credentials.
     */
    private String credentials, username, password, pushKey;
    private int retryCount;
    private long notiTimestamp = -1;
    private TargetingInfo targeting = null;
    private ArrayList nativeLanguages = null, targetLanguages = null;
    private int version = -1;
    private int latestVersion = 1;
    private int pendingFlag = -1;

    public AppPrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    /**
     * The context is used only on the first call, which builds the shared instance; later calls
     * return that instance and ignore their argument.
     */
    public static final AppPrefs getInstance(Context ctx) {
        initInstance(ctx);
        return AppPrefs.instance;
    }

    private static void initInstance(Context ctx) {
        if (AppPrefs.instance == null) {
            AppPrefs.instance = new AppPrefs(ctx);
        }
    }

    /**
     * Returns null for null or empty input and for text that fails to parse as a JSON array;
     * otherwise returns one string per element, e.g. ["en","fr"] gives a two-item list.
     */
    private ArrayList parseList(String langs) {
        ArrayList arr = null;
        if (!AppUtils.isNullOrEmpty(langs)) {
            try {
                ArrayList parsed = new ArrayList();
                JSONArray jsArray = new JSONArray(langs);
                int len = jsArray.length();
                for (int i=0; i<len; i++) {
                    String language = jsArray.getString(i);
                    parsed.add(language);
                }
                arr = parsed;
            } catch (JSONException e) {
                Log.e("Prefs", "parse langs : " + e.toString());
            }
        }
        return arr;
    }

    private void saveRrpc(int rrpc) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rrpc", rrpc);
        editor.commit();
    }

    /**
     * Reads "authflag" once, defaulting to 0, then serves the cached mask until clear() resets it
     * to -1.
     */
    private int loadAuthFlags(int appId) {
        if (authFlags == -1) {
            authFlags = prefs.getInt("authflag", 0);
        }
        return authFlags;
    }

    /**
     * Not cached, and it defaults to 1, so the first reminder delay is one day.
     */
    private int loadRrpc() {
        return prefs.getInt("rrpc", 1);
    }

    private int loadValidationFlags(int appId) {
        if (validationFlags == -1) {
            validationFlags = prefs.getInt("vflag", 0);
        }
        return validationFlags;
    }

    private long loadNotiTime() {
        if (notiTimestamp == -1) {
            notiTimestamp = prefs.getLong("noti", 0L);
        }
        return notiTimestamp;
    }

    public void clear() { // SharedPreferences.clear() removes everything
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        // Credentials and password become empty rather than null, so their getters return ""
        // straight away instead of rereading storage, while a null username is split again from
        // that empty string.
        username = null;
        password = "";
        credentials = "";
        validationFlags = -1;
        notiTimestamp = -1;
        ringtone = null;
        latestVersion = 1;
        version = -1;
        authFlags = -1;
        pendingFlag = -1;
        targeting = null;
        nativeLanguages = null;
        targetLanguages = null;
        sessionId = null;
        pushKey = null;
        rrTimestamp = -1;
        retryCount = 0;
    }

    public void disableDrn() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("drn", false);
        editor.commit();
    }

    public void disableDgn() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dgn", false);
        editor.commit();
    }

    public void setAlertSound(int soundType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("asound", soundType);
        editor.commit();
    }

    /**
     * Treats appId as a bit and flips it with XOR only when its current state differs from flag.
     * Example: mask 5, appId 4, flag false gives 5&4=4, so 5^4=1 is saved; with flag true nothing
     * is written.
     */
    public void setAuthFlag(int appId, boolean flag) {
        authFlags = loadAuthFlags(appId);
        int setFlags = authFlags & appId;
        if ((setFlags == 0 && flag) || (setFlags > 0 && !flag)) { // save if there is a change
            authFlags = authFlags ^ appId;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("authflag", authFlags);
            editor.commit();
        }
    }

    /**
     * List type 0 selects the native list, any other value the target list. The raw string is stored
     * only if it parsed.
     */
    public void setLanguageList(int listType, String languages) {
        ArrayList arr = parseList(languages);
        if (arr != null) {
            String key = null;
            if (listType == 0) {
                nativeLanguages = arr;
                key = "nls";
            } else {
                targetLanguages = arr;
                key = "tls";
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, languages);
            editor.commit();
        }
    }

    /**
     * Unless the value is -2, moves the stored time forward by a delay in days that doubles on
     * each call (1, 2, 4, 8, 16) and stops growing at 16. Example: with rrpc 4, 8 is saved and the
     * timestamp gains 4*86400000 ms.
     */
    public void setRrTimestamp(long timestamp) {
        rrTimestamp = timestamp;
        if (timestamp != -2L) {
            int rrPrevCount = loadRrpc();
            if (rrPrevCount < 16) {
                saveRrpc(rrPrevCount * 2);
            }
            // min() keeps the delay at 16 days even if a larger count is already stored.
            rrTimestamp += Math.min(16, rrPrevCount) * 86400000L;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("rrts", rrTimestamp);
        editor.commit();
    }

    /**
     * Writes the fields as JSON under "cat" using the keys that getTargeting reads back, then
     * caches the same object reference, so later changes to the caller's object show up in the
     * cache.
     */
    public void setTargeting(TargetingInfo targeting) {
        JSONObject jsObj = new JSONObject();
        AppUtils.putJsonValue(jsObj, "country", targeting.country);
        AppUtils.putJsonValue(jsObj, "sex", targeting.sex);
        AppUtils.putJsonValue(jsObj, "yob", targeting.yearOfBirth);
        AppUtils.putJsonValue(jsObj, "nl", targeting.nativeLanguage);
        AppUtils.putJsonValue(jsObj, "tl", targeting.targetLanguage);

        String jsStr = jsObj.toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cat", jsStr);
        editor.commit();
        this.targeting = targeting;
    }

    /**
     * Stored under "pf0" and not cached; getProfile parses it again on every call.
     */
    public void setProfile(UserProfile profile) {
        JSONObject jsObj = new JSONObject();
        AppUtils.putJsonValue(jsObj, "email", profile.email);
        AppUtils.putJsonValue(jsObj, "country", profile.country);
        AppUtils.putJsonValue(jsObj, "sex", profile.sex);
        AppUtils.putJsonValue(jsObj, "yob", profile.yearOfBirth);

        String jsStr = jsObj.toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pf0", jsStr);
        editor.commit();
    }

    /**
     * Memory only; it is lost when the process ends and cleared by clear().
     */
    public void setSessionId(String sid) {
        sessionId = sid;
    }

    /**
     * Sets the cached username and password to null so they are split again from the new
     * credentials. If either part is empty, "" is stored. Otherwise the pair is joined with ':'
     * and passed through AppUtils.encodeString; the cache keeps the joined form and getCredentials
     * decodes the stored form.
     */
    public void saveCredentials(String username, String password) {
        this.username = this.password = null;
        String encrypted = "";
        if (AppUtils.isNullOrEmpty(username) || AppUtils.isNullOrEmpty(password)) {
            credentials = "";
        } else {
            credentials = username + ":" + password;
            encrypted = AppUtils.encodeString(credentials);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CREDS", encrypted);
        editor.commit();
    }

    public String getPushKey() {
        return pushKey;
    }

    public void setValidationFlag(int appId, boolean flag) {
        validationFlags = loadValidationFlags(appId);
        int setFlags = validationFlags & appId;
        if ((setFlags == 0 && flag) || (setFlags > 0 && !flag)) { // save if there is a change
            validationFlags = validationFlags ^ appId;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("vflag", validationFlags);
            editor.commit();
        }
    }

    /**
     * Only moves the time forward. When the new time falls within seven days (604800000 ms) before
     * the current clock, or anywhere after it, validation bit 1 is set before "noti" is written.
     */
    public void setNotiTime(long currentTime) {
        notiTimestamp = loadNotiTime();
        if (notiTimestamp < currentTime) { // save if there is a change
            notiTimestamp = currentTime;
            if (notiTimestamp + 604800000L > System.currentTimeMillis()) {
                setValidationFlag(1, true);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("noti", notiTimestamp);
            editor.commit();
        }
    }

    public void setPushKey(String key) {
        this.pushKey = key;
    }

    public boolean hasAuthFlag(int appId) {
        authFlags = loadAuthFlags(appId);
        return (authFlags & appId) > 0;
    }

    /**
     * A stored 0 means no reminder was ever scheduled, so the first call schedules one through
     * setRrTimestamp(now). On a fresh install this returns now plus one day and leaves rrpc at 2.
     */
    public long getRrTimestamp() {
        if (rrTimestamp == -1) {
            rrTimestamp = prefs.getLong("rrts", 0L);
        }
        if (rrTimestamp == 0) {
            setRrTimestamp(System.currentTimeMillis());
        }
        return rrTimestamp;
    }

    /**
     * Replaces the whole mask, not one bit; the argument is also what gets passed to the loader.
     */
    public void setAuthFlags(int flag) {
        authFlags = loadAuthFlags(flag);
        if (authFlags != flag) {
            authFlags = flag;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("authflag", authFlags);
            editor.commit();
        }
    }

    public void setSenderName(String str) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sname", str);
        editor.commit();
    }

    /**
     * A review time of -2 (the app was rated) turns retry counting off, so this reports 0. The
     * count lives only in memory and is never persisted.
     */
    public int getRetryCount() {
        if (getRrTimestamp() == -2L) {
            return 0;
        }
        return retryCount;
    }

    /**
     * Caches the parsed list per type. An empty or unparsable stored string caches null, so the
     * next call reads storage again.
     */
    public ArrayList getLanguageList(int listType) {
        String key = null;
        if (listType == 0) {
            if (nativeLanguages != null) {
                return nativeLanguages;
            }
            key = "nls";
        } else {
            if (targetLanguages != null) {
                return targetLanguages;
            }
            key = "tls";
        }
        String langs = prefs.getString(key, "");
        ArrayList arr = parseList(langs);
        if (listType == 0) {
            nativeLanguages = arr;
        } else {
            targetLanguages = arr;
        }
        return arr;
    }

    public void setGreeting(String greeting) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("grt", greeting);
        editor.commit();
    }

    /**
     * Counts in memory only, and skips counting only when the stored rrpc equals -2.
     */
    public void incrementRetryCount() {
        if (loadRrpc() != -2) {
            retryCount++;
        }
    }

    public void setVersion(int version) {
        this.version = version;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ver", version);
        editor.commit();
    }

    public void setGcmId(String regId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcmid", regId);
        editor.commit();
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Memory only; it starts at 1 and clear() puts it back to 1.
     */
    public void setLatestVersion(int versionCode) {
        latestVersion = versionCode;
    }

    /**
     * Stored under "ring" and cached in the field.
     */
    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ring", this.ringtone);
        editor.commit();
    }

    /**
     * Read-only here; returns -1 when no "uid" is stored.
     */
    public long getUserId() {
        return prefs.getLong("uid", -1);
    }

    public boolean hasValidationFlag(int appId) {
        validationFlags = loadValidationFlags(appId);
        return (validationFlags & appId) > 0;
    }

    /**
     * The defaults apply until a setter writes a value: 7 for the sound, and true for the "drn"
     * and "dgn" switches, which the disable methods set to false until clear() removes them.
     */
    public int getAlertSound() {
        return prefs.getInt("asound", 7);
    }

    public boolean isDrnEnabled() {
        return prefs.getBoolean("drn", true);
    }

    public boolean isDgnEnabled() {
        return prefs.getBoolean("dgn", true);
    }

    /**
     * Loads and decodes once. An empty stored value stays "" and is not passed to decodeString.
     */
    public String getCredentials() {
        if (credentials == null) {
            credentials = prefs.getString("CREDS", "");
            if (credentials.length() > 0) {
                credentials = AppUtils.decodeString(credentials);
            }
        }
        return credentials;
    }

    public String getUsername() {
        if (username == null) {
            String credentials = getCredentials();
            if (AppUtils.isNullOrEmpty(credentials)) {
                username = "";
            } else {
                // The username is the text before the first ':', e.g. "ann:pa:ss" gives "ann".
                String[] tokens = credentials.split(":");
                if (tokens.length > 0) {
                    username = tokens[0];
                } else {
                    username = "";
                }
            }
        }
        return username;
    }

    public String getPassword() {
        if (password == null) {
            String credentials = getCredentials();
            if (credentials == null || credentials.length() == 0) {
                password = "";
            } else {
                // the password itself may contain ':'
                String[] tokens = credentials.split(":", 2);
                // With a limit of 2 the split stops at the first ':', e.g. "ann:pa:ss" gives
                // ["ann", "pa:ss"], so the password is "pa:ss".
                if (tokens.length > 1) {
                    password = tokens[1];
                } else {
                    password = "";
                }
            }
        }
        return password;
    }

    /**
     * Returns a new object on each call. If nothing is stored, or the JSON is malformed, or any of
     * the four keys is missing, the JSONException is logged and an empty UserProfile with null
     * fields is returned.
     */
    public UserProfile getProfile() {
        UserProfile profile;
        String jsStr = prefs.getString("pf0", "");
        if (jsStr.length() > 0) {
            try {
                profile = new UserProfile();
                JSONObject jsObj = new JSONObject(jsStr);
                profile.email = jsObj.getString("email");
                profile.country = jsObj.getString("country");
                profile.sex = jsObj.getString("sex");
                profile.yearOfBirth = jsObj.getString("yob");
                return profile;
            } catch (JSONException e) {
                Log.e("Prefs", "getProfile : " + e.toString());
            }
        }
        profile = new UserProfile();
        return profile;
    }

    public String getSenderName() {
        return prefs.getString("sname", "");
    }

    public String getGreeting() {
        return prefs.getString("grt", "");
    }

    /**
     * Returns the cached object if there is one, and null when nothing is stored. Unlike
     * getProfile, malformed JSON or a missing key is rethrown as a RuntimeException, and a
     * successful parse fills the cache.
     */
    public TargetingInfo getTargeting() {
        TargetingInfo catObj = targeting;
        if (catObj != null) {
            return catObj;
        }

        String jsStr = prefs.getString("cat", "");
        if (jsStr.length() == 0) {
            return null;
        }

        try {
            catObj = new TargetingInfo();
            JSONObject jsObj = new JSONObject(jsStr);
            catObj.country = jsObj.getString("country");
            catObj.sex = jsObj.getString("sex");
            catObj.yearOfBirth = jsObj.getString("yob");
            catObj.nativeLanguage = jsObj.getString("nl");
            catObj.targetLanguage = jsObj.getString("tl");
            targeting = catObj;
            return catObj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads "ver" once, defaulting to 0; -1 means not yet loaded.
     */
    public int getVersion() {
        if (version == -1) {
            version = prefs.getInt("ver", 0);
        }
        return version;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public String getGcmId() {
        return prefs.getString("gcmid", "");
    }
}
