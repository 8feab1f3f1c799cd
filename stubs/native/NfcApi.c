/*
 * Stand-in for the i9000s contactless kernel libNfcApi (behind com.selderix.paypassApi.PayPassApiJni), with the
 * natives the program reaches. It keeps the AIDs (7F30/7F00 templates as the *AidData classes build them), the CAPKs
 * (7F11) and the terminal parameters (7F00) it is given, and runs a short contactless flow over the card in the
 * field of the i9000s reader (android.device.PiccManager): NativeProcessPayPassKernel takes the type, currency,
 * amounts, forced-PIN flag, check-card timeout and mode as PayPassApi passes them, waits for a card, reports it
 * (tip 16), SELECTs each configured AID in turn (no PPSE), GET PROCESSING OPTIONS with the PDOL filled, reads the AFL
 * records and asks GENERATE AC with CDOL1 for a TC, an ARQC over the AID's contactless floor limit (9F92810F) or an
 * AAC for an expired card; over the contactless transaction limit (9F92810D) it sends the card to another interface.
 * The card's CID decides: offline approved (4), declined (0) or online (a PIN first over the CVM limit 9F92810E).
 * Results go back through PayPassApiJni's static callBack* methods; NativeImportOnlineResp ends an online
 * transaction with the host's answer ("00" approved: 1, else 2). Tags read back come from the transaction, the
 * terminal and the AID. DUKPT keys and encryption are the terminal secure element's (android.device.SEManager).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAXN 64
typedef struct { int n; int len[MAXN]; unsigned char *d[MAXN]; } blist;
typedef struct { unsigned tag; int len; unsigned char v[256]; } tagv;
typedef struct { int n; tagv t[128]; } tstore;

static blist aids, capks;
static tstore term, trans;
static int selected = -1, transMatch, refundCvm, pending; /* pending: 1 PIN asked, 2 online asked */
static volatile int aborted;

/* ---------- TLV ---------- */
static int tlv_next(const unsigned char *b, int len, int pos, unsigned *tag, int *vpos, int *vlen, int *cons)
{
    while (pos < len && (b[pos] == 0x00 || b[pos] == 0xFF)) pos++;
    if (pos >= len) return -1;
    *cons = (b[pos] & 0x20) != 0;
    unsigned t = b[pos++];
    if ((t & 0x1F) == 0x1F) {
        do { if (pos >= len) return -1; t = (t << 8) | b[pos]; } while (b[pos++] & 0x80);
    }
    if (pos >= len) return -1;
    int l = b[pos++];
    if (l & 0x80) {
        int k = l & 0x7F; l = 0;
        while (k-- > 0) { if (pos >= len) return -1; l = (l << 8) | b[pos++]; }
    }
    if (pos + l > len) return -1;
    *tag = t; *vpos = pos; *vlen = l;
    return pos + l;
}

static const unsigned char *tlv_find(const unsigned char *b, int len, unsigned tag, int *outLen)
{
    unsigned t; int vp, vl, c, pos = 0, next;
    while ((next = tlv_next(b, len, pos, &t, &vp, &vl, &c)) > 0) {
        if (t == tag) { *outLen = vl; return b + vp; }
        if (c) { const unsigned char *r = tlv_find(b + vp, vl, tag, outLen); if (r) return r; }
        pos = next;
    }
    return NULL;
}

static void store_put(tstore *s, unsigned tag, const unsigned char *v, int len)
{
    int i;
    if (len > 256) len = 256;
    for (i = 0; i < s->n && s->t[i].tag != tag; i++) ;
    if (i == s->n) { if (s->n == 128) return; s->n++; }
    s->t[i].tag = tag; s->t[i].len = len; memcpy(s->t[i].v, v, len);
}

static tagv *store_get(tstore *s, unsigned tag)
{
    for (int i = 0; i < s->n; i++) if (s->t[i].tag == tag) return &s->t[i];
    return NULL;
}

/* stores the primitive TLVs of b, descending into constructed ones */
static void store_tlv(tstore *s, const unsigned char *b, int len)
{
    unsigned t; int vp, vl, c, pos = 0, next;
    while ((next = tlv_next(b, len, pos, &t, &vp, &vl, &c)) > 0) {
        if (c) store_tlv(s, b + vp, vl); else store_put(s, t, b + vp, vl);
        pos = next;
    }
}

