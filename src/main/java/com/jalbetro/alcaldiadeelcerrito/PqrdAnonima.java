/*
 * Lets a citizen file an anonymous PQRD request from one screen. On start it checks connectivity
 * and, if online, fetches three lists (secretarías, subjects of interest and request
 * classifications) into spinners, keeping each label array beside a parallel id array. The user
 * types a description and may attach a picked file or a camera photo; onActivityResult stores that
 * attachment's URI, display name, size and MIME type in shared fields. FinalizarPqrdA maps spinner
 * positions to ids, checks the description and the attachment's type and size, then runs PqrdA,
 * which posts the request as JSON through OkHttp and shows a confirmation dialog with the returned
 * ticket. Because these steps talk through fields, the lists must have loaded and any attachment
 * must be chosen before submitting.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jalbetro.alcaldiadeelcerrito.PqrdA.Documentos;
import com.jalbetro.alcaldiadeelcerrito.PqrdA.oPQRDAnonimaEntities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both dialog listener interfaces so the error and success modals can call back; only
 * the success callback does anything.
 */
public class PqrdAnonima extends AppCompatActivity implements ModalErrorArchivo.ExampleDialogListener, ModalRegistroOk.ExampleDialogListener {
    /**
     * One error dialog instance serves every invalid-attachment case raised through openDialog.
     */
    ModalErrorArchivo modalErrorArchivo = new ModalErrorArchivo();
    /**
     * Endpoint that the PqrdA task posts the serialized request to.
     */
    final String urlPqrdA = Services.InsertPQRDAnonima;

    private ProgressBar progressBar3;
    Button btnAdjuntarPqrdA, btnFotoPqrdA, btnFinalizarPqrdA, btnCancelarPqrdA;
    TextView tvNombreAdjuntoPqrdA, tvCopyright;
    EditText etDescripcionPqrdA;
    private ScrollView svPqrdAnonima;

    Spinner spnSecretariaPqrdA, spnAsuntoInteresPqrdA, spnClasificacionSolicitudPqrdA;

    /**
     * Label arrays feed the spinner adapters. The id arrays at the same indexes hold the server
     * ids sent on submit, and each pair is rebuilt together when its list loads.
     */
    String[] secretaria, clasificacionSolicitud, asuntoInteres;
    String[] idSecretaria, idClasificacionSolicitud, idAsuntoInteres;

    /**
     * Raw JSON arrays from the latest list responses, from which the label and id arrays are
     * filled.
     */
    public JSONArray secretariaAr, clasificacionSolicitudAr, asuntoInteresAr;
    /**
     * Spinner positions captured on submit, used only as indexes into the id arrays.
     */
    int capturarIdSecretariaSeleccionada, capturarIdClasificacionSolicitudSeleccionada, capturarIdAsuntoInteresSeleccionado;
    String idSecretariaSeleccionada, idClasificacionSolicitudSeleccionada, idAsuntoInteresSeleccionado;

    /**
     * Storage permissions requested at start by checkPermissions.
     */
    String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    String CodigoEntidad = Utils.CODIGOENTIDAD;
    int alto = 100;
    int ancho = 100;
    Calendar cal;
    /**
     * emailCiudadano is set to an empty string and recepcion to "2" in onCreate, and both are sent
     * unchanged; Ticket is overwritten with the server's ticket after a successful post.
     */
    String emailCiudadano, textoMostrar, recepcion, Ticket;
    /**
     * nombreArchivo, mimeType and tamanoArchivo are filled from the content provider in
     * onActivityResult; Archivo holds the Base64 text that is actually sent.
     */
    String descripcion, Archivo, nombreArchivo = "", mimeType, tamanoArchivo;
    String EstadoResult, ret;
    /**
     * Set in onActivityResult for each attachment; the submit path reads the file again through
     * Documento instead of using these.
     */
    byte[] bytesArchivoAdjunto;
    String base64ArchivoAdjunto;

