/*
 * Opens a fixed file in the public Downloads directory, renders its first page into a bitmap and
 * shows it in an ImageView; pages after the first are not shown, and any IOException, a missing
 * file included, becomes a toast instead.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

/** Shows the invoice that RespuestaConsulta downloaded to Downloads/Factura.pdf. */
public class PdfViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        ImageView ivPagina = findViewById(R.id.ivPagina);
        File factura = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Factura.pdf");
        // Page and renderer are closed by try-with-resources in reverse order, page first, as
        // PdfRenderer needs the open page closed before the renderer is.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(factura, ParcelFileDescriptor.MODE_READ_ONLY));
             PdfRenderer.Page pagina = renderer.openPage(0)) {
            // Twice the page's size in points for a sharper image: a 612 by 792 page gives a 1224
            // by 1584 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(pagina.getWidth() * 2, pagina.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // Filled white first because render draws onto the bitmap, and areas the PDF leaves
            // blank would otherwise stay transparent.
            bitmap.eraseColor(Color.WHITE);
            pagina.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            ivPagina.setImageBitmap(bitmap);
        } catch (IOException e) {
            Toast.makeText(this, "No fue posible abrir la factura", Toast.LENGTH_LONG).show();
        }
    }
}
