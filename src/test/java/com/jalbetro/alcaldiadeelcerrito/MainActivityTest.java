/*
 * Drives the main menu MainActivity and its startup effects, the Firebase topic subscription and
 * the in-app update check. It also covers the offline state, the channel and dashboard links and
 * the PQRD chooser dialog. The last test covers the checks applyTexts makes before registering a
 * taxpayer. Every test starts from App.start, and App.until polls the main looper for up to 300
 * rounds of 20 ms while background work finishes.
 */
package com.jalbetro.alcaldiadeelcerrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void mainMenuSubscribesToTheTopicChecksForAnUpdateAndEnablesItsIcons() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Both startup effects run in the background, so the test waits until the update check has
        // logged under InAppUpdate and the topic operation queue kept in Firebase's shared
        // preferences holds the entry for TramiAppElCerrito.
        App.until(() -> ShadowLog.getLogsForTag("InAppUpdate").size() > 0 && RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "")
                .contains("S!TramiAppElCerrito"));
        // The first log entry expected is the update check's failure message, and the menu icons
        // are still expected to be enabled after it.
        assertEquals("Error checking for Update", ShadowLog.getLogsForTag("InAppUpdate").get(0).msg);
        assertTrue(main.findViewById(R.id.ivPredial).isEnabled());
        assertTrue(main.findViewById(R.id.ivPqrd).isEnabled());
    }

    @Test
    public void mainMenuOfflineWarnsAndDisablesItsIcons() {
        App.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("No se detecta conexión a internet, revise su conexión e ingrese nuevamente", ShadowToast.getTextOfLatestToast());
        // Offline, all six icons are disabled, the three channel links as well as the tax and PQRD
        // entries.
        for (int icono : new int[] {R.id.ivPredial, R.id.ivIca, R.id.ivPqrd, R.id.ivFacebook, R.id.ivTwitter, R.id.ivPortal}) {
            assertFalse(main.findViewById(icono).isEnabled());
        }
    }

    @Test
    public void channelsAndDashboardOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.ivFacebook).performClick();
        assertEquals("https://www.facebook.com/AlcaldiaElCerrito/", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.ivTwitter).performClick();
        // Twitter's Canales is checked through its urlCanal extra without being built, while the
        // portal's is built and its WebView read; the Dashboard start is checked by class only.
        assertEquals("https://twitter.com/MPIOELCERRITO", App.started(main, Canales.class).getStringExtra("urlCanal"));
        main.findViewById(R.id.ivPortal).performClick();
        Canales portal = App.next(main, Canales.class);
        assertEquals("https://www.elcerrito-valle.gov.co/Paginas/default.aspx", shadowOf(portal.wvPagina).getLastLoadedUrl());
        main.findViewById(R.id.btnDashboard).performClick();
        App.started(main, Dashboard.class);
    }

    @Test
    public void pqrdChooserOpensEachFormAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivPqrd).performClick();
        Pqrd pqrd = App.next(main, Pqrd.class);
        // Pqrd shows its chooser as a DialogFragment tagged "modal pqrd"; the two form buttons
        // start their activities while the dialog stays up, and only the close icon is expected to
        // dismiss it.
        Dialog modal = ((DialogFragment) pqrd.getSupportFragmentManager().findFragmentByTag("modal pqrd")).getDialog();
        assertTrue(modal.isShowing());

        modal.findViewById(R.id.btnPqrdAnonima).performClick();
        App.started(pqrd, PqrdAnonima.class);
        modal.findViewById(R.id.btnPqrdIdentificacion).performClick();
        App.started(pqrd, PqrdIdentificacion.class);

        modal.findViewById(R.id.ivCerrarPqrd).performClick();
        // The looper is idled so the pending dismissal runs before isShowing is read.
        ShadowLooper.idleMainLooper();
        assertFalse(modal.isShowing());
    }

    @Test
    public void registrationChecksEachValueBeforeRegistering() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.IDImpuesto = "1";
        String[][] casos = {
                {"", "Ana", "3001234567", "ana@correo.co", "true", "true", "No ingresaste número de documento, intenta nuevamente"},
                {"123", "Ana", "3001234567", "ana@correo.co", "true", "true", "No ingresaste número de documento valido, intenta nuevamente"},
                {"1234", "", "3001234567", "ana@correo.co", "true", "true", "No ingresaste nombre, intenta nuevamente"},
                {"1234", "Ana", "", "ana@correo.co", "true", "true", "No ingresaste número de telefono, intenta nuevamente"},
                {"1234", "Ana", "300123456", "ana@correo.co", "true", "true", "No ingresaste número de telefono valido, intenta nuevamente"},
                {"1234", "Ana", "3001234567", "", "true", "true", "No ingresaste correo electrónico, intenta nuevamente"},
                {"1234", "Ana", "3001234567", "ana@correo", "true", "true", "No ingresaste correo electrónico valido, intenta nuevamente"},
                {"1234", "Ana", "3001234567", "ana@correo.co", "false", "true", "Debes aceptar politica tratamiento de datos"},
                {"1234", "Ana", "3001234567", "ana@correo.co", "true", "false", "Debes aceptar politica privacidad"},
        };
        for (String[] caso : casos) {
            // The fifth and sixth arguments stay empty in every case, as in PagosTest's successful
            // registration.
            main.applyTexts(caso[0], caso[1], caso[2], caso[3], "", "", caso[4], caso[5]);
            assertEquals(caso[6], ShadowToast.getTextOfLatestToast());
            // A rejected value must leave the user on the menu: no screen is started for any row.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // No rejected case changes the preference; PagosTest reads true as a registration still to
        // be asked for.
        assertTrue(main.getValuePreference(main));
    }
}
