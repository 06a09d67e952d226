/*
 * Plain data holders for a taxpayer record: Ciudadano is the root and nests one
 * DetalleContribuyente plus lists of Correo, Telefono and Direccion. Each class has no logic
 * beyond storing its constructor arguments, so nothing is validated and nulls or empty lists are
 * kept as given.
 */
package com.jalbetro.alcaldiadeelcerrito;

import java.util.List;

/** Body of GuardarContribuyente: the taxpayer that MainActivity and RespuestaConsulta register. */
public class Contribuyente {

    /**
     * Contact and location details of the taxpayer, all held as text.
     */
    public static class DetalleContribuyente {
        String Celular, Correo, Departamento, Municipio, Barrio;

        public DetalleContribuyente(String Celular, String Correo, String Departamento, String Municipio, String Barrio) {
            this.Celular = Celular;
            this.Correo = Correo;
            this.Departamento = Departamento;
            this.Municipio = Municipio;
            this.Barrio = Barrio;
        }
    }

    /**
     * One email address with its numeric id.
     */
    public static class Correo {
        int IDCorreo;
        String Email;

        public Correo(int IDCorreo, String Email) {
            this.IDCorreo = IDCorreo;
            this.Email = Email;
        }
    }

    /**
     * The number is text while its type is a separate numeric code.
     */
    public static class Telefono {
        int IDTelefono;
        String Numero;
        int IDTipoTelefono;

        public Telefono(int IDTelefono, String Numero, int IDTipoTelefono) {
            this.IDTelefono = IDTelefono;
            this.Numero = Numero;
            this.IDTipoTelefono = IDTipoTelefono;
        }
    }

    /**
     * One address line with its id and a numeric type code.
     */
    public static class Direccion {
        int IDDireccion;
        String Descripcion;
        int IDTipoDireccion;

        public Direccion(int IDDireccion, String Descripcion, int IDTipoDireccion) {
            this.IDDireccion = IDDireccion;
            this.Descripcion = Descripcion;
            this.IDTipoDireccion = IDTipoDireccion;
        }
    }

    /**
     * Root object: ties the identity document and its type code to the detail, the entity code,
     * the origin and the three contact lists.
     */
    public static class Ciudadano {
        int IDTipoIdentificacion;
        String DocumentoIdentidad;
        DetalleContribuyente DetalleContribuyente;
        String CodigoEntidad;
        String Origen;
        List<Correo> Correos;
        List<Telefono> Telefonos;
        List<Direccion> Direcciones;

        /**
         * The lists are stored by reference, not copied, so later changes the caller makes to them
         * are seen through this object.
         */
        public Ciudadano(int IDTipoIdentificacion, String DocumentoIdentidad, DetalleContribuyente DetalleContribuyente,
                         String CodigoEntidad, String Origen, List<Correo> Correos, List<Telefono> Telefonos,
                         List<Direccion> Direcciones) {
            this.IDTipoIdentificacion = IDTipoIdentificacion;
            this.DocumentoIdentidad = DocumentoIdentidad;
            this.DetalleContribuyente = DetalleContribuyente;
            this.CodigoEntidad = CodigoEntidad;
            this.Origen = Origen;
            this.Correos = Correos;
            this.Telefonos = Telefonos;
            this.Direcciones = Direcciones;
        }
    }
}
