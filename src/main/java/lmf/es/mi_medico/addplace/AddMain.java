package lmf.es.mi_medico.addplace;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import lmf.es.mi_medico.BusProvider;
import lmf.es.mi_medico.DetectorConexion;
import lmf.es.mi_medico.GPSTracker;
import lmf.es.mi_medico.Httppostaux;
import lmf.es.mi_medico.R;
import lmf.es.mi_medico.strEventAddLugar_AddMain;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMain extends SherlockFragmentActivity  implements LocationListener {

	private GoogleMap map;
	static  boolean add=false;
	private ProgressDialog pDialog;
	static boolean soloUno=false;
	LatLng myLatLng;
	//GPS
	static double mLatitude=0;
	static double mLongitude=0;
	Location location; // location
	GPSTracker gps;
	static public Activity actividad;
	static boolean uno=false;
	ActionBar mActionBar;
	static boolean cargando_iniciado=false;
	DetectorConexion cd;
	Boolean isInternetPresent = false;
	Httppostaux post;
	static LatLng punto;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_main);
		actividad=this;
		add=false;
		
		//Compruebo que estoy logeado
		SharedPreferences settings = getSharedPreferences("Datos", Context.MODE_PRIVATE);
		String valor= settings.getString("usuario", "false");
		if (valor=="false"){
			Toast.makeText(getBaseContext(), R.string.str_no_logeado, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		//Registro la actividad en el bus para recibir eventos
		BusProvider.getInstance().register(this);
		
		post= new Httppostaux();
		
		//Configuro el actionBar
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true); 
		mActionBar.setDisplayShowTitleEnabled(true); 
		mActionBar.setHomeButtonEnabled(true); 
		mActionBar.setDisplayHomeAsUpEnabled(true);	
		//Se crea el mapa
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();	
		//Compruebo los servicios de Play
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());  
		if(status!=ConnectionResult.SUCCESS){
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();

		}else {

			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			map = fm.getMap();
			//Habilito la posición en el mapa
			map.setMyLocationEnabled(true);
			//Compruebo la conexion a internet
			cd = new DetectorConexion(getBaseContext());
			isInternetPresent = cd.estasConectado();
			// check for Internet status
			if (!isInternetPresent) {
				Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();
				finish();
			}

			//Compruebo el GPS
			gps = new GPSTracker(AddMain.this);
			if(gps.canGetLocation()){
				location=gps.getLocation();
			}else{
				Toast.makeText(getBaseContext(), getString(R.string.str_no_gps), Toast.LENGTH_SHORT).show();
				finish();			
			}

			if(location!= null && map!=null){
				onLocationChanged(location);
			}
			
			//Muestro los marcadores
			if(map!=null){
				map.setMyLocationEnabled(true);
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				// Ponemos propiedades al infoWindow
				map.setInfoWindowAdapter(new InfoWindowAdapterAll());
				//Si no esta en el SharedPreferences no ha sido leido aun
				String markers=settings.getString("markers", "false");
				
				//Leo los markers de la bbdd o los cojo del SharedPreferences
				boolean leer=(markers=="false");
				leer|=uno;
				if (leer)
				{
					LeerUserMarkers tarea = new LeerUserMarkers();
					tarea.execute();
					uno=false;
				}
				else{
					PintarMarker tarea=new PintarMarker();
					tarea.execute(markers);
					//Mostramos el Dialog de cargando
					pDialog = new ProgressDialog(this);
					pDialog.setTitle(getString(R.string.str_espere));
					pDialog.setMessage(getString(R.string.str_cargando));
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();					
					//Prohibo que se pueda girar la pantalla
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}

				//Proceso que obtiene coordenadas de donde se pulsa en el mapa
				map.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
				{
					@Override
					public void onMapClick(LatLng point) 
					{
						if(add)
						{
							punto=point;
							map.clear();
							
							// Creating a marker
							MarkerOptions markerOptions = new MarkerOptions();
							String text=getString(R.string.add_lugar_add_lugar);
							markerOptions.title(text);

							// Setting the position for the marker
							markerOptions.position(point);							

							// Setting the marker icon
							markerOptions.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.add_marker));

							// Adding marker on the Google Map
							map.addMarker(markerOptions);
							
							 map.setInfoWindowAdapter(new InfoWindowAdapterAdd());
							 //Ventana de informacion que ejecuta la actividad de Add_lugar
							 map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() 
							 	{
								 	@Override
								 	public void onInfoWindowClick(Marker arg0) {
								 		
								 		if (add){
											lanzarAdd_lugar();
									   }
								 	}
								});												
						}
					}

				});
			}
		}		
	}

	@Override
	public void onLocationChanged(Location location) {
		// Obtengo la posicion del gps
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();	
		//Muevo la camara a donde esta el
		LatLng latLng = new LatLng(mLatitude, mLongitude);  
		map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		map.animateCamera(CameraUpdateFactory.zoomTo(13));
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**Creo el menu con sus opciones:
	 *A&ntilde;adir un lugar
	 *Eliminar los lugares y cargar los del usuario
	 */	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_add,menu);
		return true;		
	}

	/**Al seleccionar una de las 2 opciones del menu
	 *Borro el mapa y activo el modo de a&ntilde;adir o cargo los lugares del usuario
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {				
		
		if (item.getItemId() == android.R.id.home) {
		    finish();
		}
		
		else if (item.getItemId() == R.id.addlugar) {
					map.clear();
					add=true;
					Toast.makeText(getBaseContext(), getString(R.string.add_lugar_main_selecione), Toast.LENGTH_SHORT).show();
		}
		else if (item.getItemId() == R.id.addtodos){					
					map.clear();
					add=false;
					//Recojo lugares de usuario
					LeerUserMarkers tarea = new LeerUserMarkers();
					tarea.execute();
		}		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	public void lanzarAdd_lugar(){
	    	Intent i = new Intent(this, AddLugar.class);
	       	startActivity(i);  		
	}
		
	 @Subscribe
		public void onstrEventAddLugar_AddMain(strEventAddLugar_AddMain txt) {
	    String lugar= txt.valor;
	    soloUno=true;
	    uno=true;
	    map.setInfoWindowAdapter(new InfoWindowAdapterAll());
		PintarMarker tarea=new PintarMarker();
		tarea.execute(lugar);
	
	 }
	
	 	//Pinto los marcadores en el mapa
		private class PintarMarker extends AsyncTask<String, Void, List<HashMap<String, String>>>
		{
			@Override
			protected List<HashMap<String, String>> doInBackground(String... markers) 
			{
				AddMarkerJSONParser addJson = new AddMarkerJSONParser();

				JSONObject jObject = null;

				try {
					jObject = new JSONObject(markers[0]);
				} catch (JSONException ej) {
					ej.printStackTrace();
					return null;
				}

				// Lee y convierte a mapa 
				List<HashMap<String, String>> markersList = addJson.parse(jObject);
				return markersList;

			}
	
			@Override
			protected void onPostExecute(List<HashMap<String, String>> list){
				
				//Si no hay posiciones para mostrar no muestro nada
				if(list==null){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					pDialog.dismiss();
				}
				else{
					String estado_mens="Lugar Enviado"; 
					// Zoom de la camara donde esta el usuario             
					myLatLng= new LatLng(mLatitude, mLongitude);
					map.clear();
					for(int i=0;i<list.size();i++){

						// Creando MarkerOptions
						MarkerOptions markerOptions = new MarkerOptions(); 			

						//Obtenemos toda la informacion
						HashMap<String, String> hmPlace = list.get(i);
						String nombre=hmPlace.get("nombre");
						String direccion=hmPlace.get("direccion");
						String telefono=hmPlace.get("telefono");
						String web=hmPlace.get("web");
						String tipo=hmPlace.get("tipo");
						String estado=hmPlace.get("estado");
						double lat = Double.parseDouble(hmPlace.get("lat"));
						double lng = Double.parseDouble(hmPlace.get("lng"));

						LatLng latLng = new LatLng(lat, lng); 

						// Establecemos la posicion
						markerOptions.position(latLng);
						
						if (soloUno)
						{
							myLatLng=latLng;
						}

						//Elegimos el icon segun estado
						if (estado.equals("0"))
						{
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.add_enviado));
							estado_mens=getString(R.string.add_lugar_main_enviado);
						}
						else if(estado.equals("1"))
						{
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.add_aceptado));
							estado_mens=getString(R.string.add_lugar_main_aceptado);
						}
						else if(estado.equals("2"))
						{
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.add_rechazado));
							estado_mens=getString(R.string.add_lugar_main_rechazado);
						}

						markerOptions.title(nombre);
						markerOptions.snippet(direccion+"\n"+telefono+"\n"+web+"\n"+estado_mens);

						//Añado marcador al mapa
						map.addMarker(markerOptions);                
					}
					
					//Muestro el mapa
					map.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));		
					map.animateCamera(CameraUpdateFactory.zoomTo(12));
					
					soloUno=false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					pDialog.dismiss();
				}
			}
		}		
		
		private class LeerAllMarkers extends AsyncTask<Void, Void, String>
		{
			//Mostramos el Dialog de cargando
			@Override
			protected void onPreExecute() {
				pDialog = new ProgressDialog(AddMain.this);
				pDialog.setTitle(getString(R.string.str_espere));
				pDialog.setMessage(getString(R.string.str_cargando));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();				
				//Prohibo que se pueda girar la pantalla
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else{
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			@Override
			protected String doInBackground(Void... arg0) {

				//Definimos las variables
				String strUrl="http://places.example/android/Mi_Medico/leerallmarkers.php";
				StringBuffer sb = new StringBuffer();

						try
						{
							URL url = new URL(strUrl);
							HttpURLConnection con = (HttpURLConnection) url
									.openConnection();
							con.connect();
							// Reads the response
							InputStream iStream = con.getInputStream();
							BufferedReader reader = new BufferedReader(new InputStreamReader(
									iStream));

							String line;
							while ((line = reader.readLine()) != null) {
								sb.append(line);
							}
							
							reader.close();
							iStream.close();

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// Sin respuesta no se guarda nada: la proxima vez se vuelven a leer
							return sb.toString();
						}
				
					SharedPreferences settings = getSharedPreferences("Datos", Context.MODE_PRIVATE);
					SharedPreferences.Editor mieditor=settings.edit();
					mieditor.putString("markers", sb.toString());
					mieditor.commit(); 
					
				return sb.toString();

			}			
			//Pinto los marcadores en el mapa
			@Override
			protected void onPostExecute(String result) 
			{	
				super.onPostExecute(result);						
		
				PintarMarker tarea=new PintarMarker();
				tarea.execute(result);
				
			}


		}			
				
		private class LeerUserMarkers extends AsyncTask<Void, Void, String>
		{
			//Mostramos el Dialog de cargando
			@Override
			protected void onPreExecute() {
				pDialog = new ProgressDialog(AddMain.this);
				pDialog.setTitle(getString(R.string.str_espere));
				pDialog.setMessage(getString(R.string.str_cargando));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();				
				//Prohibo que se pueda girar la pantalla
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else{
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			@Override
			protected String doInBackground(Void... arg0) {

				//Definimos las variables
				String strUrl="http://places.example/android/Mi_Medico/leermarkers.php";
				StringBuffer sb = new StringBuffer();
	
				//Recojo el usuario guardado en el SharedPreferences
				SharedPreferences settings = getSharedPreferences("Datos", Context.MODE_PRIVATE);
				String usuario;	
				usuario=settings.getString("usuario", "false");

				try
				{
					URL url = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();

					//Creo con el metodo Post
					con.setRequestMethod("POST");
					//Realizo la conexion en el metodo Post

					String urlParameters ="usuario="+URLEncoder.encode(usuario, "UTF-8");
					//	Send the POST request

					con.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(con.getOutputStream ());

					wr.writeBytes (urlParameters);
					wr.flush ();
					wr.close ();

					// Reads the response
					InputStream iStream = con.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							iStream));

					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}

					reader.close();
					iStream.close();


				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Sin respuesta no se guarda nada: la proxima vez se vuelven a leer
					return sb.toString();
				}

				SharedPreferences.Editor mieditor=settings.edit();
				mieditor.putString("markers", sb.toString());
				mieditor.commit(); 
				
				return sb.toString();

			}				
			//Pinto los marcadores en el mapa
			@Override
			protected void onPostExecute(String result) 
			{	
				super.onPostExecute(result);		
				PintarMarker tarea=new PintarMarker();
				tarea.execute(result);
				
			}


		}			
		
		class InfoWindowAdapterAll implements GoogleMap.InfoWindowAdapter{
			private final View myContentsView2;

			InfoWindowAdapterAll(){
				myContentsView2 = getLayoutInflater().inflate(R.layout.add_lugar_info_marker, null);				
			}

			@Override
			public View getInfoContents(Marker marker) {

				EditText t1 = ((EditText)myContentsView2.findViewById(R.id.addmain_n1));
				t1.setText(marker.getTitle());

				EditText d1 = ((EditText)myContentsView2.findViewById(R.id.addmain_d1));
				d1.setText(marker.getSnippet());

				return myContentsView2;

			}

			@Override
			public View getInfoWindow(Marker marker) {

				return null;
			}

		}	
		
		// Ponemos propiedades al infoWindow
		class InfoWindowAdapterAdd implements GoogleMap.InfoWindowAdapter{
			private final View myContentsView1;

			InfoWindowAdapterAdd(){
				myContentsView1 = getLayoutInflater().inflate(R.layout.tab3_info, null);
			}

			@Override
			public View getInfoContents(Marker marker) {
				
				TextView titulo= ((TextView)myContentsView1.findViewById(R.id.title));
				titulo.setText(marker.getTitle());
				
				return myContentsView1;

			}

			@Override
			public View getInfoWindow(Marker marker) {

				return null;
			}

		}	

}
