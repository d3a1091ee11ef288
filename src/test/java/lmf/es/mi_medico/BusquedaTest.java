/*
 * Robolectric tests drive the search screen end to end. Each one picks a type, presses Search,
 * waits for the progress dialog to close, then reads the rows from the list tab and the markers
 * from the map. The device geocoder is shadowed, so tests set its reply and can check which thread
 * called it. Each test starts from the tab activity with GPS at one fixed point and no country.
 * Other tests pick a custom origin on the origin screen, or open a result's detail screen to check
 * its call and directions intents.
 */
package lmf.es.mi_medico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BusquedaTest.GeocoderDelDispositivo.class)
public class BusquedaTest {

    // El geocoder del dispositivo: responde el pais que la prueba le da, o nada, y anota el hilo
    @Implements(Geocoder.class)
    public static class GeocoderDelDispositivo {
        /**
         * These fields are static so a test can set them before the app asks. A null country makes
         * the lookup return an empty list.
         */
        static String pais;
        static boolean enElHiloPrincipal;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Records whether the lookup ran on the main looper, so a test can assert that it ran
            // in the background.
            enElHiloPrincipal = Looper.myLooper() == Looper.getMainLooper();
            if (pais == null) return Collections.emptyList();
            Address address = new Address(Locale.ROOT);
            address.setCountryCode(pais);
            return Collections.singletonList(address);
        }
    }

    ActivityController<TabMain> controlador;
    TabMain tabs;

    // Desde TabMain, con el GPS en la Puerta del Sol
    @Before
    public void abrirBusqueda() {
        // Static state outlives each test, so the country is reset here.
        GeocoderDelDispositivo.pais = null;
        Pruebas.posicionGps(40.4168, -3.7038);
        // setup() takes the activity through create, start and resume, so the tab fragments
        // register on the bus before any click.
        controlador = Robolectric.buildActivity(TabMain.class).setup().visible();
        tabs = controlador.get();
    }

    // Las pestañas dejan el bus al cerrarse
    @After
    public void cerrar() {
        // The bus is a single static instance. Destroying the activity unregisters the map tab, so
        // it cannot receive events from a later test.
        controlador.pause().stop().destroy();
    }

    private Tab2_Lista lista() {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 1 finds the list tab.
        return (Tab2_Lista) tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    }

    // Elige el tipo, pulsa Buscar y espera a que se cierre el dialogo; devuelve las filas
    @SuppressWarnings("unchecked")
    private List<HashMap<String, String>> buscar(int tipo) {
        ((Spinner) tabs.findViewById(R.id.spr_place_type)).setSelection(tipo);
        // The dialog must still be showing right after the click, which shows that the search is
        // asynchronous. The wait then ends when the task closes it.
        tabs.findViewById(R.id.btn_find).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Pruebas.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<HashMap<String, String>> filas = new ArrayList<HashMap<String, String>>();
        ListAdapter adapter = lista().getListAdapter();
        // Each adapter item is one row map as built from the search results.
        for (int i = 0; i < adapter.getCount(); i++) filas.add((HashMap<String, String>) adapter.getItem(i));
        return filas;
    }

    private static List<String> nombres(List<HashMap<String, String>> filas) {
        List<String> nombres = new ArrayList<String>();
        // Each row becomes "name distance", so one assertion checks both order and distances.
        for (HashMap<String, String> fila : filas) nombres.add(fila.get("nombre") + " " + fila.get("distancia"));
        return nombres;
    }

    @Test
    public void buscarCercaDeMiPosicionListaLosLugaresDelTipoDelMasCercanoAlMasLejano() {
        // Spinner index 0 selects the first place type.
        List<HashMap<String, String>> filas = buscar(0);

        // After a search both the action bar and the pager switch to the list tab.
        assertEquals(1, tabs.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(1, tabs.mPager.getCurrentItem());
        assertEquals(List.of("Centro Médico Sol 133 m", "Consulta Dra. García 310 m"), nombres(filas));
        List<Marker> marcadores = Pruebas.mapa(tabs).getMarkers();
        assertEquals(2, marcadores.size());
        // Markers follow the order of the reply, not the sorted list, so the first marker is the
        // place listed second.
        assertEquals("Consulta Dra. García", marcadores.get(0).getTitle());
        assertEquals("Calle de Atocha 20, Madrid", marcadores.get(0).getSnippet());
    }

    @Test
    public void sinLugaresCercaElDialogoSeCierraYLaListaQuedaVacia() {
        // Type index 4 finds no places, so the list is empty and the map has no markers left.
        assertTrue(buscar(4).isEmpty());
        assertTrue(Pruebas.mapa(tabs).getMarkers().isEmpty());
    }

    @Test
    public void buscarDesdeUnPuntoElegidoEnElMapaListaLosLugaresCercaDeEse() {
        // r2 starts the origin picker; its intent is reused to build that screen.
        tabs.findViewById(R.id.r2).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        BuscarOrigen origen = Robolectric.buildActivity(BuscarOrigen.class, intent).setup().visible().get();
        // The country is set before the tap so the lookup answers MX.
        GeocoderDelDispositivo.pais = "MX";
        Pruebas.mapa(origen).performMapClick(new LatLng(19.4326, -99.1332));

        // El geocoder consulta la red: no bloquea el hilo principal
        Pruebas.esperar(() -> "es".equals(Pruebas.datos().getString("idioma", null)));
        assertFalse(GeocoderDelDispositivo.enElHiloPrincipal);
        Marker marcador = Pruebas.mapa(origen).getMarkers().get(0);
        assertEquals(origen.getString(R.string.buscar_origen), marcador.getTitle());
        // Tapping the marker's info window must close the picker.
        Pruebas.mapa(origen).performInfoWindowClick(marcador);
        assertTrue(origen.isFinishing());

        // The next search uses the chosen point, so only a place near it is listed.
        assertEquals(List.of("Consultorio Médico Zócalo 217 m"), nombres(buscar(0)));
    }

    @Test
    public void pulsarUnaFilaAbreSusDetallesConLlamadaYComoLlegar() {
        buscar(0);
        ListView lista = lista().getListView();
        // A row view is built from the adapter because performItemClick needs one.
        View fila = lista.getAdapter().getView(0, null, lista);
        lista.performItemClick(fila, 0, 0);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // The detail intent carries the origin of the last search, which is the GPS point set in
        // abrirBusqueda.
        assertEquals("40.4168,-3.7038", intent.getStringExtra("punto_origen"));
        Tab3_Mapa_Detalle detalle = Robolectric.buildActivity(Tab3_Mapa_Detalle.class, intent).setup().visible().get();
        WebView web = (WebView) detalle.findViewById(R.id.webview);
        // The page URL is loaded only after the detail request finishes, hence the wait.
        Pruebas.esperar(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://server.example/lugares/centro-medico-sol", shadowOf(web).getLastLoadedUrl());

        detalle.findViewById(R.id.button2).performClick();
        Intent llamada = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // Call opens the dialer with tel: and the place's international number.
        assertEquals("tel:+34 913 000 001", llamada.getDataString());
        detalle.findViewById(R.id.button3).performClick();
        // Directions go from the search origin to the coordinates returned in the details reply.
        assertEquals("http://maps.google.com/maps?saddr=40.4168,-3.7038&daddr=40.418,-3.7038",
                shadowOf(detalle).getNextStartedActivity().getDataString());
    }

    @Test
    public void unaReferenciaDesconocidaTerminaEnErrorDelServicio() {
        // The detail screen is started directly, with a reference the service does not know.
        Intent intent = new Intent(tabs, Tab3_Mapa_Detalle.class)
                .putExtra("reference", "desconocida").putExtra("punto_origen", "40.4168,-3.7038");
        Tab3_Mapa_Detalle detalle = Robolectric.buildActivity(Tab3_Mapa_Detalle.class, intent).setup().get();
        Pruebas.esperar(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(detalle.getString(R.string.tab_main_apiError), ShadowToast.getTextOfLatestToast());
        // No page loads and the screen stays open; only a toast reports the service error.
        assertNull(shadowOf((WebView) detalle.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(detalle.isFinishing());
    }
}
