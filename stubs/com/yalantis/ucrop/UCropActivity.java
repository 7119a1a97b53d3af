// Stand-in for the uCrop library's crop screen (com.yalantis:ucrop cannot run beside AndroidX
// AppCompat here). Without UI, it decodes the source Uri, keeps the largest centred region of the
// requested aspect ratio (the whole image when none), writes it to the destination Uri (PNG when
// its path ends in .png, else JPEG) and returns RESULT_OK with the output Uri, or
// UCrop.RESULT_ERROR with the Throwable, then finishes.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        try {
            crop(source, destination, ratioX, ratioY);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            Log.e("UCropActivity", "crop failed", e);
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decodes at full size, unlike uCrop, which samples large images down on load.
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("Cannot decode " + source);
        }

        int width = image.getWidth();
        int height = image.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (width > height * ratio) {
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        String path = destination.getPath();
        boolean png = path != null && path.toLowerCase().endsWith(".png");
        // A file Uri is written directly, as the app always passes one; others go through the resolver.
        try (OutputStream out = "file".equals(destination.getScheme())
                ? new FileOutputStream(path) : getContentResolver().openOutputStream(destination)) {
            if (out == null) {
                throw new IOException("Cannot write " + destination);
            }
            // Here the extension picks the format; uCrop reads it from options, default JPEG at
            // 90.
            cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
