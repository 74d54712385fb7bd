/*
 * Drives the forgotten-passcode flow that starts from the login page, then checks the passcode
 * stored in logins row 11 and the status that Result receives. The reset helper opens Login and
 * follows the forgot link into ForgotPasscode. It then fills both passcode fields, submits, and
 * returns the next started intent, or null when nothing starts. Status 2 goes with a saved
 * passcode, and status 3 with a mobile number whose passcode may not be changed.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import co.ralvonix.rider_safety.app.PrefManager;

import org.junit.Test;

public class ForgotPasscodeTest extends AppTest {

    private Intent reset(String passcode, String verify) {
        Login login = launch(Login.class, new Intent(app, Login.class));
        login.findViewById(R.id.txtViewForgotPasscode).performClick();
        // The page is launched from the intent Login started, so any extras Login adds reach
        // ForgotPasscode.
        ForgotPasscode page = launch(ForgotPasscode.class, nextStarted());
        ((EditText) page.findViewById(R.id.inputPassCode)).setText(passcode);
        ((EditText) page.findViewById(R.id.inputVerifyPassCode)).setText(verify);
        page.findViewById(R.id.btn_reset_passcode).performClick();
        idle();
        return nextStarted();
    }

    @Test
    public void newPasscodeIsSavedAndResultSaysSo() throws Exception {
        welcomed();
        Intent result = reset("5678", "5678");
        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        // The -1 default makes a missing extra fail this check instead of matching by chance.
        assertEquals(2, result.getIntExtra("RESULT_STATUS", -1));
        assertEquals("5678", query("SELECT mobile_passcode FROM logins WHERE id = 11"));
    }

    @Test
    public void unknownMobileGivesFailureAndMismatchIsRefused() throws Exception {
        welcomed();
        // A mismatch starts no page at all and leaves the seeded passcode 1234 unchanged.
        assertNull(reset("5678", "5679"));
        assertEquals("1234", query("SELECT mobile_passcode FROM logins WHERE id = 11"));

        new PrefManager(app).setMobileNumber("5559999999");
        // A stored mobile number that belongs to no login gives status 3 even when both passcodes
        // match.
        assertEquals(3, reset("5678", "5678").getIntExtra("RESULT_STATUS", -1));

        // With no mobile stored the field is open, but only the stored mobile's passcode may change
        new PrefManager(app).setMobileNumber("");
        ForgotPasscode page = launch(ForgotPasscode.class, new Intent(app, ForgotPasscode.class));
        ((EditText) page.findViewById(R.id.inputMobile)).setText(MOBILE);
        ((EditText) page.findViewById(R.id.inputPassCode)).setText("5678");
        ((EditText) page.findViewById(R.id.inputVerifyPassCode)).setText("5678");
        page.findViewById(R.id.btn_reset_passcode).performClick();
        idle();
        // With MOBILE only typed into the open field, the result is still status 3 rather than 2.
        assertEquals(3, nextStarted().getIntExtra("RESULT_STATUS", -1));
        assertEquals("1234", query("SELECT mobile_passcode FROM logins WHERE id = 11"));
    }
}
