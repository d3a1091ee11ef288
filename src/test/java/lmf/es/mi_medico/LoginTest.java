/*
 * Robolectric tests for login, sign-up and password recovery. Each test starts Main, waits for its
 * startup license check to end, then opens LoginMain from Main's login button. Users are created
 * beforehand through Pruebas.registrar, which uses the app's own http client. Outcomes are read
 * from the toast text, the stored usuario preference, Main's user label and whether the screens
 * are finishing.
 */
package lmf.es.mi_medico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import lmf.es.mi_medico.login.LoginMain;
import lmf.es.mi_medico.login.Login_Error;
import lmf.es.mi_medico.login.Login_RecuperaPass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    Main main;
    LoginMain login;

    // Main arranca (su licencia se rechaza) y su boton abre LoginMain
    @Before
    public void abrirLogin() {
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
        // The login button is used only after the progress dialog logeando has closed.
        Pruebas.esperar(() -> !main.logeando.isShowing());
        main.findViewById(R.id.main_login).performClick();
        // LoginMain is built from the intent Main actually started, so it opens the way a user
        // would reach it.
        login = Robolectric.buildActivity(LoginMain.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T abrir(int id, Class<T> pantalla) {
        login.findViewById(id).performClick();
        // Clicks a button on LoginMain and builds the screen that the click started.
        return Robolectric.buildActivity(pantalla, shadowOf(login).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void iniciarSesionGuardaElUsuarioYCierraLaPantalla() {
        Pruebas.registrar("lucia", "secreta");
        escribir(login, R.id.edusuario, "lucia");
        escribir(login, R.id.edpassword, "secreta");
        // esperarToast returns once a new toast appears, which marks the end of the background
        // login.
        Pruebas.esperarToast(() -> login.findViewById(R.id.login).performClick());

        assertEquals("lucia", Pruebas.datos().getString("usuario", null));
        // Main, still open underneath, already shows the logged-in name.
        assertEquals(main.getString(R.string.main_logeado_como) + "lucia", texto(main, R.id.user));
        assertTrue(login.isFinishing());
        // Ya con sesion, el boton de Main no abre otra vez LoginMain
        String aviso = Pruebas.esperarToast(() -> main.findViewById(R.id.main_login).performClick());
        assertEquals(main.getString(R.string.main_logeado_si) + "lucia", aviso);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void iniciarSesionConCampoVacioOPasswordMalaNoEntra() throws Exception {
        escribir(login, R.id.edusuario, "lucia");
        // Only the user field is filled, so the empty-fields toast appears.
        String aviso = Pruebas.esperarToast(() -> login.findViewById(R.id.login).performClick());
        assertEquals(main.getString(R.string.add_lugar_campos_vacios), aviso);

        Pruebas.registrar("mario", "buena");
        escribir(login, R.id.edusuario, "mario");
        escribir(login, R.id.edpassword, "mala");
        aviso = Pruebas.esperarToast(() -> login.findViewById(R.id.login).performClick());
        assertEquals("Usuario o Password Incorrecto.", aviso);
        // After a wrong password both fields are cleared and no user is stored.
        assertEquals("", texto(login, R.id.edusuario));
        assertEquals("", texto(login, R.id.edpassword));
        assertNull(Pruebas.datos().getString("usuario", null));
        assertFalse(login.isFinishing());

        // Una respuesta sin logstatus tampoco da la sesion por buena
        Field url = LoginMain.class.getDeclaredField("URL_connect");
        url.setAccessible(true);
        url.set(login, "https://server.example/android/Mi_Medico/recuperarpass.php");
        escribir(login, R.id.edusuario, "mario");
        escribir(login, R.id.edpassword, "buena");
        aviso = Pruebas.esperarToast(() -> login.findViewById(R.id.login).performClick());
        assertEquals("Usuario o Password Incorrecto.", aviso);
        assertNull(Pruebas.datos().getString("usuario", null));
    }

    @Test
    public void registrarseDaDeAltaEInicialaSesion() {
        Login_Error registro = abrir(R.id.registrarse, Login_Error.class);
        escribir(registro, R.id.edusuario, "nuria");
        escribir(registro, R.id.edpassword, "clave");
        escribir(registro, R.id.email, "nuria@correo.example");
        String aviso = Pruebas.esperarToast(() -> registro.findViewById(R.id.registrar).performClick());

        // A successful sign-up logs the user in at once and closes both screens.
        assertEquals(main.getString(R.string.login_error_result1), aviso);
        assertEquals("nuria", Pruebas.datos().getString("usuario", null));
        assertEquals(main.getString(R.string.main_logeado_como) + "nuria", texto(main, R.id.user));
        assertTrue(login.isFinishing());
        assertTrue(registro.isFinishing());
    }

    @Test
    public void registrarseConCampoVacioOUsuarioExistenteNoDaDeAlta() {
        Login_Error registro = abrir(R.id.registrarse, Login_Error.class);
        escribir(registro, R.id.edusuario, "pablo");
        String aviso = Pruebas.esperarToast(() -> registro.findViewById(R.id.registrar).performClick());
        assertEquals(main.getString(R.string.add_lugar_campos_vacios), aviso);

        // The name is registered beforehand, so signing up with it again is refused with the
        // result0 toast.
        Pruebas.registrar("pablo", "uno");
        escribir(registro, R.id.edpassword, "dos");
        aviso = Pruebas.esperarToast(() -> registro.findViewById(R.id.registrar).performClick());
        assertEquals(main.getString(R.string.login_error_result0), aviso);
        // The refusal clears both fields and keeps the screen open.
        assertEquals("", texto(registro, R.id.edusuario));
        assertEquals("", texto(registro, R.id.edpassword));
        assertNull(Pruebas.datos().getString("usuario", null));
        assertFalse(registro.isFinishing());
    }

    @Test
    public void recuperarPasswordDeUnUsuarioConocidoCierraAmbasPantallas() {
        Pruebas.registrar("rosa", "olvidada");
        Login_RecuperaPass recuperar = abrir(R.id.recuperar_passw, Login_RecuperaPass.class);
        escribir(recuperar, R.id.edusuario, "rosa");
        String aviso = Pruebas.esperarToast(() -> recuperar.findViewById(R.id.recuperar_pass).performClick());

        // For a known user, the sent toast appears and both LoginMain and the recovery screen
        // finish.
        assertEquals(main.getString(R.string.login_pass_pass_enviada), aviso);
        assertTrue(login.isFinishing());
        assertTrue(recuperar.isFinishing());
    }

    @Test
    public void recuperarPasswordConCampoVacioOUsuarioDesconocidoAvisa() {
        Login_RecuperaPass recuperar = abrir(R.id.recuperar_passw, Login_RecuperaPass.class);
        String aviso = Pruebas.esperarToast(() -> recuperar.findViewById(R.id.recuperar_pass).performClick());
        assertEquals(main.getString(R.string.add_lugar_campos_vacios), aviso);

        escribir(recuperar, R.id.edusuario, "nadie");
        aviso = Pruebas.esperarToast(() -> recuperar.findViewById(R.id.recuperar_pass).performClick());
        // An unknown user clears the field and keeps the screen open.
        assertEquals(main.getString(R.string.login_pass_no_registrado), aviso);
        assertEquals("", texto(recuperar, R.id.edusuario));
        assertFalse(recuperar.isFinishing());
    }
}
