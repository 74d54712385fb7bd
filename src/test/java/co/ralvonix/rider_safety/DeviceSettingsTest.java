/*
 * Checks that saving a MAC address on the device page stores it on customer 1 and shows a
 * confirmation toast. It then checks that all four setup steps on the settings page show as
 * complete.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceSettingsTest extends AppTest {

    @Test
    public void savesTheDeviceAndCompletesTheSetup() throws Exception {
        DeviceSettings page = launch(DeviceSettings.class, loggedIn(DeviceSettings.class));
        EditText mac = page.findViewById(R.id.inputDeviceMacAddress);
        // The field starts empty, so the stored value checked below can only come from this save.
        assertEquals("", mac.getText().toString());
        mac.setText("AA:BB:CC:DD:EE:FF");
        page.findViewById(R.id.btn_save_device).performClick();
        idle();

        assertEquals("Your device has been saved", ShadowToast.getTextOfLatestToast());
        assertEquals("AA:BB:CC:DD:EE:FF", query("SELECT device_mac_address FROM customers WHERE id = 1"));
        MySettings settings = launch(MySettings.class, loggedIn(MySettings.class));
        // Uses MySettingsTest.status to read each icon; the device step, which that test expects
        // to be incomplete, must now be complete too.
        for (int step : new int[] {R.id.imgViewMyDetailsStatus, R.id.imgViewDrivingDetailsStatus,
                R.id.imgViewContactsDetailsStatus, R.id.imgViewDeviceSetupStatus}) {
            assertEquals(R.drawable.ico_complete, MySettingsTest.status(settings, step));
        }
    }
}
