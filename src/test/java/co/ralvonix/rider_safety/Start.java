/*
 * Has no assertions, only printed output, so it passes whenever every screen in the chain starts
 * without throwing. Each pass of the loop starts one screen and runs the main looper, then takes
 * the next intent that screen started.
 */
package co.ralvonix.rider_safety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The README's start: Robolectric plays the phone. It starts the manifest's launcher activity against
// the running database, follows the screen the app opens and prints where the app lands.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so a task's result and any screen it
        // starts are ready before the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            System.out.println("Starting " + intent.getComponent().getShortClassName());
            // The class comes from the intent's component name, and asSubclass throws if it is not
            // an Activity. setup() takes the activity through create, start and resume.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the next started intent removes it, and null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // mobile is null on a final screen with no inputMobile view, and then the print leaves the
        // suffix off.
        TextView mobile = screen.findViewById(R.id.inputMobile);
        System.out.println("Landed on " + screen.getClass().getSimpleName()
                + (mobile != null ? " with mobile " + mobile.getText() : ""));
    }
}
