/*
 * Stand-in for the maker's mrrparser_jni library (com.fennolor.xfial.MRRParser), which can't be
 * had. It reads no master head profile: every call answers as a failed parse does (status -1,
 * nothing written to the output arrays, null for an ID).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_fennolor_xfial_MRRParser_mRRParser_1getNumOfMRRIDs(JNIEnv *env, jclass cls,
        jstring mrr, jintArray numOfRid) {
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_fennolor_xfial_MRRParser_mRRParser_1getRRID(JNIEnv *env, jclass cls,
        jstring mrr, jint ridToAccess, jint ridType, jintArray ridLength) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_fennolor_xfial_MRRParser_mRRParser_1enumMRRID(JNIEnv *env, jclass cls,
        jstring mrr, jobjectArray rridArray, jobjectArray rridVersionArray, jobjectArray rridCreationTime,
        jintArray numOfRrRecords, jintArray rrMetadataSize) {
    return -1;
}
