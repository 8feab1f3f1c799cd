/*
 * Stand-in for the maker's contactless kernel libBW_POS_Kernel_v1.0 (behind com.bw.jni.BwKernel).
 * The Initial*Fun calls keep the parameter sets they are given (AIDs and CAPKs are counted). A
 * kernel run (StartKernelFun) talks to the card through the Java callback
 * BwKernel.processCommand(tag, asciiHexTlv, length), the way the maker's kernel does:
 *   E2 (APDU in DF01; answer DF06 data, DF07 SW, or DF05 on reader failure): SELECT PPSE,
 *   SELECT of the AID the card lists, GET PROCESSING OPTIONS (zero-filled PDOL data), READ RECORD
 *   of every AFL entry;
 *   E3 (DF0F = kernel of the card's RID) once the application is selected;
 *   D4 the outcome report: 9F72 outcome parameters, 9F73 user interface request and 9F71 the data
 *   objects the card returned. The card's cryptogram information (9F27) picks the outcome:
 *   TC = approved offline (status 10), ARQC = online request (status 30), AAC = declined (20).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

#define MAX_BUF 8192

static int aid_count = 0;
static int capk_count = 0;
static int params_loaded = 0;

/* ---------- helpers ---------- */

static int hexval(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static int from_hex(const char *s, unsigned char *out, int max)
{
    int n = 0;
    size_t len = strlen(s);
    for (size_t i = 0; i + 1 < len && n < max; i += 2) {
        int a = hexval(s[i]), b = hexval(s[i + 1]);
        if (a < 0 || b < 0) break;
        out[n++] = (unsigned char) (a * 16 + b);
    }
    return n;
}

static void to_hex(const unsigned char *in, int len, char *out)
{
    static const char *d = "0123456789ABCDEF";
    for (int i = 0; i < len; i++) {
        out[2 * i] = d[in[i] >> 4];
        out[2 * i + 1] = d[in[i] & 15];
    }
    out[2 * len] = 0;
}

/* appends tag (1 or 2 bytes, tag > 0xFF = two bytes) + BER length + value */
static int put_tlv(unsigned char *buf, int pos, int tag, const unsigned char *val, int len)
{
    if (tag > 0xFF) buf[pos++] = (unsigned char) (tag >> 8);
    buf[pos++] = (unsigned char) tag;
    if (len < 0x80) {
        buf[pos++] = (unsigned char) len;
    } else if (len < 0x100) {
        buf[pos++] = 0x81;
        buf[pos++] = (unsigned char) len;
    } else {
        buf[pos++] = 0x82;
        buf[pos++] = (unsigned char) (len >> 8);
        buf[pos++] = (unsigned char) len;
    }
    memcpy(buf + pos, val, (size_t) len);
    return pos + len;
}

/* reads one TLV header at *p; returns 0 on success */
static int read_tlv(const unsigned char *b, int len, int *p, int *tag, int *vlen, int *constructed)
{
    int i = *p;
    if (i >= len) return -1;
    int t = b[i++];
    *constructed = (t & 0x20) != 0;
    if ((t & 0x1F) == 0x1F) {
        do {
            if (i >= len) return -1;
            t = (t << 8) | b[i];
        } while (b[i++] & 0x80);
    }
    if (i >= len) return -1;
    int l = b[i++];
    if (l & 0x80) {
        int n = l & 0x7F;
        if (n > 2 || i + n > len) return -1;
        l = 0;
        while (n--) l = (l << 8) | b[i++];
    }
    if (i + l > len) return -1;
    *tag = t;
    *vlen = l;
    *p = i;
    return 0;
}

/* finds a tag anywhere in a TLV tree; returns value offset or -1 */
static int find_tag(const unsigned char *b, int len, int want, int *vlen)
{
    int p = 0, tag, l, c;
    while (p < len && read_tlv(b, len, &p, &tag, &l, &c) == 0) {
        if (tag == want) {
            *vlen = l;
            return p;
        }
        if (c) {
            int inner = find_tag(b + p, l, want, vlen);
            if (inner >= 0) return p + inner;
        }
        p += l;
    }
    return -1;
}

/* card data collected during the run: primitive data objects, first occurrence kept */
static unsigned char card[MAX_BUF];
static int card_len = 0;

static void collect(const unsigned char *b, int len)
{
    int p = 0, tag, l, c;
    while (p < len && read_tlv(b, len, &p, &tag, &l, &c) == 0) {
        if (c) {
            collect(b + p, l);
        } else if (tag != 0x80) {
            int dummy;
            if (find_tag(card, card_len, tag, &dummy) < 0 && card_len + l + 6 < MAX_BUF) {
                card_len = put_tlv(card, card_len, tag, b + p, l);
            }
        }
        p += l;
    }
}

/* ---------- the Java callback ---------- */

static int exchange(JNIEnv *env, jclass cls, int cmd, const unsigned char *tlv, int tlv_len,
                    unsigned char *answer, int max)
{
    static char hex[2 * MAX_BUF + 1];
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "processCommand", "(I[BI)Ljava/lang/String;");
    if (m == NULL) return -1;
    to_hex(tlv, tlv_len, hex);
    int hl = (int) strlen(hex);
    jbyteArray arr = (*env)->NewByteArray(env, hl);
    (*env)->SetByteArrayRegion(env, arr, 0, hl, (const jbyte *) hex);
    jstring r = (jstring) (*env)->CallStaticObjectMethod(env, cls, m, cmd, arr, hl);
    (*env)->DeleteLocalRef(env, arr);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    if (r == NULL) return 0;
    const char *s = (*env)->GetStringUTFChars(env, r, NULL);
    int n = s == NULL ? 0 : from_hex(s, answer, max);
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, r, s);
    (*env)->DeleteLocalRef(env, r);
    return n;
}

