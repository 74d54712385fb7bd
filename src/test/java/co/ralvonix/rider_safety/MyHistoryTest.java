/*
 * Tests the travel history list. The seed holds two travels, shown with dd/MM/yyyy start and end
 * dates. Deleting all travels must show the empty message, and a failing database must leave the
 * page unlocked.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

public class MyHistoryTest extends AppTest {

    @Test
    public void listsTheTravelRecords() {
        MyHistory page = launch(MyHistory.class, loggedIn(MyHistory.class));
        ListView list = page.findViewById(R.id.lstTravelHistory);
        ListAdapter travels = list.getAdapter();
        assertEquals(2, travels.getCount());
        assertEquals(View.GONE, page.findViewById(R.id.txtNoHistoryList).getVisibility());
        // Row 1 holds the older seeded travel, so the list runs newest first.
        View oldest = travels.getView(1, null, list);
        assertEquals("02/11/2026", text(oldest, R.id.txtTravelStartDate));
        assertEquals("03/11/2026", text(oldest, R.id.txtTravelEndDate));
    }

    @Test
    public void noTravelsSaysSo() throws Exception {
        update("DELETE FROM travels");
        MyHistory page = launch(MyHistory.class, loggedIn(MyHistory.class));
        assertEquals("No travel history found", text(page, R.id.txtNoHistoryList));
        // Unlike the alerts list, this page keeps its adapter when empty and the adapter reports
        // count 0.
        assertEquals(0, ((ListView) page.findViewById(R.id.lstTravelHistory)).getAdapter().getCount());
    }

    @Test
    public void aFailingDatabaseLeavesThePageUsable() {
        databaseDown();
        assertFalse(locked(launch(MyHistory.class, loggedIn(MyHistory.class))));
    }
}
