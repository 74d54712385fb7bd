/*
 * Base for Robolectric tests of the app's pages against a live MariaDB database. Before each test
 * the schema script is piped into the mysql client, and AsyncTask background work is made to run
 * inline. Tests then need only idle() to deliver the main-thread callbacks. Helpers set up
 * preferences as the welcome and login pages would, launch a page, read views, inspect started
 * intents and run SQL through the app's own connection helper. A test can point the connection URL
 * at a dead port, and databaseUp restores it after every test.
 */
package co.ralvonix.rider_safety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;


import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Runs the app's activities under Robolectric against the MariaDB database, reloaded before each test
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final long LOGIN_ID = 11;
    static final long CUSTOMER_ID = 1;
    static final String MOBILE = "5550001234";
    /**
     * Read once at class load, before any test changes the property, so databaseUp can always
     * restore the real URL.
     */
    static final String DB_URL = System.getProperty(SqlConnectionHelper.URL_PROPERTY, SqlConnectionHelper.DEFAULT_URL);

    Application app;

    @Before
    public void reloadDatabase() throws Exception {
        // The SQL script is fed to the mysql client on standard input, and a non-zero exit fails
        // the test before anything else runs.
        Process mysql = new ProcessBuilder("mysql", "-h127.0.0.1", "-urider", "-prider", "rider_safety")
                .inheritIO().redirectInput(new File("src/main/sql/rider_safety.sql")).start();
        assertEquals(0, mysql.waitFor());
        // Runnable::run makes doInBackground execute on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void databaseUp() {
        // Runs after every test, so a call to databaseDown never carries over into the next test.
        System.setProperty(SqlConnectionHelper.URL_PROPERTY, DB_URL);
    }

    // No database server answers there: every call fails
    static void databaseDown() {
        System.setProperty(SqlConnectionHelper.URL_PROPERTY, "jdbc:mariadb://localhost:1/rider_safety");
    }

    // The progress bar still blocks the screen
    static boolean locked(Activity page) {
        // Tests the FLAG_NOT_TOUCHABLE bit that showProgressBar sets and hideProgressBar clears.
        return (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    // As Welcome leaves it: global data and the mobile stored
    PrefManager welcomed() {
        PrefManager pref = new PrefManager(app);
        pref.setExpireMinutesLimit(1);
        pref.setMobileNumber(MOBILE);
        pref.setCustomerName("Test Rider");
        return pref;
    }

    // As Login leaves it: the session stored, the page opened with the login and customer ids
    Intent loggedIn(Class<? extends Activity> page) {
        welcomed().createLogin("1", "Test Rider", "test.rider@example.com", MOBILE, "01/12/2026 09:30", null, "+91");
        // The extras use the literal keys LOGIN_ID and CUSTOMER_ID with the fixed ids above.
        return new Intent(app, page).putExtra("LOGIN_ID", LOGIN_ID).putExtra("CUSTOMER_ID", CUSTOMER_ID);
    }

    <T extends Activity> T launch(Class<T> page, Intent intent) {
        // setup() drives the activity through create, start and resume; idle() then runs whatever
        // those steps posted to the main looper.
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        idle();
        return activity;
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        // Removes and returns the next intent the application started, or null when none is
        // pending.
        return shadowOf(app).getNextStartedActivity();
    }

    static void update(String sql) throws Exception {
        try (Connection connection = new SqlConnectionHelper().CreateConnection()) {
            connection.createStatement().executeUpdate(sql);
        }
    }

    static String query(String sql) throws Exception {
        try (Connection connection = new SqlConnectionHelper().CreateConnection();
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            // Only the first column of the first row is returned, and null when the query yields
            // no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
