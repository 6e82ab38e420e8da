package com.fennolor.xfial;

/**
 * Internal class that exclusively allows application code to communicate with the library loaded by the
 * <code>System.loadLibrary("handshake_jni")</code> command.
 */
class HandshakeChallengeLib {

    /**
     * handshake: verify an existing challenge-response set
     * @param response byte array response
     * @return 0 if verification is successful
     */
    public static int verifyResponse(byte[] response) {
        // The response is checked at 64 bytes, twice the 32-byte challenge from generateChallenge.
        final int length = 64;          // challenge byte size
        return nativeSXFIVerifyResponse( length, response );
    }

    /**
     * handshake: generate byte array for a challenge
     * @return byte array if successful
     */
    public static byte[] generateChallenge() {
        // A null return means no challenge, and verifyHandshakeChallenge then reports failure.
        final int length = 32;          // challenge byte size
        return nativeSXFIGenerateChallenge( length );
    }

    static {
        // A load failure is only logged, and later native calls throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("handshake_jni");
        } catch (UnsatisfiedLinkError e) {
            Logger.logError("HandshakeChallengeLib", "HandshakeChallengeLib> Failed to load library.");
            e.printStackTrace();
        }
    }

    private static native int nativeSXFIVerifyResponse(int length, byte[] response);
    private static native byte[] nativeSXFIGenerateChallenge(int length);
}
