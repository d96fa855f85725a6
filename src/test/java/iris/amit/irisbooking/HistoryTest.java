/*
 * Covers the history list and its feedback screen, failures on every list and feedback screen, and
 * quick booking that repeats one of the recent trips. Bookings are made through BookingTest.booked
 * and changed directly on the server with ask, so each test starts from a known state. text reads
 * a TextView's text from any screen.
 */
package iris.amit.irisbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import bookingserver.BookingServer;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends PhoneTest {

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsEachBookingWithItsStatusAndTakesFeedback() throws Exception {
        BookingActivity home = signedIn();
        String id = BookingTest.booked(home, "MG Road", "Airport");
        // Cancels on the server directly, so the history must show the Cancelled status without
        // the app ever cancelling.
        ask("MOBILE_CANCEL.aspx?ID=" + id);
        Bookinghistory history = launch(Bookinghistory.class, tap(home, R.id.buttonhistory, Bookinghistory.class));
        waitFor(() -> history.listView != null);
        ListView list = history.listView;
        shadowOf(list).populateItems();
        assertEquals(id, ((TextView) list.getChildAt(0).findViewById(R.id.textbookingid)).getText().toString());
        // The status column is the fifth text that bindRow fills in for history rows.
        assertEquals("Cancelled", ((TextView) list.getChildAt(0).findViewById(R.id.textstatus)).getText().toString());

        shadowOf(list).performItemClick(0);
        // A tap on a history row opens feedback straight away, with no dialog in between.
        Intent feedback = shadowOf(history).getNextStartedActivity();
        assertEquals(id, feedback.getStringExtra("jobnumber"));
        FeedBack screen = launch(FeedBack.class, feedback);
        ((RatingBar) screen.findViewById(R.id.ratingdriver)).setRating(5);
        screen.findViewById(R.id.button1).performClick();
        // The screen closes at once and sends in the background, so the server is polled for the
        // rating.
        assertTrue(screen.isFinishing());
        waitFor(() -> "5.0".equals(server.booking(id).rating));
        // No comment was typed, so the feedback is sent with nosuggestion.
        assertEquals("nosuggestion", server.booking(id).comment);
    }

    @Test
    public void failuresCloseTheWaitDialogsOrSaySo() {
        // With the server down, each list screen's wait dialog must still close when its request
        // fails.
        server.stop();
        for (Class<? extends android.app.Activity> list : Arrays.asList(Bookingstatus.class, Bookinghistory.class)) {
            launch(list);
            Dialog wait = ShadowDialog.getLatestDialog();
            waitFor(() -> !wait.isShowing());
        }

        // Any job number will do here, since the request fails before the server could check it.
        Intent job = new Intent(app, FeedBack.class).putExtra("jobnumber", "10001");
        launch(FeedBack.class, job).findViewById(R.id.button1).performClick();
        waitFor(() -> "FeedBack not Send".equals(latestToast()));
        // Cleared because both screens report failure with the same text.
        ShadowToast.reset();
        // setClass reuses the same extras for the rating screen.
        Ratinglastjop rating = launch(Ratinglastjop.class, job.setClass(app, Ratinglastjop.class));
        ((RatingBar) rating.findViewById(R.id.ratingBar1)).setRating(4);
        rating.findViewById(R.id.submitbutton).performClick();
        waitFor(() -> "FeedBack not Send".equals(latestToast()));
        // The button is enabled again after the failure, so the user can retry.
        assertTrue(rating.findViewById(R.id.submitbutton).isEnabled());
    }

    @Test
    public void noBookingsGivesTheToast() throws Exception {
        launch(Bookinghistory.class, tap(signedIn(), R.id.buttonhistory, Bookinghistory.class));
        waitFor(() -> "You don't have any recent booking".equals(latestToast()));
    }

    @Test
    public void quickBookingBooksTheTappedTripAgainAtThePickedTime() throws Exception {
        BookingActivity home = signedIn();
        // Three trips are booked; the quick screen shows the newest one first and the one before
        // it second.
        BookingTest.booked(home, "Home", "Office");
        String second = BookingTest.booked(home, "Central Station", "City Mall");
        BookingTest.booked(home, "Park", "Zoo");
        MagicTrip trips = launch(MagicTrip.class, tap(home, R.id.buttonquick, MagicTrip.class));
        waitFor(() -> text(trips, R.id.textpickaddthird).length() > 0);
        assertEquals("Park", text(trips, R.id.textpickaddress));
        assertEquals("Central Station", text(trips, R.id.textpickaddsecond));
        String firstDate = text(trips, R.id.textDate), firstTime = text(trips, R.id.texttime);
        // Eleven characters, as a dd-MMM-yyyy date has.
        assertEquals(11, firstDate.length());

        trips.findViewById(R.id.buttonproceedsecond).performClick();
        // The second trip has no picked date or time yet, so proceeding is refused.
        assertEquals("Please tap to select pickup date or time.", latestToast());

        // The swap exchanges pickup and drop, so the new booking goes in the reverse direction.
        trips.findViewById(R.id.imageswapsecond).performClick();
        assertEquals("City Mall", text(trips, R.id.textpickaddsecond));
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        trips.findViewById(R.id.textDatesecond).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 0 is January.
        date.updateDate(year, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        trips.findViewById(R.id.texttimesecond).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The picked date shows as d-M-yyyy with a trailing space and the time in 12-hour form,
        // while the first trip's fields stay as they were.
        assertEquals("15-1-" + year + " ", text(trips, R.id.textDatesecond));
        assertEquals("09:05 AM", text(trips, R.id.texttimesecond));
        assertEquals(firstDate, text(trips, R.id.textDate));
        assertEquals(firstTime, text(trips, R.id.texttime));

        trips.findViewById(R.id.buttonproceedsecond).performClick();
        waitFor(() -> "Booking details submitted".equals(latestToast()));
        // The server numbers bookings one after another: the third trip came after the second, so
        // this booking is the second plus two.
        BookingServer.Booking again = server.booking(String.valueOf(Integer.parseInt(second) + 2));
        assertEquals("City Mall", again.pickup);
        assertEquals("Central Station", again.drop);
        assertEquals("15-Jan-" + year + " 09:05 AM", again.when);

        ShadowToast.reset();
        trips.findViewById(R.id.buttonproceed).performClick();
        waitFor(() -> "Booking details submitted".equals(latestToast()));
        // The first trip is booked again, unswapped, as the second plus three.
        assertEquals("Park", server.booking(String.valueOf(Integer.parseInt(second) + 3)).pickup);

        // A job number that the server does not know makes the repeat fail.
        trips.firstjobnumber = "1";
        trips.findViewById(R.id.buttonproceed).performClick();
        waitFor(() -> "Error! occurred please try again.".equals(latestToast()));
    }

    @Test
    public void quickBookingWithoutTripsOrServerSaysSo() throws Exception {
        MagicTrip trips = launch(MagicTrip.class, tap(signedIn(), R.id.buttonquick, MagicTrip.class));
        waitFor(() -> "You don't have any recent booking".equals(latestToast()));
        trips.findViewById(R.id.texttime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        trips.findViewById(R.id.buttonproceed).performClick();
        assertEquals("Please tap to select pickup date or time.", latestToast());

        // A new quick screen with the server down reports the error as soon as its load fails.
        server.stop();
        launch(MagicTrip.class);
        waitFor(() -> "Error! occurred please try again.".equals(latestToast()));
    }
}
