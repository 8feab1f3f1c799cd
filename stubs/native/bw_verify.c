/*
 * Stand-in for the terminal maker's libbw_verify (integrity checks behind
 * com.tormerix.verify.DataVerify). The checks run on the device's secure processor; here there is
 * none, so each call checks the text it was given against what its Java callers send and refuses
 * (throws SecurityException) what does not match:
 * VerifyData a check type: "icc", "mag", "picc", "scan", "search", or "print " with the printed
 * size in dots (decimal digits); VerifyPrint a print file name: a readable regular file;
 * VerifySelf an app package name: dot-separated Java identifiers, two at least.
 */
#include <jni.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static int is_data_type(const char *s)
{
    static const char *types[] = {"icc", "mag", "picc", "scan", "search"};
    for (unsigned i = 0; i < sizeof types / sizeof types[0]; i++) {
        if (strcmp(s, types[i]) == 0) return 1;
    }
    if (strncmp(s, "print ", 6) != 0 || s[6] == '\0') return 0;
    for (s += 6; *s; s++) {
        if (*s < '0' || *s > '9') return 0;
    }
    return 1;
}

static int is_print_file(const char *s)
{
    struct stat st;
    return *s != '\0' && stat(s, &st) == 0 && S_ISREG(st.st_mode) && access(s, R_OK) == 0;
}

static int is_package(const char *s)
{
    int parts = 0, start = 1;
    for (; *s; s++) {
        char c = *s;
        int letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
        if (c == '.') {
            if (start) return 0;
            start = 1;
        } else if (start) {
            if (!letter) return 0;
            start = 0;
            parts++;
        } else if (!letter && !(c >= '0' && c <= '9')) {
            return 0;
        }
    }
    return !start && parts >= 2;
}

static void check(JNIEnv *env, jstring text, int (*matches)(const char *))
{
    const char *s = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
    int ok = s != NULL && matches(s);
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, s);
    }
    if (!ok) {
        jclass refused = (*env)->FindClass(env, "java/lang/SecurityException");
        if (refused != NULL) {
            (*env)->ThrowNew(env, refused, "integrity check refused");
        }
    }
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyData(JNIEnv *env, jobject self, jstring type)
{
    check(env, type, is_data_type);
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyPrint(JNIEnv *env, jobject self, jstring type)
{
    check(env, type, is_print_file);
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifySelf(JNIEnv *env, jobject self, jstring type)
{
    check(env, type, is_package);
}
