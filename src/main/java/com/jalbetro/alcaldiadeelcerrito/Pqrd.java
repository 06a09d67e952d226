/*
 * Opens ModalPqrd as soon as the screen is created and, when the dialog answers, starts the
 * anonymous or the identified flow according to the type it returns.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Chooses the kind of PQRD in ModalPqrd: "2" anonymous, "1" with identification. */
public class Pqrd extends AppCompatActivity implements ModalPqrd.ExampleDialogListener {

    ModalPqrd modalPqrd = new ModalPqrd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pqrd);
        modalPqrd.show(getSupportFragmentManager(), "modal pqrd");
    }

    @Override
    public void applyTexts(String TratamientoDatos, String Tipo) {
        // Only "1" and "2" lead anywhere; any other type leaves the user on this screen, and the
        // data-treatment value is not used.
        if (Tipo.equals("2")) {
            startActivity(new Intent(Pqrd.this, PqrdAnonima.class));
        } else if (Tipo.equals("1")) {
            startActivity(new Intent(Pqrd.this, PqrdIdentificacion.class));
        }
    }
}
