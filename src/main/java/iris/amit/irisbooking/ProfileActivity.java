/*
 * Shows the user's name, number and credit from the "detail" preferences and lets them edit an
 * email and two addresses, which are kept in "storedetail". On start it also asks the server
 * whether an update exists. A reply longer than two characters is kept as the download link and
 * offered in a dialog that opens NotificationOne with it. Saving needs an email longer than four
 * characters: it builds the profile-update URL from encoded fields, sends it on a worker thread,
 * and stores the fields locally at once without waiting for the reply. A reply containing "1"
 * dismisses the progress dialog and locks the fields, while anything else, or an exception,
 * dismisses it with a failure toast.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ProfileActivity extends Activity {
	TextView txname,txnumber,textcreadit;
	String Name,number,mycredit,mailID,parmanentAdd,ofcAdd,updateURL;
	String apkupdateURL,urllink;
	ImageView img,imgshare;
	public SharedPreferences prefs,prefsstore;
	EditText edmail,edpaddress,edofcaddress;
	Button save,update;
	boolean value=true;
	String RatingValue="3";
	ProgressDialog progressdialog;
	/**
	 * Bound to the main thread, and the only way the worker threads reach the views.
	 */
	final Handler h = new Handler();
	private NotificationManager myNotificationManager;
	private int notificationIdOne = 111;
	private int numMessagesOne = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_profile);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		// The update dialog is posted through h, so it cannot appear before onCreate has returned
		// and the views below are set up.
		checkupdate();
		txname=(TextView) findViewById(R.id.textname);
		txnumber=(TextView) findViewById(R.id.textnumber);
		textcreadit=(TextView) findViewById(R.id.textcreaditvalue);
		edmail= (EditText) findViewById(R.id.editTextmail);
		edpaddress= (EditText) findViewById(R.id.editTextPaddress);
		edofcaddress= (EditText) findViewById(R.id.editaddress);
		save=(Button) findViewById(R.id.buttonsav);
		prefs= getSharedPreferences("detail",
				MODE_PRIVATE);
		// The "novalue" defaults appear when MainActivity never stored an authenticated profile.
		Name=prefs.getString("NAME", "novalue");
		number=prefs.getString("NUMBER", "novalue");
		mycredit=prefs.getString("Creaditbal","");
		
		prefsstore= getSharedPreferences("storedetail",
				MODE_PRIVATE);
		mailID=prefsstore.getString("MAIL", "nodetails");
		parmanentAdd=prefsstore.getString("PADDRESS", "nodata");
		ofcAdd=prefsstore.getString("OFCADD", "nodata");
		
		txname.setText(Name);
		txnumber.setText(number);
		textcreadit.setText(" Rs. "+mycredit);
		// The "nodetails" default means nothing has been saved to "storedetail" yet. In that case
		// the email is prefilled from the "detailsguest" preferences and the addresses start
		// empty.
		if(mailID.contains("nodetails"))
		{
			prefsstore= getSharedPreferences("detailsguest",
					MODE_PRIVATE);
			mailID=prefsstore.getString("Email","");
			edmail.setText(mailID);
			edpaddress.setText("");
			edofcaddress.setText("");

		}
		else{
			edmail.setText(mailID);
			edpaddress.setText(parmanentAdd);
			edofcaddress.setText(ofcAdd);
		}
		
			save.setOnClickListener(new OnClickListener() {
			   
				@Override
				public void onClick(View v) {
					
					if(edmail.getText().toString().length()>4) {
					progressdialog = ProgressDialog.show(ProfileActivity.this, "", "Connecting Please wait.......", true);   
					
							
							mailID=edmail.getText().toString();
							parmanentAdd=edpaddress.getText().toString();
							ofcAdd=edofcaddress.getText().toString();
							
				        updateURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_PROFILEUPDATE.aspx?IMEINO=@IMEINO&CID=@CID&CNM=@CNM&EMAIL=@EMAil&PADDR=@PADDR&MADDR=@MADDR";
				        // Uses the IMEI saved at authentication first and falls back to
				        // MainActivity.mImeiNumber. If that static is null, String.valueOf turns
				        // it into "null".
				        updateURL=updateURL.replace("@IMEINO", prefs.getString("IMEINUMBER", String.valueOf(MainActivity.mImeiNumber)));
				        // Uri.encode turns "@" into "%40", so a value inserted here cannot be
				        // matched by a later token replacement. The token "@EMAil" must keep the
				        // exact case used in the template.
				        updateURL=updateURL.replace("@CID", Uri.encode(number));
				        updateURL=updateURL.replace("@CNM", Uri.encode(Name));
				        updateURL=updateURL.replace("@EMAil", Uri.encode(mailID));
				        updateURL=updateURL.replace("@PADDR", Uri.encode(parmanentAdd));
				        updateURL=updateURL.replace("@MADDR", Uri.encode(ofcAdd));
				        workerThread();
				        // Runs right after the thread starts, so the local copy is saved whatever
				        // the server replies.
				        storedata();
					
				}
				}
			});
			
	}
	private void checkupdate() {
			
			
		 			apkupdateURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_ISUPDATED.aspx";
		 			workerThreadapk();
		 		}
			
	
	
	// Asks the server whether an APK update is available.
		private void workerThreadapk() {
			// Any exception is only printed, so a failed check simply shows no dialog.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpClient client = new DefaultHttpClient();
						HttpGet    get = new HttpGet(apkupdateURL);
						HttpResponse responseGet = client.execute(get);
						String  res  = null;
				        HttpEntity resEntityGet = responseGet.getEntity();
						res = EntityUtils.toString(resEntityGet);
						// A reply of three or more characters is taken as the download link;
						// anything shorter shows nothing.
						if ((resEntityGet != null)&&(res.length() > 2)) {
							// Set before posting, so the dialog's button reads the newly received
							// link.
							urllink=res;
							h.post(myRunnableapk);
						}
						} catch (Exception e) {
					    System.out.println(e);
					}
				}
			}).start();
		}
		
		/**
		 * Apk update dailog.
		 */
		final Runnable myRunnableapk = new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(ProfileActivity.this);
				dialog.setContentView(R.layout.dialog);
				dialog.setTitle("Update Available");
				// set the custom dialog components - text, image and button
				TextView text = (TextView) dialog.findViewById(R.id.textDialog);
				text.setText("Do you Want to Download Update.");
				ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
				image.setImageResource(R.drawable.downloadimg);
				dialog.show();
				// This button, not laterButton, opens NotificationOne with the link under the
				// "URLAPK" extra.
				Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
				declineButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(getApplicationContext(),NotificationOne.class);
						intent.putExtra("URLAPK", urllink);
						startActivity(intent);
						dialog.dismiss();
				}
				});
				Button laterButton = (Button) dialog.findViewById(R.id.buttonlater);
				laterButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					dialog.dismiss();
					}
					});

					}
		};
				/**
				 * Re-fetches "storedetail" because onCreate may have pointed prefsstore at
				 * "detailsguest"; without this, the save would land in the wrong file.
				 */
				private void storedata() {
					prefsstore= getSharedPreferences("storedetail",MODE_PRIVATE);
					Editor editor1 = prefsstore.edit();
					editor1.putString("MAIL", mailID);
					editor1.putString("PADDRESS", parmanentAdd);
					editor1.putString("OFCADD", ofcAdd);
					editor1.commit();
				}

				final Runnable myRunnable = new Runnable() {
					   @Override
					   public void run() {
						   // progressdialog is assigned by the save click before the worker
						   // starts, so it is already set when this runs.
						   progressdialog.dismiss();
							Toast.makeText(getApplicationContext(), "Profile not Update", Toast.LENGTH_LONG).show();
						}
					};

					private void workerThread() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Waits one second before sending the request.
									Thread.sleep(1000);
									// Any spaces still present in the URL become %20 before
									// HttpGet parses it.
									updateURL=updateURL.replace(" ", "%20");
									HttpClient client = new DefaultHttpClient();
									HttpGet    get = new HttpGet(updateURL);
									HttpResponse responseGet = client.execute(get);
									String  res  = null;
									HttpEntity resEntityGet = responseGet.getEntity();  
									res = EntityUtils.toString(resEntityGet);
									 if(resEntityGet != null){  
									       	// Success is any reply containing the character "1"
									       	// anywhere, such as "1" or "OK1". Any other reply
									       	// posts the failure runnable.
									       	if(res.contains("1"))
									       	{
									       		
									       		h.post(myRunnable1);

									       	
									       	
									       	}
									       	else
									       	{
									       		h.post(myRunnable);
									       		
									       	}
									 }      
								}catch (Exception e) {
								    System.out.println(e);
								    // Covers network errors and any other exception, so the
								    // progress dialog is dismissed on failure too.
								    h.post(myRunnable);
								}
							}
						}).start();
					}
				    	
						final Runnable myRunnable1 = new Runnable() {
						   @Override
						   public void run() {
							   progressdialog.dismiss();
								Toast.makeText(getApplicationContext(), "Profile Update", Toast.LENGTH_LONG).show();
								// After a successful update the three fields are locked for the
								// rest of this screen's life.
								edmail.setEnabled(false);
								edpaddress.setEnabled(false);
								edofcaddress.setEnabled(false);
						
							
							
								}
							};

						
						
}
