/*
 * Stand-in for the terminal maker's EMV L2 kernel libdorvovan_sdkemvjni (behind com.dorvovan.libpboc.EmvCore and
 * EmvL2). It keeps the AID/CAPK lists and the terminal TLV configuration it is given, and runs a short EMV flow
 * over the card the run holds: emvProcessFlow1 takes the amount, currency, date, random and type of the
 * EmvTransData, SELECTs each configured AID through the Java card exchange (EmvCore.processReader /
 * EmvL2.transmitApdu), hands the answering applications to the UI (selectFinalApp / processTagList) and decides
 * from the chosen AID's floor limit (9F1B) and the online flags: 202 offline approved, 203 go online, a negative
 * code when no application answers (-220) or the cardholder cancels (-401). emvProcessFlow2 ends the online
 * transaction with the host's answer (202 approved, 201 declined). Tags read back come from what was set and found.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAXN 64
typedef struct { int n; int len[MAXN]; unsigned char *d[MAXN]; } blist;
typedef struct { unsigned tag; int len; unsigned char v[256]; } tagv;
typedef struct { int n; tagv t[128]; } tstore;

static blist aids, capks, newAids, newCapks;
static tstore term, trans;
static int errCode, clMode, signNeed, cvmResult, kernelIds[MAXN], selected = -1;
static unsigned char jcbTip[32]; static int jcbTipLen;

/* ---------- TLV ---------- */
static int tlv_next(const unsigned char *b, int len, int pos, unsigned *tag, int *vpos, int *vlen, int *cons)
{
    if (pos >= len) return -1;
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

/* copies the primitive TLVs of b (descending into constructed ones) to out; returns the new length */
static int tlv_flatten(const unsigned char *b, int len, unsigned char *out, int n, int max)
{
    unsigned t; int vp, vl, c, pos = 0, next;
    while ((next = tlv_next(b, len, pos, &t, &vp, &vl, &c)) > 0) {
        if (c) n = tlv_flatten(b + vp, vl, out, n, max);
        else if (n + next - pos <= max) { memcpy(out + n, b + pos, next - pos); n += next - pos; }
        pos = next;
    }
    return n;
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

static void store_tlv(tstore *s, const unsigned char *b, int len)
{
    unsigned t; int vp, vl, c, pos = 0, next;
    while ((next = tlv_next(b, len, pos, &t, &vp, &vl, &c)) > 0) { store_put(s, t, b + vp, vl); pos = next; }
}

static unsigned tag_of(const unsigned char *b, int len)
{
    unsigned t = 0;
    for (int i = 0; i < len && i < 4; i++) t = (t << 8) | b[i];
    return t;
}

/* ---------- byte arrays and lists ---------- */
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

static int list_add(blist *l, const unsigned char *p, int n, unsigned keyTag)
{
    int kl, i; const unsigned char *k = tlv_find(p, n, keyTag, &kl);
    for (i = 0; k && i < l->n; i++) {   /* a record with the same key replaces the old one */
        int ol; const unsigned char *o = tlv_find(l->d[i], l->len[i], keyTag, &ol);
        if (o && ol == kl && !memcmp(o, k, kl)) break;
    }
    if (!k || i == l->n) { if (l->n == MAXN) return 0; i = l->n++; } else free(l->d[i]);
    l->d[i] = malloc(n > 0 ? n : 1); memcpy(l->d[i], p, n); l->len[i] = n;
    return 1;
}

static int list_del(blist *l, const unsigned char *key, int keyLen, unsigned keyTag, int index)
{
    int removed = 0;
    for (int i = 0; i < l->n; i++) {
        int vl; const unsigned char *v = tlv_find(l->d[i], l->len[i], keyTag, &vl);
        int il; const unsigned char *ix = tlv_find(l->d[i], l->len[i], 0x9F22, &il);
        if (!v || vl < keyLen || memcmp(v, key, keyLen) || (index >= 0 && (!ix || ix[0] != index))) continue;
        free(l->d[i]); memmove(&l->d[i], &l->d[i + 1], (l->n - i - 1) * sizeof(l->d[0]));
        memmove(&l->len[i], &l->len[i + 1], (l->n - i - 1) * sizeof(int)); l->n--; i--; removed = 1;
    }
    return removed;
}

static void list_clear(blist *l) { for (int i = 0; i < l->n; i++) free(l->d[i]); l->n = 0; }

static jobject list_java(JNIEnv *env, blist *l)
{
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < l->n; i++) (*env)->CallBooleanMethod(env, o, add, jbytes(env, l->d[i], l->len[i]));
    return o;
}

/* ---------- the flow ---------- */
static long long bcd_value(const unsigned char *p, int n)
{
    long long v = 0;
    for (int i = 0; i < n; i++) v = v * 100 + (p[i] >> 4) * 10 + (p[i] & 0x0F);
    return v;
}

static void put_field(JNIEnv *env, jobject td, jclass c, const char *name, unsigned tag, int size, int ascii)
{
    jbyteArray a = (jbyteArray) (*env)->GetObjectField(env, td, (*env)->GetFieldID(env, c, name, "[B"));
    int n; unsigned char *p = bytes(env, a, &n, -1), out[16];
    if (!p || n == 0) { free(p); return; }
    if (ascii) {   /* ASCII digits packed into BCD, right aligned */
        memset(out, 0, size);
        for (int i = n - 1, k = size * 2 - 1; i >= 0 && k >= 0; i--, k--) {
            int d = (p[i] - '0') & 0x0F;
            out[k / 2] |= (k & 1) ? d : (d << 4);
        }
    } else {
        int m = n < size ? n : size;
        memset(out, 0, size); memcpy(out + size - m, p + n - m, m);
    }
    store_put(&trans, tag, out, size);
    free(p);
}

static jbyte byte_field(JNIEnv *env, jobject o, jclass c, const char *name)
{
    return (*env)->GetByteField(env, o, (*env)->GetFieldID(env, c, name, "B"));
}

/* exchange an APDU through the Java side; returns the response length or -1 */
static int exchange(JNIEnv *env, jobject self, const char *method, const unsigned char *apdu, int n, unsigned char *rsp)
{
    jclass c = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, c, method, "([BI[B[I)I");
    jbyteArray req = jbytes(env, apdu, n), out = (*env)->NewByteArray(env, 258);
    jintArray outLen = (*env)->NewIntArray(env, 1);
    int r = (*env)->CallIntMethod(env, self, m, req, n, out, outLen);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
    jint len = 0; (*env)->GetIntArrayRegion(env, outLen, 0, 1, &len);
    if (r < 0 || len < 2 || len > 258) return -1;
    (*env)->GetByteArrayRegion(env, out, 0, len, (jbyte *) rsp);
    return len;
}

