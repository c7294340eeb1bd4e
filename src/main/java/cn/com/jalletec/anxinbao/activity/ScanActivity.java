/*
 * Opens the camera as soon as the screen is created, decodes a QR code from the returned photo and
 * sends the text out in a broadcast that only this app's package receives. When the camera
 * returns, the screen always closes, whether the scan succeeded, failed or was cancelled, so it
 * never stays open on its own.
 */
package cn.com.jalletec.anxinbao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.com.jalletec.anxinbao.activity.base.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫码：用相机拍下二维码，识别后以广播 "com.gasFragment"（extra "result"）发给首页，然后关闭
 */
public class ScanActivity extends BaseActivity {
    /**
     * Request code that lets onActivityResult tell the camera's result apart from any other
     * result.
     */
    static final int REQUEST_CODE_TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output file, the camera returns only a small thumbnail bitmap under the
        // "data" extra. These checks reject a cancel, a missing intent and a value that is not a
        // bitmap.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK && data != null
                && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            // Fills pixels row by row with a stride equal to the width, which is the packed ARGB
            // layout RGBLuminanceSource expects.
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
                sendBroadcast(new Intent("com.gasFragment").setPackage(getPackageName()).putExtra("result", text));
            } catch (ReaderException e) {
                // Reached when no code is found and also on checksum or format failures, since the
                // ZXing decode errors all extend ReaderException.
                toast(this, "未识别到二维码");
            }
        }
        // Runs on success, on a failed decode and on a cancelled capture alike.
        finish();
    }
}
