/*
 * Tests the three emergency contact slots for customer 1. The first test checks the loaded slots
 * and registers PhoneContacts as the contacts provider. It then taps slot 2's pick button, answers
 * the pick with contact 7, and expects that contact's name and number in slot 2 before saving all
 * three rows. The second test checks that a one-word name saves with an empty last name and that a
 * failed save shows its own toast.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyContactsTest extends AppTest {

    @Test
    public void loadsPicksAndSavesTheEmergencyContacts() throws Exception {
        MyContacts page = launch(MyContacts.class, loggedIn(MyContacts.class));
        assertEquals("Asha Rao", text(page, R.id.inputName1));
        assertEquals("5550002002", text(page, R.id.inputMobile2));
        assertEquals("Meena Iyer", text(page, R.id.inputName3));

        // Registering under ContactsContract.AUTHORITY sends the page's contact queries to
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        page.findViewById(R.id.inputAddContact2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with a contact URI ending in 7, the id that PhoneContacts answers
        // with Kiran Shah.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Kiran Shah", text(page, R.id.inputName2));
        assertEquals("5550003003", text(page, R.id.inputMobile2));

        page.findViewById(R.id.btn_save_details).performClick();
        idle();
        assertEquals("Your contacts have been saved", ShadowToast.getTextOfLatestToast());
        // Each slot's first name, last name and mobile are joined with spaces, then the slots are
        // joined in slot order with |. Slot 2 must hold the picked contact while slots 1 and 3
        // keep their seeded values.
        assertEquals("Asha Rao 5550002001|Kiran Shah 5550003003|Meena Iyer 5550002003",
                query("SELECT GROUP_CONCAT(CONCAT_WS(' ', first_name, last_name, mobile_number) ORDER BY slot SEPARATOR '|')"
                        + " FROM contacts WHERE customer_fk = 1"));
    }

    @Test
    public void singleWordNameIsSavedAndAFailedSaveSaysSo() throws Exception {
        MyContacts page = launch(MyContacts.class, loggedIn(MyContacts.class));
        ((EditText) page.findViewById(R.id.inputName2)).setText("Amma");
        page.findViewById(R.id.btn_save_details).performClick();
        idle();
        assertEquals("Your contacts have been saved", ShadowToast.getTextOfLatestToast());
        // In MySQL, CONCAT returns null if any argument is null, so "Amma|" proves last_name was
        // stored as an empty string, not null.
        assertEquals("Amma|", query("SELECT CONCAT(first_name, '|', last_name) FROM contacts WHERE customer_fk = 1 AND slot = 2"));

        // The same page is saved a second time after the database goes down.
        databaseDown();
        page.findViewById(R.id.btn_save_details).performClick();
        idle();
        assertEquals("Your contacts could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
