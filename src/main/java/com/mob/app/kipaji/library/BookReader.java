package com.mob.app.kipaji.library;

import java.io.File;

import me.ameriod.lib.pdfviewer.PdfViewerView;

/**
 * Holds no state. Both methods only hand the source to the given PdfViewerView.
 */
public class BookReader {

    // Shows a pdf held in memory
    public void openReaderFromBytes(final byte[] buffer, final PdfViewerView pdfView, String book){
        pdfView.setPdfFromBytes(buffer, book);
    }

    // Shows a pdf from the given file path
    public void openReaderFromFile(final String book, final PdfViewerView pdfView) {
        // book is used as a file path, and the path is not checked here.
        pdfView.setPdf(new File(book));
    }
}
