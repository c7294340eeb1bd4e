// Stand-in for the Baidu OCR SDK's ID card result.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private final String idCardSide;
    private final String name;
    private final String idNumber;
    private final String address;

    public IDCardResult(String idCardSide, String name, String idNumber, String address) {
        this.idCardSide = idCardSide;
        this.name = name;
        this.idNumber = idNumber;
        this.address = address;
    }

    /**
     * Plain String here; the SDK returns a Word object wrapping the text.
     */
    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "IDCardResult{idCardSide=" + idCardSide + ", name=" + name + ", idNumber=" + idNumber
                + ", address=" + address + "}";
    }
}
