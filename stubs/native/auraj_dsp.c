/* Stand-in for the DSP part of libauraj.so: com.obtalin.audio.AudioToolbox, Limiter, Resampler,
 * PitchShifter, PitchDetector, Reverber, Aquarius (auto-tune) and the close() of Equalizer,
 * Denoiser and NoiseSuppressor. Samples are floats in [-1, 1]; multi-channel data is interleaved
 * and counts are floats (all channels), as the Java callers pass them. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define H(p) ((jlong)(intptr_t)(p))
#define P(T, h) ((T *)(intptr_t)(h))

static int clampn(JNIEnv *env, jarray a, int n) {
    if (!a) return 0;
    int len = (*env)->GetArrayLength(env, a);
    return n < 0 ? 0 : n > len ? len : n;
}

static float *fget(JNIEnv *env, jfloatArray a, int n) {
    float *b = malloc(sizeof(float) * (n + 1));
    if (n > 0) (*env)->GetFloatArrayRegion(env, a, 0, n, b);
    return b;
}

static void fput(JNIEnv *env, jfloatArray a, float *b, int n) {
    if (n > 0) (*env)->SetFloatArrayRegion(env, a, 0, n, b);
    free(b);
}

/* ---------------- AudioToolbox ---------------- */

JNIEXPORT jint JNICALL Java_com_obtalin_audio_AudioToolbox_adjustVolume(JNIEnv *env, jclass c, jfloat v, jfloatArray in, jfloatArray out, jint n) {
    n = clampn(env, out, clampn(env, in, n));
    float *b = fget(env, in, n);
    for (int i = 0; i < n; i++) b[i] *= v;
    fput(env, out, b, n);
    return n;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_AudioToolbox_mixAudio(JNIEnv *env, jclass c, jfloatArray a, jfloatArray b, jfloatArray out, jint n) {
    n = clampn(env, out, clampn(env, b, clampn(env, a, n)));
    float *x = fget(env, a, n), *y = fget(env, b, n);
    for (int i = 0; i < n; i++) x[i] += y[i];
    free(y);
    fput(env, out, x, n);
    return n;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_AudioToolbox_monoToStereo(JNIEnv *env, jclass c, jfloatArray in, jfloatArray out, jint n) {
    n = clampn(env, in, n);
    if (out && (*env)->GetArrayLength(env, out) / 2 < n) n = (*env)->GetArrayLength(env, out) / 2;
    float *x = fget(env, in, n), *y = malloc(sizeof(float) * (2 * n + 1));
    for (int i = 0; i < n; i++) y[2 * i] = y[2 * i + 1] = x[i];
    free(x);
    fput(env, out, y, 2 * n);
    return 2 * n;
}

JNIEXPORT void JNICALL Java_com_obtalin_audio_AudioToolbox_bytesToFloats(JNIEnv *env, jclass c, jbyteArray in, jfloatArray out, jint n) {
    if (!in || !out) return;
    n = clampn(env, out, n > (*env)->GetArrayLength(env, in) / 2 ? (*env)->GetArrayLength(env, in) / 2 : n);
    if (n <= 0) return;
    short *s = malloc(2 * n);
    float *f = malloc(sizeof(float) * n);
    (*env)->GetByteArrayRegion(env, in, 0, 2 * n, (jbyte *)s);
    for (int i = 0; i < n; i++) f[i] = s[i] / 32768.0f;
    free(s);
    fput(env, out, f, n);
}

JNIEXPORT void JNICALL Java_com_obtalin_audio_AudioToolbox_floatsToBytes(JNIEnv *env, jclass c, jfloatArray in, jbyteArray out, jint n) {
    if (!in || !out) return;
    n = clampn(env, in, n);
    if (n > (*env)->GetArrayLength(env, out) / 2) n = (*env)->GetArrayLength(env, out) / 2;
    if (n <= 0) return;
    float *f = fget(env, in, n);
    short *s = malloc(2 * n);
    for (int i = 0; i < n; i++) {
        float v = f[i] * 32768.0f;
        s[i] = v >= 32767.0f ? 32767 : v <= -32768.0f ? -32768 : (short)lrintf(v);
    }
    free(f);
    (*env)->SetByteArrayRegion(env, out, 0, 2 * n, (jbyte *)s);
    free(s);
}

/* ---------------- FIFO of floats ---------------- */

typedef struct { float *d; int len, cap; } Fifo;

static float *fifo_grow(Fifo *f, int n) {
    if (f->len + n > f->cap) {
        f->cap = (f->len + n) * 2;
        f->d = realloc(f->d, sizeof(float) * f->cap);
    }
    float *p = f->d + f->len;
    f->len += n;
    return p;
}

static void fifo_drop(Fifo *f, int n) {
    memmove(f->d, f->d + n, sizeof(float) * (f->len - n));
    f->len -= n;
}

static jint fifo_receive(JNIEnv *env, Fifo *f, jfloatArray out, jint max, int ch) {
    int n = clampn(env, out, max);
    if (n > f->len) n = f->len;
    n -= n % ch;
    if (n > 0) (*env)->SetFloatArrayRegion(env, out, 0, n, f->d);
    fifo_drop(f, n);
    return n;
}

/* ---------------- Limiter ---------------- */

typedef struct { int rate, ch; float opt[2], gain; } Limiter; /* opt 0: ceiling (linear), 1: release ms */

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_Limiter_create(JNIEnv *env, jobject o, jint rate, jint ch) {
    Limiter *l = calloc(1, sizeof(Limiter));
    l->rate = rate > 0 ? rate : 44100;
    l->ch = ch > 0 ? ch : 1;
    l->opt[0] = 0.97f;
    l->opt[1] = 60.0f;
    l->gain = 1.0f;
    return H(l);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Limiter_close(JNIEnv *env, jobject o, jlong h) {
    free(P(Limiter, h));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Limiter_process(JNIEnv *env, jobject o, jlong h, jfloatArray in, jfloatArray out, jint n) {
    Limiter *l = P(Limiter, h);
    n = clampn(env, out, clampn(env, in, n));
    float *x = fget(env, in, n);
    float rel = 1.0f - expf(-1000.0f / (l->opt[1] * l->rate + 1.0f)), ceil = l->opt[0];
    for (int i = 0; i + l->ch <= n; i += l->ch) {
        float peak = 0;
        for (int c = 0; c < l->ch; c++) peak = fmaxf(peak, fabsf(x[i + c]));
        float target = peak > ceil ? ceil / peak : 1.0f;
        l->gain = target < l->gain ? target : l->gain + (target - l->gain) * rel;
        for (int c = 0; c < l->ch; c++) x[i + c] *= l->gain;
    }
    fput(env, out, x, n);
    return n;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Limiter_setOption(JNIEnv *env, jobject o, jlong h, jint opt, jfloat v) {
    if (opt < 0 || opt > 1 || v <= 0) return -1;
    P(Limiter, h)->opt[opt] = v;
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_obtalin_audio_Limiter_getOption(JNIEnv *env, jobject o, jlong h, jint opt) {
    return opt < 0 || opt > 1 ? 0 : P(Limiter, h)->opt[opt];
}

/* ---------------- Resampler (cubic interpolation, streaming) ---------------- */

typedef struct { int ch; double step, pos; Fifo in, out; } Resampler;

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_Resampler_create(JNIEnv *env, jobject o, jint src, jint dst, jint ch) {
    if (src <= 0 || dst <= 0 || ch <= 0) return 0;
    Resampler *r = calloc(1, sizeof(Resampler));
    r->ch = ch;
    r->step = (double)src / dst;
    r->pos = 1.0;
    memset(fifo_grow(&r->in, ch), 0, sizeof(float) * ch); /* one frame of history before the first sample */
    return H(r);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Resampler_offer(JNIEnv *env, jobject o, jlong h, jfloatArray in, jint n) {
    Resampler *r = P(Resampler, h);
    n = clampn(env, in, n);
    n -= n % r->ch;
    if (n > 0) (*env)->GetFloatArrayRegion(env, in, 0, n, fifo_grow(&r->in, n));
    int ch = r->ch, frames = r->in.len / ch;
    float *x = r->in.d;
    while (r->pos + 2 < frames) {
        int i = (int)r->pos;
        float t = (float)(r->pos - i), *y = fifo_grow(&r->out, ch);
        x = r->in.d;
        for (int c = 0; c < ch; c++) {
            float a = x[(i - 1) * ch + c], b = x[i * ch + c], d = x[(i + 1) * ch + c], e = x[(i + 2) * ch + c];
            y[c] = b + 0.5f * t * (d - a + t * (2 * a - 5 * b + 4 * d - e + t * (3 * (b - d) + e - a)));
        }
        r->pos += r->step;
    }
    int used = (int)r->pos - 1;
    if (used > 0) {
        fifo_drop(&r->in, used * ch);
        r->pos -= used;
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Resampler_receive(JNIEnv *env, jobject o, jlong h, jfloatArray out, jint n) {
    Resampler *r = P(Resampler, h);
    return fifo_receive(env, &r->out, out, n, r->ch);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Resampler_available(JNIEnv *env, jobject o, jlong h) {
    return P(Resampler, h)->out.len;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Resampler_close(JNIEnv *env, jobject o, jlong h) {
    Resampler *r = P(Resampler, h);
    free(r->in.d);
    free(r->out.d);
    free(r);
    return 0;
}

/* ---------------- Pitch shift engine: a tap sliding along a delay line at the pitch ratio; when
 * it nears the end of the window a second tap takes over with a cross-fade, placed where the
 * signal best matches the first (normalised correlation), so periodic sounds stay coherent. */

#define PS_LEN 8192
#define PS_MIN 2.0f

typedef struct { int ch, win, w, fade, fadeLen; float ratio, dA, dB, *buf; } Shift;

static void shift_init(Shift *s, int ch, int win) {
    s->ch = ch;
    s->win = win < PS_LEN - 600 ? win : PS_LEN - 600;
    s->ratio = 1.0f;
    s->dA = s->win / 2.0f;
    s->buf = calloc(PS_LEN * ch, sizeof(float));
}

static float shift_tap(Shift *s, int c, float delay) {
    float p = s->w - delay;
    int i = (int)floorf(p);
    float t = p - i, a = s->buf[(i & (PS_LEN - 1)) * s->ch + c], b = s->buf[((i + 1) & (PS_LEN - 1)) * s->ch + c];
    return a + (b - a) * t;
}

static float shift_mono(Shift *s, int pos) {
    float v = 0;
    for (int c = 0; c < s->ch; c++) v += s->buf[(pos & (PS_LEN - 1)) * s->ch + c];
    return v;
}

/* Delay for the next tap near `from` (searching `span` samples towards the window's inside). */
static float shift_match(Shift *s, int from, int dir, int span) {
    int pa = s->w - (int)floorf(s->dA), m = 384, best = from;
    float bestScore = -2;
    for (int k = 0; k <= span; k++) {
        int d = from + dir * k, pb = s->w - d;
        float xy = 0, xx = 1e-9f, yy = 1e-9f;
        for (int j = 0; j < m; j += 2) {
            float a = shift_mono(s, pa - j), b = shift_mono(s, pb - j);
            xy += a * b;
            xx += a * a;
            yy += b * b;
        }
        float score = xy / sqrtf(xx * yy);
        if (score > bestScore) {
            bestScore = score;
            best = d;
        }
    }
    return best + (s->dA - floorf(s->dA));
}

/* Shifts frames of interleaved x in place. */
static void shift_run(Shift *s, float *x, int frames) {
    int span = s->win / 3;
    for (int f = 0; f < frames; f++) {
        float *v = x + f * s->ch, step = 1.0f - s->ratio, speed = fabsf(step);
        for (int c = 0; c < s->ch; c++) s->buf[s->w * s->ch + c] = v[c];
        if (!s->fadeLen && speed > 1e-6f) {
            int len = s->win / 6, life = (int)((s->win - span - PS_MIN) / (2 * speed));
            if (len > life) len = life > 8 ? life : 8;
            if (step < 0 ? s->dA + step * len <= PS_MIN : s->dA + step * len >= s->win) {
                s->dB = step < 0 ? shift_match(s, s->win, -1, span) : shift_match(s, (int)PS_MIN + 1, 1, span);
                s->fadeLen = len;
                s->fade = 0;
            }
        }
        float gb = s->fadeLen ? sinf((float)M_PI / 2 * s->fade / s->fadeLen) : 0, ga = 1 - gb * gb;
        for (int c = 0; c < s->ch; c++)
            v[c] = ga * shift_tap(s, c, s->dA) + (s->fadeLen ? gb * gb * shift_tap(s, c, s->dB) : 0);
        s->dA += step;
        if (s->dA < PS_MIN) s->dA = PS_MIN;
        if (s->dA > PS_LEN - 4) s->dA = PS_LEN - 4;
        if (s->fadeLen) {
            s->dB += step;
            if (++s->fade >= s->fadeLen) {
                s->dA = s->dB;
                s->fadeLen = 0;
            }
        }
        s->w = (s->w + 1) & (PS_LEN - 1);
    }
}

typedef struct { Shift s; Fifo out; } PitchShifter;

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_PitchShifter_create(JNIEnv *env, jobject o, jint rate, jint ch, jint type) {
    if (ch <= 0) return 0;
    PitchShifter *p = calloc(1, sizeof(PitchShifter));
    /* type 1 (SoundTouch) uses a 40 ms window, type 2 (Rubber Band) a smoother 70 ms one */
    shift_init(&p->s, ch, (rate > 0 ? rate : 44100) * (type == 1 ? 40 : 70) / 1000);
    return H(p);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchShifter_offer(JNIEnv *env, jobject o, jlong h, jfloatArray in, jint n) {
    PitchShifter *p = P(PitchShifter, h);
    n = clampn(env, in, n);
    n -= n % p->s.ch;
    if (n <= 0) return 0;
    float *x = fifo_grow(&p->out, n);
    (*env)->GetFloatArrayRegion(env, in, 0, n, x);
    shift_run(&p->s, x, n / p->s.ch);
    return n;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchShifter_receive(JNIEnv *env, jobject o, jlong h, jfloatArray out, jint n) {
    PitchShifter *p = P(PitchShifter, h);
    return fifo_receive(env, &p->out, out, n, p->s.ch);
}

/* Pushes one window of silence through so the delayed tail comes out. */
JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchShifter_flush(JNIEnv *env, jobject o, jlong h) {
    PitchShifter *p = P(PitchShifter, h);
    int n = p->s.win * p->s.ch;
    float *x = fifo_grow(&p->out, n);
    memset(x, 0, sizeof(float) * n);
    shift_run(&p->s, x, p->s.win);
    return p->out.len;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchShifter_available(JNIEnv *env, jobject o, jlong h) {
    return P(PitchShifter, h)->out.len;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchShifter_setPitch(JNIEnv *env, jobject o, jlong h, jfloat ratio) {
    if (ratio <= 0) return -1;
    P(PitchShifter, h)->s.ratio = ratio;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchShifter_setPitchSemiTones(JNIEnv *env, jobject o, jlong h, jint st) {
    P(PitchShifter, h)->s.ratio = powf(2.0f, st / 12.0f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchShifter_close(JNIEnv *env, jobject o, jlong h) {
    PitchShifter *p = P(PitchShifter, h);
    free(p->s.buf);
    free(p->out.d);
    free(p);
    return 0;
}

/* ---------------- YIN pitch estimate; returns Hz, 0 when unvoiced ---------------- */

static float yin(const float *x, int n, int rate) {
    int minTau = rate / 1100, maxTau = rate / 60;
    if (maxTau > n / 2) maxTau = n / 2;
    if (minTau < 2) minTau = 2;
    if (maxTau <= minTau + 2) return 0;
    float energy = 0;
    for (int i = 0; i < n; i++) energy += x[i] * x[i];
    if (energy / n < 1e-6f) return 0;
    int w = n - maxTau;
    float *d = calloc(maxTau + 1, sizeof(float)), sum = 0;
    int best = -1;
    for (int tau = 1; tau <= maxTau; tau++) {
        float s = 0;
        for (int i = 0; i < w; i++) {
            float t = x[i] - x[i + tau];
            s += t * t;
        }
        sum += s;
        d[tau] = sum > 0 ? s * tau / sum : 1; /* cumulative mean normalised difference */
    }
    for (int tau = minTau; tau < maxTau; tau++) {
        if (d[tau] < 0.15f) {
            while (tau + 1 < maxTau && d[tau + 1] < d[tau]) tau++;
            best = tau;
            break;
        }
    }
    float f = 0;
    if (best > 0) {
        float a = d[best - 1], b = d[best], c = d[best + 1], den = a - 2 * b + c;
        float t = best + (den != 0 ? 0.5f * (a - c) / den : 0);
        f = rate / t;
    }
    free(d);
    return f;
}

/* ---------------- PitchDetector: frequency in Hz of the latest window, 0 when unvoiced (LyricPitchView2 reads Hz) ---------------- */

#define PD_WIN 2048

typedef struct { int rate, filled; float buf[PD_WIN]; } PitchDetector;

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_PitchDetector_create(JNIEnv *env, jobject o, jint bufferSize, jint rate) {
    PitchDetector *p = calloc(1, sizeof(PitchDetector));
    /* The recorder passes (sampleRate, 1): take whichever argument is a plausible rate. */
    p->rate = rate >= 4000 ? rate : bufferSize >= 4000 ? bufferSize : 44100;
    return H(p);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchDetector_offer(JNIEnv *env, jobject o, jlong h, jfloatArray in, jint n) {
    PitchDetector *p = P(PitchDetector, h);
    n = clampn(env, in, n);
    int take = n > PD_WIN ? PD_WIN : n;
    memmove(p->buf, p->buf + take, sizeof(float) * (PD_WIN - take));
    if (take > 0) (*env)->GetFloatArrayRegion(env, in, n - take, take, p->buf + PD_WIN - take);
    p->filled = p->filled + take > PD_WIN ? PD_WIN : p->filled + take;
    return n;
}

JNIEXPORT jfloat JNICALL Java_com_obtalin_audio_PitchDetector_getPitch(JNIEnv *env, jobject o, jlong h) {
    PitchDetector *p = P(PitchDetector, h);
    float f = yin(p->buf + PD_WIN - p->filled, p->filled, p->rate);
    return f > 0 ? f : 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_PitchDetector_close(JNIEnv *env, jobject o, jlong h) {
    free(P(PitchDetector, h));
    return 0;
}

/* ---------------- Aquarius: auto-tune to the allowed pitch classes ---------------- */

#define AQ_WIN 1024
#define AQ_HOP 256

typedef struct { float rate, speedMs, hist[AQ_WIN]; int allowed[12], pending, hp; Shift s; } Aquarius;

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_Aquarius_create(JNIEnv *env, jobject o) {
    Aquarius *a = calloc(1, sizeof(Aquarius));
    a->rate = 44100;
    for (int i = 0; i < 12; i++) a->allowed[i] = 1;
    shift_init(&a->s, 1, 1323);
    return H(a);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Aquarius_close(JNIEnv *env, jobject o, jlong h) {
    Aquarius *a = P(Aquarius, h);
    free(a->s.buf);
    free(a);
    return 0;
}

static void aq_retune(Aquarius *a) {
    float win[AQ_WIN], want = 1.0f;
    for (int i = 0; i < AQ_WIN; i++) win[i] = a->hist[(a->hp + i) % AQ_WIN];
    float f = yin(win, AQ_WIN, (int)a->rate);
    if (f > 0) {
        float note = 69.0f + 12.0f * log2f(f / 440.0f), best = note, dist = 1e9f;
        for (int k = -6; k <= 6; k++) {
            int cand = (int)lrintf(note) + k;
            if (a->allowed[((cand % 12) + 12) % 12] && fabsf(cand - note) < dist) {
                dist = fabsf(cand - note);
                best = (float)cand;
            }
        }
        want = powf(2.0f, (best - note) / 12.0f);
    }
    float tau = a->speedMs * a->rate / 1000.0f;
    a->s.ratio += (want - a->s.ratio) * (tau > 1 ? 1.0f - expf(-AQ_HOP / tau) : 1.0f);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Aquarius_process(JNIEnv *env, jobject o, jlong h, jfloatArray in, jfloatArray out, jlong frames) {
    Aquarius *a = P(Aquarius, h);
    int n = clampn(env, out, clampn(env, in, (int)frames));
    float *x = fget(env, in, n);
    for (int i = 0; i < n; i++) {
        a->hist[a->hp] = x[i];
        a->hp = (a->hp + 1) % AQ_WIN;
        if (++a->pending == AQ_HOP) {
            a->pending = 0;
            aq_retune(a);
        }
        shift_run(&a->s, x + i, 1);
    }
    fput(env, out, x, n);
    return n;
}

/* notes[i] allows pitch class i (0 = C); key and scale are already folded into the mask. */
JNIEXPORT jint JNICALL Java_com_obtalin_audio_Aquarius_setNotesFromKeyAndScale(JNIEnv *env, jobject o, jlong h, jbooleanArray notes, jint root, jint scale) {
    Aquarius *a = P(Aquarius, h);
    jboolean b[12] = {0};
    int n = clampn(env, notes, 12), any = 0;
    if (n > 0) (*env)->GetBooleanArrayRegion(env, notes, 0, n, b);
    for (int i = 0; i < 12; i++) any |= b[i];
    for (int i = 0; i < 12; i++) a->allowed[i] = any ? b[i] : 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Aquarius_setSampleRate(JNIEnv *env, jobject o, jlong h, jfloat rate) {
    Aquarius *a = P(Aquarius, h);
    if (rate <= 0) return -1;
    a->rate = rate;
    a->s.win = (int)(rate * 0.03f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Aquarius_setRetuneSpeed(JNIEnv *env, jobject o, jlong h, jfloat ms) {
    P(Aquarius, h)->speedMs = ms < 0 ? 0 : ms;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Aquarius_zeroBuffer(JNIEnv *env, jobject o, jlong h) {
    Aquarius *a = P(Aquarius, h);
    memset(a->hist, 0, sizeof(a->hist));
    memset(a->s.buf, 0, sizeof(float) * PS_LEN);
    a->s.ratio = 1.0f;
    a->pending = 0;
    return 0;
}

/* ---------------- Equalizer / Denoiser / NoiseSuppressor: the Java side only ever closes ---------------- */

static jint close_field(JNIEnv *env, jobject o) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "context", "J");
    free(P(void, (*env)->GetLongField(env, o, f)));
    (*env)->SetLongField(env, o, f, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Equalizer_close(JNIEnv *env, jobject o) { return close_field(env, o); }
JNIEXPORT jint JNICALL Java_com_obtalin_audio_Denoiser_close(JNIEnv *env, jobject o) { return close_field(env, o); }
JNIEXPORT jint JNICALL Java_com_obtalin_audio_NoiseSuppressor_close(JNIEnv *env, jobject o) { return close_field(env, o); }
