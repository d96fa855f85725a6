/*
 * Checks the profile screen: showing and saving the registered user's details, the failed-save and
 * unknown-user cases, the update offer and its notification, and the favourites list. updateDialog
 * picks the update offer out of all shown dialogs, since a wait dialog may be the latest one.
 */
package iris.amit.irisbooking;

import static iris.amit.irisbooking.HistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import iris.amit.irisbooking.adapter.Contact;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends PhoneTest {

    static void save(ProfileActivity profile, String email, String home, String office) {
        ((EditText) profile.findViewById(R.id.editTextmail)).setText(email);
        ((EditText) profile.findViewById(R.id.editTextPaddress)).setText(home);
        ((EditText) profile.findViewById(R.id.editaddress)).setText(office);
        profile.findViewById(R.id.buttonsav).performClick();
    }

    static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only the update offer has a Later button.
            if (dialog.findViewById(R.id.buttonlater) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theProfileShowsTheUserAndSavesTheirDetails() throws Exception {
        BookingActivity home = signedIn();
        ProfileActivity profile = launch(ProfileActivity.class, tap(home, R.id.buttonprofile, ProfileActivity.class));
        assertEquals("Asha", text(profile, R.id.textname));
        assertEquals("9876543210", text(profile, R.id.textnumber));
        // A new user's credit shows as zero rupees.
        assertEquals(" Rs. 0", text(profile, R.id.textcreaditvalue));

        save(profile, "a@bc", "", "");
        // An invalid email is refused before any request is made, so no wait dialog opens.
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the static IMEI shows that the save still finds this phone's ID, since the
        // profile lands under IMEI below.
        MainActivity.mImeiNumber = null;
        save(profile, "asha@example.com", "#12 Park Street", "Tech Park & Co");
        waitFor(() -> "Profile Update".equals(latestToast()));
        // The server joins email, home and office with stars; the # and & must arrive intact,
        // which needs the app to encode them in the request.
        assertEquals("asha@example.com*#12 Park Street*Tech Park & Co", server.profile(IMEI));
        // A successful save locks the email field.
        assertFalse(profile.findViewById(R.id.editTextmail).isEnabled());
        // No APK address was set on the server, so no update offer appears.
        assertNull(updateDialog());

        ProfileActivity again = launch(ProfileActivity.class, tap(home, R.id.buttonprofile, ProfileActivity.class));
        // A new profile screen shows the saved addresses.
        assertEquals("#12 Park Street", text(again, R.id.editTextPaddress));
        assertEquals("Tech Park & Co", text(again, R.id.editaddress));
    }

    @Test
    public void aFailedSaveClosesTheWaitDialog() {
        ProfileActivity profile = launch(ProfileActivity.class);
        // Stopped after the screen has loaded, so only the save request fails.
        server.stop();
        save(profile, "guest@example.com", "Home", "Office");
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertEquals("Profile not Update", latestToast());
    }

    @Test
    public void anUnknownUsersProfileIsNotUpdated() {
        // MainActivity runs without any registration, so the server knows no user for this phone.
        launch(MainActivity.class);
        ProfileActivity profile = launch(ProfileActivity.class);
        save(profile, "guest@example.com", "Home", "Office");
        waitFor(() -> "Profile not Update".equals(latestToast()));
        // A refused save leaves the email field editable.
        assertTrue(profile.findViewById(R.id.editTextmail).isEnabled());
    }

    @Test
    public void theUpdateOfferPostsANotificationThatOpensTheNewApk() {
        String apk = "http://localhost/irisbooking-2.apk";
        // With an APK address set on the server, loading the profile screen offers an update.
        server.setApkAddress(apk);
        ProfileActivity profile = launch(ProfileActivity.class);
        waitFor(() -> updateDialog() != null);
        assertEquals("Do you Want to Download Update.",
                ((TextView) updateDialog().findViewById(R.id.textDialog)).getText().toString());
        // Tapping declineButton starts NotificationOne with the address as URLAPK.
        updateDialog().findViewById(R.id.declineButton).performClick();
        Intent offer = shadowOf(profile).getNextStartedActivity();
        assertEquals(apk, offer.getStringExtra("URLAPK"));

        NotificationOne notify = launch(NotificationOne.class, offer);
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Tapping the notification opens the APK address itself.
        assertEquals(apk, shadowOf(posted.contentIntent).getSavedIntent().getDataString());
        assertTrue(notify.isFinishing());
    }

    @Test
    public void laterClosesTheUpdateOffer() {
        server.setApkAddress("http://localhost/irisbooking-2.apk");
        launch(ProfileActivity.class);
        waitFor(() -> updateDialog() != null);
        Dialog offer = updateDialog();
        offer.findViewById(R.id.buttonlater).performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void theFavouritesListShowsEachContactsName() {
        ListView list = new ListView(app);
        // The adapter is tested alone on a bare list, with no screen around it.
        list.setAdapter(new CustomListViewAdapterfav(app, R.layout.listitemfav,
                Arrays.asList(new Contact("Home"), new Contact("Office"))));
        shadowOf(list).populateItems();
        // populateItems lays out the rows, and the second row shows the second contact.
        assertEquals("Office", ((TextView) list.getChildAt(1).findViewById(R.id.textlist)).getText().toString());
    }
}
