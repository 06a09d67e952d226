/*
 * Data classes for an identified request: Ciudadano holds the person's document type, identity
 * number, four name parts and contact data, and oPQRDIdentificacionEntities wraps that person with
 * the request's categories, demographic codes, place and attachment. Both constructors only copy
 * their arguments into same-named fields, so nothing is checked or defaulted. The attachment type
 * comes from PqrdA, so the anonymous and identified bodies share one attachment shape.
 */
package com.jalbetro.alcaldiadeelcerrito;

/** Body of InsertPQRDIdentificacion: the person, the request and its attachment (PqrdA.Documentos). */
public class PqrdI {

    /**
     * The person filing the request; the address is a single text line here, unlike
     * Contribuyente's list of typed Direccion objects.
     */
    public static class Ciudadano {
        /**
         * Numeric code of the identity document type, the only number in this class.
         */
        int idTipoDocumentoPQRDIdentificacion;
        /**
         * All text, the phone included, so digits are kept exactly as typed, leading zeros and
         * all.
         */
        String NumeroIdentificacion, PrimerNombre, SegundoNombre, PrimerApellido, SegundoApellido, Correo, TelefonoCelular, Direccion;

        public Ciudadano(int idTipoDocumentoPQRDIdentificacion, String NumeroIdentificacion, String PrimerNombre, String SegundoNombre,
                         String PrimerApellido, String SegundoApellido, String Correo, String TelefonoCelular, String Direccion) {
            this.idTipoDocumentoPQRDIdentificacion = idTipoDocumentoPQRDIdentificacion;
            this.NumeroIdentificacion = NumeroIdentificacion;
            this.PrimerNombre = PrimerNombre;
            this.SegundoNombre = SegundoNombre;
            this.PrimerApellido = PrimerApellido;
            this.SegundoApellido = SegundoApellido;
            this.Correo = Correo;
            this.TelefonoCelular = TelefonoCelular;
            this.Direccion = Direccion;
        }
    }

    /**
     * Request body: the person, the request's codes and texts, the attachment, eleven demographic
     * codes, the place and Recepcion.
     */
    public static class oPQRDIdentificacionEntities {
        /**
         * Called Entidad here, where the anonymous body uses CodigoEntidad.
         */
        String Entidad;
        Ciudadano Ciudadano;
        /**
         * Codes of the secretariat, subject, classification and requester type.
         */
        int idSecretaria, idAsuntoInteresPQRDIdentificacion, idClasificacionSolicitudPQRDIdentificacion, idTipoSolicitante;
        /**
         * The only boolean: whether special attention is asked for; the preferential-attention
         * type next to it is a separate code.
         */
        boolean AtencionEspecial;
        int idTipoAtencionPreferencialPQRDIdentificacion, idMedioRespuestaPQRDIdentificacion;
        /**
         * The two free-text fields: the request description and RazonSocial.
         */
        String Descripcion, RazonSocial;
        PqrdA.Documentos Documentos;
        /**
         * Eleven demographic and condition codes, each an int; the constructor takes them in this
         * same order.
         */
        int idGrupoEtnicoPQRDIdentificacion, idGrupoInteresPQRDIdentificacion, idCondicionAntencionPQRDIdentificacion,
                idCondicionDiscapacidadPQRDIdentificacion, idGeneroPQRDIdentificacion, idRangoEdadPQRDIdentificacion,
                idActividadEconomicaPQRDIdentificacion, idNivelEstratoPQRDIdentificacion, idNivelSisbenPQRDIdentificacion,
                idEscolaridadPQRDIdentificacion, idVulnerabilidadPQRDIdentificacion;
        /**
         * Place as text, not codes, plus Recepcion, also text.
         */
        String Pais, Departamento, Ciudad, Recepcion;

        /**
         * Twenty-seven positional arguments, most of them int: a swapped pair of same-typed codes
         * compiles and is stored without complaint, so every caller must follow this exact order.
         */
        public oPQRDIdentificacionEntities(String Entidad, Ciudadano Ciudadano, int idSecretaria, int idAsuntoInteresPQRDIdentificacion,
                                           int idClasificacionSolicitudPQRDIdentificacion, int idTipoSolicitante, boolean AtencionEspecial,
                                           int idTipoAtencionPreferencialPQRDIdentificacion, int idMedioRespuestaPQRDIdentificacion,
                                           String Descripcion, String RazonSocial, PqrdA.Documentos Documentos,
                                           int idGrupoEtnicoPQRDIdentificacion, int idGrupoInteresPQRDIdentificacion,
                                           int idCondicionAntencionPQRDIdentificacion, int idCondicionDiscapacidadPQRDIdentificacion,
                                           int idGeneroPQRDIdentificacion, int idRangoEdadPQRDIdentificacion,
                                           int idActividadEconomicaPQRDIdentificacion, int idNivelEstratoPQRDIdentificacion,
                                           int idNivelSisbenPQRDIdentificacion, int idEscolaridadPQRDIdentificacion,
                                           int idVulnerabilidadPQRDIdentificacion, String Pais, String Departamento, String Ciudad,
                                           String Recepcion) {
            this.Entidad = Entidad;
            this.Ciudadano = Ciudadano;
            this.idSecretaria = idSecretaria;
            this.idAsuntoInteresPQRDIdentificacion = idAsuntoInteresPQRDIdentificacion;
            this.idClasificacionSolicitudPQRDIdentificacion = idClasificacionSolicitudPQRDIdentificacion;
            this.idTipoSolicitante = idTipoSolicitante;
            this.AtencionEspecial = AtencionEspecial;
            this.idTipoAtencionPreferencialPQRDIdentificacion = idTipoAtencionPreferencialPQRDIdentificacion;
            this.idMedioRespuestaPQRDIdentificacion = idMedioRespuestaPQRDIdentificacion;
            this.Descripcion = Descripcion;
            this.RazonSocial = RazonSocial;
            this.Documentos = Documentos;
            this.idGrupoEtnicoPQRDIdentificacion = idGrupoEtnicoPQRDIdentificacion;
            this.idGrupoInteresPQRDIdentificacion = idGrupoInteresPQRDIdentificacion;
            this.idCondicionAntencionPQRDIdentificacion = idCondicionAntencionPQRDIdentificacion;
            this.idCondicionDiscapacidadPQRDIdentificacion = idCondicionDiscapacidadPQRDIdentificacion;
            this.idGeneroPQRDIdentificacion = idGeneroPQRDIdentificacion;
            this.idRangoEdadPQRDIdentificacion = idRangoEdadPQRDIdentificacion;
            this.idActividadEconomicaPQRDIdentificacion = idActividadEconomicaPQRDIdentificacion;
            this.idNivelEstratoPQRDIdentificacion = idNivelEstratoPQRDIdentificacion;
            this.idNivelSisbenPQRDIdentificacion = idNivelSisbenPQRDIdentificacion;
            this.idEscolaridadPQRDIdentificacion = idEscolaridadPQRDIdentificacion;
            this.idVulnerabilidadPQRDIdentificacion = idVulnerabilidadPQRDIdentificacion;
            this.Pais = Pais;
            this.Departamento = Departamento;
            this.Ciudad = Ciudad;
            this.Recepcion = Recepcion;
        }
    }
}
