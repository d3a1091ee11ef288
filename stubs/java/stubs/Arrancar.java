/*
 * Arranque de la app, no una prueba: Robolectric (el host) lanza Main con los servidores de stubs/
 * levantados, espera a la comprobacion de la licencia y muestra lo que ve el usuario: la cabecera,
 * los botones y el ultimo aviso; la pantalla queda dibujada en target/main.png.
 * Uso: mvn -q test -Dtest=Arrancar -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import lmf.es.mi_medico.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arrancar {

    @Test
    public void main() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
        long fin = System.currentTimeMillis() + 10000;
        while (main.logeando != null && main.logeando.isShowing() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ViewGroup pantalla = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < pantalla.getChildCount(); i++) {
            System.out.println("[Mi Médico] " + ((TextView) pantalla.getChildAt(i)).getText());
        }
        System.out.println("[Mi Médico] aviso: " + ShadowToast.getTextOfLatestToast());

        View decor = main.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagen));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[Mi Médico] pantalla: target/main.png");
    }
}
