// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper), which no
// registry serves: shows the image with the centred square frame that CropImageActivity keeps,
// and its thirds as guidelines when they are on.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Unlike the library's enum, this one has no OFF value.
     */
    public enum Guidelines {
        ON_TOUCH, ON
    }

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Guidelines guidelines = Guidelines.ON_TOUCH;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.argb(170, 255, 255, 255));
        framePaint.setStrokeWidth(3 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStrokeWidth(density);
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        // Where the image lies on screen, then the centred square inside it.
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(image);
        float side = Math.min(image.width(), image.height());
        RectF frame = new RectF(image.centerX() - side / 2, image.centerY() - side / 2,
                image.centerX() + side / 2, image.centerY() + side / 2);
        // What will be cut away is shaded.
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
        // Only ON draws the thirds. ON_TOUCH draws none here because this view takes no touches,
        // while the library shows the guidelines while the frame is being dragged.
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, guidePaint);
                canvas.drawLine(frame.left, y, frame.right, y, guidePaint);
            }
        }
    }

    /**
     * The largest square centred in the bitmap, cut out as a new bitmap.
     */
    static Bitmap cropCenterSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
    }
}
