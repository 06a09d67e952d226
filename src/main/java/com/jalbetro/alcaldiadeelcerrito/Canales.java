/*
 * Loads one web address into the activity's WebView; Dashboard and PasarelaPago reuse this screen
 * and override only urlPagina to point it at another page.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the municipality's channel of extra "urlCanal" (Twitter, the portal) in a WebView. */
public class Canales extends AppCompatActivity {

    WebView wvPagina;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        wvPagina = findViewById(R.id.wvPagina);
        wvPagina.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
        // another app.
        wvPagina.setWebViewClient(new WebViewClient());
        wvPagina.loadUrl(urlPagina());
    }

    /**
     * Default page source, the intent extra; subclasses override this to choose the page.
     */
    String urlPagina() {
        return getIntent().getStringExtra("urlCanal");
    }
}
