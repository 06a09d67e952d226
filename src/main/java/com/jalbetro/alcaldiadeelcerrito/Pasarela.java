/*
 * Holds the fields of one payment transaction; the constructor copies its twelve arguments into
 * the same-named fields, in declaration order and without any check.
 */
package com.jalbetro.alcaldiadeelcerrito;

/** Body of CrearTransaccion: the invoice to pay online and who pays it. */
public class Pasarela {

    public static class oDataTransactionEntities {
        String Referencia, NumeroFactura, CodigoEntidad, TipoDocumento, NumeroDocumento, NombreReferencia;
        /**
         * A boxed Double, so a null amount can be passed and stored, while the int codes always
         * hold a number.
         */
        Double ValorFactura;
        int TipoImpuesto;
        String EmailContacto, TelefonoContacto;
        int TipoPago, CantidadTransacciones;

        /**
         * Eight of the arguments are Strings; swapping two of them, such as email and phone, still
         * compiles and stores the values under the wrong fields.
         */
        public oDataTransactionEntities(String Referencia, String NumeroFactura, String CodigoEntidad, String TipoDocumento,
                                        String NumeroDocumento, String NombreReferencia, Double ValorFactura, int TipoImpuesto,
                                        String EmailContacto, String TelefonoContacto, int TipoPago, int CantidadTransacciones) {
            this.Referencia = Referencia;
            this.NumeroFactura = NumeroFactura;
            this.CodigoEntidad = CodigoEntidad;
            this.TipoDocumento = TipoDocumento;
            this.NumeroDocumento = NumeroDocumento;
            this.NombreReferencia = NombreReferencia;
            this.ValorFactura = ValorFactura;
            this.TipoImpuesto = TipoImpuesto;
            this.EmailContacto = EmailContacto;
            this.TelefonoContacto = TelefonoContacto;
            this.TipoPago = TipoPago;
            this.CantidadTransacciones = CantidadTransacciones;
        }
    }
}
