/*
 * Turns a JSON reply holding a "markers" array into a list of string maps, one per place, keyed
 * nombre, direccion, telefono, web, tipo, estado, lat and lng. parse finds the array, getMarkers
 * walks it in order, and getMarker copies each field, so callers read every value as text.
 */
package lmf.es.mi_medico.addplace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMarkerJSONParser {
	
	/**
	 * Returns null when the object has no "markers" array or that key is not an array, so a caller
	 * can tell a bad reply from an empty list.
	 */
	public List<HashMap<String, String>> parse(JSONObject jObject){
		
	    JSONArray jMarkers = null;
		try {
			jMarkers = jObject.getJSONArray("markers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		 /**
		    * Si jMarkers es nulo retornamos el marcador como nulo
		    */				
		   return (jMarkers==null)?null:getMarkers(jMarkers);		
	}

		private List<HashMap<String, String>> getMarkers(JSONArray jMarkers){
			
		    int markersCount = jMarkers.length();
		    List<HashMap<String, String>> markersList = new ArrayList<HashMap<String,String>>();
		    HashMap<String, String> marker = null;
		 
		    // An element whose read throws JSONException is logged and skipped, so the list can
		    // come out shorter than the array.
		    for(int i=0; i<markersCount;i++){
		       try { 
		         /** Llamo al metodo getMarker con el objeto JSON que es el marker estableciendo 
		          *  los datos al marker HashMap */
		             marker = getMarker((JSONObject)jMarkers.get(i));
		             markersList.add(marker);
		         } catch (JSONException e) {
		             e.printStackTrace();
		         }
		     }			
		 
		     return markersList;
		 }
		
		private HashMap<String, String> getMarker(JSONObject jPlace){
		    HashMap<String, String> place = new HashMap<String, String>();
		    String nombre = "";
		    String direccion="";
		    String telefono="";
		    String web="";
		    String tipo= "";
		    String lat = "";
		    String lng = "";
		    String estado="";
		    //Cojo cada objeto y se lo asigno a place
		    try {
	        	if(!jPlace.isNull("nombre")){nombre = jPlace.getString("nombre");}
	        	if(!jPlace.isNull("direccion")){direccion = jPlace.getString("direccion");}
	            if(!jPlace.isNull("telefono")){telefono = String.valueOf(jPlace.get("telefono"));}
	        	if(!jPlace.isNull("web")){web = jPlace.getString("web");}
	        	if(!jPlace.isNull("tipo")){tipo = jPlace.getString("tipo");}
	        	if(!jPlace.isNull("estado")){estado = jPlace.getString("estado");}
	        	if(!jPlace.isNull("lat")){lat = jPlace.getString("lat");}
	        	if(!jPlace.isNull("lng")){lng = jPlace.getString("lng");}
		                    
		        place.put("nombre", nombre);
		        place.put("direccion", direccion);
		        place.put("telefono", telefono);
		        place.put("web", web);
		        place.put("tipo", tipo);
		        place.put("estado", estado);
		        place.put("lat", lat);
		        place.put("lng", lng);
		            
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }           
		        return place;
		}

}
