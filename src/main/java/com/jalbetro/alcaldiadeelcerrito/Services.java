package com.jalbetro.alcaldiadeelcerrito;

/**
 * Addresses of the municipal API, on the same host as RespuestaConsulta's. The list addresses take
 * the entity code appended.
 */
public class Services {
    static final String API = "http://api.example/api/";

    public static final String ListSecretariaEntidad = API + "Secretaria/ListSecretariaEntidad?CodigoEntidad=";
    public static final String ListAsuntoInteres = API + "AsuntoInteres/ListAsuntoInteres?CodigoEntidad=";
    public static final String ListClasificacionSolicitud = API + "ClasificacionSolicitud/ListClasificacionSolicitud?CodigoEntidad=";
    public static final String InsertPQRDAnonima = API + "PQRD/InsertPQRDAnonima";
    public static final String InsertPQRDIdentificacion = API + "PQRD/InsertPQRDIdentificacion";
    public static final String Dashboard = "http://api.example/Dashboard";
}
