// Stand-in for the support library's notification builder (obfuscated name bb); it hands on
// to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bb {
	private final Notification.Builder builder;

	public bb(Context context) {
		builder = new Notification.Builder(context);
	}

	public bb a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public bb a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public bb a(long when) {
		builder.setWhen(when);
		return this;
	}

	public bb b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public bb a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public bb b(int defaults) {
		builder.setDefaults(defaults);
		return this;
	}

	public bb a(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
