/*
 * Static helpers for picture files. They load a Uri as a bitmap sampled down toward a target size,
 * find the file behind a Uri, read the EXIF rotation and turn a bitmap upright, and write bitmaps
 * as PNG or as JPEG squeezed under a size limit. The crop screen chains getBitmapFormUri,
 * getFileFromMediaUri, getBitmapDegree and rotateBitmapByDegree when loading, then
 * compressAndGenImage when saving.
 */
package com.ixvalia.yueme.Global.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理
 */
public class ImageFactory {

    /**
     * 将图片保存为PNG文件
     */
    public static void storePNGImage(Bitmap bitmap, String outPath) throws IOException {
        if (bitmap == null) {
            throw new IOException("bitmap is null");
        }
        File file = new File(outPath);
        File dir = file.getParentFile();
        // The result of mkdirs is not checked; if the directory still does not exist, opening the
        // stream throws FileNotFoundException, which is an IOException.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream os = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * 压缩图片到maxSize(KB)以内并写入outUri
     */
    public static void compressAndGenImage(Bitmap image, Uri outUri, Context context, int maxSize) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 per pass, from 100 down to no lower than 10, and stops once the size
        // in whole kilobytes is within maxSize. The division truncates, so with maxSize 200 a
        // result of 205,824 bytes counts as 201 KB and triggers another pass, while 205,823 bytes
        // counts as 200 and passes. At quality 10 the data is written even if it is still too
        // large.
        while (baos.toByteArray().length / 1024 > maxSize && options > 10) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        OutputStream os;
        // A file Uri is written directly after its parent directories are created; any other
        // scheme goes through the ContentResolver, whose null stream is turned into an
        // IOException.
        if ("file".equals(outUri.getScheme())) {
            File file = new File(outUri.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            os = new FileOutputStream(file);
        } else {
            os = context.getContentResolver().openOutputStream(outUri);
            if (os == null) {
                throw new IOException("can not open " + outUri);
            }
        }
        try {
            os.write(baos.toByteArray());
            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * 按照目标宽高等比例缩小读取图片
     */
    public static Bitmap getBitmapFormUri(Context context, Uri uri, int targetWidth, int targetHeight) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the stream must be opened a second time for
        // the real decode below.
        bounds.inJustDecodeBounds = true;
        InputStream input = resolver.openInputStream(uri);
        if (input == null) {
            throw new IOException("can not open " + uri);
        }
        try {
            BitmapFactory.decodeStream(input, null, bounds);
        } finally {
            input.close();
        }
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("not an image: " + uri);
        }
        int sampleSize = 1;
        // The sample size doubles only while halving again still leaves both sides at or above the
        // target. For a 4000x3000 picture with a 1080x1080 target it stops at 2, giving about
        // 2000x1500, because a factor of 4 would make the width 1000.
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = resolver.openInputStream(uri);
        if (input == null) {
            throw new IOException("can not open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap == null) {
                throw new IOException("decode failed: " + uri);
            }
            return bitmap;
        } finally {
            input.close();
        }
    }

    /**
     * 根据Uri找到对应的文件，找不到时返回null
     */
    public static File getFileFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only a content Uri whose provider has the image data column yields a path. A
                // missing row, a missing column, a null value or a RuntimeException from the query
                // all give null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = index < 0 ? null : cursor.getString(index);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } catch (RuntimeException e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 读取图片的旋转角度
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; mirrored or transposed orientations and
            // an unreadable file all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照角度旋转
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        if (degree == 0 || bm == null) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap result = bm;
        try {
            // On OutOfMemoryError the unrotated input is returned. The input is recycled only when
            // a new bitmap was actually created, so callers must switch to the returned bitmap
            // when it differs from bm.
            result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bm;
        }
        if (result != bm) {
            bm.recycle();
        }
        return result;
    }
}
