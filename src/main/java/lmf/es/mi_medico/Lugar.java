/*
 * Holds one search result as plain strings. Results sort nearest first by their distance string,
 * which is parsed as an integer number of metres.
 */
package lmf.es.mi_medico;

/**
 * Un lugar de la lista de resultados; se ordenan del mas cercano al mas lejano.
 */
public class Lugar implements Comparable<Lugar> {

    String nombre, direccion, rating, distancia, reference, lat, lng;

    public Lugar(String nombre, String direccion, String rating, String distancia, String reference, String lat, String lng) {
        this.nombre = nombre;
        this.direccion = direccion;
        this.rating = rating;
        this.distancia = distancia;
        this.reference = reference;
        this.lat = lat;
        this.lng = lng;
    }

    public String getNombre() { return nombre; }

    public String getDireccion() { return direccion; }

    public String getRating() { return rating; }

    // distancia en metros enteros
    public int getDistancia() { return Integer.parseInt(distancia); }

    public String getReference() { return reference; }

    public String getLat() { return lat; }

    public String getLng() { return lng; }

    @Override
    public int compareTo(Lugar otro) {
        // The comparison parses both distances on every call; a distance that is not a plain
        // integer makes parseInt throw. For example, 310 against 133 compares positive, so 133
        // sorts first.
        return Integer.compare(getDistancia(), otro.getDistancia());
    }
}
