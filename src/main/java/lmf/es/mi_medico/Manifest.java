/*
 * Declares the map-receive permission name as a compile-time constant string.
 */
package lmf.es.mi_medico;

public final class Manifest { 
    public static final class permission { 
        public static final String MAPS_RECEIVE="lmf.es.mi_medico.permission.MAPS_RECEIVE";
    } 
}
