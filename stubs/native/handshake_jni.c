/*
 * Stand-in for the maker's handshake_jni library (com.fennolor.xfial.HandshakeChallengeLib),
 * which can't be had. It makes no challenge and accepts no response: every call answers as a
 * failed call does (null challenge, verification status -1), so the licence check fails.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_fennolor_xfial_HandshakeChallengeLib_nativeSXFIVerifyResponse(JNIEnv *env, jclass cls,
        jint length, jbyteArray response) {
    return -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_fennolor_xfial_HandshakeChallengeLib_nativeSXFIGenerateChallenge(JNIEnv *env, jclass cls,
        jint length) {
    return NULL;
}
