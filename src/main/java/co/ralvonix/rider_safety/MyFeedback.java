/*
 * Shows a screen where a signed-in customer types feedback and sends it to a database stored
 * procedure, inside a navigation drawer that leads to the app's other screens. onCreate reads the
 * login and customer ids from the launching intent, fills the drawer header from PrefManager and
 * routes the logout image and submit button to onClick. A submit click must pass validateForm,
 * then starts SubmitMyFeedbackTask, which blocks touches behind a progress bar, inserts the text
 * off the UI thread and, on success, replaces the input with a status message. Every outgoing
 * navigation forwards the ids and this class name as intent extras.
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

public class MyFeedback extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Declaration of Variables
     */
    ImageView imgLogout;
    /**
     * Made visible and filled with the success message only after the insert reports a positive
     * record id.
     */
    TextView txtStatus;
    EditText txtMyFeedback;
    Button btnSubmitFeedback;
    /**
     * Taken from the launching intent, 0 when the extra is absent, and forwarded by the
     * two-argument setIntent.
     */
    Long intLoginId;
    /**
     * Static so the static SubmitMyFeedbackTask can read it directly without going through its
     * activity reference; each onCreate of any MyFeedback instance overwrites it.
     */
    static Long intCustomerId;
    /**
     * Written by the background task with the id returned from the insert; static for the same
     * reason as intCustomerId.
     */
    static Long intRecordId;

    private static String TAG = MyHistory.class.getSimpleName();
    private PrefManager pref;
    private ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);

        pBar = findViewById(R.id.progBar);
        // Hidden until a submit starts; showProgressBar and hideProgressBar toggle it together
        // with the window's touch flag.
        pBar.setVisibility(View.INVISIBLE);

        // getLongExtra returns the default 0 when the launching intent carries no such extra.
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
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Index 0 is the first header view of the navigation drawer; the three text views below
        // live inside it.
        View headerView = navigationView.getHeaderView(0);
        TextView txtDrawerTitle = headerView.findViewById(R.id.txtDrawerTitle);
        TextView txtDrawerMobile = headerView.findViewById(R.id.txtDrawerMobile);
        TextView txtDrawerLastLogin = headerView.findViewById(R.id.txtDrawerLastLogin);

        pref = new PrefManager(this);
        txtDrawerTitle.setText(pref.getCustomerName());
        txtDrawerMobile.setText(pref.getMobileNumber());
        // The last-login value is appended directly after the label text, with no separator added
        // here.
        txtDrawerLastLogin.setText(this.getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        txtStatus = findViewById(R.id.txtStatus);
        txtMyFeedback = findViewById(R.id.txtMyFeedback);
        btnSubmitFeedback = findViewById(R.id.btn_submit_feedback);

        imgLogout = findViewById(R.id.img_logout);

        // Both listeners point at this activity, so onClick tells the two apart by comparing the
        // clicked view with the stored fields.
        imgLogout.setOnClickListener(this);
        btnSubmitFeedback.setOnClickListener(this);
    }

    /**
     * Click Event of the Button
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view == imgLogout) {
            // Unlike the drawer's logout entry, which sends 0 for both ids, this path forwards the
            // current login and customer ids.
            setIntent(getApplicationContext(), Logout.class);
        }

        if (view == btnSubmitFeedback) {
            // validateForNull receives the message to use for an empty field; a false result stops
            // here, before any progress bar or database work.
            if (!validateForm()) {
                return;
            }
            // A new task is built per click because an AsyncTask instance can be executed only
            // once.
            new SubmitMyFeedbackTask(this).execute();
        }
    }

    /**
     * Function to start the given Activity with the current login and customer ids
     */
    private void setIntent(Context packageContext, Class<?> cls) {
        // No intent flags are set, so the target activity is pushed on top of this one in the back
        // stack.
        Intent callingIntent = new Intent(packageContext, cls);

        // Class.toString gives the form "class co.ralvonix.rider_safety.MyFeedback", and that
        // whole string is what the target receives.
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
            // The settings item is consumed without any action, so nothing else handles it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handle navigation view item clicks here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // These locals shadow the fields and are read again from the intent, giving the same
        // values as onCreate unless the intent was replaced.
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
            // Logout receives 0 for both ids instead of the current ones.
            setIntent(getApplicationContext(),
                    Logout.class,
                    0L, 0L);
        } else if (id == R.id.nav_feedback) {
            // Choosing this screen's own entry starts a fresh MyFeedback on top of the current
            // one.
            setIntent(getApplicationContext(),
                    MyFeedback.class,
                    intLoginId, intCustomerId);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after any item, matched or not, and returning true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Function to start the given Activity with the given login and customer ids
     */
    private void setIntent(Context packageContext, Class<?> cls, Long intLoginId, Long intCustomerId) {
        // Same as the two-argument setIntent, except the caller supplies the ids instead of the
        // fields being used.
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
        // Clearing FLAG_NOT_TOUCHABLE lets the window receive touches again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Function to enable the Progress Bar
     */
    private void showProgressBar() {
        // Passing the flag as both value and mask sets just that bit, so the window ignores
        // touches and submit cannot be pressed again while the task runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }

    /**
     * Function to validate the input fields
     *
     * @return boolean True/False
     */
    private boolean validateForm() {
        ValidateForm validate = new ValidateForm();
        // Submission goes ahead only when this returns true.
        return validate.validateForNull(txtMyFeedback,
                this.getResources().getString(R.string.lbl_val_enter_feedback));
    }

    /**
     * Background class to submit the Feedback
     */
    private static class SubmitMyFeedbackTask extends AsyncTask<Void, Void, String> {
        /**
         * Starts as the failure code "0" and turns to "1" only when a returned row carries an id
         * above zero.
         */
        String strResult = "0";
        Integer intTitleFk = 1;

        //Weak Reference is stored for the parent activity
        //to allow it to be garbage collected
        //to prevent memory leak
        private WeakReference<MyFeedback> activityReference;

        // Constructor with Parent Activity Instance
        SubmitMyFeedbackTask(MyFeedback context) {
            // The task keeps only a weak reference, so each callback must fetch the activity and
            // handle it being gone.
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... nothing) {
            MyFeedback activity = activityReference.get();
            // If the activity has already been collected, the database call is skipped and "0" is
            // returned.
            if (activity == null) {
                return strResult;
            }

            SqlConnectionHelper sqlHelper = new SqlConnectionHelper();
            // try-with-resources closes the connection when the block ends, including when an
            // exception is thrown.
            try (Connection dbConn = sqlHelper.CreateConnection()) {

                // The two positional placeholders are bound by parameter name in the next two
                // lines.
                CallableStatement cstmt = dbConn.prepareCall("{call sp_mobile_customer_feedback_insert (?, ?)}");

                // Uses the static customer id that onCreate set from the launching intent.
                cstmt.setLong("@customer_fk", intCustomerId);
                // The feedback text is read from the widget on the background thread, as typed at
                // submit time.
                cstmt.setString("@feedback", activity.txtMyFeedback.getText().toString());

                // Inserting the current record
                ResultSet rs = cstmt.executeQuery();

                // Each row overwrites the result, so the last row decides: return_id "42" gives 42
                // > 0 and "1", "0" gives "0", and no rows leaves "0".
                while (rs.next()) {
                    intRecordId = Long.parseLong(rs.getString("return_id"));

                    if (intRecordId > 0)
                        strResult = "1";
                    else
                        strResult = "0";
                }

                dbConn.close();
            } catch (Exception e) {
                // Any exception, including a non-numeric return_id from parseLong, lands here;
                // strResult keeps its last value and the message is logged at three levels.
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }

            return strResult;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so touches are blocked before the
            // insert begins.
            MyFeedback activity = activityReference.get();
            try {
                // Show ProgressBar
                activity.showProgressBar();
            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            MyFeedback activity = activityReference.get();
            // When the activity is gone or finishing, the method returns without touching the UI.
            if (activity == null || activity.isFinishing()) {
                return;
            } else {
                try {
                    // The progress bar is hidden before branching so touches come back on both the
                    // failure and success paths.
                    activity.hideProgressBar();

                    // On "0" only a toast is shown; the typed text stays so the user can submit
                    // again.
                    if (strResult.equals("0")) {
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getResources().getString(R.string.lbl_val_address_update_fail),
                                Toast.LENGTH_SHORT).show();
                    } else if (strResult.equals("1")) {
                        // Clearing and hiding the input and button leaves no way to submit again
                        // from this screen, and the status text takes their place.
                        activity.txtMyFeedback.setText("");
                        activity.txtMyFeedback.setVisibility(View.GONE);
                        activity.btnSubmitFeedback.setVisibility(View.GONE);
                        activity.txtStatus.setVisibility(View.VISIBLE);

                        activity.txtStatus.setText(activity.getResources().getString(R.string.lbl_msg_feedback_submitted_success));

                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_msg_feedback_submitted_success), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached if a UI call above throws; the progress bar has already been hidden
                    // by then unless hideProgressBar itself threw.
                    Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                    Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                    Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
                }
            }
        }
    }
}
