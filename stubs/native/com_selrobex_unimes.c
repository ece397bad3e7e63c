/* Stand-in for the native runtime side of the unimes add-ins (ComBtBinder, Clipboard, BroadcastMessage). */
#include "host_log.h"

JNIEXPORT void JNICALL Java_com_selrobex_unimes_BtNativeCall_OnDiscoverEvent(JNIEnv *env, jclass cls,
        jlong object, jlong memory, jstring uuid, jstring eventName, jstring data) {
    log_begin("BtNativeCall.OnDiscoverEvent");
    log_long("object", object);
    log_long("memory", memory);
    log_string(env, "uuid", uuid);
    log_string(env, "event", eventName);
    log_string(env, "data", data);
    log_end();
}

JNIEXPORT void JNICALL Java_com_selrobex_unimes_MainClipboard_OnChangeEvent(JNIEnv *env, jclass cls,
        jlong callObject, jlong memoObject, jlong devId, jstring data) {
    log_begin("MainClipboard.OnChangeEvent");
    log_long("object", callObject);
    log_long("memory", memoObject);
    log_long("device", devId);
    log_string(env, "data", data);
    log_end();
}

JNIEXPORT void JNICALL Java_com_selrobex_unimes_BroadcastMessage_OnSignalEvent(JNIEnv *env, jclass cls,
        jlong object, jlong memory, jlong id, jstring data) {
    log_begin("BroadcastMessage.OnSignalEvent");
    log_long("object", object);
    log_long("memory", memory);
    log_long("id", id);
    log_string(env, "data", data);
    log_end();
}
