/*
 * Registers a rider impact with a database stored procedure and opens the timer screen when the
 * procedure accepts it. On creation the screen reads a GPS fix and reverse-geocodes it into an
 * address that it shows. It also stores the coordinates, city and state in static fields. Pressing
 * the impact button runs a background task that sends those statics, the customer id and the
 * stored mobile number to the stored procedure. On the UI thread the task then reads the returned
 * id, and a positive id opens the timer screen. Because the nested task reads these shared
 * statics, location must be resolved in onCreate before the button is used.
 */
package co.ralvonix.rider_safety;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ralvonix.rider_safety.app.GPSTracker;
import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

public class ImpactReceiver extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private static String TAG = ImpactReceiver.class.getSimpleName();
    private TextView txtViewImpact;
    private ProgressBar pBar;
    private PrefManager pref;
    private Button btnImpact;
    /**
     * Static so the static nested task can read them; they hold the ids from the launching intent,
     * which default to 0 when an extra is absent.
     */
    static Long intLoginId, intCustomerId;
    /**
     * Filled only by a successful reverse geocode; otherwise they keep what an earlier geocode
     * left, or null.
     */
    static String strCity, strState;
    /**
     * Set only when GPS can give a location; otherwise they keep earlier values or 0.0, and the
     * impact task still sends them.
     */
    static double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impact_receiver);
        Toolbar toolbar = findViewById(R.id.toolbar);

        pBar = findViewById(R.id.progBar);
        // Stays hidden until the impact task starts and shows it.
        pBar.setVisibility(View.INVISIBLE);

        intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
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
        txtDrawerLastLogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        txtViewImpact = findViewById(R.id.txtViewImpact);
        btnImpact = findViewById(R.id.btn_impact);
        btnImpact.setOnClickListener(this);

        // Runs on the UI thread before the screen appears, and as a side effect fills the static
        // location fields the impact task reads.
        txtViewImpact.setText(getUserLocation());
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnImpact) {
            // Each click starts a new task; onPreExecute makes the window untouchable, which
            // blocks further clicks until the result is handled.
            new RegisterImpactTask(this).execute();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    int PermissionGranted = grantResults[0];
                }
            }
        }
    }
    /**
     * Returns the geocoded address for the current fix. When no fix is available it prompts for
     * location settings and returns a fixed message. It returns an empty string when geocoding
     * fails.
     */
    private String getUserLocation() {
        GPSTracker gps = new GPSTracker(this);
        String strLocation;
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            strLocation = getCompleteAddressString(latitude, longitude);

        } else {
            gps.showSettingsAlert();
            strLocation = "Location not Known";
        }
        return strLocation;
    }
    /**
     * Asks the geocoder for at most one result and joins its address lines, each followed by a
     * newline; an address whose max line index is 1 gives two lines. Any exception, such as a
     * geocoder IO failure or get(0) on an empty list, is printed and leaves the result empty.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // City and state are stored as side effects for the impact task; they are set
                // before the address lines are built, so they survive a later failure in the loop.
                strCity = addresses.get(0).getLocality();
                strState = addresses.get(0).getAdminArea();
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }
    /**
     * Sends one SMS with broadcasts for the sent and delivered states; both PendingIntents use
     * request code 0 and differ only by action, so a receiver for each action can tell them apart.
     */
    protected void sendMsg(String strMobile, String strMessage) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(strMobile, null, strMessage, sentPI, deliveredPI);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so Back leaves the screen only when the drawer is shut.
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // The ids are read again from the launching intent rather than from the statics, with 0 as
        // the default.
        Long intParentLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        Long intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            setIntent(getApplicationContext(),Dashboard.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(getApplicationContext(),MyDetails.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(getApplicationContext(),MyContacts.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_other_details) {
            setIntent(getApplicationContext(),OtherDetails.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_my_settings) {
            setIntent(getApplicationContext(),MySettings.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_my_alerts) {
            setIntent(getApplicationContext(),MyAlerts.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_my_history) {
            setIntent(getApplicationContext(),MyHistory.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_device_settings) {
            setIntent(getApplicationContext(),DeviceSettings.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_reset_passcode) {
            setIntent(getApplicationContext(),ResetPasscode.class, intParentLoginId, intCustomerId);
        } else if (id == R.id.nav_logout) {
            // Logout is given 0 for both ids instead of the current ones.
            setIntent(getApplicationContext(),Logout.class, 0L, 0L);
        } else if (id == R.id.nav_feedback) {
            setIntent(getApplicationContext(),MyFeedback.class, intParentLoginId, intCustomerId);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including ids that match no branch.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }
    /**
     * Starts cls from the application context, passing this activity's class string as the parent
     * name and both ids under the same keys onCreate reads them from.
     */
    private void setIntent(Context context,Class cls,Long intParentLoginId, Long intCustomerId)
    {
        Intent intent = new Intent(context, cls);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), intParentLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(intent);
    }
    private void hideProgressBar() {
        // Hide the Progress Bar
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }
    private void showProgressBar() {
        // Show a Progress Bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so it holds the activity only through a weak reference and otherwise uses the shared
     * statics. The connection and result set are fields because doInBackground opens them and
     * onPostExecute reads and closes them.
     */
    private static class RegisterImpactTask extends AsyncTask<Void, Void, String> {

        private WeakReference<ImpactReceiver> activityReference;
        Connection dbConn;
        String strResult = null;
        CallableStatement cstmt = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strName;
        StringBuilder sb = new StringBuilder();
        boolean brs;

        // only retain a weak reference to the activity
        RegisterImpactTask(ImpactReceiver context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // get a reference to the activity if it is still there
            ImpactReceiver activity = activityReference.get();
            // If the activity has been collected, nothing is sent, and onPostExecute also returns
            // early.
            if (activity == null) return null;

            try {
                SqlConnectionHelper sql = new SqlConnectionHelper();
                dbConn = sql.CreateConnection();
                // The procedure takes six parameters, which are bound below by name.
                String call = "{call sp_mobile_customer_registerimpact_insert (?,?,?,?,?,?)}";
                cstmt = dbConn.prepareCall(call);
                cstmt.setLong("@customer_id", intCustomerId);
                cstmt.setString("@mobile_number", activity.pref.getMobileNumber());
                cstmt.setDouble("@latitude", latitude);
                cstmt.setDouble("@longitude", longitude);
                cstmt.setString("@impact_city", strCity);
                cstmt.setString("@impact_state", strState);
                // The result set is left open for onPostExecute to read on the UI thread; the
                // String returned by this method is always null.
                rs = cstmt.executeQuery();

            } catch (Exception e) {
                // On failure rs stays null, so rs.next() in onPostExecute throws and its catch
                // hides the progress bar.
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

            // get a reference to the activity if it is still there
            ImpactReceiver activity = activityReference.get();

            try {
                activity.showProgressBar();
            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String ReturnStringFromQuery) {
            // get a reference to the activity if it is still there
            ImpactReceiver activity = activityReference.get();
            // Leaves the UI untouched when the screen is gone or closing.
            if (activity == null || activity.isFinishing()) return;

            // Try-with-resources closes dbConn on every exit path, including exceptions; the
            // explicit close below repeats it on the normal path, which JDBC treats as a no-op.
            try (Connection closing = dbConn)
            {
                // Each row's return_id is shown, and each positive one opens ImpactTimer. For
                // example, "42" starts the timer with alert id 42, while "0" or a negative value
                // only shows the number. A non-numeric value throws NumberFormatException, which
                // the catch handles.
                while (rs.next()) {
                    activity.txtViewImpact.setText(rs.getString("return_id"));
                    if (Integer.parseInt(rs.getString("return_id")) > 0) {
                        Intent i = new Intent(activity.getApplicationContext(), ImpactTimer.class);
                        i.putExtra(activity.getResources().getString(R.string.lbl_intent_parent_activity_name), activity.getClass().toString());
                        i.putExtra(activity.getResources().getString(R.string.lbl_intent_login_id), intLoginId);
                        i.putExtra(activity.getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
                        i.putExtra(activity.getResources().getString(R.string.lbl_intent_alert_id), Long.parseLong(rs.getString("return_id")));
                        activity.startActivity(i);

                    }
                }
                rs.close();
                dbConn.close();
                // The window becomes touchable again only after all rows are handled.
                activity.hideProgressBar();
            } catch (Exception e) {
                // Hiding here too restores touch input when reading rows or starting the timer
                // fails.
                activity.hideProgressBar();
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }
    }
}
