/*
 * Prints a file already saved at pathName by copying its bytes unchanged to the print system.
 * onLayout describes it as a document with an unknown page count, and onWrite then streams it to
 * the destination in 16 KB blocks, reporting finished, cancelled or failed through the callback.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter {
    String TAG = PdfDocumentAdapter.class.getName();
    Context context;
    String pathName;

    public PdfDocumentAdapter(Context context, String pathName) {
        this.context = context;
        this.pathName = pathName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder(" file name");
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            // The second argument tells the framework the layout changed whenever the new
            // attributes differ from the old ones, so it asks for a fresh write.
            callback.onLayoutFinished(builder.build(),
                    !newAttributes.equals(oldAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(pathName);
            in = new FileInputStream(file);
            out = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[16384];
            int size;
            // read returns -1 at end of file; a cancel between blocks stops the copy early and
            // leaves a partial output.
            while ((size = in.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buf, 0, size);
            }

            // Checked again after the loop to tell a cancel apart from a full copy.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // Reports all pages, since the whole file is copied whatever the pages argument
                // asked for.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any failure, such as no file at pathName, ends here and is reported with the
            // exception's message.
            callback.onWriteFailed(e.getMessage());
            Log.e(TAG, "onWrite: " + e);
        } finally {
            try {
                in.close();
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "onWrite: " + e);
            }
        }
    }


}
