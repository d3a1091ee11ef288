package lmf.es.mi_medico;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Ayudas de las pruebas: esperar a las AsyncTask, preparar el dispositivo y el servicio web.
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

    // Un usuario dado de alta en el servicio web, por el cliente http de la app
    public static void registrar(String usuario, String password) {
        ArrayList<NameValuePair> datos = new ArrayList<NameValuePair>();
        datos.add(new BasicNameValuePair("usuario", usuario));
        datos.add(new BasicNameValuePair("password", password));
        datos.add(new BasicNameValuePair("email", usuario + "@correo.example"));
        new Httppostaux().getserverdata(datos, "http://server.example/android/Mi_Medico/adduser.php");
    }

    // El mapa (stand-in) de una pantalla
    public static GoogleMap mapa(FragmentActivity pantalla) {
        return ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    // Las preferencias "Datos" de la app
    public static SharedPreferences datos() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Datos", Context.MODE_PRIVATE);
    }

    private Pruebas() {
    }
}
