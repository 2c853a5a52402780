/*
 * Stand-in for the watch link's native library (libiwds), which IwdsInitializer loads with
 * System.loadLibrary("iwds"). The real library drives the Bluetooth link on the phone; it is not
 * to be had here, so this one only lets the app start: both entry points return at once.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_solvodor_iwds_IwdsInitializer_nativeInit(JNIEnv *env, jclass clazz,
        jobject localDeviceDescriptor, jboolean isDebug) {
}

JNIEXPORT void JNICALL Java_com_solvodor_iwds_IwdsInitializer_classInitNative(JNIEnv *env, jclass clazz) {
}
