package lmf.es.mi_medico.addplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import lmf.es.mi_medico.Httppostaux;
import lmf.es.mi_medico.Pruebas;
import lmf.es.mi_medico.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddLugarTest {

    // Cada prueba empieza como la app recien abierta, con el GPS en la Puerta del Sol
    @Before
    public void preparar() {
        AddMain.uno = false;
        AddMain.soloUno = false;
        Pruebas.posicionGps(40.4168, -3.7038);
    }

    private static void iniciarSesion(String usuario) {
        Pruebas.registrar(usuario, "clave");
        Pruebas.datos().edit().putString("usuario", usuario).commit();
    }

    // Un lugar que el usuario ya envio al servicio
    private static void enviarLugar(String usuario, String nombre) {
        ArrayList<NameValuePair> lugar = new ArrayList<NameValuePair>();
        for (String[] par : new String[][] {{"usuario", usuario}, {"nombre", nombre}, {"direccion", "Calle Luna 3"},
                {"categoria", "clinica"}, {"telefono", "910000000"}, {"web", "http://clinica.example"}, {"lat", "40.42"}, {"lng", "-3.70"}}) {
            lugar.add(new BasicNameValuePair(par[0], par[1]));
        }
        new Httppostaux().getserverdata(lugar, "http://server.example/android/Mi_Medico/addmarker.php");
    }

    // AddMain abierta y con sus lugares ya pintados
    private static AddMain abrirAddMain() {
        AddMain addMain = Robolectric.buildActivity(AddMain.class).setup().visible().get();
        Pruebas.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        return addMain;
    }

    private static List<String> iconos(GoogleMap mapa) {
        List<String> iconos = new ArrayList<String>();
        for (Marker m : mapa.getMarkers()) iconos.add(m.getTitle() + ":" + m.getIcon().getResourceId());
        return iconos;
    }

    private static void rellenar(Dialog dialogo, int id, String texto) {
        ((EditText) dialogo.findViewById(id)).setText(texto);
    }

    @Test
    public void misLugaresSeLeenDelServicioConSuEstadoYSeGuardan() {
        iniciarSesion("marta");
        enviarLugar("marta", "Clínica Marta");

        AddMain addMain = abrirAddMain();

        Marker marcador = Pruebas.mapa(addMain).getMarkers().get(0);
        assertEquals("Clínica Marta", marcador.getTitle());
        assertEquals("Calle Luna 3\n910000000\nhttp://clinica.example\n" + addMain.getString(R.string.add_lugar_main_enviado),
                marcador.getSnippet());
        assertEquals(R.drawable.add_enviado, marcador.getIcon().getResourceId());
        assertTrue(Pruebas.datos().getString("markers", "").contains("Clínica Marta"));
    }

    @Test
    public void unFalloDeRedNoSeGuardaYSinPosicionDelGpsLosLugaresSePintan() {
        iniciarSesion("rosa");
        enviarLugar("rosa", "Clínica Rosa");
        // El GPS activo pero aun sin posicion
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);

        // La red falla: las conexiones van a un proxy que no existe
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        AddMain sinRed;
        try {
            sinRed = abrirAddMain();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(Pruebas.mapa(sinRed).getMarkers().isEmpty());
        assertNull(Pruebas.datos().getString("markers", null));

        // La vez siguiente se vuelven a leer
        assertEquals("Clínica Rosa", Pruebas.mapa(abrirAddMain()).getMarkers().get(0).getTitle());
    }

    @Test
    public void losLugaresGuardadosSePintanPorEstadoYElMenuLosVuelveALeer() {
        iniciarSesion("jorge");
        Pruebas.datos().edit().putString("markers", "{\"markers\":["
                + "{\"nombre\":\"Aceptado\",\"direccion\":\"a\",\"telefono\":\"1\",\"web\":\"w\",\"tipo\":\"clinica\",\"estado\":\"1\",\"lat\":\"40.41\",\"lng\":\"-3.70\"},"
                + "{\"nombre\":\"Rechazado\",\"direccion\":\"b\",\"telefono\":\"2\",\"web\":\"w\",\"tipo\":\"clinica\",\"estado\":\"2\",\"lat\":\"40.42\",\"lng\":\"-3.71\"}]}").commit();

        AddMain addMain = abrirAddMain();
        assertEquals(List.of("Aceptado:" + R.drawable.add_aceptado, "Rechazado:" + R.drawable.add_rechazado), iconos(Pruebas.mapa(addMain)));

        // jorge no ha enviado nada al servicio
        shadowOf(addMain).clickMenuItem(R.id.addtodos);
        Pruebas.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Pruebas.mapa(addMain).getMarkers().isEmpty());
        assertEquals("{\"markers\":[]}", Pruebas.datos().getString("markers", null));
    }

    @Test
    public void sinSesionOSinConexionAddMainSeCierra() {
        AddMain addMain = Robolectric.buildActivity(AddMain.class).setup().get();
        assertTrue(ShadowToast.showedToast(addMain.getString(R.string.str_no_logeado)));
        assertTrue(addMain.isFinishing());

        iniciarSesion("olga");
        Pruebas.sinConexion();
        addMain = Robolectric.buildActivity(AddMain.class).setup().get();
        assertEquals(addMain.getString(R.string.str_no_conexion_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(addMain.isFinishing());
    }

    // Toca el mapa en modo añadir y la ventana del marcador: abre AddLugar
    private static AddLugar abrirAddLugar(AddMain addMain) {
        shadowOf(addMain).clickMenuItem(R.id.addlugar);
        GoogleMap mapa = Pruebas.mapa(addMain);
        mapa.performMapClick(new LatLng(40.4200, -3.7000));
        Marker marcador = mapa.getMarkers().get(0);
        assertEquals(R.drawable.add_marker, marcador.getIcon().getResourceId());
        mapa.performInfoWindowClick(marcador);
        Intent intent = shadowOf(addMain).getNextStartedActivity();
        return Robolectric.buildActivity(AddLugar.class, intent).setup().get();
    }

    @Test
    public void enviarUnLugarNuevoLoGuardaYLoPintaComoEnviado() {
        iniciarSesion("elena");
        // Una AddMain que el usuario ya cerro no recibe el lugar nuevo
        ActivityController<AddMain> cerrada = Robolectric.buildActivity(AddMain.class).setup();
        Pruebas.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        GoogleMap mapaCerrado = Pruebas.mapa(cerrada.get());
        cerrada.pause().stop().destroy();
        AddMain addMain = abrirAddMain();
        AddLugar addLugar = abrirAddLugar(addMain);
        Dialog formulario = ShadowDialog.getLatestDialog();
        assertEquals("40.42", ((TextView) formulario.findViewById(R.id.lat)).getText().toString());
        assertEquals("-3.7", ((TextView) formulario.findViewById(R.id.lon)).getText().toString());

        rellenar(formulario, R.id.place_nombre, "Consulta Elena");
        String aviso = Pruebas.esperarToast(() -> formulario.findViewById(R.id.btn_ok).performClick());
        assertEquals(addLugar.getString(R.string.add_lugar_campos_vacios), aviso);

        rellenar(formulario, R.id.place_direccion, "Calle Sol 1");
        rellenar(formulario, R.id.place_telefono, "915555555");
        rellenar(formulario, R.id.place_web, "http://elena.example");
        formulario.findViewById(R.id.btn_ok).performClick();
        AddLugarResum resumen = Robolectric.buildActivity(AddLugarResum.class, shadowOf(addLugar).getNextStartedActivity()).setup().get();
        Dialog envio = ShadowDialog.getLatestDialog();
        assertEquals("Consulta Elena", ((TextView) envio.findViewById(R.id.place_nombre1)).getText().toString());
        assertEquals("especialista", ((TextView) envio.findViewById(R.id.place_tipo1)).getText().toString());

        aviso = Pruebas.esperarToast(() -> envio.findViewById(R.id.btn_ok).performClick());
        assertEquals(addMain.getString(R.string.add_lugar_resum_result1), aviso);
        assertTrue(addLugar.isFinishing());
        assertTrue(resumen.isFinishing());
        Pruebas.esperar(() -> !iconos(Pruebas.mapa(addMain)).get(0).startsWith(addMain.getString(R.string.add_lugar_add_lugar)));
        assertEquals(List.of("Consulta Elena:" + R.drawable.add_enviado), iconos(Pruebas.mapa(addMain)));
        assertTrue(mapaCerrado.getMarkers().isEmpty());
    }

    @Test
    public void sinConexionAlAceptarElResumenNoSeEnviaNada() {
        iniciarSesion("sara");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLugarResum.class).putExtra("nombre", "X")
                .putExtra("direccion", "d").putExtra("tipo", "clinica").putExtra("telefono", "1").putExtra("lat", "40.4").putExtra("lng", "-3.7");
        AddLugarResum resumen = Robolectric.buildActivity(AddLugarResum.class, intent).setup().get();
        Dialog envio = ShadowDialog.getLatestDialog();
        Pruebas.sinConexion();
        String aviso = Pruebas.esperarToast(() -> envio.findViewById(R.id.btn_ok).performClick());
        assertEquals(resumen.getString(R.string.str_no_conexion_internet), aviso);
        assertTrue(resumen.isFinishing());
        // Ni dialogo de envio ni subida
        assertSame(envio, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelarEnCualquierFormularioVuelveAAddMain() {
        iniciarSesion("ivan");
        AddMain addMain = abrirAddMain();
        AddLugar addLugar = abrirAddLugar(addMain);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(addMain.getString(R.string.add_lugar_cancelado), ShadowToast.getTextOfLatestToast());
        assertEquals(AddMain.class.getName(), shadowOf(addLugar).getNextStartedActivity().getComponent().getClassName());
        assertTrue(addLugar.isFinishing());

        Intent intent = new Intent(addLugar, AddLugarResum.class).putExtra("nombre", "X").putExtra("tipo", "clinica");
        AddLugarResum resumen = Robolectric.buildActivity(AddLugarResum.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(AddMain.class.getName(), shadowOf(resumen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(resumen.isFinishing());
    }
}
