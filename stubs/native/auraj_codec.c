/* Stand-in for the MP3 codecs of libauraj.so (com.obtalin.audio.Mp3Encoder / Mp3Decoder):
 * encoding through Debian's libmp3lame, decoding through libmpg123. PCM is 16-bit native order. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <lame/lame.h>
#include <mpg123.h>

typedef struct { lame_global_flags *gf; int ready; } Enc;

static int enc_ready(Enc *e) {
    if (!e->ready) e->ready = lame_init_params(e->gf) >= 0 ? 1 : -1;
    return e->ready == 1;
}

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_Mp3Encoder_create(JNIEnv *env, jobject o) {
    Enc *e = calloc(1, sizeof(Enc));
    e->gf = lame_init();
    return (jlong)(intptr_t)e;
}

#define SETTER(name, call) \
JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Encoder_##name(JNIEnv *env, jobject o, jlong c, jint v) { \
    Enc *e = (Enc *)(intptr_t)c; \
    if (!e || e->ready) return -1; \
    return call; }

SETTER(setInputSamplerate, lame_set_in_samplerate(e->gf, v))
SETTER(setOutputSamplerate, lame_set_out_samplerate(e->gf, v))
SETTER(setBitrate, lame_set_brate(e->gf, v))
SETTER(setCompressionRatio, lame_set_compression_ratio(e->gf, (float)v))
SETTER(setQuality, lame_set_quality(e->gf, v))
SETTER(setChannels, (lame_set_mode(e->gf, v == 1 ? MONO : JOINT_STEREO), lame_set_num_channels(e->gf, v)))

static int enc_run(JNIEnv *env, Enc *e, jbyteArray left, jbyteArray right, jint frames, jbyteArray out, int interleaved) {
    if (!e || !left || !out || !enc_ready(e)) return -1;
    int ch = lame_get_num_channels(e->gf);
    jsize per = (*env)->GetArrayLength(env, left) / 2 / (interleaved ? ch : 1);
    if (right && !interleaved && (*env)->GetArrayLength(env, right) / 2 < per) per = (*env)->GetArrayLength(env, right) / 2;
    if (frames > per) frames = per;
    if (frames <= 0) return 0;
    jsize outLen = (*env)->GetArrayLength(env, out);
    short *l = (*env)->GetPrimitiveArrayCritical(env, left, NULL);
    short *r = right && !interleaved ? (*env)->GetPrimitiveArrayCritical(env, right, NULL) : NULL;
    unsigned char *o = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    int n;
    if (interleaved && ch == 2) n = lame_encode_buffer_interleaved(e->gf, l, frames, o, outLen);
    else n = lame_encode_buffer(e->gf, l, r ? r : l, frames, o, outLen);
    (*env)->ReleasePrimitiveArrayCritical(env, out, o, 0);
    if (r) (*env)->ReleasePrimitiveArrayCritical(env, right, r, JNI_ABORT);
    (*env)->ReleasePrimitiveArrayCritical(env, left, l, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Encoder_encode(JNIEnv *env, jobject o, jlong c, jbyteArray l, jbyteArray r, jint size, jbyteArray out) {
    return enc_run(env, (Enc *)(intptr_t)c, l, r, size, out, 0);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Encoder_encodeInterleaved(JNIEnv *env, jobject o, jlong c, jbyteArray d, jint size, jbyteArray out) {
    return enc_run(env, (Enc *)(intptr_t)c, d, NULL, size, out, 1);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Encoder_flush(JNIEnv *env, jobject o, jlong c, jbyteArray out) {
    Enc *e = (Enc *)(intptr_t)c;
    if (!e || !out || !enc_ready(e)) return -1;
    jsize outLen = (*env)->GetArrayLength(env, out);
    unsigned char *b = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
    int n = lame_encode_flush(e->gf, b, outLen);
    (*env)->ReleasePrimitiveArrayCritical(env, out, b, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Encoder_close(JNIEnv *env, jobject o, jlong c) {
    Enc *e = (Enc *)(intptr_t)c;
    if (!e) return -1;
    lame_close(e->gf);
    free(e);
    return 0;
}

/* ---- Mp3Decoder: handle kept in the Java field "context"; input is fed chunk by chunk ---- */

typedef struct { mpg123_handle *mh; long rate; int channels; } Dec;

static jfieldID dec_field(JNIEnv *env, jobject o) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "context", "J");
}

