/*
 * Final step of a citizen-identified PQRD filing: it receives every earlier form value as Intent
 * extras, makes the user tick the data-treatment and privacy checkboxes, then posts the whole
 * request as JSON and shows the returned radicado number. onCreate copies the extras into fields,
 * preloads both checkboxes from "1" flags and gates the finish button on network state.
 * FinalizarPqrdI validates the boxes, turns an attached image URI into Base64 JPEG through
 * Documento, and starts the PqrdI AsyncTask with 37 positional strings whose order must match the
 * indexes read in doInBackground. Both back paths rebuild the same extras for step three so no
 * input is lost.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PqrdIdentificacionAceptacion extends AppCompatActivity implements ModalRegistroOk.ExampleDialogListener {
    CheckBox cbxTratamientoDatosPqrdI, cbxPoliticasPrivacidadPqrdI;
    Button btnFinalizarPqrd;
    private ProgressBar progressBar4;
    Calendar cal;
    /**
     * Form values from the earlier steps, held as the strings read from Intent extras; ids stay
     * text here and are parsed to int only inside PqrdI.doInBackground.
     */
    String idSecretariaSeleccionada, idAsuntoInteresSeleccionado, idClasificacionSolicitudSeleccionada, idTipoSolicitanteSeleccionado, idTipoAtencionPreferencialSeleccionada, idMedioRespuestaSeleccionado, CodigoEntidad;
    String idTipoDocumentoSeleccionado, identificacion, primerNombre, segundoNombre, primerApellido, segundoApellido, correo, celular, direccion;
    String idGrupoEtnicoSeleccionado, idGrupoInteresSeleccionado, idCondicionDiscapacidadSeleccionada, idGeneroSeleccionado, idRangoEdadSeleccionado;
    String idActividadEconomicaSeleccionada, idNivelEstratoSeleccionado, idNivelSisbenSeleccionado, idEscolaridadSeleccionada, idVulnerabilidadSeleccionada;
    String idPaisSeleccionado, idDepartamentoSeleccionado, idCiudadSeleccionada;
    String nombrePaisSeleccionado, nombreDepartamentoSeleccionado, nombreCiudadSeleccionada;
    String razonSocial, fijo;
    String base64ArchivoAdjunto, nombreArchivo, mimeType, descripcion;
    /**
     * tratamientoDatos and politicasPrivacidad are the outgoing flags for step three; they stay
     * null unless the matching box is checked when leaving.
     */
    String tamanoArchivo, image_uri, tratamientoDatos, politicasPrivacidad, textoMostrar;
    /**
     * Incoming flags from step three; "1" preloads a ticked checkbox, and any other value leaves
     * it unticked.
     */
    String tratamientoDatosNew, politicasPrivacidadNew;
    /**
     * EstadoResult is written on the AsyncTask worker thread and read in onPostExecute to decide
     * whether the finish button may be used again; Ticket is overwritten by the server's value on
     * a successful reply.
     */
    String  Ticket, EstadoResult, recepcion;
    /**
     * Set to true in onCreate, sent as the string "true" and turned back into a boolean with
     * Boolean.parseBoolean in doInBackground.
     */
    Boolean AtencionEspecial;
    TextView text, tvCopyright;
    int alto = 100;
    int ancho = 100;
    Bitmap bitmap;
    byte[] bytes;
    String convert;
    String Archivo; // Imagen adjunta comprimida en JPEG y codificada en Base64
    /**
     * POST endpoint that receives the serialized PQRD entity.
     */
    final String urlPqrdI = Services.InsertPQRDIdentificacion;

    /**
     * Reads the stream to its end in 1 KB chunks and returns every byte read, or an empty array
     * for an empty stream. It does not close the stream, so the caller keeps ownership of it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Loads the image at image_uri through MediaStore, re-encodes it as JPEG at quality 95 and
     * returns it as Base64. Uri.parse runs outside the try, so callers must check image_uri for
     * null first. A failure inside the try is only printed, and convert keeps its previous value,
     * which is null until a conversion has succeeded.
     */
    public String Documento(){
        Uri myImageUri = Uri.parse(image_uri);

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), myImageUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG,95, stream);
            bytes = stream.toByteArray();
            // Base64.DEFAULT wraps lines with newlines; for example a 300-byte JPEG becomes 400
            // Base64 characters plus those line breaks.
            convert = Base64.encodeToString(bytes, Base64.DEFAULT);
            Log.d("MIRA LO QUE HICISTE", "RERSULTADO++++"+bytes.length);
            Log.d("MIRA LO QUE HICISTE", "CONVERT--++"+convert);
            Log.d("MIRA LO QUE HICISTE", "CONVERT--++"+myImageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MIRA LO QUE HICISTE", "RERSULTADO++++"+bitmap);
        return convert;
    }

    /**
     * For DownloadManager.ACTION_DOWNLOAD_COMPLETE only: shows a toast, opens the downloaded PDF
     * through the download's content location and unregisters itself.
     */
    public class DownloadCompleteReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                Toast t = Toast.makeText(context, "Descarga Completada", Toast.LENGTH_LONG);
                t.show();
                Intent visor = new Intent(Intent.ACTION_VIEW);
                // The inner receiver uses the outer Activity's getSystemService and startActivity;
                // the download id comes from the broadcast itself, with -1 when the extra is
                // absent.
                visor.setDataAndType(((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).getUriForDownloadedFile(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)), "application/pdf");
                visor.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(visor);
                // Unregistering after the first completion handled means each receiver registered
                // by TratamientoDatos reacts to one completed download.
                unregisterReceiver(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before the progress bar is hidden, because progressBar4 is null until
        // findViewById assigns it.
        setContentView(R.layout.activity_pqrd_identificacion_aceptacion);

        cbxTratamientoDatosPqrdI = findViewById(R.id.cbxTratamientoDatosPqrdI);
        cbxPoliticasPrivacidadPqrdI = findViewById(R.id.cbxPoliticasPrivacidadPqrdI);
        btnFinalizarPqrd = findViewById(R.id.btnFinalizarPqrd);
        init();
        progressBar4.setVisibility(View.GONE);

        cal = Calendar.getInstance();
        cal.get(Calendar.YEAR);


        // Asks for storage write permission up front, since TratamientoDatos later saves into the
        // public Downloads folder; the returned boolean is not used here.
        this.isStoragePermissionGranted();

        // getStringExtra returns null for any key the previous screen did not put, and those nulls
        // are carried through to the request and to the back navigation.
        idSecretariaSeleccionada = getIntent().getStringExtra("idSecretariaSeleccionada");
        idAsuntoInteresSeleccionado = getIntent().getStringExtra("idAsuntoInteresSeleccionado");
        idClasificacionSolicitudSeleccionada = getIntent().getStringExtra("idClasificacionSolicitudSeleccionada");
        idTipoSolicitanteSeleccionado = getIntent().getStringExtra("idTipoSolicitanteSeleccionado");
        idTipoAtencionPreferencialSeleccionada = getIntent().getStringExtra("idTipoAtencionPreferencialSeleccionada");
        idMedioRespuestaSeleccionado = getIntent().getStringExtra("idMedioRespuestaSeleccionado");
        CodigoEntidad = getIntent().getStringExtra("CodigoEntidad");
        idTipoDocumentoSeleccionado = getIntent().getStringExtra("idTipoDocumentoSeleccionado");
        idGrupoInteresSeleccionado = getIntent().getStringExtra("idGrupoInteresSeleccionado");
        idCondicionDiscapacidadSeleccionada = getIntent().getStringExtra("idCondicionDiscapacidadSeleccionada");
        idGrupoEtnicoSeleccionado = getIntent().getStringExtra("idGrupoEtnicoSeleccionado");
        idGeneroSeleccionado = getIntent().getStringExtra("idGeneroSeleccionado");
        idRangoEdadSeleccionado = getIntent().getStringExtra("idRangoEdadSeleccionado");
        idActividadEconomicaSeleccionada = getIntent().getStringExtra("idActividadEconomicaSeleccionada");
        idNivelEstratoSeleccionado = getIntent().getStringExtra("idNivelEstratoSeleccionado");
        idNivelSisbenSeleccionado = getIntent().getStringExtra("idNivelSisbenSeleccionado");
        idEscolaridadSeleccionada = getIntent().getStringExtra("idEscolaridadSeleccionada");
        idVulnerabilidadSeleccionada = getIntent().getStringExtra("idVulnerabilidadSeleccionada");
        identificacion = getIntent().getStringExtra("identificacion");
        primerNombre = getIntent().getStringExtra("primerNombre");
        segundoNombre = getIntent().getStringExtra("segundoNombre");
        primerApellido = getIntent().getStringExtra("primerApellido");
        segundoApellido = getIntent().getStringExtra("segundoApellido");

        idPaisSeleccionado = getIntent().getStringExtra("idPaisSeleccionado");
        idDepartamentoSeleccionado = getIntent().getStringExtra("idDepartamentoSeleccionado");
        idCiudadSeleccionada = getIntent().getStringExtra("idCiudadSeleccionada");
        nombrePaisSeleccionado = getIntent().getStringExtra("nombrePaisSeleccionado");
        nombreDepartamentoSeleccionado = getIntent().getStringExtra("nombreDepartamentoSeleccionado");
        nombreCiudadSeleccionada = getIntent().getStringExtra("nombreCiudadSeleccionada");

        razonSocial = getIntent().getStringExtra("razonSocial");
        correo = getIntent().getStringExtra("correo");
        direccion = getIntent().getStringExtra("direccion");
        celular = getIntent().getStringExtra("celular");
        fijo = getIntent().getStringExtra("fijo");
        descripcion = getIntent().getStringExtra("descripcion");
        base64ArchivoAdjunto = getIntent().getStringExtra("base64ArchivoAdjunto");
        nombreArchivo = getIntent().getStringExtra("nombreArchivo");
        mimeType = getIntent().getStringExtra("mimeType");
        tamanoArchivo = getIntent().getStringExtra("tamanoArchivo");
        image_uri = getIntent().getStringExtra("image_uri");
        tratamientoDatosNew = getIntent().getStringExtra("tratamientoDatos");
        politicasPrivacidadNew = getIntent().getStringExtra("politicasPrivacidad");
        // Initial Ticket text until the server reply replaces it.
        Ticket = "Ticket";
        // Sent as the last positional argument, datos[36], and stored as the entity's recepcion
        // value.
        recepcion = "2";

        AtencionEspecial = true;
        // If either flag extra is missing, equals on null throws and the catch leaves the
        // remaining box at its layout state; for example, a null tratamientoDatosNew also skips
        // setting the privacy box.
        try {
            if(tratamientoDatosNew.equals("1")){
                cbxTratamientoDatosPqrdI.setChecked(true);
            }else{
                cbxTratamientoDatosPqrdI.setChecked(false);
            }

            if(politicasPrivacidadNew.equals("1")){
                cbxPoliticasPrivacidadPqrdI.setChecked(true);
            }else{
                cbxPoliticasPrivacidadPqrdI.setChecked(false);
            }
        }catch(Exception a){}


        // A null active network disables the button with a message. Otherwise the button is
        // enabled only when Wi-Fi or mobile data reports connected, so any other transport leaves
        // it at its layout state.
        ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null) {
            NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A device without Wi-Fi or without mobile data has no network info for that type.
            boolean isWifiConn = wifiInfo != null && wifiInfo.isConnected();
            boolean isMobileConn = mobInfo != null && mobInfo.isConnected();
            if(isWifiConn || isMobileConn){
                btnFinalizarPqrd.setEnabled(true);
            }
        }else{
            Toast.makeText(this, "No se detecta conexi\u00f3n a internet, presione el bot\u00f3n atr\u00e1s o cancelar, revise su conexi\u00f3n e intente nuevamente", Toast.LENGTH_LONG).show();
            btnFinalizarPqrd.setEnabled(false);
        }
    }

    /**
     * Binds the progress bar; called from onCreate before any use of progressBar4.
     */
    private void init() {
        progressBar4 = findViewById(R.id.progressBar4);
    }

    /**
     * Each tap enqueues a new download of the PDF into the public Downloads folder and registers a
     * fresh completion receiver, which launches the viewer once the download ends.
     */
    public void TratamientoDatos(View V){
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Define the URL of the file to download
        Uri uri = Uri.parse("https://www.alcaldia.example/TratamientoDatosPDF/AVISO%20DE%20TRATAMIENTO%20DE%20DATOS%20PERSONALES%20101%20-%20BANCOLOMBIA.pdf");
        // Create a DownloadManager.Request with all the information necessary to start the download
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setDescription("Downloading file TratamientoDatos.pdf")
                .setTitle("Downloading")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "TratamientoDatos.pdf");
        // The id returned by enqueue is not kept; the completion receiver takes the id from the
        // broadcast instead.
        downloadManager.enqueue(request);
        // Register the broadcast receiver to be notified when the download completes
        registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Hands the privacy and conditions page to whatever app handles ACTION_VIEW for that web
     * address; nothing comes back to this screen.
     */
    public void PoliticaPrivacidad(View V){
        Intent intent;
        intent= new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.alcaldia.example/Paginas/Politicas-de-Privacidad-y-Condiciones-de-Uso.aspx"));
        startActivity(intent);
    }

    /**
     * Button handler that checks the data-treatment box first and the privacy box second, so one
     * tap shows at most one error. It builds the attachment and starts the upload only when both
     * are ticked.
     */
    public void FinalizarPqrdI(View V){
        if(!cbxTratamientoDatosPqrdI.isChecked()){
            cbxTratamientoDatosPqrdI.setError("Acepta la pol\u00edtica de tratamiento de datos personales.");
            cbxTratamientoDatosPqrdI.requestFocus();
        }else if(!cbxPoliticasPrivacidadPqrdI.isChecked()){
            cbxPoliticasPrivacidadPqrdI.setError("Acepta las Condiciones de Uso y las pol\u00edticas de privacidad.");
            cbxPoliticasPrivacidadPqrdI.requestFocus();
        }else{
            try{
                // With no image URI, or a conversion that yields null, the file content, name and
                // MIME type are all sent as empty strings. The upload always uses Archivo; the
                // incoming base64ArchivoAdjunto extra is only forwarded on the back paths.
                if(image_uri == null || Documento() == null){
                    Archivo = "";
                    nombreArchivo = "";
                    mimeType = "";
                }else{
                    Archivo = Documento();
                }

            }catch (Exception e){}
            // The spinner shows and the button is disabled before the task starts, so a second tap
            // cannot launch a parallel submission; onPostExecute undoes both.
            progressBar4.setVisibility(View.VISIBLE);
            btnFinalizarPqrd.setEnabled(false);
            try {
                // Positional arguments: the index of each value here must equal the index read in
                // doInBackground. idTipoAtencionPreferencialSeleccionada is passed twice, at
                // positions 15 and 24, and position 24 is read as
                // idCondicionAntencionPQRDIdentificacion.
                new PqrdI().execute(CodigoEntidad, idTipoDocumentoSeleccionado, identificacion, primerNombre, segundoNombre, primerApellido, segundoApellido,
                                    correo, celular, direccion, idSecretariaSeleccionada, idAsuntoInteresSeleccionado, idClasificacionSolicitudSeleccionada, idTipoSolicitanteSeleccionado,
                                    String.valueOf(AtencionEspecial), idTipoAtencionPreferencialSeleccionada, idMedioRespuestaSeleccionado, descripcion, razonSocial,
                                    Archivo, nombreArchivo, mimeType, idGrupoEtnicoSeleccionado, idGrupoInteresSeleccionado, idTipoAtencionPreferencialSeleccionada,
                                    idCondicionDiscapacidadSeleccionada, idGeneroSeleccionado, idRangoEdadSeleccionado, idActividadEconomicaSeleccionada,
                                    idNivelEstratoSeleccionado, idNivelSisbenSeleccionado, idEscolaridadSeleccionada, idVulnerabilidadSeleccionada,
                                    nombrePaisSeleccionado, nombreDepartamentoSeleccionado, nombreCiudadSeleccionada, recepcion);
            }catch (Exception a){}
        }
    }

    public class PqrdI extends AsyncTask<String, Void, String> {
        /**
         * Runs on a worker thread. It unpacks the 37 strings, builds the nested Ciudadano,
         * Documentos and entity objects, serializes them with Gson and posts them synchronously
         * with OkHttp. The outcome reaches the UI only through runOnUiThread, ShowMessage and the
         * EstadoResult field.
         */
        @Override
        protected String doInBackground(String... datos) {

            String Entidad = datos[0];
            // These parses run before the try below, so every numeric id must hold a decimal
            // integer; a null or non-numeric value throws NumberFormatException here rather than
            // being caught.
            int idTipoDocumentoPQRDIdentificacion = Integer.parseInt(datos[1]);
            String NumeroIdentificacion = datos[2];
            String PrimerNombre = datos[3];
            String SegundoNombre = datos[4];
            String PrimerApellido = datos[5];
            String SegundoApellido = datos[6];
            String Correo = datos[7];
            String TelefonoCelular = datos[8];
            String Direccion = datos[9];
            int idSecretaria = Integer.parseInt(datos[10]);
            int idAsuntoInteresPQRDIdentificacion = Integer.parseInt(datos[11]);
            int idClasificacionSolicitudPQRDIdentificacion = Integer.parseInt(datos[12]);
            int idTipoSolicitante = Integer.parseInt(datos[13]);
            // Only the text "true", ignoring case, gives true; any other value, including null,
            // gives false.
            boolean AtencionEspecial = Boolean.parseBoolean(datos[14]);
            int idTipoAtencionPreferencialPQRDIdentificacion = Integer.parseInt(datos[15]);
            int idMedioRespuestaPQRDIdentificacion = Integer.parseInt(datos[16]);
            String Descripcion = datos[17];
            String RazonSocial = datos[18];
            String ArchivoBase64 = datos[19];
            String NombreArchivo = datos[20];
            String MimeType = datos[21];
            int idGrupoEtnicoPQRDIdentificacion = Integer.parseInt(datos[22]);
            int idGrupoInteresPQRDIdentificacion = Integer.parseInt(datos[23]);
            int idCondicionAntencionPQRDIdentificacion = Integer.parseInt(datos[24]);
            int idCondicionDiscapacidadPQRDIdentificacion = Integer.parseInt(datos[25]);
            int idGeneroPQRDIdentificacion = Integer.parseInt(datos[26]);
            int idRangoEdadPQRDIdentificacion = Integer.parseInt(datos[27]);
            int idActividadEconomicaPQRDIdentificacion = Integer.parseInt(datos[28]);
            int idNivelEstratoPQRDIdentificacion = Integer.parseInt(datos[29]);
            int idNivelSisbenPQRDIdentificacion = Integer.parseInt(datos[30]);
            int idEscolaridadPQRDIdentificacion = Integer.parseInt(datos[31]);
            int idVulnerabilidadPQRDIdentificacion = Integer.parseInt(datos[32]);
            String Pais = datos[33];
            String Departamento = datos[34];
            String Ciudad = datos[35];
            String recepcion = datos[36];
            // The package-qualified names are needed because the inner AsyncTask is also called
            // PqrdI and hides the simple name of com.jalbetro.alcaldiadeelcerrito.PqrdI, which
            // holds the Ciudadano and oPQRDIdentificacionEntities types; Documentos is PqrdA's.
            com.jalbetro.alcaldiadeelcerrito.PqrdI.Ciudadano ciudadano = new com.jalbetro.alcaldiadeelcerrito.PqrdI.Ciudadano(idTipoDocumentoPQRDIdentificacion, NumeroIdentificacion, PrimerNombre, SegundoNombre, PrimerApellido, SegundoApellido, Correo, TelefonoCelular, Direccion);
            com.jalbetro.alcaldiadeelcerrito.PqrdA.Documentos documentos = new com.jalbetro.alcaldiadeelcerrito.PqrdA.Documentos(ArchivoBase64, NombreArchivo, MimeType);
            com.jalbetro.alcaldiadeelcerrito.PqrdI.oPQRDIdentificacionEntities ope = new com.jalbetro.alcaldiadeelcerrito.PqrdI.oPQRDIdentificacionEntities(Entidad, ciudadano, idSecretaria, idAsuntoInteresPQRDIdentificacion, idClasificacionSolicitudPQRDIdentificacion, idTipoSolicitante, AtencionEspecial, idTipoAtencionPreferencialPQRDIdentificacion, idMedioRespuestaPQRDIdentificacion, Descripcion, RazonSocial, documentos, idGrupoEtnicoPQRDIdentificacion, idGrupoInteresPQRDIdentificacion, idCondicionAntencionPQRDIdentificacion, idCondicionDiscapacidadPQRDIdentificacion, idGeneroPQRDIdentificacion, idRangoEdadPQRDIdentificacion, idActividadEconomicaPQRDIdentificacion, idNivelEstratoPQRDIdentificacion, idNivelSisbenPQRDIdentificacion, idEscolaridadPQRDIdentificacion, idVulnerabilidadPQRDIdentificacion, Pais, Departamento, Ciudad, recepcion);

            // Gson uses the entity's field names as JSON keys, so renaming a field in those
            // classes changes what the server receives.
            Gson gson = new Gson();
            String json = gson.toJson(ope);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // Connect, write and read each get 60 seconds, so a stalled request can take a few
            // minutes before the catch shows the error toast. A new client is built for every
            // submission.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
            RequestBody requestBody = RequestBody.create(JSON, json);

            Request request = new Request.Builder().url(urlPqrdI).post(requestBody).build();
            try {
                // A blocking call, which is allowed here because doInBackground runs off the main
                // thread.
                Response response = okHttpClient.newCall(request).execute();

                // Only a 2xx response is parsed. The body must be a JSON object with "Estado" and
                // "Ticket"; if either is missing, getString throws and the catch below tells the
                // user. A JSON boolean true also reads back as the string "true". Any other Estado
                // shows nothing to the user.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    String respuesta = response.body().string();
                    JSONObject jsonObject = new JSONObject(respuesta);

                    // AsyncTask makes fields written in doInBackground visible to onPostExecute,
                    // which is how the button state learns the result.
                    EstadoResult = jsonObject.getString("Estado");
                    Ticket = jsonObject.getString("Ticket");
                    if (EstadoResult.equals("true")) {
                        textoMostrar = "Se\u00f1or ciudadano(a). Se le informa que su tr\u00e1mite ha iniciado correctamente. Su n\u00famero de radicado es: " + Ticket;
                        // The dialog is a fragment transaction and must be shown from the UI
                        // thread; it reads textoMostrar when the Runnable runs.
                        runOnUiThread(() -> openDialogOk(textoMostrar));
                    }
                } else {
                    // A non-2xx response is closed without reading, and EstadoResult stays as it
                    // was, which lets the user retry.
                    response.close();
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PqrdIdentificacionAceptacion.this, "En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors, missing JSON keys and network failures all end here with the same
                // user message.
                ShowMessage("En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", PqrdIdentificacionAceptacion.this);
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. For example, after a timeout EstadoResult is
         * still null, "true".equals(null) is false and the button becomes usable again.
         */
        @Override
        protected void onPostExecute(String s) {
            // Once filed, the button stays disabled so the same request is not sent twice.
            progressBar4.setVisibility(View.GONE);
            btnFinalizarPqrd.setEnabled(!"true".equals(EstadoResult));
        }

        /**
         * Starts a short-lived thread whose only job is to post the toast to the UI thread, so it
         * can be called from any thread. The toast appears at the top centre of the screen.
         */
        protected void ShowMessage(final String mensaje, final Context context) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    PqrdIdentificacionAceptacion.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    });
                }
            };
            thread.start();
        }
    }

    /**
     * Back button handler that forwards every field, plus the two flags, to step three and then
     * finishes, so this screen does not remain on the back stack. Only ids travel back for
     * country, department and city; the names are read again when this screen is reopened. It must
     * stay in step with onBackPressed, which sends the same extras.
     */
    public void VolverPqrdIdentificacionPasoTres(View V){
        if(cbxTratamientoDatosPqrdI.isChecked()){
            tratamientoDatos =  "1";
        }
        if(cbxPoliticasPrivacidadPqrdI.isChecked()){
            politicasPrivacidad = "1";
        }

        Intent intent = new Intent(this, PqrdIdentificacionPasoTres.class);
        intent.putExtra("idSecretariaSeleccionada", idSecretariaSeleccionada);
        intent.putExtra("idAsuntoInteresSeleccionado", idAsuntoInteresSeleccionado);
        intent.putExtra("idClasificacionSolicitudSeleccionada", idClasificacionSolicitudSeleccionada);
        intent.putExtra("idTipoSolicitanteSeleccionado", idTipoSolicitanteSeleccionado);
        intent.putExtra("idTipoAtencionPreferencialSeleccionada", idTipoAtencionPreferencialSeleccionada);
        intent.putExtra("idMedioRespuestaSeleccionado", idMedioRespuestaSeleccionado);
        intent.putExtra("CodigoEntidad", CodigoEntidad);
        intent.putExtra("idTipoDocumentoSeleccionado", idTipoDocumentoSeleccionado);
        intent.putExtra("idGrupoInteresSeleccionado", idGrupoInteresSeleccionado);
        intent.putExtra("idCondicionDiscapacidadSeleccionada", idCondicionDiscapacidadSeleccionada);
        intent.putExtra("idGrupoEtnicoSeleccionado", idGrupoEtnicoSeleccionado);
        intent.putExtra("idGeneroSeleccionado", idGeneroSeleccionado);
        intent.putExtra("idRangoEdadSeleccionado", idRangoEdadSeleccionado);
        intent.putExtra("idActividadEconomicaSeleccionada", idActividadEconomicaSeleccionada);
        intent.putExtra("idNivelEstratoSeleccionado", idNivelEstratoSeleccionado);
        intent.putExtra("idNivelSisbenSeleccionado", idNivelSisbenSeleccionado);
        intent.putExtra("idEscolaridadSeleccionada", idEscolaridadSeleccionada);
        intent.putExtra("idVulnerabilidadSeleccionada", idVulnerabilidadSeleccionada);
        intent.putExtra("identificacion", identificacion);
        intent.putExtra("primerNombre", primerNombre);
        intent.putExtra("segundoNombre", segundoNombre);
        intent.putExtra("primerApellido", primerApellido);
        intent.putExtra("segundoApellido", segundoApellido);
        intent.putExtra("idPaisSeleccionado", idPaisSeleccionado);
        intent.putExtra("idDepartamentoSeleccionado", idDepartamentoSeleccionado);
        intent.putExtra("idCiudadSeleccionada", idCiudadSeleccionada);
        intent.putExtra("razonSocial", razonSocial);
        intent.putExtra("correo", correo);
        intent.putExtra("direccion", direccion);
        intent.putExtra("celular", celular);
        intent.putExtra("fijo", fijo);
        intent.putExtra("descripcion", descripcion);
        intent.putExtra("base64ArchivoAdjunto", base64ArchivoAdjunto);
        intent.putExtra("nombreArchivo", nombreArchivo);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("tamanoArchivo", tamanoArchivo);
        intent.putExtra("image_uri", image_uri);
        intent.putExtra("tratamientoDatos", tratamientoDatos);
        intent.putExtra("politicasPrivacidad", politicasPrivacidad);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the PQRD start screen without finishing, so this screen stays on the back stack
     * beneath it.
     */
    public void CancelarPqrdIdentificacionAceptacion(View V){
        startActivity(new Intent(this, Pqrd.class));

    }

    // ============================= Ventanas modales =============================
    public void openDialogOk(String mensajeOk) {
        // Shows the success dialog whose text includes the ticket; the dialog reports back through
        // applyTextsOk.
        ModalRegistroOk modalRegistroOk = new ModalRegistroOk(mensajeOk);
        modalRegistroOk.show(getSupportFragmentManager(), "example dialog");
    }

    // Pass text between classes
    @Override
    public void applyTextsOk(String mensajeOk, String modalValue) {
        // Called by ModalRegistroOk through ExampleDialogListener; only the value "RegistroOk"
        // navigates to the start of the identified PQRD flow, and a null modalValue would throw
        // here.
        if(modalValue.equals("RegistroOk")){
            startActivity(new Intent(this, PqrdIdentificacion.class));
        }

    }

    // ============================================================================

    public boolean isStoragePermissionGranted() {
        // Runtime permissions exist from API 23 (M). A false return means the request dialog was
        // just shown, not that the user refused, and the request code is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        if(cbxTratamientoDatosPqrdI.isChecked()){
            tratamientoDatos =  "1";
        }
        if(cbxPoliticasPrivacidadPqrdI.isChecked()){
            politicasPrivacidad = "1";
        }

        Intent intent = new Intent(this, PqrdIdentificacionPasoTres.class);
        intent.putExtra("idSecretariaSeleccionada", idSecretariaSeleccionada);
        intent.putExtra("idAsuntoInteresSeleccionado", idAsuntoInteresSeleccionado);
        intent.putExtra("idClasificacionSolicitudSeleccionada", idClasificacionSolicitudSeleccionada);
        intent.putExtra("idTipoSolicitanteSeleccionado", idTipoSolicitanteSeleccionado);
        intent.putExtra("idTipoAtencionPreferencialSeleccionada", idTipoAtencionPreferencialSeleccionada);
        intent.putExtra("idMedioRespuestaSeleccionado", idMedioRespuestaSeleccionado);
        intent.putExtra("CodigoEntidad", CodigoEntidad);
        intent.putExtra("idTipoDocumentoSeleccionado", idTipoDocumentoSeleccionado);
        intent.putExtra("idGrupoInteresSeleccionado", idGrupoInteresSeleccionado);
        intent.putExtra("idCondicionDiscapacidadSeleccionada", idCondicionDiscapacidadSeleccionada);
        intent.putExtra("idGrupoEtnicoSeleccionado", idGrupoEtnicoSeleccionado);
        intent.putExtra("idGeneroSeleccionado", idGeneroSeleccionado);
        intent.putExtra("idRangoEdadSeleccionado", idRangoEdadSeleccionado);
        intent.putExtra("idActividadEconomicaSeleccionada", idActividadEconomicaSeleccionada);
        intent.putExtra("idNivelEstratoSeleccionado", idNivelEstratoSeleccionado);
        intent.putExtra("idNivelSisbenSeleccionado", idNivelSisbenSeleccionado);
        intent.putExtra("idEscolaridadSeleccionada", idEscolaridadSeleccionada);
        intent.putExtra("idVulnerabilidadSeleccionada", idVulnerabilidadSeleccionada);
        intent.putExtra("identificacion", identificacion);
        intent.putExtra("primerNombre", primerNombre);
        intent.putExtra("segundoNombre", segundoNombre);
        intent.putExtra("primerApellido", primerApellido);
        intent.putExtra("segundoApellido", segundoApellido);
        intent.putExtra("idPaisSeleccionado", idPaisSeleccionado);
        intent.putExtra("idDepartamentoSeleccionado", idDepartamentoSeleccionado);
        intent.putExtra("idCiudadSeleccionada", idCiudadSeleccionada);
        intent.putExtra("razonSocial", razonSocial);
        intent.putExtra("correo", correo);
        intent.putExtra("direccion", direccion);
        intent.putExtra("celular", celular);
        intent.putExtra("fijo", fijo);
        intent.putExtra("descripcion", descripcion);
        intent.putExtra("base64ArchivoAdjunto", base64ArchivoAdjunto);
        intent.putExtra("nombreArchivo", nombreArchivo);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("tamanoArchivo", tamanoArchivo);
        intent.putExtra("image_uri", image_uri);
        intent.putExtra("tratamientoDatos", tratamientoDatos);
        intent.putExtra("politicasPrivacidad", politicasPrivacidad);
        startActivity(intent);
        finish();
    }
}
