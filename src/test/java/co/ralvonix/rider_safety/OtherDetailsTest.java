/*
 * Tests the driving details page for customer 1. Spinners cover blood group, vehicle type and
 * manufacturer, and text fields cover the ID, licence and vehicle. The test checks the loaded
 * values, changes the maker, model and year, and saves. The save is verified by joining vehicles
 * and driving_details on customer_fk. The second test covers a save that fails on the database and
 * a rider with no driving_details row opening the page.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OtherDetailsTest extends AppTest {

    /**
     * The selected item's toString is the label the spinner shows, such as O+.
     */
    private static String selected(OtherDetails page, int id) {
        return ((Spinner) page.findViewById(id)).getSelectedItem().toString();
    }

    @Test
    public void loadsAndSavesBloodGroupLicenceAndVehicle() throws Exception {
        OtherDetails page = launch(OtherDetails.class, loggedIn(OtherDetails.class));
        assertEquals("O+", selected(page, R.id.inputBloodGroupFk));
        assertEquals("Motorcycle", selected(page, R.id.inputVehicleTypeFk));
        assertEquals("Royal Enfield", selected(page, R.id.inputVehicleManufacturerFk));
        assertEquals("234567890123", text(page, R.id.inputAadhaarNumber));
        assertEquals("KA0120190001234", text(page, R.id.inputDriverLicenseNumber));
        assertEquals("10/01/2019", text(page, R.id.inputLicenseIssueDate));
        assertEquals("09/01/2039", text(page, R.id.inputLicenseExpiryDate));
        assertEquals("KA01AB1234", text(page, R.id.inputVehicleRegistrationNumber));
        assertEquals("Classic350", text(page, R.id.inputVehicleModel));

        ((Spinner) page.findViewById(R.id.inputVehicleManufacturerFk)).setSelection(6);
        ((EditText) page.findViewById(R.id.inputVehicleModel)).setText("FZS");
        ((EditText) page.findViewById(R.id.inputVehicleManufacturingYear)).setText("2021");
        // Idling lets the spinner selection and text changes settle before save is tapped.
        idle();
        page.findViewById(R.id.btn_save_details).performClick();
        idle();

        assertEquals("Your driving details have been saved", ShadowToast.getTextOfLatestToast());
        // Expected values: vehicle type 2 unchanged; maker 6 from setSelection(6), so position and
        // maker id match; model FZS; year 2021; blood group 7 for the unchanged O+; and the issue
        // date 10/01/2019 stored as 2019-01-10.
        assertEquals("2 6 FZS 2021 7 2019-01-10", query("SELECT CONCAT_WS(' ', v.vehicle_type_fk, v.manufacturer_fk, v.model,"
                + " v.manufacturing_year, d.blood_group_fk, d.license_issue_date)"
                + " FROM vehicles v JOIN driving_details d ON d.customer_fk = v.customer_fk WHERE v.customer_fk = 1"));
    }

    @Test
    public void aFailedSaveSaysSoAndARiderWithoutDrivingDetailsCanUseThePage() throws Exception {
        OtherDetails page = launch(OtherDetails.class, loggedIn(OtherDetails.class));
        databaseDown();
        page.findViewById(R.id.btn_save_details).performClick();
        idle();
        assertEquals("Your driving details could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(locked(page));

        // The database is brought back up so the delete can run; without a driving_details row the
        // page must still open unlocked.
        databaseUp();
        update("DELETE FROM driving_details");
        assertFalse(locked(launch(OtherDetails.class, loggedIn(OtherDetails.class))));
    }
}
