/*
 * Declares the Kotlin side of a JNI bridge to the native library "openuu_jni", which is loaded
 * once when the object is first used. Most calls take a Long handle produced by
 * nativeCreateRuntime, so that call has to come before discovery, connection, diagnosis, session,
 * input and clipboard calls, and nativeDestroyRuntime ends that handle's use. The calls that take
 * no handle (directories, Android context, network overrides, update checks, access codes) work
 * without a runtime. JSON strings carry the structured data both ways, and most calls return an
 * Int.
 */
package ren.onekb.openuu

import android.content.Context

object OpenUUNativeBridge {

    /**
     * Kotlin runs this block when the object is first accessed, so the library is loaded before
     * any external function here can be bound. If loading throws, the object's initialization
     * fails and later accesses fail as well.
     */
    init {
        System.loadLibrary("openuu_jni")
    }

    /**
     * Every other method's handle parameter expects the Long returned here. The listener object is
     * passed to native code along with the JSON configuration.
     */
    @JvmStatic external fun nativeCreateRuntime(configJson: String, listener: NativeCallbackListener): Long
    /**
     * The handle is passed by value, so Kotlin code cannot tell that it has been destroyed. Calls
     * made with it afterwards go to native code unchanged.
     */
    @JvmStatic external fun nativeDestroyRuntime(handle: Long)

    @JvmStatic external fun nativeStartDiscovery(handle: Long): Int
    @JvmStatic external fun nativeStopDiscovery(handle: Long)

    @JvmStatic external fun nativeSetWanConfigJson(handle: Long, configJson: String): Int
    @JvmStatic external fun nativeConnectClient(handle: Long, host: String, port: Int, token: String): Int
    @JvmStatic external fun nativeConnectSmart(handle: Long, host: String, port: Int, token: String): Int
    /**
     * Unlike nativeConnectClient and nativeConnectSmart, this call takes the mode as a free-form
     * string.
     */
    @JvmStatic external fun nativeConnectInMode(handle: Long, host: String, port: Int, token: String, connectMode: String): Int
    @JvmStatic external fun nativeCancelDiagnosis(handle: Long)
    @JvmStatic external fun nativeDisconnect(handle: Long)

    @JvmStatic external fun nativeProbeDevicesOnline(handle: Long, payloadJson: String): Int
    @JvmStatic external fun nativeGetIdentityJson(handle: Long): String?
    @JvmStatic external fun nativeListPeersJson(handle: Long): String?
    @JvmStatic external fun nativeDiagnoseActiveSession(handle: Long): Int
    @JvmStatic external fun nativeDiagnoseTarget(handle: Long, host: String, port: Int, token: String): Int
    @JvmStatic external fun nativeDiagnoseTargetInMode(handle: Long, host: String, port: Int, token: String, connectMode: String): Int

    @JvmStatic external fun nativeUpdateHostDiagState(
        handle: Long,
        rustdeskId: Int,
        kcpPort: Int,
        online: Boolean,
        registered: Boolean,
        standby: Boolean,
    ): Int

    external fun nativeCheckNetworkEndpoints(payloadJson: String): Int
    external fun nativeSetNetworkOverrideJson(protocol: String, payloadJson: String): Int
    external fun nativeGetNetworkOverrideJson(protocol: String): String?
    @JvmStatic external fun nativeCheckAppUpdateJson(payloadJson: String): String?

    @JvmStatic external fun nativeRemoveTrustedPeer(handle: Long, peerId: String): Int
    /**
     * Takes no handle, so it can be called before nativeCreateRuntime.
     */
    @JvmStatic external fun nativeSetAppDirs(filesDir: String, cacheDir: String): Int
    @JvmStatic external fun nativeInitAndroidContext(context: Context): Int
    @JvmStatic external fun nativeGetManagedWanConfigJson(): String?
    @JvmStatic external fun nativeGetTailscaleAddresses(): String?

