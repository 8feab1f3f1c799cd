/*
 * Stand-in for libnative5.so, the program's own native host client and secure channel (not in the
 * tree). JNI functions of:
 *   com.torrovik.common.NativeChannel       b(): 16 random bytes (salt, challenge, key material)
 *                                           c(sort, key): records a security status bit
 *   com.sdk.common.services.aria.NativeRemoteClient
 *                                           g(simType, message): records a security status bit
 * Status bits are kept per sort (0..63) OR-ed together in native5_status, for the host client
 * functions of NativeRemoteClient (request/postRequest/closeSession) to report.
 *   com.sdk.common.services.aria.NativeRemoteClient
 *                                           c(): request, POSTs the JSON body to <server address>/<api>
 *                                                and answers RemoteResult(httpCode, curlCode, body)
 *                                           d(): postRequest, GETs <server address>/<api> into a file,
 *                                                written through com.torrovik.cardterminal.hal.SecureVault
 *                                           e(): closeSession (each exchange closes its connection)
 * The host client speaks plain HTTP/1.0 over a socket, so it reaches a host on this machine; other
 * schemes answer curl code 1 (unsupported protocol), a refused connection 7, a timeout 28, as curl
 * would.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define NATIVE5_SORTS 64

unsigned char native5_status[NATIVE5_SORTS];

static void native5_record(jint sort, jbyte bits) {
    if (sort >= 0 && sort < NATIVE5_SORTS) {
        native5_status[sort] |= (unsigned char) bits;
    }
}

static void native5_random(unsigned char *out, size_t len) {
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got = 0;
    if (f != NULL) {
        got = fread(out, 1, len, f);
        fclose(f);
    }
    if (got != len) {
        srand((unsigned) time(NULL) ^ (unsigned) (size_t) out);
        for (size_t i = got; i < len; i++) out[i] = (unsigned char) (rand() & 0xFF);
    }
}

JNIEXPORT jbyteArray JNICALL Java_com_torrovik_common_NativeChannel_b(JNIEnv *env, jobject self) {
    unsigned char buf[16];
    native5_random(buf, sizeof buf);
    jbyteArray out = (*env)->NewByteArray(env, (jsize) sizeof buf);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) sizeof buf, (const jbyte *) buf);
    }
    memset(buf, 0, sizeof buf);
    return out;
}

JNIEXPORT void JNICALL Java_com_torrovik_common_NativeChannel_c(JNIEnv *env, jobject self, jint sort, jbyte key) {
    native5_record(sort, key);
}

JNIEXPORT void JNICALL Java_com_sdk_common_services_aria_NativeRemoteClient_g(JNIEnv *env, jobject self, jint simType, jbyte message) {
    native5_record(simType, message);
}

#define CURLE_OK 0
#define CURLE_UNSUPPORTED_PROTOCOL 1
#define CURLE_URL_MALFORMAT 3
#define CURLE_COULDNT_RESOLVE_HOST 6
#define CURLE_COULDNT_CONNECT 7
#define CURLE_WRITE_ERROR 23
#define CURLE_OPERATION_TIMEDOUT 28
#define CURLE_GOT_NOTHING 52
#define CURLE_RECV_ERROR 56
#define CURL_MAX_WRITE_SIZE 16384

struct response {
    int http_code;
    char *body;
    size_t body_len;
};

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static char *dup_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* "http://host:port/base" + "api" -> host, port, path. Returns a curl code. */
static int split_url(const char *base, const char *api, char *host, size_t hsize, char *port, size_t psize,
                     char *path, size_t pathsize) {
    const char *p = strstr(base, "://");
    if (p == NULL) return CURLE_URL_MALFORMAT;
    if (!(p - base == 4 && strncmp(base, "http", 4) == 0)) return CURLE_UNSUPPORTED_PROTOCOL;
    p += 3;
    const char *slash = strchr(p, '/');
    size_t hostport = slash ? (size_t) (slash - p) : strlen(p);
    char hp[256];
    if (hostport == 0 || hostport >= sizeof hp) return CURLE_URL_MALFORMAT;
    memcpy(hp, p, hostport);
    hp[hostport] = 0;
    char *colon = strrchr(hp, ':');
    if (colon) {
        *colon = 0;
        snprintf(port, psize, "%s", colon + 1);
    } else {
        snprintf(port, psize, "80");
    }
    snprintf(host, hsize, "%s", hp);
    const char *base_path = slash ? slash : "/";
    size_t bl = strlen(base_path);
    int need_slash = bl == 0 || base_path[bl - 1] != '/';
    snprintf(path, pathsize, "%s%s%s", base_path, need_slash && api[0] != '/' ? "/" : "", api[0] == '/' && !need_slash ? api + 1 : api);
    return CURLE_OK;
}

