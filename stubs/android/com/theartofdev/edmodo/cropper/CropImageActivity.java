// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper): instead of
// an interactive crop screen it crops the given picture centred to the asked aspect ratio, writes
// it as a JPEG to the cache folder and returns RESULT_OK with its file Uri, or 204 with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getCharSequenceExtra(CropImage.EXTRA_TITLE) != null)
            setTitle(intent.getCharSequenceExtra(CropImage.EXTRA_TITLE));
        try {
            Bitmap picture = decode((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));
            int width = picture.getWidth(), height = picture.getHeight();
            int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false) && aspectX > 0 && aspectY > 0) {
                // The crop is fixed rather than chosen by the user as in the library. Example: a
                // 1600×1200 picture at 1:1 gives 1600·1 > 1200·1, so width becomes 1200 and the
                // crop starts 200 pixels from the left edge.
                if ((long) width * aspectY > (long) height * aspectX)
                    width = (int) ((long) height * aspectX / aspectY);
                else
                    height = (int) ((long) width * aspectY / aspectX);
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    /** Decodes the picture, halving its size while a side exceeds MAX_SIDE. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        Bitmap picture = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (picture == null)
            throw new IOException("Cannot read the picture " + uri);
        return picture;
    }
}
