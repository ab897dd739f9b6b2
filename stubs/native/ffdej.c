/* Stand-in for libffdej.so (com.alravex.ffde.AudioFileDecoder): opens a WAV (16-bit PCM) or an MP3
 * (through Debian's libmpg123) and reads it as 16-bit interleaved PCM. openMediaFile answers 1 on
 * success; reads answer -1 at the end; positions are milliseconds, as FfmpegDecoder passes them. */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <mpg123.h>

typedef struct {
    FILE *wav;
    mpg123_handle *mp3;
    long rate, dataStart, dataLen, pos; /* WAV: bytes; MP3: frames */
    int channels;
    long lengthMs;
} Ctx;

#define C(h) ((Ctx *)(intptr_t)(h))

static unsigned rd(const unsigned char *p, int n) {
    unsigned v = 0;
    while (n--) v = v << 8 | p[n];
    return v;
}

static void release(Ctx *c) {
    if (c->wav) fclose(c->wav);
    if (c->mp3) mpg123_delete(c->mp3);
    memset(c, 0, sizeof(*c));
}

static int open_wav(Ctx *c, const char *path) {
    FILE *f = fopen(path, "rb");
    unsigned char h[12], ch[8], fmt[16];
    if (!f) return 0;
    int fmtOk = 0;
    if (fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        while (fread(ch, 1, 8, f) == 8) {
            long len = rd(ch + 4, 4);
            if (!memcmp(ch, "fmt ", 4) && len >= 16 && fread(fmt, 1, 16, f) == 16) {
                int tag = rd(fmt, 2);
                fmtOk = (tag == 1 || tag == 0xFFFE) && rd(fmt + 14, 2) == 16;
                c->channels = rd(fmt + 2, 2);
                c->rate = rd(fmt + 4, 4);
                fseek(f, len - 16 + (len & 1), SEEK_CUR);
            } else if (!memcmp(ch, "data", 4) && fmtOk && c->channels > 0 && c->rate > 0) {
                c->wav = f;
                c->dataStart = ftell(f);
                fseek(f, 0, SEEK_END);
                long avail = ftell(f) - c->dataStart;
                c->dataLen = len < avail ? len : avail;
                fseek(f, c->dataStart, SEEK_SET);
                c->lengthMs = c->dataLen / (2L * c->channels) * 1000 / c->rate;
                return 1;
            } else {
                fseek(f, len + (len & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
    return 0;
}

/* Only files that start with an ID3 tag or an MPEG frame sync are taken for MP3. */
static int open_mp3(Ctx *c, const char *path) {
    int err, enc;
    unsigned char h[3] = {0};
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    size_t got = fread(h, 1, 3, f);
    fclose(f);
    if (got < 3 || (memcmp(h, "ID3", 3) && !(h[0] == 0xFF && (h[1] & 0xE0) == 0xE0))) return 0;
    mpg123_init();
    mpg123_handle *mh = mpg123_new(NULL, &err);
    if (!mh) return 0;
    const long *rates; size_t n;
    mpg123_rates(&rates, &n);
    mpg123_param(mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
    mpg123_format_none(mh);
    for (size_t i = 0; i < n; i++) mpg123_format(mh, rates[i], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
    if (mpg123_open(mh, path) != MPG123_OK || mpg123_getformat(mh, &c->rate, &c->channels, &enc) != MPG123_OK || c->rate <= 0) {
        mpg123_delete(mh);
        return 0;
    }
    mpg123_scan(mh);
    off_t frames = mpg123_length(mh);
    c->mp3 = mh;
    c->lengthMs = frames > 0 ? (long)(frames * 1000 / c->rate) : 0;
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_alravex_ffde_AudioFileDecoder_create(JNIEnv *env, jobject o) {
    return (jlong)(intptr_t)calloc(1, sizeof(Ctx));
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_close(JNIEnv *env, jobject o, jlong h) {
    release(C(h));
    free(C(h));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_openMediaFile(JNIEnv *env, jobject o, jlong h, jstring path) {
    Ctx *c = C(h);
    if (!path) return -1;
    release(c);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = open_wav(c, p) || open_mp3(c, p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!ok) release(c);
    return ok ? 1 : -1;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_releaseMediaFile(JNIEnv *env, jobject o, jlong h) {
    release(C(h));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_getMediaFileChannelCount(JNIEnv *env, jobject o, jlong h) {
    return C(h)->channels;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_getMediaFileSampleRate(JNIEnv *env, jobject o, jlong h) {
    return (jint)C(h)->rate;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_getMediaFileLengthMs(JNIEnv *env, jobject o, jlong h) {
    return (jint)C(h)->lengthMs;
}

static int read_pcm(Ctx *c, unsigned char *buf, int size) {
    int frame = 2 * c->channels;
    size -= size % (frame ? frame : 1);
    if (size <= 0) return 0;
    if (c->wav) {
        long left = c->dataLen - c->pos;
        if (left < size) size = (int)(left - left % frame);
        size_t n = size > 0 ? fread(buf, 1, size, c->wav) : 0;
        c->pos += n;
        return n > 0 ? (int)n : -1;
    }
    if (c->mp3) {
        size_t done = 0;
        int r = mpg123_read(c->mp3, buf, size, &done);
        return done > 0 ? (int)done : r == MPG123_OK || r == MPG123_NEW_FORMAT ? 0 : -1;
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_readMediaFileBytes(JNIEnv *env, jobject o, jlong h, jbyteArray buf, jint size) {
    if (!buf) return -1;
    if (size > (*env)->GetArrayLength(env, buf)) size = (*env)->GetArrayLength(env, buf);
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    int n = read_pcm(C(h), (unsigned char *)b, size);
    (*env)->ReleaseByteArrayElements(env, buf, b, 0);
    return n;
}

/* Fills the whole buffer if it can; answers the number of 16-bit samples read. */
JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_readMediaFileSamples(JNIEnv *env, jobject o, jlong h, jbyteArray buf) {
    if (!buf) return -1;
    int n = Java_com_alravex_ffde_AudioFileDecoder_readMediaFileBytes(env, o, h, buf, (*env)->GetArrayLength(env, buf));
    return n > 0 ? n / 2 : n;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_getFileCurrentPosition(JNIEnv *env, jobject o, jlong h) {
    Ctx *c = C(h);
    if (c->wav) return (jint)(c->pos / (2L * c->channels) * 1000 / c->rate);
    if (c->mp3) return (jint)(mpg123_tell(c->mp3) * 1000 / c->rate);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_setFileCurrentPosition(JNIEnv *env, jobject o, jlong h, jint ms) {
    Ctx *c = C(h);
    long frame = ms > 0 ? (long)ms * c->rate / 1000 : 0;
    if (c->wav) {
        long off = frame * 2 * c->channels;
        c->pos = off < c->dataLen ? off : c->dataLen - c->dataLen % (2 * c->channels);
        return fseek(c->wav, c->dataStart + c->pos, SEEK_SET);
    }
    if (c->mp3) return mpg123_seek(c->mp3, frame, SEEK_SET) < 0 ? -1 : 0;
    return -1;
}

JNIEXPORT jint JNICALL Java_com_alravex_ffde_AudioFileDecoder_rewindMediaFile(JNIEnv *env, jobject o, jlong h) {
    return Java_com_alravex_ffde_AudioFileDecoder_setFileCurrentPosition(env, o, h, 0);
}
