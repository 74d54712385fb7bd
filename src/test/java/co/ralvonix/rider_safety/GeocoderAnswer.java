package co.ralvonix.rider_safety;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// The geocoder's answer for a test: the addresses any Geocoder the app creates returns
@Implements(Geocoder.class)
public class GeocoderAnswer {

    /**
     * Static, so every Geocoder shares this one list; a test sets it before the page asks.
     */
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates and maxResults are ignored; the whole list is returned.
        return addresses;
    }
}
