/*
 * Stand-in for the native runtime beneath the app and its add-ins (not rebuilt here).
 * Each call that reaches it writes one line naming the call and its arguments, to the file named
 * by HOST_LOG when set, else to standard output.
 */
#ifndef HOST_LOG_H
#define HOST_LOG_H
#include <jni.h>

/* Starts a line with the call's name. */
void log_begin(const char *call);
/* Adds " name=value" to the line; a string's line breaks are written as \n. */
void log_long(const char *name, long long value);
void log_string(JNIEnv *env, const char *name, jstring value);
void log_strings(JNIEnv *env, const char *name, jobjectArray values);
/* Ends and writes the line. */
void log_end(void);
#endif
