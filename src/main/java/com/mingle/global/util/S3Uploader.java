/*
 * Uploads an image file, a bitmap, a video file or an audio file to an S3 bucket as a publicly
 * readable object at uploadLocation/filename. Each method reports only through its return value:
 * "successful" once putObject returns, or "error" when anything threw, with the exception
 * swallowed and sometimes printed. The two image paths shrink the picture to about 480 pixels and
 * encode it as JPEG in memory, so the content length is known before sending. Callers pass the
 * client, such as the one S3ClientHolder caches.
 */
package com.mingle.global.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class S3Uploader {
    /**
     * Decodes twice: the first pass only fills outWidth and outHeight, which calculateInSampleSize
     * turns into a subsampling factor for the real decode. Example: a 4000x3000 photo gives
     * round(8.33)=8 and round(6.25)=6, so factor 8 and a 500x375 bitmap.
     */
    public static String uploadImageFile(String bucketName, String imagePath, String filename,
                                         String uploadLocation, AmazonS3Client amazonS3Client) {
        Bitmap bitmap = null;
        String returnString = "error";
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 480);
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(imagePath, options);
            // Rotation runs after subsampling, so it works on the smaller bitmap; it may replace
            // bitmap with a rotated copy and recycle the old one.
            bitmap = BitmapUtils.rotateIfNeeded(imagePath, bitmap);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole JPEG at quality 100 is held in memory before upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("image/jpeg");
            // Setting the length from the buffered bytes lets the SDK send the stream without
            // measuring it first.
            metadata.setContentLength(bos.size());
            PutObjectRequest request = new PutObjectRequest(
                    bucketName, uploadLocation + "/" + filename, new ByteArrayInputStream(bos.toByteArray()), metadata);
            // PublicRead makes the stored object readable by anyone with its URL.
            request.setCannedAcl(CannedAccessControlList.PublicRead);
            amazonS3Client.putObject(request);
            // The bitmap is recycled only after a successful put; if anything throws first, it is
            // left to the garbage collector.
            BitmapUtils.recycleBitmap(bitmap);

            returnString = "successful";
        } catch (Exception exception) {}
        return returnString;
    }

    /**
     * When either side exceeds 480, scales to a width of exactly 480 and derives the height from
     * the width with integer division. Example: 960x1280 becomes 480x640, and 1000x333 becomes
     * 480x159.
     */
    public static String uploadBitmap(String bucketName, Bitmap newBitmap, String filename,
                                      String uploadLocation, AmazonS3Client amazonS3Client) {
        Bitmap bitmap = null;
        String returnString = "error";
        try {
            if (newBitmap.getWidth() > 480 || newBitmap.getHeight() > 480) {
                bitmap = Bitmap.createScaledBitmap(newBitmap, 480, newBitmap.getHeight() * 480 / newBitmap.getWidth(), true);
            } else {
                bitmap = newBitmap;
            }

            // The caller's bitmap is recycled here when a scaled copy exists, or after putObject
            // when it is used directly, so it must not be used after a successful call.
            if (bitmap != newBitmap)
                BitmapUtils.recycleBitmap(newBitmap);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("image/jpeg");
            metadata.setContentLength(bos.size());
            PutObjectRequest request = new PutObjectRequest(
                    bucketName, uploadLocation + "/" + filename, new ByteArrayInputStream(bos.toByteArray()), metadata);
            request.setCannedAcl(CannedAccessControlList.PublicRead);
            amazonS3Client.putObject(request);
            BitmapUtils.recycleBitmap(bitmap);

            returnString = "successful";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }


    /**
     * The byte array read below supplies only the content length; the upload itself streams from a
     * second input opened through the ContentResolver, and the object is typed video/mp4 whatever
     * the file holds.
     */
    public static String uploadVideo(Context context, String bucketName, final String videoPath, String filename,
                                     String uploadLocation, AmazonS3Client amazonS3Client) {
        ContentResolver contentResolver = context.getContentResolver();
        String returnString = "error";
        try {
            File file = new File(videoPath);
            // A missing file has length 0, so the array is empty; the failure then surfaces at
            // openInputStream, which throws FileNotFoundException and gives "error".
            byte[] bFile = new byte[(int) file.length()];

            //convert file into array of bytes
            try {
                BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(
                        file));
                bufferedinputstream.read(bFile, 0, bFile.length);
                bufferedinputstream.close();
            } catch (FileNotFoundException fileNotFound) {
                fileNotFound.printStackTrace();
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            InputStream fis = contentResolver.openInputStream(Uri.fromFile(new File(videoPath)));

            Long length = (long) bFile.length;

            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("video/mp4");
            metadata.setContentLength(length);
            PutObjectRequest request = new PutObjectRequest(bucketName,
                    uploadLocation + "/" + filename, fis, metadata);
            request.setCannedAcl(CannedAccessControlList.PublicRead);
            amazonS3Client.putObject(request);
            returnString = "successful";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }


    /**
     * Streams the file directly, typed audio/3gpp; unlike the other uploads no content length is
     * set. A missing file fails at the FileInputStream and returns "error" without printing
     * anything.
     */
    public static String uploadAudio(String bucketName, String audioPath, String filename,
                                      String uploadLocation, AmazonS3Client amazonS3Client) {
        File audio = new File(audioPath);
        String returnString = "error";
        try {
            FileInputStream fis = new FileInputStream(audio);
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("audio/3gpp");
            PutObjectRequest request = new PutObjectRequest(bucketName,
                    uploadLocation + "/" + filename, fis, metadata);
            request.setCannedAcl(CannedAccessControlList.PublicRead);
            amazonS3Client.putObject(request);

            returnString = "successful";
        } catch (Exception e) {
        }
        return returnString;
    }
}
