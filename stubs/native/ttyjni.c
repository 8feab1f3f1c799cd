/*
 * Stand-in for the terminal maker's libttyjni (behind com.cydaza.tty.TtyDevice): the same TTY
 * operations done with POSIX open/termios/select/read/write on the named device file. The open
 * flags are the Linux values the Java class defines (O_RDONLY 0, O_WRONLY 1, O_RDWR 2, O_NOCTTY
 * 0400 octal, O_NONBLOCK 04000, O_APPEND 02000); a device that is not there gives -1. A read in
 * non-blocking mode returns 0 at once when nothing is waiting.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/select.h>
#include <poll.h>

static int last_fd = -1;

static speed_t baud(int speed)
{
    switch (speed) {
        case 0: return B0;
        case 1200: return B1200;
        case 2400: return B2400;
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return (speed_t) -1;
    }
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyOpen(JNIEnv *env, jclass cls, jstring name, jint flags)
{
    if (name == NULL) return -1;
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    if (path == NULL) return -1;
    int f = flags & 3;
    if (flags & 1024) f |= O_NOCTTY;
    if (flags & 16384) f |= O_NONBLOCK;
    if (flags & 8192) f |= O_APPEND;
    int fd = open(path, f);
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (fd >= 0) last_fd = fd;
    return fd < 0 ? -1 : fd;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyClose(JNIEnv *env, jclass cls, jint fd)
{
    if (fd < 0) return -1;
    if (fd == last_fd) last_fd = -1;
    return close(fd) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyInit(JNIEnv *env, jclass cls, jint fd, jint speed,
        jint databits, jint stopbit, jint parity, jint vmin, jint vtime, jboolean rtscts)
{
    struct termios t;
    speed_t b = baud(speed);
    if (fd < 0 || b == (speed_t) -1 || tcgetattr(fd, &t) != 0) return -1;
    cfmakeraw(&t);
    cfsetispeed(&t, b);
    cfsetospeed(&t, b);
    t.c_cflag &= ~CSIZE;
    t.c_cflag |= databits == 5 ? CS5 : databits == 6 ? CS6 : databits == 7 ? CS7 : CS8;
    if (stopbit == 2) t.c_cflag |= CSTOPB; else t.c_cflag &= ~CSTOPB;
    t.c_cflag &= ~(PARENB | PARODD);
    if (parity == 1) t.c_cflag |= PARENB;
    if (parity == 2) t.c_cflag |= PARENB | PARODD;
#ifdef CRTSCTS
    if (rtscts) t.c_cflag |= CRTSCTS; else t.c_cflag &= ~CRTSCTS;
#endif
    t.c_cflag |= CLOCAL | CREAD;
    t.c_cc[VMIN] = (cc_t) vmin;
    t.c_cc[VTIME] = (cc_t) vtime;
    return tcsetattr(fd, TCSANOW, &t) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyUsbInit(JNIEnv *env, jclass cls, jint fd, jint vmin, jint vtime)
{
    struct termios t;
    if (fd < 0 || tcgetattr(fd, &t) != 0) return -1;
    cfmakeraw(&t);
    t.c_cc[VMIN] = (cc_t) vmin;
    t.c_cc[VTIME] = (cc_t) vtime;
    return tcsetattr(fd, TCSANOW, &t) == 0 ? 0 : -1;
}

/* a non-blocking read returns 0 at once when no data is waiting */
static jint do_read(JNIEnv *env, jint fd, jboolean block, jbyteArray buf, jint off, jint len)
{
    if (fd < 0 || buf == NULL || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, buf)) return -1;
    if (!block) {
        struct pollfd p = {fd, POLLIN, 0};
        int r = poll(&p, 1, 0);
        if (r < 0) return -1;
        if (r == 0) return 0;
    }
    jbyte *tmp = malloc((size_t) len + 1);
    ssize_t n = read(fd, tmp, (size_t) len);
    if (n > 0) (*env)->SetByteArrayRegion(env, buf, off, (jsize) n, tmp);
    free(tmp);
    return n < 0 ? -1 : (jint) n;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyRead(JNIEnv *env, jclass cls, jint fd, jboolean block,
        jbyteArray buf, jint off, jint len)
{
    return do_read(env, fd, block, buf, off, len);
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyReadBlock(JNIEnv *env, jclass cls, jint fd, jboolean block,
        jbyteArray buf, jint off, jint len)
{
    return do_read(env, fd, JNI_TRUE, buf, off, len);
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyWrite(JNIEnv *env, jclass cls, jint fd, jbyteArray buf,
        jint off, jint len)
{
    if (fd < 0 || buf == NULL || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, buf)) return -1;
    jbyte *tmp = malloc((size_t) len + 1);
    (*env)->GetByteArrayRegion(env, buf, off, len, tmp);
    ssize_t n = write(fd, tmp, (size_t) len);
    free(tmp);
    return n < 0 ? -1 : (jint) n;
}

/* waits for data on the device opened last: 1 ready, 0 timeout, -1 error */
JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtySelectTimeout(JNIEnv *env, jclass cls, jint s, jint ms)
{
    if (last_fd < 0) return -1;
    fd_set set;
    FD_ZERO(&set);
    FD_SET(last_fd, &set);
    struct timeval tv = {s, (long) ms * 1000};
    int r = select(last_fd + 1, &set, NULL, NULL, &tv);
    return r < 0 ? -1 : r;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtySelect(JNIEnv *env, jclass cls, jint s)
{
    return Java_com_cydaza_tty_TtyDevice_nativeTtySelectTimeout(env, cls, s, 0);
}
