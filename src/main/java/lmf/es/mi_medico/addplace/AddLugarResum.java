/*
 * Shows a read-only summary of the place received in AddLugar's extras and, on confirmation,
 * uploads it from a background task. asyncaddmarker shows a progress dialog and locks the
 * orientation. It calls addmarkerstatus off the UI thread, which posts the fields as form
 * parameters through Httppostaux and maps the server's "addstatus" to a code from 0 to 3. Back on
 * the UI thread, the code selects a message. On success, a JSON description of the marker is
 * posted on the BusProvider bus as a strEventAddLugar_AddMain event, and both this screen and
 * AddLugar are finished.
 */
package lmf.es.mi_medico.addplace;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lmf.es.mi_medico.BusProvider;
import lmf.es.mi_medico.DetectorConexion;
import lmf.es.mi_medico.Httppostaux;
import lmf.es.mi_medico.R;
import lmf.es.mi_medico.strEventAddLugar_AddMain;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLugarResum extends SherlockActivity {
    private ProgressDialog pDialog;
    String URL_connect="http://server.example/android/Mi_Medico/addmarker.php";
    List<HashMap<String, String>> markerList = new ArrayList<HashMap<String, String>>();
    Httppostaux post;
    /**
     * Static copies of the extras read in onCreate. The OK handler validates and uploads these
     * fields, not the text views.
     */
    static String nombre,telefono,direccion,sitioweb,tipo="especialista",lat,lng;
    protected strEventAddLugar_AddMain datosAddLugar = null;
    String lugar;
    /**
     * Read from the "Datos" preferences with "false" as the default and sent as the "usuario"
     * parameter with every upload.
     */
    static String usuario="false";
    /**
     * Messages for server codes 0 to 3, loaded in onCreate and used both by the logging in
     * addmarkerstatus and by the toasts in onPostExecute.
     */
    String result0,result1,result2,result3;
    Dialog dialog;
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Registration happens before the connection check, so it also takes place when the
        // activity finishes right away.
        BusProvider.getInstance().register(this);
        AddMain.add=false;
        result0=getString(R.string.add_lugar_resum_result0);
        result1=getString(R.string.add_lugar_resum_result1);
        result2=getString(R.string.add_lugar_resum_result2);
        result3=getString(R.string.add_lugar_resum_result3);
        SharedPreferences datos = getSharedPreferences("Datos", Context.MODE_PRIVATE);
        usuario=datos.getString("usuario","false");
        Intent i = getIntent();
        nombre=i.getStringExtra("nombre");
        telefono=i.getStringExtra("telefono");
        direccion=i.getStringExtra("direccion");
        sitioweb=i.getStringExtra("sitioweb");
        tipo=i.getStringExtra("tipo");
        lat=i.getStringExtra("lat");
        lng=i.getStringExtra("lng");
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.hide();
        DetectorConexion c = new DetectorConexion(this);
        // Without a connection the activity finishes before post and dialog are created;
        // onDestroy's null check covers the missing dialog.
        if (!c.estasConectado())
        {
                Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet),
                                Toast.LENGTH_SHORT).show();
                finish();
                return;
        }
        post=new Httppostaux();
        dialog=new Dialog(this);
        dialog.setContentView(R.layout.add_lugar_resum);
        dialog.setTitle(getString(R.string.add_lugar_resum_enviar));
        dialog.setCancelable(false);
        final TextView nom=(TextView)dialog.findViewById(R.id.place_nombre1);
        nom.setText(nombre);
        final TextView tlf=(TextView)dialog.findViewById(R.id.place_telefono1);
        tlf.setText(telefono);
        final TextView direc=(TextView)dialog.findViewById(R.id.place_direccion1);
        direc.setText(direccion);
        final TextView sitio=(TextView)dialog.findViewById(R.id.place_web1);
        sitio.setText(sitioweb);
        final TextView tip=(TextView)dialog.findViewById(R.id.place_tipo1);
        tip.setText(tipo);
        final TextView la=(TextView)dialog.findViewById(R.id.lat1);
        la.setText(lat);
        final TextView lo=(TextView)dialog.findViewById(R.id.lon1);
        lo.setText(lng);
        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
                // The connection is checked again when OK is pressed. If it is gone, only this
                // screen finishes and AddLugar stays open.
                DetectorConexion c = new DetectorConexion(
                        AddLugarResum.this);
                if (!c.estasConectado())
                {
                        Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet),
                                        Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                }
                // Repeats AddLugar's empty-field check on the received extras; the website is not
                // part of it.
                if(checkregdata(nombre,direccion,tipo,telefono,lat,lng)) {

                    // The argument order must match the indexes read in doInBackground: name,
                    // address, type, phone, web, lat, lng.
                    new asyncaddmarker().execute(nombre,direccion,tipo,telefono,sitioweb,lat,lng);
                }
                else
                {
                    Toast.makeText(getBaseContext(), getString(R.string.add_lugar_resum_campos_vacios),
                            Toast.LENGTH_SHORT).show();
                }
        	}
		});
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
            {
                Toast.makeText(getBaseContext(), getString(R.string.str_proceso_cancelado),
                        Toast.LENGTH_SHORT).show();
                // Same cancel sequence as in AddLugar. AddLugar itself is not finished here.
                AddMain.actividad.finish();
                lanzarAddMain();
                finish();
        	}
		});
         dialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) dialog.dismiss();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    case android.R.id.home: 
	        finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
    public int addmarkerstatus(String name,String direcc,String categ, String tlf,String web,String lat,String lng)
    {
        // -1 marks that no status was parsed. Because result starts at 2, any outcome other than
        // 0, 1, 2 or 3 is reported as 2.
        int addstatus=-1;
        int result=2;
        ArrayList<NameValuePair> postparameters2send= new ArrayList<NameValuePair>();
        postparameters2send.add(new BasicNameValuePair("usuario",usuario));
        postparameters2send.add(new BasicNameValuePair("nombre",name));
        postparameters2send.add(new BasicNameValuePair("direccion",direcc));
        postparameters2send.add(new BasicNameValuePair("categoria",categ));
        postparameters2send.add(new BasicNameValuePair("telefono",tlf));
        postparameters2send.add(new BasicNameValuePair("web",web));
        postparameters2send.add(new BasicNameValuePair("lat",lat));
        postparameters2send.add(new BasicNameValuePair("lng",lng));
        // Expects a JSON array whose first object holds an integer "addstatus".
        JSONArray jdata=post.getserverdata(postparameters2send, URL_connect);
        if (jdata!=null && jdata.length() > 0){
            try{
                // If parsing throws, addstatus stays -1, no branch below matches and 2 is
                // returned. For example, [{"addstatus":1}] gives 1 and [{"addstatus":7}] gives 2.
                addstatus=jdata.getJSONObject(0).getInt("addstatus");
                Log.e("AddMarkerstatus", "addstatus= " + addstatus);
            } 
            catch(JSONException e){e.printStackTrace();}
            if(addstatus==0)
            {
                Log.e("AddMarkerstatus ", result0);
                result=0;
            }
            else if(addstatus==1)
            {
                Log.e("AddMarkerstatus ", result1);
                result=1;
            }
            else if(addstatus==2)
            {
                Log.e("AddMarkerstatus ", result2);
                result=2;
            }
            else if(addstatus==3)
            {
                Log.e("AddMarkerstatus ", result3);
                result=3;
            }
        }
        else
        {
            // A null or empty array also yields 2, so the user sees the same message as for server
            // code 2.
            Log.e("JSON  ", "ERROR");
            result=2;
        }
        return result;
    }
    class asyncaddmarker extends AsyncTask<String, String, String>
    {
        String name;
        String direcc;
        String categ;
        String tlf;
        String web;
        String lat;
        String lng;
        @Override
        protected void onPreExecute()
        {
            // The progress dialog is non-cancelable, so it blocks the summary until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(AddLugarResum.this);
            pDialog.setTitle(getString(R.string.str_espere));
            pDialog.setMessage(getString(R.string.str_cargando));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            // Lock the current orientation while the request runs
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                // By default a rotation would recreate the activity while this task still refers
                // to the old instance and its progress dialog.
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }
        @Override
        protected String doInBackground(String... params)
        {
            // Stored in the task's fields so that onPostExecute builds the event from exactly the
            // values that were uploaded.
            name = params[0];
            direcc=params[1];
            categ=params[2];
            tlf=params[3];
            web=params[4];
            lat=params[5];
            lng=params[6];
            int result=addmarkerstatus(name, direcc, categ, tlf, web, lat, lng);
            // The int code becomes its decimal string, which is why onPostExecute compares against
            // "0" to "3".
            return ""+result;
        }
        @Override
        protected void onPostExecute(String result)
        {
            pDialog.dismiss();
            Log.e("onPostExecute=", "" + result);
            // Releases the orientation lock taken in onPreExecute.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if(result.equals("1"))
            {
                Toast.makeText(getBaseContext(), result1,
                        Toast.LENGTH_SHORT).show();
                // Builds a one-element "markers" array. Text fields go through JSONObject.quote,
                // which wraps them in double quotes and escapes them, so a name Dr "A" becomes "Dr
                // \"A\"". The lat and lng values are placed inside single quotes exactly as
                // received, and estado is fixed at '0'.
                lugar="{'markers':[{'nombre':"+JSONObject.quote(name)+",'direccion':"+JSONObject.quote(direcc)+",'categoria':"+JSONObject.quote(categ)
                        +",'telefono':"+JSONObject.quote(tlf)+",'web':"+JSONObject.quote(web)+",'lat':'"+lat+"','lng':'"+lng+"','estado':'0'}]}";
                datosAddLugar = new strEventAddLugar_AddMain(lugar);
                // Bus subscribers receive the new marker before either screen closes.
                BusProvider.getInstance().post(datosAddLugar);
                // Codes 1 and 3 close AddLugar as well. Codes 0 and 2 close only this summary,
                // which leaves the user back on AddLugar's form.
                AddLugar.actividad.finish();
                finish();
            }
            else if(result.equals("0"))
            {
                Toast.makeText(getBaseContext(), result0,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            else if(result.equals("2"))
            {
                Toast.makeText(getBaseContext(), result2,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            else if(result.equals("3"))
            {
                Toast.makeText(getBaseContext(), result3,
                        Toast.LENGTH_SHORT).show();
                AddLugar.actividad.finish();
                finish();
            }
        }
    }
    public boolean checkregdata(String name, String direcc, String categ, String tlf, String lat, String lng) {
        boolean res = false;
        // Any argument equal to the empty string makes it return false. Every argument must be
        // non-null, because equals is called on it.
        if(name.equals("") || direcc.equals("") || categ.equals("") || tlf.equals("") || lat.equals("") || lng.equals("")) {
            Log.e("Login ui", "checklogindata user or pass error");
        }
        else {
            res = true;
        }
        return res;
    }
    public void lanzarAddMain(){
        Intent i = new Intent(this, AddMain.class);
        startActivity(i);
    }
}
