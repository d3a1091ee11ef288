/*
 * Holds a list of string maps; the constructor stores the list reference as given, without copying
 * it, so later changes to that list show through valor.
 */
package lmf.es.mi_medico;

import java.util.HashMap;
import java.util.List;

public class strEventTab3_Tab2 {

    public List<HashMap<String,String>> valor;

    public strEventTab3_Tab2(List<HashMap<String, String>> valor) { super(); this.valor = valor; }
}
