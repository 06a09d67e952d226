package com.jalbetro.alcaldiadeelcerrito;

/** The municipality's dashboard page, in Canales' WebView. */
public class Dashboard extends Canales {

    @Override
    String urlPagina() {
        return Services.Dashboard;
    }
}
