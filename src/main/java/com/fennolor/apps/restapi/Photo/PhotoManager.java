package com.fennolor.apps.restapi.Photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennolor.apps.xficonnect.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The signed-in user's profile photo: one file per user in the app's files folder. A new photo
 * comes from the camera or the picture library through Android's intents, which the listener
 * starts (onStartActivityResult) and whose results come back through onActivityResult. Photos are
 * stored scaled down to the image size.
 */
public class PhotoManager {
    private static final String TAG = "CtRESTAPI.PhotoManager";
    public static final int REQUEST_IMAGE_CAPTURE = 2001;
    public static final int REQUEST_IMAGE_SELECT = 2002;

    private static PhotoManager INSTANCE = null;

    private Context mContext;
    private PhotoListener mPhotoListener;
    private File mFile;
    private int mImageSize = 100;

    public interface PhotoListener {
        void onImageCaptured(File file);
        void onImageSeleted(File file);
        void onFileRotated(File file);
        void onFileDeleted();
        void onStartActivityResult(Intent intent, int requestCode);
    }

    public PhotoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PhotoManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PhotoManager(context);
            Log.v(TAG, "[PhotoManager] Instantiated.");
        }
        return INSTANCE;
    }

    public void release() {
        INSTANCE = null;
        mPhotoListener = null;
    }

    /**
     * Picks the photo file of the user with this e-mail.
     */
    public void init(String email) {
        String name = email == null ? "" : email.toLowerCase(Locale.US).replaceAll("[^a-z0-9._-]", "_");
        mFile = new File(mContext.getFilesDir(), "profile_photo_" + name + ".png");
    }

    /** The longest side, in pixels, a stored photo is scaled down to. */
    public void setImageSize(int size) {
        mImageSize = size;
    }

    public void setPhotoListener(PhotoListener listener) {
        mPhotoListener = listener;
    }

    public File getFile() {
        return mFile;
    }

    public Bitmap getBitmapFromFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** The camera returns a small picture in the result's "data" extra. */
    public void takeNewImage() {
        if (mPhotoListener != null) {
            mPhotoListener.onStartActivityResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        }
    }

    public void selectPictureFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (mPhotoListener != null) {
            mPhotoListener.onStartActivityResult(intent, REQUEST_IMAGE_SELECT);
        }
    }

    /** Positive degrees turn clockwise. */
    public void rotateImage(int degrees) {
        if (mFile == null || !mFile.exists()) {
            return;
        }
        Bitmap bitmap = getBitmapFromFile(mFile);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (save(rotated) && mPhotoListener != null) {
            mPhotoListener.onFileRotated(mFile);
        }
    }

    public void deleteImage() {
        if (mFile != null && mFile.exists() && !mFile.delete()) {
            Log.e(TAG, "could not delete " + mFile);
            return;
        }
        if (mPhotoListener != null) {
            mPhotoListener.onFileDeleted();
        }
    }

    /**
     * Takes the results of the intents started for a photo; other request codes and cancelled
     * results are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || mFile == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_IMAGE_CAPTURE && data.getExtras() != null) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                if (bitmap != null && save(bitmap) && mPhotoListener != null) {
                    mPhotoListener.onImageCaptured(mFile);
                }
            } else if (requestCode == REQUEST_IMAGE_SELECT && data.getData() != null) {
                Bitmap bitmap = decode(data.getData());
                if (bitmap != null && save(bitmap) && mPhotoListener != null) {
                    mPhotoListener.onImageSeleted(mFile);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Decodes a picked image, halving its size while it stays at least twice the image size. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= mImageSize * 2) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private boolean save(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > mImageSize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * mImageSize / longest),
                    Math.max(1, bitmap.getHeight() * mImageSize / longest), true);
        }
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
