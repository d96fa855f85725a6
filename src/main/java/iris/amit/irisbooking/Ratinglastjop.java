/*
 * Collects a star rating for a finished job and sends it to the server as feedback. The job
 * number, fare and distance arrive as intent extras, and the fare and distance are displayed.
 * Submit is refused with a toast until the rating bar reports a change, and back presses are
 * ignored. Sending needs a connected network, disables the button, and issues the feedback GET on
 * a worker thread. A reply of two or more characters finishes the activity, while a shorter reply
 * or an exception posts a toast and re-enables submit.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Ratinglastjop extends Activity {
	TextView tDist,tFare;
	String value,fare,tdistance;
	Button btnsubmit;
	String ststusURL;
	final Handler h = new Handler();
	String RatingValue="2";
	/**
	 * Stays true until the rating bar first reports a change, and blocks submit until then.
	 */
	boolean clickratin=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_activity);
		overridePendingTransition(R.anim.right_move, R.anim.left_move);
		Intent i=getIntent();
		// All three extras are read only when "jobnumber" is present.
		if(i.hasExtra("jobnumber"))
		{
		value=i.getStringExtra("jobnumber");
		fare=i.getStringExtra("jobfare");
		tdistance=i.getStringExtra("jobdist");
		}  
		tDist=(TextView) findViewById(R.id.textViewdist);   
		tDist.setText(tdistance);              
		tFare=(TextView) findViewById(R.id.textbill);
		tFare.setText(fare);
		btnsubmit=(Button) findViewById(R.id.submitbutton);
		btnsubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickratin)
				{
					Toast.makeText(getApplicationContext(), "Please rate your ride", Toast.LENGTH_LONG).show();
				}
				else
				{
					
					sendStatus();
				}

			}
		});
		RatingBar rating=(RatingBar) findViewById(R.id.ratingBar1);
		rating.setClickable(false);
		rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){

            public void onRatingChanged(RatingBar ratingBar, float rating,
            boolean fromUser) {
            	clickratin=false;
            	// String.valueOf on the float gives text such as "3.5" or "4.0", which is sent as
            	// the TICK value.
            	RatingValue=String.valueOf(rating);
            	
            }
        });
	}
	@Override
	public void onBackPressed() {
		
		
	}
	private void sendStatus() {
		ststusURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_FEEDBACK.aspx?JOBNO=@JOBNO&COMP=@COMP&TICK=@TICK";
		// The job number is inserted as is, and COMP is always "NA".
		ststusURL=ststusURL.replace("@JOBNO", value);
		ststusURL=ststusURL.replace("@COMP","NA");
		ststusURL=ststusURL.replace("@TICK",RatingValue);
		// Check whether a network connection is available
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				 
				boolean InternetrunOKNow = null != activeNetwork && activeNetwork.isConnected();
				if (InternetrunOKNow) {
					// Disabled before the request so that repeated taps cannot send twice;
					// myRunnable enables it again on failure.
					btnsubmit.setEnabled(false);
					workerThread();
					 				} else {
					Toast.makeText(getApplicationContext(), "Internet Connection Not Available", Toast.LENGTH_SHORT).show();
				}       
	}
	private void workerThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					ststusURL=ststusURL.replace(" ", "%20");
					HttpClient client = new DefaultHttpClient();
					HttpGet    get = new HttpGet(ststusURL);
					HttpResponse responseGet = client.execute(get);
					String  res  = null;
					HttpEntity resEntityGet = responseGet.getEntity();  
					res = EntityUtils.toString(resEntityGet);
					// Shuts down the connection manager once the body has been read, because the
					// client is not reused.
					client.getConnectionManager().shutdown();
					 if(resEntityGet != null){  
					       	// For example, a reply of "OK" closes the screen, while "" or "0"
					       	// shows the failure toast.
					       	if(res.length() >= 2){
					       		
					       	finish();
					       	
					      	}
					       	else
					       	{
					       		h.post(myRunnable);
					       		
					       	}
					 }      
				}catch (Exception e) {
				    System.out.println(e);
				    h.post(myRunnable);
				}
			}
		}).start();
	}
		    	
		/**
		 * Runs on the main thread through h, so it can show the toast and enable the button again.
		 */
		final Runnable myRunnable = new Runnable() {
		   @Override
		   public void run() {
			   Toast.makeText(getApplicationContext(), "FeedBack not Send", Toast.LENGTH_LONG).show();
			   btnsubmit.setEnabled(true);
				}
			};

}
