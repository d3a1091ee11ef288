/*
 * Robolectric tests for Main cover four areas: the startup license check, skipping that check
 * without a network, logout clearing stored data, and the author page opening in Lmf_Webview. In
 * these tests the license is always refused, so Search and Add start nothing. arrancar returns
 * only once the progress dialog logeando, if one was created, has closed.
 */
package lmf.es.mi_medico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import lmf.es.mi_medico.login.LoginMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Main arrancar() {
        Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
        // logeando stays null when no check runs, as with no connection, so the wait accepts
        // either state.
        Pruebas.esperar(() -> main.logeando == null || !main.logeando.isShowing());
        return main;
    }

    // La licencia se rechaza al arrancar, y Buscar y Añadir la reintentan sin abrir nada
    @Test
    public void laLicenciaSeRechazaYBuscarYAnadirNoAbrenNada() {
        Main main = arrancar();
        assertEquals(main.getString(R.string.main_sin_logear), ((TextView) main.findViewById(R.id.user)).getText().toString());
        assertEquals(main.getString(R.string.main_no_activo), ShadowToast.getTextOfLatestToast());

        for (int boton : new int[] {R.id.buscar, R.id.addlugar}) {
            // The toast count is taken before each click, so the wait needs a new toast and not
            // the startup one.
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(boton).performClick();
            // Each button runs the check again, showing the dialog. The test waits for a new toast
            // and for the dialog to close.
            Pruebas.esperar(() -> ShadowToast.shownToastCount() > toasts && !main.logeando.isShowing());
            assertEquals(main.getString(R.string.main_no_activo), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void sinConexionNoSeCompruebaLaLicencia() {
        // The network is cut before Main starts; otherwise the check would already have run.
        Pruebas.sinConexion();
        Main main = arrancar();
        assertNull(main.logeando);
        assertEquals(main.getString(R.string.str_no_conexion_internet), ShadowToast.getTextOfLatestToast());
    }

    // Cerrar sesion borra el usuario y sus lugares guardados
    @Test
    public void cerrarSesionBorraUsuarioYMarcadores() {
        SharedPreferences datos = Pruebas.datos();
        // commit writes synchronously, so Main reads the user when it starts.
        datos.edit().putString("usuario", "ana").putString("markers", "{\"markers\":[]}").commit();
        Main main = arrancar();
        TextView user = (TextView) main.findViewById(R.id.user);
        assertEquals(main.getString(R.string.main_logeado_como) + "ana", user.getText().toString());

        main.findViewById(R.id.main_logout).performClick();

        assertEquals(main.getString(R.string.main_sin_logear), user.getText().toString());
        assertNull(datos.getString("usuario", null));
        // Logout removes both keys, not just the user.
        assertNull(datos.getString("markers", null));
        main.findViewById(R.id.main_login).performClick();
        // Once logged out, the login button opens LoginMain again.
        assertEquals(LoginMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // La pagina del autor se abre en un WebView
    @Test
    public void laPaginaWebSeCargaEnElWebView() {
        Main main = arrancar();
        main.findViewById(R.id.main_lmf).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Lmf_Webview web = Robolectric.buildActivity(Lmf_Webview.class, intent).setup().get();
        // Lmf_Webview sets the WebView as its whole content, so it is the first child of
        // android.R.id.content.
        WebView vista = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(web.getString(R.string.lmf_url), shadowOf(vista).getLastLoadedUrl());
    }

    @Test
    public void sinConexionLaPaginaWebNoSeAbre() {
        Main main = arrancar();
        // The network is cut after startup, so only the web page button is affected; it shows the
        // no-connection toast and starts nothing.
        Pruebas.sinConexion();
        main.findViewById(R.id.main_lmf).performClick();
        assertEquals(main.getString(R.string.str_no_conexion_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