static jint flow1(JNIEnv *env, jobject self, jobject td, int isL2)
{
    jclass c = (*env)->GetObjectClass(env, td);
    trans.n = 0; selected = -1; errCode = 0; signNeed = 0; cvmResult = 0;
    put_field(env, td, c, "e", 0x9F02, 6, 1);
    put_field(env, td, c, "f", 0x5F2A, 2, 0);
    put_field(env, td, c, "g", 0x9A, 3, 0);
    put_field(env, td, c, "h", 0x9F37, 4, 0);
    unsigned char type = (unsigned char) byte_field(env, td, c, "k");
    store_put(&trans, 0x9C, &type, 1);
    int contactless = isL2 ? byte_field(env, td, c, "l") != 0 : byte_field(env, td, c, "m") == 1;
    int online = byte_field(env, td, c, "n") != 0 || (isL2 && byte_field(env, td, c, "o") != 0);
    clMode = contactless ? 1 : 0;

    /* candidates: the configured AIDs the card answers to */
    jclass bc = (*env)->FindClass(env, "[B");
    jobjectArray cand = (*env)->NewObjectArray(env, aids.n, bc, NULL);
    int idx[MAXN], nc = 0, noCard = 1;
    for (int i = 0; i < aids.n; i++) {
        int al; const unsigned char *aid = tlv_find(aids.d[i], aids.len[i], 0x9F06, &al);
        if (!aid || al > 16) continue;
        unsigned char apdu[32] = {0x00, 0xA4, 0x04, 0x00, (unsigned char) al}, rsp[258], rec[300];
        memcpy(apdu + 5, aid, al); apdu[5 + al] = 0x00;
        int n = exchange(env, self, isL2 ? "transmitApdu" : "processReader", apdu, al + 6, rsp);
        if (n < 0) continue;
        noCard = 0;
        if (rsp[n - 2] != 0x90 || rsp[n - 1] != 0x00) continue;
        rec[0] = 0x9F; rec[1] = 0x06; rec[2] = (unsigned char) al; memcpy(rec + 3, aid, al);
        int rn = tlv_flatten(rsp, n - 2, rec, 3 + al, sizeof rec);
        (*env)->SetObjectArrayElement(env, cand, nc, jbytes(env, rec, rn));
        idx[nc++] = i;
    }
    if (nc == 0) { errCode = noCard ? -220 : -223; return errCode; }
    jobjectArray list = (*env)->NewObjectArray(env, nc, bc, NULL);
    for (int i = 0; i < nc; i++) (*env)->SetObjectArrayElement(env, list, i, (*env)->GetObjectArrayElement(env, cand, i));
    jmethodID sel = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self),
            isL2 ? "processTagList" : "selectFinalApp", "(Z[[B)Ljava/lang/String;");
    jstring ans = (jstring) (*env)->CallObjectMethod(env, self, sel, (jboolean) contactless, list);
    int choice = -1;
    if (ans != NULL) { const char *s = (*env)->GetStringUTFChars(env, ans, NULL); choice = atoi(s); (*env)->ReleaseStringUTFChars(env, ans, s); }
    if (choice < 0 || choice >= nc) { errCode = -401; return errCode; }
    selected = idx[choice];

    /* terminal risk management on the chosen AID */
    const unsigned char *rec = aids.d[selected]; int rl = aids.len[selected], vl;
    const unsigned char *aid = tlv_find(rec, rl, 0x9F06, &vl);
    store_put(&trans, 0x4F, aid, vl); store_put(&trans, 0x9F06, aid, vl);
    long long amount = 0, floor = 0, cvm = -1;
    tagv *a = store_get(&trans, 0x9F02); if (a) amount = bcd_value(a->v, a->len);
    const unsigned char *fl = tlv_find(rec, rl, 0x9F1B, &vl);
    for (int i = 0; fl && i < vl; i++) floor = (floor << 8) | fl[i];
    const unsigned char *cl = tlv_find(rec, rl, 0xDF21, &vl); if (cl) cvm = bcd_value(cl, vl);
    unsigned char tvr[5] = {0}, tsi[2] = {0x80, 0x00}, cid;
    if (amount > floor) tvr[3] |= 0x80;          /* transaction exceeds floor limit */
    signNeed = cvm >= 0 && amount > cvm;
    cvmResult = signNeed ? 2 : 0;
    online = online || (tvr[3] & 0x80);
    cid = online ? 0x80 : 0x40;                   /* ARQC or TC */
    store_put(&trans, 0x95, tvr, 5); store_put(&trans, 0x9B, tsi, 2); store_put(&trans, 0x9F27, &cid, 1);
    return online ? 203 : 202;
}

