/* Stand-in for libimproto.so (com.obtalin.im.IMProto): every native forwards to the Java class
 * stubs.improto.ImProtoBridge, which holds the chat/KTV connection (protocol at the top of that file). */
#include <jni.h>

#define BRIDGE "stubs/improto/ImProtoBridge"

static jclass bridge(JNIEnv *env, const char *name, const char *sig, jmethodID *m) {
    jclass c = (*env)->FindClass(env, BRIDGE);
    *m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    return *m ? c : NULL;
}

JNIEXPORT void JNICALL Java_com_obtalin_im_IMProto_start(JNIEnv *env, jclass k, jobject listener) {
    jmethodID m;
    jclass c = bridge(env, "start", "(Lcom/obtalin/im/ImInvokeListener;)V", &m);
    if (c) (*env)->CallStaticVoidMethod(env, c, m, listener);
}

JNIEXPORT void JNICALL Java_com_obtalin_im_IMProto_stop(JNIEnv *env, jclass k) {
    jmethodID m;
    jclass c = bridge(env, "stop", "()V", &m);
    if (c) (*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT void JNICALL Java_com_obtalin_im_IMProto_process(JNIEnv *env, jclass k, jstring cmd, jstring data) {
    jmethodID m;
    jclass c = bridge(env, "process", "(Ljava/lang/String;Ljava/lang/String;)V", &m);
    if (c) (*env)->CallStaticVoidMethod(env, c, m, cmd, data);
}

JNIEXPORT void JNICALL Java_com_obtalin_im_IMProto_pulse(JNIEnv *env, jclass k) {
    jmethodID m;
    jclass c = bridge(env, "pulse", "()V", &m);
    if (c) (*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT jstring JNICALL Java_com_obtalin_im_IMProto_version(JNIEnv *env, jclass k) {
    return (*env)->NewStringUTF(env, "improto-stub/1");
}

JNIEXPORT jstring JNICALL Java_com_obtalin_im_IMProto_sign(JNIEnv *env, jclass k, jstring data) {
    jmethodID m;
    jclass c = bridge(env, "sign", "(Ljava/lang/String;)Ljava/lang/String;", &m);
    return c ? (*env)->CallStaticObjectMethod(env, c, m, data) : NULL;
}

JNIEXPORT jint JNICALL Java_com_obtalin_im_IMProto_sendRoomRequest(JNIEnv *env, jclass k, jstring cmd, jstring arg, jint tag) {
    jmethodID m;
    jclass c = bridge(env, "sendRoomRequest", "(Ljava/lang/String;Ljava/lang/String;I)I", &m);
    return c ? (*env)->CallStaticIntMethod(env, c, m, cmd, arg, tag) : 0;
}

JNIEXPORT void JNICALL Java_com_obtalin_im_IMProto_sendKtvVoice(JNIEnv *env, jclass k, jint room, jint playTime, jstring sid, jbyteArray pcm, jint size) {
    jmethodID m;
    jclass c = bridge(env, "sendKtvVoice", "(IILjava/lang/String;[BI)V", &m);
    if (c) (*env)->CallStaticVoidMethod(env, c, m, room, playTime, sid, pcm, size);
}

/* Copies the first size bytes of the direct buffer into an array and sends that. */
JNIEXPORT void JNICALL Java_com_obtalin_im_IMProto_sendKtvVoiceByBuffer(JNIEnv *env, jclass k, jint room, jint playTime, jstring sid, jobject pcm, jint size) {
    jbyte *p = pcm ? (*env)->GetDirectBufferAddress(env, pcm) : NULL;
    jlong cap = pcm ? (*env)->GetDirectBufferCapacity(env, pcm) : 0;
    if (!p || size <= 0) return;
    if (size > cap) size = (jint)cap;
    jbyteArray a = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, a, 0, size, p);
    Java_com_obtalin_im_IMProto_sendKtvVoice(env, k, room, playTime, sid, a, size);
    (*env)->DeleteLocalRef(env, a);
}
