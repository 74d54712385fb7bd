/*
 * Registers a new rider from a form of name, mobile number, email and a passcode entered twice.
 * The Sign Up button validates every field, and only when all pass does SignUpTask call the signup
 * stored procedure over JDBC on a background thread. It splits the full name into first and last
 * at the last space. On a positive returned id it stores the mobile number in preferences.
 * onPostExecute clears the progress bar and opens the Result page with a status of 1 or 0.
 */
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

import androidx.appcompat.app.AppCompatActivity;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;
import co.ralvonix.rider_safety.app.ValidateForm;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class SignUp extends AppCompatActivity implements View.OnClickListener {

	// INITIALIZE VARIABLES
	private static String TAG = SignUp.class.getSimpleName();
	private Button btnSignUp;
	private EditText inputName;
	private EditText inputMobile;
	private EditText inputEmailAddress;
	private EditText inputPassCode;
	private EditText inputVerifyPassCode;
	/**
	 * Shown and hidden only through showProgressBar and hideProgressBar, which also set and clear
	 * the window's touch block.
	 */
	private ProgressBar pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CALL THE SUPERCLASS
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		// UPDATE THE GUI
		// Initialize the progress bar
		pBar = findViewById(R.id.progBar);
		pBar.setVisibility(View.INVISIBLE);

		// Initialize the buttons
		btnSignUp = findViewById(R.id.btn_signup);

		// Initialize the input fields
		inputName = findViewById(R.id.inputName);
		inputMobile = findViewById(R.id.inputMobile);
		inputEmailAddress = findViewById(R.id.inputEmailAddress);
		inputPassCode = findViewById(R.id.inputPassCode);
		inputVerifyPassCode = findViewById(R.id.inputVerifyPassCode);

		// ADD METHODS TO UI ELEMENTS
		btnSignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSignUp) {
			// A failed check starts no task; hideProgressBar only makes sure the window is
			// touchable and the bar hidden.
			if (!validateForm()) {
				hideProgressBar();
			}
			else {
				// A new task per click, since an AsyncTask instance can be executed only once.
				new SignUpTask(this).execute();
			}
		}
	}

	// VALIDATE USER INPUT
	private boolean validateForm() {
		boolean returnValue = true;
		ValidateForm validateForm = new ValidateForm();
		// The non-short-circuit &= runs all five field checks even after one fails, so every
		// invalid field is validated and reported on this click.
		returnValue &= validateForm.validateName(inputName, getResources().getString(R.string.lbl_val_enter_name), getResources().getString(R.string.lbl_val_check_input));
		returnValue &= validateForm.validateMobile(inputMobile, getResources().getString(R.string.lbl_val_enter_mobile_number), getResources().getString(R.string.lbl_val_check_input));
		returnValue &= validateForm.validateEmail(inputEmailAddress, getResources().getString(R.string.lbl_val_enter_email_address), getResources().getString(R.string.lbl_val_check_input));
		returnValue &= validateForm.validatePassCode(inputPassCode, getResources().getString(R.string.lbl_val_enter_passcode), getResources().getString(R.string.lbl_val_check_input));
		returnValue &= validateForm.validatePassCode(inputVerifyPassCode, getResources().getString(R.string.lbl_val_verify_passcode), getResources().getString(R.string.lbl_val_check_input));
		if (returnValue) {
			// The passcodes are compared only once every field has passed its own check.
			returnValue &= validateForm.comparePasscode(inputPassCode, inputVerifyPassCode, getResources().getString(R.string.lbl_val_passcodes_not_match));
		}
		return returnValue;
	}

	// Async task for registering the new rider
	private static class SignUpTask extends AsyncTask<Void, Void, String>
	{
		// Save a weak reference to the activity
		private WeakReference<SignUp> activityReference;

		String strResult = null;

		// only retain a weak reference to the activity
		SignUpTask(SignUp context) {
			activityReference = new WeakReference<SignUp>(context);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// get a reference to the activity if it is still there
			SignUp activity = activityReference.get();
			if (activity == null)
				return strResult;
			String strName = activity.inputName.getText().toString().trim();
			// The name is already trimmed, so intSpace is greater than 0 whenever the name
			// contains a space. For example, "Ann Lee Smith" gives first "Ann Lee" and last
			// "Smith". "Ann" gives -1, so the whole name is the first name and the last name is
			// "". "Ann  Lee" with two spaces gives first "Ann " with a trailing space.
			int intSpace = strName.lastIndexOf(" ");
			String strMobileNumber = activity.inputMobile.getText().toString().trim();

			// Create database connection
			SqlConnectionHelper SqlConHelp = new SqlConnectionHelper();
			// try-with-resources closes the connection on success and on any exception.
			try (Connection dbConn = SqlConHelp.CreateConnection()) {

				CallableStatement cstmt = dbConn.prepareCall("{call sp_mobile_customer_signup_insert(?, ?, ?, ?, ?)}");
				cstmt.setString("@first_name", intSpace > 0 ? strName.substring(0, intSpace) : strName);
				cstmt.setString("@last_name", intSpace > 0 ? strName.substring(intSpace + 1) : "");
				cstmt.setString("@mobile_number", strMobileNumber);
				cstmt.setString("@email_address", activity.inputEmailAddress.getText().toString().trim());
				// The passcode goes to the procedure as the trimmed text, not as a number.
				cstmt.setString("@mobile_passcode", activity.inputPassCode.getText().toString().trim());
				ResultSet rs = cstmt.executeQuery();

				// The last row decides the result. A positive return_id such as "12" stores the
				// mobile number and gives "1". Zero or a negative value gives "0". No rows leaves
				// it null.
				while (rs.next()) {
					if (Long.parseLong(rs.getString("return_id")) > 0) {
						// Keep the mobile number: Login reads it
						new PrefManager(activity.getApplicationContext()).setMobileNumber(strMobileNumber);
						strResult = "1";
					} else {
						strResult = "0";
					}
				}

			}
			catch(Exception e) {
				// Any failure is logged at three levels and the result returned as it stands,
				// usually null.
				Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}

			// return a value for onPostExecute to check
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			SignUp activity = activityReference.get();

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
			SignUp activity = activityReference.get();

			// The Result page is not opened once the activity is gone or finishing.
			if (activity == null || activity.isFinishing())
				return;

			try {
				activity.hideProgressBar();

				// Show the result: 1 when the rider was saved, 0 when not
				Intent intent = new Intent(activity.getApplicationContext(), Result.class);
				// Result receives this activity's class name as parent together with the status.
				intent.putExtra(activity.getResources().getString(R.string.lbl_intent_parent_activity_name), activity.getClass().toString());
				intent.putExtra(activity.getResources().getString(R.string.lbl_intent_result_status), "1".equals(strResult) ? 1 : 0);
				activity.startActivity(intent);
			}
			catch(Exception e) {
				Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}
	}

	private void hideProgressBar() {
		// Clears the touch block set by showProgressBar; the two calls must pair or the page stays
		// frozen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		pBar.setVisibility(View.INVISIBLE);
	}

	private void showProgressBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		pBar.setVisibility(View.VISIBLE);
	}
}
