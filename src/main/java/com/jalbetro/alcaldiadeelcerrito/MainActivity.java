/*
 * Main menu that subscribes to a messaging topic, checks for an immediate in-app update, enables
 * its icons only when Wi-Fi or mobile data is connected, and routes taps to the tax payment, Pqrd,
 * dashboard and link screens. For the two tax options a stored "license" flag decides whether the
 * registration dialog comes first. The dialog calls back into applyTexts, which validates the
 * fields, starts a background task that logs in to a REST service for a bearer token and posts the
 * taxpayer as JSON, and opens the payment screen. A successful post clears the flag so later taps
 * skip the dialog.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements ExampleDialog.ExampleDialogListener{

    ImageView ivFacebook, ivTwitter, ivPortal;
    private ImageView ivPredial,ivIca,ivPqrd;
    /**
     * A single dialog instance is reused for every openDialog call.
     */
    ExampleDialog exampleDialog = new ExampleDialog();
    Calendar cal;
    /**
     * muestra holds the last value read from the "license" preference; IDImpuesto holds the tax
     * code ("1" or "2") chosen by Predial or Ica, which applyTexts later forwards to PortalPagos.
     */
    boolean muestra;
    String IDImpuesto;
    TextView tvCopyright;
    /**
     * Name of the preferences file shared by saveValuePreference and getValuePreference.
     */
    private String PREFS_KEY="mispreferencias";

    AppUpdateManager appUpdateManager;
    /**
     * The launcher has to be registered before the activity is started, since
     * registerForActivityResult throws after that, so onCreate calls registerActivityResult before
     * checkForAppUpdate uses it.
     */
    ActivityResultLauncher<IntentSenderRequest> updateLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs on every onCreate so this installation receives messages sent to the named topic.
        FirebaseMessaging.getInstance().subscribeToTopic("TramiAppElCerrito");
        appUpdateManager = AppUpdateManagerFactory.create(this);

        registerActivityResult();
        checkForAppUpdate();

        //Deshabilitar botones si no hay conexión a internet.
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        ivPredial = findViewById(R.id.ivPredial);
        ivIca = findViewById(R.id.ivIca);
        ivPqrd = findViewById(R.id.ivPqrd);
        ivFacebook = findViewById(R.id.ivFacebook);
        ivTwitter = findViewById(R.id.ivTwitter);
        ivPortal = findViewById(R.id.ivPortal);

        tvCopyright = findViewById(R.id.tvCopyright);

        cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        tvCopyright.setText("Copyright "+year);

        //mWifi es una red
        if(connectivityManager.getActiveNetworkInfo()!=null){
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo moviles = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Un dispositivo sin WiFi o sin datos móviles devuelve null para esa red
            boolean wifiConectado = mWifi != null && mWifi.isConnected();
            boolean movilConectado = moviles != null && moviles.isConnected();
            // Same rule as the entry screen: only a connected Wi-Fi or mobile network enables the
            // six icons, and any other active network type leaves the layout's enabled state
            // untouched.
            if (wifiConectado || movilConectado) {
                ivPredial.setEnabled(true);
                ivIca.setEnabled(true);
                ivPqrd.setEnabled(true);
                ivFacebook.setEnabled(true);
                ivPortal.setEnabled(true);
                ivTwitter.setEnabled(true);
            }
        }else{
            // With no active network all six icons are disabled, and nothing else in this class
            // enables them again.
            Toast.makeText(this, "No se detecta conexión a internet, revise su conexión e ingrese nuevamente", Toast.LENGTH_LONG).show();
            ivPredial.setEnabled(false);
            ivIca.setEnabled(false);
            ivPqrd.setEnabled(false);
            ivFacebook.setEnabled(false);
            ivPortal.setEnabled(false);
            ivTwitter.setEnabled(false);
        }
    }

    /**
     * When "license" is true, which is the default before any registration, tax "1" goes through
     * the registration dialog first. Otherwise PortalPagos opens directly with IDImpuesto "1" and
     * this menu is finished, so going back from the payment screen does not return here.
     */
    public void Predial(View view){
        muestra= getValuePreference(getApplicationContext());
        if (muestra) {
            IDImpuesto="1";
            openDialog();
        }
        else{
            IDImpuesto = "1";
            Intent registrar = new Intent(MainActivity.this, PortalPagos.class);
            registrar.putExtra("IDImpuesto",IDImpuesto);
            startActivity(registrar);
            finish();
        }
    }

    private boolean validarEmail(String email)
    {
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
        if (matcher.matches() == true) {
            return true;
        } else {
            return false;
        }
    }

    public void openDialog(){
        // The tag lets the fragment manager identify the dialog it is showing.
        exampleDialog.show(getSupportFragmentManager(), "example dialog");
    }

    public void Pqrd(View view){
        startActivity(new Intent(MainActivity.this, Pqrd.class));
    }

    /**
     * Same flow as Predial with tax code "2", except that this activity is not finished, so it
     * stays in the back stack.
     */
    public void Ica(View view){
        muestra= getValuePreference(getApplicationContext());
        if (muestra) {
            IDImpuesto="2";
            openDialog();
        }
        else{
            IDImpuesto = "2";
            Intent registrar = new Intent(MainActivity.this, PortalPagos.class);
            registrar.putExtra("IDImpuesto",IDImpuesto);
            startActivity(registrar);
        }
    }

    public void Portal(View view){
        Intent intent = new Intent(MainActivity.this,Canales.class);
        intent.putExtra("urlCanal","https://www.elcerrito-valle.gov.co/Paginas/default.aspx");
        startActivity(intent);
    }

    public void Facebook(View view){
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse("https://www.facebook.com/AlcaldiaElCerrito/"));
        startActivity(browserIntent);
    }

    public void Twitter(View view){
        Intent intent = new Intent(MainActivity.this,Canales.class);
        intent.putExtra("urlCanal","https://twitter.com/MPIOELCERRITO");
        startActivity(intent);
    }

    public void Dashboard(View view){
        startActivity(new Intent(MainActivity.this, Dashboard.class));
    }

    /**
     * Called only with false, from onPostExecute after a successful registration; nothing in this
     * class writes true.
     */
    public void saveValuePreference(Context ctx, Boolean val){
        //Obtenemos una referencia a un objeto SharedPreferences referente al XML con nombre PREFS_KEY
        //El segundo parametro indica que únicamente nuestra app puede leer/modificar esos datos
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        //Obtenemos un editor para modificar los datos
        SharedPreferences.Editor editor = prefs.edit();
        //Añadimos un valor con clave "license" y el booleano obtenido como parametro
        editor.putBoolean("license", val);
        //Guardamos los cambios de manera síncrona
        editor.commit();
    }

    /**
     * A missing key reads as true, meaning the user has not registered yet and should see the
     * dialog.
     */
    public boolean getValuePreference(Context ctx){
        //Obtenemos una referencia a un objeto SharedPreferences referente al XML con nombre PREFS_KEY
        //El segundo parametro indica que únicamente nuestra app puede leer/modificar esos datos
        SharedPreferences prefs =  ctx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        //Extraemos el valor booleano asociado a la clave "license"
        //Si la clave no estuviera almacenada el valor por defecto será true
        return prefs.getBoolean("license", true);
    }

    /**
     * Validation stops at the first rule that fails and shows one toast. The rules are: the
     * document is present and at least 4 characters long, the name is present, the phone has
     * exactly 10 characters, the email is present and valid once trimmed, and neither policy flag
     * is "false". Example: document "123" fails the second rule even when every other field is
     * valid; an email of "   " passes the length check but fails validarEmail, because it becomes
     * "" after trim.
     */
    @Override
    public void applyTexts(String DocumentoIdentidad, String NombreCompleto, String Telefono, String Email, String NumeroFactura, String FechaPago, String PoliticaTratamientoDatos, String PoliticaPrivacidad) {

        String mail = Email.trim();//se guarda el resultado del método en el string
        if(DocumentoIdentidad.length() == 0){
            Toast.makeText(MainActivity.this, "No ingresaste número de documento, intenta nuevamente",Toast.LENGTH_LONG).show();
        }
        else if(DocumentoIdentidad.length() > 0 && DocumentoIdentidad.length() < 4){
            Toast.makeText(MainActivity.this, "No ingresaste número de documento valido, intenta nuevamente",Toast.LENGTH_LONG).show();
        }
        else if(NombreCompleto.length() == 0){
            Toast.makeText(MainActivity.this, "No ingresaste nombre, intenta nuevamente",Toast.LENGTH_LONG).show();
        }
        else if(Telefono.length() == 0){
            Toast.makeText(MainActivity.this, "No ingresaste número de telefono, intenta nuevamente",Toast.LENGTH_LONG).show();
        }
        else if(Telefono.length() != 10 && Telefono.length() != 0)
        {
            Toast.makeText(MainActivity.this, "No ingresaste número de telefono valido, intenta nuevamente",Toast.LENGTH_LONG).show();
        }
        else if(Email.length() == 0){
            Toast.makeText(MainActivity.this, "No ingresaste correo electrónico, intenta nuevamente",Toast.LENGTH_LONG).show();
        }
        else if (validarEmail(mail) == false){
            Toast.makeText(MainActivity.this, "No ingresaste correo electrónico valido, intenta nuevamente",Toast.LENGTH_LONG).show();
        }
        else if(PoliticaTratamientoDatos.equals("false")){
            Toast.makeText(MainActivity.this, "Debes aceptar politica tratamiento de datos",Toast.LENGTH_LONG).show();
        }
        else if(PoliticaPrivacidad.equals("false")){
            Toast.makeText(MainActivity.this, "Debes aceptar politica privacidad",Toast.LENGTH_LONG).show();
        }
        else{

            try {

                String CodigoEntidad = Utils.CODIGOENTIDAD;
                String TipoDocumento = "CC";
                String tipoDoc = "1";

                if (TipoDocumento == "CE") {
                    tipoDoc = "3";
                } else if (TipoDocumento == "NIT") {
                    tipoDoc = "2";
                }
                // The arguments map by position to strings[0..10] in doInBackground: tipoDoc is
                // slot 0, DocumentoIdentidad slot 1, NombreCompleto slot 6, CodigoEntidad slot 7,
                // Email slot 8 (CorreoAutorizacion) and Telefono slot 9, while the celular,
                // correo, department, municipality and address slots get empty strings.
                new RegistrarContribuyente().execute(tipoDoc, DocumentoIdentidad, "", "", "", "", NombreCompleto, CodigoEntidad, Email, Telefono, "");
            }
            catch (Exception e){
                e.printStackTrace();
            }

                // PortalPagos opens right away without waiting for the background registration;
                // its result only changes the stored flag or shows an error toast later.
                muestra= getValuePreference(getApplicationContext());
                Intent registrar = new Intent(MainActivity.this, PortalPagos.class);
                registrar.putExtra("IDImpuesto",IDImpuesto);
                startActivity(registrar);
            }
    }

    /**
     * Opens the data-treatment policy page in an external viewer; PoliticaPrivacidad opens the
     * same address.
     */
    public void TratamientoDatos(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.proveedor.example/tratamientos.html"));
        startActivity(browserIntent);
    }

    public void PoliticaPrivacidad(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.proveedor.example/tratamientos.html"));
        startActivity(browserIntent);
    }

    /**
     * Makes two HTTP calls in sequence on a background thread: a login POST whose response body is
     * the token, then a POST of the serialized Ciudadano that carries that token as a bearer
     * header. The result is "true" or "false" from the second call's status, or null when login
     * fails or any exception is thrown.
     */
    public class RegistrarContribuyente extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {


            // Slot 0 must be a decimal integer, because parseInt runs outside the try block below
            // and a NumberFormatException would not be caught there.
            int Identificador = Integer.parseInt(strings[0]);
            String DocumentoIdentidad = strings[1];

            String Celular = strings[2];
            String Correo = strings[3];

            String Departamento = strings[4];
            String Municipio = strings[5];

            String Nombre = strings[6];

            String CodigoEntidad = strings[7];
            String CorreoAutorizacion = strings[8];

            String Telefono = strings[9];
            String Direccion = strings[10];

           Contribuyente.DetalleContribuyente DetalleContribuyente = new Contribuyente.DetalleContribuyente(Celular,Correo,Departamento,Municipio,Nombre);
            Contribuyente.Correo cor = new Contribuyente.Correo(0,CorreoAutorizacion);
            Contribuyente.Telefono tel = new Contribuyente.Telefono(0,Telefono,0);
            Contribuyente.Direccion dir = new Contribuyente.Direccion(0,Direccion,0);


            // Each of the three lists holds exactly one entry with zero ids, even when its text is
            // empty; an empty Direccion still yields one address record.
            ArrayList<Contribuyente.Correo> lstCorreo = new ArrayList<>();
            lstCorreo.add(cor);

            ArrayList<Contribuyente.Telefono> lstTelefono = new ArrayList<>();
            lstTelefono.add(tel);

            ArrayList<Contribuyente.Direccion> lstDireccion = new ArrayList<>();
            lstDireccion.add(dir);

           Contribuyente.Ciudadano Ciudadano = new Contribuyente.Ciudadano(Identificador, DocumentoIdentidad,DetalleContribuyente,CodigoEntidad,"AppMovil-Carolina",lstCorreo,lstTelefono,lstDireccion);

            // Each call may wait up to 60 seconds to connect, 60 to write and 60 to read, all on
            // this background thread.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{  \"Username\": \"PredialApp\",  \"Password\": \"PASSWORD_PLACEHOLDER\"}");
            Request request = new Request.Builder()
                    .url("http://203.0.113.10:9892/api/Login/authenticate")
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            try{
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()){

                    // The token is read as plain text with every double quote removed, so a JSON
                    // string body like "abc" with its quotes becomes abc before it goes into the
                    // Authorization header.
                    String tokenExt = response.body().string();
                    String tokenReplace = tokenExt.replace("\"", "");

                    Gson gson = new Gson();
                    String json = gson.toJson(Ciudadano);

                    OkHttpClient client1 = new OkHttpClient().newBuilder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                    MediaType mediaType1 = MediaType.parse("application/json");
                    RequestBody body1 = RequestBody.create(mediaType1, json);
                    Request request1 = new Request.Builder()
                            .url("http://203.0.113.10:9892/api/Contribuyente/GuardarContribuyente")
                            .method("POST", body1)
                            .addHeader("Authorization", "Bearer "+tokenReplace)
                            .addHeader("Content-Type", "application/json")
                            .build();
                    // isSuccessful() reads only the status code, so closing the response first
                    // does not change the result.
                    Response response1 = client1.newCall(request1).execute();
                    response1.close();
                    return String.valueOf(response1.isSuccessful());}
                else{
                    // A failed login closes its response and falls through to return null.
                    response.close();
                }
            } catch (Exception e){
            }

            // onPostExecute treats null the same as "false" and shows the error toast, so the
            // "license" flag stays true.
            return null;
        }

        @Override
        protected void onPostExecute(String registrado) {
            // "license" turns false only once the taxpayer is registered, so a failed registration asks again next time.
            if ("true".equals(registrado)) {
                saveValuePreference(getApplicationContext(), false);
            } else {
                Toast.makeText(MainActivity.this, "En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any result other than RESULT_OK, including the user cancelling the immediate update, is
     * logged and shown as a rejected-update toast; RESULT_OK needs no action.
     */
    private void registerActivityResult() {
        updateLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() != RESULT_OK) {
                            Log.d("RESULT", "Update flow failed! Result code: " + result.getResultCode());
                            Toast.makeText(MainActivity.this, "Actualización Rechazada", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void checkForAppUpdate() {
        // The query is asynchronous and the listeners run later. An update starts only when the
        // store reports one as available and allows the IMMEDIATE type; flexible updates are never
        // started here.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // For a flexible update, use AppUpdateType.FLEXIBLE
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                updateLauncher,
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A failed check is only logged, so the app keeps running without an update.
        appUpdateInfoTask.addOnFailureListener(e -> {
            Log.e("InAppUpdate", "Error checking for Update");
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole task is sent to the background.
        moveTaskToBack(true);
    }
}