static Dec *dec_get(JNIEnv *env, jobject o) {
    return (Dec *)(intptr_t)(*env)->GetLongField(env, o, dec_field(env, o));
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_create(JNIEnv *env, jobject o) {
    int err;
    mpg123_init();
    mpg123_handle *mh = mpg123_new(NULL, &err);
    if (!mh) return -1;
    const long *rates; size_t n;
    mpg123_rates(&rates, &n);
    mpg123_param(mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0);
    mpg123_format_none(mh);
    for (size_t i = 0; i < n; i++) mpg123_format(mh, rates[i], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
    if (mpg123_open_feed(mh) != MPG123_OK) { mpg123_delete(mh); return -1; }
    Dec *d = calloc(1, sizeof(Dec));
    d->mh = mh;
    (*env)->SetLongField(env, o, dec_field(env, o), (jlong)(intptr_t)d);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_close(JNIEnv *env, jobject o) {
    Dec *d = dec_get(env, o);
    if (!d) return 0;
    mpg123_delete(d->mh);
    free(d);
    (*env)->SetLongField(env, o, dec_field(env, o), 0);
    return 0;
}

/* Feeds in, then decodes interleaved PCM into buf (cap bytes); returns bytes written. */
static int dec_fill(JNIEnv *env, Dec *d, jbyteArray in, unsigned char *buf, size_t cap) {
    if (in) {
        jsize n = (*env)->GetArrayLength(env, in);
        jbyte *p = (*env)->GetByteArrayElements(env, in, NULL);
        int r = n > 0 ? mpg123_feed(d->mh, (unsigned char *)p, n) : MPG123_OK;
        (*env)->ReleaseByteArrayElements(env, in, p, JNI_ABORT);
        if (r != MPG123_OK) return -1;
    }
    size_t total = 0;
    for (;;) {
        size_t done = 0;
        int r = mpg123_read(d->mh, buf + total, cap - total, &done);
        total += done;
        if (r == MPG123_NEW_FORMAT) {
            int enc;
            mpg123_getformat(d->mh, &d->rate, &d->channels, &enc);
            continue;
        }
        if (r != MPG123_OK || done == 0 || total >= cap) break;
    }
    return (int)total;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_decodeInterleaved(JNIEnv *env, jobject o, jbyteArray in, jbyteArray out) {
    Dec *d = dec_get(env, o);
    if (!d || !out) return -1;
    jsize cap = (*env)->GetArrayLength(env, out);
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    int n = dec_fill(env, d, in, (unsigned char *)b, cap);
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    return n;
}

/* Writes each channel to its own array (mono goes to both); returns bytes written per channel. */
JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_decode(JNIEnv *env, jobject o, jbyteArray in, jbyteArray outL, jbyteArray outR) {
    Dec *d = dec_get(env, o);
    if (!d || !outL || !outR) return -1;
    jsize cap = (*env)->GetArrayLength(env, outL);
    if ((*env)->GetArrayLength(env, outR) < cap) cap = (*env)->GetArrayLength(env, outR);
    cap &= ~1;
    short *tmp = malloc(cap * 2 + 4);
    /* Without a known format, decode at most cap bytes so mono output still fits. */
    int n = dec_fill(env, d, in, (unsigned char *)tmp, d->channels == 2 ? cap * 2 : cap);
    int ch = d->channels > 1 ? d->channels : 1, frames = n > 0 ? n / 2 / ch : 0;
    short *l = (*env)->GetPrimitiveArrayCritical(env, outL, NULL);
    short *r = (*env)->GetPrimitiveArrayCritical(env, outR, NULL);
    for (int i = 0; i < frames; i++) {
        l[i] = tmp[i * ch];
        r[i] = tmp[i * ch + (ch > 1)];
    }
    (*env)->ReleasePrimitiveArrayCritical(env, outR, r, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, outL, l, 0);
    free(tmp);
    return n < 0 ? n : frames * 2;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_headerParsed(JNIEnv *env, jobject o) {
    Dec *d = dec_get(env, o);
    return d && d->channels > 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_getChannels(JNIEnv *env, jobject o) {
    Dec *d = dec_get(env, o);
    return d ? d->channels : 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_getSamplerate(JNIEnv *env, jobject o) {
    Dec *d = dec_get(env, o);
    return d ? (jint)d->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_getFrameSize(JNIEnv *env, jobject o) {
    Dec *d = dec_get(env, o);
    return d && d->channels ? mpg123_spf(d->mh) : 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Mp3Decoder_getBitrate(JNIEnv *env, jobject o) {
    Dec *d = dec_get(env, o);
    struct mpg123_frameinfo fi;
    return d && d->channels && mpg123_info(d->mh, &fi) == MPG123_OK ? fi.bitrate : 0;
}
