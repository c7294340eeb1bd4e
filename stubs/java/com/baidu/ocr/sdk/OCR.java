// Stand-in for the Baidu OCR cloud service: never grants a licence; ID card recognition reads the fields file beside the picture.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** No licence file exists, so there is none to hand on. */
    public String getLicense() {
        return null;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError("授权文件不存在，无法获取token"));
            }
        }).start();
    }

    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File image = params.getImageFile();
                if (image == null || !image.isFile()) {
                    listener.onError(new OCRError("图片不存在"));
                    return;
                }
                Properties fields = new Properties();
                File text = new File(image.getPath() + ".txt");
                if (text.isFile()) {
                    try (Reader in = new InputStreamReader(new FileInputStream(text), "UTF-8")) {
                        fields.load(in);
                    } catch (IOException e) {
                        listener.onError(new OCRError("图片读取失败：" + e.getMessage()));
                        return;
                    }
                }
                String name = fields.getProperty("name");
                String idNumber = fields.getProperty("idNumber");
                String address = fields.getProperty("address");
                String side = params.getIdCardSide();
                // The cloud service judges the side from the picture itself, but here it rests
                // only on the fields file: front needs a non-blank name, ID number and address,
                // back fails if a name is given, and any side other than front or back fails.
                if ("front".equals(side)) {
                    if (isEmpty(name) || isEmpty(idNumber) || isEmpty(address)) {
                        listener.onError(new OCRError("未识别到身份证正面信息"));
                        return;
                    }
                } else if (!"back".equals(side) || name != null) {
                    listener.onError(new OCRError("未识别到身份证反面"));
                    return;
                }
                listener.onResult(new IDCardResult(side, name, idNumber, address));
            }
        }).start();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
