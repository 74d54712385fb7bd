/*
 * Checks the drawer on every page that has one. The header must show the rider's name, each of
 * eleven menu items must start its page, and every target except Logout must receive the login and
 * customer ids. The logout icon is also tapped on every page except Dashboard.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class NavigationTest extends AppTest {

    /**
     * ITEMS and OPENS are parallel arrays matched by index, so an added item needs its class at
     * the same position; for example, nav_gallery opens MyDetails.
     */
    private static final int[] ITEMS = {R.id.nav_camera, R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_other_details,
            R.id.nav_my_settings, R.id.nav_my_alerts, R.id.nav_my_history, R.id.nav_device_settings,
            R.id.nav_reset_passcode, R.id.nav_feedback, R.id.nav_logout};
    private static final Class<?>[] OPENS = {Dashboard.class, MyDetails.class, MyContacts.class, OtherDetails.class,
            MySettings.class, MyAlerts.class, MyHistory.class, DeviceSettings.class, ResetPasscode.class,
            MyFeedback.class, Logout.class};

    private void assertOpens(Class<?> page, Intent intent, Class<?> expected) {
        // The label names the source and target pages, so a failed assertion shows which pair
        // broke.
        String where = page.getSimpleName() + " -> " + expected.getSimpleName();
        assertEquals(where, expected.getName(), intent.getComponent().getClassName());
        // Intents that open Logout are checked only for their target class.
        if (expected != Logout.class) {
            assertEquals(where, LOGIN_ID, intent.getLongExtra("LOGIN_ID", 0));
            assertEquals(where, CUSTOMER_ID, intent.getLongExtra("CUSTOMER_ID", 0));
        }
    }

    @Test
    public void eachDrawerItemOpensItsPageWithTheIdsAndTheIconLogsOut() {
        Class<?>[] pages = {Dashboard.class, MyDetails.class, MyContacts.class, OtherDetails.class, MySettings.class,
                MyAlerts.class, MyAlertDetail.class, MyHistory.class, DeviceSettings.class, ResetPasscode.class, MyFeedback.class};
        for (Class<?> page : pages) {
            Activity activity = launch(page.asSubclass(Activity.class), loggedIn(page.asSubclass(Activity.class)));
            NavigationView drawer = activity.findViewById(R.id.nav_view);
            assertEquals("Test Rider", ((TextView) drawer.getHeaderView(0).findViewById(R.id.txtDrawerTitle)).getText().toString());
            for (int i = 0; i < ITEMS.length; i++) {
                // performIdentifierAction fires the item as if it were tapped, and nextStarted
                // then yields the intent it started.
                drawer.getMenu().performIdentifierAction(ITEMS[i], 0);
                assertOpens(page, nextStarted(), OPENS[i]);
            }
            View logout = activity.findViewById(R.id.img_logout);
            // On Dashboard the icon is looked up but not clicked.
            if (page != Dashboard.class) {
                logout.performClick();
                assertOpens(page, nextStarted(), Logout.class);
            }
        }
    }
}
