/*
 * Fetches one booking's state on a worker thread and shows it. The thread fills the status, cab,
 * fare and distance fields, then posts myRunnable through h so that the text is set on the main
 * thread. A ride whose status is Completed then passes its fare and distance to Ratinglastjop and
 * this screen closes.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// Shows the cab status of the booking chosen in Bookingstatus; once the ride has ended, asks for its rating.
public class CheckBooking extends Activity {
	TextView txtstatus;
	String statusURL, status, cab, fare, distance;
	/**
	 * Created while the activity is constructed on the main thread, so posts run on the main
	 * looper, where views may be touched.
	 */
	final Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkbooking);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		txtstatus = (TextView) findViewById(R.id.textcabstatus);
		txtstatus.setText("Please wait for response.....");
		statusURL = BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_CABSTATUS.aspx?ID=@ID";
		// Bookingstatus.num is read only once, here, so it must hold the chosen booking before
		// this screen is created.
		statusURL = statusURL.replace("@ID", Bookingstatus.num);
		workerThread();
	}

	private void workerThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(statusURL);
					HttpResponse httpresponseget = httpclient.execute(httpget);
					HttpEntity resEntityGet = httpresponseget.getEntity();
					String res = EntityUtils.toString(resEntityGet);
					// The reply is star-separated in the order status, cab, fare, distance; for
					// example "Completed*X1*240*10.0" gives status Completed and fare 240. With
					// fewer than four parts, or after any network error, nothing is posted and the
					// waiting text stays.
					String[] temp = res.split("\\*");
					if (temp.length >= 4) {
						status = temp[0];
						cab = temp[1];
						fare = temp[2];
						distance = temp[3];
						h.post(myRunnable);
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}).start();
	}

	/**
	 * As a field, this runnable is set at construction, so it already exists when the worker
	 * thread posts it.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			txtstatus.setText("Booking " + Bookingstatus.num + ": " + status + "\nCab: " + cab);
			if (status.equals("Completed")) {
				Intent intent = new Intent(getApplicationContext(), Ratinglastjop.class);
				intent.putExtra("jobnumber", Bookingstatus.num);
				intent.putExtra("jobfare", fare);
				intent.putExtra("jobdist", distance);
				startActivity(intent);
				// Closing here keeps Back from returning to the status of a finished ride.
				finish();
			}
		}
	};
}
