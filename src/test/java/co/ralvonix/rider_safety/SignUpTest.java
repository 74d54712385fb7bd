/*
 * Drives the SignUp form end to end by filling every field, clicking sign up and reading the
 * screen it starts. It then checks the RESULT_STATUS carried to Result, the stored preference and
 * the database rows. A fresh mobile number should succeed with status 1, and the base class's
 * MOBILE should fail with status 0.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import co.ralvonix.rider_safety.app.PrefManager;

import org.junit.Test;

public class SignUpTest extends AppTest {

    /**
     * Passcode and verify passcode are equal, so the mobile number is the only input that varies
     * between tests.
     */
    private Intent signUp(String mobile) {
        SignUp page = launch(SignUp.class, new Intent(app, SignUp.class));
        ((EditText) page.findViewById(R.id.inputName)).setText("New Rider");
        ((EditText) page.findViewById(R.id.inputMobile)).setText(mobile);
        ((EditText) page.findViewById(R.id.inputEmailAddress)).setText("new.rider@example.com");
        ((EditText) page.findViewById(R.id.inputPassCode)).setText("2468");
        ((EditText) page.findViewById(R.id.inputVerifyPassCode)).setText("2468");
        page.findViewById(R.id.btn_signup).performClick();
        // Pending work runs before the started intent is read, so the saved rows and the Result
        // intent exist by then.
        idle();
        return nextStarted();
    }

    @Test
    public void newRiderIsSavedAndResultSaysSo() throws Exception {
        Intent result = signUp("5550007777");
        assertEquals(1, result.getIntExtra("RESULT_STATUS", -1));
        assertEquals("5550007777", new PrefManager(app).getMobileNumber());
        // Of the entered name "New Rider", first_name holds only "New".
        assertEquals("New", query("SELECT first_name FROM customers WHERE mobile_number = '5550007777'"));
        assertEquals("2468", query("SELECT l.mobile_passcode FROM logins l JOIN customers c ON c.id = l.customer_fk WHERE c.mobile_number = '5550007777'"));
    }

    @Test
    public void takenMobileGivesFailure() throws Exception {
        // A count of 1 after the failed sign-up shows no second customer row was added, and the
        // null preference shows the number was not stored.
        assertEquals(0, signUp(MOBILE).getIntExtra("RESULT_STATUS", -1));
        assertNull(new PrefManager(app).getMobileNumber());
        assertEquals("1", query("SELECT COUNT(*) FROM customers"));
    }
}
