/*
 * Holds one boolean, set by the constructor and read from the public valor1 field, with no
 * behavior.
 */
package lmf.es.mi_medico;

public class strEventTab3_Tab3 {

    public boolean valor1;

    public strEventTab3_Tab3(boolean valor1) { super(); this.valor1 = valor1; }
}
