/*
 * Lists the signed-in customer's impact alerts and opens the detail screen for a tapped alert.
 * onCreate fills the drawer header, stores the customer id from PrefManager in a static field and
 * starts MyAlertsTask. The task queries the alerts on a background thread; back on the UI thread
 * it turns each row into an ImpactAlertsList and binds the list to the ListView through
 * ImpactAlertsListAdapter, or shows a no-alerts message. A tap sends that row's alert id and the
 * customer id to MyAlertDetail. The progress bar and the window touch block are set in
 * onPreExecute and cleared at the end of onPostExecute on both success and failure.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ralvonix.rider_safety.app.ImpactAlertsList;
import co.ralvonix.rider_safety.app.ImpactAlertsListAdapter;
import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class MyAlerts extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private static String TAG = MyAlerts.class.getSimpleName();
    private PrefManager pref;
    ImageView imgLogout;
    Long intLoginId, intCustomerId;

    TextView txtNoAlerts;
    private ListView lstMyAlerts;
    /**
     * Static, and replaced by a new adapter on each load that returns rows.
     */
    private static ImpactAlertsListAdapter lstAdapter;
    private ProgressBar pBar;
    /**
     * Static so the static task can bind it to the query and copy it into each list item and into
     * the detail intent.
     */
    static Long intUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alerts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        pBar = findViewById(R.id.progBar);
        pBar.setVisibility(View.INVISIBLE);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View navHeaderView = navigationView.getHeaderView(0);
        TextView txtCustName = navHeaderView.findViewById(R.id.txtDrawerTitle);
        TextView txtCustMobile = navHeaderView.findViewById(R.id.txtDrawerMobile);
        TextView txtLastLogin = navHeaderView.findViewById(R.id.txtDrawerLastLogin);

        pref = new PrefManager(this);
        txtCustName.setText(pref.getCustomerName());
        txtCustMobile.setText(pref.getMobileNumber());
        txtLastLogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        txtNoAlerts = findViewById(R.id.txtNoAlerts);
        lstMyAlerts = findViewById(R.id.lstMyAlerts);
        imgLogout = findViewById(R.id.img_logout);

        // Both default to 0 when the extra is missing.
        intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);
        // The customer id comes from preferences, not the intent. Long.parseLong throws
        // NumberFormatException if the stored id is null or not a decimal number, which stops
        // onCreate before the task starts.
        intUserId = Long.parseLong(pref.getId());

        imgLogout.setOnClickListener(this);

        // Started last, after the list views and intUserId are set, since both task phases depend
        // on them.
        new MyAlertsTask(MyAlerts.this).execute();
    }

    @Override
    public void onClick(View view) {
        // The logout icon is the only view registered here; this class's name goes along as the
        // parent activity extra.
        if (view == imgLogout) {
            Intent logoutIntent = new Intent(getApplicationContext(), Logout.class);
            logoutIntent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), MyAlerts.this.getClass().toString());
            startActivity(logoutIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then falls through to the default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Read again from the launching intent, defaulting to 0, so drawer navigation forwards
        // whatever ids this screen received.
        Long pLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        Long pCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);
        Context pContext = getApplicationContext();

        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            setIntent(pContext, Dashboard.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(pContext, MyDetails.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(pContext, MyContacts.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_other_details) {
            setIntent(pContext, OtherDetails.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_my_settings) {
            setIntent(pContext, MySettings.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_my_alerts) {
            setIntent(pContext, MyAlerts.class,pLoginId,pCustomerId);
        }  else if (id == R.id.nav_my_history) {
            setIntent(pContext, MyHistory.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_device_settings) {
            setIntent(pContext, DeviceSettings.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_reset_passcode) {
            setIntent(pContext, ResetPasscode.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_logout) {
            // Logout is the only destination started with zero ids.
            setIntent(pContext, Logout.class,0L,0L);
        } else if (id == R.id.nav_feedback) {
            setIntent(pContext, MyFeedback.class,pLoginId,pCustomerId);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Every drawer target gets the parent class name, login id and customer id extras under the
     * shared resource keys.
     */
    private void setIntent(Context pContext, Class destination,Long pLoginId,Long pCustomerId) {
        Intent intent = new Intent(pContext, destination);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), MyAlerts.this.getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), pLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), pCustomerId);
        startActivity(intent);
    }

    private void showProgressBar()
    {
        // Blocks all touches on the window until hideProgressBar clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps only a WeakReference to the activity. dbConn and rs are opened in doInBackground and
     * read in onPostExecute, and lstAlerts is later read by the item click listener.
     */
    private static class MyAlertsTask extends AsyncTask<Void, Void, String> {
        final String strResult = null;
        String strName;
        Connection dbConn;
        CallableStatement cstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        /**
         * Its order matches the adapter's, so a clicked position indexes straight into it.
         */
        ArrayList<ImpactAlertsList> lstAlerts = new ArrayList<ImpactAlertsList>();
        StringBuilder sb = new StringBuilder();

        private WeakReference<MyAlerts> activityReference;

        MyAlertsTask(MyAlerts context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground( final Void... voids) {
            final MyAlerts activity = activityReference.get();
            // When the activity has been collected, the query is skipped and onPostExecute also
            // returns early.
            if (activity == null) { return null; }
            try {
                dbConn = new SqlConnectionHelper().CreateConnection();
                cstmt = dbConn.prepareCall("{call sp_mobile_customer_myalertdata_select(?)}");
                // Binds the procedure parameter by name, using the static customer id set in
                // onCreate.
                cstmt.setLong("@customer_id", intUserId);
                // Left open with dbConn so onPostExecute can read the rows on the UI thread; the
                // method always returns null.
                rs = cstmt.executeQuery();
            }catch (Exception ex){
                // Failure leaves rs null. The same message is logged at error, warning and info
                // levels.
                Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error)+ex.getMessage());
                Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning)+ex.getMessage());
                Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information)+ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            final MyAlerts activity = activityReference.get();
            try{
                // Runs on the UI thread before the query, showing the spinner and blocking
                // touches.
                activity.showProgressBar();
            }catch (Exception ex){
                Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error)+ex.getMessage());
                Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning)+ex.getMessage());
                Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information)+ex.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            final MyAlerts activity = activityReference.get();
            // Skips UI work when the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) { return;};
            // try-with-resources closes dbConn on any exit; the explicit close below is then a
            // second close, which is a no-op for a JDBC Connection.
            try (Connection closing = dbConn) {
                // A null rs from a failed query throws a NullPointerException here, which the
                // catch handles while still hiding the progress bar.
                while (rs.next()) {
                    // The item's customer id comes from intUserId, while customer_fk comes from
                    // the row itself.
                    ImpactAlertsList iAlertListObj = new ImpactAlertsList(rs.getString("customer_name"),
                            rs.getLong("alert_id"), intUserId, rs.getLong("customer_fk"),
                            rs.getString("impact_date_time"));
                    lstAlerts.add(iAlertListObj);
                }

                rs.close();

                // An empty result leaves the list with no adapter or click listener and shows the
                // no-alerts text. txtNoAlerts is hidden only when at least one alert exists.
                if(!lstAlerts.isEmpty()) {

                    activity.txtNoAlerts.setVisibility(View.GONE);
                    activity.lstMyAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position is valid for lstAlerts because the adapter below is
                            // built from this same list in the same order.
                            ImpactAlertsList iAlertObj = lstAlerts.get(position);
                            Intent intent = new Intent(activity.getApplicationContext(), MyAlertDetail.class);
                            intent.putExtra(activity.getResources().getString(R.string.lbl_intent_parent_activity_name), activity.getClass().toString());
                            // MyAlertDetail reads this into its static alert id. No login id extra
                            // is added, so the detail screen reads 0 for it.
                            intent.putExtra(activity.getResources().getString(R.string.lbl_intent_alert_id), iAlertObj.getIssueAlertId());
                            intent.putExtra(activity.getResources().getString(R.string.lbl_intent_customer_id), intUserId);
                            activity.startActivity(intent);
                        }
                    });
                    // Built with the application context rather than the activity.
                    lstAdapter = new ImpactAlertsListAdapter(lstAlerts, activity.getApplicationContext());
                    activity.lstMyAlerts.setAdapter(lstAdapter);
                }else {
                    activity.txtNoAlerts.setText(activity.getResources().getString(R.string.lbl_no_alerts_found));
                }

                dbConn.close();
                activity.hideProgressBar();
            }catch (Exception ex){
                // The failure path also clears the touch block.
                activity.hideProgressBar();
                Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error)+ex.getMessage());
                Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning)+ex.getMessage());
                Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information)+ex.getMessage());
            }
        }
    }
}
