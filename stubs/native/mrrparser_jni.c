/*
 * Stand-in for the maker's mrrparser_jni library (com.fennolor.xfial.MRRParser), which can't be
 * had. It reads no maker's master head profile: it parses the plain form the stand-in cloud
 * serves instead, one head profile a line: "id,label,channel type,sample rate". It counts and
 * enumerates those lines; a line of another form is skipped. Asked for a single ID it answers as a
 * failed parse does (null).
 */
#include <jni.h>
#include <stdio.h>

static FILE *open_master(JNIEnv *env, jstring mrr) {
    const char *path = (*env)->GetStringUTFChars(env, mrr, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, mrr, path);
    return f;
}

/* The next head profile line of f; 0 at the end of the file. */
static int next_entry(FILE *f, char *id, char *label, char *type, jint *rate) {
    char line[512];
    while (fgets(line, sizeof line, f)) {
        if (sscanf(line, "%127[^,],%127[^,],%127[^,],%d", id, label, type, rate) == 4) {
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_fennolor_xfial_MRRParser_mRRParser_1getNumOfMRRIDs(JNIEnv *env, jclass cls,
        jstring mrr, jintArray numOfRid) {
    char id[128], label[128], type[128];
    jint rate, n = 0;
    FILE *f = open_master(env, mrr);
    if (f == NULL) {
        return -1;
    }
    while (next_entry(f, id, label, type, &rate)) {
        n++;
    }
    fclose(f);
    (*env)->SetIntArrayRegion(env, numOfRid, 0, 1, &n);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_fennolor_xfial_MRRParser_mRRParser_1getRRID(JNIEnv *env, jclass cls,
        jstring mrr, jint ridToAccess, jint ridType, jintArray ridLength) {
    return NULL;
}

/* Fills ids, labels, channel types and sample rates with the lines, as many as the arrays hold. */
JNIEXPORT jint JNICALL Java_com_fennolor_xfial_MRRParser_mRRParser_1enumMRRID(JNIEnv *env, jclass cls,
        jstring mrr, jobjectArray ids, jobjectArray labels, jobjectArray types, jintArray rates, jintArray count) {
    char id[128], label[128], type[128];
    jint rate, n = 0;
    jint max = (*env)->GetArrayLength(env, ids);
    FILE *f = open_master(env, mrr);
    if (f == NULL) {
        return -1;
    }
    while (n < max && next_entry(f, id, label, type, &rate)) {
        (*env)->SetObjectArrayElement(env, ids, n, (*env)->NewStringUTF(env, id));
        (*env)->SetObjectArrayElement(env, labels, n, (*env)->NewStringUTF(env, label));
        (*env)->SetObjectArrayElement(env, types, n, (*env)->NewStringUTF(env, type));
        (*env)->SetIntArrayRegion(env, rates, n, 1, &rate);
        n++;
    }
    fclose(f);
    (*env)->SetIntArrayRegion(env, count, 0, 1, &n);
    return 0;
}
