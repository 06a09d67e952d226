/*
 * Stand-in for PdfRenderer's native renderer, which Robolectric does not have: a shadow that hands
 * on to PDFBox to read the page count and sizes and to draw a page into the Bitmap.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject PdfRenderer renderer;
    PDDocument documento;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            documento = Loader.loadPDF(in.readAllBytes());
        } finally {
            input.close();
        }
    }

    @Implementation
    protected int getPageCount() {
        return documento.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // No check that another page is still open; Android allows one open page at a time and
        // otherwise throws IllegalStateException.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        documento.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        PDDocument documento;
        int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.documento = ((ShadowPdfRenderer) Shadow.extract(renderer)).documento;
            this.index = index;
        }

        private PDRectangle tamano() {
            return documento.getPage(index).getMediaBox();
        }

        /** Size in points, as Android gives it. */
        @Implementation
        protected int getWidth() {
            return (int) tamano().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) tamano().getHeight();
        }

        /** Draws the whole page scaled to the bitmap's width. */
        @Implementation
        protected void render(Bitmap destino, Rect recorte, Matrix transformacion, int modo) throws IOException {
            // Clip, transform and render mode are ignored here, though Android applies them; this
            // always scales the page by the bitmap's width alone.
            BufferedImage imagen = new PDFRenderer(documento).renderImage(index, destino.getWidth() / tamano().getWidth(), ImageType.ARGB);
            int ancho = Math.min(imagen.getWidth(), destino.getWidth());
            int alto = Math.min(imagen.getHeight(), destino.getHeight());
            destino.setPixels(imagen.getRGB(0, 0, ancho, alto, null, 0, ancho), 0, ancho, 0, 0, ancho, alto);
        }

        @Implementation
        protected void close() {
        }
    }
}
