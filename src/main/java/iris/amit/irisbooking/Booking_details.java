/*
 * Collects the details for a ride booking and sends it to the server. It first reads the pickup
 * and drop addresses and any registered name and number from the "detail" preferences. A
 * background fare request starts at the same time. The pickup time defaults to 40 minutes from
 * now, and the user can change the date and time through the Activity's managed dialogs. On
 * confirm, the chosen slot and the contact fields are checked, and a GET URL is built from
 * URL-encoded values. A worker thread sends it and hands the result back to the UI thread through
 * a Handler: the returned booking id is stored and a confirmation appears, or an error toast
 * appears. The fare fields and ID are written by background threads and read on the UI thread.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Also serves as the car-type spinner's listener, so the selected item's text reaches cartype
 * through onItemSelected.
 */
public class Booking_details extends Activity implements AdapterView.OnItemSelectedListener{

	EditText edname,edmobile,edmail,edtime,eddate,txtCoupon;
	String pickAddress;
	String dropAddress;
	TextView txtPickAddress,txtDropaddress;
	private TimePicker timePicker1;
	String number;
	public SharedPreferences prefs;
	public SharedPreferences prefsguest;
	public SharedPreferences prefsnumber;
	String name; 
	String email; 
	String regName;
	String regnumber;
	/**
	 * Sent as the PC parameter: "NA" when the coupon box holds fewer than two characters,
	 * otherwise the URL-encoded code.
	 */
	String newcouponcode="NA";
	String cartype; 
	String dropLAT,dropLON;
	/**
	 * Set to false only when both the registered name and number are missing. The false branch of
	 * confirm skips the email check.
	 */
	boolean guest =true;
	ProgressDialog progressdialog;
	String pickLAT,pickLON,confirmURL;
	/**
	 * Created while the Activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	final Handler h =new Handler();
	/**
	 * hour is the 12-hour Calendar.HOUR value (0–11) used for the initial text; hour1 is the
	 * 24-hour value that seeds the time picker and is updated by it.
	 */
	private int hour,hour1;
	private int minute;
	private int am_pm;
	private int year;
	private int month;
	private int day;
	/**
	 * Body of a successful booking response, stored as "BID"; stays "0" until then.
	 */
	String ID="0";
	String currentTime;
	String txttime;
	String ampm="";
	String currentDate;
	String faredetailURL;
	Spinner spinner1;
	Button butfaire;
	String hatchback,sedan;
	/**
	 * Filled by workerThread2 from the first and second fare records; null until that response is
	 * parsed.
	 */
	String hcarName,hperkmrate,hfixedrate,hwaitrate,hnhtrate,hextraluggage;
	String scarName,sperkmrate,sfixedrate,swaitrate,snhtrate,sextraluggage;
	/**
	 * Passed to showDialog and matched in onCreateDialog to choose the time or date picker.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int TIME_DIALOG_ID = 999;
	Button btnConfirm;
	Button btnFaredetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookingdetail_submit);
		overridePendingTransition(R.anim.slide_in,R.anim.slide_out);

		// getdata must run before regName and regnumber are compared below. getdetails only starts
		// a thread, so the fare fields are still null when onCreate returns.
		getdata();
		getdetails();

		edmobile = (EditText) findViewById(R.id.editTextmobilenumber);
		edmail   = (EditText) findViewById(R.id.editTextMail);
		edname   = (EditText) findViewById(R.id.editTextNAME);
		txtCoupon= (EditText) findViewById(R.id.editTextcoupon);
		
	
		// With no stored registration the fields stay empty for the user to fill; otherwise they
		// are prefilled from "detail".
		if(regName.equals("novalue")&& regnumber.equals("novalue"))
		{
			guest=false;
		}
		else
		{
			edmobile.setText(regnumber);
			edname.setText(regName);
		}

		// The email comes from the copy that confirm writes into "detailsguest" on an earlier
		// booking.
		prefs=getSharedPreferences("detailsguest",MODE_PRIVATE);
		String emailID=prefs.getString("Email","novalue");

		if(!emailID.contains("novalue"))
		{
			edmail.setText(emailID);

		}

		txtPickAddress=(TextView)findViewById(R.id.textPickAddress);
		txtPickAddress.setText(pickAddress);
		txtDropaddress=(TextView)findViewById(R.id.textViewDropAddress);
		txtDropaddress.setText(dropAddress);


		//Time code start

		Calendar mcurrentTime = Calendar.getInstance();
		// Shifting the whole Calendar also rolls the date, so year, month and day below match the
		// shifted instant; for example, 23:40 becomes 00:20 on the next day.
		mcurrentTime.add(Calendar.MINUTE,40);
		hour = mcurrentTime.get(Calendar.HOUR);
		hour1 = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		minute = mcurrentTime.get(Calendar.MINUTE);
		am_pm = mcurrentTime.get(Calendar.AM_PM);

		if(am_pm==Calendar.AM){
			ampm="AM";
		}
		else
		{
			ampm="PM";
		}

		//Time code end


		//Date code start

		year = mcurrentTime.get(Calendar.YEAR);
		month = mcurrentTime.get(Calendar.MONTH);
		day = mcurrentTime.get(Calendar.DAY_OF_MONTH);

		//Date code end


		// Car Type spinner code start

		spinner1 = (Spinner) findViewById(R.id.spinner1);

		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		// Sedan is at position 0, so the spinner's initial selection reports it through
		// onItemSelected, and cartype has a value before the user touches the spinner.
		list.add("Sedan");
		list.add("Hatchback");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner1.setAdapter(dataAdapter);

		//Spinner on touch even call
		spinner1.setOnItemSelectedListener(this);

		// Car Type spinner code end


		// Time code start

		edtime=(EditText) findViewById(R.id.editpicktime);
		// Always "hh:mm AM" or "hh:mm PM" (8 characters). Confirm reads the clock part with
		// substring(0,5) and the meridiem with substring(6,8).
		currentTime=""+padding_str(hour)+":"+(padding_str(minute)+" "+ampm);
		edtime.setText(""+padding_str(hour)+":"+(padding_str(minute)+" "+ampm));
		edtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// On click show Time Dialog
				showDialog(TIME_DIALOG_ID);
			}

		});

		//Time code end

		//Date code start

		eddate=(EditText) findViewById(R.id.editTextpickdate);
		// Unpadded "d-M-yyyy" with a trailing space, the same shape pickerListener writes. Confirm
		// compares it to the field text with equals, so day 5 and month index 2 give "5-3-"
		// followed by the year and a space.
		currentDate=""+day+"-"+(month+1)+"-"+year+" "; 
		eddate.setText(day+"-"+(month+1)+"-"+year+" ");
		eddate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// On click show Date Dialog
				showDialog(DATE_PICKER_ID);
			}

		});


		// Any change to the date text while the window has focus reopens the date picker,
		// including the next-day text written by the time watcher. The setText in onCreate runs
		// before focus, so it does not open it.
		eddate.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (hasWindowFocus()) showDialog(DATE_PICKER_ID);
			}
		});

		//Date code end

		edtime.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// An AM time after the current PM slot means the next day
				String timeam= edtime.getText().toString().substring(6, 8);
				if(!timeam.contains(ampm) && !timeam.contains("PM"))
				{
					eddate.setText(((day+1)+"-"+(month+1)+"-"+year+" "));
				}

			}
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Every time change, including updateTime's own setText, reopens the time picker
				// while the window has focus.
				if (hasWindowFocus()) showDialog(TIME_DIALOG_ID);
			}
		});


		// Confirm Button code start
		btnConfirm=(Button)findViewById(R.id.buttonconfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View arg0)
			{
				// The time text is assumed to keep the fixed "hh:mm XM" layout from updateTime or
				// the default.
				txttime=edtime.getText().toString();
				String time=txttime.substring(0, 5);
				String ampm=txttime.substring(6, 8);
				String campm=currentTime.substring(6,8);
				String st=eddate.getText().toString();

				// Numeric fields in this pattern accept the unpadded "5-3-" form. parse(String)
				// stops before the trailing space instead of failing on it.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

				Date myDate = null;
				try 
				{
					myDate = dateFormat.parse(st);
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}

				// Rewrites the date with a month abbreviation from the default locale, so txtdate
				// becomes day-Mon-year followed by the time text, e.g. "05-Mar-… 09:30 PM".
				SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy");
				String finalDate = timeFormat.format(myDate);

				String txtdate=finalDate+" "+edtime.getText().toString();

				email = edmail.getText().toString();
				number = edmobile.getText().toString();
				name = edname.getText().toString();
		
				String couponcode = txtCoupon.getText().toString();
				if(couponcode.length()>1)
				{
					newcouponcode=encodeParam(couponcode);
				}
				else
					newcouponcode="NA";

				// Used only in the branch where guest is true.
				String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
				// Rejects an earlier clock time only on the default date and meridiem, and
				// compares the zero-padded "hh:mm" strings as text. For example, a default of
				// "10:20 AM" and a pick of "09:50 AM" on the same date show the toast.
				if(time.compareTo(currentTime.substring(0, 5))<0 && ampm.equals(campm) && st.equals(currentDate)) 
				{
					showtoast();
				}
				else if(myDate.compareTo(dateFormat.parse(currentDate, new java.text.ParsePosition(0)))<0)
				{ 	
					showtoast();
				}
				else if(!guest)
				{
					if(number.length()>0 && name.length()>0)
					{

						// Coordinates are read at confirm time, so they reflect whatever is stored
						// in "detail" then.
						prefs=getSharedPreferences("detail",MODE_PRIVATE);

						pickLAT	 = prefs.getString("picklat", "novalue");
						pickLON =prefs.getString("picklong", "novalue");
						dropLAT = prefs.getString("droplat", "novalue");
						dropLON=prefs.getString("droplong", "novalue");

						// Saving the number and email here prefills the email the next time the
						// screen opens. It also assigns prefsguest, which workerThread uses to
						// store BID.
						prefsguest=getSharedPreferences("detailsguest",MODE_PRIVATE);
						SharedPreferences.Editor editor =prefsguest.edit();
						editor.putString("NUMBER",number);
						editor.putString("Email", email);
						editor.commit();

						// Each @ placeholder is replaced by an encoded value. URLEncoder turns '@'
						// into %40, so a replaced value can never add a new placeholder.
						// newcouponcode is already encoded or "NA".
						confirmURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_BOOKINGNEW.aspx?PADDR=@PADDR&DADDR=@DADDR&PDT=@PDT&CT=@CT&CID=@CID&CNM=@CNM&PLAT=@PLAT&PLON=@PLON&DLAT=@DLAT&DLON=@DLON&PC=@PC";

						confirmURL=confirmURL.replace("@PADDR",encodeParam(pickAddress));
						confirmURL=confirmURL.replace("@DADDR",encodeParam(dropAddress));
						confirmURL=confirmURL.replace("@PDT",encodeParam(txtdate));
						confirmURL=confirmURL.replace("@CT",encodeParam(cartype));
						confirmURL=confirmURL.replace("@CID",encodeParam(number));
						confirmURL=confirmURL.replace("@CNM",encodeParam(name));
						confirmURL=confirmURL.replace("@PLAT",encodeParam(pickLAT));
						confirmURL=confirmURL.replace("@PLON",encodeParam(pickLON));
						confirmURL=confirmURL.replace("@DLAT",encodeParam(dropLAT));
						confirmURL=confirmURL.replace("@DLON",encodeParam(dropLON));
						confirmURL=confirmURL.replace("@PC",newcouponcode);  		


						// Stays up until the worker posts myRunnable3 on success or myRunnable on
						// failure.
						progressdialog = ProgressDialog.show(Booking_details.this, "", 
								"Please wait for Response...", true);

						workerThread();
					}
					else
					{

						Toast.makeText(getApplicationContext(), "Please Enter full Details", Toast.LENGTH_LONG).show();
					}


				}
				else{
					// The guest branch adds an email check on top of the name and number check.
					// The email must match emailPattern.
					if(!email.matches(emailPattern) || email.length()<=0)
					{
						Toast.makeText(getApplicationContext(), "Please Enter Email Address", Toast.LENGTH_LONG).show();
					}
					else
					{
						if(number.length()>0 && name.length()>0)
						{
							
							prefs=getSharedPreferences("detail",MODE_PRIVATE);

							pickLAT	 = prefs.getString("picklat", "novalue");
							pickLON =prefs.getString("picklong", "novalue");
							dropLAT = prefs.getString("droplat", "novalue");
							dropLON=prefs.getString("droplong", "novalue");

							prefsguest=getSharedPreferences("detailsguest",MODE_PRIVATE);
							SharedPreferences.Editor editor =prefsguest.edit();
							editor.putString("NUMBER",number);
							editor.putString("Email", email);
							editor.commit();

							// Same request as the other branch, after the email has been accepted.
							confirmURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_BOOKINGNEW.aspx?PADDR=@PADDR&DADDR=@DADDR&PDT=@PDT&CT=@CT&CID=@CID&CNM=@CNM&PLAT=@PLAT&PLON=@PLON&DLAT=@DLAT&DLON=@DLON&PC=@PC";

							confirmURL=confirmURL.replace("@PADDR",encodeParam(pickAddress));
							confirmURL=confirmURL.replace("@DADDR",encodeParam(dropAddress));
							confirmURL=confirmURL.replace("@PDT",encodeParam(txtdate));
							confirmURL=confirmURL.replace("@CT",encodeParam(cartype));
							confirmURL=confirmURL.replace("@CID",encodeParam(number));
							confirmURL=confirmURL.replace("@CNM",encodeParam(name));
							confirmURL=confirmURL.replace("@PLAT",encodeParam(pickLAT));
							confirmURL=confirmURL.replace("@PLON",encodeParam(pickLON));
							confirmURL=confirmURL.replace("@DLAT",encodeParam(dropLAT));
							confirmURL=confirmURL.replace("@DLON",encodeParam(dropLON));
							confirmURL=confirmURL.replace("@PC",newcouponcode);  		

							progressdialog = ProgressDialog.show(Booking_details.this, "", 
									"Please wait for Response...", true);
							
							workerThread();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Please Enter full Details", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		// Confirm Button code end

		butfaire=(Button)findViewById(R.id.buttonfairdetail);
		butfaire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFareDetailDialog();
			}
		});


	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Holds the item text, "Sedan" or "Hatchback", and is sent unchanged as CT.
		cartype=parent.getItemAtPosition(position).toString();

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}



	/**
	 * Missing keys come back as "novalue", which onCreate tests for.
	 */
	private void getdata() // get data from Preference && Set Value
	{

		prefs=getSharedPreferences("detail",MODE_PRIVATE);
		pickAddress=prefs.getString("pickaddress","novalue");
		dropAddress=prefs.getString("dropaddress","novalue");
		regName=prefs.getString("NAME","novalue");
		regnumber=prefs.getString("NUMBER","novalue");	

		
	}
	// Date && Time Code Start
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// With the managed-dialog API this is called only on the first showDialog for an id. Later
		// shows reuse the dialog, so the picker starts from hour1, minute and the date as they
		// were at that first call.
		switch (id) {
		case TIME_DIALOG_ID:
			// set time picker as current time
			return new TimePickerDialog(this, timePickerListener, hour1, minute,false);

		case DATE_PICKER_ID:
			// set date picker as current date
			return new DatePickerDialog(this, pickerListener, year, month,day);
		}
		return null;
	}
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// Keeps the 24-hour value; updateTime converts it to 12-hour text.
			hour1   = selectedHour;
			minute = selectedMinute;

			// set current time into textview
			updateTime(hour1,minute);
		}
	};

	private DatePickerDialog.OnDateSetListener pickerListener = 
			new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// month is zero-based from the picker, hence the +1 when it is written as text.
			year  = selectedYear;
			month = selectedMonth;
			day   = selectedDay;

			// set selected date into textview
			eddate.setText(new StringBuilder().append(day)
					.append("-").append(month+1).append("-").append(year)
					.append(" "));

		}
	};


	/**
	 * Converts a 24-hour time to fixed-width "hh:mm AM/PM": 0 becomes 12 AM, 12 stays 12 PM, and
	 * 13:05 becomes "01:05 PM". The result is always 8 characters, as the substring reads in
	 * confirm and the time watcher require.
	 */
	private void updateTime(int hours, int mins) {

		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12){
			timeSet = "PM";

		}
		else{
			timeSet = "AM";

		}

		String minutes = "";
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		String hour = "";
		if (hours < 10)
			hour = "0" + hours;
		else
			hour = String.valueOf(hours);


		// Append in a StringBuilder
		String aTime = new StringBuilder().append(hour).append(':')
				.append(minutes).append(" ").append(timeSet).toString();

		// This setText fires the time watcher, which may move the date to the next day.
		edtime.setText(aTime);


	}

	/**
	 * Pads 0–9 to two digits so the default time text keeps its 8-character layout.
	 */
	private static String padding_str(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * URLEncoder form-encodes spaces as "+" and a literal plus as %2B, so replacing "+" changes
	 * only spaces, to %20. UTF-8 is always supported, so the fallback that returns the raw value
	 * does not run in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// Date && Time Code End


	private void showtoast() 
	{
		// Inflates the shared toast layout with the date icon for rejected back-dated slots.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_front,(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.date);

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText("Back Date and Time not Allowed" +"    " + "Please Select Correct Time or Date");

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Sends confirmURL off the UI thread. A non-empty body counts as success and becomes ID; an
	 * empty body or any exception posts the error toast. The one-second sleep delays the request
	 * after the progress dialog appears.
	 */
	private void workerThread() 
	{

		new Thread(new Runnable() 
		{
			public void run() { //function in which server and app work is done
				try {

					Thread.sleep(1000);

					// Values are already encoded, so this only changes spaces elsewhere in the
					// URL.
					confirmURL = confirmURL.replace(" ", "%20");

					HttpClient httpclient = new DefaultHttpClient();
					HttpGet get = new HttpGet(confirmURL);
					HttpResponse responseGet = httpclient.execute(get);
					HttpEntity resEntityGet = responseGet.getEntity();  
					String res = EntityUtils.toString(resEntityGet);
					// The body has already been read into res, so the connection can be shut down
					// before it is examined.
					httpclient.getConnectionManager().shutdown();

					if (resEntityGet != null) {
						if(res.length()>0)
						{
							ID = res;

							// prefsguest was set in the confirm handler before this thread
							// started.
							SharedPreferences.Editor editor =prefsguest.edit();
							editor.putString("BID",ID);
							editor.commit();

							// Both the dismissal and the dialog are queued to the UI thread; the
							// thread itself touches no views.
							h.post(myRunnable3);
                            showdialog();
						}
						else{
							h.post(myRunnable); 
						}
					}

				} catch(Exception e) {
					System.out.println(e);
					h.post(myRunnable);
				}

			}
		}).start();
	}




	/**
	 * Success path: only removes the progress dialog, since showdialog shows the confirmation.
	 */
	final Runnable myRunnable3 = new Runnable() {
		public void run() {
			progressdialog.dismiss();
		}
	};


	/**
	 * Failure path: removes the progress dialog and shows the error toast with the error icon.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			progressdialog.dismiss();
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_front,
					(ViewGroup) findViewById(R.id.toast_layout_root));

			ImageView image = (ImageView) layout.findViewById(R.id.image);
			image.setImageResource(R.drawable.error);

			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Sorry! Booking not Confirm. Please Try Again");


			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	};
	
	
	
	/**
	 * runOnUiThread is needed because this is called from the worker thread.
	 */
	private void showdialog()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        Booking_details.this);
                // Setting Dialog Title
                alertDialog.setTitle("Confirmation...");
                alertDialog.setMessage("Thanks! Your Booking is Accepted.");

                // Setting "OK" Button
                alertDialog.setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Pressing OK closes the booking screen after the booking is
                                // accepted.
                                finish();
                                dialog.cancel();
                            }
                        });
                // Showing Alert Message
                alertDialog.show();
            }
        });
    }


	 /**
	  * Runs from onCreate so the rates are usually loaded before the fare button is pressed.
	  */
	 private void getdetails()
		{
			faredetailURL =BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_FAREDETAILS_IRIS.aspx";


			workerThread2();



		}


		/**
		 * Expects two records separated by "|", each with six "*"-separated parts. A response like
		 * "A*1*2*3*4*5|B*6*7*8*9*10" fills the h fields from the first record and the s fields
		 * from the second. A short record throws out of range, the catch swallows it, and the
		 * remaining fields stay null.
		 */
		private void workerThread2() 
		{

			new Thread(new Runnable() 
			{
				public void run() { //function in which server and app work is done
					try {


						HttpClient httpclient = new DefaultHttpClient();
						HttpGet get = new HttpGet(faredetailURL);
						HttpResponse responseGet = httpclient.execute(get);
						HttpEntity resEntityGet = responseGet.getEntity();  
						String res = EntityUtils.toString(resEntityGet);
						httpclient.getConnectionManager().shutdown();

						if (resEntityGet != null) {

							// Bodies of five characters or fewer are ignored and leave the fare
							// fields null.
							if(res.length()>5)
							{
								String[] temp;
								String delimiter = "\\|";
								temp = res.split(delimiter);


								hatchback = temp[0];
								sedan = temp[1];


								String[] temp1;
								String delimiter1 = "\\*";
								temp1 = hatchback.split(delimiter1);


								hcarName =temp1[0]; 
								hperkmrate =temp1[1]; 
								hfixedrate =temp1[2]; 
								hwaitrate =temp1[3]; 
								hnhtrate =temp1[4]; 
								hextraluggage =temp1[5]; 


								String[] temp2;
								String delimiter2 = "\\*";
								temp2 = sedan.split(delimiter2);


								scarName =temp2[0]; 
								sperkmrate =temp2[1]; 
								sfixedrate =temp2[2]; 
								swaitrate =temp2[3]; 
								snhtrate =temp2[4]; 
								sextraluggage =temp2[5]; 


							}

						}

					} catch(Exception e) {
						System.out.println(e);
					}

				}
			}).start();
		}

		/**
		 * Fills the dialog from the fare fields as they stand, with no waiting for workerThread2.
		 * If the fetch has not finished or failed, those views get null.
		 */
		private void showFareDetailDialog() 
		{


			final Dialog fareDetailDialog = new Dialog(Booking_details.this);
			fareDetailDialog.setContentView(R.layout.fair_dialog_activity);
			fareDetailDialog.setTitle("Fare Details");


			TextView stvpk= (TextView) fareDetailDialog.findViewById(R.id.textperkilo);
			stvpk.setText(hperkmrate);

			TextView stvfixedrate=(TextView) fareDetailDialog.findViewById(R.id.textfixedchrg);
			stvfixedrate.setText(hfixedrate);

			TextView stvwaitcrg=(TextView) fareDetailDialog.findViewById(R.id.textwaithing);
			stvwaitcrg.setText(hnhtrate);

			TextView stvnightrate=(TextView) fareDetailDialog.findViewById(R.id.textngtchrg);
			stvnightrate.setText(hwaitrate);


			TextView stvextrlugg=(TextView) fareDetailDialog.findViewById(R.id.textlugg);
			// Extra luggage always shows the fixed text "Free"; the fetched luggage values are not
			// used.
			stvextrlugg.setText("Free");


			TextView htvpk= (TextView) fareDetailDialog.findViewById(R.id.textHperkilo);
			htvpk.setText(sperkmrate);


			TextView htvfixedrate=(TextView) fareDetailDialog.findViewById(R.id.textHfixdchrg);
			htvfixedrate.setText(sfixedrate);

			TextView htvwaitcrg=(TextView) fareDetailDialog.findViewById(R.id.textHwait);
			htvwaitcrg.setText(snhtrate);


			TextView htvnightrate=(TextView) fareDetailDialog.findViewById(R.id.textHngtchrg);
			htvnightrate.setText(swaitrate);

			// A new Dialog is built on every button press, so it always shows the latest fetched
			// values.
			fareDetailDialog.show();

		}






}
