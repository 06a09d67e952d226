/*
 * Exercises the start screen Inicial under Robolectric. Each test builds the activity against a
 * fresh stub API with Firebase state reset. It then checks the screen's text, the permissions it
 * requests and its behaviour without a network. It also checks which screens or browser intents
 * its buttons start.
 */
package com.jalbetro.alcaldiadeelcerrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InicialTest {

    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @Test
    public void startScreenOnlineShowsCopyrightAsksPermissionsAndEnablesButtons() {
        Inicial inicial = Robolectric.buildActivity(Inicial.class).setup().get();

        assertEquals("Copyright " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) inicial.findViewById(R.id.tvCopyright)).getText().toString());
        assertTrue(inicial.btnIngresar.isEnabled());
        assertTrue(inicial.ivTwitterInicio.isEnabled());
        // Both permission checks read the most recent request; the second, made after
        // isNotificationPermissionGranted, expects POST_NOTIFICATIONS in the first position.
        String[] pedidos = shadowOf(inicial).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(pedidos).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(inicial.isNotificationPermissionGranted());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(inicial).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void startScreenOfflineWarnsAndDisablesItsButtons() {
        // Must come before the activity is built, because the warning toast and the disabled
        // buttons are expected as soon as setup ends.
        App.offline();
        Inicial inicial = Robolectric.buildActivity(Inicial.class).setup().get();

        assertEquals("No se detecta conexión a internet, revise su conexión e ingrese nuevamente", ShadowToast.getTextOfLatestToast());
        assertFalse(inicial.btnIngresar.isEnabled());
        assertFalse(inicial.ivFacebookInicio.isEnabled());
        assertFalse(inicial.ivTwitterInicio.isEnabled());
        assertFalse(inicial.ivPortalInicio.isEnabled());
    }

    @Test
    public void channelsOpenTheBrowserOrCanales() {
        Inicial inicial = Robolectric.buildActivity(Inicial.class).setup().get();

        inicial.ivFacebookInicio.performClick();
        // The Facebook icon starts a plain browser intent, while Twitter and the portal open
        // Canales; each getNextStartedActivity or App.next call takes the oldest started intent,
        // so the checks have to follow the click order.
        Intent facebook = shadowOf(inicial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/AlcaldiaElCerrito/", facebook.getDataString());

        inicial.ivTwitterInicio.performClick();
        // App.next builds Canales from the started intent, so the address its WebView loaded
        // proves the intent carried the right page.
        Canales twitter = App.next(inicial, Canales.class);
        assertEquals("https://twitter.com/MPIOELCERRITO", shadowOf(twitter.wvPagina).getLastLoadedUrl());

        inicial.ivPortalInicio.performClick();
        Canales portal = App.next(inicial, Canales.class);
        assertEquals("https://www.elcerrito-valle.gov.co/Paginas/default.aspx", shadowOf(portal.wvPagina).getLastLoadedUrl());
    }

    @Test
    public void dashboardAndMainMenuOpen() {
        Inicial inicial = Robolectric.buildActivity(Inicial.class).setup().get();

        inicial.findViewById(R.id.btnDashboardInicio).performClick();
        Dashboard dashboard = App.next(inicial, Dashboard.class);
        // The Dashboard screen is expected to load exactly the address kept in Services.Dashboard.
        assertEquals(Services.Dashboard, shadowOf(dashboard.wvPagina).getLastLoadedUrl());

        inicial.btnIngresar.performClick();
        App.next(inicial, MainActivity.class);
    }
}
