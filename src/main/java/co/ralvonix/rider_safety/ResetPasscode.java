/*
 * Lets a logged-in user set a new numeric passcode and sends it to a remote database stored
 * procedure. onCreate copies the login and customer ids from the launching intent, and the mobile
 * number from PrefManager, into static fields. The reset button validates both inputs and then
 * starts ResetPasscodeTask. That task reads those static fields and the passcode field on a
 * background thread. A positive return_id leads to a success toast and a jump to Logout; any other
 * outcome shows a failure toast. The drawer and the logout icon forward ids to other screens
 * through the two setIntent overloads.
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

public class ResetPasscode extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener
{

    /**
     * Static so the static nested task can use it as its log tag.
     */
    private static String TAG = ResetPasscode.class.getSimpleName();
    private PrefManager pref;
    private ProgressBar pBar;
    /**
     * Static so ResetPasscodeTask can read it without a strong reference to the activity; each
     * onCreate overwrites it, so the most recently created instance's value is the one sent.
     */
    static String strMobile;
    static Long intLoginId;
    /**
     * Also 0 when absent; it is only forwarded to other screens and is not sent in the update
     * call.
     */
    static Long intCustomerId;
    private EditText inputPassCode,inputVerifyPassCode;
    private Button btnResetPassCode;
    ImageView imgLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passcode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        pBar = findViewById(R.id.progBar);
        // Stays hidden until the task's onPreExecute shows it.
        pBar.setVisibility(View.INVISIBLE);

        // getLongExtra returns a primitive long, which is autoboxed into the static Long.
        intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState after adding the
        // listener makes the icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The first header view holds the three labels that show the stored customer name, mobile
        // number and last-login text.
        View navigationHeader = navigationView.getHeaderView(0);
        TextView txtDrawerTitle = navigationHeader.findViewById(R.id.txtDrawerTitle);
        TextView txtDrawerMobile = navigationHeader.findViewById(R.id.txtDrawerMobile);
        TextView txtDrawerLastLogin = navigationHeader.findViewById(R.id.txtDrawerLastLogin);
        pref = new PrefManager(this);
        txtDrawerTitle.setText(pref.getCustomerName());
        txtDrawerMobile.setText(pref.getMobileNumber());
        txtDrawerLastLogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        inputPassCode = findViewById(R.id.inputPassCode);
        inputVerifyPassCode = findViewById(R.id.inputVerifyPassCode);
        btnResetPassCode = findViewById(R.id.btn_reset_passcode);
        imgLogout = findViewById(R.id.img_logout);
        btnResetPassCode.setOnClickListener(this);
        imgLogout.setOnClickListener(this);
        // Reads the same stored number shown in the drawer header and keeps it in the static field
        // for the task.
        strMobile = new PrefManager(this).getMobileNumber();
    }

    /**
     * Overload that forwards the static ids and passes this class's name as the parent-activity
     * extra; it is used by the logout icon.
     */
    private void setIntent(Context context, Class toClass)
    {
        Intent intent = new Intent(context,toClass);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both views, so the clicked view is matched by identity.
        if(view == btnResetPassCode){
            if (!validateForm()) {
                return;
            }
            // Validation failure returns before any network work. Repeat taps while a task runs
            // are blocked only by the window flag that showProgressBar sets.
            new ResetPasscodeTask(this).execute();
        } else if(view == imgLogout){
            setIntent(getApplicationContext(),Logout.class);
        }
    }

    /**
     * Uses &= rather than && so validatePassCode runs on the second field even when the first
     * fails. For example, if the first returns false, the second still runs, returnValue stays
     * false, and comparePasscode is skipped.
     */
    private boolean validateForm()
    {
        boolean returnValue = true;
        ValidateForm validateForm = new ValidateForm();
        returnValue &= validateForm.validatePassCode(inputPassCode,
                getResources().getString(R.string.lbl_val_enter_passcode),
                getResources().getString(R.string.lbl_val_check_input));
        returnValue &= validateForm.validatePassCode(inputVerifyPassCode,
                getResources().getString(R.string.lbl_val_verify_passcode),
                getResources().getString(R.string.lbl_val_check_input));
        if(returnValue)
        {
            returnValue &= validateForm.comparePasscode(inputPassCode,
                    inputVerifyPassCode,
                    getResources().getString(R.string.lbl_val_passcodes_not_match));
        }
        return returnValue;
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only otherwise leaves the screen.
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
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Reads the ids again from this instance's launching intent rather than from the static
        // fields, which another instance's onCreate may have overwritten.
        Long loginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        Long customerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);
        int id = item.getItemId();
        if (id == R.id.nav_camera)
        {
            setIntent(getApplicationContext(),Dashboard.class,loginId,customerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(getApplicationContext(),MyDetails.class,loginId,customerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(getApplicationContext(),MyContacts.class,loginId,customerId);
        } else if (id == R.id.nav_other_details) {
            setIntent(getApplicationContext(),OtherDetails.class,loginId,customerId);
        } else if (id == R.id.nav_my_settings) {
            setIntent(getApplicationContext(),MySettings.class,loginId,customerId);
        } else if (id == R.id.nav_my_alerts) {
            setIntent(getApplicationContext(),MyAlerts.class,loginId,customerId);
        } else if (id == R.id.nav_device_settings) {
            setIntent(getApplicationContext(),DeviceSettings.class,loginId,customerId);
        } else if (id == R.id.nav_reset_passcode) {
            // Choosing this screen's own entry starts a new instance of it.
            setIntent(getApplicationContext(),ResetPasscode.class,loginId,customerId);
        } else if (id == R.id.nav_my_history) {
            setIntent(getApplicationContext(),MyHistory.class,loginId,customerId);
        } else if (id == R.id.nav_logout) {
            // Logout always receives zero ids.
            setIntent(getApplicationContext(), Logout.class, 0L, 0L);
        } else if (id == R.id.nav_feedback) {
            setIntent(getApplicationContext(),MyFeedback.class,loginId,customerId);
        }

        // The drawer closes for every item, including unmatched ids; returning true marks the item
        // as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The ids are boxed Long, so Java picks the putExtra(String, Serializable) overload; the
     * stored object is still a Long, which the receiver's getLongExtra reads.
     */
    private void setIntent(Context context, Class toClass, Long loginId, Long customerId)
    {
        Intent intent = new Intent(context,toClass);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), loginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), customerId);
        startActivity(intent);
    }

    /**
     * A static nested class holding only a WeakReference, so a pending task does not keep a
     * destroyed activity alive. It returns "1" for a positive return_id and "0" otherwise.
     */
    private static class ResetPasscodeTask extends AsyncTask<Void,Void,String>
    {
        private WeakReference<ResetPasscode> activityReference;
        /**
         * Default result, returned when the activity is gone, when any caught exception occurs, or
         * when the result set has no rows.
         */
        String strResult = "0";
        ResetPasscodeTask(ResetPasscode context){
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            ResetPasscode context = activityReference.get();
            if (context == null) {
                return this.strResult;
            }
            // Converted to an int, so leading zeros are lost; for example, "0123" is sent as 123.
            Integer passCode = Integer.parseInt(context.inputPassCode.getText().toString().trim());
            SqlConnectionHelper sqlConnectionHelper = new SqlConnectionHelper();
            try (Connection connection = sqlConnectionHelper.CreateConnection())
            {
                // The three placeholders are bound by parameter name below, not by position.
                CallableStatement callableStatement = connection.prepareCall("{call sp_mobile_customer_mobile_passcode_update(?, ?, ?)}");
                callableStatement.setLong("@login_id",intLoginId);
                callableStatement.setString("@mobile_number",strMobile);
                callableStatement.setInt("@mobile_passcode",passCode);
                ResultSet resultSet = callableStatement.executeQuery();
                // Every row overwrites strResult, so the last row decides; rows with return_id 5
                // and then 0 give "0".
                while(resultSet.next())
                {
                    // return_id is read as text and parsed. A non-numeric value throws and lands
                    // in the catch, leaving the value from earlier rows, or "0".
                    Integer status = Integer.parseInt(resultSet.getString("return_id"));
                    if(status>0){
                        this.strResult = "1";
                    } else {
                        this.strResult = "0";
                    }
                }
            }catch (Exception e){
                // The same message is logged at error, warning and info levels.
                Log.e(TAG, context.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, context.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, context.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
            return this.strResult;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; it shows the progress bar and blocks
            // touches.
            ResetPasscode context = activityReference.get();
            try {
                context.showProgressBar();
            }catch (Exception e)
            {
                Log.e(TAG, context.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, context.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, context.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String data)
        {
            ResetPasscode context = activityReference.get();
            // Skips all UI work if the activity was collected or is finishing.
            if (context == null || context.isFinishing()) {
                return;
            }
            try {
                // On success the progress bar is hidden, restoring touch, before Logout starts.
                // The Logout intent carries the parent name but no ids.
                if (data.equals("1")) {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.lbl_val_passcode_reset_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context.getApplicationContext(), Logout.class);
                    intent.putExtra(context.getResources().getString(R.string.lbl_intent_parent_activity_name),context.getClass().toString());
                    context.hideProgressBar();
                    context.startActivity(intent);
                } else if (data.equals("0")) {
                    context.hideProgressBar();
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.lbl_val_passcode_reset_fail), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Log.e(TAG, context.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, context.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, context.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }
    }


    private void hideProgressBar()
    {
        // Clearing FLAG_NOT_TOUCHABLE restores touch input; it undoes what showProgressBar sets.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }

    private void showProgressBar()
    {
        // Passing the same value and mask sets only FLAG_NOT_TOUCHABLE and leaves other window
        // flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }
}
