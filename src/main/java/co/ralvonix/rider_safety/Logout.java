package co.ralvonix.rider_safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.ralvonix.rider_safety.app.PrefManager;

public class Logout extends AppCompatActivity implements View.OnClickListener{
	// INITIALIZE VARIABLES
	private static String TAG = Logout.class.getSimpleName();
	private TextView txtViewLogout;
	private Button btnLogin;
	private Button btnClose;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// CALL THE SUPERCLASS
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        
        // UPDATE THE GUI
        // Initialize the text view
        txtViewLogout = findViewById(R.id.txtViewLogout);
        
        // Initialize the buttons
        btnLogin = findViewById(R.id.btn_login);
        btnClose = findViewById(R.id.btn_close);
        	
        // ADD METHODS TO UI ELEMENTS
        btnLogin.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        
        // Clear shared pref session
        logout();
    }
	
	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			// Go to Welcome activity
			Intent intent = new Intent(this, Welcome.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Closing current screen
			finish();
			// Add new flag to start new activity
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Add flag to clear the existing task
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Start activity
			startActivity(intent);
		}
		
		if (v == btnClose) {
			// go to the home screen
			Intent i = new Intent(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        // The home intent only brings the launcher to the front; this task stays where it is.
	        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
		}
	}
	
    // PRIVATE METHODS
   private void logout()
    {
        // Keep the mobile number across the session reset
        PrefManager pref = new PrefManager(this);
        String strMobile= pref.getMobileNumber(); 

        // Clear session
        pref.clearSession(); 
        // The mobile number is read before clearSession and written back after it, so Login can
        // prefill and lock it again.
        pref.setMobileNumber(strMobile);
        
        // Display text
        txtViewLogout.setText(getResources().getString(R.string.lbl_msg_logout_success));
    }   
}
