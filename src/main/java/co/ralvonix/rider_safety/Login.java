package co.ralvonix.rider_safety;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;
import co.ralvonix.rider_safety.app.ValidateForm;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class Login extends AppCompatActivity implements View.OnClickListener {

	// INITIALIZE VARIABLES
	private static String TAG = Login.class.getSimpleName();
	private Button btnLogin;
	private EditText inputMobile;
	private EditText inputPassCode;
	private TextView txtViewForgotPasscode;
	private ProgressBar pBar;
	private PrefManager pref;
	static Long intLoginId = null;
	static Long intCustomerId = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// CALL THE SUPERCLASS
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // UPDATE THE GUI
        // Initialize the progress bar
        pBar = findViewById(R.id.progBar);
        pBar.setVisibility(View.INVISIBLE);
        
        // Initialize the buttons
        btnLogin = findViewById(R.id.btn_login);
        
        // Initialize the input fields
        inputMobile = findViewById(R.id.inputMobile);
        inputPassCode = findViewById(R.id.inputPassCode);
        
        // Initialize the text view
        txtViewForgotPasscode = findViewById(R.id.txtViewForgotPasscode);
		
        // load the mobile number in login
        pref = new PrefManager(this); 
        final String strMobile= pref.getMobileNumber(); 
		// A stored mobile number is filled in and locked, so login always uses the number saved in
		// prefs. getMobileNumber must not return null here, or equals throws.
		if (!strMobile.equals("")) {
			inputMobile.setText(strMobile);
			inputMobile.setEnabled(false);
		}	
		
        // ADD METHODS TO UI ELEMENTS
        btnLogin.setOnClickListener(this);
        txtViewForgotPasscode.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			// Only the passcode is validated; the mobile number is sent as typed, after trimming.
			if (!validateForm()) {
				// On a failed validation the window is kept touchable so the user can correct the
				// input.
				hideProgressBar();
			}
			else {	
				new LoginTask(this).execute();
			}
		}
		
		if (v == txtViewForgotPasscode) {
			Intent intent = new Intent(getApplicationContext(), ForgotPasscode.class);
			// This class name is passed as the parent activity name, so ForgotPasscode receives
			// the screen it was opened from.
			intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), this.getClass().toString());
			
			hideProgressBar();
			startActivity(intent);
		}
	}
	
	// VALIDATE USER INPUT
	private boolean validateForm() {
		ValidateForm valForm = new ValidateForm();
		return valForm.validatePassCode(inputPassCode, getResources().getString(R.string.lbl_val_enter_passcode), getResources().getString(R.string.lbl_val_check_input));
	}
	
	// Async task for validating login
	private static class LoginTask extends AsyncTask<Void, Void, String>
	{	
		// Save a weak reference to the activity
		private WeakReference<Login> activityReference;
				
		String strResult = null;
				
		// only retain a weak reference to the activity 
	    LoginTask(Login context) {
	    	activityReference = new WeakReference<Login>(context);
	    }

	    @Override
	    protected String doInBackground(Void... arg0) {
	    	// get a reference to the activity if it is still there
	    	Login activity = activityReference.get();
	    	if (activity == null)
	    		return strResult;
	       	// The fields are read on the background thread and trimmed before being sent to the
	       	// database.
	       	String strMobileNumber = activity.inputMobile.getText().toString().trim();
	    	String strPassCode = activity.inputPassCode.getText().toString().trim();
	    	  
	    	// Create database connection
	    	SqlConnectionHelper SqlConHelp = new SqlConnectionHelper();
	    	// dbConn is closed when this block exits, on success or on an exception.
	    	try (Connection dbConn = SqlConHelp.CreateConnection()) {
	            
	            // Validate that the mobile number exists in the db
	            // Check if username and password exists
		        CallableStatement cstmt1 = dbConn.prepareCall("{call sp_mobile_verifymobilewithpasscode_data_select(?, ?)}");
		        cstmt1.setString("@mobile_number", strMobileNumber);
		        cstmt1.setString("@mobile_passcode", strPassCode);
		        ResultSet rs1 = cstmt1.executeQuery();	
		        
		        Long intLoginIdTemp = null; 
		
				while (rs1.next()) 
				{
					// If several rows come back, only the id of the last one is kept.
					intLoginIdTemp = Long.parseLong(rs1.getString("id")); 
				}
				
				rs1.close();
				
				// if mobile number exists, verify the user has not input an invalid passcode
				if (intLoginIdTemp != null && intLoginIdTemp > 0)	
				{
			        // Check if username and password exists
			        CallableStatement cstmt2 = dbConn.prepareCall("{call sp_mobile_verifypasscode_data_select(?, ?)}");
			        cstmt2.setLong("@customer_id", intLoginIdTemp);
			        cstmt2.setString("@mobile_passcode", strPassCode);
			        ResultSet rs2 = cstmt2.executeQuery();	        
			        
					while (rs2.next()) 
					{
						// Store the customer and login ids in class variables
						if (intLoginIdTemp == Long.parseLong(rs2.getString("login_id")))
						{
							// Add login credentials to prefs
							PrefManager pref = new PrefManager(activity.getApplicationContext());
							pref.createLogin(rs2.getString("customer_id"),rs2.getString("customer_name"),rs2.getString("email_address"), rs2.getString("mobile_number"), rs2.getString("last_login"), rs2.getString("device_mac_address"), pref.getCountryCode());
							
							// Check if the login was stored
							if(pref.isLoggedIn()) {
								// Store ids in class variables
								intCustomerId = Long.parseLong(rs2.getString("customer_id"));
								// The ids are static so onPostExecute, in the static nested task,
								// can pass them on to Dashboard.
								intLoginId = intLoginIdTemp;
								// Result codes: "0" not registered, "1" wrong passcode, "2" logged
								// in. null means no answer was reached.
								strResult = "2";
							}
						}
						else
						{
							strResult = "1"; // Wrong passcode
						}     
					}
			
				rs2.close();	
				
				}
				else
				{
					strResult = "0"; // Username not yet registered
				}
				
				dbConn.close();
	    	}
	    	catch(Exception e) { 
	    		// strResult keeps whatever was set before the exception, possibly null.
	    		Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
        		Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
        		Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
	        }
	       	
	    	// return a value for onPostExecute to check
			return strResult;
		}
		
		@Override
		protected void onPreExecute() {
			Login activity = activityReference.get();
						
			try {	
				activity.showProgressBar();
			}
			catch (Exception e) {
				Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}			
		}
		
		@Override
		protected void onPostExecute(String strResult) {  
			Login activity = activityReference.get();
			
			if (activity == null || activity.isFinishing())
				return;
			
			try {
				// Touches are enabled again before any message, so the user can retry.
				activity.hideProgressBar();
				
				// Alert user the login could not be checked
				if (strResult == null) {
					// null covers a thrown exception, a collected activity, no rows from the
					// second query, or a login that was not stored in prefs.
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_login_fail), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Alert user the mobile number is not registered
				if (strResult.equals("0")) {
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_mobile_not_exsit), Toast.LENGTH_LONG).show();
				}
				
				// Alert user Invalid password entered
				if (strResult.equals("1")) {
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_wrong_passcode), Toast.LENGTH_LONG).show();
				}
				
				// If passcode and mobile are correct
				if (strResult.equals("2")) {
					// Go to Dashboard activity
					Intent intent = new Intent(activity.getApplicationContext(), Dashboard.class);

					// Add parent activity name to the intent
					intent.putExtra(activity.getResources().getString(R.string.lbl_intent_parent_activity_name), activity.getClass().toString());

					// Add login and customer id to the intent
					intent.putExtra(activity.getResources().getString(R.string.lbl_intent_login_id), intLoginId);
					intent.putExtra(activity.getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);  
					
					// start the intent
					activity.startActivity(intent);	
				}
				}
			catch(Exception e) {
				Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}
	}
	
	private void hideProgressBar() {
		// PROGRESS BAR
        // Removes the disabling of user interface control
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
	}
	
	private void showProgressBar() {
		// Disables user interface control
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // FLAG_NOT_TOUCHABLE blocks every touch until hideProgressBar clears it in onPostExecute.
        pBar.setVisibility(View.VISIBLE);
	}
	
    // ON DESTROY
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
