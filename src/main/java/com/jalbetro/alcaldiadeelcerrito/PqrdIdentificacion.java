/*
 * Reads ten text fields and thirteen spinners through parallel arrays of view ids and extra names
 * and forwards all of them, with the entity code, to PqrdIdentificacionPasoTres. The values reach
 * PqrdIdentificacionAceptacion because PasoTres copies every incoming extra forward. Validation
 * stops at the first blank required field and focuses it.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Step one of the identified PQRD: the person. Each field goes on under the extra name that
 * PqrdIdentificacionAceptacion reads; a choice's id is its 1-based position in the list.
 */
public class PqrdIdentificacion extends AppCompatActivity {

    /**
     * TEXTOS[i] is the extra name for the field CAMPOS[i]; both hold ten entries, and changing one
     * without the other sends values under the wrong name or runs the loop past TEXTOS.
     */
    static final String[] TEXTOS = {"identificacion", "primerNombre", "correo", "segundoNombre", "primerApellido",
            "segundoApellido", "razonSocial", "celular", "fijo", "direccion"};
    static final int[] CAMPOS = {R.id.etIdentificacionPqrdI, R.id.etPrimerNombrePqrdI, R.id.etCorreoPqrdI,
            R.id.etSegundoNombrePqrdI, R.id.etPrimerApellidoPqrdI, R.id.etSegundoApellidoPqrdI, R.id.etRazonSocialPqrdI,
            R.id.etCelularPqrdI, R.id.etFijoPqrdI, R.id.etDireccionPqrdI};
    // The first ones of TEXTOS, which the request can't go without.
    static final int REQUERIDOS = 3;

    /**
     * The same pairing for spinners: OPCIONES[i] names the extra for SPINNERS[i], thirteen entries
     * each.
     */
    static final String[] OPCIONES = {"idTipoDocumentoSeleccionado", "idTipoSolicitanteSeleccionado",
            "idTipoAtencionPreferencialSeleccionada", "idGrupoEtnicoSeleccionado", "idGrupoInteresSeleccionado",
            "idCondicionDiscapacidadSeleccionada", "idGeneroSeleccionado", "idRangoEdadSeleccionado",
            "idActividadEconomicaSeleccionada", "idNivelEstratoSeleccionado", "idNivelSisbenSeleccionado",
            "idEscolaridadSeleccionada", "idVulnerabilidadSeleccionada"};
    static final int[] SPINNERS = {R.id.spnTipoDocumentoPqrdI, R.id.spnTipoSolicitantePqrdI,
            R.id.spnAtencionPreferencialPqrdI, R.id.spnGrupoEtnicoPqrdI, R.id.spnGrupoInteresPqrdI,
            R.id.spnDiscapacidadPqrdI, R.id.spnGeneroPqrdI, R.id.spnRangoEdadPqrdI, R.id.spnActividadEconomicaPqrdI,
            R.id.spnEstratoPqrdI, R.id.spnSisbenPqrdI, R.id.spnEscolaridadPqrdI, R.id.spnVulnerabilidadPqrdI};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pqrd_identificacion);
    }

    public void SiguientePqrdIdentificacion(View view) {
        Intent intent = new Intent(PqrdIdentificacion.this, PqrdIdentificacionPasoTres.class);
        for (int i = 0; i < CAMPOS.length; i++) {
            EditText campo = findViewById(CAMPOS[i]);
            // Only indices 0 to 2, identificacion, primerNombre and correo, are checked; on a
            // blank one the method returns and the half-filled intent is dropped without starting
            // anything.
            if (i < REQUERIDOS && campo.getText().toString().trim().length() == 0) {
                campo.setError("Campo obligatorio");
                campo.requestFocus();
                return;
            }
            // Trimmed before sending, so surrounding spaces never reach the next steps.
            intent.putExtra(TEXTOS[i], campo.getText().toString().trim());
        }
        for (int i = 0; i < SPINNERS.length; i++) {
            Spinner opcion = findViewById(SPINNERS[i]);
            // Position plus one: the third item, position 2, is sent as "3".
            intent.putExtra(OPCIONES[i], String.valueOf(opcion.getSelectedItemPosition() + 1));
        }
        // Entity code added here so the later steps find it among the copied extras.
        intent.putExtra("CodigoEntidad", Utils.CODIGOENTIDAD);
        startActivity(intent);
    }

    /**
     * Starts Pqrd anew; its onCreate shows the type dialog again, and nothing entered here is
     * passed along.
     */
    public void CancelarPqrdIdentificacion(View view) {
        startActivity(new Intent(this, Pqrd.class));
    }
}
