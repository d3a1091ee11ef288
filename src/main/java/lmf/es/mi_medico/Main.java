package lmf.es.mi_medico;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import lmf.es.mi_medico.addplace.AddMain;
import lmf.es.mi_medico.login.LoginMain;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends SherlockActivity {
	Button btnFind;
	Button btnadd;

	GPSTracker gps;
	Location location;

	boolean logeoOK = false;



	Httppostaux post;
	boolean b = false;
	String us;

	String usuario = "USUARIO_PLACEHOLDER";
	String pass = "PASSWORD_PLACEHOLDER";
	Boolean addLugar = false;
	Boolean buscarLugar = false;
	boolean desdElBoton = false;
	public static Main main;
	
	public ProgressDialog logeando;
	
	String URL_connect = "http://server.example/android/Mi_Medico/login.php";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		main = this;
		
		//leer preferencias
		SharedPreferences preferences = getSharedPreferences("Datos", Context.MODE_PRIVATE);

		us = preferences.getString("usuario", "false");
		if (us != "false"){
			//cambiar el mensaje de cabecera
			TextView user;
			user = (TextView) findViewById(R.id.user);  
			user.setText(getString(R.string.main_logeado_como)+us);
		}

		// borro la key
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("key", "");
		editor.commit();
		
		// Recuperar el boolean del login
		if(savedInstanceState != null) {
			logeoOK = savedInstanceState.getBoolean("logeoOK");
		}

		//cliente http para el login
		post = new Httppostaux();

		if(Conexion()){

			
			Logear log = new Logear();  //login
			log.execute(usuario,pass);
			

		}else Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();


		btnFind = (Button) findViewById(R.id.buscar);
		btnFind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Conexion()){
					if(logeoOK)  // ya estoy logeado           
						lanzarBusquedas();
					else {
						desdElBoton = true;
						Logear log = new Logear();  //login
						buscarLugar = true;
						//se envia como parametros usuario y password
						log.execute(usuario,pass);

					}
				}else Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();
			}
		});



		btnadd = (Button) findViewById(R.id.addlugar);
		btnadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Conexion()){
					if(logeoOK){  // ya estoy logeado
						lanzarAdd();
					}else {
						desdElBoton = true;
						Logear log = new Logear();  //login
						addLugar = true;
						//se envia como parametros usuario y password
						log.execute(usuario,pass);

					}
				}else Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();
			}
		});

	}

	public void lanzarBusquedas(){
		if(Conexion()){
			Intent i = new Intent(Main.this, TabMain.class); 
			startActivity(i);
		}
	}

	public void lanzarLmf(View view){
		if(Conexion()){
			Intent i = new Intent(Main.this, Lmf_Webview.class); 
			startActivity(i);
		}
	}

	public void lanzarAdd(){

		SharedPreferences preferences = getSharedPreferences("Datos", Context.MODE_PRIVATE);
		if (preferences.getString("usuario", "false") == "false"){
			// sin logear
			Toast.makeText(getBaseContext(), getString(R.string.str_no_logeado), Toast.LENGTH_SHORT).show();
		}else if(Conexion()){
			Intent m = new Intent(Main.this, AddMain.class); 
			startActivity(m);  
		}


	} 


	public void lanzarLogin(View view){
		if(Conexion()){
			if (us == "false"){    // no ha estado logeado nunca
				Intent m = new Intent(Main.this, LoginMain.class); 
				startActivity(m);    
			}else  Toast.makeText(this,getString(R.string.main_logeado_si)+us, Toast.LENGTH_SHORT).show();
		}


	}


	//metodo que llama a un metodo que se encarga de hace la peticion de logeo con el servicio php
	public boolean loginstatus(String username,String password){
		int logstatus=-1;
		//http post
		
		ArrayList<NameValuePair> postparameters2send= new ArrayList<NameValuePair>();
		postparameters2send.add(new BasicNameValuePair("usuario",username));
		postparameters2send.add(new BasicNameValuePair("password",password));

		JSONArray jdata = post.getserverdata(postparameters2send, URL_connect);
		
		if(jdata!=null && jdata.length() > 0){

			JSONObject json_data;
			try {
				json_data = jdata.getJSONObject(0);
				logstatus=json_data.getInt("logstatus");//accion de acuerdo a la respuesta
				Log.e("loginstatus","logstatus= "+logstatus );

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{	return b;}


		if(logstatus==0){
			Log.e("loginstatus ", "invalido");
			b = false;
		}
		else{
			Log.e("loginstatus ", "valido");
			b = true;
		}

		return b;
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  savedInstanceState.putBoolean("logeoOK", logeoOK);  // guardo el valor del boolean
	}


	public boolean Conexion(){
		boolean isOnline = false;
		DetectorConexion objDetector = new DetectorConexion(getApplicationContext());
		isOnline = Boolean.valueOf(objDetector.estasConectado());  // todas

		if(!isOnline)Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();
		return isOnline;
	}

	public void logeado(){
		SharedPreferences preferences = getSharedPreferences("Datos", Context.MODE_PRIVATE);
		us = preferences.getString("usuario", "false");  
		if (us != "false"){
			//cambiar el mensaje de cabecera
			TextView user;
			user = (TextView) findViewById(R.id.user);  
			user.setText(getString(R.string.main_logeado_como)+us);
		}

	}


	public void lanzarLogout(View view){

		//leer preferencias  this - main
				SharedPreferences preferences = getSharedPreferences("Datos", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("usuario", null);
				editor.commit();
				
				logeoOK = false;

				TextView user;
				user = (TextView) findViewById(R.id.user);  
				user.setText(getString(R.string.main_sin_logear));
				us = "false";
				editor.putString("markers", null);
				editor.commit();
				
				Toast.makeText(getBaseContext(), getString(R.string.main_sin_logear), Toast.LENGTH_SHORT).show();  

				
	}


	//clase interna que se emplea para hacer el logeo del usuario
	private class Logear extends AsyncTask<String, String, String> {

		String user;
		String pass;

		//metodo pre-ejecucion, configura el objeto dialog con su título y su mensaje
		@Override
		protected void onPreExecute() {

			logeando = new ProgressDialog(Main.this);
			logeando.setTitle(getString(R.string.str_espere));
			logeando.setMessage(getString(R.string.str_licencia));
			logeando.setIndeterminate(false);
			logeando.setCancelable(false);
			logeando.show();
			// bloqueo la orientacion
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}



		//metodo que se ejecuta en 2 plano: hace la peticion de logeo
		@Override
		protected String doInBackground(String... params) {

			//guardo como atributos de la clase los valores que me envían al hacer la llamada
			user = params[0];
			pass = params[1];
			
			String rspta = "err";
			if (loginstatus(user,pass)) rspta = "ok";   // intento logear porque me han dado login y pass
			else rspta = "err";

			return rspta;  
		}

		//Tras ejecutarse el metodo doInBackground simplemente se cierra el dialog
		//y se muestra en pantalla el resultado de la llamada al servicio
		@Override
		protected void onPostExecute(String result) {

			// restablezco la orientacion
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			logeando.dismiss();

			Log.e("onPostExecute=","" + result);

			
			if(result.equals("ok")){  // logeo OK
				logeoOK = true;
				// si el logeo ha sido desde el boton correspondiente
				if(desdElBoton){
					if(buscarLugar){ lanzarBusquedas(); buscarLugar=false;}
					else if(addLugar){ lanzarAdd(); addLugar=false;}
				}	
				Toast.makeText(getApplicationContext(), getString(R.string.main_activo), Toast.LENGTH_SHORT).show();
			}else Toast.makeText(getApplicationContext(), getString(R.string.main_no_activo), Toast.LENGTH_SHORT).show();
		}
	}

}
