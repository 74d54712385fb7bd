/*
 * Bare activity that provides the toolbar, navigation drawer, options menu and back handling. Each
 * drawer item opens another screen and forwards the login and customer ids from this activity's
 * own launching intent. Logout receives zero ids.
 */
package co.ralvonix.rider_safety;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class SamplePage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_page);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toggle links the toolbar icon to the drawer; syncState makes the icon match the
        // drawer's current state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer before falling through to the default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {

        // Read on each selection from the launching intent, defaulting to 0 when absent, and
        // forwarded unchanged.
        Long intLoginId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_login_id), 0);
        Long intCustomerId = getIntent().getLongExtra(getResources().getString(R.string.lbl_intent_customer_id), 0);

        int id = item.getItemId();
        // This chain has no feedback entry, so that id, like any unmatched id, only closes the
        // drawer.
        if (id == R.id.nav_camera)
        {
            setIntent(getApplicationContext(),Dashboard.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_gallery) {
            setIntent(getApplicationContext(),MyDetails.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_slideshow) {
            setIntent(getApplicationContext(),MyContacts.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_other_details) {
            setIntent(getApplicationContext(),OtherDetails.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_settings) {
            setIntent(getApplicationContext(),MySettings.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_alerts) {
            setIntent(getApplicationContext(),MyAlerts.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_my_history) {
            setIntent(getApplicationContext(),MyHistory.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_device_settings) {
            setIntent(getApplicationContext(),DeviceSettings.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_reset_passcode) {
            setIntent(getApplicationContext(),ResetPasscode.class, intLoginId, intCustomerId);
        } else if (id == R.id.nav_logout) {
            // Logout always receives zero ids regardless of the current ones.
            setIntent(getApplicationContext(), Logout.class, 0L, 0L);
        }

        // Runs for every item; returning true marks the selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The ids are boxed Long, so putExtra resolves to the Serializable overload. The class name is
     * passed as the parent-activity extra.
     */
    private void setIntent(Context context, Class toClass, Long intLoginId, Long intCustomerId)
    {
        Intent intent = new Intent(context,toClass);
        intent.putExtra(getResources().getString(R.string.lbl_intent_parent_activity_name), getClass().toString());
        intent.putExtra(getResources().getString(R.string.lbl_intent_login_id), intLoginId);
        intent.putExtra(getResources().getString(R.string.lbl_intent_customer_id), intCustomerId);
        startActivity(intent);
    }
}
