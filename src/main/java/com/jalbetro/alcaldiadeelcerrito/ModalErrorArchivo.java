/*
 * Shows a fixed invalid-attachment message with a single Aceptar button that echoes the same text
 * and the tag "ErrorArchivo" to the host activity. The host is bound in onAttach and must
 * implement the nested listener, whose applyTexts takes two strings, unlike ExampleDialog's eight.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/** Tells that the attached file has a type that is not allowed or is larger than 10 MB. */
public class ModalErrorArchivo extends AppCompatDialogFragment {

    /**
     * Shared by the dialog body and the callback, so the host receives exactly the text the user
     * saw.
     */
    static final String MENSAJE = "El archivo adjunto no es válido. Adjunte un documento PDF, Word, Excel, RAR, ZIP "
            + "o una imagen JPG o PNG de máximo 10 MB.";
    private ExampleDialogListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Archivo no válido")
                .setMessage(MENSAJE)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The origin tag lets the host tell this answer apart from those of other
                        // dialogs that share the same callback shape.
                        listener.applyTexts(MENSAJE, "ErrorArchivo");
                    }
                });
        return builder.create();
    }

    public interface ExampleDialogListener{
        void applyTexts(String respuesta, String origen);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Attach fails with ClassCastException when the host lacks this interface, before any
            // button can be pressed.
            listener = (ExampleDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + "must implement ExampleDialogListener");
        }
    }
}
