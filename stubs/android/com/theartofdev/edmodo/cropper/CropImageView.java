package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for the unserved theartofdev cropper (the served canhub cropper needs EGL, which this
 * host lacks): shows the image loaded off the main thread; no crop window, so the "cropped" image
 * is the whole image.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;

    /**
     * Extends ImageView here, whereas the library's CropImageView is a FrameLayout holding its own
     * image view and crop overlay.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Bitmap loaded = BitmapFactory.decodeStream(in);
                post(() -> {
                    bitmap = loaded;
                    setImageBitmap(loaded);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public Bitmap getCroppedImage() {
        return bitmap;
    }
}
