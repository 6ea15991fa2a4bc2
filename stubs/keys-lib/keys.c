/*
 * Stand-in for the app's native keys-lib (libkeys-lib.so), whose source is not in the project.
 * com.evtalor.threebears.Keys loads it and reads every key through its private static native
 * getters. The keys stay hidden: each getter here returns an empty string.
 */
#include <jni.h>

static jstring empty_key(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getShareQqKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getShareQqZoneKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getShareWechatKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getShareWechatCircleKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getShareSinaKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getLoginQqKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getLoginSinaKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getLoginWechatKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getLoginWechatSecret(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getUmengAppKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getDefaultSignKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}

JNIEXPORT jstring JNICALL Java_com_evtalor_threebears_Keys_getEncryptKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return empty_key(env);
}
