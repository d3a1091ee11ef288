/*
 * Shows details of one place in a WebView. It takes a place reference and a starting point from
 * the launching Intent, asks the Places details web service about that place, and loads the
 * place's page once the reply parses. getKey builds the request with the next key from a counter
 * kept in SharedPreferences and starts PlacesTask. PlacesTask downloads the reply and checks its
 * status, calling getKey again on failure, then hands the text to ParserTask. ParserTask fills
 * telefono, lat and lng and loads the page URL. The call and directions buttons read those fields,
 * so they carry place data only after ParserTask has finished.
 */
package lmf.es.mi_medico;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Tab3_Mapa_Detalle extends SherlockActivity {
    /**
     * X of the last ACTION_DOWN on the WebView, reused to pin the later events of the same gesture
     * to that column.
     */
    public float m_downX;
    /**
     * contador mirrors the key counter stored in SharedPreferences, which is 1 to 21 after getKey
     * runs; contkey counts failed requests in a row and goes back to 0 on an OK reply.
     */
    int contador=0; int contkey=0;
    boolean errorApi=true;
    WebView mWvPlaceDetails;
    ProgressBar progressBar;
    /**
     * telefono, lat and lng are set only in ParserTask.onPostExecute; reference and punto_origen
     * come from the Intent extras read in onCreate.
     */
    String telefono,lat,lng, reference,punto_origen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Connectivity is checked before the layout is set up; without a connection a short toast
        // is shown and finish() is called.
        boolean conectado;
        DetectorConexion cd = new DetectorConexion(this);
        conectado= cd.estasConectado();
        if (conectado==false){
            Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet), Toast.LENGTH_SHORT).show();
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab3_info_url);

        // The reference extra goes into the details request built in getKey, and punto_origen
        // becomes the saddr of the directions URL.
        reference = getIntent().getStringExtra("reference");
        punto_origen = getIntent().getStringExtra("punto_origen");

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.hide();
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        // The image view acts as the back control and closes the activity through salir().
        ImageView btnVolver = (ImageView) findViewById(R.id.image);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                salir();
            }});
        Button btnLlamar = (Button) findViewById(R.id.button2);
        btnLlamar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still places the call; if no app handles the intent, an alert is shown
                    // instead.
                    Intent llamada= new Intent();
                    llamada.setAction(Intent.ACTION_DIAL);
                    llamada.setData(Uri.parse("tel:"+telefono));
                    startActivity(llamada);
                } catch (ActivityNotFoundException anfe) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Tab3_Mapa_Detalle.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("No tiene Dialer");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    });
                    alertDialog.show();}
            }});
        Button btnComoLlegar = (Button) findViewById(R.id.button3);
        btnComoLlegar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The start is punto_origen as given and the destination is lat,lng from the
                    // details reply; for example, lat "41.3" and lng "2.1" give daddr=41.3,2.1.
                    String tempUrl="http://maps.google.com/maps?saddr="+punto_origen+"&daddr="+lat+","+lng;
                    Intent intent=new Intent(Intent.ACTION_VIEW,
                            Uri.parse(tempUrl));
                    // Naming the Maps activity class makes startActivity throw
                    // ActivityNotFoundException when that app is absent, which leads to the dialog
                    // whose OK button opens the app's Play Store page.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Tab3_Mapa_Detalle.this);
                    alertDialog.setTitle("Google Maps Error");
                    alertDialog.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String tempUrl = "https://play.google.com/store/apps/details?id=com.google.android.apps.maps";
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse(tempUrl));
                                    startActivity(intent);
                                }
                            });
                    alertDialog.show();
                }
            }});
        mWvPlaceDetails = (WebView) findViewById(R.id.webview);
        mWvPlaceDetails.getSettings().setUseWideViewPort(false);
        // Links open inside this WebView through myWebClient, and JavaScript is enabled for the
        // loaded place page.
        mWvPlaceDetails.setWebViewClient(new myWebClient());
        mWvPlaceDetails.getSettings().setJavaScriptEnabled(true);
        mWvPlaceDetails.setVerticalScrollBarEnabled(true);
        mWvPlaceDetails.setHorizontalScrollBarEnabled(false);
        // Keep the touch at the initial X position so the page only scrolls vertically
        mWvPlaceDetails.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_downX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        event.setLocation(m_downX, event.getY());
                        break;
                    }
                }
                // Returning false lets the WebView still handle the event, now with its X moved
                // back to m_downX.
                return false;
            }
        });
        // The details request starts only after the views exist, because its result is written
        // into mWvPlaceDetails.
        getKey();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retorno =false;
        // Back first steps through the WebView's own history; the activity's default handling runs
        // only when there is no earlier page.
        if(keyCode == KeyEvent.KEYCODE_BACK && mWvPlaceDetails.canGoBack()){
            mWvPlaceDetails.goBack();
            retorno = true;
        } else {
            retorno = super.onKeyDown(keyCode, event);
        }
        return retorno;
    }

    /**
     * Reads the whole response body of a GET to strUrl into one string, joining lines with no
     * separator. Errors while connecting or reading are logged and yield an empty string; only a
     * failure while closing the stream is thrown. An empty result makes the JSONObject in
     * PlacesTask fail, which sends the request down the retry path.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        }catch(Exception e){
            Log.d("Exception while downloading url", e.toString());
        }finally{
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    public void salir() {
        finish();
    }

    // Rotates through the API keys, one per request
    public void getKey(){
        String key="";
        SharedPreferences Datos = getSharedPreferences("Datos", Context.MODE_PRIVATE);
        contador= Datos.getInt("contador",0);
        // The stored counter runs from 1 to 21. A stored 21 is reset to 0 before the increment, so
        // 20 becomes 21 and 21 becomes 1. The new value is committed before the request, so the
        // next call, even from a later activity, picks the following key.
        if (contador==21){contador=0;}
        contador=contador+1;
        SharedPreferences.Editor editor = Datos.edit();
        editor.putInt("contador", contador);
        editor.commit();
        // The counter picks the key by position, with one branch for each value from 1 to 21.
        if (contador==1){key="YOUR_PLACES_API_KEY_1";}
        else if (contador==2){key="YOUR_PLACES_API_KEY_2";}
        else if (contador==3){key="YOUR_PLACES_API_KEY_3";}
        else if (contador==4){key="YOUR_PLACES_API_KEY_4";}
        else if (contador==5){key="YOUR_PLACES_API_KEY_5";}
        else if (contador==6){key="YOUR_PLACES_API_KEY_6";}
        else if (contador==7){key="YOUR_PLACES_API_KEY_7";}
        else if (contador==8){key="YOUR_PLACES_API_KEY_8";}
        else if (contador==9){key="YOUR_PLACES_API_KEY_9";}
        else if (contador==10){key="YOUR_PLACES_API_KEY_10";}
        else if (contador==11){key="YOUR_PLACES_API_KEY_11";}
        else if (contador==12){key="YOUR_PLACES_API_KEY_12";}
        else if (contador==13){key="YOUR_PLACES_API_KEY_13";}
        else if (contador==14){key="YOUR_PLACES_API_KEY_14";}
        else if (contador==15){key="YOUR_PLACES_API_KEY_15";}
        else if (contador==16){key="YOUR_PLACES_API_KEY_16";}
        else if (contador==17){key="YOUR_PLACES_API_KEY_17";}
        else if (contador==18){key="YOUR_PLACES_API_KEY_18";}
        else if (contador==19){key="YOUR_PLACES_API_KEY_19";}
        else if (contador==20){key="YOUR_PLACES_API_KEY_20";}
        else if (contador==21){key="YOUR_PLACES_API_KEY_21";}
        // The request asks for the reply in the device locale's language code and sends
        // sensor=true; output "json" selects the JSON form of the details endpoint.
        Locale lengua = getResources().getConfiguration().locale;
        String reference = "reference=" + this.reference;
        String language = "&language="+lengua.getLanguage();
        String key_browser = "&key="+key;
        String parameters = reference+ "&sensor=true"+language+key_browser;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/place/details/"+output+"?"+parameters;
        // Each call starts a fresh task, because an AsyncTask instance can be executed only once.
        PlacesTask placesTask = new PlacesTask();
        placesTask.execute(url);
    }

    /**
     * Downloads the details reply and reads its status in the background; the choice to parse or
     * retry is made on the UI thread in onPostExecute.
     */
    private class PlacesTask extends AsyncTask<String, Integer, String> {
        String data = null;
        String respuesta_api=null;
        JSONObject jObject;
        @Override
        protected String doInBackground(String... url) {
            try{
                data = downloadUrl(url[0]);
                jObject = new JSONObject(data);
                // Any failure here, such as an empty body, bad JSON or a missing status, leaves
                // respuesta_api null, and that counts as a failed attempt.
                respuesta_api=jObject.getString("status");
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result){
            // On OK the failure count resets and the raw text goes to ParserTask. Otherwise getKey
            // runs again with the next key while contkey is below 21. At most 22 requests go out
            // before the error toast, and because keys wrap after 21, the first key used is tried
            // twice.
            if ("OK".equals(respuesta_api)){
                contkey=0;
                ParserTask parserTask = new ParserTask();
                parserTask.execute(result);}
            else{if (contkey!=21){contkey++; getKey();}else{Toast.makeText(getBaseContext(), getString(R.string.tab_main_apiError), Toast.LENGTH_SHORT).show();}}
        }
    }

    /**
     * Turns the reply text into a flat map of place fields through Tab3_Mapa_Detalle_JSONParser;
     * errors are logged and leave the map null.
     */
    private class ParserTask extends AsyncTask<String, Integer, HashMap<String, String>> {
        JSONObject jObject;
        @Override
        protected HashMap<String, String> doInBackground(String... jsonData) {
            HashMap<String, String> hPlaceDetails = null;
            Tab3_Mapa_Detalle_JSONParser placeDetailsJsonParser = new Tab3_Mapa_Detalle_JSONParser();
            try{
                jObject = new JSONObject(jsonData[0]);
                hPlaceDetails = placeDetailsJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            return hPlaceDetails;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> hPlaceDetails) {
            // The map entries url, international_phone_number, lat and lng feed the WebView and
            // the call and directions buttons.
            String url2 = hPlaceDetails.get("url");
            telefono= hPlaceDetails.get("international_phone_number");
            lat=hPlaceDetails.get("lat");
            lng=hPlaceDetails.get("lng");
            mWvPlaceDetails.loadUrl(url2);
        }
    }

    /**
     * Keeps link navigation inside the activity and hides the progress bar once a page has loaded.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps it from being handed to an outside
            // browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs for each finished page, including links followed later; hiding an already
            // hidden bar changes nothing.
            progressBar.setVisibility(View.GONE);
        }
    }
}
