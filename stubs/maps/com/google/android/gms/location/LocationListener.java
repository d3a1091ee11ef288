/*
 * Stand-in de Google Play services (com.google.android.gms), que no sirve ningun registro.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