    /**
     * Request codes that tell the camera's activity result and the camera permission result apart
     * from other requests.
     */
    private static final int IMAGE_PICK_CAMERA_CODE = 1001;
    private static final int CAMERA_REQUEST_CODE = 200;
    String[] cameraPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pqrd_anonima);

        // ADJUST_PAN shifts the window instead of resizing it, so the focused field stays visible
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnAdjuntarPqrdA = findViewById(R.id.btnAdjuntarPqrdA);
        tvNombreAdjuntoPqrdA = findViewById(R.id.tvNombreAdjuntoPqrdA);
        svPqrdAnonima = findViewById(R.id.svPqrdAnonima);
        spnSecretariaPqrdA = findViewById(R.id.spnSecretariaPqrdA);
        spnAsuntoInteresPqrdA = findViewById(R.id.spnAsuntoInteresPqrdA);
        spnClasificacionSolicitudPqrdA = findViewById(R.id.spnClasificacionSolicitudPqrdA);
        etDescripcionPqrdA = findViewById(R.id.etDescripcionPqrdA);
        btnFinalizarPqrdA = findViewById(R.id.btnFinalizarPqrdA);
        btnCancelarPqrdA = findViewById(R.id.btnCancelarPqrdA);
        btnFotoPqrdA = findViewById(R.id.btnFotoPqrdA);

        // init must run before the next line, because it is what assigns progressBar3.
        init();
        progressBar3.setVisibility(View.GONE);
        // Order matters: onRequestPermissionsResult reads grantResults[0] as the camera grant and
        // grantResults[1] as the storage grant.
        cameraPermission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        cal = Calendar.getInstance();
        cal.get(Calendar.YEAR);
        emailCiudadano = "";
        recepcion = "2";
        Ticket = "Ticket";

        // Any touch on the scroll view hides the keyboard; returning false lets the scroll view
        // still handle the same touch and scroll.
        svPqrdAnonima.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which takes the offline
        // branch. If a network is active but neither Wi-Fi nor mobile reports connected, no list
        // loads and the buttons keep their layout state.
        if (connectivityManager.getActiveNetworkInfo() != null) {

            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A device without Wi-Fi or without mobile data has no network info for that type.
            if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
                // The three list requests run concurrently and may finish in any order; each fills
                // only its own spinner.
                new ObtenerListaSecretaria().execute();
                new ObtenerListaAsuntoInteres().execute();
                new ObtenerListaClasificacionSolicitud().execute();
                btnFinalizarPqrdA.setEnabled(true);
                btnCancelarPqrdA.setEnabled(true);
            }
        } else {
            Toast.makeText(PqrdAnonima.this, "No se detecta conexión a internet, " +
                    "presione el botón cancelar, revise su conexión e intente nuevamente", Toast.LENGTH_LONG).show();
            // Submitting is blocked offline while cancel stays enabled so the user can leave the
            // screen.
            btnFinalizarPqrdA.setEnabled(false);
            btnCancelarPqrdA.setEnabled(true);

        }

        // Both calls ask for storage access; the second asks again for write access alone on API
        // 23 and up. Their return values are not used here.
        checkPermissions();
        isStoragePermissionGranted();

    }

    /**
     * Assigns the progress bar, which onCreate, FinalizarPqrdA and PqrdA all show or hide.
     */
    private void init() {
        progressBar3 = findViewById(R.id.progressBar3);
    }

    //LISTA SECRETARIAS
    private class ObtenerListaSecretaria extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect it after the body has been read.
         */
        HttpURLConnection urlConnection;
        private String resp;

        @Override
        protected String doInBackground(String... args) {

            // Lines are joined without separators; the JSON parser does not need the newlines.
            StringBuilder result = new StringBuilder();

            try {
                // The entity code is appended to the service URL so the server returns this
                // entity's secretarías.
                URL url = new URL(Services.ListSecretariaEntidad + CodigoEntidad);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Reads until end of stream, so the whole body is in result before parsing.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (final Exception e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PqrdAnonima.this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                urlConnection.disconnect();
            }

            // On failure the partial or empty text is still returned, so generarListaSecretaria
            // receives it and reports the parse error itself.
            return result.toString();
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, so the spinner adapter can be set directly.
            generarListaSecretaria(result);
        }

    }

    /**
     * Parses a JSON array of objects with Secretaria and IDSecretaria keys into the parallel
     * arrays. Example:
     * [{"Secretaria":"A","IDSecretaria":"7"},{"Secretaria":"B","IDSecretaria":"9"}] gives
     * secretaria = {"A","B"} and idSecretaria = {"7","9"}, so spinner position 1 maps to id 9.
     */
    private void generarListaSecretaria(String datos) {
        try {
            //recorremos el arreglo de get.jason y obtenemos los datos
            secretariaAr = new JSONArray(datos);
            secretaria = new String[secretariaAr.length()];
            idSecretaria = new String[secretariaAr.length()];

            if (secretaria != null) {

                for (int i = 0; i < secretariaAr.length(); i++) {
                    secretaria[i] = secretariaAr.getJSONObject(i).getString("Secretaria");
                    idSecretaria[i] = secretariaAr.getJSONObject(i).getString("IDSecretaria");

                }

                // The adapter keeps the label order, which matches the id array order that
                // FinalizarPqrdA relies on.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, secretaria);
                spnSecretariaPqrdA.setAdapter(spinnerArrayAdapter);

            }
        } catch (Exception ex) {
            // An empty body from a failed request fails to parse and lands here with a short
            // toast, so no new adapter is set.
            Toast.makeText(PqrdAnonima.this, "Error cargar lista" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {

        }
    }

    //LISTA ASUNTO INTERES
    private class ObtenerListaAsuntoInteres extends AsyncTask<String, String, String> {
        /**
         * Same flow as ObtenerListaSecretaria, but against the subjects-of-interest service.
         */
        HttpURLConnection urlConnection;
        private String resp;

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                // The entity code selects which entity's subjects of interest the server returns.
                URL url = new URL(Services.ListAsuntoInteres + CodigoEntidad);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (final Exception e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PqrdAnonima.this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                urlConnection.disconnect();
            }

            // As with the secretaría list, an empty string comes back on failure and the parse
            // step reports it.
            return result.toString();
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, where the spinner is filled.
            generarListaAsuntoInteres(result);
        }

    }

    /**
     * Same parsing as for secretarías, but these objects carry Descripcion and ID keys; the same
     * index i links a label to its id.
     */
    private void generarListaAsuntoInteres(String datos) {
        try {
            //recorremos el arreglo de get.jason y obtenemos los datos
            asuntoInteresAr = new JSONArray(datos);
            asuntoInteres = new String[asuntoInteresAr.length()];
            idAsuntoInteres = new String[asuntoInteresAr.length()];

            if (asuntoInteres != null) {

                for (int i = 0; i < asuntoInteresAr.length(); i++) {
                    asuntoInteres[i] = asuntoInteresAr.getJSONObject(i).getString("Descripcion");
                    idAsuntoInteres[i] = asuntoInteresAr.getJSONObject(i).getString("ID");

                }

                // Label order here matches idAsuntoInteres, which the submit step indexes by
                // spinner position.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, asuntoInteres);
                spnAsuntoInteresPqrdA.setAdapter(spinnerArrayAdapter);

            }
        } catch (Exception ex) {
            Toast.makeText(PqrdAnonima.this, "Error cargar lista" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {

        }
    }

    //LISTA CLASIFICACION SOLICITUD
    private class ObtenerListaClasificacionSolicitud extends AsyncTask<String, String, String> {
        /**
         * Same flow as the other list tasks, for the request-classification service.
         */
        HttpURLConnection urlConnection;
        private String resp;

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                // The entity code selects which entity's classifications the server returns.
                URL url = new URL(Services.ListClasificacionSolicitud + CodigoEntidad);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (final Exception e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PqrdAnonima.this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                urlConnection.disconnect();
            }

            return result.toString();
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread, where the classification spinner is filled.
            generarListaClasificacionSolicitud(result);
        }

    }

    /**
     * Fills clasificacionSolicitud and idClasificacionSolicitud from Descripcion and ID keys,
     * index for index.
     */
    private void generarListaClasificacionSolicitud(String datos) {
        try {
            //recorremos el arreglo de get.jason y obtenemos los datos
            clasificacionSolicitudAr = new JSONArray(datos);
            clasificacionSolicitud = new String[clasificacionSolicitudAr.length()];
            idClasificacionSolicitud = new String[clasificacionSolicitudAr.length()];

            if (clasificacionSolicitud != null) {

                for (int i = 0; i < clasificacionSolicitudAr.length(); i++) {
                    clasificacionSolicitud[i] = clasificacionSolicitudAr.getJSONObject(i).getString("Descripcion");
                    idClasificacionSolicitud[i] = clasificacionSolicitudAr.getJSONObject(i).getString("ID");

                }

                // Spinner positions here index idClasificacionSolicitud on submit.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, clasificacionSolicitud);
                spnClasificacionSolicitudPqrdA.setAdapter(spinnerArrayAdapter);

            }
        } catch (Exception ex) {
            Toast.makeText(PqrdAnonima.this, "Error cargar lista" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {

        }
    }

    /**
     * Request code for the file picker; onActivityResult handles any successful result not
     * carrying the camera code as a picked file.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * String form of the latest picked or captured attachment URI, which Documento parses and
     * reads.
     */
    String uriString;
    /**
     * Base64 text last produced by Documento; it keeps its value between calls.
     */
    String convert;
    /**
     * MediaStore entry created before the capture starts; the camera writes the photo there.
     */
    Uri image_uri;
    Bitmap bitmap;
    byte[] bytes;
    Uri uri;

    /**
     * Reads all content behind uriString into memory and returns it Base64-encoded. Base64.DEFAULT
     * wraps lines every 76 characters and ends with a newline, so a 3-byte file becomes 4
     * characters plus a newline.
     */
    public String Documento() {

        Uri u = Uri.parse(uriString);


        try {

            // Whatever type was picked, the bytes sent are the file's own, as the picker's
            // mimeType and nombreArchivo describe them.
            InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(u);
            // The whole file is held in memory, so its size bounds the memory used here and in the
            // later Base64 text.
            bytes = getBytes(inputStream);
            inputStream.close();
            convert = Base64.encodeToString(bytes, Base64.DEFAULT);
            Log.d("MIRA LO QUE HICISTE", "RERSULTADO++++" + bytes.length);
            Log.d("MIRA LO QUE HICISTE", "CONVERT--++" + convert);
            Log.d("MIRA LO QUE HICISTE", "CONVERT--++" + u);
        } catch (Exception e) {
            e.printStackTrace();

        }
        Log.d("MIRA LO QUE HICISTE", "RERSULTADO++++" + bitmap);
        // If reading fails, the exception is swallowed and convert keeps the value from an
        // earlier call, or null if there was none.
        return convert;
    }

    /**
     * Opens the system picker for any type; the type filter happens later in FinalizarPqrdA, based
     * on the MIME type the provider reports.
     */
    public void AdjuntarPqrdA(View view) {

        Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
        fileintent.setType("*/*");
        // The result comes back to onActivityResult with PICKFILE_RESULT_CODE.
        startActivityForResult(fileintent, PICKFILE_RESULT_CODE);
    }

    /**
     * Button handler: it captures a photo only when both camera and storage permissions are held;
     * otherwise it asks, and onRequestPermissionsResult resumes the capture if both are granted.
     */
    public void FotoPqrdA(View view) {
        if (!checkCameraPermission()) {
            requestCameraPermission();
        } else {
            pickCamera();
        }
    }

    /**
     * Inserts an empty MediaStore image entry first and passes its URI as EXTRA_OUTPUT, so the
     * camera writes the image there and onActivityResult reads it back from image_uri rather than
     * from the returned intent.
     */
    private void pickCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "NewPic");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image To text");
        image_uri = PqrdAnonima.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        startActivityForResult(cameraIntent, IMAGE_PICK_CAMERA_CODE);
    }

    //recibe la foto de la camara o el archivo adjunto seleccionado
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // A cancelled pick or capture leaves every attachment field as it was.
        if (resultCode == RESULT_OK) {
            // Camera path: the photo lives at the URI created in pickCamera.
            if (requestCode == IMAGE_PICK_CAMERA_CODE) {
                uri = image_uri;
                uriString = uri.toString();
                mimeType = getContentResolver().getType(uri);

                // Display name and size come from the provider's OpenableColumns; the size stays a
                // string and FinalizarPqrdA parses it for the 10 MiB limit.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // Positions the cursor on its first row before any column is read.
                cursor.moveToFirst();
                nombreArchivo = cursor.getString(nameIndex);
                tvNombreAdjuntoPqrdA.setText(cursor.getString(nameIndex));
                tamanoArchivo = cursor.getString(sizeIndex);
                cursor.close();

                Log.d("data", "onActivityResult: uri" + uriString);

                try { // RECOGER IMAGEN PARA TRANSOFORMARLA EN BYTES
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    bytes = getBytes(inputStream);  //CONVERSIÓN EN BYTES DE LA IMAGEN
                    inputStream.close();

                    Log.d("data", "onActivityResult: bytes size=" + bytes.length);
                    Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT));

                    // Bytes and their Base64 form are also kept in fields; the submit path reads
                    // the file again through Documento.
                    bytesArchivoAdjunto = bytes;
                    base64ArchivoAdjunto = Base64.encodeToString(bytesArchivoAdjunto, Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("error", "onActivityResult: " + e.toString());
                }
            } else {
                // Picked-file path: the URI comes from the data of the returned intent.
                uri = intent.getData();
                uriString = uri.toString();
                mimeType = getContentResolver().getType(uri);

                // Same metadata query as for the camera photo, filling the name shown to the user
                // and the size used for the size limit.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                nombreArchivo = cursor.getString(nameIndex);
                tvNombreAdjuntoPqrdA.setText(cursor.getString(nameIndex));
                tamanoArchivo = cursor.getString(sizeIndex);
                cursor.close();

                Log.d("data", "onActivityResult: uri" + uriString);

                // The bytes are read right after the pick, while the URI's read access granted by
                // the picker is in hand.
                try { // RECOGER ARCHIVO PARA TRANSOFORMARLO EN BYTES
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    bytes = getBytes(inputStream);
                    inputStream.close();

                    Log.d("data", "onActivityResult: bytes size=" + bytes.length);
                    Log.d("data", "onActivityResult: Base64string=" + Base64.encodeToString(bytes, Base64.DEFAULT));

                    bytesArchivoAdjunto = bytes;
                    base64ArchivoAdjunto = Base64.encodeToString(bytesArchivoAdjunto, Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("error", "onActivityResult: " + e.toString());
                }
            }
        }
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. A
     * 2500-byte file takes at least three reads, for example 1024, 1024 and 452. The caller closes
     * the stream.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            // Only len bytes are written, because the last chunk usually fills the buffer only in
            // part.
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Posts the request off the UI thread. The execute arguments are positional and must follow
     * the order unpacked below, which is the order FinalizarPqrdA passes them in.
     */
    public class PqrdA extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... datos) {
            final String codigoEntidad = datos[0];
            // The three ids come from the spinner id arrays and must be numeric text, since they
            // are parsed to ints here, before the try block.
            final int idSecretaria = Integer.parseInt(datos[1]);
            final int idAsunto = Integer.parseInt(datos[2]);
            final int idClasificacion = Integer.parseInt(datos[3]);
            final String descripcion = datos[4];
            final String archivo = datos[5];
            final String nombreArchivo = datos[6];
            final String mimeType = datos[7];
            final String email = datos[8];
            final String recepcion = datos[9];

            // The attachment travels nested inside the entity; with no attachment its data, name
            // and MIME type are empty strings.
            final Documentos documento = new Documentos(archivo, nombreArchivo, mimeType);
            final oPQRDAnonimaEntities pqrdAnonima = new oPQRDAnonimaEntities(codigoEntidad, idSecretaria
                    , idAsunto, idClasificacion, descripcion, documento, email, recepcion);

            Gson gson = new Gson();
            // Gson turns the entity's fields into the JSON text of the request body.
            String gsonstring = gson.toJson(pqrdAnonima);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The 60-second connect, write and read timeouts leave room for bodies carrying a
            // Base64 file.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(JSON, gsonstring);
            final Request request = new Request.Builder()
                    .url(urlPqrdA)
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // Only a 2xx response is parsed. Its body must be a JSON object with Estado and
                // Ticket, and Estado is compared as the text "true".
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();
                    JSONObject jObject = new JSONObject(myResponse);
                    EstadoResult = jObject.getString("Estado");
                    Ticket = jObject.getString("Ticket");
                    if (EstadoResult.equals("true")) {
                        textoMostrar = "Señor ciudadano(a). Se le informa que su trámite ha iniciado correctamente. Su número de radicado es: " + Ticket;
                        // The dialog is a fragment and has to be shown from the UI thread.
                        runOnUiThread(() -> openDialogOk(textoMostrar));
                    } else {
                        // ShowMessage posts to the UI thread itself, so it can be called from this
                        // background thread.
                        ShowMessage("En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", PqrdAnonima.this);
                    }
                } else {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PqrdAnonima.this, "En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network errors, timeouts and a response body missing Estado or Ticket all end
                // here with the same message.
                ShowMessage("En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", PqrdAnonima.this);
            }
            // The result is always null; onPostExecute hides the progress bar whatever the outcome.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground, so the bar can be hidden directly.
            progressBar3.setVisibility(View.GONE);
        }

        /**
         * Shows a short toast at the top centre from any thread: a new thread posts the toast to
         * the UI thread.
         */
        protected void ShowMessage(final String Msje, final Context context) {
            new Thread() {
                @Override
                public void run() {
                    PqrdAnonima.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(context, Msje, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Submit handler: checks that the lists have loaded, maps spinner positions to ids, requires a
     * description, checks the attachment, then starts PqrdA with the progress bar shown.
     */
    public void FinalizarPqrdA(View view) {
        // Until the three lists have loaded, their spinners have no selected item to map to an id.
        if (spnSecretariaPqrdA.getSelectedItem() == null || spnAsuntoInteresPqrdA.getSelectedItem() == null
                || spnClasificacionSolicitudPqrdA.getSelectedItem() == null) {
            Toast.makeText(PqrdAnonima.this, "Las listas no han cargado, espere o presione el botón cancelar e intente nuevamente", Toast.LENGTH_LONG).show();
            return;
        }
        capturarIdSecretariaSeleccionada = spnSecretariaPqrdA.getSelectedItemPosition();
        // Spinner positions index the id arrays filled in parallel with the labels.
        idSecretariaSeleccionada = idSecretaria[capturarIdSecretariaSeleccionada];
        capturarIdAsuntoInteresSeleccionado = spnAsuntoInteresPqrdA.getSelectedItemPosition();
        idAsuntoInteresSeleccionado = idAsuntoInteres[capturarIdAsuntoInteresSeleccionado];
        capturarIdClasificacionSolicitudSeleccionada = spnClasificacionSolicitudPqrdA.getSelectedItemPosition();
        idClasificacionSolicitudSeleccionada = idClasificacionSolicitud[capturarIdClasificacionSolicitudSeleccionada];


        // Empty text stops submission with a field error; text made only of spaces passes this
        // check.
        if (etDescripcionPqrdA.getText().length() == 0) {
            etDescripcionPqrdA.setError("Ingrese descripción");
            etDescripcionPqrdA.requestFocus();
            return;
        } else {
            descripcion = etDescripcionPqrdA.getText().toString();
        }

        // Any exception raised while checking the attachment is caught and ignored below, and
        // submission goes on with whatever attachment fields are set.
        try {
            // Documento() decides whether there is an attachment at all. For an allowed type it
            // runs again below, so the file is read twice.
            if (Documento() == null) {
                Archivo = "";
                nombreArchivo = "";
                mimeType = "";
            } else if (nombreArchivo.equals("")) {
            } else if (mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/xls")
                    || mimeType.equals("application/msword") || mimeType.equals("application/doc")
                    || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                    || mimeType.equals("application/xlsx")
                    || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                    || mimeType.equals("application/docx")
                    || mimeType.equals("image/jpeg")
                    || mimeType.equals("image/jpg")
                    || mimeType.equals("image/png")
                    || mimeType.equals("application/pdf")
                    || mimeType.equals("application/rar")
                    || mimeType.equals("application/zip")) {
                // Archivo gets the Base64 text only for the listed document, image and archive
                // MIME types.
                Archivo = Documento();
            } else {
                // A type outside the list shows the error dialog, marks the attach button and
                // sends nothing.
                openDialog();
                btnAdjuntarPqrdA.setError("Adjunta un archivo valido");
                btnAdjuntarPqrdA.requestFocus();
                return;
            }

            // 10485760 is 10 × 1024 × 1024 bytes, so a file of 10485761 bytes is refused and one
            // of exactly 10485760 passes. Without an attachment tamanoArchivo is still null, and
            // at the latest parseInt throws here, which the catch below swallows.
            if (Integer.parseInt(tamanoArchivo) > 10485760) {
                openDialog();
                btnAdjuntarPqrdA.setError("Adjunta un archivo valido");
                btnAdjuntarPqrdA.requestFocus();
                return;
            }
        } catch (Exception e) {

        }

        // The bar is shown before the upload starts. PqrdA hides it again when the request ends.
        progressBar3.setVisibility(View.VISIBLE);
        try {
            // The ten arguments must match the indexes read in PqrdA.doInBackground, from the
            // entity code at 0 to the reception channel at 9.
            new PqrdA().execute(CodigoEntidad, idSecretariaSeleccionada, idAsuntoInteresSeleccionado,
                    idClasificacionSolicitudSeleccionada, descripcion, Archivo, nombreArchivo, mimeType, emailCiudadano, recepcion);
        } catch (Exception e) {

        }


    }

    /**
     * Shows the shared invalid-attachment dialog under a fixed tag.
     */
    public void openDialog() {
        modalErrorArchivo.show(getSupportFragmentManager(), "example dialog");
    }

    /**
     * Builds a new success dialog for each call, carrying the message with the ticket.
     */
    public void openDialogOk(String mensaje) {
        new ModalRegistroOk(mensaje).show(getSupportFragmentManager(), "example dialog");
    }

    /**
     * Callback from the error dialog; no action is taken.
     */
    @Override
    public void applyTexts(String respuesta, String origen) {

    }

    /**
     * When the success dialog reports RegistroOk, the activity starts a new copy of itself, which
     * gives an empty form for another request.
     */
    @Override
    public void applyTextsOk(String respuesta, String origen) {
        if (origen.equals("RegistroOk")) {
            startActivity(new Intent(PqrdAnonima.this, PqrdAnonima.class));
        }
    }


    /**
     * Cancel handler: opens the Pqrd screen without finishing this one.
     */
    public void SalirPqrdAnonima(View view) {

        startActivity(new Intent(PqrdAnonima.this, Pqrd.class));
    }

    /**
     * Collects the storage permissions not yet granted and requests them together under request
     * code 100, returning true only when none were missing. onRequestPermissionsResult acts only
     * on the camera code, so this request has no follow-up.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(PqrdAnonima.this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    100);
            return false;
        }

        return true;
    }

    /**
     * On API 23 and up it requests write-storage access at runtime under code 1 when it is not
     * held; earlier versions grant it at install time, so it returns true.
     */
    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(PqrdAnonima.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The request code routes the answer to the camera branch of onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, cameraPermission, CAMERA_REQUEST_CODE);
    }

    /**
     * The camera writes into shared media storage, so both the camera and the write-storage
     * permission must be granted.
     */
    private boolean checkCameraPermission() {
        boolean result = ContextCompat.checkSelfPermission(PqrdAnonima.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        boolean result2 = ContextCompat.checkSelfPermission(PqrdAnonima.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        return result && result2;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled; granting both resumes the capture that FotoPqrdA
        // started. An empty grantResults, which an interrupted request yields, is skipped.
        if (requestCode == CAMERA_REQUEST_CODE && grantResults.length > 0) {
            boolean camera_accepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Index 1 is the storage grant because cameraPermission lists storage second.
            boolean writeStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (camera_accepted && writeStorageAccepted) {
                pickCamera();
            } else {
                Toast.makeText(this, "Permission dinied", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back opens the Pqrd screen instead of the default finish, and super is not called, so
        // this activity stays on the back stack.
        startActivity(new Intent(PqrdAnonima.this, Pqrd.class));
    }
}
