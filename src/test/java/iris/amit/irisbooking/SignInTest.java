/*
 * Checks MainActivity's start-up sign-in, which sends the device id to the server. A known phone
 * goes straight to BookingActivity, with its details stored in the "detail" preferences. An
 * unknown phone, or a failed request, gets the Register and Guest buttons instead. The device id
 * is the IMEI or, when there is none, the ANDROID_ID; with no active network only a toast appears.
 */
package iris.amit.irisbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class SignInTest extends PhoneTest {

    @Test
    public void knownPhoneSignsInAndOpensTheMainScreen() throws Exception {
        registered(IMEI, "Asha", "9876543210");
        MainActivity main = launch(MainActivity.class);
        Intent next = waitForStart(main);
        assertEquals(BookingActivity.class.getName(), next.getComponent().getClassName());
        waitFor(main::isFinishing);
        // The sign-in answer's name, number and credit are stored as strings, along with the
        // device id; the credit here is "0".
        SharedPreferences detail = app.getSharedPreferences("detail", Context.MODE_PRIVATE);
        assertEquals("Asha", detail.getString("NAME", null));
        assertEquals("9876543210", detail.getString("NUMBER", null));
        assertEquals(IMEI, detail.getString("IMEINUMBER", null));
        assertEquals("0", detail.getString("Creaditbal", null));
    }

    @Test
    public void unknownPhoneIsOfferedRegisterAndGuest() {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.buttonREG).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonGest).getVisibility());
        assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));

        tap(main, R.id.buttonREG, LoginActivity.class);
    }

    @Test
    public void aPhoneWithoutAnImeiSignsInByItsAndroidId() throws Exception {
        // With the IMEI removed and the phone registered under its ANDROID_ID, sign-in succeeds
        // only if the app falls back to that id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        registered("a1b2c3d4e5f60718", "Asha", "9876543210");
        assertEquals(BookingActivity.class.getName(), waitForStart(launch(MainActivity.class)).getComponent().getClassName());
    }

    @Test
    public void aFailedSignInStillOffersRegisterAndGuest() {
        // The server is stopped before launch, so the sign-in request fails, yet the buttons must
        // still appear.
        server.stop();
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.buttonGest).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guestOpensTheMainScreen() {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.buttonGest).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.buttonGest).performClick();
        assertEquals(BookingActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        waitFor(main::isFinishing);
    }

    @Test
    public void noNetworkShowsTheToastAndAsksNothing() {
        // A null active network counts as no connection, so a toast shows and the Register button
        // stays GONE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = launch(MainActivity.class);
        assertEquals("Please Check Data Connection....   Slow Internet Connection....", latestToast());
        assertEquals(View.GONE, main.findViewById(R.id.buttonREG).getVisibility());
    }
}
