// Stand-in for the DF liveness camera screen: hands the supplied face picture (property standin.face.picture) to the Application.
package com.liveness.dflivenesslibrary.liveness;

import android.app.Activity;
import android.os.Bundle;

import com.dfsdk.liveness.DFLivenessSDK;
import com.liveness.dflivenesslibrary.DFProductResult;
import com.liveness.dflivenesslibrary.DFTransferResultInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DFActionLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File picture = new File(System.getProperty("standin.face.picture", "stubs/data/face.jpg"));
        try {
            DFLivenessSDK.DFLivenessImageResult frame = new DFLivenessSDK.DFLivenessImageResult();
            frame.image = Files.readAllBytes(picture.toPath());
            // No vendor key exists here, so there is no encrypted packet.
            ((DFTransferResultInterface) getApplication()).setResult(
                    new DFProductResult(new DFLivenessSDK.DFLivenessImageResult[]{frame}, null));
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
