/*
 * Crops a picture for a UCrop request without an interactive frame. onCreate decodes the input Uri
 * into a downscaled bitmap and shows it, closing at once with an error result if decoding fails.
 * Cancel returns RESULT_CANCELED; confirm runs crop, which derives the box from the aspect-ratio
 * extras, writes the JPEG and ends with RESULT_OK or the error result from finishWithError.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dorsabex.yuanyintang.R;
import com.kevin.crop.UCrop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片: the UCrop target. Shows the source image; "完成" cuts the largest centred part with
 * the requested aspect ratio, writes it as JPEG to the destination Uri and returns that Uri.
 */
public class CropImgActivity extends AppCompatActivity {
    /**
     * Longest side allowed after downsampling, in pixels.
     */
    private static final int MAX_SIZE = 1080;
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_img);
        try {
            source = decode((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        } catch (IOException e) {
            finishWithError(e);
            // Returns before the click listeners are set, since there is no bitmap to crop.
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(source);
        findViewById(R.id.tv_quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    /**
     * Reads the image, halving its size until neither side is above MAX_SIZE.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass consumes the stream, so the image is opened a second time for the real
        // decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles inSampleSize until the longest side fits; e.g. 4000x3000: 4000/2 = 2000 is still
        // above 1080, 4000/4 = 1000 is not, so the image is decoded near 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // A null from the decoder means the content could not be read as an image; turning it into
        // IOException sends it through the same error result.
        if (bitmap == null) {
            throw new IOException("无法读取图片");
        }
        return bitmap;
    }

    private void crop() {
        // Missing ratio extras default to 1, giving a square.
        float ratioX = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1);
        float ratioY = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
        int width = source.getWidth();
        // Starts from the full width and falls back to the full height when the box would be too
        // tall; e.g. 1000x750 at 16:9 gives 1000x563 at offset (0, 93), and at 1:1 gives 750x750
        // at offset (125, 0).
        int height = Math.round(width * ratioY / ratioX);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * ratioX / ratioY);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