/* a tag of the transaction, else of the chosen AID, else of the terminal parameters */
static const unsigned char *lookup(unsigned tag, int *len)
{
    tagv *v = store_get(&trans, tag);
    if (!v) v = store_get(&term, tag);
    if (v) { *len = v->len; return v->v; }
    return selected >= 0 ? tlv_find(aids.d[selected], aids.len[selected], tag, len) : NULL;
}

static long long bcd_value(const unsigned char *p, int n)
{
    long long v = 0;
    for (int i = 0; p && i < n; i++) v = v * 100 + (p[i] >> 4) * 10 + (p[i] & 0x0F);
    return v;
}

static void put_bcd(unsigned tag, long long v, int size)
{
    unsigned char b[8];
    for (int i = size - 1; i >= 0; i--, v /= 100) b[i] = (unsigned char) (((v / 10) % 10) << 4 | (v % 10));
    store_put(&trans, tag, b, size);
}

/* fills a data object list from the known tags (absent ones as zeros) */
static int dol(const unsigned char *d, int n, unsigned char *out)
{
    int pos = 0, o = 0, vl;
    while (pos < n) {
        unsigned t = d[pos++];
        if ((t & 0x1F) == 0x1F) while (pos < n) { t = (t << 8) | d[pos]; if (!(d[pos++] & 0x80)) break; }
        if (pos >= n) break;
        int l = d[pos++];
        if (o + l > 250) break;
        const unsigned char *v = lookup(t, &vl);
        memset(out + o, 0, l);
        if (v) memcpy(out + o, v, vl < l ? vl : l);
        o += l;
    }
    return o;
}

/* ---------- lists ---------- */
static unsigned char *bytes(JNIEnv *env, jbyteArray a, int *len, int max)
{
    if (a == NULL) { *len = 0; return NULL; }
    int n = (*env)->GetArrayLength(env, a);
    if (max >= 0 && max < n) n = max;
    unsigned char *p = malloc(n > 0 ? n : 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) p);
    *len = n;
    return p;
}

static jbyteArray jbytes(JNIEnv *env, const unsigned char *p, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
    return a;
}

/* a record with the same key (tag k1, and k2) as one already held replaces it */
static int list_put(blist *l, const unsigned char *p, int n, unsigned k1, unsigned k2)
{
    int al, bl, i; const unsigned char *a = tlv_find(p, n, k1, &al), *b = tlv_find(p, n, k2, &bl);
    if (!a) return -1;
    for (i = 0; i < l->n; i++) {
        int ol, pl; const unsigned char *o = tlv_find(l->d[i], l->len[i], k1, &ol), *q = tlv_find(l->d[i], l->len[i], k2, &pl);
        if (o && ol == al && !memcmp(o, a, al) && (b ? q && pl == bl && !memcmp(q, b, bl) : !q)) break;
    }
    if (i == l->n) { if (l->n == MAXN) return -1; l->n++; } else free(l->d[i]);
    l->d[i] = malloc(n); memcpy(l->d[i], p, n); l->len[i] = n;
    return 0;
}

static jint put_rec(JNIEnv *env, blist *l, jbyteArray a, jint len, unsigned k1, unsigned k2)
{
    int n; unsigned char *p = bytes(env, a, &n, len); int r = p && n ? list_put(l, p, n, k1, k2) : -1; free(p); return r;
}

static void list_clear(blist *l) { for (int i = 0; i < l->n; i++) free(l->d[i]); l->n = 0; }

/* each entry's key tags one after the other, then CR LF; returns the count */
static jint list_keys(JNIEnv *env, blist *l, jbyteArray out, unsigned k1, unsigned k2)
{
    unsigned char b[1024]; int o = 0, vl;
    for (int i = 0; i < l->n; i++) {
        const unsigned char *v = tlv_find(l->d[i], l->len[i], k1, &vl);
        if (v && o + vl + 4 <= (int) sizeof b) { memcpy(b + o, v, vl); o += vl; }
        if (k2 && (v = tlv_find(l->d[i], l->len[i], k2, &vl)) && o + vl + 2 <= (int) sizeof b) { memcpy(b + o, v, vl); o += vl; }
        b[o++] = 0x0D; b[o++] = 0x0A;
    }
    int n = (*env)->GetArrayLength(env, out);
    (*env)->SetByteArrayRegion(env, out, 0, o < n ? o : n, (jbyte *) b);
    return l->n;
}

