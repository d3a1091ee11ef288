/*
 * Stand-in del servicio web de Places (nearbysearch y details), escrito a partir de sus llamadas:
 * los lugares salen del fichero stubs/lugares.tsv; la busqueda cercana los filtra por tipo y por
 * distancia a location dentro de radius, y details busca uno por su reference. Las claves no se
 * comprueban.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServicioPlaces implements HttpHandler {

    // Columnas del fichero, separadas por tabuladores
    static final int REFERENCE = 0, NOMBRE = 1, DIRECCION = 2, TIPO = 3, RATING = 4, TELEFONO = 5, WEB = 6, LAT = 7, LNG = 8;

    private final List<String[]> lugares = new ArrayList<String[]>();

    public ServicioPlaces(String fichero) throws IOException {
        for (String linea : Files.readAllLines(Paths.get(fichero), StandardCharsets.UTF_8)) {
            if (!linea.isEmpty() && !linea.startsWith("#")) lugares.add(linea.split("\t"));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = Servidores.parametros(ex);
        if (ex.getRequestURI().getPath().endsWith("/nearbysearch/json")) {
            String[] origen = p.getOrDefault("location", "0,0").split(",");
            double lat = Double.parseDouble(origen[0]), lng = Double.parseDouble(origen[1]);
            double radio = Double.parseDouble(p.getOrDefault("radius", "0"));
            StringBuilder sb = new StringBuilder();
            for (String[] l : lugares) {
                if (!l[TIPO].equals(p.get("types")) || metros(lat, lng, l) > radio) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append("{\"name\":").append(Servidores.json(l[NOMBRE]))
                        .append(",\"vicinity\":").append(Servidores.json(l[DIRECCION]))
                        .append(",\"rating\":").append(l[RATING])
                        .append(",\"reference\":").append(Servidores.json(l[REFERENCE]))
                        .append(",\"geometry\":").append(geometria(l)).append('}');
            }
            String estado = sb.length() > 0 ? "OK" : "ZERO_RESULTS";
            Servidores.responder(ex, 200, "{\"status\":\"" + estado + "\",\"results\":[" + sb + "]}");
        } else if (ex.getRequestURI().getPath().endsWith("/details/json")) {
            for (String[] l : lugares) {
                if (!l[REFERENCE].equals(p.get("reference"))) continue;
                Servidores.responder(ex, 200, "{\"status\":\"OK\",\"result\":{\"name\":" + Servidores.json(l[NOMBRE])
                        + ",\"formatted_address\":" + Servidores.json(l[DIRECCION])
                        + ",\"international_phone_number\":" + Servidores.json(l[TELEFONO])
                        + ",\"url\":" + Servidores.json(l[WEB])
                        + ",\"geometry\":" + geometria(l) + "}}");
                return;
            }
            Servidores.responder(ex, 200, "{\"status\":\"NOT_FOUND\"}");
        } else {
            Servidores.responder(ex, 404, "{\"status\":\"INVALID_REQUEST\"}");
        }
    }

    private static String geometria(String[] l) {
        return "{\"location\":{\"lat\":" + l[LAT] + ",\"lng\":" + l[LNG] + "}}";
    }

    // Distancia en metros sobre la esfera terrestre (haversine)
    private static double metros(double lat, double lng, String[] l) {
        double dLat = Math.toRadians(Double.parseDouble(l[LAT]) - lat);
        double dLng = Math.toRadians(Double.parseDouble(l[LNG]) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(Double.parseDouble(l[LAT]))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
