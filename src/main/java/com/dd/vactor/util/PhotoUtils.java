package com.dd.vactor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dd.vactor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a square picture from the camera or the gallery for upload. The camera, the gallery and
 * the system cropper answer the activity, which hands request codes 2 to 4 back to
 * onActivityResult; the listener then gets the file Uri of a JPEG of outputSize x outputSize
 * pixels in the disk cache. Where no cropper is installed the centre square is cut here.
 */
public class PhotoUtils {

    /**
     * These codes belong to this class, so the activity must not use 2 to 4 for its own requests.
     */
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_CROP = 4;

    private static final String CROP_ACTION = "com.android.camera.action.CROP";

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri uri);

        void onPhotoCancel();
    }

    private OnPhotoResultListener listener;

    /** The picture as taken or picked, copied into the disk cache. */
    private File sourceFile;

    /** Where the cropper writes. */
    private File cropFile;

    public PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    /**
     * Asks whether to take a photo or choose one from the gallery; dismissing the choice counts as
     * a cancel.
     */
    public void selectPicture(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(activity.getResources().getStringArray(R.array.photo_source), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePicture(activity);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onPhotoCancel();
                    }
                })
                .show();
    }

    private void takePicture(Activity activity) {
        // The camera writes into this file. The same PhotoUtils instance must still hold it when
        // onActivityResult arrives.
        sourceFile = newCacheFile(activity, "photo_src_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, sourceFile));
        // The grant lets the camera app write through the provider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, int outputSize) {
        // Any non-OK result, a cancelled crop included, ends in onPhotoCancel. The work files are
        // then left in the cache.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPhotoCancel();
            return;
        }
        Uri result = null;
        try {
            // After a crop the cropper's output is used; after the camera, the file the camera
            // wrote.
            File picture = requestCode == REQUEST_CROP ? cropFile : sourceFile;
            if (requestCode == REQUEST_PICK) {
                // The picked Uri belongs to another app, so it is copied into the cache first. The
                // cropper then gets a provider Uri to this copy.
                sourceFile = newCacheFile(activity, "photo_src_");
                copy(activity, data == null ? null : data.getData(), sourceFile);
                picture = sourceFile;
            }
            // Returns without calling the listener. The cropper's answer comes back as
            // REQUEST_CROP, and the work files are kept until then.
            if (picture != null && requestCode != REQUEST_CROP && startCrop(activity, outputSize)) {
                return;
            }
            // Reached when there is no cropper or after a crop. The picture is squared here even
            // when the cropper already did so.
            Bitmap bitmap = decode(picture, outputSize);
            if (bitmap != null) {
                result = save(activity, squareScaled(bitmap, outputSize));
            }
            // Skipped when an IOException is thrown, so the work files stay in the cache in that
            // case.
            deleteWorkFiles();
        } catch (IOException e) {
            // After an I/O failure result stays null, and the listener gets onPhotoCancel.
            e.printStackTrace();
        }
        if (result == null) {
            listener.onPhotoCancel();
        } else {
            listener.onPhotoResult(result);
        }
    }

    /**
     * Hands the source picture to the system cropper for a square of outputSize pixels; false when
     * none is installed.
     */
    private boolean startCrop(Activity activity, int outputSize) {
        Intent intent = new Intent(CROP_ACTION);
        // The type alone is enough to check for a cropper; setDataAndType below replaces it.
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        intent.setDataAndType(uriFor(activity, sourceFile), "image/*");
        cropFile = newCacheFile(activity, "photo_crop_");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("scale", true);
        // Keeps the bitmap out of the result Intent; the picture is read back from cropFile.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, cropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
        return true;
    }

    private void deleteWorkFiles() {
        if (sourceFile != null) {
            sourceFile.delete();
        }
        if (cropFile != null) {
            cropFile.delete();
        }
        sourceFile = null;
        cropFile = null;
    }

    private static File newCacheFile(Activity activity, String prefix) {
        return new File(FileUtil.getDiskCacheDir(activity), prefix + System.currentTimeMillis() + ".jpg");
    }

    /** A content Uri another app may be granted, through the app's file provider. */
    private static Uri uriFor(Activity activity, File file) {
        // The authority must match the FileProvider declared for this package, which is the
        // package name plus ".fileprovider".
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private static void copy(Activity activity, Uri uri, File target) throws IOException {
        InputStream in = uri == null ? null : activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end of the stream; > 0 also stops on a read of 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Decodes the picture at no less than outputSize pixels on its shorter side, sub-sampled by
     * powers of two to keep large photos small in memory; null when it is no picture.
     */
    private static Bitmap decode(File file, int outputSize) throws IOException {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(file, options);
        // outWidth and outHeight stay -1 when the file is no picture. The loop then does not run,
        // and the second decode gives null.
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        // A 4000x3000 photo with outputSize 640 gives sample 4 and decodes at 1000x750. One more
        // doubling would drop the shorter side to 375.
        while (shorter / (sample * 2) >= outputSize) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeStream(file, options);
    }

    private static Bitmap decodeStream(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The centre square of the picture, scaled to size x size.
     */
    private static Bitmap squareScaled(Bitmap bitmap, int size) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: 1000x750 gives side 750, x offset 125, y offset 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    private static Uri save(Activity activity, Bitmap bitmap) throws IOException {
        File file = newCacheFile(activity, "photo_");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        // A plain file Uri in the app's own cache, not a provider Uri.
        return Uri.fromFile(file);
    }
}
