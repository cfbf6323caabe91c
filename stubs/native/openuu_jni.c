/*
 * Stand-in for the native library openuu_jni behind ren.onekb.openuu.OpenUUNativeBridge, the
 * transport to the desktop host, which can't be had. Each native function boxes its arguments and
 * hands them to standin.DesktopHost.call(name, args), which plays the host; the answer comes back
 * unboxed. The class is looked up through the receiver's own class loader (Robolectric loads the
 * app in a sandbox loader) and kept as a global ref.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define PREFIX "Java_ren_onekb_openuu_OpenUUNativeBridge_"
#define F(type, name) JNIEXPORT type JNICALL Java_ren_onekb_openuu_OpenUUNativeBridge_##name
#define HOST(sig, ...) call(e, self, __func__ + sizeof(PREFIX) - 1, sig, ##__VA_ARGS__)

static jclass host;

static jclass hostClass(JNIEnv *e, jobject self) {
    if (!host) {
        jclass classClass = (*e)->FindClass(e, "java/lang/Class");
        jclass k = (*e)->IsInstanceOf(e, self, classClass) ? (jclass) self : (*e)->GetObjectClass(e, self);
        jobject loader = (*e)->CallObjectMethod(e, k,
            (*e)->GetMethodID(e, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;"));
        if ((*e)->ExceptionCheck(e)) return NULL;
        jclass loaderClass = (*e)->FindClass(e, "java/lang/ClassLoader");
        jobject found = (*e)->CallObjectMethod(e, loader,
            (*e)->GetMethodID(e, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
            (*e)->NewStringUTF(e, "standin.DesktopHost"));
        if ((*e)->ExceptionCheck(e)) return NULL;
        host = (*e)->NewGlobalRef(e, found);
    }
    return host;
}

/* sig holds one letter per argument: J long, I int, F float, Z boolean, L object. */
static jobject call(JNIEnv *e, jobject self, const char *name, const char *sig, ...) {
    jclass k = hostClass(e, self);
    if (!k) return NULL;
    jsize n = (jsize) strlen(sig);
    jobjectArray args = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, sig);
    for (jsize i = 0; i < n; i++) {
        jvalue v;
        const char *box = NULL, *boxSig = NULL;
        jobject o = NULL;
        switch (sig[i]) {
        case 'J': v.j = va_arg(ap, jlong); box = "java/lang/Long"; boxSig = "(J)Ljava/lang/Long;"; break;
        case 'I': v.i = va_arg(ap, jint); box = "java/lang/Integer"; boxSig = "(I)Ljava/lang/Integer;"; break;
        case 'F': v.f = (jfloat) va_arg(ap, double); box = "java/lang/Float"; boxSig = "(F)Ljava/lang/Float;"; break;
        case 'Z': v.z = (jboolean) va_arg(ap, int); box = "java/lang/Boolean"; boxSig = "(Z)Ljava/lang/Boolean;"; break;
        default: o = va_arg(ap, jobject);
        }
        if (box) {
            jclass b = (*e)->FindClass(e, box);
            o = (*e)->CallStaticObjectMethodA(e, b, (*e)->GetStaticMethodID(e, b, "valueOf", boxSig), &v);
            (*e)->DeleteLocalRef(e, b);
            if ((*e)->ExceptionCheck(e)) { va_end(ap); return NULL; }
        }
        (*e)->SetObjectArrayElement(e, args, i, o);
        if (box) (*e)->DeleteLocalRef(e, o);
    }
    va_end(ap);
    return (*e)->CallStaticObjectMethod(e, k,
        (*e)->GetStaticMethodID(e, k, "call", "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;"),
        (*e)->NewStringUTF(e, name), args);
}

/* A null answer, or one with an exception pending, reads as -1. */
static jlong num(JNIEnv *e, jobject o) {
    if (!o || (*e)->ExceptionCheck(e)) return -1;
    jclass number = (*e)->FindClass(e, "java/lang/Number");
    return (*e)->CallLongMethod(e, o, (*e)->GetMethodID(e, number, "longValue", "()J"));
}

