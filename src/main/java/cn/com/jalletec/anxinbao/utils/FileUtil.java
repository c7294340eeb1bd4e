/*
 * Static helpers for file paths, hex and Base64 encoding of bytes and bitmaps, SharedPreferences
 * access, HTTP image download, regex matching, array handling and salted PIN digests. None of the
 * methods call one another. The preference helpers form two groups. The data helpers use a file
 * named by the package name plus Values.phone, and the login helpers use a file named by the
 * package name alone, so a key written through one group cannot be read through the other.
 */
package cn.com.jalletec.anxinbao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Description: 文件工具
 */
public class FileUtil {

    static String packageName = Values.phone;

    public static File getSaveFile(Context context) {
        // Every call returns the same path in internal storage and does not create the file.
        File file = new File(context.getFilesDir(), "pic.png");
        return file;
    }
    /*
     * 将字节数组转换为十六进制的字符串
     */
    public static String bytes2String(byte[] b) {
        String ret = "";
        for(int i = 0;i<b.length;i++)
        {
            // %02X turns a negative byte into its unsigned value, so {0x0A, -1} becomes "0AFF". An
            // empty array gives an empty string.
            String element = String.format("%02X", b[i]);
            ret+=element;
        }
        return ret;
    }
    /**
     * 共享参数写入数据
     */
    public static void sharePreferencesWriteData(Context context,String key, String value) {
        // commit writes synchronously before returning, so a read made right after this call sees
        // the value.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName()+ Values.phone, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 返回数组的增加新值
     * @param arr 原数组
     * @param ele 要增加的元素(可以是多个，是不定长参数）
     * @return
     */
    public static String[] insert(String[] arr, String ...ele) {
        int size = arr.length;
        int add = ele.length;
        // The source array comes first, followed by the extra values. For example, {"a","b"} plus
        // "c" gives {"a","b","c"}, and with no extra arguments the result is a copy.
        String[] tarArr = new String[size + add];
        for(int i = 0; i < size; i++) {
            tarArr[i] = arr[i];
        }
        for(int i = size; i < size + add; i++) {
            tarArr[i] = ele[i-size];
        }
        return tarArr;
    }

    /**
     * 共享参数读取数据
     */
    public static String sharePreferencesReadData(Context context, String key) {
        SharedPreferences editor = context.getSharedPreferences(context.getPackageName()+ Values.phone, Context.MODE_PRIVATE);
        return editor.getString(key, "");
    }

    /**
     * 共享参数删除数据
     */
    public static void sharePreferencesDeleteData(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName()+ Values.phone, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 共享参数写入登陆信息
     */
    public static void sharePreferencesWriteLoginMsg(Context context,String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 共享参数读取登陆信息
     */
    public static String sharePreferencesReadLoginMsg(Context context, String key) {
        SharedPreferences editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return editor.getString(key, "");
    }

    /**
     * 共享参数删除登陆信息
     */
    public static void sharePreferencesDeleteLoginMsg(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Bitmap转换成base64
     *
     * @param bit
     * @return
     */
    public static String BitMapToString(Bitmap bit) {
        ByteArrayOutputStream b=new  ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here. NO_WRAP keeps the Base64
        // output on one line.
        bit.compress(Bitmap.CompressFormat.PNG, 100, b);
        byte[] test=b.toByteArray();
        String encodeString= Base64.encodeToString(test, Base64.NO_WRAP);
        return encodeString;
    }

    /**
     * Bitmap转换成base64(jpg)
     *
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap skips the try block, so the method returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
                // after close.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap=null;
        try {
            byte[]bitmapArray;
            // DEFAULT decoding accepts text with line breaks. Malformed Base64 throws, which is
            // caught here and gives null, and bytes that are not an image also give null.
            bitmapArray= Base64.decode(string, Base64.DEFAULT);
            bitmap= BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Unlike the two decoders above, this one lets a Base64 error propagate to the caller.
     */
    public static Bitmap base64ToBitmap(String encodesString) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(encodesString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
    }

    /**
     * 获取网络上图片
     *
     * @param picimg
     *          图片http地址
     * @return bitmap
     * @throws java.io.IOException
     */
    public static Bitmap getBitmap(String picimg) throws IOException {
        //生成一个URL对象
        Bitmap bitmap=null;
        URL url=new URL(picimg);
        //生成一个HttpURLConnection（用于操作网络）
        HttpURLConnection urlConn;
        // Android throws if this network call runs on the main thread. Connecting is limited to 5
        // seconds, and any status other than 200 returns null.
        urlConn=(HttpURLConnection)url.openConnection();
        urlConn.setConnectTimeout(5000);
        urlConn.setRequestMethod("GET");
        if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream=urlConn.getInputStream();
            bitmap= BitmapFactory.decodeStream(inputStream);
        }
        return bitmap;
    }


    /**
     * 根据正则表达式匹配字符串
     * @param content
     * 		需要进行匹配的字符串
     * @param strExpression
     * 		正则表达式
     * @return
     */
    public static boolean matchStringByRegularExpression(String content,String strExpression)
    {
        Pattern pattern = Pattern.compile(strExpression);
        Matcher matcher = pattern.matcher(content);
        // find succeeds on a match anywhere in the text, so the content "ab12" with the expression
        // \d returns true.
        return matcher.find();
    }

    //数组去重 (不改变位置)
    public static String[] stringRemDup(String array[])
    {
        List<String> list = new ArrayList<String>();
        for(String str : array){
            // Each element is compared with every element already kept, which keeps the first
            // occurrence in its original position. For example, {"a","b","a","c"} becomes
            // {"a","b","c"}.
            if(!list.contains(str)){
                list.add(str);
            }
        }

        String[] newArray=new String[list.size()];
        int i = 0;
        Iterator<String> it = list.iterator();
        while(it.hasNext()){
            //如果迭代器有下一个元素,则返回true
            newArray[i]=it.next();
            i++;
        }
        return newArray;
    }

    /**
     * 证书PIN码的加盐摘要（PBKDF2），保存的是它而不是PIN码本身。stored 为已保存的摘要时用它的盐，
     * 结果与 stored 相同即PIN码正确；stored 为 null 时取新的随机盐。
     */
    public static String pinDigest(String pin, String stored) {
        byte[] salt = new byte[16];
        // A stored value with no colon, or with nothing before its first colon, gets a fresh
        // random salt just like null.
        if (stored != null && stored.indexOf(':') > 0) {
            salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
        } else {
            new SecureRandom().nextBytes(salt);
        }
        try {
            // 10000 iterations and a 256-bit key produce a 32-byte hash. The result is the 16-byte
            // salt and the hash, each in Base64, joined by a colon.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