static void set_hex(JNIEnv *env, jobject o, jclass c, const char *field, const unsigned char *rec, int n, unsigned tag)
{
    int vl; const unsigned char *v = tlv_find(rec, n, tag, &vl); char h[600];
    if (!v || vl > 290) return;
    for (int i = 0; i < vl; i++) sprintf(h + 2 * i, "%02X", v[i]);
    h[2 * vl] = 0;
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, field, "Ljava/lang/String;"), (*env)->NewStringUTF(env, h));
}

/* an ArrayList of cls with its String fields taken from the tags of each record */
static jobject detail(JNIEnv *env, blist *l, const char *cls, const char **fields, const unsigned *tags, int nf)
{
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList"), c = (*env)->FindClass(env, cls);
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < l->n; i++) {
        jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
        for (int f = 0; f < nf; f++) set_hex(env, o, c, fields[f], l->d[i], l->len[i], tags[f]);
        (*env)->CallBooleanMethod(env, list, add, o);
    }
    return list;
}

/* ---------- the card, through android.device.PiccManager ---------- */
static JNIEnv *cenv;
static jobject picc;

static int apdu(const unsigned char *c, int n, unsigned char *r)
{
    JNIEnv *e = cenv;
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, picc), "apduTransmit", "([BI[B[B)I");
    jbyteArray rsp = (*e)->NewByteArray(e, 258), sw = (*e)->NewByteArray(e, 2);
    int l = (*e)->CallIntMethod(e, picc, m, jbytes(e, c, n), n, rsp, sw);
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); return -1; }
    if (l < 0 || l > 256) return -1;
    (*e)->GetByteArrayRegion(e, rsp, 0, l, (jbyte *) r);
    (*e)->GetByteArrayRegion(e, sw, 0, 2, (jbyte *) r + l);
    return r[l] == 0x90 && r[l + 1] == 0x00 ? l : -1;
}

static int picc_call(const char *name, const char *sig, int arrays)
{
    JNIEnv *e = cenv;
    jbyteArray a = (*e)->NewByteArray(e, 64), b = (*e)->NewByteArray(e, 64);
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, picc), name, sig);
    return arrays == 0 ? (*e)->CallIntMethod(e, picc, m) : arrays == 1 ? (*e)->CallIntMethod(e, picc, m, a)
            : (*e)->CallIntMethod(e, picc, m, a, b);
}

/* ---------- callbacks into PayPassApiJni ---------- */
static void cb_text(JNIEnv *e, jclass c, const char *name, int code, const char *text)
{
    jmethodID m = (*e)->GetStaticMethodID(e, c, name, "(I[B)V");
    (*e)->CallStaticVoidMethod(e, c, m, code, jbytes(e, (const unsigned char *) text, strlen(text)));
}

static void cb_result(JNIEnv *e, jclass c, int result)
{
    pending = 0;
    (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "callBackOnTransResult", "(I)V"), result);
}

static void cb_online(JNIEnv *e, jclass c)
{
    pending = 2;
    (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "callBackOnRequestOnline", "()V"));
}

