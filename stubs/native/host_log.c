/* Stand-in for the native runtime: the line writer that every stand-in library shares. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "host_log.h"

static __thread char line[65536];
static __thread size_t used;

static void append(const char *text) {
    size_t n = strlen(text);
    if (used + n >= sizeof line) n = sizeof line - used - 1;
    memcpy(line + used, text, n);
    used += n;
    line[used] = 0;
}

void log_begin(const char *call) {
    used = 0;
    line[0] = 0;
    append(call);
}

void log_long(const char *name, long long value) {
    char text[64];
    snprintf(text, sizeof text, " %s=%lld", name, value);
    append(text);
}

static void append_escaped(const char *s) {
    char one[2] = {0, 0};
    for (; *s; ++s) {
        if (*s == '\n') append("\\n");
        else if (*s == '\r') append("\\r");
        else { one[0] = *s; append(one); }
    }
}

void log_string(JNIEnv *env, const char *name, jstring value) {
    append(" ");
    append(name);
    append("=");
    if (value == NULL) { append("null"); return; }
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    append_escaped(s);
    (*env)->ReleaseStringUTFChars(env, value, s);
}

void log_strings(JNIEnv *env, const char *name, jobjectArray values) {
    append(" ");
    append(name);
    append("=[");
    if (values != NULL) {
        jsize n = (*env)->GetArrayLength(env, values);
        for (jsize i = 0; i < n; ++i) {
            jstring s = (jstring) (*env)->GetObjectArrayElement(env, values, i);
            const char *c = s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
            if (i > 0) append(",");
            append_escaped(c);
            if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
        }
    }
    append("]");
}

void log_end(void) {
    const char *path = getenv("HOST_LOG");
    FILE *out = path != NULL && *path ? fopen(path, "a") : stdout;
    if (out == NULL) out = stdout;
    fprintf(out, "%s\n", line);
    fflush(out);
    if (out != stdout) fclose(out);
}
