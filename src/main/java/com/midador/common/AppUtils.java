/*
 * Static helpers for a chat client. They parse user records from JSON into ChatMessage objects and
 * store them through PracticeDbHelper. They build server paths from Base64 byte constants, which
 * are decoded by XOR with their own final byte, and they reversibly transform remote ids with a
 * seed byte taken from the id. The rest formats relative times, shows toasts and a single
 * new-message notification, checks connectivity, reads package version data and maps error and tag
 * codes to flags and icons. The only state is the static final byte constants, which
 * getDecodedText reads.
 */
package com.midador.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.widget.Toast;

import com.midador.practice.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	static final byte[] encodedBlobA = {65, 82, 48, 100, 71, 82, 112, 84, 82, 107, 89, 100, 68, 66, 111, 100, 82, 65, 115, 98, 67, 65, 65, 72, 72, 81, 65, 72, 68, 108, 116, 72, 67, 66, 107, 90, 71, 104, 107, 71, 72, 85, 99, 75, 66, 103, 82, 71, 71, 82, 115, 73, 67, 104, 48, 65, 67, 103, 120, 71, 71, 82, 115, 73, 67, 104, 48, 65, 67, 103, 119, 50, 67, 66, 108, 112};

	/**
	 * ASCII codes of Base64 text: getDecodedText wraps the array in a String, and decodeString
	 * Base64-decodes it and XORs every decoded byte except the last with that last byte.
	 */
	static final byte[] encodedSlot1 = {65, 82, 48, 100, 71, 82, 112, 84, 82, 107, 89, 76, 71, 119, 103, 65, 66, 120, 48, 65, 66, 119, 53, 97, 82, 119, 103, 90, 71, 82, 111, 90, 66, 104, 49, 72, 67, 103, 89, 69, 82, 104, 107, 98, 67, 65, 111, 100, 65, 65, 111, 77, 82, 104, 107, 98, 67, 65, 111, 100, 65, 65, 111, 77, 78, 103, 103, 90, 97, 81, 61, 61};

	static final byte[] encodedSlot6 = {69, 120, 119, 66, 66, 82, 100, 121};

	static final byte[] encodedSlot16 = {70, 103, 69, 85, 67, 120, 89, 81, 79, 119, 77, 78, 90, 65, 61, 61};

	static final byte[] encodedSlot3 = {65, 103, 69, 74, 66, 50, 52, 61};

	static final byte[] encodedSlot8 = {70, 119, 81, 82, 90, 81, 61, 61};

	static final byte[] encodedSlot2 = {65, 66, 99, 86, 71, 119, 69, 71, 70, 51, 73, 61};

	static final byte[] encodedBlobH = {72, 119, 103, 100, 65, 104, 56, 90, 77, 104, 52, 100, 68, 71, 48, 61};
	static final byte[] encodedBlobI = {65, 82, 89, 65, 70, 103, 99, 115, 65, 66, 90, 122};

	static final byte[] encodedSlot9 = {71, 119, 48, 71, 68, 68, 99, 99, 66, 122, 99, 76, 97, 65, 61, 61};

	static final byte[] encodedBlobK = {70, 66, 89, 72, 76, 65, 65, 71, 69, 82, 107, 87, 69, 65, 100, 122};

	static final byte[] encodedSlot10 = {66, 120, 119, 65, 70, 120, 85, 98, 65, 81, 89, 88, 99, 103, 61, 61};

	static final byte[] encodedBlobM = {70, 66, 89, 72, 76, 65, 89, 65, 70, 103, 69, 115, 65, 66, 90, 122};

	static final byte[] encodedSlot5 = {65, 104, 89, 119, 66, 103, 69, 74, 98, 119, 61, 61};

	static final byte[] encodedSlot4 = {69, 120, 69, 65, 75, 120, 107, 86, 72, 82, 111, 89, 72, 81, 100, 48};

	static final byte[] encodedSlot25 = {68, 65, 115, 77, 69, 81, 119, 69, 69, 87, 85, 61};

	static final byte[] encodedSlot13 = {65, 66, 89, 72, 76, 65, 89, 65, 70, 103, 69, 115, 65, 65, 99, 83, 66, 119, 90, 122};

	static final byte[] encodedSlot7 = {67, 81, 73, 73, 77, 119, 56, 78, 65, 71, 119, 61};

	static final byte[] encodedSlot14 = {66, 104, 85, 65, 69, 83, 115, 89, 72, 81, 100, 48};

    public static int getCurrentYear()
    {
    	// Uses the calendar for the default time zone and locale, so the year can differ from UTC
    	// around New Year.
    	Calendar cal = Calendar.getInstance();
    	
    	return cal.get(Calendar.YEAR);
    }

	/**
	 * Returns the length of "list", which counts the caller's own entry and entries that failed to
	 * parse, not the number inserted. A missing "list" key throws inside the try and yields 0.
	 */
	public static int storeUsersExcept(JSONObject json, String except_uid, PracticeDbHelper dbHelper)
	{
		int nu = 0;
		try {
			JSONArray ja = json.getJSONArray("list");
			if (ja != null) {
				nu = ja.length();
			}

			ChatMessage p = null;
			ArrayList<ChatMessage> arrP = null;
			
			if (nu > 0) {
				// The list is created only when there are entries, which is why the insert step
				// checks for null.
				arrP = new ArrayList<ChatMessage>();
			}

			for (int i = 0; i < nu; i++) {

				JSONObject cj = ja.getJSONObject(i);
				
				// ignore own uid
				if (cj.getString("id").equals(except_uid)) {
					continue;
				}

				p = parseUser(cj);

				if (p != null) {
					arrP.add(p);
				}

			}
			
			// Inserting starts only after the whole array has parsed, so a JSONException part-way
			// through leaves the database untouched while nu still holds the full length.
			if (arrP != null && arrP.size() > 0) {
				for (ChatMessage person: arrP) {
					dbHelper.insertPerson(person, 1);
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		
		return nu;
	}

	/**
	 * Parse user
	 * @param d user data
	 * @return parsed user, or null on error
	 */
	public static ChatMessage parseUser(JSONObject d) {
		
		// Any missing key or wrong type makes the whole result null rather than a partly filled
		// object.
		ChatMessage person = null;
		
		try {

			person = new ChatMessage();
			
			person.rui = AppUtils.encodeObfuscated(d.getString("id"));
			
			person.screenName = d.getString("sname");
			
			if (person.screenName == null) person.screenName = "";
			
			person.country = d.getString("country");
			
			person.sex = d.getInt("sex");
			
			person.yob = d.getInt("yob");
			
			person.greeting = d.getString("greeting");
			
			if (person.greeting == null) person.greeting = "";
			
			person.latestTs = d.getString("latest_ts");
			
			person.status = d.getInt("status");
			
			person.tzOffset = d.getInt("tzoffset");
			
			person.vovi = d.getInt("vovi");
			
			// Array entries are joined with commas, e.g. ["en","fr"] becomes "en,fr".
			person.nativeLangs = joinJsonArray(d.getJSONArray("nls"));
			person.targetLangs = joinJsonArray(d.getJSONArray("tls"));
			
		
		} catch (JSONException je) {
			je.printStackTrace();
			person = null;
		}
		
		return person;
	}

    /**
     * Ids without a case, such as 11, 12 or 18 to 24, return null.
     */
    public static String getDecodedText(int id) {

    	String res = null;

    	switch (id) {

	    	case 1: res = AppUtils.decodeString(new String(encodedSlot1));
	    	break;
	
	    	case 2: res = AppUtils.decodeString(new String(encodedSlot2));
	    	break;

	    	case 3: res = AppUtils.decodeString(new String(encodedSlot3));
	    	break;

	    	case 4: res = AppUtils.decodeString(new String(encodedSlot4));
	    	break;

	    	case 5: res = AppUtils.decodeString(new String(encodedSlot5));
	    	break;

	    	case 6: res = AppUtils.decodeString(new String(encodedSlot6));
			break;

	    	case 7: res = AppUtils.decodeString(new String(encodedSlot7));
			break;

			case 8: res = AppUtils.decodeString(new String(encodedSlot8));
			break;

			case 9: res = AppUtils.decodeString(new String(encodedSlot9));
			break;

			case 10: res = AppUtils.decodeString(new String(encodedSlot10));
    		break;

			case 13: res = AppUtils.decodeString(new String(encodedSlot13));
    		break;

			case 14: res = AppUtils.decodeString(new String(encodedSlot14));
    		break;

			case 15: res = AppUtils.decodeString(new String(encodedSlot15));
			break;

			case 16: res = AppUtils.decodeString(new String(encodedSlot16));
			break;

			case 17: res = AppUtils.decodeString(new String(encodedSlot17));
			break;

			case 25: res = AppUtils.decodeString(new String(encodedSlot25));
			break;
    	
    	}
    	
    	return res;

    }

	static final byte[] encodedSlot15 = {70, 82, 99, 71, 76, 82, 56, 88, 72, 120, 65, 88, 99, 103, 61, 61};

	static final byte[] encodedSlot17 = {70, 65, 73, 74, 65, 122, 103, 75, 70, 71, 99, 61};

	/**
	 * @param cur current time
	 * @param t time of message sent
	 * @return relative time string
	 */
	public static String formatRelativeTime(Context context, long cur, long t) {
		
		
		
		String s = null;
		
		long ONE_DAY_IN_MILLIS = 86400000L;
		long ONE_HOUR_IN_MILLIS = 3600000L;
		
		// Messages at least one day older than cur get a formatted span with hour resolution.
		// Anything newer, including a timestamp ahead of cur, gets the within_24h string.
		long liw = cur - ONE_DAY_IN_MILLIS; //liw = limit in window
	
		// Example: cur = 100,000,000 and t = 10,000,000 give liw = 13,600,000 > t, so the span is
		// formatted. With t exactly equal to liw, the within_24h branch is taken.
		if (liw > t) {
	
			s = DateUtils.getRelativeTimeSpanString(t, cur, ONE_HOUR_IN_MILLIS,
					DateUtils.FORMAT_NUMERIC_DATE).toString();
			
		} else {
			s = context.getString(R.string.within_24h);
		}
		
		return s;
	}


	/**
	 * Inverse of decodeString: the last byte is left unchanged and XOR undoes itself, so
	 * decodeString(encodeString(s)) returns s. Bytes use the platform default charset, and an
	 * empty input throws ArrayIndexOutOfBoundsException in unscrambleBytes.
	 */
	public static String encodeString(String input) {
		byte[] tmp = input.getBytes();

		unscrambleBytes(tmp);

		return Base64.encodeToString(tmp, Base64.NO_WRAP);
	}

	/**
	 * An empty list gives "", and a single element gets no comma.
	 */
	public static String joinWithComma(ArrayList<String> list) {
		StringBuilder builder = new StringBuilder();
		for( int i = 0 ; i < list.size() ; i++) {
			builder.append(list.get(i));
			if( i + 1< list.size()) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	private static String joinJsonArray(JSONArray ja) {
		
		StringBuilder sb = new StringBuilder();

		try {
			int len = ja.length();
			// i is advanced inside the comma check, so commas appear only between elements.
			for (int i = 0; i < len;) {
				sb.append(ja.getString(i));
				if (++i < len) {
					sb.append(",");
				}
			}// for
		} catch (JSONException je) {
			je.printStackTrace();
			// Returns "" rather than a partly joined string if any element cannot be read.
			return "";
		}
		return sb.toString();
	}

	public static void cancelNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public static void showToast(Context context, int errorCode) {
		showToast(context, errorCode, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int errorCode, int duration) {

		String text;

		// -202 and -203 both mean an unknown host; any other code is shown as its bare number.
		switch (errorCode) {

			case -203:
			case -202:
				text = context.getString(R.string.unknownhost);
			break;

			default:
				text = String.valueOf(errorCode);
			break;

		}
		
		Toast toast = Toast.makeText(context, text, duration);
		
		toast.show();
		
	}

	/**
	 * Show new message notification
	 * @param ctx context
	 * @param rowId numeric uid of uid
	 * @param rui remote uid
	 * @param count new messages count
	 * @param cls activity class
	 */
	public static void showNewMessageNotification(Context ctx, long rowId, String rui, int count, Class cls, int defaults) {
		// intent for the activity to open when user selects the notification
		
		PendingIntent detailsIntent = null;
		
		// With a null cls, no content intent is set, so tapping only dismisses the notification
		// through auto-cancel.
		if (cls != null) {
			Intent intent = new Intent(ctx, cls);
			
			intent.putExtra("from", "notification");
			intent.putExtra("rowid", rowId);
			intent.putExtra("rui", rui);
			
			intent.putExtra("ltag", 3);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent, so each call
			// overwrites the extras of the previous one.
			detailsIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx).setSmallIcon(R.drawable.ic_noti)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setContentText(ctx.getString(R.string.new_message_x, count))
				.setContentIntent(detailsIntent)
				.setDefaults(defaults)
				.setAutoCancel(true);
		
		// cancelAll followed by notify with the fixed id 4 keeps at most one notification from
		// this app on screen, showing the latest count.
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(
				Context.NOTIFICATION_SERVICE);
		
		// Dismiss all existing notifications
		mNotificationManager.cancelAll();
		
		// mId allows you to update the notification later on.
		mNotificationManager.notify(4, mBuilder.build());
	}
	public static void putJsonValue(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// Turns the checked JSONException into an unchecked one so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the last byte as the key and leaves it unchanged, so applying the method twice restores
	 * the input. Example: {0x41, 0x42, 0x03} becomes {0x42, 0x41, 0x03}. An empty array throws.
	 */
	public static void unscrambleBytes(byte[] tmp) {
		int length = tmp.length;
		byte lastByte = tmp[length-1];

		for (int i = 0; i < length - 1; i++) {
			tmp[i] = (byte) (tmp[i] ^ lastByte);
		}

	}

	/**
	 * XORs every byte with seed; calling it again with the same seed restores the array.
	 */
	public static void xorBytes(byte[] tmp, byte seed) {
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = (byte) (tmp[i] ^ seed);
		}
	}

	/**
	 * Check network connectivity and show toast if not connected
	 * @param ctx Context
	 * @return true if network available  
	 */
	public static boolean isNetworkAvailable(Context ctx, boolean showToast) {
		
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		
		// A null active network, as when no network is up, counts as unavailable just like a
		// connected-false one.
		if (networkInfo == null || !networkInfo.isConnected()) {
			
			if (showToast) {
				Toast.makeText(ctx, R.string.no_network, Toast.LENGTH_LONG).show();
			}
			
			return false;
		} else {
			return true;
		}

	}

	public static int getVersionCode(Context context) {
	       try {
	           PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	           return packageInfo.versionCode;
	       } catch (PackageManager.NameNotFoundException e) {
	           // The app's own package is looked up, so the checked exception is rethrown
	           // unchecked instead of being handled.
	           throw new RuntimeException("Could not get package name: " + e);
	       }
	}

	public static String getProjectNumber() {
		return "YOUR_GCM_SENDER_ID";
	}

	/**
	 * Get key path
	 * @param type object type
	 * @return root path
	 */
	public static String buildKeyPath(int type) {
		// The practice.server system property, when set, replaces the decoded base. An id that
		// getDecodedText does not handle puts the text "null" into the path, e.g. base +
		// "/null/0".
		return System.getProperty("practice.server", getDecodedText(1)) + "/" + getDecodedText(type) + "/0";
	}

	/**
	 * Needs at least two bytes, since the seed is the second byte; that byte becomes 0 after the
	 * XOR. Example: "ab" has seed 'b', the bytes become 0x03 0x00, and Base64 gives "AwA=". The
	 * middle character 'A' and the seed are prepended to give "AbAwA=".
	 */
	public static String encodeObfuscated(String input) {
		byte[] tmp = input.getBytes();

		byte seed = tmp[1];
		xorBytes(tmp, seed);

		String encoding = Base64.encodeToString(tmp, Base64.NO_WRAP);

		return "" + encoding.charAt(encoding.length()/2) +
				(char)seed + encoding;
	}

	public static String getVersionName(Context context) {
	       try {
	           PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	           return packageInfo.versionName;
	       } catch (PackageManager.NameNotFoundException e) {
	           throw new RuntimeException("Could not get package name: " + e);
	       }
	}

	public static String decodeObfuscated(String input) {
		byte seed = (byte) input.charAt(1);

		byte[] tmp = Base64.decode(input.substring(2), Base64.NO_WRAP);
		xorBytes(tmp, seed);

		return new String(tmp);
	}

	/**
	 * Check if the app is running in the emulator. 
	 * @return true if running in the emulator
	 */
	public static boolean isEmulator() {
		// Matches only these four Build.PRODUCT names; other emulator images return false.
		return "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "sdk_x86".equals(Build.PRODUCT)
                || "vbox86p".equals(Build.PRODUCT);
	}

	public static boolean isErrorCode(int errorCode) {

		boolean isError = false;

		// Only -2 through -16 count as errors; -1, 0, positive codes and -202 or -203 return
		// false.
		switch (errorCode) {

			case -16:
			case -15:
			case -14:
			case -13:

			case -12:
			case -11:
			case -10:

			case -9:
			case -8:
			case -7:

			case -6:
			case -5:
			case -4:
			case -3:
			case -2:

				isError = true;
				break;

		}
		
		return isError;
	}

	public static int getPersonIcon(int tag) {

		int icon = 0;

		// Tag 0 and tag 1 have their own icons; every other tag, negatives included, gets the
		// block icon.
		switch (tag) {
			case 0:
				icon = R.drawable.ic_person;
				break;
			case 1:
				icon = R.drawable.ic_nice_person;
				break;
			default:
				icon = R.drawable.ic_block_person;
				break;
		}

		return icon;
	}

	public static String decodeString(String input) {
        // Reverses encodeString: Base64 first, then the XOR with the last byte.
        byte[] tmp = Base64.decode(input, Base64.NO_WRAP);

        unscrambleBytes(tmp);

        return new String(tmp);
	}

	public static int getThemeColor(int sex) {
	    // Sex 0 selects the first ARGB colour; every other value selects the second.
	    return sex == 0 ? -16181 : -7876885;
    }

    public static ChatMessage parseUserJson(String input) {

		// Returns null both for malformed JSON and for a record that parseUser rejects.
		ChatMessage person = null;

		try {
			JSONObject d = new JSONObject(input);
			person = parseUser(d);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return person;
	}

	public static boolean isNullOrEmpty(String sm) {
		return sm == null || sm.isEmpty();
	}
}
