package lmf.es.mi_medico;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectorConexion {
     
    //contexto usado para obtener el servicio de conectividad.
    private Context contexto;
     
    public DetectorConexion(Context contexto){
        this.contexto = contexto;
    }
     
    /*  Comprueba a traves de un objeto "ConnectivityManager" si alguna
        de las redes del dispositivo esta conectada.
    */
     
    public boolean estasConectado(){
        boolean conectado_ = false;
        ConnectivityManager  conectividad = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
       
        if(conectividad != null){
            //creamos un arreglo de informacion de estados de la red.
            NetworkInfo[] informacion = conectividad.getAllNetworkInfo();
             
            if(informacion != null){
                //recorremos cada uno de los recursos de la red.
                for(int i = 0; i < informacion.length; i++){
                    // comprobamos la informacion de estados de la red.
                    if(informacion[i].getState() == NetworkInfo.State.CONNECTED){
                        //hay al menos una red conectada.
                        conectado_= true;
                    }
                }
            }
        }
        return conectado_;
    }
}
