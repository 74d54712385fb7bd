/*
 * Lets a rider who is not logged in choose a new passcode for the mobile number kept in
 * preferences. onCreate shows that number and locks the field when one is stored. The Reset button
 * checks both passcode fields and that they match, then ForgotPasscodeTask calls the
 * passcode-update stored procedure over JDBC on a background thread. The progress bar blocks
 * touches meanwhile. onPostExecute opens the Result page with a status that depends on whether the
 * procedure returned a positive id.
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

public class ForgotPasscode extends AppCompatActivity implements View.OnClickListener {

	// INITIALIZE VARIABLES
	private static String TAG = ForgotPasscode.class.getSimpleName();
	private Button btnResetPassCode;
	private EditText inputMobile;
	private EditText inputPassCode;
	private EditText inputVerifyPassCode;
	/**
	 * Shown and hidden only through showProgressBar and hideProgressBar, which also set and clear
	 * the window's touch block.
	 */
	private ProgressBar pBar;
	private PrefManager pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CALL THE SUPERCLASS
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_passcode);

		// UPDATE THE GUI
		// Initialize the progress bar
		pBar = findViewById(R.id.progBar);
		pBar.setVisibility(View.INVISIBLE);

		// Initialize the buttons
		btnResetPassCode = findViewById(R.id.btn_reset_passcode);

		// Initialize the input fields
		inputMobile = findViewById(R.id.inputMobile);
		inputPassCode = findViewById(R.id.inputPassCode);
		inputVerifyPassCode = findViewById(R.id.inputVerifyPassCode);

		// load the mobile number
		pref = new PrefManager(this);
		final String strMobile = pref.getMobileNumber();
		// With a stored number the field shows it and is disabled; with an empty stored number the
		// field stays editable.
		if (!strMobile.equals("")) {
			inputMobile.setText(strMobile);
			inputMobile.setEnabled(false);
		}

		// ADD METHODS TO UI ELEMENTS
		btnResetPassCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnResetPassCode) {
			// On failed validation no task starts; hideProgressBar just makes sure the window is
			// touchable and the bar hidden.
			if (!validateForm()) {
				hideProgressBar();
			}
			else {
				// A new task per click, since an AsyncTask runs only once.
				new ForgotPasscodeTask(this).execute();
			}
		}
	}

	// VALIDATE USER INPUT
	private boolean validateForm() {
		boolean returnValue = true;
		ValidateForm validateForm = new ValidateForm();
		// The non-short-circuit &= runs both passcode checks even when the first fails, so each
		// field gets its own validation.
		returnValue &= validateForm.validatePassCode(inputPassCode, getResources().getString(R.string.lbl_val_enter_passcode), getResources().getString(R.string.lbl_val_check_input));
		returnValue &= validateForm.validatePassCode(inputVerifyPassCode, getResources().getString(R.string.lbl_val_verify_passcode), getResources().getString(R.string.lbl_val_check_input));
		if (returnValue) {
			// The match check runs only when both fields are valid on their own.
			returnValue &= validateForm.comparePasscode(inputPassCode, inputVerifyPassCode, getResources().getString(R.string.lbl_val_passcodes_not_match));
		}
		return returnValue;
	}

	// Async task for saving the new passcode of the mobile number
	private static class ForgotPasscodeTask extends AsyncTask<Void, Void, String>
	{
		// Save a weak reference to the activity
		private WeakReference<ForgotPasscode> activityReference;

		String strResult = null;

		// only retain a weak reference to the activity
		ForgotPasscodeTask(ForgotPasscode context) {
			activityReference = new WeakReference<ForgotPasscode>(context);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// get a reference to the activity if it is still there
			ForgotPasscode activity = activityReference.get();
			if (activity == null)
				return strResult;
			// The number comes from preferences, not from the input field, so text typed into an
			// editable field is not what the procedure receives.
			String strMobileNumber = activity.pref.getMobileNumber();
			// The passcode is parsed to an int, so leading zeros are dropped; for example, "0042"
			// is sent as 42.
			Integer passCode = Integer.parseInt(activity.inputPassCode.getText().toString().trim());

			// Create database connection
			SqlConnectionHelper SqlConHelp = new SqlConnectionHelper();
			// try-with-resources closes the connection whether the call succeeds or throws.
			try (Connection dbConn = SqlConHelp.CreateConnection()) {
				// No login yet: the stored mobile number names the login whose passcode changes
				CallableStatement cstmt = dbConn.prepareCall("{call sp_mobile_customer_mobile_passcode_update(?, ?, ?)}");
				// The login id is fixed at 0 for this page.
				cstmt.setLong("@login_id", 0);
				cstmt.setString("@mobile_number", strMobileNumber);
				cstmt.setInt("@mobile_passcode", passCode);
				ResultSet rs = cstmt.executeQuery();

				// The last returned row decides the result. For example, return_id "3" gives "1"
				// and "0" gives "0". No rows leaves the result null.
				while (rs.next()) {
					if (Integer.parseInt(rs.getString("return_id")) > 0) {
						strResult = "1";
					} else {
						strResult = "0";
					}
				}

			}
			catch(Exception e) {
				// Any failure is logged three times, and the null or earlier result is still
				// returned.
				Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}

			// return a value for onPostExecute to check
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			ForgotPasscode activity = activityReference.get();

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
			ForgotPasscode activity = activityReference.get();

			// The Result page is not opened once the activity is gone or finishing.
			if (activity == null || activity.isFinishing())
				return;

			try {
				activity.hideProgressBar();

				// Show the result: 2 when the passcode was reset, 3 when it was not
				Intent intent = new Intent(activity.getApplicationContext(), Result.class);
				// Result receives this activity's class name as parent along with the status.
				intent.putExtra(activity.getResources().getString(R.string.lbl_intent_parent_activity_name), activity.getClass().toString());
				intent.putExtra(activity.getResources().getString(R.string.lbl_intent_result_status), "1".equals(strResult) ? 2 : 3);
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
		// unresponsive.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		pBar.setVisibility(View.INVISIBLE);
	}

	private void showProgressBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		pBar.setVisibility(View.VISIBLE);
	}
}
