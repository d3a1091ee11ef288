/*
 * Shows the search tab: on creation it checks the network and GPS, closing the activity if either
 * is missing, and stores in the "Datos" preferences a language code derived from the country of
 * the current position. The user picks a place type from a spinner and an origin with two radio
 * buttons, either the current position or a separate BuscarOrigen screen. The find button resolves
 * the chosen type in the stored language and posts a search event on the shared bus. It then shows
 * a non-cancelable progress dialog and locks the current screen orientation. When a "listo" event
 * comes back, the dialog is closed, the orientation is unlocked and the activity switches to tab
 * 2.
 */
package lmf.es.mi_medico;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Talks to the other tabs only through the BusProvider bus: it posts strEventTab1_Tab3 and
 * receives strEventTab2_Tab1.
 */
public class Tab1_Buscar extends SherlockFragment { //FRAGMENTO PESTAÑA 1


	Spinner mSprPlaceType;
	/**
	 * Filled by updatetipos and read by spinner index, so it must list the same place types in the
	 * same order as mPlaceTypeName.
	 */
	String[] mPlaceType = null;
	String[] mPlaceTypeName = null;
	GPSTracker gps;
	protected strEventTab1_Tab3 datosFrag1;
	Button btnFind;
	/**
	 * 0 when the search starts from the current position (r1), 1 when the origin comes from
	 * BuscarOrigen (r2); sent as the third field of the search event.
	 */
	int posicion = 0;
	String type;
	RadioGroup radio;
	public int save = 0;
	Boolean save_instance = false;
	/**
	 * Null until the first search; the bus handler acts only when it is set.
	 */
	public ProgressDialog pDialog;
	Location location;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BusProvider.getInstance().register(this);
		View rootView;
		rootView = inflater.inflate(R.layout.tab1_buscar, container, false);
		DetectorConexion c = new DetectorConexion(getActivity());

