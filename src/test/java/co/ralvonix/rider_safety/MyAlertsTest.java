/*
 * Tests the rider's alert list and the detail page that a row opens. The seed holds two alerts,
 * the newest first with id 2. Tapping that row must start MyAlertDetail with its id, and the
 * detail page must show the rider's address and phone together with the blood group, licence,
 * vehicle and impact position. With no alerts the page shows a message and sets no adapter, and
 * with a failing database neither page may be locked.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

public class MyAlertsTest extends AppTest {

    @Test
    public void listsTheAlertsAndATapShowsTheAlert() {
        MyAlerts page = launch(MyAlerts.class, loggedIn(MyAlerts.class));
        ListView list = page.findViewById(R.id.lstMyAlerts);
        ListAdapter alerts = list.getAdapter();
        assertEquals(2, alerts.getCount());
        assertEquals(View.GONE, page.findViewById(R.id.txtNoAlerts).getVisibility());
        // getView with a null convertView builds row 0 directly, so its texts can be read without
        // laying out the list.
        View newest = alerts.getView(0, null, list);
        assertEquals("Test Rider", text(newest, R.id.txtAlertCustomerName));
        assertEquals("20/11/2026 18:40", text(newest, R.id.txtAlertImpactDateTime));

        // performItemClick passes the row's item id, so the started intent carries the alert id
        // that came from the adapter.
        list.performItemClick(newest, 0, alerts.getItemId(0));
        Intent detail = nextStarted();
        assertEquals(2, detail.getLongExtra("ALERT_ID", 0));
        MyAlertDetail alert = launch(MyAlertDetail.class, detail);
        // Basic details span four lines: the name, the street line, city with state and postal
        // code joined by a hyphen, and the mobile.
        assertEquals("Test Rider\nMG Road 12 Indiranagar 2\nBengaluru, Karnataka-560038\n5550001234", text(alert, R.id.txtBasicDetails));
        assertEquals("O+", text(alert, R.id.txtBloodGroup));
        assertEquals("KA0120190001234", text(alert, R.id.txtDriverLicenseNumber));
        assertEquals("KA01AB1234", text(alert, R.id.txtVehicleRegistrationNumber));
        assertEquals("20/11/2026 18:40", text(alert, R.id.txtImpactDate));
        assertEquals("12.2958", text(alert, R.id.txtLatitude));
        assertEquals("76.6394", text(alert, R.id.txtLongitude));
    }

    @Test
    public void noAlertsSaysSo() throws Exception {
        update("DELETE FROM impact_alerts");
        MyAlerts page = launch(MyAlerts.class, loggedIn(MyAlerts.class));
        assertEquals("No alerts found", text(page, R.id.txtNoAlerts));
        // The empty case leaves the adapter null, whereas MyHistory keeps an adapter with count 0.
        assertNull(((ListView) page.findViewById(R.id.lstMyAlerts)).getAdapter());
    }

    @Test
    public void aFailingDatabaseLeavesTheListAndTheDetailUsable() {
        databaseDown();
        assertFalse(locked(launch(MyAlerts.class, loggedIn(MyAlerts.class))));
        assertFalse(locked(launch(MyAlertDetail.class, loggedIn(MyAlertDetail.class).putExtra("ALERT_ID", 2L))));
    }
}
