/*
 * Stand-in for libnative3.so, the native side of the Tap2Phone isolated service (not in the tree).
 * JNI functions of com.torrovik.tap2phonenative.hal.NativeHal:
 *   b(): whether the isolated service is available (until it has been released)
 *   c(): releases it
 */
#include <jni.h>

static int native3_released = 0;

JNIEXPORT jboolean JNICALL Java_com_torrovik_tap2phonenative_hal_NativeHal_b(JNIEnv *env, jobject self) {
    return native3_released ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_torrovik_tap2phonenative_hal_NativeHal_c(JNIEnv *env, jobject self) {
    native3_released = 1;
}
