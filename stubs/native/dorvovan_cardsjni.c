/*
 * Stand-in for the terminal maker's libdorvovan_cardsjni (behind com.dorvovan.libcards.CardsJni):
 * RFCmdIoctl turns each NTAG / Ultralight command of app.rfcard2.RfCardImpl into the card's own
 * command frame (GET_VERSION 60, READ 30, FAST_READ 3A, WRITE A2, COMPATIBILITY_WRITE A0,
 * READ_CNT 39, INCR_CNT A5, PWD_AUTH 1B, READ_SIG 3C, CHECK_TEARING_EVENT 3E) and sends it to the
 * contactless card the run holds in the HAL's reader (com.xinguodu.ddiinterface.Ddi.rfTransmit).
 * It returns 1 with the card's answer in out/outLen; 0 when there is no card, the card answers
 * with a NAK or a write is not acknowledged (ACK 0A).
 */
#include <jni.h>
#include <string.h>

static jbyteArray transmit(JNIEnv *env, const jbyte *frame, jsize len)
{
    jclass ddi = (*env)->FindClass(env, "com/xinguodu/ddiinterface/Ddi");
    if (ddi == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, ddi, "rfTransmit", "([B)[B");
    if (m == NULL) return NULL;
    jbyteArray req = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, req, 0, len, frame);
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, ddi, m, req);
}

static int param(JNIEnv *env, jintArray params, int i)
{
    jint v = 0;
    if (params != NULL && (*env)->GetArrayLength(env, params) > i)
        (*env)->GetIntArrayRegion(env, params, i, 1, &v);
    return v & 0xFF;
}

JNIEXPORT jint JNICALL Java_com_dorvovan_libcards_CardsJni_RFCmdIoctl(JNIEnv *env, jobject self, jint mode,
        jintArray params, jbyteArray in, jint inLen, jbyteArray out, jintArray outLen)
{
    jbyte frame[64];
    int n = 0, isWrite = 0, dataLen = 0;
    switch (mode) {
        case 0x01: frame[n++] = 0x60; break;
        case 0x02: frame[n++] = 0x30; frame[n++] = param(env, params, 0); break;
        case 0x03: frame[n++] = 0x3A; frame[n++] = param(env, params, 0); frame[n++] = param(env, params, 1); break;
        case 0x04: frame[n++] = (jbyte) 0xA2; frame[n++] = param(env, params, 0); isWrite = 1; dataLen = 4; break;
        case 0x05: frame[n++] = (jbyte) 0xA0; frame[n++] = param(env, params, 0); isWrite = 1; dataLen = 16; break;
        case 0x06: frame[n++] = 0x39; frame[n++] = param(env, params, 0); break;
        case 0x07: frame[n++] = (jbyte) 0xA5; frame[n++] = param(env, params, 0); isWrite = 1; dataLen = 4; break;
        case 0x08: frame[n++] = 0x1B; dataLen = 4; break;
        case 0x09: frame[n++] = 0x3C; frame[n++] = 0x00; break;
        case 0x0A: frame[n++] = 0x3E; frame[n++] = param(env, params, 0); break;
        default: return -1;
    }
    if (dataLen > 0) {
        /* a shorter input is padded with zeros (a compatibility write carries 16 bytes, of which the card keeps 4) */
        int have = (in == NULL) ? 0 : (*env)->GetArrayLength(env, in);
        if (inLen < have) have = inLen;
        memset(frame + n, 0, dataLen);
        if (have > dataLen) have = dataLen;
        if (have > 0) (*env)->GetByteArrayRegion(env, in, 0, have, frame + n);
        n += dataLen;
    }
    jbyteArray resp = transmit(env, frame, n);
    if ((*env)->ExceptionCheck(env) || resp == NULL) return 0;
    jsize rlen = (*env)->GetArrayLength(env, resp);
    if (rlen == 0) return 0;
    jbyte first;
    (*env)->GetByteArrayRegion(env, resp, 0, 1, &first);
    if (rlen == 1 && (first & 0x0F) != 0x0A) return 0;          /* NAK */
    if (isWrite && !(rlen == 1 && (first & 0x0F) == 0x0A)) return 0;
    jsize cap = (*env)->GetArrayLength(env, out);
    if (rlen > cap) rlen = cap;
    jbyte buf[1024];
    if (rlen > (jsize) sizeof(buf)) rlen = sizeof(buf);
    (*env)->GetByteArrayRegion(env, resp, 0, rlen, buf);
    (*env)->SetByteArrayRegion(env, out, 0, rlen, buf);
    jint l = rlen;
    (*env)->SetIntArrayRegion(env, outLen, 0, 1, &l);
    return 1;
}