static int connect_to(const char *host, const char *port, int *fd_out) {
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0 || res == NULL) return CURLE_COULDNT_RESOLVE_HOST;
    int code = CURLE_COULDNT_CONNECT;
    for (struct addrinfo *a = res; a != NULL; a = a->ai_next) {
        int fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        struct timeval tv = { 60, 0 };
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) {
            *fd_out = fd;
            code = CURLE_OK;
            break;
        }
        code = (errno == ETIMEDOUT || errno == EINPROGRESS) ? CURLE_OPERATION_TIMEDOUT : CURLE_COULDNT_CONNECT;
        close(fd);
    }
    freeaddrinfo(res);
    return code;
}

static int send_all(int fd, const char *data, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, data, len, 0);
        if (n <= 0) return -1;
        data += n;
        len -= (size_t) n;
    }
    return 0;
}

/* One HTTP/1.0 exchange; the server closes the connection after its answer. */
static int http_exchange(const char *method, const char *base, const char *api, const char *body,
                         struct response *out) {
    char host[256], port[16], path[2048];
    memset(out, 0, sizeof *out);
    int code = split_url(base, api, host, sizeof host, port, sizeof port, path, sizeof path);
    if (code != CURLE_OK) return code;
    int fd;
    code = connect_to(host, port, &fd);
    if (code != CURLE_OK) return code;

    size_t blen = body ? strlen(body) : 0;
    char head[2600];
    int hl = snprintf(head, sizeof head,
                      "%s %s HTTP/1.0\r\nHost: %s:%s\r\nAccept: */*\r\nConnection: close\r\n"
                      "Content-Type: application/json; charset=UTF-8\r\nContent-Length: %zu\r\n\r\n",
                      method, path, host, port, blen);
    if (hl <= 0 || (size_t) hl >= sizeof head || send_all(fd, head, (size_t) hl) != 0
            || (blen > 0 && send_all(fd, body, blen) != 0)) {
        close(fd);
        return CURLE_COULDNT_CONNECT;
    }

    size_t cap = 8192, len = 0;
    char *buf = malloc(cap);
    for (;;) {
        if (len + 4096 > cap) {
            cap *= 2;
            buf = realloc(buf, cap);
        }
        ssize_t n = recv(fd, buf + len, cap - len - 1, 0);
        if (n == 0) break;
        if (n < 0) {
            int timed_out = errno == EAGAIN || errno == EWOULDBLOCK;
            free(buf);
            close(fd);
            return timed_out ? CURLE_OPERATION_TIMEDOUT : CURLE_RECV_ERROR;
        }
        len += (size_t) n;
    }
    close(fd);
    buf[len] = 0;
    if (len == 0) {
        free(buf);
        return CURLE_GOT_NOTHING;
    }
    int major, minor, status;
    if (sscanf(buf, "HTTP/%d.%d %d", &major, &minor, &status) != 3) {
        free(buf);
        return CURLE_RECV_ERROR;
    }
    char *sep = strstr(buf, "\r\n\r\n");
    size_t start = sep ? (size_t) (sep - buf) + 4 : len;
    out->http_code = status;
    out->body_len = len - start;
    out->body = malloc(out->body_len + 1);
    memcpy(out->body, buf + start, out->body_len);
    out->body[out->body_len] = 0;
    free(buf);
    return CURLE_OK;
}

