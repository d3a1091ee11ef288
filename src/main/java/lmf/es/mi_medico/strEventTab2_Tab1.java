/*
 * Holds one string, set by the constructor and read from the public valor field, with no behavior.
 */
package lmf.es.mi_medico;

public class strEventTab2_Tab1 {

    public String valor;

    public strEventTab2_Tab1(String valor) { super(); this.valor = valor; }
}
