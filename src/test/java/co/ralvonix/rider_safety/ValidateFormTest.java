/*
 * Checks ValidateForm's input rules under Robolectric, so real EditText and Spinner views can hold
 * text and errors. Each text rule is run on three inputs. A bad sample must fail with the
 * "invalid" error, an empty field must fail with the "missing" error, and a good sample must pass
 * with no error set. Separate checks cover spinner selection and matching passcodes, where the
 * error goes on the verify field.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import co.ralvonix.rider_safety.app.ValidateForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidateFormTest {

    /**
     * Matches the shared (field, missing message, invalid message) shape of ValidateForm's text
     * checks, so each can be passed as a method reference.
     */
    interface Rule {
        boolean check(EditText field, String missing, String invalid);
    }

    private final ValidateForm form = new ValidateForm();

    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    /**
     * The bad and good samples double as assertion messages, so a failure names the input that
     * broke it.
     */
    private static void assertRule(Rule rule, String bad, String good) {
        EditText refused = field(bad);
        assertFalse(bad, rule.check(refused, "missing", "invalid"));
        assertEquals(bad, "invalid", refused.getError().toString());
        EditText empty = field("");
        assertFalse(rule.check(empty, "missing", "invalid"));
        assertEquals("missing", empty.getError().toString());
        EditText accepted = field(good);
        assertTrue(good, rule.check(accepted, "missing", "invalid"));
        assertNull(accepted.getError());
    }

    @Test
    public void textRulesRefuseBadAndEmptyInputAndAcceptGoodInput() {
        // Each bad sample sits close to its good one. Examples: a passcode with a leading 0, a
        // 9-digit mobile against 10 digits, an 11-digit Aadhaar against 12, and a postal code with
        // a leading 0.
        assertRule(form::validatePassCode, "0123", "1234");
        assertRule(form::validateMobile, "555000123", "5550001234");
        assertRule(form::validateEmail, "rider@example", "test.rider@example.com");
        assertRule(form::validateName, "Rider 2", "Test Rider");
        assertRule(form::validateAddress, "MG Road", "MG Road 12");
        assertRule(form::validatePostalCode, "056003", "560038");
        assertRule(form::validateYear, "3019", "2019");
        assertRule(form::validateAadharNumber, "23456789012", "234567890123");
        assertRule(form::validateAlphaNumericOnly, "KA 01", "KA01AB1234");
        // Extra accepted forms: a long top-level domain, and an address holding a comma.
        assertTrue(form.validateEmail(field("ab@example.online"), "missing", "invalid"));
        assertTrue(form.validateAddress(field("12 MG Road, Indiranagar"), "missing", "invalid"));
    }

    @Test
    public void spinnerNeedsASelectionAndPasscodesMustMatch() {
        Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
        spinner.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_spinner_item, new String[] {"SELECT", "Goa"}));
        // Position -1 fails and 3 passes, although the adapter holds only two items.
        assertFalse(form.validateSpinner(spinner, -1, "select"));
        assertTrue(form.validateSpinner(spinner, 3, "select"));

        EditText verify = field("1235");
        assertFalse(form.comparePasscode(field("1234"), verify, "no match"));
        // The mismatch error lands on the second (verify) field.
        assertEquals("no match", verify.getError().toString());
        assertTrue(form.comparePasscode(field("1234"), field("1234"), "no match"));
    }
}
