// Stand-in for UTCropper's (cn.utsoft.commons.cropper) UTCropManager, which no registry here
// serves: picks an image from the gallery or the camera, crops it to the option's aspect ratio
// around its centre, scales it down to the option's output size and writes it to the cache dir.
// The camera writes into a MediaStore entry made for it (a file:// output Uri is refused from
// Android 7 on), which is deleted once read.
package cn.utsoft.commons.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UTCropManager {
    private static final int REQUEST_GALLERY = 6701;
    private static final int REQUEST_CAMERA = 6702;

    private final Activity mActivity;
    private CropOption mOption;
    private CropResultListener mListener;
    private Uri mCameraUri;

    public UTCropManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Starts the gallery or the camera; the result arrives through handleCropResult, which the
     * activity (or the fragment, when one is given) must call from onActivityResult.
     */
    public void crop(Activity activity, Fragment fragment, SourceType type, CropOption option,
                     CropResultListener listener) {
        mOption = option != null ? option : new CropOption();
        mListener = listener;
        Intent intent;
        int requestCode;
        if (type == SourceType.CAMERA) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "camera_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                mCameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                mCameraUri = null;
            }
            if (mCameraUri == null) {
                mListener = null;
                listener.onFailure("No place to store the photo");
                return;
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            requestCode = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            requestCode = REQUEST_GALLERY;
        }
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            mListener = null;
            if (mCameraUri != null) {
                mActivity.getContentResolver().delete(mCameraUri, null, null);
                mCameraUri = null;
            }
            listener.onFailure("No app can provide an image");
        }
    }

    /** Handles only the request codes crop() used; other results are left alone. */
    public void handleCropResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) {
            return;
        }
        CropResultListener listener = mListener;
        Uri cameraUri = mCameraUri;
        mListener = null;
        mCameraUri = null;
        File result = null;
        String failure;
        if (resultCode != Activity.RESULT_OK) {
            failure = "Cancelled";
        } else {
            Uri source = requestCode == REQUEST_CAMERA ? cameraUri : data == null ? null : data.getData();
            failure = source == null ? "No image was returned" : null;
            if (source != null) {
                try {
                    result = writeResult(source);
                } catch (IOException | RuntimeException e) {
                    failure = "Could not read the image: " + e.getMessage();
                }
            }
        }
        if (cameraUri != null) {
            mActivity.getContentResolver().delete(cameraUri, null, null);
        }
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onSuccess(Uri.fromFile(result));
        } else {
            listener.onFailure(failure);
        }
    }

    private File writeResult(Uri source) throws IOException {
        File out = new File(mActivity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        CropOption option = mOption;
        boolean crop = option.aspectX > 0 && option.aspectY > 0;
        boolean scale = option.outputX > 0 && option.outputY > 0;
        if (!crop && !scale) {
            try (InputStream in = open(source); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
            return out;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image");
        }
        // Decode at a power-of-two reduction that still leaves at least the output size.
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        if (scale) {
            while (bounds.outWidth / (decode.inSampleSize * 2) >= option.outputX
                    && bounds.outHeight / (decode.inSampleSize * 2) >= option.outputY) {
                decode.inSampleSize *= 2;
            }
        }
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("not an image");
        }

        // Camera pictures are often stored sideways with an orientation tag; re-encoding drops the
        // tag, so the pixels are turned upright first.
        int orientation;
        try (InputStream in = open(source)) {
            orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        if (crop) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cropW = w;
            int cropH = w * option.aspectY / option.aspectX;
            if (cropH > h) {
                cropH = h;
                cropW = h * option.aspectX / option.aspectY;
            }
            bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        }
        if (scale) {
            float factor = Math.min((float) option.outputX / bitmap.getWidth(),
                    (float) option.outputY / bitmap.getHeight());
            if (factor < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                        Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
            }
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    public enum SourceType {
        GALLERY,
        CAMERA
    }

    /**
     * aspectX:aspectY is the shape cut from the centre (0 keeps the whole picture); outputX x outputY
     * is the largest size kept (0 keeps the picture's size). The default is a square at full size.
     */
    public static class CropOption {
        public int aspectX = 1;
        public int aspectY = 1;
        public int outputX;
        public int outputY;
    }
}
