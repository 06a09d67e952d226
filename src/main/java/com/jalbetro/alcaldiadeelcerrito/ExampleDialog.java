/*
 * Builds an alert dialog over a custom layout of six text fields and two consent checkboxes and,
 * on Registrar, reads them all and passes them as strings to the hosting activity. The host is
 * captured in onAttach and must implement the nested listener; since a fragment is attached before
 * its dialog is created, listener is set by the time a button is pressed. Cancelar has no handler
 * and just closes the dialog.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Collects the taxpayer's data the first time a tax is paid. Registrar hands every field to
 * MainActivity.applyTexts, the consents as "true"/"false"; the policy links of its layout call
 * MainActivity's TratamientoDatos and PoliticaPrivacidad.
 */
public class ExampleDialog extends AppCompatDialogFragment {

    /**
     * Looked up each time the dialog is built and read only when Registrar is pressed.
     */
    private EditText etDocumentoIdentidad, etNombreCompleto, etTelefono, etEmail, etNumeroFactura, etFechaPago;
    private CheckBox cbxTratamientoDatos, cbxPoliticaPrivacidad;
    /**
     * The hosting activity, cast in onAttach; null until the fragment is attached.
     */
    private ExampleDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.layout_example_dialog, null);
        etDocumentoIdentidad = view.findViewById(R.id.etDocumentoIdentidad);
        etNombreCompleto = view.findViewById(R.id.etNombreCompleto);
        etTelefono = view.findViewById(R.id.etTelefono);
        etEmail = view.findViewById(R.id.etEmail);
        etNumeroFactura = view.findViewById(R.id.etNumeroFactura);
        etFechaPago = view.findViewById(R.id.etFechaPago);
        cbxTratamientoDatos = view.findViewById(R.id.cbxTratamientoDatos);
        cbxPoliticaPrivacidad = view.findViewById(R.id.cbxPoliticaPrivacidad);

        // A null listener on Cancelar means that button only dismisses the dialog.
        builder.setView(view)
                .setTitle("Registro del contribuyente")
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("Registrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Text goes untrimmed and unchecked, blank fields as empty strings; the
                        // checkboxes become "true" or "false" through String.valueOf and fill the
                        // interface's last two parameters, data treatment first, then privacy.
                        listener.applyTexts(etDocumentoIdentidad.getText().toString(), etNombreCompleto.getText().toString(),
                                etTelefono.getText().toString(), etEmail.getText().toString(),
                                etNumeroFactura.getText().toString(), etFechaPago.getText().toString(),
                                String.valueOf(cbxTratamientoDatos.isChecked()), String.valueOf(cbxPoliticaPrivacidad.isChecked()));
                    }
                });
        return builder.create();
    }

    /**
     * Host contract; the eight strings are positional, so the call above and every implementation
     * must keep the same order.
     */
    public interface ExampleDialogListener{
        void applyTexts(String DocumentoIdentidad, String NombreCompleto, String Telefono, String Email, String NumeroFactura, String FechaPago, String PoliticaTratamientoDatos, String PoliticaPrivacidad);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with ClassCastException, when
            // the dialog is attached rather than later on Registrar.
            listener = (ExampleDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + "must implement ExampleDialogListener");
        }
    }
}
