/*
 * Reads the lookup field chosen in a spinner, the number typed and two optional contact fields,
 * then forwards them with the tax id from its caller to RespuestaConsulta. The tax id is only
 * relayed; nothing here reads its value.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/** Asks which invoices to look up, by document or invoice number, and shows them in RespuestaConsulta. */
public class ConsultaImpuesto extends AppCompatActivity {

    /**
     * Tax id passed in by PortalPagos; kept from onCreate so Consultar can forward it.
     */
    String IDImpuesto;
    Spinner spnCampoConsulta;
    EditText etDatoConsulta, etCorreo, etTelefono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_impuesto);
        IDImpuesto = getIntent().getStringExtra("IDImpuesto");
        spnCampoConsulta = findViewById(R.id.spnCampoConsulta);
        etDatoConsulta = findViewById(R.id.etDatoConsulta);
        etCorreo = findViewById(R.id.etCorreo);
        etTelefono = findViewById(R.id.etTelefono);
    }

    public void Consultar(View view) {
        String campo = spnCampoConsulta.getSelectedItem().toString();
        String dato = etDatoConsulta.getText().toString().trim();
        // The entry is trimmed first, so one made only of spaces counts as empty and stops the
        // lookup with an error on the field.
        if (dato.length() == 0) {
            etDatoConsulta.setError("Ingrese el número a consultar");
            etDatoConsulta.requestFocus();
            return;
        }
        Intent respuesta = new Intent(ConsultaImpuesto.this, RespuestaConsulta.class);
        respuesta.putExtra("CampoConsulta", campo);
        respuesta.putExtra("DatoConsulta", dato);
        respuesta.putExtra("IDImpuesto", IDImpuesto);
        // The number is also sent as the extra "documento" only when searching by document; for
        // any other field that extra stays unset.
        if (campo.equals("Documento")) {
            respuesta.putExtra("documento", dato);
        }
        // Contact fields are optional and go on trimmed, as empty strings when left blank.
        respuesta.putExtra("correo", etCorreo.getText().toString().trim());
        respuesta.putExtra("telefono", etTelefono.getText().toString().trim());
        startActivity(respuesta);
    }
}
