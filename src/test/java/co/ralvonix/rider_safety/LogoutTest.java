/*
 * Checks that opening Logout with a session ends it at once: the logged-in flag and the id are
 * cleared but the mobile number is kept. It also checks that the page's login button starts
 * Welcome.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import co.ralvonix.rider_safety.app.PrefManager;

import org.junit.Test;

public class LogoutTest extends AppTest {

    @Test
    public void clearsTheSessionKeepsTheMobileAndLoginGoesToWelcome() {
        Logout page = launch(Logout.class, loggedIn(Logout.class));
        PrefManager pref = new PrefManager(app);
        assertFalse(pref.isLoggedIn());
        assertNull(pref.getId());
        assertEquals(MOBILE, pref.getMobileNumber());
        assertEquals("You have been logged out", ((TextView) page.findViewById(R.id.txtViewLogout)).getText().toString());

        page.findViewById(R.id.btn_login).performClick();
        Intent welcome = nextStarted();
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so that the pages behind are removed from the back
        // stack.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
