/*
 * Displays a message chosen by whoever creates the dialog and, on Aceptar, returns that message to
 * the host activity tagged "RegistroOk". The host is bound in onAttach and must implement the
 * nested listener.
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

/** Shows the message of a filed PQRD, with its ticket number; Aceptar hands it on as "RegistroOk". */
public class ModalRegistroOk extends AppCompatDialogFragment {

    /**
     * Set once by the constructor and used both as the dialog text and as the value handed back.
     */
    private final String mensaje;
    private ExampleDialogListener listener;

    public ModalRegistroOk(String mensaje) {
        this.mensaje = mensaje;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Registro exitoso")
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The tag "RegistroOk" tells the host which dialog answered.
                        listener.applyTextsOk(mensaje, "RegistroOk");
                    }
                });
        return builder.create();
    }

    public interface ExampleDialogListener{
        /**
         * Named applyTextsOk rather than applyTexts, so one activity can implement this and
         * ModalErrorArchivo's listener, which have the same parameters, without the two methods
         * clashing.
         */
        void applyTextsOk(String respuesta, String origen);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Attach fails with ClassCastException when the host lacks this interface.
            listener = (ExampleDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + "must implement ExampleDialogListener");
        }
    }
}
