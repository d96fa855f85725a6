/*
 * On launch, identifies the device by its telephony device ID, or by the secure Android ID when
 * that is null, and, if a network is connected, sends that ID to the server's mobile
 * authentication page on a background thread. A reply longer than two characters is split on "|"
 * into name, number and credit balance. These are saved with the ID to the "detail" preferences,
 * and the booking screen then replaces this one. A short reply or any exception posts myRunnable
 * through the main-thread Handler, which reveals the register and guest buttons that onCreate hid.
 * With no connection a custom toast is shown and the buttons stay hidden.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity {
	Button butreg,butguest;
	SharedPreferences prefs;
	String URLAuth;
	ProgressDialog progressdialog;
	/**
	 * Static so that ProfileActivity can read it as a fallback when no IMEI was stored in
	 * preferences.
	 */
	static String mImeiNumber;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run where views may be touched.
	 */
	final Handler h = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Must run before senddatatoserver, which substitutes mImeiNumber into the URL.
		getIMEI();
		// Check whether a network connection is available
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

				// getActiveNetworkInfo returns null when no network is active, so the null test
				// has to come before isConnected.
				boolean InternetrunOKNow = null != activeNetwork && activeNetwork.isConnected();
				if (InternetrunOKNow) {
					senddatatoserver();
				} else {
					
					
					
					
					//inflate layout
					LayoutInflater inflater = getLayoutInflater();

					View layout = inflater.inflate(R.layout.toast_front,
					   (ViewGroup) findViewById(R.id.toast_layout_root));
					ImageView image = (ImageView) layout.findViewById(R.id.image);
					image.setImageResource(R.drawable.internet);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText("Please Check Data Connection....   Slow Internet Connection....");
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
					
					
				}       
				butreg = (Button) findViewById(R.id.buttonREG);
		// Both buttons start hidden, and only myRunnable shows them, so they appear only after
		// authentication does not succeed.
		butreg.setVisibility(View.GONE);

		butreg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent int1 = new Intent(getApplicationContext(),
						LoginActivity.class);
				
				startActivity(int1);
				finish();
			}
		});
		
		
		butguest = (Button) findViewById(R.id.buttonGest);
		butguest.setVisibility(View.GONE);

		butguest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guest path: shows a cancelable spinner, waits two seconds on a worker thread,
				// then opens BookingActivity and closes this screen.
				final ProgressDialog ringProgressDialog = ProgressDialog.show(MainActivity.this, "", "Please wait for Response...", true);
				ringProgressDialog.setCancelable(true);
				new Thread(new Runnable() {
				@Override
				public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				Intent int1 = new Intent(getApplicationContext(),
						BookingActivity.class);
				
				startActivity(int1);
				ringProgressDialog.dismiss();
				finish();

				}
				}).start();
								
			}
		});
		
	}
	private void getIMEI()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mImeiNumber = tm.getDeviceId();
		// getDeviceId can return null, for example on devices without telephony, so the secure
		// Android ID becomes the identifier instead.
		if (mImeiNumber == null) mImeiNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
	}
	
	private void senddatatoserver(){
		// The @IMEINO token is swapped for the ID on the next line, which inserts the ID without
		// encoding.
		URLAuth=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_AUTHENTICATION.aspx?IMEINO=@IMEINO";
		URLAuth=URLAuth.replace("@IMEINO", mImeiNumber);
		
		workerThread();
			
		
	}

	private void workerThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet    get = new HttpGet(URLAuth);
					
					HttpResponse responseGet = client.execute(get);
					String  res  = null;
					HttpEntity resEntityGet = responseGet.getEntity();  
					if (resEntityGet != null) {  
						    
						    res = EntityUtils.toString(resEntityGet);
						   // A reply of two characters or fewer takes the same path as a failure.
						   // A reply like "A|B|C" gives name "A", number "B" and credit "C".
						   if (res.length()>2) {
							String[] temp = res.split("\\|");
							String nameUser = temp[0]; 
							String numberUser =  temp[1];
							String creaditbal =temp[2];
							   prefs = getSharedPreferences("detail",MODE_PRIVATE);
							   Editor editor = prefs.edit();
							   editor.putString("NAME", nameUser);
							   editor.putString("NUMBER", numberUser);
							   editor.putString("IMEINUMBER", mImeiNumber);
							   editor.putString("Creaditbal", creaditbal);
							   // commit writes synchronously, so the values are stored before
							   // BookingActivity starts and reads them.
							   editor.commit();
							   Intent slid = new Intent(getApplicationContext(),
										BookingActivity.class);
								startActivity(slid);
								finish();	
						}
						 else {
								h.post(myRunnable);
						}
					}
	      
					}catch (Exception e) {
					    // Any network or parsing exception, including a reply with fewer than
					    // three "|"-separated fields, ends up revealing the buttons.
					    System.out.println(e);
					    h.post(myRunnable);
					}
				
			}
		}).start();
		
	}

	/**
	 * Posted through h so that the visibility change always runs on the main thread.
	 */
	final Runnable myRunnable = new Runnable() {
		
			@Override
		public void run() {
				
				butguest.setVisibility(View.VISIBLE);
				butreg.setVisibility(View.VISIBLE);
					
					
				
			}
		};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