static jint flow2(JNIEnv *env, int approved, jbyteArray respCode, jbyteArray authCode, jbyteArray f55)
{
    int n; unsigned char *p;
    if ((p = bytes(env, respCode, &n, 2)) && n) { store_put(&trans, 0x8A, p, n); } free(p);
    if ((p = bytes(env, authCode, &n, 6)) && n) { store_put(&trans, 0x89, p, n); } free(p);
    if ((p = bytes(env, f55, &n, -1)) && n) { store_tlv(&trans, p, n); } free(p);
    unsigned char cid = approved ? 0x40 : 0x00;   /* TC or AAC */
    store_put(&trans, 0x9F27, &cid, 1);
    tagv *tsi = store_get(&trans, 0x9B); if (tsi) tsi->v[0] |= 0x10;
    return approved ? 202 : 201;
}

static jbyteArray read_tag(JNIEnv *env, jbyteArray tag)
{
    int n; unsigned char *p = bytes(env, tag, &n, 4);
    unsigned t = tag_of(p, n); free(p);
    tagv *v = store_get(&trans, t); if (!v) v = store_get(&term, t);
    if (!v && selected >= 0) {
        int vl; const unsigned char *r = tlv_find(aids.d[selected], aids.len[selected], t, &vl);
        if (r) return jbytes(env, r, vl);
    }
    return v ? jbytes(env, v->v, v->len) : NULL;
}

