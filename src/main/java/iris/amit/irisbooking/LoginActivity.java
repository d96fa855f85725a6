/*
 * Registers a user by name and mobile number, then verifies them with a code, all on one screen
 * whose main button changes role. At start a referral-code dialog appears; its answer is checked
 * over HTTP and kept in refRELCODE for the registration request. Submit saves the name and number
 * to the "detail" preferences and sends a registration GET on a background thread. A reply
 * containing "1" switches the button to code entry, reveals the code field and Resend, and starts
 * a timer that copies a code from a received SMS into the field. Submitting the code sends a
 * verification GET; success closes this screen and opens BookingActivity, with worker threads
 * handing UI work back through the shared Handler h.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity {
	Button bt;
	/**
	 * prgdialog covers the registration request, progressdialog the code verification, and
	 * prgREFdialog the referral-code check.
	 */
	ProgressDialog prgdialog, progressdialog,prgREFdialog;
	EditText name, number,etext,editTextcode;
	/**
	 * The URL fields are built on the UI thread and read by the worker thread that sends them, so
	 * each must be set before its worker starts.
	 */
	String nameUser, numberUser, URLDetail,URLCode,sms,refrelcodeURL;
	/**
	 * Holds the text after the first colon of a matching SMS, filled in by mycode.
	 */
	String code = "";
	
	/**
	 * Created only in getcode; the code-submit paths cancel it, and the main button reaches them
	 * only after myRunnable has relabelled it and called getcode.
	 */
	Timer T1 ;
	SharedPreferences prefs;
	private ApplicationDetails ln = null;
	/**
	 * Built at construction on the main thread, so runnables posted from worker and timer threads
	 * run on the UI thread.
	 */
	final Handler h = new Handler();
	/**
	 * Set to false once the user declines a referral code; workerThread3 then shows no error and
	 * leaves prgREFdialog alone, since that path never creates it.
	 */
	boolean click = true;
	
	private Dialog mMessageDialog = null;
	Button butresend;
	

	/**
	 * "NA" is what is sent as the referral code when the user has none.
	 */
	String refRELCODE = "NA" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regestration);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		name = (EditText) findViewById(R.id.editusername);
		number = (EditText) findViewById(R.id.editpassword);
		editTextcode = (EditText) findViewById(R.id.editTextcode);
		editTextcode.setText("");
		editTextcode.setVisibility(View.GONE);
		
		
		butresend = (Button) findViewById(R.id.resendbutton);
		butresend.setVisibility(View.GONE);
		
		// The referral dialog opens over the registration form as soon as the screen is created.
		showMessageDialog();

		butresend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resend repeats registration with the name and number saved at the last Submit.
				sendnamenumber();
			}
		});

		bt = (Button) findViewById(R.id.buttonlogin);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button label selects the mode: "Submit" means registration, and any other
				// label (set by myRunnable) means code verification.
				if(bt.getText().toString().equals("Submit"))
				{
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

					
					if (activeNetwork != null && activeNetwork.isConnected()) {
						
						
						if (name.getText().toString().length() <= 0) {
							Toast.makeText(getApplicationContext(), "Please Enter Full Name", Toast.LENGTH_SHORT).show();

						} else if (number.getText().toString().length() < 10) {
							Toast.makeText(getApplicationContext(), "Please Enter Correct Number", Toast.LENGTH_SHORT).show();

						} else {

							nameUser = name.getText().toString();
							numberUser = number.getText().toString();

							// commit writes synchronously, so NAME and NUMBER are stored before
							// the network request begins.
							prefs = getSharedPreferences("detail", MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("NAME", nameUser);
							editor.putString("NUMBER", numberUser);
							editor.commit();
							
							
							sendnamenumber();
						}
					} else {
						
						if (prgdialog != null) {
							prgdialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "Check Internet Connection....", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					
					String codesize = editTextcode.getText().toString();
					// A code needs at least 3 characters here, while the popup in downloadpopup
					// accepts 2.
					if(codesize.length()>2)
					{
						URLCode = BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_CHECKVERICIATIONCODE.aspx?VCODE=@VCODE&IMEINO=@IMEINO&MOBILENO=@MOBILENO";
						URLCode = URLCode.replace("@VCODE", Uri.encode(editTextcode.getText().toString()));
						URLCode = URLCode.replace("@IMEINO", MainActivity.mImeiNumber);
						URLCode = URLCode.replace("@MOBILENO", numberUser);

						progressdialog = ProgressDialog.show(LoginActivity.this, "","Please wait for Verification Code", true);
						
						// Stops the SMS polling so it cannot refill the field, which is cleared on
						// the next line, while verification runs.
						T1.cancel();
						editTextcode.setText("");
						workerThread2();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please Enter Verification Code", Toast.LENGTH_LONG).show();
					}
					
				}
				
			}
		});
	}

	private void sendnamenumber() {
		prgdialog = ProgressDialog.show(LoginActivity.this, "","Please wait for Response...", true);
		// Each @ placeholder is swapped by replace; the name, number and referral code are
		// percent-encoded with Uri.encode first.
		URLDetail = BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_REGISTRATION.aspx?IMEINO=@IMEINO&NAME=@NAME&MOBILENO=@MOBILENO&RCODE=@RCODE";
		URLDetail = URLDetail.replace("@IMEINO", MainActivity.mImeiNumber);
		URLDetail = URLDetail.replace("@NAME", Uri.encode(nameUser));
		URLDetail = URLDetail.replace("@MOBILENO", Uri.encode(numberUser));
		URLDetail = URLDetail.replace("@RCODE", Uri.encode(refRELCODE));
		workerThread1();
		
	}

	private void workerThread1() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {

					// Any space still in the URL becomes %20 before the request, e.g. "a b"
					// becomes "a%20b".
					URLDetail = URLDetail.replace(" ", "%20");
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(URLDetail);
					HttpResponse responseGet = client.execute(get);
					HttpEntity resEntityGet = responseGet.getEntity();
					if (resEntityGet != null) {
						// Success means the body contains the character "1" anywhere, e.g. "1" or
						// "10"; otherwise only the dialog closes and the form stays in
						// registration mode.
						if (EntityUtils.toString(resEntityGet).contains("1"))
							h.post(myRunnable);
						else
							prgdialog.dismiss();
					} 

					
				}

				catch (Exception e) {
					prgdialog.dismiss();
					System.out.println(e + "Exception");

				}
			}
		});
		t.start();
	}

	final Runnable myRunnable = new Runnable() {
		public void run() {
			// This new label moves the main button into verification mode (see the check against
			// "Submit").
			bt.setText("Submit Verfication Code");
			editTextcode.setVisibility(View.VISIBLE);
			butresend.setVisibility(View.VISIBLE);
			prgdialog.dismiss();
			getcode();
		}
	};

	// Polls for an incoming verification SMS and fills its code into the input field
	private void getcode() {
		// Cancelling the earlier timer keeps repeated Resend presses from stacking pollers.
		if (T1 != null) T1.cancel();
		T1 = new Timer();
		// First check after 1 s, then every 2 s on the timer's own thread, so the field update is
		// posted to h.
		T1.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (SMSReceiver.receivesms != null) {

					sms = "";
					// Only text starting with "Verification" counts; the static
					// SMSReceiver.receivesms is reread on every tick, so the same message is
					// posted again every 2 s until the timer is cancelled.
					if (SMSReceiver.receivesms.startsWith("Verification")) {

						
						sms = SMSReceiver.receivesms;
						h.post(mycode);

					}
				}

			}
		}, 1000, 2000);

	}

	final Runnable mycode = new Runnable() {
		public void run() {
			// Keeps the piece between the first and second colon, e.g. "Verification code:4821"
			// gives "4821"; text after a second colon is dropped.
			String temp[] = sms.split("\\:");
			code = temp[1];
			
			editTextcode.setText("");
			editTextcode.setText(code);
			
		}
	};
	
	/**
	 * Popup for typing the code, building the same verification URL as the main button's code
	 * path.
	 */
	private void downloadpopup() {
		final Dialog dialog = new Dialog(LoginActivity.this);
		dialog.setContentView(R.layout.dialogcode);
		dialog.setTitle("Verification Code");
		TextView text = (TextView) dialog.findViewById(R.id.textDialog);
		text.setText("Please Wait for Verification Code");
		etext = (EditText) dialog.findViewById(R.id.editTextdialog);
		dialog.show();

		Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
		declineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String codesize = etext.getText().toString();
				if(codesize.length()>1)
				{
					URLCode = BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_CHECKVERICIATIONCODE.aspx?VCODE=@VCODE&IMEINO=@IMEINO&MOBILENO=@MOBILENO";
					URLCode = URLCode.replace("@VCODE", Uri.encode(etext.getText().toString()));
					URLCode = URLCode.replace("@IMEINO", MainActivity.mImeiNumber);
					URLCode = URLCode.replace("@MOBILENO", numberUser);

					progressdialog = ProgressDialog.show(LoginActivity.this, "Loading...","Please wait for Response...", true);
					
					T1.cancel();
					workerThread2();

				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please Enter Verification Code", Toast.LENGTH_LONG).show();
				}
				

			}
		});

	}

	/**
	 * Sends URLCode; a body containing "1" finishes this activity and starts BookingActivity, and
	 * any other body posts myRunnableerror.
	 */
	private void workerThread2() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(URLCode);
					HttpResponse responseGet = client.execute(get);
					HttpEntity resEntityGet = responseGet.getEntity();
					String res = EntityUtils.toString(resEntityGet);
					if (resEntityGet != null) {

						
						if (res.contains("1")) {
							progressdialog.dismiss();
							// Finishing first removes this screen from the back stack, so Back
							// from booking does not return to registration.
							LoginActivity.this.finish();
							Intent slid = new Intent(getApplicationContext(), BookingActivity.class);
							startActivity(slid);
							
							h.post(new Runnable() { public void run() { editTextcode.setText(""); } });
							// Clears the stored code once verification has succeeded.
							code = "";
						} else {
							h.post(myRunnableerror);
						}
					} 
				

				} catch (Exception e) {
					progressdialog.dismiss();
				}
			}
		});
		t.start();
	}
	
	
	/**
	 * Closes the verification progress dialog, then shows a toast built from the toast_front
	 * layout, centred vertically, for a rejected code.
	 */
	final Runnable myRunnableerror = new Runnable() {
		public void run() {
			progressdialog.dismiss();
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_front,(ViewGroup) findViewById(R.id.toast_layout_root));
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			image.setImageResource(R.drawable.message);
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Sorry!! Verification Code Not Matched. Please try Again");
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	};
	
	/**
	 * Same kind of toast for a rejected referral code; the referral dialog stays open so the user
	 * can try again.
	 */
	final Runnable REFCodeerror = new Runnable() {
		public void run() {
			prgREFdialog.dismiss();
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_front, (ViewGroup) findViewById(R.id.toast_layout_root));
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			image.setImageResource(R.drawable.message);
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Sorry!! Referral Code Not Matched. Please try Again");
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	};
	
	
	/**
	 * Queries the SMS inbox and deletes the whole conversation whose thread id is read from column
	 * 1 of the cursor.
	 */
	private void deletesms() {
	        Uri uriSms = Uri.parse("content://sms/inbox");
	        Cursor c = getContentResolver().query(uriSms, null, null, null, null);

	        c.getInt(0);
	        int thread_id = c.getInt(1);

	        getContentResolver().delete(Uri.parse("content://sms/conversations/" + thread_id), null, null);

	}
	
	private void showMessageDialog() {
		// The dialog is created once and reused on later calls.
		if (mMessageDialog == null) {
			mMessageDialog = new Dialog(this);
		}
		mMessageDialog.setContentView(R.layout.dialog_message);
		mMessageDialog.setTitle("Do you have Referral Code");
		
		final EditText refcodetext = (EditText) mMessageDialog.findViewById(R.id.editrefrel);
		Button buttonno = (Button) mMessageDialog.findViewById(R.id.buttno);
		Button buttonyes = (Button) mMessageDialog.findViewById(R.id.buttyes);
		
	

		buttonno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click=false;
				refRELCODE = "NA" ;
				
				// Declining still sends "NA" to the referral check, without a progress dialog, and
				// closes the dialog without waiting for the reply.
				refrelcodeURL = BuildConfig.SERVER+"/TaxiMate/MobileApp/MOBLE_CHECKREFCODE.aspx?RCODE=@RCODE";
				refrelcodeURL = refrelcodeURL.replace("@RCODE", refRELCODE);
				
				workerThread3();
				
				mMessageDialog.dismiss();
			}
		});
		
		buttonyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refRELCODE = refcodetext.getText().toString();
				
				// Codes shorter than 4 characters are refused before any request is sent.
				if(refRELCODE.length() >= 4)
				{
					prgREFdialog = ProgressDialog.show(LoginActivity.this, "","Please wait.....", true);
					refrelcodeURL = BuildConfig.SERVER+"/TaxiMate/MobileApp/MOBLE_CHECKREFCODE.aspx?RCODE=@RCODE";
					refrelcodeURL = refrelcodeURL.replace("@RCODE", Uri.encode(refRELCODE));
					
					workerThread3();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please Enter the Code",Toast.LENGTH_LONG).show();
				}
			}
		});

		mMessageDialog.show();

	}
	

	private void workerThread3() {
		Thread t = new Thread(new Runnable() {       

			public void run() {
				
				try {

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(refrelcodeURL);
					HttpResponse responseGet = client.execute(get);
					HttpEntity resEntityGet = responseGet.getEntity();
					String res = EntityUtils.toString(resEntityGet);
					if (resEntityGet != null) {

						
						// On success both the progress and referral dialogs close; on failure the
						// error toast appears only when the user entered a code.
						if (res.contains("1")) {
							
							prgREFdialog.dismiss();
							
							mMessageDialog.dismiss();
						
						} else {
							if(click)
							{
								h.post(REFCodeerror);
							}
						}
					} 
				

				} catch (Exception e) {
					if (click) prgREFdialog.dismiss();
				}
			}
		});
		t.start();
	}
}
