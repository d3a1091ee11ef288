/*
 * Registers a new account from username, password and email fields. The button handler checks that
 * username and password are non-empty and that a connection exists; then asyncregistro posts the
 * three values through regitrostatus, which reduces the server's regstatus to 0, 1 or 2. Code 1
 * counts as success: the user is marked logged in, the username is saved to the "Datos"
 * preferences, Main is notified, and both this screen and LoginMain close. Codes 0 and 2 show
 * their message and clear the username and password. The three messages are read from string
 * resources once in onCreate.
 */
package lmf.es.mi_medico.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class Login_Error extends SherlockActivity {
	
	EditText usuario;
	EditText contraseña;
	EditText email;
	Button breg;
	private ProgressDialog pDialog;
	Httppostaux post;
	ActionBar mActionBar;
	/**
	 * Messages for regstatus 0, 1 and 2, matched by their suffix; loaded in onCreate because
	 * getString needs the activity's context, which is not attached yet when fields are
	 * initialised.
	 */
	String result0;
	String result1;
	String result2;

	
	
	String URL_connect="https://server.example/android/Mi_Medico/adduser.php"; 
	
	public static Activity actividad;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_error);	
		actividad=this;
		

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
	    mActionBar.setDisplayShowTitleEnabled(true);
	    mActionBar.setHomeButtonEnabled(true);
	    mActionBar.setDisplayHomeAsUpEnabled(true);
	    
	    result0=getString(R.string.login_error_result0);
	    result1=getString(R.string.login_error_result1);
	    result2=getString(R.string.login_error_result2);
	    
	    post=new Httppostaux();
		
		usuario=(EditText)findViewById(R.id.edusuario);
		contraseña=(EditText)findViewById(R.id.edpassword);
		email=(EditText)findViewById(R.id.email);
		breg=(Button)findViewById(R.id.registrar);
		
	   	
		  breg.setOnClickListener(new View.OnClickListener() {

		   @Override
		   	public void onClick(View v) {
		   		 String user =usuario.getText().toString();
		   		 String passw =contraseña.getText().toString();
		   		 String correo =email.getText().toString();
		   		 
			   		// The email field is not checked here, so an empty email is still sent.
			   		if(checkregdata( user , passw )==true){
			   			if (Conexion()){
			   				new asyncregistro().execute(user,passw,correo);
			   			}
			   		}else{
			   			Toast toast1 = Toast.makeText(getApplicationContext(),
		                             R.string.add_lugar_campos_vacios,Toast.LENGTH_SHORT);
			   		toast1.show();
			   		}
		   	}
		  });
	
	}

	
	/*
	 * Menu
	 */@Override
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
	/*
	 * Fin Menu
	 */

	
    public int regitrostatus(String username,String password,String email){
    	// regstatus starts at -1, so a missing or unreadable key matches none of the branches
    	// below. result starts at 2, so that case, any other code such as 5, and a null or empty
    	// reply all fall back to 2. Only the codes 0 and 1 come back as themselves.
    	int regstatus=-1;
    	int result=2;
   
        ArrayList<NameValuePair>  postparameters2send= new ArrayList<NameValuePair>();
        postparameters2send.add(new BasicNameValuePair("usuario",username));
        postparameters2send.add(new BasicNameValuePair("password",password));
        postparameters2send.add(new BasicNameValuePair("email",email));
        
        
        // Blocking network call; in the shown code it is reached only from doInBackground.
        JSONArray jdata=post.getserverdata(postparameters2send,URL_connect);


          if (jdata!=null && jdata.length() > 0){
      		try {
      		regstatus= jdata.getJSONObject(0).getInt("regstatus");
      			Log.e("resgistrostatus","regstatus= "+regstatus);
      		} catch (JSONException e) {
      	    e.printStackTrace();
      		}
      
      
      		if(regstatus==0){
      		Log.e("loginstatus ", result0);
      		result=0;
      		}
      		else if (regstatus==1)
      		{
      	    Log.e("loginstatus ", result1);
      	    result=1;
      		}else if (regstatus==2)
      		{
      	    Log.e("loginstatus ", result2);
      	    result=2;
      		}
      
      
        }
        else
        {
      	    Log.e("JSON  ", "ERROR");
      	    result=2;
        }
          return result;
      }
 
 public boolean checkregdata(String username,String password){
  boolean resultado=false;
  if (username.equals("")  || password.equals("") ){
   Log.e("Login ui", "checklogindata user or pass error");
  }else{
   resultado=true;
  }
  return resultado;
 }

 /**
  * Same shape as the login task: a dialog and a pinned orientation around a background call, with
  * the numeric result carried to the UI thread as a string.
  */
 class asyncregistro extends AsyncTask< String, String, String > {
  
  String user,pass,email;  
 
    @Override
    protected void onPreExecute() {
    	//progress dialog
    	pDialog = new ProgressDialog(Login_Error.this);
    	pDialog.setTitle(getString(R.string.str_espere));
    	pDialog.setMessage(getString(R.string.str_validando));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        
      //Bloquear la orientacion actual mientras dura la tarea
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		}
    }

    @Override
    protected String doInBackground(String... args) {
    	user=args[0];
    	pass=args[1];
    	email=args[2];
    	
      int resultado= regitrostatus(user,pass,email);
          
      // regitrostatus only returns 0, 1 or 2, and each maps to its digit as a string, which
      // onPostExecute compares with equals.
      if (resultado==0)
      {return "0";}
      else if (resultado==1)
      {return "1";}
      else if (resultado==2)
      {return "2";}
      else{ return ""+resultado;}
    }

    @Override
    protected void onPostExecute(String result) {
    	pDialog.dismiss();//quitar dialog 
        Log.e("onPostExecute=",result); 
        
        // Releasing the orientation lock lets the screen follow the device again before the result
        // is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

       if (result.equals("1")){
        Toast.makeText(getBaseContext(), result1, Toast.LENGTH_SHORT).show();
                       
        //setear session
        LoginMain.logeado=true;
        
        //	añadir usuario a preferencias
   		SharedPreferences prefs = getSharedPreferences("Datos", Context.MODE_PRIVATE);
   		SharedPreferences.Editor editor = prefs.edit();
   		// Saves the current field text under the same preference key that LoginMain writes on
   		// login.
   		editor.putString("usuario",usuario.getText().toString());
   		editor.commit();

        
        // Closes the login screen through its static reference; this needs LoginMain to have run
        // onCreate, which holds when this screen was opened from it.
        LoginMain.actividad.finish();
       
        Main.main.logeado();
        
        finish();
        
       }
       else if (result.equals("0")){
        Toast.makeText(getBaseContext(), result0, Toast.LENGTH_SHORT).show();	
         LoginMain.logeado=false;
      //reseteo campos para registrar otro usuario
         usuario.setText("");
         contraseña.setText("");
        
       }
       else if (result.equals("2")){
            // Code 2 covers the server's 2 and every fallback case from regitrostatus, so network
            // and parse failures also end here.
            Toast.makeText(getBaseContext(), result2, Toast.LENGTH_SHORT).show();    
             LoginMain.logeado=false;
          //reseteo campos para registrar otro usuario
             usuario.setText("");
             contraseña.setText("");
       }
    }
   }
 
    
    //metodo conexion
	public boolean Conexion( ){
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
