/*
 * Drives the booking screens end to end against a booking server started for each test. It covers
 * the main screen's buttons, the booking form's checks and date rules, the fare table, listing and
 * cancelling open bookings, and following a cab through to its rating. The helpers chain
 * bookingForm, then type, then confirm, and the other test classes reuse booked to create
 * bookings. Each step waits for a toast, dialog or field that the app's worker threads set,
 * instead of waiting for a fixed time.
 */
package iris.amit.irisbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import bookingserver.BookingServer;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends PhoneTest {

    /** Types the addresses on the main screen and opens the booking form. */
    static Booking_details bookingForm(BookingActivity home, String pickup, String drop) {
        ((EditText) home.findViewById(R.id.editpickaddress)).setText(pickup);
        ((EditText) home.findViewById(R.id.editdropaddress)).setText(drop);
        // tap fails unless the button started Booking_details, and the form is then built from
        // that same intent, as the system would build it.
        return launch(Booking_details.class, tap(home, R.id.buttonbook, Booking_details.class));
    }

    static void type(Booking_details form, String name, String number, String email) {
        ((EditText) form.findViewById(R.id.editTextNAME)).setText(name);
        ((EditText) form.findViewById(R.id.editTextmobilenumber)).setText(number);
        ((EditText) form.findViewById(R.id.editTextMail)).setText(email);
    }

    static String confirm(Booking_details form) {
        form.findViewById(R.id.buttonconfirm).performClick();
        // The acceptance dialog appears only after the server has replied on a worker thread, so
        // its message is polled for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Thanks! Your Booking is Accepted.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The form is expected to store the new booking's ID under BID in "detailsguest" by the
        // time that dialog shows; null means it did not.
        return form.getSharedPreferences("detailsguest", Context.MODE_PRIVATE).getString("BID", null);
    }

    /** A registered user books a cab from the main screen; returns the booking's ID. */
    static String booked(BookingActivity home, String pickup, String drop) {
        Booking_details form = bookingForm(home, pickup, drop);
        // An email is filled in because a registered user's booking is refused without one, as the
        // next test shows.
        type(form, "Asha", "9876543210", "asha@example.com");
        return confirm(form);
    }

    @Test
    public void theMainScreenOpensEachScreen() throws Exception {
        BookingActivity home = signedIn();
        Booking_details form = bookingForm(home, "MG Road", "Airport");
        // The addresses were committed before the form started, which is why the form already
        // shows the drop address.
        SharedPreferences detail = home.getSharedPreferences("detail", Context.MODE_PRIVATE);
        assertEquals("MG Road", detail.getString("pickaddress", null));
        assertEquals("Airport", ((TextView) form.findViewById(R.id.textViewDropAddress)).getText().toString());
        tap(home, R.id.buttonquick, MagicTrip.class);
        tap(home, R.id.buttonstatus, Bookingstatus.class);
        tap(home, R.id.buttonhistory, Bookinghistory.class);
        tap(home, R.id.buttonprofile, ProfileActivity.class);
    }

    @Test
    public void aRegisteredUserBooksWithAnEmailAddress() throws Exception {
        BookingActivity home = signedIn();
        Booking_details form = bookingForm(home, "MG Road", "Airport");
        // The form fills in the name and number from the registration that signedIn did.
        assertEquals("Asha", ((EditText) form.findViewById(R.id.editTextNAME)).getText().toString());
        assertEquals("9876543210", ((EditText) form.findViewById(R.id.editTextmobilenumber)).getText().toString());
        form.findViewById(R.id.buttonconfirm).performClick();
        assertEquals("Please Enter Email Address", latestToast());

        form.ampm = "PM"; // now is PM: an AM time moves the date to the next day, and opens no date picker
        form.findViewById(R.id.editpicktime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 9:00 AM counts as tomorrow here, so the latest dialog must still be the time picker and
        // no date picker has opened.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        form.findViewById(R.id.editpicktime).performClick();
        // The same picker is reused and set to 23:55, which the form shows in 12-hour form as
        // 11:55 PM.
        picker.updateTime(23, 55);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("11:55 PM", ((EditText) form.findViewById(R.id.editpicktime)).getText().toString());

        ((EditText) form.findViewById(R.id.editTextMail)).setText("asha@example.com");
        String id = confirm(form);
        SharedPreferences guest = form.getSharedPreferences("detailsguest", Context.MODE_PRIVATE);
        assertEquals("9876543210", guest.getString("NUMBER", null));
        assertEquals("asha@example.com", guest.getString("Email", null));
        BookingServer.Booking booking = server.booking(id);
        assertEquals("MG Road", booking.pickup);
        // No car type was chosen, so Sedan is the form's default as it reaches the server.
        assertEquals("Sedan", booking.carType);
        assertTrue(booking.when, booking.when.endsWith(" 11:55 PM"));
    }

    @Test
    public void aGuestBooksWithNameAndNumber() {
        // Launched without signedIn, so no user is registered and the form treats the booker as a
        // guest.
        BookingActivity home = launch(BookingActivity.class);
        Booking_details form = bookingForm(home, "Station", "Mall");
        type(form, "", "9000000002", "");
        form.findViewById(R.id.buttonconfirm).performClick();
        assertEquals("Please Enter full Details", latestToast());

        // A guest needs a name and a number but no email.
        type(form, "Guest", "9000000002", "");
        String id = confirm(form);
        assertEquals("9000000002", server.booking(id).number);
    }

    @Test
    public void bookingsWithoutAnAddressForAPastTimeOrThatFailAreNotConfirmedButLaterDatesAre() {
        BookingActivity home = launch(BookingActivity.class);
        // An empty pickup passes the form's own checks and is refused by the server, hence the
        // failure toast after a wait.
        Booking_details form = bookingForm(home, "", "Mall");
        type(form, "Guest", "9000000002", "");
        form.findViewById(R.id.buttonconfirm).performClick();
        waitFor(() -> "Sorry! Booking not Confirm. Please Try Again".equals(latestToast()));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        form = bookingForm(home, "Station", "Mall");
        type(form, "Guest", "9000000002", "");
        // Replaces the first five characters of currentTime with 00:00; for example "03:40 PM"
        // becomes "00:00 PM", which the form treats as already past today.
        String earlierToday = "00:00" + form.currentTime.substring(5);
        ((EditText) form.findViewById(R.id.editpicktime)).setText(earlierToday);
        form.findViewById(R.id.buttonconfirm).performClick();
        assertEquals("Back Date and Time not Allowed    Please Select Correct Time or Date", latestToast());

        // Clears the toasts so that the next assertion can only match a toast from the second
        // click.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.editTextpickdate)).setText("31-12-" + (year - 1) + " ");
        form.findViewById(R.id.buttonconfirm).performClick();
        assertEquals("Back Date and Time not Allowed    Please Select Correct Time or Date", latestToast());

        ((EditText) form.findViewById(R.id.editTextpickdate)).setText("1-1-" + (year + 1) + " ");
        String id = confirm(form);
        // The server receives the date as dd-MMM-yyyy, so 1-1 becomes 01-Jan, followed by the
        // unchanged time.
        assertEquals("01-Jan-" + (year + 1) + " " + earlierToday, server.booking(id).when);

        // Every value the form checks is now valid, so stopping the server leaves the failed
        // connection as the only cause of the toast.
        server.stop();
        form.findViewById(R.id.buttonconfirm).performClick();
        waitFor(() -> "Sorry! Booking not Confirm. Please Try Again".equals(latestToast()));
    }

    @Test
    public void theFareDialogShowsTheServersFareTable() {
        Booking_details form = bookingForm(launch(BookingActivity.class), "Station", "Mall");
        // Waits until the form holds the fare table, fetched on a worker thread, before it opens
        // the dialog.
        waitFor(() -> form.swaitrate != null);
        form.findViewById(R.id.buttonfairdetail).performClick();
        Dialog fares = ShadowDialog.getLatestDialog();
        String[][] expected = {{"textperkilo", "14"}, {"textfixedchrg", "100"}, {"textngtchrg", "25"},
                {"textwaithing", "2"}, {"textlugg", "Free"}, {"textHperkilo", "11"}, {"textHfixdchrg", "80"},
                {"textHngtchrg", "20"}, {"textHwait", "1"}};
        for (String[] cell : expected) {
            // Each view is found by its resource name, and the assertion message names the cell
            // that differs.
            int id = form.getResources().getIdentifier(cell[0], "id", form.getPackageName());
            assertEquals(cell[0], cell[1], ((TextView) fares.findViewById(id)).getText().toString());
        }
    }

    static ListView openBookings(BookingActivity home) {
        Bookingstatus status = launch(Bookingstatus.class, tap(home, R.id.buttonstatus, Bookingstatus.class));
        // Bookingstatus sets listView only when there are bookings; otherwise the toast ends the
        // wait and null is returned.
        waitFor(() -> status.listView != null || "You don't have any booking".equals(latestToast()));
        return status.listView;
    }

    /** Taps the first booking and one of the dialog's buttons; returns what that button opened, if anything. */
    static Intent choose(ListView list, int button) {
        shadowOf(list).performItemClick(0);
        // The positive button leads to cancelling and the negative one to the cab status, as the
        // tests below use them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // A condition that always holds still idles the main looper once, so work posted by the
        // click runs first.
        waitFor(() -> true);
        // Returns null when the button started nothing, as on the cancel path, which opens a
        // second dialog instead.
        return shadowOf((Bookingstatus) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void anOpenBookingIsListedAndCancelled() throws Exception {
        BookingActivity home = signedIn();
        String id = booked(home, "MG Road", "Airport");
        ListView list = openBookings(home);
        // Children exist only after the list is laid out, and getChildAt needs them.
        shadowOf(list).populateItems();
        assertEquals(id, ((TextView) list.getChildAt(0).findViewById(R.id.textbookingid)).getText().toString());
        assertEquals("MG Road", ((TextView) list.getChildAt(0).findViewById(R.id.textpickup)).getText().toString());

        choose(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Do You want to Cancel the Booking", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Booking Cancelled".equals(latestToast()));
        assertEquals("Cancelled", server.booking(id).status);
        // The cancelled booking is no longer open, so openBookings returns null.
        assertEquals(null, openBookings(home));
    }

    @Test
    public void aBookingThatCanNoLongerBeCancelledSaysSo() throws Exception {
        BookingActivity home = signedIn();
        String id = booked(home, "MG Road", "Airport");
        ListView list = openBookings(home);
        // Ending the ride after the list has loaded makes the server refuse the cancellation that
        // the dialog then asks for.
        server.endRide(id, 5);
        choose(list, DialogInterface.BUTTON_POSITIVE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Booking not Cancelled".equals(latestToast()));
    }

    @Test
    public void cabStatusFollowsTheRideAndItsEndAsksForARating() throws Exception {
        BookingActivity home = signedIn();
        String id = booked(home, "MG Road", "Airport");
        ListView list = openBookings(home);
        server.allot(id, "KA01 AB 1234");
        Intent check = choose(list, DialogInterface.BUTTON_NEGATIVE);
        // The same intent is launched twice: once while the cab is allotted, and once after the
        // ride has ended.
        CheckBooking cab = launch(CheckBooking.class, check);
        waitFor(() -> cab.status != null);
        // The text combines the booking ID, the status and the cab number as CheckBooking formats
        // them.
        assertEquals("Booking " + id + ": Allotted\nCab: KA01 AB 1234", cab.txtstatus.getText().toString());

        server.endRide(id, 10);
        CheckBooking ended = launch(CheckBooking.class, check);
        // A Completed status makes CheckBooking start the rating screen without any tap.
        Intent rate = waitForStart(ended);
        assertEquals(id, rate.getStringExtra("jobnumber"));
        Ratinglastjop rating = launch(Ratinglastjop.class, rate);
        // Fare and distance reach the rating screen only through the extras that CheckBooking
        // copied from the server's reply.
        assertEquals("240", ((TextView) rating.findViewById(R.id.textbill)).getText().toString());
        assertEquals("10.0", ((TextView) rating.findViewById(R.id.textViewdist)).getText().toString());

        rating.findViewById(R.id.submitbutton).performClick();
        // Submitting with no stars is refused before anything is sent.
        assertEquals("Please rate your ride", latestToast());
        ((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(4);
        rating.findViewById(R.id.submitbutton).performClick();
        // Waits for the rating screen to close, then checks that the server stored the stars as
        // 4.0.
        waitFor(rating::isFinishing);
        assertEquals("4.0", server.booking(id).rating);
    }
}
