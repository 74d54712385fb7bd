/*
 * Tests the personal details page for customer 1. It checks the fields loaded from customers and
 * addresses, picks a date through the dialog, chooses a state from the spinner and saves. The save
 * is checked by reading the joined row back and by relaunching to see the new state selected. The
 * second test covers a one-word name, a save that fails on the database, and opening the page
 * while the database is down.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyDetailsTest extends AppTest {

    @Test
    public void loadsAndSavesPersonalDetailsAndAddress() throws Exception {
        MyDetails page = launch(MyDetails.class, loggedIn(MyDetails.class));
        assertEquals("Test Rider", text(page, R.id.inputName));
        assertEquals("15/08/1990", text(page, R.id.inputDateofBirth));
        assertEquals("MG Road 12", text(page, R.id.inputStreetAddress));
        assertEquals("560038", text(page, R.id.inputPostalCode));
        Spinner state = page.findViewById(R.id.inputStateFk);
        // Andhra Pradesh sits at position 1, and selecting that position later stores state_fk 1.
        assertEquals(9, state.getCount());
        assertEquals("Andhra Pradesh", state.getItemAtPosition(1).toString());
        assertEquals("Karnataka", state.getSelectedItem().toString());

        page.findViewById(R.id.inputDateofBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so updateDate(1991, 0, 2) is 2 January 1991: shown as
        // 02/01/1991 and stored as 1991-01-02.
        picker.updateDate(1991, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02/01/1991", text(page, R.id.inputDateofBirth));
        state.setSelection(1);
        ((EditText) page.findViewById(R.id.inputCity)).setText("Amaravati");
        // Idling lets any posted selection and text callbacks run before save is tapped.
        idle();
        page.findViewById(R.id.btn_save_details).performClick();
        idle();

        assertEquals("Your details have been saved", ShadowToast.getTextOfLatestToast());
        // CONCAT_WS joins date of birth, state id and city with spaces; the date reads back in SQL
        // date form.
        assertEquals("1991-01-02 1 Amaravati", query("SELECT CONCAT_WS(' ', c.date_of_birth, a.state_fk, a.city)"
                + " FROM customers c JOIN addresses a ON a.customer_fk = c.id WHERE c.id = 1"));
        MyDetails again = launch(MyDetails.class, loggedIn(MyDetails.class));
        // The relaunch must select the saved state, so the spinner is set from the stored
        // state_fk.
        assertEquals("Andhra Pradesh", ((Spinner) again.findViewById(R.id.inputStateFk)).getSelectedItem().toString());
    }

    @Test
    public void singleWordNameIsSavedAndAFailingDatabaseLeavesThePageUsable() throws Exception {
        MyDetails page = launch(MyDetails.class, loggedIn(MyDetails.class));
        ((EditText) page.findViewById(R.id.inputName)).setText("Rider");
        page.findViewById(R.id.btn_save_details).performClick();
        idle();
        assertEquals("Your details have been saved", ShadowToast.getTextOfLatestToast());
        // Nothing after the | means last_name is an empty string, since CONCAT with a null would
        // return null.
        assertEquals("Rider|", query("SELECT CONCAT(first_name, '|', last_name) FROM customers WHERE id = 1"));

        databaseDown();
        page.findViewById(R.id.btn_save_details).performClick();
        idle();
        assertEquals("Your details could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(locked(page));
        // A fresh launch while the database is down must still leave the page unlocked.
        assertFalse(locked(launch(MyDetails.class, loggedIn(MyDetails.class))));
    }
}
