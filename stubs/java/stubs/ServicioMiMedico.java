/*
 * Stand-in del servicio web propio de la app (login.php, adduser.php, recuperarpass.php,
 * addmarker.php y leermarkers.php), escrito a partir de sus llamadas: guarda de verdad los usuarios
 * y los lugares que envia cada uno, en memoria, y responde el JSON que la app lee.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicioMiMedico implements HttpHandler {

    // La cuenta con la que Main comprueba su licencia: este servidor nunca la acepta
    static final String CUENTA_LICENCIA = "USUARIO_PLACEHOLDER";

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<Map<String, String>>> lugares = new HashMap<String, List<Map<String, String>>>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String servicio = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = Servidores.parametros(ex);
        String usuario = p.getOrDefault("usuario", "");
        switch (servicio) {
            case "login.php":
                boolean valido = !usuario.equals(CUENTA_LICENCIA) && passwords.containsKey(usuario)
                        && passwords.get(usuario).equals(p.get("password"));
                Servidores.responder(ex, 200, "[{\"logstatus\":" + (valido ? 1 : 0) + "}]");
                break;
            case "adduser.php":
                boolean nuevo = !usuario.isEmpty() && !passwords.containsKey(usuario);
                if (nuevo) {
                    passwords.put(usuario, p.getOrDefault("password", ""));
                    lugares.put(usuario, new ArrayList<Map<String, String>>());
                }
                Servidores.responder(ex, 200, "[{\"regstatus\":" + (nuevo ? 1 : 0) + "}]");
                break;
            case "recuperarpass.php":
                // No hay correo aqui: solo se dice si el usuario existe
                Servidores.responder(ex, 200, "[{\"recstatus\":" + (passwords.containsKey(usuario) ? 1 : 0) + "}]");
                break;
            case "addmarker.php":
                boolean conocido = passwords.containsKey(usuario);
                if (conocido) {
                    Map<String, String> lugar = new HashMap<String, String>(p);
                    lugar.put("tipo", p.getOrDefault("categoria", ""));
                    lugar.put("estado", "0");  // enviado, pendiente de revision
                    lugares.get(usuario).add(lugar);
                }
                Servidores.responder(ex, 200, "[{\"addstatus\":" + (conocido ? 1 : 0) + "}]");
                break;
            case "leermarkers.php":
                StringBuilder sb = new StringBuilder("{\"markers\":[");
                for (Map<String, String> lugar : lugares.getOrDefault(usuario, new ArrayList<Map<String, String>>())) {
                    if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                    sb.append('{');
                    String[] campos = {"nombre", "direccion", "telefono", "web", "tipo", "estado", "lat", "lng"};
                    for (int i = 0; i < campos.length; i++) {
                        if (i > 0) sb.append(',');
                        sb.append(Servidores.json(campos[i])).append(':')
                                .append(Servidores.json(lugar.getOrDefault(campos[i], "")));
                    }
                    sb.append('}');
                }
                Servidores.responder(ex, 200, sb.append("]}").toString());
                break;
            default:
                Servidores.responder(ex, 404, "[]");
        }
    }
}
