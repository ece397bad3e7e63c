/* Stand-in for the native runtime: the app's own native calls (library loaded by App). */
#include <string.h>
#include "host_log.h"

JNIEXPORT void JNICALL Java_com_e1c_mobile_App_NativeAppInit(JNIEnv *env, jclass cls, jstring arg) {
    log_begin("App.NativeAppInit");
    log_string(env, "arg", arg);
    log_end();
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_App_NativeOnDownloadFinished(JNIEnv *env, jclass cls, jlong id) {
    log_begin("App.NativeOnDownloadFinished");
    log_long("id", id);
    log_end();
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_PushNotificationService_NativeOnPushMessage(JNIEnv *env, jclass cls,
        jstring message) {
    log_begin("PushNotificationService.NativeOnPushMessage");
    log_string(env, "message", message);
    log_end();
}

/* The runtime's string table, for the ids the app asks. */
static const char *const strings[][2] = {
    {"IDS_NFCTOOLS_ANDROID_READYTOSCAN", "Ready to scan"},
    {"IDS_NFCTOOLS_ANDROID_CANCELSCAN", "Cancel"},
};

JNIEXPORT jstring JNICALL Java_com_e1c_mobile_Utils_NativeLoadString(JNIEnv *env, jclass cls, jstring id) {
    log_begin("Utils.NativeLoadString");
    log_string(env, "id", id);
    log_end();
    if (id == NULL) return NULL;
    const char *key = (*env)->GetStringUTFChars(env, id, NULL);
    const char *text = NULL;
    for (size_t i = 0; i < sizeof strings / sizeof strings[0]; ++i) {
        if (strcmp(strings[i][0], key) == 0) text = strings[i][1];
    }
    (*env)->ReleaseStringUTFChars(env, id, key);
    return text == NULL ? NULL : (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_NfcNdefTagManager_NativeOnNdefTagScanned(JNIEnv *env, jclass cls,
        jlong nativeObject, jint maxSize) {
    log_begin("NfcNdefTagManager.NativeOnNdefTagScanned");
    log_long("nativeObject", nativeObject);
    log_long("maxSize", maxSize);
    log_end();
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_NfcNdefTagManager_NativeOnActiveScanningShutDown(JNIEnv *env, jclass cls,
        jlong nativeObject) {
    log_begin("NfcNdefTagManager.NativeOnActiveScanningShutDown");
    log_long("nativeObject", nativeObject);
    log_end();
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_UIView_NativeOnAnimationEnd(JNIEnv *env, jclass cls, jlong handle,
        jboolean canceled) {
    log_begin("UIView.NativeOnAnimationEnd");
    log_long("handle", handle);
    log_long("canceled", canceled);
    log_end();
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_BluetoothConnection_NativeOnPrinterFound(JNIEnv *env, jclass cls,
        jlong timeout, jstring name, jstring address) {
    log_begin("BluetoothConnection.NativeOnPrinterFound");
    log_long("timeout", timeout);
    log_string(env, "name", name);
    log_string(env, "address", address);
    log_end();
}

JNIEXPORT void JNICALL Java_com_e1c_mobile_TelephonyToolsImpl_NativeOnSmsSent(JNIEnv *env, jclass cls,
        jint transmitID, jstring message, jobjectArray numbers) {
    log_begin("TelephonyToolsImpl.NativeOnSmsSent");
    log_long("id", transmitID);
    log_string(env, "text", message);
    log_strings(env, "numbers", numbers);
    log_end();
}
