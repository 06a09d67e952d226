package com.jalbetro.alcaldiadeelcerrito;

public class Utils {
    // Código de la entidad (la Alcaldía de El Cerrito) ante la API municipal.
    public static final String CODIGOENTIDAD = "8001005335";
}
