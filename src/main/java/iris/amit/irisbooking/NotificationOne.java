/*
 * Has no screen of its own: it posts the update notification and finishes within the same
 * onCreate. Tapping the notification views the given address in whatever app handles it.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

// Posts a notification that opens the address of the new APK (extra URLAPK).
public class NotificationOne extends Activity {
	static final int notificationIdOne = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String urlapk = getIntent().getStringExtra("URLAPK");
		NotificationManager myNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posting needs this channel on Android 8 and later; creating it again with the same ID
		// adds no second channel.
		myNotificationManager.createNotificationChannel(new NotificationChannel("update", "Update", NotificationManager.IMPORTANCE_DEFAULT));

		Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(urlapk));
		// Android 12 and later require a PendingIntent to declare whether it is mutable.
		PendingIntent pending = PendingIntent.getActivity(this, 0, download, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, "update")
				.setSmallIcon(R.drawable.downloadimg)
				.setContentTitle("Update Available")
				.setContentText("Tap to download the new version")
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		// A fixed ID makes a repeated offer replace the earlier notification instead of adding
		// another.
		myNotificationManager.notify(notificationIdOne, notification);
		finish();
	}
}
