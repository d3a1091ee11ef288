package lmf.es.mi_medico;

import com.squareup.otto.Bus;

/**
 * El unico Bus de Otto de la app: las pestañas y las pantallas se envian por el sus eventos.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