F(jlong, nativeCreateRuntime)(JNIEnv *e, jobject self, jstring config, jobject listener) { return num(e, HOST("LL", config, listener)); }
F(void, nativeDestroyRuntime)(JNIEnv *e, jobject self, jlong h) { HOST("J", h); }
F(jint, nativeStartDiscovery)(JNIEnv *e, jobject self, jlong h) { return (jint) num(e, HOST("J", h)); }
F(void, nativeStopDiscovery)(JNIEnv *e, jobject self, jlong h) { HOST("J", h); }
F(jint, nativeSetWanConfigJson)(JNIEnv *e, jobject self, jlong h, jstring json) { return (jint) num(e, HOST("JL", h, json)); }
F(jint, nativeConnectInMode)(JNIEnv *e, jobject self, jlong h, jstring host, jint port, jstring token, jstring mode) { return (jint) num(e, HOST("JLILL", h, host, port, token, mode)); }
F(void, nativeCancelDiagnosis)(JNIEnv *e, jobject self, jlong h) { HOST("J", h); }
F(void, nativeDisconnect)(JNIEnv *e, jobject self, jlong h) { HOST("J", h); }
F(jint, nativeProbeDevicesOnline)(JNIEnv *e, jobject self, jlong h, jstring json) { return (jint) num(e, HOST("JL", h, json)); }
F(jstring, nativeGetIdentityJson)(JNIEnv *e, jobject self, jlong h) { return HOST("J", h); }
F(jstring, nativeListPeersJson)(JNIEnv *e, jobject self, jlong h) { return HOST("J", h); }
F(jint, nativeDiagnoseActiveSession)(JNIEnv *e, jobject self, jlong h) { return (jint) num(e, HOST("J", h)); }
F(jint, nativeDiagnoseTargetInMode)(JNIEnv *e, jobject self, jlong h, jstring host, jint port, jstring token, jstring mode) { return (jint) num(e, HOST("JLILL", h, host, port, token, mode)); }
F(jint, nativeCheckNetworkEndpoints)(JNIEnv *e, jobject self, jstring json) { return (jint) num(e, HOST("L", json)); }
F(jint, nativeSetNetworkOverrideJson)(JNIEnv *e, jobject self, jstring dir, jstring json) { return (jint) num(e, HOST("LL", dir, json)); }
F(jstring, nativeGetNetworkOverrideJson)(JNIEnv *e, jobject self, jstring dir) { return HOST("L", dir); }
F(jstring, nativeCheckAppUpdateJson)(JNIEnv *e, jobject self, jstring json) { return HOST("L", json); }
F(jint, nativeRemoveTrustedPeer)(JNIEnv *e, jobject self, jlong h, jstring peer) { return (jint) num(e, HOST("JL", h, peer)); }
F(jint, nativeSetAppDirs)(JNIEnv *e, jobject self, jstring files, jstring cache) { return (jint) num(e, HOST("LL", files, cache)); }
F(jint, nativeInitAndroidContext)(JNIEnv *e, jobject self, jobject context) { return (jint) num(e, HOST("L", context)); }
F(jstring, nativeGetManagedWanConfigJson)(JNIEnv *e, jobject self) { return HOST(""); }
F(jstring, nativeGetTailscaleAddresses)(JNIEnv *e, jobject self) { return HOST(""); }
F(jint, nativeStartRemoteSession)(JNIEnv *e, jobject self, jlong h, jstring bundle, jint window) { return (jint) num(e, HOST("JLI", h, bundle, window)); }
F(jint, nativeStopRemoteSession)(JNIEnv *e, jobject self, jlong h, jint session) { return (jint) num(e, HOST("JI", h, session)); }
F(jint, nativeRequestAppList)(JNIEnv *e, jobject self, jlong h) { return (jint) num(e, HOST("J", h)); }
F(jint, nativeRequestAppListEx)(JNIEnv *e, jobject self, jlong h, jboolean previews) { return (jint) num(e, HOST("JZ", h, previews)); }
F(jint, nativeSendAppAction)(JNIEnv *e, jobject self, jlong h, jint action, jstring bundle, jint pid, jint window) { return (jint) num(e, HOST("JILII", h, action, bundle, pid, window)); }
F(jint, nativeSendResizeWindow)(JNIEnv *e, jobject self, jlong h, jint window, jfloat w, jfloat hgt) { return (jint) num(e, HOST("JIFF", h, window, w, hgt)); }
F(jint, nativeRequestKeyframe)(JNIEnv *e, jobject self, jlong h, jint window) { return (jint) num(e, HOST("JI", h, window)); }
F(jint, nativeSendAudioControl)(JNIEnv *e, jobject self, jlong h, jboolean enabled, jboolean muted) { return (jint) num(e, HOST("JZZ", h, enabled, muted)); }
F(jint, nativeSendClipboardText)(JNIEnv *e, jobject self, jlong h, jstring hash, jstring text) { return (jint) num(e, HOST("JLL", h, hash, text)); }
F(jint, nativeSendMouseEvent)(JNIEnv *e, jobject self, jlong h, jint window, jfloat x, jfloat y, jint action, jint button, jint clicks, jint mods) { return (jint) num(e, HOST("JIFFIIII", h, window, x, y, action, button, clicks, mods)); }
F(jint, nativeSendScrollEvent)(JNIEnv *e, jobject self, jlong h, jint window, jfloat x, jfloat y, jfloat dx, jfloat dy, jboolean precise, jint mods) { return (jint) num(e, HOST("JIFFFFZI", h, window, x, y, dx, dy, precise, mods)); }
F(jint, nativeSendScrollEventPhased)(JNIEnv *e, jobject self, jlong h, jint window, jfloat x, jfloat y, jfloat dx, jfloat dy, jboolean precise, jint mods, jint phase, jint momentum) { return (jint) num(e, HOST("JIFFFFZIII", h, window, x, y, dx, dy, precise, mods, phase, momentum)); }
F(jint, nativeSendKeyEvent)(JNIEnv *e, jobject self, jlong h, jint window, jint key, jboolean down, jboolean repeat, jint mods) { return (jint) num(e, HOST("JIIZZI", h, window, key, down, repeat, mods)); }
F(jint, nativeSendTextCommit)(JNIEnv *e, jobject self, jlong h, jint window, jstring text) { return (jint) num(e, HOST("JIL", h, window, text)); }
F(jint, nativeSendMobileViewport)(JNIEnv *e, jobject self, jlong h, jboolean a, jfloat b, jfloat c, jfloat d, jint f, jstring g, jint i, jint j, jboolean k, jint l, jint m, jboolean n, jboolean o, jint p, jboolean q) { return (jint) num(e, HOST("JZFFFILIIZIIZZIZ", h, a, b, c, d, f, g, i, j, k, l, m, n, o, p, q)); }
F(void, nativeNotifyNetworkChange)(JNIEnv *e, jobject self, jlong h) { HOST("J", h); }
F(jint, nativeSendPrineRenExt)(JNIEnv *e, jobject self, jlong h, jstring kind, jstring json) { return (jint) num(e, HOST("JLL", h, kind, json)); }
F(jint, nativeSendFileBlob)(JNIEnv *e, jobject self, jlong h, jint window, jfloat x, jfloat y, jstring blob, jstring name, jstring path) { return (jint) num(e, HOST("JIFFLLL", h, window, x, y, blob, name, path)); }
F(jint, nativeSendStreamQuality)(JNIEnv *e, jobject self, jlong h, jint mode, jint edge, jint fps, jint kbps, jboolean hevc, jboolean noHevc) { return (jint) num(e, HOST("JIIIIZZ", h, mode, edge, fps, kbps, hevc, noHevc)); }