/* ---------- the flow ---------- */
static void process(JNIEnv *e, jclass c, int type, int forcePin, int timeout, int mode)
{
    unsigned char r[260], cmd[300]; int n, vl;
    if (!(mode & 2)) { cb_text(e, c, "callBackOnErrorInfor", 5, "ERR_CHECK_CARD"); return; }
    jclass pc = (*e)->FindClass(e, "android/device/PiccManager");
    if (pc == NULL) { (*e)->ExceptionClear(e); cb_text(e, c, "callBackOnErrorInfor", 5, "ERR_CHECK_CARD"); return; }
    cenv = e; picc = (*e)->NewObject(e, pc, (*e)->GetMethodID(e, pc, "<init>", "()V"));
    picc_call("open", "()I", 0);
    for (int waited = 0; picc_call("request", "([B[B)I", 2) <= 0; waited += 100) {
        if (aborted) { cb_text(e, c, "callBackRequestTipsConfirm", 14, "CANCEL"); return; }
        if (waited >= timeout * 1000) { cb_text(e, c, "callBackRequestTipsConfirm", 13, "TIMEOUT"); return; }
        usleep(100000);
    }
    if (picc_call("antisel", "([B[B)I", 2) <= 0 || picc_call("activateEx", "([B)I", 1) <= 0) {
        cb_text(e, c, "callBackOnErrorInfor", 5, "ERR_CHECK_CARD"); return;
    }
    cb_text(e, c, "callBackRequestTipsConfirm", 16, "TAP_CARD_DETECTED");

    /* the first configured AID the card answers to (with its transaction type when that is asked for) */
    for (int i = 0; i < aids.n && selected < 0; i++) {
        const unsigned char *aid = tlv_find(aids.d[i], aids.len[i], 0x9F06, &vl), *tt;
        int tl;
        if (!aid || vl > 16) continue;
        if (transMatch && (tt = tlv_find(aids.d[i], aids.len[i], 0xDF36, &tl)) && tl == 1 && tt[0] != type) continue;
        memcpy(cmd, "\x00\xA4\x04\x00", 4); cmd[4] = (unsigned char) vl; memcpy(cmd + 5, aid, vl); cmd[5 + vl] = 0;
        if ((n = apdu(cmd, vl + 6, r)) < 0) continue;
        selected = i; store_tlv(&trans, r, n); store_put(&trans, 0x9F06, aid, vl);
    }
    if (selected < 0) { cb_text(e, c, "callBackOnErrorInfor", 6, "AID_PARAM_NOT_FIND"); return; }

    /* GET PROCESSING OPTIONS, then the records of the AFL */
    const unsigned char *pdol = lookup(0x9F38, &vl);
    int dl = pdol ? dol(pdol, vl, cmd + 7) : 0;
    memcpy(cmd, "\x80\xA8\x00\x00", 4); cmd[4] = (unsigned char) (dl + 2); cmd[5] = 0x83; cmd[6] = (unsigned char) dl; cmd[7 + dl] = 0;
    if ((n = apdu(cmd, dl + 8, r)) < 4) { cb_text(e, c, "callBackOnErrorInfor", 2, "KERNEL_ERR"); return; }
    if (r[0] == 0x80) { store_put(&trans, 0x82, r + 2, 2); store_put(&trans, 0x94, r + 4, n - 4); } else store_tlv(&trans, r, n);
    tagv *afl = store_get(&trans, 0x94);
    for (int i = 0; afl && i + 3 < afl->len; i += 4)
        for (int rec = afl->v[i + 1]; rec <= afl->v[i + 2]; rec++) {
            unsigned char rr[5] = {0x00, 0xB2, (unsigned char) rec, (unsigned char) ((afl->v[i] & 0xF8) | 4), 0x00};
            if ((n = apdu(rr, 5, r)) < 0) { cb_text(e, c, "callBackOnErrorInfor", 8, "GET_KERNEL_DATA_FAILED"); return; }
            store_tlv(&trans, r, n);
        }

    /* terminal risk management on the chosen AID: limits, expiry */
    const unsigned char *lim = lookup(0x9F02, &vl);
    long long amount = bcd_value(lim, vl), limit;
    lim = lookup(0x9F92810D, &vl);
    if (lim && amount > bcd_value(lim, vl)) { cb_result(e, c, 5); return; }
    lim = lookup(0x9F92810F, &vl); limit = lim ? bcd_value(lim, vl) : 0;
    const unsigned char *exp = lookup(0x5F24, &vl), *today = lookup(0x9A, &n);
    int expired = exp && vl == 3 && today && memcmp(exp, today, 3) < 0;
    lim = lookup(0x9F92810E, &vl);
    int cvm = forcePin || (lim && amount > bcd_value(lim, vl) && !(type == 0x20 && !refundCvm));

    /* GENERATE AC with CDOL1 unless the card already gave its cryptogram */
    if (!store_get(&trans, 0x9F27)) {
        const unsigned char *cdol = lookup(0x8C, &vl);
        dl = cdol ? dol(cdol, vl, cmd + 5) : 0;
        memcpy(cmd, "\x80\xAE\x00\x00", 4); cmd[2] = expired ? 0x00 : amount > limit ? 0x80 : 0x40; cmd[4] = (unsigned char) dl; cmd[5 + dl] = 0;
        if ((n = apdu(cmd, dl + 6, r)) < 0) { cb_text(e, c, "callBackOnErrorInfor", 2, "KERNEL_ERR"); return; }
        if (r[0] == 0x80 && n >= 13) {
            store_put(&trans, 0x9F27, r + 2, 1); store_put(&trans, 0x9F36, r + 3, 2); store_put(&trans, 0x9F26, r + 5, 8);
            if (n > 13) store_put(&trans, 0x9F10, r + 13, n - 13);
        } else store_tlv(&trans, r, n);
    }
    tagv *cid = store_get(&trans, 0x9F27);
    if (!cid || (cid->v[0] & 0xC0) == 0x00) { cb_result(e, c, 0); return; }
    if ((cid->v[0] & 0xC0) == 0x40) { cb_result(e, c, 4); return; }
    if (!cvm) { cb_online(e, c); return; }
    char text[48]; int digits = store_get(&trans, 0x5F36)->v[0] % 10; long long div = 1;
    for (int i = digits; i > 0; i--) div *= 10;
    snprintf(text, sizeof text, "%lld.%0*lld", amount / div, digits, amount % div);
    pending = 1;
    (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "callBackRequestImportPin", "(II[B)V"), 1, 0,
            jbytes(e, (unsigned char *) text, strlen(text)));
}

