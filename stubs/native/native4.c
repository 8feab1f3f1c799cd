/*
 * Stand-in for libnative4, the program's own payment core (absent here).
 *
 * It answers the host commands' native calls from their arguments and from the terminal's HAL,
 * reached back through JNI: the card comes from AbstractTerminal.getInstance().getCardReader()
 * (a magnetic swipe, or a chip / contactless card spoken to with EMV APDUs), the PIN from the
 * crypto device's online PIN entry handler. Between calls it keeps, like the real core, the card
 * read last (PAN, track 2, AID, ...) so ENTER_PIN and BEGIN/COMPLETE_EMV_TRX work on it, and the
 * locale set by SET_LOCALE for amount formatting.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define CARD_NONE 0
#define CARD_MAG 1
#define CARD_ICC 2
#define CARD_CTLS 3

static struct {
    int type;
    char pan[20];
    char track2[40];
    char exp[5];
    char psn[3];
    char aid[33];
    char label[17];
    char aip[5];
    char name[27];
    char country[5];
    char entry[3];
    char atc[5];
} card;

static char locale[16] = "";
static unsigned long trx_counter = 0;

/* ---------- JNI helpers ---------- */

static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

static jobject call_obj(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    if (obj == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (m == NULL) { failed(env); return NULL; }
    jobject r = (*env)->CallObjectMethod(env, obj, m);
    return failed(env) ? NULL : r;
}

static int call_bool(JNIEnv *env, jobject obj, const char *name) {
    if (obj == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()Z");
    if (m == NULL) { failed(env); return 0; }
    jboolean r = (*env)->CallBooleanMethod(env, obj, m);
    return failed(env) ? 0 : r;
}

static jobject terminal(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/torrovik/cardterminal/hal/AbstractTerminal");
    if (cls == NULL) { failed(env); return NULL; }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/torrovik/cardterminal/hal/AbstractTerminal;");
    if (m == NULL) { failed(env); return NULL; }
    jobject r = (*env)->CallStaticObjectMethod(env, cls, m);
    return failed(env) ? NULL : r;
}

static jobject new_object(JNIEnv *env, const char *class_name) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls == NULL) { failed(env); return NULL; }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (ctor == NULL) { failed(env); return NULL; }
    jobject r = (*env)->NewObject(env, cls, ctor);
    return failed(env) ? NULL : r;
}

static void set_str(JNIEnv *env, jobject obj, const char *setter, const char *value) {
    if (obj == NULL || value == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, setter, "(Ljava/lang/String;)V");
    if (m == NULL) { failed(env); return; }
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->CallVoidMethod(env, obj, m, s);
    failed(env);
    (*env)->DeleteLocalRef(env, s);
}

static void set_error(JNIEnv *env, jobject msg, int code) {
    char buf[16];
    snprintf(buf, sizeof buf, "%d", code);
    set_str(env, msg, "setErrorCode", buf);
}

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) { failed(env); return; }
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void to_hex(const unsigned char *in, int len, char *out) {
    static const char *digits = "0123456789ABCDEF";
    for (int i = 0; i < len; i++) {
        out[2 * i] = digits[in[i] >> 4];
        out[2 * i + 1] = digits[in[i] & 15];
    }
    out[2 * len] = 0;
}

static int from_hex(const char *in, unsigned char *out, int max) {
    int n = 0;
    while (in[0] && in[1] && n < max) {
        unsigned int b;
        if (sscanf(in, "%2x", &b) != 1) break;
        out[n++] = (unsigned char) b;
        in += 2;
    }
    return n;
}

static void sleep_ms(int ms) {
    struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&ts, NULL);
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ---------- BER-TLV ---------- */

/* Finds tag (1 or 2 bytes, e.g. 0x5A or 0x5F24) anywhere in data, descending into constructed
 * objects. Returns the value length and sets *value, or -1. */
static int tlv_find(const unsigned char *data, int len, unsigned int tag, const unsigned char **value) {
    int i = 0;
    while (i < len) {
        if (data[i] == 0x00 || data[i] == 0xFF) { i++; continue; }
        unsigned int t = data[i];
        int constructed = data[i] & 0x20;
        i++;
        if ((t & 0x1F) == 0x1F) {
            while (i < len) {
                t = (t << 8) | data[i];
                if (!(data[i++] & 0x80)) break;
            }
        }
        if (i >= len) return -1;
        int l = data[i++];
        if (l & 0x80) {
            int n = l & 0x7F;
            l = 0;
            while (n-- > 0 && i < len) l = (l << 8) | data[i++];
        }
        if (l < 0 || i + l > len) return -1;
        if (t == tag) { *value = data + i; return l; }
        if (constructed) {
            int r = tlv_find(data + i, l, tag, value);
            if (r >= 0) return r;
        }
        i += l;
    }
    return -1;
}

static void tlv_hex(const unsigned char *data, int len, unsigned int tag, char *out, int max_bytes) {
    const unsigned char *v;
    int l = tlv_find(data, len, tag, &v);
    out[0] = 0;
    if (l > 0) to_hex(v, l > max_bytes ? max_bytes : l, out);
}

static void tlv_text(const unsigned char *data, int len, unsigned int tag, char *out, int max) {
    const unsigned char *v;
    int l = tlv_find(data, len, tag, &v);
    out[0] = 0;
    if (l > 0) {
        if (l >= max) l = max - 1;
        memcpy(out, v, l);
        out[l] = 0;
        while (l > 0 && out[l - 1] == ' ') out[--l] = 0;
    }
}

/* ---------- card reader (HAL) ---------- */

