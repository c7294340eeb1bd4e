// Stand-in for the Baidu OCR SDK's ID card request: the picture and the side to read.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class IDCardParams {
    private File imageFile;
    private String idCardSide;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getIdCardSide() {
        return idCardSide;
    }

    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    /** The stand-in reads the fields carried with the picture, so orientation does not matter. */
    public void setDetectDirection(boolean detectDirection) {
    }

    /** Nothing is uploaded, so there is nothing to compress. */
    public void setImageQuality(int quality) {
    }
}
