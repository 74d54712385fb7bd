/*
 * Shows a customer's setup progress as a row of complete/incomplete icons and hosts the navigation
 * drawer used to reach other screens. On creation the activity reads the login and customer ids
 * from its launching intent, fills the drawer header from PrefManager and starts
 * ShowMySettingsTask. That task shows the progress bar and blocks touches, calls a stored
 * procedure on a background thread, then reads the rows on the UI thread, sets each icon and hides
 * the bar. Each navigation path builds an intent that carries this class name and the two ids to
 * the next screen.
 */
package co.ralvonix.rider_safety;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class MySettings extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    //region Constants
    private static String TAG = MySettings.class.getSimpleName();
    //endregion

    //region Global Variables
    private PrefManager pref;
    /**
     * Shown together with a window-wide touch block by showProgressBar and released by
     * hideProgressBar.
     */
    private ProgressBar pBar;
    /**
     * Login id from the launching intent, 0 when the extra is absent; forwarded by the
     * two-argument setIntent.
     */
    Long intLoginId;
    /**
     * Static so the static nested ShowMySettingsTask can read it directly; one value is shared by
     * all instances of this activity and holds whatever the latest onCreate assigned.
     */
    static Long intCustomerId;
    //endregion

    //region Layout Controls
    ImageView imgViewMyDetailsStatus, imgViewDrivingDetailsStatus, imgViewContactsDetailsStatus, imgViewDeviceSetupStatus, imgLogout;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);

        pBar = findViewById(R.id.progBar);
        // Starts hidden; the task's onPreExecute makes it visible.
        pBar.setVisibility(View.INVISIBLE);

        imgViewMyDetailsStatus = findViewById(R.id.imgViewMyDetailsStatus);
        imgViewDrivingDetailsStatus = findViewById(R.id.imgViewDrivingDetailsStatus);
        imgViewContactsDetailsStatus = findViewById(R.id.imgViewContactsDetailsStatus);
        imgViewDeviceSetupStatus = findViewById(R.id.imgViewDeviceSetupStatus);
        imgLogout = findViewById(R.id.img_logout);

        // getLongExtra falls back to 0 when the intent has no such extra.
        intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);
        TextView dwrTxtCustomerName = header.findViewById(R.id.txtDrawerTitle);
        TextView dwrTxtMobileNumber = header.findViewById(R.id.txtDrawerMobile);
        TextView dwrTxtLastLogin = header.findViewById(R.id.txtDrawerLastLogin);

        pref = new PrefManager(this);

        dwrTxtCustomerName.setText(pref.getCustomerName());
        dwrTxtMobileNumber.setText(pref.getMobileNumber());
        // The label text is prepended to the stored last-login value.
        dwrTxtLastLogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        imgLogout.setOnClickListener(this);

        // Must run after the views and intCustomerId are assigned, because the task reads both.
        new ShowMySettingsTask(MySettings.this).execute();
    }

    //region Methods
    @Override
    public void onClick(View v) {
        // The logout image is the only view registered with this listener in onCreate.
        if (v == imgLogout) {
            // Unlike the drawer's logout item, this path forwards the current login and customer
            // ids.
            setIntent(getApplicationContext(), co.ralvonix.rider_safety.Logout.class);
        }
    }

    /**
     * Uses the ids held in fields; the four-argument overload takes them as arguments instead. The
     * parent name is getClass().toString(), e.g. "class co.ralvonix.rider_safety.MySettings".
     */
    private void setIntent(Context context, Class<?> cls) {

        Intent intent = new Intent(context, cls);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(intent);
    }

    /**
     * Runs the same stored-procedure query as ShowMySettingsTask but on the calling thread and
     * without the address column, so the first icon changes only when all steps are complete.
     */
    private void populateForm(){

        showProgressBar();

        try {
            SqlConnectionHelper getConn = new SqlConnectionHelper();
            Connection conn = getConn.CreateConnection();

            String sql = "{call sp_mobile_setupcompletion_data_select(?)}";
            CallableStatement cstmt = conn.prepareCall(sql);
            // Binds the customer id by parameter name rather than by position.
            cstmt.setLong("@customer_id", intCustomerId);
            ResultSet rs = cstmt.executeQuery();

            while (rs.next()) {
                // Flags arrive as strings; "1" means complete, and non-numeric text throws
                // NumberFormatException into the catch below.
                Integer intAllStepsComplete = Integer.parseInt(rs.getString("is_all_steps_complete"));
                if (intAllStepsComplete == 1){
                    setAllCompleted();
                }
                else {
                    // Updating Setup Status
                    setStatusImage(imgViewDrivingDetailsStatus, Integer.parseInt(rs.getString("is_customer_driving_details_complete")));
                    setStatusImage(imgViewContactsDetailsStatus, Integer.parseInt(rs.getString("is_customer_contact_details_complete")));
                    setStatusImage(imgViewDeviceSetupStatus, Integer.parseInt(rs.getString("is_device_setup")));
                }
            }

            rs.close();

            // Closing database connection
            conn.close();

            hideProgressBar();

        } catch (Exception ex) {
            // Errors are silently ignored
        }
    }
    //endregion

    //region Helper Methods
    private void setAllCompleted(){
        // All four steps share one "complete" icon, so a finished setup shows four identical
        // ticks.
        imgViewMyDetailsStatus.setImageResource(R.drawable.ico_complete);
        imgViewDrivingDetailsStatus.setImageResource(R.drawable.ico_complete);
        imgViewContactsDetailsStatus.setImageResource(R.drawable.ico_complete);
        imgViewDeviceSetupStatus.setImageResource(R.drawable.ico_complete);
    }

    /**
     * 1 selects the complete label; any other value, such as 0 or 2, selects the incomplete label.
     */
    private void setStatus(TextView statusHeader, Integer intStatus){
        if (intStatus == 1){
            statusHeader.setText(getResources().getString(R.string.lbl_setup_status_complete));
        }
        else{
            statusHeader.setText(getResources().getString(R.string.lbl_setup_status_incomplete));
        }
    }

    /**
     * Same rule as setStatus but swaps the drawable: a column value "0" parses to 0 and shows
     * ico_incomplete.
     */
    private void setStatusImage(ImageView imgViewStatus, Integer intStatus){
        if (intStatus == 1){
            imgViewStatus.setImageResource(R.drawable.ico_complete);
        }
        else{
            imgViewStatus.setImageResource(R.drawable.ico_incomplete);
        }
    }

    private void hideProgressBar(){
        // Clears the flag set by showProgressBar so the window accepts touches again; the two must
        // stay paired.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }
    //endregion

    //region Event Handlers
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a press with the drawer closed leaves the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Overrides
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        Long intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        // Ids are re-read from the intent rather than from the fields, again defaulting to 0.
        Long intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            setIntent(getApplicationContext(), Dashboard.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(getApplicationContext(), MyDetails.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(getApplicationContext(), MyContacts.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_other_details) {
            setIntent(getApplicationContext(), OtherDetails.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_settings) {
            // Choosing this screen starts a fresh instance of it on top of the current one.
            setIntent(getApplicationContext(), MySettings.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_alerts) {
            setIntent(getApplicationContext(), MyAlerts.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_history) {
            setIntent(getApplicationContext(), MyHistory.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_device_settings) {
            setIntent(getApplicationContext(), DeviceSettings.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_reset_passcode) {
            setIntent(getApplicationContext(), ResetPasscode.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_logout) {
            // The drawer's logout passes 0 for both ids instead of the current ones.
            setIntent(getApplicationContext(), Logout.class, 0L, 0L);
        } else if (id == R.id.nav_feedback) {
            setIntent(getApplicationContext(), MyFeedback.class, intLoginId, intCustomerId);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after every selection, including ids that match no branch.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setIntent(Context context, Class<?> cls, Long intLoginId, Long intCustomerId) {

        Intent intent = new Intent(context, cls);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(intent);
    }

    private void showProgressBar(){
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the bar is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }
    //endregion

    //region Asynchronous Task Classes
    @SuppressLint("StaticFieldLeak")
    private static class ShowMySettingsTask extends AsyncTask<Void, Void, String> {

        /**
         * Connection and result set are kept in fields to carry them from doInBackground on the
         * worker thread to onPostExecute on the UI thread.
         */
        Connection dbConn;
        String strResult = null;
        CallableStatement cstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        Integer intAllStepsComplete, intCustomerAddressDetailsComplete, intCustomerDrivingDetailsComplete, intCustomerContactsDetailsComplete;

        /**
         * Held weakly so a pending task does not keep a destroyed activity alive; get() returns
         * null once the activity is collected.
         */
        private WeakReference<MySettings> activityReference;

        ShowMySettingsTask(MySettings context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {

            MySettings activity = activityReference.get();

            try {
                // onPreExecute runs on the UI thread before doInBackground, so touches are blocked
                // before the query starts.
                activity.showProgressBar();
            } catch (Exception ex) {

                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            MySettings activity = activityReference.get();
            // With the activity already gone, the query is skipped entirely.
            if (activity == null) {
                return null;
            }

            try {
                SqlConnectionHelper dbConnHelper = new SqlConnectionHelper();
                dbConn = dbConnHelper.CreateConnection();

                String sql = "{call sp_mobile_setupcompletion_data_select(?)}";
                cstmt = dbConn.prepareCall(sql);
                // Reads the static customer id from the background thread.
                cstmt.setLong("@customer_id", intCustomerId);
                // The result set stays open here; onPostExecute reads and closes it.
                rs = cstmt.executeQuery();
            }
            catch (Exception ex)
            {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }
            // Always returns null; the outcome travels through the rs and dbConn fields rather
            // than the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String success) {

            MySettings activity = activityReference.get();

            //If activity is destroyed while the post execution happens, it doesn't update the UI
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // try-with-resources closes dbConn when the block exits, whether the rows were read or
            // an exception was thrown.
            try (Connection closing = dbConn) {
                while (rs.next()) {
                    intAllStepsComplete = Integer.parseInt(rs.getString("is_all_steps_complete"));
                    if (intAllStepsComplete == 1){
                        activity.setAllCompleted();
                    }
                    else {
                        // Updating Setup Status
                        activity.setStatusImage(activity.imgViewMyDetailsStatus, Integer.parseInt(rs.getString("is_customer_address_details_complete")));
                        activity.setStatusImage(activity.imgViewDrivingDetailsStatus, Integer.parseInt(rs.getString("is_customer_driving_details_complete")));
                        activity.setStatusImage(activity.imgViewContactsDetailsStatus, Integer.parseInt(rs.getString("is_customer_contact_details_complete")));
                        activity.setStatusImage(activity.imgViewDeviceSetupStatus, Integer.parseInt(rs.getString("is_device_setup")));
                    }
                }

                rs.close();

                // Closing database connection
                dbConn.close();

                activity.hideProgressBar();

            } catch (Exception ex) {
                // Hides the bar on failure too, so the window does not stay blocked after a parse
                // or database error.
                activity.hideProgressBar();
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }
        }
    }
    //endregion
}
