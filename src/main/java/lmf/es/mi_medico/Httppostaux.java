/*
 * Posts a list of name–value pairs to a URL as a UTF-8 form body and parses the whole reply as one
 * JSON array. Any exception along the way is logged and turns into a null result.
 */
package lmf.es.mi_medico;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * Cliente http de los servicios php: envia los parametros como formulario por POST
 * y devuelve la respuesta como JSONArray.
 */
public class Httppostaux {

    // null si falla la conexion o la respuesta no es un JSONArray
    public JSONArray getserverdata(ArrayList<NameValuePair> parameters, String urlwebserver) {
        try {
            StringBuilder formulario = new StringBuilder();
            for (NameValuePair par : parameters) {
                // Each pair becomes name=value, with both parts URL-encoded and the pairs joined
                // by '&'. For example, (usuario, ana) and (password, a b) give
                // usuario=ana&password=a+b.
                if (formulario.length() > 0) formulario.append('&');
                formulario.append(URLEncoder.encode(par.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(par.getValue(), "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(urlwebserver).openConnection();
            con.setRequestMethod("POST");
            // Output must be enabled before getOutputStream is called; that call is what sends the
            // form as the request body.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(formulario.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // body as a single token. An empty body fails to parse and the method returns null.
            Scanner respuesta = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
            String texto = respuesta.hasNext() ? respuesta.next() : "";
            respuesta.close();
            con.disconnect();
            return new JSONArray(texto);
        } catch (Exception e) {
            Log.e("log_tag", "Error en getserverdata " + e.toString());
            return null;
        }
    }
}
