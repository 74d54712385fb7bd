/*
 * Tests the feedback page. submit() launches it for a logged-in rider, types the text, taps submit
 * and runs pending work. Non-empty text must be stored for customer 1 and show a thank-you status.
 * Empty text must set a field error, keep the status hidden and write no row.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class MyFeedbackTest extends AppTest {

    private MyFeedback submit(String feedback) {
        MyFeedback page = launch(MyFeedback.class, loggedIn(MyFeedback.class));
        ((EditText) page.findViewById(R.id.txtMyFeedback)).setText(feedback);
        page.findViewById(R.id.btn_submit_feedback).performClick();
        idle();
        return page;
    }

    @Test
    public void submitsTheFeedbackAndThanks() throws Exception {
        MyFeedback page = submit("Great app, 5 stars!");
        TextView status = page.findViewById(R.id.txtStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("Thank you for your feedback", status.getText().toString());
        assertEquals("Great app, 5 stars!", query("SELECT feedback FROM feedback WHERE customer_fk = 1"));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        MyFeedback page = submit("");
        assertEquals("Please enter your feedback", ((EditText) page.findViewById(R.id.txtMyFeedback)).getError().toString());
        assertEquals(View.GONE, page.findViewById(R.id.txtStatus).getVisibility());
        // COUNT(*) runs over the whole table, so 0 means no row was written for any customer.
        assertEquals("0", query("SELECT COUNT(*) FROM feedback"));
    }
}
