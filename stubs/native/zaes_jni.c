/*
 * Stand-in for the maker's zaes_jni library (com.fennolor.xfial.ZAES), which can't be had.
 * It decrypts nothing: every call answers as a failed decryption does, with null.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_fennolor_xfial_ZAES_decJSONData(JNIEnv *env, jclass cls,
        jstring srcPath, jstring tmpPath, jstring jsonKey) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_fennolor_xfial_ZAES_decRRHPData(JNIEnv *env, jclass cls,
        jstring srcPath, jstring filesPath, jstring cKey, jstring prodKey, jstring prodID) {
    return NULL;
}
