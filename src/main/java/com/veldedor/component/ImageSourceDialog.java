package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.faras.deliveryman.R;

/**
 * Asks where a picture comes from, the camera or the gallery. The four-argument form relabels the
 * two choices (e.g. which map app to navigate with); the first choice still calls
 * onCameraSelected and the second onGallerySelected.
 */
public abstract class ImageSourceDialog extends Dialog implements View.OnClickListener {

    /**
     * Default labels come from R.string.text_take_photo and R.string.text_choose_from_gallery.
     */
    public ImageSourceDialog(Context context, String title) {
        this(context, title, context.getResources().getString(R.string.text_take_photo),
                context.getResources().getString(R.string.text_choose_from_gallery));
    }

    public ImageSourceDialog(Context context, String title, String firstChoiceText,
                             String secondChoiceText) {
        // The dialog stays cancelable, so back or an outside tap closes it without calling either
        // callback.
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_source);
        TextView titleView = findViewById(R.id.tvDialogTitle);
        TextView cameraButton = findViewById(R.id.tvCamera);
        TextView galleryButton = findViewById(R.id.tvGallery);

        titleView.setText(title);
        cameraButton.setText(firstChoiceText);
        galleryButton.setText(secondChoiceText);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    /**
     * Neither callback dismisses the dialog; that is left to the subclass.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCamera) {
            onCameraSelected();
        } else if (v.getId() == R.id.tvGallery) {
            onGallerySelected();
        }
    }

    public abstract void onCameraSelected();

    public abstract void onGallerySelected();
}
