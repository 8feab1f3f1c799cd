/*
 * Stand-in for the terminal maker's libbw_printer_collecter (behind com.tormerix.print.DataCollecter):
 * turns text and bitmaps into printer rows of 48 bytes (384 dots, most significant bit = leftmost
 * dot). The maker's fonts are not here: each character byte is drawn as a cell 8 dots wide and 16
 * rows high (times zoom) whose middle eight rows show the bits of the byte, so the rows follow the
 * text one to one. Lines wrap at 48 / zoom characters; align 0 left, 1 centre, 2 right; linespace
 * blank rows follow every line (none after the last line in the NoFeed variant).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BYTES_PER_LINE 48
#define CELL_ROWS 16

static jbyteArray text_rows(JNIEnv *env, jbyteArray data, jint length, jint linespace, jint align, jint zoom, int feedLast)
{
    if (data == NULL || length < 0) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    if (length > n) {
        length = n;
    }
    if (zoom < 1) {
        zoom = 1;
    }
    if (zoom > 4) {
        zoom = 4;
    }
    if (linespace < 0) {
        linespace = 0;
    }
    jbyte *text = (*env)->GetByteArrayElements(env, data, NULL);
    int perLine = BYTES_PER_LINE / zoom;
    int lines = length == 0 ? 1 : (length + perLine - 1) / perLine;
    int rowsPerLine = CELL_ROWS * zoom;
    int total = lines * rowsPerLine + (lines - 1 + (feedLast ? 1 : 0)) * linespace;
    unsigned char *out = calloc((size_t) total * BYTES_PER_LINE, 1);
    int row = 0;
    for (int l = 0; l < lines; l++) {
        int start = l * perLine;
        int count = length - start < perLine ? length - start : perLine;
        if (count < 0) {
            count = 0;
        }
        int width = count * zoom;
        int offset = 0;
        if (align == 1) {
            offset = (BYTES_PER_LINE - width) / 2;
        } else if (align == 2) {
            offset = BYTES_PER_LINE - width;
        }
        for (int r = 0; r < rowsPerLine; r++) {
            int cellRow = r / zoom;
            unsigned char *line = out + (size_t) (row + r) * BYTES_PER_LINE;
            for (int c = 0; c < count; c++) {
                unsigned char ch = (unsigned char) text[start + c];
                unsigned char bits = 0;
                if (cellRow >= 4 && cellRow < 12) {
                    bits = (ch >> (11 - cellRow)) & 1 ? 0xFF : 0x81;
                } else if (cellRow == 3 || cellRow == 12) {
                    bits = 0xFF;
                }
                for (int z = 0; z < zoom; z++) {
                    line[offset + c * zoom + z] = bits;
                }
            }
        }
        row += rowsPerLine;
        if (l < lines - 1 || feedLast) {
            row += linespace;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, text, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, total * BYTES_PER_LINE);
    (*env)->SetByteArrayRegion(env, result, 0, total * BYTES_PER_LINE, (const jbyte *) out);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetPrintData(JNIEnv *env, jclass cls,
        jint format, jbyteArray data, jint length, jint linespace, jint align, jint zoom)
{
    return text_rows(env, data, length, linespace, align, zoom, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetPrintDataByFontType(JNIEnv *env, jclass cls,
        jint format, jbyteArray data, jint length, jint linespace, jint align, jint zoom, jint fontType)
{
    return text_rows(env, data, length, linespace, align, zoom, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetPrintDataByFontTypeNoFeed(JNIEnv *env, jclass cls,
        jint format, jbyteArray data, jint length, jint linespace, jint align, jint zoom, jint fontType)
{
    return text_rows(env, data, length, linespace, align, zoom, 0);
}

/* Rows of the bitmap (dark pixel = dot), left aligned, then line_space blank rows. */
JNIEXPORT jbyteArray JNICALL Java_com_tormerix_print_DataCollecter_GetBitmapPrintData(JNIEnv *env, jclass cls,
        jobject bitmap, jint line_space, jint format)
{
    if (bitmap == NULL) {
        return NULL;
    }
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID getPixel = (*env)->GetMethodID(env, bc, "getPixel", "(II)I");
    if (getWidth == NULL || getHeight == NULL || getPixel == NULL) {
        return NULL;
    }
    int w = (*env)->CallIntMethod(env, bitmap, getWidth);
    int h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (line_space < 0) {
        line_space = 0;
    }
    int total = h + line_space;
    unsigned char *out = calloc((size_t) total * BYTES_PER_LINE, 1);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w && x < BYTES_PER_LINE * 8; x++) {
            int c = (*env)->CallIntMethod(env, bitmap, getPixel, x, y);
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff, a = (c >> 24) & 0xff;
            int lum = (r * 299 + g * 587 + b * 114) / 1000;
            if (a > 127 && lum < 128) {
                out[(size_t) y * BYTES_PER_LINE + x / 8] |= (unsigned char) (0x80 >> (x % 8));
            }
        }
    }
    jbyteArray result = (*env)->NewByteArray(env, total * BYTES_PER_LINE);
    (*env)->SetByteArrayRegion(env, result, 0, total * BYTES_PER_LINE, (const jbyte *) out);
    free(out);
    return result;
}
