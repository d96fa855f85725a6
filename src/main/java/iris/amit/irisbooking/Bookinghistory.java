/*
 * Loads the saved caller's booking history on a background thread and shows it as a list, where
 * tapping a row opens FeedBack. getlistdata builds the URL and starts workerThread. workerThread
 * parses each record into shared fields, turns it into a RowItemhist through myRunnable3, and then
 * posts myRunnable4 to build the list, or myRunnable when there are no bookings. The progress
 * dialog is dismissed on each ending: list shown, no bookings, or an exception.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import iris.amit.irisbooking.adapter.CustomListViewAdapterhistory;
import iris.amit.irisbooking.adapter.RowItemhist;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Bookinghistory extends Activity implements AdapterView.OnItemClickListener{
	public SharedPreferences prefs;
	String number;
	ProgressDialog progressdialog;
	String histURL;
	final Handler h=new Handler();
	String BookingNo ;
	String[] firstbooking ;
	String Booking;
	String Padd ;
	String Dadd;
	String Dtime;
	RowItemhist item;
	String bokingstatus;
	List<RowItemhist> rowItems;
	CustomListViewAdapterhistory adapter;
	String Cname;
	ListView listView ;
	String[] temp ;
	String boknum;	
	 SparseBooleanArray CheCked;
	 boolean[] checkboxStatusArray = {true,false};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookinghistory);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		prefs = getSharedPreferences("detail", MODE_PRIVATE);
		// Falls back to "novalue" when no number is saved, and that text then goes into the URL as
		// the caller id.
		number = prefs.getString("NUMBER", "novalue");
		rowItems=new ArrayList<RowItemhist>();
		getlistdata();
	}

	private void getlistdata() {
		histURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_BOOKINGHISTORY.aspx?CALLERID=@CALLERID";

		histURL=histURL.replace("@CALLERID", number);
		workerThread();
		// Showing the dialog after starting the thread still works, because anything the thread
		// posts through h runs on the UI thread only after this call returns, so progressdialog is
		// set by then.
		progressdialog=ProgressDialog.show(this, "", "Please wait for response.....",true);		
	}
	private void workerThread() {
		new Thread(new Runnable() {
			public void run() {	
				try{
					HttpClient httpclient=new DefaultHttpClient();
					HttpGet httpget=new HttpGet(histURL);
					HttpResponse httpresponseget=httpclient.execute(httpget);
					HttpEntity resEntityGet=httpresponseget.getEntity();
					String res=EntityUtils.toString(resEntityGet);
					if(resEntityGet!=null){
						// Bodies of five characters or fewer count as no bookings; otherwise
						// records split on | and fields on *, e.g. "7*N*P*D*T*S" gives number 7,
						// name N, pickup P, drop D, time T, status S.
						if(res.length()>5){
							temp=res.split("\\|");
							for (int i=0; i< temp.length;i++){

								Booking= temp[i];
								firstbooking =Booking.split("\\*");
								// Runs once with j = 0; a record with fewer than six fields
								// throws, and the catch below ends the whole parse.
								for(int j=0;j<1;j++){
									BookingNo= firstbooking[j];
									Cname= firstbooking[j+1];
									Padd=firstbooking[j+2];
									Dadd=firstbooking[j+3];
									Dtime=firstbooking[j+4];
									bokingstatus=firstbooking[j+5];

								}	
								// Called directly rather than posted, so each row is built from
								// the fields before the next record overwrites them.
								myRunnable3.run();
								
								// Pauses 300 ms per record, so ten records delay the list by about
								// three seconds.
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
					h.post(new Runnable() { public void run() { progressdialog.dismiss(); } });
				}
			}
		}).start();
	}


	final Runnable myRunnable3 = new Runnable() {

		public void run() {
			item = new RowItemhist(BookingNo,Padd,Dadd,Dtime,bokingstatus);
			rowItems.add(item);

		}
	};
	final Runnable myRunnable4 = new Runnable() {

		public void run() {
			getview();
		}
	};
	private void getview() {
		listView = (ListView) findViewById(R.id.list_data_history);
		adapter = new CustomListViewAdapterhistory(this,
				R.layout.list_item, rowItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		progressdialog.dismiss();				
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row object's toString() text is sent as the jobnumber extra that FeedBack reads.
		String selectedFromList =(listView.getItemAtPosition(arg2).toString());
		boknum=selectedFromList;
		Intent intent=new Intent(getApplicationContext(), FeedBack.class);
		intent.putExtra("jobnumber",boknum);
		startActivity(intent);
		
	}
	final Runnable myRunnable = new Runnable() {

		public void run() {
			progressdialog.dismiss();
			Toast toast=Toast.makeText(getApplicationContext(), "You don't have any recent booking", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);					
			toast.show();
		}
	};
	
}
