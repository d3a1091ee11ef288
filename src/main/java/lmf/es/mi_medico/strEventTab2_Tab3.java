package lmf.es.mi_medico;

/**
 * Event object carrying the tapped row: valor1 the name, valor2 the reference, valor3 and valor4
 * its lat and lng.
 */
public class strEventTab2_Tab3 {

    public String valor1,valor2,valor3,valor4;

    public strEventTab2_Tab3(String valor1,String valor2,String valor3,String valor4) { super(); this.valor1 = valor1; this.valor2 = valor2; this.valor3 = valor3; this.valor4 = valor4; }
}
