/*
 * Stores the rider's session and settings in the private SharedPreferences file rider_safety, one
 * key per value. createLogin writes customer id, name, e-mail, mobile, last login, device MAC
 * address and country code with the logged-in flag in one commit. The single setters overwrite the
 * same keys later. clearSession removes every key, settings included, so afterwards isLoggedIn is
 * false and each getter returns its default.
 */
package co.ralvonix.rider_safety.app;

import android.content.Context;
import android.content.SharedPreferences;

// Session and settings of the rider, kept in SharedPreferences
public class PrefManager {

    private static final String PREF_NAME = "rider_safety";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_ID = "id";
    private static final String KEY_CUSTOMER_NAME = "customerName";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobileNumber";
    private static final String KEY_LAST_LOGIN = "lastLogin";
    private static final String KEY_DEVICE_MAC_ADDRESS = "deviceMacAddress";
    private static final String KEY_COUNTRY_CODE = "countryCode";
    private static final String KEY_EXPIRE_MINUTES_LIMIT = "expireMinutesLimit";

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setCountryCode(String countryCode) {
        // commit writes to disk before returning, unlike apply.
        pref.edit().putString(KEY_COUNTRY_CODE, countryCode).commit();
    }

    public String getCountryCode() {
        return pref.getString(KEY_COUNTRY_CODE, null);
    }

    public void setExpireMinutesLimit(int expireMinutesLimit) {
        pref.edit().putInt(KEY_EXPIRE_MINUTES_LIMIT, expireMinutesLimit).commit();
    }

    public int getExpireMinutesLimit() {
        // Returns 0 when no limit has been stored, including after clearSession.
        return pref.getInt(KEY_EXPIRE_MINUTES_LIMIT, 0);
    }

    public void setMobileNumber(String mobileNumber) {
        pref.edit().putString(KEY_MOBILE, mobileNumber).commit();
    }

    public String getMobileNumber() {
        return pref.getString(KEY_MOBILE, null);
    }

    public void setCustomerName(String customerName) {
        // Uses the same key as createLogin, so it replaces the name saved at login.
        pref.edit().putString(KEY_CUSTOMER_NAME, customerName).commit();
    }

    public String getCustomerName() {
        return pref.getString(KEY_CUSTOMER_NAME, null);
    }

    public void createLogin(String customerId, String customerName, String email, String mobile,
                            String lastLogin, String deviceMacAddress, String countryCode) {
        // All values go through one editor, so the logged-in flag is committed together with the
        // login data.
        pref.edit()
                .putString(KEY_ID, customerId)
                .putString(KEY_CUSTOMER_NAME, customerName)
                .putString(KEY_EMAIL, email)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_LAST_LOGIN, lastLogin)
                .putString(KEY_DEVICE_MAC_ADDRESS, deviceMacAddress)
                .putString(KEY_COUNTRY_CODE, countryCode)
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .commit();
    }

    public boolean isLoggedIn() {
        // False until createLogin runs and again after clearSession.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public String getId() {
        return pref.getString(KEY_ID, null);
    }

    public String getLastLogin() {
        return pref.getString(KEY_LAST_LOGIN, null);
    }

    public String getDeviceMacAddress() {
        return pref.getString(KEY_DEVICE_MAC_ADDRESS, null);
    }

    public void clearSession() {
        // clear also drops the country code and expiry limit, not just the login keys.
        pref.edit().clear().commit();
    }
}