/* Sends one command APDU through BaseCardReader.exchangeAPDU. Returns SW1SW2, or -1. */
static int apdu(JNIEnv *env, jobject reader, int cla, int ins, int p1, int p2,
                const unsigned char *data, int lc, unsigned char *out, int *out_len) {
    *out_len = 0;
    jclass acls = (*env)->FindClass(env, "com/torrovik/common/APDUCommand");
    if (acls == NULL) { failed(env); return -1; }
    jobject cmd = new_object(env, "com/torrovik/common/APDUCommand");
    if (cmd == NULL) return -1;
    jmethodID setB;
#define SETB(n, v) setB = (*env)->GetMethodID(env, acls, n, "(B)V"); (*env)->CallVoidMethod(env, cmd, setB, (jbyte) (v));
    SETB("setCla", cla) SETB("setIns", ins) SETB("setP1", p1) SETB("setP2", p2)
#undef SETB
    jmethodID setI = (*env)->GetMethodID(env, acls, "setLc", "(I)V");
    (*env)->CallVoidMethod(env, cmd, setI, (jint) lc);
    setI = (*env)->GetMethodID(env, acls, "setLe", "(I)V");
    (*env)->CallVoidMethod(env, cmd, setI, (jint) 0);
    if (lc > 0) {
        jbyteArray in = (*env)->NewByteArray(env, 256);
        (*env)->SetByteArrayRegion(env, in, 0, lc, (const jbyte *) data);
        jmethodID setIn = (*env)->GetMethodID(env, acls, "setDataIn", "([B)V");
        (*env)->CallVoidMethod(env, cmd, setIn, in);
    }
    if (failed(env)) return -1;

    jclass rcls = (*env)->GetObjectClass(env, reader);
    jmethodID ex = (*env)->GetMethodID(env, rcls, "exchangeAPDU", "(Lcom/torrovik/common/APDUCommand;)I");
    if (ex == NULL) { failed(env); return -1; }
    (*env)->CallIntMethod(env, reader, ex, cmd);
    if (failed(env)) return -1;

    jint n = (*env)->CallIntMethod(env, cmd, (*env)->GetMethodID(env, acls, "getDataOutLen", "()I"));
    jbyteArray outArr = (*env)->CallObjectMethod(env, cmd, (*env)->GetMethodID(env, acls, "getDataOut", "()[B"));
    jbyte swa = (*env)->CallByteMethod(env, cmd, (*env)->GetMethodID(env, acls, "getSwa", "()B"));
    jbyte swb = (*env)->CallByteMethod(env, cmd, (*env)->GetMethodID(env, acls, "getSwb", "()B"));
    if (failed(env)) return -1;
    if (n > 0 && outArr != NULL) {
        if (n > 256) n = 256;
        (*env)->GetByteArrayRegion(env, outArr, 0, n, (jbyte *) out);
        *out_len = n;
    }
    return ((swa & 0xFF) << 8) | (swb & 0xFF);
}

static void set_pan_from_track2(const char *t2) {
    size_t i = 0, p = 0;
    while (t2[i] && (t2[i] < '0' || t2[i] > '9')) i++;           /* start sentinel */
    while (t2[i] >= '0' && t2[i] <= '9' && p < sizeof card.pan - 1) card.pan[p++] = t2[i++];
    card.pan[p] = 0;
    if (t2[i] == '=' || t2[i] == 'D' || t2[i] == 'd') {
        i++;
        if (strlen(t2 + i) >= 4) { memcpy(card.exp, t2 + i, 4); card.exp[4] = 0; }
    }
    snprintf(card.track2, sizeof card.track2, "%s", t2 + (t2[0] == ';' ? 1 : 0));
    char *end = strchr(card.track2, '?');
    if (end) *end = 0;
}

/* Reads the application of a chip or contactless card: PSE/PPSE, SELECT AID, GET PROCESSING
 * OPTIONS, then the records the AFL names. Returns 0 when a PAN was found. */
