/*
 * Converts bitmaps to JPEG or PNG bytes, scales and centre-crops them to a target size, renders a
 * WebView into a bitmap, and scales to a given height or width. scaleAndCrop picks a scale and
 * hands off to scaleAndCropWithMatrix, which either centres a too-small source on a new canvas or
 * rescales it and crops the middle. Methods taking needRecycle recycle their input only when it is
 * true, so a caller must not touch a bitmap it passed with true.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] toJpegBytes(Bitmap bm, boolean needRecycle) {
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        // Quality 80; when needRecycle is true the bitmap is recycled after compression, because
        // the bytes already sit in the stream.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        if (needRecycle) {
            bm.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        }catch (Exception e){
            LogUtil2.logException(e);
        }
        return bytes;
    }

    public static byte[] toPngBytes(Bitmap bm, boolean needRecycle) {
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (needRecycle) {
            bm.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        }catch (Exception e){
            LogUtil2.logException(e);
        }
        return bytes;
    }

    public static Bitmap scaleAndCrop(Bitmap origin, int targetWidth, int targetHeight, boolean needRecycle) {
        if (origin == null) {
            return null;
        }
        float scale;
        // The scale comes from the shorter side: a 400x800 source with a 200x200 target gives
        // 200/400 = 0.5. The matrix is only passed on, and scaleAndCropWithMatrix resets it to its
        // own ratio or drops it.
        if (origin.getWidth() < origin.getHeight()) {
            scale = (float) targetWidth / origin.getWidth();
        } else {
            scale = (float) targetHeight / origin.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap result = scaleAndCropWithMatrix(matrix, origin, targetWidth, targetHeight, true, needRecycle);
        return result;
    }

    public static Bitmap scaleAndCropWithMatrix(Matrix matrix, Bitmap origin, int targetWidth, int targetHeight, boolean cropOnly, boolean needRecycle) {
        int widthDiff = origin.getWidth() - targetWidth;
        int heightDiff = origin.getHeight() - targetHeight;
        Bitmap result;
        // Taken only when cropping is not forced and the source is smaller than the target on some
        // axis; the source is drawn centred on a new ARGB_8888 bitmap. For example, a 100x300
        // source with a 200x200 target gives source rect (0,50,100,250) and dst rect
        // (50,0,150,200), with transparent side margins.
        if (!cropOnly && (widthDiff < 0 || heightDiff < 0)) {
            result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            int left = Math.max(0, widthDiff/2);
            int top = Math.max(0, heightDiff/2);
            int right = left + Math.min(targetWidth, origin.getWidth());
            int bottom = top + Math.min(targetHeight, origin.getHeight());

            Rect sourceRect = new Rect(left, top, right, bottom);
            int dstLeft = (targetWidth - sourceRect.width())/2;
            int dstTop = (targetHeight - sourceRect.height())/2;
            Rect dstRect = new Rect(dstLeft, dstTop, targetWidth-dstLeft, targetHeight-dstTop);
            canvas.drawBitmap(origin, sourceRect, dstRect, null);
            if (needRecycle) {
                origin.recycle();
            }
        } else {
            Bitmap scaled;
            Matrix originRatio = matrix;
            float originWidth = origin.getWidth();
            float originHeight = origin.getHeight();
            // Compares aspect ratios so that the scaled image exactly fills the target on one
            // axis: a wider source matches the target height, a taller one the target width. For
            // example, 800x400 into 200x200 has 2 > 1, so ratio = 200/400 = 0.5.
            if (originWidth/originHeight > targetWidth/(float)targetHeight) {
                float ratio = ((float)targetHeight)/(float)originHeight;
                // Ratios from 0.9 to 1 skip resampling, and the unscaled source is cropped as it
                // is; a slightly larger source loses a border instead.
                if (ratio < 0.9f || ratio > 1) {
                    originRatio.setScale(ratio, ratio);
                } else {
                    originRatio = null;
                }
            } else {
                float ratio = ((float)targetWidth)/(float)originWidth;
                if (ratio < 0.9f || ratio > 1) {
                    originRatio.setScale(ratio, ratio);
                } else {
                    originRatio = null;
                }
            }
            if (originRatio != null) {
                scaled = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), originRatio, true);
            } else {
                scaled = origin;
            }
            if (needRecycle && scaled != origin) {
                origin.recycle();
            }
            // Half of the overflow on each axis is skipped so that the crop is centred; a scaled
            // 400x200 image with a 200x200 target gives startX 200, so the crop begins at x = 100.
            int startX = Math.max(0, scaled.getWidth() - targetWidth);
            int startY = Math.max(0, scaled.getHeight() - targetHeight);
            result = Bitmap.createBitmap(scaled, startX/2, startY/2, targetWidth, targetHeight);
            // createBitmap can return its source unchanged when the crop covers the whole bitmap,
            // and then scaled must survive as the result. Otherwise an intermediate scaled copy is
            // always recycled, while the original is recycled only when needRecycle is true.
            if (result != scaled) {
                if (needRecycle || scaled != origin) {
                    scaled.recycle();
                }
            }
        }
        return result;
    }

    /**
     * Draws the WebView into the supplied bitmap, or into a new RGB_565 bitmap of width x height.
     * Returns null for a null view, for sizes createBitmap rejects, or when it runs out of memory.
     * A supplied bitmap is reused as it is, so its size, not width and height, bounds the capture.
     */
    public static Bitmap captureWebView(WebView webView, int width, int height, Bitmap bitmap) {
        if (height <= 0 || height <= 0) {
            return null;
        }
        if (webView == null) {
            return null;
        }
        try {
            webView.setDrawingCacheEnabled(false);
            Bitmap target;
            if (bitmap == null) {
                try {
                    target = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            } else {
                target = bitmap;
            }
            Canvas canvas = new Canvas(target);
            webView.draw(canvas);
            return target;
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as captureWebView, except that a newly created target is ARGB_8888, which keeps
     * transparency at twice the memory per pixel of RGB_565.
     */
    public static Bitmap captureWebViewArgb(WebView webView, int width, int height, Bitmap bitmap) {
        if (height <= 0 || height <= 0) {
            return null;
        }
        if (webView == null) {
            return null;
        }
        try {
            webView.setDrawingCacheEnabled(false);
            Bitmap target;
            if (bitmap == null) {
                try {
                    target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            } else {
                target = bitmap;
            }
            Canvas canvas = new Canvas(target);
            webView.draw(canvas);
            return target;
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * targetHeight is in dp and is converted to pixels first, and the factor is rounded to two
     * decimals. For example, a 300 px target on a 700 px bitmap gives 0.42857, kept as 0.43, so
     * the output is about 301 px high, not exactly 300.
     */
    public static Bitmap scaleToHeight(Context context, Bitmap bitmap, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleHeight = (float) (DensityUtils.dpToPx(context, targetHeight) * 1.0 / (height*1.0));
        scaleHeight = (float) (Math.round(scaleHeight * 100)/100.0);
        float scale = scaleHeight;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * targetWidth is in pixels; the same factor is applied to the height to keep the aspect ratio,
     * so a width of 400 scaled to 100 uses 0.25.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, float targetWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scale = targetWidth / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }

}
