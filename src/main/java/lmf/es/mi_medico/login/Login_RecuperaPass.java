/*
 * Requests password recovery for a username. The button handler rejects an empty field and checks
 * the connection; then asyncrecuperar posts the username through recuperarstatus in the
 * background. On a positive reply it shows the sent-password message and closes both this screen
 * and LoginMain. Otherwise it shows the not-registered message and clears the field.
 */
package lmf.es.mi_medico.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import lmf.es.mi_medico.DetectorConexion;
import lmf.es.mi_medico.Httppostaux;
import lmf.es.mi_medico.Main;
import lmf.es.mi_medico.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class Login_RecuperaPass extends SherlockActivity {
	
	EditText usuario;
	Button brecuperar_pass;
	
	private ProgressDialog pDialog;
	Httppostaux post;
	ActionBar mActionBar;
	/**
	 * A flag belonging to this class, separate from LoginMain.logeado; setting it here leaves the
	 * login screen's flag unchanged.
	 */
	static boolean logeado;
	
	String URL_connect="http://server.example/android/Mi_Medico/recuperarpass.php"; 
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_recu_pass);	
		
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
	    mActionBar.setDisplayShowTitleEnabled(true);
	    mActionBar.setHomeButtonEnabled(true);
	    mActionBar.setDisplayHomeAsUpEnabled(true);
	    
	    post=new Httppostaux();
		
		usuario=(EditText)findViewById(R.id.edusuario);		
		brecuperar_pass=(Button)findViewById(R.id.recuperar_pass);
		
		brecuperar_pass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 	 	 String user =usuario.getText().toString();
			 	 	 if(checklogindata(user)==true){
				      if (Conexion()){
				      new asyncrecuperar().execute(user);
			 	 	 }
				     }else{
				      Toast toast1 = Toast.makeText(getApplicationContext(),
				                             getString(R.string.add_lugar_campos_vacios),Toast.LENGTH_SHORT);
				      toast1.show();
				      logeado=false;
				      usuario.setText("");
			        }
			    }
			});	
	}

	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
	{
		if(item.getItemId() == android.R.id.home) 
		{
			finish();
			return true;
		} 
		else 
		{
			return super.onOptionsItemSelected(item);
		}
	}
	 
    /**
     * Unlike the login check, only a recstatus equal to 0 fails. Any other value passes, including
     * the -1 left when the key is missing or not an integer, so [{"recstatus":0}] yields false and
     * [{}] yields true. A null or empty reply yields false.
     */
    public boolean recuperarstatus(String username){
    
        int recstatus=-1;
        boolean resultado=false;
     
        ArrayList<NameValuePair>  postparameters2send= new ArrayList<NameValuePair>();
        postparameters2send.add(new BasicNameValuePair("usuario",username));
        
        JSONArray jdata=post.getserverdata(postparameters2send,URL_connect);


          if (jdata!=null && jdata.length() > 0){
      		try {
      		recstatus= jdata.getJSONObject(0).getInt("recstatus");
      		Log.e("recustatus","recstatus= "+recstatus);
      		} catch (JSONException e) {
      	    e.printStackTrace();
      		}
      
      
      		if(recstatus==0){
      		Log.e("recustatus ", "invalido");}
      		else
      		{Log.e("recustatus ", "valido");
      		resultado=true;
      		}
      
        }
        else
        {
      	    Log.e("JSON  ", "ERROR");
        }
          return resultado;
      }
 
 /**
  * Only the username is checked here, and only for being exactly empty.
  */
 public boolean checklogindata(String username){
  boolean resultado=false;
  if (username.equals("") ){
   Log.e("Login ui", "checklogindata user or pass error");
  }else{
   resultado=true;
  }
  return resultado;
 }
 
 /**
  * The connection check applies here too, so when offline the toast shows and this screen stays
  * open.
  */
 public void lanzarMain() {
	 //para ir al main
	 if (Conexion()){
			// CLEAR_TOP removes the activities above an existing Main, and SINGLE_TOP makes that
			// Main receive the intent instead of being recreated.
			Intent i = new Intent(getBaseContext(),Main.class);
			  		
			  		//con estos flags limpiamos el stack
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			  	               
			        startActivity(i);
			        finish();
			 }
	}
 
 /**
  * Background task for the recovery request, with the same dialog and orientation handling as the
  * login task; doInBackground maps recuperarstatus to "ok" or "err".
  */
 class asyncrecuperar extends AsyncTask< String, String, String > {
  
  String user;  
 
    @Override
    protected void onPreExecute() {
        //para el progress dialog
    	pDialog = new ProgressDialog(Login_RecuperaPass.this);
    	pDialog.setTitle(getString(R.string.str_espere));
    	pDialog.setMessage(getString(R.string.str_validando));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        //Bloquear la orientacion actual mientras dura la tarea
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	// Pinning the orientation keeps the activity from being recreated while the task
        	// refers to this instance's dialog and field.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		}
    }

    @Override
    protected String doInBackground(String... args) {
    	user=args[0];
   
       
       if (recuperarstatus(user)==true)    {
      
         return "ok"; //usuario valido
          } else{
             return "err"; //usuario invalido
          }
    }

    @Override
    protected void onPostExecute(String result) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      
      pDialog.dismiss();//quita dialog 
        Log.e("onPostExecute=",""+result);
       
       if (result.equals("ok")){
        // On success both this screen and LoginMain close; finishing LoginMain through its static
        // actividad needs it to have been created, since that field is only assigned in its
        // onCreate.
        Toast.makeText(getBaseContext(), getString(R.string.login_pass_pass_enviada), Toast.LENGTH_SHORT).show();
                
        
        //setear session
        logeado=true;
        //Cerrar actividad Login
        LoginMain.actividad.finish();
        
       //Cerrar actividad de recuperar password
        finish();
        
       }else {
        Toast.makeText(getBaseContext(), getString(R.string.login_pass_no_registrado), Toast.LENGTH_SHORT).show();
    	     logeado=false;
      
      
         usuario.setText("");
        }
    }
   }
 
 
	
    //metodo conexion
	public boolean Conexion( ){
		// The offline toast here always shows the same fixed text, and callers act only on the
		// returned value.
		Boolean conectado = false;
		//obtener la clase del detector de la capa de datos
		DetectorConexion objDetector = new DetectorConexion(getApplicationContext());
		//Pregunta a la capa de datos si el telefono esta conectado	
		conectado = objDetector.estasConectado();
		
		if (conectado==true){

		}else{
			Toast.makeText(getBaseContext(), "No hay Conexion a Internet.", Toast.LENGTH_SHORT).show();
			
		}
		return conectado;
	}//Fin metodo conexion


}
