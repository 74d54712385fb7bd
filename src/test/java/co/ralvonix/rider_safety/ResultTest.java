/*
 * Checks the Result screen, where the RESULT_STATUS extra (0 to 3) picks the title, message and
 * button label, and the button's click decides the next screen. Each test launches Result through
 * the helper and then reads the intent the screen started.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;

public class ResultTest extends AppTest {

    private Result result(int status) {
        return launch(Result.class, new Intent(app, Result.class).putExtra("RESULT_STATUS", status));
    }

    @Test
    public void eachStatusShowsItsTitleMessageAndButton() {
        // Row index equals status code, so row order must match: row 1 (registered) and row 2
        // (passcode reset) share a title but differ in message.
        String[][] expected = {
                {"Sign up failed", "You could not be registered. The mobile number may be in use already.", "CLOSE"},
                {"Congratulations", "You are registered. Log in with your passcode.", "LOGIN"},
                {"Congratulations", "Your passcode has been reset. Log in with your new passcode.", "LOGIN"},
                {"Passcode reset failed", "Your passcode could not be reset.", "LOGIN"}};
        // Starting at 0 and stopping at expected.length covers statuses 0 to 3 and no others.
        for (int status = 0; status < expected.length; status++) {
            Result page = result(status);
            assertEquals(expected[status][0], text(page, R.id.txtViewResult));
            assertEquals(expected[status][1], text(page, R.id.txtViewMessage));
            assertEquals(expected[status][2], text(page, R.id.btn_result));
        }
    }

    @Test
    public void loginOpensLoginAndCloseGoesHome() {
        ((Button) result(2).findViewById(R.id.btn_result)).performClick();
        // Status 2's LOGIN button starts Login by explicit component.
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

        ((Button) result(0).findViewById(R.id.btn_result)).performClick();
        // Status 0's CLOSE button starts no app screen but the home intent, ACTION_MAIN with
        // CATEGORY_HOME.
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
