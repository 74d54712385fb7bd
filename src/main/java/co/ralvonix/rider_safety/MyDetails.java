/*
 * Shows and edits the signed-in customer's name, date of birth, contact and address details. On
 * start it fills the drawer header from PrefManager, then ShowMyDetailsTask runs a stored
 * procedure whose first result set fills the state spinner and whose second fills the form. On
 * save, validateForm must pass before SaveMyDetailsTask sends every field to an upsert procedure
 * and shows a success or failure toast. Both tasks share the static user, address record and state
 * ids, lock touch input with the progress bar while working, and unlock it when they finish.
 */
package co.ralvonix.rider_safety;

import android.app.DatePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SpinnerDropDownList;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;
import co.ralvonix.rider_safety.app.ValidateForm;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Both a click listener (save button and logout image) and the drawer's item listener, so one
 * instance routes every tap on the screen.
 */
public class MyDetails extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private static String TAG = MyDetails.class.getSimpleName();
    private EditText inputName, inputDateofBirth, inputStreetAddress, inputStreetAddressOpt, inputCity, inputPostalCode, inputMobile, inputEmailAddress;
    private Spinner inputStateFk;
    private Button btnSaveDetails;
    private ProgressBar pBar;
    ImageView imgLogout;
    Calendar myCalendar;
    DatePickerDialog.OnDateSetListener date;
    /**
     * Static, so the nested static tasks can read and write them without an activity reference;
     * intStateFk is set by the spinner listener and by the load task, and is read by validation
     * and save.
     */
    static Integer intStateFk, intRowId;
    static String strStateId;
    private String strStateName;
    /**
     * Holds the last list given to the state spinner, so getRowIdForState can map a saved state
     * key to a spinner position.
     */
    private ArrayList<SpinnerDropDownList> tmpList = new ArrayList<SpinnerDropDownList>();
    /**
     * intUserId starts from preferences and may be replaced by the customer_id column on load;
     * intAddressRecordId is set by load and again by each save response row.
     */
    static Long intUserId, intAddressRecordId;
    Long intLoginId;
    Long intCustomerId;
    private PrefManager pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);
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

        View headerView = navigationView.getHeaderView(0);
        TextView navUsername = headerView.findViewById(R.id.txtDrawerTitle);
        TextView navMobile = headerView.findViewById(R.id.txtDrawerMobile);
        TextView navLastLogin = headerView.findViewById(R.id.txtDrawerLastLogin);

        pref = new PrefManager(this);
        navUsername.setText(pref.getCustomerName());
        navMobile.setText(pref.getMobileNumber());
        navLastLogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        // Both ids fall back to 0 when the launching intent has no such extra; they are forwarded
        // unchanged by the two-argument setIntent.
        intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        inputName = findViewById(R.id.inputName);
        inputDateofBirth = findViewById(R.id.inputDateofBirth);
        inputStreetAddress = findViewById(R.id.inputStreetAddress);
        inputStreetAddressOpt = findViewById(R.id.inputStreetAddressOpt);
        inputCity = findViewById(R.id.inputCity);
        inputStateFk = findViewById(R.id.inputStateFk);
        inputPostalCode = findViewById(R.id.inputPostalCode);
        inputMobile = findViewById(R.id.inputMobile);
        inputEmailAddress = findViewById(R.id.inputEmailAddress);

        btnSaveDetails = findViewById(R.id.btn_save_details);
        imgLogout = findViewById(R.id.img_logout);
        btnSaveDetails.setOnClickListener(this);
        imgLogout.setOnClickListener(this);

        // The stored id must be numeric text, or Long.parseLong throws here and onCreate stops.
        intUserId = Long.parseLong(pref.getId());

        myCalendar = Calendar.getInstance();
        // The picker writes year, month and day into the shared calendar, so the next picker opens
        // on the last chosen date.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        // Tapping the field opens a picker seeded from myCalendar, which is the current date until
        // a date is picked.
        inputDateofBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new DatePickerDialog(MyDetails.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                } catch (Exception e) {
                    Log.e(TAG, getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                    Log.w(TAG, getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                    Log.i(TAG, getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
                }

            }
        });

        // Keeps intStateFk in step with the visible selection, including when the load task calls
        // setSelection.
        inputStateFk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {

                SpinnerDropDownList tmpState = (SpinnerDropDownList) spinner.getSelectedItem();
                // Items store ids as "key#position"; only the part before '#' is the state key, so
                // the "-1#0" placeholder gives -1.
                intStateFk = Integer.parseInt(tmpState.getId().split("#")[0]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        //Populate Form with Existing Details
        new ShowMyDetailsTask(this).execute();
    }

    /**
     * Writes dates as dd/MM/yyyy, the same pattern SaveMyDetailsTask parses, so a picked date
     * always round-trips on save.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        inputDateofBirth.setText(sdf.format(myCalendar.getTime()));

    }

    /**
     * Click listener for the button
     */
    @Override
    public void onClick(View v) {
        // Views are matched by reference to tell the save button from the logout image.
        if (v == btnSaveDetails) {
            // validating form
            if (!validateForm()) {
                return;
            }

            new SaveMyDetailsTask(this).execute();

        } else if (v == imgLogout) {
            // Logout from the header image still forwards the current login and customer ids,
            // unlike the drawer logout item which sends zeros.
            setIntent(getApplicationContext(), Logout.class);
        }
    }

    //Pass Login Id and Customer Id to Different Intent (without Menu Item Selected Condition)
    private void setIntent(Context context, Class redirectClass) {
        // Every target screen gets this class's name plus the ids read in onCreate, so it can tell
        // where it was opened from.
        Intent intMenuClick = new Intent(context, redirectClass);
        intMenuClick.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), this.getClass().toString());
        intMenuClick.putExtra(getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        intMenuClick.putExtra(getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(intMenuClick);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a closed drawer lets the activity's normal back
        // handling run.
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
        int id = item.getItemId();

        // The settings item is consumed with no action; other ids go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Side Navigation Drawer
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Long loginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        // Read fresh from the intent each time, with 0 when missing, rather than from the fields
        // set in onCreate.
        Long customerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            setIntent(getApplicationContext(), Dashboard.class, loginId, customerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(getApplicationContext(), MyDetails.class, loginId, customerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(getApplicationContext(), MyContacts.class, loginId, customerId);
        } else if (id == R.id.nav_other_details) {
            setIntent(getApplicationContext(), OtherDetails.class, loginId, customerId);
        } else if (id == R.id.nav_my_settings) {
            setIntent(getApplicationContext(), MySettings.class, loginId, customerId);
        } else if (id == R.id.nav_my_alerts) {
            setIntent(getApplicationContext(), MyAlerts.class, loginId, customerId);
        } else if (id == R.id.nav_my_history) {
            setIntent(getApplicationContext(), MyHistory.class, loginId, customerId);
        } else if (id == R.id.nav_device_settings) {
            setIntent(getApplicationContext(), DeviceSettings.class, loginId, customerId);
        } else if (id == R.id.nav_reset_passcode) {
            setIntent(getApplicationContext(), ResetPasscode.class, loginId, customerId);
        } else if (id == R.id.nav_logout) {
            // Drawer logout passes 0 for both ids rather than the current ones.
            setIntent(getApplicationContext(), Logout.class, 0L, 0L);
        } else if (id == R.id.nav_feedback) {
            setIntent(getApplicationContext(), MyFeedback.class, loginId, customerId);
        }

        // Reached for every item, so even an id with no branch closes the drawer and is reported
        // as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }
    //Pass Login Id and Customer Id to Different Intent (within Menu Item Selected Condition)
    private void setIntent(Context context, Class redirectClass, Long login, Long customer) {
        // Same as the two-argument overload except the caller supplies the ids, which lets logout
        // send zeros.
        Intent intMenuClick = new Intent(context, redirectClass);
        intMenuClick.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), this.getClass().toString());
        intMenuClick.putExtra(getResources().getString(R.string.lbl_intent_login_id), login);
        intMenuClick.putExtra(getResources().getString(R.string.lbl_intent_customer_id), customer);
        startActivity(intMenuClick);
    }

    //Fill the spinner from the result set, after a leading placeholder item
    private void populateSpinner(ResultSet rs, String idColumn,
                                 String nameColumn, String firstLabel, Spinner spinner) {
        // A reading error is logged and leaves the spinner and tmpList as they were.
        try {
            List<SpinnerDropDownList> list = new ArrayList<SpinnerDropDownList>();
            // The placeholder comes first, at position 0, and its key -1 is what intStateFk takes
            // while nothing real is chosen.
            list.add(new SpinnerDropDownList("-1#0", firstLabel));
            while (rs.next()) {
                list.add(new SpinnerDropDownList(rs.getString(idColumn), rs
                        .getString(nameColumn)));
            }

            ArrayAdapter<SpinnerDropDownList> dataAdapter = new ArrayAdapter<SpinnerDropDownList>(
                    this, android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // Kept so the saved state key can be turned into a position right after loading.
            tmpList = (ArrayList<SpinnerDropDownList>) list;
        } catch (Exception e) {
            Log.e(TAG, getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
            Log.w(TAG, getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
            Log.i(TAG, getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
        }
    }

    /**
     * Scans every item and returns the number after '#' for the item whose key before '#' equals
     * value; for example "7#3" with value "7" gives 3. If none match it returns 0, selecting the
     * placeholder, and a later match overrides an earlier one.
     */
    private int getRowIdForState(ArrayList<SpinnerDropDownList> list, String value) {
        Integer retVal = 0;

        for (SpinnerDropDownList objSDDL : list) {
            Integer idFromDD = Integer.parseInt(objSDDL.getId().split("#")[0]);
            if (idFromDD == Integer.parseInt(value)) {
                retVal = Integer.parseInt(objSDDL.getId().split("#")[1]);
            }

        }

        return retVal;
    }

    //AsyncTask - Loads the state list and the customer's saved details
    //DoinBackground is running inside background thread, do not update UI thread inside this method
    //Updating any UI elements from a background thread may throw Exception - "CalledFromWrongThreadException"
    private static class ShowMyDetailsTask extends AsyncTask<Void, Void, String> {

        /**
         * The statement, its first-result flag and the connection are held as fields because the
         * result sets are read later in onPostExecute on the UI thread, not in doInBackground.
         */
        CallableStatement cstmt = null;
        Statement stmt = null;
        boolean brs;
        Connection dbConn;
        String strResult = null, strName;

        /**
         * A weak reference lets a destroyed activity be collected while the query is still
         * running.
         */
        private WeakReference<MyDetails> activityReference;

        // only retain a weak reference to the activity
        ShowMyDetailsTask(MyDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Only runs the procedure here; the returned string is always null and is unused.
            MyDetails activity = activityReference.get();
            if (activity == null)
            { return null; }
            try {
                //DB SP CALL
                dbConn = new SqlConnectionHelper().CreateConnection();
                // One call returns two result sets in order: states for the spinner, then the
                // customer's saved details.
                cstmt = dbConn.prepareCall("{call sp_mobile_customer_detail_select (?)}");

                // Uses the id parsed from preferences in onCreate.
                cstmt.setLong("@customer_id", intUserId);

                // true means the first result is a result set; on any exception it keeps its
                // default false, and onPostExecute then skips reading.
                brs = cstmt.execute();

            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
            // A failure is only logged; the form stays empty and onPostExecute still runs.
            return null;
        }

        @Override
        protected void onPreExecute() {
            MyDetails activity = activityReference.get();
            //this method will be running on UI thread
            try {
                // Blocks touches and shows the spinner before the background query starts.
                activity.showProgressBar();
            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips all UI work if the activity is gone or closing.
            MyDetails activity = activityReference.get();
            //this method will be running on UI thread

            if (activity == null || activity.isFinishing())
            { return; }

            // try-with-resources closes the connection when this block ends, even if reading a
            // result set throws.
            try (Connection closing = dbConn) {
                // At most one pass: brs is cleared at the end of the body.
                while (brs) {
                    // The first result set must be read before getMoreResults, which moves to and
                    // closes it.
                    ResultSet rs = cstmt.getResultSet();
                    //Populate State Spinner
                    activity.populateSpinner(rs, "new_id", "name", "SELECT STATE", activity.inputStateFk);
                    rs.close();
                    // Moves to the customer result set.
                    brs = cstmt.getMoreResults();
                    ResultSet rs1 = cstmt.getResultSet();
                    // Each row overwrites the shared ids and all fields, so with several rows the
                    // last one wins; with no rows the form stays empty.
                    while (rs1.next()) {
                        intUserId = Long.parseLong(rs1.getString("customer_id"));
                        intAddressRecordId = Long.parseLong(rs1.getString("address_record_id"));
                        intStateFk = Integer.parseInt(rs1.getString("state_fk"));
                        activity.inputName.setText(rs1.getString("first_name") + " " + rs1.getString("last_name"));
                        activity.inputDateofBirth.setText(rs1.getString("date_of_birth"));
                        activity.inputStreetAddress.setText(rs1.getString("address_line_1"));
                        activity.inputStreetAddressOpt.setText(rs1.getString("address_line_2"));
                        activity.inputCity.setText(rs1.getString("city"));
                        activity.inputPostalCode.setText(rs1.getString("postal_code"));
                        activity.inputEmailAddress.setText(rs1.getString("email_address"));
                        activity.inputMobile.setText(rs1.getString("mobile_number"));

                        // The spinner must be filled before this lookup, which is why the state
                        // result set is read first.
                        strStateId = rs1.getString("state_fk");
                        //Spinners are bit harder: need to loop through all items looking for matching ID.
                        intRowId =  activity.getRowIdForState(activity.tmpList, strStateId);
                        activity.inputStateFk.setSelection(intRowId);
                    }

                    rs1.close();
                    // Stops the loop so no further result sets are read.
                    brs = false;
                }

                // Closing here and again on leaving the try block is harmless, as a second close
                // of a JDBC connection has no effect.
                dbConn.close();
                activity.hideProgressBar();

            } catch (Exception e) {
                // Touch input is unlocked on the error path too, so the screen is not left frozen.
                activity.hideProgressBar();
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }

        }
    }

    //To Save the Updated Details
    private static class SaveMyDetailsTask extends AsyncTask<Void, Void, String> {

        /**
         * Stays "0" (failure) unless a response row reports success, including when doInBackground
         * throws.
         */
        String strResult = "0";
        /**
         * Always sends 1 as the title key; no field on this screen sets it.
         */
        Integer intTitleFk = 1;
        private WeakReference<MyDetails> activityReference;

        // only retain a weak reference to the activity
        SaveMyDetailsTask(MyDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            // A finished activity gives "0", but onPostExecute then returns without showing
            // anything.
            MyDetails activity = activityReference.get();
            if (activity == null)
            { return strResult; }
            // The connection is closed on leaving the block, whether the call succeeds or throws.
            try (Connection dbConn = new SqlConnectionHelper().CreateConnection()) {
                //DB SP CALL (To Save New Records or Update Existing Records)
                //Manage Name
                String tmpName = activity.inputName.getText().toString().trim();
                // Splits on the last space: "Mary Ann Smith" gives first "Mary Ann" and last
                // "Smith"; a single word such as "Cher" becomes the first name with an empty last
                // name.
                String firstName = tmpName.contains(" ") ? tmpName.substring(0, tmpName.lastIndexOf(" ")) : tmpName;
                String lastName = tmpName.contains(" ") ? tmpName.substring(tmpName.lastIndexOf(" ") + 1) : "";

                // An upsert: it uses the address record id from the last load, which the response
                // then overwrites.
                CallableStatement cstmt = dbConn.prepareCall("{call sp_mobile_customer_detail_upsert (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
                cstmt.setLong("@customer_id", intUserId);
                cstmt.setLong("@address_record_id", intAddressRecordId);

                cstmt.setInt("@title_fk", intTitleFk);
                cstmt.setString("@first_name", firstName);
                cstmt.setString("@last_name", lastName);

                // The field must hold dd/MM/yyyy as written by updateLabel; any other text makes
                // parse throw, the call is skipped and the result is "0".
                SimpleDateFormat preformatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date date = preformatter.parse(activity.inputDateofBirth.getText().toString());
                java.sql.Date sqlDate = new java.sql.Date(date.getTime());
                cstmt.setDate("@date_of_birth",  sqlDate);
                cstmt.setString("@mobile_number", activity.inputMobile.getText().toString().trim());
                cstmt.setString("@email_address", activity.inputEmailAddress.getText().toString().trim());
                cstmt.setString("@address_line_1", activity.inputStreetAddress.getText().toString().trim());
                cstmt.setString("@address_line_2", activity.inputStreetAddressOpt.getText().toString().trim());
                cstmt.setString("@city", activity.inputCity.getText().toString().trim());

                cstmt.setInt("@state_fk", intStateFk);

                cstmt.setString("@postal_code", activity.inputPostalCode.getText().toString().trim());
                // The response rows give the address record id and a return id used to judge
                // success.
                ResultSet rs = cstmt.executeQuery();

                // Each row sets the result again, so only the last row decides it.
                while (rs.next()) {

                    intAddressRecordId = Long.parseLong(rs.getString("address_record_id"));
                    // Success needs both ids above zero; for example return_id 5 with
                    // address_record_id 12 gives "1", while either being 0 gives "0".
                    if (Long.parseLong(rs.getString("return_id")) > 0 && intAddressRecordId > 0) {
                        strResult = "1";
                    } else {
                        strResult = "0";
                    }
                }

                dbConn.close();

            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }

            // Only "0" or "1" is returned; onPostExecute shows a toast for either.
            return strResult;
        }

        @Override
        protected void onPreExecute() {
            MyDetails activity = activityReference.get();
            //this method will be running on UI thread
            try {
                // Runs on the UI thread before the save and locks touch input until onPostExecute
                // unlocks it.
                activity.showProgressBar();
            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            MyDetails activity = activityReference.get();
            //this method will be running on UI thread

            if (activity == null || activity.isFinishing())
            { return; }

            // The progress bar is hidden before the toast, whatever the outcome.
            try {
                activity.hideProgressBar();
                // "0" covers a failed reply, no reply rows and any exception in doInBackground.
                if (result.equals("0")) {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_address_update_fail), Toast.LENGTH_SHORT).show();
                } else if (result.equals("1")) {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_address_update_success), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }

        }
    }

    //Validate Form using ValidateForm Class
    private boolean validateForm() {
        //call common validation class
        ValidateForm objValidateForm = new ValidateForm();

        // Uses &= rather than && so every validator runs even after one fails, instead of stopping
        // at the first false.
        boolean isAllFieldsValid = true;

        //Validate Text Boxes
        isAllFieldsValid &= objValidateForm.validateName(inputName, getResources().getString(R.string.lbl_val_enter_name), getResources().getString(R.string.lbl_val_check_input));
        // The optional second address line goes through the same address check as the first.
        isAllFieldsValid &= objValidateForm.validateAddress(inputStreetAddress, getResources().getString(R.string.lbl_val_enter_address), getResources().getString(R.string.lbl_val_check_input));
        isAllFieldsValid &= objValidateForm.validateAddress(inputStreetAddressOpt, getResources().getString(R.string.lbl_val_enter_address), getResources().getString(R.string.lbl_val_check_input));
        isAllFieldsValid &= objValidateForm.validateCity(inputCity, getResources().getString(R.string.lbl_val_enter_city), getResources().getString(R.string.lbl_val_check_input));
        // Gets the state key from the last spinner selection, which is -1 while the placeholder is
        // chosen.
        isAllFieldsValid &= objValidateForm.validateSpinner(inputStateFk, intStateFk, getResources().getString(R.string.lbl_val_select_state));
        isAllFieldsValid &= objValidateForm.validatePostalCode(inputPostalCode, getResources().getString(R.string.lbl_val_enter_postal_code), getResources().getString(R.string.lbl_val_check_input));
        isAllFieldsValid &= objValidateForm.validateMobile(inputMobile, getResources().getString(R.string.lbl_val_enter_mobile_number), getResources().getString(R.string.lbl_val_check_input));
        isAllFieldsValid &= objValidateForm.validateEmail(inputEmailAddress, getResources().getString(R.string.lbl_val_enter_email_address), getResources().getString(R.string.lbl_val_check_input));

        return isAllFieldsValid;
    }

    //Show Progress Bar
    private void showProgressBar()
    {
        //set progress bar
        //During sync DB operation, user shouldn't be able to do anything,
        //so lock the screen.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        // While FLAG_NOT_TOUCHABLE is set the window takes no touch input, so the form cannot be
        // edited or saved twice mid-task.
        pBar.setVisibility(View.VISIBLE);
    }

    //Hide Progress Bar
    private void hideProgressBar()
    {
        //set progress bar
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Every path that shows the progress bar must reach here to give input back to the user.
        pBar.setVisibility(View.INVISIBLE);
    }

}
