/*
 * Drives the anonymous and the identified PQRD forms under Robolectric against the ApiServer
 * running in the same JVM. It checks form validation, file rejection by type and by size,
 * behaviour while the server is unreachable, and the JSON the server finally records. setUp gets
 * the server from App.start and grants camera and storage permissions before any activity is
 * built. The helpers build a small PNG, wait for spinner adapters, answer the file picker, fetch
 * the dialog fragment tagged "example dialog", and read the last filed request from server.pqrds.
 * Each test compares server.pqrds.size() before and after rejected submissions to prove that
 * nothing reached the server.
 */
package com.jalbetro.alcaldiadeelcerrito;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.ApiServer;

/**
 * NATIVE graphics makes Bitmap.compress in imagen encode real PNG bytes through the native
 * graphics stack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PqrdTest {

    /**
     * Handle from App.start whose pqrds list records every filed request; the tests read its size
     * and its last entry.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = App.start();
        // Granted on the application before any activity is built, so the permissions are already
        // in place when an attach button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A 16×16 all-red ARGB image compressed as PNG; the quality of 100 is ignored by the lossless
     * PNG encoder. These are real image bytes, while the file size the picker reports is passed to
     * adjuntar separately.
     */
    private static byte[] imagen() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * The condition given to App.until holds only once every listed spinner has an adapter, which
     * is how the tests tell that the lists have arrived; with no spinners passed it holds at once.
     */
    private static void cargadas(Spinner... listas) throws InterruptedException {
        App.until(() -> {
            for (Spinner lista : listas) {
                if (lista.getAdapter() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Taps the attach button; the picker answers with the file. */
    private static void adjuntar(Activity activity, int boton, String nombre, String tipo, byte[] contenido, long tamano) {
        activity.findViewById(boton).performClick();
        // The click is expected to have started the picker, and getNextStartedActivity takes that
        // Intent. receiveResult answers it with RESULT_OK and the Uri from Archivos.elegir. The
        // reported tamano is independent of the length of contenido, so a tiny image can claim
        // 10485761 bytes.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Archivos.elegir(nombre, tipo, contenido, tamano)));
    }

    private static AlertDialog dialogo(AppCompatActivity activity) throws InterruptedException {
        // The error dialog and the success dialog are both found by this one tag. A previous error
        // fragment must therefore be removed before waiting again, or this call would return the
        // old dialog at once.
        App.until(() -> activity.getSupportFragmentManager().findFragmentByTag("example dialog") != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("example dialog")).getDialog();
    }

    private JsonObject ultimaPqrd() {
        // Last entry of the server's list; this throws IndexOutOfBoundsException when nothing has
        // been filed yet.
        return server.pqrds.get(server.pqrds.size() - 1);
    }

    @Test
    public void anonymousRequestChecksItsFileAndIsFiledWithATicket() throws Exception {
        App.sinRadio(ConnectivityManager.TYPE_WIFI);
        // A paused executor queues the AsyncTasks that load the lists. The first submit below
        // therefore meets unloaded spinners and gets the toast saying the lists have not loaded.
        PausedExecutorService listas = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(listas);
        PqrdAnonima pqrd = Robolectric.buildActivity(PqrdAnonima.class).setup().get();
        pqrd.btnFinalizarPqrdA.performClick();
        assertEquals("Las listas no han cargado, espere o presione el botón cancelar e intente nuevamente", ShadowToast.getTextOfLatestToast());
        // Restoring the default executor and running the queued tasks lets the lists load;
        // cargadas then waits for all three adapters.
        ShadowPausedAsyncTask.overrideExecutor(null);
        listas.runAll();
        cargadas(pqrd.spnSecretariaPqrdA, pqrd.spnAsuntoInteresPqrdA, pqrd.spnClasificacionSolicitudPqrdA);
        assertEquals(3, pqrd.spnSecretariaPqrdA.getAdapter().getCount());
        assertEquals("Petición", pqrd.spnClasificacionSolicitudPqrdA.getSelectedItem());

        // Baseline count; the rejected submissions below must leave it unchanged.
        int radicadas = server.pqrds.size();
        pqrd.btnFinalizarPqrdA.performClick();
        // An empty description is caught in the form and shown as the field's error before any
        // file is checked.
        assertEquals("Ingrese descripción", pqrd.etDescripcionPqrdA.getError());

        pqrd.etDescripcionPqrdA.setText("Hueco en la vía principal del barrio");
        // A GIF of 2048 bytes is rejected for its type, which opens the file-error dialog.
        adjuntar(pqrd, R.id.btnAdjuntarPqrdA, "animacion.gif", "image/gif", imagen(), 2048);
        pqrd.btnFinalizarPqrdA.performClick();
        AlertDialog error = dialogo(pqrd);
        assertTrue(error.isShowing());
        error.dismiss();
        // commitNow removes the error fragment synchronously, so the next dialogo call waits for a
        // new fragment.
        pqrd.getSupportFragmentManager().beginTransaction().remove(pqrd.modalErrorArchivo).commitNow();
        // 10485761 is 10 × 1024 × 1024 + 1 bytes, one byte above 10 MiB. PNG is an accepted type
        // (recibo.png is filed in the next test), so this file is rejected for its declared size.
        adjuntar(pqrd, R.id.btnAdjuntarPqrdA, "enorme.png", "image/png", imagen(), 10485761);
        pqrd.btnFinalizarPqrdA.performClick();
        assertTrue(dialogo(pqrd).isShowing());
        // Neither rejected file reached the server.
        assertEquals(radicadas, server.pqrds.size());
        pqrd.getSupportFragmentManager().beginTransaction().remove(pqrd.modalErrorArchivo).commitNow();

        byte[] acta = "%PDF-1.4 acta del hueco en la vía".getBytes(StandardCharsets.UTF_8);
        adjuntar(pqrd, R.id.btnAdjuntarPqrdA, "acta.pdf", "application/pdf", acta, acta.length);
        // Position 2 of the secretaría list; the request carries that entry's id, which the
        // assertion below expects to be 8, not the position.
        pqrd.spnSecretariaPqrdA.setSelection(2);
        // With the server down, the submit must end with App.ERROR as a toast and the progress bar
        // hidden again.
        App.sinServidor();
        pqrd.btnFinalizarPqrdA.performClick();
        App.until(() -> App.ERROR.equals(ShadowToast.getTextOfLatestToast())
                && pqrd.findViewById(R.id.progressBar3).getVisibility() == View.GONE);
        // ApiServer.start reuses the single running instance and sets the proxy properties again,
        // so the earlier counts and tickets carry on.
        ApiServer.start();
        pqrd.btnFinalizarPqrdA.performClick();
        AlertDialog ok = dialogo(pqrd);
        JsonObject radicada = ultimaPqrd();
        assertEquals(8, radicada.get("idSecretaria").getAsInt());
        assertEquals("acta.pdf", radicada.getAsJsonObject("Documentos").get("NombreArchivo").getAsString());
        // The MIME decoder accepts line breaks in Base64 text, so this check holds however the app
        // wraps the encoded file.
        assertArrayEquals(acta, Base64.getMimeDecoder().decode(radicada.getAsJsonObject("Documentos").get("Archivo").getAsString()));
        // The ticket shown to the user must be the one the server assigned and stored on the
        // request.
        assertTrue(((TextView) ok.findViewById(android.R.id.message)).getText().toString()
                .endsWith("Su número de radicado es: " + radicada.get("Ticket").getAsString()));

        // Accepting the success dialog starts a fresh anonymous form with an empty description;
        // cancel and back both lead to Pqrd.
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PqrdAnonima nueva = App.next(pqrd, PqrdAnonima.class);
        assertEquals("", nueva.etDescripcionPqrdA.getText().toString());
        nueva.btnCancelarPqrdA.performClick();
        App.started(nueva, Pqrd.class);
        nueva.onBackPressed();
        App.started(nueva, Pqrd.class);
    }
    @Test
    public void identifiedRequestGoesThroughItsStepsNeedsBothConsentsAndIsFiled() throws Exception {
        App.sinRadio(ConnectivityManager.TYPE_MOBILE);
        PqrdIdentificacion paso1 = Robolectric.buildActivity(PqrdIdentificacion.class).setup().get();
        ((EditText) paso1.findViewById(R.id.etIdentificacionPqrdI)).setText("1098765432");
        ((EditText) paso1.findViewById(R.id.etPrimerNombrePqrdI)).setText("Ana");
        ((EditText) paso1.findViewById(R.id.etPrimerApellidoPqrdI)).setText("Gómez");
        ((EditText) paso1.findViewById(R.id.etCelularPqrdI)).setText("3001234567");
        ((Spinner) paso1.findViewById(R.id.spnGeneroPqrdI)).setSelection(1);
        // The e-mail is left empty on purpose. The first Next must stop on it with "Campo
        // obligatorio", and only the second click, made after filling it in, moves on.
        paso1.findViewById(R.id.btnSiguientePqrdI).performClick();
        assertEquals("Campo obligatorio", ((EditText) paso1.findViewById(R.id.etCorreoPqrdI)).getError());
        ((EditText) paso1.findViewById(R.id.etCorreoPqrdI)).setText("ana@correo.co");
        paso1.findViewById(R.id.btnSiguientePqrdI).performClick();

        // App.next takes the activity started from step one; its lists must load before any
        // selection is set.
        PqrdIdentificacionPasoTres paso3 = App.next(paso1, PqrdIdentificacionPasoTres.class);
        cargadas(paso3.spnSecretariaPqrdI, paso3.spnAsuntoInteresPqrdI, paso3.spnClasificacionSolicitudPqrdI);
        // Selection 1 shows as "Queja" and is sent as id 22, and city position 2 is "Cali". Gender
        // position 1 was sent as id 2. The assertions further down check these values.
        paso3.spnClasificacionSolicitudPqrdI.setSelection(1);
        paso3.spnCiudadPqrdI.setSelection(2);
        paso3.etDescripcionPqrdI.setText("Solicito copia del recibo predial");
        adjuntar(paso3, R.id.btnAdjuntarPqrdI, "recibo.png", "image/png", imagen(), 4096);
        paso3.findViewById(R.id.btnSiguientePasoTres).performClick();

        PqrdIdentificacionAceptacion aceptacion = App.next(paso3, PqrdIdentificacionAceptacion.class);
        int radicadas = server.pqrds.size();
        aceptacion.btnFinalizarPqrd.performClick();
        // Consents are checked in turn. With neither box ticked, the data-treatment box gets an
        // error; once it is ticked, the privacy-policy box does. Nothing is sent either time.
        assertNotNull(aceptacion.cbxTratamientoDatosPqrdI.getError());
        aceptacion.cbxTratamientoDatosPqrdI.setChecked(true);
        aceptacion.btnFinalizarPqrd.performClick();
        assertNotNull(aceptacion.cbxPoliticasPrivacidadPqrdI.getError());
        assertEquals(radicadas, server.pqrds.size());

        // Tapping the data-treatment text enqueues a DownloadManager request; the newest request
        // (count − 1) is the one this tap made.
        aceptacion.findViewById(R.id.tvTratamientoDatosPqrdI).performClick();
        DownloadManager descargas = (DownloadManager) aceptacion.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest aviso = shadowOf(shadowOf(descargas).getRequest(shadowOf(descargas).getRequestCount() - 1));
        assertTrue(aviso.getUri().toString().startsWith("https://www.alcaldia.example/TratamientoDatosPDF/"));
        assertNull("the viewer waits for the download", shadowOf(aceptacion).getNextStartedActivity());
        aviso.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        aceptacion.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, aviso.getId()));
        ShadowLooper.idleMainLooper();
        Intent visor = shadowOf(aceptacion).getNextStartedActivity();
        assertEquals("application/pdf", visor.getType());
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), aviso.getId()), visor.getData());
        // The privacy policy opens at once with ACTION_VIEW, without a download.
        aceptacion.findViewById(R.id.tvPoliticaPrivacidadPqrdI).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(aceptacion).getNextStartedActivity().getAction());

        // Going back to step three must restore the description and both spinner choices, and
        // coming forward again keeps the data-treatment consent ticked.
        aceptacion.findViewById(R.id.btnVolverPqrdI).performClick();
        PqrdIdentificacionPasoTres vuelta = App.next(aceptacion, PqrdIdentificacionPasoTres.class);
        cargadas(vuelta.spnClasificacionSolicitudPqrdI);
        assertEquals("Solicito copia del recibo predial", vuelta.etDescripcionPqrdI.getText().toString());
        assertEquals("Queja", vuelta.spnClasificacionSolicitudPqrdI.getSelectedItem());
        assertEquals("Cali", vuelta.spnCiudadPqrdI.getSelectedItem());
        vuelta.findViewById(R.id.btnSiguientePasoTres).performClick();
        PqrdIdentificacionAceptacion confirmacion = App.next(vuelta, PqrdIdentificacionAceptacion.class);
        assertTrue(confirmacion.cbxTratamientoDatosPqrdI.isChecked());

        confirmacion.cbxPoliticasPrivacidadPqrdI.setChecked(true);
        App.sinServidor();
        confirmacion.btnFinalizarPqrd.performClick();
        // The button is disabled while the request is in flight and enabled again once the failure
        // toast shows, with progressBar4 hidden.
        assertFalse(confirmacion.btnFinalizarPqrd.isEnabled());
        App.until(() -> App.ERROR.equals(ShadowToast.getTextOfLatestToast()) && confirmacion.btnFinalizarPqrd.isEnabled());
        assertEquals(View.GONE, confirmacion.findViewById(R.id.progressBar4).getVisibility());
        ApiServer.start();
        confirmacion.btnFinalizarPqrd.performClick();
        AlertDialog ok = dialogo(confirmacion);
        assertEquals(View.GONE, confirmacion.findViewById(R.id.progressBar4).getVisibility());
        // After a successful filing the button stays disabled, even though the progress bar is
        // hidden.
        assertFalse("a filed request is not sent twice", confirmacion.btnFinalizarPqrd.isEnabled());
        JsonObject radicada = ultimaPqrd();
        JsonObject ciudadano = radicada.getAsJsonObject("Ciudadano");
        assertEquals("1098765432", ciudadano.get("NumeroIdentificacion").getAsString());
        assertEquals("Ana", ciudadano.get("PrimerNombre").getAsString());
        assertEquals("ana@correo.co", ciudadano.get("Correo").getAsString());
        assertEquals(2, radicada.get("idGeneroPQRDIdentificacion").getAsInt());
        assertEquals(22, radicada.get("idClasificacionSolicitudPQRDIdentificacion").getAsInt());
        assertEquals("Cali", radicada.get("Ciudad").getAsString());
        assertEquals("recibo.png", radicada.getAsJsonObject("Documentos").get("NombreArchivo").getAsString());
        // More than 100 Base64 characters shows that the image bytes were sent, not just the file
        // name.
        assertTrue(radicada.getAsJsonObject("Documentos").get("Archivo").getAsString().length() > 100);
        assertTrue(((TextView) ok.findViewById(android.R.id.message)).getText().toString()
                .endsWith("Su número de radicado es: " + radicada.get("Ticket").getAsString()));

        // Accepting returns to step one (PqrdIdentificacion); cancel on the acceptance screen
        // leads to Pqrd.
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        App.started(confirmacion, PqrdIdentificacion.class);
        confirmacion.findViewById(R.id.btnCancelarPqrdIAceptacion).performClick();
        App.started(confirmacion, Pqrd.class);
    }
}
