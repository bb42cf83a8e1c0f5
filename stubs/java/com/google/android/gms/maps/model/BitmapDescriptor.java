// Stand-in for Play Services maps' BitmapDescriptor: the (undrawn) image of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
