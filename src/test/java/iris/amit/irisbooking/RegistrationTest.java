/*
 * Drives registration end to end against the server that PhoneTest provides. openRegistration
 * reaches LoginActivity through MainActivity's Register button, and referral answers the dialog
 * that opens with it. submit fills in the name and number and presses the login button, which
 * later also sends the verification code. The code is read back with server.lastSms, or deliverSms
 * hands it to the app as an incoming SMS. networkFailuresCloseTheWaitDialogs replaces the field
 * server, so helpers must read it afresh each time.
 */
package iris.amit.irisbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends PhoneTest {
    static final String NUMBER = "9876543210";

    /** The SMS "Verification Code:CODE" that the server's gateway sent, as the phone receives it. */
    void deliverSms(String body) throws Exception {
        // Builds a 3GPP PDU by hand so the platform parses it as a received message: fixed header
        // bytes, the sender's digits, more fixed bytes, then the body in GSM 7-bit packing.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String sender = "919000000000";
        pdu.writeBytes(new byte[]{0, 4, (byte) sender.length(), (byte) 0x91});
        // Digits go in as swapped pairs, with the second digit of each pair in the high nibble, so
        // "91" becomes 0x19. A sender with an odd number of digits would make charAt(i + 1) run
        // past the end.
        for (int i = 0; i < sender.length(); i += 2) {
            pdu.write((sender.charAt(i + 1) - '0') << 4 | (sender.charAt(i) - '0'));
        }
        pdu.writeBytes(new byte[]{0, 0, 0x62, 0x21, 0x61, 0x10, 0x00, 0x00, 0x00});
        pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(body));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        waitFor(() -> true);
    }

    LoginActivity openRegistration() {
        MainActivity main = launch(MainActivity.class);
        // The Register button appears only after MainActivity's start-up sign-in check, so the tap
        // waits for it.
        waitFor(() -> main.findViewById(R.id.buttonREG).getVisibility() == View.VISIBLE);
        return launch(LoginActivity.class, tap(main, R.id.buttonREG, LoginActivity.class));
    }

    void referral(String code, int button) {
        // The referral dialog is taken as the latest dialog shown; buttyes sends the typed code
        // for checking and buttno skips it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editrefrel)).setText(code);
        dialog.findViewById(button).performClick();
    }

    void submit(LoginActivity login, String name, String number) {
        ((EditText) login.findViewById(R.id.editusername)).setText(name);
        ((EditText) login.findViewById(R.id.editpassword)).setText(number);
        login.findViewById(R.id.buttonlogin).performClick();
    }

    @Test
    public void registersWithTheSmsCodeAndIsKnownAtTheNextStart() throws Exception {
        LoginActivity login = openRegistration();
        referral("", R.id.buttno);
        submit(login, "Ravi Kumar", NUMBER);
        EditText code = login.findViewById(R.id.editTextcode);
        // The code field appears once the server has accepted the registration and queued the SMS.
        waitFor(() -> code.getVisibility() == View.VISIBLE);

        deliverSms(server.lastSms(NUMBER));
        // The app's own receiver must have kept the full body before the code can fill the field.
        assertEquals(server.lastSms(NUMBER), SMSReceiver.receivesms);
        waitFor(() -> code.getText().length() > 0);
        // The server's text is "Verification Code:" plus a number from 1000 to 9999, so part 1 of
        // the split is the code alone: "Verification Code:4821" gives "4821".
        assertEquals(server.lastSms(NUMBER).split(":")[1], code.getText().toString());

        // The same button now sends the code, and a match marks the user verified.
        login.findViewById(R.id.buttonlogin).performClick();
        assertEquals(BookingActivity.class.getName(), waitForStart(login).getComponent().getClassName());

        MainActivity again = launch(MainActivity.class);
        assertEquals(BookingActivity.class.getName(), waitForStart(again).getComponent().getClassName());
        // The credit is 0 because no referral was given.
        assertEquals("Ravi Kumar|" + NUMBER + "|0", ask("MOBILE_AUTHENTICATION.aspx?IMEINO=" + IMEI));
    }

    @Test
    public void aKnownReferralCodeIsTakenAndCreditsTheReferrer() throws Exception {
        // The server takes a referral code only when it equals the mobile number of a verified
        // user, so the referrer is registered first.
        registered("111111111111111", "Meena", "9000000001");
        LoginActivity login = openRegistration();
        referral("9000000001", R.id.buttyes);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        submit(login, "Ravi", NUMBER);
        // The SMS is queued by a background request, so the test waits for it before reading the
        // code.
        waitFor(() -> server.lastSms(NUMBER) != null);
        String code = server.lastSms(NUMBER).split(":")[1];
        waitFor(() -> login.findViewById(R.id.editTextcode).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.editTextcode)).setText(code);
        login.findViewById(R.id.buttonlogin).performClick();
        waitForStart(login);
        assertEquals("Meena|9000000001|" + bookingserver.BookingServer.REFERRAL_BONUS,
                ask("MOBILE_AUTHENTICATION.aspx?IMEINO=111111111111111"));
    }

    @Test
    public void referralCodesThatAreUnknownOrShortAreRefused() {
        LoginActivity login = openRegistration();
        Dialog dialog = ShadowDialog.getLatestDialog();
        referral("12", R.id.buttyes);
        assertEquals("Please Enter the Code", latestToast());

        // Ten digits pass the phone's own check but match no verified user, so the server answers
        // "0" and the dialog stays open for another try.
        referral("5555555555", R.id.buttyes);
        waitFor(() -> "Sorry!! Referral Code Not Matched. Please try Again".equals(latestToast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void networkFailuresCloseTheWaitDialogs() throws Exception {
        LoginActivity login = openRegistration();
        Dialog dialog = ShadowDialog.getLatestDialog();
        server.stop();
        referral("9000000001", R.id.buttyes);
        // The latest dialog is now the check's wait dialog, which must close even though the
        // request fails.
        Dialog checking = ShadowDialog.getLatestDialog();
        waitFor(() -> !checking.isShowing());
        dialog.findViewById(R.id.buttno).performClick();

        // The new server binds a fresh free port, so BuildConfig.SERVER needs its address, and
        // lastSms must ask the new instance.
        BuildConfig.SERVER = (server = new bookingserver.BookingServer()).start();
        submit(login, "Ravi", NUMBER);
        EditText code = login.findViewById(R.id.editTextcode);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        // Stopping the server at this point makes only the verification request fail, so "1234"
        // need not be the right code.
        server.stop();
        code.setText("1234");
        login.findViewById(R.id.buttonlogin).performClick();
        Dialog verifying = ShadowDialog.getLatestDialog();
        waitFor(() -> !verifying.isShowing());
    }

    @Test
    public void nameAndNumberAreChecked() {
        LoginActivity login = openRegistration();
        referral("", R.id.buttno);
        submit(login, "", NUMBER);
        assertEquals("Please Enter Full Name", latestToast());
        // Five digits are refused too, and the code field still being GONE shows that neither
        // submit reached registration.
        submit(login, "Ravi", "98765");
        assertEquals("Please Enter Correct Number", latestToast());
        assertEquals(View.GONE, login.findViewById(R.id.editTextcode).getVisibility());
    }

    @Test
    public void aWrongCodeIsNotMatched() {
        LoginActivity login = openRegistration();
        referral("", R.id.buttno);
        submit(login, "Ravi", NUMBER);
        EditText code = login.findViewById(R.id.editTextcode);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        // Codes have four digits, so the text ends with "1111" only for code 1111; either way the
        // guess differs from the real code.
        String wrong = server.lastSms(NUMBER).endsWith("1111") ? "2222" : "1111";
        code.setText(wrong);
        login.findViewById(R.id.buttonlogin).performClick();
        waitFor(() -> "Sorry!! Verification Code Not Matched. Please try Again".equals(latestToast()));
        assertFalse(login.isFinishing());
    }
}
