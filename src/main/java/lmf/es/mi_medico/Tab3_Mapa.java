/*
 * A search request arriving on the Otto bus fixes the origin and starts a background Places nearby
 * search. On the main thread, the results become map markers and are posted back on the bus as
 * rows. The origin of the last search is kept so that a later tap on a row can pass it to the
 * detail screen. The fragment receives its three events only while registered, from onResume until
 * onDestroy.
 */
package lmf.es.mi_medico;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Third tab. It searches the places near the origin when Tab1 asks, draws them on its map, sends
 * the rows to Tab2 and opens the details of the row tapped there.
 */
public class Tab3_Mapa extends SherlockFragment { //FRAGMENTO PESTAÑA 3

	GoogleMap map;
	/**
	 * Set only by the origin event; it survives later searches until a new point is chosen.
	 */
	LatLng origenElegido;  // ORIGEN ELEGIDO EN BUSCARORIGEN
	/**
	 * Written by each search, then read by PlacesTask for distances and camera position, and by
	 * the row-tap handler.
	 */
	LatLng origen;         // ORIGEN DE LA ULTIMA BUSQUEDA
	protected strEventTab3_Tab2 datosTab3_Tab2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mapa, container, false);
		// The map fragment is looked up in the activity's fragment manager, so it comes from the
		// activity's layout and not from rootView.
		map = ((SupportMapFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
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
	public void onstrEventOrigen_Tab3(strEventOrigen_Tab3 txt) {
		// valor2 and valor3 are parsed as latitude and longitude. The point is only stored here
		// and takes effect in the next search that asks for it.
		origenElegido = new LatLng(Double.parseDouble(txt.valor2), Double.parseDouble(txt.valor3));
	}

	@Subscribe
	public void onstrEventTab1_Tab3(strEventTab1_Tab3 txt) { // BUSCA LOS LUGARES: valor1 TIPO, valor2 RADIO, valor3 ORIGEN
		// valor3 equal to 1 means searching from the chosen point. Any other value, or no point
		// chosen yet, uses the device's last known GPS or network position instead.
		if (txt.valor3 == 1 && origenElegido != null) {
			origen = origenElegido;
		} else {
			Location location = new GPSTracker(getActivity()).getLocation();
			origen = new LatLng(location.getLatitude(), location.getLongitude());
		}
		// Radius and type go into the query unencoded, as received. For example, type doctor,
		// radius 1000 and origin 40.4168,-3.7038 give
		// location=40.4168,-3.7038&radius=1000&types=doctor.
		String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
				+ origen.latitude + "," + origen.longitude + "&radius=" + txt.valor2
				+ "&types=" + txt.valor1 + "&sensor=true&key=YOUR_PLACES_API_KEY";
		// The download runs on a background thread; markers and the bus post happen later in
		// onPostExecute.
		new PlacesTask().execute(url);
	}

	@Subscribe
	public void onstrEventTab2_Tab3(strEventTab2_Tab3 txt) { // ABRE EL DETALLE DEL LUGAR PULSADO EN LA LISTA
		Intent i = new Intent(getActivity(), Tab3_Mapa_Detalle.class);
		i.putExtra("reference", txt.valor2);
		// The origin is sent as text "lat,lng", for example "40.4168,-3.7038".
		i.putExtra("punto_origen", origen.latitude + "," + origen.longitude);
		startActivity(i);
	}

	/**
	 * Downloads the nearby search and turns each result into a row with its distance in whole
	 * metres from the origin. Returns null when nothing came back.
	 */
	private class PlacesTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
		@Override
		protected List<HashMap<String, String>> doInBackground(String... url) {
			List<HashMap<String, String>> lugares = new ArrayList<HashMap<String, String>>();
			try {
				// The \A delimiter reads the whole reply as one token; only its results array is
				// used.
				Scanner respuesta = new Scanner(new URL(url[0]).openStream(), "UTF-8").useDelimiter("\\A");
				JSONArray jPlaces = new JSONObject(respuesta.next()).getJSONArray("results");
				respuesta.close();
				for (int i = 0; i < jPlaces.length(); i++) {
					JSONObject jPlace = jPlaces.getJSONObject(i);
					JSONObject jLocation = jPlace.getJSONObject("geometry").getJSONObject("location");
					float[] distancia = new float[1];
					// distanceBetween writes the metres into slot 0 of the array. The int cast
					// truncates, so 133.9 m is stored as "133".
					Location.distanceBetween(origen.latitude, origen.longitude,
							jLocation.getDouble("lat"), jLocation.getDouble("lng"), distancia);
					HashMap<String, String> lugar = new HashMap<String, String>();
					lugar.put("nombre", jPlace.getString("name"));
					// A missing vicinity or rating gives an empty string. A missing name,
					// reference or coordinate throws instead, which ends the loop while keeping
					// the rows already added.
					lugar.put("direccion", jPlace.optString("vicinity"));
					lugar.put("rating", jPlace.optString("rating"));
					lugar.put("distancia", "" + (int) distancia[0]);
					lugar.put("reference", jPlace.getString("reference"));
					lugar.put("lat", jLocation.getString("lat"));
					lugar.put("lng", jLocation.getString("lng"));
					lugares.add(lugar);
				}
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			// An empty list is turned into null, so a failed download and a search with no places
			// look the same to the receivers.
			return lugares.isEmpty() ? null : lugares;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> lugares) {
			// Markers from the previous search are cleared even when this search found nothing,
			// and the camera still moves to the origin.
			map.clear();
			if (lugares != null) {
				for (HashMap<String, String> lugar : lugares) {
					map.addMarker(new MarkerOptions()
							.position(new LatLng(Double.parseDouble(lugar.get("lat")), Double.parseDouble(lugar.get("lng"))))
							.title(lugar.get("nombre"))
							.snippet(lugar.get("direccion")));
				}
			}
			map.moveCamera(CameraUpdateFactory.newLatLng(origen));
			// The rows, or null, are posted to the list tab; the event is also kept in the field.
			datosTab3_Tab2 = new strEventTab3_Tab2(lugares);
			BusProvider.getInstance().post(datosTab3_Tab2);
		}
	}
}
