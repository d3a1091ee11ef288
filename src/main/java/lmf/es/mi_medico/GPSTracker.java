package lmf.es.mi_medico;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Da la ultima posicion conocida del dispositivo, del GPS o de la red.
 */
public class GPSTracker {

    private LocationManager locationManager;

    public GPSTracker(Context contexto) {
        locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
    }

    // Hay posicion si el GPS o la red estan activos
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Ultima posicion del GPS; si no la hay, la de la red
    public Location getLocation() {
        Location location = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
