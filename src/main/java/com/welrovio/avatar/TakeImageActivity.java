/*
 * Gets a photo from the camera or the gallery, shrinks it to fit within 500 by 500 pixels, encodes
 * it as JPEG and hands it back through SDKPluginManager. onCreate reads the "type" code from the
 * "data" bundle. It requests the needed permission if it is missing, and otherwise starts the
 * system capture or pick intent. onRequestPermissionsResult resumes that step after the prompt.
 * onActivityResult scales the returned bitmap, stores the bytes with setImageData, then calls
 * takeImageCallback.onImageData with the new size and finishes.
 */
package com.welrovio.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.welrovio.SDKPluginManager;
import com.welrovio.util.SDKDebug;

import java.io.ByteArrayOutputStream;

public class TakeImageActivity extends Activity {

    Activity mActivity;
    /**
     * Request types sent by SDKPluginManager. They are also reused as permission request codes, so
     * onRequestPermissionsResult can tell which flow asked.
     */
    public static final int CODE_TAKE_IMAGE_CAMERA  = 1021;
    public static final int CODE_TAKE_IMAGE_GALLERY = 1022;

    /**
     * Result request codes, distinct from the type codes, so onActivityResult can tell a gallery
     * pick from a camera shot.
     */
    private static int ACTION_LOAD_IMAGE   = 1333;
    private static int ACTION_TAKE_NEW      = 1337;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        Intent i = getIntent();
        Bundle data = i.getBundleExtra("data");
        // A missing "type" key yields 0. That falls to the default case, and the activity stays
        // open without starting anything.
        int action = data.getInt("type");

        switch (action){
            case CODE_TAKE_IMAGE_CAMERA:
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        SDKDebug.warn("Đã có quyền CAMERA => Mở màn hình chụp ảnh");

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the
                        // result's "data" extra, which the ACTION_TAKE_NEW branch reads.
                        startActivityForResult(intent, ACTION_TAKE_NEW);
                    } else {
                        SDKDebug.warn("Chưa có quyền CAMERA => requestPermissions");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_TAKE_IMAGE_CAMERA);
                    }

                break;
            case CODE_TAKE_IMAGE_GALLERY:
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        SDKDebug.warn("Đã có quyền READ_EXTERNAL_STORAGE => Mở màn hình chọn ảnh");

                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, ACTION_LOAD_IMAGE);
                    } else {
                        SDKDebug.warn("Chưa có quyền READ_EXTERNAL_STORAGE => requestPermissions");
                        // Write permission is requested together with read, but only read is
                        // checked after the prompt.
                        ActivityCompat.requestPermissions(this, new String[]
                                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CODE_TAKE_IMAGE_GALLERY
                                );
                    }
                break;
            default:
                break;
        }
    }

    /**
     * onRequestPermissionsResult
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the current permission state instead of grantResults. If permission was denied,
        // nothing is started and the activity finishes.
        if (requestCode == CODE_TAKE_IMAGE_CAMERA) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                SDKDebug.warn("onRequestPermissionsResult => Có quyền => Mở màn hình Camera");

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, ACTION_TAKE_NEW);
            } else {
                finish();
            }
        } else if (requestCode == CODE_TAKE_IMAGE_GALLERY) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                SDKDebug.warn("onRequestPermissionsResult => Có quyền => Mở màn hình Gallery");

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTION_LOAD_IMAGE);
            } else {
                finish();
            }
        }
    }

    /**
     * Holds the scaled bitmap most recently produced by onActivityResult.
     */
    Bitmap bm;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or empty result finishes at once, and no callback is called.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if(requestCode == ACTION_LOAD_IMAGE){
                Uri selectedImage = data.getData();

                try {
                    // Decodes the full-size picked image. A failure here, or during scaling or
                    // compression, is caught below and finishes the activity.
                    Bitmap tmp = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    if(tmp != null) {

                        int width = tmp.getWidth();
                        int height = tmp.getHeight();

                        // Width is capped first, then height, keeping the aspect ratio with
                        // integer division. Example: 1000x2000 becomes 500x1000, then 250x500.
                        // 800x600 becomes 500x375, and the height check is skipped.
                        if (width > 500) {
                            int newHeight = height * 500 / width;
                            width = 500;
                            height = newHeight;
                        }

                        if (height > 500) {
                            int newWidth = width * 500 / height;
                            height = 500;
                            width = newWidth;
                        }

                        SDKDebug.warn("onActivityResult => GALLERY => Convert image");
                        // Passing true applies filtering while scaling, which smooths the
                        // downsized image.
                        bm = Bitmap.createScaledBitmap(tmp, width, height, true);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        // Quality 100 is the highest JPEG setting. The bytes are stored before the
                        // callback runs, so the caller can fetch them with getImageData inside
                        // onImageData.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        // With no callback registered, the bytes are neither stored nor reported,
                        // and the activity stays open, because finish is only called inside this
                        // block.
                        if (SDKPluginManager.instance().takeImageCallback != null) {
                            SDKDebug.warn("onActivityResult => byteArray size = " + byteArray.length);
                            SDKPluginManager.instance().setImageData(byteArray);
                            SDKPluginManager.instance().takeImageCallback.onImageData(width, height);
                            SDKDebug.warn("onActivityResult => decode xong => callback xong");
                            finish();
                        }
                    } else {
                        SDKDebug.warn("onActivityResult => Bitmap null");
                        finish();
                    }
                }catch (Exception e){
                    SDKDebug.error("Exception => " + Log.getStackTraceString(e));
                    finish();
                }

            } else if(requestCode == ACTION_TAKE_NEW){

                Bundle bndl = data.getExtras();
                // This branch has no try block, so a result without extras makes getExtras return
                // null and this line throw.
                Bitmap tmp = (Bitmap) bndl.get("data");
                // If the bitmap is null, this branch does not finish the activity.
                if(tmp != null) {

                    int width = tmp.getWidth();
                    int height = tmp.getHeight();

                    // Same 500-pixel fit as the gallery branch, applied to the camera bitmap.
                    if (width > 500) {
                        int newHeight = height * 500 / width;
                        width = 500;
                        height = newHeight;
                    }

                    if (height > 500) {
                        int newWidth = width * 500 / height;
                        height = 500;
                        width = newWidth;
                    }

                    SDKDebug.warn("onActivityResult => CAMERA => Convert image");
                    bm = Bitmap.createScaledBitmap(tmp, width, height, true);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    if (SDKPluginManager.instance().takeImageCallback != null) {
                        SDKDebug.warn("onActivityResult => byteArray size = " + byteArray.length);
                        SDKPluginManager.instance().setImageData(byteArray);
                        SDKPluginManager.instance().takeImageCallback.onImageData(width, height);
                        SDKDebug.warn("onActivityResult => decode xong => callback xong");
                        finish();
                    }
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Decodes a file downsampled toward reqWidth by reqHeight. A first pass reads only the bounds,
     * then inSampleSize is chosen from the height and, if the width is still too large, recomputed
     * from the width alone. Example: a 4000x1000 file with a 500x500 target gets 2 from the
     * height; 4000/2 = 2000 is still over 500, so the size becomes round(8.0) = 8.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageFile, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
        BitmapFactory.decodeFile(imageFile, options);

        // Calculate inSampleSize
        // ----Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        int inSampleSize = 1;

        if (height > reqHeight) {
            inSampleSize = Math.round((float)height / (float)reqHeight);
        }
        // Now see if it's still too long or too short in horzizontal
        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        // Must be cleared before the second decode, or it would again return only the bounds and
        // no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageFile, options);
    }
}
