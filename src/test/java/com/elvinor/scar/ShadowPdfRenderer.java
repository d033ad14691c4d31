package com.elvinor.scar;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Test-only, named in robolectric.properties: Robolectric has no PDF renderer (its file descriptors lack
 * what Android's PdfRenderer asks of them), so opening one fails as an unreadable file would, and the
 * viewer shows no pages. The tests check the file handed to the viewer instead.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        throw new IOException("no PDF renderer under Robolectric");
    }
}
