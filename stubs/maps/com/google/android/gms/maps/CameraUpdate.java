/*
 * Stand-in de Google Maps para Android: un movimiento de camara; el zoom no se guarda.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
