/*
 * Opens a PDF book in a PdfViewerView inside a window that blocks screenshots. The intent's "url",
 * "title" and "tag" extras choose the route. With tag "file", the local file goes to
 * EncoDecode.decode into a cache copy, and BookReader opens that copy when the "pdf_decryption"
 * broadcast reports success; any other tag downloads the url in an AsyncTask and hands the bytes
 * to BookReader. A ProgressDialog covers decryption and the ProgressBar covers the download, and
 * onDestroy unregisters the receiver and deletes the cache copy.
 */
package com.mob.app.kipaji.media;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.library.BookReader;
import com.mob.app.kipaji.utils.EncoDecode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import me.ameriod.lib.pdfviewer.PdfViewerView;

public class BookReaderActivity extends AppCompatActivity {

    private PdfViewerView pdfView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private File tmpFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.book_reader_main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String title = "";
        String url = null;
        String sourceType = null;
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            sourceType = getIntent().getStringExtra("tag");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        progressBar = findViewById(R.id.progress_bar);
        pdfView = findViewById(R.id.pdfViewer);

        // Nothing is loaded when either extra is missing; the tag is compared ignoring case, so
        // "FILE" also takes the decryption route.
        if (url != null && sourceType != null){
            if (sourceType.equalsIgnoreCase("file")){
                //File is PDF encrypted - decrypt it first
                decodeBook(url);
            }else{
                //File is online copy... get it
                getOnlineCopy(url, title);
            }
        }

    }

    private void initLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.initializing));
        progressDialog.show();
    }

    /**
     * Handles the "pdf_decryption" action; a missing "status" extra counts as failure and shows
     * open_pdf_error.
     */
    BroadcastReceiver decryptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status;

            //Stop dialog
            if (progressDialog != null)
                progressDialog.dismiss();

            status = intent.getBooleanExtra("status", false);

            if (status){
                //open PDF
                new BookReader().openReaderFromFile(tmpFile.getPath(), pdfView);
                EncoDecode.shutDown();
            }else{
                Toast.makeText(getBaseContext(), getString(R.string.open_pdf_error), Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Registers the receiver and shows the dialog before decode starts, so the result broadcast
     * has a listener; exceptions from decode are only logged.
     */
    private void doDecrypt(File source, File target){
        registerReceiver(decryptReceiver, new IntentFilter("pdf_decryption"));
        initLoading();
        EncoDecode.init(this);
        try {
            EncoDecode.decode(source, target, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decodeBook(String source){
        File sourceFile = new File(source);
        // Fixed name in the app's private cache, so each decryption overwrites the previous copy;
        // onDestroy deletes it.
        tmpFile = new File(getCacheDir(), "tmp_ncds.pdf");
        //Start decrypting file
        try {
            doDecrypt(sourceFile, tmpFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getOnlineCopy(String fileUrl, String title){
        new DownloadRemoteFile(title).execute(fileUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId())
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // tmpFile is set only on the decryption route, just before decryptReceiver is registered,
        // so it marks whether there is a registration to undo.
        if (tmpFile != null)
            unregisterReceiver(decryptReceiver);
        if (tmpFile != null &&  tmpFile.exists())
            tmpFile.delete();
        super.onDestroy();
    }

    /**
     * Runs the download off the main thread; the suppression covers this inner task keeping a
     * reference to the activity through its fields.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadRemoteFile extends AsyncTask<String, Void, String> {
        private String title;
        DownloadRemoteFile(String title){
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown before the download starts and hidden again in onPostExecute
            // whatever the outcome.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Reads the whole response into memory in 1 KB chunks before opening it. Returns null, or
         * the message to show when the book could not be fetched or opened.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = is.read(data)) != -1) {
                    byteArrayOutputStream.write(data, 0, nRead);
                }
                BookReader bookReader = new BookReader();
                bookReader.openReaderFromBytes(byteArrayOutputStream.toByteArray(), pdfView, title);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return getString(R.string.open_pdf_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            if (s != null)
                Toast.makeText(getBaseContext(), s, Toast.LENGTH_LONG).show();
        }

    }
}
