/* Stand-in for the native runtime side of the V8Bridge add-in: it declares no natives, only loads. */
#include "host_log.h"

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    log_begin("com_quatezo loaded");
    log_end();
    return JNI_VERSION_1_6;
}
