/*
 * Shows and saves three contacts, each a name and a mobile number, for the signed-in customer.
 * onCreate takes the login and customer ids from the launching intent into static fields and fills
 * the drawer header from PrefManager. It then starts ShowMyContactsTask, which calls a stored
 * procedure off the UI thread and fills the six fields and three record ids in onPostExecute.
 * Tapping an add-contact label opens the system contact picker, and onActivityResult writes the
 * chosen name and number into the slot held in intAction. Save validates all six fields, then
 * SaveMyContactsTask sends them with the record ids to an upsert procedure. Each task blocks
 * touches through showProgressBar and releases them through hideProgressBar.
 */
package co.ralvonix.rider_safety;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import java.sql.Statement;

public class MyContacts extends AppCompatActivity implements View.OnClickListener,
										NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Log tag shared by the activity and both nested tasks; it holds the simple class name.
	 */
	private static String TAG = MyContacts.class.getSimpleName();

	private Button btnSaveDetails;

	private EditText	inputName1;
	private EditText 	inputMobile1;

	private EditText	inputName2;
	private EditText 	inputMobile2;

	private EditText	inputName3;
	private EditText 	inputMobile3;

	private TextView inputAddContact1;
	private TextView inputAddContact2;
	private TextView inputAddContact3;

	ImageView	imgLogout;

	/**
	 * Set in every onCreate from the intent extras, 0 when an extra is absent, and read directly
	 * by the static nested tasks, so the newest instance's values are the ones used.
	 */
	static Long intLoginId;
	static Long intCustomerId;
	private Long intUserId = null;

	private String 	strClassName;
	private PrefManager pref;

	/**
	 * Server-side ids of the three contact rows; they stay 0 until ShowMyContactsTask loads a row
	 * and are then sent back unchanged to the upsert procedure. Being static, they keep their
	 * values across instances within the process.
	 */
	private static Integer intContactRecordId1 = 0;
	private static Integer intContactRecordId2 = 0;
	private static Integer intContactRecordId3 = 0;

	/**
	 * Spinner shown while a database task runs; showProgressBar and hideProgressBar toggle it
	 * together with the window's touch flag.
	 */
	private ProgressBar pBar;

	/**
	 * Slot (1, 2 or 3) that the pending contact pick should fill; onClick sets it before the
	 * picker starts and onActivityResult reads it afterwards.
	 */
	private Integer intAction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contacts);
		Toolbar toolbar = findViewById(R.id.toolbar);

		pBar = findViewById(R.id.progBar);
		// Hidden at start; the load task shows it again in its onPreExecute.
		pBar.setVisibility(View.INVISIBLE);

		// getLongExtra falls back to 0 when the launching intent carries no id.
		intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id),0);
		intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id),0);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// The drawer layout has a single header, so index 0 is the one holding the name, mobile
		// and last-login views.
		View navHeader = navigationView.getHeaderView(0);
		TextView txtName = navHeader.findViewById(R.id.txtDrawerTitle);
		TextView txtMobile = navHeader.findViewById(R.id.txtDrawerMobile);
		TextView txtLastLogin = navHeader.findViewById(R.id.txtDrawerLastLogin);

		pref = new PrefManager(this);
		txtName.setText(pref.getCustomerName());
		txtMobile.setText(pref.getMobileNumber());
		txtLastLogin.setText(getResources().getString(R.string.lbl_last_login) + pref.getLastLogin());

		btnSaveDetails = findViewById(R.id.btn_save_details);

		inputName1 		= findViewById(R.id.inputName1);
		inputMobile1 	= findViewById(R.id.inputMobile1);

		inputName2 		= findViewById(R.id.inputName2);
		inputMobile2 	= findViewById(R.id.inputMobile2);

		inputName3 		= findViewById(R.id.inputName3);
		inputMobile3	= findViewById(R.id.inputMobile3);

		inputAddContact1 = findViewById(R.id.inputAddContact1);
		inputAddContact2 = findViewById(R.id.inputAddContact2);
		inputAddContact3 = findViewById(R.id.inputAddContact3);

		imgLogout = findViewById(R.id.img_logout);

		// All five clickable views share this activity as listener; onClick tells them apart by
		// reference.
		inputAddContact1.setOnClickListener(this);
		inputAddContact2.setOnClickListener(this);
		inputAddContact3.setOnClickListener(this);

		btnSaveDetails.setOnClickListener(this);
		imgLogout.setOnClickListener(this);

		// Started last so that every field view is already bound when onPostExecute writes into
		// it.
		ShowMyContactsTask showMyContactsTask = new ShowMyContactsTask(MyContacts.this);
		showMyContactsTask.execute();
	}

	public void onClick(final View vClick)
	{
		// The three add-contact labels share one picker flow and differ only in the slot number
		// stored in intAction.
		if (vClick == inputAddContact1 || vClick == inputAddContact2 || vClick == inputAddContact3)
		{
			try
			{
				Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				if (vClick == inputAddContact1)
				{
					intAction = 1;
				}
				else if (vClick == inputAddContact2)
				{
					intAction = 2;
				}
				else
				{
					intAction = 3;
				}
				// Request code 1; onActivityResult checks only the result code, not this value.
				MyContacts.this.startActivityForResult(intentContact, 1);
			}
			catch (Exception e)
			{
				Log.e(TAG,getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}
		else if (vClick == btnSaveDetails)
		{
			// On failure the validators have already flagged the fields, so nothing is sent and
			// the handler simply returns.
			if(validateForm())
			{
				SaveMyContactsTask saveMyContactsDetailsTask = new SaveMyContactsTask(MyContacts.this);
				saveMyContactsDetailsTask.execute();
			}
			else
			{
				return;
			}
		}
		else if(vClick == imgLogout)
		{
			// Logout is opened from the image with the current static ids, unlike the drawer's
			// logout item, which passes 0 for both.
			setIntent(getApplicationContext(),Logout.class);
		}
	}

	/**
	 * Builds an intent to the given screen that carries this class's name, from Class.toString
	 * (for example "class co.ralvonix.rider_safety.MyContacts"), and the current static login and
	 * customer ids.
	 */
	private void setIntent(Context context,Class aClass)
	{
		Intent intent = new Intent(context,aClass);
		intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), this.getClass().toString());
		intent.putExtra(getResources().getString(R.string.lbl_intent_login_id),intLoginId);
		intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id),intCustomerId);
		startActivity(intent);
	}

	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
		// A cancelled pick returns a result other than RESULT_OK and leaves every field untouched.
		if (resultCode == Activity.RESULT_OK)
		{
			try
			{
				Uri contactData = data.getData();
				// managedQuery gives a cursor whose lifecycle the activity manages; it holds the
				// picked contact's row from the contacts table.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				ContentResolver cr = getContentResolver();
				if (cursor.moveToFirst())
				{
					String strCustName = "";
					String strCustMobile = "";
					String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					// Phone numbers live in a separate data table keyed by contact id, so a second
					// query is needed to get the number.
					Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
					// Only the first phone row is used. A contact with no phone leaves both
					// strings empty, and empty text is then written into the slot.
					if (phoneCursor.moveToFirst())
					{
						strCustName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						strCustMobile = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					phoneCursor.close();
					// For example, tapping inputAddContact2 stored 2, so the picked contact lands
					// in inputName2 and inputMobile2. If intAction is still null, unboxing throws
					// and the general catch below logs it.
					if (intAction == 1)
					{
						inputName1.setText(strCustName);
						inputMobile1.setText(strCustMobile);
					}
					else if (intAction == 2)
					{
						inputName2.setText(strCustName);
						inputMobile2.setText(strCustMobile);
					}
					else if (intAction == 3)
					{
						inputName3.setText(strCustName);
						inputMobile3.setText(strCustMobile);
					}
				}
			}
			catch (IllegalArgumentException ie)
			{
				Log.e(TAG, getResources().getString(R.string.lbl_msg_exception_illegal_argument_exception) + ie.getMessage());
			}
			catch (Exception e)
			{
				Log.e(TAG,getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}
	}

	/**
	 * Back first closes an open drawer; only a second press, with the drawer shut, leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START))
		{
			drawer.closeDrawer(GravityCompat.START);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Reuses the dashboard menu resource for the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dashboard, menu);
		return true;
	}

	/**
	 * The settings item is consumed but does nothing; other ids go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the ids again from this instance's own intent rather than from the static fields, then
	 * opens the chosen screen and closes the drawer.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		final Long intLoginIdNew = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id),0);
		final Long intCustIdNew = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id),0);
		int id = item.getItemId();

		if (id == R.id.nav_camera) {
			setIntent(getApplicationContext(),Dashboard.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_gallery) {
			setIntent(getApplicationContext(),MyDetails.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_slideshow) {
			// Choosing this screen's own item starts a fresh instance of this activity on top of
			// the current one.
			setIntent(getApplicationContext(),MyContacts.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_other_details) {
			setIntent(getApplicationContext(),OtherDetails.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_my_settings) {
			setIntent(getApplicationContext(),MySettings.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_my_alerts) {
			setIntent(getApplicationContext(),MyAlerts.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_my_history) {
			setIntent(getApplicationContext(),MyHistory.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_device_settings) {
			setIntent(getApplicationContext(),DeviceSettings.class,intLoginIdNew,intCustIdNew);
		} else if (id == R.id.nav_reset_passcode) {
			setIntent(getApplicationContext(), ResetPasscode.class, intLoginIdNew, intCustIdNew);
		} else if (id == R.id.nav_logout) {
			// Logout from the drawer passes 0 for both ids.
			setIntent(getApplicationContext(), Logout.class, 0L, 0L);
		} else if (id == R.id.nav_feedback) {
			setIntent(getApplicationContext(),MyFeedback.class,intLoginIdNew,intCustIdNew);
		}

		// The drawer closes after any selection, including ids that match no branch.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	// Long arguments
	private void setIntent(Context context,Class aClass,Long intLoginId,Long intCustId)
	{
		Intent intent = new Intent(context,aClass);
		intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name),this.getClass().toString());
		intent.putExtra(getResources().getString(R.string.lbl_intent_login_id),intLoginId);
		intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id),intCustId);
		startActivity(intent);
	}

	private boolean validateForm()
	{
		// Check all names and mobile numbers.
		ValidateForm validateForm = new ValidateForm();

		// Uses the non-short-circuit & so all six validators run and each invalid field gets its
		// own message; with && the first failure would hide the later ones. The result is true
		// only when all six pass.
		return validateForm.validateName(inputName1,
				getResources().getString(R.string.lbl_val_enter_name),
				getResources().getString(R.string.lbl_val_check_input)) &
				validateForm.validateMobile(inputMobile1,
						getResources().getString(R.string.lbl_val_enter_mobile_number),
						getResources().getString(R.string.lbl_val_check_input)) &
				validateForm.validateName(inputName2,
						getResources().getString(R.string.lbl_val_enter_name),
						getResources().getString(R.string.lbl_val_check_input)) &
				validateForm.validateMobile(inputMobile2,
						getResources().getString(R.string.lbl_val_enter_mobile_number),
						getResources().getString(R.string.lbl_val_check_input)) &
				validateForm.validateName(inputName3,
						getResources().getString(R.string.lbl_val_enter_name),
						getResources().getString(R.string.lbl_val_check_input)) &
				validateForm.validateMobile(inputMobile3,
						getResources().getString(R.string.lbl_val_enter_mobile_number),
						getResources().getString(R.string.lbl_val_check_input));
	}

	private void hideProgressBar()
	{
		// Clearing FLAG_NOT_TOUCHABLE lets the window take touches again after showProgressBar
		// blocked them.
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		pBar.setVisibility(View.INVISIBLE);
	}

	private void showProgressBar()
	{
		// While a task runs, touches are blocked so the fields cannot be edited or saved again;
		// each call must be matched by hideProgressBar.
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		pBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the saved contacts. doInBackground only runs the query and keeps the open result set
	 * in a field, which onPostExecute then reads on the UI thread.
	 */
	private static class ShowMyContactsTask extends AsyncTask<Void,Void,String>
	{
		String strResult = null;
		Connection dbConn;
		CallableStatement cstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean brs;

		/**
		 * A weak reference keeps the task from holding the activity alive; each callback fetches
		 * it again and checks it.
		 */
		private WeakReference<MyContacts> activityReference;

		// only retain a weak reference to the activity
		ShowMyContactsTask(MyContacts context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			MyContacts activity = activityReference.get();
			// If the activity has already been collected, no query is made and onPostExecute will
			// also return early.
			if (activity == null) return null;

			try
			{
				// The connection is kept in a field so onPostExecute can close it after reading
				// the rows.
				dbConn = (new SqlConnectionHelper().CreateConnection());
				cstmt = dbConn.prepareCall("{call sp_mobile_customer_contactsdetail_select (?)}");
				// The procedure takes the customer id as its only named parameter.
				cstmt.setLong("@customer_id", intCustomerId);
				rs = cstmt.executeQuery();
			}
			catch (Exception e)
			{
				Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}

			// The return value is always null; the data reaches onPostExecute through the rs
			// field.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so touches are blocked before the query
			// starts.
			MyContacts activity = activityReference.get();
			try
			{
				activity.showProgressBar();
			}
			catch (Exception e)
			{
				Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			MyContacts activity = activityReference.get();
			if (activity == null || activity.isFinishing()) return;

			try
			{
				// The query may have failed; still release the screen
				if (rs != null)
				{
					// Each row overwrites all fields, so with several rows the last one is what
					// shows.
					while (rs.next())
					{
						// Record ids arrive as strings and are parsed to Integer for the later
						// upsert.
						intContactRecordId1 = Integer.parseInt(rs.getString("contact1_id"));
						intContactRecordId2 = Integer.parseInt(rs.getString("contact2_id"));
						intContactRecordId3 = Integer.parseInt(rs.getString("contact3_id"));
						// First and last names are joined with a single space; the save task
						// splits at the last space to undo this, so "Mary Ann" plus "Lee" becomes
						// "Mary Ann Lee" and goes back as "Mary Ann" and "Lee".
						activity.inputName1.setText(rs.getString("contact1_first_name") + " " + rs.getString("contact1_last_name"));
						activity.inputMobile1.setText(rs.getString("contact1_mobile_number"));

						activity.inputName2.setText(rs.getString("contact2_first_name") + " " + rs.getString("contact2_last_name"));
						activity.inputMobile2.setText(rs.getString("contact2_mobile_number"));

						activity.inputName3.setText(rs.getString("contact3_first_name") + " " + rs.getString("contact3_last_name"));
						activity.inputMobile3.setText(rs.getString("contact3_mobile_number"));
					}
					rs.close();
				}
				if (dbConn != null)
				{
					dbConn.close();
				}
				// The progress bar is released only after the result set and connection are
				// closed.
				activity.hideProgressBar();
			}
			catch (Exception e)
			{
				Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}
	}

	/**
	 * Sends the three contacts to the upsert procedure and reports the outcome as "1" for success
	 * or "0" for failure.
	 */
	private static class SaveMyContactsTask extends AsyncTask<Void,Void,String>
	{
		/**
		 * Failure by default; it is returned unchanged when the activity is gone, when an
		 * exception occurs or when no row comes back.
		 */
		String strResult = "0";

		private WeakReference<MyContacts> activityReference;

		// only retain a weak reference to the activity
		SaveMyContactsTask(MyContacts context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			MyContacts activity = activityReference.get();
			if (activity == null) return strResult;
			// Names are trimmed, so leading or trailing spaces never affect the first/last split
			// below.
			String strInputName1 = activity.inputName1.getText().toString().trim();
			String strInputName2 = activity.inputName2.getText().toString().trim();
			String strInputName3 = activity.inputName3.getText().toString().trim();
			// Try-with-resources closes the connection even when a step throws.
			try (Connection dbConn = new SqlConnectionHelper().CreateConnection())
			{
				// Thirteen parameters in order: the customer id, the three record ids, then first
				// name, last name and mobile for each of the three contacts.
				CallableStatement cstmt = dbConn.prepareCall("{call sp_mobile_customer_contactsdetail_upsert (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
				cstmt.setLong("@customer_id", intCustomerId);
				// A record id of 0 means no row was loaded for that slot.
				cstmt.setInt("@contact1_record_id", intContactRecordId1);
				cstmt.setInt("@contact2_record_id", intContactRecordId2);
				cstmt.setInt("@contact3_record_id", intContactRecordId3);
				// Splits at the last space: "Ana de Souza" gives first "Ana de" and last "Souza";
				// a single word such as "Ana" gives first "Ana" and an empty last name.
				cstmt.setString("@contact1_first_name", strInputName1.contains(" ") ? strInputName1.substring(0 ,strInputName1.lastIndexOf(" ")) : strInputName1);
				cstmt.setString("@contact1_last_name", strInputName1.contains(" ") ? strInputName1.substring(strInputName1.lastIndexOf(" ") + 1) : "");
				cstmt.setString("@contact1_mobile_number", activity.inputMobile1.getText().toString().trim());

				cstmt.setString("@contact2_first_name", strInputName2.contains(" ") ? strInputName2.substring(0 ,strInputName2.lastIndexOf(" ")) : strInputName2);
				cstmt.setString("@contact2_last_name", strInputName2.contains(" ") ? strInputName2.substring(strInputName2.lastIndexOf(" ") + 1) : "");
				cstmt.setString("@contact2_mobile_number", activity.inputMobile2.getText().toString().trim());

				cstmt.setString("@contact3_first_name", strInputName3.contains(" ") ? strInputName3.substring(0 ,strInputName3.lastIndexOf(" ")) : strInputName3);
				cstmt.setString("@contact3_last_name", strInputName3.contains(" ") ? strInputName3.substring(strInputName3.lastIndexOf(" ") + 1) : "");
				cstmt.setString("@contact3_mobile_number", activity.inputMobile3.getText().toString().trim());

				ResultSet rs = cstmt.executeQuery();

				// Each row overwrites strResult, so the last row's return_id decides: greater than
				// 0 gives "1", anything else "0".
				while (rs.next())
				{
					if (Long.parseLong(rs.getString("return_id")) > 0)
					{
						strResult = "1";
					}
					else
					{
						strResult = "0";
					}
				}
				rs.close();
				dbConn.close();
			}
			catch (Exception e)
			{
				Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}

			return strResult;
		}

		@Override
		protected void onPreExecute()
		{
			// Same touch blocking as the load task, applied before the upsert runs.
			MyContacts activity = activityReference.get();
			try
			{
				activity.showProgressBar();
			}
			catch (Exception e)
			{
				Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			MyContacts activity = activityReference.get();
			if (activity == null || activity.isFinishing()) return;
			try
			{
				// Only "0" and "1" are produced by doInBackground; each maps to its own toast.
				if ("0".equals(result))
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_val_contacts_details_update_fail), Toast.LENGTH_SHORT).show();
				}
				else if ("1".equals(result))
				{
					Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.lbl_val_contacts_details_update_success),Toast.LENGTH_SHORT).show();
				}
				// Released after the toast so the user can edit again or leave the screen.
				activity.hideProgressBar();
			}
			catch (Exception e)
			{
				Log.e(TAG,activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG,activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG,activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}
	}
}
