package iris.amit.irisbooking;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class SignInTest extends PhoneTest {

    @Test
    public void unknownPhoneIsOfferedRegisterAndGuest() {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.buttonREG).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonGest).getVisibility());
    }
}
