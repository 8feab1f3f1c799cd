/*
 * Stand-in for the terminal maker's libbw_verify (integrity checks behind
 * com.tormerix.verify.DataVerify). The checks run on the device's secure processor; here there is
 * none, so each call only reads the check type it was given and accepts it.
 */
#include <jni.h>

static void read_type(JNIEnv *env, jstring type)
{
    if (type == NULL) {
        return;
    }
    const char *s = (*env)->GetStringUTFChars(env, type, NULL);
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, type, s);
    }
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyData(JNIEnv *env, jobject self, jstring type)
{
    read_type(env, type);
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyPrint(JNIEnv *env, jobject self, jstring type)
{
    read_type(env, type);
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifySelf(JNIEnv *env, jobject self, jstring type)
{
    read_type(env, type);
}