    @JvmStatic external fun nativeStartRemoteSession(handle: Long, windowsId: String, startupSessionFlags: Int): Int
    @JvmStatic external fun nativeStopRemoteSession(handle: Long, sessionId: Int): Int

    @JvmStatic external fun nativeRequestAppList(handle: Long): Int
    @JvmStatic external fun nativeRequestAppListEx(handle: Long, includeUwp: Boolean): Int
    @JvmStatic external fun nativeSendAppAction(handle: Long, sessionId: Int, packageOrPath: String, windowWidthDp: Int, windowHeightDp: Int): Int

    @JvmStatic external fun nativeSendResizeWindow(handle: Long, windowsId: Int, width: Float, height: Float): Int
    @JvmStatic external fun nativeRequestKeyframe(handle: Long, windowsId: Int): Int
    @JvmStatic external fun nativeSendAudioControl(handle: Long, enabled: Boolean, muted: Boolean): Int
    @JvmStatic external fun nativeSendClipboardText(handle: Long, mimeType: String, text: String): Int
    /**
     * The pixel buffer is nullable, so the native side may receive a null array.
     */
    @JvmStatic external fun nativeSendClipboardImage(handle: Long, mimeType: String, fileName: String, rgba: ByteArray?): Int

    /**
     * All coordinates are floats and are sent together with the windowsId they refer to.
     */
    @JvmStatic external fun nativeSendMouseEvent(handle: Long, windowsId: Int, x: Float, y: Float, eventType: Int, button: Int, wheelDelta: Int, keyStatePtr: Int): Int
    @JvmStatic external fun nativeSendScrollEvent(handle: Long, windowsId: Int, x: Float, y: Float, stepX: Float, stepY: Float, smooth: Boolean, pointerKeyState: Int): Int
    @JvmStatic external fun nativeSendScrollEventPhased(handle: Long, windowsId: Int, x: Float, y: Float, stepX: Float, stepY: Float, smooth: Boolean, pointerKeyState: Int, phase: Int, wheelDelta: Int): Int
    @JvmStatic external fun nativeSendKeyEvent(handle: Long, windowsId: Int, platformCode: Int, pressed: Boolean, downArg: Boolean, lockModes: Int): Int
    @JvmStatic external fun nativeSendTextCommit(handle: Long, windowsId: Int, text: String): Int
    /**
     * The parameters are positional, so the arguments must follow exactly this order. For example,
     * safeInsetsRight comes after immersive, not next to safeInsetsLeft.
     */
    @JvmStatic external fun nativeSendMobileViewport(
        handle: Long,
        visible: Boolean,
        x: Float,
        y: Float,
        scale: Float,
        windowsId: Int,
        layoutMode: String,
        width: Int,
        height: Int,
        keyboardVisible: Boolean,
        safeInsetsLeft: Int,
        safeInsetsTop: Int,
        softKeyboardVisible: Boolean,
        immersive: Boolean,
        safeInsetsRight: Int,
        edgeToEdgeInsets: Boolean,
    ): Int
    /**
     * Returns a nullable string and needs no runtime handle.
     */
    @JvmStatic external fun nativeGenerateAccessCode(addRemoteControlPermissions: Boolean): String?

    @JvmStatic external fun nativeNotifyNetworkChange(handle: Long)

    @JvmStatic external fun nativeSendPrineRenExt(handle: Long, password: String, rustdeskId: String): Int
    @JvmStatic external fun nativeSendFileBlob(
        handle: Long,
        windowsId: Int,
        rotX: Float,
        rotY: Float,
        fileName: String,
        mimeType: String,
        payload: String,
    ): Int

    @JvmStatic external fun nativeSendStreamQuality(
        handle: Long,
        windowsId: Int,
        width: Int,
        height: Int,
        bitrate: Int,
        simulateString: Boolean,
        adaptive: Boolean = false,
    ): Int
}
