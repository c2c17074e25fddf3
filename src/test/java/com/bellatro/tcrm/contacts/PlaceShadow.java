package com.bellatro.tcrm.contacts;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoder in the map tests: it names the place the test put the device at. */
@Implements(Geocoder.class)
public class PlaceShadow {

	static final List<Address> HERE = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max) {
		return new ArrayList<Address>(HERE);
	}

	@Implementation
	protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
		listener.onGeocode(new ArrayList<Address>(HERE));
	}

	/** Puts the device in Hangzhou at this point: its GPS fix, and what its geocoder says of it. */
	public static void placeAt(double lat, double lon) {
		android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		org.robolectric.Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
		Address a = new Address(java.util.Locale.CHINA);
		a.setAdminArea("浙江省");
		a.setLocality("杭州市");
		a.setAddressLine(0, "浙江省杭州市中山路1号");
		a.setLatitude(lat);
		a.setLongitude(lon);
		HERE.clear();
		HERE.add(a);
	}
}
