package com.jalbetro.alcaldiadeelcerrito;

/** Body of GetImpuestos and GetDownloadPDF: which invoices of which tax to look up. */
public class Impuesto {

    public static class oDatosConsulta {
        String CodigoEntidad;
        String Dato;
        String Campo;
        int Impuesto;
        String Vigencia;

        public oDatosConsulta(String CodigoEntidad, String Dato, String Campo, int Impuesto, String Vigencia) {
            this.CodigoEntidad = CodigoEntidad;
            this.Dato = Dato;
            this.Campo = Campo;
            this.Impuesto = Impuesto;
            this.Vigencia = Vigencia;
        }
    }
}
