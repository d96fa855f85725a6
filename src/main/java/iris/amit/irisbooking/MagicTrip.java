/*
 * Shows up to three recent bookings for the phone number saved in preferences, and lets the user
 * change pickup date and time, swap pickup and drop, and resend one of them as a quick booking.
 * onCreate reads the number, binds the views and calls getbookingdata. That call starts a
 * background thread which splits the server reply into per-booking fields and posts a Runnable on
 * h to fill the views on the UI thread. Each proceed button marks its row through the statusbutton
 * flags. quickbooking then reformats that row's date, builds a second URL, and
 * workerThreadquickboking sends it. The date and time pickers share the tapped view, and the
 * proceed buttons share the timechng flag.
 */
package iris.amit.irisbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MagicTrip extends Activity{

	public SharedPreferences prefs;
	/**
	 * Set from the "NUMBER" preference, falling back to "novalue", and substituted into the
	 * booking-list URL as the caller id.
	 */
	String number;
	/**
	 * year, month and day seed the date picker and are overwritten by each date the user picks;
	 * month is zero-based, as Calendar gives it.
	 */
	private int year, month, day, hour, minute; 
	/**
	 * 24-hour hour that seeds the time picker and is overwritten by each picked time.
	 */
	private int hour1;
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int TIME_DIALOG_ID = 999;
	private int am_pm;
	String ampm = "";
	TextView firstdate;
	/**
	 * The date or time TextView last tapped; both picker listeners write their result into
	 * whichever view this holds, so it must be set before a dialog opens.
	 */
	TextView tapped;
	TextView firsttime;
	TextView txtpickaddfirst;
	TextView txtdropaddfirst;
	TextView seconddate;
	TextView secondtime;
	TextView txtpickaddsecond;
	TextView txtdropaddsecond;
	TextView thirddate;
	TextView thirdtime;
	TextView txtpickaddthird;
	TextView txtdropaddthird;
	/**
	 * Booking fields written on the background thread and later read on the UI thread by
	 * myRunnable4 and quickbooking; rows with no booking keep null.
	 */
	String fstdate,fsttime,histURL,firstpikadd,firstdropadd,firstjobtime,jobs,firstjobnumber,snddate,sndtime,secondpikadd,seconddropadd,secondjobtime,
	secondjobnumber,thrddate,thrdtime,thirdpikadd,thirddropadd,thirdjobtime,thirdjobnumber,jobnumber,datetime,QbookURL;
	String[] temp,temp1;
	ProgressDialog progressdialog;
	/**
	 * Starts true and becomes false on the first tap on any date or time view, in any row; every
	 * proceed button requires it to be false.
	 */
	boolean timechng=true;
	ImageView swapfirst;
	ImageView swapsecond;
	ImageView swapthird;
	Button proceedfirst;
	Button proceedsecond;
	Button proceedthird;
	/**
	 * Set to "Y" by the swap icons, but quickbooking recomputes it from the pickup text before
	 * sending.
	 */
	String swapstatus="N";
	/**
	 * Created with the Activity on the UI thread, so Runnables posted from worker threads run on
	 * the UI thread and may touch views.
	 */
	final Handler h = new Handler();
	/**
	 * Exactly one of the three flags is false after a proceed click, marking the row; quickbooking
	 * tests them in order first, second, third.
	 */
	boolean statusbutton=true;
	boolean statusbutton1=true;
	boolean statusbutton2=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_layout);
		overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		
		//getting date&time to show in time picker as it is in device
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		// default pickup time is 40 minutes from now
		Calendar mcurrentTime = Calendar.getInstance();
		// The 40 minutes can roll past midnight: at 23:40 this gives hour1 0 and minute 20, while
		// year, month and day above still hold today.
		mcurrentTime.add(Calendar.MINUTE,40);
		hour = mcurrentTime.get(Calendar.HOUR);
		hour1 = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		minute = mcurrentTime.get(Calendar.MINUTE);
		am_pm = mcurrentTime.get(Calendar.AM_PM);
		if(am_pm==Calendar.AM)
			ampm="AM";
		else
			ampm="PM";

		prefs = getSharedPreferences("detail",MODE_PRIVATE);
		//to getting phone number from sharedpreference
		number=prefs.getString("NUMBER","novalue");

		txtpickaddfirst = (TextView)findViewById(R.id.textpickaddress);
		txtdropaddfirst = (TextView)findViewById(R.id.textaddressdrop);
		txtpickaddsecond = (TextView)findViewById(R.id.textpickaddsecond);
		txtdropaddsecond = (TextView)findViewById(R.id.textaddressdropsecond);	
		txtpickaddthird = (TextView)findViewById(R.id.textpickaddthird);
		txtdropaddthird = (TextView)findViewById(R.id.textaddressdropthird);
		firstdate = (TextView)findViewById(R.id.textDate);
		firsttime = (TextView)findViewById(R.id.texttime);
		seconddate = (TextView)findViewById(R.id.textDatesecond);
		secondtime = (TextView)findViewById(R.id.texttimesecond);
		thirddate = (TextView)findViewById(R.id.textDatethird);
		thirdtime = (TextView)findViewById(R.id.texttimethird);
		swapfirst = (ImageView)findViewById(R.id.imageswap);
		swapsecond = (ImageView)findViewById(R.id.imageswapsecond);
		swapthird = (ImageView)findViewById(R.id.imageswapthird);
		proceedfirst = (Button)findViewById(R.id.buttonproceed);
		proceedsecond = (Button)findViewById(R.id.buttonproceedsecond);
		proceedthird = (Button)findViewById(R.id.buttonproceedthird);
		// Called after all views are bound, because myRunnable4 writes into them.
		getbookingdata();

		swapfirst.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String pAddress = txtpickaddfirst.getText().toString();
				String dAddress = txtdropaddfirst.getText().toString();
				// Swaps only the displayed texts; the server values in firstpikadd and
				// firstdropadd stay as they were, so quickbooking can detect the swap.
				txtpickaddfirst.setText(dAddress);
				txtdropaddfirst.setText(pAddress);
				swapstatus="Y";
			}
		});

		swapsecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pAddress = txtpickaddsecond.getText().toString();
				String dAddress = txtdropaddsecond.getText().toString();
				txtpickaddsecond.setText(dAddress);
				txtdropaddsecond.setText(pAddress);	
				swapstatus="Y";
			}
		});

		swapthird.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				String pAddress = txtpickaddthird.getText().toString();
				String dAddress = txtdropaddthird.getText().toString();
				txtpickaddthird.setText(dAddress);
				txtdropaddthird.setText(pAddress);	
				swapstatus="Y";
			}
		});

		proceedfirst.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				statusbutton=false;
				statusbutton1=true;
				statusbutton2=true;
				// The first row needs a loaded job number, while the second and third rows instead
				// need a pickup text of at least 5 characters.
				if(!timechng && firstjobnumber!=null)
				{
					quickbooking();
				}
				else
					Toast.makeText(getApplicationContext(), "Please tap to select pickup date or time.", Toast.LENGTH_LONG).show();
			}
		});

		proceedsecond.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				statusbutton=true;
				statusbutton1=false;
				statusbutton2=true;
				if(!timechng && txtpickaddsecond.getText().toString().length()>=5)
				{
					quickbooking();
				}
				else
					Toast.makeText(getApplicationContext(), "Please tap to select pickup date or time.", Toast.LENGTH_LONG).show();
			}
		});

		proceedthird.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				statusbutton=true;
				statusbutton1=true;
				statusbutton2=false;
				if(!timechng && txtpickaddthird.getText().toString().length()>=5)
				{
					quickbooking();
				}
				else
					Toast.makeText(getApplicationContext(), "Please tap to select pickup date or time.", Toast.LENGTH_LONG).show();
			}
		});

		firstdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded before showDialog so the listener knows which view to update.
				tapped=(TextView)v;
				// showDialog builds the dialog through onCreateDialog only the first time for an
				// id and reuses it afterwards, so all three rows share one picker dialog of each
				// kind.
				showDialog(DATE_PICKER_ID);
				// Cleared as the dialog opens, so it counts as a change even if the user cancels
				// the picker.
				timechng=false;
			}
		});

		firsttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped=(TextView)v;
				showDialog(TIME_DIALOG_ID);
				timechng=false;
			}
		});

		seconddate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped=(TextView)v;
				showDialog(DATE_PICKER_ID);
				timechng=false;
			}
		});

		secondtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped=(TextView)v;
				showDialog(TIME_DIALOG_ID);
				timechng=false;
			}
		});

		thirddate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped=(TextView)v;
				showDialog(DATE_PICKER_ID);
				timechng=false;
			}
		});

		thirdtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped=(TextView)v;
				showDialog(TIME_DIALOG_ID);
				timechng=false;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// false selects the 12-hour picker display; hour1 is still passed as a 24-hour value.
			return new TimePickerDialog(this, timePickerListener, hour1,minute,false);

		case DATE_PICKER_ID:
			return new DatePickerDialog(this, pickerListener, year, month,day);
		}
		// Unknown ids get no dialog.
		return null;
	}

	private TimePickerDialog.OnTimeSetListener timePickerListener = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,int selectedMinute) {
			hour1 = selectedHour;
			minute = selectedMinute;
			updateTime(hour1,minute);		
		}
	};

	/**
	 * Converts a 24-hour time to zero-padded 12-hour text: 0 becomes 12 AM, 12 stays 12 PM, and
	 * 14:05 becomes "02:05 PM".
	 */
	private void updateTime(int hours, int mins) {
		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12)
			timeSet = "PM";
		else
			timeSet = "AM";


		String minutes = "";
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		String hour="";
		if(hours<10)
			hour="0"+hours;
		else
			hour=String.valueOf(hours);
		String aTime = hour+":" + minutes+" "+timeSet;
		tapped.setText(aTime);
	}

	/**
	 * Pads a value below 10 with a leading zero, so 7 gives "07" and 15 gives "15".
	 */
	private static String padding_str(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;				
			// Adds 1 because picker months are zero-based; day and month are not padded and a
			// trailing space is added, so day 5 of month 3 shows as "5-3-yyyy ".
			tapped.setText(day + "-"+ (month+1) + "-"+ year+" ");
		}
	};

	private void getbookingdata() {
		// The dialog is dismissed by whichever Runnable the worker thread posts.
		progressdialog = ProgressDialog.show(MagicTrip.this, "","Please wait for response.....", true);
		histURL = BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_QUICK_BOOKINGLIST.aspx?CALLERID=@CALLERID";
		histURL = histURL.replace("@CALLERID", number);
		// The request runs on a new thread because Android does not allow network calls on the UI
		// thread.
		workerThread();
	}

	private void workerThread() { 
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					HttpClient clientGet = new DefaultHttpClient();
					HttpGet get = new HttpGet(histURL);
					HttpResponse responseGet = clientGet.execute(get);  
					HttpEntity resEntityGet = responseGet.getEntity();  
					String res = EntityUtils.toString(resEntityGet);

					if (resEntityGet != null) 
					{								
						// A reply of 3 characters or fewer is treated as having no bookings.
						if(res.length()>3)
						{
							// jobs are separated by '|', their fields by '*'
							temp=res.split("\\|");

							int i;
							// After the loop, jobs holds the last booking and i holds the booking
							// count, which selects one of the branches below.
							for(i=0;i<temp.length;i++)
							{
								jobs=temp[i];
							}

							// With one booking, jobs is that booking; with more than three
							// bookings no branch matches and every field stays null.
							if(i==1)
							{
								// Fields are split on '*': index 0 is the job number, 2 the
								// pickup, 3 the drop, and 4 a date-time whose first 11 characters
								// are the date and characters 11 to 18 the time; index 1 is not
								// read.
								temp1=jobs.split("\\*");
								firstjobnumber= temp1[0];
								firstpikadd = temp1[2];
								firstdropadd = temp1[3];
								firstjobtime = temp1[4];
								fstdate=firstjobtime.substring(0, 11);
								fsttime=firstjobtime.substring(11,19);
							}
							else if(i==2)
							{
								String firstjob =temp[0];
								temp1=firstjob.split("\\*");
								firstjobnumber= temp1[0];
								firstpikadd = temp1[2];
								firstdropadd = temp1[3];
								firstjobtime = temp1[4];
								fstdate=firstjobtime.substring(0, 11);
								fsttime=firstjobtime.substring(11,19);

								String secondjob =temp[1];
								final String[] temp3 = secondjob.split("\\*");
								secondjobnumber= temp3[0];
								secondpikadd = temp3[2];
								seconddropadd = temp3[3];
								secondjobtime = temp3[4];
								snddate=secondjobtime.substring(0, 11);
								sndtime=secondjobtime.substring(11,19);
							}
							else if(i==3)
							{
								String firstjob =temp[0];
								temp1=firstjob.split("\\*");
								firstjobnumber= temp1[0];
								firstpikadd = temp1[2];
								firstdropadd = temp1[3];
								firstjobtime = temp1[4];
								fstdate=firstjobtime.substring(0, 11);
								fsttime=firstjobtime.substring(11,19);

								String secondjob =temp[1];
								final String[] temp3 = secondjob.split("\\*");
								secondjobnumber= temp3[0];
								secondpikadd = temp3[2];
								seconddropadd = temp3[3];
								secondjobtime = temp3[4];
								snddate=secondjobtime.substring(0, 11);
								sndtime=secondjobtime.substring(11,19);
								String thirdjob =temp[2];
								final String[] temp4 = thirdjob.split("\\*");
								thirdjobnumber= temp4[0];
								thirdpikadd = temp4[2];
								thirddropadd = temp4[3];
								thirdjobtime = temp4[4];
								thrddate=thirdjobtime.substring(0, 11);
								thrdtime=thirdjobtime.substring(11,19);
							}
						}
						// myRunnable4 is posted whenever the reply is long enough, even when no
						// branch filled the fields.
						h.post(res.length()>3 ? myRunnable4 : myRunnable);
					}
					else
					{
						progressdialog.dismiss();	
						h.post(myRunnable);
					}

				}
				catch(Exception e)
				{
					// Any failure, including a short field array or substring bounds on a
					// malformed booking, ends in the error toast.
					System.out.println(e);
					h.post(myRunnableerror);
				}
			}
		}).start();
	}

	/**
	 * Copies every parsed field into its view on the UI thread and then closes the progress
	 * dialog.
	 */
	final Runnable myRunnable4 = new Runnable() {
		public void run() {
			txtpickaddfirst.setText(firstpikadd);
			txtdropaddfirst.setText(firstdropadd);
			txtpickaddsecond.setText(secondpikadd);
			txtdropaddsecond.setText(seconddropadd);
			txtpickaddthird.setText(thirdpikadd);
			txtdropaddthird.setText(thirddropadd);
			firstdate.setText(fstdate);
			firsttime.setText(fsttime);
			seconddate.setText(snddate);
			secondtime.setText(sndtime);
			thirddate.setText(thrddate);
			thirdtime.setText(thrdtime);
			progressdialog.dismiss();	
		}
	};

	/**
	 * Shown when the reply holds no bookings.
	 */
	final Runnable myRunnable =  new Runnable() {
		public void run() {
			progressdialog.dismiss();	
			Toast toast = Toast.makeText(getApplicationContext(), "You don't have any recent booking", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);		      
			toast.show();
		}
	};

	/**
	 * Shown when the quick-booking reply is accepted.
	 */
	final Runnable myRunnable3 =  new Runnable() {
		public void run() {
			progressdialog.dismiss();	
			Toast toast = Toast.makeText(getApplicationContext(), "Booking details submitted", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);		      
			toast.show();
		}
	};

	/**
	 * Shared by both requests for failures and rejected replies.
	 */
	final Runnable myRunnableerror =  new Runnable() {
		public void run() {
			progressdialog.dismiss();	
			Toast toast = Toast.makeText(getApplicationContext(), "Error! occurred please try again.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);		      
			toast.show();
		}
	};

	/**
	 * Works only on the row whose statusbutton flag is false and leaves jobnumber, swapstatus and
	 * datetime set for the URL. If no flag is false, the values from an earlier call are reused.
	 */
	private void quickbooking() {
		progressdialog = ProgressDialog.show(MagicTrip.this, "","Please wait for response.....", true);
		if(!statusbutton)
		{
			jobnumber=firstjobnumber;
			// "Y" only when the shown pickup differs from the one the server returned, so swapping
			// twice sends "N".
			swapstatus=txtpickaddfirst.getText().toString().equals(firstpikadd) ? "N" : "Y";
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	        Date myDate = null;
			try {
				// Parses either the server's date slice or picker text such as "5-3-yyyy "; the
				// default lenient parse accepts unpadded numbers and ignores the trailing text.
				myDate = dateFormat.parse(firstdate.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        // Reformats to a three-letter month name in the default locale, so day 7 of month 4
	        // becomes "07-Apr-yyyy".
	        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy");
	        String finalDate = timeFormat.format(myDate);
	        
	        // The time is appended as shown, either the server's 8-character slice or picker text
	        // like "02:05 PM".
	        datetime=finalDate+" "+firsttime.getText().toString();
		}
		else if(!statusbutton1)
		{
			jobnumber=secondjobnumber;
			swapstatus=txtpickaddsecond.getText().toString().equals(secondpikadd) ? "N" : "Y";
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	        Date myDate = null;
			try {
				myDate = dateFormat.parse(seconddate.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy");
	        String finalDate = timeFormat.format(myDate);
	        
	        datetime=finalDate+" "+secondtime.getText().toString();
			
		}
		else if(!statusbutton2)
		{
			jobnumber=thirdjobnumber;
			swapstatus=txtpickaddthird.getText().toString().equals(thirdpikadd) ? "N" : "Y";
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	        Date myDate = null;
			try {
				myDate = dateFormat.parse(thirddate.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy");
	        String finalDate = timeFormat.format(myDate);
	        
	        datetime=finalDate+" "+thirdtime.getText().toString();
		}
		
		// Placeholders are replaced as plain text without URL encoding; spaces are encoded later
		// on the worker thread.
		QbookURL=BuildConfig.SERVER+"/taximate/MobileApp/MOBILE_QUICKBOOKINGS.aspx?JNO=@JNO&PT=@PT&SWAP=@SWAP";
		QbookURL = QbookURL.replace("@JNO", jobnumber);
		QbookURL = QbookURL.replace("@PT", datetime);
		QbookURL = QbookURL.replace("@SWAP", swapstatus);
		

		workerThreadquickboking();
	}
	
	private void workerThreadquickboking() {
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Only spaces are encoded, turning "07-Apr-yyyy 02:05 PM" into a form HttpGet
					// accepts.
					QbookURL = QbookURL.replace(" ", "%20");
					HttpClient clientGet = new DefaultHttpClient();
					HttpGet get = new HttpGet(QbookURL);
					HttpResponse responseGet = clientGet.execute(get);  
					HttpEntity resEntityGet = responseGet.getEntity();  
					String res = EntityUtils.toString(resEntityGet);

					if (resEntityGet != null) 
					{								
						// A reply longer than 4 characters counts as a successful booking, and
						// anything shorter shows the error toast.
						if(res.length()>4)
						{
							h.post(myRunnable3);
						}
						else
							h.post(myRunnableerror);
					}
					else 
					{
						progressdialog.dismiss();	
						h.post(myRunnableerror);
					}
				}
				catch(Exception e)
				{
					// On an exception the dialog is closed without any toast.
					progressdialog.dismiss();
					System.out.println(e);
					
				}
			}
		}).start();
	}
}
