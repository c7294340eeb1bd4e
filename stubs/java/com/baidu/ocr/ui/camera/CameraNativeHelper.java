// Stand-in for the Baidu OCR camera's native quality control: its licence check always fails (no licence is made).
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    /** Code 11: the quality-control token could not be had under the licence. */
    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        callback.onError(11, new IllegalStateException("no OCR licence"));
    }

    /** Nothing native is held. */
    public static void release() {
    }
}
