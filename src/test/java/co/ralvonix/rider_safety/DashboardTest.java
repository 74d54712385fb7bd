/*
 * Robolectric tests of the impact page against the reloaded database. The first test grants
 * location, fakes a GPS fix and a geocoder answer, then checks the shown address. It also checks
 * that pressing the impact button opens ImpactTimer and writes an impact_alerts row. The second
 * test leaves the location unknown and follows the dialog to the system location settings. The
 * third test cuts the database after launch and checks that the page is left touchable with
 * nothing opened.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * GeocoderAnswer is installed as a shadow for every test in this class; the first test fills its
 * static address list.
 */
@Config(shadows = GeocoderAnswer.class)
public class DashboardTest extends AppTest {

    @Test
    public void showsTheAddressAndRegistersAnImpact() throws Exception {
        // Without this grant and the last-known GPS fix below, the page has no location to
        // geocode.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9716);
        location.setLongitude(77.5946);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "MG Road, Bengaluru");
        address.setLocality("Bengaluru");
        address.setAdminArea("Karnataka");
        GeocoderAnswer.addresses = Collections.singletonList(address);

        Dashboard page = launch(Dashboard.class, loggedIn(Dashboard.class));
        // The page is expected to show the first address line followed by a newline.
        assertEquals("MG Road, Bengaluru\n", ((TextView) page.findViewById(R.id.txtViewImpact)).getText().toString());

        page.findViewById(R.id.btn_impact).performClick();
        idle();
        Intent timer = nextStarted();
        assertEquals(ImpactTimer.class.getName(), timer.getComponent().getClassName());
        // The expected alert id and the row queried below both use 3. That value relies on the
        // database being reloaded from the same script before each test.
        assertEquals(3, timer.getLongExtra("ALERT_ID", 0));
        assertEquals(CUSTOMER_ID, timer.getLongExtra("CUSTOMER_ID", 0));
        assertEquals("1 5550001234 Bengaluru Karnataka 12.9716 0",
                query("SELECT CONCAT_WS(' ', customer_fk, mobile_number, impact_city, impact_state, latitude, is_cancelled) FROM impact_alerts WHERE id = 3"));
    }

    @Test
    public void unknownLocationOffersTheLocationSettings() {
        Dashboard page = launch(Dashboard.class, loggedIn(Dashboard.class));
        // No permission or fix is set here, so the page reports an unknown location and raises a
        // settings dialog.
        assertEquals("Location not Known", ((TextView) page.findViewById(R.id.txtViewImpact)).getText().toString());

        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button should start the system location settings screen.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void aFailingDatabaseLeavesThePageUsable() {
        Dashboard page = launch(Dashboard.class, loggedIn(Dashboard.class));
        // The URL is switched only after launch, so only the impact click meets the failing
        // server.
        databaseDown();
        page.findViewById(R.id.btn_impact).performClick();
        idle();
        // The touch block must be cleared after the failure, and no next page may have been
        // started.
        assertFalse(locked(page));
        assertNull(nextStarted());
    }
}
