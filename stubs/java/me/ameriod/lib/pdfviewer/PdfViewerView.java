package me.ameriod.lib.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for the PDF view that BookReaderActivity shows a book in (through BookReader): it
 * renders no pages, it shows the name and the size in bytes of the PDF it was given. Both setters
 * may be called from any thread.
 */
public class PdfViewerView extends TextView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PdfViewerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPdf(File file) {
        show(file.getName(), file.length());
    }

    public void setPdfFromBytes(byte[] bytes, String name) {
        show(name, bytes.length);
    }

    private void show(String name, long size) {
        mainHandler.post(() -> setText(name + " (" + size + " bytes)"));
    }
}
