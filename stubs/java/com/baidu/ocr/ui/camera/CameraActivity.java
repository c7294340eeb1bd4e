// Stand-in for the Baidu OCR camera screen: copies the supplied picture (property standin.camera.picture) and its fields file.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contentType = getIntent().getStringExtra("contentType");
        // No camera opens: the picture comes from this property, or else from a stubs/data file
        // chosen by contentType.
        String picture = System.getProperty("standin.camera.picture",
                "IDCardBack".equals(contentType) ? "stubs/data/idcard_back.jpg" : "stubs/data/idcard_front.jpg");
        String output = getIntent().getStringExtra("outputFilePath");
        try {
            Files.copy(new File(picture).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
            File fields = new File(picture + ".txt");
            File outputFields = new File(output + ".txt");
            if (fields.isFile()) {
                Files.copy(fields.toPath(), outputFields.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                outputFields.delete();
            }
            setResult(RESULT_OK, new Intent().putExtra("contentType", contentType));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