static int read_emv_card(JNIEnv *env, jobject reader, int contactless) {
    unsigned char r[260], all[2048];
    int rl, sw, total = 0;
    const char *dir = contactless ? "2PAY.SYS.DDF01" : "1PAY.SYS.DDF01";
    sw = apdu(env, reader, 0x00, 0xA4, 0x04, 0x00, (const unsigned char *) dir, (int) strlen(dir), r, &rl);
    const unsigned char *aid = NULL;
    int aid_len = sw == 0x9000 ? tlv_find(r, rl, 0x4F, &aid) : -1;
    if (sw == 0x9000 && aid_len <= 0) {
        /* contact PSE: the directory is in record 1 of its SFI */
        const unsigned char *sfi;
        if (tlv_find(r, rl, 0x88, &sfi) == 1) {
            unsigned char rec[260];
            int recl;
            if (apdu(env, reader, 0x00, 0xB2, 0x01, (sfi[0] << 3) | 4, NULL, 0, rec, &recl) == 0x9000) {
                memcpy(r, rec, recl);
                rl = recl;
                aid_len = tlv_find(r, rl, 0x4F, &aid);
            }
        }
    }
    unsigned char aid_buf[16];
    if (aid_len > 0 && aid_len <= 16) {
        memcpy(aid_buf, aid, aid_len);
    } else {
        /* no directory: the terminal's own list of applications, tried in turn */
        static const char *known[] = { "A0000000031010", "A0000000041010", "A0000006581010", "A0000000043060",
                                       "A000000333010101", "A0000000651010", "A0000000250000" };
        aid_len = -1;
        for (size_t k = 0; k < sizeof known / sizeof known[0] && aid_len < 0; k++) {
            int n = from_hex(known[k], aid_buf, sizeof aid_buf);
            if (apdu(env, reader, 0x00, 0xA4, 0x04, 0x00, aid_buf, n, r, &rl) == 0x9000) aid_len = n;
        }
        if (aid_len < 0) return -1;
    }
    to_hex(aid_buf, aid_len, card.aid);

    sw = apdu(env, reader, 0x00, 0xA4, 0x04, 0x00, aid_buf, aid_len, r, &rl);
    if (sw != 0x9000) return -1;
    tlv_text(r, rl, 0x50, card.label, sizeof card.label);
    memcpy(all, r, rl);
    total = rl;

    unsigned char gpo[2] = { 0x83, 0x00 };
    sw = apdu(env, reader, 0x80, 0xA8, 0x00, 0x00, gpo, 2, r, &rl);
    if (sw != 0x9000) return -1;
    const unsigned char *afl = NULL;
    int afl_len = 0;
    unsigned char afl_buf[64];
    if (rl >= 2 && r[0] == 0x80) {                                    /* format 1: AIP + AFL */
        to_hex(r + 2, 2, card.aip);
        afl_len = r[1] - 2;
        if (afl_len > (int) sizeof afl_buf) afl_len = sizeof afl_buf;
        memcpy(afl_buf, r + 4, afl_len);
        afl = afl_buf;
    } else {
        tlv_hex(r, rl, 0x82, card.aip, 2);
        const unsigned char *v;
        afl_len = tlv_find(r, rl, 0x94, &v);
        if (afl_len > (int) sizeof afl_buf) afl_len = sizeof afl_buf;
        if (afl_len > 0) { memcpy(afl_buf, v, afl_len); afl = afl_buf; }
        if (total + rl < (int) sizeof all) { memcpy(all + total, r, rl); total += rl; }
    }
    for (int i = 0; afl != NULL && i + 3 < afl_len; i += 4) {
        int sfi = afl[i] >> 3;
        for (int rec = afl[i + 1]; rec <= afl[i + 2]; rec++) {
            if (apdu(env, reader, 0x00, 0xB2, rec, (sfi << 3) | 4, NULL, 0, r, &rl) == 0x9000
                    && total + rl < (int) sizeof all) {
                memcpy(all + total, r, rl);
                total += rl;
            }
        }
    }

    char t2[40];
    tlv_hex(all, total, 0x57, t2, 19);
    if (t2[0]) {
        set_pan_from_track2(t2);
        char *f = strchr(card.track2, 'F');
        if (f) *f = 0;
    }
    char pan[21];
    tlv_hex(all, total, 0x5A, pan, 10);
    if (pan[0]) {
        char *f = strchr(pan, 'F');
        if (f) *f = 0;
        snprintf(card.pan, sizeof card.pan, "%s", pan);
    }
    char exp[7];
    tlv_hex(all, total, 0x5F24, exp, 3);
    if (exp[0]) { memcpy(card.exp, exp, 4); card.exp[4] = 0; }
    tlv_hex(all, total, 0x5F34, card.psn, 1);
    tlv_hex(all, total, 0x5F28, card.country, 2);
    tlv_text(all, total, 0x5F20, card.name, sizeof card.name);
    return card.pan[0] ? 0 : -1;
}

static int read_magnetic(JNIEnv *env, jobject reader) {
    jobject info = new_object(env, "com/torrovik/cardterminal/hal/BaseCardReader$MagneticCardInfo");
    if (info == NULL) return -1;
    jclass rcls = (*env)->GetObjectClass(env, reader);
    jmethodID m = (*env)->GetMethodID(env, rcls, "readMagneticCard",
                                      "(Lcom/torrovik/cardterminal/hal/BaseCardReader$MagneticCardInfo;)V");
    if (m == NULL) { failed(env); return -1; }
    (*env)->CallVoidMethod(env, reader, m, info);
    if (failed(env)) return -1;
    jbyteArray t2 = call_obj(env, info, "getTrack2", "()[B");
    if (t2 == NULL) return -1;
    char buf[64];
    jsize n = (*env)->GetArrayLength(env, t2);
    if (n > (jsize) sizeof buf - 1) n = sizeof buf - 1;
    (*env)->GetByteArrayRegion(env, t2, 0, n, (jbyte *) buf);
    buf[n] = 0;
    set_pan_from_track2(buf);
    jbyteArray t1 = call_obj(env, info, "getTrack1", "()[B");
    if (t1 != NULL) {
        char b1[80];
        jsize n1 = (*env)->GetArrayLength(env, t1);
        if (n1 > (jsize) sizeof b1 - 1) n1 = sizeof b1 - 1;
        (*env)->GetByteArrayRegion(env, t1, 0, n1, (jbyte *) b1);
        b1[n1] = 0;
        char *a = strchr(b1, '^');
        char *b = a ? strchr(a + 1, '^') : NULL;
        if (a && b && b - a - 1 < (long) sizeof card.name) {
            memcpy(card.name, a + 1, b - a - 1);
            card.name[b - a - 1] = 0;
        }
    }
    return card.pan[0] ? 0 : -1;
}

static jobject key_params(JNIEnv *env, const char *type, const unsigned char *data, int len) {
    jclass kt = (*env)->FindClass(env, "com/torrovik/cardterminal/hal/cryptodevice/keymanager/KeyType");
    jclass kp = (*env)->FindClass(env, "com/torrovik/cardterminal/hal/cryptodevice/keymanager/KeyParams");
    if (kt == NULL || kp == NULL) { failed(env); return NULL; }
    jfieldID f = (*env)->GetStaticFieldID(env, kt, type, "Lcom/torrovik/cardterminal/hal/cryptodevice/keymanager/KeyType;");
    if (f == NULL) { failed(env); return NULL; }
    jobject t = (*env)->GetStaticObjectField(env, kt, f);
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    jmethodID ctor = (*env)->GetMethodID(env, kp, "<init>",
            "(Lcom/torrovik/cardterminal/hal/cryptodevice/keymanager/KeyType;[B)V");
    jobject r = (*env)->NewObject(env, kp, ctor, t, arr);
    return failed(env) ? NULL : r;
}

static jobject key_manager(JNIEnv *env) {
    jobject crypto = call_obj(env, terminal(env), "getCryptoDevice",
                              "()Lcom/torrovik/cardterminal/hal/cryptodevice/BaseCryptoDevice;");
    return call_obj(env, crypto, "getKeyManager",
                    "()Lcom/torrovik/cardterminal/hal/cryptodevice/keymanager/BaseKeyManager;");
}

/* Track 2 data encrypted under the data key (DK) the host sent, hex; "" when the key manager
 * refuses. */
