package lmf.es.mi_medico;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Ayudas de las pruebas: esperar a las AsyncTask y quitar la conexion.
 */
public final class Pruebas {

    // Deja correr el hilo principal hasta que se cumpla la condicion (10 s como mucho)
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("la condicion no se cumplio a tiempo");
    }

    // Hace la accion y espera al toast que la sigue; devuelve su texto
    public static String esperarToast(Runnable accion) {
        int antes = ShadowToast.shownToastCount();
        accion.run();
        esperar(() -> ShadowToast.shownToastCount() > antes);
        return ShadowToast.getTextOfLatestToast();
    }

    // El GPS activo, con su ultima posicion en (lat, lng)
    public static void posicionGps(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // Todas las redes desconectadas
    public static void sinConexion() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    // Las preferencias "Datos" de la app
    public static SharedPreferences datos() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Datos", Context.MODE_PRIVATE);
    }

    private Pruebas() {
    }
}
