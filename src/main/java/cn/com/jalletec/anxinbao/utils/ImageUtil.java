/*
 * Rotates a bitmap into a new, filtered one and leaves the source unchanged. A 90-degree turn of a
 * 400x300 image gives 300x400.
 */
package cn.com.jalletec.anxinbao.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class ImageUtil {
    /**
     * 把图片顺时针旋转指定角度
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