static jint add_rec(JNIEnv *env, blist *l, jbyteArray a, jint len, unsigned key)
{
    int n; unsigned char *p = bytes(env, a, &n, len); int r = p ? list_add(l, p, n, key) : 0; free(p); return r;
}

static jint del_rec(JNIEnv *env, blist *l, jbyteArray a, jint len, unsigned key, int index)
{
    int n; unsigned char *p = bytes(env, a, &n, len); int r = p ? list_del(l, p, n, key, index) : 0; free(p); return r;
}

static jint set_tlv(JNIEnv *env, jbyteArray a, jint len)
{
    int n; unsigned char *p = bytes(env, a, &n, len); if (p) store_tlv(&term, p, n); free(p); return p ? 1 : 0;
}

static jbyteArray pay_wave(JNIEnv *env)
{
    tagv *tvr = store_get(&trans, 0x95), *tsi = store_get(&trans, 0x9B); unsigned char r[7];
    if (!tvr || !tsi) return NULL;
    memcpy(r, tvr->v, 5); memcpy(r + 5, tsi->v, 2);
    return jbytes(env, r, 7);
}

static jbyteArray kernel_id(JNIEnv *env)
{
    unsigned char k; if (selected < 0 || !kernelIds[selected]) return NULL;
    k = (unsigned char) kernelIds[selected]; return jbytes(env, &k, 1);
}

static jint append_kernel(JNIEnv *env, int kernel, jbyteArray aid)
{
    int n; unsigned char *p = bytes(env, aid, &n, 16); int hit = 0;
    for (int i = 0; p && i < aids.n; i++) {
        int vl; const unsigned char *v = tlv_find(aids.d[i], aids.len[i], 0x9F06, &vl);
        if (v && vl >= n && !memcmp(v, p, n)) { kernelIds[i] = kernel; hit = 1; }
    }
    free(p); return hit ? 0 : -1;
}

static void clear_trans(void) { trans.n = 0; selected = -1; }

