/*
 * Reads a Places details reply into a map with url, international_phone_number, lat and lng
 * strings. Url and phone default to empty strings when missing.
 */
package lmf.es.mi_medico;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab3_Mapa_Detalle_JSONParser {

	/** Recibe la respuesta de detalles de Places y devuelve url, telefono y posicion del lugar */
	public HashMap<String, String> parse(JSONObject jObject){

		HashMap<String, String> hPlaceDetails = new HashMap<String, String>();
		// A missing result or geometry throws before anything is stored, leaving the map empty. A
		// missing coordinate keeps only url and phone.
		try {
			JSONObject jPlace = jObject.getJSONObject("result");
			JSONObject jLocation = jPlace.getJSONObject("geometry").getJSONObject("location");
			hPlaceDetails.put("url", jPlace.optString("url", ""));
			hPlaceDetails.put("international_phone_number", jPlace.optString("international_phone_number", ""));
			hPlaceDetails.put("lat", jLocation.getString("lat"));
			hPlaceDetails.put("lng", jLocation.getString("lng"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hPlaceDetails;
	}
}
