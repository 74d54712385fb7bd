/*
 * Shows and saves a rider's driving and vehicle details (blood group, Aadhaar number, licence data
 * and vehicle data) on a screen with a navigation drawer. onCreate wires the views, date pickers
 * and spinner listeners, then starts ShowOtherDetailsTask, which calls a stored procedure whose
 * result sets fill the three spinners and then the saved fields. The spinner listeners write the
 * chosen item ids into static fields. The save button runs validateForm and then
 * SaveOtherDetailsTask, which reads those static ids, the record ids from the load and the text
 * fields, and calls an upsert procedure. Both tasks lock touch input through showProgressBar until
 * their onPostExecute runs.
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
import java.util.Locale;

/**
 * Serves as its own click listener for the save button and logout icon, and as the drawer's item
 * listener.
 */
public class OtherDetails extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private static String TAG = OtherDetails.class.getSimpleName();
    private Spinner inputBloodGroupFk, inputVehicleTypeFk, inputVehicleManufacturerFk;
    /**
     * Hold the ids of the items chosen in the three spinners, parsed from
     * SpinnerDropDownList.getId(), not adapter positions. They are static so the static task
     * classes can read them. They stay null until a selection is made, and choosing the
     * placeholder row sets -1.
     */
    static Integer intBgPosition, intVehicleTypePosition, intVehicleManufacturerPosition;
    /**
     * Record ids filled from the saved-details result set and sent back unchanged by the save
     * task, so the upsert receives the same ids the load returned. They are null until a load has
     * returned a row.
     */
    static Integer intDrivingRecordId, intVehicleRecordId;
    private EditText inputAadhaarNumber, inputDriverLicenseNumber, inputLicenseIssuingCity, inputLicenseIssueDate, inputLicenseExpiryDate, inputVehicleRegistrationNumber, inputVehicleModel, inputVehicleManufacturingYear;
    private Button btnSaveDetails;
    private ProgressBar pBar;
    private PrefManager pref;
    /**
     * Static so the tasks can pass it to the procedures. It is set from the intent in onCreate and
     * overwritten by the customer_id column when details load.
     */
    static Long intCustomerId = null;
    private Long intUserId = null;
    private Long intLoginId = null;
    ImageView imgLogout;

    // Calendars backing the license issue and expiry date pickers
    Calendar myCalendar, myCalendarExpiryDate;
    /**
     * Each listener copies the picked day into its own calendar and writes it, formatted, into its
     * own text field.
     */
    DatePickerDialog.OnDateSetListener date, expiryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_details);

        Toolbar toolbar = findViewById(R.id.toolbar);

        pBar = findViewById(R.id.progBar);
        pBar.setVisibility(View.INVISIBLE);

        // Get intent values
        intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        // getLongExtra falls back to 0 when the extra is absent, so a missing customer id reaches
        // the procedures as 0.
        intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0);
        TextView txtDTitle = headerLayout.findViewById(R.id.txtDrawerTitle);
        TextView txtDMobile = headerLayout.findViewById(R.id.txtDrawerMobile);
        TextView txtDLastlogin = headerLayout.findViewById(R.id.txtDrawerLastLogin);
        pref = new PrefManager(this);
        txtDTitle.setText(pref.getCustomerName());
        txtDMobile.setText(pref.getMobileNumber());
        // The drawer header shows the name, mobile number and last-login value kept by
        // PrefManager, with the last-login label prefixed.
        txtDLastlogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

        inputBloodGroupFk = findViewById(R.id.inputBloodGroupFk);
        inputAadhaarNumber = findViewById(R.id.inputAadhaarNumber);
        inputDriverLicenseNumber = findViewById(R.id.inputDriverLicenseNumber);
        inputLicenseIssuingCity = findViewById(R.id.inputLicenseIssuingCity);
        inputLicenseIssueDate = findViewById(R.id.inputLicenseIssueDate);
        inputLicenseExpiryDate = findViewById(R.id.inputLicenseExpiryDate);
        inputVehicleTypeFk = findViewById(R.id.inputVehicleTypeFk);
        inputVehicleRegistrationNumber = findViewById(R.id.inputVehicleRegistrationNumber);
        inputVehicleManufacturerFk = findViewById(R.id.inputVehicleManufacturerFk);
        inputVehicleModel = findViewById(R.id.inputVehicleModel);
        inputVehicleManufacturingYear = findViewById(R.id.inputVehicleManufacturingYear);

        btnSaveDetails = findViewById(R.id.btn_save_details);
        imgLogout = findViewById(R.id.img_logout);

        // Both views route to this activity's onClick, which tells them apart by reference.
        btnSaveDetails.setOnClickListener(this);
        imgLogout.setOnClickListener(this);

        // Both calendars start at the current moment, so a picker opened before any data loads
        // shows today. A completed load later moves them to the stored dates.
        myCalendar = Calendar.getInstance();
        myCalendarExpiryDate = Calendar.getInstance();

        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Calendar months are zero-based and SimpleDateFormat's MM prints them one-based.
                // A picked month index 2 is therefore written as 03 in the dd/MM/yyyy text that
                // the save task parses back.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                inputLicenseIssueDate.setText(sdf.format(myCalendar.getTime()));
            }

        };

        expiryDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendarExpiryDate.set(Calendar.YEAR, year);
                myCalendarExpiryDate.set(Calendar.MONTH, monthOfYear);
                myCalendarExpiryDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                inputLicenseExpiryDate.setText(sdf.format(myCalendarExpiryDate.getTime()));
            }

        };

        inputLicenseIssueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the picker on myCalendar's current date. The chosen date comes back
                    // through the date listener, not through this handler.
                    new DatePickerDialog(OtherDetails.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                } catch (Exception ex) {
                    Log.e(TAG, getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                    Log.w(TAG, getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                    Log.i(TAG, getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
                }
            }
        });

        inputLicenseExpiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same as the issue-date picker but bound to myCalendarExpiryDate and the
                    // expiryDate listener, so the two dates never share state.
                    new DatePickerDialog(OtherDetails.this, expiryDate, myCalendarExpiryDate.get(Calendar.YEAR), myCalendarExpiryDate.get(Calendar.MONTH), myCalendarExpiryDate.get(Calendar.DAY_OF_MONTH)).show();
                } catch (Exception ex) {
                    Log.e(TAG, getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                    Log.w(TAG, getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                    Log.i(TAG, getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
                }
            }
        });

        inputBloodGroupFk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected item's id, not its position; Integer.parseInt throws
                // NumberFormatException for an id that is not numeric.
                intBgPosition = Integer.parseInt(((SpinnerDropDownList) parent.getSelectedItem()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        inputVehicleTypeFk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                intVehicleTypePosition = Integer.parseInt(((SpinnerDropDownList) parent.getSelectedItem()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        inputVehicleManufacturerFk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                intVehicleManufacturerPosition = Integer.parseInt(((SpinnerDropDownList) parent.getSelectedItem()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Starts the load only after every listener and calendar is set up, because its
        // onPostExecute writes into these views and calendars.
        new ShowOtherDetailsTask(OtherDetails.this).execute();
    }

    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        inputLicenseIssueDate.setText(sdf.format(myCalendar.getTime()));
        inputLicenseExpiryDate.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onClick(View view) {
        if (view == btnSaveDetails) {
            // A failed validation stops here, so the save task only runs after every check has
            // passed.
            if (!validateForm())
                return;

            new SaveOtherDetailsTask(OtherDetails.this).execute();
        } else if (view == imgLogout) {
            // Logout is opened with the current login and customer ids through the two-argument
            // setIntent.
            setIntent(getApplicationContext(), Logout.class);
        }
    }

    /**
     * Starts cls carrying this activity's class name plus the login and customer ids held in the
     * fields. The customer id is the static value, which a completed load may have replaced with
     * the database value.
     */
    private void setIntent(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only a back press with the drawer closed leaves the
        // screen.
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Reads the ids again from the launching intent instead of the fields, so every
        // destination except logout receives the values this screen was started with, or 0 when an
        // extra is missing.
        Long intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        Long intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            setIntent(getApplicationContext(), Dashboard.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(getApplicationContext(), MyDetails.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(getApplicationContext(), MyContacts.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_other_details) {
            // Selecting this screen's own item starts a fresh OtherDetails on top of the current
            // one.
            setIntent(getApplicationContext(), OtherDetails.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_settings) {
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
            // Logout receives 0 for both ids instead of the current ones.
            setIntent(getApplicationContext(), Logout.class, 0L, 0L);
        } else if (id == R.id.nav_feedback) {
            setIntent(getApplicationContext(), MyFeedback.class, intLoginId, intCustomerId);
        }

        // The drawer closes whichever item was chosen, and returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Works like the two-argument version, except the ids come from the caller and the parent name
     * is fixed to OtherDetails.class.toString(). That call yields the text "class " followed by
     * the full class name.
     */
    private void setIntent(Context context, Class cls, Long loginId, Long customerId) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), OtherDetails.class.toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), loginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), customerId);
        startActivity(intent);
    }

    /**
     * Builds a spinner list from one result set. Index 0 is a placeholder with id "-1" and
     * strDefaultText, followed by one entry per row in result order, taken from idColumn and
     * nameColumn. ArrayAdapter displays each entry's toString(). With three rows the spinner has
     * four entries, and row k sits at position k.
     */
    private void populateSpinner(ResultSet rs, String idColumn, String nameColumn, String strDefaultText, Spinner spnName) {
        try {
            ArrayList<SpinnerDropDownList> myArrayList = new ArrayList<>();
            myArrayList.add(new SpinnerDropDownList("-1", strDefaultText));
            while (rs.next())
                myArrayList.add(new SpinnerDropDownList(rs.getString(idColumn), rs.getString(nameColumn)));

            ArrayAdapter<SpinnerDropDownList> myAdapter = new ArrayAdapter<SpinnerDropDownList>(this, android.R.layout.simple_spinner_item, myArrayList);
            myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnName.setAdapter(myAdapter);
        } catch (Exception e) {
            // A read error is logged before setAdapter is reached, so the spinner keeps whatever
            // adapter it had.
            Log.e(TAG, getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
            Log.w(TAG, getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
            Log.i(TAG, getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
        }
    }

    /**
     * Runs every field check and reports whether all of them passed.
     */
    private boolean validateForm() {
        boolean flag;

        // Validate form before further processing
        ValidateForm validateForm = new ValidateForm();

        // The &= operator does not short-circuit, so every validator is called even after an
        // earlier one fails. The spinner checks receive the static selected ids, which are -1 for
        // the placeholder and null before any selection.
        flag = validateForm.validateSpinner(inputBloodGroupFk, intBgPosition, "Please select blood group");
        flag &= validateForm.validateAadharNumber(inputAadhaarNumber, "Please enter 12 digit aadhaar number", getResources().getString(R.string.lbl_val_check_input));
        flag &= validateForm.validateAlphaNumericOnly(inputDriverLicenseNumber, getResources().getString(R.string.lbl_val_enter_license_number), getResources().getString(R.string.lbl_val_check_input));
        flag &= validateForm.validateCity(inputLicenseIssuingCity, getResources().getString(R.string.lbl_val_enter_city), getResources().getString(R.string.lbl_val_check_input));
        flag &= validateForm.validateSpinner(inputVehicleTypeFk, intVehicleTypePosition, "Please select vehicle type");
        flag &= validateForm.validateAlphaNumericOnly(inputVehicleRegistrationNumber, getResources().getString(R.string.lbl_val_enter_vehicle_registration_number), getResources().getString(R.string.lbl_val_check_input));
        flag &= validateForm.validateSpinner(inputVehicleManufacturerFk, intVehicleManufacturerPosition, getResources().getString(R.string.lbl_val_enter_vehicle_manufacturer));
        flag &= validateForm.validateAlphaNumericOnly(inputVehicleModel, getResources().getString(R.string.lbl_val_enter_vehicle_model), getResources().getString(R.string.lbl_val_check_input));
        flag &= validateForm.validateYear(inputVehicleManufacturingYear, getResources().getString(R.string.lbl_val_enter_manufacturing_year), getResources().getString(R.string.lbl_val_check_input));

        if (!flag)
            return false;

        return true;
    }

    private void hideProgressBar() {
        //Remove screen interaction lock
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        //Hide progress bar
        pBar.setVisibility(View.INVISIBLE);
    }

    private void showProgressBar() {
        //Lock screen interaction
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        //Display progress bar while the database task runs
        pBar.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the dropdown data and the saved details in a single procedure call. doInBackground
     * only opens the connection and executes the call, and onPostExecute walks the result sets on
     * the UI thread. dbConn, cstmt and brs are therefore fields carrying state between the two
     * callbacks. The class is static and reaches the activity only through a WeakReference.
     */
    private static class ShowOtherDetailsTask extends AsyncTask<Void, Void, String> {
        private WeakReference<OtherDetails> activityReference;
        /**
         * True when the current result of cstmt is a result set. It stays false if the call fails,
         * which makes onPostExecute skip loading.
         */
        boolean brs;
        Connection dbConn;
        /**
         * Stays null; onPostExecute does not use its argument.
         */
        String strResult = null;
        CallableStatement cstmt = null;
        Statement stmt = null;
        ResultSet rs = null;

        ShowOtherDetailsTask(OtherDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            OtherDetails activity = activityReference.get();
            // A collected activity leaves nothing to load into, so null is returned without
            // opening a connection.
            if (activity == null)
                return strResult;
            try {
                dbConn = new SqlConnectionHelper().CreateConnection();

                cstmt = dbConn.prepareCall("{call sp_mobile_customer_drivingdetail_select (?)}");
                // The parameter is bound by name. intCustomerId is unboxed here and comes from the
                // value onCreate stored.
                cstmt.setLong("@customer_id", intCustomerId);
                // execute() returns true when the first result is a result set, and that flag
                // gates the loop in onPostExecute.
                brs = cstmt.execute();
            } catch (Exception ex) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }

            return strResult;
        }

        @Override
        protected void onPreExecute() {
            OtherDetails activity = activityReference.get();
            try {
                activity.showProgressBar();
            } catch (Exception ex) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String results) {
            OtherDetails activity = activityReference.get();
            // All UI work is skipped when the activity is gone or finishing.
            if (activity == null || activity.isFinishing())
                return;

            // try-with-resources closes dbConn on every exit and skips the close when the
            // connection was never created.
            try (Connection closing = dbConn) {
                // Result sets arrive in order: blood groups, vehicle types, manufacturers, saved details
                while (brs) {
                    // Each block reads the current result set, fills one spinner, closes the set
                    // and advances with getMoreResults. The next block reads the following set in
                    // this fixed order whatever getMoreResults returned.
                    rs = cstmt.getResultSet();
                    activity.populateSpinner(rs, "id", "name", "SELECT BLOOD GROUP", activity.inputBloodGroupFk);
                    rs.close();
                    brs = cstmt.getMoreResults();

                    rs = cstmt.getResultSet();
                    activity.populateSpinner(rs, "id", "name", "SELECT VEHICLE TYPE", activity.inputVehicleTypeFk);
                    rs.close();
                    brs = cstmt.getMoreResults();

                    rs = cstmt.getResultSet();
                    activity.populateSpinner(rs, "id", "name", "SELECT MANUFACTURER", activity.inputVehicleManufacturerFk);
                    rs.close();
                    brs = cstmt.getMoreResults();

                    rs = cstmt.getResultSet();
                    // With no saved row, the text fields stay empty and the record ids keep their
                    // earlier values; with several rows, the last one wins.
                    while (rs.next()) {
                        // Columns are read as strings and parsed. A null or non-numeric value
                        // throws NumberFormatException, which the outer catch logs, leaving the
                        // remaining fields unfilled.
                        intCustomerId = Long.parseLong(rs.getString("customer_id"));
                        intDrivingRecordId = Integer.parseInt(rs.getString("driving_record_id"));
                        intVehicleRecordId = Integer.parseInt(rs.getString("vehicle_record_id"));

                        // Selects the spinner row whose position equals the stored key. Because
                        // position 0 is the placeholder, a key of 2 selects the second database
                        // row.
                        activity.inputBloodGroupFk.setSelection(Integer.parseInt(rs.getString("blood_group_fk")));
                        activity.inputAadhaarNumber.setText(rs.getString("aadhaar_number"));
                        activity.inputDriverLicenseNumber.setText(rs.getString("driver_license_number"));
                        activity.inputLicenseIssuingCity.setText(rs.getString("license_issuing_city"));

                        String pattern = "dd/MM/yyyy";
                        SimpleDateFormat sdfIssue = new SimpleDateFormat(pattern, Locale.ENGLISH);
                        SimpleDateFormat sdfExpiryDate = new SimpleDateFormat(pattern, Locale.ENGLISH);

                        // The stored dates are parsed with the same dd/MM/yyyy pattern the pickers
                        // write, so the calendars open at the saved dates. A string in any other
                        // format throws ParseException before either date field is set.
                        Date iDate = sdfIssue.parse(rs.getString("license_issue_date"));
                        Date eDate = sdfExpiryDate.parse(rs.getString("license_expiry_date"));

                        activity.inputLicenseIssueDate.setText(rs.getString("license_issue_date"));
                        activity.myCalendar.setTime(iDate);

                        activity.inputLicenseExpiryDate.setText(rs.getString("license_expiry_date"));
                        activity.myCalendarExpiryDate.setTime(eDate);

                        activity.inputVehicleTypeFk.setSelection(Integer.parseInt(rs.getString("vehicle_type_fk")));
                        activity.inputVehicleRegistrationNumber.setText(rs.getString("vehicle_registration_number"));
                        activity.inputVehicleManufacturerFk.setSelection(Integer.parseInt(rs.getString("vehicle_manufacturer_fk")));
                        activity.inputVehicleModel.setText(rs.getString("vehicle_model"));
                        activity.inputVehicleManufacturingYear.setText(rs.getString("vehicle_manufacturing_year"));
                    }

                    rs.close();
                    // Forces the outer loop to end after a single pass.
                    brs = false;
                }

                if (dbConn != null)
                    dbConn.close();
                // The progress bar is hidden on both the normal and the exception path, so the
                // touch lock is lifted once loading ends.
                activity.hideProgressBar();
            } catch (Exception ex) {
                activity.hideProgressBar();
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }
        }
    }

    /**
     * Sends the form to the upsert procedure on a background thread and reports "1" for success or
     * "0" for failure. onPostExecute turns that result into a toast.
     */
    private static class SaveOtherDetailsTask extends AsyncTask<Void, Void, String> {
        private WeakReference<OtherDetails> activityReference;
        /**
         * Starts at "0", so a collected activity, an exception before any result row, or an empty
         * result all report failure.
         */
        String strResult = "0";

        SaveOtherDetailsTask(OtherDetails context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            OtherDetails activity = activityReference.get();
            if (activity == null)
                return strResult;
            // try-with-resources closes the connection even when binding, parsing or the call
            // itself throws.
            try (Connection dbConn = new SqlConnectionHelper().CreateConnection()) {
                CallableStatement cstmt = dbConn.prepareCall("{call sp_mobile_customer_drivingdetail_upsert (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

                cstmt.setLong("@customer_id", intCustomerId);
                // setInt unboxes the Integer record and selection ids. If one is still null, the
                // NullPointerException is caught below and the result stays "0".
                cstmt.setInt("@driving_record_id", intDrivingRecordId);
                cstmt.setInt("@vehicle_record_id", intVehicleRecordId);
                cstmt.setInt("@blood_group_fk", intBgPosition);
                // The Aadhaar number is sent as a number. Long.parseLong rejects blanks and
                // non-digits, which also ends in "0".
                cstmt.setLong("@aadhaar_number", Long.parseLong(activity.inputAadhaarNumber.getText().toString().trim()));
                cstmt.setString("@driver_license_number", activity.inputDriverLicenseNumber.getText().toString().trim());
                cstmt.setString("@license_issuing_city", activity.inputLicenseIssuingCity.getText().toString().trim());

                String pattern = "dd/MM/yyyy";
                SimpleDateFormat sdfIssue = new SimpleDateFormat(pattern, Locale.ENGLISH);
                SimpleDateFormat sdfExpiryDate = new SimpleDateFormat(pattern, Locale.ENGLISH);

                // The dates are parsed back from the dd/MM/yyyy text and passed as java.sql.Date
                // built from their millisecond value.
                Date iDate = sdfIssue.parse(activity.inputLicenseIssueDate.getText().toString().trim());
                Date eDate = sdfExpiryDate.parse(activity.inputLicenseExpiryDate.getText().toString().trim());

                java.sql.Date sqlLIssueDate = new java.sql.Date(iDate.getTime());
                java.sql.Date sqlLExpiryDate = new java.sql.Date(eDate.getTime());

                cstmt.setDate("@license_issue_date", sqlLIssueDate);
                cstmt.setDate("@license_expiry_date", sqlLExpiryDate);

                cstmt.setInt("@vehicle_type_fk", intVehicleTypePosition);
                cstmt.setString("@vehicle_registration_number", activity.inputVehicleRegistrationNumber.getText().toString().trim());
                cstmt.setInt("@vehicle_manufacturer_fk", intVehicleManufacturerPosition);
                cstmt.setString("@vehicle_model", activity.inputVehicleModel.getText().toString().trim());
                // The manufacturing year is parsed as an int, so text that is not a whole number
                // fails the save with "0".
                cstmt.setInt("@vehicle_manufacturing_year", Integer.parseInt(activity.inputVehicleManufacturingYear.getText().toString().trim()));

                // executeQuery expects the procedure to return a result set containing a return_id
                // column.
                ResultSet rs = cstmt.executeQuery();

                while (rs.next()) {
                    // A return_id above zero means success, and with several rows the last one
                    // decides. For example, 7 gives "1", while 0 or -1 gives "0".
                    if (Integer.parseInt(rs.getString("return_id")) > 0)
                        strResult = "1";
                    else
                        strResult = "0";
                }
                dbConn.close();
            } catch (Exception ex) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }

            return strResult;
        }

        @Override
        protected void onPreExecute() {
            OtherDetails activity = activityReference.get();
            try {
                activity.showProgressBar();
            } catch (Exception ex) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String results) {
            OtherDetails activity = activityReference.get();
            // A gone or finishing activity gets no toast and no progress-bar update.
            if (activity == null || activity.isFinishing())
                return;

            try {
                // Only "0" and "1" produce a toast; the progress bar is hidden in either case.
                if ("0".equals(results)) {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_driving_details_update_fail), Toast.LENGTH_SHORT).show();
                } else if ("1".equals(results)) {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_driving_details_update_success), Toast.LENGTH_SHORT).show();
                }
                activity.hideProgressBar();
            } catch (Exception ex) {
                Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + ex.getMessage());
                Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + ex.getMessage());
                Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + ex.getMessage());
            }
        }
    }
}
