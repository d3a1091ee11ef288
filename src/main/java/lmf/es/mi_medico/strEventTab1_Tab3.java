/*
 * Holds two strings and an int, all set by the constructor and exposed as public fields, with no
 * behavior.
 */
package lmf.es.mi_medico;

public class strEventTab1_Tab3 {

    public String valor1,valor2;
    public int valor3;

    public strEventTab1_Tab3(String valor1,String valor2, int valor3) { super(); this.valor1 = valor1; this.valor2 = valor2; this.valor3= valor3;  }
}
