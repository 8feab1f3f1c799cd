/*
 * Stand-in for the P30 external pin pad's core library libExPinpadCore, which
 * keymanager.P30CryptoDevice.open loads before it opens the pin pad connection. The pin pad
 * functions the program calls are those of com.ex.trans.api.jni.JFun, whose stand-in is Java
 * (stubs/com/ex/trans/api/jni/JFun.java), so this library only has to be there: it exports no
 * JNI functions of its own and reports the JNI version it was built for when it is loaded.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
