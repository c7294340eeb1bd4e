/*
 * Writes a bitmap as a full-quality PNG file under the app's private files directory.
 */
package cn.com.jalletec.anxinbao.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class BitmapUtil {
    /**
     * 把图片以PNG格式保存到应用的文件目录，返回保存的文件
     */
    public static File saveBitmapFile(Bitmap bitmap, String name, Context context) throws IOException {
        // name is joined to the directory path as is, with no separator added, so "/sign.png"
        // gives <filesDir>/sign.png.
        File file = new File(context.getFilesDir() + name);
        // try-with-resources closes the stream even if the write fails, and the IOException
        // reaches the caller.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
