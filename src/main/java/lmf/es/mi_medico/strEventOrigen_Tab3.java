/*
 * Holds two strings, valor2 and valor3, set by the constructor; it has no behavior.
 */
package lmf.es.mi_medico;

public class strEventOrigen_Tab3 {

    public String valor2,valor3;

    public strEventOrigen_Tab3(String valor2,String valor3) { super(); this.valor2 = valor2; this.valor3 = valor3; }
}
