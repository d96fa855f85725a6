/*
 * Launches MainActivity and waits until it either shows the Register button or starts another
 * activity. It then draws the resulting screen into target/start.png.
 */
package iris.amit.irisbooking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app: the launcher screen on a phone with an IMEI, against the booking server's stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends PhoneTest {

    @Test
    public void start() throws Exception {
        MainActivity main = launch(MainActivity.class);
        Intent[] next = new Intent[1];
        // The condition also records the started intent in next[0]; the one-element array lets the
        // lambda write it.
        waitFor(() -> main.findViewById(R.id.buttonREG).getVisibility() == View.VISIBLE
                || (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        View screen = main.getWindow().getDecorView();
        if (next[0] != null) {
            System.out.println("Signed in: " + next[0].getComponent().getShortClassName() + " shows");
            // Robolectric only records a started intent, so BookingActivity is launched with it
            // here to be drawn.
            screen = launch(BookingActivity.class, next[0]).getWindow().getDecorView();
        } else {
            System.out.println("MainActivity shows: the Register and Guest buttons (this phone is not registered)");
        }
        // createBitmap rejects a zero size, so a screen that is not yet laid out still gives a 1
        // by 1 picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
    }
}
