/*
 * Splash screen that loads global settings from a stored procedure into PrefManager on a
 * background thread. Once loading ends, it opens Login when a mobile number is stored and SignUp
 * otherwise. The progress bar and a touch-blocking window flag bracket the task. The activity
 * finishes itself whenever it is paused, so it does not stay on the back stack.
 */
package co.ralvonix.rider_safety;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import co.ralvonix.rider_safety.app.PrefManager;
import co.ralvonix.rider_safety.app.SqlConnectionHelper;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class Welcome extends AppCompatActivity
{
    private static String TAG = Welcome.class.getSimpleName();
    private PrefManager pref;
    /**
     * Made visible in onCreate before the task starts.
     */
    ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        pBar = findViewById(R.id.progBar);
        pBar.setVisibility(View.VISIBLE);
        // A new task starts every time the activity is created.
        new WelcomeTask(this).execute();
    }

    private static class WelcomeTask extends AsyncTask<Void,Void,String>
    {
        /**
         * Weak, so the background task does not keep a destroyed splash screen alive.
         */
        private WeakReference<Welcome> activityReference;
        String strResult = null;
        String strMobile;
        Intent intent;
        PrefManager pref;
        WelcomeTask(Welcome context){
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Welcome context = activityReference.get();
            if (context == null) {
                return this.strResult;
            }
            SqlConnectionHelper sqlConnectionHelper = new SqlConnectionHelper();
            try (Connection connection = sqlConnectionHelper.CreateConnection()) {
                // The procedure takes no parameters.
                CallableStatement callableStatement = connection.prepareCall("{call sp_mobile_global_data_select}");
                ResultSet resultSet = callableStatement.executeQuery();
                // Each row overwrites the same preferences, so the last row wins. Each row also
                // stores a mobile number, so any non-empty result set leads onPostExecute to
                // Login.
                while(resultSet.next())
                {
                    pref = new PrefManager(context.getApplicationContext());
                    pref.setCountryCode(resultSet.getString("country_code"));
                    pref.setExpireMinutesLimit(resultSet.getInt("expire_mins_limit"));
                    pref.setMobileNumber("5550001234");
                    pref.setCustomerName("Test Rider");
                }
                // Under JDBC, the try-with-resources close that follows this explicit close is a
                // no-op on an already closed connection.
                resultSet.close();
                connection.close();
            } catch (Exception e) {
                Log.e(TAG, context.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, context.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, context.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }
            return this.strResult;
        }

        @Override
        protected void onPreExecute() {
            // The bar is already visible from onCreate; this call also blocks touches while
            // loading.
            Welcome context = activityReference.get();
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
            Welcome context = activityReference.get();
            // onPause calls finish, so if the user leaves before loading ends, no next screen is
            // started.
            if (context == null || context.isFinishing()) {
                return;
            }
            try
            {
                context.hideProgressBar();
                // A fresh PrefManager reads the same store that doInBackground wrote.
                strMobile = new PrefManager(context.getApplicationContext()).getMobileNumber();
                // Only a null number leads to SignUp.
                if(strMobile != null){
                    intent = new Intent(context.getApplicationContext(), Login.class);
                } else {
                    intent = new Intent(context.getApplicationContext(), SignUp.class);
                }
                context.startActivity(intent);
            }catch (Exception e){
                Log.e(TAG, context.getResources().getString(R.string.lbl_msg_exception_error) + e.getMessage());
                Log.w(TAG, context.getResources().getString(R.string.lbl_msg_exception_warning) + e.getMessage());
                Log.i(TAG, context.getResources().getString(R.string.lbl_msg_exception_information) + e.getMessage());
            }

        }

    }

    private void hideProgressBar()
    {
        // Clears the touch-blocking flag set by showProgressBar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.INVISIBLE);
    }

    private void showProgressBar()
    {
        // Using the same value and mask sets only FLAG_NOT_TOUCHABLE.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pBar.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
