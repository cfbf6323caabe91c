/*
 * Serializes the settings to JSON and returns the native endpoint check's integer result.
 */
package ren.onekb.openuu

fun checkNetworkOperationsNative(settings: NetworkOperationsSettings): Int {
    return OpenUUNativeBridge.nativeCheckNetworkEndpoints(settings.toJson())
}
