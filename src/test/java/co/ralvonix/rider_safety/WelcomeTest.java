/*
 * Checks the launcher activity Welcome. With the database reachable, Welcome stores global
 * settings and the known mobile number in preferences and then opens Login. With the database
 * down, it still moves on, opening SignUp instead.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import co.ralvonix.rider_safety.app.PrefManager;

import org.junit.Test;

public class WelcomeTest extends AppTest {

    @Test
    public void startLoadsGlobalDataAndOpensLogin() throws Exception {
        // Confirms the manifest's launcher is Welcome, then reuses that same intent to start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Welcome.class.getName(), launcher.getComponent().getClassName());

        launch(Welcome.class, launcher);

        PrefManager pref = new PrefManager(app);
        assertEquals("+91", pref.getCountryCode());
        assertEquals(1, pref.getExpireMinutesLimit());
        assertEquals(MOBILE, pref.getMobileNumber());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailingDatabaseStillLeavesTheStartPage() {
        // Even with the database failing, Welcome still starts a screen, so nextStarted() has an
        // intent to return.
        databaseDown();
        launch(Welcome.class, new Intent(app, Welcome.class));
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
    }
}
