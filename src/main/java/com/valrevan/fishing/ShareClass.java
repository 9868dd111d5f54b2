/*
 * Opens the Android share chooser from Unity for plain text, a URL with a message, or an image.
 * Image sharing first re-encodes the bytes as a JPEG scaled to a fixed height and writes it to one
 * file in the external cache. The file is then shared by file Uri. Every share starts through
 * startActivityForResult with ShareRequestId. Init must run before any send, because every method
 * reads the static activity.
 */
package com.valrevan.fishing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareClass {
    static Activity activity;

    final static int ShareRequestId = 12221;

    public static void Init(Activity activity) {
        ShareClass.activity = activity;
    }

    /**
     * Scales the image so its height becomes 300 px, using the same factor for width to keep the
     * aspect ratio. For example, 600x1200 uses factor 0.25 and gives 150x300. The result is JPEG
     * at quality 85, or null if encoding throws.
     */
    static byte[] getThumbImageData(byte[] imageData) {
        Bitmap map = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        Matrix matrix = new Matrix();
        matrix.postScale(300.0F / map.getHeight(), 300.0F / map.getHeight());

        Bitmap tmp = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);
        byte[] bt = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            tmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            bt = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            bt = null;
        }
        return bt;
    }

    /**
     * Same scaling as the thumbnail but to a height of 1136 px at JPEG quality 90. For example,
     * 1080x1920 uses factor about 0.592 and gives about 639x1136. Smaller images are scaled up.
     */
    static byte[] getCompressImageData(byte[] imageData) {
        Bitmap map = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        Matrix matrix = new Matrix();
        matrix.postScale(1136.0F / map.getHeight(), 1136.0F / map.getHeight());

        Bitmap tmp = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);

        byte[] bt = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            tmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            bt = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            bt = null;
        }
        return bt;
    }

    public static void SendTextToShareClass(String txt){

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, txt)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The chooser title is the activity title, and the result comes back under ShareRequestId.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getTitle()),ShareRequestId);

    }


    public static void SendImageToShareClass(byte[] bytes,int iType){
        byte[] byte_data = getCompressImageData(bytes);


        // Opened with append false, so each share overwrites the previous image in the same cache
        // file.
        try (FileOutputStream stream = new FileOutputStream(activity.getExternalCacheDir().getPath()+"/flickbirdscreenshot.png",false)) {
            stream.write(byte_data, 0, byte_data.length);
            stream.flush();
        } catch (IOException e) {}

        // Built from the same path that was just written, so the chooser receives that file.
        Uri uri = Uri.fromFile(new File(activity.getExternalCacheDir().getPath()+"/flickbirdscreenshot.png"));

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivityForResult(Intent.createChooser(intent, activity.getTitle()),ShareRequestId);

    }

    public static void SendURLToShareClass(String url,String subject,String message,byte[] image_b,int iImageLen){

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, message + " " + url)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getTitle()),ShareRequestId);

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){

    }
}