		// finish() only asks the activity to close; the method keeps running and still builds and
		// returns the view.
		if (c.estasConectado() == false) {
			Toast.makeText(getActivity().getBaseContext(),
					"No hay Conexion a Internet.", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
		
		gps = new GPSTracker(getActivity());
		// check if GPS enabled
		if (gps.canGetLocation())
		{
			// The fix is used at once to pick and save the language that updatetipos later reads.
			location = gps.getLocation();
			idioma(location);

		} 
		else
		{
			Toast.makeText(
					getActivity().getBaseContext(),
					getString(R.string.str_no_gps),
					Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} 
			
		// Releases any orientation lock left over from a previous search.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // MODO
																// AUTOMÁTICO
																// DE LA
																// ORIENTACIÓN
																// DE LA
																// PANTALLA
		
		if (savedInstanceState != null)
		{ // SE ACTUALIZA EL VALOR
			// DE LA VARIABLE
			save_instance = savedInstanceState.getBoolean("save_instance");
		}

		// Only the display names go into the spinner; the search value is taken later from
		// place_type at the same index.
		mPlaceTypeName = getResources().getStringArray(
				R.array.place_type_name);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity().getBaseContext(),
				android.R.layout.simple_spinner_dropdown_item,
				mPlaceTypeName);

		mSprPlaceType = (Spinner) rootView.findViewById(R.id.spr_place_type);
		mSprPlaceType.setAdapter(adapter);

		RadioButton r1 = (RadioButton) rootView.findViewById(R.id.r1);
		// Choosing the current position repeats the startup checks and recomputes the saved
		// language from a fresh fix.
		r1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				posicion = 0;
				DetectorConexion c = new DetectorConexion(
						getActivity());
	
				if (c.estasConectado() == false) {
					Toast.makeText(getActivity().getBaseContext(),
							"No hay Conexion a Internet.",
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}

		
				
				gps = new GPSTracker(getActivity());
				// check if GPS enabled
				if (gps.canGetLocation())
				{
					location = gps.getLocation();
					idioma(location);

				} 
				else
				{
					Toast.makeText(
							getActivity().getBaseContext(),
							getString(R.string.str_no_gps),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				} 
					
			}
		});

		RadioButton r2 = (RadioButton) rootView.findViewById(R.id.r2);
		r2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				posicion = 1;
				lanzarOrigen();
			}
		});

		// Vuelta al anterior menú
		ImageView btnVolver = (ImageView) rootView.findViewById(R.id.volver);
		btnVolver.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Generar resultados de búsqueda
		btnFind = (Button) rootView.findViewById(R.id.btn_find);
		btnFind.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Conexion shows its own toast when it returns false, so no message is needed
				// here.
				if (Conexion() == true) {
					// Must run before the event is built, because it sets type from the spinner.
					updatetipos();
				
					// Colocamos los datos necesarios para búsqueda de lugares
					datosFrag1 = new strEventTab1_Tab3(type, "500", posicion);
					BusProvider.getInstance().post(datosFrag1);

					pDialog = new ProgressDialog(getActivity());
					pDialog.setTitle(getString(R.string.str_espere));
					pDialog.setMessage(getString(R.string.str_cargando));
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
					
				
						
					// Fixes the screen to its present orientation so it cannot rotate while the
					// dialog is up; the bus handler unlocks it again.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					else
					{
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				else{
					((TabMain) getActivity()).finalizar();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}

	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onstrEventTab2_Tab1(strEventTab2_Tab1 txt) {
		// CUANDO LA LISTA ESTÁ LISTA SE CIERRA EL DIÁLOGO DE PROGRESO
		// Y SE PASA A LA PESTAÑA 2

		if (txt.valor == "listo") {
			
			if(pDialog!=null){
				pDialog.dismiss();	
			
				
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				
				((TabMain) getActivity()).selecionarTab2();
			
			}
		}
		

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// SE GUARDA EL VALOR DE LA VARIABLE PARA QUE SEA PERSISTENTE
		save_instance = true;
		// The flag is always written as true, so a restored fragment reads back true.
		savedInstanceState.putBoolean("save_instance", save_instance);
		super.onSaveInstanceState(savedInstanceState);
	}

	public boolean Conexion() { // DETECTA SI HAY CONEXIÓN
		// Uses the application context and shows its own toast before returning false.
		Boolean siConexion = false;
		DetectorConexion objDetector = new DetectorConexion(getActivity()
				.getApplicationContext());
		siConexion = objDetector.estasConectado();
		if (siConexion) {
			return true;
		} else {
			// Muestra el mensaje correspondiente
			Toast.makeText(getActivity().getBaseContext(),
					getString(R.string.str_no_conexion_internet),
					Toast.LENGTH_SHORT).show();
			return false;
		}

	}

	public void lanzarOrigen() {
		Intent i = new Intent(getActivity(), BuscarOrigen.class);
		startActivity(i);
	}
	
	  /**
	   * Reverse-geocodes the point with an English Geocoder, asking for one address. If that
	   * throws IOException or IllegalArgumentException, or returns nothing, the method saves
	   * nothing and any earlier value stays in place.
	   */
	  public void idioma(Location point) { //FUNCION QUE DETERMINA EL IDIOMA A USAR SEGUN LAS COORDENADAS ACTUALES (SI ESTÁ EN ESPAÑA ES ESPAÑOL, SI ESTÁ EN FRANCIA ES FRANCES, ...)
  
		  Locale locale = new Locale("en"); 		  
		  
		  Geocoder geocoder = new Geocoder(getActivity().getBaseContext(),locale);
		    
		  List<Address> addresses = null;
		    try {
		        addresses = geocoder.getFromLocation(
		                           point.getLatitude(),
		                           point.getLongitude(),
		                           1);
		    } catch (IOException e) {
		        e.printStackTrace();
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		        
		    }

		    if (addresses != null && addresses.size() > 0) {
		        Address address = addresses.get(0);
		        	        
		        String idioma = "en";
		        String pa= address.getCountryCode();
		        
		        // Takes the language of the first available locale whose country equals the
		        // address's country code. If none matches, or the code is null, the value stays
		        // "en".
		        Locale[] idiomas = Locale.getAvailableLocales();  
		        for (int i = 0; i < idiomas.length; i++) {  
		        	String idio = idiomas[i].getCountry(); 
		        	if (idio.equals(pa)){
		        		idioma = idiomas[i].getLanguage();
		        		break;
		        	}
		           
		        }
		        // Folds the found language into the supported set es, fr, de, it and pt; all
		        // others become "en". Which locale matches first depends on the device's locale
		        // list. For example, if the first locale for country "FR" is "br", this maps it to
		        // "fr", and "ca" for Spain becomes "es".
		        if       (idioma.equals("ca"))	  	{idioma = "es";}
		        else if  (idioma.equals("br")) 		{idioma = "fr";}
		        else if  (idioma.equals("fr")) 		{idioma = "fr";}
		        else if  (idioma.equals("chr")) 	{idioma = "en";}
		        else if  (idioma.equals("cy")) 		{idioma = "en";}  
		        else if  (idioma.equals("bo")) 		{idioma = "en";}   		        
		        else if  (idioma.equals("zh")) 		{idioma = "en";}
		        else if  (idioma.equals("as")) 		{idioma = "en";}
		        else if  (idioma.equals("es")) 		{idioma = "es";}
		        else if  (idioma.equals("ar")) 		{idioma = "en";}
		        else if  (idioma.equals("de")) 		{idioma = "de";}
		        else if  (idioma.equals("it")) 		{idioma = "it";}
		        else if  (idioma.equals("ja")) 		{idioma = "en";}
		        else if  (idioma.equals("pt")) 		{idioma = "pt";}
		        else if  (idioma.equals("ru")) 		{idioma = "en";}
		        else if  (idioma.equals("tr")) 		{idioma = "en";}
		        else    { idioma = "en";}
		        
				SharedPreferences SP = getActivity().getSharedPreferences("Datos", Context.MODE_PRIVATE);  //GUARDO EN SHARED PREFERENCE EL IDIOMA
				SharedPreferences.Editor editor = SP.edit();	   
				editor.putString("idioma", idioma);		        
		        // commit() writes synchronously, so the value is stored before any later call to
		        // updatetipos.
		        editor.commit();
		        	
		        	

		    }
		    
	 }
	  
	  public void updatetipos(){//OBTIENE EL TIPO DE LUGAR SELECCIONADO EN EL IDIOMA GUARDADO Y RESTAURA DESPUÉS EL IDIOMA ANTERIOR
		
		
							
				// Keeps the current locale so it can be restored once the localized array has been
				// read.
				Locale nueva= getResources().getConfiguration().locale;
			
				
							
				SharedPreferences SP = getActivity().getSharedPreferences("Datos", Context.MODE_PRIVATE); //COMPRUEBO EL IDIOMA GUARDADO ANTES
				// "false" is the default when nothing has been saved yet; in that case the
				// resources stay in the current language.
				String idioma = SP.getString("idioma", "false");		
				if (idioma != "false"){														//COMPRUEBO SI ESTÁ VACIO PARA DEJAR EN EL IDIOMA POR DEFECTO SI NO HAY DATO POSITIVO
					
					Locale locale = new Locale(idioma);  //USAREMOS EL IDIOMA DEL PAIS DONDE ESTE LEVANTADO MI_MEDICO
					Locale.setDefault(locale);    
					Configuration config = new Configuration();
					config.locale = locale;
					getActivity().getBaseContext().getResources().updateConfiguration(config, null);		
				}
				
				// Read while the stored language is active. For example, with "de" saved and
				// spinner index 2, type becomes the third German entry of place_type.
				mPlaceType = getResources().getStringArray(R.array.place_type);
				
				
				int selectedPosition = mSprPlaceType.getSelectedItemPosition();
				type = mPlaceType[selectedPosition];

				// Restores the previous locale so the rest of the UI keeps its language.
				Locale.setDefault(nueva);    
				Configuration config = new Configuration();
				config.locale = nueva;
				getActivity().getBaseContext().getResources().updateConfiguration(config, null);
				
			
				
				
		
	  }
	  
}