JNIEXPORT jobject JNICALL
Java_com_sdk_common_services_aria_NativeRemoteClient_c(JNIEnv *env, jobject thiz, jstring serverAddress,
        jstring clientInfo, jstring urlQuery, jint port, jobject ctx) {
    char base[1024], api[1024];
    copy_jstring(env, serverAddress, base, sizeof base);
    copy_jstring(env, clientInfo, api, sizeof api);
    char *body = dup_jstring(env, urlQuery);
    struct response r;
    int curl = http_exchange("POST", base, api, body, &r);
    free(body);

    jclass cls = (*env)->FindClass(env, "com/sdk/common/services/aria/RemoteResult");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IILjava/lang/String;)V");
    if (ctor == NULL) return NULL;
    jstring jbody = NULL;
    if (curl == CURLE_OK && r.body != NULL) jbody = (*env)->NewStringUTF(env, r.body);
    jobject result = (*env)->NewObject(env, cls, ctor, (jint) r.http_code, (jint) curl, jbody);
    free(r.body);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_sdk_common_services_aria_NativeRemoteClient_d(JNIEnv *env, jobject thiz, jstring serverAddress,
        jstring id, jstring pathParams, jint port, jobject ctx) {
    char base[1024], api[2048];
    copy_jstring(env, serverAddress, base, sizeof base);
    copy_jstring(env, id, api, sizeof api);
    struct response r;
    int curl = http_exchange("GET", base, api, NULL, &r);
    if (curl != CURLE_OK || r.http_code != 200) {
        free(r.body);
        return JNI_FALSE;
    }
    /* the body goes to the file through the app's SecureVault, chunk by chunk as curl hands it over: stored as
       the keystore rules say (through the keystore cipher unless KeystoreEncrypter.notEncryptFiles names it) */
    jclass vaultClass = (*env)->FindClass(env, "com/torrovik/cardterminal/hal/SecureVault");
    if (vaultClass == NULL) {
        free(r.body);
        return JNI_FALSE;
    }
    jobject vault = (*env)->CallStaticObjectMethod(env, vaultClass, (*env)->GetStaticMethodID(env, vaultClass,
            "create", "()Lcom/torrovik/cardterminal/hal/SecureVault;"));
    jmethodID write = (*env)->GetMethodID(env, vaultClass, "getAssetLength", "([B)J");
    (*env)->CallVoidMethod(env, vault, (*env)->GetMethodID(env, vaultClass, "saveAsset", "(Ljava/lang/String;)V"),
            pathParams);
    int ok = !(*env)->ExceptionCheck(env);
    for (size_t at = 0; ok && at < r.body_len; at += CURL_MAX_WRITE_SIZE) {
        jsize n = (jsize) (r.body_len - at < CURL_MAX_WRITE_SIZE ? r.body_len - at : CURL_MAX_WRITE_SIZE);
        jbyteArray chunk = (*env)->NewByteArray(env, n);
        (*env)->SetByteArrayRegion(env, chunk, 0, n, (const jbyte *) (r.body + at));
        ok = (*env)->CallLongMethod(env, vault, write, chunk) == n && !(*env)->ExceptionCheck(env);
        (*env)->DeleteLocalRef(env, chunk);
    }
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, vault, (*env)->GetMethodID(env, vaultClass, "clearAssets", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ok = 0;
    }
    free(r.body);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_sdk_common_services_aria_NativeRemoteClient_e(JNIEnv *env, jobject thiz) {
    /* every exchange closes its own connection, so there is no session left to close */
}
