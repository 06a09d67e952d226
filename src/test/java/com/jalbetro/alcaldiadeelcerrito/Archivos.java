/*
 * Stands in for a document picker: elegir registers this provider under the authority "archivos"
 * and files a name with its type, bytes and reported size. The returned content Uri brings the
 * resolver back here, where getType, query and openFile find the entry by the Uri's last segment.
 * The map is static, so entries outlive each provider instance.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The document picker's part in the tests: files served through the content resolver. */
public class Archivos extends ContentProvider {

    /**
     * Keyed by file name; each value holds type, content bytes and reported size at indices 0, 1
     * and 2, the positions the overrides below cast back.
     */
    private static final Map<String, Object[]> ARCHIVOS = new HashMap<>();

    /** A picked file: its name, type, content and the size that the provider reports. */
    static Uri elegir(String nombre, String tipo, byte[] contenido, long tamano) {
        Robolectric.setupContentProvider(Archivos.class, "archivos");
        ARCHIVOS.put(nombre, new Object[] {tipo, contenido, tamano});
        return Uri.parse("content://archivos/" + nombre);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return (String) ARCHIVOS.get(uri.getLastPathSegment())[0];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The size column comes from the stored value rather than the content's length, so a test
        // can report a size unlike the bytes it serves; a name never passed to elegir makes the
        // lookup null and this line throw.
        cursor.addRow(new Object[] {uri.getLastPathSegment(), ARCHIVOS.get(uri.getLastPathSegment())[2]});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            // Each call writes a fresh temporary file whose name ends with the picked name, so the
            // extension survives.
            File archivo = File.createTempFile("archivo", uri.getLastPathSegment());
            Files.write(archivo.toPath(), (byte[]) ARCHIVOS.get(uri.getLastPathSegment())[1]);
            return ParcelFileDescriptor.open(archivo, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing: insert yields no Uri, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
