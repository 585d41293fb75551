// Replacement for ImagePicker 1.x (dhaval2404), as the app calls it through ImagePicker.Companion:
// start() opens the gallery (ACTION_GET_CONTENT, image/*) or, with cameraOnly(), the camera for a
// result; getFile(intent) copies the picked image (or the camera's returned picture) into a file
// in the cache dir. Crop, compress and maximum size are accepted but not applied.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final Companion Companion = new Companion();
    private static Context appContext;

    public static class Companion {

        public Builder with(Activity activity) {
            return new Builder(activity);
        }

        /** Null when the intent holds no picked image. */
        public File getFile(Intent data) {
            Uri uri = data.getData();
            Bitmap picture = uri == null ? data.getParcelableExtra("data") : null;
            if (appContext == null || (uri == null && picture == null)) {
                return null;
            }
            File file = new File(appContext.getCacheDir(), "image_picker_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (uri == null) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            } catch (IOException e) {
                return null;
            }
            return file;
        }
    }

    public static class Builder {
        private final Activity activity;
        private boolean cameraOnly;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop(float x, float y) {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public Builder cameraOnly() {
            cameraOnly = true;
            return this;
        }

        public Builder galleryOnly() {
            cameraOnly = false;
            return this;
        }

        public void start() {
            appContext = activity.getApplicationContext();
            // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the "data" extra,
            // which getFile saves; ImagePicker has the camera write a full-size file.
            Intent intent = cameraOnly
                    ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
