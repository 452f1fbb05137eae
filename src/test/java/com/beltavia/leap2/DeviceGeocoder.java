/*
 * A Geocoder shadow that answers every place-name lookup with the same single address, whatever
 * name and max are, so code that geocodes gets the same coordinates on every run.
 */
package com.beltavia.leap2;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder: Robolectric has none for a place name (the call waits for a
 * location service), so every address is found in Kansas City.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		// Only latitude and longitude are set; every other address field is left empty. The
		// returned list is immutable.
		Address address = new Address(Locale.US);
		address.setLatitude(39.1024);
		address.setLongitude(-94.5986);
		return Collections.singletonList(address);
	}
}
