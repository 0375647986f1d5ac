/*
 * Stand-in for libcrash_handler.so, the native crash handler that
 * com.cynovio.android.crash.ndk.JniNativeCrashApi loads. nativeInit installs a handler for
 * SIGABRT (abort() in native code; the other crash signals belong to the Java runtime on the test
 * host); on that signal it writes a plain-text dump file into the dump directory, calls the Java
 * side's onNativeCrash(String) with the dump's content, base64-encoded without line breaks as the
 * Java crash report's dump is, then passes the signal on to the handler that was there before.
 * nativeDispose puts the previous handler back.
 */
#include <jni.h>
#include <signal.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    jobject api;
    char dir[1024];
    struct sigaction previous;
} crash_handler;

static JavaVM *java_vm;
static crash_handler *current;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    java_vm = vm;
    return JNI_VERSION_1_6;
}

static void base64(const char *in, int n, char *out) {
    static const char digits[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    for (int i = 0; i < n; i += 3, out += 4) {
        unsigned v = (unsigned char) in[i] << 16 | (i + 1 < n ? (unsigned char) in[i + 1] << 8 : 0)
                | (i + 2 < n ? (unsigned char) in[i + 2] : 0);
        out[0] = digits[v >> 18];
        out[1] = digits[v >> 12 & 63];
        out[2] = i + 1 < n ? digits[v >> 6 & 63] : '=';
        out[3] = i + 2 < n ? digits[v & 63] : '=';
    }
    *out = '\0';
}

static void report(crash_handler *h, int sig, siginfo_t *info) {
    char path[1100], dump[256], encoded[344];
    snprintf(path, sizeof path, "%s/%ld-%d.dmp", h->dir, (long) time(NULL), sig);
    FILE *file = fopen(path, "w");
    if (file == NULL) {
        return;
    }
    int n = snprintf(dump, sizeof dump, "signal: %d\ncode: %d\nsender pid: %d\n", sig, info->si_code, (int) info->si_pid);
    fputs(dump, file);
    fclose(file);
    base64(dump, n, encoded);

    JNIEnv *env;
    if ((*java_vm)->GetEnv(java_vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK
            && (*java_vm)->AttachCurrentThread(java_vm, (void **) &env, NULL) != JNI_OK) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, h->api);
    jmethodID method = (*env)->GetMethodID(env, cls, "onNativeCrash", "(Ljava/lang/String;)V");
    if (method != NULL) {
        (*env)->CallVoidMethod(env, h->api, method, (*env)->NewStringUTF(env, encoded));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
}

static void on_signal(int sig, siginfo_t *info, void *context) {
    crash_handler *h = current;
    if (h == NULL) {
        return;
    }
    report(h, sig, info);

    struct sigaction previous = h->previous;
    if (previous.sa_flags & SA_SIGINFO) {
        previous.sa_sigaction(sig, info, context);
    } else if (previous.sa_handler == SIG_DFL) {
        sigaction(sig, &previous, NULL);
        raise(sig);
    } else if (previous.sa_handler != SIG_IGN) {
        previous.sa_handler(sig);
    }
}

JNIEXPORT jlong JNICALL
Java_com_cynovio_android_crash_ndk_JniNativeCrashApi_nativeInit(JNIEnv *env, jobject api, jstring dumpPath) {
    crash_handler *h = calloc(1, sizeof *h);
    if (h == NULL) {
        return 0;
    }
    const char *dir = (*env)->GetStringUTFChars(env, dumpPath, NULL);
    strncpy(h->dir, dir, sizeof h->dir - 1);
    (*env)->ReleaseStringUTFChars(env, dumpPath, dir);
    h->api = (*env)->NewGlobalRef(env, api);

    struct sigaction action;
    memset(&action, 0, sizeof action);
    action.sa_sigaction = on_signal;
    action.sa_flags = SA_SIGINFO;
    sigemptyset(&action.sa_mask);
    if (sigaction(SIGABRT, &action, &h->previous) != 0) {
        (*env)->DeleteGlobalRef(env, h->api);
        free(h);
        return 0;
    }
    current = h;
    return (jlong) (intptr_t) h;
}

JNIEXPORT void JNICALL
Java_com_cynovio_android_crash_ndk_JniNativeCrashApi_nativeDispose(JNIEnv *env, jobject api, jlong handle) {
    crash_handler *h = (crash_handler *) (intptr_t) handle;
    if (h == NULL) {
        return;
    }
    if (current == h) {
        sigaction(SIGABRT, &h->previous, NULL);
        current = NULL;
    }
    (*env)->DeleteGlobalRef(env, h->api);
    free(h);
}
