package co.ralvonix.rider_safety;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

public class ImpactTimer extends AppCompatActivity implements View.OnClickListener {	
	// INITIALIZE VARIABLES
	private static String TAG = ImpactTimer.class.getSimpleName();
	private TextView txtViewTimer;
	private TextView txtViewMessage;
	private Button btnCancel;
	private ProgressBar pBar;
	private PrefManager pref;
	
	// Values for connecting to database
	static Long intLoginId;
	static Long intCustomerId;
	static Long intAlertId;
	
	// Timer variables
	String text;
	CountDown timer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// CALL THE SUPERCLASS
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impact_timer);

        // UPDATE THE GUI
        // Initialize the progress bar
        pBar = findViewById(R.id.progBar);
        pBar.setVisibility(View.INVISIBLE);
        
        // Initialize the text view
        txtViewTimer = findViewById(R.id.txtViewTimer);
        txtViewMessage = findViewById(R.id.txtViewMessage);
        
        // Initialize the buttons
        btnCancel = findViewById(R.id.btn_cancel);
        
        // Get values from intents
		Intent intent = getIntent();
		// Missing extras default to 0. The ids are static, so the cancel task reads the values of
		// the latest ImpactTimer created.
		intLoginId = intent.getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
		intCustomerId = intent.getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);
		intAlertId = intent.getLongExtra(getResources().getString(R.string.lbl_intent_alert_id), 0);
        
        // Initialize pref
        pref = new PrefManager(getApplicationContext());	
        
        // ADD METHODS TO UI ELEMENTS
        btnCancel.setOnClickListener(this);
        
        // INITIALIZE TIMER
        // Counts down the expire minutes limit, giving the customer a chance to cancel the alert
        timer = new CountDown(pref.getExpireMinutesLimit() * 60000, 1000);
        // The countdown length is the expire minutes limit in milliseconds, ticking once a second;
        // a limit of 2 gives 2 * 60000 = 120000 ms.
        timer.start();
    }

	@Override
	protected void onDestroy() {
		// Stop the countdown with the screen that shows it
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			new CancelImpactAlertTask(this).execute();
		}
	
	}
	
	class CountDown extends CountDownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Once the time runs out the cancel button is hidden, so the alert can no longer be
			// cancelled from this screen.
			txtViewTimer.setText(getResources().getString(R.string.lbl_msg_alert_calling_ambulance));
			btnCancel.setVisibility(View.INVISIBLE);
			
		}

		@Override
		public void onTick(long millisUntilFinished) { 
			// Minutes are taken within the hour and seconds within the minute, so 125000 ms left
			// shows as 02 : 05; whole hours are dropped from the display.
			text = String.format("%02d : %02d", 
					TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
					TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
			
			txtViewTimer.setText(text);
		}
		
	}
	
	// PRIVATE CLASSES
	// Async task for cancel impact alert
	private static class CancelImpactAlertTask extends AsyncTask<Void, Void, String>
	{	
		// Save a weak reference to the activity
		private WeakReference<ImpactTimer> activityReference;
		
		// CLASS VARIABLES
		String strName;
		boolean brs;
		
		Connection dbConn;  
		String strResult = null;
		CallableStatement cstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder();
			
		// only retain a weak reference to the activity 
	    CancelImpactAlertTask(ImpactTimer context) {
	        activityReference = new WeakReference<ImpactTimer>(context);
	    }

		@Override
		protected String doInBackground(Void... arg0) {	
			// get a reference to the activity if it is still there
			ImpactTimer activity = activityReference.get();
			// With the activity gone no query is run, rs stays null and onPostExecute returns
			// early as well.
			if (activity == null)
				return null;
			
			try
			{
				// Create database connection
		        SqlConnectionHelper SqlConHelp = new SqlConnectionHelper();
		        dbConn = SqlConHelp.CreateConnection();
		        
		        // Send the data to the database
		        cstmt = dbConn.prepareCall("{call sp_mobile_customer_cancelimpact_update (?,?)}");
		        cstmt.setLong ("@customer_id", intCustomerId);
		        cstmt.setLong ("@alert_id", intAlertId);
		        // The result set is kept in a field and read in onPostExecute on the UI thread, so
		        // the connection stays open until then.
		        rs = cstmt.executeQuery();				    				
			}
			catch (Exception e)
			{ 
				Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
			
			return null;	
		}
		
		@Override
		protected void onPreExecute() {
			// get a reference to the activity if it is still there
			ImpactTimer activity = activityReference.get();
						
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
			// get a reference to the activity if it is still there
			ImpactTimer activity = activityReference.get();
			
			// modify the activity's UI
			if (activity == null || activity.isFinishing())
				return;
			
			// dbConn is closed when this block exits, whether or not reading the rows throws.
			try (Connection closing = dbConn) {
				// get the return id
				while (rs.next()) {
					// A return_id above zero confirms the cancel: the button is hidden, the
					// confirmation is shown and the countdown is stopped so onFinish never runs. A
					// return_id that is not a number throws and lands in the catch below.
					if (Integer.parseInt(rs.getString("return_id")) > 0) { 	
						// update UI if cancel is success
						activity.btnCancel.setVisibility(View.INVISIBLE);      
						activity.txtViewMessage.setText(activity.getResources().getString(R.string.lbl_msg_alert_cancel_confirmed));						
						activity.timer.cancel();				
					}
				}
						
				rs.close();
				dbConn.close();
			
				activity.hideProgressBar();
			}
			catch(Exception e) {
				// Any failure ends here, including a null rs when the query was never run; touches
				// are enabled again and the cancel-failed toast is shown.
				activity.hideProgressBar();
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.lbl_msg_alert_cancel_failed), Toast.LENGTH_SHORT).show();
				Log.e(TAG, activity.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
				Log.w(TAG, activity.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
				Log.i(TAG, activity.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
			}
		}
	}
	
	/**
	 * Fixed two minute countdown (120000 ms) shown as minutes' seconds", e.g. 90000 ms shows 01'
	 * 30"; at the end it shows done! and calls sendMessage.
	 */
	private void startTimer() { 
        new CountDownTimer(120000, 1000) {
        	@Override
        	public void onTick(long millisUntilFinished) { 
        		text = String.format("%02d' %02d\"", 
        		TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - 
        		TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
        		TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
        		TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        		
        		txtViewTimer.setText(text);
        	}
        	
        	@Override
        	public void onFinish() {
        		txtViewTimer.setText("done!");	 
        		sendMessage();
        	}
        	
        }.start();
	}
	
	private void sendMessage() {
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
        pBar.setVisibility(View.VISIBLE);
	}
}
