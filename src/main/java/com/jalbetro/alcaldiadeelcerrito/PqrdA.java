/*
 * Data classes for an anonymous request: oPQRDAnonimaEntities carries the entity code, three
 * numeric category ids, the description, one attachment and a contact email, and Documentos
 * describes that attachment, which PqrdI reuses.
 */
package com.jalbetro.alcaldiadeelcerrito;

/** Body of InsertPQRDAnonima. */
public class PqrdA {

    /**
     * One attachment as three strings, content, file name and MIME type; a request carries a
     * single object, not a list.
     */
    public static class Documentos {
        String Archivo, NombreArchivo, MimeType;

        public Documentos(String Archivo, String NombreArchivo, String MimeType) {
            this.Archivo = Archivo;
            this.NombreArchivo = NombreArchivo;
            this.MimeType = MimeType;
        }
    }

    public static class oPQRDAnonimaEntities {
        String CodigoEntidad;
        /**
         * Numeric ids of the secretariat, the subject and the request classification.
         */
        int idSecretaria, idAsuntoInteres, idClasificacionSolicitud;
        String Descripcion;
        Documentos Documentos;
        String Email, Recepcion;

        public oPQRDAnonimaEntities(String CodigoEntidad, int idSecretaria, int idAsuntoInteres, int idClasificacionSolicitud,
                                    String Descripcion, Documentos Documentos, String Email, String Recepcion) {
            this.CodigoEntidad = CodigoEntidad;
            this.idSecretaria = idSecretaria;
            this.idAsuntoInteres = idAsuntoInteres;
            this.idClasificacionSolicitud = idClasificacionSolicitud;
            this.Descripcion = Descripcion;
            this.Documentos = Documentos;
            this.Email = Email;
            this.Recepcion = Recepcion;
        }
    }
}