/* ---------- EmvCore ---------- */
#define CORE(r, name) JNIEXPORT r JNICALL Java_com_dorvovan_libpboc_EmvCore_##name
CORE(void, init)(JNIEnv *e, jobject s) { clear_trans(); }
CORE(void, setAppId)(JNIEnv *e, jobject s, jstring id) {}
CORE(void, emvDebugLog)(JNIEnv *e, jobject s, jboolean v) {}
CORE(jobject, getCapkList)(JNIEnv *e, jobject s) { return list_java(e, &capks); }
CORE(jobject, getAidList)(JNIEnv *e, jobject s) { return list_java(e, &aids); }
CORE(jint, getAidNum)(JNIEnv *e, jobject s) { return aids.n; }
CORE(jint, getCapkNum)(JNIEnv *e, jobject s) { return capks.n; }
CORE(void, clearLog)(JNIEnv *e, jobject s) {}
CORE(void, setPureTransTypeValueForAAT)(JNIEnv *e, jobject s, jbyte t) { unsigned char v = t; store_put(&term, 0x9C, &v, 1); }
CORE(jint, getQPBOCErrCode)(JNIEnv *e, jobject s) { return errCode; }
CORE(jbyteArray, getIccReadTLV)(JNIEnv *e, jobject s, jbyteArray tag, jboolean f) { return read_tag(e, tag); }
CORE(jint, getEmvContectLessMode)(JNIEnv *e, jobject s) { return clMode; }
CORE(void, initEmvConfiguration)(JNIEnv *e, jobject s) { clear_trans(); }
CORE(jint, setPureMTOL)(JNIEnv *e, jobject s, jbyteArray d, jint len) { int n; unsigned char *p = bytes(e, d, &n, len); if (p) store_put(&term, 0xDF8131, p, n); free(p); return 0; }
CORE(void, setRupayParameter)(JNIEnv *e, jobject s, jbyte d8, jbyte d9) { unsigned char a = d8, b = d9; store_put(&term, 0xD8, &a, 1); store_put(&term, 0xD9, &b, 1); }
CORE(jint, setExpresspayDrl)(JNIEnv *e, jobject s, jobjectArray cl, jobjectArray ct) { return (cl || ct) ? 0 : -1; }
CORE(void, setRupayTransType)(JNIEnv *e, jobject s, jbyte v) { unsigned char b = v; store_put(&term, 0x9C, &b, 1); }
CORE(jint, setPaywaveDrl)(JNIEnv *e, jobject s, jobjectArray v) { return v ? 0 : -1; }
CORE(void, initUserSetTag)(JNIEnv *e, jobject s) { clear_trans(); }
CORE(jint, setDigitBANCOMATKernelId)(JNIEnv *e, jobject s, jbyteArray a, jint al, jbyteArray k, jint kl) { int n; unsigned char *p = bytes(e, k, &n, kl); int r = p && n ? append_kernel(e, p[0], a) : -1; free(p); return r; }
CORE(jint, setPureKernelCapab)(JNIEnv *e, jobject s, jbyteArray c) { int n; unsigned char *p = bytes(e, c, &n, -1); if (p) store_put(&term, 0xDF8134, p, n); free(p); return 0; }
CORE(jboolean, getSignNeed)(JNIEnv *e, jobject s) { return signNeed ? JNI_TRUE : JNI_FALSE; }
CORE(jint, setOfflineEncipherPinPkData)(JNIEnv *e, jobject s, jbyteArray d, jint len) { return d ? 0 : -1; }
CORE(jint, emvProcessFlow1)(JNIEnv *e, jobject s, jobject td) { return flow1(e, s, td, 0); }
CORE(jint, emvProcessFlow2)(JNIEnv *e, jobject s, jbyte tag, jbyteArray a, jbyteArray b, jbyteArray c) { return flow2(e, tag == 1, a, b, c); }
CORE(void, setPureImplOptions)(JNIEnv *e, jobject s, jbyte t) {}
CORE(jboolean, isPagoBancomatBTS)(JNIEnv *e, jobject s) { return JNI_FALSE; }
CORE(jint, setEmvOfflineCipher)(JNIEnv *e, jobject s, jbyteArray a, jbyteArray b) { return (a && b) ? 0 : -1; }
CORE(jint, setTerminalAttribute)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return set_tlv(e, a, len); }
CORE(jint, setIccConfigTLV)(JNIEnv *e, jobject s, jbyteArray a, jbyteArray b, jint len) { return set_tlv(e, b, len); }
CORE(jint, setCapk)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return add_rec(e, &capks, a, len, 0x9F06); }
CORE(jint, setAid)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return add_rec(e, &aids, a, len, 0x9F06); }
CORE(void, delAllCapk)(JNIEnv *e, jobject s) { list_clear(&capks); }
CORE(void, delAllAid)(JNIEnv *e, jobject s) { list_clear(&aids); }
CORE(jint, delOneCapk)(JNIEnv *e, jobject s, jbyteArray rid, jint index) { return del_rec(e, &capks, rid, 5, 0x9F06, index & 0xFF); }
CORE(jint, delOneAid)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return del_rec(e, &aids, a, len, 0x9F06, -1); }
CORE(jint, contactlessAppendAidIntoKernel)(JNIEnv *e, jobject s, jint k, jbyte f, jbyteArray a) { return append_kernel(e, k, a); }
CORE(jint, selectAidFirst)(JNIEnv *e, jobject s, jbyte p, jbyteArray a) { return a ? 0 : -1; }
CORE(jbyteArray, getJcbTIP)(JNIEnv *e, jobject s) { return jcbTipLen ? jbytes(e, jcbTip, jcbTipLen) : NULL; }
CORE(jint, setJcbTIP)(JNIEnv *e, jobject s, jbyteArray a) { int n; unsigned char *p = bytes(e, a, &n, sizeof jcbTip); if (p) memcpy(jcbTip, p, n), jcbTipLen = n; free(p); return p ? 0 : -1; }
CORE(jint, setContactAAC)(JNIEnv *e, jobject s) { unsigned char cid = 0x00; store_put(&trans, 0x9F27, &cid, 1); return 0; }
CORE(void, setContactlessSupportSPI)(JNIEnv *e, jobject s, jboolean v) {}
CORE(void, setMbcardCertSupport)(JNIEnv *e, jclass c, jboolean v) {}
CORE(jint, getBancomatSwitchInterface)(JNIEnv *e, jobject s) { return 0; }
CORE(jint, getEmvContactlessCvmResult)(JNIEnv *e, jobject s) { return cvmResult; }
CORE(jbyteArray, getPayWaveResult)(JNIEnv *e, jobject s) { return pay_wave(e); }
CORE(jbyteArray, getEmvContactlessKernelId)(JNIEnv *e, jobject s) { return kernel_id(e); }
CORE(void, setRupayForceOnline)(JNIEnv *e, jclass c, jboolean v) {}
CORE(jint, setRupayServiceParam)(JNIEnv *e, jobject s, jobject p, jobject l, jobjectArray nl) { return p ? 0 : -1; }
CORE(void, setExternalReader)(JNIEnv *e, jclass c, jint t) {}