/* sends an APDU (E2); fills data/sw; returns data length, -1 when the reader failed */
static int apdu(JNIEnv *env, jclass cls, const unsigned char *cmd, int cmd_len, unsigned char *data, unsigned char *sw)
{
    unsigned char req[300], ans[MAX_BUF];
    int rl = put_tlv(req, 0, 0xDF01, cmd, cmd_len);
    int n = exchange(env, cls, 0xE2, req, rl, ans, sizeof ans);
    int l, off;
    if (n <= 0 || find_tag(ans, n, 0xDF05, &l) >= 0) return -1;
    sw[0] = 0x6F;
    sw[1] = 0x00;
    off = find_tag(ans, n, 0xDF07, &l);
    if (off >= 0 && l >= 2) {
        sw[0] = ans[off];
        sw[1] = ans[off + 1];
    }
    off = find_tag(ans, n, 0xDF06, &l);
    if (off < 0) return 0;
    memcpy(data, ans + off, (size_t) l);
    return l;
}

static int kernel_of(const unsigned char *aid, int len)
{
    static const struct { unsigned char rid[5]; int kernel; } map[] = {
        {{0xA0, 0x00, 0x00, 0x03, 0x33}, 1}, {{0xA0, 0x00, 0x00, 0x00, 0x03}, 2},
        {{0xA0, 0x00, 0x00, 0x00, 0x04}, 3}, {{0xA0, 0x00, 0x00, 0x01, 0x52}, 4},
        {{0xA0, 0x00, 0x00, 0x00, 0x25}, 5}, {{0xA0, 0x00, 0x00, 0x00, 0x65}, 6},
        {{0xA0, 0x00, 0x00, 0x06, 0x58}, 7}, {{0xA0, 0x00, 0x00, 0x05, 0x24}, 8},
    };
    if (len < 5) return 1;
    for (size_t i = 0; i < sizeof map / sizeof map[0]; i++) {
        if (memcmp(aid, map[i].rid, 5) == 0) return map[i].kernel;
    }
    return 1;
}

static void report(JNIEnv *env, jclass cls, int status, int message)
{
    unsigned char out[MAX_BUF + 64], ans[64];
    unsigned char outcome[8] = {(unsigned char) status, 0xF0, 0xF0, 0x10, 0x00, 0xF0, 0xF0, 0x00};
    unsigned char ui[22];
    memset(ui, 0, sizeof ui);
    ui[0] = (unsigned char) message;
    ui[1] = 0x03;
    int p = put_tlv(out, 0, 0x9F72, outcome, 8);
    p = put_tlv(out, p, 0x9F73, ui, 22);
    p = put_tlv(out, p, 0x9F71, card, card_len);
    exchange(env, cls, 0xD4, out, p, ans, sizeof ans);
}

