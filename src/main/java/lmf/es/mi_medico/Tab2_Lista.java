/*
 * Lists the search results in tab 2. It starts with an empty list and waits for a
 * strEventTab3_Tab2 event carrying a list of place maps. It turns those maps into Lugar objects,
 * sorts them in Lugar's natural order, rebuilds the maps with a readable distance and installs a
 * new adapter. It then posts "listo" so tab 1 closes its progress dialog. Clicking a row posts
 * that row's name, reference and coordinates to tab 3.
 */
package lmf.es.mi_medico;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Tab2_Lista extends SherlockListFragment {   //FRAGMENTO QUE CONTIENE LOS ELEMENTOS DE LA LISTA

	/**
	 * Backs only the first, empty adapter; each result event installs an adapter over the event's
	 * own list.
	 */
	List<HashMap<String, String>> aList = new ArrayList<>();
	SimpleAdapter adapter;
	protected strEventTab2_Tab1 datosTab2_Tab1;  //USADO PARA AVISAR A TAB1 DE QUE LA LISTA ESTÁ LISTA
	protected strEventTab2_Tab3 datosTab2_Tab3; //USADO PARA DATOS DE LOS ITEMS A TAB3
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  //CREA EL FRAGMENTO Y CREA EL SIMPLEADAPTER PARA LAS LISTAS
		
		DetectorConexion c = new DetectorConexion(
				getActivity());

		if (c.estasConectado() == false) {
			Toast.makeText(getActivity().getBaseContext(),
					"No hay Conexion a Internet.", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	
		  // Each key here fills the view id at the same index in the id array.
		  String[] from = { "nombre", "direccion", "rating", "distancia", "reference", "lat", "lng" };
		  

		    
			adapter = new SimpleAdapter(getActivity().getBaseContext(), aList,
		        R.layout.tab2_lista_elemento, from,
		        new int[] { R.id.list_nombre, R.id.list_direccion, R.id.list_valoracion,R.id.list_distancia,R.id.list_reference,R.id.list_lat, R.id.list_lng } );
			
			setListAdapter(adapter);
			return super.onCreateView(inflater, container, savedInstanceState);
		
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {	//ENVIA A TAB3 LA INFORMACIÓN DEL ITEM PULSADO
		super.onListItemClick(l, v, position, id);
		 
		// Values are read back from the row's TextViews rather than from the adapter data.
		// Reference, lat and lng therefore work only because they are bound to views in
		// tab2_lista_elemento.
		final  TextView nombreT=(TextView) v.findViewById(R.id.list_nombre);
		final  String nombre = nombreT.getText().toString(); 
		final  TextView referenceT=(TextView) v.findViewById(R.id.list_reference);
		final  String reference = referenceT.getText().toString();
		final  TextView latT=(TextView) v.findViewById(R.id.list_lat);
		final  String lat = latT.getText().toString();
		final  TextView lngT=(TextView) v.findViewById(R.id.list_lng);
		final  String lng = lngT.getText().toString();
		
        
		datosTab2_Tab3 = new strEventTab2_Tab3(nombre, reference,lat,lng);
		BusProvider.getInstance().post(datosTab2_Tab3);
		
	
	}
	
	
	public void onStart(){
		super.onStart();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	

	@Override
	public void onResume() { // FUNCIÓN QUE SE LLAMA AL ABRIRSE EL FRAGMENT Y LO "REGISTRA"
								// PARA RECIBIR UN EVENTO DE OTRA TAB
		super.onResume();
		// Registered from onResume on, so events posted before the fragment first resumes are not
		// delivered.
		BusProvider.getInstance().register(this);
	}

	public void onDestroy() { // SE UTILIZA PARA DESREGISTRAR EL FRAGMENTO DEL
								// BUS
		super.onDestroy();
		BusProvider.getInstance().unregister(this);

	}

	@Subscribe
	public void onstrEventTab3_Tab2(strEventTab3_Tab2 txt) {	//MUESTRA ORDENADOS LOS RESULTADOS DE UNA NUEVA BUSQUEDA
																	//(ENVIA UN MENSAJE A TAB1_BUSCAR PARA QUE SE CIERRE EL PROGRESS DIALOG)
		
		if (txt.valor == null){
					
			datosTab2_Tab1 = new strEventTab2_Tab1("listo");
			BusProvider.getInstance().post(datosTab2_Tab1);

		}
		else{
			
		//declare local operand
		final List<HashMap<String, String>> oList = txt.valor;
		
		String[] from = { "nombre", "direccion", "rating", "distancia", "reference", "lat", "lng" };
		int [] to = new int[7];
		
    	to[0] = R.id.list_nombre; 
    	to[1] = R.id.list_direccion;
    	to[2] = R.id.list_valoracion;
    	to[3] = R.id.list_distancia;
    	to[4] = R.id.list_reference;
    	to[5] = R.id.list_lat;
    	to[6] = R.id.list_lng;

		// Lugar receives the distance as a string from the map, and getDistancia later returns it
		// as an int.
		List<Lugar> listaLuagares = new ArrayList<Lugar>();
	   
			for(int i = 0; i < oList.size(); i++){
			//Get Values
				HashMap<String, String> places = oList.get(i);
				listaLuagares.add(new Lugar(places.get("nombre"), places.get("direccion"), places.get("rating"), places.get("distancia"), places.get("reference"), places.get("lat"), places.get("lng")));			
				
			}
			
			// Sorting needs Lugar to be Comparable; the result order is whatever its compareTo
			// defines.
			Collections.sort(listaLuagares);
			
			// oList is the event's own list, not a copy, so the sender's data is emptied and
			// refilled in sorted order.
			oList.clear();
			
			for (int i = 0;i<listaLuagares.size(); i++){
				
				HashMap<String, String> hm1 = new HashMap<String, String>();
				hm1.put("nombre", listaLuagares.get(i).getNombre());
				hm1.put("reference", listaLuagares.get(i).getReference());
				hm1.put("direccion", listaLuagares.get(i).getDireccion());
				hm1.put("rating", listaLuagares.get(i).getRating());
				hm1.put("lat", listaLuagares.get(i).getLat());
				hm1.put("lng", listaLuagares.get(i).getLng());
				
				
				int distancia = listaLuagares.get(i).getDistancia();
				String distanciaS;
				// Under 2000 metres the exact value is kept; above that it is shown in whole
				// kilometres by integer division. For example, 1500 gives "1500 m" and 2750 gives
				// "2Km".
				if (distancia < 2000) {
					distanciaS = distancia + " m";
				} else {
					distanciaS = distancia / 1000 + "Km";
				}	
				
				
				hm1.put("distancia", distanciaS);
				
				oList.add(hm1);
				
			}
	
	  					
					
		// A new adapter is built over the refilled list instead of notifying the old one, so the
		// first aList stops being shown.
		adapter = new SimpleAdapter(this.getActivity().getBaseContext(), oList,
				R.layout.tab2_lista_elemento, from , to);	
		setListAdapter(adapter);
	
	
	 // Sent only after the adapter is in place, so tab 2 already holds the results when tab 1
	 // switches to it.
	 datosTab2_Tab1 = new strEventTab2_Tab1("listo");
		
	 BusProvider.getInstance().post(datosTab2_Tab1);
	
	 
	}
	}

}
