/* Stand-in for Play services' LocationListener: receives the fixes that LocationServices hands on from Android. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
