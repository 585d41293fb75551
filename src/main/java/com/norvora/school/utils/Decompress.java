/*
 * Extracts every file entry of a zip archive on disk into a single destination folder, dropping
 * the folder structure inside the archive. The constructor records the archive path and
 * destination and creates the destination folder at once. unzip then streams each file entry out
 * and makes it readable by everyone. A failure on one entry is logged and the loop moves to the
 * next, while a failure opening or reading the archive itself is logged and ends the run.
 * calculateInSampleSize is a separate static helper that picks a power-of-two bitmap downsampling
 * factor.
 */
package com.norvora.school.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private String TAG = Decompress.class.getName();
    private String _zipFile;
    private String _location;
    private String _mode;
    private InputStream _zipStream;
    private Context context;

    public Decompress(String zipFile, String location, Context context) {
        _zipFile = zipFile;
        _location = location;
        this.context = context;
        _mode = "file";
        // Creates the destination, with any missing parents, before unzip can write into it.
        _dirChecker("");
    }

    public void unzip() {
        // The streams are closed however the unzip ends.
        try (FileInputStream fin = new FileInputStream(_zipFile);
             ZipInputStream zin = new ZipInputStream(fin)) {
            ZipEntry ze = null;
            // Entries come in archive order. Two files with the same name in different folders
            // land on the same path, so the later one overwrites the earlier.
            while ((ze = zin.getNextEntry()) != null) {
                try {
                    // directory entries are skipped, files are flattened into _location
                    if (!ze.isDirectory()) {
                        long size = ze.getSize();
                        // Only the part from the last '/' is kept: "pages/img/a.png" becomes
                        // _location + "/a.png", and a plain "a.png" also becomes "/a.png".
                        try (FileOutputStream out = new FileOutputStream(_location +
                                (ze.getName().contains("/") ? ze.getName().substring(ze.getName().
                                        lastIndexOf('/')) : "/" + ze.getName()));
                             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out)) {
                            byte[] buffer = new byte[1048576];
                            int read;
                            // read returns -1 at the end of the current entry, not the whole
                            // archive, so this loop copies exactly one file.
                            while ((read = zin.read(buffer)) != -1) {
                                bufferedOutputStream.write(buffer, 0, read);
                            }
                        }
                        zin.closeEntry();
                        File rFile = new File(_location + (ze.getName().contains("/") ? ze.getName().substring(ze.getName().
                                lastIndexOf('/')) : "/" + ze.getName()));
                        // The false argument makes the file readable by all users, not just the
                        // owner.
                        rFile.setReadable(true, false);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG + " unzip => while processing image " +
                            "Exception => " + e.getLocalizedMessage());
                    Log.e("Decompress", "while processing image" + ze.getName(), e);
                }
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            FirebaseCrashlytics.getInstance().log(TAG + " unzip => Exception => " + e.getLocalizedMessage());
        }

    }

    /**
     * For width 4000, height 3000 and a request of 1000 by 750, the halves are 2000 and 1500. At 1
     * both halves exceed the request, so the factor becomes 2. At 2, 1500/2 = 750 is not above
     * 750, so 2 is returned. An image no larger than the request gets 1.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight){
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
