// Stand-in for the DF liveness library's result: the captured frames and the encrypted packet.
package com.liveness.dflivenesslibrary;

import com.dfsdk.liveness.DFLivenessSDK;

public class DFProductResult {
    private final DFLivenessSDK.DFLivenessImageResult[] livenessImageResults;
    private final byte[] livenessEncryptResult;

    public DFProductResult(DFLivenessSDK.DFLivenessImageResult[] livenessImageResults, byte[] livenessEncryptResult) {
        this.livenessImageResults = livenessImageResults;
        this.livenessEncryptResult = livenessEncryptResult;
    }

    public DFLivenessSDK.DFLivenessImageResult[] getLivenessImageResults() {
        return livenessImageResults;
    }

    public byte[] getLivenessEncryptResult() {
        return livenessEncryptResult;
    }
}
