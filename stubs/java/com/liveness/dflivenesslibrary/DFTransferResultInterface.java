// Stand-in for the DF liveness library's hand-over of its result through the Application.
package com.liveness.dflivenesslibrary;

public interface DFTransferResultInterface {
    DFProductResult getResult();

    void setResult(DFProductResult result);
}