/* ---------- EmvL2 ---------- */
#define L2(r, name) JNIEXPORT r JNICALL Java_com_dorvovan_libpboc_EmvL2_##name
L2(void, init)(JNIEnv *e, jobject s) { clear_trans(); }
L2(jint, setIccConfigTLV)(JNIEnv *e, jobject s, jbyteArray a, jbyteArray b, jint len) { return set_tlv(e, b, len); }
L2(jint, setTerminalAttribute)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return set_tlv(e, a, len); }
L2(jint, setContactAAC)(JNIEnv *e, jobject s) { unsigned char cid = 0x00; store_put(&trans, 0x9F27, &cid, 1); return 0; }
L2(jint, setCapk)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return add_rec(e, &capks, a, len, 0x9F06); }
L2(jint, delOneCapk)(JNIEnv *e, jobject s, jbyteArray a, jint len) { int n; unsigned char *p = bytes(e, a, &n, len); int r = p && n >= 6 ? list_del(&capks, p, 5, 0x9F06, p[5]) : 0; free(p); return r; }
L2(void, delAllCapk)(JNIEnv *e, jobject s) { list_clear(&capks); }
L2(jobject, getCapkList)(JNIEnv *e, jobject s) { return list_java(e, &capks); }
L2(jint, getCapkNum)(JNIEnv *e, jobject s) { return capks.n; }
L2(jint, setAid)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return add_rec(e, &aids, a, len, 0x9F06); }
L2(jint, delOneAid)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return del_rec(e, &aids, a, len, 0x9F06, -1); }
L2(void, delAllAid)(JNIEnv *e, jobject s) { list_clear(&aids); }
L2(jobject, getAidList)(JNIEnv *e, jobject s) { return list_java(e, &aids); }
L2(jint, getAidNum)(JNIEnv *e, jobject s) { return aids.n; }
L2(jint, emvProcessFlow1)(JNIEnv *e, jobject s, jobject td) { return flow1(e, s, td, 1); }
L2(jint, newSetCapk)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return add_rec(e, &newCapks, a, len, 0x9F06); }
L2(jint, newDelOneCapk)(JNIEnv *e, jobject s, jbyteArray a, jint len) { int n; unsigned char *p = bytes(e, a, &n, len); int r = p && n >= 6 ? list_del(&newCapks, p, 5, 0x9F06, p[5]) : 0; free(p); return r; }
L2(void, newDelAllCapk)(JNIEnv *e, jobject s) { list_clear(&newCapks); }
L2(jobject, newGetCapkList)(JNIEnv *e, jobject s) { return list_java(e, &newCapks); }
L2(jint, newGetCapkNum)(JNIEnv *e, jobject s) { return newCapks.n; }
L2(jint, newSetAid)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return add_rec(e, &newAids, a, len, 0x9F06); }
L2(jint, newDelOneAid)(JNIEnv *e, jobject s, jbyteArray a, jint len) { return del_rec(e, &newAids, a, len, 0x9F06, -1); }
L2(void, newDelAllAid)(JNIEnv *e, jobject s) { list_clear(&newAids); }
L2(jobject, newGetAidList)(JNIEnv *e, jobject s) { return list_java(e, &newAids); }
L2(jint, newGetAidNum)(JNIEnv *e, jobject s) { return newAids.n; }
L2(jint, setDrl)(JNIEnv *e, jobject s, jobjectArray l, jint n) { return l && (*e)->GetArrayLength(e, l) >= n ? 0 : -1; }
L2(void, setPureImplOptions)(JNIEnv *e, jobject s, jbyte o) {}
L2(jint, setPureKernelCapab)(JNIEnv *e, jobject s, jbyteArray c) { int n; unsigned char *p = bytes(e, c, &n, -1); if (p) store_put(&term, 0xDF8134, p, n); free(p); return 0; }
L2(jint, emvProcessFlow2)(JNIEnv *e, jobject s, jbyte v, jbyteArray a, jbyteArray b, jbyteArray c) { return flow2(e, v == 1, a, b, c); }
L2(jint, selectAidFirst)(JNIEnv *e, jobject s, jboolean f, jbyte v, jbyteArray a) { return a ? 0 : -1; }
L2(jint, getQPBOCErrCode)(JNIEnv *e, jobject s) { return errCode; }
L2(jbyteArray, getPayWaveResult)(JNIEnv *e, jobject s) { return pay_wave(e); }
L2(jbyteArray, secondAuthorize)(JNIEnv *e, jobject s, jbyteArray d, jint len) { flow2(e, 1, NULL, NULL, d); tagv *c = store_get(&trans, 0x9F27); return jbytes(e, c->v, 1); }
L2(jint, contactlessAppendPureAidIntoKernel)(JNIEnv *e, jobject s, jbyte k, jbyteArray a) { return append_kernel(e, k, a); }
L2(jobject, readEcLog)(JNIEnv *e, jobject s, jboolean f, jbyteArray d) { blist none = {0}; return list_java(e, &none); }
L2(jobject, readEcLoadLog)(JNIEnv *e, jobject s, jboolean f, jbyteArray d) { blist none = {0}; return list_java(e, &none); }
L2(jbyteArray, getIccReadTLV)(JNIEnv *e, jobject s, jbyteArray tag, jboolean f) { return read_tag(e, tag); }
L2(void, clearLog)(JNIEnv *e, jobject s) {}
L2(void, setExternalReader)(JNIEnv *e, jclass c, jint m) {}
L2(jint, setEmvOfflineCipher)(JNIEnv *e, jobject s, jbyteArray a, jbyteArray b) { return (a && b) ? 0 : -1; }
L2(void, emvDebugLog)(JNIEnv *e, jobject s, jboolean v) {}
L2(void, setAppId)(JNIEnv *e, jobject s, jstring id) {}
L2(void, setRupayParameter)(JNIEnv *e, jobject s, jbyte a, jbyte b) { unsigned char x = a, y = b; store_put(&term, 0xD8, &x, 1); store_put(&term, 0xD9, &y, 1); }
L2(void, setMbcardCertSupport)(JNIEnv *e, jclass c, jboolean v) {}
L2(void, setRupayTransType)(JNIEnv *e, jobject s, jbyte t) { unsigned char b = t; store_put(&term, 0x9C, &b, 1); }
L2(void, initUserSetTag)(JNIEnv *e, jobject s) { clear_trans(); }
L2(jboolean, getSignNeed)(JNIEnv *e, jobject s) { return signNeed ? JNI_TRUE : JNI_FALSE; }
L2(jbyteArray, startEmv)(JNIEnv *e, jobject s, jbyteArray type, jint timeout, jboolean force, jbyteArray random)
{
    /* reads the card through the CardIo installed by startEmvSession and hands its data back */
    jclass h = (*e)->FindClass(e, "card/CardIoHolder");
    if (h == NULL) { (*e)->ExceptionClear(e); return NULL; }
    jobject ref = (*e)->GetStaticObjectField(e, h, (*e)->GetStaticFieldID(e, h, "instance", "Ljava/util/concurrent/atomic/AtomicReference;"));
    jobject io = (*e)->CallObjectMethod(e, ref, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, ref), "get", "()Ljava/lang/Object;"));
    if (io == NULL) return NULL;
    jbyteArray data = (jbyteArray) (*e)->CallObjectMethod(e, io, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, io), "readCardData", "()[B"));
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); return NULL; }
    int n; unsigned char *p = bytes(e, random, &n, 4); if (p && n) store_put(&trans, 0x9F37, p, n); free(p);
    if (force) { unsigned char cid = 0x80; store_put(&trans, 0x9F27, &cid, 1); }
    return data;
}
L2(jint, getEmvContectLessMode)(JNIEnv *e, jobject s) { return clMode; }
