/*
 * Fetches the caller's last bookings and lists them; tapping a row offers to cancel it or open
 * CheckBooking. getdetails builds the URL and starts workerThread, which adds a RowItem per record
 * through myRunnable3 and then posts myRunnable4 to show the list, or myRunnable when there are
 * none. A tap stores the row text in num and opens a choice dialog. Confirming the cancel sends
 * num to the server in workerThread2, which posts myRunnable5 or myRunnable6 with the outcome.
 * progressdialog1 covers loading and progressdialog covers cancelling.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import iris.amit.irisbooking.adapter.CustomListViewAdapter;
import iris.amit.irisbooking.adapter.RowItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Bookingstatus extends Activity implements AdapterView.OnItemClickListener {
	public SharedPreferences prefs;
	/**
	 * number, BookingNo, ID and num are static, so every instance of this screen shares their
	 * values and they outlive it.
	 */
	static String number;
	ProgressDialog progressdialog;
	ProgressDialog progressdialog1;
	String LastdutyURL;
	String cancelURL;
	final Handler h=new Handler();
	static String BookingNo ;
	String[] firstbooking ;
	String Booking;
	String Padd ;
	String Dadd;
	String Dtime;
	String Cname;
	TextView bokingID;
	RowItem item;
	List<RowItem> rowItems;
	CustomListViewAdapter adapter;
	ListView listView;
	String[] temp ;
	static String ID;
	TextView pikadd;
	TextView dadd ;
	TextView datetime;	
	Button cancelbut;
	Button Bstatus;
	static String num;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookinglist);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		prefs = getSharedPreferences("detailsguest", MODE_PRIVATE);
		// Reads from the "detailsguest" preferences; when no number is saved, "novalue" goes into
		// the URL as the caller id.
		number = prefs.getString("NUMBER", "novalue");
		ID=prefs.getString("BID", "novalue");

		rowItems=new ArrayList<RowItem>();

		getdetails();
	}
	private void getdetails() {
		LastdutyURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_LASTBOOKING.aspx?CALLERID=@CALLERID";

		LastdutyURL=LastdutyURL.replace("@CALLERID", number);
		workerThread();
		// Posted callbacks run only after this UI-thread call returns, so progressdialog1 is
		// already assigned when the worker's results dismiss it.
		progressdialog1=ProgressDialog.show(this, "", "Please wait for response.....",true);		
	}
	private void workerThread() {
		new Thread(new Runnable() {
			public void run() {	
				try{
					HttpClient httpclient=new DefaultHttpClient();
					HttpGet httpget=new HttpGet(LastdutyURL);
					HttpResponse httpresponseget=httpclient.execute(httpget);
					HttpEntity resEntityGet=httpresponseget.getEntity();
					String res=EntityUtils.toString(resEntityGet);
					if(resEntityGet!=null){
						// Bodies of five characters or fewer count as no bookings; otherwise
						// records split on | and fields on *, the first five being number, name,
						// pickup, drop and time.
						if(res.length()>5){
							temp=res.split("\\|");
							for (int i=0; i< temp.length;i++){

								Booking= temp[i];
								firstbooking =Booking.split("\\*");
								// Runs once with j = 0; a record with fewer than five fields
								// throws and lands in the catch, which only dismisses the loading
								// dialog.
								for(int j=0;j<1;j++){
									BookingNo= firstbooking[j];
									Cname= firstbooking[j+1];
									Padd=firstbooking[j+2];
									Dadd=firstbooking[j+3];
									Dtime=firstbooking[j+4];

								}										
								// Run directly on this thread so each row captures the fields
								// before the next record overwrites them; each record then adds a
								// 300 ms wait.
								myRunnable3.run();								
								Thread.sleep(300);								
							}
							h.post(myRunnable4);
						}
						else 
							h.post(myRunnable);

					}
				}
				catch(Exception e){
					System.out.println(e);
					h.post(new Runnable() { public void run() { progressdialog1.dismiss(); } });
				}
			}
		}).start();
	}
	final Runnable myRunnable5 = new Runnable() {

		public void run() {
			progressdialog.dismiss();
			Toast.makeText(getApplicationContext(), "Booking Cancelled", Toast.LENGTH_LONG).show();				
			// Only a successful cancel closes this screen; myRunnable6 leaves it open.
			finish();
		}
	};

	final Runnable myRunnable6 = new Runnable() {

		public void run() {
			progressdialog.dismiss();
			Toast.makeText(getApplicationContext(), "Booking not Cancelled", Toast.LENGTH_LONG).show();
		}
	};

	final Runnable myRunnable3 = new Runnable() {
		public void run() {
			item = new RowItem(BookingNo,Padd,Dadd,Dtime);
			rowItems.add(item);			
		}
	};
	final Runnable myRunnable4 = new Runnable() {
		public void run() {
			getview();
		}
	};
	/**
	 * Runs on the UI thread through h and ends the loading phase by dismissing progressdialog1.
	 */
	private void getview() {
		listView = (ListView) findViewById(R.id.list_data);
		adapter = new CustomListViewAdapter(this,
				R.layout.bookingstatus, rowItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		progressdialog1.dismiss();				

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		String selectedFromList =(listView.getItemAtPosition(arg2).toString());
		// The row's toString() text becomes the id that opendialog places in the cancel URL.
		num=selectedFromList;		
		showdialog();
	}
	private void showdialog() {
		// onItemClick already runs on the UI thread, where runOnUiThread executes the block at
		// once.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bookingstatus.this); 
				// Setting Dialog Title
				alertDialog.setTitle("Please Select...");	 
				// Setting Dialog Message
				alertDialog.setMessage("Your Booking Status and Booking Cancel");	 					
				alertDialog.setPositiveButton("Booking Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						opendialog();
						dialog.cancel();
					}
				});			
				// Opens CheckBooking without passing the selected row.
				alertDialog.setNegativeButton("Cab Status",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						Intent intent=new Intent(getApplicationContext(),CheckBooking.class);													
						startActivity(intent);
						dialog.cancel();
					}
				});
				alertDialog.show();				
			}
		});		
	}
	private void opendialog() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bookingstatus.this); 
				// Setting Dialog Title
				alertDialog.setTitle("Confirmation...");	 
				// Setting Dialog Message
				alertDialog.setMessage("Do You want to Cancel the Booking");	 					
				alertDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						// The cancel dialog is shown before the request starts, so myRunnable5 or
						// myRunnable6 always has one to dismiss.
						progressdialog=ProgressDialog.show(Bookingstatus.this, "", "Please wait...",true);
						cancelURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_CANCEL.aspx?ID=@ID";
						cancelURL=cancelURL.replace("@ID", num);
						workerThread2();
						dialog.cancel();

					}
				});			
				alertDialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						

						dialog.cancel();
					}
				});
				alertDialog.show();				
			}
		});		
	}

	//*****worker Thread for Cancel booking*********************
	private void workerThread2() {
		new Thread(new Runnable() {
			public void run() {	
				try{
					// Waits two seconds before sending the cancel request.
					Thread.sleep(2000);
					HttpClient httpclient=new DefaultHttpClient();
					HttpGet httpget=new HttpGet(cancelURL);
					HttpResponse httpresponseget=httpclient.execute(httpget);
					HttpEntity resEntityGet=httpresponseget.getEntity();
					String ck=EntityUtils.toString(resEntityGet);
					// Any body containing the character 1 counts as cancelled, e.g. "1" or "11";
					// every other body, and any exception, shows "Booking not Cancelled".
					if((resEntityGet!=null)&&(ck.contains("1"))){	                           
						h.post(myRunnable5);
					}
					else
						h.post(myRunnable6);
				}
				catch(Exception e){
					h.post(myRunnable6);
				}																			
			}
		}).start();
	}
	final Runnable myRunnable = new Runnable() {

		public void run() {
			// Used when the body is five characters or fewer; it dismisses the loading dialog and
			// shows a centred toast.
			progressdialog1.dismiss();
			Toast toast=Toast.makeText(getApplicationContext(), "You don't have any booking", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);					
			toast.show();
		}
	};

}
