/*
 * Collects the pickup and drop addresses and routes the user on. The Book button commits both
 * addresses to the "detail" preferences before it starts Booking_details, so that screen can read
 * them when it is created. The other four buttons go through open, which only starts the named
 * screen.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

// The main screen: pickup and drop addresses, and the ways to the other screens.
public class BookingActivity extends Activity {
	EditText edpickaddress, eddropaddress;
	public SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		edpickaddress = (EditText) findViewById(R.id.editpickaddress);
		eddropaddress = (EditText) findViewById(R.id.editdropaddress);

		findViewById(R.id.buttonbook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields are stored as empty strings; nothing here checks them, and the
				// booking form and the server decide whether they are acceptable.
				prefs = getSharedPreferences("detail", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pickaddress", edpickaddress.getText().toString());
				editor.putString("dropaddress", eddropaddress.getText().toString());
				// commit() returns once the write is done, so the addresses are in place before
				// the next screen starts.
				editor.commit();
				startActivity(new Intent(getApplicationContext(), Booking_details.class));
			}
		});
		open(R.id.buttonquick, MagicTrip.class);
		open(R.id.buttonstatus, Bookingstatus.class);
		open(R.id.buttonhistory, Bookinghistory.class);
		open(R.id.buttonprofile, ProfileActivity.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it; each tap starts a new instance of
	 * that class.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), screen));
			}
		});
	}
}
