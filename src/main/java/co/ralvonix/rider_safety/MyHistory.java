/*
 * Lists the signed-in customer's past trips returned by a stored procedure, inside the same
 * navigation-drawer shell as the other screens. onCreate reads the ids from the intent and the
 * user id from PrefManager, then starts MyHistoryTask at once. The task runs the query in
 * doInBackground and keeps the connection and result set in its own fields. onPostExecute then
 * reads every row into TravelHistoryList items, binds them to the list view through
 * TravelHistoryListAdapter, closes the connection and hides the progress bar. Drawer and logout
 * navigation forward the login and customer ids and this class name as intent extras.
 */
package co.ralvonix.rider_safety;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;
import co.ralvonix.rider_safety.app.TravelHistoryList;
import co.ralvonix.rider_safety.app.TravelHistoryListAdapter;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class MyHistory extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Declaration of Variables
     */
    ImageView imgLogout;
    Long intLoginId;
    /**
     * Hidden when at least one trip row arrives; when none arrive it keeps its layout visibility
     * and gets the no-history text.
     */
    TextView txtNoHistoryList;
    /**
     * Static so the static MyHistoryTask can read it as the query key; parsed from the stored
     * preference id rather than taken from the intent.
     */
    static Long intUserId;
    /**
     * Static and overwritten by every onCreate of any MyHistory instance.
     */
    static Long intCustomerId;

    /**
     * Static and replaced with a new adapter on every successful load.
     */
    static private TravelHistoryListAdapter lstAdapter;
    private static String TAG = MyHistory.class.getSimpleName();
    private PrefManager pref;
    private ProgressBar pBar;
    private ListView lstTravelHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        Toolbar toolbar = findViewById(R.id.toolbar);

        pBar = findViewById(R.id.progBar);
        // Hidden until MyHistoryTask's onPreExecute shows it.
        pBar.setVisibility(View.INVISIBLE);

        intLoginId = getIntent().getLongExtra(getResources()
                .getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources()
                .getString(R.string.lbl_intent_customer_id), 0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView txtDrawerTitle = headerView.findViewById(R.id.txtDrawerTitle);
        TextView txtDrawerMobile = headerView.findViewById(R.id.txtDrawerMobile);
        TextView txtDrawerLastLogin = headerView.findViewById(R.id.txtDrawerLastLogin);

        pref = new PrefManager(this);
        txtDrawerTitle.setText(pref.getCustomerName());
        txtDrawerMobile.setText(pref.getMobileNumber());
        txtDrawerLastLogin.setText(this.getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        txtNoHistoryList = findViewById(R.id.txtNoHistoryList);
        lstTravelHistory = findViewById(R.id.lstTravelHistory);
        imgLogout = findViewById(R.id.img_logout);

        intLoginId = getIntent().getLongExtra(getResources()
                .getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources()
                .getString(R.string.lbl_intent_customer_id), 0);
        // If the stored id is null or not numeric, parseLong throws NumberFormatException here,
        // and onCreate does not catch it.
        intUserId = Long.parseLong(pref.getId());

        // Only the logout image gets a click handler; the history loads as soon as the screen is
        // created, with no user action needed.
        imgLogout.setOnClickListener(this);

        //Calling the AsyncTask
        new MyHistoryTask(this).execute();
    }

    /**
     * Click Event of the Logout Button
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view == imgLogout) {
            // Forwards the current ids to Logout, while the drawer's logout entry sends 0 for
            // both.
            setIntent(getApplicationContext(), Logout.class);
        }
    }

    /**
     * Function to start the given Activity with the current login and customer ids
     */
    private void setIntent(Context packageContext, Class<?> cls) {
        // No intent flags are set, so the target is pushed above this screen in the back stack.
        Intent callingIntent = new Intent(packageContext, cls);

        callingIntent.putExtra(this.getResources().getString(R.string.lbl_intent_parent_activity_name), this.getClass().toString());
        callingIntent.putExtra(this.getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        callingIntent.putExtra(this.getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(callingIntent);
    }

    /**
     * Function called on clicking the Back Button
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // A back press first closes an open drawer; only a press with the drawer closed leaves the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Function inflates the menu on the top of navigation drawer
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    /**
     * Handle action bar item clicks here. The action bar will
     * automatically handle clicks on the Home/Up button, so long
     * as you specify a parent activity in AndroidManifest.xml.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handle navigation view item clicks here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // These locals shadow the fields and are read again from the intent.
        Long intLoginId = getIntent().getLongExtra(getResources()
                .getString(R.string.lbl_intent_login_id), 0);

        Long intCustomerId = getIntent().getLongExtra(getResources()
                .getString(R.string.lbl_intent_customer_id), 0);

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            setIntent(getApplicationContext(),
                    Dashboard.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(getApplicationContext(),
                    MyDetails.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(getApplicationContext(),
                    MyContacts.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_other_details) {
            setIntent(getApplicationContext(),
                    OtherDetails.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_settings) {
            setIntent(getApplicationContext(),
                    MySettings.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_alerts) {
            setIntent(getApplicationContext(),
                    MyAlerts.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_history) {
            setIntent(getApplicationContext(),
                    MyHistory.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_device_settings) {
            setIntent(getApplicationContext(),
                    DeviceSettings.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_reset_passcode) {
            setIntent(getApplicationContext(),
                    ResetPasscode.class,
                    intLoginId, intCustomerId);
        } else if (id == R.id.nav_logout) {
            // Logout receives 0 for both ids.
            setIntent(getApplicationContext(),
                    Logout.class,
                    0L, 0L);
        } else if (id == R.id.nav_feedback) {
            // Any matching item starts its activity with the ids; an unmatched id starts nothing
            // but still closes the drawer below.
            setIntent(getApplicationContext(),
                    MyFeedback.class,
                    intLoginId, intCustomerId);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Returning true marks the chosen item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Function to start the given Activity with the given login and customer ids
     */
    private void setIntent(Context packageContext, Class<?> cls, Long intLoginId, Long intCustomerId) {
        // Same as the two-argument setIntent, but with ids supplied by the caller.
        Intent callingIntent = new Intent(packageContext, cls);

        callingIntent.putExtra(this.getResources().getString(R.string.lbl_intent_parent_activity_name), this.getClass().toString());
        callingIntent.putExtra(this.getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        callingIntent.putExtra(this.getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(callingIntent);
    }

    /**
     * Function to disable the Progress Bar
     */
    private void hideProgressBar() {
        // Clearing FLAG_NOT_TOUCHABLE makes the window accept touches again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Function to enable the Progress Bar
     */
    private void showProgressBar() {
        // Setting FLAG_NOT_TOUCHABLE makes the window ignore touches while the history loads.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }

    /**
     * Background class to get the travel history
     */
    private static class MyHistoryTask extends AsyncTask<Void, Void, String> {
        /**
         * doInBackground returns null on every path, so onPostExecute works from rs and lstTravel,
         * not from its argument.
         */
        final String strResult = null;
        /**
         * Opened in doInBackground and closed in onPostExecute, so the connection stays open
         * between the two callbacks.
         */
        Connection dbConn;
        String strName;
        CallableStatement cstmt = null;
        Statement stmt = null;
        /**
         * Left open after the query and read row by row later in onPostExecute; stays null if the
         * query failed.
         */
        ResultSet rs = null;
        /**
         * Collects one TravelHistoryList per result row; it starts empty for each new task.
         */
        ArrayList<TravelHistoryList> lstTravel = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        //Weak Reference is stored for the parent activity
        //to allow it to be garbage collected
        //to prevent memory leak
        private WeakReference<MyHistory> activityReference;

        // Constructor with Parent Activity Instance
        MyHistoryTask(MyHistory context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... nothing) {
            MyHistory activity = activityReference.get();
            if (activity == null) {
                // With the activity already collected, no query runs and onPostExecute will also
                // return early.
                return null;
            }

            try {
                SqlConnectionHelper sqlHelper = new SqlConnectionHelper();
                // The connection is kept in a field, not a try-with-resources, because
                // onPostExecute still needs it open to read the rows.
                dbConn = sqlHelper.CreateConnection();

                cstmt = dbConn.prepareCall("{call sp_mobile_customer_mytravelhistory_select(?)}");

                // The procedure's customer_fk parameter receives intUserId, the value parsed from
                // preferences in onCreate.
                cstmt.setLong("@customer_fk", intUserId);

                // Only the query runs here; the rows are read later in onPostExecute.
                rs = cstmt.executeQuery();
            } catch (Exception e) {
                // After a failure, dbConn and rs may still be null when onPostExecute runs.
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so touches are blocked before the query
            // starts.
            MyHistory activity = activityReference.get();
            try {
                // Show Progress Bar
                activity.showProgressBar();
            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            MyHistory activity = activityReference.get();

            // When the activity is gone or finishing, nothing is read, so the connection opened in
            // doInBackground is not closed on this path.
            if (activity == null || activity.isFinishing()) {
                return;
            } else {
                // The connection is held as a resource so it closes when the block ends; a null
                // resource is skipped by try-with-resources.
                try (Connection closing = dbConn) {
                    // If the query failed, rs is null and this call throws NullPointerException,
                    // which the catch below handles.
                    while(rs.next())
                    {
                        // Each row must supply these five columns; a missing column throws and
                        // sends control to the catch block.
                        lstTravel.add(new TravelHistoryList(
                                rs.getLong("customer_fk"),
                                rs.getString("customer_name"),
                                rs.getLong("travel_id"),
                                rs.getString("travel_start_date"),
                                rs.getString("travel_end_date")
                        ));
                    }

                    rs.close();

                    // For example, three rows give three items and hide the empty-state text,
                    // while zero rows leave it showing the no-history message.
                    if (!lstTravel.isEmpty())
                    {
                        activity.txtNoHistoryList.setVisibility(View.GONE);
                    }
                    else
                    {
                        activity.txtNoHistoryList.setText(activity.getResources()
                                .getString(R.string.lbl_no_history_details));
                    }

                    // The adapter gets the application context rather than the activity.
                    lstAdapter = new TravelHistoryListAdapter(lstTravel, activity.getApplicationContext());

                    activity.lstTravelHistory.setAdapter(lstAdapter);

                    // The progress bar is hidden only after the list is bound, so touches stay
                    // blocked until the data is shown.
                    dbConn.close();
                    // Hiding Progress Bar
                    activity.hideProgressBar();
                } catch (Exception e) {
                    // Hiding here too means a failed load still gives touch control back to the
                    // user.
                    activity.hideProgressBar();
                    Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                    Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                    Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
                }
            }
        }
    }
}