static void encrypt_card_data(JNIEnv *env, char *out, size_t size) {
    out[0] = 0;
    unsigned char block[24] = { 0 };
    char data[48];
    snprintf(data, sizeof data, "%s", card.track2[0] ? card.track2 : card.pan);
    for (char *c = data; *c; c++) if (*c == '=') *c = 'D';
    if (strlen(data) % 2) strcat(data, "F");
    int n = from_hex(data, block, 16);
    int len = n <= 8 ? 8 : (n <= 16 ? 16 : 24);
    for (int i = n; i < len; i++) block[i] = 0xFF;
    jobject params = key_params(env, "DK", block, len);
    jobject km = key_manager(env);
    if (params == NULL || km == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, km);
    jmethodID m = (*env)->GetMethodID(env, cls, "encrypt",
            "(Lcom/torrovik/cardterminal/hal/cryptodevice/keymanager/KeyParams;)[B");
    if (m == NULL) { failed(env); return; }
    jbyteArray enc = (*env)->CallObjectMethod(env, km, m, params);
    if (failed(env) || enc == NULL) return;
    jsize el = (*env)->GetArrayLength(env, enc);
    if ((size_t) el * 2 + 1 > size) return;
    unsigned char buf[128];
    if (el > (jsize) sizeof buf) return;
    (*env)->GetByteArrayRegion(env, enc, 0, el, (jbyte *) buf);
    to_hex(buf, el, out);
}

static jobject build_read_card_message(JNIEnv *env, const char *currency, int with_card_data) {
    jobject msg = new_object(env, "com/sdk/common/messages/terminal/ReadCardMessage");
    if (msg == NULL) return NULL;
    size_t l = strlen(card.pan);
    char masked[20];
    snprintf(masked, sizeof masked, "%s", card.pan);
    for (size_t i = 6; l > 10 && i < l - 4; i++) masked[i] = '*';
    set_str(env, msg, "setPan", card.pan);
    set_str(env, msg, "setPanMasked", masked);
    set_str(env, msg, "setExpDate", card.exp[0] ? card.exp : NULL);
    set_str(env, msg, "setEntryMode", card.entry);
    set_str(env, msg, "setCurrency", currency[0] ? currency : NULL);
    if (card.type != CARD_MAG) {
        set_str(env, msg, "setAID", card.aid);
        set_str(env, msg, "setAppLabel", card.label[0] ? card.label : NULL);
        set_str(env, msg, "setAIP", card.aip[0] ? card.aip : NULL);
        set_str(env, msg, "setPanSn", card.psn[0] ? card.psn : NULL);
        set_str(env, msg, "setCountry", card.country[0] ? card.country : NULL);
        set_str(env, msg, "setFormFactor", card.type == CARD_CTLS ? "CTLS" : "ICC");
    }
    set_str(env, msg, "setCardHolderName", card.name[0] ? card.name : NULL);
    if (with_card_data) {
        char enc[128];
        encrypt_card_data(env, enc, sizeof enc);
        set_str(env, msg, "setEncryptedCardData", enc[0] ? enc : NULL);
    }
    set_error(env, msg, 0);
    return msg;
}

