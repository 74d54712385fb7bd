/*
 * Tests the settings page's four setup-step icons for the seeded rider. Details, driving and
 * contacts show complete and the device step incomplete, and the page must stay unlocked when the
 * database fails.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;

public class MySettingsTest extends AppTest {

    /**
     * Returns the drawable resource id that Robolectric's shadow records the image was created
     * from. It is package-visible so DeviceSettingsTest can make the same check.
     */
    static int status(Activity page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsEachSetupStepCompleteOrNot() {
        MySettings page = launch(MySettings.class, loggedIn(MySettings.class));
        assertEquals(R.drawable.ico_complete, status(page, R.id.imgViewMyDetailsStatus));
        assertEquals(R.drawable.ico_complete, status(page, R.id.imgViewDrivingDetailsStatus));
        assertEquals(R.drawable.ico_complete, status(page, R.id.imgViewContactsDetailsStatus));
        assertEquals(R.drawable.ico_incomplete, status(page, R.id.imgViewDeviceSetupStatus));
    }

    @Test
    public void aFailingDatabaseLeavesThePageUsable() {
        databaseDown();
        assertFalse(locked(launch(MySettings.class, loggedIn(MySettings.class))));
    }
}
