/*
 * Exercises the impact countdown page for alert 2, driven by the main looper's fake clock. timer()
 * sets up the welcomed state and launches ImpactTimer with the login, customer and alert ids.
 * wait() advances the looper by whole seconds so that posted timer ticks run. The tests cover the
 * countdown running out, a cancel that writes is_cancelled and freezes the display, a second
 * cancel of the same alert doing nothing, and a cancel that fails on the database.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ImpactTimerTest extends AppTest {

    private ImpactTimer timer() {
        welcomed();
        return launch(ImpactTimer.class, new Intent(app, ImpactTimer.class)
                .putExtra("LOGIN_ID", LOGIN_ID).putExtra("CUSTOMER_ID", CUSTOMER_ID).putExtra("ALERT_ID", 2L));
    }

    /**
     * idleFor runs every task due within the span, so wait(1) moves the display from 00 : 59 to 00
     * : 58.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownTheExpireMinutesThenCallsTheAmbulance() {
        ImpactTimer page = timer();
        assertEquals("00 : 59", text(page, R.id.txtViewTimer));
        wait(1);
        assertEquals("00 : 58", text(page, R.id.txtViewTimer));

        // With 61 seconds passed in all, the 59 remaining are used up, so the page shows the
        // ambulance message and hides cancel.
        wait(60);
        assertEquals("Calling an ambulance to your location", text(page, R.id.txtViewTimer));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void cancelMarksTheAlertCancelledOnce() throws Exception {
        ImpactTimer page = timer();
        page.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals("Your alert has been cancelled", text(page, R.id.txtViewMessage));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals("1", query("SELECT is_cancelled FROM impact_alerts WHERE id = 2"));
        // The cancel came at 00 : 59, and the display still reads 00 : 59 after 61 seconds, so the
        // countdown never advanced after the cancel.
        wait(61);
        assertEquals("00 : 59", text(page, R.id.txtViewTimer));

        // A fresh page for the same alert, whose row is now cancelled, must show no message and
        // keep cancel visible, so an alert is cancelled only once.
        ImpactTimer again = timer();
        again.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals("", text(again, R.id.txtViewMessage));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void aFailedCancelSaysSoAndKeepsTheCancelButton() {
        ImpactTimer page = timer();
        databaseDown();
        page.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals("Your alert could not be cancelled", ShadowToast.getTextOfLatestToast());
        // After the failure the page must not be locked, and cancel stays visible so it can be
        // tapped again.
        assertFalse(locked(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_cancel).getVisibility());
    }
}
