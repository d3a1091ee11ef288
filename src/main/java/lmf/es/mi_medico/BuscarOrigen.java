/*
 * Lets the user pick a starting point on a Google map and hands it to the rest of the app.
 * onCreate checks Google Play Services, network and GPS, centres the camera on the current fix
 * through onLocationChanged, then installs a map click listener. Each tap leaves a single marker,
 * stores the point in the static punto and starts a background reverse-geocode that saves a
 * language code under "idioma" in the "Datos" preferences. Tapping the marker's info window posts
 * the point's coordinates as strings on the bus and closes the activity.
 */
package lmf.es.mi_medico;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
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

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class BuscarOrigen extends SherlockFragmentActivity implements LocationListener {

	private GoogleMap map;
	Boolean isInternetPresent = false;
	DetectorConexion cd;

	GPSTracker gps;
	Location location;

	static boolean add = false;
	/**
	 * Last point the user tapped; it is written by the map click listener and read later by the
	 * info-window listener.
	 */
	static LatLng punto;
	static boolean soloUno = false;
	static boolean uno = false;
	static boolean cargando_iniciado = false;

	/**
	 * Coordinates of the last location fix; they stay 0 until onLocationChanged runs.
	 */
	static double mLatitude=0;
	static double mLongitude=0;
	
	ActionBar mActionBar;
	protected strEventOrigen_Tab3 datosOrigen;

	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa);
		
		// Registers this activity on the shared bus that the chosen point is later posted to.
		BusProvider.getInstance().register(BuscarOrigen.this);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		//creo el mapa
		map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(
				R.id.map)).getMap();

		
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Showing status
		if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();
		}else { // Google Play Services are available
			// Getting reference to the SupportMapFragment of the layout
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().
					findFragmentById(R.id.map);

			// Getting GoogleMap object from the fragment
			map = fm.getMap();
			
			// comprobar conectividad
			cd = new DetectorConexion(getBaseContext());
			isInternetPresent = cd.estasConectado();
			if(!isInternetPresent){
				Toast.makeText(getBaseContext(),getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();
				this.finish();
			}
			
			// obtener la localización
			gps = new GPSTracker(BuscarOrigen.this);
			if(gps.canGetLocation()){
				location = gps.getLocation();
			}else{
				// parar
				Toast.makeText(getBaseContext(),getString(R.string.str_no_gps), Toast.LENGTH_SHORT).show();
				this.finish();
			}
			
			// Both checks are needed because onLocationChanged moves the camera on map, and
			// location stays null when GPS is unavailable or gives no fix.
			if (location != null && map != null) {
				onLocationChanged(location);
			}

			if( map != null){

				map.setMyLocationEnabled(true);
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.animateCamera(CameraUpdateFactory.zoomTo(2));
				// The custom adapter shows each marker's title inside the tab3_info layout.
				map.setInfoWindowAdapter(new MyInfoWindowAdapter());
				// capturo el click en el mapa
				map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng point) {
					
						// El geocoder consulta la red: va en otro hilo para no bloquear la pantalla
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The English locale only sets the language of the returned
								// address text; the country code read below is the same in any
								// language.
								Locale locale = new Locale("en");
								Geocoder geoCoder = new Geocoder(getBaseContext(),locale );
								List<Address> matches = null;
								try {
									// At most one address is requested, so only the closest match
									// is used.
									matches = geoCoder.getFromLocation(point.latitude, point.longitude, 1);
								} catch (IOException e) {
									e.printStackTrace();
								}catch  (IllegalArgumentException iae){
									//Catch invalid long-lat values
									iae.printStackTrace();
								}

								// matches is still null after an IOException or invalid
								// coordinates, and then nothing is saved, so the stored language
								// keeps its earlier value.
								if (matches != null &&(matches.size() > 0)){
									Address bestMatch = matches.get(0);
									String languageLocado = "en";
									String pais = bestMatch.getCountryCode();
									Locale[] locales = Locale.getAvailableLocales();
									// idioma del primer locale cuyo pais coincide
									for(int i=0;i<locales.length;i++) {
										String con = locales[i].getCountry();
										if(con.equals(pais)){
											languageLocado = locales[i].getLanguage();
											break;
										}
									}
									// compruebo de momento es/en/fr/de - resto uso el en
									if(languageLocado.equals("ca")) languageLocado = "es";
									else if(languageLocado.equals("br")) languageLocado = "fr";
									else if(languageLocado.equals("fr")) languageLocado = "fr";
									else if(languageLocado.equals("chr")) languageLocado = "en";
									else if(languageLocado.equals("cy")) languageLocado = "en";
									else if(languageLocado.equals("bo")) languageLocado = "en";
									else if(languageLocado.equals("zh")) languageLocado = "en";
									else if(languageLocado.equals("as")) languageLocado = "en";
									else if(languageLocado.equals("es")) languageLocado = "es";
									else if(languageLocado.equals("ar")) languageLocado = "en";
									else if(languageLocado.equals("de")) languageLocado = "de";
									else if(languageLocado.equals("it")) languageLocado = "en";
									else if(languageLocado.equals("ja")) languageLocado = "en";
									else if(languageLocado.equals("pt")) languageLocado = "en";
									else if(languageLocado.equals("ru")) languageLocado = "en";
									else if(languageLocado.equals("tr")) languageLocado = "en";
									else languageLocado = "en";

									// guardo el idioma
									SharedPreferences preferences = getSharedPreferences("Datos", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("idioma", languageLocado);
									// commit writes synchronously, which is acceptable here
									// because this runs off the UI thread.
									editor.commit();
								}
							}
						}).start();
						// Runs on the UI thread straight after the geocode thread starts, so the
						// marker appears without waiting for the network.
						punto = point;
						// Removes the previous marker so the map shows only the latest tap.
						map.clear();  // solo un marcador

						MarkerOptions marker = new MarkerOptions();
						marker.title(BuscarOrigen.this.getString(R.string.buscar_origen));
						marker.position(point);
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.add_marker));
						map.addMarker(marker);

						map.moveCamera(CameraUpdateFactory.newLatLng(punto));


						//Listener del InforWindow del marker
						map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
							@Override
							public void onInfoWindowClick(Marker arg0) {

								//Enviar el dato punto por el bus

								datosOrigen = new strEventOrigen_Tab3(punto.latitude+"", punto.longitude+"");
								BusProvider.getInstance().post(datosOrigen);
								
								Toast.makeText(BuscarOrigen.this, getString(R.string.buscar_origen_buscar), Toast.LENGTH_SHORT).show();
								BuscarOrigen.this.finish();
							}
						});
					}
				});


			}
		}
		Toast.makeText(getBaseContext(), getString(R.string.add_lugar_main_selecione), Toast.LENGTH_SHORT).show();

	} 

	@Override
	public void onLocationChanged(Location location) {

		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();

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

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	/**
	 * Returns "en" for any argument.
	 */
	public String ElegirIdioma(String languageLocado){
		return "en";
	}
	
	/**
	 * Opens TabMain from this activity.
	 */
	public void lanzarBuscar(){
		Intent i = new Intent(BuscarOrigen.this, TabMain.class); 
		startActivity(i); 
		
	}
	
	//clase para adaptar InfoWindowAdapter personalizada
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

		/**
		 * Inflated once in the constructor and reused for every marker's info window.
		 */
		private final View myContentsView1;

		MyInfoWindowAdapter(){
			myContentsView1 = getLayoutInflater().inflate(R.layout.tab3_info, null);
		}

		@Override
		public View getInfoContents(Marker marker) {

			TextView tvTitle1 = ((TextView)myContentsView1.findViewById(R.id.title));

			tvTitle1.setText(marker.getTitle());

			return myContentsView1;
		}

		@Override
		public View getInfoWindow(Marker marker) {

			// Returning null makes the map draw its default window frame and take the content from
			// getInfoContents.
			return null;
		}

	}

}
