/*
 * Shows the outcome of a sign-up or passcode reset, chosen by an integer status extra in the
 * launching intent. populateResult fills the title, message and button label from that status.
 * onClick then picks its action by comparing the button's label with the login label.
 */
package co.ralvonix.rider_safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Result extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = Result.class.getSimpleName();
    private TextView txtViewResult,txtViewMessage;
    private Button btnResult;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        txtViewResult = findViewById(R.id.txtViewResult);
        txtViewMessage = findViewById(R.id.txtViewMessage);
        btnResult = findViewById(R.id.btn_result);
        btnResult.setOnClickListener(this);
        populateResult();
    }

    @Override
    public void onClick(View view)
    {
        if(view == btnResult)
        {
            // Navigation depends on the label populateResult set. The login label opens Login; any
            // other label, such as close or the layout's own text, goes to the home screen.
            if (btnResult.getText().toString().trim().equals(getResources().getString(R.string.lbl_btn_login)))
            {
                Intent intent = new Intent(getApplicationContext(),Login.class);
                intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
                startActivity(intent);
            } else {
                // A launcher home intent sends the user to the device home screen instead of
                // another screen of this app.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    private void populateResult()
    {
        // A missing extra defaults to 0, which shows the sign-up-failed text.
        Integer intResult = getIntent().getIntExtra(getResources().getString(R.string.lbl_intent_result_status), 0);
        // Status 0 gives sign-up failed with a close button; 1 gives sign-up success; 2 gives
        // reset success; 3 gives reset failed. Statuses 1 to 3 all use the login button. Any other
        // value leaves the layout's texts and button label unchanged.
        if (intResult.equals(0))
        {
            txtViewResult.setText(getResources().getString(R.string.lbl_title_signup_failed));
            txtViewMessage.setText(getResources().getString(R.string.lbl_msg_result_signup_failed));
            btnResult.setText(getResources().getString(R.string.lbl_btn_close));
        } else if (intResult.equals(1))
        {
            txtViewResult.setText(getResources().getString(R.string.lbl_title_congratulations));
            txtViewMessage.setText(getResources().getString(R.string.lbl_msg_result_signup_success));
            btnResult.setText(getResources().getString(R.string.lbl_btn_login));
        } else if (intResult.equals(2))
        {
            txtViewResult.setText(getResources().getString(R.string.lbl_title_congratulations));
            txtViewMessage.setText(getResources().getString(R.string.lbl_msg_result_reset_passcode_success));
            btnResult.setText(getResources().getString(R.string.lbl_btn_login));
        } else if (intResult.equals(3))
        {
            txtViewResult.setText(getResources().getString(R.string.lbl_title_reset_passcode_failed));
            txtViewMessage.setText(getResources().getString(R.string.lbl_msg_result_reset_passcode_failed));
            btnResult.setText(getResources().getString(R.string.lbl_btn_login));
        }
    }
}
