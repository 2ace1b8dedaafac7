// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper), which no
// registry serves: a small crop screen. It shows the picked image with a centred square frame;
// its OK button cuts that square out, writes it as a JPEG to the cache and hands back the file's
// Uri; Cancel or back hands back nothing.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try {
            bitmap = loadBitmap(source);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }

        CropImageView cropImageView = new CropImageView(this);
        String guidelines = getIntent().getStringExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (guidelines != null) {
            cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        }
        cropImageView.setImageBitmap(bitmap);

        Button cancelButton = new Button(this);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button cropButton = new Button(this);
        cropButton.setId(android.R.id.button1);
        cropButton.setText(android.R.string.ok);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cropButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Bitmap loadBitmap(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        InputStream in = getContentResolver().openInputStream(source);
        try {
            // Decodes the image at full size. The library samples large images down before showing
            // them.
            Bitmap loaded = BitmapFactory.decodeStream(in);
            if (loaded == null) {
                throw new IOException("Failed to decode image: " + source);
            }
            return loaded;
        } finally {
            in.close();
        }
    }

    private void cropAndFinish() {
        try {
            // The cut is always the centred square, as this stub gives no way to move or resize
            // the frame. The library crops whatever window the user dragged, in any aspect ratio
            // unless one is fixed.
            Bitmap cropped = CropImageView.cropCenterSquare(bitmap);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Uri uri = Uri.fromFile(file);
            Intent result = new Intent();
            result.setData(uri);
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, uri);
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