/* ---------- PayPassApiJni ---------- */
#define NFC(r, name) JNIEXPORT r JNICALL Java_com_selderix_paypassApi_PayPassApiJni_##name

NFC(void, NativeSetConfigInfor)(JNIEnv *e, jclass c, jint index, jbyteArray info, jint type) {}
NFC(void, NativeLogOutEnable)(JNIEnv *e, jclass c, jint flag) {}
NFC(jint, IsI9100Mode)(JNIEnv *e, jclass c, jint v) { return 0; }
NFC(jint, EnableBeeper)(JNIEnv *e, jclass c, jint v) { return 0; }
NFC(jint, IsTransTypeMatchAID)(JNIEnv *e, jclass c, jint v) { transMatch = v; return 0; }
NFC(jint, EnableRefundCVMForVisa)(JNIEnv *e, jclass c, jint v) { refundCvm = v; return 0; }
NFC(jint, NativeInitialKernel)(JNIEnv *e, jclass c) { trans.n = 0; selected = -1; pending = 0; aborted = 0; return 0; }
NFC(jint, NativeSetTermPara)(JNIEnv *e, jclass c, jbyteArray a, jint len)
{
    int n, vl; unsigned char *p = bytes(e, a, &n, len); const unsigned char *t = p ? tlv_find(p, n, 0x7F00, &vl) : NULL;
    if (t) { term.n = 0; store_tlv(&term, t, vl); }
    free(p); return t ? 0 : -1;
}
NFC(jint, NativeUpdateAID)(JNIEnv *e, jclass c, jbyteArray a, jint len) { return put_rec(e, &aids, a, len, 0x9F06, 0xDF36); }
NFC(jint, NativeAIDClear)(JNIEnv *e, jclass c) { list_clear(&aids); return 0; }
NFC(jint, NativeUpdateCAPK)(JNIEnv *e, jclass c, jbyteArray a, jint len) { return put_rec(e, &capks, a, len, 0x9F06, 0xDF33); }
NFC(jint, NativeCAPKClear)(JNIEnv *e, jclass c) { list_clear(&capks); return 0; }
NFC(jint, getAIDList)(JNIEnv *e, jclass c, jbyteArray out) { return list_keys(e, &aids, out, 0x9F06, 0); }
NFC(jint, getCAPKList)(JNIEnv *e, jclass c, jbyteArray out) { return list_keys(e, &capks, out, 0x9F06, 0xDF33); }
NFC(jobject, getAIDDetail)(JNIEnv *e, jclass c)
{
    static const char *f[] = {"aid"}; static const unsigned t[] = {0x9F06};
    return detail(e, &aids, "com/selderix/i9000s/api/emv/ContactlessAidData", f, t, 1);
}
NFC(jobject, getCAPKDetail)(JNIEnv *e, jclass c)
{
    static const char *f[] = {"rid", "index", "modulus", "exponent"}; static const unsigned t[] = {0x9F06, 0xDF33, 0xDF34, 0xDF35};
    return detail(e, &capks, "com/selderix/i9000s/api/emv/CAPK", f, t, 4);
}
NFC(jint, GetKernelVersion)(JNIEnv *e, jclass c, jint kernel, jint platform, jbyteArray out)
{
    char v[64]; int n = snprintf(v, sizeof v, "NfcApi kernel %d platform %d", kernel, platform);
    int max = (*e)->GetArrayLength(e, out); if (n > max) n = max;
    (*e)->SetByteArrayRegion(e, out, 0, n, (jbyte *) v); return n;
}
NFC(void, NativeProcessPayPassKernel)(JNIEnv *e, jclass c, jint type, jint currency, jlong amount, jlong other,
        jint forcePin, jint drl, jint timeout, jint mode, jint currExp)
{
    unsigned char b[4]; time_t now = time(NULL); struct tm tm; localtime_r(&now, &tm);
    trans.n = 0; selected = -1; pending = 0;
    put_bcd(0x9F02, amount, 6); put_bcd(0x9F03, other, 6);
    b[0] = (unsigned char) (currency >> 8); b[1] = (unsigned char) currency; store_put(&trans, 0x5F2A, b, 2);
    b[0] = (unsigned char) currExp; store_put(&trans, 0x5F36, b, 1);
    b[0] = (unsigned char) type; store_put(&trans, 0x9C, b, 1);
    put_bcd(0x9A, (tm.tm_year % 100) * 10000 + (tm.tm_mon + 1) * 100 + tm.tm_mday, 3);
    put_bcd(0x9F21, tm.tm_hour * 10000 + tm.tm_min * 100 + tm.tm_sec, 3);
    for (int i = 0; i < 4; i++) b[i] = (unsigned char) rand();
    store_put(&trans, 0x9F37, b, 4);
    process(e, c, type, forcePin, timeout, mode);
}
NFC(void, NativeAbortPayPass)(JNIEnv *e, jclass c) { aborted = 1; if (pending) cb_result(e, c, 3); }
NFC(jint, NativeGetTagValue)(JNIEnv *e, jclass c, jint tag, jbyteArray out)
{
    int vl; const unsigned char *v = lookup((unsigned) tag, &vl);
    if (!v || vl > (*e)->GetArrayLength(e, out)) return -1;
    (*e)->SetByteArrayRegion(e, out, 0, vl, (const jbyte *) v); return vl;
}
static int card_type(void)
{
    /* ContantPara.NfcCardType: 1 MasterCard, 2 Visa, 3 Amex, 4 JCB, 5 Discover, 7 RuPay, 8 Mir; by the chosen AID's RID */
    static const char *rid[] = {"", "\xA0\x00\x00\x00\x04", "\xA0\x00\x00\x00\x03", "\xA0\x00\x00\x00\x25", "\xA0\x00\x00\x00\x65",
            "\xA0\x00\x00\x01\x52", "-", "\xA0\x00\x00\x05\x24", "\xA0\x00\x00\x06\x58"};
    tagv *a = store_get(&trans, 0x9F06);
    for (int i = 1; a && a->len >= 5 && i < 9; i++) if (!memcmp(a->v, rid[i], 5)) return i;
    return 0;
}
NFC(jint, GetCardType)(JNIEnv *e, jclass c) { return card_type(); }
NFC(jint, IsRupayLegacyMode)(JNIEnv *e, jclass c) { return card_type() == 7; }
/* a magnetic-stripe mode card: track data without a cryptogram */
NFC(jint, NativeGetMstripFlag)(JNIEnv *e, jclass c) { return !store_get(&trans, 0x9F26) && (store_get(&trans, 0x57) || store_get(&trans, 0x9F6B)); }
/* the track 2 equivalent data as ASCII digits, the separator as '=' */
static int track2(unsigned char *out)
{
    tagv *t = store_get(&trans, 0x57); int n = 0;
    if (!t) t = store_get(&trans, 0x9F6B);
    for (int i = 0; t && i < 2 * t->len && n < 40; i++) {
        int d = i & 1 ? t->v[i / 2] & 0x0F : t->v[i / 2] >> 4;
        if (d == 0x0F) break;
        out[n++] = d == 0x0D ? '=' : '0' + d;
    }
    return t ? n : -1;
}
NFC(jint, GetFormatEmvTrack)(JNIEnv *e, jclass c, jbyteArray out, jintArray len)
{
    unsigned char t[64]; jint n = track2(t);
    if (n < 0 || n > (*e)->GetArrayLength(e, out)) return -1;
    (*e)->SetByteArrayRegion(e, out, 0, n, (jbyte *) t); (*e)->SetIntArrayRegion(e, len, 0, 1, &n); return 0;
}
NFC(jint, NativeImportPin)(JNIEnv *e, jclass c, jbyteArray pin, jint len)
{
    int n; unsigned char *p = bytes(e, pin, &n, len);
    if (pending != 1 || n == 0) { free(p); return -1; }
    store_put(&trans, 0x99, p, n); free(p);
    cb_online(e, c); return 0;
}
NFC(jint, NativeImportOnlineResp)(JNIEnv *e, jclass c, jint online, jbyteArray arpc, jint arpcLen, jbyteArray script, jint scriptLen)
{
    int n; unsigned char *p;
    if (pending != 2) return -1;
    if ((p = bytes(e, arpc, &n, arpcLen)) && n == 2) { store_put(&trans, 0x8A, p, 2); } free(p);
    if ((p = bytes(e, script, &n, scriptLen)) && n) { store_tlv(&trans, p, n); } free(p);
    tagv *rc = store_get(&trans, 0x8A);
    cb_result(e, c, online && rc && !memcmp(rc->v, "00", 2) ? 1 : 2); return 0;
}