/* Waits for a card on the readers allowed, reads it and answers a ReadCardMessage. */
static jobject read_card(JNIEnv *env, long long timeout_ms, int icc, int mag, int ctls,
                         const char *currency, int with_card_data) {
    memset(&card, 0, sizeof card);
    jobject reader = call_obj(env, terminal(env), "getCardReader", "()Lcom/torrovik/cardterminal/hal/BaseCardReader;");
    if (reader == NULL) {
        jobject msg = new_object(env, "com/sdk/common/messages/terminal/ReadCardMessage");
        set_error(env, msg, 5);                                      /* ERROR_PROCESSING */
        return msg;
    }
    jclass rcls = (*env)->GetObjectClass(env, reader);
    jmethodID enable = (*env)->GetMethodID(env, rcls, "enable", "(ZZZ)V");
    if (enable != NULL) (*env)->CallVoidMethod(env, reader, enable, (jboolean) mag, (jboolean) icc, (jboolean) ctls);
    failed(env);

    if (timeout_ms <= 0) timeout_ms = 30000;
    long long end = now_ms() + timeout_ms;
    int rc = -1;
    while (now_ms() < end) {
        if (mag && call_bool(env, reader, "magneticCardSwiped")) {
            card.type = CARD_MAG;
            strcpy(card.entry, "02");
            rc = read_magnetic(env, reader);
            break;
        }
        if (icc && call_bool(env, reader, "cardInserted")) {
            jmethodID reset = (*env)->GetMethodID(env, rcls, "resetICC", "()I");
            if (reset != NULL) (*env)->CallIntMethod(env, reader, reset);
            failed(env);
            card.type = CARD_ICC;
            strcpy(card.entry, "05");
            rc = read_emv_card(env, reader, 0);
            break;
        }
        if (ctls && call_bool(env, reader, "ctlsCardTapped")) {
            card.type = CARD_CTLS;
            strcpy(card.entry, "07");
            rc = read_emv_card(env, reader, 1);
            break;
        }
        sleep_ms(20);
    }
    if (card.type == CARD_NONE) {
        jobject msg = new_object(env, "com/sdk/common/messages/terminal/ReadCardMessage");
        set_error(env, msg, 2002);                                   /* ERROR_USER_TIMEOUT */
        return msg;
    }
    if (rc != 0) {
        card.type = CARD_NONE;
        jobject msg = new_object(env, "com/sdk/common/messages/terminal/ReadCardMessage");
        set_error(env, msg, 38000 + 1);                              /* MODULE_CARD_READER: read failed */
        return msg;
    }
    return build_read_card_message(env, currency, with_card_data);
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_commands_ReadCardCommand_ReadCard(JNIEnv *env, jobject thiz, jobject ctx,
        jlong form, jlong timeout, jstring trxType, jstring amount, jstring amountOth, jstring currency,
        jboolean ic, jboolean magStripe, jboolean ctls, jboolean isEditPan, jstring dk, jlong flow,
        jboolean ignoreMagstripeError, jobjectArray options) {
    char cur[8];
    copy_jstring(env, currency, cur, sizeof cur);
    return read_card(env, timeout, ic, magStripe, ctls, cur, dk != NULL);
}

JNIEXPORT void JNICALL
Java_com_sdk_common_messages_aria_commands_ReadCardCommand_RefreshDisplayData(JNIEnv *env, jobject thiz, jobject ctx,
        jlong form, jlong timeout, jstring amount, jstring currency, jboolean isEditPan, jobjectArray options) {
    /* The read in progress shows its form through the Java UI; nothing is kept here. */
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_commands_RZDLocalReadCardCommand_ReadCard(JNIEnv *env, jobject thiz, jobject ctx,
        jlong fallbackTimeoutMin, jlong timeout, jstring langCode, jstring amountOther, jstring message,
        jstring previousHasError, jboolean receiptWasNotPrinted, jboolean emvSupported, jboolean paypassSupported,
        jboolean paywaveSupported, jstring amount, jlong flag, jboolean readOnlyMessage, jobjectArray options) {
    /* the local (offline) read accepts every reader; the EMV/contactless flags choose the chip ones */
    int chip = emvSupported || receiptWasNotPrinted;
    int contactless = paypassSupported || paywaveSupported;
    return read_card(env, timeout, chip, 1, contactless, "", 0);
}

/* ---------- PIN ---------- */

/* ISO 9564 format 0 block of pin and pan, clear (the pin pad stand-in encrypts it). */
static void pin_block_fallback(const char *pin, const char *pan, char *out) {
    unsigned char p[8], a[8] = { 0 };
    char field[24];
    snprintf(field, sizeof field, "%X%X%.12s", 0, (unsigned) strlen(pin), pin);
    size_t l = strlen(field);
    while (l < 16) field[l++] = 'F';
    field[16] = 0;
    from_hex(field, p, 8);
    size_t pl = strlen(pan);
    if (pl >= 13) {
        char acc[17] = "0000";
        memcpy(acc + 4, pan + pl - 13, 12);
        acc[16] = 0;
        from_hex(acc, a, 8);
    }
    for (int i = 0; i < 8; i++) p[i] ^= a[i];
    to_hex(p, 8, out);
}

/* Runs the HAL's online PIN entry for the card read last. Returns the result code and fills the
 * hex PIN block. */
static int enter_pin(JNIEnv *env, const char *amount, const char *pan, long long timeout_ms, char *pinblock) {
    pinblock[0] = 0;
    jobject crypto = call_obj(env, terminal(env), "getCryptoDevice",
                              "()Lcom/torrovik/cardterminal/hal/cryptodevice/BaseCryptoDevice;");
    jobject handler = call_obj(env, crypto, "getOnlinePinEntryHandler",
            "()Lcom/torrovik/cardterminal/hal/cryptodevice/pinentryhandler/BaseOnlinePinEntryHandler;");
    if (handler == NULL) return 5;
    jclass hcls = (*env)->GetObjectClass(env, handler);
    jmethodID start = (*env)->GetMethodID(env, hcls, "startOnlinePinEntry", "(Ljava/lang/String;[B)I");
    jmethodID entered = (*env)->GetMethodID(env, hcls, "onlinePinEntered", "([B)I");
    if (start == NULL || entered == NULL) { failed(env); return 5; }
    jstring jamount = (*env)->NewStringUTF(env, amount);
    jbyteArray jpan = (*env)->NewByteArray(env, (jsize) strlen(pan));
    (*env)->SetByteArrayRegion(env, jpan, 0, (jsize) strlen(pan), (const jbyte *) pan);
    jint r = (*env)->CallIntMethod(env, handler, start, jamount, jpan);
    if (failed(env) || r != 0) return r == 0 ? 5 : r;

    jbyteArray block = (*env)->NewByteArray(env, 8);
    if (timeout_ms <= 0) timeout_ms = 30000;
    long long end = now_ms() + timeout_ms;
    int result = 2002;                                                /* ONLINE_PIN_RESULT_TIMEOUT */
    while (now_ms() < end) {
        r = (*env)->CallIntMethod(env, handler, entered, block);
        if (failed(env)) { result = 5; break; }
        if (r != -1) { result = r; break; }                          /* -1: still entering */
        sleep_ms(20);
    }
    if (result == 0) {
        unsigned char b[8];
        (*env)->GetByteArrayRegion(env, block, 0, 8, (jbyte *) b);
        to_hex(b, 8, pinblock);
        if (strcmp(pinblock, "0000000000000000") == 0) {
            /* the handler gave the digits instead of a block */
            jobject pin = call_obj(env, handler, "getPin", "()Ljava/lang/String;");
            char digits[16];
            copy_jstring(env, (jstring) pin, digits, sizeof digits);
            if (digits[0]) pin_block_fallback(digits, pan, pinblock);
        }
    }
    return result;
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_commands_EnterPinCommand_EnterPin(JNIEnv *env, jobject thiz, jobject ctx,
        jstring amount, jstring currency, jstring langCode, jstring message, jstring spin, jstring hash) {
    char amt[24], pan[24], block[17];
    copy_jstring(env, amount, amt, sizeof amt);
    copy_jstring(env, hash, pan, sizeof pan);
    if (!pan[0]) snprintf(pan, sizeof pan, "%s", card.pan);
    jobject msg = new_object(env, "com/sdk/common/messages/terminal/EnterPinMessage");
    if (!pan[0]) { set_error(env, msg, 3); return msg; }              /* ERROR_INVALID_ARG: no card */
    int r = enter_pin(env, amt, pan, 30000, block);
    if (r == 0) set_str(env, msg, "setPinblock", block);
    set_error(env, msg, r);
    return msg;
}

/* ---------- EMV transaction ---------- */

static void today(char *date6, char *time6) {
    time_t t = time(NULL);
    struct tm tm;
    gmtime_r(&t, &tm);
    if (date6) strftime(date6, 7, "%y%m%d", &tm);
    if (time6) strftime(time6, 7, "%H%M%S", &tm);
}

static void amount_n12(const char *amount, unsigned char *out6) {
    char digits[13] = "000000000000";
    char clean[24] = "";
    size_t k = 0;
    for (size_t i = 0; amount && amount[i] && k < 12; i++)
        if (amount[i] >= '0' && amount[i] <= '9') clean[k++] = amount[i];
    clean[k] = 0;
    memcpy(digits + 12 - k, clean, k);
    from_hex(digits, out6, 6);
}

/* GENERATE AC with the usual CDOL1 data (amounts, country, TVR, currency, date, type, UN).
 * Fills the AC, CID, ATC and IAD hex strings. Returns SW or -1. */
static int generate_ac(JNIEnv *env, int p1, const char *amount, const char *amount_other, const char *trx_type,
                       const char *arc, char *ac, char *cid, char *atc, char *iad, char *un_hex) {
    jobject reader = call_obj(env, terminal(env), "getCardReader", "()Lcom/torrovik/cardterminal/hal/BaseCardReader;");
    if (reader == NULL) return -1;
    unsigned char d[64];
    int n = 0;
    if (arc != NULL) {                                                /* CDOL2: ARC first */
        d[n++] = arc[0] ? arc[0] : '0';
        d[n++] = arc[0] && arc[1] ? arc[1] : '0';
    }
    amount_n12(amount, d + n); n += 6;
    amount_n12(amount_other, d + n); n += 6;
    d[n++] = 0x06; d[n++] = 0x43;                                     /* terminal country */
    memset(d + n, 0, 5); n += 5;                                      /* TVR */
    d[n++] = 0x06; d[n++] = 0x43;                                     /* currency */
    char date[7];
    today(date, NULL);
    from_hex(date, d + n, 3); n += 3;
    unsigned char type = 0;
    if (trx_type && trx_type[0]) from_hex(strlen(trx_type) >= 2 ? trx_type : "00", &type, 1);
    d[n++] = type;
    unsigned int un = (unsigned int) (now_ms() * 2654435761u) ^ (unsigned int) ++trx_counter;
    d[n++] = un >> 24; d[n++] = un >> 16; d[n++] = un >> 8; d[n++] = un;
    to_hex(d + n - 4, 4, un_hex);

    unsigned char r[260];
    int rl;
    int sw = apdu(env, reader, 0x80, 0xAE, p1, 0x00, d, n, r, &rl);
    ac[0] = cid[0] = atc[0] = iad[0] = 0;
    if (sw != 0x9000) return sw;
    if (rl >= 2 && r[0] == 0x80) {                                    /* format 1 */
        int l = r[1];
        if (l >= 11 && rl >= 2 + l) {
            to_hex(r + 2, 1, cid);
            to_hex(r + 3, 2, atc);
            to_hex(r + 5, 8, ac);
            if (l > 11) to_hex(r + 13, l - 11 > 32 ? 32 : l - 11, iad);
        }
    } else {
        tlv_hex(r, rl, 0x9F27, cid, 1);
        tlv_hex(r, rl, 0x9F36, atc, 2);
        tlv_hex(r, rl, 0x9F26, ac, 8);
        tlv_hex(r, rl, 0x9F10, iad, 32);
    }
    if (atc[0]) snprintf(card.atc, sizeof card.atc, "%s", atc);
    return sw;
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_commands_BeginEmvTransactionCommand_BeginTransaction(JNIEnv *env, jobject thiz,
        jobject ctx, jlong timeout, jstring trxType, jstring amountRequested, jstring amountOther, jstring langCode,
        jstring message, jstring dk) {
    char amt[24], oth[24], type[8], ac[17], cid[3], atc[5], iad[65], un[9], date[7], tm[7];
    copy_jstring(env, amountRequested, amt, sizeof amt);
    copy_jstring(env, amountOther, oth, sizeof oth);
    copy_jstring(env, trxType, type, sizeof type);
    jobject msg = new_object(env, "com/sdk/common/messages/terminal/BeginEmvTransactionMessage");
    if (card.type != CARD_ICC && card.type != CARD_CTLS) {
        set_error(env, msg, 6);                                      /* no chip card read before */
        return msg;
    }
    int sw = generate_ac(env, 0x80, amt, oth, type, NULL, ac, cid, atc, iad, un);   /* ARQC */
    if (sw != 0x9000 || !ac[0]) {
        set_error(env, msg, 38000 + 2);
        return msg;
    }
    today(date, tm);
    set_str(env, msg, "setAC1", ac);
    set_str(env, msg, "setCID1", cid);
    set_str(env, msg, "setATC", atc);
    set_str(env, msg, "setIssuerAppData", iad[0] ? iad : NULL);
    set_str(env, msg, "setRND", un);
    set_str(env, msg, "setTVR", "0000000000");
    set_str(env, msg, "setTSI", "E800");
    set_str(env, msg, "setCVMRes", "1F0302");
    set_str(env, msg, "setTermCaps", "E0F8C8");
    set_str(env, msg, "setTermType", "22");
    set_str(env, msg, "setTermCountry", "0643");
    set_str(env, msg, "setTrxDate", date);
    set_str(env, msg, "setTrxTime", tm);
    set_str(env, msg, "setAmountOther", oth[0] ? oth : NULL);
    /* the cardholder is asked for an online PIN when the card supports cardholder verification
     * (AIP byte 1, bit 5) and there is an amount */
    char block[17];
    unsigned char aip[2] = { 0, 0 };
    from_hex(card.aip, aip, 2);
    if ((aip[0] & 0x10) && strtoll(amt, NULL, 10) > 0 && enter_pin(env, amt, card.pan, timeout, block) == 0)
        set_str(env, msg, "setPinBlock", block);
    set_error(env, msg, 0);
    return msg;
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_commands_CompleteEmvTransactionCommand_CompleteTransaction(JNIEnv *env, jobject thiz,
        jobject ctx, jstring cid2, jstring rc, jstring iad, jstring authCode, jstring scr, jstring dk) {
    char arc[4], ac[17], cid[3], atc[5], iapp[65], un[9];
    copy_jstring(env, rc, arc, sizeof arc);
    jobject msg = new_object(env, "com/sdk/common/messages/terminal/CompleteEmvTransactionMessage");
    if (card.type != CARD_ICC && card.type != CARD_CTLS) {
        set_error(env, msg, 6);
        return msg;
    }
    /* approved by the host ("00") asks the card for a TC, anything else for an AAC */
    int p1 = strcmp(arc, "00") == 0 ? 0x40 : 0x00;
    int sw = generate_ac(env, p1, "0", "0", "00", arc, ac, cid, atc, iapp, un);
    if (sw != 0x9000 || !ac[0]) {
        set_error(env, msg, 38000 + 2);
        return msg;
    }
    set_str(env, msg, "setCID2", cid);
    set_str(env, msg, "setAC2", ac);
    set_str(env, msg, "setIappData", iapp[0] ? iapp : NULL);
    set_str(env, msg, "setTVR", "0000000000");
    set_str(env, msg, "setTSI", "F800");
    set_str(env, msg, "setRc", arc);
    if (scr != NULL) set_str(env, msg, "setScriptRes", "");
    set_error(env, msg, 0);
    return msg;
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_commands_BeginOfflineTrxCommand_BeginOfflineTransaction(JNIEnv *env, jobject thiz,
        jobject ctx, jlong timeout, jstring trxType, jstring amountRequested, jstring langCode, jstring dk) {
    char amt[24], type[8], ac[17], cid[3], atc[5], iad[65], un[9], date[7];
    copy_jstring(env, amountRequested, amt, sizeof amt);
    copy_jstring(env, trxType, type, sizeof type);
    jobject msg = new_object(env, "com/sdk/common/messages/terminal/BeginOfflineTrxMessage");
    if (card.type == CARD_MAG || card.type == CARD_NONE) {
        /* a magnetic card has no cryptogram: the offline record carries the date only */
        today(date, NULL);
        set_str(env, msg, "setTrxDate", date);
        set_str(env, msg, "setRC", card.type == CARD_NONE ? "05" : "00");
        set_error(env, msg, card.type == CARD_NONE ? 6 : 0);
        return msg;
    }
    int sw = generate_ac(env, 0x40, amt, "0", type, NULL, ac, cid, atc, iad, un);  /* TC asked offline */
    if (sw != 0x9000 || !ac[0]) {
        set_error(env, msg, 38000 + 2);
        return msg;
    }
    today(date, NULL);
    set_str(env, msg, "setAC1", ac);
    set_str(env, msg, "setCID1", cid);
    set_str(env, msg, "setATC", atc);
    set_str(env, msg, "setIssuerAppData", iad[0] ? iad : NULL);
    set_str(env, msg, "setRND", un);
    set_str(env, msg, "setTrxDate", date);
    set_str(env, msg, "setTVR", "0000000000");
    set_str(env, msg, "setTSI", "E800");
    set_str(env, msg, "setCVMRes", "1F0302");
    /* the card approves offline with a TC (CID 40), declines with an AAC (00) */
    set_str(env, msg, "setRC", (strtol(cid, NULL, 16) & 0xC0) == 0x40 ? "00" : "05");
    set_error(env, msg, 0);
    return msg;
}

/* ---------- resources and amounts ---------- */

static void reload_locale(JNIEnv *env, jobject ctx) {
    static const char *stores[] = { "prefs/PreferenceStore", "preferences/PreferenceStore", "app/prefs/PreferenceStore" };
    for (size_t i = 0; i < sizeof stores / sizeof stores[0]; i++) {
        jclass cls = (*env)->FindClass(env, stores[i]);
        if (cls == NULL) { failed(env); continue; }
        jmethodID get = (*env)->GetStaticMethodID(env, cls, "get", "(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;");
        if (get == NULL) { failed(env); continue; }
        jstring key = (*env)->NewStringUTF(env, "LOCALE_PREFIX");
        jstring v = (*env)->CallStaticObjectMethod(env, cls, get, ctx, key);
        if (failed(env)) continue;
        copy_jstring(env, v, locale, sizeof locale);
        return;
    }
}

/* Locales that write amounts with a decimal comma. */
static char decimal_separator(void) {
    static const char *comma[] = { "ru", "uk", "be", "kk", "de", "fr", "it", "es", "pl", "cs", "ro", "lv", "lt", "et" };
    for (size_t i = 0; i < sizeof comma / sizeof comma[0]; i++)
        if (strncmp(locale, comma[i], 2) == 0) return ',';
    return '.';
}

JNIEXPORT void JNICALL
Java_com_sdk_common_messages_aria_commands_CheckFilesCommand_ReloadResources(JNIEnv *env, jobject thiz, jobject ctx) {
    reload_locale(env, ctx);
}

JNIEXPORT void JNICALL
Java_com_sdk_common_messages_aria_commands_SetLocaleCommand_ReloadResources(JNIEnv *env, jobject thiz, jobject ctx) {
    reload_locale(env, ctx);
}

JNIEXPORT void JNICALL
Java_com_sdk_common_logics_common_init_BaseInitLogic_InitNative(JNIEnv *env, jclass cls, jobject ctx) {
    memset(&card, 0, sizeof card);
    trx_counter = 0;
    reload_locale(env, ctx);
}

JNIEXPORT void JNICALL
Java_com_sdk_common_messages_terminal_InitMessage_CreateInitMessage(JNIEnv *env, jclass cls) {
    /* a new init starts a new transaction: the card of the last one is forgotten */
    memset(&card, 0, sizeof card);
}

JNIEXPORT jchar JNICALL
Java_com_sdk_common_utils_FormatAmount_GetDecimalAmountSeparator(JNIEnv *env, jclass cls, jobject ctx) {
    return (jchar) decimal_separator();
}

/* "12345" with 2 decimals gives "123.45" (or "123,45"); "5" gives "0.05". */
JNIEXPORT jstring JNICALL
Java_com_sdk_common_utils_FormatAmount_ConvertStringToPrintableAmount(JNIEnv *env, jclass cls, jobject ctx,
        jstring value, jint size) {
    char in[64], digits[64], out[80];
    copy_jstring(env, value, in, sizeof in);
    size_t k = 0;
    for (size_t i = 0; in[i] && k < sizeof digits - 1; i++)
        if (in[i] >= '0' && in[i] <= '9') digits[k++] = in[i];
    digits[k] = 0;
    if (size < 0) size = 0;
    if (size > 20) size = 20;
    while (k < (size_t) size + 1) {                                  /* pad to at least 0.xx */
        memmove(digits + 1, digits, k + 1);
        digits[0] = '0';
        k++;
    }
    size_t lead = 0;
    while (lead < k - size - 1 && digits[lead] == '0') lead++;       /* drop leading zeros */
    size_t int_len = k - size - lead;
    memcpy(out, digits + lead, int_len);
    size_t o = int_len;
    if (size > 0) {
        out[o++] = decimal_separator();
        memcpy(out + o, digits + k - size, size);
        o += size;
    }
    out[o] = 0;
    return (*env)->NewStringUTF(env, out);
}

/* ---------- loaders (the same core behind another entry) ---------- */

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_loader_ReadCardLoader_f(JNIEnv *env, jobject thiz, jobject ctx, jlong screenId,
        jlong timeout, jstring emvTrxType, jstring amount, jstring amountOther, jstring currency, jboolean canICC,
        jboolean canMagstripe, jboolean canCTLS, jboolean canManual, jstring keyDK, jboolean isOffline,
        jboolean ignoreMagstripeError, jobjectArray options) {
    char cur[8];
    copy_jstring(env, currency, cur, sizeof cur);
    jobject msg = read_card(env, timeout, canICC, canMagstripe, canCTLS, cur, keyDK != NULL);
    jobject holder = new_object(env, "com/sdk/common/messages/terminal/tap2phone/ReadCardMessageHolder");
    if (holder == NULL) return NULL;
    jclass hcls = (*env)->GetObjectClass(env, holder);
    jfieldID f = (*env)->GetFieldID(env, hcls, "message", "Lcom/sdk/common/messages/terminal/ReadCardMessage;");
    if (f != NULL) (*env)->SetObjectField(env, holder, f, msg);
    failed(env);
    return holder;
}

static jobject wrap_result(JNIEnv *env, const char *holder_class, const char *msg_sig, jobject msg) {
    jobject holder = new_object(env, holder_class);
    if (holder == NULL) return NULL;
    jclass hcls = (*env)->GetObjectClass(env, holder);
    jmethodID set = (*env)->GetMethodID(env, hcls, "setMessage", msg_sig);
    if (set != NULL) (*env)->CallVoidMethod(env, holder, set, msg);
    failed(env);
    return holder;
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_loader_BeginEmvTransactionLoader_b(JNIEnv *env, jobject thiz, jobject ctx,
        jlong timeout, jstring emvTrxType, jstring amount, jstring amountOther, jstring currency, jstring spin) {
    jobject msg = Java_com_sdk_common_messages_aria_commands_BeginEmvTransactionCommand_BeginTransaction(
            env, thiz, ctx, timeout, emvTrxType, amount, amountOther, currency, spin, NULL);
    return wrap_result(env, "com/sdk/common/messages/terminal/tap2phone/BeginEmvTransactionResult",
                       "(Lcom/sdk/common/messages/terminal/BeginEmvTransactionMessage;)V", msg);
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_loader_CompleteEmvTransactionLoader_c(JNIEnv *env, jobject thiz, jobject ctx,
        jstring cid2, jstring rc, jstring iad, jstring authCode, jstring scr) {
    jobject msg = Java_com_sdk_common_messages_aria_commands_CompleteEmvTransactionCommand_CompleteTransaction(
            env, thiz, ctx, cid2, rc, iad, authCode, scr, NULL);
    return wrap_result(env, "com/sdk/common/messages/terminal/tap2phone/CompleteEmvTransactionResult",
                       "(Lcom/sdk/common/messages/terminal/CompleteEmvTransactionMessage;)V", msg);
}

/* The display text of a PIN / message screen: the message with the amount and the masked card. */
JNIEXPORT jobject JNICALL
Java_com_sdk_common_messages_aria_loader_MessageDisplayLoader_e(JNIEnv *env, jobject thiz, jobject ctx,
        jstring amount, jstring currency, jstring langCode, jstring message, jstring spin, jstring pan) {
    char amt[24], cur[8], text[128], p[24], shown[256];
    copy_jstring(env, amount, amt, sizeof amt);
    copy_jstring(env, currency, cur, sizeof cur);
    copy_jstring(env, message, text, sizeof text);
    copy_jstring(env, pan, p, sizeof p);
    jstring printable = Java_com_sdk_common_utils_FormatAmount_ConvertStringToPrintableAmount(env, NULL, ctx, amount, 2);
    char pa[40];
    copy_jstring(env, printable, pa, sizeof pa);
    size_t l = strlen(p);
    const char *last4 = l >= 4 ? p + l - 4 : p;
    snprintf(shown, sizeof shown, "%s%s%s %s%s%s", text, text[0] ? " " : "", amt[0] ? pa : "", cur,
             l ? " **** " : "", l ? last4 : "");
    jobject holder = new_object(env, "com/sdk/common/messages/terminal/tap2phone/MessageDisplayResult");
    set_str(env, holder, "setMessage", shown);
    return holder;
}

JNIEXPORT void JNICALL
Java_com_sdk_common_messages_aria_loader_ContextReleaseLoader_d(JNIEnv *env, jobject thiz, jobject ctx) {
    memset(&card, 0, sizeof card);
}