/* ---------- JNI functions ---------- */

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_ClearAidFun(JNIEnv *env, jclass cls)
{
    aid_count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_ClearCapkFun(JNIEnv *env, jclass cls)
{
    capk_count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_AddCapkFun(JNIEnv *env, jclass cls, jint len, jbyteArray data)
{
    if (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    capk_count++;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_InitialAidListFun(JNIEnv *env, jclass cls, jint len, jbyteArray data)
{
    if (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    aid_count++;
    return 0;
}

static jint param_set(JNIEnv *env, jbyteArray data)
{
    if (data == NULL) return -1;
    params_loaded++;
    return 0;
}

#define PARAM_FUN(name) \
    JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_##name(JNIEnv *env, jclass cls, jint t, jbyteArray data) \
    { return param_set(env, data); }

PARAM_FUN(InitialAmexParameterFun)
PARAM_FUN(InitialDiscoverParameterFun)
PARAM_FUN(InitialEntryFun)
PARAM_FUN(InitialExceptionFilesFun)
PARAM_FUN(InitialPublicRevocationFun)
PARAM_FUN(InitialKernelConfigFun)
PARAM_FUN(InitialMastrtParameterFun)
PARAM_FUN(InitialMirParameterFun)
PARAM_FUN(InitialPureParameterFun)
PARAM_FUN(InitialQpbocParameterFun)
PARAM_FUN(InitialQvsdcParameterFun)
PARAM_FUN(InitialRuPayParameterFun)
PARAM_FUN(InitialTerminalInfoFun)

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_GetVersionFun(JNIEnv *env, jclass cls, jint type, jbyteArray out)
{
    char v[32];
    snprintf(v, sizeof v, "BWK-STANDIN-1.0-K%d", type);
    int n = (int) strlen(v);
    if (out == NULL || (*env)->GetArrayLength(env, out) < n) return -1;
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) v);
    return n;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_CleanKernelFun(JNIEnv *env, jclass cls, jint type, jbyteArray in, jbyteArray out)
{
    card_len = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bw_jni_BwKernel_StartKernelFun(JNIEnv *env, jclass cls, jint type, jbyteArray in, jbyteArray out)
{
    unsigned char data[MAX_BUF], sw[2], cmd[300];
    int n, l, off;
    card_len = 0;
    if (aid_count == 0) return -1;

    static const unsigned char ppse[] = {0x00, 0xA4, 0x04, 0x00, 0x0E, '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.',
                                         'D', 'D', 'F', '0', '1', 0x00};
    n = apdu(env, cls, ppse, sizeof ppse, data, sw);
    if (n < 0) {
        report(env, cls, 0xF0, 0x1D);
        return -2;
    }
    off = find_tag(data, n, 0x4F, &l);
    if (sw[0] != 0x90 || off < 0 || l > 16) {
        report(env, cls, 0x20, 0x07);
        return -3;
    }
    unsigned char aid[16];
    int aid_len = l;
    memcpy(aid, data + off, (size_t) l);

    int c = 0;
    cmd[c++] = 0x00; cmd[c++] = 0xA4; cmd[c++] = 0x04; cmd[c++] = 0x00; cmd[c++] = (unsigned char) aid_len;
    memcpy(cmd + c, aid, (size_t) aid_len);
    c += aid_len;
    cmd[c++] = 0x00;
    n = apdu(env, cls, cmd, c, data, sw);
    if (n < 0 || sw[0] != 0x90) {
        report(env, cls, 0x20, 0x07);
        return -3;
    }
    card_len = put_tlv(card, 0, 0x4F, aid, aid_len);
    collect(data, n);

    unsigned char sel[8], ans[64];
    unsigned char k = (unsigned char) kernel_of(aid, aid_len);
    int sl = put_tlv(sel, 0, 0xDF0F, &k, 1);
    exchange(env, cls, 0xE3, sel, sl, ans, sizeof ans);

    /* GPO with zero-filled PDOL data */
    int pdol_total = 0;
    off = find_tag(data, n, 0x9F38, &l);
    if (off >= 0) {
        int p = off, end = off + l;
        while (p < end) {
            int t = data[p++];
            if ((t & 0x1F) == 0x1F) {
                while (p < end && (data[p++] & 0x80)) {
                }
            }
            if (p < end) pdol_total += data[p++];
        }
    }
    if (pdol_total > 200) pdol_total = 200;
    c = 0;
    cmd[c++] = 0x80; cmd[c++] = 0xA8; cmd[c++] = 0x00; cmd[c++] = 0x00;
    cmd[c++] = (unsigned char) (pdol_total + 2);
    cmd[c++] = 0x83;
    cmd[c++] = (unsigned char) pdol_total;
    memset(cmd + c, 0, (size_t) pdol_total);
    c += pdol_total;
    cmd[c++] = 0x00;
    n = apdu(env, cls, cmd, c, data, sw);
    if (n < 0 || sw[0] != 0x90) {
        report(env, cls, 0x20, 0x07);
        return -4;
    }
    collect(data, n);

    /* READ RECORD for each AFL entry */
    unsigned char afl[64];
    int afl_len = 0;
    off = find_tag(card, card_len, 0x94, &l);
    if (off >= 0 && l <= 64) {
        memcpy(afl, card + off, (size_t) l);
        afl_len = l;
    }
    for (int i = 0; i + 3 < afl_len; i += 4) {
        int sfi = afl[i] >> 3;
        for (int rec = afl[i + 1]; rec <= afl[i + 2] && rec > 0; rec++) {
            unsigned char rr[5] = {0x00, 0xB2, (unsigned char) rec, (unsigned char) ((sfi << 3) | 4), 0x00};
            n = apdu(env, cls, rr, 5, data, sw);
            if (n < 0) {
                report(env, cls, 0xF0, 0x1D);
                return -2;
            }
            if (sw[0] == 0x90) collect(data, n);
        }
    }

    int cid = 0x80;
    off = find_tag(card, card_len, 0x9F27, &l);
    if (off >= 0 && l >= 1) cid = card[off] & 0xC0;
    if (cid == 0x40) {
        report(env, cls, 0x10, 27);
    } else if (cid == 0x80) {
        report(env, cls, 0x30, 27);
    } else {
        report(env, cls, 0x20, 0x07);
    }
    return 0;
}
