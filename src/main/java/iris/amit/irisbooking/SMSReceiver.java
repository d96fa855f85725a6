/*
 * Joins the parts of each received SMS, in order, into one body. The result goes in a static field
 * because a receiver instance lives for only one broadcast, and each new message overwrites the
 * last.
 */
package iris.amit.irisbooking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

// Keeps the body of the last incoming SMS; LoginActivity polls it for the verification code.
public class SMSReceiver extends BroadcastReceiver {
	static String receivesms;

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(message.getMessageBody());
		}
		receivesms = body.toString();
	}
}
