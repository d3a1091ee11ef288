/*
 * Holds one string, set by the constructor and read from the public valor field, with no behavior
 * of its own.
 */
package lmf.es.mi_medico;

public class strEventAddLugar_AddMain {

    public String valor;

    public strEventAddLugar_AddMain(String valor) {
        this.valor = valor;
    }
}
