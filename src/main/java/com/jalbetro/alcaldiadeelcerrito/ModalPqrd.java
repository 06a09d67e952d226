/*
 * Dialog fragment that offers an anonymous filing or one with identification. Each button reports
 * the current text of the data-policy view together with a type code ("2" for anonymous, "1" for
 * identified) to the host activity, and the close icon dismisses the dialog. The host must
 * implement the nested listener interface, which onAttach checks.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ModalPqrd extends AppCompatDialogFragment {

    private Button btnPqrdAnonima, btnPqrdIdentificacion;
    private ImageView ivCerrarPqrd;
    private ExampleDialogListener listener;
    private TextView tvCerrarModalPqrd, tvLinkHabeasData;


    @SuppressLint("MissingInflatedId")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The dialog is an AlertDialog built with a custom style around the inflated layout_pqrd
        // view.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_pqrd, null);
        btnPqrdAnonima = view.findViewById(R.id.btnPqrdAnonima);
        btnPqrdIdentificacion = view.findViewById(R.id.btnPqrdIdentificacion);
        ivCerrarPqrd = view.findViewById(R.id.ivCerrarPqrd);
        builder.setView(view);

        btnPqrdAnonima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String acepto = tvLinkHabeasData.getText().toString();
                // tvLinkHabeasData is looked up just below, before onCreateDialog returns, so it
                // is already set when any click runs.
                listener.applyTexts(acepto,"2");
            }
        });

        btnPqrdIdentificacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String acepto = tvLinkHabeasData.getText().toString();
                listener.applyTexts(acepto,"1");
            }
        });
        tvLinkHabeasData = view.findViewById(R.id.tvLinkHabeasData);

        ivCerrarPqrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * This is a separate interface from ExampleDialog.ExampleDialogListener despite the same
     * simple name; a host of this dialog has to implement this nested one.
     */
    public interface ExampleDialogListener{
        void applyTexts(String TratamientoDatos, String Tipo);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time, before onCreateDialog runs, so listener is non-null
            // whenever a button is clicked.
            listener = (ExampleDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + "must implement ExampleDialogListener");
        }
    }
}
