/*
 * Follows the tax payment path against the stub ApiServer, from taxpayer registration in
 * MainActivity through the chain PortalPagos, ConsultaImpuesto and RespuestaConsulta. From there
 * it covers the invoice PDF download and viewer, the online payment checks and gateway, and the
 * result screen's exits. The server's lists of taxpayers and transactions show what the app sent.
 * App.sinServidor followed by ApiServer.start simulates an outage between steps. Native graphics
 * mode gives the PDF viewer's page real pixels to count.
 */
package com.jalbetro.alcaldiadeelcerrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagosTest {

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = App.start();
        // Storage permissions are granted up front so no test meets a denied permission on the
        // download and file steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private long contribuyentes(String documento) {
        // Counted under the list's own lock, since the app's background requests can reach the
        // server while the test reads.
        synchronized (server.contribuyentes) {
            return server.contribuyentes.stream().filter(c -> c.get("DocumentoIdentidad").getAsString().equals(documento)).count();
        }
    }

    /** ConsultaImpuesto, as PortalPagos opens it for the tax, looking up the document. */
    private RespuestaConsulta consultar(String impuesto, String documento) throws Exception {
        // Each call builds its own chain from PortalPagos, so several consultations in one test
        // share no screens.
        PortalPagos portal = Robolectric.buildActivity(PortalPagos.class,
                new Intent().putExtra("IDImpuesto", impuesto)).setup().get();
        portal.findViewById(R.id.btnConsultar).performClick();
        ConsultaImpuesto consulta = App.next(portal, ConsultaImpuesto.class);
        consulta.etDatoConsulta.setText(documento);
        consulta.etCorreo.setText("ana@correo.co");
        consulta.etTelefono.setText("3001234567");
        consulta.findViewById(R.id.btnConsultar).performClick();
        RespuestaConsulta respuesta = App.next(consulta, RespuestaConsulta.class);
        ListView lista = respuesta.findViewById(R.id.lv_consulta);
        TextView nulo = respuesta.findViewById(R.id.tvNulo);
        // The answer arrives in the background: either the list shows invoices or tvNulo gets its
        // message, and the wait ends on whichever comes first.
        App.until(() -> lista.getVisibility() == View.VISIBLE || nulo.getText().length() > 0);
        return respuesta;
    }

    private View fila(RespuestaConsulta respuesta, int i) {
        ListView lista = respuesta.findViewById(R.id.lv_consulta);
        // Rows come straight from the adapter with no recycled view, so their buttons can be
        // clicked even though the ListView never laid them out.
        return lista.getAdapter().getView(i, null, lista);
    }

    @Test
    public void firstPaymentRegistersTheTaxpayerThenOpensThePortalDirectly() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.IDImpuesto = "1";
        // Requests now go to a closed port, so this first registration fails.
        App.sinServidor();
        main.applyTexts("1098765432", "Ana Gómez", "3001234567", "ana@correo.co", "", "", "true", "true");
        // PortalPagos starts at once, before the registration request ends; the failure shows up
        // later as the ERROR toast and leaves the preference true.
        App.started(main, PortalPagos.class);
        App.until(() -> App.ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("a failed registration is asked for again", true, main.getValuePreference(main));
        ApiServer.start();

        main.findViewById(R.id.ivPredial).performClick();
        ShadowLooper.idleMainLooper();
        // With the preference still true, tapping the tax icon shows the registration dialog
        // instead of opening the portal; its two policy texts open the browser before the form is
        // sent.
        AlertDialog dialog = (AlertDialog) main.exampleDialog.getDialog();
        ((EditText) dialog.findViewById(R.id.etDocumentoIdentidad)).setText("1098765432");
        ((EditText) dialog.findViewById(R.id.etNombreCompleto)).setText("Ana Gómez");
        ((EditText) dialog.findViewById(R.id.etTelefono)).setText("3001234567");
        ((EditText) dialog.findViewById(R.id.etEmail)).setText("ana@correo.co");
        ((CheckBox) dialog.findViewById(R.id.cbxTratamientoDatos)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cbxPoliticaPrivacidad)).setChecked(true);
        dialog.findViewById(R.id.tvTratamientoDatos).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.tvPoliticaPrivacidad).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("1", App.started(main, PortalPagos.class).getStringExtra("IDImpuesto"));
        // The preference turns false only after the background registration succeeds, and exactly
        // one record exists because the failed attempt left none on the server.
        App.until(() -> !main.getValuePreference(main));
        assertEquals(1, contribuyentes("1098765432"));

        main.findViewById(R.id.ivIca).performClick();
        assertEquals("2", App.started(main, PortalPagos.class).getStringExtra("IDImpuesto"));
        // Once registered, the ICA icon goes straight to PortalPagos with tax id "2" and no
        // dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("example dialog"));
    }

    @Test
    public void consultationListsEachPendingInvoiceOrSaysThereIsNone() throws Exception {
        // Taken first because the server may already hold records for this document.
        long registrados = contribuyentes("1112223334");
        RespuestaConsulta respuesta = consultar("1", "1112223334");
        assertEquals(2, ((ListView) respuesta.findViewById(R.id.lv_consulta)).getAdapter().getCount());
        assertTrue(((TextView) fila(respuesta, 1).findViewById(R.id.tvData)).getText().toString().contains("Número Factura: 2026010002"));
        // The server must receive two more records for the document beyond that earlier count,
        // which the wait allows to arrive in the background.
        App.until(() -> contribuyentes("1112223334") == registrados + 2);

        // The same document has nothing due for tax "2", so tvNulo carries the message instead of
        // a list.
        RespuestaConsulta ninguna = consultar("2", "1112223334");
        assertEquals("El documento ingresado no cuenta con facturas pendientes",
                ((TextView) ninguna.findViewById(R.id.tvNulo)).getText().toString());
    }

    @Test
    public void invoicePdfIsDownloadedAndShown() throws Exception {
        RespuestaConsulta respuesta = consultar("1", "1112223334");
        // linkPDF is filled in the background, so the tap waits for it.
        App.until(() -> respuesta.linkPDF != null);
        fila(respuesta, 0).findViewById(R.id.btnPdf).performClick();

        // The download service's part: fetch the enqueued link into its destination, then tell.
        DownloadManager descargas = (DownloadManager) respuesta.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last recorded request is the one just enqueued, and its destination file must be
        // named Factura.pdf.
        DownloadManager.Request pedido = shadowOf(descargas).getRequest(shadowOf(descargas).getRequestCount() - 1);
        File destino = new File(shadowOf(pedido).getDestination().getPath());
        assertEquals("Factura.pdf", destino.getName());
        // The destination folders may not exist yet, so they are created before the copy.
        destino.getParentFile().mkdirs();
        try (InputStream pdf = new URL(shadowOf(pedido).getUri().toString()).openStream()) {
            Files.copy(pdf, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // peek leaves the started intent in place for App.next to consume.
        respuesta.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        App.until(() -> shadowOf(respuesta).peekNextStartedActivity() != null);

        PdfViewer visor = App.next(respuesta, PdfViewer.class);
        Bitmap pagina = ((BitmapDrawable) ((ImageView) visor.findViewById(R.id.ivPagina)).getDrawable()).getBitmap();
        // Counts every second pixel in each direction over the top quarter whose red channel is
        // below 128; a 600 by 800 page gives 300 by 100, 30000 samples, of which more than 100
        // must be dark.
        int oscuros = 0;
        for (int y = 0; y < pagina.getHeight() / 4; y += 2) {
            for (int x = 0; x < pagina.getWidth(); x += 2) {
                oscuros += Color.red(pagina.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue("the invoice's text is drawn", oscuros > 100);

        fila(respuesta, 0).findViewById(R.id.btnPdf).performClick();
        // App.started below consumes the viewer from this completion, and the null check then
        // shows no second viewer was started.
        respuesta.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        App.started(respuesta, PdfViewer.class);
        assertNull("one viewer for the second download", shadowOf(respuesta).getNextStartedActivity());
    }

    @Test
    public void onlinePaymentOpensTheGatewayUnlessTheInvoiceIsZeroOrExpired() throws Exception {
        // Counted first so the zero and expired cases can be shown to create no transaction.
        int antes = server.transacciones.size();
        RespuestaConsulta cero = consultar("2", "900123456");
        fila(cero, 0).findViewById(R.id.btnPse).performClick();
        assertEquals("El valor de su factura no puede ser cancelado, comuniquese con la alcaldía municipal", ShadowToast.getTextOfLatestToast());

        RespuestaConsulta vencida = consultar("1", "66554433");
        fila(vencida, 0).findViewById(R.id.btnPse).performClick();
        assertEquals("Su factura se encuentra vencida y no es posible realizar el pago", ShadowToast.getTextOfLatestToast());
        assertEquals(antes, server.transacciones.size());

        RespuestaConsulta caida = consultar("2", "900654321");
        // The outage begins after the consultation loaded, so only the payment request fails; the
        // list must come back and the progress bar hide.
        App.sinServidor();
        fila(caida, 0).findViewById(R.id.btnPse).performClick();
        App.until(() -> App.ERROR.equals(ShadowToast.getTextOfLatestToast())
                && caida.findViewById(R.id.lv_consulta).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, caida.findViewById(R.id.progressBar).getVisibility());
        ApiServer.start();

        RespuestaConsulta valida = consultar("2", "900654321");
        fila(valida, 0).findViewById(R.id.btnPse).performClick();
        App.until(() -> shadowOf(valida).peekNextStartedActivity() != null);
        PasarelaPago pasarela = App.next(valida, PasarelaPago.class);
        // The newest transaction is this payment's, and its IdTransaccion must appear in the
        // address the gateway WebView loads.
        JsonObject transaccion = server.transacciones.get(server.transacciones.size() - 1);
        assertEquals("2026020002", transaccion.get("NumeroFactura").getAsString());
        assertEquals("http://api.example/Pasarela/Pago?IdTransaccion=" + transaccion.get("IdTransaccion").getAsInt(),
                shadowOf(pasarela.wvPagina).getLastLoadedUrl());
    }

    @Test
    public void resultScreenGoesBackToTheConsultationOrOutToTheMenu() throws Exception {
        RespuestaConsulta respuesta = consultar("2", "900654321");
        // Both this button and the system back restart ConsultaImpuesto with the same tax id,
        // while Salir returns to the main menu.
        respuesta.findViewById(R.id.btnAtrasRespuestaConsulta).performClick();
        assertEquals("2", App.started(respuesta, ConsultaImpuesto.class).getStringExtra("IDImpuesto"));
        respuesta.onBackPressed();
        assertEquals("2", App.started(respuesta, ConsultaImpuesto.class).getStringExtra("IDImpuesto"));
        respuesta.findViewById(R.id.btnSalir).performClick();
        App.started(respuesta, MainActivity.class);
    }
}
