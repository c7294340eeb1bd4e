// Stand-in for the DF liveness SDK: only its image result type.
package com.dfsdk.liveness;

public class DFLivenessSDK {
    public static class DFLivenessImageResult {
        public byte[] image;
    }
}
