/* Stand-in for com.obtalin.audio.Reverber of libauraj.so: a Schroeder/Freeverb-style tank (input
 * diffusers, 8 damped combs, 4 allpasses per side) at 44.1 kHz. Options follow the Java
 * PRESET_OPTION_ indices: 1 width, 2 dry dB, 3 wet dB, 4 predelay ms, 5 RT60 s, 6/7 input
 * diffusion, 8 diffusion, 10 input damp Hz, 11 damp Hz, 12 output damp Hz, 17 DC cut Hz. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define RATE 44100.0f
#define NOPT 21
#define MAXPRE 22050
#define NORM 0.32f

static const float PRESETS[4][20] = {
    {1.0f, 1.0f, 0.0f, -17.0f, -15.0f, 1.5f, 0.75f, 0.625f, 0.2f, 0.1f, 20000, 4000, 20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f},
    {1.0f, 1.0f, 0.0f, -15.0f, -15.0f, 2.0f, 0.75f, 0.625f, 0.2f, 0.1f, 20000, 5000, 20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f},
    {1.0f, 1.0f, 0.0f, -19.0f, -11.0f, 0.99f, 0.75f, 0.625f, 0.21f, 0.1f, 20000, 5000, 20000, 0.72f, 0.11f, 10.0f, 0.4f, 4, 0.05f, 0.03f},
    {0},
};
/* preset ids 0..6 (studio, karaoke, concert, theater, custom 1-3) -> rows; customs start as concert */
static const int PRESET_ROW[7] = {0, 1, 2, 3, 2, 2, 2};

static const int COMB[8] = {1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617};
static const int ALLPASS[4] = {556, 441, 341, 225};
static const int INDIFF[2] = {211, 159};

typedef struct { float *buf, g, lp; int len, pos; } Line;

typedef struct {
    int ch;
    float opt[NOPT];
    float dry, wet, width, damp, inA, outA, dcR;
    int pre, prePos;
    float preBuf[MAXPRE], dcX, dcY, inLp, outLp[2];
    Line comb[2][8], ap[2][4], id[2];
} Reverb;

static void line_init(Line *l, int len) {
    l->len = len;
    l->buf = calloc(len, sizeof(float));
}

static float comb_run(Line *l, float x, float damp) {
    float y = l->buf[l->pos];
    l->lp = y * (1 - damp) + l->lp * damp;
    l->buf[l->pos] = x + l->lp * l->g;
    if (++l->pos >= l->len) l->pos = 0;
    return y;
}

static float ap_run(Line *l, float x) {
    float b = l->buf[l->pos], w = x + l->g * b;
    l->buf[l->pos] = w;
    if (++l->pos >= l->len) l->pos = 0;
    return b - l->g * w;
}

static float lp_coef(float hz) {
    return hz <= 0 || hz >= RATE / 2 ? 0 : expf(-2 * (float)M_PI * hz / RATE);
}

static void apply_options(Reverb *r) {
    float *o = r->opt, rt = o[5];
    r->width = o[1];
    r->dry = powf(10, o[2] / 20);
    r->wet = rt > 0 ? powf(10, o[3] / 20) * NORM : 0;
    r->pre = o[4] > 0 ? (int)fminf(o[4] * RATE / 1000, MAXPRE - 1) : 0;
    r->damp = lp_coef(o[11]);
    r->inA = lp_coef(o[10]);
    r->outA = lp_coef(o[12]);
    r->dcR = o[17] > 0 ? 1 - 2 * (float)M_PI * o[17] / RATE : 1;
    for (int s = 0; s < 2; s++) {
        for (int i = 0; i < 8; i++) r->comb[s][i].g = rt > 0 ? powf(10, -3 * r->comb[s][i].len / (rt * RATE)) : 0;
        for (int i = 0; i < 4; i++) r->ap[s][i].g = fminf(0.5f + 0.25f * o[8], 0.75f);
        r->id[s].g = fminf(o[6 + s], 0.9f);
    }
}

static void clear(Reverb *r) {
    memset(r->preBuf, 0, sizeof(r->preBuf));
    r->dcX = r->dcY = r->inLp = r->outLp[0] = r->outLp[1] = 0;
    for (int s = 0; s < 2; s++) {
        Line *all[14];
        for (int i = 0; i < 8; i++) all[i] = &r->comb[s][i];
        for (int i = 0; i < 4; i++) all[8 + i] = &r->ap[s][i];
        all[12] = &r->id[0];
        all[13] = &r->id[1];
        for (int i = 0; i < 14; i++) {
            memset(all[i]->buf, 0, sizeof(float) * all[i]->len);
            all[i]->lp = 0;
        }
    }
}

