/*
 * Collects a rating and a free-text suggestion for the job passed in the jobnumber extra and sends
 * both to the server in one GET request. Submitting fills feedback and calls sendStatus, which
 * builds the URL and checks connectivity; workerThread then sends the request. The activity
 * finishes right after submit without waiting for the reply. Failures show a toast through
 * myRunnable on the UI thread, and back presses are ignored.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FeedBack extends Activity implements View.OnClickListener{
	EditText editText;
	String value;
	Button sub;
	CheckBox checkb;
	CheckBox checkc;
	CheckBox checkd;
	String ststusURL;
	String data;
	/**
	 * Each flag is "0" until onClick sets it to "1", and nothing sets it back.
	 */
	String cabreport="0";
	String cabclean ="0";
	String cabpolite="0";
	String feedback="NOFeedBack";
	StringBuilder sTatus=new StringBuilder();	
	Button skip;
	final Handler h=new Handler();
	/**
	 * Sent as the rating when the bar is never changed; after a change it holds the float as text,
	 * e.g. 3.5 becomes "3.5".
	 */
	String RatingValue="2";
	
	ProgressDialog progressdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.feedback);
		overridePendingTransition(R.anim.right_move,R.anim.left_move);
		Intent i=getIntent();
		if(i.hasExtra("jobnumber")){
			value=i.getStringExtra("jobnumber");			
		}		
		editText = (EditText)findViewById(R.id.editText1);
		RatingBar rating = (RatingBar)findViewById(R.id.ratingdriver);
		rating.setClickable(false);
		rating.setOnRatingBarChangeListener(
		        new RatingBar.OnRatingBarChangeListener() {
		            public void onRatingChanged(RatingBar ratingBar,
		                    float rating, boolean fromUser) {
		                RatingValue=String.valueOf(rating);
		            }
		        });
		sub= (Button) findViewById(R.id.button1);
		sub.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			feedback=editText.getText().toString();
			
			// An empty text box is sent as "nosuggestion".
			if(feedback.length()==0){
				feedback="nosuggestion";
			}
		// Turns the three flags into text such as "0,0,0" or "1,0,0" in data; sTatus is a field,
		// so each submit appends to what earlier ones left.
		sTatus.append(cabreport+","+cabclean+","+cabpolite);
		data=""+sTatus;							
		sendStatus();
		// Runs as soon as the request has started, so the worker thread reports the outcome later
		// by toast.
		finish();
		}
		});
	}
	final Runnable myRunnable = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), "FeedBack not Send", Toast.LENGTH_LONG).show();
		}
	};
	public void onClick(View v) {
		// A checked box clears the other two and sets its own flag to "1"; flags already set stay
		// "1".
		if(checkb.isChecked()){
			checkc.setChecked(false);
			checkd.setChecked(false);
		cabreport="1";
		}
		if(checkc.isChecked()){
			checkb.setChecked(false);
			checkd.setChecked(false);
			cabclean ="1";
		}
		if(checkd.isChecked()){
			checkc.setChecked(false);
			checkb.setChecked(false);
		    cabpolite="1";
		}
		else{
			System.out.println("fgfgf");
		}

	}
	// Back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}

	
	private void sendStatus() {
		ststusURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_FEEDBACK.aspx?JOBNO=@JOBNO&COMP=@COMP&TICK=@TICK";

		// value must be set, since it replaces @JOBNO directly, so the jobnumber extra is
		// required.
		ststusURL=ststusURL.replace("@JOBNO", value);
		try {
			// The suggestion is URL-encoded as UTF-8, so spaces become +; the raw text is used
			// only if that encoding is unavailable.
			ststusURL=ststusURL.replace("@COMP", URLEncoder.encode(feedback, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ststusURL=ststusURL.replace("@COMP", feedback);
		}
		ststusURL=ststusURL.replace("@TICK", RatingValue);
		

		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 
		// With no active, connected network, no request is made and only a short toast appears.
		boolean isConnected = activeNetwork != null && 
				activeNetwork.isConnected();
		if(isConnected){
			workerThread();
  		  }
		else{
			Toast.makeText(getApplicationContext(), "Internet Connection Not Available", Toast.LENGTH_SHORT).show();
			
		}
	}		
	private void workerThread() {		
		new Thread(new Runnable() {
			public void run() {	
				try{
					// Spaces still in the URL, e.g. from the job number or the unencoded fallback,
					// become %20 so HttpGet can parse it as a URI.
					ststusURL=ststusURL.replace(" ", "%20");
					HttpClient httpclient=new DefaultHttpClient();                    
					HttpGet httpget=new HttpGet(ststusURL);
					HttpResponse httpresponseget=httpclient.execute(httpget);
					HttpEntity resEntityGet=httpresponseget.getEntity();
					String res=EntityUtils.toString(resEntityGet);
					if(resEntityGet!=null){
						// A reply of two or more characters counts as accepted; shorter replies
						// and exceptions post the "FeedBack not Send" toast.
						if(res.length()>=2){	                           

							finish();
						}
						else{
							h.post(myRunnable);
						}
					}
				}
				catch(Exception e){
					System.out.println(e);
					h.post(myRunnable);
				}
			}
		}).start();

	}

}
