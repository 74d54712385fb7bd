/*
 * Tests the passcode login page against the seeded rider. login() launches Login, types the
 * passcode, taps login, runs pending work and returns the page for field checks. The right
 * passcode must prefill and disable the stored mobile, start Dashboard with the login and customer
 * ids, and record the session in PrefManager. A wrong passcode, an unknown mobile, an empty
 * passcode and a failing database must each start nothing.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import co.ralvonix.rider_safety.app.PrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private Login login(String passcode) {
        Login login = launch(Login.class, new Intent(app, Login.class));
        ((EditText) login.findViewById(R.id.inputPassCode)).setText(passcode);
        login.findViewById(R.id.btn_login).performClick();
        idle();
        return login;
    }

    @Test
    public void passcodeOpensDashboardWithTheSession() throws Exception {
        welcomed();
        Login login = login("1234");

        // After welcomed() the mobile field holds MOBILE and cannot be edited, so only the
        // passcode is typed.
        EditText mobile = login.findViewById(R.id.inputMobile);
        assertEquals(MOBILE, mobile.getText().toString());
        assertFalse(mobile.isEnabled());
        Intent dashboard = nextStarted();
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(LOGIN_ID, dashboard.getLongExtra("LOGIN_ID", 0));
        assertEquals(CUSTOMER_ID, dashboard.getLongExtra("CUSTOMER_ID", 0));
        PrefManager pref = new PrefManager(app);
        assertTrue(pref.isLoggedIn());
        // The session id is "1", which matches customer 1 rather than login 11, and the last login
        // is kept in dd/MM/yyyy HH:mm form.
        assertEquals("1", pref.getId());
        assertEquals("01/12/2026 09:30", pref.getLastLogin());
    }

    @Test
    public void wrongPasscodeUnknownMobileAndEmptyPasscodeAreRefused() throws Exception {
        welcomed();
        login("4321");
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // A refused passcode must not leave a session behind.
        assertFalse(new PrefManager(app).isLoggedIn());

        // The passcode 1234 is right for MOBILE, but once the stored number has no login the
        // lookup fails with a different toast.
        new PrefManager(app).setMobileNumber("5559999999");
        login("1234");
        assertEquals("This mobile number is not registered", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        Login empty = login("");
        // An empty passcode is reported as an error on the passcode field itself, not as a toast.
        assertEquals("Please enter your 4 digit passcode", ((EditText) empty.findViewById(R.id.inputPassCode)).getError().toString());
        assertNull(nextStarted());
    }

    @Test
    public void aFailingDatabaseSaysTheLoginFailed() {
        welcomed();
        databaseDown();
        login("1234");
        assertEquals("You could not be logged in. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
