/* libskeyboad-lib: native side of net.quarotra.fun.skeyboardlib.NativeHelper.
 * Keeps the characters typed on the safe keyboard in native memory, one buffer per input field
 * (keyed by the field id), and hands them back when asked. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 16
typedef struct { char id[24]; char *buf; size_t len; } Slot;
static Slot slots[SLOTS];

static Slot *find(JNIEnv *env, jstring btn, int create) {
    const char *id = (*env)->GetStringUTFChars(env, btn, NULL);
    Slot *s = NULL, *empty = NULL;
    for (int i = 0; i < SLOTS && !s; i++) {
        if (!slots[i].id[0]) { if (!empty) empty = &slots[i]; }
        else if (!strcmp(slots[i].id, id)) s = &slots[i];
    }
    if (!s && create && empty && strlen(id) < sizeof empty->id) { s = empty; strcpy(s->id, id); }
    (*env)->ReleaseStringUTFChars(env, btn, id);
    return s;
}

static void wipe(Slot *s) {
    if (s->buf) { for (volatile char *p = s->buf; p < s->buf + s->len; p++) *p = 0; free(s->buf); }
    s->buf = NULL; s->len = 0;
}

JNIEXPORT jstring JNICALL Java_net_quarotra_fun_skeyboardlib_NativeHelper_stringFromJNI(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "skeyboad-lib");
}

JNIEXPORT void JNICALL Java_net_quarotra_fun_skeyboardlib_NativeHelper_clearKey(JNIEnv *env, jclass c, jstring btn) {
    Slot *s = find(env, btn, 0);
    if (s) wipe(s);
}

JNIEXPORT void JNICALL Java_net_quarotra_fun_skeyboardlib_NativeHelper_addKey(JNIEnv *env, jclass c, jstring btn, jstring str) {
    Slot *s = find(env, btn, 1);
    if (!s || !str) return;
    const char *add = (*env)->GetStringUTFChars(env, str, NULL);
    size_t n = strlen(add), len = s->len;
    char *buf = calloc(len + n + 1, 1);
    if (buf) {
        if (len) memcpy(buf, s->buf, len);
        memcpy(buf + len, add, n);
        wipe(s);
        s->buf = buf; s->len = len + n;
    }
    (*env)->ReleaseStringUTFChars(env, str, add);
}

JNIEXPORT void JNICALL Java_net_quarotra_fun_skeyboardlib_NativeHelper_deleteKey(JNIEnv *env, jclass c, jstring btn) {
    Slot *s = find(env, btn, 0);
    if (!s || !s->len) return;
    /* drop the last character: its continuation bytes, then its lead byte */
    while (s->len > 1 && (s->buf[s->len - 1] & 0xC0) == 0x80) s->buf[--s->len] = 0;
    s->buf[--s->len] = 0;
}

/* encrypt = the field id; content (the caller's time stamp) is not used */
JNIEXPORT jstring JNICALL Java_net_quarotra_fun_skeyboardlib_NativeHelper_getDecryptKey(JNIEnv *env, jclass c, jstring encrypt, jstring content) {
    Slot *s = find(env, encrypt, 0);
    return (*env)->NewStringUTF(env, s && s->buf ? s->buf : "");
}

/* the encrypt calls go back to Java (DummyCCallJava) */
static jstring callJava(JNIEnv *env, const char *name, const char *sig, jstring a, jstring b) {
    jclass k = (*env)->FindClass(env, "net/quarotra/fun/skeyboardlib/DummyCCallJava");
    jmethodID m = k ? (*env)->GetStaticMethodID(env, k, name, sig) : NULL;
    if (!m) return NULL;
    return b ? (*env)->CallStaticObjectMethod(env, k, m, a, b) : (*env)->CallStaticObjectMethod(env, k, m, a);
}

JNIEXPORT jstring JNICALL Java_net_quarotra_fun_skeyboardlib_NativeHelper_getEncryptKey(JNIEnv *env, jclass c, jstring key, jstring content) {
    return callJava(env, "encrypt", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", content, key);
}

JNIEXPORT jstring JNICALL Java_net_quarotra_fun_skeyboardlib_NativeHelper_getEncryptKeyDES(JNIEnv *env, jclass c, jstring type, jstring key, jstring content) {
    return callJava(env, "getDes", "(Ljava/lang/String;)Ljava/lang/String;", content, NULL);
}
