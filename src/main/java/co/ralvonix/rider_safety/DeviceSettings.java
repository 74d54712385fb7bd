/*
 * Lets a logged-in rider save a device MAC address against their customer record. onCreate fills
 * the drawer header and the address field from PrefManager. It also reads the login and customer
 * ids from the launching intent. Save checks that the field is not empty, then SaveDeviceTask
 * calls a stored procedure over JDBC off the main thread. The progress bar blocks touches until
 * onPostExecute shows a success or failure toast. Drawer items open other pages with the same two
 * ids forwarded from this page's intent.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;
import co.ralvonix.rider_safety.app.ValidateForm;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class DeviceSettings extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Static so the static nested SaveDeviceTask can log under the same tag.
     */
    private static String TAG = DeviceSettings.class.getSimpleName();
    private PrefManager pref;
    ImageView imgLogout;
    /**
     * Both ids default to 0 when the launching intent lacks the extra.
     */
    Long intLoginId;
    /**
     * Static so the static SaveDeviceTask can read it without an activity reference. The value set
     * by the most recent onCreate of any instance is the one a running task sends.
     */
    static Long intCustomerId;

    private EditText inputDeviceMacAddress;
    private Button btnSaveDevice;
    private ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        pBar = findViewById(R.id.progBar);
        // Invisible rather than gone, so the layout keeps its space for the bar.
        pBar.setVisibility(View.INVISIBLE);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer; syncState makes the icon match
        // whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is the first header view, index 0, and holds the three rider labels.
        View navHeaderView = navigationView.getHeaderView(0);
        TextView txtCustName = navHeaderView.findViewById(R.id.txtDrawerTitle);
        TextView txtCustMobile = navHeaderView.findViewById(R.id.txtDrawerMobile);
        TextView txtLastLogin = navHeaderView.findViewById(R.id.txtDrawerLastLogin);

        pref = new PrefManager(this);
        txtCustName.setText(pref.getCustomerName());
        txtCustMobile.setText(pref.getMobileNumber());
        // The label resource and the stored last-login text are joined with no separator added
        // here.
        txtLastLogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        inputDeviceMacAddress = findViewById(R.id.inputDeviceMacAddress);
        btnSaveDevice = findViewById(R.id.btn_save_device);
        imgLogout = findViewById(R.id.img_logout);

        // getLongExtra returns the default 0 when the key is absent, so a page opened without ids
        // sends customer 0 on save.
        intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        // The device stored with the login
        inputDeviceMacAddress.setText(pref.getDeviceMacAddress());

        imgLogout.setOnClickListener(this);
        btnSaveDevice.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Logout receives only this page's class name under the parent key; no login or customer
        // ids go with it.
        if (view == imgLogout) {
            Intent logoutIntent = new Intent(getApplicationContext(), Logout.class);
            logoutIntent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), DeviceSettings.this.getClass().toString());
            startActivity(logoutIntent);
        } else if (view == btnSaveDevice) {
            // An empty field stops here, so no task is created and no database call is made.
            if (!validateForm()) {
                return;
            }
            // Each click creates a new task, since an AsyncTask instance can be executed only
            // once.
            new SaveDeviceTask(DeviceSettings.this).execute();
        }
    }

    /**
     * Validation is a single non-empty check of the MAC field; ValidateForm receives the message
     * resource for that case.
     */
    private boolean validateForm() {
        ValidateForm validateForm = new ValidateForm();
        return validateForm.validateForNull(inputDeviceMacAddress, getResources().getString(R.string.lbl_val_enter_device_mac_address));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the page only when the drawer is already
        // closed.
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

        // The settings item is consumed and does nothing; other items fall through to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The ids are re-read from the intent rather than taken from the fields, and are again 0
        // when absent.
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
            // Choosing this page from the drawer starts a fresh copy of it on top of the current
            // one.
            setIntent(pContext, DeviceSettings.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_reset_passcode) {
            setIntent(pContext, ResetPasscode.class,pLoginId,pCustomerId);
        } else if (id == R.id.nav_logout) {
            // Logout is sent 0 for both ids, unlike every other destination.
            setIntent(pContext, Logout.class,0L,0L);
        } else if (id == R.id.nav_feedback) {
            setIntent(pContext, MyFeedback.class,pLoginId,pCustomerId);
        }

        // The drawer closes after any item, including ids matched by no branch; returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Every page opened from the drawer gets the same three extras: this page's class name as
     * parent, the login id and the customer id.
     */
    private void setIntent(Context pContext, Class destination,Long pLoginId,Long pCustomerId) {
        Intent intent = new Intent(pContext, destination);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), DeviceSettings.this.getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), pLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), pCustomerId);
        startActivity(intent);
    }

    private void showProgressBar()
    {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so Save can't be pressed again
        // while the task runs. hideProgressBar must clear it, or the page stays frozen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Static with a weak reference, so a task still running does not keep a destroyed activity in
     * memory. It returns "1" when the procedure reports a positive id, "0" when it does not, and
     * null when no row comes back or the call fails.
     */
    private static class SaveDeviceTask extends AsyncTask<Void, Void, String> {
        /**
         * Stays null unless a result row is read; null reaches onPostExecute as a failure.
         */
        String strResult = null;

        private WeakReference<DeviceSettings> activityReference;

        SaveDeviceTask(DeviceSettings context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(final Void... voids) {
            DeviceSettings activity = activityReference.get();
            // If the activity has already been collected, no call is made and null is returned.
            if (activity == null) { return strResult; }
            // try-with-resources closes the connection on success and on any exception.
            try (Connection dbConn = new SqlConnectionHelper().CreateConnection()) {
                CallableStatement cstmt = dbConn.prepareCall("{call sp_mobile_customer_device_update(?, ?)}");
                // Parameters are bound by name with the "@" prefix rather than by position.
                cstmt.setLong("@customer_id", intCustomerId);
                cstmt.setString("@device_mac_address", activity.inputDeviceMacAddress.getText().toString().trim());
                ResultSet rs = cstmt.executeQuery();
                // If several rows come back, the last one decides the result. For example,
                // return_id "7" gives "1", while "0" or "-1" gives "0". A non-numeric value throws
                // inside the try and is logged.
                while (rs.next()) {
                    strResult = Long.parseLong(rs.getString("return_id")) > 0 ? "1" : "0";
                }
            }catch (Exception ex){
                // The same message is written at error, warning and info levels.
                Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error)+ex.getMessage());
                Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning)+ex.getMessage());
                Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information)+ex.getMessage());
            }
            return strResult;
        }

        @Override
        protected void onPreExecute() {
            DeviceSettings activity = activityReference.get();
            try{
                activity.showProgressBar();
            }catch (Exception ex){
                Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error)+ex.getMessage());
                Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning)+ex.getMessage());
                Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information)+ex.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            DeviceSettings activity = activityReference.get();
            // Nothing on screen is updated once the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) { return;};
            try{
                activity.hideProgressBar();
                // Comparing from the literal side keeps a null result from throwing, and null
                // falls to the failure toast.
                if ("1".equals(result)) {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_device_update_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_device_update_fail), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){
                Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error)+ex.getMessage());
                Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning)+ex.getMessage());
                Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information)+ex.getMessage());
            }
        }
    }
}
