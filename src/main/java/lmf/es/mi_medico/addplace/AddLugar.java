/*
 * Collects a new place's name, phone, address, website and type in a non-cancelable dialog, with
 * the coordinates taken from AddMain.punto. The OK handler copies the fields into static strings,
 * checks the required ones with checkregdata and passes everything as string extras to
 * AddLugarResum. AddLugarResum does the upload and may later finish this activity through the
 * static actividad reference. Cancel finishes the AddMain instance held in AddMain.actividad,
 * starts a new AddMain and closes this screen. Without a connection the activity exits at once.
 */
package lmf.es.mi_medico.addplace;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import lmf.es.mi_medico.DetectorConexion;
import lmf.es.mi_medico.R;

public class AddLugar extends SherlockActivity{
    private ProgressDialog pDialog;
    /**
     * Static, so these values are shared by every instance and outlive the activity; each OK press
     * overwrites them from the text fields.
     */
    static String nombre,telefono,direccion,sitioweb;
    /**
     * Starts as the literal "especialista" and changes only when the radio selection changes. If
     * the user never touches the group, this default is what gets sent, and a choice made in an
     * earlier instance carries over.
     */
    static String tipo="especialista";
    static String usuario="false";
    /**
     * Set to the current instance in onCreate so that AddLugarResum can finish this screen after
     * server code 1 or 3.
     */
    public static Activity actividad;
    Dialog dialog;
    String result0,result1,result2,result3;
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        result0=getString(R.string.add_lugar_result0);
        result1=getString(R.string.add_lugar_result1);
        result2=getString(R.string.add_lugar_result2);
        result3=getString(R.string.add_lugar_result3);
        actividad=this;
        AddMain.add=false;
        SharedPreferences datos = getSharedPreferences("Datos", Context.MODE_PRIVATE);
        usuario=datos.getString("usuario","false");
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.hide();
        DetectorConexion c = new DetectorConexion(this);
        // On this path the activity finishes before the dialog is built, so dialog stays null and
        // onDestroy's null check covers it.
        if (!c.estasConectado())
        {
                Toast.makeText(getBaseContext(), getString(R.string.str_no_conexion_internet),
                                Toast.LENGTH_SHORT).show();
                finish();
                return;
        }
        dialog=new Dialog(this);
        dialog.setContentView(R.layout.add_lugar);
        dialog.setTitle(getString(R.string.add_lugar_add_lugar));
        dialog.setCancelable(false);
        final EditText nom=(EditText)dialog.findViewById(R.id.place_nombre);
        final EditText tlf=(EditText)dialog.findViewById(R.id.place_telefono);
        final EditText direc=(EditText)dialog.findViewById(R.id.place_direccion);
        final EditText sitio=(EditText)dialog.findViewById(R.id.place_web);

        RadioGroup radio=(RadioGroup)dialog.findViewById(R.id.radio);
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.especialista){
                    tipo=getString(R.string.add_lugar_especialista);
                }
                else if(checkedId==R.id.clinica){
                    tipo=getString(R.string.add_lugar_clinica);
                }
            }
        });

        final TextView lat=(TextView)dialog.findViewById(R.id.lat);
        // The label shows the double as text, for example 40.4168 becomes "40.4168". OK reads the
        // coordinates again from AddMain.punto, not from these views.
        lat.setText(""+AddMain.punto.latitude);
        final TextView lon=(TextView)dialog.findViewById(R.id.lon);
        lon.setText(""+AddMain.punto.longitude);
        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                nombre=nom.getText().toString();
                telefono=tlf.getText().toString();
                direccion=direc.getText().toString();
                sitioweb=sitio.getText().toString();
                Intent intent = new Intent(AddLugar.this, AddLugarResum.class);
                // The coordinate strings come from concatenating doubles, so they are never empty.
                // Only name, address, type and phone can fail the check, and the website is not
                // checked.
                if(checkregdata(nombre,direccion,tipo,telefono,""+AddMain.punto.latitude,""+AddMain.punto.longitude)) {
                    intent.putExtra("nombre",nombre);
                    intent.putExtra("telefono",telefono);
                    intent.putExtra("tipo",tipo);
                    intent.putExtra("direccion",direccion);
                    intent.putExtra("sitioweb",sitioweb);
                    intent.putExtra("lat",""+AddMain.punto.latitude);
                    intent.putExtra("lng",""+AddMain.punto.longitude);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getBaseContext(), R.string.add_lugar_campos_vacios,
                            Toast.LENGTH_SHORT).show();
                }
            }
	   });
       Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
       cancel.setOnClickListener(new View.OnClickListener()
       {
           public void onClick(View v)
           {
               Toast.makeText(getBaseContext(), R.string.add_lugar_cancelado,
                       Toast.LENGTH_SHORT).show();
               // Dismisses the dialog, finishes the AddMain that started the flow, starts a fresh
               // AddMain, then finishes this activity.
               dialog.dismiss();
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
        // Keeps the dialog window from outliving the activity, however the activity was closed.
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
    public boolean checkregdata(String name, String direcc, String categ, String tlf, String lat, String lng) {
        boolean res = false;
        // Returns false if any argument equals the empty string. Each argument must be non-null,
        // because equals is called on it.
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