/* ---------- DUKPT: the kernel's key is kept by the terminal's secure element, android.device.SEManager ---------- */
static int dukptSet = -1;

static jint se_call(JNIEnv *e, const char *name, const char *sig, ...)
{
    jclass sc = (*e)->FindClass(e, "android/device/SEManager");
    jobject se = (*e)->NewObject(e, sc, (*e)->GetMethodID(e, sc, "<init>", "()V"));
    va_list a; va_start(a, sig);
    jint r = (*e)->CallIntMethodV(e, se, (*e)->GetMethodID(e, sc, name, sig), a);
    va_end(a); return r;
}
#define SE_ENCRYPT "(III[BI[BI[B[I[B[I)I"
NFC(jint, NativeDukptInitial)(JNIEnv *e, jclass c, jint set, jbyteArray key, jint keyLen, jbyteArray ksn, jint ksnLen, jbyteArray kcv, jint kcvLen)
{
    jint r = se_call(e, "downloadKeyDukpt", "(I[BI[BI[BI)I", set, key, keyLen, ksn, ksnLen, NULL, 0);
    if (r == 0) dukptSet = set;
    return r;
}
NFC(jint, NativeDukptEcryptData)(JNIEnv *e, jclass c, jint set, jint mode, jbyteArray in, jint len, jbyteArray out, jintArray outLen, jbyteArray ksn)
{
    return se_call(e, "DukptEncryptDataIV", SE_ENCRYPT, set, 0, 1, in, len, NULL, 0, out, outLen, ksn, NULL);
}
/* the track 2 equivalent data, encrypted with the kernel's DUKPT key; none loaded: no track */
NFC(jint, NativeGetEncryptEmvTrack)(JNIEnv *e, jclass c, jbyteArray out, jintArray len, jbyteArray ksn)
{
    unsigned char t[64]; int n = track2(t);
    if (n < 0 || dukptSet < 0) return -1;
    return se_call(e, "DukptEncryptDataIV", SE_ENCRYPT, dukptSet, 0, 1, jbytes(e, t, n), n, NULL, 0, out, len, ksn, NULL);
}