static void set_preset(Reverb *r, int id) {
    memcpy(r->opt, PRESETS[PRESET_ROW[id]], sizeof(float) * 20);
    r->opt[20] = 1.0f;
    apply_options(r);
}

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_Reverber_createWithType(JNIEnv *env, jobject o, jint ch, jint type, jint reverbType) {
    Reverb *r = calloc(1, sizeof(Reverb));
    r->ch = ch == 2 ? 2 : 1;
    for (int s = 0; s < 2; s++) {
        for (int i = 0; i < 8; i++) line_init(&r->comb[s][i], COMB[i] + 23 * s);
        for (int i = 0; i < 4; i++) line_init(&r->ap[s][i], ALLPASS[i] + 23 * s);
        line_init(&r->id[s], INDIFF[s]);
    }
    set_preset(r, 0);
    return (jlong)(intptr_t)r;
}

JNIEXPORT jlong JNICALL Java_com_obtalin_audio_Reverber_create(JNIEnv *env, jobject o, jint ch, jint type) {
    return Java_com_obtalin_audio_Reverber_createWithType(env, o, ch, type, 1);
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Reverber_close(JNIEnv *env, jobject o, jlong h) {
    Reverb *r = (Reverb *)(intptr_t)h;
    for (int s = 0; s < 2; s++) {
        for (int i = 0; i < 8; i++) free(r->comb[s][i].buf);
        for (int i = 0; i < 4; i++) free(r->ap[s][i].buf);
        free(r->id[s].buf);
    }
    free(r);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Reverber_reset(JNIEnv *env, jobject o, jlong h) {
    clear((Reverb *)(intptr_t)h);
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_obtalin_audio_Reverber_getOption(JNIEnv *env, jobject o, jlong h, jint i) {
    return i < 0 || i >= NOPT ? 0 : ((Reverb *)(intptr_t)h)->opt[i];
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Reverber_setOption(JNIEnv *env, jobject o, jlong h, jint i, jfloat v) {
    if (i < 0 || i >= NOPT) return -1;
    ((Reverb *)(intptr_t)h)->opt[i] = v;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Reverber_resetOptions(JNIEnv *env, jobject o, jlong h) {
    apply_options((Reverb *)(intptr_t)h);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_obtalin_audio_Reverber_setPresetOptions(JNIEnv *env, jobject o, jlong h, jint id) {
    if (id < 0 || id > 6) return -1;
    set_preset((Reverb *)(intptr_t)h, id);
    return 0;
}

/* n counts floats (frames * channels); in and out may be the same array. */
JNIEXPORT jint JNICALL Java_com_obtalin_audio_Reverber_process(JNIEnv *env, jobject o, jlong h, jfloatArray in, jfloatArray out, jint n) {
    Reverb *r = (Reverb *)(intptr_t)h;
    if (!in || !out) return 0;
    if (n > (*env)->GetArrayLength(env, in)) n = (*env)->GetArrayLength(env, in);
    if (n > (*env)->GetArrayLength(env, out)) n = (*env)->GetArrayLength(env, out);
    n -= n % r->ch;
    if (n <= 0) return 0;
    float *x = malloc(sizeof(float) * n);
    (*env)->GetFloatArrayRegion(env, in, 0, n, x);
    int sides = r->ch;
    for (int f = 0; f < n; f += r->ch) {
        float v = r->ch == 2 ? 0.5f * (x[f] + x[f + 1]) : x[f];
        r->preBuf[r->prePos] = v;
        v = r->preBuf[(r->prePos - r->pre + MAXPRE) % MAXPRE];
        r->prePos = (r->prePos + 1) % MAXPRE;
        r->dcY = v - r->dcX + r->dcR * r->dcY;
        r->dcX = v;
        r->inLp = r->dcY * (1 - r->inA) + r->inLp * r->inA;
        v = ap_run(&r->id[1], ap_run(&r->id[0], r->inLp));
        float w[2] = {0, 0};
        for (int s = 0; s < sides; s++) {
            for (int i = 0; i < 8; i++) w[s] += comb_run(&r->comb[s][i], v, r->damp);
            for (int i = 0; i < 4; i++) w[s] = ap_run(&r->ap[s][i], w[s]);
            r->outLp[s] = w[s] * (1 - r->outA) + r->outLp[s] * r->outA;
            w[s] = r->outLp[s] * r->wet;
        }
        if (r->ch == 1) {
            x[f] = r->dry * x[f] + w[0];
        } else {
            float a = (1 + r->width) / 2, b = (1 - r->width) / 2;
            x[f] = r->dry * x[f] + a * w[0] + b * w[1];
            x[f + 1] = r->dry * x[f + 1] + a * w[1] + b * w[0];
        }
    }
    (*env)->SetFloatArrayRegion(env, out, 0, n, x);
    free(x);
    return n;
}
