/*
 * Signs a user in from a username and password form. A tap on the login button checks that both
 * fields are non-empty and that a connection exists, then runs asynclogin. Its background step
 * posts the pair to the server through loginstatus. Its UI step then either saves the username
 * under the "Datos" preferences, tells Main and closes this screen, or clears the form. The other
 * two links open the registration and password-recovery screens; the static actividad lets those
 * screens close this one after they succeed.
 */
package lmf.es.mi_medico.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class LoginMain extends SherlockActivity {
	
	EditText usuario;
	EditText password;
	TextView registrar;
	TextView recuperar_passw;
	Button blogin;
	
	private ProgressDialog pDialog;
	Httppostaux post;
	ActionBar mActionBar;
	/**
	 * Session flag: set true after a successful login here, false after a failed attempt; static
	 * so the registration screen can set it as well.
	 */
	static boolean logeado;
	
	String URL_connect="https://server.example/android/Mi_Medico/login.php"; 
	
	/**
	 * Holds the last created instance, assigned in onCreate; Login_Error and Login_RecuperaPass
	 * call finish on it, so they expect this screen to have been created first.
	 */
	public static Activity actividad;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);	
		actividad=this;
		
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
	    mActionBar.setDisplayShowTitleEnabled(true);
	    mActionBar.setHomeButtonEnabled(true);
	    mActionBar.setDisplayHomeAsUpEnabled(true);
	    
	    post=new Httppostaux();
		
		usuario=(EditText)findViewById(R.id.edusuario);
		password=(EditText)findViewById(R.id.edpassword);
		blogin=(Button)findViewById(R.id.login);
		registrar=(TextView)findViewById(R.id.registrarse);
		recuperar_passw=(TextView)findViewById(R.id.recuperar_passw);
		
		blogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 	 	 String user =usuario.getText().toString();
			 	 	 String passw =password.getText().toString();
			 	 	 // Validation runs before the connection check, so empty fields show only the
			 	 	 // empty-fields toast; when offline, Conexion shows its own toast and nothing
			 	 	 // is sent.
			 	 	 if(checklogindata( user , passw )==true){
				      if (Conexion()){
				       new asynclogin().execute(user,passw);
			 	 	 }
				     }else{
				      Toast toast1 = Toast.makeText(getApplicationContext(),
				                             getString(R.string.add_lugar_campos_vacios),Toast.LENGTH_SHORT);
				      toast1.show();
				      logeado=false;
				      usuario.setText("");
			 	      password.setText("");
			         }
			    }
			});
		
		registrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When offline this screen closes instead of staying open; when online,
				// lanzarLoginError checks the connection a second time before opening the
				// registration screen.
				if (Conexion()){
					lanzarLoginError();      
				}else{
					finish();
				}
			}
		});
		
		recuperar_passw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				if (Conexion()){
					lanzarRecPass();     
				}else{
					finish();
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
     * Called from asynclogin's background step, since it performs a blocking network request. It
     * returns true only when the first object of the reply has a logstatus above zero:
     * [{"logstatus":1}] yields true, while 0, a missing or non-integer key (the caught exception
     * leaves -1), an empty array or a null reply all yield false.
     */
    public boolean loginstatus(String username,String password){
    
        int logstatus=-1;
        boolean resultado=false;
     
        ArrayList<NameValuePair>  postparameters2send= new ArrayList<NameValuePair>();
        postparameters2send.add(new BasicNameValuePair("usuario",username));
        postparameters2send.add(new BasicNameValuePair("password",password));
        
        JSONArray jdata=post.getserverdata(postparameters2send,URL_connect);


          if (jdata!=null && jdata.length() > 0){
      		try {
      		logstatus= jdata.getJSONObject(0).getInt("logstatus");
      		Log.e("loginstatus","logstatus= "+logstatus);
      		} catch (JSONException e) {
      	    e.printStackTrace();
      		}
      
      
      		// -1: la respuesta no trae logstatus, tampoco es valido
      		if(logstatus<=0){
      		Log.e("loginstatus ", "invalido");}
      		else
      		{Log.e("loginstatus ", "valido");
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
  * Only an exactly empty string fails; a value made only of spaces passes.
  */
 public boolean checklogindata(String username,String password){
  boolean resultado=false;
  if (username.equals("")  || password.equals("") ){
   Log.e("Login ui", "checklogindata user or pass error");
  }else{
   resultado=true;
  }
  return resultado;
 }

 /**
  * Runs the login off the UI thread: onPreExecute shows a non-cancelable dialog and pins the
  * orientation, doInBackground turns loginstatus into "ok" or "err", and onPostExecute undoes both
  * and acts on that string.
  */
 class asynclogin extends AsyncTask< String, String, String > {
  
  String user,pass;  
 
    @Override
    protected void onPreExecute() {
        //para el progress dialog
    	pDialog = new ProgressDialog(LoginMain.this);
    	pDialog.setTitle(getString(R.string.str_espere));
    	pDialog.setMessage(getString(R.string.str_validando));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        
        //Bloquear la orientacion actual mientras dura la tarea
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	// Pinning the current orientation keeps a rotation from recreating the activity while
        	// the task still holds pDialog and the form fields of this instance.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		}
    }

    @Override
    protected String doInBackground(String... args) {
    	user=args[0];
       pass=args[1];
       
       if (loginstatus(user,pass)==true)    {
      
         return "ok"; //login valido
          } else{
             return "err"; //login invalido
          }
    }

    @Override
    protected void onPostExecute(String result) {
       // The lock is released first, so the screen can rotate again whichever branch follows.
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
       pDialog.dismiss();//quita dialog 
        Log.e("onPostExecute=",""+result);
       
       if (result.equals("ok")){
    	   Toast.makeText(getBaseContext(), "Loegeo Correcto.", Toast.LENGTH_SHORT).show();
        
        //setear session
        logeado=true;
        
        //Guardar usuario en preferencias
	   		SharedPreferences prefs = getSharedPreferences("Datos", Context.MODE_PRIVATE);
	   		SharedPreferences.Editor editor = prefs.edit();
	   		// Stores the text the username field holds now, not the user value passed to the task.
	   		editor.putString("usuario",usuario.getText().toString());
	   		editor.commit();
	   			   	 
    	    Main.main.logeado();
        
        finish();
        
       }else {
    	   Toast.makeText(getBaseContext(), "Usuario o Password Incorrecto.", Toast.LENGTH_SHORT).show();
    	     logeado=false;
      
      
         usuario.setText("");
         password.setText("");
        
       }
    }
   }
 
 
	
	public void lanzarLoginError() {
		
		if (Conexion()){
	
			Intent i = new Intent(this, Login_Error.class);
			startActivity(i);
			
		}
	} // Metodo lanzarLoginError.
	
	public void lanzarRecPass() {
		
		if (Conexion()){
	
			Intent i = new Intent(this, Login_RecuperaPass.class);
			startActivity(i);
			
		}
	} // Metodo lanzarRecPass
	
    //metodo conexion
	public boolean Conexion( ){
		// The offline toast is shown here, so callers only act on the returned value.
		Boolean conectado = false;
		//obtener la clase del detector de la capa de datos
		DetectorConexion objDetector = new DetectorConexion(getApplicationContext());
		//Pregunta a la capa de datos si el telefono esta conectado	
		conectado = objDetector.estasConectado();
		
		if (conectado==true){

		}else{
			Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();
			
		}
		return conectado;
	}//Fin metodo conexion


}
