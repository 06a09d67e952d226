/*
 * Labels the screen with the tax named by the incoming id and passes the same id on to
 * ConsultaImpuesto when the user asks to look up invoices.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Payment portal of one tax, extra IDImpuesto: "1" Predial, "2" ICA. */
public class PortalPagos extends AppCompatActivity {

    String IDImpuesto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_pagos);
        IDImpuesto = getIntent().getStringExtra("IDImpuesto");
        TextView tvImpuesto = findViewById(R.id.tvImpuesto);
        // Only "2" selects the industry and commerce label; every other value, "1" included, shows
        // the predial one.
        tvImpuesto.setText(IDImpuesto.equals("2") ? "Impuesto Industria y Comercio" : "Impuesto Predial Unificado");
    }

    public void Consultar(View view) {
        Intent consulta = new Intent(PortalPagos.this, ConsultaImpuesto.class);
        // The id goes on unchanged, so ConsultaImpuesto receives the same string this screen got.
        consulta.putExtra("IDImpuesto", IDImpuesto);
        startActivity(consulta);
    }
}
