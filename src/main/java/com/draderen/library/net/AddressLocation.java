/*
 * Pairs a formatted address with its coordinates, held in a Location with an empty provider.
 */
package com.draderen.library.net;

import android.location.Location;

public class AddressLocation {

	public String address;
	public Location location = new Location("");
}
