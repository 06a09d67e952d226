/*
 * Collects the request part of the identified flow: three spinners filled from remote lists, four
 * from fixed arrays, a description and an optional image attachment. On create it restores
 * whatever values came in its intent, so the screen can be reopened with earlier answers. Each
 * remote list loads in its own AsyncTask, keeps its ids in the spinner's tag and preselects the
 * entry whose id matches the incoming extra. On Siguiente it copies every incoming extra onto a
 * new intent, overwrites the keys of this step with current values and opens
 * PqrdIdentificacionAceptacion.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Step three of the identified PQRD: the request. Secretaría, asunto and clasificación come from
 * the Services lists, the other choices from string arrays (id: 1-based position). It passes on
 * all it received, adds its own values under the names PqrdIdentificacionAceptacion reads, and
 * refills itself from them when Aceptación sends them back.
 */
public class PqrdIdentificacionPasoTres extends AppCompatActivity {

    /**
     * Request code that ties onActivityResult to the picker started in AdjuntarPqrdI.
     */
    private static final int PICK_IMAGE_CODE = 1;
    Spinner spnSecretariaPqrdI, spnAsuntoInteresPqrdI, spnClasificacionSolicitudPqrdI;
    Spinner spnMedioRespuestaPqrdI, spnPaisPqrdI, spnDepartamentoPqrdI, spnCiudadPqrdI;
    EditText etDescripcionPqrdI;
    TextView tvNombreAdjuntoPqrdI;
    /**
     * Attachment data as text: content URI, display name, MIME type and size; each stays null
     * until a file is picked or arrives in the intent.
     */
    String image_uri, nombreArchivo, mimeType, tamanoArchivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pqrd_identificacion_paso_tres);
        spnSecretariaPqrdI = findViewById(R.id.spnSecretariaPqrdI);
        spnAsuntoInteresPqrdI = findViewById(R.id.spnAsuntoInteresPqrdI);
        spnClasificacionSolicitudPqrdI = findViewById(R.id.spnClasificacionSolicitudPqrdI);
        spnMedioRespuestaPqrdI = findViewById(R.id.spnMedioRespuestaPqrdI);
        spnPaisPqrdI = findViewById(R.id.spnPaisPqrdI);
        spnDepartamentoPqrdI = findViewById(R.id.spnDepartamentoPqrdI);
        spnCiudadPqrdI = findViewById(R.id.spnCiudadPqrdI);
        etDescripcionPqrdI = findViewById(R.id.etDescripcionPqrdI);
        tvNombreAdjuntoPqrdI = findViewById(R.id.tvNombreAdjuntoPqrdI);

        Intent datos = getIntent();
        // On a first visit the extra is absent and setText with null leaves the field empty.
        etDescripcionPqrdI.setText(datos.getStringExtra("descripcion"));
        // Fixed-array spinners are restored by position, the inverse of the plus one applied on
        // Siguiente, so a round trip keeps the same choice.
        seleccionarPosicion(spnMedioRespuestaPqrdI, datos.getStringExtra("idMedioRespuestaSeleccionado"));
        seleccionarPosicion(spnPaisPqrdI, datos.getStringExtra("idPaisSeleccionado"));
        seleccionarPosicion(spnDepartamentoPqrdI, datos.getStringExtra("idDepartamentoSeleccionado"));
        seleccionarPosicion(spnCiudadPqrdI, datos.getStringExtra("idCiudadSeleccionada"));
        // Attachment values carry over from the intent, so a file picked on an earlier visit is
        // still sent when no new one is picked.
        image_uri = datos.getStringExtra("image_uri");
        nombreArchivo = datos.getStringExtra("nombreArchivo");
        mimeType = datos.getStringExtra("mimeType");
        tamanoArchivo = datos.getStringExtra("tamanoArchivo");
        tvNombreAdjuntoPqrdI.setText(nombreArchivo);

        // Lists load off the main thread; until one arrives its spinner has no adapter and no tag.
        // The secretariat list is read with the keys Secretaria and IDSecretaria.
        new ObtenerLista(spnSecretariaPqrdI, "Secretaria", "IDSecretaria", "idSecretariaSeleccionada")
                .execute(Services.ListSecretariaEntidad + Utils.CODIGOENTIDAD);
        // The subject and classification lists share the JSON keys Descripcion and ID.
        new ObtenerLista(spnAsuntoInteresPqrdI, "Descripcion", "ID", "idAsuntoInteresSeleccionado")
                .execute(Services.ListAsuntoInteres + Utils.CODIGOENTIDAD);
        new ObtenerLista(spnClasificacionSolicitudPqrdI, "Descripcion", "ID", "idClasificacionSolicitudSeleccionada")
                .execute(Services.ListClasificacionSolicitud + Utils.CODIGOENTIDAD);
    }

    /**
     * Turns a 1-based id back into a position, "3" selecting index 2; a missing extra changes
     * nothing, and a non-numeric one throws NumberFormatException.
     */
    private void seleccionarPosicion(Spinner spinner, String id) {
        if (id != null) {
            spinner.setSelection(Integer.parseInt(id) - 1);
        }
    }

    /** Fills a spinner with a Services list; the ids stand in the spinner's tag, position for position. */
    private class ObtenerLista extends AsyncTask<String, Void, String> {
        /**
         * Per-list settings: the spinner to fill, the JSON keys for label and id, and the extra
         * that names the id to preselect.
         */
        final Spinner spinner;
        final String claveNombre, claveId, extraSeleccion;

        ObtenerLista(Spinner spinner, String claveNombre, String claveId, String extraSeleccion) {
            this.spinner = spinner;
            this.claveNombre = claveNombre;
            this.claveId = claveId;
            this.extraSeleccion = extraSeleccion;
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                // Any failure, including an HTTP error status that makes getInputStream throw,
                // yields an empty string, which onPostExecute then cannot parse and reports in a
                // toast.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url[0]).openConnection();
                try (InputStream in = urlConnection.getInputStream()) {
                    // The body is read through PqrdAnonima.getBytes and decoded as UTF-8.
                    return new String(PqrdAnonima.getBytes(in), "UTF-8");
                } finally {
                    // Runs after try-with-resources has closed the stream, whether the read
                    // succeeded or failed.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Each element must be an object holding both keys; a bad body or a missing key
                // lands in the catch before setAdapter, leaving the spinner as it was.
                JSONArray lista = new JSONArray(result);
                String[] nombres = new String[lista.length()];
                String[] ids = new String[lista.length()];
                for (int i = 0; i < lista.length(); i++) {
                    // Names and ids fill parallel arrays so adapter position i matches ids[i];
                    // getString also turns a numeric id into text, 7 becoming "7".
                    nombres[i] = lista.getJSONObject(i).getString(claveNombre);
                    ids[i] = lista.getJSONObject(i).getString(claveId);
                }
                spinner.setAdapter(new ArrayAdapter<String>(PqrdIdentificacionPasoTres.this, R.layout.support_simple_spinner_dropdown_item, nombres));
                // The tag is the only place the ids are kept; idSeleccionado reads them back on
                // Siguiente.
                spinner.setTag(ids);
                // Preselects by id, not position, since remote ids need not follow list order:
                // with ids ["4","9"] and extra "9" the second entry is chosen, while an absent or
                // unknown id gives -1 and keeps the default.
                int seleccion = Arrays.asList(ids).indexOf(getIntent().getStringExtra(extraSeleccion));
                if (seleccion >= 0) {
                    spinner.setSelection(seleccion);
                }
            } catch (Exception ex) {
                Toast.makeText(PqrdIdentificacionPasoTres.this, "Error cargar lista" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requires the list to have loaded, since the tag is set only in onPostExecute.
     */
    private String idSeleccionado(Spinner spinner) {
        return ((String[]) spinner.getTag())[spinner.getSelectedItemPosition()];
    }

    public void AdjuntarPqrdI(View view) {
        Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
        fileintent.setType("image/*");
        startActivityForResult(fileintent, PICK_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and other request codes are ignored, leaving any earlier attachment data
        // in place.
        if (requestCode == PICK_IMAGE_CODE && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            image_uri = uri.toString();
            // The type comes from the content resolver, not from the file name.
            mimeType = getContentResolver().getType(uri);
            // Any error reading the row, a null or empty cursor included, lands in the catch; URI
            // and type are already updated by then, while name and size keep their earlier values.
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                nombreArchivo = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                // Size is read as text, for example "204800" for a 200 KB file, and passed on
                // unchanged.
                tamanoArchivo = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
            } catch (Exception e) {
                Toast.makeText(this, "No fue posible leer la imagen", Toast.LENGTH_SHORT).show();
            }
            // Runs after the catch as well, showing whatever name is held at that point.
            tvNombreAdjuntoPqrdI.setText(nombreArchivo);
        }
    }

    public void SiguientePqrdIdentificacionPasoTres(View view) {
        // Untrimmed length: only a completely empty description is refused.
        if (etDescripcionPqrdI.getText().length() == 0) {
            etDescripcionPqrdI.setError("Ingrese descripción");
            etDescripcionPqrdI.requestFocus();
            return;
        }
        Intent intent = new Intent(this, PqrdIdentificacionAceptacion.class);
        // Copies every extra of the incoming intent first, so step one's person data and any
        // earlier answers travel on; the puts below then replace this step's keys with current
        // values.
        intent.putExtras(getIntent());
        // Ids of the remote lists come from the tags, not from positions.
        intent.putExtra("idSecretariaSeleccionada", idSeleccionado(spnSecretariaPqrdI));
        intent.putExtra("idAsuntoInteresSeleccionado", idSeleccionado(spnAsuntoInteresPqrdI));
        intent.putExtra("idClasificacionSolicitudSeleccionada", idSeleccionado(spnClasificacionSolicitudPqrdI));
        // Fixed lists send position plus one; country, department and city also send their labels.
        intent.putExtra("idMedioRespuestaSeleccionado", String.valueOf(spnMedioRespuestaPqrdI.getSelectedItemPosition() + 1));
        intent.putExtra("idPaisSeleccionado", String.valueOf(spnPaisPqrdI.getSelectedItemPosition() + 1));
        intent.putExtra("nombrePaisSeleccionado", spnPaisPqrdI.getSelectedItem().toString());
        intent.putExtra("idDepartamentoSeleccionado", String.valueOf(spnDepartamentoPqrdI.getSelectedItemPosition() + 1));
        intent.putExtra("nombreDepartamentoSeleccionado", spnDepartamentoPqrdI.getSelectedItem().toString());
        intent.putExtra("idCiudadSeleccionada", String.valueOf(spnCiudadPqrdI.getSelectedItemPosition() + 1));
        intent.putExtra("nombreCiudadSeleccionada", spnCiudadPqrdI.getSelectedItem().toString());
        intent.putExtra("descripcion", etDescripcionPqrdI.getText().toString());
        // Attachment values are sent as held, null when no file was picked.
        intent.putExtra("image_uri", image_uri);
        intent.putExtra("nombreArchivo", nombreArchivo);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("tamanoArchivo", tamanoArchivo);
        startActivity(intent);
    }

    /**
     * Starts Pqrd anew, leaving behind everything entered in this flow.
     */
    public void CancelarPqrdIdentificacion(View view) {
        startActivity(new Intent(this, Pqrd.class));
    }
}
