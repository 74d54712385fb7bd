/*
 * Tests changing the passcode from inside a session. reset() launches the page logged in, fills
 * both fields, taps reset and runs pending work. Matching passcodes write the new one to logins
 * row 11 and start Logout. A mismatch sets an error on the verify field and starts nothing. A
 * failing database shows a toast, leaves the page unlocked and starts nothing.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ResetPasscodeTest extends AppTest {

    private ResetPasscode reset(String passcode, String verify) {
        ResetPasscode page = launch(ResetPasscode.class, loggedIn(ResetPasscode.class));
        ((EditText) page.findViewById(R.id.inputPassCode)).setText(passcode);
        ((EditText) page.findViewById(R.id.inputVerifyPassCode)).setText(verify);
        page.findViewById(R.id.btn_reset_passcode).performClick();
        idle();
        return page;
    }

    @Test
    public void savesTheNewPasscodeAndOpensLogout() throws Exception {
        reset("4321", "4321");
        // The seeded passcode 1234 must now read 4321.
        assertEquals("4321", query("SELECT mobile_passcode FROM logins WHERE id = 11"));
        Intent logout = nextStarted();
        // After a successful reset the page goes straight to Logout.
        assertEquals(Logout.class.getName(), logout.getComponent().getClassName());
    }

    @Test
    public void mismatchedPasscodesAreRefused() throws Exception {
        ResetPasscode page = reset("4321", "4322");
        assertEquals("The passcodes do not match", ((EditText) page.findViewById(R.id.inputVerifyPassCode)).getError().toString());
        // The mismatch leaves the seeded 1234 in place.
        assertEquals("1234", query("SELECT mobile_passcode FROM logins WHERE id = 11"));
        assertNull(nextStarted());
    }

    @Test
    public void aFailingDatabaseSaysTheResetFailed() {
        databaseDown();
        ResetPasscode page = reset("4321", "4321");
        assertEquals("Your passcode could not be reset", ShadowToast.getTextOfLatestToast());
        assertFalse(locked(page));
        assertNull(nextStarted());
    }
}
