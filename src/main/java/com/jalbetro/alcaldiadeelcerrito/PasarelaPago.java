package com.jalbetro.alcaldiadeelcerrito;

/** The payment gateway (PSE) page that CrearTransaccion returned, extra "result", in Canales' WebView. */
public class PasarelaPago extends Canales {

    @Override
    String urlPagina() {
        return getIntent().getStringExtra("result");
    }
}
