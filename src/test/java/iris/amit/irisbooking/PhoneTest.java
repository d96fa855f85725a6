/*
 * Runs each test on a simulated phone backed by a new booking server. startPhone starts the server
 * and points BuildConfig.SERVER at it before any screen is built, gives the phone a fixed device
 * ID and clears the last SMS; stopServer shuts the server down after each test. The static helpers
 * launch screens, follow the intents they start, and poll the main looper until the app's worker
 * threads have done their part.
 */
package iris.amit.irisbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import bookingserver.BookingServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone (Robolectric) with the booking server's stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    /**
     * The device ID that the phone reports, under which signedIn registers its user.
     */
    static final String IMEI = "356938035643809";
    protected BookingServer server;
    protected Application app;

    @Before
    public void startPhone() throws Exception {
        server = new BookingServer();
        BuildConfig.SERVER = server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Cleared so that a verification SMS kept from an earlier test is not taken for this
        // test's.
        SMSReceiver.receivesms = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks the server what the app would ask it, for a test's own set-up and checks. */
    static String ask(String page) throws IOException {
        // Reads the whole reply as UTF-8 on the test thread, outside the app; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(BuildConfig.SERVER + "/taximate/MobileApp/" + page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A user registered and verified on the server from another phone, or from this one. */
    void registered(String imei, String name, String mobile) throws IOException {
        ask("MOBILE_REGISTRATION.aspx?IMEINO=" + imei + "&NAME=" + name + "&MOBILENO=" + mobile + "&RCODE=NA");
        // The code is the text after the first colon of the last SMS that the server sent to that
        // number.
        String code = server.lastSms(mobile).split(":")[1];
        ask("MOBILE_CHECKVERICIATIONCODE.aspx?VCODE=" + code + "&IMEINO=" + imei + "&MOBILENO=" + mobile);
    }

    /** This phone's user, registered, starts the app and lands on the main screen. */
    BookingActivity signedIn() throws IOException {
        registered(IMEI, "Asha", "9876543210");
        MainActivity main = launch(MainActivity.class);
        // MainActivity is expected to recognise the registered device and start the next screen,
        // which is then launched from that intent.
        return launch(BookingActivity.class, waitForStart(main));
    }

    /** Runs the main looper until the app's worker threads have brought about what is awaited. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs whatever the worker threads posted to the main thread; without it, those
            // posts would never run.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a result on the last pass still
            // counts; after 15 seconds the test fails.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one, and returns the intent it used. */
    static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // consumes each intent it returns.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps a button that opens another screen; returns the intent it used. */
    static Intent tap(Activity from, int button, Class<?> screen) {
        from.findViewById(button).performClick();
        // next is null if the tap started nothing, and then the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Launches the screen that the intent names, as the system would. */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup drives the screen through create, start and resume, as a system launch would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The text of the latest toast, plain or built on R.layout.toast_front. */
    static String latestToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Plain toasts carry text, while toasts built on the custom layout carry none, so their
        // text view is read instead.
        return text != null ? text
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
